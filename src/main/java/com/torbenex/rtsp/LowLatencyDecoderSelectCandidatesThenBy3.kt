/*
 * Adds a tie-breaker after a previous candidate comparator, ordering candidates that tie there by
 * codec name.
 */
package com.torbenex.rtsp

class LowLatencyDecoderSelectCandidatesThenBy3(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>
) : Comparator<LowLatencyDecoder.DecoderCandidate> {
    override fun compare(left: LowLatencyDecoder.DecoderCandidate, right: LowLatencyDecoder.DecoderCandidate): Int {
        val previousResult = previous.compare(left, right)
        if (previousResult != 0) return previousResult
        // Ascending name order makes the result repeatable, and identical names still compare as
        // equal.
        return compareValues(left.info.name, right.info.name)
    }
}
