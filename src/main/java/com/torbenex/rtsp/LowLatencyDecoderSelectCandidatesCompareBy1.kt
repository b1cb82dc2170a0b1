/*
 * Orders decoder candidates so hardware-engine entries sort first: hardware maps to 0, any other
 * engine to 1, and two non-hardware candidates tie.
 */
package com.torbenex.rtsp

class LowLatencyDecoderSelectCandidatesCompareBy1 : Comparator<LowLatencyDecoder.DecoderCandidate> {
    override fun compare(left: LowLatencyDecoder.DecoderCandidate, right: LowLatencyDecoder.DecoderCandidate): Int =
        compareValues(
            if (left.engine == DecoderEngine.HARDWARE) 0 else 1,
            if (right.engine == DecoderEngine.HARDWARE) 0 else 1
        )
}
