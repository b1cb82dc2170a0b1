/*
 * Wraps a candidate comparator and breaks its ties by format support, letting such wrappers chain
 * into multi-key orderings.
 */
package com.torbenex.rtsp

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class FormatSupportedThenComparator(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>,
) : Comparator<LowLatencyDecoder.DecoderCandidate> {

    override fun compare(a: LowLatencyDecoder.DecoderCandidate, b: LowLatencyDecoder.DecoderCandidate): Int =
        previous.compare(a, b).takeIf { it != 0 } ?: compareValues(
            if (a.formatSupported) 0 else 1,
            if (b.formatSupported) 0 else 1,
        )
}
