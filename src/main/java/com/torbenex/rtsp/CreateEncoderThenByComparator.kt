/*
 * Wraps another comparator and breaks its ties by MediaCodecInfo name, so equal-ranked codecs
 * still sort in fixed order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

class CreateEncoderThenByComparator<T>(
    private val thisThenBy: Comparator<T>
) : Comparator<T> {
    /**
     * Both arguments must be MediaCodecInfo, since a tie casts them to read name.
     */
    override fun compare(a: T, b: T): Int = thisThenBy.compare(a, b).takeIf { it != 0 }
        ?: compareValues((a as MediaCodecInfo).name, (b as MediaCodecInfo).name)
}
