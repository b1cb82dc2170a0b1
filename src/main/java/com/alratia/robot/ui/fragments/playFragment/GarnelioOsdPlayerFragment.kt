package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.torbenex.rtsp.TorbeNex
import java.io.File

class GarnelioOsdPlayerFragment : Fragment() {

    /**
     * Created on first access, not when the fragment is constructed.
     */
    private val torbeNex: TorbeNex by lazy { TorbeNex.create() }
    private var channel: TorbeNex.Channel? = null

    /**
     * Only this class changes the recording flags. They are volatile because other threads read
     * them.
     */
    @Volatile var isRecording: Boolean = false
        private set

    @Volatile var isPauseRecording: Boolean = false
        private set

    private var osdStreamRequested = false
    private var osdPushStarted = false  // OSD 推流是否已启动

    interface Listener {
        fun downloadSpeed(kbps: Long)
        fun getH264(buffer: ByteArray, size: Int)
        fun getVideoResolution(width: Int, height: Int)
        fun playFailed(code: Int)
        fun capture(path: String)
        /**
         * Defaults to false, so listeners that do not care about stalls need not override it.
         */
        fun onPlaybackStalled(reason: String): Boolean = false
        fun startRecord(path: String)
        fun stopRecord(path: String)
        fun recordDurationMs(durationMs: Long)
    }
    private var listener: Listener? = null
    private var url: String = ""
    private var needPlay: Boolean = true
    private var isAutoStart: Boolean = false
    private var osdEnabled: Boolean = false
    private var h264CallbackEnabled: Boolean = false
    private var useHardwareDecoding: Boolean = true
    private var channelId: String = DEFAULT_CHANNEL_ID
    private var enableSecondScreenPush = false
    private var recordFile: File? = null
    private var recordingIsAvi = false
    private var rootView: FrameLayout? = null
    private var surfaceView: SurfaceView? = null
    private var watermarkPreview: ImageView? = null
    private var previewCover: ImageView? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Volatile state below is shared between the main thread and other threads, so each field is
     * read fresh rather than cached.
     */
    @Volatile private var notifyNextRenderedFrame = false
    @Volatile private var notifyNextFrameForPausedRecording = false
    /**
     * Counts play attempts. currentPlayAttemptSeq holds the active one, and delayed work such as
     * the preview reveal compares against it to drop results from an earlier attempt.
     */
    private var playAttemptSeq = 0L
    @Volatile private var currentPlayAttemptSeq = 0L
    @Volatile private var streamInfoAtMs = 0L
    @Volatile private var playStartMs = 0L
    @Volatile private var streamInfoReady = false
    @Volatile private var rawFrameCount = 0L
    @Volatile private var lastRenderedFramesInEpoch = 0L
    @Volatile private var lastRenderedFrames = 0L
    @Volatile private var lastDecoderStatusLogMs = 0L
    @Volatile private var sharedPreviewActive = false
    @Volatile private var lastSharedPreviewRenderedFrames = 0L
    @Volatile private var lastSharedPreviewRenderedMs = 0L
    @Volatile private var lastSharedPreviewActiveMs = 0L
    @Volatile private var lastSharedPreviewStatusLogMs = 0L
    @Volatile private var playbackNativeRecoveryStartedMs = 0L
    @Volatile private var playbackNativeRecoveryCount = 0
    @Volatile private var playbackNativeRecoveryLastMs = 0L
    @Volatile private var playbackUpperLayerRecoveryLastMs = 0L
    private var playbackWatchdogActive = false
    @Volatile private var lastRecordingRenderStallRecoveryMs = 0L
    @Volatile private var recordingRenderStallHitCount = 0
    @Volatile private var lastRecordingLowFpsRecoveryMs = 0L
    @Volatile private var recordingLowFpsHitCount = 0
    @Volatile private var lastRecordingRecoveryReadyEpoch = 0L
    @Volatile private var lastUiRecoveryReadyEpoch = 0L
    @Volatile private var lastRecoveryEpoch = 0L
    @Volatile private var lastRecoveryRestartMs = 0L
    @Volatile private var recoveryArmedAttemptId = 0L
    @Volatile private var recoveryRestartSeq = 0L
    @Volatile private var lastFrameData: ByteArray? = null
    @Volatile private var lastFrameSize = 0
    @Volatile private var lastFrameMs: Long = 0L
    @Volatile private var rtspReconnecting: Boolean = false
    @Volatile private var lastRtspReconnectingMs: Long = 0L
    private var lastNotifiedW = 0
    private var lastNotifiedH = 0
    private var lastPreviewOsdRefreshMs = 0L
    private var previewFreezeCaptureThread: HandlerThread? = null
    private var previewFreezeCaptureHandler: Handler? = null
    private var frozenPreviewFrame: Bitmap? = null
    private var previewFrontBitmap: Bitmap? = null
    private var previewBackBitmap: Bitmap? = null
    /**
     * Guards both second-screen maps. Every read and write of secondScreenSurfaces or
     * secondScreenMirrorViews must hold it. The linked maps keep surfaces in attach order.
     */
    private val secondScreenSurfaceLock = Any()
    private val secondScreenSurfaces = linkedMapOf<Surface, SharedSurfaceConfig>()
    private val secondScreenMirrorViews = linkedMapOf<SurfaceView, SharedSurfaceConfig>()
    private val secondScreenSurfaceProvider = object : SecondScreenSurfaceBridge.Provider {
        override fun attachSecondScreenSurface(surface: Surface): Boolean {
            // The single-argument overload attaches as GENERIC and uses that target's default
            // watermark setting.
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
            // Read under the same lock as attach and detach so the answer matches a consistent
            // view of the map.
            synchronized(secondScreenSurfaceLock) { return secondScreenMirrorViews.containsKey(surfaceView) }
        }
        override fun currentVideoSize(): Size {
            return currentSharedVideoSize()
        }
    }
    private var screenshotWarmupPosted = false
    private var screenshotWarmupDone = false
    private var secondScreenSurfaceProviderRegistered = false
    private var surfaceMediaOverlayOn = false
    @Volatile private var previewRevealPending = false
    @Volatile private var previewRevealAttemptId = 0L
    private var lastOutputWatermarkDiagMs = 0L
    private var lastPreviewWatermarkDiagMs = 0L
    private var lastOutputWatermarkDiagKey = ""
    private var lastPreviewWatermarkDiagKey = ""

    private val tickRunnable = object : Runnable {
        override fun run() {
            tickOsd()
            tickHeartbeat()
            // Reposts itself, so once started it ticks every TICK_MS (200 ms, five times a second)
            // until removed from mainHandler. The OSD is ticked before the heartbeat on each pass.
            mainHandler.postDelayed(this, TICK_MS)
        }
    }

    private val localRtspPushRetryRunnable = Runnable { startLocalRtspPushIfNeeded() }

    private val playbackRetryRunnable = Runnable {
        // Re-checks state at run time because this may fire after playback already started or was
        // no longer wanted. In that case it does nothing, so a stale retry never opens a second
        // channel.
        if (needPlay && channel == null && isCurrentSurfaceReady()) {
            play()
        }
    }

    // Reschedules itself until checkPlaybackHealth() returns true or the watchdog is switched off.
    private val playbackWatchdogRunnable = object : Runnable {
        override fun run() {
            if (playbackWatchdogActive) {
                val done = checkPlaybackHealth()
                // Re-reads the flag after the health check so a watchdog switched off while the
                // check ran is not re-posted.
                if (playbackWatchdogActive && !done) {
                    mainHandler.postDelayed(this, PLAYBACK_WATCHDOG_INTERVAL_MS)
                }
            }
        }
    }

    private val screenshotWarmupRunnable = Runnable { warmUpScreenshotResources() }

    // Hides the preview cover only if the pending reveal still belongs to the current play attempt.
    private val previewRevealRunnable = Runnable {
        val attemptId = previewRevealAttemptId
        previewRevealPending = false
        previewRevealAttemptId = 0L
        // Clearing the pending flag before the check lets a new reveal be scheduled even when this
        // one is rejected. A mismatched attempt id means playback restarted after the reveal was
        // posted, so the cover stays up for the new attempt.
        if (attemptId == currentPlayAttemptSeq && channel != null && hasRenderedFrameForUi()) {
            hidePreviewCover("stable rendered frame")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its initializer. A missing url becomes an empty
        // string and a missing channel id falls back to DEFAULT_CHANNEL_ID. The boolean defaults
        // here match the field initializers, with needPlay and hardware decoding on and the rest
        // off.
        arguments?.let { args ->
            url = args.getString(KEY_URL) ?: ""
            needPlay = args.getBoolean(KEY_NEED_PLAY, true)
            osdEnabled = args.getBoolean(KEY_OSD_ENABLED, false)
            h264CallbackEnabled = args.getBoolean(KEY_H264_ENABLED, false)
            useHardwareDecoding = args.getBoolean(KEY_HW_DECODE, true)
            channelId = args.getString(KEY_CHANNEL_ID) ?: DEFAULT_CHANNEL_ID
            enableSecondScreenPush = args.getBoolean(KEY_SECOND_SCREEN_PUSH, false)
        }
        // These log lines include the full url.
        Log.i(TAG, "onCreate: channelId=$channelId, needPlay=$needPlay, osdEnabled=$osdEnabled, h264Callback=$h264CallbackEnabled, hwDecode=$useHardwareDecoding, secondScreenPush=$enableSecondScreenPush, device=${Build.MANUFACTURER}/${Build.MODEL}, hardware=${Build.HARDWARE}, board=${Build.BOARD}, abi=${Build.SUPPORTED_ABIS.joinToString()}, url=$url")
        Log.i(DIAG_TAG, "Garnelio onCreate: channelId=$channelId, needPlay=$needPlay, osd=$osdEnabled, h264=$h264CallbackEnabled, secondScreenPush=$enableSecondScreenPush, url=$url")
    }

    companion object {
        private const val TAG = "GarnelioOsdPlayer"
        private const val DIAG_TAG = "PtzVideoDiag"
        const val DEFAULT_CHANNEL_ID = "GarnelioOsdPlayer"
        const val ONLY_CHANNEL_ID = "GarnelioOnlyPlayer"
        const val PULL_CHANNEL_ID = "GarnelioPullPlayer"
        /**
         * Bundle argument keys read in onCreate. Renaming one breaks callers that build the
         * arguments with the old key.
         */
        private const val KEY_URL = "url"
        private const val KEY_NEED_PLAY = "needPlay"
        private const val KEY_OSD_ENABLED = "osdEnabled"
        private const val KEY_H264_ENABLED = "h264Enabled"
        private const val KEY_HW_DECODE = "hwDecode"
        private const val KEY_CHANNEL_ID = "channelId"
        private const val KEY_SECOND_SCREEN_PUSH = "secondScreenPush"
        /**
         * Durations are in milliseconds. FPS values are frames per second, and COUNT values are
         * hit or attempt counts.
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
        /**
         * Native recovery has two limits, PLAYBACK_NATIVE_RECOVERY_ESCALATE_COUNT (10 attempts)
         * and PLAYBACK_NATIVE_RECOVERY_ESCALATE_MS (90000 ms, or 90 s). With the 8000 ms interval,
         * ten attempts take at least 80 s.
         */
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
        /**
         * Compile-time switch for mirroring second-screen views. It is false here.
         */
        private const val SECOND_SCREEN_SURFACE_CONTROL_MIRROR_ENABLED = false
        /**
         * Together these two edges describe 1920x1080, in either orientation, since they are
         * compared as long and short edge.
         */
        private const val RECORDING_HIGH_FPS_MIN_LONG_EDGE = 1920
        private const val RECORDING_HIGH_FPS_MIN_SHORT_EDGE = 1080
    }
}
