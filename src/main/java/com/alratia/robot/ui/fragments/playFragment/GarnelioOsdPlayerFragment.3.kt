package com.alratia.robot.ui.fragments.playFragment

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.DecoderMode

class GarnelioOsdPlayerFragment : Fragment() {

    private var surfaceView: SurfaceView? = null
    private var url: String = ""
    private var channelId: String = "GarnelioOsdPlayer"
    private var needPlay = true;
    private var useHardwareDecoding = true
    private var channel: TorbeNex.Channel? = null
    private var listener: Listener? = null
    private var isAutoStart = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is used, so removeCallbacks can cancel a pending retry.
     */
    private val playbackRetryRunnable = Runnable { play() }
    private var lastNotifiedW = 0
    private var lastNotifiedH = 0
    @Volatile
    private var isRecording = false
    @Volatile
    private var isPauseRecording = false
    @Volatile
    private var lastSharedPreviewStatusLogMs = 0L
    @Volatile
    private var lastDecoderStatusLogMs = 0L
    @Volatile
    private var lastRtspReconnectingMs = 0L
    @Volatile
    private var lastFrameMs = 0L
    @Volatile
    private var rtspReconnecting = false
    @Volatile
    private var sharedPreviewActive = false
    @Volatile
    private var lastSharedPreviewActiveMs = 0L
    @Volatile
    private var lastSharedPreviewRenderedMs = 0L

    @Volatile
    private var lastSharedPreviewRenderedFrames = 0L
    @Volatile
    private var notifyNextRenderedFrame = false

    private var playAttemptSeq = 0L
    @Volatile
    private var currentPlayAttemptSeq = 0L
    @Volatile
    private var lastRenderedFrames = 0L
    @Volatile
    private var lastRenderedFramesInEpoch = 0L
    @Volatile
    private var lastRecoveryEpoch = 0L
    @Volatile
    private var lastUiRecoveryReadyEpoch = 0L
    // 暂停录制时要求下一次真实渲染帧必须通知上层。
    @Volatile
    private var notifyNextFrameForPausedRecording = false
    @Volatile
    private var recordingLowFpsHitCount = 0

    @Volatile
    private var recordingRenderStallHitCount = 0
    /**
     * 播放链路回调给上层的监听对象。
     */

    interface Listener {
        fun capture(path: String)

        fun getVideoResolution(width: Int, height: Int)

        fun recordDurationMs(durationMs: Long)

        fun startRecord(path: String)

        fun stopRecord(path: String)

        fun downloadSpeed(kbps: Long)

        fun playFailed(code: Int)

        fun getH264(buffer: ByteArray, size: Int)

        /**
         * The default returns false for listeners that do not handle stalls.
         */
        fun onPlaybackStalled(reason: String): Boolean {
            return false
        }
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
        // Without a view, nothing is scheduled and isAutoStart is left unchanged.
        val sv = surfaceView ?: return
        val surfaceHolder = sv.holder
        val surface: Surface? = surfaceHolder.surface

        // surface 无效时只标记 isAutoStart，等待后续重试。
        if (surface == null || !surface.isValid) {
            Log.w("GarnelioOsdPlayer", "play delayed: invalid surface, channelId=$channelId, url=$url")
            Log.w("PtzVideoDiag", "Garnelio play delayed: invalid surface, channelId=$channelId, view=${sv.width}x${sv.height}, url=$url")
            // The attempt is only deferred here. No retry is posted on this path.
            isAutoStart = true
            return
        }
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
        // Each attempt gets its own id, and the callbacks below capture it. currentPlayAttemptSeq
        // is volatile because callback and posted code read it to ignore stale attempts.
        val playAttemptId = ++playAttemptSeq
        currentPlayAttemptSeq = playAttemptId

        // Hardware decoding maps to AUTO; otherwise FFMPEG is forced.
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

        // When this returns true, the existing channel is kept and no new channel is created
        // below.
        if (reattachPreviewSurfaceForRecording(surfaceHolder, "play while recording")) {
            return
        }

        // The queued retry is cancelled before the old channel stops, so a retry already posted
        // cannot start a second play in the middle of this one.
        mainHandler.removeCallbacks(playbackRetryRunnable)
        stopChannelOnly()
        try {
            resetPlaybackState()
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
                    val isFirstFrame = prevRendered <= 0L || renderedCounterReset
                    val isStableAfterRecovery = isDecoderStatusStableAfterRecovery(status)
                    // 本轮恢复已稳定且尚未通知过 UI。
                    val isRecoveryReady = isStableAfterRecovery && status.recoveryEpoch > 0L &&
                            lastUiRecoveryReadyEpoch != status.recoveryEpoch
                    val isRecoveredFrame = notifyNextRenderedFrame || isRecoveryReady
                    // 暂停录制时放行下一次真实渲染帧。
                    val isPausedRecordingFrame = notifyNextFrameForPausedRecording &&
                            isPauseRecording
                    // The baseline is stored even when it went down, so after a counter reset
                    // later frames are compared against the new, smaller count.
                    lastRenderedFrames = status.renderedFrames
                    if (status.recoveryEpoch > 0L) {
                        lastRenderedFramesInEpoch = status.renderedFramesInEpoch
                    }
                    lastFrameMs = nowMs
                    resetNativePlaybackRecovery("rendered frame")
                    scheduleRecoveryRestartIfNeeded(playAttemptId, "render after reconnect")
                    if (isRecordingActive() && isStableAfterRecovery) {
                        // 录制中且恢复已稳定时，标记录制播放已就绪。
                        markRecordingPlaybackRenderedReady(status, nowMs, playAttemptId)
                    }
                    if (isFirstFrame || isRecoveredFrame || isPausedRecordingFrame) {
                        // notifyNextRenderedFrame stays set until a frame is stable after recovery
                        // or no recovery has happened. Unstable frames after a recovery keep
                        // notifying.
                        val shouldClearRecoveryCover = isStableAfterRecovery || status.recoveryEpoch <= 0L
                        if (isRecoveryReady) {
                            lastUiRecoveryReadyEpoch = status.recoveryEpoch
                        }
                        if (shouldClearRecoveryCover) {
                            notifyNextRenderedFrame = false
                        }
                        // The paused-recording release is one-shot. It is cleared whether or not
                        // the cover is cleared.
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
                            // The post runs later on the main thread, so a newer play() or a
                            // dropped channel may have replaced this attempt. Only the current
                            // attempt may hide the cover.
                            if (playAttemptId == currentPlayAttemptSeq && channel != null) {
                                hidePreviewCover("rendered frame ready")
                            }
                        }
                        scheduleScreenshotWarmup()
                        schedulePreviewReveal(playAttemptId, "rendered frame ready")

                        // A status size of 0 falls back to the last size passed to the listener.
                        val frameW = if (status.width > 0) status.width else lastNotifiedW
                        val frameH = if (status.height > 0) status.height else lastNotifiedH
                        Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] firstFrameRendered safe=${status.firstTrustedFrameRendered}: channelId=$channelId, size=${frameW}x${frameH}, rendered=${status.renderedFrames}, warmupDropped=${status.warmupDroppedFrames}")
                        mainHandler.post {
                            (listener as? FirstFrameListener)?.firstFrameRendered(frameW, frameH)
                        }
                    }
                }
                // 每 3 秒打印一次解码状态，renderedFrames ≤ 1 时强制打印，确保首次渲染日志一定可见
                if (nowMs - lastDecoderStatusLogMs >= 3000L || status.renderedFrames <= 1L) {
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
                    // playFailed(-1) is reported only for a non-empty msg and only when recording
                    // is not active.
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
            // Runs on the main thread. lastFrameMs and both recording hit counters restart from
            // the switch, so time spent on the old source does not count as a stall.
            ch.onSharedPreviewChanged = { active ->
                mainHandler.post {
                    val nowMs = SystemClock.elapsedRealtime()
                    Log.i("GarnelioOsdPlayer", "sharedPreviewChanged: channelId=$channelId, active=$active")
                    Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] sharedPreviewChanged: channelId=$channelId, active=$active")
                    lastFrameMs = nowMs
                    recordingLowFpsHitCount = 0
                    recordingRenderStallHitCount = 0

                    sharedPreviewActive = active
                    // The value is 0 whenever shared preview is inactive.
                    lastSharedPreviewActiveMs = if (active) nowMs else 0L

                    if (active) {
                        // 共享预览激活时清空共享预览渲染统计，等待主流可信帧。
                        lastSharedPreviewRenderedMs = 0L
                        lastSharedPreviewRenderedFrames = 0L
                        lastSharedPreviewStatusLogMs = 0L
                        Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] shared preview active, wait primary trusted frame")
                        hidePreviewCover("shared preview active")
                    } else if (isRecordingActive()) {
                        lastSharedPreviewRenderedMs = 0L
                        lastSharedPreviewRenderedFrames = 0L
                        // Shared preview ended during recording, so the next rendered frame must
                        // notify even if it is not a first frame.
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
            ch.start()
            Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] channel start called: channelId=$channelId")
            // channel is assigned only after start() returns. If start() throws, this channel is
            // never stored.
            channel = ch
            // 注册第二屏 surface provider，成功后通知变更
            if (registerSecondScreenSurfaceProvider()) {
                SecondScreenSurfaceBridge.notifyProviderChanged()
            }
            // isAutoStart is cleared only on a successful start. Every early return and failure
            // path sets it instead.
            isAutoStart = false
            startTick()
            startPlaybackWatchdog()
            Log.i("PtzVideoDiag", "Garnelio play[$playAttemptId] active: channelId=$channelId")
        } catch (e: Exception) {
            Log.e("GarnelioOsdPlayer", "play failed: channelId=$channelId, url=$url", e)
            Log.e("PtzVideoDiag", "Garnelio play[$playAttemptId] failed: channelId=$channelId, url=$url", e)
            // Any exception from channel setup is followed by a scheduled retry rather than a
            // playFailed call.
            isAutoStart = true
            schedulePlaybackRetry()
        }
    }
}
