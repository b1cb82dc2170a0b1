/*
 * Describes overlay layers as a closed set of three variants that share an id, a position, an
 * alpha and a zIndex, so code that handles them can match on the sealed type exhaustively. Text
 * carries its own styling and a timestamp flag, Image refers to a file path, and BitmapLayer holds
 * a Bitmap already in memory.
 */
package com.torbenex.rtsp

import android.graphics.Bitmap

sealed class OverlayItem {
    abstract val id: String
    abstract val x: Float
    abstract val y: Float
    abstract val alpha: Float
    /**
     * The default differs per variant: Text 0, Image 1, BitmapLayer 2.
     */
    abstract val zIndex: Int

    data class Text(
        override val id: String,
        override val x: Float,
        override val y: Float,
        val text: String,
        val textSizeSp: Float,
        val textColor: Int,
        val shadowColor: Int,
        val backgroundColor: Int,
        val includeTimestamp: Boolean = true,
        override val alpha: Float = 1f,
        override val zIndex: Int = 0
    ) : OverlayItem()

    data class Image(
        override val id: String,
        override val x: Float,
        override val y: Float,
        val path: String,
        val width: Float,
        val height: Float,
        override val alpha: Float = 1f,
        override val zIndex: Int = 1
    ) : OverlayItem()

    data class BitmapLayer(
        override val id: String,
        override val x: Float,
        override val y: Float,
        val bitmap: Bitmap,
        val width: Float = 1f,
        val height: Float = 1f,
        override val alpha: Float = 1f,
        override val zIndex: Int = 2
    ) : OverlayItem()
}
