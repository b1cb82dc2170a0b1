package com.alratia.robot.ui.fragments.playFragment

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.DecoderStatus

class GarnelioOsdPlayerFragment : Fragment() {
    companion object {
        private const val TAG = "GarnelioOsdPlayer"
        private const val DIAG_TAG = "PtzVideoDiag"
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
    }

    interface Listener {
        fun capture(path: String)

        fun downloadSpeed(kbps: Long)

        fun getH264(buffer: ByteArray, size: Int)

        fun getVideoResolution(width: Int, height: Int)

        fun onPlaybackStalled(reason: String): Boolean = false

        fun playFailed(code: Int)

        fun recordDurationMs(durationMs: Long)

        fun startRecord(path: String)

        fun stopRecord(path: String)
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var currentPlayAttemptSeq = 0L
    @Volatile private var playStartMs = 0L
    @Volatile private var lastRecordingLowFpsRecoveryMs = 0L
    @Volatile private var lastRecordingRenderStallRecoveryMs = 0L
    @Volatile private var recordingLowFpsHitCount = 0
    @Volatile private var recordingRenderStallHitCount = 0
    @Volatile private var playbackNativeRecoveryCount = 0
    @Volatile private var playbackNativeRecoveryLastMs = 0L
    @Volatile private var playbackNativeRecoveryStartedMs = 0L
    @Volatile private var playbackUpperLayerRecoveryLastMs = 0L

    private fun tryUpperLayerPlaybackRecovery(reason: String, now: Long): Boolean {
        // The camera is never refreshed from the upper layer while recording.
        if (isRecordingActive()) return false
        if (!GarnelioPlaybackStallPolicy.shouldEscalateToUpperLayer(reason)) return false
        val sinceLast = now - playbackUpperLayerRecoveryLastMs
        if (sinceLast in 0 until UPPER_PLAYBACK_RECOVERY_MIN_INTERVAL_MS) {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] upper camera refresh throttled: channelId=$channelId, sinceLast=${sinceLast}ms, reason=$reason")
            // Returning true inside the 30 s window reports the stall as handled, so no other
            // recovery starts for it.
            return true
        }
        // This must run before the next line. The reset also zeroes
        // playbackUpperLayerRecoveryLastMs, so swapping the two would drop the 30 s throttle.
        resetNativePlaybackRecovery("upper camera refresh: $reason")
        playbackUpperLayerRecoveryLastMs = now
        Log.w(
            DIAG_TAG,
            "Garnelio watchdog[$currentPlayAttemptSeq] upper camera refresh request: channelId=$channelId, " +
                "reason=$reason, ${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
        )
        // Gives false when there is no listener or it leaves the default onPlaybackStalled in
        // place.
        return listener?.onPlaybackStalled(reason) == true
    }

    private fun tryNativePlaybackRecovery(
        ch: TorbeNex.Channel,
        reason: String,
        now: Long,
    ): Boolean {
        if (!isNativeRecoverableReason(reason)) return false
        // The window opens at the first recoverable request after a reset. Zero means no window is
        // open.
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
        // Escalation needs both limits: for example, without a reconnect the window must reach 90
        // s and 10 requests must have been made. Until then, requests keep being throttled or
        // sent.
        if (elapsed >= maxWindowMs && playbackNativeRecoveryCount >= maxCount) {
            Log.w(
                DIAG_TAG,
                "Garnelio watchdog[$currentPlayAttemptSeq] native recovery escalate: channelId=$channelId, " +
                    "count=$playbackNativeRecoveryCount, elapsed=${elapsed}ms, sourceReconnecting=$sourceReconnecting, reason=$reason"
            )
            return false
        }
        val sinceLast = now - playbackNativeRecoveryLastMs
        // The range starts at 0, so a negative gap is not throttled. A throttled call still
        // returns true, so the caller treats the stall as handled and does not escalate.
        if (sinceLast in 0 until NATIVE_PLAYBACK_RECOVERY_MIN_INTERVAL_MS) {
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] native recovery throttled: channelId=$channelId, sinceLast=${sinceLast}ms, reason=$reason")
            return true
        }
        playbackNativeRecoveryLastMs = now
        playbackNativeRecoveryCount++
        Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] native recovery request: channelId=$channelId, count=$playbackNativeRecoveryCount, reason=$reason")
        // The restart runs off the calling thread, so the watchdog does not wait on it. Failures
        // are only logged, and the daemon flag keeps this thread from holding the process open.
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

    private fun isNativeRecoverableReason(reason: String): Boolean {
        return reason.startsWith("no stream info") || reason.startsWith("no rendered frame") || reason.startsWith("render stalled")
    }

    private fun resetNativePlaybackRecovery(reason: String) {
        if (playbackNativeRecoveryCount > 0) {
            Log.i(DIAG_TAG, "Garnelio native recovery reset: channelId=$channelId, count=$playbackNativeRecoveryCount, reason=$reason")
        }
        playbackNativeRecoveryStartedMs = 0L
        playbackNativeRecoveryLastMs = 0L
        playbackNativeRecoveryCount = 0
        playbackUpperLayerRecoveryLastMs = 0L
    }

    private fun isStartupDecoderRecovering(status: DecoderStatus?): Boolean {
        // A decoder that has already rendered a frame, or has no status, is not in startup
        // recovery.
        if (status == null || status.renderedFrames > 0L) return false
        val msg = status.message
        return msg.contains("Decoder start failed", true) ||
            msg.contains("codec create timeout", true) ||
            msg.contains("cooling down", true) ||
            msg.contains("waiting for sync", true)
    }
    @Volatile private var lastRtspReconnectingMs = 0L

    @Volatile private var rtspReconnecting = false

    @Volatile private var lastFrameMs = 0L
    @Volatile private var sharedPreviewActive = false

    private fun checkRecordingPlaybackHealth() {
        val ch = channel ?: run {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording skip: channel null, channelId=$channelId")
            recordingLowFpsHitCount = 0
            return
        }
        val now = SystemClock.elapsedRealtime()
        val fromStart = now - playStartMs
        // Before the first frame, the stall age is counted from the start of playback.
        val fromLastFrame = if (lastFrameMs > 0L) now - lastFrameMs else fromStart
        val status = ch.decoderStatus
        // A healthy shared preview while not reconnecting clears both hit counters, so earlier
        // hits do not carry over.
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
        // A decoder that is stable again after recovery ends the reconnect state, so the checks
        // below run normally.
        if (recoveredAfterReconnect && rtspReconnecting) {
            rtspReconnecting = false
            lastRtspReconnectingMs = 0L
            recordingLowFpsHitCount = 0
            recordingRenderStallHitCount = 0
            Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording reconnect cleared by rendered recovery: channelId=$channelId, epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}, rendered=${status.renderedFrames}")
        }
        if (rtspReconnecting || ch.isStreamInterrupted) {
            if (!recoveredAfterReconnect) {
                recordingLowFpsHitCount = 0
                recordingRenderStallHitCount = 0
                val sinceReconnect = if (lastRtspReconnectingMs > 0L) now - lastRtspReconnectingMs else 0L
                Log.i(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] skip while recording: rtsp reconnecting, channelId=$channelId, sinceReconnect=${sinceReconnect}ms, lastFrameAgoMs=$fromLastFrame, epoch=${status.recoveryEpoch}, renderedInEpoch=${status.renderedFramesInEpoch}")
                // A reconnect is normally waited out. It is forced after 15 s without a frame, at
                // most once per 15 s render-recovery interval.
                if (fromLastFrame >= RTSP_RECONNECT_FORCE_RECOVERY_MS &&
                    canRunRecordingRenderRecovery(now)
                ) {
                    recoverRecordingPlayback(ch, "recording reconnect stalled for ${fromLastFrame}ms")
                }
                return
            }
        }

        // The render-stall path below is reached only while rendering with no frame for at least 8
        // s. Every other case ends here.
        if (!rendering || fromLastFrame < WATCHDOG_STALL_MS) {
            // The fps check waits 6 s after start so that a slow first second does not count as a
            // hit.
            if (isRecordingHighFpsFullHdStream(ch, status) && fromStart >= 6_000L && rendering) {
                // Input must be above 0 and below 30 fps, and no frame can have arrived for 3.5 s.
                // Exactly 30 fps is not low.
                val lowInputFps = status.inputFps > 0f &&
                    status.inputFps < WATCHDOG_RECORDING_FPS_EXPECTED &&
                    fromLastFrame >= 3_500L
                // Zero input and zero rendered fps together with a 3.5 s gap mean the decoder has
                // frozen.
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
                // Two hits in a row are needed. A throttled attempt below keeps the count, so each
                // later tick retries as soon as the 120 s gap has passed.
                if (recordingLowFpsHitCount < WATCHDOG_RECORDING_FPS_RECOVERY_HITS) return
                val sinceRecovery = now - lastRecordingLowFpsRecoveryMs
                if (sinceRecovery in 0 until WATCHDOG_RECORDING_RECOVERY_MIN_MS) {
                    Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps recovery throttled: channelId=$channelId, sinceLast=${sinceRecovery}ms")
                    return
                }
                lastRecordingLowFpsRecoveryMs = now
                recordingLowFpsHitCount = 0
                // This is set before the restart so that the first frame after it is reported.
                notifyNextRenderedFrame = true
                val reason = "recording 1080p60 low fps input=${status.inputFps}, rendered=${status.renderedFps}, source=${ch.streamFps}"
                Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording low fps recovery start: channelId=$channelId, reason=$reason")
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

    private fun handleRecordingRenderStall(
        ch: TorbeNex.Channel,
        status: DecoderStatus,
        fromLastFrame: Long,
        now: Long,
    ) {
        // A render stall takes priority, so pending low-fps hits are dropped.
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

    private fun canRunRecordingRenderRecovery(now: Long): Boolean {
        val sinceRecovery = now - lastRecordingRenderStallRecoveryMs
        // Zero means no render recovery has run yet, so the first one is never throttled.
        return lastRecordingRenderStallRecoveryMs <= 0L ||
            sinceRecovery >= WATCHDOG_RECORDING_RENDER_STALL_RECOVERY_MIN_MS
    }

    private fun recoverRecordingPlayback(ch: TorbeNex.Channel, reason: String) {
        // The time is stamped before the restart is requested, so a failed or ignored request is
        // still throttled for 15 s.
        lastRecordingRenderStallRecoveryMs = SystemClock.elapsedRealtime()
        notifyNextRenderedFrame = true
        Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording playback recovery start: channelId=$channelId, reason=$reason")
        resetRecordingPreviewRenderState(reason)
        showPreviewCover(reason)
        val sv = surfaceView
        val surface = sv?.holder?.surface
        // Readiness is checked before detaching. A missing view counts as size 0 by 0.
        val surfaceReady = surface?.isValid == true && isSurfaceSizeUsable(sv?.width ?: 0, sv?.height ?: 0)
        // Detach the preview surface now and reattach it shortly afterwards if it is still usable.
        ch.updatePreviewSurface(null)
        if (surfaceReady) {
            mainHandler.postDelayed({
                // The channel may have been replaced, or recording stopped, during the 300 ms.
                // Then the surface stays detached.
                if (isRecordingActive() && channel === ch) {
                    ch.updatePreviewSurface(surface)
                    reattachSecondScreenSurfaces()
                    resetRecordingPreviewRenderState("$reason reattach preview")
                    Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording preview surface reattached: channelId=$channelId, reason=$reason")
                }
            }, 300L)
        } else {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording recovery without preview surface: channelId=$channelId, reason=$reason")
        }
        // The RTSP restart is requested only after the preview surface has been detached.
        if (!ch.restartRtspSessionForRecovery(reason)) {
            Log.w(DIAG_TAG, "Garnelio watchdog[$currentPlayAttemptSeq] recording RTSP recovery request ignored: channelId=$channelId, reason=$reason")
        }
    }

    private var channel: TorbeNex.Channel? = null
    private var listener: Listener? = null
    private var surfaceView: SurfaceView? = null
    private var url: String = ""
    private var channelId: String = "GarnelioOsdPlayer"
    /**
     * The recovery paths set this flag so that the next rendered frame is reported.
     */
    @Volatile private var notifyNextRenderedFrame = false
}
