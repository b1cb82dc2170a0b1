/*
 * Starts a MediaCodec video decoder on a fixed Surface and sorts out what happens when that start
 * fails. Each start goes through mediaCodecCreateGate, which runs the create, configure and start
 * callbacks. Every gate result is then turned into a CodecInitOutcome and reported to
 * CodecSelectionPolicy. Two checks decide whether a result still applies: the running flag and
 * decoderGeneration. Any result from an older generation, or one that arrives after running is
 * cleared, is stopped and released rather than returned. A per-name cooldown map from
 * decoderInitCooldowns() is shared by surface failures, local init failures and the
 * blocked-decoder check, so a failing decoder is skipped for a while.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareDecoderFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The surface is passed to every configure call and shown in every diagnostic line.
 * useGlobalDecoderInitCooldown switches off the local 8 s block after a failed init and only
 * changes the scope label in logs.
 */
class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    private val useGlobalDecoderInitCooldown: Boolean
) {
    /**
     * The size hints are only read for logging and for the format-support warning here. While
     * unset they print as "0x0".
     */
    @Volatile
    private var widthHint: Int = 0
    @Volatile
    private var heightHint: Int = 0
    /**
     * In AUTO mode, a hardware surface failure sets preferFfmpegInAuto. In any other mode it only
     * delays hardware retries through the cooldown map.
     */
    @Volatile
    private var mode: DecoderMode = DecoderMode.AUTO
    @Volatile
    private var preferFfmpegInAuto: Boolean = false
    /**
     * running and decoderGeneration together decide whether an attempt is current. The gate's
     * keep-going predicate checks both, and the Started branch checks them again once the codec is
     * delivered.
     */
    private val running = AtomicBoolean(false)
    private val decoderGeneration = AtomicLong(0L)
    private val hardwareRuntime = HardwareDecodeRuntime()
    /**
     * Set to STARTING_HARDWARE at the start of every candidate init, software candidates included,
     * and reset to IDLE afterwards.
     */
    private val decoderLifecycleState = AtomicReference(DecoderLifecycleState.IDLE)

    private enum class DecoderLifecycleState {
        IDLE,
        STARTING_HARDWARE,
        STARTING_SOFTWARE,
        RUNNING_HARDWARE,
        RUNNING_SOFTWARE,
        RELEASING,
        STOPPED
    }

    /**
     * Builds one line of key=value pairs for init diagnostics. It reads the hints, frame rate,
     * surface validity and lifecycle state at the moment of the call, so several lines logged for
     * one attempt can show different state values.
     */
    private fun codecInitPrefix(candidate: DecoderCandidate, step: String, result: String): String {
        return buildString {
            append("codec.init")
            append(" step=").append(step)
            append(" result=").append(result)
            append(" name=").append(candidate.info.name)
            append(" engine=").append(candidate.engine)
            append(" codec=").append(codec)
            append(" mime=").append(mimeFor(codec))
            append(" size=").append(widthHint).append('x').append(heightHint)
            append(" fps=").append(effectiveFrameRate())
            append(" surface=").append(surfaceIdentity())
            append(" surfaceValid=").append(surface.isValid)
            append(" formatSupported=").append(candidate.formatSupported)
            append(" state=").append(decoderLifecycleState.get())
        }
    }

    /**
     * The codec fields are added only when a MediaCodec.CodecException is found somewhere in the
     * cause chain. A plain IllegalStateException gives just "type=IllegalStateException message=…
     * surface=… surfaceValid=…".
     */
    private fun codecFailureDetails(error: Throwable): String {
        val codecException = findCodecException(error)
        val details = if (codecException != null) {
            " diagnostic=${codecException.diagnosticInfo} errorCode=${codecException.errorCode} " +
                "recoverable=${codecException.isRecoverable} transient=${codecException.isTransient}"
        } else {
            ""
        }
        return "type=${error.javaClass.simpleName} message=${error.message}$details " +
            "surface=${surfaceIdentity()} surfaceValid=${surface.isValid}"
    }

    /**
     * Walks from the outermost throwable inward and returns the first CodecException it finds, or
     * null if the chain holds none.
     */
    private fun findCodecException(error: Throwable): MediaCodec.CodecException? {
        var current: Throwable? = error
        while (current != null) {
            if (current is MediaCodec.CodecException) {
                return current
            }
            current = current.cause
        }
        return null
    }

    /**
     * Returns true only for a HARDWARE candidate whose failure matches isHardwareSurfaceFailure.
     * In that case it blocks the decoder name for 30 s in the shared cooldown map. For example,
     * with now=100000 the entry becomes 130000 and the log shows retryIn=30000ms.
     */
    private fun markHardwareSurfaceFailureIfNeeded(
        candidate: DecoderCandidate,
        failure: Throwable?
    ): Boolean {
        val throwable = failure ?: return false
        if (candidate.engine != DecoderEngine.HARDWARE || !isHardwareSurfaceFailure(throwable)) {
            return false
        }
        val now = SystemClock.elapsedRealtime()
        val until = now + 30_000L
        decoderInitCooldowns()[candidate.info.name] = until
        if (mode == DecoderMode.AUTO) {
            preferFfmpegInAuto = true
        }
        Log.w(
            "GarnelioCodecDiag",
            "hardware.surface failure fallback=${if (mode == DecoderMode.AUTO) "ffmpeg" else "delayed_hardware_retry"} " +
                "decoder=${candidate.info.name} retryIn=${until - now}ms ${codecFailureDetails(throwable)}",
            throwable
        )
        // The status text also depends on whether the software decoder is available. The log's
        // fallback label depends only on mode, so in AUTO without FFmpeg the two messages differ.
        emitStatus(
            if (mode == DecoderMode.AUTO && SoftwareDecoderFactory.isAvailable()) {
                "Hardware surface failed; using FFmpeg fallback"
            } else {
                "Hardware surface failed; hardware retry delayed"
            }
        )
        return true
    }

    /**
     * The simple class name and message of every throwable in the cause chain are joined into one
     * string. The markers are then matched without regard to case, alongside the direct error code
     * and diagnostic checks.
     */
    private fun isHardwareSurfaceFailure(error: Throwable): Boolean {
        val codecException = findCodecException(error)
        val diagnostic = codecException?.diagnosticInfo.orEmpty()
        val allText = buildList {
            var current: Throwable? = error
            while (current != null) {
                add("${current.javaClass.simpleName}:${current.message.orEmpty()}")
                current = current.cause
            }
        }.joinToString(" ")
        // -19 (ENODEV, 0xffffffed, "No such device") means the output surface is gone.
        return codecException?.errorCode == -19 ||
            diagnostic.contains("error_neg_19", ignoreCase = true) ||
            allText.contains("error_neg_19", ignoreCase = true) ||
            allText.contains("0xffffffed", ignoreCase = true) ||
            allText.contains("No such device", ignoreCase = true)
    }

    /**
     * Identifies the surface by class name and identity hash in hex, so log lines can show whether
     * the same Surface object was reused.
     */
    private fun surfaceIdentity(): String {
        return "${surface.javaClass.simpleName}@${System.identityHashCode(surface).toString(16)}"
    }

    /**
     * A name that is still in cooldown returns a timeout-typed failure at once. In that case the
     * lifecycle state, the gate and CodecSelectionPolicy are never touched.
     */
    private fun createStartedCandidateCodec(candidate: DecoderCandidate): CodecInitOutcome {
        if (isDecoderInitTemporarilyBlocked(candidate.info.name)) {
            return CodecInitOutcome(
                null,
                CodecInitTimeoutException("Decoder ${candidate.info.name} is temporarily skipped after init timeout")
            )
        }
        decoderLifecycleState.set(DecoderLifecycleState.STARTING_HARDWARE)
        // The generation is captured before submission. Every later staleness check compares
        // against the value the gate hands back with the attempt.
        val targetGeneration = decoderGeneration.get()
        val initStartedAtMs = SystemClock.elapsedRealtime()
        val candidateProfile = decoderSelectionProfile(candidate.info.name)
        // Missing format support only logs a warning; configure is still attempted, and any
        // failure surfaces as a Failed result.
        if (candidate.engine == DecoderEngine.HARDWARE && !candidate.formatSupported) {
            Log.w(
                "LowLatencyDecoder",
                "Hardware decoder ${candidate.info.name} does not declare support for ${widthHint}x${heightHint}; trying configure anyway"
            )
        }

        // A rejected submission is turned into a failed result so both paths share the outcome handling below.
        val result = when (val submission = mediaCodecCreateGate.submit(
            candidate.info.name,
            targetGeneration,
            codecInitTimeoutMs(candidate.info.name),
            { attemptGeneration -> running.get() && decoderGeneration.get() == attemptGeneration },
            { codec ->
                val format = createFormat(codec)
                // Logged before configure, so a configure that hangs or throws still leaves a
                // "start" line for this generation.
                Log.i(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "configure", "start") + " generation=${targetGeneration}"
                )
                // Binds decoder output to the surface, with no crypto object and flag 0, meaning
                // decode rather than encode.
                codec.configure(format, surface, null, 0)
            },
            { codec ->
                Log.i(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "start.before", "start") + " generation=${targetGeneration}"
                )
                // If start throws, the start.after line below is never logged. This makes a
                // missing "ok" line a sign that start itself failed.
                codec.start()
                Log.i(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "start.after", "ok") + " generation=${targetGeneration}"
                )
            },
            { codec ->
                Log.i(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "release.before", "abandoned")
                )
                // The gate calls this callback when it gives up on an attempt, and the release is
                // bracketed by logs so a hang inside release shows up.
                codec.release()
                Log.i(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "release.after", "abandoned")
                )
            },
            { codec -> codec.stop() },
            { codec -> codec.release() }
        )) {
            is MediaCodecCreateGate.Submission.Rejected -> {
                // Each rejection reason maps to its own exception class, so logs and callers can
                // tell a disabled gate from one that is busy, even when the gate gave no message.
                val rejectionFailure = when (submission.reason) {
                    MediaCodecCreateGate.RejectReason.DISABLED -> {
                        CodecInitDisabledException(submission.failure.message ?: "Hardware MediaCodec create disabled")
                    }
                    MediaCodecCreateGate.RejectReason.BUSY -> {
                        CodecInitBusyException(submission.failure.message ?: "MediaCodec create in-flight")
                    }
                }
                Log.w(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "create", "rejected") +
                        " generation=${targetGeneration} attemptId=${submission.attemptId} reason=${submission.reason}"
                )
                // A rejection is wrapped as a Failed result, using attempt id -1 when the gate
                // assigned none.
                MediaCodecCreateGate.Result.Failed<MediaCodec>(
                    submission.attemptId ?: -1L,
                    targetGeneration,
                    candidate.info.name,
                    rejectionFailure
                )
            }
            is MediaCodecCreateGate.Submission.Submitted -> {
                // The codec is marked active before the blocking await. Every branch below that
                // returns no codec clears the mark again.
                CodecSelectionPolicy.markHardwareCodecActive(candidateProfile, "starting")
                submission.attempt.await()
            }
        }

        // The gate result is mapped to an outcome: a StartedCodec only when the codec started and
        // is still current, otherwise null together with the exception that explains why.
        val outcome = when (result) {
            is MediaCodecCreateGate.Result.Abandoned -> {
                val throwable = CodecInitAbandonedException(
                    "Decoder ${candidate.info.name} init abandoned reason=${result.reason} attemptId=${result.attemptId} generation=${result.generation}"
                )
                Log.w(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "create", "abandoned") +
                        " attemptId=${result.attemptId} generation=${result.generation} reason=${result.reason}"
                )
                CodecSelectionPolicy.clearHardwareCodecActive(candidateProfile)
                CodecInitOutcome(null, throwable)
            }
            is MediaCodecCreateGate.Result.Failed -> {
                // Only hardware candidates record INIT_ERROR with the policy. The active mark is
                // cleared and the local cooldown check runs for every engine.
                if (candidate.engine == DecoderEngine.HARDWARE) {
                    CodecSelectionPolicy.recordDecoderFailure(
                        candidateProfile,
                        DecoderFailureType.INIT_ERROR,
                        result.failure.message ?: result.failure.javaClass.simpleName
                    )
                }
                CodecSelectionPolicy.clearHardwareCodecActive(candidateProfile)
                // Adds an 8 s block only when the cooldown is not global and the candidate is
                // hardware.
                markLocalDecoderInitFailureIfNeeded(candidate, result.failure)
                Log.w(
                    "LowLatencyDecoder",
                    "Cannot start decoder ${candidate.info.name}: ${result.failure.message}",
                    result.failure
                )
                Log.e(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "create", "failed") +
                        " attemptId=${result.attemptId} generation=${result.generation} ${codecFailureDetails(result.failure)}",
                    result.failure
                )
                CodecInitOutcome(null, result.failure)
            }
            is MediaCodecCreateGate.Result.Started -> {
                // The generation or the running flag can change while await blocks. A codec that
                // arrives after that is stopped and released through the gate instead of being
                // handed out, and the result counts as abandoned.
                if (decoderGeneration.get() != result.generation || !running.get()) {
                    mediaCodecCreateGate.releaseStartedCodec(
                        result.codec,
                        result.codecName,
                        result.attemptId,
                        result.generation,
                        true,
                        "stale generation after create delivery",
                        { codec -> codec.stop() },
                        { codec -> codec.release() },
                        result.startedAtMs
                    )
                    CodecSelectionPolicy.clearHardwareCodecActive(candidateProfile)
                    CodecInitOutcome(
                        null,
                        CodecInitAbandonedException("Decoder ${candidate.info.name} init result stale generation=${result.generation}")
                    )
                } else {
                    // Only this branch leaves the codec marked active, now with the "running"
                    // label.
                    CodecSelectionPolicy.markHardwareCodecActive(candidateProfile, "running")
                    Log.i(
                        "GarnelioCodecDiag",
                        codecInitPrefix(candidate, "start", "ok") +
                            " attemptId=${result.attemptId} generation=${result.generation} elapsed=${result.elapsedMs}ms createMs=${result.createMs} configureMs=${result.configureMs} startMs=${result.startMs}"
                    )
                    CodecInitOutcome(
                        StartedCodec(
                            result.codec,
                            candidate.info,
                            candidate.engine,
                            candidate.info.name,
                            result.attemptId,
                            result.generation,
                            result.elapsedMs,
                            result.createMs,
                            result.configureMs,
                            result.startMs,
                            result.startedAtMs
                        ),
                        null
                    )
                }
            }
            is MediaCodecCreateGate.Result.TimedOut -> {
                // Unlike the Failed branch, a timeout records INIT_TIMEOUT whatever the engine. It
                // also goes through markHardwareInitTimeoutFallback and emits a user-visible
                // status.
                val throwable = CodecInitTimeoutException(
                    "Decoder ${candidate.info.name} init timeout after ${result.elapsedMs}ms attemptId=${result.attemptId} generation=${result.generation}"
                )
                CodecSelectionPolicy.recordDecoderFailure(
                    candidateProfile,
                    DecoderFailureType.INIT_TIMEOUT,
                    throwable.message
                )
                CodecSelectionPolicy.clearHardwareCodecActive(candidateProfile)
                markHardwareInitTimeoutFallback(candidate.info.name, throwable)
                Log.e(
                    "GarnelioCodecDiag",
                    codecInitPrefix(candidate, "create", "timeout") +
                        " attemptId=${result.attemptId} generation=${result.generation} elapsed=${result.elapsedMs}ms permanentlyDisabled=${result.permanentlyDisabled}",
                    throwable
                )
                emitStatus("Decoder init timeout ${candidate.info.name}")
                CodecInitOutcome(null, throwable)
            }
        }
        // The state is reset only if it still reads STARTING_HARDWARE. A state set elsewhere while
        // init was running, such as RELEASING or STOPPED, is kept.
        if (decoderLifecycleState.get() == DecoderLifecycleState.STARTING_HARDWARE) {
            decoderLifecycleState.set(DecoderLifecycleState.IDLE)
        }
        // Logged on every path that reaches the gate. The elapsed time covers the whole method,
        // including the wait for the gate result.
        Log.i(
            "GarnelioCodecDiag",
            "codec.init.complete name=${candidate.info.name} generation=${targetGeneration} elapsedMs=${SystemClock.elapsedRealtime() - initStartedAtMs} success=${outcome.started != null}"
        )
        return outcome
    }

    /**
     * Queue size and sync state are logged before anything is cleared. The old session is released
     * before the runtime queue and performance window are reset, and only then is a new start
     * forced on the HARDWARE engine.
     */
    private fun restartHardwareDecoder(
        session: DecoderSession?,
        reason: String
    ): DecoderSession? {
        Log.w(
            "GarnelioCodecDiag",
            "decode.restart engine=HARDWARE reason=$reason decoder=${session?.name} queue=${hardwareRuntime.queueSize} waitingSync=${hardwareRuntime.waitingForSyncFrame}"
        )
        releaseSession(session, "restart hardware: $reason")
        hardwareRuntime.clearAll()
        resetPerformanceWindow()
        return startDecoderForMode("Restart hardware: $reason", true, DecoderEngine.HARDWARE)
    }

    /**
     * Expired entries are removed lazily on the first check after they expire. For example, with
     * blockedUntil=108000 and now=105000 the decoder is skipped for 3000ms. At now=108000 the
     * check is strictly greater-than, so it is allowed and its entry is removed.
     */
    private fun isDecoderInitTemporarilyBlocked(decoderName: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val blockedUntil = decoderInitCooldowns()[decoderName] ?: return false
        if (blockedUntil > now) {
            Log.w(
                "GarnelioCodecDiag",
                "skip temporarily blocked decoder $decoderName for ${blockedUntil - now}ms"
            )
            return true
        }
        decoderInitCooldowns().remove(decoderName)
        return false
    }

    /**
     * Writes now plus 8 s, replacing any entry already stored for this name, even a later one such
     * as a 30 s surface-failure block.
     */
    private fun markDecoderInitTemporarilyBlocked(decoderName: String, reason: String) {
        val blockedUntil = SystemClock.elapsedRealtime() + 8_000L
        decoderInitCooldowns()[decoderName] = blockedUntil
        val scope = if (useGlobalDecoderInitCooldown) "global" else "local"
        Log.w(
            "GarnelioCodecDiag",
            "temporarily block decoder $decoderName scope=$scope until=$blockedUntil reason=$reason"
        )
    }

    /**
     * Only hardware candidates are blocked, and only when the cooldown is local.
     */
    private fun markLocalDecoderInitFailureIfNeeded(candidate: DecoderCandidate, failure: Throwable) {
        if (useGlobalDecoderInitCooldown || candidate.engine != DecoderEngine.HARDWARE) {
            return
        }
        markDecoderInitTemporarilyBlocked(
            candidate.info.name,
            failure.message ?: failure.javaClass.simpleName
        )
    }

    /**
     * The name is lowercased with Locale.US before the prefix check, so the match ignores case.
     * Names with that prefix get 4000 ms and all others get 9000 ms.
     */
    private fun codecInitTimeoutMs(decoderName: String): Long {
        return if (decoderName.lowercase(Locale.US).startsWith("omx.google.")) {
            4_000L
        } else {
            9_000L
        }
    }

    /**
     * Separate exception types make codecFailureDetails and the logs report which kind of init
     * failure happened, through the type name.
     */
    private class CodecInitTimeoutException(message: String) : RuntimeException(message)
    private class CodecInitDisabledException(message: String) : RuntimeException(message)
    private class CodecInitBusyException(message: String) : RuntimeException(message)
    private class CodecInitAbandonedException(message: String) : RuntimeException(message)
}
