/*
 * Plays one RTSP url into a SurfaceView through a TorbeNex channel, with an OSD ImageView and a
 * cover ImageView above it, and adds watermarked recording, screenshots, second-screen output and
 * a local RTSP push. play() builds the channel once the surface is valid and at least 16 px each
 * way, and decoder status callbacks then decide when the cover may hide. A 200 ms tick redraws the
 * OSD. A 3 s watchdog escalates stalls through native session restarts and listener callbacks to a
 * full stop and retry. Numbered play attempts make delayed work from an older channel do nothing.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.SecondScreenStreamLiveData
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.alratia.robot.utils.storage.RecordingSegmentPolicy
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.OverlayItem
import com.torbenex.rtsp.RecordingFrameRateMode
import com.torbenex.rtsp.RtspWatermarkRecorder
import com.torbenex.rtsp.ScreenshotUtil
import com.torbenex.rtsp.SharedPreviewStatus
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.WatermarkSpec
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Create instances through newInstance, because onCreate reads the same argument strings back.
 * Without arguments the fields keep their defaults: an empty url, needPlay true, OSD off, hardware
 * decoding on and DEFAULT_CHANNEL_ID.
 */
class GarnelioOsdPlayerFragment : Fragment() {

    /**
     * Built on first use and kept for the fragment's lifetime. createChannel and both
     * captureScreenshot calls go through getTorbeNex, so every channel and capture in this
     * fragment shares this one instance.
     */
    private val torbeNex: TorbeNex by lazy { TorbeNex.create() }
    @JvmName("obtainTorbeNex") private fun getTorbeNex(): TorbeNex = torbeNex
    /**
     * Non-null only from a successful ch.start() in play() until stopChannelOnly(). Most helpers
     * treat null as "not playing" and return early, and delayed main-thread work checks it again
     * before acting.
     */
    private var channel: TorbeNex.Channel? = null

    /**
     * Volatile because decoder and reconnect callbacks read it off the main thread. It turns true
     * only after startRecording returns without throwing. stopRecord, stopChannelOnly and the
     * safety-stop path clear it.
     */
    @Volatile var isRecording: Boolean = false
        private set

    /**
     * Only meaningful while isRecording is true, since pauseRecord and resumeRecord both refuse to
     * act otherwise. isRecordingActive() treats a paused recording as still active, so surface
     * loss keeps the channel alive.
     */
    @Volatile var isPauseRecording: Boolean = false
        private set

    /**
     * Last needOsdStream value seen from SecondScreenStreamLiveData. startLocalRtspPushIfNeeded
     * and its retry do nothing while it is false.
     */
    private var osdStreamRequested = false
    /**
     * Becomes true only after startRtspPush returns a non-empty stream list, and goes back to
     * false in stopLocalRtspPush. While it is true, tickOsd also refreshes the push watermark.
     */
    private var osdPushStarted = false  // OSD 推流是否已启动

    /**
     * Callbacks to the host. capture, getVideoResolution, recordDurationMs and stopRecord are
     * posted to the main thread, and getH264 and downloadSpeed come from the main-thread tick.
     * playFailed is called straight from the reconnect callback.
     */
    interface Listener {
        fun downloadSpeed(kbps: Long)
        fun getH264(buffer: ByteArray, size: Int)
        fun getVideoResolution(width: Int, height: Int)
        fun playFailed(code: Int)
        fun capture(path: String)
        /**
         * Returning true tells the watchdog that the host has taken over the stall, so the
         * watchdog ends its loop without stopping the channel. The default false lets the fragment
         * fall back to its own stop and retry.
         */
        fun onPlaybackStalled(reason: String): Boolean = false
        fun startRecord(path: String)
        fun stopRecord(path: String)
        fun recordDurationMs(durationMs: Long)
    }
    private var listener: Listener? = null
    private var url: String = ""
    /**
     * When false, no surface callback, retry, watchdog or recovery path starts playback; only an
     * explicit play() call does.
     */
    private var needPlay: Boolean = true
    /**
     * Marks that playback should start, or restart, on the next usable surface. It is set when
     * play() is deferred or fails, or when the channel is stopped for a restart. It is cleared
     * once a channel starts or a surface is hot-swapped.
     */
    private var isAutoStart: Boolean = false
    private var osdEnabled: Boolean = false
    private var h264CallbackEnabled: Boolean = false
    private var useHardwareDecoding: Boolean = true
    private var channelId: String = DEFAULT_CHANNEL_ID
    /**
     * Gates both the second-screen surface provider registration and the local RTSP push; while it
     * is false, neither is ever started.
     */
    private var enableSecondScreenPush = false
    /**
     * File of the current recording, kept so the stop and safety-stop callbacks can report its
     * path. It is null when no recording was started successfully.
     */
    private var recordFile: File? = null
    private var recordingIsAvi = false
    private var rootView: FrameLayout? = null
    private var surfaceView: SurfaceView? = null
    private var watermarkPreview: ImageView? = null
    private var previewCover: ImageView? = null
    /**
     * All delayed work and cross-thread UI updates are posted to the main looper through this
     * handler. Named runnables can be cancelled with removeCallbacks; the anonymous
     * recovery-restart task is cancelled through recoveryRestartSeq instead.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * When true, the next rendered frame is handled like a first frame: the cover is hidden again
     * and FirstFrameListener fires. Reconnects, watchdog recoveries and surface hot-swaps set it.
     * It is cleared once a reported frame has no recovery epoch or a stable one, or by a new play
     * attempt.
     */
    @Volatile private var notifyNextRenderedFrame = false
    /**
     * Set by pauseRecord so that one rendered frame during the pause still reaches the cover and
     * FirstFrameListener logic; the decoder callback clears it after using it.
     */
    @Volatile private var notifyNextFrameForPausedRecording = false
    /**
     * Counts play attempts that get past the surface checks. Each callback of an attempt captures
     * the value and compares it with currentPlayAttemptSeq, so callbacks from an older, stopped
     * channel are dropped.
     */
    private var playAttemptSeq = 0L
    @Volatile private var currentPlayAttemptSeq = 0L
    /**
     * elapsedRealtime() of the first valid stream info of this attempt, or 0 until then. The
     * watchdog measures its "no rendered frame after stream info" timeout from this time.
     */
    @Volatile private var streamInfoAtMs = 0L
    /**
     * Base time for the watchdog's startup timeouts, and for frame age while lastFrameMs is 0.
     */
    @Volatile private var playStartMs = 0L
    @Volatile private var streamInfoReady = false
    @Volatile private var rawFrameCount = 0L
    /**
     * Last renderedFramesInEpoch seen. It is zeroed when the recovery epoch changes, so the count
     * of the new epoch is compared from 0.
     */
    @Volatile private var lastRenderedFramesInEpoch = 0L
    /**
     * Last total renderedFrames seen. A larger value in the next status means progress; a smaller
     * positive one means the decoder counter started over.
     */
    @Volatile private var lastRenderedFrames = 0L
    @Volatile private var lastDecoderStatusLogMs = 0L
    /**
     * True while the channel reports an active shared preview. It keeps tickOsd updating the
     * channel watermark, and it lets both watchdogs skip recovery while the shared preview looks
     * healthy.
     */
    @Volatile private var sharedPreviewActive = false
    /**
     * Shared-preview progress fed by handleSharedPreviewStatus: the last frame count and its
     * render time. Both are zeroed when the counter goes backwards or the preview turns inactive.
     */
    @Volatile private var lastSharedPreviewRenderedFrames = 0L
    @Volatile private var lastSharedPreviewRenderedMs = 0L
    /**
     * When the shared preview last became active, or 0. isSharedPreviewWatchdogHealthy gives it a
     * 5 s grace period from this time.
     */
    @Volatile private var lastSharedPreviewActiveMs = 0L
    @Volatile private var lastSharedPreviewStatusLogMs = 0L
    /**
     * Native recovery window for the current stall: when the first session restart was requested,
     * how many have been requested, and when the last one was. resetNativePlaybackRecovery clears
     * all three on any rendered frame.
     */
    @Volatile private var playbackNativeRecoveryStartedMs = 0L
    @Volatile private var playbackNativeRecoveryCount = 0
    @Volatile private var playbackNativeRecoveryLastMs = 0L
    /**
     * Time of the last escalation to the listener, used for a 30 s throttle;
     * resetNativePlaybackRecovery also clears it.
     */
    @Volatile private var playbackUpperLayerRecoveryLastMs = 0L
    /**
     * Read and written only on the main thread, by the watchdog runnable and its start and stop
     * helpers.
     */
    private var playbackWatchdogActive = false
    /**
     * Recording-only watchdog state: cooldown timestamps and consecutive-hit counters for render
     * stalls and for low frame rate on high-rate full HD streams. A hit count must reach 2 on
     * consecutive checks before a recovery runs.
     */
    @Volatile private var lastRecordingRenderStallRecoveryMs = 0L
    @Volatile private var recordingRenderStallHitCount = 0
    @Volatile private var lastRecordingLowFpsRecoveryMs = 0L
    @Volatile private var recordingLowFpsHitCount = 0
    /**
     * Recovery epochs already handled, so the recording-ready step and the UI recovery-ready step
     * each run once per epoch rather than on every frame of it.
     */
    @Volatile private var lastRecordingRecoveryReadyEpoch = 0L
    @Volatile private var lastUiRecoveryReadyEpoch = 0L
    /**
     * Epoch of the previous decoder status; a change resets lastRenderedFramesInEpoch.
     */
    @Volatile private var lastRecoveryEpoch = 0L
    /**
     * Time of the last scheduled decoder recovery restart; a new one is refused within 10 s of it.
     */
    @Volatile private var lastRecoveryRestartMs = 0L
    /**
     * Attempt id for which a reconnect after frames armed a full restart; 0 means nothing is
     * armed. The next rendered frame of that attempt consumes it.
     */
    @Volatile private var recoveryArmedAttemptId = 0L
    /**
     * Bumped by every scheduled recovery restart and by stopChannelOnly and onDestroyView. A
     * delayed restart runs only if the value is still the one it captured.
     */
    @Volatile private var recoveryRestartSeq = 0L
    /**
     * Last frame buffer and size handed to getH264 by the heartbeat; a null buffer or a size of 0
     * means nothing is reported.
     */
    @Volatile private var lastFrameData: ByteArray? = null
    @Volatile private var lastFrameSize = 0
    /**
     * elapsedRealtime() of the last rendered frame, or of the last trusted shared-preview frame; 0
     * means none yet. The heartbeat, the recording-start check and both watchdogs measure frame
     * age from it.
     */
    @Volatile private var lastFrameMs: Long = 0L
    /**
     * Set while the channel reports a reconnect with a non-empty message. It is cleared by an
     * empty message, a trusted shared-preview frame, a stable recording frame or a new play. The
     * recording watchdog waits instead of recovering while it is set.
     */
    @Volatile private var rtspReconnecting: Boolean = false
    @Volatile private var lastRtspReconnectingMs: Long = 0L
    /**
     * Last size reported through getVideoResolution. It is the fallback size for watermarks,
     * FirstFrameListener and currentVideoSize while the channel has no size yet.
     */
    private var lastNotifiedW = 0
    private var lastNotifiedH = 0
    /**
     * Time of the last preview OSD redraw. It limits redraws to one per 300 ms even though the
     * tick runs every 200 ms.
     */
    private var lastPreviewOsdRefreshMs = 0L
    /**
     * Background thread for PixelCopy callbacks, created on the first freeze capture and quit in
     * onDestroy, so the main thread can wait on the copy without blocking its own callback.
     */
    private var previewFreezeCaptureThread: HandlerThread? = null
    private var previewFreezeCaptureHandler: Handler? = null
    /**
     * Frame copied from the surface before it is destroyed, shown by the cover until the next good
     * frame. It is recycled whenever it is replaced or the cover hides.
     */
    private var frozenPreviewFrame: Bitmap? = null
    /**
     * Double buffer for the preview OSD: watermarkPreview shows the front bitmap, and the back one
     * is drawn next and then swapped in.
     */
    private var previewFrontBitmap: Bitmap? = null
    private var previewBackBitmap: Bitmap? = null
    /**
     * Guards both maps below. LinkedHashMap keeps attach order, and copies are taken under the
     * lock so channel attach and detach calls run outside it.
     */
    private val secondScreenSurfaceLock = Any()
    /**
     * Surfaces attached to the channel as shared displays, with the target and watermark choice
     * needed to attach them again after the preview surface changes.
     */
    private val secondScreenSurfaces = linkedMapOf<Surface, SharedSurfaceConfig>()
    private val secondScreenMirrorViews = linkedMapOf<SurfaceView, SharedSurfaceConfig>()
    /**
     * Bridge-facing provider, registered only while a channel exists and enableSecondScreenPush is
     * set. Every attach ends in attachSecondScreenSurfaceInternal, so a surface is recorded only
     * after the channel accepted it.
     */
    private val secondScreenSurfaceProvider = object : SecondScreenSurfaceBridge.Provider {
        override fun attachSecondScreenSurface(surface: Surface): Boolean {
            // The one-argument overload uses the GENERIC target with that target's own default
            // watermark choice.
            return attachSecondScreenSurfaceInternal(surface, SecondScreenSurfaceBridge.Target.GENERIC, SecondScreenSurfaceBridge.Target.GENERIC.defaultWithWatermark)
        }
        override fun attachSecondScreenSurface(surface: Surface,
                                               target: SecondScreenSurfaceBridge.Target,
                                               withWatermark: Boolean): Boolean {
            return attachSecondScreenSurfaceInternal(surface, target, withWatermark)
        }
        override fun attachSecondScreenSurfaceView(surfaceView: SurfaceView,
                                                   target: SecondScreenSurfaceBridge.Target,
                                                   withWatermark: Boolean): Boolean {
            return attachSecondScreenSurfaceViewInternal(surfaceView, target, withWatermark)
        }
        override fun detachSecondScreenSurface(surface: Surface) {
            detachSecondScreenSurfaceInternal(surface)
        }
        override fun detachSecondScreenSurfaceView(surfaceView: SurfaceView) {
            detachSecondScreenSurfaceViewInternal(surfaceView)
        }
        override fun isSecondScreenSurfaceViewMirrored(surfaceView: SurfaceView): Boolean {
            synchronized(secondScreenSurfaceLock) { return secondScreenMirrorViews.containsKey(surfaceView) }
        }
        // Stream size of the current channel, else the last reported size, else null when neither
        // is known.
        override fun currentVideoSize(): Size? {
            return currentSharedVideoSize()
        }
    }
    /**
     * Screenshot warmup runs once per play attempt: "posted" marks a pending runnable and "done"
     * marks a completed warmup, and resetPlaybackState clears both.
     */
    private var screenshotWarmupPosted = false
    private var screenshotWarmupDone = false
    /**
     * Prevents double registration with SecondScreenSurfaceBridge; only the register and
     * unregister helpers change it.
     */
    private var secondScreenSurfaceProviderRegistered = false
    /**
     * Last value given to setZOrderMediaOverlay, so setZTop touches the surface only when the
     * level actually changes.
     */
    private var surfaceMediaOverlayOn = false
    /**
     * A delayed cover reveal is pending for previewRevealAttemptId. schedulePreviewReveal uses the
     * pair to avoid posting the same reveal twice.
     */
    @Volatile private var previewRevealPending = false
    @Volatile private var previewRevealAttemptId = 0L
    /**
     * Per-purpose throttle state for logWatermarkBitmap: the last logged size key and when it was
     * logged.
     */
    private var lastOutputWatermarkDiagMs = 0L
    private var lastPreviewWatermarkDiagMs = 0L
    private var lastOutputWatermarkDiagKey = ""
    private var lastPreviewWatermarkDiagKey = ""

    /**
     * Runs every 200 ms on the main thread and reposts itself, so it keeps going until stopTick
     * removes it. On each tick, OSD drawing comes before the heartbeat.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            tickOsd()
            tickHeartbeat()
            mainHandler.postDelayed(this, TICK_MS)
        }
    }

    /**
     * Posted 1 s after a failed push start; startLocalRtspPushIfNeeded checks every condition
     * again when it runs.
     */
    private val localRtspPushRetryRunnable = Runnable { startLocalRtspPushIfNeeded() }

    /**
     * Posted 1.5 s after a failed start or a recovery stop. Conditions are checked again at run
     * time because the view, the channel or needPlay may have changed meanwhile.
     */
    private val playbackRetryRunnable = Runnable {
        if (needPlay && channel == null && isCurrentSurfaceReady()) {
            play()
        }
    }

    // Reschedules itself until checkPlaybackHealth() returns true or the watchdog is switched off.
    private val playbackWatchdogRunnable = object : Runnable {
        override fun run() {
            if (playbackWatchdogActive) {
                val done = checkPlaybackHealth()
                // The flag is read again after the check because checkPlaybackHealth may itself
                // stop the channel or call play(), which stops or restarts this loop.
                if (playbackWatchdogActive && !done) {
                    mainHandler.postDelayed(this, PLAYBACK_WATCHDOG_INTERVAL_MS)
                }
            }
        }
    }

    /**
     * Posted 800 ms after the first rendered frame or after stream info.
     */
    private val screenshotWarmupRunnable = Runnable { warmUpScreenshotResources() }

    // Hides the preview cover only if the pending reveal still belongs to the current play attempt.
    private val previewRevealRunnable = Runnable {
        // The pending state is cleared before the checks, so a later schedulePreviewReveal can
        // post again even when this run does not hide the cover.
        val attemptId = previewRevealAttemptId
        previewRevealPending = false
        previewRevealAttemptId = 0L
        // The cover stays if a newer play started, the channel is gone, or no frame has been
        // rendered yet. A hide with this reason is not delayed any further.
        if (attemptId == currentPlayAttemptSeq && channel != null && hasRenderedFrameForUi()) {
            hidePreviewCover("stable rendered frame")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each missing key keeps the field default; newInstance writes the same strings under its
        // ARG_ names.
        arguments?.let { args ->
            url = args.getString(KEY_URL) ?: ""
            needPlay = args.getBoolean(KEY_NEED_PLAY, true)
            osdEnabled = args.getBoolean(KEY_OSD_ENABLED, false)
            h264CallbackEnabled = args.getBoolean(KEY_H264_ENABLED, false)
            useHardwareDecoding = args.getBoolean(KEY_HW_DECODE, true)
            channelId = args.getString(KEY_CHANNEL_ID) ?: DEFAULT_CHANNEL_ID
            enableSecondScreenPush = args.getBoolean(KEY_SECOND_SCREEN_PUSH, false)
        }
        // A second screen asks for the OSD stream through SecondScreenStreamLiveData.requestOsdStream;
        // a new request starts the push, or retries it until the stream info is in.
        SecondScreenStreamLiveData.getInstance().observe(this) {
            // Repeated emissions with the same flag are ignored. A false value only clears the
            // flag: the push start then returns early, and a running push is not stopped here.
            if (osdStreamRequested == it.needOsdStream) return@observe
            osdStreamRequested = it.needOsdStream
            startLocalRtspPushIfNeeded()
        }
        Log.i(TAG, "onCreate: channelId=$channelId, needPlay=$needPlay, osdEnabled=$osdEnabled, h264Callback=$h264CallbackEnabled, hwDecode=$useHardwareDecoding, secondScreenPush=$enableSecondScreenPush, device=${Build.MANUFACTURER}/${Build.MODEL}, hardware=${Build.HARDWARE}, board=${Build.BOARD}, abi=${Build.SUPPORTED_ABIS.joinToString()}, url=$url")
        Log.i(DIAG_TAG, "Garnelio onCreate: channelId=$channelId, needPlay=$needPlay, osd=$osdEnabled, h264=$h264CallbackEnabled, secondScreenPush=$enableSecondScreenPush, url=$url")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context

        // Views are added in z order: the video surface at the bottom, the OSD ImageView above it,
        // and the cover on top. showPreviewCover also calls bringToFront to keep the cover above
        // the OSD.
        val root = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(android.graphics.Color.BLACK)
        }

        val surface = SurfaceView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            isClickable = false
            isFocusable = false
            // When the policy allows it for this SDK level, the surface lives as long as the view
            // is attached rather than while it is visible. Hiding the view then does not destroy
            // the surface or trigger surfaceDestroyed.
            if (PreviewContinuityPolicy.keepSurfaceWhileAttached(Build.VERSION.SDK_INT)) {
                setSurfaceLifecycle(SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT)
                Log.i("PtzVideoDiag", "Garnelio preview surface lifecycle follows attachment: channelId=$channelId")
            }
        }
        root.addView(surface)

        val watermark = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            // FIT_XY stretches the OSD bitmap, which is usually drawn at stream size, over the
            // full view.
            scaleType = ImageView.ScaleType.FIT_XY
            isClickable = false
            isFocusable = false
            visibility = View.GONE
        }
        root.addView(watermark)

        val cover = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            scaleType = ImageView.ScaleType.FIT_XY
            isClickable = false
            isFocusable = false
            // The cover starts visible, so nothing from the surface shows until a rendered frame
            // lets the cover hide.
            visibility = View.VISIBLE
        }
        // Chooses the last frozen frame, or black, before the cover is first shown.
        applyPreviewCoverContent(cover)
        root.addView(cover)

        rootView = root
        surfaceView = surface
        watermarkPreview = watermark
        previewCover = cover

        // Every surface event first tries the recording path, then the keep-channel path, and only
        // then starts or stops playback.
        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.i("GarnelioOsdPlayer", "surfaceCreated: channelId=$channelId, valid=${holder.surface?.isValid}, needPlay=$needPlay")
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio surfaceCreated: channelId=$channelId, valid=${holder.surface?.isValid}, " +
                            "needPlay=$needPlay, channelExists=${channel != null}, isAutoStart=$isAutoStart"
                )
                // Order matters here. While recording, the surface is just handed to the running
                // channel; otherwise a kept channel gets the surface hot. Only when neither
                // applies does play() run, and then only when no channel exists or a restart was
                // requested.
                if (!reattachPreviewSurfaceForRecording(holder, "surfaceCreated") &&
                    !reattachPreviewSurfaceKeepingChannel(holder, "surfaceCreated") &&
                    needPlay && (channel == null || isAutoStart)) {
                    play()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.i("GarnelioOsdPlayer", "surfaceChanged: channelId=$channelId, format=$format, size=${width}x$height")
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio surfaceChanged: channelId=$channelId, format=$format, size=${width}x$height, " +
                            "usable=${isSurfaceSizeUsable(width, height)}, channelExists=${channel != null}, isAutoStart=$isAutoStart"
                )
                handleSurfaceSizeChanged(width, height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The frame must be copied while the surface is still valid; showing the cover
                // right after puts that frame in front of the dying surface.
                capturePreviewFreezeFrame(holder)
                showPreviewCover("surfaceDestroyed")
                Log.i("GarnelioOsdPlayer", "surfaceDestroyed: channelId=$channelId, hasChannel=${channel != null}")
                Log.w(
                    "PtzVideoDiag",
                    "Garnelio surfaceDestroyed: channelId=$channelId, hasChannel=${channel != null}, needPlay=$needPlay"
                )
                // While recording, the channel keeps running without a preview surface, so the
                // recording is not cut.
                if (detachPreviewSurfaceForRecording("surfaceDestroyed")) {
                    return
                }
                // When playback is still wanted but nothing is recording, the channel keeps
                // running headless and gets the next surface back without a restart.
                if (detachPreviewSurfaceKeepingChannel("surfaceDestroyed")) {
                    return
                }
                // Restart on the next surface only if a channel was running and playback is still wanted.
                val hadChannel = channel != null
                stopChannelOnly()
                isAutoStart = hadChannel && needPlay
            }
        })

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers only when a channel already exists and is not yet registered; otherwise play()
        // registers once its channel starts.
        registerSecondScreenSurfaceProvider()
    }

    /** 首个画面渲染回调 */

    interface FirstFrameListener {
        fun firstFrameRendered(width: Int, height: Int)
    }


    /**
     * 开始播放当前绑定的 [url] 到 [surfaceView]。
     *
     * surface 不可用或尺寸过小时只标记 isAutoStart，等待后续重试。
     * 解码模式由 useHardwareDecoding 决定：[DecoderMode.AUTO] 或 [DecoderMode.FFMPEG]。
     */
    fun play() {
        // Without a view, nothing is deferred either; the next surfaceCreated decides whether to
        // play.
        val sv = surfaceView ?: return
        val surfaceHolder = sv.holder
        val surface: Surface? = surfaceHolder.surface

        // surface 无效时只标记 isAutoStart，等待后续重试。
        if (surface == null || !surface.isValid) {
            Log.w("GarnelioOsdPlayer", "play delayed: invalid surface, channelId=$channelId, url=$url")
            Log.w("PtzVideoDiag", "Garnelio play delayed: invalid surface, channelId=$channelId, view=${sv.width}x${sv.height}, url=$url")
            isAutoStart = true
            return
        }
        // Views smaller than 16 px on either side count as unusable; handleSurfaceSizeChanged
        // starts playback once the size grows.
        if (!isSurfaceSizeUsable(sv.width, sv.height)) {
            Log.w(
                "GarnelioOsdPlayer",
                "play delayed: surface too small, channelId=$channelId, " +
                        "surfaceView=${sv.width}x${sv.height}, url=$url"
            )
            Log.w(
                "PtzVideoDiag",
                "Garnelio play delayed: surface too small, channelId=$channelId, " +
                        "view=${sv.width}x${sv.height}, url=$url"
            )
            isAutoStart = true
            return
        }
        // The attempt id advances only past the surface checks. Every callback below captures it,
        // so late callbacks from this channel can be told apart from those of a newer one.
        val playAttemptId = ++playAttemptSeq
        currentPlayAttemptSeq = playAttemptId

        // Hardware decoding maps to DecoderMode.AUTO; otherwise FFMPEG is forced.
        val decoderMode = if (useHardwareDecoding) DecoderMode.AUTO else DecoderMode.FFMPEG
        // 起播期间先用封面盖住旧内容。
        showPreviewCover("play start")
        Log.i(
            "GarnelioOsdPlayer",
            "play start: channelId=$channelId, url=$url, surfaceValid=${surface.isValid}, " +
                    "surfaceView=${sv.width}x${sv.height}, " +
                    "decoderMode=$decoderMode"
        )
        Log.i(
            "PtzVideoDiag",
            "Garnelio play[$playAttemptId] start: channelId=$channelId, surfaceValid=${surface.isValid}, " +
                    "view=${sv.width}x${sv.height}, decoderMode=$decoderMode, needPlay=$needPlay, url=$url"
        )

        // While a recording is active and a channel exists, this always returns true. A play
        // request then only swaps the preview surface, and the recording continues on the old
        // channel.
        if (reattachPreviewSurfaceForRecording(surfaceHolder, "play while recording")) {
            return
        }

        // Pending retries are dropped first, then the old channel is stopped. resetPlaybackState
        // comes after because stopChannelOnly still logs the old counters.
        mainHandler.removeCallbacks(playbackRetryRunnable)
        stopChannelOnly()
        try {
            resetPlaybackState()
            // createChannel gets the application context, which outlives this fragment, together
            // with the current surface. An exception here or in start() leaves channel null and
            // leads to the retry below.
            val ch = getTorbeNex().createChannel(
                channelId, url, surface,
                decoderMode = decoderMode,
                context = requireContext().applicationContext
            )
            Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] createChannel done: channelId=$channelId")
            // 码流参数变化时通知上层
            ch.onStreamInfoChanged = { w, h, fps, speed ->
                onStreamInfo(w, h, playAttemptId)
            }
            ch.onDecoderStatusChanged = { status ->
                val nowMs = SystemClock.elapsedRealtime()
                // recovery epoch 变化时重新从 0 统计本轮 renderedFramesInEpoch。
                if (status.recoveryEpoch != lastRecoveryEpoch) {
                    // Each recovery epoch counts its frames from 0, so the per-epoch baseline is
                    // reset here. Without this, renderedFramesInEpoch of the new epoch would be
                    // compared with the old epoch's count.
                    lastRecoveryEpoch = status.recoveryEpoch
                    lastRenderedFramesInEpoch = 0L
                    Log.i(
                        "PtzVideoDiag",
                        "Garnelio play[$playAttemptId] recovery epoch changed: channelId=$channelId, " +
                                "epoch=${status.recoveryEpoch}, rendered=${status.renderedFrames}, " +
                                "renderedInEpoch=${status.renderedFramesInEpoch}, msg=${status.message}"
                    )
                }
                val prevRendered = lastRenderedFrames
                val prevRenderedInEpoch = lastRenderedFramesInEpoch
                val renderedAdvancedInNewEpoch = status.recoveryEpoch > 0L &&
                        status.renderedFramesInEpoch > prevRenderedInEpoch
                val rendered = status.renderedFrames > lastRenderedFrames || renderedAdvancedInNewEpoch
                // rendered 计数比旧值小，视为解码器重建后已重新出帧。
                val renderedCounterReset = lastRenderedFrames > 0L &&
                        status.renderedFrames > 0L &&
                        status.renderedFrames < lastRenderedFrames
                if (rendered || renderedCounterReset) {
                    // A frame counts as progress if the total grew, or if the per-epoch count grew
                    // inside an epoch above 0. A total that fell while still positive, for example
                    // from 120 to 3, means the decoder was rebuilt, and that frame is treated as a
                    // first frame.
                    val isFirstFrame = prevRendered <= 0L || renderedCounterReset
                    // Stable means at least 5 frames in an epoch above 0, or a rendered rate of at
                    // least 1 fps. Before that the cover may be hidden, but the recovery flag
                    // stays armed.
                    val isStableAfterRecovery = isDecoderStatusStableAfterRecovery(status)
                    // 本轮恢复已稳定且尚未通知过 UI。
                    val isRecoveryReady = isStableAfterRecovery && status.recoveryEpoch > 0L &&
                            lastUiRecoveryReadyEpoch != status.recoveryEpoch
                    // A recovered frame is either the one the flag asked for, or the first stable
                    // frame of a new epoch not yet reported to the UI.
                    val isRecoveredFrame = notifyNextRenderedFrame || isRecoveryReady
                    // 暂停录制时放行下一次真实渲染帧。
                    val isPausedRecordingFrame = notifyNextFrameForPausedRecording &&
                            isPauseRecording
                    // The baselines are stored before the UI steps so the next status compares
                    // against this frame; the per-epoch value is kept only for epochs above 0.
                    lastRenderedFrames = status.renderedFrames
                    if (status.recoveryEpoch > 0L) {
                        lastRenderedFramesInEpoch = status.renderedFramesInEpoch
                    }
                    lastFrameMs = nowMs
                    // Any rendered frame ends the current native recovery window and clears the
                    // upper-layer throttle.
                    resetNativePlaybackRecovery("rendered frame")
                    // If a reconnect after frames armed a full restart for this attempt, the first
                    // frame after that reconnect schedules the restart now.
                    scheduleRecoveryRestartIfNeeded(playAttemptId, "render after reconnect")
                    if (isRecordingActive() && isStableAfterRecovery) {
                        // 录制中且恢复已稳定时，标记录制播放已就绪。
                        markRecordingPlaybackRenderedReady(status, nowMs, playAttemptId)
                    }
                    // Only first, recovered or paused-recording frames touch the UI; ordinary
                    // frames stop after updating the baselines and timestamps.
                    if (isFirstFrame || isRecoveredFrame || isPausedRecordingFrame) {
                        // Example: in epoch 2, with 3 frames at 0.5 fps, the status is not stable.
                        // notifyNextRenderedFrame therefore stays set, and later frames keep going
                        // through this branch until 5 frames or 1 fps are reached. Outside a
                        // recovery epoch, the flag clears at once.
                        val shouldClearRecoveryCover = isStableAfterRecovery || status.recoveryEpoch <= 0L
                        if (isRecoveryReady) {
                            lastUiRecoveryReadyEpoch = status.recoveryEpoch
                        }
                        if (shouldClearRecoveryCover) {
                            notifyNextRenderedFrame = false
                        }
                        notifyNextFrameForPausedRecording = false
                        Log.i(
                            "PtzVideoDiag",
                            "Garnelio play[$playAttemptId] rendered frame ready: channelId=$channelId, " +
                                    "size=${status.width}x${status.height}, decoder=${status.decoderName}, " +
                                    "engine=${status.activeEngine}, codec=${status.codec}, " +
                                    "first=$isFirstFrame, recovered=$isRecoveredFrame, pausedRecordingFrame=$isPausedRecordingFrame, epoch=${status.recoveryEpoch}, " +
                                    "renderedInEpoch=${status.renderedFramesInEpoch}"
                        )
                        if (renderedCounterReset) {
                            Log.i(
                                "PtzVideoDiag",
                                "Garnelio play[$playAttemptId] rendered counter reset recovered: channelId=$channelId, " +
                                        "rendered=${status.renderedFrames}"
                            )
                        }
                        // 首帧或恢复帧已渲染，仍是当前播放尝试时在主线程移除封面。
                        mainHandler.post {
                            if (playAttemptId == currentPlayAttemptSeq && channel != null) {
                                hidePreviewCover("rendered frame ready")
                            }
                        }
                        // Warmup runs once per attempt. The reveal is delayed by 2 s and then
                        // checked against this attempt again.
                        scheduleScreenshotWarmup()
                        schedulePreviewReveal(playAttemptId, "rendered frame ready")

                        // A status without a size falls back to the last size sent through
                        // getVideoResolution, which may be 0x0 before any stream info.
                        val frameW = if (status.width > 0) status.width else lastNotifiedW
                        val frameH = if (status.height > 0) status.height else lastNotifiedH
                        Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] firstFrameRendered safe=${status.firstTrustedFrameRendered}: channelId=$channelId, size=${frameW}x${frameH}, rendered=${status.renderedFrames}, warmupDropped=${status.warmupDroppedFrames}")
                        mainHandler.post {
                            (listener as? FirstFrameListener)?.firstFrameRendered(frameW, frameH)
                        }
                    }
                }
                // 每 3 秒打印一次解码状态，renderedFrames ≤ 1 时强制打印，确保首次渲染日志一定可见
                if (nowMs - lastDecoderStatusLogMs >= DECODER_STATUS_LOG_MS || status.renderedFrames <= 1L) {
                    lastDecoderStatusLogMs = nowMs
                    Log.i(
                        "GarnelioOsdPlayer",
                        "decoder status: channelId=$channelId, requested=${status.requestedMode}, engine=${status.activeEngine}, " +
                                "decoder=${status.decoderName}, codec=${status.codec}, size=${status.width}x${status.height}, " +
                                "inputFps=${status.inputFps}, renderedFps=${status.renderedFps}, rendered=${status.renderedFrames}, " +
                                "epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}, dropped=${status.droppedFrames}, " +
                                "warmupDropped=${status.warmupDroppedFrames}, " +
                                "trusted=${status.firstTrustedFrameRendered}, warming=${status.outputWarmingUp}, " +
                                "latencyMs=${status.averageLatencyMs}, " +
                                "msg=${status.message}"
                    )
                    Log.i(
                        "PtzVideoDiag",
                        "Garnelio play[$playAttemptId] decoder status: channelId=$channelId, requested=${status.requestedMode}, " +
                                "engine=${status.activeEngine}, decoder=${status.decoderName}, codec=${status.codec}, " +
                                "size=${status.width}x${status.height}, inputFps=${status.inputFps}, " +
                                "renderedFps=${status.renderedFps}, rendered=${status.renderedFrames}, " +
                                "epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}, dropped=${status.droppedFrames}, " +
                                "warmupDropped=${status.warmupDroppedFrames}, " +
                                "trusted=${status.firstTrustedFrameRendered}, warming=${status.outputWarmingUp}, " +
                                "latencyMs=${status.averageLatencyMs}, " +
                                "msg=${status.message}"
                    )
                }
            }
            ch.onReconnecting = { msg ->
                // msg 非空时记录重连态和时间，为空时清除重连态。
                if (msg.isNotEmpty()) {
                    rtspReconnecting = true
                    lastRtspReconnectingMs = SystemClock.elapsedRealtime()
                } else {
                    rtspReconnecting = false
                }
                Log.w("GarnelioOsdPlayer", "reconnecting: channelId=$channelId, msg=$msg, url=$url")
                Log.w("PtzVideoDiag", "Garnelio play[$playAttemptId] reconnecting: channelId=$channelId, msg=$msg, url=$url")
                if (!isRecording) {
                    // 非录制时用封面盖住重连期间的画面。
                    showPreviewCover("reconnecting")
                }
                armRecoveryRestart(playAttemptId, msg)
                if (msg.isNotEmpty()) {
                    // Reconnect messages during a recording, paused or not, are kept from the
                    // host. An empty message, which ends the reconnect state, is never reported as
                    // a failure.
                    if (isRecordingActive()) {
                        Log.w(
                            "PtzVideoDiag",
                            "Garnelio play[$playAttemptId] playFailed suppressed during recording native recovery: channelId=$channelId, msg=$msg"
                        )
                    } else {
                        listener?.playFailed(-1)
                    }
                }
            }
            ch.onSharedPreviewChanged = { active ->
                mainHandler.post {
                    // Runs on the main thread. Refreshing lastFrameMs and clearing the recording
                    // hit counters restarts every stall timer from this change.
                    val nowMs = SystemClock.elapsedRealtime()
                    Log.i("GarnelioOsdPlayer", "sharedPreviewChanged: channelId=$channelId, active=$active")
                    Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] sharedPreviewChanged: channelId=$channelId, active=$active")
                    lastFrameMs = nowMs
                    recordingLowFpsHitCount = 0
                    recordingRenderStallHitCount = 0

                    sharedPreviewActive = active
                    lastSharedPreviewActiveMs = if (active) nowMs else 0L

                    if (active) {
                        // 共享预览激活时清空共享预览渲染统计，等待主流可信帧。
                        lastSharedPreviewRenderedMs = 0L
                        lastSharedPreviewRenderedFrames = 0L
                        lastSharedPreviewStatusLogMs = 0L
                        Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] shared preview active, wait primary trusted frame")
                        // With a channel and a current attempt, this hide is delayed:
                        // hidePreviewCover schedules a 2 s reveal instead.
                        hidePreviewCover("shared preview active")
                    } else if (isRecordingActive()) {
                        lastSharedPreviewRenderedMs = 0L
                        lastSharedPreviewRenderedFrames = 0L
                        // When the shared preview ends during a recording, the next rendered frame
                        // must be reported again so the cover hides.
                        notifyNextRenderedFrame = true
                    } else {
                        lastSharedPreviewRenderedMs = 0L
                        lastSharedPreviewRenderedFrames = 0L
                    }
                }
            }
            ch.onSharedPreviewStatusChanged = { status ->
                handleSharedPreviewStatus(status, playAttemptId)
            }
            // The channel is stored only after start() returns, so posted work that checks channel
            // != null ignores it until then.
            ch.start()
            Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] channel start called: channelId=$channelId")
            channel = ch
            // 注册第二屏 surface provider，成功后通知变更
            if (registerSecondScreenSurfaceProvider()) {
                SecondScreenSurfaceBridge.notifyProviderChanged()
            }
            // Once the channel is running, the deferred-start flag is cleared and the 200 ms tick
            // and the 3 s watchdog begin.
            isAutoStart = false
            startTick()
            startPlaybackWatchdog()
            Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] active: channelId=$channelId")
        } catch (e: Exception) {
            Log.e("GarnelioOsdPlayer", "play failed: channelId=$channelId, url=$url", e)
            Log.e("PtzVideoDiag", "Garnelio play[$playAttemptId] failed: channelId=$channelId, url=$url", e)
            // A failed start keeps the restart request and tries again after 1.5 s, provided
            // needPlay still holds.
            isAutoStart = true
            schedulePlaybackRetry()
        }
    }
    /**
     * How long the cover stays up after the first good frame of an attempt before
     * previewRevealRunnable checks whether it may hide.
     */
    private val previewRevealDelayMs = 2_000L


    /**
     * Callable from any thread; the work runs on the main thread. A recording gets a surface swap
     * instead of a new channel, and a missing surface only marks the restart for the next surface
     * event.
     */
    fun retryPlay(reason: String) {
        mainHandler.post {
            Log.w("GarnelioOsdPlayer", "retryPlay: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, isAutoStart=$isAutoStart")
            Log.w("PtzVideoDiag", "Garnelio retryPlay: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, surfaceReady=${isCurrentSurfaceReady()}, isAutoStart=$isAutoStart, url=$url")
            if (!needPlay) return@post
            if (reattachPreviewSurfaceForRecording(null, "retryPlay while recording")) return@post
            if (!isCurrentSurfaceReady()) {
                isAutoStart = true
                return@post
            }

            play()
        }
    }

    /**
     * Stops the channel but keeps the request to play, so the next usable surface event or
     * retryPlay starts it again.
     */
    fun pausePlayForRecover(reason: String) {
        mainHandler.post {
            Log.w("GarnelioOsdPlayer", "pausePlayForRecover: channelId=$channelId, reason=$reason, hasChannel=${channel != null}")
            Log.w("PtzVideoDiag", "Garnelio pausePlayForRecover: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, url=$url")
            if (!needPlay) return@post
            // The path must be read first, because stopChannelOnly clears the recording flags. A
            // recording without a file gives an empty path; no recording gives null and no
            // callback.
            val stoppedRecordPath = if (isRecordingActive()) recordFile?.absolutePath.orEmpty() else null
            stopChannelOnly()
            isAutoStart = true
            if (stoppedRecordPath != null) {
                recordFile = null
                listener?.stopRecord(stoppedRecordPath)
            }
        }
    }

    private fun handleSurfaceSizeChanged(width: Int, height: Int) {
        if (!isSurfaceSizeUsable(width, height)) {
            if (needPlay) isAutoStart = true
            if (channel != null) {
                if (!detachPreviewSurfaceForRecording("surface too small ${width}x$height") &&
                    !detachPreviewSurfaceKeepingChannel("surface too small ${width}x$height")
                ) {
                    Log.w("GarnelioOsdPlayer", "surface too small, stop play: channelId=$channelId, size=${width}x$height, url=$url")
                    stopChannelOnly()
                }
            }
        } else {
            reattachPreviewSurfaceForRecording(null, "surface changed usable")
            val surfaceAppliedWithoutRestart = reattachPreviewSurfaceKeepingChannel(null, "surface changed usable")
            if (!surfaceAppliedWithoutRestart && needPlay && (channel == null || isAutoStart)) {
                Log.i("PtzVideoDiag", "Garnelio surface usable, trigger play: channelId=$channelId, channelExists=${channel != null}, isAutoStart=$isAutoStart")
                play()
            }
        }
    }

    private fun onStreamInfo(w: Int, h: Int, attemptId: Long) {
        // Sizes of 0 or below are ignored. streamInfoAtMs keeps the time of the first valid info
        // of this attempt, and the resolution goes to the host only when it differs from the last
        // one sent.
        if (w <= 0 || h <= 0) return
        if (!streamInfoReady) {
            streamInfoAtMs = SystemClock.elapsedRealtime()
        }
        streamInfoReady = true
        Log.i("GarnelioOsdPlayer", "stream info: channelId=$channelId, size=${w}x$h, rawFrames=$rawFrameCount, url=$url")
        Log.i("PtzVideoDiag", "Garnelio play[$attemptId] stream info: channelId=$channelId, size=${w}x$h, rawFrames=$rawFrameCount, rendered=$lastRenderedFrames, url=$url")
        if (w != lastNotifiedW || h != lastNotifiedH) {
            lastNotifiedW = w
            lastNotifiedH = h
            Log.i("PtzVideoDiag", "Garnelio play[$attemptId] notify resolution: channelId=$channelId, size=${w}x$h, watermarkSizing=per-target")
            mainHandler.post {
                listener?.getVideoResolution(w, h)
            }
        }
        // Each stream info retries the local push, which returns at once when the push is already
        // running or not requested.
        mainHandler.post {
            startLocalRtspPushIfNeeded()
        }
        scheduleScreenshotWarmup()
    }

    /**
     * True once this attempt, or the current recovery epoch, has rendered at least one frame.
     */
    private fun hasRenderedFrameForUi(): Boolean {
        return lastRenderedFrames > 0L || lastRenderedFramesInEpoch > 0L
    }

    private fun isDecoderStatusRendering(status: DecoderStatus): Boolean {
        return status.renderedFrames > 0L || status.renderedFramesInEpoch > 0L
    }

    /**
     * Example: epoch 1 with 4 frames at 0.8 fps is not stable; a fifth frame, or any rate of 1 fps
     * or more, makes it stable. Epoch 0 is never stable.
     */
    private fun isDecoderStatusStableAfterRecovery(status: DecoderStatus): Boolean {
        if (status.recoveryEpoch <= 0L || status.renderedFramesInEpoch <= 0L) return false
        return status.renderedFramesInEpoch >= 5L || status.renderedFps >= 1f
    }

    /**
     * Healthy if the shared preview turned active less than 5 s ago, or rendered a frame less than
     * 8 s ago. It is also healthy if the decoder is rendering, with a frame under 8 s old and
     * either a positive rate or frames in the current epoch. Example: active 6 s ago, no shared
     * frames, decoder at 0 fps with no epoch frames gives unhealthy.
     */
    private fun isSharedPreviewWatchdogHealthy(status: DecoderStatus?, fromLastFrameMs: Long, now: Long): Boolean {
        val sharedActiveAge = if (lastSharedPreviewActiveMs > 0L) now - lastSharedPreviewActiveMs else Long.MAX_VALUE
        if (sharedActiveAge in 0 until 5_000L) return true

        val renderAge = if (lastSharedPreviewRenderedMs > 0L) now - lastSharedPreviewRenderedMs else Long.MAX_VALUE
        if (lastSharedPreviewRenderedFrames > 0L && renderAge in 0 until 8_000L) return true

        return status != null &&
            isDecoderStatusRendering(status) &&
            fromLastFrameMs < 8_000L &&
            (status.renderedFps > 0f || status.renderedFramesInEpoch > 0L)
    }

    /**
     * Runs on the main thread and drops statuses from an older attempt. Only trusted frames
     * refresh lastFrameMs and clear the reconnect state; untrusted progress only moves the shared
     * counters.
     */
    private fun handleSharedPreviewStatus(status: SharedPreviewStatus, attemptId: Long) {
        mainHandler.post {
            if (attemptId != currentPlayAttemptSeq || channel == null) return@post
            val now = SystemClock.elapsedRealtime()
            if (!status.active) {
                if (lastSharedPreviewRenderedFrames > 0L || lastSharedPreviewRenderedMs > 0L) {
                    Log.i("PtzVideoDiag", "Garnelio play[$attemptId] shared preview inactive: channelId=$channelId, frames=${status.renderedFrames}, msg=${status.message}")
                }
                lastSharedPreviewRenderedFrames = 0L
                lastSharedPreviewRenderedMs = 0L
                return@post
            }
            sharedPreviewActive = true
            if (lastSharedPreviewActiveMs == 0L) {
                lastSharedPreviewActiveMs = now
            }

            // A lower count means the shared preview started over, so the baseline is reset and
            // its next frames count as progress.
            if (status.renderedFrames < lastSharedPreviewRenderedFrames) {
                lastSharedPreviewRenderedFrames = 0L
                lastSharedPreviewRenderedMs = 0L
            }

            val advanced = status.renderedFrames > lastSharedPreviewRenderedFrames
            if (advanced && status.lastRenderedAtMs > 0L) {
                lastSharedPreviewRenderedFrames = status.renderedFrames
                lastSharedPreviewRenderedMs = status.lastRenderedAtMs
                if (status.trusted) {
                    lastFrameMs = now
                    rtspReconnecting = false
                    lastRtspReconnectingMs = 0L
                    recordingLowFpsHitCount = 0
                    recordingRenderStallHitCount = 0
                }
            }

            val ageMs = if (status.lastRenderedAtMs > 0L) now - status.lastRenderedAtMs else -1L
            // Logs every 3 s, and also for each advancing status among the first 3 frames.
            if (now - lastSharedPreviewStatusLogMs >= 3_000L || (advanced && status.renderedFrames <= 3L)) {
                lastSharedPreviewStatusLogMs = now
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio play[$attemptId] shared preview status: channelId=$channelId, active=${status.active}, surfaceValid=${status.surfaceValid}, frames=${status.renderedFrames}, frameAgeMs=$ageMs, size=${status.width}x${status.height}, trusted=${status.trusted}, msg=${status.message}"
                )
            }
        }
    }

    /**
     * Called for stable decoder statuses while recording. The freshness and reconnect resets run
     * every time; clearing notifyNextRenderedFrame and hiding the cover happen once per recovery
     * epoch.
     */
    private fun markRecordingPlaybackRenderedReady(status: DecoderStatus, now: Long, attemptId: Long) {
        lastFrameMs = now
        rtspReconnecting = false
        lastRtspReconnectingMs = 0L
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount = 0
        val epoch = status.recoveryEpoch
        if (epoch > 0L && lastRecordingRecoveryReadyEpoch == epoch) return
        lastRecordingRecoveryReadyEpoch = epoch
        notifyNextRenderedFrame = false
        Log.i("PtzVideoDiag", "Garnelio play[$attemptId] recording recovery rendered ready: channelId=$channelId, epoch=$epoch, renderedInEpoch=${status.renderedFramesInEpoch}, rendered=${status.renderedFrames}, inputFps=${status.inputFps}, renderedFps=${status.renderedFps}")
        mainHandler.post {
            if (attemptId != currentPlayAttemptSeq || channel == null) return@post
            hidePreviewCover("recording recovery rendered ready")
            scheduleScreenshotWarmup()
        }
    }

    /**
     * Called from play() before each new channel, so every watchdog timeout and frame counter
     * starts from this attempt. Pending warmup and reveal runnables of the previous attempt are
     * removed.
     */
    private fun resetPlaybackState() {
        playStartMs = SystemClock.elapsedRealtime()
        streamInfoReady = false
        streamInfoAtMs = 0L
        rawFrameCount = 0L
        lastFrameMs = 0L
        lastFrameData = null
        lastFrameSize = 0
        lastRenderedFrames = 0L
        lastRecoveryEpoch = 0L
        lastRenderedFramesInEpoch = 0L
        lastUiRecoveryReadyEpoch = 0L
        lastRecordingRecoveryReadyEpoch = 0L
        lastDecoderStatusLogMs = 0L
        lastPreviewWatermarkDiagMs = 0L
        lastOutputWatermarkDiagMs = 0L
        lastPreviewWatermarkDiagKey = ""
        lastOutputWatermarkDiagKey = ""
        notifyNextRenderedFrame = false
        notifyNextFrameForPausedRecording = false
        recordingLowFpsHitCount = 0
        rtspReconnecting = false
        lastRtspReconnectingMs = 0L
        lastSharedPreviewActiveMs = 0L
        lastSharedPreviewRenderedMs = 0L
        lastSharedPreviewRenderedFrames = 0L
        lastSharedPreviewStatusLogMs = 0L
        screenshotWarmupDone = false
        screenshotWarmupPosted = false
        recordingRenderStallHitCount = 0
        resetNativePlaybackRecovery("new play attempt")
        mainHandler.removeCallbacks(screenshotWarmupRunnable)
        mainHandler.removeCallbacks(previewRevealRunnable)
        previewRevealPending = false
        previewRevealAttemptId = 0L
        Log.i("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] resetPlaybackState: channelId=$channelId")
    }

    /**
     * Callable from any thread; off the main thread it reposts itself. Showing the cover also
     * cancels any pending reveal, so a later hide needs a new frame or a new schedule.
     */
    private fun showPreviewCover(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { showPreviewCover(reason) }
            return
        }
        mainHandler.removeCallbacks(previewRevealRunnable)
        previewRevealPending = false
        previewRevealAttemptId = 0L
        // The content is reapplied each time because a new frozen frame may have been captured
        // since. bringToFront keeps the cover above the OSD view.
        previewCover?.let {
            applyPreviewCoverContent(it)
            it.bringToFront()
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                Log.i("PtzVideoDiag", "Garnelio preview cover show: channelId=$channelId, reason=$reason")
            }
        }
    }

    /**
     * A reveal already pending for the same attempt is kept as it is. One for another attempt is
     * replaced, which restarts the 2 s delay.
     */
    private fun schedulePreviewReveal(attemptId: Long, reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { schedulePreviewReveal(attemptId, reason) }
            return
        }
        if (previewRevealPending && previewRevealAttemptId == attemptId) {
            Log.i("PtzVideoDiag", "Garnelio preview cover reveal already scheduled: channelId=$channelId, play[$attemptId], reason=$reason")
            return
        }
        previewRevealPending = true
        previewRevealAttemptId = attemptId
        mainHandler.removeCallbacks(previewRevealRunnable)
        mainHandler.postDelayed(previewRevealRunnable, previewRevealDelayMs)
        Log.i("PtzVideoDiag", "Garnelio preview cover reveal scheduled: channelId=$channelId, play[$attemptId], delayMs=$previewRevealDelayMs, reason=$reason")
    }

    /**
     * Only a visible cover is touched. For the first-frame and shared-preview reasons the hide
     * waits for previewRevealRunnable, which calls back with a reason that is not delayed.
     */
    private fun hidePreviewCover(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { hidePreviewCover(reason) }
            return
        }
        previewCover?.let {
            if (it.visibility == View.VISIBLE) {
                if (shouldDelayPreviewCoverHide(reason)) {
                    if (reason == "shared preview active") {
                        schedulePreviewReveal(currentPlayAttemptSeq, reason)
                    }
                    Log.i("PtzVideoDiag", "Garnelio preview cover keep: channelId=$channelId, delayMs=$previewRevealDelayMs, reason=$reason")
                    return
                }
                // The drawable is cleared before the frozen frame is recycled, so the ImageView
                // never draws a recycled bitmap.
                it.visibility = View.GONE
                it.setImageDrawable(null)
                clearFrozenPreviewFrame()
                mainHandler.removeCallbacks(previewRevealRunnable)
                previewRevealPending = false
                previewRevealAttemptId = 0L
                Log.i("PtzVideoDiag", "Garnelio preview cover hide: channelId=$channelId, reason=$reason")
            }
        }
    }

    /**
     * The policy is told only whether a usable frozen frame exists; a recycled frame counts as
     * none.
     */
    private fun applyPreviewCoverContent(cover: ImageView) {
        val frame = frozenPreviewFrame?.takeIf { !it.isRecycled }
        when (PreviewContinuityPolicy.coverContent(frame != null)) {
            PreviewCoverContent.LAST_FRAME -> {
                cover.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                cover.setImageBitmap(frame)
            }
            PreviewCoverContent.BLACK -> {
                cover.setImageDrawable(null)
                cover.setBackgroundColor(android.graphics.Color.BLACK)
            }
        }
    }

    /**
     * Copies the current surface into a bitmap of at most 1280 px on the long edge and keeps it as
     * frozenPreviewFrame. Every failure path returns the previous frame unchanged, so the cover
     * can still show the last good one.
     */
    private fun capturePreviewFreezeFrame(holder: SurfaceHolder): Bitmap? {
        val surface = holder.surface
        if (!surface.isValid) return frozenPreviewFrame

        val currentSurfaceView = surfaceView ?: return frozenPreviewFrame
        val sourceWidth = currentSurfaceView.width
        val sourceHeight = currentSurfaceView.height
        if (sourceWidth <= 0 || sourceHeight <= 0) return frozenPreviewFrame

        val (frameWidth, frameHeight) = resolvePreviewFreezeFrameSize(sourceWidth, sourceHeight)
        val bitmap = runCatching {
            Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        }.onFailure { throwable ->
            Log.w("GarnelioOsdPlayer", "Unable to allocate preview freeze frame ${frameWidth}x$frameHeight", throwable)
        }.getOrNull() ?: return frozenPreviewFrame

        // The copy completes on the capture thread while this thread waits on the latch for up to
        // 250 ms. copyDone and resultLock decide who recycles the bitmap if the wait times out
        // before the callback.
        val copyLatch = CountDownLatch(1)
        val resultLock = Any()
        var copyResult = PixelCopy.ERROR_UNKNOWN
        var copyDone = false
        val copyRequest = runCatching {
            PixelCopy.request(
                surface,
                bitmap,
                { result ->
                    synchronized(resultLock) {
                        copyResult = result
                        copyLatch.countDown()
                        // A callback that arrives after a timeout holds a bitmap nobody will use,
                        // so it recycles it.
                        if (copyDone && !bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                },
                previewFreezeCaptureHandler()
            )
        }
        copyRequest.onFailure { throwable ->
            Log.w("GarnelioOsdPlayer", "Unable to request preview freeze frame", throwable)
        }
        if (copyRequest.isFailure) {
            bitmap.recycle()
            return frozenPreviewFrame
        }

        // An interrupted wait restores the thread's interrupt flag and is treated as a timeout.
        val copyCompleted = runCatching {
            copyLatch.await(PREVIEW_FREEZE_COPY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        }.onFailure {
            Thread.currentThread().interrupt()
        }.getOrDefault(false)
        if (!copyCompleted) {
            // If the callback counted down between the timeout and this lock, it saw copyDone as
            // false, so the bitmap is recycled here instead. Otherwise the late callback recycles
            // it.
            synchronized(resultLock) {
                copyDone = true
                if (copyLatch.count == 0L && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            Log.w("GarnelioOsdPlayer", "Preview freeze frame copy timed out: channelId=$channelId")
            return frozenPreviewFrame
        }
        // A finished but failed copy is discarded, and the old frame is kept.
        if (copyResult != PixelCopy.SUCCESS) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            Log.w("GarnelioOsdPlayer", "Preview freeze frame copy skipped: channelId=$channelId, result=$copyResult")
            return frozenPreviewFrame
        }

        // The new frame replaces the old one, which is recycled unless it is the same object.
        val previousFrame = frozenPreviewFrame
        frozenPreviewFrame = bitmap
        if (previousFrame !== bitmap && previousFrame != null && !previousFrame.isRecycled) {
            previousFrame.recycle()
        }
        Log.i("PtzVideoDiag", "Garnelio preview freeze frame captured: channelId=$channelId, size=${frameWidth}x${frameHeight}")
        return bitmap
    }

    /**
     * Example: 2560x1440 scales by 0.5 to 1280x720, and 1920x1080 scales by 1280/1920, also to
     * 1280x720. 800x600 is returned unchanged. Each side is at least 1.
     */
    private fun resolvePreviewFreezeFrameSize(width: Int, height: Int): Pair<Int, Int> {
        val maxSide = maxOf(width, height)
        val maxTargetSide = PREVIEW_FREEZE_MAX_LONG_EDGE
        if (maxSide <= maxTargetSide) return width to height

        val scale = maxTargetSide.toFloat() / maxSide.toFloat()
        val targetWidth = (width * scale).roundToInt().coerceAtLeast(1)
        val targetHeight = (height * scale).roundToInt().coerceAtLeast(1)
        return targetWidth to targetHeight
    }

    /**
     * Starts one HandlerThread on first use and reuses its handler for all later captures.
     */
    private fun previewFreezeCaptureHandler(): Handler {
        previewFreezeCaptureHandler?.let { return it }
        val thread = HandlerThread("garnelio-preview-freeze")
        thread.start()
        previewFreezeCaptureThread = thread
        return Handler(thread.looper).also { previewFreezeCaptureHandler = it }
    }

    private fun clearFrozenPreviewFrame() {
        frozenPreviewFrame?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        frozenPreviewFrame = null
    }

    /**
     * Called from onDestroy; quitSafely lets copy callbacks that are already queued finish.
     */
    private fun releasePreviewFreezeResources() {
        previewCover?.setImageDrawable(null)
        clearFrozenPreviewFrame()
        previewFreezeCaptureHandler = null
        previewFreezeCaptureThread?.quitSafely()
        previewFreezeCaptureThread = null
    }

    /**
     * Only these two reasons are delayed, and only while a play attempt exists with a channel.
     */
    private fun shouldDelayPreviewCoverHide(reason: String): Boolean {
        return (reason == "rendered frame ready" || reason == "shared preview active") &&
            currentPlayAttemptSeq > 0L &&
            channel != null
    }

    /**
     * Reconnects before the first frame are left to the watchdog's startup timeouts. After frames,
     * the next frame is marked for the UI, and unless isRecording is set, a full channel restart
     * is armed for the next rendered frame.
     */
    private fun armRecoveryRestart(attemptId: Long, msg: String) {
        if (!hasRenderedFrameForUi()) {
            Log.i(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart not armed before first frame: " +
                    "channelId=$channelId, msg=$msg"
            )
            return
        }
        notifyNextRenderedFrame = true
        if (isRecording) {
            Log.w(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart skipped while recording: " +
                    "channelId=$channelId, msg=$msg"
            )
            return
        }
        // Only the same attempt can consume the arm: a new play() makes this id stale, and
        // stopChannelOnly clears it.
        recoveryArmedAttemptId = attemptId
        Log.w(
            "PtzVideoDiag",
            "Garnelio play[$attemptId] recovery restart armed: channelId=$channelId, " +
                "rendered=$lastRenderedFrames, renderedInEpoch=$lastRenderedFramesInEpoch, " +
                "msg=$msg"
        )
    }

    /**
     * Called from the decoder callback on each rendered frame. The armed id is checked before
     * hopping to the main thread and again there, since another post may already have consumed it.
     */
    private fun scheduleRecoveryRestartIfNeeded(attemptId: Long, reason: String) {
        if (recoveryArmedAttemptId != attemptId) return

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { scheduleRecoveryRestartIfNeeded(attemptId, reason) }
            return
        }
        if (recoveryArmedAttemptId != attemptId) return

        // Disarming before any other check means one reconnect leads to at most one restart, even
        // when that restart is then skipped or throttled.
        recoveryArmedAttemptId = 0L
        if (!needPlay || channel == null || !isCurrentSurfaceReady()) {
            Log.i(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart skipped: channelId=$channelId, " +
                    "needPlay=$needPlay, hasChannel=${channel != null}, surfaceReady=${isCurrentSurfaceReady()}"
            )
            return
        }
        if (isRecording) {
            Log.w("PtzVideoDiag", "Garnelio play[$attemptId] recovery restart skipped while recording: channelId=$channelId")
            schedulePreviewReveal(attemptId, "recovery restart skipped while recording")
            return
        }

        val now = SystemClock.elapsedRealtime()
        // Restarts are at least 10 s apart; a throttled one only schedules the cover reveal.
        if (now - lastRecoveryRestartMs < RECOVERY_RESTART_MIN_INTERVAL_MS) {
            Log.i(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart throttled: channelId=$channelId, " +
                    "sinceLast=${now - lastRecoveryRestartMs}ms, reason=$reason"
            )
            schedulePreviewReveal(attemptId, "recovery restart throttled")
            return
        }

        // The restart runs 600 ms later, with the cover shown meanwhile. scheduledSeq ties the
        // task to this request, so a later stop, a newer restart or view destruction cancels it.
        lastRecoveryRestartMs = now
        recoveryRestartSeq += 1L
        val scheduledSeq = recoveryRestartSeq
        showPreviewCover("decoder recovery restart")
        Log.w("GarnelioOsdPlayer", "schedule decoder recovery restart: channelId=$channelId, play[$attemptId], reason=$reason")
        Log.w(
            "PtzVideoDiag",
            "Garnelio play[$attemptId] recovery restart scheduled: channelId=$channelId, " +
                "delayMs=600, reason=$reason"
        )
        mainHandler.postDelayed({
            val latestSeq = recoveryRestartSeq
            // Each condition cancels the restart: a newer restart, a new play attempt, no channel,
            // playback no longer wanted, or no usable surface.
            if (scheduledSeq != latestSeq || attemptId != currentPlayAttemptSeq || channel == null || !needPlay || !isCurrentSurfaceReady()) {
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio play[$attemptId] recovery restart cancelled: channelId=$channelId, " +
                        "seq=$scheduledSeq/$latestSeq, currentPlay=$currentPlayAttemptSeq, " +
                        "hasChannel=${channel != null}, needPlay=$needPlay, surfaceReady=${isCurrentSurfaceReady()}"
                )
                return@postDelayed
            }
            if (isRecording) {
                Log.w(
                    "PtzVideoDiag",
                    "Garnelio play[$attemptId] recovery restart cancelled while recording: channelId=$channelId"
                )
                return@postDelayed
            }
            Log.w("GarnelioOsdPlayer", "decoder recovery restart: channelId=$channelId, play[$attemptId], url=$url")
            Log.w("PtzVideoDiag", "Garnelio play[$attemptId] recovery restart now: channelId=$channelId, url=$url")
            // The restart is a full stop plus a retry 1.5 s later, so the channel is rebuilt by
            // play().
            stopChannelOnly()
            isAutoStart = true
            schedulePlaybackRetry()
        }, RECOVERY_RESTART_DELAY_MS)
    }

    private fun startTick() {
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.postDelayed(tickRunnable, TICK_MS)
    }

    private fun stopTick() {
        mainHandler.removeCallbacks(tickRunnable)
    }

    /**
     * The first check runs 3 s after start, and calling this again restarts that delay.
     */
    private fun startPlaybackWatchdog() {
        if (!needPlay) return
        playbackWatchdogActive = true
        mainHandler.removeCallbacks(playbackWatchdogRunnable)
        mainHandler.postDelayed(playbackWatchdogRunnable, PLAYBACK_WATCHDOG_INTERVAL_MS)
        Log.i("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] watchdog start: channelId=$channelId")
    }

    private fun stopPlaybackWatchdog() {
        playbackWatchdogActive = false
        mainHandler.removeCallbacks(playbackWatchdogRunnable)
    }

    private fun schedulePlaybackRetry() {
        if (!needPlay) return
        mainHandler.removeCallbacks(playbackRetryRunnable)
        mainHandler.postDelayed(playbackRetryRunnable, PLAYBACK_RETRY_MS)
        Log.w("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] schedule retry: channelId=$channelId, delayMs=1500")
    }

    /**
     * Returns true when this watchdog loop should end: play() was called, the host took over, or
     * the channel was stopped for a retry. False keeps checking every 3 s.
     */
    private fun checkPlaybackHealth(): Boolean {
        val surfaceReady = isCurrentSurfaceReady()
        if (!needPlay || !surfaceReady) {
            Log.w(
                "PtzVideoDiag",
                "Garnelio watchdog[$currentPlayAttemptSeq] skip: channelId=$channelId, " +
                    "needPlay=$needPlay, surfaceReady=$surfaceReady"
            )
            return false
        }
        // A recording has its own check, which never stops the channel.
        if (isRecording) {
            checkRecordingPlaybackHealth()
            return false
        }
        val ch = channel
        if (ch == null) {
            Log.w("PtzVideoDiag", "Garnelio watchdog[$currentPlayAttemptSeq] channel null, trigger play: channelId=$channelId")
            play()
            return true
        }

        val now = SystemClock.elapsedRealtime()
        val fromStart = now - playStartMs
        // Until a frame is rendered, frame age and stream-info age are measured from the start of
        // the attempt.
        val fromLastFrame = if (lastFrameMs > 0L) now - lastFrameMs else fromStart
        val fromStreamInfo = if (streamInfoAtMs > 0L) now - streamInfoAtMs else fromStart
        val status = ch.getDecoderStatus()
        // A healthy shared preview, with no reconnect in progress, counts as playback even when
        // the main decoder is quiet.
        if (sharedPreviewActive && !rtspReconnecting && !ch.isStreamInterrupted &&
            isSharedPreviewWatchdogHealthy(status, fromLastFrame, now)
        ) {
            recordingLowFpsHitCount = 0
            recordingRenderStallHitCount = 0
            Log.i(
                "PtzVideoDiag",
                "Garnelio watchdog[$currentPlayAttemptSeq] skip: shared preview healthy, " +
                    "channelId=$channelId, lastFrameAgoMs=$fromLastFrame"
            )
            return false
        }
        if (sharedPreviewActive && !rtspReconnecting && !ch.isStreamInterrupted) {
            Log.w(
                "PtzVideoDiag",
                "Garnelio watchdog[$currentPlayAttemptSeq] shared preview stalled, continue recovery check: " +
                    "channelId=$channelId, lastFrameAgoMs=$fromLastFrame, rendered=${status?.renderedFrames}, " +
                    "renderedInEpoch=${status?.renderedFramesInEpoch}, renderedFps=${status?.renderedFps}, msg=${status?.message}"
            )
        }
        isStartupDecoderRecovering(status)
        val startupRenderTimeoutMs = STARTUP_RENDER_TIMEOUT_MS

        Log.i(
            "PtzVideoDiag",
            "Garnelio watchdog[$currentPlayAttemptSeq] check: channelId=$channelId, streamInfo=$streamInfoReady, " +
                "rawFrames=$rawFrameCount, rendered=$lastRenderedFrames, fromStartMs=$fromStart, " +
                "fromStreamInfoMs=$fromStreamInfo, fromLastFrameMs=$fromLastFrame, " +
                "startupRenderTimeoutMs=$startupRenderTimeoutMs, decoderMsg=${status?.message}, url=$url"
        )
        // Each timeout is 15 s, with checks every 3 s after play. If stream info is still missing
        // at about the 15 s check, the reason is "no stream info". If stream info arrived at 4 s
        // and no frame follows, the first check at least 15 s later, at 21 s, gives a reason.
        val reason = when {
            !streamInfoReady && fromStart >= STARTUP_STREAM_INFO_TIMEOUT_MS ->
                "no stream info for ${fromStart}ms"
            streamInfoReady && !hasRenderedFrameForUi() && fromStreamInfo >= 15000L ->
                "no rendered frame for ${fromStreamInfo}ms after stream info"
            hasRenderedFrameForUi() && fromLastFrame >= 15000L ->
                "render stalled for ${fromLastFrame}ms, frames=$lastRenderedFrames/$lastRenderedFramesInEpoch"
            else -> null
        }
        if (reason != null) {
            // The next rendered frame after any recovery must hide the cover again.
            notifyNextRenderedFrame = true
            // True here comes either from the host taking over or from a refresh already requested
            // within 30 s; both end this watchdog loop.
            if (tryUpperLayerPlaybackRecovery(reason, now)) {
                return true
            }
            // While native restarts are still allowed, the loop keeps watching without stopping
            // the channel.
            if (tryNativePlaybackRecovery(ch, reason, now)) {
                return false
            }
            Log.w(
                "GarnelioOsdPlayer",
                "main playback watchdog reconnect: channelId=$channelId, reason=$reason, url=$url"
            )
            Log.w(
                "PtzVideoDiag",
                "Garnelio watchdog[$currentPlayAttemptSeq] reconnect: channelId=$channelId, reason=$reason, url=$url"
            )
            // The host gets a last chance before the fragment stops the channel and retries after
            // 1.5 s.
            if (listener?.onPlaybackStalled(reason) == true) {
                return true
            }
            stopChannelOnly()
            isAutoStart = true
            schedulePlaybackRetry()
            return true
        }
        return false
    }

    /**
     * Skipped while recording. GarnelioPlaybackStallPolicy decides from the reason text whether to
     * escalate. An escalation resets the native window and asks the host through
     * onPlaybackStalled.
     */
    private fun tryUpperLayerPlaybackRecovery(reason: String, now: Long): Boolean {
        if (isRecordingActive()) return false
        if (!GarnelioPlaybackStallPolicy.shouldEscalateToUpperLayer(reason)) return false
        val sinceLast = now - playbackUpperLayerRecoveryLastMs
        if (sinceLast in 0 until UPPER_PLAYBACK_RECOVERY_MIN_INTERVAL_MS) {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] upper camera refresh throttled: channelId=$channelId, sinceLast=${sinceLast}ms, reason=$reason")
            return true
        }
        resetNativePlaybackRecovery("upper camera refresh: $reason")
        playbackUpperLayerRecoveryLastMs = now
        Log.w(
            DIAG_TAG,
            "Garnelio watchdog[$currentPlayAttemptSeq] upper camera refresh request: channelId=$channelId, " +
                "reason=$reason, ${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
        )
        return listener?.onPlaybackStalled(reason) == true
    }

    /**
     * Requests an RTSP session restart on the existing channel at most every 8 s. It returns
     * false, so the caller escalates, only when both the time and count limits are reached. Those
     * limits are 90 s and 10 requests normally, and 180 s and 18 requests while the source is
     * reconnecting.
     */
    private fun tryNativePlaybackRecovery(
        ch: TorbeNex.Channel,
        reason: String,
        now: Long,
    ): Boolean {
        if (!isNativeRecoverableReason(reason)) return false
        if (playbackNativeRecoveryStartedMs <= 0L) {
            playbackNativeRecoveryStartedMs = now
        }
        val elapsed = now - playbackNativeRecoveryStartedMs
        val sourceReconnecting = rtspReconnecting || ch.isStreamInterrupted
        val maxCount = if (sourceReconnecting) {
            NATIVE_PLAYBACK_RECONNECT_MAX_COUNT
        } else {
            NATIVE_PLAYBACK_RECOVERY_MAX_COUNT
        }
        val maxWindowMs = if (sourceReconnecting) {
            NATIVE_PLAYBACK_RECONNECT_RECOVERY_MAX_WINDOW_MS
        } else {
            NATIVE_PLAYBACK_RECOVERY_MAX_WINDOW_MS
        }
        // Example without a reconnect: with checks every 3 s, requests land at about 0, 9, 18 … 81
        // s into the window, the tenth at 81 s, so the check at 90 s escalates.
        if (elapsed >= maxWindowMs && playbackNativeRecoveryCount >= maxCount) {
            Log.w(
                DIAG_TAG,
                "Garnelio watchdog[$currentPlayAttemptSeq] native recovery escalate: channelId=$channelId, " +
                    "count=$playbackNativeRecoveryCount, elapsed=${elapsed}ms, sourceReconnecting=$sourceReconnecting, reason=$reason"
            )
            return false
        }
        val sinceLast = now - playbackNativeRecoveryLastMs
        // Throttled calls still return true, so the caller keeps waiting instead of escalating.
        if (sinceLast in 0 until NATIVE_PLAYBACK_RECOVERY_MIN_INTERVAL_MS) {
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] native recovery throttled: channelId=$channelId, sinceLast=${sinceLast}ms, reason=$reason")
            return true
        }
        playbackNativeRecoveryLastMs = now
        playbackNativeRecoveryCount++
        Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] native recovery request: channelId=$channelId, count=$playbackNativeRecoveryCount, reason=$reason")
        // The restart call runs on a daemon thread so the main thread does not wait for it;
        // failures are only logged.
        val thread = Thread({
            runCatching {
                ch.restartRtspSessionForRecovery("ui watchdog: $reason")
            }.onFailure { throwable ->
                Log.w(TAG, "native playback recovery failed: channelId=$channelId, reason=$reason", throwable)
            }
        }, "garnelio-native-recovery-$channelId")
        thread.isDaemon = true
        thread.start()
        return true
    }

    /**
     * Matches the three reason prefixes built in checkPlaybackHealth, so each of its reasons may
     * first try a native restart.
     */
    private fun isNativeRecoverableReason(reason: String): Boolean {
        return reason.startsWith("no stream info") || reason.startsWith("no rendered frame") || reason.startsWith("render stalled")
    }

    /**
     * Called on every rendered frame, on a new play, and before an upper-layer escalation. It also
     * clears the upper-layer throttle, so a later stall can escalate at once.
     */
    private fun resetNativePlaybackRecovery(reason: String) {
        if (playbackNativeRecoveryCount > 0) {
            Log.i(DIAG_TAG, "Garnelio native recovery reset: channelId=$channelId, count=$playbackNativeRecoveryCount, reason=$reason")
        }
        playbackNativeRecoveryStartedMs = 0L
        playbackNativeRecoveryLastMs = 0L
        playbackNativeRecoveryCount = 0
        playbackUpperLayerRecoveryLastMs = 0L
    }

    /**
     * True only before any frame has rendered, when the decoder message contains one of these
     * phrases, compared without regard to case.
     */
    private fun isStartupDecoderRecovering(status: DecoderStatus?): Boolean {
        if (status == null || status.renderedFrames > 0L) return false
        val msg = status.message
        return msg.contains("Decoder start failed", true) ||
            msg.contains("codec create timeout", true) ||
            msg.contains("cooling down", true) ||
            msg.contains("waiting for sync", true)
    }

    /**
     * Recording-time health check that never stops the channel; it uses RTSP session restarts and
     * a preview-surface detach and reattach instead. A healthy shared preview ends the check, and
     * during a reconnect it waits up to 15 s without frames. High-rate full HD streams are also
     * checked for a low frame rate.
     */
    private fun checkRecordingPlaybackHealth() {
        val ch = channel ?: run {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording skip: channel null, channelId=$channelId")
            recordingLowFpsHitCount = 0
            return
        }
        val now = SystemClock.elapsedRealtime()
        val fromStart = now - playStartMs
        val fromLastFrame = if (lastFrameMs > 0L) now - lastFrameMs else fromStart
        val status = ch.decoderStatus
        if (sharedPreviewActive && !rtspReconnecting && !ch.isStreamInterrupted &&
            isSharedPreviewWatchdogHealthy(status, fromLastFrame, now)
        ) {
            recordingLowFpsHitCount = 0
            recordingRenderStallHitCount = 0
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] skip while recording: shared preview healthy, channelId=$channelId, lastFrameAgoMs=$fromLastFrame")
            return
        }
        if (sharedPreviewActive && !rtspReconnecting && !ch.isStreamInterrupted) {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording shared preview stalled, continue recovery check: channelId=$channelId, lastFrameAgoMs=$fromLastFrame, rendered=${status?.renderedFrames}, renderedInEpoch=${status?.renderedFramesInEpoch}, renderedFps=${status?.renderedFps}, msg=${status?.message}")
        }

        // Without a decoder status, only a shared preview that has gone 8 s without frames can
        // trigger recovery.
        if (status == null) {
            if (sharedPreviewActive && fromLastFrame >= WATCHDOG_STALL_MS &&
                canRunRecordingRenderRecovery(now)
            ) {
                recoverRecordingPlayback(ch, "recording shared preview stalled without decoder status for ${fromLastFrame}ms")
                return
            }
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] skip while recording: no decoder status, channelId=$channelId")
            return
        }

        val rendering = isDecoderStatusRendering(status)
        val recoveredAfterReconnect = isDecoderStatusStableAfterRecovery(status)
        // A stable frame count in a new epoch shows the reconnect is over, even if no empty
        // reconnect message arrived.
        if (recoveredAfterReconnect && rtspReconnecting) {
            rtspReconnecting = false
            lastRtspReconnectingMs = 0L
            recordingLowFpsHitCount = 0
            recordingRenderStallHitCount = 0
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording reconnect cleared by rendered recovery: channelId=$channelId, epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}, rendered=${status.renderedFrames}")
        }
        // While reconnecting, the stall counters stay at 0. Unless a stable recovery has already
        // shown up, recovery is forced only after 15 s without a frame and outside the 15 s
        // recovery cooldown.
        if (rtspReconnecting || ch.isStreamInterrupted) {
            if (!recoveredAfterReconnect) {
                recordingLowFpsHitCount = 0
                recordingRenderStallHitCount = 0
                val sinceReconnect = if (lastRtspReconnectingMs > 0L) now - lastRtspReconnectingMs else 0L
                Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] skip while recording: rtsp reconnecting, channelId=$channelId, sinceReconnect=${sinceReconnect}ms, lastFrameAgoMs=$fromLastFrame, epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}")
                if (fromLastFrame >= RTSP_RECONNECT_FORCE_RECOVERY_MS &&
                    canRunRecordingRenderRecovery(now)
                ) {
                    recoverRecordingPlayback(ch, "recording reconnect stalled for ${fromLastFrame}ms")
                }
                return
            }
        }

        // This branch covers a decoder that has not rendered at all, or one with a frame in the
        // last 8 s. Only a decoder that rendered and then went 8 s without a frame reaches
        // handleRecordingRenderStall.
        if (!rendering || fromLastFrame < WATCHDOG_STALL_MS) {
            // From 6 s after start, a stream of at least 50 fps and 1920x1080 is also checked for
            // rate. Example: input at 24 fps with the last frame 4 s old is a low-rate hit. Input
            // 0 and rendered 0 with the last frame 3.5 s old is a frozen decoder.
            if (isRecordingHighFpsFullHdStream(ch, status) && fromStart >= 6_000L && rendering) {
                val lowInputFps = status.inputFps > 0f &&
                    status.inputFps < WATCHDOG_RECORDING_FPS_EXPECTED &&
                    fromLastFrame >= 3_500L
                val frozenDecoderFrame = status.inputFps <= 0f &&
                    status.renderedFps <= 0f &&
                    fromLastFrame >= 3_500L
                if (!lowInputFps && !frozenDecoderFrame) {
                    if (recordingLowFpsHitCount > 0) {
                        Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording fps recovered: channelId=$channelId, inputFps=${status.inputFps}, renderedFps=${status.renderedFps}")
                    }
                    recordingLowFpsHitCount = 0
                    return
                }
                recordingLowFpsHitCount++
                Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps hit=$recordingLowFpsHitCount/$WATCHDOG_RECORDING_FPS_RECOVERY_HITS: channelId=$channelId, sourceFps=${ch.streamFps}, inputFps=${status.inputFps}, renderedFps=${status.renderedFps}, rendered=${status.renderedFrames}, renderedInEpoch=${status.renderedFramesInEpoch}, lastFrameAgoMs=$fromLastFrame, url=$url")
                // Two consecutive hits trigger a restart, restarts are at least 120 s apart, and a
                // healthy check resets the hit count.
                if (recordingLowFpsHitCount < WATCHDOG_RECORDING_FPS_RECOVERY_HITS) return
                val sinceRecovery = now - lastRecordingLowFpsRecoveryMs
                if (sinceRecovery in 0 until WATCHDOG_RECORDING_RECOVERY_MIN_MS) {
                    Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps recovery throttled: channelId=$channelId, sinceLast=${sinceRecovery}ms")
                    return
                }
                lastRecordingLowFpsRecoveryMs = now
                recordingLowFpsHitCount = 0
                notifyNextRenderedFrame = true
                val reason = "recording 1080p60 low fps input=${status.inputFps}, rendered=${status.renderedFps}, source=${ch.streamFps}"
                Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps recovery start: channelId=$channelId, reason=$reason")
                // This restart runs synchronously on the main thread. When the request is
                // accepted, the preview render state is reset so the next frame is reported again.
                val requested = ch.restartRtspSessionForRecovery(reason)
                if (requested) {
                    resetRecordingPreviewRenderState("recording low fps recovery")
                } else {
                    Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps recovery failed: channelId=$channelId")
                }
                return
            }
            recordingLowFpsHitCount = 0
            recordingRenderStallHitCount = 0
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] skip while recording: channelId=$channelId, sourceFps=${ch.streamFps}, size=${status.width}x${status.height}, rendered=${status.renderedFrames}, renderedInEpoch=${status.renderedFramesInEpoch}, fromStartMs=$fromStart, lastFrameAgoMs=$fromLastFrame")
            return
        }
        handleRecordingRenderStall(ch, status, fromLastFrame, now)
    }

    /**
     * Counts consecutive stalled checks, and the second one triggers recovery. If the last
     * recording recovery was less than 15 s ago, the hit count is kept and the next check tries
     * again.
     */
    private fun handleRecordingRenderStall(
        ch: TorbeNex.Channel,
        status: DecoderStatus,
        fromLastFrame: Long,
        now: Long,
    ) {
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount++
        Log.w(
            DIAG_TAG,
            "Garnelio watchdog[$currentPlayAttemptSeq] recording render stall hit=$recordingRenderStallHitCount/$WATCHDOG_RECORDING_RENDER_STALL_HITS: " +
                "channelId=$channelId, sourceFps=${ch.streamFps}, inputFps=${status.inputFps}, renderedFps=${status.renderedFps}, " +
                "rendered=${status.renderedFrames}, renderedInEpoch=${status.renderedFramesInEpoch}, lastFrameAgoMs=$fromLastFrame, url=$url"
        )
        if (recordingRenderStallHitCount < WATCHDOG_RECORDING_RENDER_STALL_HITS) return
        if (!canRunRecordingRenderRecovery(now)) {
            val sinceRecovery = now - lastRecordingRenderStallRecoveryMs
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording render stall recovery throttled: channelId=$channelId, sinceLast=${sinceRecovery}ms")
            return
        }
        recordingRenderStallHitCount = 0
        recoverRecordingPlayback(
            ch,
            "recording render stalled for ${fromLastFrame}ms, frames=${status.renderedFrames}/${status.renderedFramesInEpoch}"
        )
    }

    /**
     * A last-recovery time of 0 means none yet, so the first recovery is never throttled.
     */
    private fun canRunRecordingRenderRecovery(now: Long): Boolean {
        val sinceRecovery = now - lastRecordingRenderStallRecoveryMs
        return lastRecordingRenderStallRecoveryMs <= 0L ||
            sinceRecovery >= WATCHDOG_RECORDING_RENDER_STALL_RECOVERY_MIN_MS
    }

    /**
     * Recovery without restarting the channel: the preview surface is taken away and the RTSP
     * session is asked to restart. The surface is given back 300 ms later if the recording is
     * still on this channel.
     */
    private fun recoverRecordingPlayback(ch: TorbeNex.Channel, reason: String) {
        lastRecordingRenderStallRecoveryMs = SystemClock.elapsedRealtime()
        notifyNextRenderedFrame = true
        Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording playback recovery start: channelId=$channelId, reason=$reason")
        resetRecordingPreviewRenderState(reason)
        showPreviewCover(reason)
        val sv = surfaceView
        val surface = sv?.holder?.surface
        // Surface readiness is measured before detaching; the same Surface object is reattached
        // later only if it was usable now.
        val surfaceReady = surface?.isValid == true && isSurfaceSizeUsable(sv?.width ?: 0, sv?.height ?: 0)
        // Detach the preview surface now and reattach it shortly afterwards if it is still usable.
        ch.updatePreviewSurface(null)
        if (surfaceReady) {
            mainHandler.postDelayed({
                // Only the same channel, still recording, gets its surface back; a stopped or
                // replaced channel is left alone.
                if (isRecordingActive() && channel === ch) {
                    ch.updatePreviewSurface(surface)
                    reattachSecondScreenSurfaces()
                    resetRecordingPreviewRenderState("$reason reattach preview")
                    Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording preview surface reattached: channelId=$channelId, reason=$reason")
                }
            }, RECORDING_PREVIEW_REATTACH_DELAY_MS)
        } else {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording recovery without preview surface: channelId=$channelId, reason=$reason")
        }
        if (!ch.restartRtspSessionForRecovery(reason)) {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording RTSP recovery request ignored: channelId=$channelId, reason=$reason")
        }
    }

    /**
     * Orientation does not matter because the edges are sorted: 1080x1920 at 60 fps qualifies,
     * while 1280x720 at 60 fps and 1920x1080 at 30 fps do not. The decoder size is preferred, with
     * the channel's stream size as fallback.
     */
    private fun isRecordingHighFpsFullHdStream(channel: TorbeNex.Channel, status: DecoderStatus): Boolean {
        if (channel.streamFps < RECORDING_HIGH_FPS_SOURCE_MIN_FPS) return false
        val width = status.width.takeIf { it > 0 } ?: channel.streamWidth
        val height = status.height.takeIf { it > 0 } ?: channel.streamHeight
        val longEdge = maxOf(width, height)
        val shortEdge = minOf(width, height)
        return longEdge >= RECORDING_HIGH_FPS_MIN_LONG_EDGE && shortEdge >= RECORDING_HIGH_FPS_MIN_SHORT_EDGE
    }

    /**
     * Ready means a valid holder surface on a view of at least 16x16.
     */
    private fun isCurrentSurfaceReady(): Boolean {
        val view = surfaceView ?: return false
        val surface = view.holder.surface ?: return false
        return surface.isValid && isSurfaceSizeUsable(view.width, view.height)
    }

    /**
     * A paused recording counts as active for every surface and recovery decision.
     */
    private fun isRecordingActive(): Boolean = isRecording || isPauseRecording

    /**
     * Setting notifyNextRenderedFrame makes the next rendered frame get reported again.
     */
    private fun resetRecordingPreviewRenderState(reason: String) {
        // With lastFrameMs at 0, frame age is measured from playStartMs until a new frame arrives,
        // and every counter is compared from 0 again.
        lastRenderedFrames = 0L
        lastRecoveryEpoch = 0L
        lastRenderedFramesInEpoch = 0L
        lastRecordingRecoveryReadyEpoch = 0L
        lastFrameMs = 0L
        lastDecoderStatusLogMs = 0L
        lastSharedPreviewRenderedMs = 0L
        lastSharedPreviewRenderedFrames = 0L
        lastSharedPreviewStatusLogMs = 0L
        notifyNextRenderedFrame = true
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount = 0
        mainHandler.removeCallbacks(previewRevealRunnable)
        android.util.Log.i(PTZ_VIDEO_TAG, "Garnelio recording preview render state reset: channelId=$channelId, reason=$reason")
    }

    /**
     * Hot swap for a running channel when nothing is recording: the given holder's surface, or the
     * view's own, replaces the preview surface. Second-screen surfaces are attached again, and the
     * watchdog restarts because detaching stopped it. Returns false during a recording or when any
     * piece is missing, so the caller may fall back to play().
     */
    private fun reattachPreviewSurfaceKeepingChannel(holder: SurfaceHolder?, reason: String): Boolean {
        if (isRecordingActive()) return false
        val ch = channel ?: return false
        val view = surfaceView ?: return false
        val surface = holder?.surface ?: view.holder.surface
        if (surface == null || !surface.isValid || !isSurfaceSizeUsable(view.width, view.height)) {
            android.util.Log.w(PTZ_VIDEO_TAG, "Garnelio preview hot reattach skipped: channelId=$channelId, reason=$reason, surfaceValid=${surface?.isValid}, view=${view.width}x${view.height}")
            return false
        }
        ch.updatePreviewSurface(surface)
        reattachSecondScreenSurfaces()
        isAutoStart = false
        notifyNextRenderedFrame = true
        startPlaybackWatchdog()
        android.util.Log.i(PTZ_VIDEO_TAG, "Garnelio preview hot reattached: channelId=$channelId, reason=$reason, view=${view.width}x${view.height}")
        return true
    }

    /**
     * Keeps a wanted, non-recording channel running without a preview. The watchdog and retries
     * stop, because they would only see a surface that is not ready; the next rendered frame after
     * reattach is reported again.
     */
    private fun detachPreviewSurfaceKeepingChannel(reason: String): Boolean {
        if (isRecordingActive() || !needPlay) {
            return false
        }
        val ch = channel ?: return false
        ch.updatePreviewSurface(null)
        isAutoStart = false
        notifyNextRenderedFrame = true
        mainHandler.removeCallbacks(playbackRetryRunnable)
        mainHandler.removeCallbacks(previewRevealRunnable)
        stopPlaybackWatchdog()
        android.util.Log.i(PTZ_VIDEO_TAG, "Garnelio preview hot detached: channelId=$channelId, reason=$reason")
        return true
    }

    /**
     * Returns true whenever a recording is active and a channel exists, valid surface or not, so
     * callers never restart the channel during a recording. With no valid surface the preview is
     * detached instead.
     */
    private fun reattachPreviewSurfaceForRecording(holder: SurfaceHolder?, reason: String): Boolean {
        if (!isRecordingActive()) return false
        val ch = channel ?: return false
        val selectedSurface = holder?.surface ?: surfaceView?.holder?.surface
        if (selectedSurface != null && selectedSurface.isValid) {
            ch.updatePreviewSurface(selectedSurface)
            reattachSecondScreenSurfaces()
            isAutoStart = false
            resetRecordingPreviewRenderState(reason)
            showPreviewCover(reason)
            android.util.Log.i(PTZ_VIDEO_TAG, "Garnelio recording preview reattach: channelId=$channelId, reason=$reason")
            return true
        }

        ch.updatePreviewSurface(null)
        isAutoStart = false
        resetRecordingPreviewRenderState(reason)
        showPreviewCover("$reason no surface")
        android.util.Log.w(PTZ_VIDEO_TAG, "Garnelio recording preview detach: channelId=$channelId, reason=$reason, invalid surface")
        return true
    }

    /**
     * During a recording, a lost surface only detaches the preview; the channel and the recording
     * continue.
     */
    private fun detachPreviewSurfaceForRecording(reason: String): Boolean {
        if (!isRecordingActive()) return false
        val ch = channel ?: return false
        ch.updatePreviewSurface(null)
        isAutoStart = false
        resetRecordingPreviewRenderState(reason)
        showPreviewCover(reason)
        android.util.Log.w(PTZ_VIDEO_TAG, "Garnelio recording preview keep channel: channelId=$channelId, reason=$reason")
        return true
    }

    /**
     * Returns true only for a new registration, which needs enableSecondScreenPush and a running
     * channel.
     */
    private fun registerSecondScreenSurfaceProvider(): Boolean {
        if (!enableSecondScreenPush) return false
        if (channel == null || secondScreenSurfaceProviderRegistered) return false
        SecondScreenSurfaceBridge.registerProvider(secondScreenSurfaceProvider)
        secondScreenSurfaceProviderRegistered = true
        return true
    }

    private fun unregisterSecondScreenSurfaceProvider() {
        if (!secondScreenSurfaceProviderRegistered) return
        SecondScreenSurfaceBridge.unregisterProvider(secondScreenSurfaceProvider)
        secondScreenSurfaceProviderRegistered = false
    }

    /**
     * Attaches the surface to the channel as a shared display at 25 fps. It is recorded for later
     * reattach only when the channel accepts it. Invalid surfaces, a missing channel and
     * exceptions all return false.
     */
    private fun attachSecondScreenSurfaceInternal(
        surface: Surface,
        target: SecondScreenSurfaceBridge.Target,
        withWatermark: Boolean
    ): Boolean {
        if (!surface.isValid) return false
        val ch = channel ?: run {
            return false
        }
        val attached = runCatching {
            ch.attachSharedDisplaySurface(surface, SECOND_SCREEN_SHARED_FPS, withWatermark)
        }.getOrElse { e ->
            Log.w(TAG, "attach second screen surface failed: channelId=$channelId, target=$target, withWatermark=$withWatermark", e)
            false
        }
        if (attached) {
            synchronized(secondScreenSurfaceLock) {
                secondScreenSurfaces[surface] = SharedSurfaceConfig(target, withWatermark)
            }
        }
        Log.i(TAG, "attach second screen surface: channelId=$channelId, target=$target, withWatermark=$withWatermark, attached=$attached")
        return attached
    }

    /**
     * Any target other than SECOND_SCREEN attaches the view's surface directly. SECOND_SCREEN
     * first drops the view from the mirror map and then takes the same shared-surface path through
     * attachSecondScreenBitmapFallback.
     */
    private fun attachSecondScreenSurfaceViewInternal(
        targetView: SurfaceView,
        target: SecondScreenSurfaceBridge.Target,
        withWatermark: Boolean
    ): Boolean {
        val fallbackSurface = targetView.holder.surface ?: return false
        if (target != SecondScreenSurfaceBridge.Target.SECOND_SCREEN) {
            return attachSecondScreenSurfaceInternal(fallbackSurface, target, withWatermark)
        }

        synchronized(secondScreenSurfaceLock) {
            secondScreenMirrorViews.remove(targetView)
        }
        return attachSecondScreenBitmapFallback(
            surface = fallbackSurface,
            target = target,
            withWatermark = withWatermark,
            reason = "SurfaceControl mirror disabled by RK HDMI compatibility policy"
        )
    }

    private fun attachSecondScreenBitmapFallback(
        surface: Surface,
        target: SecondScreenSurfaceBridge.Target,
        withWatermark: Boolean,
        reason: String
    ): Boolean {
        Log.w(TAG, "attach second screen bitmap fallback: channelId=$channelId, target=$target, withWatermark=$withWatermark, reason=$reason")
        return attachSecondScreenSurfaceInternal(surface, target, withWatermark)
    }

    /**
     * The map entry goes first, so later reattaches skip this surface; without a channel, only the
     * entry is removed.
     */
    private fun detachSecondScreenSurfaceInternal(surface: Surface) {
        synchronized(secondScreenSurfaceLock) {
            secondScreenSurfaces.remove(surface)
        }
        channel?.runCatching { detachSharedDisplaySurface(surface) }
            ?.onFailure { Log.w(TAG, "detach second screen surface failed: channelId=$channelId", it) }
    }

    /**
     * Clears the view from both maps, then detaches it from the channel both as a mirrored view
     * and as a shared surface, so either attach path is undone.
     */
    private fun detachSecondScreenSurfaceViewInternal(targetView: SurfaceView) {
        synchronized(secondScreenSurfaceLock) {
            secondScreenMirrorViews.remove(targetView)
            targetView.holder.surface?.let { secondScreenSurfaces.remove(it) }
        }
        channel?.let { ch ->
            ch.runCatching { detachMirroredDisplaySurface(targetView) }
                .onFailure { Log.w(TAG, "detach second screen mirror failed: channelId=$channelId", it) }
            targetView.holder.surface?.let { surface ->
                ch.runCatching { detachSharedDisplaySurface(surface) }
                    .onFailure { Log.w(TAG, "detach second screen bitmap fallback failed: channelId=$channelId", it) }
            }
        }
    }

    /**
     * Called after the preview surface is given back to a channel. Entries whose surfaces became
     * invalid are dropped, valid ones are attached again outside the lock, and failures are only
     * logged.
     */
    private fun reattachSecondScreenSurfaces() {
        val mirrorCopy: List<Pair<SurfaceView, SharedSurfaceConfig>>
        synchronized(secondScreenSurfaceLock) {
            mirrorCopy = secondScreenMirrorViews.toList()
        }
        var mirrorAttached = 0
        mirrorCopy.forEach { (targetView, config) ->
            val surface = targetView.holder.surface
            if (surface == null || !surface.isValid) {
                synchronized(secondScreenSurfaceLock) {
                    secondScreenMirrorViews.remove(targetView)
                }
            } else if (attachSecondScreenSurfaceViewInternal(targetView, config.target, config.withWatermark)) {
                mirrorAttached++
            }
        }

        val ch = channel ?: return
        val surfaceCopy: List<Pair<Surface, SharedSurfaceConfig>>
        synchronized(secondScreenSurfaceLock) {
            surfaceCopy = secondScreenSurfaces.toList()
        }
        val bitmapAttached = surfaceCopy.count { (surface, config) ->
            if (!surface.isValid) {
                synchronized(secondScreenSurfaceLock) {
                    secondScreenSurfaces.remove(surface)
                }
                false
            } else {
                runCatching {
                    ch.attachSharedDisplaySurface(surface, SECOND_SCREEN_SHARED_FPS, config.withWatermark)
                }.onFailure {
                    Log.w(TAG, "reattach second screen surface failed: channelId=$channelId, target=${config.target}, withWatermark=${config.withWatermark}", it)
                }.getOrDefault(false)
            }
        }
        Log.i(TAG, "reattach second screen targets: channelId=$channelId, mirror=$mirrorAttached/${mirrorCopy.size}, bitmap=$bitmapAttached/${surfaceCopy.size}")
    }

    /**
     * Detaches every tracked target from a channel that is being stopped. The map entries stay;
     * only onDestroyView, explicit detaches or invalid-surface pruning remove them.
     */
    private fun detachSecondScreenSurfacesFrom(ch: TorbeNex.Channel) {
        val mirrorCopy = synchronized(secondScreenSurfaceLock) {
            secondScreenMirrorViews.keys.toList()
        }
        mirrorCopy.forEach { targetView ->
            ch.runCatching { detachMirroredDisplaySurface(targetView) }
                .onFailure { Log.w(TAG, "detach old second screen mirror failed: channelId=$channelId", it) }
        }

        val surfaceCopy = synchronized(secondScreenSurfaceLock) {
            secondScreenSurfaces.keys.toList()
        }
        surfaceCopy.forEach { surface ->
            ch.runCatching { detachSharedDisplaySurface(surface) }
                .onFailure { Log.w(TAG, "detach old second screen surface failed: channelId=$channelId", it) }
        }
    }

    private fun currentSharedVideoSize(): Size? {
        val current = channel
        val width = current?.streamWidth?.takeIf { it > 0 } ?: lastNotifiedW.takeIf { it > 0 }
        val height = current?.streamHeight?.takeIf { it > 0 } ?: lastNotifiedH.takeIf { it > 0 }
        return if (width != null && height != null) Size(width, height) else null
    }

    private fun SurfaceView.isSurfaceUsableForMirror(): Boolean {
        val holderSurface = holder.surface ?: return false
        if (!holderSurface.isValid) return false
        return isSurfaceSizeUsable(width, height)
    }

    /**
     * Central teardown used by play, recovery, surface loss and lifecycle methods. Timers are
     * removed first so none fire midway, and recoveryRestartSeq++ cancels a pending restart.
     * channel is nulled before the old one is stopped, so posted checks see no channel.
     */
    private fun stopChannelOnly() {
        // Read before the flags are cleared at the end, and used only for the log.
        val hadActiveRecording = isRecordingActive()
        stopTick()
        stopPlaybackWatchdog()
        mainHandler.removeCallbacks(playbackRetryRunnable)
        mainHandler.removeCallbacks(screenshotWarmupRunnable)
        mainHandler.removeCallbacks(previewRevealRunnable)
        screenshotWarmupPosted = false
        previewRevealAttemptId = 0L
        recoveryArmedAttemptId = 0L
        recoveryRestartSeq++
        showPreviewCover("stop channel")
        val oldCh = channel
        if (oldCh != null) {
            unregisterSecondScreenSurfaceProvider()
        }
        channel = null
        if (oldCh != null) {
            val frameAgo = if (lastFrameMs == 0L) -1L else SystemClock.elapsedRealtime() - lastFrameMs
            Log.i(
                TAG,
                "stop channel: channelId=$channelId, rawFrames=$rawFrameCount, " +
                    "lastFrameAgoMs=$frameAgo, osdPushStarted=$osdPushStarted"
            )
            Log.i(
                PTZ_VIDEO_DIAG_TAG,
                "Garnelio play[$currentPlayAttemptSeq] stop channel: channelId=$channelId, streamInfo=$streamInfoReady, " +
                    "rawFrames=$rawFrameCount, rendered=$lastRenderedFrames, lastFrameAgoMs=$frameAgo, " +
                    "osdPushStarted=$osdPushStarted, url=$url"
            )
            // stopLocalRtspPush runs after channel is null, so its own stopRtspPush call has no
            // channel to act on; the explicit oldCh.stopRtspPush covers that. Second-screen
            // targets are detached before stop().
            stopLocalRtspPush()
            runCatching { oldCh.stopRtspPush() }
            detachSecondScreenSurfacesFrom(oldCh)
            runCatching { oldCh.stop() }
        } else {
            Log.i(
                PTZ_VIDEO_DIAG_TAG,
                "Garnelio play[$currentPlayAttemptSeq] stopChannelOnly: no channel, channelId=$channelId"
            )
        }
        if (hadActiveRecording) {
            Log.w(
                PTZ_VIDEO_DIAG_TAG,
                "Garnelio play[$currentPlayAttemptSeq] stopChannelOnly ended active recording: channelId=$channelId, url=$url"
            )
        }
        // No stopRecord callback is sent here; pausePlayForRecover sends that itself.
        isRecording         = false
        isPauseRecording    = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi      = false
        // The preview OSD buffers are recycled along with the channel, and the next tick redraws
        // them.
        hidePreviewOverlay()
    }

    /**
     * The preview OSD is redrawn at most every 300 ms. The output watermark is rebuilt on every
     * 200 ms tick, but only while something uses it: a recording, a shared preview or the local
     * push.
     */
    private fun tickOsd() {
        if (!osdEnabled) return
        val nowMs = SystemClock.elapsedRealtime()
        if (nowMs - lastPreviewOsdRefreshMs >= PREVIEW_OSD_REFRESH_INTERVAL_MS) {
            createPreviewOsdBitmap()?.let { previewBitmap ->
                lastPreviewOsdRefreshMs = nowMs
                updatePreviewOverlay(previewBitmap)
            }
        }

        if (!isRecording && !sharedPreviewActive && !osdPushStarted) return
        val osdBitmap = createOutputOsdBitmap() ?: return
        if (isRecording || sharedPreviewActive) {
            // Each consumer gets its own immutable copy, so the channel watermark and the push
            // never share one bitmap.
            channel?.updateWatermarkSpec(buildSpec(osdBitmap.copy(Bitmap.Config.ARGB_8888, false)))
        }
        if (osdPushStarted) {
            channel?.updateRtspPushWatermarkSpec(buildSpec(osdBitmap.copy(Bitmap.Config.ARGB_8888, false)))
        }
    }

    /**
     * Draws the live-view OSD at the preview watermark size; returns null when no size is known
     * yet or the helper returns no bitmap.
     */
    private fun createPreviewOsdBitmap(): Bitmap? {
        val (targetW, targetH) = previewWatermarkSize() ?: return null
        return LayerBitmapHelper.getInstance()
            .createBitmap(
                targetW,
                targetH,
                false,
                LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW,
            )
            ?.also { bitmap ->
                logWatermarkBitmap("preview", targetW, targetH, bitmap)
            }
    }

    /**
     * Draws into the back buffer and swaps it to the front. The old front becomes the next back
     * buffer if its size still matches; otherwise it is recycled 1 s later, after the ImageView
     * has switched bitmaps. Example: a 1920x1080 front replaced at 1280x720 is not reused.
     */
    private fun updatePreviewOverlay(osdBitmap: Bitmap) {
        val targetW = osdBitmap.width
        val targetH = osdBitmap.height
        val backBitmap = obtainPreviewBackBitmap(targetW, targetH) ?: return

        Canvas(backBitmap).apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBitmap(osdBitmap, 0f, 0f, null)
        }

        val oldFront = previewFrontBitmap
        previewFrontBitmap = backBitmap
        previewBackBitmap = oldFront?.takeIf { old ->
            !old.isRecycled && old.width == backBitmap.width && old.height == backBitmap.height
        }
        val recycleLater = oldFront?.takeIf { old ->
            old !== previewBackBitmap && !old.isRecycled
        }

        watermarkPreview?.apply {
            setImageBitmap(previewFrontBitmap)
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }

        recycleLater?.let { old ->
            mainHandler.postDelayed(
                {
                    if (!old.isRecycled) old.recycle()
                },
                OLD_PREVIEW_BITMAP_RECYCLE_DELAY_MS,
            )
        }
    }

    /**
     * Hands out the back buffer and clears the field, so the caller owns it until the swap. A
     * buffer of the wrong size is recycled and a new one allocated; a failed allocation gives
     * null.
     */
    private fun obtainPreviewBackBitmap(width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val reusable = previewBackBitmap
        if (
            reusable != null &&
            !reusable.isRecycled &&
            reusable.width == width &&
            reusable.height == height
        ) {
            previewBackBitmap = null
            return reusable
        }
        previewBackBitmap?.let {
            if (!it.isRecycled) it.recycle()
        }
        previewBackBitmap = null
        return runCatching { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }
            .getOrElse { error ->
                Log.w(PTZ_VIDEO_DIAG_TAG, "Garnelio preview osd buffer allocate failed: ${width}x$height", error)
                null
            }
    }

    /**
     * Draws the recording-mode OSD at the output size. Recordings, the shared preview, the push
     * and screenshots all receive this bitmap, always through a copy.
     */
    private fun createOutputOsdBitmap(): Bitmap? {
        val (targetW, targetH) = outputWatermarkSize() ?: return null
        return LayerBitmapHelper.getInstance()
            .createBitmap(
                targetW,
                targetH,
                true,
                LayerBitmapHelper.OverlayRenderMode.RECORDING,
            )
            ?.also { bitmap ->
                logWatermarkBitmap("output", targetW, targetH, bitmap)
            }
    }

    /**
     * Prefers the stream size, taking width and height separately from the channel or the last
     * reported size. Only when either is missing does it fall back to the first view with a
     * positive size. Example: with the stream unknown, an OSD view of width 0 and a 1280x720
     * surface, the result is 1280x720.
     */
    private fun previewWatermarkSize(): Pair<Int, Int>? {
        val ch = channel
        val targetW = ch?.streamWidth?.takeIf { it > 0 } ?: lastNotifiedW.takeIf { it > 0 }
        val targetH = ch?.streamHeight?.takeIf { it > 0 } ?: lastNotifiedH.takeIf { it > 0 }
        if (targetW != null && targetH != null) return targetW to targetH
        val width = watermarkPreview?.width?.takeIf { it > 0 }
            ?: surfaceView?.width?.takeIf { it > 0 }
            ?: rootView?.width?.takeIf { it > 0 }
            ?: return null
        val height = watermarkPreview?.height?.takeIf { it > 0 }
            ?: surfaceView?.height?.takeIf { it > 0 }
            ?: rootView?.height?.takeIf { it > 0 }
            ?: return null
        return width to height
    }

    /**
     * Same order as the preview size but without the OSD and root views; any side still unknown
     * gives null.
     */
    private fun outputWatermarkSize(): Pair<Int, Int>? {
        return (channel?.streamWidth?.takeIf { it > 0 }
            ?: lastNotifiedW.takeIf { it > 0 }
            ?: surfaceView?.width?.takeIf { it > 0 }
            ?: return null) to (channel?.streamHeight?.takeIf { it > 0 }
                ?: lastNotifiedH.takeIf { it > 0 }
                ?: surfaceView?.height?.takeIf { it > 0 }
                ?: return null)
    }

    /**
     * Logs a watermark size at most once per 5 s per purpose, unless the size key changes.
     */
    private fun logWatermarkBitmap(
        purpose: String,
        targetW: Int,
        targetH: Int,
        bitmap: Bitmap,
    ) {
        val now = SystemClock.elapsedRealtime()
        val preview = watermarkPreview
        val ch = channel
        val key = buildString {
            append(targetW).append('x').append(targetH)
            append('/').append(bitmap.width).append('x').append(bitmap.height)
            append('/').append(ch?.streamWidth ?: 0).append('x').append(ch?.streamHeight ?: 0)
            append('/').append(preview?.width ?: 0).append('x').append(preview?.height ?: 0)
        }
        val lastKey = if (purpose == "preview") lastPreviewWatermarkDiagKey else lastOutputWatermarkDiagKey
        val lastMs = if (purpose == "preview") lastPreviewWatermarkDiagMs else lastOutputWatermarkDiagMs
        if (key == lastKey && now - lastMs < WATERMARK_DIAG_THROTTLE_MS) return
        if (purpose == "preview") {
            lastPreviewWatermarkDiagKey = key
            lastPreviewWatermarkDiagMs = now
        } else {
            lastOutputWatermarkDiagKey = key
            lastOutputWatermarkDiagMs = now
        }
        Log.i(
            PTZ_VIDEO_DIAG_TAG,
            "Garnelio osd bitmap[$purpose]: channelId=$channelId, target=${targetW}x$targetH, " +
                "bitmap=${bitmap.width}x${bitmap.height}, stream=${ch?.streamWidth ?: 0}x${ch?.streamHeight ?: 0}, " +
                "view=${preview?.width ?: 0}x${preview?.height ?: 0}, " +
                "sharedPreview=$sharedPreviewActive, recording=$isRecording, push=$osdPushStarted"
        )
    }

    /**
     * Starts the local push only when OSD, second-screen push and a request are all on, and the
     * push is not running yet. A missing channel, stream info, size or context, or an empty stream
     * list, leads to a retry after 1 s.
     */
    private fun startLocalRtspPushIfNeeded() {
        if (!osdEnabled || !enableSecondScreenPush || !osdStreamRequested || osdPushStarted) return
        val ch = channel
        if (ch == null) {
            scheduleLocalRtspPushRetry()
            return
        }
        // 必须先确认视频流信息已就绪。
        if (!ch.streamInfoReady || ch.streamWidth <= 0 || ch.streamHeight <= 0) {
            Log.i(TAG, "local push wait stream info: channelId=$channelId, ready=${ch.streamInfoReady}, size=${ch.streamWidth}x${ch.streamHeight}")
            Log.i(PTZ_VIDEO_DIAG_TAG, "Garnelio local push wait stream info: channelId=$channelId, ready=${ch.streamInfoReady}, size=${ch.streamWidth}x${ch.streamHeight}")
            scheduleLocalRtspPushRetry()
            return
        }
        val appContext = context?.applicationContext ?: run {
            scheduleLocalRtspPushRetry()
            return
        }
        Log.i(TAG, "local push start: channelId=$channelId, port=$SECOND_SCREEN_PUSH_PORT, size=${ch.streamWidth}x${ch.streamHeight}")
        Log.i(PTZ_VIDEO_DIAG_TAG, "Garnelio local push start: channelId=$channelId, port=$SECOND_SCREEN_PUSH_PORT, size=${ch.streamWidth}x${ch.streamHeight}")
        val streams = runCatching {
            ch.startRtspPush(
                appContext,
                SECOND_SCREEN_PUSH_PORT,
                currentWatermarkSpec(),
            )
        }.onFailure {
            Log.w(TAG, "start local rtsp push failed", it)
        }.getOrElse { emptyList() }

        // Marking the stream ready is the signal second-screen observers wait for, and retries
        // stop here.
        if (streams.isNotEmpty()) {
            Log.i(TAG, "local push ready: channelId=$channelId, streams=$streams")
            Log.i(PTZ_VIDEO_DIAG_TAG, "Garnelio local push ready: channelId=$channelId, streams=$streams")
            osdPushStarted = true
            mainHandler.removeCallbacks(localRtspPushRetryRunnable)
            SecondScreenStreamLiveData.markStreamReady()
        } else {
            scheduleLocalRtspPushRetry()
        }
    }

    private fun scheduleLocalRtspPushRetry() {
        // Same guard as the start, so retries stop once the request is withdrawn or the push is
        // running.
        if (!osdEnabled || !enableSecondScreenPush || !osdStreamRequested || osdPushStarted) return
        mainHandler.removeCallbacks(localRtspPushRetryRunnable)
        mainHandler.postDelayed(localRtspPushRetryRunnable, LOCAL_PUSH_RETRY_MS)
    }

    private fun stopLocalRtspPush() {
        // 只在推流已启动过时发出第二屏流结束事件，让订阅者清状态。
        mainHandler.removeCallbacks(localRtspPushRetryRunnable)
        val hadPushed = osdPushStarted
        osdPushStarted = false
        if (hadPushed) {
            Log.i("GarnelioOsdPlayer", "local push stop: channelId=$channelId")
            Log.i("PtzVideoDiag", "Garnelio local push stop: channelId=$channelId")
        }
        // 释放 push，失败忽略
        runCatching { channel?.stopRtspPush() }
        if (hadPushed) SecondScreenStreamLiveData.markStreamStopped()
    }

    /**
     * The OSD bitmap is the only layer of the spec.
     */
    private fun buildSpec(bitmap: Bitmap): WatermarkSpec {
        return WatermarkSpec(
            items = listOf(
                OverlayItem.BitmapLayer("osd", 0f, 0f, bitmap, 1f, 1f)
            )
        )
    }

    /**
     * Gives an empty spec when OSD is off or no output bitmap can be drawn; otherwise a copy of a
     * fresh output OSD bitmap.
     */
    private fun currentWatermarkSpec(): WatermarkSpec =
        if (osdEnabled) {
            createOutputOsdBitmap()?.let { buildSpec(it.copy(Bitmap.Config.ARGB_8888, false)) }
                ?: WatermarkSpec()
        } else {
            WatermarkSpec()
        }

    /**
     * Also resets the refresh time, so the next tick redraws the preview OSD at once.
     */
    private fun hidePreviewOverlay() {
        watermarkPreview?.setImageDrawable(null)
        watermarkPreview?.visibility = View.GONE
        previewFrontBitmap?.let { if (!it.isRecycled) it.recycle() }
        previewBackBitmap?.let { if (!it.isRecycled) it.recycle() }
        previewFrontBitmap = null
        previewBackBitmap = null
        lastPreviewOsdRefreshMs = 0L
    }

    /**
     * 在主线程上延迟投递截图资源预热，每次只投递一个。
     */
    private fun scheduleScreenshotWarmup() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { scheduleScreenshotWarmup() }
            return
        }
        // Needs OSD on, a channel, and no warmup already done or pending for this attempt.
        if (osdEnabled && !screenshotWarmupDone && !screenshotWarmupPosted && channel != null) {
            screenshotWarmupPosted = true
            mainHandler.postDelayed(screenshotWarmupRunnable, SCREENSHOT_WARMUP_DELAY_MS)
        }
    }

    /**
     * 预热一次 OSD 位图拷贝；失败只记录日志，不影响预览和录制。
     */
    private fun warmUpScreenshotResources() {
        // The pending flag is cleared first, so a failed warmup can be scheduled again by a later
        // frame or stream info.
        screenshotWarmupPosted = false
        if (!osdEnabled || screenshotWarmupDone || channel == null) return
        val startMs = SystemClock.elapsedRealtime()
        runCatching {
            createOutputOsdBitmap()?.copy(Bitmap.Config.ARGB_8888, false)?.let {
                if (!it.isRecycled) it.recycle()
            }
        }.onSuccess {
            screenshotWarmupDone = true
            Log.i(
                "GarnelioOsdPlayer",
                "screenshot warmup done: channelId=$channelId, cost=${SystemClock.elapsedRealtime() - startMs}ms"
            )
        }.onFailure { e ->
            Log.w("GarnelioOsdPlayer", "screenshot warmup failed: channelId=$channelId", e)
        }
    }

    /**
     * Reports the last frame buffer and the channel bitrate on each tick, but only while a frame
     * was rendered within the last 2.5 s. Example: a lastFrameMs of 0 makes the age equal to
     * elapsedRealtime, far above 2.5 s, so nothing is sent before the first frame.
     */
    private fun tickHeartbeat() {
        val ch = channel ?: return
        // 超过 2.5 秒没有新帧时，不再上报旧末帧和码率。
        val stalled = SystemClock.elapsedRealtime() - lastFrameMs > FRAME_STALL_MS
        if (stalled) return

        val data = lastFrameData
        val size = lastFrameSize
        if (data != null && size > 0) {
            listener?.getH264(data, size)
        }
        listener?.downloadSpeed(ch.streamBitrateKbps)
    }

    // 录制开始/停止接口。
    // 主录制 MP4/AVI 都走 ch.startRecording(...)。
    fun startWatermarkMp4(file: File): Boolean {
        // Refused without a channel, during a recording, or when the last rendered frame is
        // missing or older than 2.5 s.
        val ch = channel ?: return false
        if (isRecording) return false
        if (!canStartRecordingNow(ch, "MP4", file)) return false

        ensureParent(file)
        // A camera type number of 12 forces 30 fps output; otherwise the source-frame-driven mode
        // is used when that enum value exists.
        val preferFps30 = CameraInfoLiveData.getInstance().value?.typeNum == 12
        val frameRateMode = if (preferFps30) {
            RecordingFrameRateMode.FPS_30
        } else {
            sourceFrameDrivenModeOrSource()
        }
        return runCatching {
            Log.i(
                "PtzVideoDiag",
                "Garnelio record MP4 start request: channelId=$channelId, file=${file.absolutePath}, frameRateMode=$frameRateMode, streamInfo=${streamInfoReady || ch.streamInfoReady}, rendered=$lastRenderedFrames, lastFrameAgoMs=${lastRenderedFrameAgoMs()}"
            )
            ch.startRecording(
                context = requireContext(),
                outputFile = file,
                watermarkSpec = currentWatermarkSpec(),
                outputFormat = RtspWatermarkRecorder.OutputFormat.MP4,
                onDurationProgress = { durationMs ->
                    mainHandler.post { listener?.recordDurationMs(durationMs) }
                },
                frameRateMode = frameRateMode,
                segmentSizeGb = RecordingSegmentPolicy.segmentSizeGbFor(file),
                onSafetyStopped = { reason ->
                    mainHandler.post { handleRecordingSafetyStopped(reason) }
                }
            )
            // State is set only after startRecording returned; a throw leaves every recording flag
            // cleared and recordFile null.
            isRecording = true
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            recordingRenderStallHitCount = 0
            lastRecordingRenderStallRecoveryMs = 0L
            recordingIsAvi = false
            recordFile = file
            Log.i("PtzVideoDiag", "Garnelio record MP4 started: channelId=$channelId, file=${file.absolutePath}, frameRateMode=$frameRateMode")
            listener?.startRecord(file.absolutePath)
            true
        }.onFailure { e ->
            Log.e("GarnelioOsdPlayer", "start watermark MP4 failed: channelId=$channelId, file=${file.absolutePath}", e)
            isRecording = false
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            recordingIsAvi = false
            recordFile = null
        }.getOrDefault(false)
    }

    fun startWatermarkAvi(file: File): Boolean {
        val ch = channel ?: return false
        if (isRecording) return false
        if (!canStartRecordingNow(ch, "AVI", file)) return false

        ensureParent(file)
        val preferFps30 = CameraInfoLiveData.getInstance().value?.typeNum == 12
        // AVI uses the source rate unless the camera type forces 30 fps, and it never asks for the
        // frame-driven mode.
        val frameRateMode = if (preferFps30) RecordingFrameRateMode.FPS_30 else RecordingFrameRateMode.SOURCE
        return runCatching {
            Log.i(
                "PtzVideoDiag",
                "Garnelio record AVI start request: channelId=$channelId, file=${file.absolutePath}, frameRateMode=$frameRateMode, streamInfo=${streamInfoReady || ch.streamInfoReady}, rendered=$lastRenderedFrames, lastFrameAgoMs=${lastRenderedFrameAgoMs()}"
            )
            ch.startRecording(
                context = requireContext(),
                outputFile = file,
                watermarkSpec = currentWatermarkSpec(),
                outputFormat = RtspWatermarkRecorder.OutputFormat.AVI,
                onDurationProgress = { durationMs ->
                    mainHandler.post { listener?.recordDurationMs(durationMs) }
                },
                frameRateMode = frameRateMode,
                segmentSizeGb = RecordingSegmentPolicy.segmentSizeGbFor(file),
                onSafetyStopped = { reason ->
                    mainHandler.post { handleRecordingSafetyStopped(reason) }
                }
            )
            isRecording = true
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            recordingRenderStallHitCount = 0
            lastRecordingRenderStallRecoveryMs = 0L
            recordingIsAvi = true
            recordFile = file
            Log.i("PtzVideoDiag", "Garnelio record AVI started: channelId=$channelId, file=${file.absolutePath}, frameRateMode=$frameRateMode")
            listener?.startRecord(file.absolutePath)
            true
        }.onFailure { e ->
            Log.e("GarnelioOsdPlayer", "start watermark AVI failed: channelId=$channelId, file=${file.absolutePath}", e)
            isRecording = false
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            recordingIsAvi = false
            recordFile = null
        }.getOrDefault(false)
    }

    /**
     * Example: stream info ready and 300 frames rendered, with the last one 3 s ago, gives "last
     * frame too old 3000ms".
     */
    private fun canStartRecordingNow(ch: TorbeNex.Channel, format: String, file: File): Boolean {
        val hasStreamInfo = streamInfoReady || ch.streamInfoReady
        val ageMs = lastRenderedFrameAgoMs()
        val reason = when {
            !hasStreamInfo -> "stream info not ready"
            lastRenderedFrames <= 0L -> "no rendered frame"
            ageMs < 0L -> "no frame timestamp"
            ageMs > RECORD_START_FRAME_MAX_AGE_MS -> "last frame too old ${ageMs}ms"
            else -> null
        }
        if (reason == null) return true
        Log.w("GarnelioOsdPlayer", "start watermark $format rejected: channelId=$channelId, reason=$reason, file=${file.absolutePath}")
        Log.w(
            "PtzVideoDiag",
            "Garnelio record $format rejected: channelId=$channelId, reason=$reason, streamInfo=$hasStreamInfo, rendered=$lastRenderedFrames, lastFrameAgoMs=$ageMs, file=${file.absolutePath}"
        )
        return false
    }

    /**
     * Returns -1 before any frame.
     */
    private fun lastRenderedFrameAgoMs(): Long {
        return if (lastFrameMs > 0L) SystemClock.elapsedRealtime() - lastFrameMs else -1L
    }

    /**
     * valueOf throws IllegalArgumentException when the enum has no such value, which falls back to
     * SOURCE.
     */
    private fun sourceFrameDrivenModeOrSource(): RecordingFrameRateMode {
        return runCatching {
            RecordingFrameRateMode.valueOf("SOURCE_FRAME_DRIVEN")
        }.getOrElse {
            RecordingFrameRateMode.SOURCE
        }
    }

    /**
     * Runs on the main thread after the channel's safety stop. It does nothing when no recording
     * is active, for example after stopRecord already cleared the flags.
     */
    private fun handleRecordingSafetyStopped(reason: String) {
        if (!isRecordingActive()) return
        val path = recordFile?.absolutePath
        isRecording = false
        isPauseRecording = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi = false
        recordFile = null
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount = 0
        Log.w("PtzVideoDiag", "Garnelio record safety stopped by player: channelId=$channelId, path=$path, reason=$reason")
        listener?.stopRecord(path.orEmpty())
    }

    /**
     * Flags are cleared at once, so recording checks stop immediately, while stopAllRecordings
     * runs on a daemon thread. The host gets stopRecord on the main thread after that call returns
     * or fails. A paused recording also counts, since isRecording stays true while paused.
     */
    fun stopRecord(): Boolean {
        val ch = channel
        if (!isRecording || ch == null) {
            isRecording = false
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            return false
        }
        val filePath = recordFile?.absolutePath
        isRecording = false
        isPauseRecording = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi = false
        // 在子线程里停止录制，监听器的 stopRecord 回调在主线程发出。
        Thread(
            {
                runCatching {
                    ch.stopAllRecordings()
                }.onFailure { e ->
                    Log.w("GarnelioOsdPlayer", "stop record failed: channelId=$channelId, path=$filePath", e)
                }
                mainHandler.post { listener?.stopRecord(filePath.orEmpty()) }
            },
            "garnelio-record-stop-$channelId"
        ).apply { isDaemon = true }.start()
        return true
    }

    /**
     * 主动暂停SDK的录制（需要处于录制中且未暂停）.
     *
     * @return true则成功 false操作失败
     */
    fun pauseRecord(): Boolean {
        val player = channel
        if (!isRecording || isPauseRecording || player == null) return false
        player.pauseRecording()
        isPauseRecording = true
        // Lets the next rendered frame during the pause reach the cover logic once.
        notifyNextFrameForPausedRecording = true
        return true
    }

    /**
     * 恢复SDK的录制（需要处于录制中且是暂停状态）.
     *
     * @return true则成功 false操作失败
     */
    fun resumeRecord(): Boolean {
        val player = channel
        if (!isRecording || !isPauseRecording || player == null) return false
        player.resumeRecording()
        isPauseRecording = false
        notifyNextFrameForPausedRecording = false
        return true
    }

    /**
     * Returns true as soon as the capture is requested; the result arrives later through
     * Listener.capture. Paths ending in .png, in any case, are saved as PNG and all others as JPG,
     * at the stream size when known, otherwise the view size.
     */
    fun takePicture(path: String): Boolean {
        val player = channel ?: return false
        val activity = getActivity() ?: return false
        val hostView = surfaceView ?: return false
        val file = File(path).apply { ensureParent(this) }
        val format = when {
            path.lowercase(Locale.ROOT).endsWith(".png") -> ScreenshotUtil.Format.PNG
            else -> ScreenshotUtil.Format.JPG
        }

        val width = if (player.streamWidth > 0) player.streamWidth else hostView.width
        val height = if (player.streamHeight > 0) player.streamHeight else hostView.height
        val startedAt = SystemClock.elapsedRealtime()
        val currentChannelId = channelId
        val streamInfoReady = player.streamInfoReady
        val rendered = lastRenderedFrames
        Log.i(
            "PtzVideoDiag",
            "Garnelio capture start: channelId=$currentChannelId, path=$path, format=$format, size=${width}x$height, streamInfo=$streamInfoReady, rendered=$rendered"
        )
        getTorbeNex().captureScreenshot(
            activity,
            hostView,
            currentWatermarkSpec(),
            file,
            format,
            width,
            height
        ) { ok, error ->
            if (!ok) Log.e("GarnelioOsdPlayer", "capture failed", error)
            Log.i(
                "PtzVideoDiag",
                "Garnelio capture callback: channelId=$channelId, ok=$ok, cost=${SystemClock.elapsedRealtime() - startedAt}ms, path=$path",
                error
            )
            // The listener always runs on the main thread and gets an empty path when the capture
            // fails.
            mainHandler.post {
                listener?.capture(if (ok) path else "")
            }
        }
        return true
    }

    /**
     * Captures a JPG into a temporary cache file, decodes it, and deletes the file. Each early
     * failure calls back with null synchronously and returns false. A started capture posts the
     * decoded bitmap, or null on failure, to the main thread.
     */
    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        val player = channel ?: run {
            Log.w("GarnelioOsdPlayer", "capture current bitmap failed: player is not ready")
            callback(null)
            return false
        }
        val hostView = surfaceView
        val activity = getActivity()
        if (hostView == null || activity == null) {
            Log.w("GarnelioOsdPlayer", "capture current bitmap failed: player is not ready")
            callback(null)
            return false
        }

        val width = if (player.streamWidth > 0) player.streamWidth else hostView.width
        val height = if (player.streamHeight > 0) player.streamHeight else hostView.height
        if (width <= 0 || height <= 0) {
            Log.w("GarnelioOsdPlayer", "capture current bitmap failed: invalid size ${width}x$height")
            callback(null)
            return false
        }

        val tempDir = File(activity.cacheDir, "local_defect_preview").apply { mkdirs() }
        val tempFile = runCatching {
            File.createTempFile("garnelio_preview_", ".jpg", tempDir)
        }.getOrElse { error ->
            Log.w("GarnelioOsdPlayer", "capture current bitmap temp file failed", error)
            callback(null)
            return false
        }

        return try {
            getTorbeNex().captureScreenshot(
                activity,
                hostView,
                currentWatermarkSpec(),
                tempFile,
                ScreenshotUtil.Format.JPG,
                width,
                height
            ) { ok, error ->
                val bitmap = if (ok) {
                    BitmapFactory.decodeFile(tempFile.absolutePath)
                } else {
                    null
                }
                tempFile.delete()
                if (!ok) Log.w("GarnelioOsdPlayer", "capture current bitmap failed", error)
                mainHandler.post { callback(bitmap) }
            }
            true
        } catch (error: Exception) {
            Log.w("GarnelioOsdPlayer", "capture current bitmap failed", error)
            tempFile.delete()
            callback(null)
            false
        }
    }

    /**
     * @param isTop true=置顶
     */
    fun setZTop(isTop: Boolean) {
        val view = surfaceView ?: return
        if (surfaceMediaOverlayOn != isTop) {
            // 只在层级确实变化时切换 media overlay，且始终关闭 on-top
            view.setZOrderOnTop(false)
            view.setZOrderMediaOverlay(isTop)
            surfaceMediaOverlayOn = isTop
        }
        // 可见的 previewCover 保持在最上层
        previewCover?.takeIf { it.visibility == android.view.View.VISIBLE }?.bringToFront()
    }

    /**
     * Replaces any previous listener; null stops all host callbacks.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** 释放播放通道 */
    fun release() {
        Log.i("PtzVideoDiag", "Garnelio release: channelId=$channelId")
        // During a recording, only the preview is detached and the channel keeps running.
        if (detachPreviewSurfaceForRecording("release")) return
        unregisterSecondScreenSurfaceProvider()
        stopChannelOnly()
    }

    private fun ensureParent(file: File) {
        val parent = file.parentFile
        if (parent != null && !parent.exists()) parent.mkdirs()
    }

    /**
     * The frame is frozen first, while the surface still exists. Then the channel is kept headless
     * if playback is wanted, kept for the recording, or else stopped with all second-screen
     * targets forgotten. View references are cleared last.
     */
    override fun onDestroyView() {
        val currentChannelId = channelId
        val hasChannel = channel != null
        Log.w(
            "PtzVideoDiag",
            "Garnelio onDestroyView: channelId=$currentChannelId, hasChannel=$hasChannel"
        )
        surfaceView?.holder?.let { holder -> capturePreviewFreezeFrame(holder) }
        val releasedForReuse = detachPreviewSurfaceKeepingChannel("onDestroyView")
        val releasedForRecording = !releasedForReuse && detachPreviewSurfaceForRecording("onDestroyView")
        if (!releasedForReuse && !releasedForRecording) {
            unregisterSecondScreenSurfaceProvider()
            stopChannelOnly()
            synchronized(secondScreenSurfaceLock) {
                secondScreenSurfaces.clear()
                secondScreenMirrorViews.clear()
            }
        }
        hidePreviewOverlay()
        mainHandler.removeCallbacks(previewRevealRunnable)
        recoveryArmedAttemptId = 0L
        // Cancels a recovery restart that was already posted.
        recoveryRestartSeq++
        rootView = null
        surfaceView = null
        watermarkPreview = null
        previewCover = null
        surfaceMediaOverlayOn = false
        super.onDestroyView()
    }

    /**
     * A channel with an active recording is left running; otherwise it is stopped. The
     * freeze-capture thread is released in both cases.
     */
    override fun onDestroy() {
        if (channel != null && !isRecordingActive()) {
            stopChannelOnly()
        }
        releasePreviewFreezeResources()
        super.onDestroy()
    }

    private fun isSurfaceSizeUsable(width: Int, height: Int): Boolean {
        // 过小的 surface 视为不可用
        return width >= MIN_PLAY_SURFACE_SIZE && height >= MIN_PLAY_SURFACE_SIZE
    }

    /**
     * Records how a second-screen surface was attached, so reattachSecondScreenSurfaces can repeat
     * the attach the same way.
     */
    private data class SharedSurfaceConfig(
        val target: SecondScreenSurfaceBridge.Target,
        val withWatermark: Boolean
    )

    companion object {
        private const val TAG = "GarnelioOsdPlayer"
        private const val DIAG_TAG = "PtzVideoDiag"
        const val DEFAULT_CHANNEL_ID = "GarnelioOsdPlayer"
        const val ONLY_CHANNEL_ID = "GarnelioOnlyPlayer"
        const val PULL_CHANNEL_ID = "GarnelioPullPlayer"
        /**
         * Argument keys read by onCreate; they hold the same strings as the ARG_ keys that
         * newInstance writes.
         */
        private const val KEY_URL = "url"
        private const val KEY_NEED_PLAY = "needPlay"
        private const val KEY_OSD_ENABLED = "osdEnabled"
        private const val KEY_H264_ENABLED = "h264Enabled"
        private const val KEY_HW_DECODE = "hwDecode"
        private const val KEY_CHANNEL_ID = "channelId"
        private const val KEY_SECOND_SCREEN_PUSH = "secondScreenPush"
        /**
         * Tick and watchdog periods; both run on the main handler.
         */
        private const val TICK_MS = 200L
        private const val DECODER_STATUS_LOG_MS = 3000L
        private const val SHARED_PREVIEW_STATUS_LOG_MS = 3000L
        private const val SHARED_PREVIEW_RENDER_STALL_MS = 8000L
        private const val SHARED_PREVIEW_WATCHDOG_GRACE_MS = 5000L
        private const val PLAYBACK_WATCHDOG_INTERVAL_MS = 3000L
        private const val PLAYBACK_RETRY_MS = 1500L
        private const val STARTUP_RENDER_TIMEOUT_MS = 15000L
        private const val STARTUP_STREAM_INFO_TIMEOUT_MS = 15000L
        private const val STARTUP_DECODER_RECOVERY_TIMEOUT_MS = 15000L
        private const val PLAYBACK_NATIVE_RECOVERY_INTERVAL_MS = 8000L
        private const val PLAYBACK_NATIVE_RECOVERY_ESCALATE_MS = 90000L
        private const val PLAYBACK_UPPER_LAYER_RECOVERY_COOLDOWN_MS = 30000L
        private const val RECORDING_RENDER_STALL_MS = 8000L
        private const val RECORDING_HIGH_FPS_SOURCE_MIN_FPS = 50f
        private const val RECORDING_HIGH_FPS_MIN_INPUT_FPS = 30f
        private const val RECORDING_HIGH_FPS_FRAME_STALL_MS = 3500L
        private const val RECORDING_LOW_FPS_TRIGGER_COUNT = 2
        private const val RECORDING_RENDER_STALL_TRIGGER_COUNT = 2
        private const val RECORDING_RENDER_STALL_RECOVERY_COOLDOWN_MS = 15000L
        private const val RECORDING_LOW_FPS_RECOVERY_COOLDOWN_MS = 120000L
        private const val RECORDING_LOW_FPS_START_GRACE_MS = 6000L
        private const val RENDER_STALL_RECONNECT_MS = 15000L
        private const val FRAME_STALL_MS = 2500L
        private const val RECORDING_RECONNECT_STALL_RECOVERY_MS = 15000L
        private const val RECOVERY_RESTART_MIN_INTERVAL_MS = 10000L
        private const val RECOVERY_RESTART_DELAY_MS = 600L
        private const val RECORDING_PREVIEW_REATTACH_DELAY_MS = 300L
        private const val RECORDING_RECOVERY_RENDER_READY_MIN_FPS = 1f
        private const val RECORDING_RECOVERY_RENDER_READY_FRAMES = 5L
        private const val PREVIEW_FREEZE_COPY_TIMEOUT_MS = 250L
        private const val WATERMARK_SIZE_DIAG_INTERVAL_MS = 5000L
        private const val OLD_PREVIEW_BITMAP_RECYCLE_DELAY_MS = 1000L
        private const val PLAYBACK_NATIVE_RECOVERY_ESCALATE_COUNT = 10
        private const val PLAYBACK_SOURCE_RECONNECT_ESCALATE_COUNT = 18
        private const val PLAYBACK_SOURCE_RECONNECT_ESCALATE_MS = 180000L
        private const val MIN_PLAY_SURFACE_SIZE = 16
        private const val PREVIEW_REVEAL_DELAY_MS = 2000L
        private const val RECORD_START_FRAME_MAX_AGE_MS = 2500L
        private const val PREVIEW_FREEZE_MAX_LONG_EDGE = 1280
        private const val SECOND_SCREEN_SHARED_FPS = 25
        private const val PREVIEW_OSD_REFRESH_INTERVAL_MS = 300L
        private const val SCREENSHOT_WARMUP_DELAY_MS = 800L
        private const val LOCAL_PUSH_RETRY_MS = 1000L
        private const val SECOND_SCREEN_SURFACE_CONTROL_MIRROR_ENABLED = false
        private const val RECORDING_HIGH_FPS_MIN_LONG_EDGE = 1920
        private const val RECORDING_HIGH_FPS_MIN_SHORT_EDGE = 1080
        private const val WATCHDOG_STALL_MS = 8_000L
        private const val WATCHDOG_RECORDING_FPS_EXPECTED = 30f
        private const val WATCHDOG_RECORDING_FPS_RECOVERY_HITS = 2
        private const val WATCHDOG_RECORDING_RECOVERY_MIN_MS = 120_000L
        private const val WATCHDOG_RECORDING_RENDER_STALL_HITS = 2
        private const val WATCHDOG_RECORDING_RENDER_STALL_RECOVERY_MIN_MS = 15_000L
        private const val NATIVE_PLAYBACK_RECOVERY_MIN_INTERVAL_MS = 8_000L
        private const val NATIVE_PLAYBACK_RECOVERY_MAX_COUNT = 10
        private const val NATIVE_PLAYBACK_RECONNECT_MAX_COUNT = 18
        private const val NATIVE_PLAYBACK_RECOVERY_MAX_WINDOW_MS = 90_000L
        private const val NATIVE_PLAYBACK_RECONNECT_RECOVERY_MAX_WINDOW_MS = 180_000L
        private const val UPPER_PLAYBACK_RECOVERY_MIN_INTERVAL_MS = 30_000L
        private const val RTSP_RECONNECT_FORCE_RECOVERY_MS = 15_000L
        private const val PTZ_VIDEO_DIAG_TAG = "PtzVideoDiag"

        private const val SECOND_SCREEN_PUSH_PORT = 28554
        private const val WATERMARK_DIAG_THROTTLE_MS = 5_000L
        private const val ARG_URL = "url"
        private const val ARG_AUTO_CONNECT = "needPlay"
        private const val ARG_ENABLE_OSD = "osdEnabled"
        private const val ARG_ENABLE_H264 = "h264Enabled"
        private const val ARG_USE_HW_DECODE = "hwDecode"
        private const val ARG_CHANNEL_ID = "channelId"
        private const val ARG_ENABLE_SECOND_SCREEN_PUSH = "secondScreenPush"

        /**
         * Stores every option as fragment arguments, so the options survive fragment recreation
         * and onCreate reads them back.
         */
        fun newInstance(
            url: String,
            needPlay: Boolean,
            osdEnabled: Boolean,
            h264CallbackEnabled: Boolean,
            useHardwareDecoding: Boolean,
            channelId: String = "GarnelioOsdPlayer",
            enableSecondScreenPush: Boolean = false
        ): GarnelioOsdPlayerFragment {
            return GarnelioOsdPlayerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putBoolean(ARG_AUTO_CONNECT, needPlay)
                    putBoolean(ARG_ENABLE_OSD, osdEnabled)
                    putBoolean(ARG_ENABLE_H264, h264CallbackEnabled)
                    putBoolean(ARG_USE_HW_DECODE, useHardwareDecoding)
                    putString(ARG_CHANNEL_ID, channelId)
                    putBoolean(ARG_ENABLE_SECOND_SCREEN_PUSH, enableSecondScreenPush)
                }
            }
        }
        private const val PTZ_VIDEO_TAG = "PtzVideoDiag"
    }
}
