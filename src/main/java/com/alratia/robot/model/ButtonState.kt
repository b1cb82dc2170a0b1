/*
 * Integer codes for a button's gesture state; ButtonInfo defaults to IDLE.
 */
package com.alratia.robot.model

/**
 * 按钮状态
 */
object ButtonState {
    const val IDLE = 0
    const val SINGLE_CLICK = 1
    const val DOUBLE_CLICK = 2
    const val LONG_PRESS = 3
}
