/*
 * Breaks ties left by thisThenBy with an alphabetical comparison of MediaCodecInfo names, giving a
 * repeatable final order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

class StartHardwareInputDecoderThenByComparator<T>(
    private val thisThenBy: Comparator<T>
) : Comparator<T> {
    /**
     * The name comparison runs only when thisThenBy returns exactly 0.
     */
    override fun compare(a: T, b: T): Int = thisThenBy.compare(a, b).takeIf { it != 0 }
        ?: compareValues((a as MediaCodecInfo).name, (b as MediaCodecInfo).name)
}
