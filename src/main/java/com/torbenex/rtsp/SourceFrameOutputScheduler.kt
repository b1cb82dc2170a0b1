/*
 * Limits incoming source frames to a target rate, clamped to 1–60 fps, and gives each kept frame
 * an output presentation time. presentationTimeFor returns null for a frame it drops. Each kept
 * frame is placed in a slot measured from an origin source time. The first frame, or any frame
 * whose timestamp goes backwards, becomes the new origin and is always kept. Output times begin at
 * the first source time (not below zero) and then step forward by exactly one frame duration for
 * each kept frame.
 */
package com.torbenex.rtsp

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class SourceFrameOutputScheduler(targetFrameRate: Int) {
    /**
     * For example, 25 fps gives 40,000,000 ns, and a rate of 0 or below is clamped to 1, which
     * gives one second.
     */
    private val frameDurationNs = 1_000_000_000L / targetFrameRate.coerceIn(1, 60)
    private var lastSourcePresentationTimeNs = Long.MIN_VALUE
    private var sourceTimelineOriginNs = Long.MIN_VALUE
    private var lastAcceptedSourceSlot = Long.MIN_VALUE
    private var lastOutputPresentationTimeNs = Long.MIN_VALUE

    fun presentationTimeFor(sourcePresentationTimeNs: Long): Long? {
        if (sourceTimestampRolledBack(sourcePresentationTimeNs)) {
            resetSourceGate(sourcePresentationTimeNs)
            return nextOutputPresentationTime(sourcePresentationTimeNs)
        }
        lastSourcePresentationTimeNs = sourcePresentationTimeNs

        val originNs = sourceTimelineOriginNs
        if (originNs == Long.MIN_VALUE) {
            resetSourceGate(sourcePresentationTimeNs)
            return nextOutputPresentationTime(sourcePresentationTimeNs)
        }

        val elapsedNs = (sourcePresentationTimeNs - originNs).coerceAtLeast(0L)
        // Source timestamps jitter around slot boundaries; add a tolerance before integer slot
        // division so frames landing just short of a boundary still count for that slot.
        val sourceSlot = (elapsedNs + SOURCE_PTS_TOLERANCE_NS) / frameDurationNs
        // Slot 0 is taken by the origin frame, so a frame in the same slot as the last kept one,
        // or an earlier slot, is dropped; at 30 fps, a frame 31.5 ms after the origin becomes
        // (31.5 + 2) / 33.33 = slot 1 and is kept.
        if (sourceSlot <= lastAcceptedSourceSlot) return null

        lastAcceptedSourceSlot = sourceSlot
        return nextOutputPresentationTime(sourcePresentationTimeNs)
    }

    private fun sourceTimestampRolledBack(sourcePresentationTimeNs: Long): Boolean {
        return lastSourcePresentationTimeNs != Long.MIN_VALUE &&
            sourcePresentationTimeNs < lastSourcePresentationTimeNs
    }

    private fun resetSourceGate(sourcePresentationTimeNs: Long) {
        lastSourcePresentationTimeNs = sourcePresentationTimeNs
        sourceTimelineOriginNs = sourcePresentationTimeNs
        lastAcceptedSourceSlot = 0L
    }

    private fun nextOutputPresentationTime(sourcePresentationTimeNs: Long): Long {
        val previous = lastOutputPresentationTimeNs
        val next = if (previous == Long.MIN_VALUE) {
            sourcePresentationTimeNs.coerceAtLeast(0L)
        } else {
            // Output times ignore gaps in the source, so after a rollback reset they still only
            // increase.
            previous + frameDurationNs
        }
        lastOutputPresentationTimeNs = next
        return next
    }

    private companion object {
        private const val SOURCE_PTS_TOLERANCE_NS = 2_000_000L
    }
}
