/*
 * Describes one border line of a cell or table. At construction the style name is turned into a
 * dash pattern, which isDashed uses to tell dashed borders from solid ones.
 */
package com.garnelio.robot.reportlibrary.doc.core

import java.util.Locale

class CellBorder(position: String?, style: String?, color: Color?, width: Float) {
    /**
     * 边框位置
     */
    var position: String? = null

    /**
     * 边框样式
     */
    var style: String? = null

    /**
     * 边框颜色
     */
    var color: Color? = null

    /**
     * 边框宽度
     */
    var width = 0f

    /**
     * 点线间隔模式，数组中奇数位置是实线长度，偶数位置是空白长度
     */
    var dashPattern: FloatArray? = null

    init {
        this.position = position
        this.style = style
        this.color = color
        this.width = width
        // 初始化点线间隔模式
        dashPattern = getDashPatternFromStyle(style)
    }

    /**
     * 根据样式获取点线间隔模式
     *
     * @param style
     * 边框样式
     * @return 点线间隔模式
     */
    private fun getDashPatternFromStyle(style: String?): FloatArray {
        // A null style gives an empty pattern, so isDashed is false.
        if (style == null) return floatArrayOf()
        val lowercaseStyle = style.lowercase(Locale.getDefault())
        // 处理dashDot等组合
        if (lowercaseStyle.contains("dash")) {
            if (lowercaseStyle.contains("dot")) {
                // The dotdot test has to come before the plain dot case, because any style
                // containing dotdot also contains dot. For example, dashDotDot lowercases to
                // dashdotdot and returns 5,2,1,2,1,2, while dotted, with no dash, falls through to
                // 1,2.
                if (lowercaseStyle.contains("dotdot")) {
                    return floatArrayOf(5f, 2f, 1f, 2f, 1f, 2f)
                }
                return floatArrayOf(5f, 2f, 1f, 2f)
            }
            return floatArrayOf(5f, 2f)
        } else if (lowercaseStyle.contains("dot")) {
            return floatArrayOf(1f, 2f)
        }
        // Any other style, such as single, gets an empty array and counts as solid.
        return floatArrayOf()
    }

    /**
     * 判断是否为虚线
     *
     * @return 是否为虚线
     */
    val isDashed: Boolean
        get() = dashPattern != null && dashPattern!!.size > 0
}
