/*
 * Draws an OverlayModel's layers (text boxes, image files, in-memory bitmaps) onto a canvas or a
 * fresh transparent bitmap. render allocates the bitmap and delegates to drawInto, which sorts
 * items by zIndex and sends each to a type-specific draw method. Positions and sizes arrive as
 * 0..1 fractions of the frame and are clamped so every layer stays inside it. Text sizes and
 * paddings go through WatermarkRenderMetrics, so the same model scales with the frame size.
 */
package com.torbenex.rtsp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

object OverlayBitmapRenderer {
    /**
     * A text box, padding included, may take at most this share of the frame width; at 1000 px
     * that is 920 px.
     */
    private const val MAX_TEXT_BOX_WIDTH_RATIO = 0.92f
    private const val MIN_TEXT_SIZE_SP = 8f

    /** Renders overlay layers multi-layer sorted by zIndex onto a transparent bitmap. */
    fun render(
        context: Context,
        width: Int,
        height: Int,
        model: OverlayModel,
        timestampMs: Long = System.currentTimeMillis(),
        metrics: WatermarkRenderMetrics = WatermarkRenderMetrics.forVideo(width, height)
    ): Bitmap {
        // Bitmap.createBitmap rejects zero or negative sizes, so both sides are raised to at least
        // one pixel.
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawInto(canvas, context, w, h, model, timestampMs, metrics)
        return bitmap
    }

    /** Draws overlay layers onto an existing canvas, sorted by zIndex. */
    fun drawInto(
        canvas: Canvas,
        context: Context,
        width: Int,
        height: Int,
        model: OverlayModel,
        timestampMs: Long = System.currentTimeMillis(),
        metrics: WatermarkRenderMetrics = WatermarkRenderMetrics.forVideo(width, height)
    ) {
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        // sortedBy is stable, so items with equal zIndex keep list order; items drawn later cover
        // earlier ones.
        model.items.sortedBy { it.zIndex }.forEach { item ->
            when (item) {
                is OverlayItem.Text -> drawText(canvas, w, h, item, timestampMs, metrics)
                is OverlayItem.Image -> drawImage(canvas, w, h, item)
                is OverlayItem.BitmapLayer -> drawBitmapLayer(canvas, w, h, item)
            }
        }
    }

    private fun drawText(
        canvas: Canvas,
        width: Int,
        height: Int,
        item: OverlayItem.Text,
        timestampMs: Long,
        metrics: WatermarkRenderMetrics
    ) {
        val horizontalPadding = metrics.dp(10f)
        val verticalPadding = metrics.dp(6f)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = item.textColor
            // Setting alpha after color replaces the color's own alpha, so the text opacity comes
            // from item.alpha alone.
            alpha = (item.alpha.coerceIn(0f, 1f) * 255).toInt()
            textSize = metrics.sp(item.textSizeSp).coerceAtLeast(1f)
            setShadowLayer(metrics.dp(2f), metrics.dp(1f), metrics.dp(1f), item.shadowColor)
        }
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = item.backgroundColor
            // Here alpha still holds the background color's own alpha, so the two multiply: a
            // color alpha of 128 with item.alpha 0.5 gives 64.
            alpha = (item.alpha.coerceIn(0f, 1f) * alpha).toInt()
        }

        val timeText = if (item.includeTimestamp) {
            // The timestamp is formatted in the default locale and time zone, with a new formatter
            // on each call.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestampMs))
        } else {
            ""
        }
        // trim drops the joining space when either part is empty; if both are empty, nothing is
        // drawn.
        val fullText = buildString {
            append(item.text)
            append(" ")
            append(timeText)
        }.trim()
        if (fullText.isEmpty()) return

        val maxTextBoxWidth = width * MAX_TEXT_BOX_WIDTH_RATIO
        val minTextSize = metrics.sp(MIN_TEXT_SIZE_SP).coerceAtLeast(1f)
        // The size shrinks by 8% per pass until the box fits. The check comes before shrinking, so
        // the size can end up to one step below the minimum, and a very long text can still
        // overflow.
        while (textPaint.textSize > minTextSize) {
            val measuredTextWidth = textPaint.measureText(fullText)
            val totalWidth = measuredTextWidth + horizontalPadding * 2f
            if (totalWidth <= maxTextBoxWidth) break
            textPaint.textSize *= 0.92f
        }

        val fm = textPaint.fontMetrics
        val textWidth = textPaint.measureText(fullText)
        val textHeight = fm.descent - fm.ascent
        
        // Box sides are rounded up to whole pixels so the rounded background fully covers the text
        // and its padding.
        val boxW = ceil(textWidth + horizontalPadding * 2f).coerceAtLeast(1f)
        val boxH = ceil(textHeight + verticalPadding * 2f).coerceAtLeast(1f)
        
        // x and y place the box's top-left corner and are clamped to keep the box inside the
        // frame. With width 1000, boxW 300 and x 0.9, 900 becomes 700; a box wider than the frame
        // is pinned to 0.
        val cx = (item.x.coerceIn(0f, 1f) * width).coerceIn(0f, (width - boxW).coerceAtLeast(0f))
        val cy = (item.y.coerceIn(0f, 1f) * height).coerceIn(0f, (height - boxH).coerceAtLeast(0f))
        
        canvas.drawRoundRect(RectF(cx, cy, cx + boxW, cy + boxH), metrics.dp(6f), metrics.dp(6f), bgPaint)
        // ascent is negative, so subtracting it moves the baseline down from the top padding to
        // where the tallest glyphs fit.
        canvas.drawText(fullText, cx + horizontalPadding, cy + verticalPadding - fm.ascent, textPaint)
    }

    private fun drawImage(
        canvas: Canvas,
        width: Int,
        height: Int,
        item: OverlayItem.Image
    ) {
        val file = File(item.path)
        if (!file.exists()) return
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // The file is decoded again on every draw; a null result from an undecodable file skips
        // the layer.
        val logo = BitmapFactory.decodeFile(item.path, options) ?: return
        try {
            // Width and height fractions are clamped to 0.01..1, and the whole image is stretched
            // into that rectangle without keeping its aspect ratio.
            val w = (width * item.width.coerceIn(0.01f, 1f)).coerceAtLeast(1f)
            val h = (height * item.height.coerceIn(0.01f, 1f)).coerceAtLeast(1f)
            val cx = (item.x.coerceIn(0f, 1f) * width).coerceIn(0f, (width - w).coerceAtLeast(0f))
            val cy = (item.y.coerceIn(0f, 1f) * height).coerceIn(0f, (height - h).coerceAtLeast(0f))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                alpha = (item.alpha.coerceIn(0f, 1f) * 255).toInt()
            }
            val logoRect = RectF(cx, cy, cx + w, cy + h)
            canvas.drawBitmap(logo, null, logoRect, paint)
        } finally {
            // The decoded bitmap belongs to this call only, so it is recycled even if drawing
            // throws.
            logo.recycle()
        }
    }

    private fun drawBitmapLayer(
        canvas: Canvas,
        width: Int,
        height: Int,
        item: OverlayItem.BitmapLayer
    ) {
        // The bitmap belongs to the caller and is never recycled here; drawing a recycled bitmap
        // would throw, so the layer is skipped instead.
        if (item.bitmap.isRecycled) return
        val w = (width * item.width.coerceIn(0.01f, 1f)).coerceAtLeast(1f)
        val h = (height * item.height.coerceIn(0.01f, 1f)).coerceAtLeast(1f)
        val cx = (item.x.coerceIn(0f, 1f) * width).coerceIn(0f, (width - w).coerceAtLeast(0f))
        val cy = (item.y.coerceIn(0f, 1f) * height).coerceIn(0f, (height - h).coerceAtLeast(0f))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            alpha = (item.alpha.coerceIn(0f, 1f) * 255).toInt()
        }
        val bmpRect = RectF(cx, cy, cx + w, cy + h)
        canvas.drawBitmap(item.bitmap, null, bmpRect, paint)
    }
}
