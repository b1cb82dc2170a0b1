/*
 * Drives one preview's LowLatencyDecoder into a SurfaceLease, claiming the surface's codec
 * connection through SurfaceManager under a per-renderer owner string before decoding into it.
 * bindSurface creates the decoder on first bind and later moves the same decoder to a new lease
 * generation. suspendOutput keeps the decoder, stop discards it, and both give the claim back. A
 * codec change stops the decoder and binds again onto the same lease. Frames pass through a
 * FrameRenderGate first and are dropped while the lease is absent or fails validation.
 */
package com.torbenex.rtsp.render

import android.util.Log
import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.MediaCodecPreviewPriorityCoordinator
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.decoder.FrameRenderGate
import com.torbenex.rtsp.decoder.LowLatencyDecoder
import com.torbenex.rtsp.device.DeviceProfile

/**
 * 单个预览画面的渲染控制器。
 *
 * 每个画面拥有自己的解码控制逻辑。
 *
 * @property name 业务侧预览名称。
 */
class PreviewRenderer(
    private val name: String,
    private val channelId: String,
    private val surfaceManager: SurfaceManager,
    private val frameEpoch: FrameEpoch,
    private val profile: DeviceProfile,
    private val onStatusChanged: ((DecoderStatus) -> Unit)? = null,
    private val onFrameRendered: ((presentationUs: Long, systemNanos: Long) -> Unit)? = null,
    private val tag: String = "PreviewRenderer",
) {
    private var decoder: LowLatencyDecoder? = null
    private var lease: SurfaceLease? = null
    private var codec: VideoCodec = VideoCodec.H264
    /**
     * Defaults apply only until the first bind; bindSurface and updateFormat clamp both dimensions
     * to at least 16.
     */
    private var width: Int = 1920
    private var height: Int = 1080
    /**
     * Clamped to zero or more on bind; updateFormat keeps the previous value unless the new rate
     * is positive.
     */
    private var fps: Float = 0f
    private var mode: DecoderMode = DecoderMode.AUTO
    private val renderGate = FrameRenderGate()

    /**
     * 绑定 Surface。若 generation 未变化，不重启解码器。
     *
     * @return true 表示当前已有解码器；false 表示 Surface 无效或已被占用。
     */
    fun bindSurface(
        newLease: SurfaceLease?,
        codec: VideoCodec,
        width: Int,
        height: Int,
        fps: Float,
        mode: DecoderMode,
    ): Boolean {
        // Format is stored before validation, so even a rejected bind leaves the latest values for
        // a later rebuild.
        this.codec = codec
        this.width = width.coerceAtLeast(16)
        this.height = height.coerceAtLeast(16)
        this.fps = fps.coerceAtLeast(0f)
        this.mode = mode

        // A lease that fails validation tears down the decoder and releases the current claim.
        if (!surfaceManager.validate(newLease)) {
            stop("invalid surface")
            return false
        }
        if (newLease == null) return false

        // Same generation with a live decoder means nothing changed, so it returns without
        // claiming again.
        if (decoder != null && lease?.generation == newLease.generation) {
            return true
        }
        // Claiming happens before the decoder is touched, so a busy surface leaves the existing
        // decoder and lease as they were.
        if (!surfaceManager.claimCodecConnection(newLease, codecOwner())) {
            Log.w(
                tag,
                "preview.bind rejected name=$name gen=${newLease.generation}: codec surface is busy",
            )
            return false
        }

        val previousDecoder = decoder
        val previousLease = lease
        // A decoder left by suspendOutput or an older generation is moved to the new surface
        // instead of being recreated.
        if (previousDecoder != null) {
            val rebound = previousDecoder.rebindSurface(
                newSurface = newLease.surface,
                reason = "renderer=$name gen=${newLease.generation}",
            )
            lease = newLease
            if (previousLease != null && previousLease.generation != newLease.generation) {
                surfaceManager.releaseCodecConnection(previousLease, codecOwner(), "surface rebound")
            }
            // A failed rebind still reports true and keeps the new lease; the decoder is left to
            // restart on its own.
            if (!rebound) {
                Log.w(tag, "preview.bind restart_pending name=$name gen=${newLease.generation}")
            }
            return true
        }

        lease = newLease
        decoder = LowLatencyDecoder(
            surface = newLease.surface,
            codec = codec,
            frameEpoch = frameEpoch,
            profile = profile,
            initialWidth = this.width,
            initialHeight = this.height,
            initialFps = this.fps,
            initialMode = mode,
            onStatusChanged = onStatusChanged,
            onFrameRendered = onFrameRendered,
            tag = "$tag-$name",
            lifecycleRole = MediaCodecPreviewPriorityCoordinator.previewRole(channelId, name),
        ).also { it.start() }
        Log.i(tag, "preview.bind name=$name gen=${newLease.generation} size=${this.width}x${this.height}")
        return true
    }

    /** 切换解码模式。 */
    fun setMode(newMode: DecoderMode) {
        mode = newMode
        decoder?.setMode(newMode)
    }

    /**
     * 更新视频格式；编码格式变化时重建解码器，否则只更新解码参数。
     */
    fun updateFormat(codec: VideoCodec, width: Int, height: Int, fps: Float) {
        val codecChanged = codec != this.codec
        this.codec = codec
        this.width = width.coerceAtLeast(16)
        this.height = height.coerceAtLeast(16)
        if (fps > 0f) this.fps = fps
        // For example, H264 to another codec with a live decoder forces a full rebuild; with no
        // decoder, the new codec is only stored for the next bind.
        if (codecChanged && decoder != null) {
            restartDecoderForCodecChange()
            return
        }
        decoder?.updateVideoParameters(this.width, this.height, this.fps)
    }

    fun setMaxRenderedFrameRate(maxFrameRate: Int) {
        renderGate.setMaxFrameRate(maxFrameRate)
        Log.i(tag, "preview.render_limit name=$name fps=$maxFrameRate")
    }

    fun onFrame(frame: EpochFrame) {
        val currentLease = lease
        // Frames are discarded while output is suspended, since suspendOutput clears the lease.
        if (currentLease == null || !surfaceManager.validate(currentLease)) return
        // Only the payload is replaced by the gate's result; the rest of the EpochFrame is kept by
        // copy.
        decoder?.queueFrame(frame.copy(frame = renderGate.apply(frame.frame)))
    }

    fun flush(reason: String) = decoder?.flush(reason) ?: Unit

    fun restart(reason: String) = decoder?.restart(reason) ?: Unit

    /**
     * 暂停输出并释放 Surface 的编解码器占用，解码器本身保留。
     */
    fun suspendOutput(reason: String) {
        val oldLease = lease
        // The lease is cleared but the decoder is kept, so the next bindSurface goes through the
        // rebind path.
        lease = null
        decoder?.suspendOutput(reason)
        surfaceManager.releaseCodecConnection(oldLease, codecOwner(), reason)
        Log.i(tag, "preview.suspend name=$name reason=$reason")
    }

    fun stop(reason: String) {
        val oldLease = lease
        decoder?.stop()
        decoder = null
        lease = null
        surfaceManager.releaseCodecConnection(oldLease, codecOwner(), reason)
        Log.i(tag, "preview.stop name=$name reason=$reason")
    }

    private fun restartDecoderForCodecChange() {
        val oldLease = lease
        // The claim is released before bindSurface claims the same lease again; if that lease no
        // longer validates, no decoder exists until the next bind.
        decoder?.stop()
        decoder = null
        surfaceManager.releaseCodecConnection(oldLease, codecOwner(), "codec changed")
        lease = null
        if (oldLease != null && surfaceManager.validate(oldLease)) {
            bindSurface(oldLease, codec, width, height, fps, mode)
        }
        Log.i(tag, "preview.codec_changed name=$name codec=$codec size=${width}x$height")
    }

    /**
     * Claim and release must pass the same owner string for this renderer.
     */
    private fun codecOwner(): String = "preview-$name"

    /**
     * False when there is no decoder.
     */
    val outputWarmingUp: Boolean
        get() = decoder?.currentStatus?.outputWarmingUp == true
}
