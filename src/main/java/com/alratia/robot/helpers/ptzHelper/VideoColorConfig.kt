/*
 * Groups five integer picture settings for color, contrast and sharpness.
 */
package com.alratia.robot.helpers.ptzHelper

data class VideoColorConfig(
    val brightness : Int,
    val contrast   : Int,
    val hue        : Int,
    val saturation : Int,
    val sharpness  : Int,
)
