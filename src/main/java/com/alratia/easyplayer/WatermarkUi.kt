/*
 * One watermark: position as a percentage of the frame, a bitmap used instead of text, optional
 * bitmap size overrides, and bgColor 0 for no background.
 */
package com.alratia.easyplayer

import android.graphics.Bitmap
import android.graphics.Color

data class WatermarkUi(
    val tag: String,
    val text: String? = null,
    val bitmap: Bitmap? = null,
    val xPercent: Float = 0f,
    val yPercent: Float = 0f,
    val color: Int = Color.WHITE,
    val textSizePx: Float = 32f,
    val bgColor: Int = 0,
    val bmpWidth: Int? = null,
    val bmpHeight: Int? = null
)
