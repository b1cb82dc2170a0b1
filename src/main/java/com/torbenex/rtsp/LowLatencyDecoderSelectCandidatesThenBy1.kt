/*
 * Adds a tie-breaker after a previous candidate comparator, so supported-format candidates sort
 * ahead.
 */
package com.torbenex.rtsp

class LowLatencyDecoderSelectCandidatesThenBy1(
    private val previous: Comparator<LowLatencyDecoder.DecoderCandidate>
) : Comparator<LowLatencyDecoder.DecoderCandidate> {
    override fun compare(left: LowLatencyDecoder.DecoderCandidate, right: LowLatencyDecoder.DecoderCandidate): Int {
        val previousResult = previous.compare(left, right)
        // Any nonzero earlier result decides the order, so this key is reached only on a tie.
        if (previousResult != 0) return previousResult
        // Supported maps to 0 and unsupported to 1, so a supported candidate sorts ahead of an
        // unsupported one.
        return compareValues(
            if (left.formatSupported) 0 else 1,
            if (right.formatSupported) 0 else 1
        )
    }
}
