/*
 * Holds the settings for one watermark text overlay: content, position, size, opacity, colours,
 * alignment and id, all mutable, with otherMsg defaulting to a date-time pattern.
 */
package com.alratia.robot.utils.watermark

data class WatermarkOsdInfo(
    var content: String = "",
    var osdX: Int = 0,
    var osdY: Int = 0,
    var textSize: Float = 4f,
    var alpha: Float = 1f,
    var textColor: String = "#ffffff",
    var bgColor: String = "",
    var strokeColor: String = "#000000",
    var otherMsg: String = "yyyy-MM-dd HH:mm:ss",
    var alignment: Int = 0,
    var uid: Long = -1L
)
