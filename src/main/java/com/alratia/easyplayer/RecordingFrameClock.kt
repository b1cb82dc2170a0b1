/*
 * Turns irregular source frame timestamps into a constant-rate output schedule. nextFrameBatch
 * measures elapsed source time against an anchor and counts how many fixed-rate slots have become
 * due. createBatch then returns that many evenly spaced presentation times from a running output
 * index. The anchor restarts on the first call, on collapseGap, on backward or oversized jumps,
 * and whenever a batch is capped.
 */
package com.alratia.easyplayer

import kotlin.math.min

internal class RecordingFrameClock(
    frameRate: Int,
    private val maxFramesPerSourceFrame: Int = DEFAULT_MAX_FRAMES_PER_SOURCE_FRAME,
    private val discontinuityNs: Long = DEFAULT_DISCONTINUITY_NS
) {
    data class FrameBatch(
        val presentationTimesNs: LongArray,
        val collapsedSlotCount: Long
    ) {
        val isEmpty: Boolean
            get() = presentationTimesNs.isEmpty()

        companion object {
            val EMPTY = FrameBatch(LongArray(0), 0L)
        }
    }

    private val targetFrameRate = frameRate.coerceAtLeast(1)
    private val nominalFrameDurationNs = NS_PER_SECOND / targetFrameRate
    /**
     * At 30 fps the frame duration is 33,333,333 ns and an eighth of it is 4,166,666, so the
     * tolerance caps at 4,000,000 ns; this lets a slightly early frame still claim its slot.
     */
    private val scheduleToleranceNs = min(
        MAX_SCHEDULE_TOLERANCE_NS,
        (nominalFrameDurationNs / SCHEDULE_TOLERANCE_DIVISOR).coerceAtLeast(1L)
    )
    private val maxBatchSize = maxFramesPerSourceFrame.coerceAtLeast(1)

    private var sourceAnchorNs = NO_TIMESTAMP
    private var nextSourceSlotIndex = 1L
    private var lastSourceTimestampNs = NO_TIMESTAMP
    private var nextOutputFrameIndex = 0L

    fun nextFrameBatch(
        sourceTimestampNs: Long,
        collapseGap: Boolean
    ): FrameBatch {
        val normalizedTimestampNs = sourceTimestampNs.coerceAtLeast(0L)
        val previousTimestampNs = lastSourceTimestampNs
        val isFirstTimestamp = previousTimestampNs == NO_TIMESTAMP
        // A repeated timestamp yields nothing and leaves all state untouched, unless the caller
        // forces a gap collapse.
        if (!collapseGap && !isFirstTimestamp && normalizedTimestampNs == previousTimestampNs) {
            return FrameBatch.EMPTY
        }
        val hasTimeReset = !isFirstTimestamp && normalizedTimestampNs < previousTimestampNs
        val hasLargeGap = !isFirstTimestamp && normalizedTimestampNs - previousTimestampNs > discontinuityNs
        lastSourceTimestampNs = normalizedTimestampNs

        if (isFirstTimestamp || collapseGap || hasTimeReset || hasLargeGap || sourceAnchorNs == NO_TIMESTAMP) {
            sourceAnchorNs = normalizedTimestampNs
            nextSourceSlotIndex = 1L
            return createBatch(frameCount = 1, collapsedSlotCount = 0L)
        }

        val elapsedNs = (normalizedTimestampNs - sourceAnchorNs).coerceAtLeast(0L)
        // At 30 fps, a frame 70 ms after the anchor gives (70,000,000 + 4,000,000) × 30 /
        // 1,000,000,000 = 2, so slots 1 and 2 are due.
        val latestAvailableSlot = ((elapsedNs + scheduleToleranceNs) * targetFrameRate) / NS_PER_SECOND
        if (latestAvailableSlot < nextSourceSlotIndex) {
            return FrameBatch.EMPTY
        }

        val dueFrameCount = latestAvailableSlot - nextSourceSlotIndex + 1L
        val batchFrameCount = min(dueFrameCount, maxBatchSize.toLong()).toInt()
        val collapsedSlotCount = dueFrameCount - batchFrameCount
        // When more than maxBatchSize slots are due, the extra ones are dropped and reported, and
        // the anchor moves here so they are not owed again on the next call.
        if (collapsedSlotCount > 0L) {
            sourceAnchorNs = normalizedTimestampNs
            nextSourceSlotIndex = 1L
        } else {
            nextSourceSlotIndex += dueFrameCount
        }
        return createBatch(batchFrameCount, collapsedSlotCount)
    }

    private fun createBatch(frameCount: Int, collapsedSlotCount: Long): FrameBatch {
        val timestamps = LongArray(frameCount)
        for (i in 0 until frameCount) {
            // Output times depend only on the output frame count, so they stay evenly spaced
            // whatever the source jitter.
            timestamps[i] = (nextOutputFrameIndex + i) * NS_PER_SECOND / targetFrameRate
        }
        nextOutputFrameIndex += frameCount
        return FrameBatch(timestamps, collapsedSlotCount)
    }

    private companion object {
        const val NO_TIMESTAMP = Long.MIN_VALUE
        const val NS_PER_SECOND = 1_000_000_000L
        const val MAX_SCHEDULE_TOLERANCE_NS = 4_000_000L
        const val SCHEDULE_TOLERANCE_DIVISOR = 8L
        const val DEFAULT_MAX_FRAMES_PER_SOURCE_FRAME = 3
        const val DEFAULT_DISCONTINUITY_NS = 2_000_000_000L
    }
}
