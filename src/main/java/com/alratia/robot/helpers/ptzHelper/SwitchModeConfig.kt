package com.alratia.robot.helpers.ptzHelper

/** 辅助功能 - mirror / rotate */
data class SwitchModeConfig(
    val enable: Boolean,
    val mode: String,
)
