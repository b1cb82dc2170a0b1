package com.alratia.robot.helpers.ptzHelper

/** 本地输出 */
data class LocalOutConfig(
    val type: String,
)
