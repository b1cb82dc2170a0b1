/*
 * Derives recording time from a monotonic clock, excluding intervals bracketed by pause/resume and
 * by source stall/active, and freezing at finish. Frame producers poll
 * nextFramePresentationTimesNs, which issues each frame slot once per start and converts it to a
 * presentation time at the target rate. Every public method locks the instance, and nothing is
 * issued before start.
 */
package com.torbenex.rtsp

import android.os.SystemClock
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Shared wall-clock timeline for recording worker threads.
 * By default it is driven by elapsedRealtimeNanos rather than codec PTS.
 */
class RecordingTimeline(
    frameRate: Int,
    private val clockNs: () -> Long = { nowNs() }
) {
    // Clamped to 1..60 so the slot math below never divides by zero.
    private val targetFrameRate = frameRate.coerceIn(1, RecordingFrameRateMode.MAX_FRAME_RATE)
    private var startedAtNs = 0L
    private var started = false
    private var pausedAtNs = 0L
    private var sourceStalledAtNs = 0L
    private var finishedAtNs = 0L
    private var finished = false
    private var pausedDurationNs = 0L
    // Last slot handed out; -1 makes slot 0 the first one issued.
    private var lastFrameSlot = -1L

    @Synchronized
    fun start() {
        startedAtNs = clockNs()
        started = true
        pausedAtNs = 0L
        sourceStalledAtNs = 0L
        finishedAtNs = 0L
        finished = false
        pausedDurationNs = 0L
        lastFrameSlot = -1L
    }

    @Synchronized
    fun finish() {
        if (!started || finished) return
        finishedAtNs = clockNs()
        finished = true
    }

    @Synchronized
    fun pause() {
        if (!started || finished || pausedAtNs > 0L) return
        val now = clockNs()
        // An open stall is closed here and counted, so the stall and the pause never overlap.
        if (sourceStalledAtNs > 0L) {
            pausedDurationNs += (now - sourceStalledAtNs).coerceAtLeast(0L)
            sourceStalledAtNs = 0L
        }
        pausedAtNs = now
    }

    @Synchronized
    fun resume() {
        if (!started || finished || pausedAtNs <= 0L) return
        pausedDurationNs += (clockNs() - pausedAtNs).coerceAtLeast(0L)
        pausedAtNs = 0L
    }

    @Synchronized
    fun markSourceStalled() {
        if (!started || finished || pausedAtNs > 0L || sourceStalledAtNs > 0L) return
        sourceStalledAtNs = clockNs()
    }

    @Synchronized
    fun markSourceActive() {
        if (!started || finished || sourceStalledAtNs <= 0L) return
        val now = clockNs()
        if (pausedAtNs <= 0L) {
            pausedDurationNs += (now - sourceStalledAtNs).coerceAtLeast(0L)
        }
        sourceStalledAtNs = 0L
    }

    @Synchronized
    fun isSourceStalled(): Boolean = sourceStalledAtNs > 0L

    @Synchronized
    fun elapsedUs(): Long = elapsedNsLocked(clockNs()) / 1_000L

    @Synchronized
    fun nextFramePresentationTimeNs(): Long? = nextFramePresentationTimesNs(maxFrameCount = 1).firstOrNull()

    @Synchronized
    fun nextFramePresentationTimesNs(
        maxFrameCount: Int = DEFAULT_MAX_FRAME_COUNT,
        dropLateFrames: Boolean = true
    ): List<Long> {
        if (!started) return emptyList()
        // Once finished, slots are still issued even if a pause or stall was open, up to the
        // frozen end.
        if (!finished && (pausedAtNs > 0L || sourceStalledAtNs > 0L)) return emptyList()
        // Example at 25 fps: 1.23 s elapsed gives 1_230_000_000 * 25 / 1e9 = 30 after integer
        // division.
        val currentSlot = elapsedNsLocked(clockNs()) * targetFrameRate / NANOS_PER_SECOND
        if (currentSlot <= lastFrameSlot) return emptyList()
        val safeMaxCount = maxFrameCount.coerceAtLeast(1)
        val firstCandidateSlot = lastFrameSlot + 1L
        // With dropping, only the newest maxFrameCount slots come back: last 10, current 30 and
        // max 8 give slots 23..30, and 11..22 are skipped for good.
        val startSlot = if (dropLateFrames) {
            maxOf(firstCandidateSlot, currentSlot - safeMaxCount + 1L)
        } else {
            firstCandidateSlot
        }
        // Without dropping, the oldest pending slots come first, at most maxFrameCount: last 10,
        // current 30, max 8 give 11..18, leaving 19..30 for later calls.
        val endSlot = if (dropLateFrames) currentSlot else minOf(currentSlot, startSlot + safeMaxCount - 1L)
        lastFrameSlot = endSlot
        return buildList((endSlot - startSlot + 1L).toInt()) {
            for (slot in startSlot..endSlot) {
                // Slot 30 at 25 fps maps to 30 * 1e9 / 25 = 1_200_000_000 ns.
                add(slot * NANOS_PER_SECOND / targetFrameRate)
            }
        }
    }

    private fun elapsedNsLocked(nowNs: Long): Long {
        if (!started) return 0L
        // Order matters: an open pause or stall freezes elapsed time at its start even after
        // finish; otherwise finish freezes it.
        val endAt = when {
            pausedAtNs > 0L -> pausedAtNs
            sourceStalledAtNs > 0L -> sourceStalledAtNs
            finished -> finishedAtNs
            else -> nowNs
        }
        return (endAt - startedAtNs - pausedDurationNs).coerceAtLeast(0L)
    }

    companion object {
        private const val NANOS_PER_SECOND = 1_000_000_000L
        private const val DEFAULT_MAX_FRAME_COUNT = 8

        fun nowNs(): Long = SystemClock.elapsedRealtimeNanos()
    }
}
