/*
 * Wraps one of two RTSP player engines, garnelio or EasyPlayer, behind the OsdBaseFragment
 * interface, and picks between them once from a stored preference when the helper is constructed.
 * The chosen engine's fragment is built in initGarnelio or initEasy, its callbacks are translated
 * into calls on mListener, and a runtime wrapping that fragment is stored in playerRuntime.
 * Recording, capture, z-order, release and fragment lookup all go through playerRuntime, which
 * both constructors assign before returning. Stream switching and recording-source updates act
 * only on the EasyPlayer fragment and do nothing under garnelio. Two timestamps throttle the speed
 * signal and decide camera restarts from incoming data.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.util.Log

import androidx.fragment.app.Fragment

import com.alratia.easyplayer.EasyRtspPlayerFragment
import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.licheedev.myutils.LogPlus

class DaPlayPullWithOsdFragmentHelper : OsdBaseFragment {
    //增加sharPreference为EasyPlayerFragment的初始化设置
    private val useEasyPlayer: Boolean = SharePreferenceUtils.isEasyPlayerEngine()
    /**
     * Non-null only when garnelio was chosen; shouldSuppressGarnelioPlayFailDuringRecording reads
     * its recording flags.
     */
    var playFragment: GarnelioOsdPlayerFragment? = null
    /**
     * Non-null only when EasyPlayer was chosen; switchUrl and updateRecordingSource use this
     * nullness to tell which engine is active.
     */
    private var easyPlayFragment: EasyRtspPlayerFragment? = null

    /**
     * 数据接收
     */
    override fun setOnRecordOrCaptureListener(listener: OnRecordOrCaptureListener?) {
        this.mListener = listener
    }

    /**
     * May be null; every callback forwards through a safe call, so events that arrive before a
     * listener is set are dropped.
     */
    internal var mListener: OnRecordOrCaptureListener? = null
    /**
     * Assigned as the last step of initGarnelio or initEasy; every delegating method below depends
     * on it.
     */
    private lateinit var playerRuntime: PlayerEngineRuntime

    /**
     * 最后获取到帧的时候
     */
    private var lasFrameGetTime: Long = 0

    /**
     * 最后一次调用方法的时间
     */
    private var mlastSetPlaySpeed: Long = 0

    /**
     * Failures reported while recording or paused recording are only logged, so the native layer
     * can recover without the upper layer tearing the recording down. Returns false when no garnelio
     * fragment exists.
     */
    private fun shouldSuppressGarnelioPlayFailDuringRecording(code: Int): Boolean {
        val fragment = playFragment ?: return false
        if (!fragment.isRecording && !fragment.isPauseRecording) {
            return false
        }
        Log.w(TAG, "garnelio playFailed suppressed during recording native recovery: code=$code")
        return true
    }

    constructor(
        url: String,
        openRtspServ: Boolean,
        needH264: Boolean,
        rtspPort: Int,
        fps: Int,
        bufTime: Int,
        needPlay: Boolean,
        useOpenglPlayer: Boolean,
        useHardwareDecoding: Boolean
    ) {
        // Only one of the two fragments is ever created, so the other field stays null for the
        // helper's whole life.
        if (useEasyPlayer) {
            initEasy(url, needPlay, fps)
        } else {
            initGarnelio(
                url,
                openRtspServ,
                needH264,
                rtspPort,
                fps,
                bufTime,
                needPlay,
                useOpenglPlayer,
                useHardwareDecoding
            )
        }
    }

    private fun initGarnelio(
        url: String,
        openRtspServ: Boolean,
        needH264: Boolean,
        rtspPort: Int,
        fps: Int,
        bufTime: Int,
        needPlay: Boolean,
        useOpenglPlayer: Boolean,
        useHardwareDecoding: Boolean
    ) {
        Log.i(
            TAG,
            "init garnelio: url=$url, openRtspServ=$openRtspServ, needH264=$needH264, rtspPort=$rtspPort, fps=$fps, bufTime=$bufTime, needPlay=$needPlay, useOpenglPlayer=$useOpenglPlayer, hwDecode=$useHardwareDecoding, channel=GarnelioPtzOsdPlayer, secondScreenPush=true"
        )
        playFragment = GarnelioOsdPlayerFragment.newInstance(
            url,
            needPlay,
            true,
            needH264,
            useHardwareDecoding,
            "GarnelioPtzOsdPlayer",
            enableSecondScreenPush = true
        )
        playFragment?.let {
            // A single object implements both Listener and FirstFrameListener, so one setListener
            // call installs both sets of callbacks.
            it.setListener(object : GarnelioOsdPlayerFragment.Listener,
                GarnelioOsdPlayerFragment.FirstFrameListener {
                override fun playFailed(code: Int) {
                    Log.w(TAG, "garnelio playFailed: code=$code, url=$url")
                    // While the fragment is recording or paused in recording, the failure is
                    // logged but mListener is not told.
                    if (shouldSuppressGarnelioPlayFailDuringRecording(code)) {
                        return
                    }
                    mListener?.onPlayFail(code)
                }

                override fun getVideoResolution(width: Int, height: Int) {
                    Log.i(TAG, "garnelio getVideoResolution: size=${width}x$height, url=$url")
                    mListener?.onPlaySuccess(width, height)
                }

                override fun firstFrameRendered(width: Int, height: Int) {
                    Log.i(TAG, "garnelio firstFrameRendered: size=${width}x$height, url=$url")
                    mListener?.recordContinue()
                }

                override fun capture(path: String) {
                    mListener?.onCaptureDone(path)
                }

                override fun startRecord(path: String) {
                    mListener?.onRecordBegin(path)
                }

                override fun stopRecord(path: String) {
                    mListener?.onRecordDone()
                }

                override fun recordDurationMs(durationMs: Long) {
                    // Integer division truncates, so 2999 ms is reported as 2 seconds.
                    mListener?.curRecordtime(durationMs / 1000)
                }

                override fun downloadSpeed(kbps: Long) {
                    // Under garnelio, notifyDownloadSpeed only stamps the time and never triggers
                    // a restart.
                    notifyDownloadSpeed(kbps)
                }

                override fun getH264(buffer: ByteArray, size: Int) {
                    notifyH264(buffer, size)
                }

                // Both branches return true; the only difference is whether the upper layer is
                // asked to restart the camera or recovery is left to the native player.
                override fun onPlaybackStalled(reason: String): Boolean {
                    if (!GarnelioPlaybackStallPolicy.shouldEscalateToUpperLayer(reason)) {
                        Log.w(
                            TAG,
                            "garnelio playback stalled, keep native recovery: reason=$reason, ${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
                        )
                        return true
                    }
                    Log.w(
                        TAG,
                        "garnelio playback stalled, escalate to upper camera refresh: reason=$reason, ${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
                    )
                    mListener?.reStartCamera()
                    return true
                }
            })
        }
        // The runtime is given the fragment built above, which is non-null here because
        // newInstance returned it.
        playerRuntime = TorbeNexRuntime(playFragment)
    }

    private fun initEasy(
        url: String,
        needPlay: Boolean,
        sourceFps: Int
    ) {
        // For example, sourceFps 60 gives a recording rate of 30 and, with no BR value in the URL,
        // a bit rate of 12,000,000.
        val recordFrameRate = EasyPlayerRecordingConfig.frameRateForSource(sourceFps)
        val recordBitRate = EasyPlayerRecordingConfig.bitRateForSource(recordFrameRate, url)
        Log.i(
            TAG,
            "init easyplayer: url=$url, needPlay=$needPlay, osd=true, sourceFps=$sourceFps, recordFps=$recordFrameRate, recordBitRate=$recordBitRate"
        )
        easyPlayFragment = EasyRtspPlayerFragment.newInstance(
            url,
            needPlay,
            true,
            recordFrameRate,
            recordBitRate
        )
        // Preview keeps the raw source fps, while recording uses the capped rate computed above.
        easyPlayFragment?.updatePreviewFrameRate(sourceFps)
        // The first provider draws the overlay for live view and the second for recording; only
        // the recording one asks for the H.264 variant.
        easyPlayFragment?.setWatermarkProviders(
            { width, height -> createWatermarkBitmap(width, height, LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW) },
            { width, height -> createWatermarkBitmap(width, height, LayerBitmapHelper.OverlayRenderMode.RECORDING) }
        )
        easyPlayFragment?.setListener(createEasyListener())
        playerRuntime = EasyPlayerRuntime(easyPlayFragment, true)
    }

    private fun createWatermarkBitmap(
        width: Int,
        height: Int,
        renderMode: LayerBitmapHelper.OverlayRenderMode
    ): Bitmap? {
        val makeH264 = renderMode == LayerBitmapHelper.OverlayRenderMode.RECORDING
        // A zero or negative dimension falls back to the overload that takes no size.
        return if (width > 0 && height > 0) {
            LayerBitmapHelper.getInstance().createBitmap(width, height, makeH264, renderMode)
        } else {
            LayerBitmapHelper.getInstance().createBitmap(renderMode, makeH264)
        }
    }

    /**
     * Forwards the same events as the garnelio listener, plus segment finalization and a frame
     * heartbeat, but play failures are never suppressed and there is no stall handling.
     */
    private fun createEasyListener(): EasyRtspPlayerFragment.Listener {
        return object : EasyRtspPlayerFragment.Listener {
            override fun playFailed(code: Int) {
                mListener?.onPlayFail(code)
            }

            override fun getVideoResolution(width: Int, height: Int) {
                mListener?.onPlaySuccess(width, height)
            }

            override fun firstFrameRendered(width: Int, height: Int) {
                mListener?.recordContinue()
            }

            override fun capture(path: String) {
                mListener?.onCaptureDone(path)
            }

            override fun startRecord(path: String) {
                mListener?.onRecordBegin(path)
            }

            override fun stopRecord(path: String) {
                mListener?.onRecordDone()
            }

            override fun recordSegmentFinalized(path: String) {
                mListener?.onRecordSegmentFinalized(path)
            }

            override fun recordDurationMs(durationMs: Long) {
                mListener?.curRecordtime(durationMs / 1000)
            }

            override fun frameHeartbeat() {
                // The heartbeat reports a fixed speed of 10 on every call, without the one-second
                // throttle used in notifyH264.
                mListener?.playSpeed(10)
            }
        }
    }

    /**
     * Defaults: empty URL, no RTSP server, no H.264, port 0, 25 fps, buffer 100, no autoplay,
     * OpenGL and hardware decoding on.
     */
    constructor() : this("", false, false, 0, 25, 100, false, true, true)

    internal fun notifyDownloadSpeed(kbps: Long) {
        val now = System.currentTimeMillis()
        // Under the garnelio engine this only records the time and never restarts.
        if (!useEasyPlayer) {
            lasFrameGetTime = now
            return
        }
        // The first call only stores a time, because the field starts at 0. Calls at 1000 ms and
        // 9500 ms leave a gap of 8500 ms, which is more than 8000 ms and triggers reStartCamera.
        if (lasFrameGetTime != 0L && now - lasFrameGetTime > 8000L) {
            mListener?.reStartCamera()
        }
        lasFrameGetTime = now
    }

    internal fun notifyH264(buffer: ByteArray, size: Int) {
        // Every buffer is forwarded, but the speed signal is sent at most once per second. Chunks
        // at 0, 400 and 1000 ms report speed at 0 and at 1000.
        mListener?.onGetingH264(buffer, size)
        if (System.currentTimeMillis() - mlastSetPlaySpeed >= 1000) {
            mListener?.playSpeed(10)
            mlastSetPlaySpeed = System.currentTimeMillis()
        }
    }

    override fun setMyOnShow(isShow: Boolean) {
    }


    /**
     * 启动录像
     */
    override fun recordAction(path: String?, isReback: Boolean): Boolean {
        LogPlus.e("recordByMp4", "recordByMp4: +++++++++++++++++++++$path")
        // isReback is ignored; the runtime alone decides how the recording starts.
        return playerRuntime.recordAction(path)
    }

    override fun recordPause() {
        playerRuntime.recordPause()
    }

    override fun recordResume() {
        playerRuntime.recordResume()
    }

    fun recordByAvi(path: String?) {
        playerRuntime.recordByAvi(path)
    }

    fun recordPauseByAvi() {
        playerRuntime.recordPauseByAvi()
    }

    fun recordResumeByAvi() {
        playerRuntime.recordResumeByAvi()
    }

    /**
     * 停止录像
     */
    override fun stopRecord() {
        playerRuntime.stopRecord()
    }

    override fun isRecordStartSet(): Boolean {
        return playerRuntime.isRecording()
    }
    /**
     * Same answer as isRecordStartSet; both read the runtime's recording state.
     */
    override fun getIsRecording(): Boolean {
        return isRecordStartSet()
    }

    /**
     * Does nothing; recording state is always read from the runtime, so this flag cannot be set
     * from outside.
     */
    override fun setRecordStartSet(set: Boolean) {
    }

    override fun isReocrdPause(): Boolean {
        return playerRuntime.isRecordPause()
    }

    override fun takePicture(path: String) {
        // When the runtime refuses the capture, the listener still gets exactly one onCaptureDone
        // call, with a null path.
        if (!playerRuntime.takePicture(path)) {
            Log.w(TAG, "takePicture rejected: path=$path")
            mListener?.onCaptureDone(null)
        }
    }

    /**
     * Returns whatever the runtime reports for accepting the request; the bitmap arrives through
     * the callback.
     */
    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        return playerRuntime.captureCurrentBitmap(callback)
    }

    override fun getFragment(): Fragment? {
        return playerRuntime.getFragment()
    }

    override fun release() {
        // Only the runtime is released; the fragment fields keep their references.
        playerRuntime.release()
    }

    override fun switchUrl(url: String): Boolean {
        // Only EasyPlayer can switch streams. Under garnelio this returns false and changes nothing.
        val fragment = easyPlayFragment ?: return false
        fragment.switchUrl(url)
        return true
    }

    override fun updateRecordingSourceFps(sourceFps: Int) {
        // A null URL means the bit rate is derived from the frame rate alone.
        updateRecordingSource(sourceFps, null)
    }

    override fun updateRecordingSource(sourceFps: Int, sourceUrl: String?) {
        // Does nothing under garnelio. Frame rate and bit rate are derived together from the same
        // source fps.
        val fragment = easyPlayFragment ?: return
        // For example, sourceFps 25 gives a recording rate of 25 and a bit rate of 4,000,000
        // unless sourceUrl carries a BR value.
        val recordFrameRate = EasyPlayerRecordingConfig.frameRateForSource(sourceFps)
        fragment.updateRecordingConfig(
            recordFrameRate,
            EasyPlayerRecordingConfig.bitRateForSource(recordFrameRate, sourceUrl)
        )
        fragment.updatePreviewFrameRate(sourceFps)
    }

    fun setZTop(isTop: Boolean) {
        playerRuntime.setZTop(isTop)
    }

    /**
     * Comes from whichever runtime the constructor built, so it differs between engines.
     */
    internal val playerCapabilities: PlayerCapabilities
        get() = playerRuntime.capabilities

    companion object {
        private const val TAG = "DaPlayPullWithOsd"
    }
}
