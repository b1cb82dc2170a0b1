/*
 * Adds a tie-breaker after a previous candidate comparator, ranking otherwise equal candidates by
 * CodecSelectionPolicy's preference rank for their codec name.
 */
package com.torbenex.rtsp

class LowLatencyDecoderSelectCandidatesThenBy2(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>
) : Comparator<LowLatencyDecoder.DecoderCandidate> {
    override fun compare(left: LowLatencyDecoder.DecoderCandidate, right: LowLatencyDecoder.DecoderCandidate): Int {
        val previousResult = previous.compare(left, right)
        if (previousResult != 0) return previousResult
        // A lower rank sorts first, and equal ranks return zero so that a later comparator can
        // decide.
        return compareValues(
            CodecSelectionPolicy.decoderPreferenceRank(left.info.name),
            CodecSelectionPolicy.decoderPreferenceRank(right.info.name)
        )
    }
}
