/*
 * Decodes frames for recording into a given surface with a single LowLatencyDecoder forced to
 * hardware mode and a wrapped device profile. start always stops any earlier decoder first, and
 * frames arriving before start or after stop are dropped.
 */
package com.torbenex.rtsp.render

import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.decoder.LowLatencyDecoder
import com.torbenex.rtsp.device.DeviceProfile

/**
 * 录制用的视频渲染器。
 *
 * 该解码器强制使用硬解。
 */
class RecorderRenderer(
    private val frameEpoch: FrameEpoch,
    private val profile: DeviceProfile,
) {
    private var decoder: LowLatencyDecoder? = null
    private val recorderProfile = RecorderDecodeProfile(profile)

    fun start(lease: SurfaceLease, codec: VideoCodec, width: Int, height: Int, fps: Float) {
        // Calling start again replaces the decoder instead of reusing it.
        stop("restart")
        decoder = LowLatencyDecoder(
            surface = lease.surface,
            codec = codec,
            frameEpoch = frameEpoch,
            profile = recorderProfile,
            initialWidth = width,
            initialHeight = height,
            initialFps = fps,
            initialMode = DecoderMode.HARDWARE,
            onStatusChanged = null,
            tag = "RecorderRenderer",
        ).also { it.start() }
    }

    fun onFrame(frame: EpochFrame) {
        // No render gate here, so every frame is queued.
        decoder?.queueFrame(frame)
    }

    fun flush(reason: String) = decoder?.flush(reason) ?: Unit

    fun stop(reason: String) {
        decoder?.stop()
        decoder = null
    }

    /**
     * Members not overridden come from the delegate. For example, a 2000 ms cooldown becomes 5000,
     * while 8000 stays 8000.
     */
    private class RecorderDecodeProfile(
        private val delegate: DeviceProfile,
    ) : DeviceProfile by delegate {
        override val name: String = delegate.name + "-Recorder"
        /** 录制不使用低延迟优先级。 */
        override val lowLatencyPriority: Boolean = false
        /** 录制使用短有界队列。 */
        override val compressedQueueSize: Int = 2
        /** 重启冷却时间至少 5 秒。 */
        override val decoderRestartCooldownMs: Long = delegate.decoderRestartCooldownMs.coerceAtLeast(5_000L)
    }
}
