package com.garnelio.robot.reportlibrary;

public final class R {
    private R(){}
}
