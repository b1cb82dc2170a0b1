package com.alratia.robot.model

/**
 * 按钮信息
 */
data class ButtonInfo(
    var state: Int = ButtonState.IDLE,
    var isLedOn: Boolean = false,
)
