package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.ScreenshotUtil
import java.io.File
import java.util.Locale

class GarnelioOsdPlayerFragment : Fragment() {

    // 录制相关状态
    @Volatile
    private var isRecording = false

    @Volatile
    private var isPauseRecording = false

    @Volatile
    private var notifyNextFrameForPausedRecording = false

    private var channel: TorbeNex.Channel? = null
    private var enableSecondScreenPush = false
    private var h264CallbackEnabled = false
    private var osdEnabled = false
    private var previewCover: ImageView? = null

    @Volatile
    private var recoveryArmedAttemptId: Long = 0L

    @Volatile
    private var recoveryRestartSeq: Long = 0L

    private var rootView: FrameLayout? = null
    private var surfaceMediaOverlayOn = false
    private var surfaceView: SurfaceView? = null
    private var watermarkPreview: ImageView? = null
    private var url: String = ""
    private var needPlay = true
    private var useHardwareDecoding = true
    private var channelId: String = "GarnelioOsdPlayer"

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_AUTO_CONNECT = "needPlay"
        private const val ARG_ENABLE_OSD = "osdEnabled"
        private const val ARG_ENABLE_H264 = "h264Enabled"
        private const val ARG_USE_HW_DECODE = "hwDecode"
        private const val ARG_CHANNEL_ID = "channelId"
        private const val ARG_ENABLE_SECOND_SCREEN_PUSH = "secondScreenPush"

        fun newInstance(
            url: String,
            needPlay: Boolean,
            osdEnabled: Boolean,
            h264CallbackEnabled: Boolean,
            useHardwareDecoding: Boolean,
            channelId: String = "GarnelioOsdPlayer",
            enableSecondScreenPush: Boolean = false
        ): GarnelioOsdPlayerFragment {
            // Values go through arguments so the framework can restore them when it recreates the
            // fragment.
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
    }

    interface Listener {
        /**
         * 截图完成回调
         * @param path 图片保存路径，为null表示出错
         */
        fun capture(path: String?)

        /**
         * 开始录制回调
         */
        fun startRecord(path: String)

        /**
         * 结束录制回调
         */
        fun stopRecord(path: String)

        /**
         * 录制的时间
         */
        fun recordDurationMs(durationMs: Long)

        /**
         * 获取视频分辨率
         */
        fun getVideoResolution(width: Int, height: Int)

        /**
         * 获取H264回调
         */
        fun getH264(buffer: ByteArray, size: Int)

        /**
         * 下载速率
         */
        fun downloadSpeed(kbps: Long)

        /**
         * 播放失败
         */
        fun playFailed(code: Int)

        /**
         * 播放停滞回调，默认实现返回 false。
         */
        fun onPlaybackStalled(reason: String): Boolean = false
    }

    /**
     * This lock guards both second-screen maps.
     */
    private val secondScreenSurfaceLock = Any()
    /**
     * LinkedHashMap keeps surfaces in the order they were registered.
     */
    private val secondScreenSurfaces = LinkedHashMap<Surface, SharedSurfaceConfig>()
    private val secondScreenMirrorViews = LinkedHashMap<SurfaceView, SharedSurfaceConfig>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance lets removeCallbacks cancel a pending reveal.
     */
    private val previewRevealRunnable = Runnable { hidePreviewOverlay() }

    private var listener: Listener? = null

    /**
     * 主动暂停SDK的录制（需要处于录制中且未暂停）.
     *
     * @return true则成功 false操作失败
     */
    fun pauseRecord(): Boolean {
        val player = channel
        // Pausing is allowed only while recording, not already paused, and with a live channel.
        if (!isRecording || isPauseRecording || player == null) return false
        player.pauseRecording()
        isPauseRecording = true
        // This flag is raised on pause and cleared again on resume.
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

    fun takePicture(path: String): Boolean {
        val player = channel ?: return false
        val activity = getActivity() ?: return false
        val hostView = surfaceView ?: return false
        val file = File(path).apply { ensureParent(this) }
        val format = when {
            path.lowercase(Locale.ROOT).endsWith(".png") -> ScreenshotUtil.Format.PNG
            else -> ScreenshotUtil.Format.JPG
        }

        // The stream size is used when known, otherwise the view size. For example, a 0x0 stream
        // in a 1080x608 view captures at 1080x608.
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
            // The listener always runs on the main thread and gets a null path when the capture
            // fails.
            mainHandler.post {
                listener?.capture(if (ok) path else null)
            }
        }
        // True means only that the capture was requested. The result arrives later through
        // listener.capture.
        return true
    }

    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        // Every early failure calls the callback with null right away and returns false.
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
        // Both sides must be positive, because the view itself may not be laid out yet.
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
                // The temp file is deleted whether or not decoding ran.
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
        // Layer flags are touched only when the wanted state changes. On-top stays off in both
        // states.
        if (surfaceMediaOverlayOn != isTop) {
            // 只在层级确实变化时切换 media overlay，且始终关闭 on-top
            view.setZOrderOnTop(false)
            view.setZOrderMediaOverlay(isTop)
            surfaceMediaOverlayOn = isTop
        }
        // 可见的 previewCover 保持在最上层
        previewCover?.takeIf { it.visibility == android.view.View.VISIBLE }?.bringToFront()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** 释放播放通道 */
    fun release() {
        Log.i("PtzVideoDiag", "Garnelio release: channelId=$channelId")
        // When the channel is kept for recording, release returns here and leaves the
        // second-screen provider and the channel running.
        if (detachPreviewSurfaceForRecording("release")) return
        unregisterSecondScreenSurfaceProvider()
        stopChannelOnly()
    }

    private fun ensureParent(file: File) {
        val parent = file.parentFile
        // A bare file name has no parent, so nothing is created for it.
        if (parent != null && !parent.exists()) parent.mkdirs()
    }

    /**
     * 最近一次记录的渲染帧数，用于诊断日志。
     */
    @Volatile
    private var lastRenderedFrames: Long = 0

    override fun onDestroyView() {
        val currentChannelId = channelId
        val hasChannel = channel != null
        Log.w(
            "PtzVideoDiag",
            "Garnelio onDestroyView: channelId=$currentChannelId, hasChannel=$hasChannel"
        )
        // The freeze frame is taken before any detach, while the surface holder still belongs to
        // this view.
        surfaceView?.holder?.let { holder -> capturePreviewFreezeFrame(holder) }
        val releasedForReuse = detachPreviewSurfaceKeepingChannel("onDestroyView")
        // The recording detach is tried only when the reuse detach did not take the surface. At
        // most one of the two paths keeps the channel alive.
        val releasedForRecording = !releasedForReuse && detachPreviewSurfaceForRecording("onDestroyView")
        // The channel is stopped and both second-screen maps are cleared only when neither detach
        // path kept the channel.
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
        // Bumping the sequence makes it differ from any value read before this view was destroyed.
        recoveryRestartSeq++
        rootView = null
        surfaceView = null
        watermarkPreview = null
        previewCover = null
        // Reset so that the first setZTop call on a recreated view applies its layer order.
        surfaceMediaOverlayOn = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Freeze-frame resources are kept past onDestroyView and are freed only here.
        releasePreviewFreezeResources()
        super.onDestroy()
    }

    /**
     * For example, 15x1080 is rejected and 16x16 is accepted.
     */
    private fun isSurfaceSizeUsable(width: Int, height: Int): Boolean {
        // 过小的 surface 视为不可用
        return width >= 16 && height >= 16
    }

    interface FirstFrameListener {
        fun firstFrameRendered(width: Int, height: Int)
    }

    private data class SharedSurfaceConfig(
        val target: SecondScreenSurfaceBridge.Target,
        val withWatermark: Boolean
    )
}
