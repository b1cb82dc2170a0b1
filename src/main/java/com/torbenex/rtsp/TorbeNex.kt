/*
 * Exposes the library to host apps: TorbeNex instances, created only through the companion
 * factories, build Channel objects, and most Channel calls, properties and callbacks forward to
 * the internal RtspChannel it wraps. A Channel keeps one piece of state of its own, a lazily
 * created RtspPushController that republishes the channel as a local RTSP stream and is stopped
 * whenever the channel stops. Recording and screenshot entry points call
 * RtspPackageGuard.ensureAuthorized before delegating, while the server and frame-push methods
 * call RtspNativeBridge directly and use no channel.
 */
package com.torbenex.rtsp

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.view.SurfaceView
import com.torbenex.nativebridge.RtspPackageGuard
import java.io.File

/**
 * Public facade for host apps to create decoding channels and call the player APIs.
 */
class TorbeNex private constructor() {
    /**
     * The constructor is internal, so host apps get a Channel only from createChannel; rtspChannel
     * stays internal so code in this module, such as captureWatermarkScreenshot, can reach it.
     */
    class Channel internal constructor(
        internal val rtspChannel: RtspChannel,
    ) {
        fun start() = rtspChannel.start()
        /**
         * The push controller is stopped before the channel it was started from; if no push was
         * ever started, only the channel stops.
         */
        fun stop() {
            stopRtspPush()
            rtspChannel.stop()
        }
        fun setDecoderMode(mode: DecoderMode) { rtspChannel.decoderMode = mode }
        fun getDecoderMode(): DecoderMode = rtspChannel.decoderMode

        fun updatePreviewSurface(surface: Surface?) = rtspChannel.updatePreviewSurface(surface)
        fun restartRtspSessionForRecovery(reason: String): Boolean = rtspChannel.restartRtspSessionForRecovery(reason)

        fun startRecording(
            context: Context,
            outputFile: File,
            watermarkSpec: WatermarkSpec = WatermarkSpec.NONE,
            allowResolutionDowngrade: Boolean = false,
            outputFormat: RtspWatermarkRecorder.OutputFormat =
                RtspWatermarkRecorder.OutputFormat.MP4,
            onDurationProgress: ((Long) -> Unit)? = null,
            frameRateMode: RecordingFrameRateMode = RecordingFrameRateMode.FPS_25,
            segmentSizeGb: Double = 0.0,
            encoderMode: RecordingEncoderMode = RecordingEncoderMode.DEFAULT,
            decodeMode: RecordingDecodeMode = RecordingDecodeMode.HARDWARE,
            onSafetyStopped: ((String) -> Unit)? = null,
        ) {
            // If this call does not return normally, the channel's recorder is never invoked.
            RtspPackageGuard.ensureAuthorized(context)
            rtspChannel.startRecording(
                context,
                outputFile,
                watermarkSpec,
                allowResolutionDowngrade,
                outputFormat,
                onDurationProgress,
                frameRateMode,
                segmentSizeGb,
                encoderMode,
                decodeMode,
                onSafetyStopped,
            )
        }

        fun stopAllRecordings() = rtspChannel.stopRecordings()
        fun pauseRecording() = rtspChannel.pauseRecording()
        fun resumeRecording() = rtspChannel.resumeRecording()

        fun updateWatermarkSpec(spec: WatermarkSpec) = rtspChannel.updateWatermarkSpec(spec)

        fun attachSharedPreviewSurface(surface: Surface, frameRate: Int = 0, withWatermark: Boolean = true): Boolean =
            rtspChannel.attachSharedPreviewSurface(surface, frameRate, withWatermark)

        fun detachSharedPreviewSurface(surface: Surface) = rtspChannel.detachSharedPreviewSurface(surface)

        fun attachSharedDisplaySurface(surface: Surface, frameRate: Int = 0, withWatermark: Boolean = true): Boolean =
            rtspChannel.attachSharedDisplaySurface(surface, frameRate, withWatermark)

        fun detachSharedDisplaySurface(surface: Surface) = rtspChannel.detachSharedDisplaySurface(surface)

        fun attachMirroredDisplaySurface(sourceView: SurfaceView, targetView: SurfaceView): Boolean =
            rtspChannel.attachMirroredDisplaySurface(sourceView, targetView)

        fun detachMirroredDisplaySurface(targetView: SurfaceView) = rtspChannel.detachMirroredDisplaySurface(targetView)

        /**
         * 把本通道重推为本地 RTSP 流，可按 [spec] 加水印。
         *
         * 同一个 [Channel] 复用一个共享 [RtspPushController]：再次调用会先停掉旧的推流再启动新的，
         * 不会重复创建 controller。
         */
        fun startRtspPush(context: Context, port: Int = 8554, spec: WatermarkSpec = WatermarkSpec.NONE): List<RtspPushController.StartedStream> {
            // The port and context are used only on the first call; later calls reuse the stored
            // controller, whatever port they pass.
            val controller = rtspPushController ?: RtspPushController(context.applicationContext, port).also { rtspPushController = it }
            // 再次调用时先 stop() 旧流，再用新 spec start()。
            controller.stop()
            // Only this channel is handed to the controller, so the returned list describes
            // streams for this one source.
            return controller.start(listOf(rtspChannel), spec)
        }

        /** 实时更新推流的水印配置。 */
        fun updateRtspPushWatermarkSpec(spec: WatermarkSpec) {
            // Does nothing before the first startRtspPush, because the controller does not exist
            // yet.
            rtspPushController?.updateWatermarkSpec(spec)
        }

        /** 停掉这个通道主动发起的 RTSP 推流（不影响用来拉流的 RtspChannel）。 */
        fun stopRtspPush() {
            // Leaves the controller in place, so a later startRtspPush reuses it.
            rtspPushController?.stop()
        }

        /**
         * False when no controller has been created, and otherwise whatever the controller
         * reports.
         */
        val isRtspPushRunning: Boolean
            get() = rtspPushController?.isRunning() == true

        // Stream metadata is owned by RtspChannel and exposed here for host apps that hold a Channel.
        val streamWidth: Int get() = rtspChannel.streamWidth
        val streamHeight: Int get() = rtspChannel.streamHeight
        val streamFps: Float get() = rtspChannel.streamFps
        /**
         * Converted with toLong(), while onStreamInfoChanged reports the bitrate as an Int.
         */
        val streamBitrateKbps: Long get() = rtspChannel.streamBitrateKbps.toLong()
        val streamInfoReady: Boolean get() = rtspChannel.streamInfoReady
        val isStreamInterrupted: Boolean get() = rtspChannel.isStreamInterrupted
        fun getDecoderStatus(): DecoderStatus? = rtspChannel.decoderStatus
        /**
         * Renaming the getter keeps it from clashing on the JVM with the explicit
         * getDecoderStatus() function, so Java callers see both decoderStatus() and
         * getDecoderStatus().
         */
        @get:JvmName("decoderStatus")
        val decoderStatus: DecoderStatus? get() = getDecoderStatus()
        fun getSharedPreviewStatus(): SharedPreviewStatus = rtspChannel.sharedPreviewStatus
        fun getStreamCodec(): VideoCodec? = rtspChannel.streamCodec
        fun getRecommendedWatermarkOutputSize(): DeviceCodecCapability.VideoSize =
            rtspChannel.recommendedWatermarkOutputSize()
        /**
         * The getter and setter are both named onStreamInfoChanged for Java, split by arity, so
         * they do not clash with the explicit get and set functions; the callback lives on the
         * RtspChannel, and setting it replaces any earlier one.
         */
        @get:JvmName("onStreamInfoChanged") @set:JvmName("onStreamInfoChanged")
        var onStreamInfoChanged: ((width: Int, height: Int, fps: Float, bitrateKbps: Int) -> Unit)?
            get() = getOnStreamInfoChanged()
            set(value) = setOnStreamInfoChanged(value)
        fun getOnStreamInfoChanged(): ((width: Int, height: Int, fps: Float, bitrateKbps: Int) -> Unit)? =
            rtspChannel.onStreamInfoChanged
        fun setOnStreamInfoChanged(value: ((width: Int, height: Int, fps: Float, bitrateKbps: Int) -> Unit)?) {
            rtspChannel.onStreamInfoChanged = value
        }
        /**
         * Same renaming as onStreamInfoChanged; the stored callback belongs to the RtspChannel, so
         * null clears it there.
         */
        @get:JvmName("onDecoderStatusChanged") @set:JvmName("onDecoderStatusChanged")
        var onDecoderStatusChanged: ((DecoderStatus) -> Unit)?
            get() = getOnDecoderStatusChanged()
            set(value) = setOnDecoderStatusChanged(value)
        fun getOnDecoderStatusChanged(): ((DecoderStatus) -> Unit)? = rtspChannel.onDecoderStatusChanged
        fun setOnDecoderStatusChanged(value: ((DecoderStatus) -> Unit)?) {
            rtspChannel.onDecoderStatusChanged = value
        }
        /**
         * Same JVM renaming; the callback receives the reason string that RtspChannel supplies.
         */
        @get:JvmName("onReconnecting") @set:JvmName("onReconnecting")
        var onReconnecting: ((reason: String) -> Unit)?
            get() = getOnReconnecting()
            set(value) = setOnReconnecting(value)
        fun getOnReconnecting(): ((reason: String) -> Unit)? = rtspChannel.onReconnecting
        fun setOnReconnecting(value: ((reason: String) -> Unit)?) {
            rtspChannel.onReconnecting = value
        }
        /**
         * Same pattern as the callbacks above; only the Boolean flag is passed to this one.
         */
        @get:JvmName("onSharedPreviewChanged") @set:JvmName("onSharedPreviewChanged")
        var onSharedPreviewChanged: ((Boolean) -> Unit)?
            get() = getOnSharedPreviewChanged()
            set(value) = setOnSharedPreviewChanged(value)
        fun getOnSharedPreviewChanged(): ((Boolean) -> Unit)? = rtspChannel.onSharedPreviewChanged
        fun setOnSharedPreviewChanged(value: ((Boolean) -> Unit)?) {
            rtspChannel.onSharedPreviewChanged = value
        }
        /**
         * Same pattern; the callback receives the full SharedPreviewStatus rather than a flag.
         */
        @get:JvmName("onSharedPreviewStatusChanged") @set:JvmName("onSharedPreviewStatusChanged")
        var onSharedPreviewStatusChanged: ((SharedPreviewStatus) -> Unit)?
            get() = getOnSharedPreviewStatusChanged()
            set(value) = setOnSharedPreviewStatusChanged(value)
        fun getOnSharedPreviewStatusChanged(): ((SharedPreviewStatus) -> Unit)? = rtspChannel.onSharedPreviewStatusChanged
        fun setOnSharedPreviewStatusChanged(value: ((SharedPreviewStatus) -> Unit)?) {
            rtspChannel.onSharedPreviewStatusChanged = value
        }

        /** 共享的 RTSP 推流发起器（懒创建）。 */
        private var rtspPushController: RtspPushController? = null
    }

    /**
     * The primary constructor is private, so these factories are the only way to obtain an
     * instance.
     */
    companion object {
        /** returns a TorbeNex player instance. */
        fun create(): TorbeNex = TorbeNex()

        /** returns a TorbeNex player and initializes the codec selection policy from the context. */
        fun create(context: Context): TorbeNex {
            // The policy is set up before the instance is returned; the no-argument create() skips
            // this step.
            CodecSelectionPolicy.initialize(context)
            return TorbeNex()
        }
    }

    /**
     * Builds a Channel but does not call start(), so the caller must start it; defaults are TCP
     * transport, H264, a 1920x1080 size hint and DecoderMode.AUTO.
     */
    fun createChannel(
        channelId: String,
        url: String,
        surface: Surface?,
        transport: RtspNativeBridge.Transport = RtspNativeBridge.Transport.TCP,
        defaultCodec: VideoCodec = VideoCodec.H264,
        widthHint: Int = 1920,
        heightHint: Int = 1080,
        decoderMode: DecoderMode = DecoderMode.AUTO,
        context: Context? = null,
    ): Channel {
        // Without a context the policy is left as it is, and RtspChannel receives null.
        if (context != null) {
            CodecSelectionPolicy.initialize(context)
        }
        return Channel(
            RtspChannel(
                channelId,
                url,
                surface,
                transport,
                defaultCodec,
                widthHint,
                heightHint,
                decoderMode,
                context,
            ),
        )
    }

    /**
     * Positional overload that sets only decoderMode and the context, leaving transport, codec and
     * size hints at their defaults.
     */
    fun createChannel(channelId: String, url: String, surface: Surface?, decoderMode: DecoderMode, appContext: Context): Channel =
        createChannel(channelId, url, surface, decoderMode = decoderMode, context = appContext)

    /**
     * videoWidth and videoHeight default to the view's size read at call time, so a view that has
     * not been laid out yet gives 0 by 0.
     */
    fun captureScreenshot(
        activity: Activity,
        surfaceView: SurfaceView,
        watermarkSpec: WatermarkSpec = WatermarkSpec.NONE,
        output: File,
        format: ScreenshotUtil.Format,
        videoWidth: Int = surfaceView.width,
        videoHeight: Int = surfaceView.height,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        // The authorization check runs before any capture work starts.
        RtspPackageGuard.ensureAuthorized(activity)
        ScreenshotUtil.captureWithWatermark(
            activity,
            surfaceView,
            watermarkSpec,
            output,
            format,
            videoWidth,
            videoHeight,
            callback,
        )
    }

    fun captureWatermarkScreenshot(
        channel: Channel,
        outputFile: File,
        onResult: (Boolean, String) -> Unit,
    ) {
        // Called without a context here, unlike the other guarded entry points, which pass the
        // caller's context or activity.
        RtspPackageGuard.ensureAuthorized()
        // Goes straight to the wrapped RtspChannel; the result arrives through onResult as a
        // success flag and a message.
        channel.rtspChannel.captureWatermarkScreenshot(outputFile, onResult)
    }

    /**
     * The server methods below call RtspNativeBridge statically, so they act the same whichever
     * TorbeNex instance calls them.
     */
    fun startRtspServer(port: Int = 8554): Boolean = RtspNativeBridge.startServer(port)

    fun stopRtspServer() = RtspNativeBridge.stopServer()

    /**
     * The h265 flag picks the codec the path is registered with; false keeps the default.
     */
    fun addStreamPath(path: String, h265: Boolean = false) = RtspNativeBridge.addStreamPath(path, h265)

    fun removeStreamPath(path: String) = RtspNativeBridge.removeStreamPath(path)

    /**
     * Each call forwards one encoded frame with its timestamp and key-frame flag unchanged.
     */
    fun pushFrame(path: String, data: ByteArray, ptsUs: Long, keyFrame: Boolean) = RtspNativeBridge.pushFrame(path, data, ptsUs, keyFrame)

    /**
     * Scanning and recovery are left wholly to RecordingFileUtil, which returns the files it
     * handles.
     */
    fun recoverRecordings(root: File?): List<File> = RecordingFileUtil.scanAndRecover(root)
}
