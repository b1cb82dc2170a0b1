/*
 * Advances a presentation time. A negative previous frame time restarts at 0, and collapseGap
 * steps by one frame duration. Otherwise it steps by the real gap, at least 1 ns.
 */
package com.alratia.easyplayer

internal object RecordingTimestampPolicy {
    fun nextPtsNs(
        currentPtsNs: Long,
        previousFrameTimeNs: Long,
        currentFrameTimeNs: Long,
        frameDurationNs: Long,
        collapseGap: Boolean
    ): Long {
        if (previousFrameTimeNs < 0L) return 0L
        val delta = if (collapseGap) {
            frameDurationNs.coerceAtLeast(1L)
        } else {
            (currentFrameTimeNs - previousFrameTimeNs).coerceAtLeast(1L)
        }
        return currentPtsNs + delta
    }
}
