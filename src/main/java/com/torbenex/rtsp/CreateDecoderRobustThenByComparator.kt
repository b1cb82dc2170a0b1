/*
 * Refines the wrapped comparator by falling back to comparing MediaCodecInfo names, giving ties a
 * deterministic alphabetical order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

class CreateDecoderRobustThenByComparator<T>(
    private val thisThenBy: Comparator<T>
) : Comparator<T> {
    /**
     * A nonzero result from thisThenBy is returned unchanged; only a tie reaches the name
     * comparison.
     */
    override fun compare(a: T, b: T): Int = thisThenBy.compare(a, b).takeIf { it != 0 }
        ?: compareValues((a as MediaCodecInfo).name, (b as MediaCodecInfo).name)
}
