/*
 * Picks and starts a video decoder for a Surface, choosing between MediaCodec candidates and an
 * FFmpeg software decoder according to the decoder mode, an optional engine override and the state
 * reported by mediaCodecCreateGate. startDecoderForMode sets the order of attempts: in AUTO
 * without an override, hardware candidates go first unless FFmpeg is preferred or the
 * hardware-init timeout fallback is active; otherwise FFmpeg goes first when it is allowed. A busy
 * hardware create stops the attempts and returns null so a later call can retry, while a complete
 * failure schedules a retry and reports a status. The volatile and atomic fields carry state
 * between calls, such as the FFmpeg preference, the lifecycle state and the active engine.
 */
package com.torbenex.rtsp

import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.software.SoftwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareDecoderFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    @Volatile private var widthHint: Int,
    @Volatile private var heightHint: Int,
    @Volatile private var frameRateHint: Float = 0f,
    @Volatile private var mode: DecoderMode = DecoderMode.AUTO
) {
    companion object {
        private const val TAG = "LowLatencyDecoder"
        private const val DIAG_TAG = "GarnelioCodecDiag"
    }

    /**
     * Caught during the candidate sweep; it ends the sweep at once, and startDecoderForMode then
     * returns null with a "busy; retrying" status instead of falling back to FFmpeg.
     */
    private class CodecInitBusyException(message: String) : RuntimeException(message)

    /**
     * Held in decoderLifecycleState. The FFmpeg path moves it to STARTING_SOFTWARE, then to
     * RUNNING_SOFTWARE on success, or back to IDLE if creation returns null.
     */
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
     * Set when FFmpeg starts in AUTO mode, which keeps later AUTO starts from trying hardware
     * first. It is cleared only when the gate reports RETRY_AFTER_FIRST_TIMEOUT.
     */
    @Volatile
    private var preferFfmpegInAuto: Boolean = false

    /**
     * Reset to zero, together with lastDecoderRetryWaitLogMs, after each successful FFmpeg start.
     */
    @Volatile
    private var nextDecoderStartAttemptMs: Long = 0L

    @Volatile
    private var lastDecoderRetryWaitLogMs: Long = 0L

    @Volatile
    private var activeEngine: DecoderEngine? = null

    @Volatile
    private var activeDecoderName: String? = null

    /**
     * Read once at the start of an attempt and passed to logRetrySkipped as that attempt's
     * generation.
     */
    private val decoderGeneration = AtomicLong()

    private val softwareRuntime = SoftwareDecodeRuntime()

    private val decoderLifecycleState = AtomicReference(DecoderLifecycleState.IDLE)

    /**
     * Returns a started session, or null when the start is delayed, the hardware create is busy,
     * or every allowed decoder failed. Example: with mode HARDWARE, FFmpeg is never allowed, so
     * all candidates are swept and nothing else is tried.
     */
    private fun startDecoderForMode(reason: String, requireSyncFrame: Boolean, engineOverride: DecoderEngine? = null): DecoderSession? {
        if (shouldDelayDecoderStart(reason, engineOverride)) return null
        Log.i(DIAG_TAG, "startDecoderForMode reason=$reason mode=$mode override=$engineOverride codec=$codec mime=${mimeFor(codec)} size=${widthHint}x${heightHint} fps=$frameRateHint effectiveFps=${effectiveFrameRate()} streamClass=${streamProfile().streamClass} hardwareStrategy=${hardwarePolicy().name} softwareStrategy=${softwarePolicy().name} highLoad=${isHighLoadStream()} surfaceValid=${surface.isValid} preferFfmpeg=$preferFfmpegInAuto")
        val startGeneration = decoderGeneration.get()
        val hardwareCreateState = mediaCodecCreateGate.hardwareCreateState()
        // Lets an AUTO start that had switched to FFmpeg try hardware again once the gate allows a
        // retry after its first create timeout.
        if (
            mode == DecoderMode.AUTO &&
            engineOverride == null &&
            preferFfmpegInAuto &&
            hardwareCreateState == MediaCodecCreateGate.HardwareCreateState.RETRY_AFTER_FIRST_TIMEOUT
        ) {
            preferFfmpegInAuto = false
            Log.i(DIAG_TAG, "hardware.init.timeout retry.allowed generation=${decoderGeneration.get()} reason=$reason timeoutCount=${mediaCodecCreateGate.createTimeoutCount}")
        }

        val hardwareInitTimeoutFallbackActive = isHardwareInitTimeoutFallbackActive(hardwareCreateState)
        val candidates = selectCandidates(engineOverride)
        // This is not logged when FFmpeg is requested, because an empty MediaCodec list is
        // expected there.
        if (candidates.isEmpty() && mode != DecoderMode.FFMPEG && engineOverride != DecoderEngine.FFMPEG) {
            Log.e(DIAG_TAG, "no decoder candidates for ${mimeFor(codec)} override=$engineOverride")
        }

        if (hardwareInitTimeoutFallbackActive && mode == DecoderMode.AUTO && engineOverride == null) {
            logHardwareInitTimeoutFallbackOpen(reason, engineOverride)
            if (hardwareCreateState == MediaCodecCreateGate.HardwareCreateState.DISABLED) {
                // When hardware creation is disabled, only the skip of the first hardware
                // candidate is logged; the sweep below is empty anyway.
                candidates.firstOrNull { it.engine == DecoderEngine.HARDWARE }?.let { hardwareCandidate ->
                    mediaCodecCreateGate.logRetrySkipped(
                        hardwareCandidate.info.name,
                        startGeneration,
                        "create_${hardwareCreateState.name.lowercase(Locale.US)}"
                    )
                }
            }
        }

        // Captured by the local function below, so failures inside the sweep stay visible to the
        // busy check and to the final error message.
        var lastFailure: Throwable? = null

        // Tries each MediaCodec candidate in order and records the last failure.
        fun tryMediaCodecCandidates(candidatesToTry: List<DecoderCandidate>): DecoderSession? {
            for (candidate in candidatesToTry) {
                try {
                    return startMediaCodecCandidate(candidate, reason, requireSyncFrame)
                } catch (error: Exception) {
                    lastFailure = error
                    // A busy create aborts the remaining candidates, because trying them now would
                    // not help.
                    if (error is CodecInitBusyException) return null
                }
            }
            return null
        }

        // Example: AUTO with no override, preferFfmpegInAuto false and the fallback inactive gives
        // tryHardwareFirst true and tryFfmpegFirst false. Hardware candidates are swept first and
        // FFmpeg is tried only after they fail.
        val tryHardwareFirst = mode == DecoderMode.AUTO && engineOverride == null && !preferFfmpegInAuto &&
            !hardwareInitTimeoutFallbackActive
        val tryFfmpegFirst = shouldTryFfmpegSoftwareDecoder(engineOverride) && !tryHardwareFirst

        // FFmpeg goes first unless AUTO mode may still start with a hardware decoder.
        if (tryFfmpegFirst) {
            startFfmpegSoftwareDecoder(reason, requireSyncFrame, lastFailure)?.let { return it }
        }

        // With the AUTO timeout fallback active, the list is empty, so only FFmpeg can start. With
        // hardware first, candidates whose engine isn't HARDWARE are not tried.
        val sweepCandidates = when {
            hardwareInitTimeoutFallbackActive && mode == DecoderMode.AUTO && engineOverride == null -> emptyList()
            tryHardwareFirst -> {
                candidates.filter { it.engine == DecoderEngine.HARDWARE }
            }
            else -> candidates
        }
        tryMediaCodecCandidates(sweepCandidates)?.let { return it }
        // Checks the last failure, not the sweep result, so that a busy create is deferred instead
        // of counted as a failure.
        if (lastFailure is CodecInitBusyException) {
            Log.w(DIAG_TAG, "decode.deferred mode=$mode override=$engineOverride codec=$codec mime=${mimeFor(codec)} width=$widthHint height=$heightHint retryIn=${hardwareCreateBusyRetryRemainingMs()}ms reason=${lastFailure?.message ?: "hardware create busy"}")
            emitStatus("Hardware decoder busy; retrying")
            return null
        }
        // The second FFmpeg chance is taken only if FFmpeg wasn't already tried first, so it is
        // never created twice in one call.
        if (!tryFfmpegFirst && shouldTryFfmpegSoftwareDecoder(engineOverride)) {
            startFfmpegSoftwareDecoder(reason, requireSyncFrame, lastFailure)?.let { return it }
        }
        // Reached only when every allowed decoder failed without a busy signal.
        scheduleDecoderRetryAfterBlockedDecoders()
        Log.e(DIAG_TAG, "decode.failed mode=$mode override=$engineOverride codec=$codec mime=${mimeFor(codec)} width=$widthHint height=$heightHint reason=${lastFailure?.message ?: "unknown error"}")
        emitStatus("Failed to start decoder: ${lastFailure?.message ?: "unknown error"}")
        return null
    }

    /**
     * FFmpeg is allowed unless hardware is forced by the override or by the mode, and only when
     * the native factory reports it is available.
     */
    private fun shouldTryFfmpegSoftwareDecoder(engineOverride: DecoderEngine?): Boolean {
        return engineOverride != DecoderEngine.HARDWARE && mode != DecoderMode.HARDWARE && SoftwareDecoderFactory.isAvailable()
    }
    /**
     * Creates the FFmpeg decoder on the same Surface. On success it records it as the active
     * engine and returns a session for it. previousFailure is only logged.
     */
    private fun startFfmpegSoftwareDecoder(reason: String, requireSyncFrame: Boolean, previousFailure: Throwable?): DecoderSession? {
        if (!SoftwareDecoderFactory.isAvailable()) {
            Log.i(DIAG_TAG, "FFmpeg native software decoder is unavailable in this build")
            return null
        }
        Log.i(DIAG_TAG, "decoder.state transition ${decoderLifecycleState.get()}->starting_software reason=$reason")
        decoderLifecycleState.set(DecoderLifecycleState.STARTING_SOFTWARE)
        emitStatus("Starting FFmpeg software decoder")
        val startedAtMs = SystemClock.elapsedRealtime()
        // When the factory returns null, the lifecycle state goes back to IDLE, so a later start
        // does not see a stale STARTING_SOFTWARE.
        val ffmpegDecoder = SoftwareDecoderFactory.create(surface, codec, widthHint, heightHint, effectiveFrameRate()) ?: run {
            decoderLifecycleState.set(DecoderLifecycleState.IDLE)
            Log.w(DIAG_TAG, "FFmpeg native software decoder creation failed; previousFailure=${previousFailure?.message}")
            return null
        }
        activeEngine = DecoderEngine.FFMPEG
        activeDecoderName = ffmpegDecoder.name
        decoderLifecycleState.set(DecoderLifecycleState.RUNNING_SOFTWARE)
        // Lets the software runtime wait for a sync frame when the caller requires one.
        softwareRuntime.setWaitingForSyncFrame(requireSyncFrame)
        // Once FFmpeg works in AUTO, later AUTO starts try FFmpeg first until the gate allows a
        // hardware retry.
        if (mode == DecoderMode.AUTO) preferFfmpegInAuto = true
        val session = DecoderSession(null, ffmpegDecoder, null, DecoderEngine.FFMPEG, ffmpegDecoder.name, 0)
        val statusMessage = if (mode == DecoderMode.AUTO) "Hardware unavailable or failed; using FFmpeg software decoder ${ffmpegDecoder.name}" else "Using FFmpeg software decoder ${ffmpegDecoder.name}"
        Log.i(TAG, "$statusMessage, reason=$reason")
        val policy = softwarePolicy()
        Log.i(DIAG_TAG, "decode.final mode=$mode engine=FFMPEG decoder=${ffmpegDecoder.name} codec=$codec mime=${mimeFor(codec)} width=$widthHint height=$heightHint fps=${effectiveFrameRate()} streamClass=${streamProfile().streamClass} strategy=${policy.name} queueLimit=${policy.queueLimit} keepLimit=${policy.keepLimit} decodeOnlyEnabled=${policy.decodeOnlyEnabled} decodeOnlyThreshold=${policy.decodeOnlyQueueThreshold} decodeOnlyAgeMs=${policy.decodeOnlyQueueAgeMs} safeNonRefThreshold=${policy.safeNonReferenceDropQueueThreshold} safeNonRefAgeMs=${policy.safeNonReferenceDropAgeMs} preDecodeSafeDropAgeMs=${policy.preDecodeSafeDropAgeMs} referenceRecoveryAgeMs=${policy.referenceRecoveryAgeMs} referenceRecoveryQueueThreshold=${policy.referenceRecoveryQueueThreshold} staleRenderAgeMs=${policy.staleRenderAgeMs} reason=$reason elapsed=${SystemClock.elapsedRealtime() - startedAtMs}ms previousFailure=${previousFailure?.message} renderer=opengl surface=${surfaceIdentity()} surfaceValid=${surface.isValid}")
        emitStatus(statusMessage)
        // Clears the retry timing so the next start after this success is not held back by an
        // earlier failure.
        nextDecoderStartAttemptMs = 0L
        lastDecoderRetryWaitLogMs = 0L
        return session
    }

}
