package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.torbenex.rtsp.TorbeNex
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class GarnelioOsdPlayerFragment : Fragment() {

    interface Listener {
        fun capture(path: String)
        fun getVideoResolution(width: Int, height: Int)
        fun recordDurationMs(durationMs: Long)
        fun startRecord(path: String)
        fun stopRecord(path: String)
        fun downloadSpeed(kbps: Long)
        fun playFailed(code: Int)
        fun onPlaybackStalled(reason: String): Boolean = false
        fun getH264(buffer: ByteArray, size: Int)
    }

    private var channelId: String = "GarnelioOsdPlayer"

    private var url: String = ""
    private var needPlay: Boolean = true
    private var isAutoStart: Boolean = false
    private var listener: Listener? = null
    private var surfaceView: SurfaceView? = null
    private var previewCover: ImageView? = null

    private var channel: TorbeNex.Channel? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var isRecording = false

    @Volatile
    private var recordingLowFpsHitCount = 0

    @Volatile
    private var recordingRenderStallHitCount = 0

    @Volatile
    private var sharedPreviewActive = false

    @Volatile
    private var rtspReconnecting = false

    @Volatile
    private var streamInfoReady = false

    @Volatile
    private var rawFrameCount = 0L

    @Volatile
    private var lastRenderedFrames = 0L

    @Volatile
    private var lastRenderedFramesInEpoch = 0L

    @Volatile
    private var currentPlayAttemptSeq = 0L

    @Volatile
    private var notifyNextRenderedFrame = false

    @Volatile
    private var recoveryArmedAttemptId = 0L

    @Volatile
    private var recoveryRestartSeq = 0L

    @Volatile
    private var lastRecoveryRestartMs = 0L

    @Volatile
    private var playStartMs = 0L

    @Volatile
    private var streamInfoAtMs = 0L

    @Volatile
    private var lastFrameMs = 0L

    private var playbackWatchdogActive = false

    private var frozenPreviewFrame: Bitmap? = null
    private var previewFreezeCaptureThread: HandlerThread? = null
    private var previewFreezeCaptureHandler: Handler? = null

    private val playbackRetryRunnable = Runnable {
        if (needPlay) {
            play()
        }
    }

    // Periodically checks playback health while the watchdog is active.
    private val playbackWatchdogRunnable = object : Runnable {
        override fun run() {
            if (!playbackWatchdogActive) return
            // A true result means playback was restarted or handed off, and polling stops here.
            // False keeps the 3 s polling going.
            val restarted = checkPlaybackHealth()
            if (playbackWatchdogActive && !restarted) {
                mainHandler.postDelayed(this, 3000L)
            }
        }
    }

    private fun capturePreviewFreezeFrame(holder: SurfaceHolder): Bitmap? {
        val surface = holder.surface
        // Every failure path returns the previous frozen frame, which may be null, so a failed
        // capture leaves any cover image unchanged.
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

        // The latch and lock coordinate with the PixelCopy callback on the capture thread.
        // Whichever side finishes last recycles the bitmap if the wait timed out, so it is neither
        // leaked nor recycled while the copy is still writing into it.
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
                        // copyDone is set only by the timeout path. A callback that arrives after
                        // the caller gave up is the only owner left, so it recycles the bitmap.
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

        val copyCompleted = runCatching {
            // If the wait is interrupted, the interrupt flag is restored and the copy is treated
            // as not completed. The wait is capped at 250 ms because the caller blocks on it.
            copyLatch.await(250L, TimeUnit.MILLISECONDS)
        }.onFailure {
            Thread.currentThread().interrupt()
        }.getOrDefault(false)
        if (!copyCompleted) {
            synchronized(resultLock) {
                copyDone = true
                // A count of zero means the callback already ran before copyDone was set, so it
                // did not recycle. This path must do it instead.
                if (copyLatch.count == 0L && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            Log.w("GarnelioOsdPlayer", "Preview freeze frame copy timed out: channelId=$channelId")
            return frozenPreviewFrame
        }
        // copyResult is safe to read without the lock here. It is written before countDown, and
        // the successful await makes that write visible.
        if (copyResult != PixelCopy.SUCCESS) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            Log.w("GarnelioOsdPlayer", "Preview freeze frame copy skipped: channelId=$channelId, result=$copyResult")
            return frozenPreviewFrame
        }

        val previousFrame = frozenPreviewFrame
        frozenPreviewFrame = bitmap
        // The frame it replaces is recycled only after the new one is stored, so
        // frozenPreviewFrame never points at a recycled bitmap.
        if (previousFrame !== bitmap && previousFrame != null && !previousFrame.isRecycled) {
            previousFrame.recycle()
        }
        Log.i("PtzVideoDiag", "Garnelio preview freeze frame captured: channelId=$channelId, size=${frameWidth}x${frameHeight}")
        return bitmap
    }

    private fun resolvePreviewFreezeFrameSize(width: Int, height: Int): Pair<Int, Int> {
        val maxSide = maxOf(width, height)
        // The longest side is capped at 1280 and the aspect ratio is kept. For example, 1920x1080
        // gives scale 0.667 and a 1280x720 frame. Each side is at least 1 after rounding.
        val maxTargetSide = 1280
        if (maxSide <= maxTargetSide) return width to height

        val scale = maxTargetSide.toFloat() / maxSide.toFloat()
        val targetWidth = (width * scale).roundToInt().coerceAtLeast(1)
        val targetHeight = (height * scale).roundToInt().coerceAtLeast(1)
        return targetWidth to targetHeight
    }

    private fun previewFreezeCaptureHandler(): Handler {
        // The capture thread is created lazily on first use and reused until
        // releasePreviewFreezeResources quits it.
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

    private fun releasePreviewFreezeResources() {
        previewCover?.setImageDrawable(null)
        clearFrozenPreviewFrame()
        previewFreezeCaptureHandler = null
        // The handler reference is dropped before quitting, so a later capture builds a fresh
        // thread instead of posting to a dead looper.
        previewFreezeCaptureThread?.quitSafely()
        previewFreezeCaptureThread = null
    }

    private fun shouldDelayPreviewCoverHide(reason: String): Boolean {
        // The cover hide is delayed only for these two reasons, and only while a play attempt and
        // a channel exist.
        return (reason == "rendered frame ready" || reason == "shared preview active") &&
            currentPlayAttemptSeq > 0L &&
            channel != null
    }

    private fun armRecoveryRestart(attemptId: Long, msg: String) {
        // Recovery is only armed after a frame has been shown. Startup stalls are left to the
        // watchdog's timeouts.
        if (!hasRenderedFrameForUi()) {
            Log.i(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart not armed before first frame: " +
                    "channelId=$channelId, msg=$msg"
            )
            return
        }
        // This flag is set even when recording blocks arming, so the next rendered frame is still
        // reported.
        notifyNextRenderedFrame = true
        if (isRecording) {
            Log.w(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart skipped while recording: " +
                    "channelId=$channelId, msg=$msg"
            )
            return
        }
        recoveryArmedAttemptId = attemptId
        Log.w(
            "PtzVideoDiag",
            "Garnelio play[$attemptId] recovery restart armed: channelId=$channelId, " +
                "rendered=$lastRenderedFrames, renderedInEpoch=$lastRenderedFramesInEpoch, " +
                "msg=$msg"
        )
    }

    private fun scheduleRecoveryRestartIfNeeded(attemptId: Long, reason: String) {
        // Attempts that were never armed, or were already handled, are rejected here before any
        // post to the main thread.
        if (recoveryArmedAttemptId != attemptId) return

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { scheduleRecoveryRestartIfNeeded(attemptId, reason) }
            return
        }
        // The check is repeated on the main thread because the armed id may have been cleared or
        // replaced while the post was pending.
        if (recoveryArmedAttemptId != attemptId) return

        // The armed id is cleared before any early return, so one arming leads to at most one
        // restart decision.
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
        // Restarts are throttled to one every 10 s. A throttled attempt reveals the preview
        // instead of leaving the cover shown.
        if (now - lastRecoveryRestartMs < 10000L) {
            Log.i(
                "PtzVideoDiag",
                "Garnelio play[$attemptId] recovery restart throttled: channelId=$channelId, " +
                    "sinceLast=${now - lastRecoveryRestartMs}ms, reason=$reason"
            )
            schedulePreviewReveal(attemptId, "recovery restart throttled")
            return
        }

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
            // Any newer scheduled restart, newer play attempt, lost channel or surface, or stop
            // request during the 600 ms delay cancels this restart.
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
            stopChannelOnly()
            isAutoStart = true
            schedulePlaybackRetry()
        }, 600L)
    }

    private fun startTick() {
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.postDelayed(tickRunnable, 200L)
    }

    private fun stopTick() {
        mainHandler.removeCallbacks(tickRunnable)
    }

    private fun startPlaybackWatchdog() {
        if (!needPlay) return
        playbackWatchdogActive = true
        mainHandler.removeCallbacks(playbackWatchdogRunnable)
        mainHandler.postDelayed(playbackWatchdogRunnable, 3000L)
        Log.i("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] watchdog start: channelId=$channelId")
    }

    private fun stopPlaybackWatchdog() {
        playbackWatchdogActive = false
        mainHandler.removeCallbacks(playbackWatchdogRunnable)
    }

    private fun schedulePlaybackRetry() {
        if (!needPlay) return
        // Removing any pending retry first means repeated calls only push the single retry back to
        // 1.5 s from now.
        mainHandler.removeCallbacks(playbackRetryRunnable)
        mainHandler.postDelayed(playbackRetryRunnable, 1500L)
        Log.w("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] schedule retry: channelId=$channelId, delayMs=1500")
    }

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
        // While recording, only the recording-specific checks run. The channel is never torn down
        // from this path.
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
        // Before the first frame or stream info, elapsed time is measured from play start, so the
        // 15 s timeouts still apply.
        val fromLastFrame = if (lastFrameMs > 0L) now - lastFrameMs else fromStart
        val fromStreamInfo = if (streamInfoAtMs > 0L) now - streamInfoAtMs else fromStart
        val status = ch.getDecoderStatus()
        // A healthy shared preview resets the recording stall counters and skips every stall check
        // below.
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
        val startupRenderTimeoutMs = 15000L

        Log.i(
            "PtzVideoDiag",
            "Garnelio watchdog[$currentPlayAttemptSeq] check: channelId=$channelId, streamInfo=$streamInfoReady, " +
                "rawFrames=$rawFrameCount, rendered=$lastRenderedFrames, fromStartMs=$fromStart, " +
                "fromStreamInfoMs=$fromStreamInfo, fromLastFrameMs=$fromLastFrame, " +
                "startupRenderTimeoutMs=$startupRenderTimeoutMs, decoderMsg=${status?.message}, url=$url"
        )
        // The three stall stages are mutually exclusive and each waits 15 s: no stream info since
        // start, no first frame since stream info, and no new frame since the last one.
        val reason = when {
            !streamInfoReady && fromStart >= 15000L ->
                "no stream info for ${fromStart}ms"
            streamInfoReady && !hasRenderedFrameForUi() && fromStreamInfo >= 15000L ->
                "no rendered frame for ${fromStreamInfo}ms after stream info"
            hasRenderedFrameForUi() && fromLastFrame >= 15000L ->
                "render stalled for ${fromLastFrame}ms, frames=$lastRenderedFrames/$lastRenderedFramesInEpoch"
            else -> null
        }
        if (reason != null) {
            notifyNextRenderedFrame = true
            // Upper-layer recovery ends the polling. Native recovery keeps the channel, so the
            // watchdog keeps checking whether it worked.
            if (tryUpperLayerPlaybackRecovery(reason, now)) {
                return true
            }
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
            // A listener returning true takes over the reconnect. The default false lets the
            // channel be stopped and replayed after 1.5 s.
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

}
