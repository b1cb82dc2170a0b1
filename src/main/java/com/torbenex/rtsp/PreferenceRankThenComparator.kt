/*
 * Wraps a candidate comparator and, on ties, orders candidates by the rank CodecSelectionPolicy
 * assigns to each decoder name.
 */
package com.torbenex.rtsp

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class PreferenceRankThenComparator(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>,
) : Comparator<LowLatencyDecoder.DecoderCandidate> {

    override fun compare(a: LowLatencyDecoder.DecoderCandidate, b: LowLatencyDecoder.DecoderCandidate): Int =
        previous.compare(a, b).takeIf { it != 0 } ?: compareValues(
            CodecSelectionPolicy.decoderPreferenceRank(a.info.name),
            CodecSelectionPolicy.decoderPreferenceRank(b.info.name),
        )
}
