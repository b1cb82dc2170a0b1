/*
 * Converts dp and sp values to pixels, using scales taken either from the display or from the
 * video's short edge.
 */
package com.torbenex.rtsp

import android.content.Context
import kotlin.math.min

data class WatermarkRenderMetrics(
    val pixelScale: Float,
    val textScale: Float = pixelScale,
) {
    fun dp(value: Float): Float = value * pixelScale

    fun sp(value: Float): Float = value * textScale

    companion object {
        private const val DESIGN_SHORT_EDGE_PX = 720f
        private const val MIN_VIDEO_SCALE = 0.25f

        fun forVideo(width: Int, height: Int): WatermarkRenderMetrics {
            val shortEdge = min(width.coerceAtLeast(1), height.coerceAtLeast(1))
            // A 1080x1920 video has a short edge of 1080, which gives a scale of 1.5. Any short
            // edge under 180 px is floored at 0.25.
            val scale = (shortEdge / DESIGN_SHORT_EDGE_PX).coerceAtLeast(MIN_VIDEO_SCALE)
            return WatermarkRenderMetrics(
                pixelScale = scale,
                textScale = scale,
            )
        }

        /**
         * scaledDensity makes text follow the user's font-size setting, while density drives
         * padding and radii.
         */
        fun fromDisplay(context: Context): WatermarkRenderMetrics {
            val metrics = context.resources.displayMetrics
            return WatermarkRenderMetrics(
                pixelScale = metrics.density,
                textScale = metrics.scaledDensity,
            )
        }
    }
}
