/*
 * Picks, configures and gates the start of an Android MediaCodec video decoder that renders into a
 * given Surface. Candidate decoders come from the platform codec list and are filtered by MIME
 * type, init cooldown and decoder mode, then sorted. The chosen one is configured first with a
 * tuned format; a hardware decoder that rejects it is reset and configured with a conservative
 * format. After a hardware init timeout, a 120-second window opens in which AUTO mode prefers
 * FFmpeg. Before each start, the earliest relevant retry time (busy gate, timeout window, pending
 * start, per-decoder cooldowns) decides whether to wait. The window expires lazily when next
 * checked.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.hardware.HardwareDecodePolicy
import com.torbenex.rtsp.decoder.software.SoftwareDecoderFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * When useGlobalDecoderInitCooldown is true, the decoder cooldown map in the companion object is
 * shared with every other instance. Otherwise each instance keeps its own map.
 */
class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    private val useGlobalDecoderInitCooldown: Boolean,
) {
    /**
     * The size hints and the other volatile fields below are written and read without locks.
     * Volatile only makes each single read or write visible across threads; compound updates are
     * not atomic.
     */
    @Volatile
    private var widthHint: Int = 0

    @Volatile
    private var heightHint: Int = 0

    @Volatile
    private var mode: DecoderMode = DecoderMode.AUTO

    /**
     * This flag only changes behaviour in AUTO mode. While it is true, hardware candidates are
     * dropped and the retry gate counts cooldowns of every engine.
     */
    @Volatile
    private var preferFfmpegInAuto: Boolean = false

    private var decoder: MediaCodec? = null

    /**
     * Timestamps here are SystemClock.elapsedRealtime milliseconds. A value of 0 means no pending
     * deadline.
     */
    @Volatile
    private var nextDecoderStartAttemptMs: Long = 0L
    @Volatile
    private var hardwareCreateBusyRetryAtMs: Long = 0L
    @Volatile
    private var lastDecoderRetryWaitLogMs: Long = 0L
    /**
     * End of the hardware init timeout window. It is extended by markHardwareInitTimeoutFallback
     * and zeroed by clearHardwareInitTimeoutFallback.
     */
    @Volatile
    private var hardwareInitTimeoutRetryAtMs: Long = 0L
    /**
     * Throttles the "fallback=open" log to one every 5 seconds. It is also set when the fallback
     * is marked, so no open log follows within 5 s of a new timeout.
     */
    @Volatile
    private var lastHardwareInitTimeoutFallbackLogMs: Long = 0L
    /**
     * The stall window and stall count are only reset here, when the timeout fallback is cleared.
     */
    @Volatile
    private var hardwareOutputStallWindowStartMs: Long = 0L
    @Volatile
    private var hardwareOutputStallCount: Int = 0

    // Per-instance decoder init cooldowns, used when the global map is not shared.
    private val localDecoderInitBlockedUntilMs = ConcurrentHashMap<String, Long>()

    private var appliedHardwareSurfaceFrameRateHint: Boolean = false

    /**
     * While the window is still open, this returns true without checking the gate. Once the window
     * has passed, the fallback state is cleared as a side effect and only a DISABLED create state
     * keeps the fallback active. Default arguments are evaluated on each call.
     */
    private fun isHardwareInitTimeoutFallbackActive(
        createState: MediaCodecCreateGate.HardwareCreateState = mediaCodecCreateGate.hardwareCreateState(),
        nowMs: Long = SystemClock.elapsedRealtime(),
    ): Boolean {
        val retryAtMs = hardwareInitTimeoutRetryAtMs
        if (retryAtMs > nowMs) return true
        if (retryAtMs > 0L) {
            clearHardwareInitTimeoutFallback("Hardware fallback window expired")
        }
        return when (createState) {
            MediaCodecCreateGate.HardwareCreateState.DISABLED -> true
            MediaCodecCreateGate.HardwareCreateState.READY,
            MediaCodecCreateGate.HardwareCreateState.BUSY,
            MediaCodecCreateGate.HardwareCreateState.RETRY_AFTER_FIRST_TIMEOUT -> false
        }
    }

    /**
     * maxOf never shortens an existing window. Example: now=1,000 and an earlier deadline of
     * 200,000 keeps 200,000, while a deadline of 0 becomes 121,000.
     */
    private fun markHardwareInitTimeoutFallback(decoderName: String, failure: Throwable?) {
        val nowMs = SystemClock.elapsedRealtime()
        lastHardwareInitTimeoutFallbackLogMs = nowMs
        hardwareInitTimeoutRetryAtMs = maxOf(hardwareInitTimeoutRetryAtMs, nowMs + 120_000L)
        if (mode == DecoderMode.AUTO) {
            preferFfmpegInAuto = true
        }
        // FFmpeg is reported only in AUTO mode with a software decoder available. In HARDWARE mode
        // the timeout only delays the next hardware attempt.
        val fallback = if (mode == DecoderMode.AUTO && SoftwareDecoderFactory.isAvailable()) "ffmpeg" else "delayed_hardware_retry"
        Log.e(
            "GarnelioCodecDiag",
            "hardware.init.timeout fallback=$fallback decoder=$decoderName mode=$mode createState=${mediaCodecCreateGate.hardwareCreateState()} unresolved=${mediaCodecCreateGate.hasUnresolvedCreate} timeoutCount=${mediaCodecCreateGate.createTimeoutCount} permanentlyDisabled=${mediaCodecCreateGate.isPermanentlyDisabled} surface=${surfaceIdentity()} codec=$codec mime=${mimeFor(codec)} size=${widthHint}x$heightHint fps=${effectiveFrameRate()} reason=${failure?.message}",
            failure,
        )
        emitStatus(
            if (fallback == "ffmpeg") {
                "Hardware init timeout; using FFmpeg fallback"
            } else {
                "Hardware init timeout; hardware retry delayed"
            }
        )
    }

    /**
     * Resets the window, the log throttle and the stall counters together, so the next timeout
     * starts from a fresh state.
     */
    private fun clearHardwareInitTimeoutFallback(reason: String) {
        val previousRetryAtMs = hardwareInitTimeoutRetryAtMs
        hardwareInitTimeoutRetryAtMs = 0L
        lastHardwareInitTimeoutFallbackLogMs = 0L
        hardwareOutputStallWindowStartMs = 0L
        hardwareOutputStallCount = 0
        // Outside AUTO the flag keeps its value.
        if (mode == DecoderMode.AUTO) {
            preferFfmpegInAuto = false
        }
        Log.i(
            "GarnelioCodecDiag",
            "clear hardware.init.timeout fallback reason=$reason remaining=${previousRetryAtMs - SystemClock.elapsedRealtime()}ms createState=${mediaCodecCreateGate.hardwareCreateState()}",
        )
    }

    private fun logHardwareInitTimeoutFallbackOpen(reason: String, engineOverride: DecoderEngine?) {
        val nowMs = SystemClock.elapsedRealtime()
        // Example: last log at 10,000 ms and now 13,000 ms gives a 3,000 ms gap, so nothing is
        // logged.
        if (nowMs - lastHardwareInitTimeoutFallbackLogMs < 5_000L) {
            return
        }
        lastHardwareInitTimeoutFallbackLogMs = nowMs
        Log.w(
            "GarnelioCodecDiag",
            "hardware.init.timeout fallback=open createState=${mediaCodecCreateGate.hardwareCreateState()} unresolved=${mediaCodecCreateGate.hasUnresolvedCreate} timeoutCount=${mediaCodecCreateGate.createTimeoutCount} permanentlyDisabled=${mediaCodecCreateGate.isPermanentlyDisabled} retryIn=${(hardwareInitTimeoutRetryAtMs - nowMs).coerceAtLeast(0L)}ms mode=$mode override=$engineOverride preferFfmpeg=$preferFfmpegInAuto reason=$reason",
        )
    }

    /**
     * The keys to remove are collected into a list first, then removed from the concurrent map.
     * With the global map this also unblocks those decoders for other instances.
     */
    private fun clearDecoderInitBlocks(engine: DecoderEngine) {
        val cooldowns = decoderInitCooldowns()
        val removed = cooldowns.keys.filter { decoderName ->
            CodecSelectionPolicy.classifyDecoderName(decoderName) == engine
        }
        removed.forEach { cooldowns.remove(it) }
        if (removed.isNotEmpty()) {
            Log.i(
                "GarnelioCodecDiag",
                "clear ${removed.size} $engine decoder init cooldown entries for hardware retry",
            )
        }
    }

    /**
     * Returns true while the retry gate is closed and stores the deadline in
     * nextDecoderStartAttemptMs. The log and the status text are limited to one every 5 seconds.
     * Once the gate is open, the pending start time is zeroed and an expired busy deadline is
     * dropped.
     */
    private fun shouldDelayDecoderStart(reason: String, engineOverride: DecoderEngine?): Boolean {
        val nowMs = SystemClock.elapsedRealtime()
        val retryAtMs = nextRelevantDecoderRetryAtMs(nowMs, engineOverride)
        if (retryAtMs != null && retryAtMs > nowMs) {
            nextDecoderStartAttemptMs = retryAtMs
            val delayMs = retryAtMs - nowMs
            if (nowMs - lastDecoderRetryWaitLogMs >= 5_000L) {
                lastDecoderRetryWaitLogMs = nowMs
                Log.w(
                    "GarnelioCodecDiag",
                    "delay decoder start for ${delayMs}ms while decoder retry gate is closed; reason=$reason",
                )
                // Rounds the delay up to whole seconds. Example: a 1,500 ms delay shows as "2s"
                // and a 1,000 ms delay as "1s".
                emitStatus("Decoder retry delayed ${(delayMs + 999L) / 1000L}s")
            }
            return true
        }
        nextDecoderStartAttemptMs = 0L
        if (hardwareCreateBusyRetryAtMs <= nowMs) {
            hardwareCreateBusyRetryAtMs = 0L
        }
        return false
    }

    /**
     * Returns the earliest future deadline that blocks the requested engine, or null when nothing
     * blocks it. FFmpeg requests are never gated. A null relevantEngine (AUTO while preferring
     * FFmpeg) makes deadlines of all engines count.
     */
    private fun nextRelevantDecoderRetryAtMs(nowMs: Long, engineOverride: DecoderEngine?): Long? {
        if (mode == DecoderMode.FFMPEG || engineOverride == DecoderEngine.FFMPEG) return null
        val cooldowns = decoderInitCooldowns()
        val relevantEngine = engineOverride ?: when (mode) {
            DecoderMode.HARDWARE -> DecoderEngine.HARDWARE
            DecoderMode.FFMPEG -> DecoderEngine.FFMPEG
            DecoderMode.AUTO -> if (preferFfmpegInAuto) null else DecoderEngine.HARDWARE
        }
        val forceHardware = mode == DecoderMode.HARDWARE || engineOverride == DecoderEngine.HARDWARE
        val allowSoftwareFallback = mode == DecoderMode.AUTO && engineOverride == null && SoftwareDecoderFactory.isAvailable()
        val retryTimes = ArrayList<Long>(2)
        if (hardwareCreateBusyRetryAtMs > nowMs && (relevantEngine == null || relevantEngine == DecoderEngine.HARDWARE)) {
            retryTimes.add(hardwareCreateBusyRetryAtMs)
        }
        // In AUTO mode with no override and a software decoder available, only the busy gate can
        // delay a start. The other deadlines are skipped because a non-hardware candidate can
        // still be tried.
        if (!forceHardware && allowSoftwareFallback) {
            return retryTimes.minOrNull()
        }
        // Including the stored start time means that once a delay is recorded, later checks keep
        // delaying until that time passes.
        if (nextDecoderStartAttemptMs > nowMs) {
            retryTimes.add(nextDecoderStartAttemptMs)
        }
        val hardwareRetryAtMs = hardwareInitTimeoutRetryAtMs
        if (hardwareRetryAtMs > nowMs && (relevantEngine == null || relevantEngine == DecoderEngine.HARDWARE)) {
            retryTimes.add(hardwareRetryAtMs)
        }
        cooldowns
            .asSequence()
            .filter { it.value > nowMs }
            .filter { entry ->
                if (relevantEngine == null) return@filter true
                CodecSelectionPolicy.classifyDecoderName(entry.key) == relevantEngine
            }
            .forEach { entry -> retryTimes.add(entry.value) }
        return retryTimes.minOrNull()
    }

    /**
     * Unlike the retry gate, this takes cooldowns of every engine into account. When nothing is
     * cooling down, nextDecoderStartAttemptMs is left unchanged.
     */
    private fun scheduleDecoderRetryAfterBlockedDecoders() {
        val nowMs = SystemClock.elapsedRealtime()
        val retryTimes = ArrayList<Long>(2)
        hardwareInitTimeoutRetryAtMs.takeIf { it > nowMs }?.let { retryTimes.add(it) }
        decoderInitCooldowns()
            .values
            .asSequence()
            .filter { it > nowMs }
            .forEach { retryTimes.add(it) }
        val retryAtMs = retryTimes.minOrNull() ?: return
        nextDecoderStartAttemptMs = retryAtMs
        Log.w(
            "GarnelioCodecDiag",
            "next decoder start delayed for ${retryAtMs - nowMs}ms because all attempted decoders are cooling down",
        )
    }

    private fun decoderInitCooldowns(): ConcurrentHashMap<String, Long> {
        return if (useGlobalDecoderInitCooldown) decoderInitBlockedUntilMs else localDecoderInitBlockedUntilMs
    }

    /**
     * Returns an empty list when FFmpeg is requested by mode or by override, so no MediaCodec is
     * tried.
     */
    private fun selectCandidates(engineOverride: DecoderEngine? = null): List<DecoderCandidate> {
        val mime = mimeFor(codec)
        val selectedMode = mode
        if (selectedMode == DecoderMode.FFMPEG || engineOverride == DecoderEngine.FFMPEG) {
            Log.i("GarnelioCodecDiag", "decoder candidates skipped because FFmpeg native decoder is requested")
            return emptyList()
        }

        val candidates = MediaCodecList(MediaCodecList.ALL_CODECS)
            .codecInfos
            .asSequence()
            .filter { !it.isEncoder }
            .filter { info -> info.supportedTypes.any { type -> type.equals(mime, ignoreCase = true) } }
            .filter { info -> (decoderInitCooldowns()[info.name] ?: 0L) <= SystemClock.elapsedRealtime() }
            .map { info ->
                val engine = CodecSelectionPolicy.classifyDecoderName(info.name)
                // Format support is probed with the untuned format. Any exception from the
                // capability query counts as unsupported rather than failing the scan.
                val formatSupported = runCatching {
                    info.getCapabilitiesForType(mime).isFormatSupported(buildMediaFormat(engine, includeTuning = false))
                }.getOrDefault(false)
                DecoderCandidate(info, engine, formatSupported)
            }
            .filter { candidate ->
                when (engineOverride) {
                    DecoderEngine.HARDWARE -> candidate.engine == DecoderEngine.HARDWARE
                    DecoderEngine.FFMPEG -> candidate.engine == DecoderEngine.FFMPEG
                    null -> when (selectedMode) {
                        DecoderMode.AUTO -> when (candidate.engine) {
                            DecoderEngine.HARDWARE -> !preferFfmpegInAuto
                            // In AUTO mode, FFMPEG-classified candidates are kept while FFmpeg is
                            // preferred or a software decoder is available.
                            DecoderEngine.FFMPEG -> preferFfmpegInAuto || SoftwareDecoderFactory.isAvailable()
                        }
                        DecoderMode.HARDWARE -> candidate.engine == DecoderEngine.HARDWARE
                        DecoderMode.FFMPEG -> false
                    }
                }
            }
            .sortedWith(
                compareBy<DecoderCandidate> { !it.formatSupported }
                    .thenBy { it.engine != DecoderEngine.HARDWARE }
                    .thenBy { it.info.name.startsWith("OMX.") }
                    .thenBy { it.info.name }
            )
            .toList()

        // The count covers all candidates, but only the first 12 are listed by name.
        Log.i(
            "GarnelioCodecDiag",
            "decoder candidates count=${candidates.size}: ${candidates.take(12).joinToString { candidate ->
                "${candidate.info.name}/${candidate.engine} formatSupported=${candidate.formatSupported}"
            }}",
        )
        return candidates
    }

    /**
     * The surface frame-rate hint is applied before configure. A tuned-format failure is rethrown
     * as is for non-hardware engines. A failure of the conservative configure after a successful
     * reset propagates to the caller.
     */
    private fun configureDecoder(
        codecInstance: MediaCodec,
        candidate: DecoderCandidate,
    ) {
        val format = buildMediaFormat(candidate.engine, includeTuning = true)
        val hardwarePolicy = hardwarePolicy()
        Log.i(
            "GarnelioCodecDiag",
            "configure decoder=${candidate.info.name} engine=${candidate.engine} size=${widthHint}x$heightHint targetFps=${effectiveFrameRate()} streamClass=${streamProfile().streamClass} strategy=${hardwarePolicy.name} highLoad=${isHighLoadStream()} lowLatencyTuning=${hardwarePolicy.lowLatencyTuning} frameRateTuning=${hardwarePolicy.frameRateTuning} operatingRate=${hardwarePolicy.operatingRate} operatingRateTuning=${hardwarePolicy.operatingRateTuning} surfaceFrameRateHint=${hardwarePolicy.surfaceFrameRateHint} outputCadenceDiagnostics=${hardwarePolicy.outputCadenceDiagnostics} renderTiming=${hardwarePolicy.renderTiming.enabled} formatSupported=${candidate.formatSupported}",
        )
        if (candidate.engine == DecoderEngine.HARDWARE) {
            applyHardwareSurfaceFrameRateHint(hardwarePolicy)
        }
        try {
            codecInstance.configure(
                format,
                surface,
                null,
                0
            )
            Log.i(
                "GarnelioCodecDiag",
                "configure.tuned ok decoder=${candidate.info.name} surface=${surfaceIdentity()} surfaceValid=${surface.isValid}",
            )
        } catch (primary: Exception) {
            if (candidate.engine != DecoderEngine.HARDWARE) throw primary
            Log.w("LowLatencyDecoder", "Hardware decoder ${candidate.info.name} rejected tuned format; retrying conservative format", primary)
            Log.w(
                "GarnelioCodecDiag",
                "configure.tuned failed decoder=${candidate.info.name} ${codecFailureDetails(primary)}",
                primary,
            )
            // reset returns the codec to an unconfigured state so it can be configured again. If
            // reset fails, the original configure error is thrown instead of the reset error.
            runCatching { codecInstance.reset() }
                .onSuccess { Log.i("GarnelioCodecDiag", "configure.reset ok decoder=${candidate.info.name}") }
                .onFailure { error ->
                    Log.e(
                        "GarnelioCodecDiag",
                        "configure.reset failed decoder=${candidate.info.name} ${codecFailureDetails(error)}",
                        error,
                    )
                    throw primary
                }
            codecInstance.configure(
                buildMediaFormat(candidate.engine, includeTuning = false),
                surface,
                null,
                0
            )
            Log.i(
                "GarnelioCodecDiag",
                "configure.conservative ok decoder=${candidate.info.name} surface=${surfaceIdentity()} surfaceValid=${surface.isValid}",
            )
        }
    }

    /**
     * Surface.setFrameRate exists from API 30 (R), so older devices return early. A policy frame
     * rate is used only if it is positive; otherwise the effective stream rate is used. A failed
     * call is only logged and leaves appliedHardwareSurfaceFrameRateHint unchanged.
     */
    private fun applyHardwareSurfaceFrameRateHint(policy: HardwareDecodePolicy) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        if (!policy.surfaceFrameRateHint) {
            clearHardwareSurfaceFrameRateHint(reason = "strategy=${policy.name}")
            return
        }
        val targetFps = policy.surfaceFrameRateFps.takeIf { it > 0f } ?: effectiveFrameRate()
        runCatching {
            surface.setFrameRate(
                targetFps,
                Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
            )
        }.onSuccess {
            appliedHardwareSurfaceFrameRateHint = true
            Log.i(
                "GarnelioCodecDiag",
                "surface.frame_rate_hint applied strategy=${policy.name} fps=$targetFps compatibility=FIXED_SOURCE",
            )
        }.onFailure { error ->
            Log.w("GarnelioCodecDiag", "surface.frame_rate_hint failed strategy=${policy.name} fps=$targetFps: ${error.message}")
        }
    }

    companion object {
        // Decoder name -> time until which its init is blocked, shared across instances.
        private val decoderInitBlockedUntilMs = ConcurrentHashMap<String, Long>()

        /**
         * Covers both VideoCodec values with the platform AVC and HEVC MIME strings; these strings
         * are used both for matching codec types and for capability queries.
         */
        private fun mimeFor(codec: VideoCodec): String = when (codec) {
            VideoCodec.H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
            VideoCodec.H265 -> MediaFormat.MIMETYPE_VIDEO_HEVC
        }
    }
}
