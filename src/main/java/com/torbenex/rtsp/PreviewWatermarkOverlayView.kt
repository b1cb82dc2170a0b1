/*
 * Draws the bitmap it is given, stretched to fill its own bounds, and hides itself while it has
 * none.
 */
package com.torbenex.rtsp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class PreviewWatermarkOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val drawRect = Rect()
    private var currentBitmap: Bitmap? = null

    fun setOverlayBitmap(bitmap: Bitmap?) {
        // A recycled bitmap is treated as none, which sets the view to GONE.
        currentBitmap = bitmap?.takeIf { !it.isRecycled }
        visibility = if (currentBitmap == null) View.GONE else View.VISIBLE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = currentBitmap ?: return
        // Checked again at draw time, because the controller may recycle a bitmap after giving it
        // to the view; a zero-size layout draws nothing.
        if (bitmap.isRecycled || width <= 0 || height <= 0) return
        drawRect.set(0, 0, width, height)
        // A null source rect means the whole bitmap, scaled with filtering into the full view.
        canvas.drawBitmap(bitmap, null, drawRect, paint)
    }
}
