/*
 * Builds and tears down the MediaCodec video decoding path that renders an H.264 or H.265 stream
 * onto a Surface. Candidate codecs pass through isUsableDecoder, which rejects non-hardware,
 * secure and tunneled codecs and, in AUTO, quarantined ones. The size and rate hints are then
 * checked by supportsCurrentVideoFormat, with a size-only fallback for streams up to 1080p60.
 * buildMediaFormat combines those hints with the parameter sets cached in codecConfigByType under
 * codecConfigLock. releaseSession moves decoderLifecycleState to RELEASING and then IDLE, frees
 * the codec or FFmpeg decoder, and records failures and cooldowns with CodecSelectionPolicy.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.hardware.HardwareFrameIo
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt

/**
 * widthHint and heightHint drive the format size, the capability checks and maxInputSize. mode
 * decides whether AUTO-only quarantine skips apply.
 */
class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    @Volatile private var widthHint: Int,
    @Volatile private var heightHint: Int,
    @Volatile private var mode: DecoderMode
) {
    companion object {
        private const val TAG = "GarnelioCodecDiag"
        /**
         * These keys are NAL unit types from the H.264 and H.265 standards, used to index
         * parameter sets in codecConfigByType.
         */
        private const val CSD_TYPE_H264_SPS = 7
        private const val CSD_TYPE_H264_PPS = 8
        private const val CSD_TYPE_H265_VPS = 32
        private const val CSD_TYPE_H265_SPS = 33
        private const val CSD_TYPE_H265_PPS = 34

        private fun mimeFor(codec: VideoCodec): String {
            return when (codec) {
                VideoCodec.H264 -> "video/avc"
                VideoCodec.H265 -> "video/hevc"
            }
        }
    }

    private var decoder: MediaCodec? = null
    /**
     * Reset to false only after a successful clear, so a failed clear leaves it set and a later
     * clear tries again.
     */
    private var appliedHardwareSurfaceFrameRateHint: Boolean = false
    @Volatile private var lastFfmpegReleaseMs: Long = 0L
    @Volatile private var activeEngine: DecoderEngine? = null
    @Volatile private var activeDecoderName: String? = null
    /**
     * Guards codecConfigByType, which is copied under this lock before any format is built.
     */
    private val codecConfigLock = Any()
    private val codecConfigByType = linkedMapOf<Int, ByteArray>()
    private val hardwareFrameIo: HardwareFrameIo = HardwareFrameIo()
    /**
     * Only set here to RELEASING and then IDLE around a release; a release never leaves the state
     * at RELEASING.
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

    private fun clearHardwareSurfaceFrameRateHint(reason: String) {
        // Surface.setFrameRate exists only from API 30, and a rate of 0 removes the earlier
        // frame-rate preference.
        if (!appliedHardwareSurfaceFrameRateHint || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        runCatching {
            surface.setFrameRate(0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
        }.onSuccess {
            appliedHardwareSurfaceFrameRateHint = false
            Log.i(TAG, "surface.frame_rate_hint cleared reason=$reason")
        }.onFailure { error ->
            Log.w(TAG, "surface.frame_rate_hint clear failed reason=$reason: ${error.message}")
        }
    }

    private fun isUsableDecoder(info: MediaCodecInfo, mime: String, engineOverride: DecoderEngine?): Boolean {
        val name = info.name.lowercase(Locale.US)
        if (!CodecSelectionPolicy.isHardwareCodec(info)) {
            Log.i(TAG, "decoder.skip codec=${info.name} mime=$mime reason=system software decoder disabled")
            return false
        }
        // Quarantine skips apply only when mode is AUTO and the caller has not forced HARDWARE, so
        // a manual hardware request still reaches quarantined codecs.
        val autoSelection = mode == DecoderMode.AUTO && engineOverride != DecoderEngine.HARDWARE
        val selectionProfile = decoderSelectionProfile(info.name, mime)
        if (autoSelection && CodecSelectionPolicy.shouldSkipDecoderInAuto(selectionProfile)) {
            Log.w(TAG, "skip quarantined decoder ${info.name} for $mime in AUTO; manual HARDWARE mode still tries it, quarantine=${CodecSelectionPolicy.quarantineSummary(selectionProfile)}")
            return false
        }
        if (CodecSelectionPolicy.shouldSkipSoftwareAlias(info.name)) {
            Log.w(TAG, "skip Android software alias decoder ${info.name} on known-bad Rockchip build; prefer direct c2.android.* codec to avoid alias init hang")
            return false
        }
        // Matching runs on the lowercased name; the contains check already covers the endsWith
        // case.
        if (name.contains(".secure") || name.endsWith(".secure")) return false
        if (name.contains(".tunnel") || name.contains(".tunneled")) return false
        // An unreadable capabilities entry counts as usable here, unlike
        // supportsCurrentVideoFormat, which rejects the same case.
        val capabilities = runCatching { info.getCapabilitiesForType(mime) }.getOrNull() ?: return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Decoders that require secure playback are excluded.
            if (capabilities.isFeatureRequired(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) return false
        }
        return true
    }

    /**
     * Dimensions are clamped to at least 16, so 0x0 hints are checked as 16x16. A portrait
     * 1080x1920 stream that fails as given is retried as 1920x1080.
     */
    private fun supportsCurrentVideoFormat(info: MediaCodecInfo, mime: String): Boolean {
        val capabilities = runCatching { info.getCapabilitiesForType(mime) }.getOrNull() ?: return false
        val videoCapabilities = capabilities.videoCapabilities ?: return true
        val width = widthHint.coerceAtLeast(16)
        val height = heightHint.coerceAtLeast(16)
        val fps = effectiveFrameRate()
        val direct = runCatching {
            videoCapabilities.areSizeAndRateSupported(width, height, fps.toDouble())
        }.getOrDefault(false)
        if (direct) return true
        return runCatching {
            videoCapabilities.areSizeAndRateSupported(height, width, fps.toDouble())
        }.getOrDefault(false)
    }

    /**
     * Fallback for codecs whose advertised rate limits reject the stream. For example, 1920x1080
     * at 60 fps is accepted when the size alone is supported, while 2560x1440 or 90 fps is
     * refused.
     */
    private fun shouldTryHardwareDespiteRateCapability(info: MediaCodecInfo, mime: String): Boolean {
        val capabilities = runCatching { info.getCapabilitiesForType(mime) }.getOrNull() ?: return false
        val videoCapabilities = capabilities.videoCapabilities ?: return true
        val width = widthHint.coerceAtLeast(16)
        val height = heightHint.coerceAtLeast(16)
        val fps = effectiveFrameRate()
        // 60.5 leaves a small tolerance above nominal 60 fps rates.
        if (!isStandardFullHdOrBelow(width, height) || fps > 60.5f) return false
        return runCatching {
            videoCapabilities.isSizeSupported(width, height) ||
                videoCapabilities.isSizeSupported(height, width)
        }.getOrDefault(false)
    }

    private fun isStandardFullHdOrBelow(width: Int, height: Int): Boolean {
        val longSide = maxOf(width, height)
        val shortSide = minOf(width, height)
        // 1088 admits 1080-line video whose coded height is padded to a multiple of 16.
        return longSide <= 1920 && shortSide <= 1088
    }

    /**
     * With includeTuning false the format carries only the size, the input buffer limit and the
     * parameter sets. This gives a plain format alongside the tuned one.
     */
    private fun buildMediaFormat(
        engine: DecoderEngine? = null,
        includeTuning: Boolean = true
    ): MediaFormat {
        val format = MediaFormat.createVideoFormat(mimeFor(codec), widthHint, heightHint)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize())
        setCodecSpecificData(format)
        val targetFps = effectiveFrameRate()
        val policy = hardwarePolicy()
        if (includeTuning && policy.frameRateTuning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            format.setFloat(MediaFormat.KEY_FRAME_RATE, targetFps)
        }
        // Low-latency mode is requested only for the hardware engine and only on API 30 or later.
        if (includeTuning && engine == DecoderEngine.HARDWARE && policy.lowLatencyTuning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1)
        }
        if (includeTuning && policy.operatingRateTuning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Priority 0 asks for realtime decoding.
            format.setInteger(MediaFormat.KEY_PRIORITY, 0)
            // Hardware uses the policy's fixed operating rate; other engines use the rounded frame
            // rate, e.g. 29.97 becomes 30, and the result is clamped to 1..120.
            val operatingRate = if (engine == DecoderEngine.HARDWARE) policy.operatingRate else targetFps.roundToInt()
            format.setInteger(MediaFormat.KEY_OPERATING_RATE, operatingRate.coerceIn(1, 120))
        }
        return format
    }

    /**
     * Sizes one raw 4:2:0 frame at 1.5 bytes per pixel, using Long arithmetic to avoid overflow,
     * with a 1 MiB floor. For example, 1920x1080 gives 3110400, while 640x480 gives 460800 and is
     * raised to 1048576.
     */
    private fun maxInputSize(): Int {
        val pixels = widthHint.toLong() * heightHint.toLong()
        return (pixels * 3L / 2L)
            .coerceAtLeast(1024L * 1024L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    private fun setCodecSpecificData(format: MediaFormat) {
        // Copying under the lock lets the format be filled without holding it. If any required
        // parameter set is missing, no csd buffer is set at all.
        val config = synchronized(codecConfigLock) { codecConfigByType.toSortedMap().toMap() }
        if (config.isEmpty()) return
        when (codec) {
            VideoCodec.H264 -> {
                val sps = config[CSD_TYPE_H264_SPS] ?: return
                val pps = config[CSD_TYPE_H264_PPS] ?: return
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps))
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps))
            }
            VideoCodec.H265 -> {
                val vps = config[CSD_TYPE_H265_VPS] ?: return
                val sps = config[CSD_TYPE_H265_SPS] ?: return
                val pps = config[CSD_TYPE_H265_PPS] ?: return
                // HEVC expects VPS, SPS and PPS concatenated into a single csd-0 buffer.
                val hvcc = listOf(vps, sps, pps).fold(ByteArray(0)) { acc, part -> acc + part }
                format.setByteBuffer("csd-0", ByteBuffer.wrap(hvcc))
            }
        }
    }

    private fun classifyDecoder(info: MediaCodecInfo): DecoderEngine {
        return if (CodecSelectionPolicy.isHardwareCodec(info)) DecoderEngine.HARDWARE else DecoderEngine.FFMPEG
    }

    /**
     * A null session returns at once without touching the lifecycle state. Otherwise both the
     * codec and the FFmpeg branches run when present, and the state always returns to IDLE.
     */
    private fun releaseSession(session: DecoderSession?, reason: String) {
        session ?: return
        decoderLifecycleState.set(DecoderLifecycleState.RELEASING)
        val releaseStartedMs = SystemClock.elapsedRealtime()
        Log.i(TAG, "decoder.state releasing engine=${session.engine} decoder=${session.name} reason=$reason surface=${surfaceIdentity()} surfaceValid=${surface.isValid}")
        clearHardwareSurfaceFrameRateHint("release session=${session.name}")
        resetHardwareOutputCadence()
        val sessionCodec = session.codec
        if (sessionCodec != null) {
            val codecInstance: MediaCodec = sessionCodec
            val sessionProfile = decoderSelectionProfile(session.name)
            val releaseResult = runCatching {
                // stop and release are each wrapped in runCatching inside the lambdas, so their
                // exceptions do not escape through the gate.
                mediaCodecCreateGate.releaseStartedCodec(
                    codec = codecInstance,
                    decoderName = session.name,
                    attemptId = session.attemptId,
                    generation = session.generation,
                    active = true,
                    reason = reason,
                    stopCodec = { codecToStop -> runCatching { codecToStop.stop() } },
                    releaseCodec = { codecToRelease -> runCatching { codecToRelease.release() } },
                    startedAtMs = session.startedAtMs
                )
            }
            // getOrDefault only supplies true when the gate threw, and the next line then forces
            // false, so any exception counts as a failed release.
            var releaseSucceeded = releaseResult.getOrDefault(true)
            releaseResult.exceptionOrNull()?.let { error ->
                releaseSucceeded = false
                Log.w(TAG, "hardware.release failed decoder=${session.name}: ${codecFailureDetails(error)}")
            }
            // A failed release is recorded as RELEASE_TIMEOUT against this codec's profile and
            // triggers the lifecycle fallback.
            if (!releaseSucceeded) {
                CodecSelectionPolicy.recordDecoderFailure(
                    selectionProfile = sessionProfile,
                    failureType = DecoderFailureType.RELEASE_TIMEOUT,
                    reason = reason
                )
                markHardwareLifecycleFailureFallback(session.name, reason)
            }
            CodecSelectionPolicy.clearHardwareCodecActive(sessionProfile)
            // The 800 ms cooldown is applied after every codec release, whether it succeeded or
            // not.
            markHardwareLifecycleCooldown(session.name, reason, 800L)
            // The identity check keeps a newer decoder that replaced this one from being cleared.
            if (decoder === codecInstance) {
                decoder = null
            }
            hardwareFrameIo.resetRenderTiming()
            Log.i(TAG, "hardware.release complete decoder=${session.name} attemptId=${session.attemptId} generation=${session.generation}")
        }
        val sessionFfmpeg = session.ffmpeg
        if (sessionFfmpeg != null) {
            val ffmpegDecoder: FfmpegNativeDecoder = sessionFfmpeg
            val closeStartedMs = SystemClock.elapsedRealtime()
            runCatching { ffmpegDecoder.close() }
                .onFailure { error -> Log.w(TAG, "ffmpeg.close failed decoder=${session.name}: ${error.message}", error) }
            val closeElapsedMs = SystemClock.elapsedRealtime() - closeStartedMs
            // The timestamp is updated even when close throws, so it marks the end of every FFmpeg
            // release attempt.
            lastFfmpegReleaseMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "ffmpeg.release complete decoder=${session.name} closeMs=$closeElapsedMs surface=${surfaceIdentity()} surfaceValid=${surface.isValid}")
        }
        runtimeFor(session).clearAll()
        activeEngine = null
        activeDecoderName = null
        decoderLifecycleState.set(DecoderLifecycleState.IDLE)
        Log.i(TAG, "decoder.state idle after release engine=${session.engine} decoder=${session.name} elapsed=${SystemClock.elapsedRealtime() - releaseStartedMs}ms reason=$reason")
    }

}
