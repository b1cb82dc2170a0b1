package com.alratia.robot.helpers.ptzHelper

data class EnableLevelModeConfig(
    val enable: Boolean,
    val level: Int,
    val mode: String,
)
