package com.alratia.robot.ui.fragments.playFragment

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.DecoderStatus

// This file holds one section of the fragment class. It covers second-screen surface
// attach and detach, mirror view handling, preview reattach and detach, and the
// shared video size lookup. Members used here but declared in other sections:
//   private val secondScreenSurfaceProvider (a SecondScreenSurfaceBridge.Provider)
//   private fun showPreviewCover(reason: String)
//   private fun startPlaybackWatchdog()
//   private fun stopPlaybackWatchdog()
//   private fun isSurfaceSizeUsable(width: Int, height: Int): Boolean
//   companion object
//   private class SharedSurfaceConfig
class GarnelioOsdPlayerFragment : Fragment() {

    private val TAG = "GarnelioOsdPlayer"
    private val PTZ_VIDEO_TAG = "PtzVideoDiag"

    private var channelId: String = "GarnelioOsdPlayer"

    private var needPlay: Boolean = true
    private var enableSecondScreenPush: Boolean = false
    private var isAutoStart: Boolean = false
    @Volatile private var isRecording: Boolean = false
    @Volatile private var isPauseRecording: Boolean = false

    private var surfaceView: SurfaceView? = null
    private var channel: TorbeNex.Channel? = null
    private var secondScreenSurfaceProviderRegistered = false
    private val secondScreenSurfaceLock = Any()
    private val secondScreenSurfaces = LinkedHashMap<Surface, SharedSurfaceConfig>()
    private val secondScreenMirrorViews = LinkedHashMap<SurfaceView, SharedSurfaceConfig>()

    private var lastNotifiedW = 0
    private var lastNotifiedH = 0
    @Volatile private var lastRenderedFrames = 0L
    @Volatile private var lastFrameMs = 0L
    @Volatile private var lastDecoderStatusLogMs = 0L
    @Volatile private var lastSharedPreviewRenderedMs = 0L
    @Volatile private var lastSharedPreviewRenderedFrames = 0L
    @Volatile private var lastSharedPreviewStatusLogMs = 0L
    @Volatile private var recordingLowFpsHitCount = 0
    @Volatile private var recordingRenderStallHitCount = 0
    @Volatile private var lastRecoveryEpoch = 0L
    @Volatile private var lastRenderedFramesInEpoch = 0L
    @Volatile private var lastRecordingRecoveryReadyEpoch = 0L
    @Volatile private var notifyNextRenderedFrame = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Skipped while recording, because the recording paths manage the preview surface themselves.
     */
    private val playbackRetryRunnable = Runnable {
        if (!isRecordingActive()) {
            isAutoStart = false
            resetRecordingPreviewRenderState("play retry tick")
            currentPreviewSurface()?.let { channel?.updatePreviewSurface(it) }
            channel?.requestPlayStart()
        }
    }
    private lateinit var previewRevealRunnable: Runnable

    /**
     * Orientation-independent: 1920x1080 and 1080x1920 at 50 fps or more both qualify, while
     * 1280x720 at 60 does not. Decoder-reported size wins, falling back to the stream size per
     * dimension.
     */
    private fun isRecordingHighFpsFullHdStream(channel: TorbeNex.Channel, status: DecoderStatus): Boolean {
        if (channel.streamFps < 50f) return false
        val width = status.width.takeIf { it > 0 } ?: channel.streamWidth
        val height = status.height.takeIf { it > 0 } ?: channel.streamHeight
        val longEdge = maxOf(width, height)
        val shortEdge = minOf(width, height)
        return longEdge >= 1920 && shortEdge >= 1080
    }

    private fun isCurrentSurfaceReady(): Boolean {
        val view = surfaceView ?: return false
        val surface = view.holder.surface ?: return false
        return surface.isValid && isSurfaceSizeUsable(view.width, view.height)
    }

    /**
     * A paused recording still counts as active.
     */
    private fun isRecordingActive(): Boolean = isRecording || isPauseRecording

    /**
     * previewRevealRunnable is lateinit, so it must be initialized before this runs. Setting
     * notifyNextRenderedFrame makes the next rendered frame get reported again.
     */
    private fun resetRecordingPreviewRenderState(reason: String) {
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
     * Never used while recording, which has its own reattach path. The channel is kept and only
     * its preview surface changes, before the second-screen targets are reattached.
     */
    private fun reattachPreviewSurfaceKeepingChannel(holder: SurfaceHolder?, reason: String): Boolean {
        if (isRecordingActive()) return false
        val ch = channel ?: return false
        val view = surfaceView ?: return false
        // The surface from the callback's holder takes priority over the view's own holder.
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
     * Pending retry, reveal and the watchdog are cancelled so none of them restarts playback while
     * no preview surface is set.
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
     * Checks only surface validity, not view size. Without a valid surface it still returns true
     * after clearing the preview, so the channel keeps recording with no preview.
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
     * Registers at most once and only when push is enabled and a channel exists. Returns true only
     * for a new registration.
     */
    private fun registerSecondScreenSurfaceProvider(): Boolean {
        if (!enableSecondScreenPush) return false
        if (channel == null || secondScreenSurfaceProviderRegistered) return false
        SecondScreenSurfaceBridge.registerProvider(secondScreenSurfaceProvider)
        secondScreenSurfaceProviderRegistered = true
        return true
    }

    /**
     * Safe to call repeatedly, since it does nothing unless a registration is recorded.
     */
    private fun unregisterSecondScreenSurfaceProvider() {
        if (!secondScreenSurfaceProviderRegistered) return
        SecondScreenSurfaceBridge.unregisterProvider(secondScreenSurfaceProvider)
        secondScreenSurfaceProviderRegistered = false
    }

    private fun attachSecondScreenSurfaceInternal(
        surface: Surface,
        target: SecondScreenSurfaceBridge.Target,
        withWatermark: Boolean
    ): Boolean {
        if (!surface.isValid) return false
        val ch = channel ?: run {
            return false
        }
        // An exception from the channel is treated as a refused attach. Either way the surface is
        // then not recorded for reattach.
        val attached = runCatching {
            ch.attachSharedDisplaySurface(surface, 25, withWatermark)
        }.getOrElse { e ->
            Log.w(TAG, "attach second screen surface failed: channelId=$channelId, target=$target, withWatermark=$withWatermark", e)
            false
        }
        // Only surfaces the channel accepted are recorded. Keying by Surface means attaching the
        // same surface again replaces its config instead of adding a second entry.
        if (attached) {
            synchronized(secondScreenSurfaceLock) {
                secondScreenSurfaces[surface] = SharedSurfaceConfig(target, withWatermark)
            }
        }
        Log.i(TAG, "attach second screen surface: channelId=$channelId, target=$target, withWatermark=$withWatermark, attached=$attached")
        return attached
    }

    private fun attachSecondScreenSurfaceViewInternal(
        targetView: SurfaceView,
        target: SecondScreenSurfaceBridge.Target,
        withWatermark: Boolean
    ): Boolean {
        val fallbackSurface = targetView.holder.surface ?: return false
        if (target != SecondScreenSurfaceBridge.Target.SECOND_SCREEN) {
            return attachSecondScreenSurfaceInternal(fallbackSurface, target, withWatermark)
        }

        // For SECOND_SCREEN the view is dropped from the mirror map, and its surface goes through
        // the shared-surface path. It is then tracked in secondScreenSurfaces.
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
     * The entry is removed before calling the channel, so a failed detach never leaves the surface
     * to be reattached later.
     */
    private fun detachSecondScreenSurfaceInternal(surface: Surface) {
        synchronized(secondScreenSurfaceLock) {
            secondScreenSurfaces.remove(surface)
        }
        channel?.runCatching { detachSharedDisplaySurface(surface) }
            ?.onFailure { Log.w(TAG, "detach second screen surface failed: channelId=$channelId", it) }
    }

    /**
     * Both detach kinds are attempted because the view's surface may have been attached either
     * way. Each failure is caught separately, so one failing call does not skip the other.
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

    private fun reattachSecondScreenSurfaces() {
        // Snapshot under the lock, then call into the channel outside it. The lock is never held
        // across attach calls, and removals inside the loop never change the collection being
        // iterated.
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

        // The mirror pass above runs even without a channel and then only prunes invalid views.
        // Attaching needs a channel, so every attach there returns false.
        val ch = channel ?: return
        val surfaceCopy: List<Pair<Surface, SharedSurfaceConfig>>
        synchronized(secondScreenSurfaceLock) {
            surfaceCopy = secondScreenSurfaces.toList()
        }
        // Counts only surfaces the channel accepted. A thrown attach counts as false through
        // getOrDefault. Invalid surfaces are pruned from the map, while failed valid ones stay
        // recorded for the next reattach.
        val bitmapAttached = surfaceCopy.count { (surface, config) ->
            if (!surface.isValid) {
                synchronized(secondScreenSurfaceLock) {
                    secondScreenSurfaces.remove(surface)
                }
                false
            } else {
                runCatching {
                    ch.attachSharedDisplaySurface(surface, 25, config.withWatermark)
                }.onFailure {
                    Log.w(TAG, "reattach second screen surface failed: channelId=$channelId, target=${config.target}, withWatermark=${config.withWatermark}", it)
                }.getOrDefault(false)
            }
        }
        Log.i(TAG, "reattach second screen targets: channelId=$channelId, mirror=$mirrorAttached/${mirrorCopy.size}, bitmap=$bitmapAttached/${surfaceCopy.size}")
    }

    /**
     * Only detaches from the given channel and leaves both maps untouched, so the same targets can
     * later be reattached by reattachSecondScreenSurfaces once channel points at another instance.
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

    /**
     * Prefers the live stream size and falls back to the last notified size one dimension at a
     * time. The two values can therefore come from different sources: streamWidth 0, streamHeight
     * 1080 and lastNotifiedW 1920 give 1920x1080. Returns null when either dimension is still
     * unknown.
     */
    private fun currentSharedVideoSize(): Size? {
        val current = channel
        val width = current?.streamWidth?.takeIf { it > 0 } ?: lastNotifiedW.takeIf { it > 0 }
        val height = current?.streamHeight?.takeIf { it > 0 } ?: lastNotifiedH.takeIf { it > 0 }
        return if (width != null && height != null) Size(width, height) else null
    }

}
