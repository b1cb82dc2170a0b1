/*
 * Wraps a candidate comparator and breaks its remaining ties by decoder name.
 */
package com.torbenex.rtsp

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class NameThenComparator(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>,
) : Comparator<LowLatencyDecoder.DecoderCandidate> {

    override fun compare(a: LowLatencyDecoder.DecoderCandidate, b: LowLatencyDecoder.DecoderCandidate): Int =
        previous.compare(a, b).takeIf { it != 0 } ?: compareValues(a.info.name, b.info.name)
}
