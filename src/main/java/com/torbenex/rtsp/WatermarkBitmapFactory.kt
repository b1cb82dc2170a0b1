/*
 * Builds watermark overlays. It renders a text-plus-timestamp label into a bitmap, and it turns a
 * WatermarkSpec into an OverlayModel whose item positions and sizes are fractions (0..1) of the
 * video frame. The full-frame entry points derive render metrics from the video size, build the
 * model and hand drawing to OverlayBitmapRenderer. While building the model, the label bitmap is
 * rendered only to measure its pixel size for corner placement and is then recycled. A spec with
 * explicit items skips the derived layout entirely.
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

object WatermarkBitmapFactory {
    fun create(context: Context, spec: WatermarkSpec, showTimestamp: Boolean = true): Bitmap {
        // This overload scales by screen density, unlike the full-frame paths, which scale by the
        // video's short edge.
        return create(context, spec, showTimestamp, WatermarkRenderMetrics.fromDisplay(context))
    }

    private fun create(
        context: Context,
        spec: WatermarkSpec,
        showTimestamp: Boolean,
        metrics: WatermarkRenderMetrics,
    ): Bitmap {
        // Padding and corner radius grow with the metrics scale, so a 1.5 scale gives 15 px by 9
        // px of padding.
        val paddingX = metrics.dp(10f)
        val paddingY = metrics.dp(6f)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = spec.textColor
            // The size is raised to at least 1 px, so a zero or negative sp value still gives a
            // measurable paint.
            textSize = metrics.sp(spec.textSizeSp).coerceAtLeast(1f)
            setShadowLayer(metrics.dp(2f), metrics.dp(1f), metrics.dp(1f), spec.shadowColor)
        }
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = spec.backgroundColor
        }

        val timestamp = if (showTimestamp) {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        } else {
            ""
        }
        // trim drops the separating space when the timestamp is off or the spec text is empty.
        val text = "${spec.text} $timestamp".trim()
        val fontMetrics = textPaint.fontMetrics
        val textWidth = textPaint.measureText(text)
        // Ascent is negative, so this is the full line height from the top of the glyphs to the
        // bottom of the descenders.
        val textHeight = fontMetrics.descent - fontMetrics.ascent
        // For example, text 200 px wide with 10 px padding gives 220. The floor of 1 keeps the
        // bitmap size positive for empty text.
        val width = ceil(textWidth + paddingX * 2).toInt().coerceAtLeast(1)
        val height = ceil(textHeight + paddingY * 2).toInt().coerceAtLeast(1)

        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), metrics.dp(6f), metrics.dp(6f), backgroundPaint)
            // The baseline sits at paddingY minus ascent, so the glyph tops start paddingY below
            // the top edge.
            canvas.drawText(text, paddingX, paddingY - fontMetrics.ascent, textPaint)
        }
    }

    fun createFullFrame(
        context: Context,
        videoWidth: Int,
        videoHeight: Int,
        spec: WatermarkSpec,
        showTimestamp: Boolean = true,
    ): Bitmap {
        val width = videoWidth.coerceAtLeast(1)
        val height = videoHeight.coerceAtLeast(1)
        val metrics = WatermarkRenderMetrics.forVideo(width, height)
        return OverlayBitmapRenderer.render(
            context = context,
            width = width,
            height = height,
            model = spec.toOverlayModel(context, width, height, showTimestamp, metrics),
            metrics = metrics,
        )
    }

    /**
     * Draws into the caller's canvas instead of allocating a bitmap, and passes timestampMs
     * through to the renderer.
     */
    fun drawFullFrame(
        context: Context,
        canvas: Canvas,
        videoWidth: Int,
        videoHeight: Int,
        spec: WatermarkSpec,
        showTimestamp: Boolean = true,
        timestampMs: Long = System.currentTimeMillis(),
    ) {
        val width = videoWidth.coerceAtLeast(1)
        val height = videoHeight.coerceAtLeast(1)
        val metrics = WatermarkRenderMetrics.forVideo(width, height)
        OverlayBitmapRenderer.drawInto(
            canvas = canvas,
            context = context,
            width = width,
            height = height,
            model = spec.toOverlayModel(context, width, height, showTimestamp, metrics),
            timestampMs = timestampMs,
            metrics = metrics,
        )
    }

    /**
     * This public overload derives metrics from the video size, matching what the full-frame
     * methods use.
     */
    fun WatermarkSpec.toOverlayModel(
        context: Context,
        videoWidth: Int,
        videoHeight: Int,
        showTimestamp: Boolean = true,
    ): OverlayModel {
        return toOverlayModel(
            context = context,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
            showTimestamp = showTimestamp,
            metrics = WatermarkRenderMetrics.forVideo(videoWidth, videoHeight),
        )
    }

    private fun WatermarkSpec.toOverlayModel(
        context: Context,
        videoWidth: Int,
        videoHeight: Int,
        showTimestamp: Boolean,
        metrics: WatermarkRenderMetrics,
    ): OverlayModel {
        // Explicit items are returned as they are, and showText, showOverlay and the positions are
        // ignored.
        if (items.isNotEmpty()) {
            return OverlayModel(items)
        }

        val items = mutableListOf<OverlayItem>()
        if (showText && text.isNotEmpty()) {
            // The bitmap exists only to measure the label; the text item stores the spec fields,
            // and the bitmap is recycled after use.
            val textBitmap = create(context, this, showTimestamp, metrics)
            val marginPx = metrics.dp(marginDp)
            items += OverlayItem.Text(
                id = "watermark_text",
                x = textX ?: normalizedPositionX(position, textBitmap.width, videoWidth, marginPx),
                y = textY ?: normalizedPositionY(position, textBitmap.height, videoHeight, marginPx),
                text = text,
                textSizeSp = textSizeSp,
                textColor = textColor,
                shadowColor = shadowColor,
                backgroundColor = backgroundColor,
                includeTimestamp = showTimestamp,
            )
            textBitmap.recycle()
        }

        val imagePath = overlayImagePath
        if (showOverlay && imagePath != null) {
            // scaleX and scaleY are the image's width and height as fractions of the frame.
            val (scaleX, scaleY) = normalizedOverlaySize(imagePath, videoWidth, videoHeight, overlayScale)
            val marginPx = metrics.dp(marginDp)
            items += OverlayItem.Image(
                id = "watermark_image",
                x = overlayX ?: normalizedPositionX(
                    position = overlayPosition,
                    itemWidth = (videoWidth * scaleX).toInt(),
                    videoWidth = videoWidth,
                    marginPx = marginPx,
                ),
                y = overlayY ?: normalizedPositionY(
                    position = overlayPosition,
                    itemHeight = (videoHeight * scaleY).toInt(),
                    videoHeight = videoHeight,
                    marginPx = marginPx,
                ),
                path = imagePath,
                width = scaleX,
                height = scaleY,
            )
        }

        return OverlayModel(items)
    }

    private fun normalizedOverlaySize(
        imagePath: String,
        videoWidth: Int,
        videoHeight: Int,
        overlayScale: Float,
    ): Pair<Float, Float> {
        val safeVideoWidth = videoWidth.coerceAtLeast(1)
        val safeVideoHeight = videoHeight.coerceAtLeast(1)
        // overlayScale is clamped to 0.01..1 and sets the largest box the image may fill.
        val maxWidthPx = safeVideoWidth * overlayScale.coerceIn(0.01f, 1f)
        val maxHeightPx = safeVideoHeight * overlayScale.coerceIn(0.01f, 1f)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val file = File(imagePath)
        // If the file is missing or cannot be decoded, outWidth and outHeight stay at 0 or below.
        // The code then falls back to the video size, so the image fills the whole box.
        if (file.exists()) {
            BitmapFactory.decodeFile(imagePath, bounds)
        }
        val bitmapWidth = if (bounds.outWidth > 0) bounds.outWidth else safeVideoWidth
        val bitmapHeight = if (bounds.outHeight > 0) bounds.outHeight else safeVideoHeight
        // Capping the scale at 1 keeps small images from being enlarged. For example, a 1920x1080
        // video with overlayScale 0.25 allows 480x270. An 800x400 image gives min(0.6, 0.675, 1) =
        // 0.6, so it is drawn at 480x240, which returns 0.25 by about 0.222.
        val scale = minOf(
            maxWidthPx / bitmapWidth,
            maxHeightPx / bitmapHeight,
            1f,
        )
        val targetWidthPx = bitmapWidth * scale
        val targetHeightPx = bitmapHeight * scale
        return (targetWidthPx / safeVideoWidth).coerceIn(0.01f, 1f) to
            (targetHeightPx / safeVideoHeight).coerceIn(0.01f, 1f)
    }

    private fun normalizedPositionX(
        position: WatermarkSpec.Position,
        itemWidth: Int,
        videoWidth: Int,
        marginPx: Float,
    ): Float {
        // For example, a right-side item 220 px wide with a 15 px margin on a 1920 px frame gives
        // 1685 px, which is about 0.878.
        val xPx = when (position) {
            WatermarkSpec.Position.LEFT_TOP,
            WatermarkSpec.Position.LEFT_BOTTOM,
            -> marginPx
            WatermarkSpec.Position.RIGHT_TOP,
            WatermarkSpec.Position.RIGHT_BOTTOM,
            -> videoWidth - itemWidth - marginPx
        }
        // The result is clamped to 0..1, so an item wider than the frame lands at 0.
        return (xPx / videoWidth.coerceAtLeast(1)).coerceIn(0f, 1f)
    }

    private fun normalizedPositionY(
        position: WatermarkSpec.Position,
        itemHeight: Int,
        videoHeight: Int,
        marginPx: Float,
    ): Float {
        // This mirrors the x case: top corners use the margin, and bottom corners subtract the
        // item height and the margin from the frame height.
        val yPx = when (position) {
            WatermarkSpec.Position.LEFT_TOP,
            WatermarkSpec.Position.RIGHT_TOP,
            -> marginPx
            WatermarkSpec.Position.LEFT_BOTTOM,
            WatermarkSpec.Position.RIGHT_BOTTOM,
            -> videoHeight - itemHeight - marginPx
        }
        return (yPx / videoHeight.coerceAtLeast(1)).coerceIn(0f, 1f)
    }
}
