/*
 * Holds a page's paper size and margins in points and derives the content area from them;
 * construction throws IllegalArgumentException when the margins leave no width or height. E.g. A4
 * with 72pt margins gives 451.28 × 697.89pt of content and 596 × 842 whole pixels.
 */
package com.garnelio.robot.reportlibrary.pdf

/**
 * PDF 页面盒: 纸张尺寸与各向页边距 (pt)。
 * 页边距之和不得达到或超过纸张宽/高。
 */
data class PageBox(
    val widthPt: Float,
    val heightPt: Float,
    val marginLeftPt: Float,
    val marginRightPt: Float,
    val marginTopPt: Float,
    val marginBottomPt: Float,
    /** 页脚边距 (默认 35pt) */
    val footerMarginPt: Float = 35f
) {
    init {
        require(contentWidthPt > 0f) { "页边距超过纸张宽度: $this" }
        require(contentHeightPt > 0f) { "页边距超过纸张高度: $this" }
    }

    val contentWidthPt: Float get() = widthPt - marginLeftPt - marginRightPt

    val contentHeightPt: Float get() = heightPt - marginTopPt - marginBottomPt

    val contentTopPt: Float get() = marginTopPt

    val contentBottomPt: Float get() = heightPt - marginBottomPt

    /** 纸张尺寸向上取整为整数像素。 */
    fun widthPx(): Int = kotlin.math.ceil(widthPt).toInt()

    fun heightPx(): Int = kotlin.math.ceil(heightPt).toInt()
}
