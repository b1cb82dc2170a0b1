/*
 * The wrapped comparator decides first, and only its ties fall back to comparing codec names.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

internal class EncoderThenBy(
    private val baseComparator: Comparator<MediaCodecInfo>
) : Comparator<MediaCodecInfo> {
    override fun compare(left: MediaCodecInfo, right: MediaCodecInfo): Int {
        val result = baseComparator.compare(left, right)
        if (result != 0) return result
        // For example, two hardware codecs end up sorted alphabetically by name.
        return compareValues(left.name, right.name)
    }
}
