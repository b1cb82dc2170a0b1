/*
 * Keeps the per-stream state of a low-latency video decoder that runs either a hardware MediaCodec
 * or an FFmpeg engine, and picks its tuning from width, height and frame-rate hints. Incoming
 * encoded frames pass through prepareFrame, which caches H.264 or H.265 parameter sets by NAL type
 * and rebuilds one concatenated config prefix under a lock. The FFmpeg path can put that prefix in
 * front of sync frames that arrive without config. A hardware and a software runtime state hold
 * the queues and sync-wait flags, and requestRestart advances a generation counter, clears those
 * runtimes and leaves a reason for consumeRestartReason to take. Frame counters and a performance
 * window feed emitStatus, which publishes a DecoderStatus snapshot to the optional callback.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.decoder.common.DecodeStreamProfile
import com.torbenex.rtsp.decoder.common.DecodeStreamProfiles
import com.torbenex.rtsp.decoder.common.DecoderRuntimeState
import com.torbenex.rtsp.decoder.hardware.HardwareDecodePolicy
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeStrategies
import com.torbenex.rtsp.decoder.software.SoftwareDecodePolicy
import com.torbenex.rtsp.decoder.software.SoftwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareDecodeStrategies
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns MediaCodec configuration and encoded-frame input.
 */
class LowLatencyDecoder(
    private val codec: VideoCodec,
    private val onStatusChanged: ((DecoderStatus) -> Unit)? = null
) {
    /**
     * The width, height and frame-rate hints feed streamProfile, so changing any of them can
     * change both the hardware and the software policy chosen below.
     */
    @Volatile
    private var widthHint = 0
    @Volatile
    private var heightHint = 0
    @Volatile
    private var frameRateHint = 0f
    @Volatile
    private var highFrameRateFpsHint = 0f
    @Volatile
    private var mode = DecoderMode.AUTO
    /**
     * Only takes effect while mode is AUTO; willPreferFfmpegForNextStart combines the two.
     */
    @Volatile
    private var preferFfmpegInAuto = false
    /**
     * Written by requestRestart and handed out exactly once by consumeRestartReason, which clears
     * it.
     */
    @Volatile
    private var pendingRestartReason: String? = null
    @Volatile
    private var hardwareStartupSessionStartMs = 0L
    @Volatile
    private var hardwareStartupFlushCount = 0
    /**
     * Unlike the other startup counters, this one survives resetHardwareStartupSession and is only
     * zeroed by resetHardwareStartupRecovery(true).
     */
    @Volatile
    private var hardwareStartupRebuildCount = 0
    @Volatile
    private var lastHardwareStartupActionMs = 0L
    @Volatile
    private var lastHardwareStartupWaitLogMs = 0L
    @Volatile
    private var lastFfmpegReleaseMs = 0L
    @Volatile
    private var activeEngine: DecoderEngine? = null
    @Volatile
    private var activeDecoderName: String? = null
    /**
     * Replaced as a whole under codecConfigLock, and readers copy it under the same lock, so a
     * reader never sees a half-built prefix.
     */
    @Volatile
    private var codecConfigPrefix = ByteArray(0)
    private val codecConfigLock = Any()
    /**
     * Maps a NAL type to its bytes with a start code; a newer parameter set of the same type
     * overwrites the older one.
     */
    private val codecConfigByType = LinkedHashMap<Int, ByteArray>()
    @Volatile
    private var lastStatus = DecoderStatus(
        mode = DecoderMode.AUTO,
        engine = null,
        decoderName = null,
        codec = codec,
        width = 0,
        height = 0,
        inputFps = 0f,
        outputFps = 0f,
        averageLatencyMs = 0L,
        droppedFrames = 0L
    )
    /**
     * Incremented on every restart request, so each decoder start can be told apart by its
     * generation number.
     */
    private val decoderGeneration = AtomicLong(0L)
    private val hardwareRuntime = HardwareDecodeRuntime(LightweightStrategyQueue())
    private val softwareRuntime = SoftwareDecodeRuntime(DecodeLoadScheduler())
    private val droppedFrames = AtomicLong(0L)
    private val renderedFrames = AtomicLong(0L)
    private val recoveryEpoch = AtomicLong(0L)
    /**
     * Rendered count at the start of the current recovery epoch; emitStatus subtracts it to report
     * renders within the epoch.
     */
    private val renderedFramesAtEpochStart = AtomicLong(0L)
    private var decoder: MediaCodec? = null
    private var perfWindowStartMs = 0L
    private var perfInputFrames = 0
    private var perfOutputFrames = 0
    private var perfLatencySumMs = 0L
    private var perfLatencySamples = 0
    private var perfDroppedFramesStart = 0L
    /**
     * Long.MIN_VALUE marks that no frame has been rendered yet in the current window.
     */
    private var perfFirstRenderedPtsUs = Long.MIN_VALUE
    private var perfLastRenderedPtsUs = Long.MIN_VALUE
    private var lastOutputMs = 0L
    private var lastStatusMs = 0L
    private var lastInputFps = 0f
    private var lastRenderedFps = 0f
    private var lastAverageLatencyMs = 0L

    /**
     * Dropped frames are snapshotted rather than zeroed, so the drops in a window are
     * droppedFrames minus perfDroppedFramesStart. The hardware input try-again timer is cleared
     * here too.
     */
    private fun resetPerformanceWindow(nowMs: Long = SystemClock.elapsedRealtime()) {
        perfWindowStartMs = nowMs
        perfInputFrames = 0
        perfOutputFrames = 0
        perfLatencySumMs = 0L
        perfLatencySamples = 0
        perfDroppedFramesStart = droppedFrames.get()
        perfFirstRenderedPtsUs = Long.MIN_VALUE
        perfLastRenderedPtsUs = Long.MIN_VALUE
        lastOutputMs = nowMs
        lastStatusMs = 0L
        hardwareRuntime.inputTryAgainStartMs = 0L
        lastInputFps = 0f
        lastRenderedFps = 0f
        lastAverageLatencyMs = 0L
    }

    /**
     * Stamps a new session start but keeps the rebuild count, so rebuilds keep adding up across
     * sessions.
     */
    private fun resetHardwareStartupSession() {
        hardwareStartupSessionStartMs = SystemClock.elapsedRealtime()
        hardwareStartupFlushCount = 0
        lastHardwareStartupActionMs = 0L
        lastHardwareStartupWaitLogMs = 0L
        Log.i(
            "GarnelioCodecDiag",
            "hardware.startup.session_reset decoder=$activeDecoderName rebuilds=$hardwareStartupRebuildCount"
        )
    }

    /**
     * Unlike resetHardwareStartupSession, this zeroes the session start instead of stamping the
     * current time, and it zeroes the rebuild count only when asked.
     */
    private fun resetHardwareStartupRecovery(resetRebuildCount: Boolean) {
        hardwareStartupSessionStartMs = 0L
        hardwareStartupFlushCount = 0
        if (resetRebuildCount) {
            hardwareStartupRebuildCount = 0
        }
        lastHardwareStartupActionMs = 0L
        lastHardwareStartupWaitLogMs = 0L
    }

    private fun emitStatus(message: String) {
        val renderedCount = renderedFrames.get()
        // Example: 120 rendered with an epoch start of 100 gives 20; the floor at zero keeps the
        // value non-negative if the epoch start is ever above the current count.
        val renderedInEpoch = (renderedCount - renderedFramesAtEpochStart.get()).coerceAtLeast(0L)
        val status = DecoderStatus(
            mode,
            activeEngine,
            activeDecoderName,
            codec,
            widthHint,
            heightHint,
            lastInputFps,
            lastRenderedFps,
            lastAverageLatencyMs,
            droppedFrames.get(),
            message,
            renderedCount,
            recoveryEpoch.get(),
            renderedInEpoch
        )
        lastStatus = status
        onStatusChanged?.invoke(status)
    }

    /**
     * Trimming applies only to the hardware engine under a staleOutputDrop policy. It is skipped
     * while a sync frame is awaited or before the first render, so startup frames are never
     * discarded.
     */
    private fun trimQueueForLatency(runtime: DecoderRuntimeState) {
        if (!shouldTrimCompressedInput()) {
            return
        }
        if (runtime.waitingForSyncFrame || renderedFrames.get() == 0L) {
            return
        }
        val limit = 2
        var droppedAny = false
        // Example: with 5 queued and a limit of 2, three frames are polled, droppedFrames grows by
        // 3 and each dropped pts is unregistered; a null poll ends the loop early.
        while (runtime.queueSize > limit) {
            val dropped = runtime.pollNow() ?: break
            droppedAny = true
            droppedFrames.incrementAndGet()
            runtime.removeQueuedAt(dropped.ptsUs)
        }
        // Dropped compressed input breaks the reference chain, so wait for the next sync frame.
        if (droppedAny) {
            runtime.waitingForSyncFrame = true
        }
    }

    /**
     * Timeouts are in microseconds: 5 ms for FFmpeg and 10 ms otherwise.
     */
    private fun inputDequeueTimeoutUs(): Long = when {
        activeEngine == DecoderEngine.FFMPEG -> 5_000L
        shouldTrimCompressedInput() -> 10_000L
        else -> 10_000L
    }

    private fun applyLowLatencyParameters(codecInstance: MediaCodec, engine: DecoderEngine) {
        val policy = hardwarePolicy()
        // The "low-latency" key is applied only on API 30 and later; a failure is only logged, and
        // the codec keeps running without it.
        if (engine == DecoderEngine.HARDWARE && policy.lowLatencyTuning && Build.VERSION.SDK_INT >= 30) {
            runCatching {
                codecInstance.setParameters(Bundle().apply { putInt("low-latency", 1) })
                Log.i(
                    "GarnelioCodecDiag",
                    "set low-latency parameter ok decoder=${codecInstance.name} strategy=${policy.name}"
                )
            }.onFailure {
                Log.w(
                    "GarnelioCodecDiag",
                    "set low-latency parameter failed decoder=${codecInstance.name} strategy=${policy.name}: ${it.message}"
                )
            }
        } else if (engine == DecoderEngine.HARDWARE && !policy.lowLatencyTuning) {
            Log.i(
                "GarnelioCodecDiag",
                "skip low-latency parameter decoder=${codecInstance.name} strategy=${policy.name}"
            )
        }
    }

    /**
     * Clears the active engine's runtime, or the preferred one when no engine is active. It also
     * clears the preferred runtime when that differs, so both the current engine and the one the
     * next start will use begin empty. Example: hardware active with mode FFMPEG clears both
     * runtimes.
     */
    private fun requestRestart(reason: String) {
        advanceDecoderGeneration(reason)
        val activeRuntime = activeEngine?.let { runtimeFor(it) }
        val targetRuntime = activeRuntime ?: preferredRuntime()
        targetRuntime.clearAll()
        val preferredRuntime = preferredRuntime()
        if (preferredRuntime !== targetRuntime) {
            preferredRuntime.clearAll()
        }
        pendingRestartReason = reason
    }

    private fun advanceDecoderGeneration(reason: String): Long {
        val generation = decoderGeneration.incrementAndGet()
        Log.i(
            "GarnelioCodecDiag",
            "decoder.generation generation=$generation reason=$reason threadName=${Thread.currentThread().name}"
        )
        return generation
    }

    private fun consumeRestartReason(): String? {
        val reason = pendingRestartReason
        pendingRestartReason = null
        return reason
    }

    /**
     * A non-key frame passes straight through once the full parameter set is cached. Key frames,
     * and any frame while the cache is incomplete, are scanned for config NALs. The frame itself
     * is returned unchanged either way.
     */
    private fun prepareFrame(frame: EncodedVideoFrame): EncodedVideoFrame {
        if (!frame.keyFrame && hasCachedCodecConfig()) {
            return frame
        }
        updateCodecConfig(frame)
        return frame
    }

    private fun updateCodecConfig(frame: EncodedVideoFrame) {
        val configNals = ArrayList<Pair<Int, ByteArray>>()
        val info = frame.nalInfo
        for (index in 0 until info.nals.size) {
            val nal = info.nals[index]
            val configKey = when (codec) {
                // H.264: 7 = SPS, 8 = PPS
                VideoCodec.H264 -> when (info.types[index]) {
                    7 -> 7
                    8 -> 8
                    else -> null
                }
                // H.265: 32 = VPS, 33 = SPS, 34 = PPS
                VideoCodec.H265 -> when (info.types[index]) {
                    32 -> 32
                    33 -> 33
                    34 -> 34
                    else -> null
                }
            }
            if (configKey != null) {
                configNals.add(configKey to NalUtil.withStartCode(frame.data, nal))
            }
        }
        // The lock is taken only when the frame actually carried parameter sets.
        if (configNals.isNotEmpty()) {
            synchronized(codecConfigLock) {
                configNals.forEach { (type, bytes) ->
                    codecConfigByType[type] = bytes
                }
                // Concatenate parameter sets in NAL type order.
                codecConfigPrefix = codecConfigByType.toSortedMap().values.fold(ByteArray(0)) { acc, bytes ->
                    acc + bytes
                }
            }
        }
    }

    private fun containsCodecConfig(frame: EncodedVideoFrame): Boolean = frame.hasRequiredCodecConfig

    private fun startupNalSummary(frame: EncodedVideoFrame): String = frame.nalInfo.summary(12)

    private fun hasCodecConfigForSync(frame: EncodedVideoFrame): Boolean =
        hasCachedCodecConfig() || frame.hasRequiredCodecConfig

    /**
     * True only when every parameter set type the codec needs is cached; a partial set counts as
     * missing.
     */
    private fun hasCachedCodecConfig(): Boolean = synchronized(codecConfigLock) {
        when (codec) {
            VideoCodec.H264 -> codecConfigByType.containsKey(7) && codecConfigByType.containsKey(8)
            VideoCodec.H265 -> codecConfigByType.containsKey(32) && codecConfigByType.containsKey(33) &&
                codecConfigByType.containsKey(34)
        }
    }

    private fun isSyncFrame(frame: EncodedVideoFrame): Boolean = frame.keyFrame || frame.hasKeyFrameNal

    /**
     * Under strictIdrStartup, only a real key-frame NAL may start hardware decoding, and a
     * keyFrame flag alone is not enough.
     */
    private fun isHardwareStartupSyncFrame(frame: EncodedVideoFrame): Boolean =
        if (hardwarePolicy().strictIdrStartup) frame.hasKeyFrameNal else isSyncFrame(frame)

    /**
     * Only sync frames that lack their own config get the cached prefix. Example: a 40-byte prefix
     * and a 1000-byte frame give a 1040-byte copy marked keyFrame. With an empty cache the frame
     * is returned as is.
     */
    private fun frameWithCachedCodecConfigForFfmpeg(frame: EncodedVideoFrame): EncodedVideoFrame {
        if (!isSyncFrame(frame) && !frame.keyFrame) {
            return frame
        }
        if (frame.hasRequiredCodecConfig) {
            return frame
        }
        // Copied under the lock so the concatenation works on a stable snapshot.
        val config = synchronized(codecConfigLock) { codecConfigPrefix.copyOf() }
        if (config.isEmpty()) {
            return frame
        }
        val data = config + frame.data
        Log.i(
            "GarnelioCodecDiag",
            "ffmpeg.prepend_config codec=$codec configBytes=${config.size} frameBytes=${frame.data.size}"
        )
        return frame.copy(data = data, keyFrame = true)
    }

    /**
     * A frame flagged as key that has no key-frame NAL but does carry a video slice.
     */
    private fun isForcedRecoveryFrame(frame: EncodedVideoFrame): Boolean =
        frame.keyFrame && !frame.hasKeyFrameNal && frame.hasVideoSlice

    /**
     * The software runtime additionally resets its backpressure state when the sync wait ends.
     */
    private fun clearSyncWait(runtime: DecoderRuntimeState) {
        runtime.waitingForSyncFrame = false
        if (runtime === softwareRuntime) {
            softwareRuntime.resetBackpressure()
        }
        runtime.resetSyncWait()
    }

    private fun streamProfile(): DecodeStreamProfile =
        DecodeStreamProfiles.classify(widthHint, heightHint, frameRateHint, highFrameRateFpsHint)

    private fun hardwarePolicy(): HardwareDecodePolicy = HardwareDecodeStrategies.select(streamProfile())

    private fun shouldDeferHardwareStartUntilSyncFrame(): Boolean {
        // When FFmpeg will be chosen for the next start, the hardware deferral policy does not
        // apply.
        if (willPreferFfmpegForNextStart()) {
            return false
        }
        return hardwarePolicy().deferStartUntilSyncFrame
    }

    private fun softwarePolicy(): SoftwareDecodePolicy = SoftwareDecodeStrategies.select(streamProfile())

    private fun runtimeFor(engine: DecoderEngine): DecoderRuntimeState = when (engine) {
        DecoderEngine.HARDWARE -> hardwareRuntime
        DecoderEngine.FFMPEG -> softwareRuntime
    }

    private fun runtimeFor(session: DecoderSession?): DecoderRuntimeState =
        session?.engine?.let { runtimeFor(it) } ?: preferredRuntime()

    /**
     * Picks the runtime the next start would use, based on mode and preferFfmpegInAuto.
     */
    private fun preferredRuntime(): DecoderRuntimeState =
        if (willPreferFfmpegForNextStart()) softwareRuntime else hardwareRuntime

    private fun clearAllRuntimes() {
        hardwareRuntime.clearAll()
        softwareRuntime.clearAll()
    }

    private fun effectiveFrameRate(): Float = streamProfile().effectiveFps

    private fun decoderSelectionProfile(decoderName: String, mime: String = mimeFor(codec)): DecoderSelectionProfile =
        DecoderSelectionProfile(decoderName, mime, widthHint, heightHint, effectiveFrameRate())

    private fun normalizeFrameRate(fps: Float): Float = DecodeStreamProfiles.normalizeFrameRate(fps)

    private fun isHighFrameRate(): Boolean = streamProfile().highFrameRate

    private fun isHighLoadStream(): Boolean = streamProfile().highLoad

    /**
     * Input trimming is tied to the same staleOutputDrop flag as output dropping, and applies only
     * while hardware is the active engine.
     */
    private fun shouldTrimCompressedInput(): Boolean {
        if (activeEngine != DecoderEngine.HARDWARE) {
            return false
        }
        return hardwarePolicy().staleOutputDrop
    }

    private fun shouldDropStaleOutput(): Boolean {
        if (activeEngine != DecoderEngine.HARDWARE) {
            return false
        }
        return hardwarePolicy().staleOutputDrop
    }

    /**
     * FFmpeg is preferred either when forced by mode or when AUTO has been told to prefer it.
     */
    private fun willPreferFfmpegForNextStart(): Boolean =
        mode == DecoderMode.FFMPEG || (mode == DecoderMode.AUTO && preferFfmpegInAuto)

    private fun waitForFfmpegSurfaceReleaseIfNeeded(engine: DecoderEngine) {
        if (engine != DecoderEngine.HARDWARE) {
            return
        }
        val elapsedMs = SystemClock.elapsedRealtime() - lastFfmpegReleaseMs
        if (elapsedMs !in 0L until 0L) {
            return
        }
        val delayMs = 0L - elapsedMs
        Log.i("GarnelioCodecDiag", "delay hardware decoder start ${delayMs}ms for FFmpeg surface handoff")
        runCatching {
            Thread.sleep(delayMs)
        }
    }

    /**
     * Only on devices that isRockchipDevice reports as Rockchip, hardware starts sleep until the
     * shared cooldown deadline. If the sleep is interrupted, the interrupt flag is restored for
     * callers.
     */
    private fun waitForHardwareReleaseCooldownIfNeeded(engine: DecoderEngine, decoderName: String?) {
        if (engine != DecoderEngine.HARDWARE || !HardwareDecodeStrategies.isRockchipDevice()) {
            return
        }
        val nowMs = SystemClock.elapsedRealtime()
        val delayMs = hardwareReleaseCooldownUntilMs.get() - nowMs
        if (delayMs <= 0L) {
            return
        }
        Log.i("GarnelioCodecDiag", "delay hardware decoder start ${delayMs}ms after release decoder=$decoderName")
        runCatching {
            Thread.sleep(delayMs)
        }.onFailure {
            if (it is InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }

    companion object {
        /**
         * A companion field, so the release cooldown deadline is shared by every decoder instance
         * in the process.
         */
        private val hardwareReleaseCooldownUntilMs = AtomicLong(0L)

        /**
         * Maps the codec to the MIME type used as the default in decoderSelectionProfile.
         */
        private fun mimeFor(codec: VideoCodec): String = when (codec) {
            VideoCodec.H264 -> "video/avc"
            VideoCodec.H265 -> "video/hevc"
        }
    }
}
