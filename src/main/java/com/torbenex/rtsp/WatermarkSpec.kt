/*
 * Holds immutable settings for drawing a text watermark, an optional image overlay and a list of
 * extra overlay items; defaults give opaque white text on a translucent black background in the
 * bottom-right corner.
 */
package com.torbenex.rtsp

import android.graphics.Color

data class WatermarkSpec(
    val text: String = "",
    val textSizeSp: Float = 18f,
    val textColor: Int = 0xFFFFFFFF.toInt(),
    val shadowColor: Int = 0xFF000000.toInt(),
    val backgroundColor: Int = Color.argb(96, 0, 0, 0),
    val marginDp: Float = 12f,
    val position: Position = Position.RIGHT_BOTTOM,
    val showText: Boolean = true,
    val overlayImagePath: String? = null,
    val showOverlay: Boolean = true,
    val overlayPosition: Position = Position.LEFT_TOP,
    val overlayScale: Float = 0.25f,
    val textX: Float? = null,
    val textY: Float? = null,
    val overlayX: Float? = null,
    val overlayY: Float? = null,
    val items: List<OverlayItem> = emptyList(),
) {
    /**
     * True when any item exists, or shown text is non-blank, or a shown overlay has an image path;
     * NONE always yields false.
     */
    fun hasVisibleOverlay(): Boolean =
        items.isNotEmpty() ||
            (showText && text.isNotBlank()) ||
            (showOverlay && overlayImagePath != null)

    enum class Position {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    companion object {
        val NONE = WatermarkSpec(text = "", showText = false, showOverlay = false, items = emptyList())
    }
}
