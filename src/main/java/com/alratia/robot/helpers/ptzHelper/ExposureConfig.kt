package com.alratia.robot.helpers.ptzHelper

/** 曝光 */
data class ExposureConfig(
    val gain: Int,
    val gainLimit: Int,
    val iris: Int,
    val irisMax: Int,
    val irisMin: Int,
    val lowLightLimit: LowLightLimitConfig?,
    val mode: String,
    val shutter: String,
    val shutterMax: String,
    val shutterMin: String,
)
