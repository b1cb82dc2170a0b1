package com.alratia.robot.helpers.ptzHelper

/**
 * Either correction block may be null; gamma must always be given.
 */
data class VideoCorrectionConfig(
    val LDCpixel: EnableLevelConfig?,   //镜头畸变矫正
    val deadpixel: EnableLevelConfig?,  //自动消除坏点
    val gamma   : Int,          //Gamma 值
)
