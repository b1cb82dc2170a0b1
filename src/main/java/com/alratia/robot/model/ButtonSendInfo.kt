package com.alratia.robot.model

/**
 * 按键发送信息
 */
data class ButtonSendInfo(
    var ledMode: Int = 0,
    var isLedOn: Boolean = false,
)
