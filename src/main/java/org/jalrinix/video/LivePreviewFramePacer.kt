/*
 * Turns frame presentation timestamps in microseconds into render times in nanoseconds. The
 * spacing between source frames is kept, but no frame is scheduled sooner than 2 ms after now. A
 * first frame, a timestamp that does not increase, or a jump of more than half a second restarts
 * timing from now. reset clears the remembered pair.
 */
package org.jalrinix.video

import kotlin.math.max

class LivePreviewFramePacer {

    private companion object {
        const val NO_TIMESTAMP = Long.MIN_VALUE

        const val NS_PER_US = 1_000L

        const val RENDER_LEAD_NS = 2_000_000L

        const val MAX_PRESENTATION_GAP_US = 500_000L
    }

    private var lastPresentationTimeUs: Long = NO_TIMESTAMP

    private var lastRenderTimeNs: Long = NO_TIMESTAMP

    fun nextRenderTimeNs(presentationTimeUs: Long, nowNs: Long): Long {
        val hasLast = lastPresentationTimeUs != NO_TIMESTAMP
        val deltaUs = if (hasLast) presentationTimeUs - lastPresentationTimeUs else 0L
        val useNow = !hasLast ||
            deltaUs <= 0L ||
            deltaUs > MAX_PRESENTATION_GAP_US
        val candidateRenderNs = if (useNow) {
            nowNs + RENDER_LEAD_NS
        } else {
            lastRenderTimeNs + deltaUs * NS_PER_US
        }
        // For example, with a last render at 100_000_000 ns and a delta of 33_333 us, the
        // candidate is 133_333_000 ns. If now is 140_000_000 ns, the frame renders at 142_000_000
        // ns instead.
        val renderNs = if (useNow) candidateRenderNs else max(nowNs + RENDER_LEAD_NS, candidateRenderNs)

        lastPresentationTimeUs = presentationTimeUs
        lastRenderTimeNs = renderNs
        return renderNs
    }

    fun reset() {
        lastPresentationTimeUs = NO_TIMESTAMP
        lastRenderTimeNs = NO_TIMESTAMP
    }
}
