/*
 * Adds a left gap before every item except the first, so a horizontal list has even spacing
 * between items and none at its start. The gap is spaceSizeDp converted by screen density, unless
 * a pixel value has been set through updateSpaceSizePx.
 */
package com.alratia.robot.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HorizontalMarginItemDecoration(
    private val spaceSizeDp : Int
) : RecyclerView.ItemDecoration() {
    private var spaceSizePx: Int? = null

    // 手动设置间距的像素值，小于 0 时按 0 处理，设置后不再按 dp 换算
    fun updateSpaceSizePx(spaceSizePx: Int) {
        this.spaceSizePx = spaceSizePx.coerceAtLeast(0)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Example: spaceSizeDp 8 at density 2.75 gives 22px; once updateSpaceSizePx has been
        // called, that stored value is used instead.
        val itemSpacePx = spaceSizePx
            ?: (spaceSizeDp * parent.context.resources.displayMetrics.density).toInt()
        // 第一个元素左侧不留间距
        if (parent.getChildAdapterPosition(view) > 0 ) {
            outRect.left = itemSpacePx
        } else {
            outRect.left = 0
        }
    }
}
