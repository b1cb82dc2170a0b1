/*
 * Wraps another codec comparator and uses codec names only to break its ties.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import java.util.Comparator
import kotlin.comparisons.compareValues

class DecoderRankThenNameComparator(
    private val primary: Comparator<MediaCodecInfo>,
) : Comparator<MediaCodecInfo> {
    override fun compare(a: MediaCodecInfo, b: MediaCodecInfo): Int {
        val first = primary.compare(a, b)
        // Any nonzero primary result wins outright.
        if (first != 0) return first
        return compareValues(a.name, b.name)
    }
}
