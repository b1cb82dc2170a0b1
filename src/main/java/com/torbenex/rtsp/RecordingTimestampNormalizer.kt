/*
 * Runs a three-state machine: pause drops every sample, resume or markResumeBoundary then drops
 * samples until a key frame, and the first sample after that has its gap from the previous output
 * shrunk to one frame. Outputs are relative to the first accepted input, subtract the accumulated
 * gap offset, and always exceed the previous output.
 */
package com.torbenex.rtsp

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Keeps recording timestamps monotonically increasing, compacting the gap after a pause or resume boundary.
 */
internal class RecordingTimestampNormalizer(
    frameRate: Int,
    private val sourceFrameDriven: Boolean
) {
    private enum class State {
        RECORDING,
        PAUSED,
        WAITING_FOR_KEY_FRAME
    }

    /**
     * Example: 30 fps gives 33_333 us per frame.
     */
    private val frameDurationUs = 1_000_000L / frameRate.coerceIn(1, 60)
    private var state = State.RECORDING
    private var firstInputPtsUs = Long.MIN_VALUE
    private var inputPtsOffsetUs = 0L
    private var lastOutputPtsUs = -1L
    private var compactNextGap = false

    @Synchronized
    fun pause() {
        state = State.PAUSED
    }

    @Synchronized
    fun resume() {
        if (state != State.PAUSED) return
        state = State.WAITING_FOR_KEY_FRAME
        compactNextGap = true
    }

    @Synchronized
    fun markResumeBoundary() {
        state = State.WAITING_FOR_KEY_FRAME
        compactNextGap = true
    }

    @Synchronized
    fun normalize(inputPtsUs: Long, isKeyFrame: Boolean): Long? {
        when (state) {
            State.PAUSED -> return null
            State.WAITING_FOR_KEY_FRAME -> {
                if (!isKeyFrame) return null
                state = State.RECORDING
            }
            State.RECORDING -> Unit
        }
        if (firstInputPtsUs == Long.MIN_VALUE) firstInputPtsUs = inputPtsUs
        val streamPtsUs = (inputPtsUs - firstInputPtsUs - inputPtsOffsetUs).coerceAtLeast(0L)
        val compactedPtsUs = if (compactNextGap) {
            compactNextGap = false
            if (lastOutputPtsUs >= 0L) {
                // Example at 25 fps: last output 1_000_000, resumed sample at 9_000_000 gives
                // 1_040_000, and the 7_960_000 us gap joins the offset for later samples.
                val nextOriginalUs = lastOutputPtsUs + frameDurationUs
                if (streamPtsUs > nextOriginalUs) {
                    inputPtsOffsetUs += streamPtsUs - nextOriginalUs
                    nextOriginalUs
                } else {
                    streamPtsUs
                }
            } else {
                streamPtsUs
            }
        } else {
            streamPtsUs
        }
        // Source-frame-driven streams advance by at least one whole frame per sample; others by at
        // least 1 us.
        val minimumStepUs = if (sourceFrameDriven) frameDurationUs else 1L
        val minimumPtsUs = if (lastOutputPtsUs >= 0L) lastOutputPtsUs + minimumStepUs else 0L
        lastOutputPtsUs = compactedPtsUs.coerceAtLeast(minimumPtsUs)
        return lastOutputPtsUs
    }
}
