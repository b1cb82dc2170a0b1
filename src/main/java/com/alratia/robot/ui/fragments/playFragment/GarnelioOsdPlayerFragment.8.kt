package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.SecondScreenStreamLiveData
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.torbenex.rtsp.TorbeNex

class GarnelioOsdPlayerFragment : Fragment() {

    companion object {
        private const val TAG = "GarnelioOsdPlayer"
        private const val PTZ_VIDEO_DIAG_TAG = "PtzVideoDiag"

        private const val SECOND_SCREEN_PUSH_PORT = 28554

        private const val PREVIEW_OSD_REFRESH_INTERVAL_MS = 300L
        private const val WATERMARK_DIAG_THROTTLE_MS = 5_000L
    }

    // ─── SurfaceView ───

    private var channel: TorbeNex.Channel? = null
    private var rootView: FrameLayout? = null
    private var surfaceView: SurfaceView? = null
    private var osdEnabled = false
    private var enableSecondScreenPush = false

    @Volatile
    private var sharedPreviewActive = false
    private var screenshotWarmupPosted = false

    /**
     * Zero means no size has been notified yet; these are fallbacks while the channel reports no
     * stream size.
     */
    private var lastNotifiedW: Int = 0
    private var lastNotifiedH: Int = 0

    // ─── 播放 URL ───

    private var url: String    = ""
    private var channelId: String = "GarnelioOsdPlayer"

    private val mainHandler = Handler(Looper.getMainLooper())

    // Assigned during construction.
    private val localRtspPushRetryRunnable: Runnable
    private val playbackRetryRunnable: Runnable
    private val screenshotWarmupRunnable: Runnable
    private val previewRevealRunnable: Runnable

    /** 本地 RTSP 推流是否已启动 */
    private var osdPushStarted = false

    private var osdStreamRequested = false

    // ─── Watermark OSD ───

    private var watermarkPreview: ImageView? = null
    private var previewFrontBitmap: Bitmap? = null
    private var previewBackBitmap: Bitmap? = null
    private var lastPreviewOsdRefreshMs = 0L
    private var lastPreviewWatermarkDiagKey = ""
    private var lastPreviewWatermarkDiagMs = 0L
    private var lastOutputWatermarkDiagKey = ""
    private var lastOutputWatermarkDiagMs = 0L

    @Volatile
    private var streamInfoReady = false

    @Volatile
    private var lastRenderedFrames = 0L

    @Volatile
    private var lastFrameMs = 0L

    @Volatile
    private var currentPlayAttemptSeq = 0L

    @Volatile
    private var previewRevealAttemptId = 0L

    @Volatile
    private var recoveryArmedAttemptId = 0L

    @Volatile
    private var recoveryRestartSeq = 0L

    @Volatile
    private var rawFrameCount = 0L

    @Volatile
    private var isRecording = false

    /** 视频录像是否已暂停 */
    @Volatile
    private var isPauseRecording = false

    @Volatile
    private var notifyNextFrameForPausedRecording = false

    /**
     * 当前录像是否为 AVI。
     */
    private var recordingIsAvi = false

    /**
     * Mirroring needs a valid holder surface and a usable size; a missing surface counts as
     * unusable.
     */
    private fun SurfaceView.isSurfaceUsableForMirror(): Boolean {
        val holderSurface = holder.surface ?: return false
        if (!holderSurface.isValid) return false
        return isSurfaceSizeUsable(width, height)
    }

    /**
     * Stopping the channel also ends any recording on it, so recording flags are reset at the end.
     */
    private fun stopChannelOnly() {
        // Read before the flags are cleared below, for the warning log.
        val hadActiveRecording = isRecordingActive()
        stopTick()
        stopPlaybackWatchdog()
        mainHandler.removeCallbacks(playbackRetryRunnable)
        mainHandler.removeCallbacks(screenshotWarmupRunnable)
        mainHandler.removeCallbacks(previewRevealRunnable)
        screenshotWarmupPosted = false
        previewRevealAttemptId = 0L
        recoveryArmedAttemptId = 0L
        // Bumping the sequence makes any recovery restart already scheduled for the old channel
        // stale.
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
            // Push and second-screen surfaces are torn down before the channel stops; a failing
            // stop() is swallowed so the fields below are still reset.
            stopLocalRtspPush()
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
        isRecording         = false
        isPauseRecording    = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi      = false
        hidePreviewOverlay()
    }

    private fun tickOsd() {
        if (!osdEnabled) return
        val nowMs = SystemClock.elapsedRealtime()
        // Preview OSD is rebuilt at most every 300 ms. The timestamp only moves when a bitmap is
        // produced, so a null result is retried on the next tick.
        if (nowMs - lastPreviewOsdRefreshMs >= PREVIEW_OSD_REFRESH_INTERVAL_MS) {
            createPreviewOsdBitmap()?.let { previewBitmap ->
                lastPreviewOsdRefreshMs = nowMs
                updatePreviewOverlay(previewBitmap)
            }
        }

        // The output bitmap is built only when recording, shared preview or local push will use
        // it.
        if (!isRecording && !sharedPreviewActive && !osdPushStarted) return
        val osdBitmap = createOutputOsdBitmap() ?: return
        if (isRecording || sharedPreviewActive) {
            // Recording and push each get their own immutable ARGB_8888 copy, so neither spec
            // shares a bitmap with the other or with the source.
            channel?.updateWatermarkSpec(buildSpec(osdBitmap.copy(Bitmap.Config.ARGB_8888, false)))
        }
        if (osdPushStarted) {
            channel?.updateRtspPushWatermarkSpec(buildSpec(osdBitmap.copy(Bitmap.Config.ARGB_8888, false)))
        }
    }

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
     * Double-buffered overlay: the new frame is drawn into a back bitmap, then front and back
     * swap, so the ImageView is never handed a bitmap that is being cleared and redrawn.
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
        // The old front becomes the next back buffer only if it is still live and the same size;
        // otherwise it is dropped from reuse.
        previewBackBitmap = oldFront?.takeIf { old ->
            !old.isRecycled && old.width == backBitmap.width && old.height == backBitmap.height
        }
        // A bitmap that will not be reused is recycled, but never the one just kept as the back
        // buffer.
        val recycleLater = oldFront?.takeIf { old ->
            old !== previewBackBitmap && !old.isRecycled
        }

        watermarkPreview?.apply {
            setImageBitmap(previewFrontBitmap)
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }

        // Recycling waits 1000 ms so the view, which may still be drawing the old bitmap, has time
        // to switch to the new front.
        recycleLater?.let { old ->
            mainHandler.postDelayed(
                {
                    if (!old.isRecycled) old.recycle()
                },
                1000L,
            )
        }
    }

    private fun obtainPreviewBackBitmap(width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val reusable = previewBackBitmap
        if (
            reusable != null &&
            !reusable.isRecycled &&
            reusable.width == width &&
            reusable.height == height
        ) {
            // Clearing the field hands ownership to the caller, so one bitmap is never both front
            // and back.
            previewBackBitmap = null
            return reusable
        }
        // A buffer of the wrong size is recycled before a new one is allocated.
        previewBackBitmap?.let {
            if (!it.isRecycled) it.recycle()
        }
        previewBackBitmap = null
        // If allocation fails, null is returned and this refresh is skipped; the overlay keeps its
        // previous image.
        return runCatching { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }
            .getOrElse { error ->
                Log.w(PTZ_VIDEO_DIAG_TAG, "Garnelio preview osd buffer allocate failed: ${width}x$height", error)
                null
            }
    }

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
     * Each dimension is resolved on its own: stream size first, then the last notified size, then
     * preview, surface and root view sizes.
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
     * Unlike the preview size, only stream, last notified or surface sizes are used; null if
     * either dimension is still unknown.
     */
    private fun outputWatermarkSize(): Pair<Int, Int>? =
        (channel?.streamWidth?.takeIf { it > 0 }
            ?: lastNotifiedW.takeIf { it > 0 }
            ?: surfaceView?.width?.takeIf { it > 0 }
            ?: return null) to (channel?.streamHeight?.takeIf { it > 0 }
                ?: lastNotifiedH.takeIf { it > 0 }
                ?: surfaceView?.height?.takeIf { it > 0 }
                ?: return null)

    private fun logWatermarkBitmap(
        purpose: String,
        targetW: Int,
        targetH: Int,
        bitmap: Bitmap,
    ) {
        val now = SystemClock.elapsedRealtime()
        val preview = watermarkPreview
        val ch = channel
        // Key combines target, bitmap, stream and view sizes; a change in any of them is logged at
        // once.
        val key = buildString {
            append(targetW).append('x').append(targetH)
            append('/').append(bitmap.width).append('x').append(bitmap.height)
            append('/').append(ch?.streamWidth ?: 0).append('x').append(ch?.streamHeight ?: 0)
            append('/').append(preview?.width ?: 0).append('x').append(preview?.height ?: 0)
        }
        val lastKey = if (purpose == "preview") lastPreviewWatermarkDiagKey else lastOutputWatermarkDiagKey
        val lastMs = if (purpose == "preview") lastPreviewWatermarkDiagMs else lastOutputWatermarkDiagMs
        // The same key is logged again only after 5 s. Preview and output keep separate state; any
        // purpose other than "preview" uses the output slots.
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

    private fun startLocalRtspPushIfNeeded() {
        // Runs at most once per started push: all flags must be set and the push must not already
        // be running.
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
        // An exception from startRtspPush is logged and treated the same as an empty stream list.
        val streams = runCatching {
            ch.startRtspPush(
                appContext,
                SECOND_SCREEN_PUSH_PORT,
                currentWatermarkSpec(),
            )
        }.onFailure {
            Log.w(TAG, "start local rtsp push failed", it)
        }.getOrElse { emptyList() }

        if (streams.isNotEmpty()) {
            Log.i(TAG, "local push ready: channelId=$channelId, streams=$streams")
            Log.i(PTZ_VIDEO_DIAG_TAG, "Garnelio local push ready: channelId=$channelId, streams=$streams")
            // Success cancels any pending retry and tells second-screen observers the stream is
            // ready.
            osdPushStarted = true
            mainHandler.removeCallbacks(localRtspPushRetryRunnable)
            SecondScreenStreamLiveData.markStreamReady()
        } else {
            scheduleLocalRtspPushRetry()
        }
    }

}
