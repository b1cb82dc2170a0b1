/*
 * Orders MediaCodecInfo values by a wrapped comparator, and falls back to name order only when
 * that comparator reports a tie.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import kotlin.comparisons.compareValues

class NameTieBreakComparator(
    private val previous: Comparator<MediaCodecInfo>,
) : Comparator<MediaCodecInfo> {
    override fun compare(a: MediaCodecInfo, b: MediaCodecInfo): Int {
        val result = previous.compare(a, b)
        // Names compare lexicographically, and compareValues ranks a null name before any non-null
        // one.
        return if (result != 0) result else compareValues(a.name, b.name)
    }
}
