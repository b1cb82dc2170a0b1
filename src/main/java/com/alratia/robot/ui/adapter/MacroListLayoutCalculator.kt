/*
 * Computes one button size and one gap, in pixels, for a row of columnCount buttons from the
 * available width, height and density, and returns null when any of these inputs is not positive.
 * The dp bounds are converted to pixels first. The size is fitted to the width next. The gap is
 * then derived from whatever width that size leaves over.
 */
package com.alratia.robot.ui.adapter

import kotlin.math.roundToInt

/**
 * 计算宏列表中每个按钮的尺寸与间距。
 *
 * 1. 按钮尺寸不超过容器高度；按最小间距分配后每列宽度不小于 [MIN_ITEM_SIZE_DP] 时，
 *    取该宽度并限制在 [MAX_ITEM_SIZE_DP] 以内，否则保持最小尺寸。
 * 2. 剩余宽度足够时，间距按剩余宽度平分并限制在 [MIN_ITEM_SPACING_DP, MAX_ITEM_SPACING_DP] 范围内，
 *    否则使用最小间距；只有一列时间距为 0。
 */
object MacroListLayoutCalculator {

    private const val MIN_ITEM_SIZE_DP = 48
    private const val MAX_ITEM_SIZE_DP = 96
    private const val MIN_ITEM_SPACING_DP = 12
    private const val MAX_ITEM_SPACING_DP = 24

    fun calculate(
        availableWidthPx: Int,
        availableHeightPx: Int,
        columnCount: Int,
        density: Float
    ): MacroListLayout? {
        if (availableWidthPx <= 0 || availableHeightPx <= 0 || columnCount <= 0) return null

        // Densities below 1 are raised to 1, so no bound comes out smaller in pixels than its dp
        // value.
        val density = density.coerceAtLeast(1f)
        var minSizePx = dpToPx(MIN_ITEM_SIZE_DP, density).coerceAtMost(availableHeightPx)
        val maxSizePx = dpToPx(MAX_ITEM_SIZE_DP, density).coerceAtMost(availableHeightPx)
        val minSpacingPx = dpToPx(MIN_ITEM_SPACING_DP, density)
        val maxSpacingPx = dpToPx(MAX_ITEM_SPACING_DP, density)
        val spacingCount = (columnCount - 1).coerceAtLeast(0)
        val spacingTotalMinPx = spacingCount * minSpacingPx

        val calculatedSize = (availableWidthPx - spacingTotalMinPx) / columnCount

        // 宽度不足以容纳最小尺寸时保持最小尺寸
        if (calculatedSize >= minSizePx) {
            minSizePx = calculatedSize.coerceAtMost(maxSizePx)
        }

        val widthAfterItems = availableWidthPx - columnCount * minSizePx
        // Continuing the example: widthAfterItems = 1000 - 4 * 192 = 232, and 232 / 3 = 77, which
        // is clamped to 48px. When the minimum size alone overflows the width, the minimum gap is
        // used and the row is wider than the space.
        val finalSpacingPx = if (spacingCount == 0) {
            0
        } else if (widthAfterItems >= spacingTotalMinPx) {
            (widthAfterItems / spacingCount).coerceIn(minSpacingPx, maxSpacingPx)
        } else {
            minSpacingPx
        }

        return MacroListLayout(
            itemSizePx = minSizePx,
            itemSpacingPx = finalSpacingPx
        )
    }

    /**
     * Rounds to the nearest whole pixel.
     */
    private fun dpToPx(dp: Int, density: Float): Int = (dp * density).roundToInt()
}
