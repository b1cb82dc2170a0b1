/*
 * Converts DOCX twips and EMU to PDF points and supplies the A4 page box. It also holds the sizing
 * helpers the renderer uses: proportional table column widths, fitting images into a bounding box,
 * and a power-of-two decode sample size so that large pictures are not decoded at full resolution.
 */
package com.garnelio.robot.reportlibrary.pdf

import kotlin.math.ceil

/**
 * DOCX 物理系统 — twip/EMU → PDF 点(pt)的单位转换与页面盒。
 *
 * 单位体系: DOCX 内部以 twip(1/20pt)、EMU(1/914400英寸)表达, PDF 以 pt(1/72英寸)表达。
 */
object DocxGeometry {

    /** 1pt = 20 twip */
    const val TWIPS_PER_POINT = 20.0

    /** 1pt = 12700 EMU */
    const val EMU_PER_POINT = 12700.0

    /** 图片描述等于此标记时, 按原始分辨率输出, 不做下采样 */
    const val PDF_PRESERVE_ORIGINAL_IMAGE_MARKER = "garnelio:pdf-preserve-original-image"

    /** A4 纵向页面盒(pt), 页边距默认 72pt(1英寸) */
    val A4: PageBox = PageBox(
        widthPt = 595.28f,
        heightPt = 841.89f,
        marginLeftPt = 72f,
        marginRightPt = 72f,
        marginTopPt = 72f,
        marginBottomPt = 72f
    )

    /**
     * Exact, case-sensitive match; a null or any other description lets the image be downsampled.
     */
    fun shouldPreserveOriginalImageResolution(description: String?): Boolean =
        description == PDF_PRESERVE_ORIGINAL_IMAGE_MARKER

    fun twipsToPoints(twips: Number): Float = (twips.toDouble() / TWIPS_PER_POINT).toFloat()

    fun emuToPoints(emu: Number): Float = (emu.toDouble() / EMU_PER_POINT).toFloat()

    /** 源图片明显大于渲染目标时, 计算 2 的幂下采样倍数; 要求保留原图时固定为 1。 */
    fun imageSampleSize(
        sourceWidthPx: Int,
        sourceHeightPx: Int,
        drawWidthPt: Float,
        drawHeightPt: Float,
        targetDpi: Float = 200f,
        preserveOriginal: Boolean = false
    ): Int {
        if (preserveOriginal) return 1
        if (sourceWidthPx <= 0 || sourceHeightPx <= 0 ||
            drawWidthPt <= 0f || drawHeightPt <= 0f || targetDpi <= 0f ||
            !drawWidthPt.isFinite() || !drawHeightPt.isFinite() ||
            !targetDpi.isFinite()
        ) {
            return 1
        }
        // Target pixels are points × dpi / 72, rounded up; e.g. 200pt at 200 dpi gives ceil(555.6)
        // = 556.
        val targetWidthPx = ceil(drawWidthPt * targetDpi / 72f).toInt().coerceAtLeast(1)
        val targetHeightPx = ceil(drawHeightPt * targetDpi / 72f).toInt().coerceAtLeast(1)
        var sample = 1
        // Doubles the factor while both halved dimensions still cover the target; e.g. 4000×3000
        // px drawn at 200×150pt (target 556×417) stops at 4, because 500 < 556 at 8.
        while (sample <= (Int.MAX_VALUE / 2)) {
            val next = sample * 2
            if (sourceWidthPx / next < targetWidthPx || sourceHeightPx / next < targetHeightPx) break
            sample = next
        }
        return sample
    }

    /**
     * 将 DOCX 列网格(各列宽的 twip 序列)等比拉伸铺满 [availableWidthPt]。
     * 列宽总和不为正时均分。返回每列宽度(pt)。
     */
    fun columnWidths(gridTwips: List<Int>, availableWidthPt: Float): FloatArray {
        if (gridTwips.isEmpty()) return FloatArray(0)
        // Negative widths count as 0, both in the total and for each column.
        val totalTwips = gridTwips.sumOf { it.coerceAtLeast(0) }
        if (totalTwips <= 0) {
            val even = availableWidthPt / gridTwips.size
            return FloatArray(gridTwips.size) { even }
        }
        // The scale maps the grid total onto the available width; e.g. [1000, 3000] twips (200pt)
        // into 400pt gives scale 2 and widths 100 and 300.
        val scale = availableWidthPt / twipsToPoints(totalTwips)
        return FloatArray(gridTwips.size) { twipsToPoints(gridTwips[it].coerceAtLeast(0)) * scale }
    }

    /**
     * 图片按宽高比等比缩放进 maxWidth × maxHeight 包围盒 (上限 ≤ 0 时不限制该方向)。
     * 返回缩放后 (w, h) pt。
     */
    fun fitImage(widthPt: Float, heightPt: Float, maxWidthPt: Float, maxHeightPt: Float): Pair<Float, Float> {
        if (widthPt <= 0f || heightPt <= 0f) return 0f to 0f
        var scale = 1f
        if (maxWidthPt > 0f && widthPt > maxWidthPt) scale = maxWidthPt / widthPt
        // Height is checked after the width scale, so the tighter limit wins; e.g. 300×300 into
        // 200×100 first scales to 200×200, then to 100×100.
        if (maxHeightPt > 0f && heightPt * scale > maxHeightPt) scale = maxHeightPt / heightPt
        return (widthPt * scale) to (heightPt * scale)
    }

}
