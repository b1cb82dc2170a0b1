/*
 * Watches a decode session's input and rendered-output counters and decides when hardware decoding
 * needs a flush, a rebuild, a restart or a fallback to the FFmpeg software engine.
 * recordNativeOutput and recordHardwareOutputCadence update counters on each output, and
 * evaluatePerformance reads them and returns either null or a warning string.
 * handlePerformanceWarning matches that string exactly and chooses flushHardwareDecoderForStartup,
 * restartHardwareDecoder, switchToSoftware or only a log line. The warning texts are therefore a
 * contract between the two methods. The stall and startup counters survive across measurement
 * windows, which caps how often each action can fire.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeStrategies
import com.torbenex.rtsp.decoder.hardware.HardwareFrameIo
import com.torbenex.rtsp.decoder.software.SoftwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareDecoderFactory
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * One instance serves one codec, and every counter below is shared by the hardware and software
 * paths of that instance.
 */
class LowLatencyDecoder(
    private val codec: VideoCodec
) {

    companion object {
        /**
         * Minimum gap between two "Running" status emissions from evaluatePerformance.
         */
        private const val STATUS_INTERVAL_MS = 1_000L
        private const val DEFAULT_FRAME_RATE_FALLBACK = 25f

        /**
         * In AUTO mode with the hardware engine, no fps or latency verdict is made until a window
         * has lasted at least this long.
         */
        private const val PERF_WINDOW_MS = 3_000L

        /**
         * Once at least 15 inputs have arrived with nothing rendered, the decoder is flushed once
         * after 3 s of waiting and rebuilt once after 9 s.
         */
        private const val STARTUP_NO_OUTPUT_FLUSH_MS = 3_000L
        private const val STARTUP_NO_OUTPUT_SESSION_RESTART_MS = 9_000L
        private const val STARTUP_NO_OUTPUT_WAIT_LOG_MS = 1_000L
        /**
         * Minimum gap between two startup actions, so a flush and a rebuild can never fire back to
         * back.
         */
        private const val HARDWARE_STARTUP_ACTION_COOLDOWN_MS = 2_500L

        /**
         * Adding a VideoCodec entry forces a new branch here, because this when is an expression
         * with no else.
         */
        private fun mimeFor(codec: VideoCodec): String = when (codec) {
            VideoCodec.H264 -> "video/avc"
            VideoCodec.H265 -> "video/hevc"
        }
    }

    @Volatile
    private var widthHint: Int = 0
    @Volatile
    private var heightHint: Int = 0
    @Volatile
    private var frameRateHint: Float = 0f
    @Volatile
    private var mode: DecoderMode = DecoderMode.AUTO
    /**
     * Set by switchToSoftware and markHardwareOutputStallFallback, and cleared when FFmpeg fails
     * or errors in AUTO mode.
     */
    @Volatile
    private var preferFfmpegInAuto: Boolean = false
    /**
     * Deadline on the elapsed-realtime clock, pushed 120 s ahead by
     * markHardwareOutputStallFallback, which only ever moves it later.
     */
    @Volatile
    private var hardwareInitTimeoutRetryAtMs = 0L
    @Volatile
    private var lastHardwareInitTimeoutFallbackLogMs = 0L
    /**
     * Start of the 30 s window in which hardware output stalls are counted. A second stall inside
     * one window triggers fallback.
     */
    @Volatile
    private var hardwareOutputStallWindowStartMs = 0L
    @Volatile
    private var hardwareOutputStallCount = 0
    @Volatile
    private var hardwareStartupSessionStartMs = 0L
    /**
     * Flush and rebuild counters for startup protection. Each startup action is allowed only while
     * its counter is below 1.
     */
    @Volatile
    private var hardwareStartupFlushCount = 0
    @Volatile
    private var hardwareStartupRebuildCount = 0
    @Volatile
    private var lastHardwareStartupActionMs = 0L
    @Volatile
    private var lastHardwareStartupWaitLogMs = 0L
    @Volatile
    private var activeEngine: DecoderEngine? = null
    @Volatile
    private var activeDecoderName: String? = null

    private val hardwareRuntime = HardwareDecodeRuntime()
    private val softwareRuntime = SoftwareDecodeRuntime()
    private val hardwareFrameIo = HardwareFrameIo()
    private val droppedFrames = AtomicLong(0L)
    private val renderedFrames = AtomicLong(0L)
    /**
     * While this is zero or less, maybeEmitRecoveryFrameStatus emits nothing.
     * renderedFramesAtEpochStart is the baseline that rendered frames are counted from.
     */
    private val recoveryEpoch = AtomicLong(0L)
    private val renderedFramesAtEpochStart = AtomicLong(0L)

    private var perfWindowStartMs = SystemClock.elapsedRealtime()
    private var perfInputFrames = 0
    private var perfOutputFrames = 0
    private var perfLatencySumMs = 0L
    private var perfLatencySamples = 0
    private var perfDroppedFramesStart = 0L
    /**
     * Long.MIN_VALUE means no frame has been rendered yet in the current window.
     */
    private var perfFirstRenderedPtsUs = Long.MIN_VALUE
    private var perfLastRenderedPtsUs = Long.MIN_VALUE
    private var lastOutputMs = 0L
    private var lastStatusMs = 0L
    private var lastInputFps = 0f
    private var lastRenderedFps = 0f
    private var lastAverageLatencyMs = 0L

    /**
     * A window start of 0 means the cadence window has not been seeded yet.
     */
    private var hardwareOutputCadenceWindowStartMs = 0L
    private var hardwareOutputCadenceLastRenderMs = 0L
    private var hardwareOutputCadenceLastPtsUs = Long.MIN_VALUE
    private var hardwareOutputCadenceIntervals = 0
    private var hardwareOutputCadenceIntervalSumMs = 0L
    private var hardwareOutputCadenceMaxIntervalMs = 0L
    private var hardwareOutputCadenceSlowIntervals = 0
    private var hardwareOutputCadencePtsBackwards = 0

    /**
     * Measures wall-clock gaps between hardware renders and logs a summary every 3 s. For example,
     * with the 60 ms default, gaps of 40, 40 and 90 ms give intervals=3, avg=56, max=90 and
     * slowIntervals=1.
     */
    private fun recordHardwareOutputCadence(info: MediaCodec.BufferInfo, nowMs: Long) {
        if (activeEngine != DecoderEngine.HARDWARE) return
        val policy = hardwarePolicy()
        // Clearing the state whenever diagnostics are off means that re-enabling them starts a
        // fresh window.
        if (!policy.outputCadenceDiagnostics) {
            resetHardwareOutputCadence()
            return
        }
        // The first sample only seeds the baseline, so no interval is counted for it.
        if (hardwareOutputCadenceWindowStartMs == 0L) {
            hardwareOutputCadenceWindowStartMs = nowMs
            hardwareOutputCadenceLastRenderMs = nowMs
            hardwareOutputCadenceLastPtsUs = info.presentationTimeUs
            return
        }

        val wallDeltaMs = nowMs - hardwareOutputCadenceLastRenderMs
        // A negative wall delta is skipped, so it cannot corrupt the sum or the maximum.
        if (wallDeltaMs >= 0L) {
            hardwareOutputCadenceIntervals++
            hardwareOutputCadenceIntervalSumMs += wallDeltaMs
            hardwareOutputCadenceMaxIntervalMs = max(hardwareOutputCadenceMaxIntervalMs, wallDeltaMs)
            // A policy value of zero or less falls back to 60 ms.
            val warnMs = policy.outputCadenceWarnMs.takeIf { it > 0L } ?: 60L
            if (wallDeltaMs > warnMs) {
                hardwareOutputCadenceSlowIntervals++
            }
        }

        val ptsDeltaUs = info.presentationTimeUs - hardwareOutputCadenceLastPtsUs
        // A PTS lower than the previous rendered PTS counts as one backwards step.
        if (hardwareOutputCadenceLastPtsUs != Long.MIN_VALUE && ptsDeltaUs < 0L) {
            hardwareOutputCadencePtsBackwards++
        }

        hardwareOutputCadenceLastRenderMs = nowMs
        hardwareOutputCadenceLastPtsUs = info.presentationTimeUs
        // After logging, only the aggregates are cleared. The last render time and PTS are kept,
        // so the next interval spans the window boundary.
        if (nowMs - hardwareOutputCadenceWindowStartMs < 3_000L) return

        // coerceAtLeast prevents division by zero when every delta in the window was negative.
        val intervals = hardwareOutputCadenceIntervals.coerceAtLeast(1)
        val avgIntervalMs = hardwareOutputCadenceIntervalSumMs / intervals
        Log.i(
            "GarnelioCodecDiag",
            "hardware.output.cadence strategy=${policy.name} " +
                "decoder=$activeDecoderName targetFps=${effectiveFrameRate()} " +
                "intervals=$hardwareOutputCadenceIntervals avgIntervalMs=$avgIntervalMs " +
                "maxIntervalMs=$hardwareOutputCadenceMaxIntervalMs " +
                "slowIntervals=$hardwareOutputCadenceSlowIntervals " +
                "ptsBackwards=$hardwareOutputCadencePtsBackwards"
        )
        hardwareOutputCadenceWindowStartMs = nowMs
        hardwareOutputCadenceIntervals = 0
        hardwareOutputCadenceIntervalSumMs = 0L
        hardwareOutputCadenceMaxIntervalMs = 0L
        hardwareOutputCadenceSlowIntervals = 0
        hardwareOutputCadencePtsBackwards = 0
    }

    private fun resetHardwareOutputCadence() {
        hardwareOutputCadenceWindowStartMs = 0L
        hardwareOutputCadenceLastRenderMs = 0L
        hardwareOutputCadenceLastPtsUs = Long.MIN_VALUE
        hardwareOutputCadenceIntervals = 0
        hardwareOutputCadenceIntervalSumMs = 0L
        hardwareOutputCadenceMaxIntervalMs = 0L
        hardwareOutputCadenceSlowIntervals = 0
        hardwareOutputCadencePtsBackwards = 0
    }

    /**
     * With a baseline of 100, rendered totals 101 through 110 each emit the status. That gives at
     * most ten emissions, and the 111th frame stays silent.
     */
    private fun maybeEmitRecoveryFrameStatus(renderedCount: Long) {
        val epoch = recoveryEpoch.get()
        if (epoch <= 0L) return
        val renderedInEpoch = renderedCount - renderedFramesAtEpochStart.get()
        if (renderedInEpoch in 1L..10L) {
            emitStatus("Recovery frame rendered")
        }
    }

    /**
     * Counts count frames that all share one PTS, then takes at most one latency sample per call,
     * looked up by that PTS.
     */
    internal fun recordNativeOutput(ptsUs: Long, count: Int) {
        if (count <= 0) return
        val nowMs = SystemClock.elapsedRealtime()
        for (i in 0 until count) {
            val renderedCount = renderedFrames.incrementAndGet()
            perfOutputFrames++
            if (perfFirstRenderedPtsUs == Long.MIN_VALUE) {
                perfFirstRenderedPtsUs = ptsUs
            }
            perfLastRenderedPtsUs = ptsUs
            lastOutputMs = nowMs
            // Fires only when the running total reaches exactly 1.
            if (renderedCount == 1L) {
                emitStatus("First frame rendered")
            }
            maybeEmitRecoveryFrameStatus(renderedCount)
        }

        // The queue time is removed so it is used once. A missing entry gives no sample, and a
        // negative elapsed time is skipped.
        val queuedAtMs = softwareRuntime.removeQueuedAt(ptsUs)
        if (queuedAtMs != null) {
            val totalElapsedMs = nowMs - queuedAtMs
            if (totalElapsedMs >= 0L) {
                perfLatencySumMs += totalElapsedMs
                perfLatencySamples++
            }
        }
    }

    /**
     * Recomputes the window's fps and latency and returns a warning string, or null when no action
     * is needed. A null session returns at once and leaves the window untouched.
     */
    private fun evaluatePerformance(session: DecoderSession?): String? {
        val activeSession = session ?: return null
        val nowMs = SystemClock.elapsedRealtime()
        // The 1 ms floor keeps the fps divisions finite right after a window reset.
        val elapsedMs = max(1L, nowMs - perfWindowStartMs)
        lastInputFps = perfInputFrames * 1_000f / elapsedMs
        val renderedPtsElapsedUs = perfLastRenderedPtsUs - perfFirstRenderedPtsUs
        // Rendered fps comes from the PTS span when possible. For example, 31 frames over
        // 1,000,000 µs give 30 fps. With fewer than two frames or no positive span, it falls back
        // to the frame count over wall time.
        val measuredRenderedFps = if (
            perfOutputFrames > 1 &&
            perfFirstRenderedPtsUs != Long.MIN_VALUE &&
            renderedPtsElapsedUs > 0L
        ) {
            (perfOutputFrames - 1) * 1_000_000f / renderedPtsElapsedUs.toFloat()
        } else {
            null
        }
        lastRenderedFps = measuredRenderedFps ?: (perfOutputFrames * 1_000f / elapsedMs)
        lastAverageLatencyMs = if (perfLatencySamples > 0) {
            perfLatencySumMs / perfLatencySamples
        } else {
            0L
        }

        if (nowMs - lastStatusMs >= STATUS_INTERVAL_MS) {
            lastStatusMs = nowMs
            emitStatus("Running")
        }

        // While startup protection applies, it replaces every later check, including the stall
        // check.
        if (shouldProtectHardwareStartup(activeSession)) {
            return evaluateHardwareStartupNoOutput(nowMs)
        }

        // A stall means at least 15 inputs in the window and more than 1.5 s since the last
        // output.
        val outputStall = perfInputFrames >= 15 &&
            nowMs - lastOutputMs > 1_500L
        if (activeSession.engine == DecoderEngine.HARDWARE && outputStall) {
            return "Hardware decoder output stalled"
        }

        // For FFmpeg, or any mode other than AUTO, only the hardware stall above can produce a
        // warning. The window just rolls over every 3 s.
        if (mode != DecoderMode.AUTO || activeSession.engine != DecoderEngine.HARDWARE) {
            if (elapsedMs >= PERF_WINDOW_MS) {
                resetPerformanceWindow(nowMs)
            }
            return null
        }

        if (elapsedMs < PERF_WINDOW_MS) {
            return null
        }

        val droppedInWindow = droppedFrames.get() - perfDroppedFramesStart
        // The target rate comes from the frame-rate hint first, then from the measured input rate,
        // then from 25 fps.
        val targetFps = when {
            frameRateHint > 0f -> effectiveFrameRate()
            lastInputFps > 0f -> normalizeFrameRate(lastInputFps)
            else -> DEFAULT_FRAME_RATE_FALLBACK
        }
        val highLoadStream = isHighLoadStream()
        // At a 30 fps target this means rendering below 19.5 fps while input arrives at 22.5 fps
        // or more. That blames the decoder, not a slow source.
        val poorRenderedFps = perfInputFrames >= 15 &&
            lastRenderedFps < targetFps * 0.65f &&
            lastInputFps >= targetFps * 0.75f
        // High-load streams have tighter limits: latency above 250 ms instead of 400 ms, and a
        // single dropped frame instead of three.
        val highLatency = lastAverageLatencyMs >
            if (highLoadStream) 250L else 400L
        val dropping = droppedInWindow >= if (highLoadStream) 1L else 3L
        val sustainedRenderedFpsGap = dropping && poorRenderedFps

        // Branch order sets the priority. Only the else branch resets the window, so after a
        // warning the counters stay for the handler to act on.
        return when {
            highLoadStream && (poorRenderedFps || highLatency || sustainedRenderedFpsGap || outputStall) ->
                "Hardware decoder performance is insufficient for ${widthHint}x$heightHint@${targetFps.roundToInt()}"
            outputStall ->
                "Hardware decoder output stalled"
            poorRenderedFps && (highLatency || dropping) ->
                "Hardware decoder cannot keep up with the stream"
            else -> {
                resetPerformanceWindow(nowMs)
                null
            }
        }
    }

    /**
     * Protection applies only in HARDWARE mode, on the engine passed in or otherwise activeEngine,
     * when the HardwareDecodeStrategies device check passes, and while nothing has ever been
     * rendered.
     */
    private fun shouldProtectHardwareStartup(session: DecoderSession? = null): Boolean {
        val engine = session?.engine ?: activeEngine
        if (engine != DecoderEngine.HARDWARE) return false
        if (mode != DecoderMode.HARDWARE) return false
        if (!HardwareDecodeStrategies.isRockchipDevice()) return false
        return renderedFrames.get() <= 0L
    }

    private fun evaluateHardwareStartupNoOutput(nowMs: Long): String? {
        if (perfInputFrames < 15) return null

        // Waiting is measured from the session start when it is known, and otherwise from the
        // window start.
        val sessionStart = hardwareStartupSessionStartMs.takeIf { it > 0L }
            ?: perfWindowStartMs
        val waitedMs = (nowMs - sessionStart).coerceAtLeast(0L)
        if (nowMs - lastHardwareStartupWaitLogMs >= STARTUP_NO_OUTPUT_WAIT_LOG_MS) {
            lastHardwareStartupWaitLogMs = nowMs
            Log.i(
                "GarnelioCodecDiag",
                "hardware.startup.wait_first_render waitedMs=$waitedMs inputs=$perfInputFrames " +
                    "flushes=$hardwareStartupFlushCount rebuilds=$hardwareStartupRebuildCount " +
                    "queue=${hardwareRuntime.queueSize} waitingSync=${hardwareRuntime.waitingForSyncFrame} " +
                    "decoder=$activeDecoderName"
            )
            emitStatus("Waiting first hardware frame")
        }

        val actionAllowed = nowMs - lastHardwareStartupActionMs >= HARDWARE_STARTUP_ACTION_COOLDOWN_MS
        // The rebuild is checked before the flush. For example, at 3.2 s with no flush and the
        // cooldown elapsed, the flush text is returned. At 9.1 s, with the flush 6 s earlier, the
        // rebuild text is returned.
        return when {
            waitedMs >= STARTUP_NO_OUTPUT_SESSION_RESTART_MS &&
                hardwareStartupRebuildCount < 1 &&
                actionAllowed ->
                "Hardware startup output not ready after resync"

            waitedMs >= STARTUP_NO_OUTPUT_FLUSH_MS &&
                hardwareStartupFlushCount < 1 &&
                actionAllowed ->
                "Hardware startup output not ready; flushing hardware decoder"

            else -> null
        }
    }

    /**
     * Dispatches on the exact warning text, so editing a message in evaluatePerformance or
     * evaluateHardwareStartupNoOutput without editing it here silently turns that action into
     * "keeping hardware decoder".
     */
    private fun handlePerformanceWarning(
        session: DecoderSession,
        performanceWarning: String
    ): DecoderSession? {
        if (
            session.engine == DecoderEngine.HARDWARE &&
            performanceWarning == "Hardware startup output not ready; flushing hardware decoder"
        ) {
            return flushHardwareDecoderForStartup(session, performanceWarning)
        }

        if (
            session.engine == DecoderEngine.HARDWARE &&
            performanceWarning == "Hardware startup output not ready after resync"
        ) {
            // The counter and the cooldown stamp are set before the restart, so a later 9 s check
            // cannot request a second rebuild.
            hardwareStartupRebuildCount++
            lastHardwareStartupActionMs = SystemClock.elapsedRealtime()
            Log.w(
                "LowLatencyDecoder",
                "$performanceWarning; rebuilding hardware decoder once"
            )
            emitStatus("$performanceWarning; rebuilding hardware decoder")
            return restartHardwareDecoder(session, performanceWarning)
        }

        // A stall either falls back to FFmpeg, when shouldFallbackAfterHardwareOutputStall agrees,
        // or restarts the hardware decoder.
        if (session.engine == DecoderEngine.HARDWARE && performanceWarning == "Hardware decoder output stalled") {
            if (shouldFallbackAfterHardwareOutputStall()) {
                val fallbackReason = "$performanceWarning; cooling hardware decoder"
                markHardwareOutputStallFallback(fallbackReason)
                return switchToSoftware(session, fallbackReason)
            }
            Log.w(
                "LowLatencyDecoder",
                "$performanceWarning; restarting hardware decoder"
            )
            emitStatus("$performanceWarning; restarting hardware decoder")
            return restartHardwareDecoder(session, performanceWarning)
        }

        // Any other warning keeps the same session.
        Log.w(
            "LowLatencyDecoder",
            "$performanceWarning; keeping hardware decoder"
        )
        emitStatus("$performanceWarning; keeping hardware decoder")
        // Ventana limpia para la siguiente evaluacion.
        resetPerformanceWindow()
        return session
    }

    /**
     * A session without a codec is returned unchanged and uncounted. Otherwise the counter is
     * bumped before flushing, so a failing flush is never retried. A failure falls through to a
     * full restart.
     */
    private fun flushHardwareDecoderForStartup(session: DecoderSession, reason: String): DecoderSession {
        val codecInstance = session.codec ?: return session
        val nowMs = SystemClock.elapsedRealtime()
        hardwareStartupFlushCount++
        lastHardwareStartupActionMs = nowMs
        Log.w(
            "GarnelioCodecDiag",
            "hardware.startup.flush_resync decoder=${session.name} reason=$reason " +
                "flushes=$hardwareStartupFlushCount queue=${hardwareRuntime.queueSize}"
        )

        return runCatching {
            codecInstance.flush()
            hardwareRuntime.clearQueueAndTimestamps()
            hardwareRuntime.pendingInputFrame = null
            // After a flush the decoder discards input until a sync frame arrives, and the wait is
            // timed from now.
            hardwareRuntime.waitingForSyncFrame = true
            hardwareRuntime.syncWaitStartMs = nowMs
            hardwareRuntime.syncWaitDroppedFrames = 0
            hardwareRuntime.inputTryAgainStartMs = 0L
            val policy = hardwarePolicy()
            // The startup output gate is re-armed only if the policy sets a gate time, requires an
            // output format, or drops frames after the gate.
            hardwareRuntime.resetStartupOutputGate(
                policy.startupOutputGateMs > 0L ||
                    policy.startupRequireOutputFormat ||
                    policy.startupPostGateOutputDrops > 0,
                policy.startupPostGateOutputDrops
            )
            hardwareFrameIo.resetRenderTiming()
            resetPerformanceWindow(nowMs)
            emitStatus("Hardware startup flushed; waiting IDR")
            session
        }.getOrElse { err ->
            Log.e("GarnelioCodecDiag", "hardware.startup.flush_resync failed decoder=${session.name}", err)
            restartHardwareDecoder(session, "Hardware startup flush failed: ${err.message}")
        }
    }

    /**
     * With no session, a fresh decoder is started. AUTO hardware falls back to software. Any other
     * case releases the session and starts again, and AUTO with FFmpeg first clears the FFmpeg
     * preference.
     */
    private fun recoverAfterDecoderError(session: DecoderSession?, reason: String): DecoderSession? {
        if (session == null) {
            return startDecoderForMode(
                reason,
                requireSyncFrame = true
            )
        }
        return if (mode == DecoderMode.AUTO && session.engine == DecoderEngine.HARDWARE) {
            switchToSoftware(session, reason)
        } else {
            if (mode == DecoderMode.AUTO && session.engine == DecoderEngine.FFMPEG) {
                preferFfmpegInAuto = false
            }
            releaseSession(session, "recover after decoder error: $reason")
            startDecoderForMode(
                reason,
                requireSyncFrame = true
            )
        }
    }

    /**
     * Does nothing outside AUTO mode and returns the same session. Otherwise it tries FFmpeg, and
     * if that cannot start, it tries hardware again, so null means both attempts failed.
     */
    private fun switchToSoftware(session: DecoderSession, reason: String): DecoderSession? {
        if (mode != DecoderMode.AUTO) return session
        Log.w(
            "LowLatencyDecoder",
            "Switching to FFmpeg software decoder: $reason"
        )
        Log.w("GarnelioCodecDiag", "decode.fallback from=HARDWARE to=FFMPEG reason=$reason")
        preferFfmpegInAuto = true
        releaseSession(session, "fallback to software: $reason")
        // Hardware queue state is cleared so that a later hardware start does not inherit stale
        // input.
        hardwareRuntime.clearAll()
        resetPerformanceWindow()
        emitStatus("Fallback to FFmpeg: $reason")

        val fallback = startDecoderForMode(
            "Fallback to FFmpeg: $reason",
            requireSyncFrame = true,
            engineOverride = DecoderEngine.FFMPEG
        )
        if (fallback != null) return fallback

        Log.w(
            "LowLatencyDecoder",
            "FFmpeg fallback failed; retrying hardware decoder"
        )
        preferFfmpegInAuto = false
        return startDecoderForMode(
            "FFmpeg fallback failed; retrying hardware",
            requireSyncFrame = true,
            engineOverride = DecoderEngine.HARDWARE
        )
    }

    /**
     * Bumps the stall count inside a 30 s window. For example, with frames already rendered, a
     * stall at 0 s gives a restart, one at 20 s gives fallback, and one at 40 s opens a new window
     * with a count of 1. If nothing has ever rendered, the first stall falls back at once.
     */
    private fun shouldFallbackAfterHardwareOutputStall(): Boolean {
        // Outside AUTO mode, or with no software decoder available, the stall is not even counted.
        if (mode != DecoderMode.AUTO || !SoftwareDecoderFactory.isAvailable()) return false

        val nowMs = SystemClock.elapsedRealtime()
        if (
            hardwareOutputStallWindowStartMs <= 0L ||
            nowMs - hardwareOutputStallWindowStartMs > 30_000L
        ) {
            hardwareOutputStallWindowStartMs = nowMs
            hardwareOutputStallCount = 0
        }

        hardwareOutputStallCount++
        val totalRenderedFrames = renderedFrames.get()
        return totalRenderedFrames <= 0L || hardwareOutputStallCount >= 2
    }

    /**
     * Extends the hardware retry deadline to 120 s from now and sets the FFmpeg preference. When a
     * decoder name is known, it also records a NO_OUTPUT failure against that decoder's selection
     * profile.
     */
    private fun markHardwareOutputStallFallback(reason: String) {
        val nowMs = SystemClock.elapsedRealtime()
        val retryAtMs = nowMs + 120_000L
        if (retryAtMs > hardwareInitTimeoutRetryAtMs) {
            hardwareInitTimeoutRetryAtMs = retryAtMs
        }
        lastHardwareInitTimeoutFallbackLogMs = nowMs
        preferFfmpegInAuto = true
        activeDecoderName?.let { decoderName ->
            CodecSelectionPolicy.recordDecoderFailure(
                decoderSelectionProfile(decoderName),
                DecoderFailureType.NO_OUTPUT,
                reason
            )
        }
        Log.w(
            "GarnelioCodecDiag",
            "hardware.output.stall fallback=ffmpeg mode=$mode retryIn=${retryAtMs - nowMs}ms " +
                "count=$hardwareOutputStallCount rendered=${renderedFrames.get()} " +
                "surface=${surfaceIdentity()} codec=$codec size=${widthHint}x$heightHint reason=$reason"
        )
        emitStatus("Hardware output stalled; using FFmpeg fallback")
    }

}
