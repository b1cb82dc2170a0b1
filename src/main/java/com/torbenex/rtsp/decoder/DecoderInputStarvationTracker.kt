/*
 * Counts consecutive attempts that found no decoder input buffer and when the first one happened.
 * It reports a stall only once both that starvation and the larger output gap reach the threshold.
 * Queuing an input resets the run.
 */
package com.torbenex.rtsp.decoder

internal class DecoderInputStarvationTracker(
    private val stallAfterMs: Long,
    private val minAttempts: Int,
) {
    private var firstUnavailableAtMs: Long = 0L
    private var unavailableAttempts: Int = 0

    fun onInputUnavailable(nowMs: Long) {
        // Zero means no run is open, so only the first unavailable attempt sets the start time.
        if (firstUnavailableAtMs <= 0L) firstUnavailableAtMs = nowMs
        unavailableAttempts += 1
    }

    fun onInputQueued() {
        reset()
    }

    fun isStalled(nowMs: Long, trustedOutputGapMs: Long, warmupOutputGapMs: Long = 0L): Boolean {
        if (firstUnavailableAtMs <= 0L || unavailableAttempts < minAttempts) return false
        val inputStarvedMs = (nowMs - firstUnavailableAtMs).coerceAtLeast(0L)
        val outputGapMs = maxOf(trustedOutputGapMs, warmupOutputGapMs)
        // Example: with stallAfterMs 400, 500 ms of starvation and output gaps of 300 and 450, the
        // larger gap is 450, so this reports a stall.
        return inputStarvedMs >= stallAfterMs && outputGapMs >= stallAfterMs
    }

    fun unavailableDurationMs(nowMs: Long): Long =
        if (firstUnavailableAtMs <= 0L) 0L else (nowMs - firstUnavailableAtMs).coerceAtLeast(0L)

    fun reset() {
        firstUnavailableAtMs = 0L
        unavailableAttempts = 0
    }
}
