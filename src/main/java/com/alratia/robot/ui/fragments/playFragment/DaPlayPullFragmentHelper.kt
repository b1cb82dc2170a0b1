/*
 * Wraps one of two streaming player engines behind the OsdBaseFragment interface and picks the
 * engine once, from a stored preference, when the helper is created. The constructor builds either
 * a Garnelio fragment or an EasyRtspPlayerFragment and gives it a listener that forwards engine
 * callbacks to the registered OnRecordOrCaptureListener. It also stores a matching
 * PlayerEngineRuntime. Recording, capture, fragment access and release then go through that
 * runtime, while URL switching and recording-source updates talk to the EasyPlayer fragment
 * directly and do nothing on Garnelio. Callbacks that arrive before setOnRecordOrCaptureListener
 * is called are dropped by the null-safe calls.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.util.Log
import androidx.fragment.app.Fragment
import com.alratia.easyplayer.EasyRtspPlayerFragment
import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener
import com.alratia.robot.utils.SharePreferenceUtils

class DaPlayPullFragmentHelper : OsdBaseFragment {

    /**
     * Set only on the Garnelio path and stays null when the EasyPlayer engine is chosen.
     */
    var playFragment: GarnelioOsdPlayerFragment? = null
    /**
     * Time in milliseconds of the last playSpeed report from notifyH264; because it starts at 0,
     * the first H264 buffer reports at once.
     */
    private var mlastSetPlaySpeed: Long = 0
    /**
     * Time of the last download-speed report; 0 means no report yet, which keeps the first
     * EasyPlayer report from triggering a camera restart.
     */
    private var lasFrameGetTime: Long = 0
    private var mListener: OnRecordOrCaptureListener? = null
    /**
     * Read once per helper; it decides which init path the constructor runs and how
     * notifyDownloadSpeed behaves.
     */
    private val useEasyPlayer: Boolean = SharePreferenceUtils.isEasyPlayerEngine()
    /**
     * Set only on the EasyPlayer path; while it is null, switchUrl returns false and
     * updateRecordingSource returns without doing anything.
     */
    private var easyPlayFragment: EasyRtspPlayerFragment? = null
    /**
     * Assigned by whichever init method the constructor runs; every delegating method below relies
     * on it being set.
     */
    private lateinit var playerRuntime: PlayerEngineRuntime

    companion object {
        private const val TAG = "DaPlayPull"
    }

    private fun initGarnelio(
        url: String,
        openRtspServ: Boolean,
        needH264: Boolean,
        rtspPort: Int,
        fps: Int,
        bufTime: Int,
        needPlay: Boolean,
        useHardwareDecoding: Boolean
    ) {
        Log.i(
            TAG,
            "init garnelio: url=$url, openRtspServ=$openRtspServ, needH264=$needH264, rtspPort=$rtspPort, " +
                "fps=$fps, bufTime=$bufTime, needPlay=$needPlay, hwDecode=$useHardwareDecoding, channel=GarnelioPullPlayer"
        )
        playFragment = GarnelioOsdPlayerFragment.newInstance(
            url,
            needPlay,
            true,
            needH264,
            useHardwareDecoding,
            "GarnelioPullPlayer",
            false
        )
        // The single anonymous object implements both Listener and FirstFrameListener, so failure,
        // resolution, first-frame, recording and stream callbacks all reach the same forwarding
        // code.
        playFragment?.setListener(object : GarnelioOsdPlayerFragment.Listener,
            GarnelioOsdPlayerFragment.FirstFrameListener {
            override fun playFailed(code: Int) {
                Log.w(TAG, "garnelio playFailed: code=$code, url=$url")
                // While the fragment is recording or paused mid-recording, failures are only
                // logged and never reach the listener.
                if (!shouldSuppressGarnelioPlayFailDuringRecording(code)) {
                    mListener?.onPlayFail(code)
                }
            }

            override fun getVideoResolution(width: Int, height: Int) {
                Log.i(TAG, "garnelio getVideoResolution: size=${width}x$height, url=$url")
                mListener?.onPlaySuccess(width, height)
            }

            override fun firstFrameRendered(width: Int, height: Int) {
                Log.i(TAG, "garnelio firstFrameRendered: size=${width}x$height, url=$url")
                // The first rendered frame tells the listener it may continue recording.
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
                // Integer division gives whole seconds, so 2999 ms is reported as 2.
                mListener?.curRecordtime(durationMs / 1000)
            }

            override fun downloadSpeed(kbps: Long) {
                notifyDownloadSpeed(kbps)
            }

            override fun getH264(buffer: ByteArray, size: Int) {
                notifyH264(buffer, size)
            }

            // Both branches return true; they differ only in whether the upper layer is asked to
            // restart the camera or the reason is just logged.
            override fun onPlaybackStalled(reason: String): Boolean {
                if (!GarnelioPlaybackStallPolicy.shouldEscalateToUpperLayer(reason)) {
                    val action = GarnelioPlaybackStallPolicy.decisionText(reason)
                    Log.w(
                        TAG,
                        "garnelio playback stalled, keep native recovery: reason=$reason, $action, url=$url"
                    )
                    return true
                }

                val action = GarnelioPlaybackStallPolicy.decisionText(reason)
                Log.w(
                    TAG,
                    "garnelio playback stalled, escalate to upper camera refresh: reason=$reason, $action, url=$url"
                )
                mListener?.reStartCamera()
                return true
            }
        })
        playerRuntime = TorbeNexRuntime(playFragment)
    }

    constructor(
        url: String,
        openRtspServ: Boolean,
        needH264: Boolean,
        rtspPort: Int,
        fps: Int,
        bufTime: Int,
        needPlay: Boolean,
        useHardwareDecoding: Boolean
    ) {
        // The engine comes from the stored preference, not from any argument, so both init paths
        // take the same parameter list.
        if (useEasyPlayer) {
            initEasy(url, needPlay, fps)
        } else {
            initGarnelio(url, openRtspServ, needH264, rtspPort, fps, bufTime, needPlay, useHardwareDecoding)
        }
    }

    /**
     * Defaults: empty URL, no RTSP server, H264 callbacks on, port 0, 25 fps, buffer time 100, no
     * immediate playback, hardware decoding on.
     */
    constructor() : this(
        "",
        false,
        true,
        0,
        25,
        100,
        false, true
    )

    /**
     * True only when a Garnelio fragment exists and is recording or paused mid-recording; with no
     * fragment, failures always pass through.
     */
    internal fun shouldSuppressGarnelioPlayFailDuringRecording(code: Int): Boolean {
        val fragment = playFragment ?: return false
        if (!fragment.isRecording && !fragment.isPauseRecording) return false
        Log.w(TAG, "garnelio playFailed suppressed during recording native recovery: code=$code")
        return true
    }

    private fun initEasy(url: String, needPlay: Boolean, sourceFps: Int) {
        // Recording uses an adjusted frame rate, and its bit rate is computed from that adjusted
        // rate together with the URL.
        val recordFrameRate = EasyPlayerRecordingConfig.frameRateForSource(sourceFps)
        val recordBitRate = EasyPlayerRecordingConfig.bitRateForSource(recordFrameRate, url)
        Log.i(
            TAG,
            "init easyplayer: url=$url, needPlay=$needPlay, osd=false, sourceFps=$sourceFps, " +
                "recordFps=$recordFrameRate, recordBitRate=$recordBitRate"
        )
        easyPlayFragment = EasyRtspPlayerFragment.newInstance(
            url,
            needPlay,
            false,
            recordFrameRate,
            recordBitRate
        )
        // The preview gets the raw source fps, unlike the recording settings above.
        easyPlayFragment?.updatePreviewFrameRate(sourceFps)
        easyPlayFragment?.setListener(createEasyListener())
        playerRuntime = EasyPlayerRuntime(easyPlayFragment, false)
    }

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

            /**
             * Only the EasyPlayer engine reports finalized recording segments; the Garnelio
             * listener has no such callback.
             */
            override fun recordSegmentFinalized(path: String) {
                mListener?.onRecordSegmentFinalized(path)
            }

            override fun recordDurationMs(durationMs: Long) {
                mListener?.curRecordtime(durationMs / 1000)
            }

            /**
             * The engine sends a heartbeat instead of per-frame H264, so it reports the same fixed
             * speed as the Garnelio path.
             */
            override fun frameHeartbeat() {
                mListener?.playSpeed(10)
            }
        }
    }

    internal fun notifyDownloadSpeed(kbps: Long) {
        val now: Long = System.currentTimeMillis()
        // The Garnelio engine only refreshes the timestamp and never restarts from here; it handles
        // stalls through onPlaybackStalled.
        if (!useEasyPlayer) {
            lasFrameGetTime = now
            return
        }
        // Restart the camera when more than 8 seconds passed since the previous report
        if (0L != lasFrameGetTime && now - lasFrameGetTime > 8000L) {
            mListener?.reStartCamera()
        }
        lasFrameGetTime = now
    }

    internal fun notifyH264(buffer: ByteArray?, size: Int) {
        mListener?.onGetingH264(buffer, size)
        // Every buffer goes to onGetingH264, but playSpeed fires at most once per second; buffers
        // 400 ms and 1000 ms after the last report give only one report, at 1000 ms.
        if (System.currentTimeMillis() - mlastSetPlaySpeed >= 1000) {
            mListener?.playSpeed(10)
            mlastSetPlaySpeed = System.currentTimeMillis()
        }
    }


    override fun setOnRecordOrCaptureListener(onRecordOrCaptureListener: OnRecordOrCaptureListener?) {
        mListener = onRecordOrCaptureListener
    }

    /**
     * isReback is not used; the result comes from the runtime alone.
     */
    override fun recordAction(path: String?, isReback: Boolean): Boolean {
        val result = playerRuntime.recordAction(path)
        Log.e("recordByMp4", "recordByMp4: ++++++++++++--------------+")
        return result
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

    override fun stopRecord() {
        playerRuntime.stopRecord()
    }

    override fun isRecordStartSet(): Boolean {
        // Recording state is read live from the runtime rather than from a flag kept in this
        // helper.
        return playerRuntime.isRecording()
    }

    override fun getIsRecording(): Boolean {
        return isRecordStartSet()
    }

    override fun setRecordStartSet(isSet: Boolean) {

    }

    override fun isReocrdPause(): Boolean {
        return playerRuntime.isRecordPause()
    }

    override fun takePicture(path: String) {
        // When the runtime rejects the capture, the listener still gets onCaptureDone(null), so a
        // caller waiting for a capture result is answered; on success the engine's own capture
        // callback delivers the path.
        if (!playerRuntime.takePicture(path)) {
            Log.w(TAG, "takePicture rejected: path=$path")
            mListener?.onCaptureDone(null)
        }
    }

    override fun getFragment(): Fragment? {
        // Returns the fragment of whichever engine was chosen, for the caller to host.
        return playerRuntime.getFragment()
    }

    override fun release() {
        // Release goes only through the runtime; the fragment references held here are not
        // cleared.
        playerRuntime.release()
    }

    override fun setMyOnShow(isOnShow: Boolean) {

    }

    override fun switchUrl(url: String): Boolean {
        // Only the EasyPlayer engine can switch URLs. The Garnelio engine returns false.
        val fragment = easyPlayFragment ?: return false
        // The same fragment is reused with the new URL; no new fragment or runtime is created.
        fragment.switchUrl(url)
        return true
    }

    override fun updateRecordingSourceFps(sourceFps: Int) {
        // Passes a null URL, so the bit rate is derived without any URL.
        updateRecordingSource(sourceFps, null)
    }

    override fun updateRecordingSource(sourceFps: Int, sourceUrl: String?) {
        // Does nothing on the Garnelio engine. Recording bit rate is derived from the adjusted frame
        // rate, not the raw source fps.
        val fragment = easyPlayFragment ?: return
        // The bit rate is derived from the adjusted frame rate, the same order initEasy uses, and
        // the preview again gets the raw fps.
        val recordFrameRate = EasyPlayerRecordingConfig.frameRateForSource(sourceFps)
        fragment.updateRecordingConfig(
            recordFrameRate,
            EasyPlayerRecordingConfig.bitRateForSource(recordFrameRate, sourceUrl)
        )
        fragment.updatePreviewFrameRate(sourceFps)
    }

    /**
     * Capabilities come from whichever runtime the constructor created, so callers can check
     * engine features without knowing the engine.
     */
    internal fun getPlayerCapabilities(): PlayerCapabilities = playerRuntime.capabilities

}
