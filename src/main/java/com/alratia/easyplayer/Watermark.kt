/*
 * Paints watermarks onto a canvas, placing each at a percentage of the width and height. A usable
 * bitmap is drawn stretched to its target size. Otherwise, non-blank text is drawn line by line
 * over an optional background box. Returns whether anything was drawn.
 */
package com.alratia.easyplayer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

internal fun drawWatermarksOnCanvas(
    canvas: Canvas,
    marks: List<WatermarkUi>,
    w: Int,
    h: Int
): Boolean {
    if (w <= 0 || h <= 0) return false
    // Shared by bitmap and text drawing.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
    }
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var drawnAny = false

    for (wm in marks) {
        val left = w * (wm.xPercent / 100f)
        val top = h * (wm.yPercent / 100f)

        // A recycled bitmap counts as absent, so the watermark falls back to its text.
        val bmp = wm.bitmap?.takeIf { !it.isRecycled }
        if (bmp != null) {
            val targetWidth = (wm.bmpWidth ?: bmp.width)
            val targetHeight = (wm.bmpHeight ?: bmp.height)
            if (targetWidth > 0 && targetHeight > 0) {
                val dst = RectF(left, top, left + targetWidth, top + targetHeight)
                // Resets alpha that an earlier text colour may have lowered.
                paint.alpha = 255
                canvas.drawBitmap(bmp, null, dst, paint)
                drawnAny = true
            }
            continue
        }

        val raw = wm.text.orEmpty()
        if (raw.isBlank()) continue

        paint.textSize = wm.textSizePx
        paint.color = wm.color
        val lines = raw.split("\n")
        val metrics = paint.fontMetrics
        val lineHeight = metrics.bottom - metrics.top
        val maxWidth = lines.maxOf { paint.measureText(it) }
        // With 32 px text this pads 6.4 px horizontally and 3.84 px vertically.
        val paddingH = wm.textSizePx * 0.2f
        val paddingV = wm.textSizePx * 0.12f
        val rect = RectF(
            left,
            top,
            left + maxWidth + paddingH * 2,
            top + lineHeight * lines.size + paddingV * 2
        )

        if (wm.bgColor != 0) {
            bgPaint.color = wm.bgColor
            canvas.drawRect(rect, bgPaint)
        }

        lines.forEachIndexed { idx, line ->
            val textX = left + paddingH
            // Subtracting the negative metrics.top moves from the line's top edge down to its
            // baseline.
            val textY = top + paddingV + lineHeight * idx - metrics.top
            canvas.drawText(line, textX, textY, paint)
        }
        drawnAny = true
    }

    return drawnAny
}
