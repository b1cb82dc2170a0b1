/*
 * Wraps another codec comparator and breaks its ties by codec name, so equal-ranked codecs get a
 * repeatable order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

internal class DecoderRobustThenBy(
    private val baseComparator: Comparator<MediaCodecInfo>
) : Comparator<MediaCodecInfo> {
    override fun compare(left: MediaCodecInfo, right: MediaCodecInfo): Int {
        val baseResult = baseComparator.compare(left, right)
        // The name is used only when the base comparator returns 0.
        if (baseResult != 0) return baseResult
        return compareValues(left.name, right.name)
    }
}
