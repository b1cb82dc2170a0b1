package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.SecondScreenStreamLiveData
import com.alratia.robot.utils.storage.RecordingSegmentPolicy
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.OverlayItem
import com.torbenex.rtsp.RecordingFrameRateMode
import com.torbenex.rtsp.RtspWatermarkRecorder
import com.torbenex.rtsp.WatermarkSpec
import java.io.File

class GarnelioOsdPlayerFragment : Fragment() {

    interface Listener {
        fun getH264(buffer: ByteArray, size: Int)
        fun playFailed(code: Int)
        fun downloadSpeed(kbps: Long)
        fun startRecord(path: String)
        fun recordDurationMs(durationMs: Long)
        fun onPlaybackStalled(reason: String): Boolean = false
        fun stopRecord(path: String?)
        fun getVideoResolution(width: Int, height: Int)
        fun capture(path: String)
    }

    private var listener: Listener? = null
    private var channel: TorbeNex.Channel? = null

    // 预览 OSD 叠加层
    private var watermarkPreview: ImageView? = null
    private var previewFrontBitmap: Bitmap? = null
    private var previewBackBitmap: Bitmap? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs on the main looper. It bails out unless OSD, second-screen push and the stream request
     * are all on and no push has started yet. If the channel already reports an active push, it
     * only records that state. A failed start re-arms itself every second until one of those flags
     * changes.
     */
    private val localRtspPushRetryRunnable = Runnable {
        if (!osdEnabled || !enableSecondScreenPush || !osdStreamRequested || osdPushStarted) return@Runnable
        val ch = channel ?: return@Runnable
        runCatching {
            if (ch.isRtspPushStarted) {
                osdPushStarted = true
                Log.i("GarnelioOsdPlayer", "local push already active: channelId=$channelId")
            } else {
                ch.startRtspPush(alias = channelId)
                osdPushStarted = true
                Log.i("GarnelioOsdPlayer", "local push start: channelId=$channelId")
                Log.i("PtzVideoDiag", "Garnelio local push start: channelId=$channelId")
            }
        }.onFailure { e ->
            Log.w("GarnelioOsdPlayer", "local push start failed: channelId=$channelId", e)
            scheduleLocalRtspPushRetry()
        }
    }

    private val screenshotWarmupRunnable = Runnable { warmUpScreenshotResources() }

    private fun scheduleLocalRtspPushRetry() {
        if (!osdEnabled || !enableSecondScreenPush || !osdStreamRequested || osdPushStarted) return
        // The pending retry is removed before re-posting, so at most one retry is ever queued.
        mainHandler.removeCallbacks(localRtspPushRetryRunnable)
        mainHandler.postDelayed(localRtspPushRetryRunnable, 1000L)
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

    private var osdEnabled = false
    private var osdPushStarted = false
    private var osdStreamRequested = false
    private var enableSecondScreenPush = false
    private var channelId = "GarnelioOsdPlayer"
    @Volatile private var streamInfoReady = false
    @Volatile private var lastFrameMs = 0L
    @Volatile private var lastRenderedFrames = 0L
    private var lastPreviewOsdRefreshMs = 0L
    private var screenshotWarmupDone = false
    private var screenshotWarmupPosted = false

    @Volatile private var isRecording: Boolean = false
    @Volatile private var isPauseRecording: Boolean = false
    @Volatile private var notifyNextFrameForPausedRecording: Boolean = false
    @Volatile private var recordingLowFpsHitCount: Int = 0
    @Volatile private var recordingRenderStallHitCount: Int = 0
    @Volatile private var lastRecordingRenderStallRecoveryMs: Long = 0L
    private var recordingIsAvi: Boolean = false
    private var recordFile: File? = null
    @Volatile private var lastFrameData: ByteArray? = null
    @Volatile private var lastFrameSize: Int = 0

    private fun buildSpec(bitmap: Bitmap): WatermarkSpec {
        return WatermarkSpec(
            items = listOf(
                OverlayItem.BitmapLayer("osd", 0f, 0f, bitmap, 1f, 1f)
            )
        )
    }

    private fun currentWatermarkSpec(): WatermarkSpec =
        if (osdEnabled) {
            // The recorder gets its own immutable ARGB_8888 copy of the OSD bitmap. When OSD is
            // off or no bitmap is available, an empty spec means recording without an overlay.
            createOutputOsdBitmap()?.let { buildSpec(it.copy(Bitmap.Config.ARGB_8888, false)) }
                ?: WatermarkSpec()
        } else {
            WatermarkSpec()
        }

    private fun hidePreviewOverlay() {
        // Both preview buffers are recycled and dropped. Resetting the refresh time lets the next
        // overlay redraw right away.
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
        // The warmup flags are plain fields touched only on the main thread, so calls from other
        // threads hop there first.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { scheduleScreenshotWarmup() }
            return
        }
        if (osdEnabled && !screenshotWarmupDone && !screenshotWarmupPosted && channel != null) {
            screenshotWarmupPosted = true
            mainHandler.postDelayed(screenshotWarmupRunnable, 800L)
        }
    }

    /**
     * 预热一次 OSD 位图拷贝；失败只记录日志，不影响预览和录制。
     */
    private fun warmUpScreenshotResources() {
        // Clear the posted flag first, so a failed warmup can be scheduled again. Only a
        // successful copy sets screenshotWarmupDone.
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

    private fun tickHeartbeat() {
        val ch = channel ?: return
        // 超过 2.5 秒没有新帧时，不再上报旧末帧和码率。
        val stalled = SystemClock.elapsedRealtime() - lastFrameMs > 2500L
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
        val ch = channel ?: return false
        if (isRecording) return false
        if (!canStartRecordingNow(ch, "MP4", file)) return false

        ensureParent(file)
        // A camera typeNum of 12 forces a fixed 30 fps. Otherwise the frame-driven mode is
        // preferred when the player offers it.
        val preferFps30 = CameraInfoLiveData.getInstance().value?.typeNum == 12
        val frameRateMode = if (preferFps30) {
            RecordingFrameRateMode.FPS_30
        } else {
            sourceFrameDrivenModeOrSource()
        }
        // State flags change only after startRecording returns. Any exception resets them and
        // yields false, so a failed start never leaves isRecording set.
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
        // AVI uses plain SOURCE rather than the frame-driven mode chosen for MP4.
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

    private fun canStartRecordingNow(ch: TorbeNex.Channel, format: String, file: File): Boolean {
        // Either the fragment's own flag or the channel's flag counts as stream info being ready.
        val hasStreamInfo = streamInfoReady || ch.streamInfoReady
        val ageMs = lastRenderedFrameAgoMs()
        // Checks run in order and the first failing one is logged. A negative age means no frame
        // was ever timestamped, and frames older than 2500 ms match the heartbeat stall limit.
        val reason = when {
            !hasStreamInfo -> "stream info not ready"
            lastRenderedFrames <= 0L -> "no rendered frame"
            ageMs < 0L -> "no frame timestamp"
            ageMs > 2500L -> "last frame too old ${ageMs}ms"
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

    private fun lastRenderedFrameAgoMs(): Long {
        // Returns -1 when no frame has been seen yet.
        return if (lastFrameMs > 0L) SystemClock.elapsedRealtime() - lastFrameMs else -1L
    }

    private fun sourceFrameDrivenModeOrSource(): RecordingFrameRateMode {
        return runCatching {
            // Looked up by name, so an enum without SOURCE_FRAME_DRIVEN falls back to SOURCE
            // instead of throwing.
            RecordingFrameRateMode.valueOf("SOURCE_FRAME_DRIVEN")
        }.getOrElse {
            RecordingFrameRateMode.SOURCE
        }
    }

    private fun handleRecordingSafetyStopped(reason: String) {
        if (!isRecordingActive()) return
        // The path is read before recordFile is cleared, so the listener still learns which file
        // stopped.
        val path = recordFile?.absolutePath
        isRecording = false
        isPauseRecording = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi = false
        recordFile = null
        recordingLowFpsHitCount = 0
        recordingRenderStallHitCount = 0
        Log.w("PtzVideoDiag", "Garnelio record safety stopped by player: channelId=$channelId, path=$path, reason=$reason")
        listener?.stopRecord(path)
    }

    fun stopRecord(): Boolean {
        val ch = channel
        // With no recording or no channel, the flags are still cleared and the call reports false.
        if (!isRecording || ch == null) {
            isRecording = false
            isPauseRecording = false
            notifyNextFrameForPausedRecording = false
            return false
        }
        val filePath = recordFile?.absolutePath
        // Flags are cleared synchronously, so a repeated call returns false while the stop is
        // still running.
        isRecording = false
        isPauseRecording = false
        notifyNextFrameForPausedRecording = false
        recordingIsAvi = false
        // 在子线程里停止录制，监听器的 stopRecord 回调在主线程发出。
        Thread(
            {
                runCatching {
                    // stopAllRecordings runs on a daemon thread to keep the caller from blocking.
                    // The listener is notified on the main thread even when stopping fails.
                    ch.stopAllRecordings()
                }.onFailure { e ->
                    Log.w("GarnelioOsdPlayer", "stop record failed: channelId=$channelId, path=$filePath", e)
                }
                mainHandler.post { listener?.stopRecord(filePath) }
            },
            "garnelio-record-stop-$channelId"
        ).apply { isDaemon = true }.start()
        return true
    }
}
