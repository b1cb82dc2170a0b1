/*
 * Watches one channel's video pipeline and calls onUnhealthy with a HealthSnapshot when input,
 * decoding, rendering or the surface appear stuck. Producer threads report progress through
 * markInputFrame, markRenderedFrames and markDecoderReset, which update atomic counters and
 * volatile timestamps. A dedicated handler thread reads them every 300–500 ms in sample(). start()
 * must run before any sampling: it stops any earlier run, clears all state and bumps a generation
 * token so callbacks from an older run exit without acting. The provider lambdas are polled on
 * each sample so that decoder warm-up, a blocked decoder start and a suspended preview can hold
 * off a report.
 */
package com.torbenex.rtsp.core

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.device.DeviceProfile
import java.util.concurrent.atomic.AtomicLong

/**
 * Every provider lambda is invoked on the monitor's handler thread during each sample, not on the
 * caller's thread.
 */
class HealthMonitor(
    private val channelId: String,
    private val profile: DeviceProfile,
    private val surfaceValidProvider: () -> Boolean,
    private val previewOutputSuspendedProvider: () -> Boolean = { false },
    private val glOverloadedProvider: () -> Boolean,
    private val decoderWarmingProvider: () -> Boolean = { false },
    private val decoderOutputStalledProvider: () -> Boolean = { false },
    private val decoderStartBlockedProvider: () -> Boolean = { false },
    private val onUnhealthy: (HealthSnapshot) -> Unit
) {
    // inputFrames counts markInputFrame calls, while renderedFrames holds the largest cumulative
    // total passed to markRenderedFrames, so it only moves up until the next reset.
    private val inputFrames = AtomicLong(0)
    private val renderedFrames = AtomicLong(0)
    // Bumped by both start and stop; each posted sample carries the value from when its run began
    // and does nothing once they differ.
    private val generation = AtomicLong(0)
    private var handler: Handler? = null
    private var thread: HandlerThread? = null
    // elapsedRealtime milliseconds where 0 means "not seen yet", which is why every read checks
    // for a value above zero.
    @Volatile private var lastFrameAtMs = 0L
    @Volatile private var lastRenderedAtMs = 0L
    @Volatile private var firstFrameAtMs = 0L
    @Volatile private var firstOutputWaitStartedAtMs = 0L
    @Volatile private var outputGraceUntilMs = 0L
    @Volatile private var lastWarmingLogAtMs = 0L
    @Volatile private var decoderStartBlockedStartedAtMs = 0L
    @Volatile private var decoderWarmingStartedAtMs = 0L
    // Previous-sample baselines for the fps deltas; outside resetCounters they are touched only on
    // the handler thread, so they are not volatile.
    private var lastInputCount = 0L
    private var lastRenderedCount = 0L
    private var lastSampleAtMs = 0L

    fun start() {
        // Stopping first keeps a repeated start from leaving the earlier thread running.
        stop()
        resetCounters()
        val t = HandlerThread("health-$channelId")
        t.start()
        val token = generation.incrementAndGet()
        thread = t
        handler = Handler(t.looper)
        // Without this, resetCounters leaves 0 here and the first sample would divide by the whole
        // uptime, reporting near-zero fps.
        lastSampleAtMs = SystemClock.elapsedRealtime()
        schedule(token)
    }

    fun stop() {
        // Bumping before clearing callbacks makes a sample already running on the thread fail its
        // second token check, so it neither reports nor reschedules.
        generation.incrementAndGet()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        thread?.quitSafely()
        thread = null
    }

    fun markInputFrame() {
        inputFrames.incrementAndGet()
        val now = SystemClock.elapsedRealtime()
        val previousInputAt = lastFrameAtMs
        // The output wait only starts if nothing has rendered yet, so later input never restarts
        // it during normal flow.
        if (firstFrameAtMs <= 0L) firstFrameAtMs = now
        if (firstOutputWaitStartedAtMs <= 0L && renderedFrames.get() <= 0L) {
            firstOutputWaitStartedAtMs = now
        }
        if (previousInputAt > 0L) {
            val inputGapMs = now - previousInputAt
            // A long gap means the source resumed: restart the output wait with a grace period.
            if (inputGapMs > SOURCE_RESUME_GAP_MS) {
                firstOutputWaitStartedAtMs = now
                outputGraceUntilMs = now + SOURCE_RESUME_OUTPUT_GRACE_MS
                // Only moved when something had rendered, so the render gap restarts at the resume
                // instead of counting the source's silence as a stall.
                if (lastRenderedAtMs > 0L) lastRenderedAtMs = now
                Log.i(TAG, "[$channelId] health.source_input_resumed gapMs=${inputGapMs}")
            }
        }
        lastFrameAtMs = now
    }

    // Takes a cumulative total, not a delta, and keeps the maximum: with 120 stored, 120 returns
    // false and changes nothing, while 125 returns true, stamps the render time and clears both
    // the output wait and any grace.
    fun markRenderedFrames(total: Long): Boolean {
        var advanced = false
        renderedFrames.updateAndGet { prev ->
            if (total > prev) {
                advanced = true
                total
            } else {
                prev
            }
        }
        if (advanced) {
            lastRenderedAtMs = SystemClock.elapsedRealtime()
            firstOutputWaitStartedAtMs = 0L
            outputGraceUntilMs = 0L
        }
        return advanced
    }

    // Restarts the output wait and grants 8 s of grace; the render gap is restarted only if a
    // frame had ever rendered.
    fun markDecoderReset(reason: String) {
        val now = SystemClock.elapsedRealtime()
        firstOutputWaitStartedAtMs = now
        outputGraceUntilMs = now + DECODER_RESET_OUTPUT_GRACE_MS
        if (lastRenderedAtMs > 0L) {
            lastRenderedAtMs = now
        }
        Log.i(TAG, "[$channelId] health.decoder_reset reason=$reason")
    }

    private fun resetCounters() {
        inputFrames.set(0)
        renderedFrames.set(0)
        firstFrameAtMs = 0L
        lastFrameAtMs = 0L
        lastRenderedAtMs = 0L
        firstOutputWaitStartedAtMs = 0L
        outputGraceUntilMs = 0L
        lastWarmingLogAtMs = 0L
        decoderStartBlockedStartedAtMs = 0L
        decoderWarmingStartedAtMs = 0L
        lastInputCount = 0L
        lastRenderedCount = 0L
        lastSampleAtMs = 0L
    }

    // The profile interval is clamped, so 1000 ms becomes 500 and 100 ms becomes 300.
    private fun schedule(token: Long) {
        handler?.postDelayed({
            sample(token)
        }, profile.healthIntervalMs.coerceIn(300L, 500L))
    }

    private fun sample(token: Long) {
        if (token != generation.get()) return
        val now = SystemClock.elapsedRealtime()
        // At least 1 ms so the fps division can never divide by zero.
        val sampledFor = (now - lastSampleAtMs).coerceAtLeast(1L)
        val inputNow = inputFrames.get()
        val renderedNow = renderedFrames.get()
        // Rates come from counter deltas since the last sample, for example 12 new frames over 400
        // ms gives 30 fps.
        val inputFps = ((inputNow - lastInputCount) * 1000f / sampledFor)
        val outputFps = ((renderedNow - lastRenderedCount) * 1000f / sampledFor)
        val sinceLastFrame = if (lastFrameAtMs > 0L) now - lastFrameAtMs else 0L
        val sinceRenderedFrame = if (lastRenderedAtMs > 0L) now - lastRenderedAtMs else 0L
        // The wait is measured from the explicit wait start, else the first input frame, else now
        // (a wait of 0).
        val outputWaitStartedAt = if (firstOutputWaitStartedAtMs > 0L) firstOutputWaitStartedAtMs else firstFrameAtMs.takeIf { it > 0L } ?: now
        val outputWaitMs = now - outputWaitStartedAt
        val surfaceOk = surfaceValidProvider()
        val previewSuspended = previewOutputSuspendedProvider()
        val overload = glOverloadedProvider()
        val startupOutputGraceActive = outputGraceUntilMs > now
        val decoderWarming = decoderWarmingProvider()
        val decoderOutputStalled = decoderOutputStalledProvider()
        val decoderStartBlocked = decoderStartBlockedProvider()
        // Input counts as alive if frames arrived during this sample or the last one came within
        // the past second.
        val inputRecentlyAlive = inputFps > LIVE_INPUT_EPSILON || (lastFrameAtMs > 0L && sinceLastFrame <= SOURCE_INPUT_ALIVE_GRACE_MS)
        val startBlockedAlive = decoderStartBlocked && inputRecentlyAlive
        val decoderStartBlockedMs = updateDecoderStartBlockedWindow(now, startBlockedAlive)
        val decoderWarmingMs = updateDecoderWarmingWindow(now, decoderWarming)
        // After any frame has rendered, the gap since the last render is used; before that, the
        // time since the wait began.
        val currentRenderOutputWaitMs = if (lastRenderedAtMs > 0L) sinceRenderedFrame else outputWaitMs
        // Output grace, a blocked decoder start and decoder warming each suppress output-wait failures for a while.
        val startupGraceActive = (startupOutputGraceActive && !decoderOutputStalled) ||
            (startBlockedAlive && decoderStartBlockedMs <= DECODER_START_BLOCKED_GRACE_MS) ||
            (decoderWarming && !decoderOutputStalled && decoderWarmingMs <= DECODER_WARMING_GRACE_MS)
        // Requires a valid, unsuspended surface, so a missing surface is reported separately as
        // "surface invalid" rather than as an output stall.
        val liveInputNoOutput = inputRecentlyAlive &&
            surfaceOk &&
            !previewSuspended &&
            inputNow > 0L &&
            outputFps <= LIVE_RENDER_EPSILON &&
            currentRenderOutputWaitMs >= profile.liveInputNoOutputTimeoutMs()
        val liveInputOutputStalled = liveInputNoOutput &&
            !startupGraceActive &&
            !startBlockedAlive &&
            !decoderWarming
        val decoderStall = decoderOutputStalled || liveInputOutputStalled
        // When true, this blocks any report at the final check, not just the logging below.
        val softDecoderWarming = decoderWarming && !decoderOutputStalled && decoderWarmingMs <= DECODER_WARMING_GRACE_MS && !decoderStall
        val softStartupGrace = startupGraceActive && !decoderStall
        // Chooses the start-up budget: 15 s for a blocked start, 6 s for warming, else 10 s; for
        // example, warming for 7000 ms without a blocked start gives 7000 > 6000, so it timed out.
        val outputStartTimedOut = if (startBlockedAlive) {
            decoderStartBlockedMs > DECODER_START_BLOCKED_GRACE_MS
        } else if (decoderWarming) {
            decoderWarmingMs > DECODER_WARMING_GRACE_MS
        } else {
            outputWaitMs > INITIAL_OUTPUT_GRACE_MS
        }
        // Triggers only after at least one frame arrived and input has since been silent longer
        // than the profile's recovery time.
        val fpsZero = lastFrameAtMs > 0L &&
            inputFps <= LIVE_INPUT_EPSILON &&
            sinceLastFrame > profile.fpsZeroRecoveryMs
        // Needs input without a single rendered frame and either the start-up budget spent or a
        // decoder stall.
        val noRenderedFrame = inputNow > 0L && renderedNow <= 0L && !previewSuspended &&
            (outputStartTimedOut || decoderStall) &&
            !softStartupGrace
        val frameStall = lastRenderedAtMs > 0L &&
            !previewSuspended &&
            sinceRenderedFrame > profile.frameStallThresholdMs() &&
            !softStartupGrace
        // This is stricter than frameStall because it also requires that no new frame was
        // rendered during this window.
        val rendererStall = renderedNow > 0L &&
            !previewSuspended &&
            renderedNow == lastRenderedCount &&
            sinceRenderedFrame > profile.frameStallThresholdMs() &&
            !softStartupGrace
        if (softDecoderWarming && (fpsZero || noRenderedFrame || frameStall || rendererStall)) {
            logWarmingSuppressed(now, decoderWarmingMs, fpsZero, noRenderedFrame, frameStall, rendererStall)
        }
        // Logged when grace is the only thing keeping a live-input, no-output case from being
        // reported.
        if (liveInputNoOutput && startupGraceActive) {
            logOutputWaitSuppressed(now, currentRenderOutputWaitMs, startBlockedAlive, decoderStartBlockedMs, decoderWarming, decoderWarmingMs, startupOutputGraceActive && !decoderOutputStalled)
        }
        // The providers above run outside this class; if stop or start ran on another thread
        // meanwhile, this sample's result is dropped.
        if (token != generation.get()) return
        // A suspended preview is treated as a valid surface, so intentionally hidden output is not
        // reported.
        val surfaceOkNow = surfaceOk || previewSuspended
        // rendererStall is not listed because its conditions include every frameStall condition,
        // so it can only be true when frameStall is.
        val unhealthy = decoderStall || liveInputOutputStalled || fpsZero || noRenderedFrame || frameStall || !surfaceOkNow
        if (unhealthy && !softDecoderWarming) {
            // Branch order sets which reason is reported. rendererStall comes before frameStall
            // so the more specific label wins.
            val reason = when {
                !surfaceOkNow -> "surface invalid"
                decoderOutputStalled -> "decoder output stalled for ${currentRenderOutputWaitMs}ms"
                liveInputOutputStalled -> "live input no trusted output for ${currentRenderOutputWaitMs}ms"
                startBlockedAlive && noRenderedFrame -> "decoder start blocked for ${decoderStartBlockedMs}ms"
                fpsZero -> "fps zero for ${sinceLastFrame}ms"
                noRenderedFrame -> "no rendered frame for ${outputWaitMs}ms"
                rendererStall -> "frame freeze for ${sinceRenderedFrame}ms"
                frameStall -> "decoder stall for ${sinceRenderedFrame}ms"
                else -> "unknown"
            }
            // Same value as currentRenderOutputWaitMs: the gap since the last render, or the
            // start-up wait if nothing has rendered.
            val outputWaitForReason = if (lastRenderedAtMs > 0L) sinceRenderedFrame else outputWaitMs
            val snapshot = HealthSnapshot(inputFps, outputFps, sinceLastFrame, outputWaitForReason, frameStall, surfaceOk, overload, rendererStall, reason, decoderStall, startBlockedAlive, liveInputOutputStalled)
            Log.w(TAG, "[$channelId] health.unhealthy $snapshot")
            onUnhealthy(snapshot)
        }
        // Baselines advance even after a report and sampling continues, so onUnhealthy can fire
        // again on each tick while the fault lasts.
        lastInputCount = inputNow
        lastRenderedCount = renderedNow
        lastSampleAtMs = now
        schedule(token)
    }

    // The caller passes frameStall as decoderStall, and the log rate limit in lastWarmingLogAtMs
    // is shared with logOutputWaitSuppressed, so together they log at most once per 500 ms.
    private fun logWarmingSuppressed(
        now: Long,
        warmingMs: Long,
        fpsZero: Boolean,
        noRenderedFrame: Boolean,
        decoderStall: Boolean,
        rendererStall: Boolean
    ) {
        if (now - lastWarmingLogAtMs < WARMING_LOG_INTERVAL_MS) return
        lastWarmingLogAtMs = now
        val reason = when {
            fpsZero -> "fps zero because decoder warming"
            noRenderedFrame -> "no rendered frame because decoder warming"
            rendererStall -> "frame freeze because decoder warming"
            decoderStall -> "decoder stall because decoder warming"
            else -> "decoder warming"
        }
        Log.i(TAG, "[$channelId] health.warming reason=$reason warmingMs=$warmingMs")
    }

    // The startupGraceActive argument here is only the reset/resume output grace, which is why it
    // is labelled "decoder reset grace".
    private fun logOutputWaitSuppressed(
        now: Long,
        outputWaitMs: Long,
        decoderStartBlocked: Boolean,
        decoderStartBlockedMs: Long,
        decoderWarming: Boolean,
        decoderWarmingMs: Long,
        startupGraceActive: Boolean
    ) {
        if (now - lastWarmingLogAtMs < WARMING_LOG_INTERVAL_MS) return
        lastWarmingLogAtMs = now
        val reason = when {
            decoderStartBlocked -> "decoder start blocked"
            decoderWarming -> "decoder output warming"
            startupGraceActive -> "decoder reset grace"
            else -> "startup grace"
        }
        Log.i(
            TAG,
            "[$channelId] health.output_wait_suppressed reason=$reason outputGapMs=${outputWaitMs} startBlockedMs=${decoderStartBlockedMs} warmingMs=${decoderWarmingMs}"
        )
    }

    // Returns how long the condition has held across consecutive samples; one false sample resets
    // it, so true at 1000 then 4000 gives 3000, but an intervening false restarts from 0.
    private fun updateDecoderStartBlockedWindow(now: Long, blocked: Boolean): Long {
        if (!blocked) {
            decoderStartBlockedStartedAtMs = 0L
            return 0L
        }
        if (decoderStartBlockedStartedAtMs <= 0L) decoderStartBlockedStartedAtMs = now
        return now - decoderStartBlockedStartedAtMs
    }

    private fun updateDecoderWarmingWindow(now: Long, warming: Boolean): Long {
        if (!warming) {
            decoderWarmingStartedAtMs = 0L
            return 0L
        }
        if (decoderWarmingStartedAtMs <= 0L) decoderWarmingStartedAtMs = now
        return now - decoderWarmingStartedAtMs
    }

    // Profiles whose name contains "RK" in any case get 3000 ms before live input without output
    // counts; all others get 2500 ms.
    private fun DeviceProfile.liveInputNoOutputTimeoutMs(): Long {
        return if (name.contains("RK", ignoreCase = true)) {
            RK_LIVE_INPUT_NO_OUTPUT_MS
        } else {
            LIVE_INPUT_NO_OUTPUT_MS
        }
    }

    // For "RK" profiles the threshold never drops below 2000 ms: a frameStallMs of 1500 becomes
    // 2000, while 2500 stays 2500.
    private fun DeviceProfile.frameStallThresholdMs(): Long {
        return if (name.contains("RK", ignoreCase = true)) {
            maxOf(frameStallMs, RK_FRAME_STALL_MS)
        } else {
            frameStallMs
        }
    }

    // All durations are milliseconds compared against elapsedRealtime differences; the epsilons
    // are in frames per second.
    companion object {
        private const val TAG = "HealthMonitor"
        private const val INITIAL_OUTPUT_GRACE_MS = 10_000L
        private const val SOURCE_RESUME_GAP_MS = 1_000L
        private const val SOURCE_RESUME_OUTPUT_GRACE_MS = 10_000L
        private const val SOURCE_INPUT_ALIVE_GRACE_MS = 1_000L
        private const val DECODER_RESET_OUTPUT_GRACE_MS = 8_000L
        private const val LIVE_INPUT_NO_OUTPUT_MS = 2_500L
        private const val RK_LIVE_INPUT_NO_OUTPUT_MS = 3_000L
        private const val LIVE_INPUT_EPSILON = 0.01f
        private const val LIVE_RENDER_EPSILON = 0.01f
        private const val RK_FRAME_STALL_MS = 2_000L
        private const val WARMING_LOG_INTERVAL_MS = 500L
        private const val DECODER_WARMING_GRACE_MS = 6_000L
        private const val DECODER_START_BLOCKED_GRACE_MS = 15_000L
    }
}
