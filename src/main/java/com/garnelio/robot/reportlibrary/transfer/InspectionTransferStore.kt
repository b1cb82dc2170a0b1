package com.garnelio.robot.reportlibrary.transfer
