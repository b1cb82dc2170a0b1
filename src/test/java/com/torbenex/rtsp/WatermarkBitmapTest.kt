/*
 * Renders full-frame watermark bitmaps at 320x240 under Robolectric's native graphics and checks
 * where pixels land. One spec gives explicit overlay items, an 8x8 red bitmap layer and a text
 * item. The other gives only text and a corner position. The checks count non-transparent pixels
 * in rectangles to show where content was drawn and that the rest stays transparent.
 */
package com.torbenex.rtsp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkBitmapTest {
    /**
     * Robolectric's application context, passed to the factory for drawing.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The full-frame watermark is drawn from the spec's overlay items, or from its text fields. */
    @Test
    fun fullFrameWatermarkIsComposedFromTheSpec() {
        // Every pixel of this small source bitmap is opaque red, so any pixel taken from the
        // scaled layer is Color.RED.
        val osd = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val items = WatermarkSpec(items = listOf(
            OverlayItem.BitmapLayer("osd", 0.5f, 0.5f, osd, 0.25f, 0.25f),
            OverlayItem.Text("t", 0.02f, 0.02f, "PIPE 12", 18f, Color.WHITE, Color.BLACK, Color.BLACK, includeTimestamp = false),
        ))
        // The timestamp is off, so only the spec's items are drawn.
        val frame = WatermarkBitmapFactory.createFullFrame(context, 320, 240, items, showTimestamp = false)
        assertEquals(320 to 240, frame.width to frame.height)
        // (200, 150) falls within the quarter-size layer placed at half the frame's width and
        // height.
        assertEquals(Color.RED, frame.getPixel(200, 150))
        // Bottom left, away from both items, stays fully transparent.
        assertEquals(0, Color.alpha(frame.getPixel(20, 220)))
        // The top-left text item leaves more than 100 opaque pixels in the upper-left 160x60 area.
        assertTrue(opaquePixels(frame, 0, 0, 160, 60) > 100)

        // Text from the spec's fields, placed bottom right.
        val text = WatermarkSpec(text = "CAM 1", position = WatermarkSpec.Position.RIGHT_BOTTOM)
        val textFrame = WatermarkBitmapFactory.createFullFrame(context, 320, 240, text, showTimestamp = false)
        assertTrue(opaquePixels(textFrame, 160, 120, 320, 240) > 100)
        // With RIGHT_BOTTOM the text is drawn only in the lower-right quarter, and the upper-left
        // quarter has no opaque pixel.
        assertEquals(0, opaquePixels(textFrame, 0, 0, 160, 120))
    }

    /**
     * Counts pixels with non-zero alpha in the half-open rectangle from x0 to x1 and y0 to y1.
     */
    private fun opaquePixels(b: Bitmap, x0: Int, y0: Int, x1: Int, y1: Int) =
        (x0 until x1).sumOf { x -> (y0 until y1).count { y -> Color.alpha(b.getPixel(x, y)) > 0 } }
}
