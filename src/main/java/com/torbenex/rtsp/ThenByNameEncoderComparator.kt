/*
 * Uses the delegate comparator first and breaks ties by codec name, which gives equally ranked
 * encoders a deterministic order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import java.util.Comparator

internal class ThenByNameEncoderComparator(
    private val delegate: Comparator<MediaCodecInfo>
) : Comparator<MediaCodecInfo> {
    override fun compare(o1: MediaCodecInfo, o2: MediaCodecInfo): Int {
        val compared = delegate.compare(o1, o2)
        return if (compared != 0) compared else o1.name.compareTo(o2.name)
    }
}
