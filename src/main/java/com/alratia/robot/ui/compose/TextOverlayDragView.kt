/*
 * Draws the enabled overlay items over a video preview and lets the user drag text items to new
 * places. Each draw rebuilds the hit rectangles of the text items in view pixels, and the touch
 * handler reads them to pick and move an item. Text positions are stored as percentages of the
 * video source size and scaled to the view, while pose items redraw another view and get no hit
 * rectangle. A drag updates the local item on each move and reports the final position through
 * onPositionChanged only on release or cancel.
 */
package com.alratia.robot.ui.compose

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Size
import android.view.MotionEvent
import android.view.View
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.alratia.robot.utils.HmxEmun
import com.alratia.robot.utils.watermark.LayerBitmapHelper

internal class TextOverlayDragView(context: Context) : View(context) {

    /**
     * Blank results are not drawn, so such items get no bounds and cannot be dragged.
     */
    var textProvider: (TextOverlayItem) -> String = { "" }
    var onPositionChanged: (id: Int, positionX: Int, positionY: Int) -> Unit = { _, _, _ -> }

    private val items = mutableListOf<TextOverlayItem>()
    /**
     * Keyed by item id and filled in draw order, so the last matching entry on touch is the item
     * drawn on top. Cleared at the start of every draw.
     */
    private val bounds = linkedMapOf<Int, RectF>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private var activeItemId: Int? = null
    /**
     * Finger offset from the item's top-left corner, kept so the item does not jump to the finger
     * on the first move.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    private var videoSourceSize: Size? = null

    fun setItems(newItems: List<TextOverlayItem>) {
        items.clear()
        // Moves replace entries in this list, so the caller's list is never modified.
        items += newItems.map { it.copy() }
        invalidate()
    }

    fun setVideoSourceSize(size: Size?) {
        // A size with a zero or negative side is dropped, and the transform falls back to the
        // view's own size.
        videoSourceSize = size?.takeIf { it.width > 0 && it.height > 0 }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.clear()
        if (width <= 0 || height <= 0) return

        val canvasMapping = overlayCanvasTransform()
        val textSize = HmxDnOverLayoutUtil.getOverlayTextSize() * 10f
        // The paint is styled once per frame before any item, so widths measured in drawTextItem
        // match the drawn text. Its size is in source units, because drawTextItem scales the
        // canvas.
        LayerBitmapHelper.getInstance().copyTextPaintStyle(paint, textSize)
        items.forEach { item ->
            if (!item.isLiveViewEnabled()) return@forEach
            if (isPoseItem(item.id)) {
                drawPoseItem(canvas, item)
            } else {
                val text = textProvider(item)
                if (text.isNotBlank()) {
                    drawTextItem(canvas, item, text, canvasMapping)
                }
            }
        }
    }

    private fun overlayCanvasTransform(): OverlayCanvasTransform {
        // Example: a 1920x1080 source in a 960x540 view gives a scale of 0.5 on both axes. With no
        // source size the scale is 1.
        val sourceWidth = videoSourceSize?.width?.toFloat()?.takeIf { it > 0f } ?: width.toFloat()
        val sourceHeight = videoSourceSize?.height?.toFloat()?.takeIf { it > 0f } ?: height.toFloat()
        return OverlayCanvasTransform(
            sourceWidth = sourceWidth,
            sourceHeight = sourceHeight,
            scaleX = width / sourceWidth,
            scaleY = height / sourceHeight,
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each rect is copied and grown by TOUCH_PADDING dp on every side, so the stored
                // bounds stay unchanged.
                val hit = bounds.entries.lastOrNull { (_, rect) ->
                    RectF(rect).apply { inset(-TOUCH_PADDING * density, -TOUCH_PADDING * density) }.contains(event.x, event.y)
                } ?: return false
                activeItemId = hit.key
                touchOffsetX = event.x - hit.value.left
                touchOffsetY = event.y - hit.value.top
                // Stops a scrolling parent from taking over the gesture mid-drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val id = activeItemId ?: return false
                val item = items.firstOrNull { it.id == id } ?: return false
                // These bounds come from the last draw, so the width used here is the previous
                // frame's.
                val rect = bounds[id] ?: return false
                // The left edge is clamped inside the view. For Center and Right the stored x is
                // the anchor, not the left edge, so half or all of the width is added back to
                // match alignedTextLeft. Example: a 100-wide centered rect at left 50 stores 100.
                var left = (event.x - touchOffsetX).coerceIn(0f, (width - rect.width()).coerceAtLeast(0f))
                val top = (event.y - touchOffsetY).coerceIn(0f, (height - rect.height()).coerceAtLeast(0f))
                if (item.alignment == "Center") left += rect.width() / 2f
                else if (item.alignment == "Right") left += rect.width()
                updateLocalItem(id, positionPercent(left, width), positionPercent(top, height))
                invalidate()
                return true
            }

            // Returns true only when a drag was active.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val id = activeItemId
                activeItemId = null
                parent?.requestDisallowInterceptTouchEvent(false)
                if (id != null) {
                    items.firstOrNull { it.id == id }?.let { item ->
                        onPositionChanged(item.id, item.positionX, item.positionY)
                    }
                    return true
                }
            }
        }
        return false
    }

    private fun drawPoseItem(canvas: Canvas, item: TextOverlayItem) {
        val source = sourcePoseView(item.id) ?: return
        // Falls back to the measured size when the source has not been laid out.
        val sourceWidth = source.width.takeIf { it > 0 } ?: source.measuredWidth
        val sourceHeight = source.height.takeIf { it > 0 } ?: source.measuredHeight
        val sourceParent = source.parent as? View ?: return
        val parentWidth = sourceParent.width.takeIf { it > 0 } ?: sourceParent.measuredWidth
        val parentHeight = sourceParent.height.takeIf { it > 0 } ?: sourceParent.measuredHeight
        if (sourceWidth <= 0 || sourceHeight <= 0 || parentWidth <= 0 || parentHeight <= 0) return

        // One uniform scale keeps the pose view's aspect ratio. Example: a 1000x500 parent in a
        // 500x500 view gives min(0.5, 1) = 0.5. The center is mapped proportionally and the result
        // is clamped inside the view.
        val scale = minOf(width.toFloat() / parentWidth, height.toFloat() / parentHeight)
        val centerX = (source.x + sourceWidth / 2f) / parentWidth * width
        val centerY = (source.y + sourceHeight / 2f) / parentHeight * height
        val targetWidth = sourceWidth * scale
        val targetHeight = sourceHeight * scale
        val left = (centerX - targetWidth / 2f).coerceIn(0f, (width - targetWidth).coerceAtLeast(0f))
        val top = (centerY - targetHeight / 2f).coerceIn(0f, (height - targetHeight).coerceAtLeast(0f))

        // The clip is set before scaling, so it is in target pixels while the source draws in its
        // own coordinates.
        val saveCount = canvas.save()
        canvas.translate(left, top)
        canvas.clipRect(0f, 0f, targetWidth, targetHeight)
        canvas.scale(scale, scale)
        source.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    private fun sourcePoseView(id: Int): View? {
        val helper = LayerBitmapHelper.getInstance()
        return when (id) {
            HmxEmun.KEY_OSD_CAMERPOSITION_ID -> helper.mPtzPoseLayout
            HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> helper.mCrawlerPoseLayout
            else -> null
        }
    }

    private fun drawTextItem(
        canvas: Canvas,
        item: TextOverlayItem,
        text: String,
        canvasMapping: OverlayCanvasTransform,
    ) {
        val lines = text.split("\n")
        val fm = paint.fontMetrics
        // Line height is truncated to whole units, so every line band has the same integer height.
        val lineHeight = (fm.bottom - fm.top).toInt().toFloat()
        val textWidth = lines.maxOf { paint.measureText(it) }
        val textHeight = lineHeight * lines.size
        // Example: positionX 25 on a 1920-wide source gives an anchor at 480.
        val left = canvasMapping.sourceWidth * (item.positionX / 100f)
        val top = canvasMapping.sourceHeight * (item.positionY / 100f)
        // Uses the widest line, so the hit box covers the whole block while each line is aligned
        // on its own below.
        val drawLeft = alignedTextLeft(left, textWidth, item.alignment)
        // Hit bounds are kept in view coordinates for touch handling.
        bounds[item.id] = RectF(
            canvasMapping.scaleX * drawLeft,
            canvasMapping.scaleY * top,
            (drawLeft + textWidth) * canvasMapping.scaleX,
            (top + textHeight) * canvasMapping.scaleY,
        )

        val saveCount = canvas.save()
        canvas.scale(canvasMapping.scaleX, canvasMapping.scaleY)
        lines.forEachIndexed { index, line ->
            val lineTop = top + index * lineHeight
            val currentLineWidth = paint.measureText(line)
            val currentLineLeft = alignedTextLeft(left, currentLineWidth, item.alignment)
            paint.style = Paint.Style.FILL
            paint.color = composeColorToInt(item.backgroundColor)
            canvas.drawRect(
                currentLineLeft,
                lineTop,
                currentLineLeft + currentLineWidth,
                lineTop + lineHeight,
                paint,
            )
            // Centers the glyphs vertically inside the line band: ascent is negative, so this
            // offsets from the band's middle.
            val baseline = lineTop - (fm.ascent + fm.descent) / 2f + lineHeight / 2f
            paint.color = composeColorToInt(item.textColor)
            canvas.drawText(line, currentLineLeft, baseline, paint)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * Any other alignment value, including null, is treated as left.
     */
    private fun alignedTextLeft(anchorLeft: Float, textWidth: Float, alignment: String?): Float {
        return when (alignment) {
            "Center" -> anchorLeft - textWidth / 2f
            "Right" -> anchorLeft - textWidth
            else -> anchorLeft
        }
    }

    private fun updateLocalItem(id: Int, x: Int, y: Int) {
        val index = items.indexOfFirst { it.id == id }
        // An unknown id is ignored.
        if (index >= 0) items[index] = items[index].copy(positionX = x, positionY = y)
    }

    private companion object {
        const val TOUCH_PADDING = 6f
    }
}
