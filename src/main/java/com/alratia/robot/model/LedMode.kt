package com.alratia.robot.model

/***
 * LED 灯控制模式
 */
object LedMode {
    /**
     * App 手动控制打开与点亮
     */
    const val APP_CONTROL= 0
    /**
     * 机器自主控制，点击翻转
     */
    const val SELF_REVERSE_CLICK=1
    /**
     * 机器自主控制，点动
     */
    const val SELF_MOMENTARY=2
}
