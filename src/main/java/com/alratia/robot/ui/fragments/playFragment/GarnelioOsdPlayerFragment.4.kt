package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.SharedPreviewStatus

class GarnelioOsdPlayerFragment : Fragment() {
    private var channel: TorbeNex.Channel? = null
    private var isAutoStart = false
    private var listener: Listener? = null
    private var needPlay = true
    private var url = ""
    private val mainHandler = Handler(Looper.getMainLooper())
    private val previewRevealDelayMs = 2_000L
    private val previewRevealRunnable = Runnable { revealPreviewCoverIfStillActive() }
    private val screenshotWarmupRunnable = Runnable {
        // Runs on the main looper. It returns without marking warmup done when the channel is
        // gone, when shared preview is active, or when playback is no longer wanted.
        channel ?: return@Runnable
        val attemptId = currentPlayAttemptSeq
        if (!sharedPreviewActive && needPlay) {
            screenshotWarmupDone = true
            Log.i("PtzVideoDiag", "Garnelio play[$attemptId] warmup done: channelId=$channelId")
        }
    }

    private var channelId = "GarnelioOsdPlayer"
    private var lastNotifiedW = 0
    private var lastNotifiedH = 0
    @Volatile private var playStartMs = 0L
    @Volatile private var streamInfoReady = false
    @Volatile private var streamInfoAtMs = 0L
    @Volatile private var currentPlayAttemptSeq = 0L
    @Volatile private var rawFrameCount = 0L
    @Volatile private var lastFrameMs = 0L
    @Volatile private var lastFrameData: ByteArray? = null
    @Volatile private var lastFrameSize = 0
    @Volatile private var lastRenderedFrames = 0L
    @Volatile private var lastRecoveryEpoch = 0L
    @Volatile private var lastRenderedFramesInEpoch = 0L
    @Volatile private var lastUiRecoveryReadyEpoch = 0L
    @Volatile private var lastRecordingRecoveryReadyEpoch = 0L
    @Volatile private var lastDecoderStatusLogMs = 0L
    private var lastPreviewWatermarkDiagMs = 0L
    private var lastOutputWatermarkDiagMs = 0L
    private var lastPreviewWatermarkDiagKey = ""
    private var lastOutputWatermarkDiagKey = ""
    @Volatile private var notifyNextRenderedFrame = false
    @Volatile private var notifyNextFrameForPausedRecording = false
    @Volatile private var recordingLowFpsHitCount = 0
    @Volatile private var recordingRenderStallHitCount = 0
    @Volatile private var rtspReconnecting = false
    @Volatile private var lastRtspReconnectingMs = 0L
    @Volatile private var sharedPreviewActive = false
    @Volatile private var lastSharedPreviewActiveMs = 0L
    @Volatile private var lastSharedPreviewRenderedMs = 0L
    @Volatile private var lastSharedPreviewRenderedFrames = 0L
    @Volatile private var lastSharedPreviewStatusLogMs = 0L
    private var previewCover: ImageView? = null
    private var frozenPreviewFrame: Bitmap? = null
    private var screenshotWarmupPosted = false
    private var screenshotWarmupDone = false
    @Volatile private var previewRevealPending = false
    @Volatile private var previewRevealAttemptId = 0L

    interface Listener {
        fun capture(path: String)
        fun startRecord(path: String)
        fun stopRecord(path: String)
        fun getVideoResolution(width: Int, height: Int)
        fun getH264(buffer: ByteArray?, size: Int)
        fun downloadSpeed(kbps: Long)
        fun recordDurationMs(durationMs: Long)
        fun playFailed(code: Int)
        fun onPlaybackStalled(reason: String): Boolean = false
    }


    fun retryPlay(reason: String) {
        mainHandler.post {
            Log.w("GarnelioOsdPlayer", "retryPlay: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, isAutoStart=$isAutoStart")
            Log.w("PtzVideoDiag", "Garnelio retryPlay: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, surfaceReady=${isCurrentSurfaceReady()}, isAutoStart=$isAutoStart, url=$url")
            if (!needPlay) return@post
            // A successful reattach for an active recording means the channel is still running, so
            // starting play again is skipped.
            if (reattachPreviewSurfaceForRecording(null, "retryPlay while recording")) return@post
            // With no usable surface, play is deferred: isAutoStart lets handleSurfaceSizeChanged
            // start it once the surface becomes usable.
            if (!isCurrentSurfaceReady()) {
                isAutoStart = true
                return@post
            }

            play()
        }
    }

    fun pausePlayForRecover(reason: String) {
        mainHandler.post {
            Log.w("GarnelioOsdPlayer", "pausePlayForRecover: channelId=$channelId, reason=$reason, hasChannel=${channel != null}")
            Log.w("PtzVideoDiag", "Garnelio pausePlayForRecover: channelId=$channelId, reason=$reason, hasChannel=${channel != null}, url=$url")
            if (!needPlay) return@post
            // Only the channel is stopped. Setting isAutoStart afterwards makes the next usable
            // surface restart playback.
            stopChannelOnly()
            isAutoStart = true
        }
    }

    private fun handleSurfaceSizeChanged(width: Int, height: Int) {
        if (!isSurfaceSizeUsable(width, height)) {
            if (needPlay) isAutoStart = true
            if (channel != null) {
                // Fallback order: detach for recording, then detach while keeping the channel, and
                // only if both decline, stop the channel.
                if (!detachPreviewSurfaceForRecording("surface too small ${width}x$height") &&
                    !detachPreviewSurfaceKeepingChannel("surface too small ${width}x$height")
                ) {
                    Log.w("GarnelioOsdPlayer", "surface too small, stop play: channelId=$channelId, size=${width}x$height, url=$url")
                    stopChannelOnly()
                }
            }
        } else {
            // The recording reattach result is ignored here. Only the keep-channel reattach
            // decides whether play() is still needed.
            reattachPreviewSurfaceForRecording(null, "surface changed usable")
            val surfaceAppliedWithoutRestart = reattachPreviewSurfaceKeepingChannel(null, "surface changed usable")
            // Play restarts only when the surface could not be applied to a live channel and
            // either no channel exists or a restart was requested.
            if (!surfaceAppliedWithoutRestart && needPlay && (channel == null || isAutoStart)) {
                Log.i("PtzVideoDiag", "Garnelio surface usable, trigger play: channelId=$channelId, channelExists=${channel != null}, isAutoStart=$isAutoStart")
                play()
            }
        }
    }

    private fun onStreamInfo(w: Int, h: Int, attemptId: Long) {
        // Zero or negative sizes are ignored, so they neither mark stream info ready nor notify
        // the listener.
        if (w <= 0 || h <= 0) return
        // streamInfoAtMs keeps the time of the first valid report since the last reset, not the
        // latest one.
        if (!streamInfoReady) {
            streamInfoAtMs = SystemClock.elapsedRealtime()
        }
        streamInfoReady = true
        Log.i("GarnelioOsdPlayer", "stream info: channelId=$channelId, size=${w}x$h, rawFrames=$rawFrameCount, url=$url")
        Log.i("PtzVideoDiag", "Garnelio play[$attemptId] stream info: channelId=$channelId, size=${w}x$h, rawFrames=$rawFrameCount, rendered=$lastRenderedFrames, url=$url")
        // The listener hears about the resolution only when it changes. For example, repeated
        // 1920x1080 reports notify once.
        if (w != lastNotifiedW || h != lastNotifiedH) {
            lastNotifiedW = w
            lastNotifiedH = h
            Log.i("PtzVideoDiag", "Garnelio play[$attemptId] notify resolution: channelId=$channelId, size=${w}x$h, watermarkSizing=per-target")
            mainHandler.post {
                listener?.getVideoResolution(w, h)
            }
        }
        mainHandler.post {
            startLocalRtspPushIfNeeded()
        }
        scheduleScreenshotWarmup()
    }

    private fun hasRenderedFrameForUi(): Boolean {
        return lastRenderedFrames > 0L || lastRenderedFramesInEpoch > 0L
    }

    private fun isDecoderStatusRendering(status: DecoderStatus): Boolean {
        return status.renderedFrames > 0L || status.renderedFramesInEpoch > 0L
    }

    private fun isDecoderStatusStableAfterRecovery(status: DecoderStatus): Boolean {
        // Needs a recovery epoch and at least one frame in it. After that, 5 frames or 1 fps
        // counts as stable. 3 frames at 0.5 fps does not.
        if (status.recoveryEpoch <= 0L || status.renderedFramesInEpoch <= 0L) return false
        return status.renderedFramesInEpoch >= 5L || status.renderedFps >= 1f
    }

    private fun isSharedPreviewWatchdogHealthy(status: DecoderStatus?, fromLastFrameMs: Long, now: Long): Boolean {
        // An unset timestamp becomes Long.MAX_VALUE, and a negative age also falls outside the
        // range, so neither counts as recent.
        val sharedActiveAge = if (lastSharedPreviewActiveMs > 0L) now - lastSharedPreviewActiveMs else Long.MAX_VALUE
        // lastSharedPreviewActiveMs is stamped only once per attempt, so this 5 s grace counts
        // from the first active report.
        if (sharedActiveAge in 0 until 5_000L) return true

        val renderAge = if (lastSharedPreviewRenderedMs > 0L) now - lastSharedPreviewRenderedMs else Long.MAX_VALUE
        if (lastSharedPreviewRenderedFrames > 0L && renderAge in 0 until 8_000L) return true

        // Fallback to the decoder's own counters: it must be rendering and must have produced a
        // frame within the last 8 s.
        return status != null &&
            isDecoderStatusRendering(status) &&
            fromLastFrameMs < 8_000L &&
            (status.renderedFps > 0f || status.renderedFramesInEpoch > 0L)
    }

    private fun handleSharedPreviewStatus(status: SharedPreviewStatus, attemptId: Long) {
        mainHandler.post {
            // Status is posted from another thread. A report from an earlier attempt, or one
            // arriving after the channel stopped, is dropped.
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

            // A lower frame count means the shared preview counter restarted. The baseline is
            // cleared so the next report counts as advancing.
            if (status.renderedFrames < lastSharedPreviewRenderedFrames) {
                lastSharedPreviewRenderedFrames = 0L
                lastSharedPreviewRenderedMs = 0L
            }

            val advanced = status.renderedFrames > lastSharedPreviewRenderedFrames
            if (advanced && status.lastRenderedAtMs > 0L) {
                lastSharedPreviewRenderedFrames = status.renderedFrames
                lastSharedPreviewRenderedMs = status.lastRenderedAtMs
                // Only trusted progress refreshes lastFrameMs and clears the reconnect and stall
                // counters. Untrusted progress updates only the shared-preview baseline.
                if (status.trusted) {
                    lastFrameMs = now
                    rtspReconnecting = false
                    lastRtspReconnectingMs = 0L
                    recordingLowFpsHitCount = 0
                    recordingRenderStallHitCount = 0
                }
            }

            val ageMs = if (status.lastRenderedAtMs > 0L) now - status.lastRenderedAtMs else -1L
            // Logs at most every 3 s, but the first three advancing frames are always logged.
            if (now - lastSharedPreviewStatusLogMs >= 3_000L || (advanced && status.renderedFrames <= 3L)) {
                lastSharedPreviewStatusLogMs = now
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio play[$attemptId] shared preview status: channelId=$channelId, active=${status.active}, surfaceValid=${status.surfaceValid}, frames=${status.renderedFrames}, frameAgeMs=$ageMs, size=${status.width}x${status.height}, trusted=${status.trusted}, msg=${status.message}"
                )
            }
        }
    }

    private fun markRecordingPlaybackRenderedReady(status: DecoderStatus, now: Long, attemptId: Long) {
        // Health fields are refreshed on every call. Only the log line and the cover hide are
        // limited to once per recovery epoch.
        lastFrameMs = now
        rtspReconnecting = false
        lastRtspReconnectingMs = 0L
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount = 0
        val epoch = status.recoveryEpoch
        // Epoch 0 is never deduplicated, so without a recovery epoch every call logs and posts.
        if (epoch > 0L && lastRecordingRecoveryReadyEpoch == epoch) return
        lastRecordingRecoveryReadyEpoch = epoch
        notifyNextRenderedFrame = false
        Log.i("PtzVideoDiag", "Garnelio play[$attemptId] recording recovery rendered ready: channelId=$channelId, epoch=$epoch, renderedInEpoch=${status.renderedFramesInEpoch}, rendered=${status.renderedFrames}, inputFps=${status.inputFps}, renderedFps=${status.renderedFps}")
        mainHandler.post {
            // The attempt may have changed before this post runs, and a stale one must not hide
            // the new attempt's cover.
            if (attemptId != currentPlayAttemptSeq || channel == null) return@post
            hidePreviewCover("recording recovery rendered ready")
            scheduleScreenshotWarmup()
        }
    }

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
        // Pending warmup and reveal runnables are removed so that callbacks from the previous
        // attempt cannot act on this one.
        resetNativePlaybackRecovery("new play attempt")
        mainHandler.removeCallbacks(screenshotWarmupRunnable)
        mainHandler.removeCallbacks(previewRevealRunnable)
        previewRevealPending = false
        previewRevealAttemptId = 0L
        Log.i("PtzVideoDiag", "Garnelio play[$currentPlayAttemptSeq] resetPlaybackState: channelId=$channelId")
    }

    private fun showPreviewCover(reason: String) {
        // View access must happen on the main looper, so calls from other threads re-post
        // themselves.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { showPreviewCover(reason) }
            return
        }
        // Showing the cover cancels any pending reveal, so an earlier delayed reveal cannot
        // uncover it.
        mainHandler.removeCallbacks(previewRevealRunnable)
        previewRevealPending = false
        previewRevealAttemptId = 0L
        previewCover?.let {
            applyPreviewCoverContent(it)
            it.bringToFront()
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                Log.i("PtzVideoDiag", "Garnelio preview cover show: channelId=$channelId, reason=$reason")
            }
        }
    }

    private fun schedulePreviewReveal(attemptId: Long, reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { schedulePreviewReveal(attemptId, reason) }
            return
        }
        // A reveal for the same attempt is not rescheduled, so repeated triggers do not push the 2
        // s delay further out.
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

    private fun hidePreviewCover(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { hidePreviewCover(reason) }
            return
        }
        previewCover?.let {
            if (it.visibility == View.VISIBLE) {
                // When the hide is delayed, only the "shared preview active" reason schedules a
                // reveal. Other reasons leave the cover up until another hide call.
                if (shouldDelayPreviewCoverHide(reason)) {
                    if (reason == "shared preview active") {
                        schedulePreviewReveal(currentPlayAttemptSeq, reason)
                    }
                    Log.i("PtzVideoDiag", "Garnelio preview cover keep: channelId=$channelId, delayMs=$previewRevealDelayMs, reason=$reason")
                    return
                }
                it.visibility = View.GONE
                // The image and the frozen frame are released together so the cover holds no
                // bitmap reference while hidden.
                it.setImageDrawable(null)
                clearFrozenPreviewFrame()
                mainHandler.removeCallbacks(previewRevealRunnable)
                previewRevealPending = false
                previewRevealAttemptId = 0L
                Log.i("PtzVideoDiag", "Garnelio preview cover hide: channelId=$channelId, reason=$reason")
            }
        }
    }

    private fun applyPreviewCoverContent(cover: ImageView) {
        // A recycled bitmap is treated as absent, so the cover falls back to black instead of
        // drawing it.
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

}
