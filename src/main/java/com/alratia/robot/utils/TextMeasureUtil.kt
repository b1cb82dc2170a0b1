/*
 * Measures how wide a string would be drawn at a given pixel text size, using an anti-aliased
 * TextPaint, and reports whether that width exceeds a limit.
 */
package com.alratia.robot.utils

import android.graphics.Paint
import android.text.TextPaint
import android.util.Log

object TextMeasureUtil {

    fun isTextWidthOver(text: String, textSizePx: Float, maxWidth: Float): Boolean {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSizePx

        val bounds = paint.measureText(text)
        Log.d("dsfsdfsdfsdfsfsfds", "isTextWidthOver: " + bounds + ",,," + text)
        return bounds > maxWidth
    }

}
