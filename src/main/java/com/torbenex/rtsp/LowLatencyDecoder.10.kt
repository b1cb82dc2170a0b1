/*
 * Chooses and starts a video decoder for the configured codec and mode, either an Android
 * MediaCodec candidate or an FFmpeg software engine, and keeps the timing state that decides when
 * a start may be retried. The candidate loop waits for any pending surface release and hardware
 * cooldown, then creates a codec. On success it publishes the codec, engine and name into shared
 * fields, resets the startup gates, and clears the pending-retry timestamps. Retry deadlines are
 * elapsedRealtime milliseconds held in volatile fields. The release cooldown lives in the
 * companion object, so every instance in the process shares it.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeStrategies
import com.torbenex.rtsp.decoder.hardware.HardwareFrameIo
import com.torbenex.rtsp.decoder.software.SoftwareDecoderFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * The codec factories wrap creation in runCatching, so a creation failure reaches the caller as
 * null rather than as an exception. Both stale-frame thresholds default to flags.maxFrameAgeMs
 * unless they are passed in.
 */
class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    private val width: Int,
    private val height: Int,
    private val frameRate: Float,
    private val flags: RtspFlags,
    private val maxFrameAgeMs: Long = flags.maxFrameAgeMs,
    private val staleOutputDropThresholdMs: Long = flags.maxFrameAgeMs,
    private val decoderMode: DecoderMode = DecoderMode.AUTO,
    private val releaseCodec: (MediaCodec) -> Unit = { codec -> codec.release() },
    private val createDecoder: (String) -> MediaCodec? = { mime -> runCatching { MediaCodec.createDecoderByType(mime) }.getOrNull() },
    private val createDecoderByName: (String) -> MediaCodec? = { name -> runCatching { MediaCodec.createByCodecName(name) }.getOrNull() },
    private val hardwareStartupSession: HardwareStartupSession = HardwareStartupSession(),
    private val hardwareFramePacer: HardwareFramePacer = HardwareFramePacer(),
    private val softwareFramePacer: SoftwareFramePacer = SoftwareFramePacer(),
    private val ffmpegSoftwareEngine: FfmpegSoftwareEngine = FfmpegSoftwareEngine(),
) {

    // When a hardware candidate fails with a timeout, busy or disabled exception, the candidate
    // loop stops instead of moving on to the next candidate.
    private class CodecInitTimeoutException(message: String) : RuntimeException(message)
    private class CodecInitAbandonedException(message: String) : RuntimeException(message)
    private class CodecInitBusyException(message: String) : RuntimeException(message)
    private class CodecInitDisabledException(message: String) : RuntimeException(message)

    // These values are held in decoderLifecycleState. They are logged alongside transitions for
    // diagnostics.
    private enum class DecoderLifecycleState {
        IDLE,
        STARTING_HARDWARE,
        STARTING_SOFTWARE,
        RUNNING_HARDWARE,
        RUNNING_SOFTWARE,
        RELEASING,
        STOPPED,
    }

    // Starts from the constructor's decoderMode. The retry checks read it, so it is volatile.
    @Volatile
    private var mode: DecoderMode = decoderMode
    // Set to true after a hardware lifecycle failure in AUTO mode. While it is true, a pending
    // busy retry is no longer treated as active.
    @Volatile
    private var preferFfmpegInAuto = false
    private var decoder: MediaCodec? = null
    @Volatile
    private var activeEngine: DecoderEngine? = null
    @Volatile
    private var activeDecoderName: String? = null
    private val decoderGeneration = AtomicLong(0L)
    private val decoderLifecycleState = AtomicReference(DecoderLifecycleState.IDLE)
    // A value of 0 means no deadline. A successful start resets this field, the busy-retry
    // deadline and the wait-log time to 0.
    @Volatile
    private var nextDecoderStartAttemptMs = 0L
    @Volatile
    private var hardwareCreateBusyRetryAtMs = 0L
    @Volatile
    private var lastDecoderRetryWaitLogMs = 0L
    @Volatile
    private var hardwareInitTimeoutRetryAtMs = 0L
    // Both input controllers call back into this class for sync-frame checks and restart requests.
    private val hardwareInputController = HardwareInputController(
        isSyncFrame = { frame -> isSyncFrame(frame) },
        hasCodecConfigForSync = { frame -> hasCodecConfigForSync(frame) },
        requestRestart = { reason -> requestRestart(reason) },
    )
    private val softwareInputController = SoftwareInputController(
        isSyncFrame = { frame -> isSyncFrame(frame) },
        hasCodecConfigForSync = { frame -> hasCodecConfigForSync(frame) },
        requestRestart = { reason -> requestRestart(reason) },
    )
    // The frameRate and latencyProfile values are computed once, while the object is being built.
    // The two policy lambdas call hardwarePolicy() again on every read, so they pick up the
    // current policy.
    private val hardwareRuntime = HardwareDecodeRuntime(
        inputController = hardwareInputController,
        softwareInputController = softwareInputController,
        frameRate = effectiveFrameRate(),
        latencyProfile = streamProfile(),
        allowForcedSyncRecovery = { hardwarePolicy().allowForcedSyncRecovery },
        firstSyncFrameTimeoutMs = { hardwarePolicy().firstSyncFrameTimeoutMs },
        requestRestart = { reason -> requestRestart(reason) },
        emitStatus = ::emitStatus,
    )
    private val hardwareFrameIo = HardwareFrameIo(
        hardwareRuntime = hardwareRuntime,
        inputController = softwareInputController,
    )
    // These start as the constructor size and are included in the start log.
    @Volatile
    private var widthHint = width
    @Volatile
    private var heightHint = height
    private val running = AtomicBoolean(false)

    // Extends the shared cooldown and never shortens it. For example, if the cooldown ends at
    // 5000, a call at now=1000 with delayMs=2000 computes 3000, and the cooldown stays at 5000.
    // The method does nothing unless the device check in HardwareDecodeStrategies passes.
    private fun markHardwareLifecycleCooldown(
        decoderName: String,
        reason: String,
        delayMs: Long,
    ) {
        if (!HardwareDecodeStrategies.isRockchipDevice()) return
        val nowMs = SystemClock.elapsedRealtime()
        val untilMs = nowMs + delayMs
        hardwareReleaseCooldownUntilMs.updateAndGet { current -> maxOf(current, untilMs) }
        Log.i(
            "GarnelioCodecDiag",
            "hardware.lifecycle.cooldown decoder=$decoderName delayMs=$delayMs reason=$reason",
        )
    }

    // Moves the busy-retry deadline to now plus 250 ms, but only forward. For example, now=10_000
    // gives 10_250, unless a later deadline is already set.
    private fun scheduleHardwareCreateBusyRetry(message: String?) {
        val nowMs = SystemClock.elapsedRealtime()
        val retryDelayMs = 250L
        val retryAtMs = nowMs + retryDelayMs
        if (retryAtMs > hardwareCreateBusyRetryAtMs) {
            hardwareCreateBusyRetryAtMs = retryAtMs
        }
        Log.w("GarnelioCodecDiag", "hardware.create.busy retryIn=$retryDelayMs ms message=${message ?: "unknown"}")
    }

    // A retry counts as active only while its deadline is in the future and the mode would try
    // hardware first. That means HARDWARE mode, or AUTO mode without the FFmpeg preference. In
    // FFMPEG mode it always returns false.
    private fun isHardwareCreateBusyRetryActive(nowMs: Long = SystemClock.elapsedRealtime()): Boolean {
        if (hardwareCreateBusyRetryAtMs <= nowMs) return false
        return mode == DecoderMode.HARDWARE || (mode == DecoderMode.AUTO && !preferFfmpegInAuto)
    }

    private fun hardwareCreateBusyRetryRemainingMs(): Long =
        (hardwareCreateBusyRetryAtMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)

    // Sleeps for at most 50 ms at a time so the caller can check again between slices. With 180 ms
    // remaining, it sleeps 50. If the sleep is interrupted, the interrupt flag is set again on the
    // thread.
    private fun waitForDeferredHardwareCreateRetry() {
        val delayMs = hardwareCreateBusyRetryRemainingMs()
        if (delayMs <= 0L) return
        val sliceMs = minOf(delayMs, 50L)
        try {
            Thread.sleep(sliceMs)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    // Records a lifecycle failure for the decoder profile, delays the next hardware init by 120
    // seconds, and marks the decoder as temporarily blocked. Like the cooldown method, it does
    // nothing unless the device check passes.
    private fun markHardwareLifecycleFailureFallback(
        decoderName: String,
        reason: String,
    ) {
        if (!HardwareDecodeStrategies.isRockchipDevice()) return
        CodecSelectionPolicy.recordDecoderFailure(
            decoderSelectionProfile(decoderName),
            DecoderFailureType.LIFECYCLE_FAILURE,
            reason,
        )
        // The hardware decoder is only blocked for a while; it is retried once the delay has passed.
        val nowMs = SystemClock.elapsedRealtime()
        val retryDelayMs = 120_000L
        val retryAtMs = nowMs + retryDelayMs
        // maxOf keeps a later deadline that is already set.
        hardwareInitTimeoutRetryAtMs = maxOf(hardwareInitTimeoutRetryAtMs, retryAtMs)
        markDecoderInitTemporarilyBlocked(decoderName, "hardware lifecycle failure: $reason")
        if (mode == DecoderMode.AUTO) {
            preferFfmpegInAuto = true
        }
        // FFmpeg is reported as the fallback only in AUTO mode when the software factory is
        // available. In every other case, the only way back is a delayed hardware retry.
        val fallback = if (mode == DecoderMode.AUTO && SoftwareDecoderFactory.isAvailable()) {
            "ffmpeg"
        } else {
            "delayed_hardware_retry"
        }
        Log.e(
            "GarnelioCodecDiag",
            "hardware.lifecycle.failure fallback=$fallback decoder=$decoderName mode=$mode retryIn=${retryAtMs - nowMs}ms reason=$reason",
        )
        emitStatus(if (fallback == "ffmpeg") "Hardware release failed; using FFmpeg fallback" else "Hardware release failed; hardware retry delayed")
    }

    // The when branches on either a DecoderEngine (the override) or the current DecoderMode. Any
    // value not listed maps to "auto".
    private fun decoderLabel(engineOverride: DecoderEngine? = null): String =
        when (engineOverride ?: mode) {
            DecoderEngine.HARDWARE -> "hardware"
            DecoderEngine.FFMPEG -> "ffmpeg"
            DecoderMode.AUTO -> "auto"
            DecoderMode.HARDWARE -> "hardware"
            DecoderMode.FFMPEG -> "ffmpeg"
            else -> "auto"
        }

    // Tries the candidates in order and returns the session for the first one that starts, or
    // null. lastFailure takes the newest non-null failure and keeps the earlier one when an
    // attempt reports none.
    private fun startDecoderForModeTryMediaCodecCandidates(
        reason: String,
        lastFailure: Ref.ObjectRef<Throwable?>,
        requireSyncFrame: Boolean,
        mediaCodecCandidates: List<DecoderCandidate>,
    ): DecoderSession? {
        for (candidate in mediaCodecCandidates) {
            val policy = hardwarePolicy()
            // AUTO mode forces at least one warmup output drop. For example, a policy value of 0
            // gives 1 in AUTO but 0 in HARDWARE. A policy value of 3 gives 3 in both.
            val warmupOutputDrops = maxOf(
                if (mode == DecoderMode.AUTO) 1 else 0,
                policy.startupWarmupOutputDrops,
            )
            // Both waits run before creation, so the new codec does not take the surface or
            // hardware while a previous user is still releasing it.
            waitForFfmpegSurfaceReleaseIfNeeded(candidate.engine)
            Log.i(
                "GarnelioCodecDiag",
                "try candidate name=${candidate.info.name} engine=${candidate.engine} formatSupported=${candidate.formatSupported} targetFps=${effectiveFrameRate()} streamClass=${streamProfile().streamClass} strategy=${policy.name}",
            )
            emitStatus("Starting decoder ${candidate.info.name}")
            waitForHardwareReleaseCooldownIfNeeded(candidate.engine, candidate.info.name)
            Log.i(
                "GarnelioCodecDiag",
                "decoder.state transition idle->starting_hardware decoder=${candidate.info.name} previousState=${decoderLifecycleState.get()} reason=$reason",
            )
            val outcome = createStartedCandidateCodec(candidate)
            val started = outcome.started
            if (started != null) {
            // The codec, engine and name are published only after a successful start, so a failed
            // attempt leaves the previous values untouched.
            this.decoder = started.codec
            activeEngine = started.engine
            activeDecoderName = started.name
            // Failure records and the init-timeout fallback are cleared only when a hardware
            // engine starts.
            if (started.engine == DecoderEngine.HARDWARE) {
                CodecSelectionPolicy.clearDecoderFailure(decoderSelectionProfile(started.name))
                clearHardwareInitTimeoutFallback("Hardware decoder ${started.name} started")
            }
            decoderLifecycleState.set(DecoderLifecycleState.RUNNING_HARDWARE)
            hardwareRuntime.waitingForSyncFrame = requireSyncFrame
            // The startup output gate turns on only for a hardware engine, and only if the policy
            // sets a gate time, requires an output format, or asks for post-gate drops.
            val startupGateEnabled = started.engine == DecoderEngine.HARDWARE &&
                (
                    policy.startupOutputGateMs > 0L ||
                        policy.startupRequireOutputFormat ||
                        policy.startupPostGateOutputDrops > 0
                    )
            hardwareRuntime.resetStartupOutputGate(
                enabled = startupGateEnabled,
                postGateDrops = policy.startupPostGateOutputDrops,
            )
            if (started.engine == DecoderEngine.HARDWARE) {
                resetHardwareStartupSession()
            }
            hardwareFrameIo.resetRenderTiming()
            // The session carries the attempt id and generation from the start attempt, which ties
            // later lifecycle events to this particular codec.
            val session = DecoderSession(
                started.codec,
                info = started.info,
                engine = started.engine,
                name = started.name,
                outputDropCount = warmupOutputDrops,
                lifecycleToken = started.attemptId,
                lifecycleGeneration = started.generation,
                startedAtMs = started.startedAtMs,
            )
            val message = "Using hardware decoder ${started.name}"
            Log.i("LowLatencyDecoder", "$message, reason=$reason")
            Log.i(
                "GarnelioCodecDiag",
                "decode.final mode=$mode engine=HARDWARE decoder=${started.name} codec=$codec mime=${mimeFor(codec)} width=$widthHint height=$heightHint fps=${effectiveFrameRate()} streamClass=${streamProfile().streamClass} strategy=${policy.name} highLoad=${isHighLoadStream()} highFps=${isHighFrameRate()} staleOutputDrop=${shouldDropStaleOutput()} forcedSyncRecovery=${policy.allowForcedSyncRecovery} warmupDrops=$warmupOutputDrops strictIdrStartup=${policy.strictIdrStartup} startupGateMs=${policy.startupOutputGateMs} startupRequireFormat=${policy.startupRequireOutputFormat} startupPostGateDrops=${policy.startupPostGateOutputDrops} reason=$reason elapsed=${started.elapsedMs}ms createMs=${started.createMs} configureMs=${started.configureMs} startMs=${started.startMs} surface=${surfaceIdentity()} surfaceValid=${surface.isValid}",
            )
            emitStatus(message)
            // Clearing these means the next start attempt is not held back by waits left over from
            // earlier failures.
            nextDecoderStartAttemptMs = 0L
            hardwareCreateBusyRetryAtMs = 0L
            lastDecoderRetryWaitLogMs = 0L
            return session
            }
            lastFailure.element = outcome.failure ?: lastFailure.element
            // For hardware candidates, a timeout, busy or disabled failure ends the loop. A busy
            // failure also schedules the 250 ms retry first.
            if (candidate.engine == DecoderEngine.HARDWARE && outcome.failure is CodecInitTimeoutException) {
                break
            }
            if (candidate.engine == DecoderEngine.HARDWARE && outcome.failure is CodecInitBusyException) {
                scheduleHardwareCreateBusyRetry(outcome.failure.message)
                break
            }
            if (candidate.engine == DecoderEngine.HARDWARE && outcome.failure is CodecInitDisabledException) {
                break
            }
            // If the surface-failure check reports true, the loop stops. Otherwise the next
            // candidate is tried.
            if (markHardwareSurfaceFailureIfNeeded(candidate, outcome.failure)) {
                break
            }
        }
        return null
    }

    companion object {
        /**
         * Because this is shared across every instance in the process, a cooldown set by one
         * decoder also delays hardware starts in the others.
         */
        private val hardwareReleaseCooldownUntilMs = AtomicLong(0L)
    }
}
