package com.alratia.robot.helpers.ptzHelper

/** 镜头阴影校正 */
data class ShadingCorrectionConfig(
    val correctionLevel: Int,
    val mode: String,
)
