package com.alratia.robot.helpers.ptzHelper

/** 聚焦 */
data class FocusConfig(
    val alg: String,
    val initializeLens: Int,
    val minFocusLength: String,
    val mode: String,
    val ratioLimit: Int,
    val ratioShow: Int,
    val sensitivity: String,
)
