/*
 * Stores an RGB colour as three floats in 0..255, clamping each component only in the constructor.
 * For example, Color(300f, -5f, 128f) stores 255, 0, 128.
 */
package com.garnelio.robot.reportlibrary.doc.core

import kotlin.math.max
import kotlin.math.min

class Color {
    var red = 0f
    var green = 0f
    var blue = 0f

    constructor(red: Float, green: Float, blue: Float) {
        // 构造时将各分量限制在 0..255 范围内
        this.red = max(0f, min(255f, red))
        this.green = max(0f, min(255f, green))
        this.blue = max(0f, min(255f, blue))
    }

    /**
     * These constants are single shared instances with mutable fields, so a change to one is seen
     * by every holder.
     */
    companion object {
        // 预定义常用颜色常量
        val BLACK = Color(0f, 0f, 0f)
        val WHITE = Color(255f, 255f, 255f)
        val RED = Color(255f, 0f, 0f)
        val GREEN = Color(0f, 255f, 0f)
        val BLUE = Color(0f, 0f, 255f)
        val GRAY = Color(128f, 128f, 128f)
        val DARK_GRAY = Color(64f, 64f, 64f)
        val LIGHT_GRAY = Color(192f, 192f, 192f)
        val YELLOW = Color(255f, 255f, 0f)
        val CYAN = Color(0f, 255f, 255f)
        val MAGENTA = Color(255f, 0f, 255f)
    }
}
