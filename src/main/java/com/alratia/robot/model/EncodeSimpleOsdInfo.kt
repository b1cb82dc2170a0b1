package com.alratia.robot.model

/**
 * Equality and hashing use the message and both positions together.
 */
data class EncodeSimpleOsdInfo(
    //osd 显示的消息字符串
    var msg:String,
    //osd 显示的 x位置
    var xPos:Float,
    //osd 显示的 y位置
    var yPos:Float
)
