package com.alratia.robot.helpers.ptzHelper

/**
 * 制式
 */
data class PalAndNtscConfig (val captureMode: String, val enable: Boolean, val mode: String)
