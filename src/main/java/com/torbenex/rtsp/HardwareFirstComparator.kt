/*
 * Orders decoder candidates with hardware engines first; every non-hardware engine compares equal,
 * leaving ties for any wrapping comparator.
 */
package com.torbenex.rtsp

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class HardwareFirstComparator : Comparator<LowLatencyDecoder.DecoderCandidate> {
    override fun compare(a: LowLatencyDecoder.DecoderCandidate, b: LowLatencyDecoder.DecoderCandidate): Int =
        compareValues(if (a.engine == DecoderEngine.HARDWARE) 0 else 1, if (b.engine == DecoderEngine.HARDWARE) 0 else 1)
}
