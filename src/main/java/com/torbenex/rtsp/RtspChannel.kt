/*
 * Wraps a single PlayerEngine for one RTSP URL and forwards playback, decoder-mode, recording,
 * watermark, shared or mirrored preview and raw-stream calls to it. The engine is built when the
 * channel is constructed and lives as long as the channel. Every property reads from the engine on
 * each access, and every callback property is stored on the engine, so this class keeps no copy of
 * that state. Only stop adds behavior of its own: it moves engine.stop onto a background thread
 * and uses an atomic flag so overlapping calls don't launch a second thread.
 */
package com.torbenex.rtsp

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import com.torbenex.rtsp.core.PlayerEngine
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单路 RTSP 通道，底层通过 PlayerEngine 播放。
 *
 * 支持运行时切换解码模式。
 */
class RtspChannel(
    val channelId: String,
    private val url: String,
    surface: android.view.Surface?,
    private val transport: RtspNativeBridge.Transport = RtspNativeBridge.Transport.TCP,
    private val defaultCodec: VideoCodec = VideoCodec.H264,
    widthHint: Int = 1920,
    heightHint: Int = 1080,
    initialDecoderMode: DecoderMode = DecoderMode.AUTO,
    context: Context? = null
) {
    companion object {
        private const val TAG = "RtspChannel"
    }

    /**
     * Built from the constructor arguments; surface, the size hints, initialDecoderMode and
     * context go only to the engine and are not kept as fields here.
     */
    private val engine = PlayerEngine(
        channelId = channelId,
        url = url,
        initialSurface = surface,
        transport = transport,
        defaultCodec = defaultCodec,
        widthHint = widthHint,
        heightHint = heightHint,
        initialDecoderMode = initialDecoderMode,
        context = context
    )

    /**
     * True while a background stop thread is running; it is cleared in finally, so the next stop
     * call can launch a new thread even after engine.stop threw.
     */
    private val stopping = AtomicBoolean(false)

    /**
     * These getters hold no cache, so two reads in a row can differ if the engine updates its
     * stream info between them.
     */
    val streamWidth: Int get() = engine.streamWidth
    val streamHeight: Int get() = engine.streamHeight
    val streamFps: Float get() = engine.streamFps
    val streamBitrateKbps: Int get() = engine.streamBitrateKbps
    val streamInfoReady: Boolean get() = engine.streamInfoReady

    val isStreamInterrupted: Boolean get() = engine.isStreamInterrupted()
    val decoderStatus: DecoderStatus? get() = engine.decoderStatus
    val sharedPreviewStatus: SharedPreviewStatus get() = engine.sharedPreviewStatus
    /**
     * The setter goes through engine.setDecoderMode instead of assigning a field, so a read right
     * after a write returns whatever engine.decoderMode then reports.
     */
    var decoderMode: DecoderMode
        get() = engine.decoderMode
        set(value) { engine.setDecoderMode(value) }

    val streamCodec: VideoCodec get() = engine.streamCodec

    /**
     * Assigning any of these callback properties replaces the engine's callback, and assigning
     * null stores null on the engine.
     */
    var onStreamInfoChanged: ((Int, Int, Float, Int) -> Unit)?
        get() = engine.onStreamInfoChanged
        set(value) { engine.onStreamInfoChanged = value }

    var onDecoderStatusChanged: ((DecoderStatus) -> Unit)?
        get() = engine.onDecoderStatusChanged
        set(value) { engine.onDecoderStatusChanged = value }

    var onReconnecting: ((String) -> Unit)?
        get() = engine.onReconnecting
        set(value) { engine.onReconnecting = value }

    var onSharedPreviewChanged: ((Boolean) -> Unit)?
        get() = engine.onSharedPreviewChanged
        set(value) { engine.onSharedPreviewChanged = value }

    var onSharedPreviewStatusChanged: ((SharedPreviewStatus) -> Unit)?
        get() = engine.onSharedPreviewStatusChanged
        set(value) { engine.onSharedPreviewStatusChanged = value }

    fun start() {
        engine.start()
    }

    fun stop() {
        // Only the caller that flips false to true goes on; a second stop() during a running stop
        // returns at once, without waiting for the first to finish.
        if (!stopping.compareAndSet(false, true)) return
        // engine.stop runs off the caller's thread, so stop() returns before the engine has
        // stopped and gives the caller no completion signal.
        val thread = Thread({
            try {
                engine.stop()
            } catch (error: Throwable) {
                // Every Throwable, Errors included, is only logged, so a failed stop is never
                // reported to the caller.
                Log.w(TAG, "[$channelId] async stop failed", error)
            } finally {
                stopping.set(false)
            }
        }, "garnelio-channel-stop-$channelId")
        // As a daemon thread, an unfinished stop does not keep the JVM alive.
        thread.isDaemon = true
        thread.start()
    }

    fun updatePreviewSurface(surface: android.view.Surface?) {
        engine.updatePreviewSurface(surface)
    }

    fun updateOverlaySurface(surface: android.view.Surface?) {
        engine.updateOverlaySurface(surface)
    }

    fun restartRtspSessionForRecovery(reason: String): Boolean {
        return engine.restartRtspSessionForRecovery(reason)
    }

    fun startRecording(
        context: Context,
        file: File,
        spec: WatermarkSpec = WatermarkSpec.NONE,
        allowResolutionDowngrade: Boolean = false,
        outputFormat: RtspWatermarkRecorder.OutputFormat = RtspWatermarkRecorder.OutputFormat.MP4,
        onDurationChangedMs: ((Long) -> Unit)? = null,
        frameRateMode: RecordingFrameRateMode = RecordingFrameRateMode.FPS_25,
        segmentSizeGb: Double = 0.0,
        encoderMode: RecordingEncoderMode = RecordingEncoderMode.DEFAULT,
        decodeMode: RecordingDecodeMode = RecordingDecodeMode.HARDWARE,
        onSafetyStopped: ((String) -> Unit)? = null
    ) {
        // Arguments are passed by position, so this order has to match the engine's parameter
        // order.
        engine.startRecording(context, file, spec, allowResolutionDowngrade, outputFormat, onDurationChangedMs, frameRateMode, segmentSizeGb, encoderMode, decodeMode, onSafetyStopped)
    }

    fun stopRecordings() {
        engine.stopRecordings()
    }

    fun pauseRecording() {
        engine.pauseRecording()
    }

    fun resumeRecording() {
        engine.resumeRecording()
    }

    fun updateWatermarkSpec(spec: WatermarkSpec) {
        engine.updateWatermarkSpec(spec)
    }

    fun attachSharedPreviewSurface(surface: android.view.Surface, frameRate: Int = 0, withWatermark: Boolean = true): Boolean {
        return engine.attachSharedPreviewSurface(surface, frameRate, withWatermark)
    }

    fun detachSharedPreviewSurface(surface: android.view.Surface) {
        engine.detachSharedPreviewSurface(surface)
    }

    /**
     * The Display variants simply call the Preview variants, so both names behave the same,
     * including frameRate defaulting to 0.
     */
    fun attachSharedDisplaySurface(surface: android.view.Surface, frameRate: Int = 0, withWatermark: Boolean = true): Boolean {
        return attachSharedPreviewSurface(surface, frameRate, withWatermark)
    }

    fun detachSharedDisplaySurface(surface: android.view.Surface) {
        detachSharedPreviewSurface(surface)
    }

    /**
     * Unlike the shared variants, these take SurfaceView objects and forward to the engine's
     * mirrored-preview methods.
     */
    fun attachMirroredDisplaySurface(sourceView: SurfaceView, targetView: SurfaceView): Boolean {
        return engine.attachMirroredPreviewSurface(sourceView, targetView)
    }

    fun detachMirroredDisplaySurface(targetView: SurfaceView) {
        engine.detachMirroredPreviewSurface(targetView)
    }

    /**
     * These are internal, so only code in the same module can add or remove encoded-frame
     * listeners or seed a pusher.
     */
    internal fun addEncodedFrameListener(listener: RawStreamListener) {
        engine.addEncodedFrameListener(listener)
    }

    internal fun removeEncodedFrameListener(listener: RawStreamListener) {
        engine.removeEncodedFrameListener(listener)
    }

    internal fun seedWatermarkPusher(pusher: WatermarkRtspPusher, label: String) {
        engine.seedWatermarkPusher(pusher, label)
    }

    fun addWatermarkedRawStreamListener(listener: RawStreamListener) {
        engine.addWatermarkedRawStreamListener(listener)
    }

    fun removeWatermarkedRawStreamListener(listener: RawStreamListener) {
        engine.removeWatermarkedRawStreamListener(listener)
    }

    /**
     * The default spec labels the watermark as "RTSP " followed by channelId, and the default
     * outputCodec is read from streamCodec when the call is made.
     */
    fun startWatermarkRawStreamCallback(
        context: Context,
        spec: WatermarkSpec = WatermarkSpec("RTSP $channelId"),
        outputCodec: VideoCodec = streamCodec
    ) {
        // context 与 outputCodec 当前未使用：只更新水印配置并启动回调。
        engine.updateWatermarkSpec(spec)
        // The spec is applied first, so the engine already holds it when the callback starts.
        engine.startWatermarkRawStreamCallback()
    }

    fun stopWatermarkRawStreamCallback() {
        engine.stopWatermarkRawStreamCallback()
    }

    fun isWatermarkRawStreamCallbackRunning(): Boolean {
        return engine.isWatermarkRawStreamCallbackRunning()
    }

    /**
     * The outcome arrives only through onResult as a Boolean and a String, not as a return value.
     */
    fun captureWatermarkScreenshot(outputFile: File, onResult: (Boolean, String) -> Unit) {
        engine.captureWatermarkScreenshot(outputFile, onResult)
    }

    fun recommendedWatermarkOutputSize(): DeviceCodecCapability.VideoSize {
        return engine.recommendedWatermarkOutputSize()
    }
}
