/*
 * Wraps one of two RTSP player engines behind OsdBaseFragment and forwards their events to an
 * OnRecordOrCaptureListener. The engine is picked once, from a stored preference, when the helper
 * is built. The init step builds that engine's fragment, attaches a listener that turns engine
 * callbacks into listener calls, and stores a matching runtime that later recording, capture,
 * z-order and release calls go through. The playSuccessNotified flag limits onPlaySuccess to once
 * per play attempt. Two timestamps are shared by the data callbacks and resets and act as a frame
 * heartbeat. Events that arrive before setOnRecordOrCaptureListener is called are dropped.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.util.Log
import androidx.fragment.app.Fragment
import com.alratia.easyplayer.EasyRtspPlayerFragment
import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener
import com.alratia.robot.utils.SharePreferenceUtils

/**
 * useHardwareDecoding is only a request. The Garnelio path passes it through
 * RearPlaybackDecoderPolicy, and the Easy path ignores it. url is read only during init.
 */
class DaPlayOnlyFragmentHelper(
    url: String = "",
    private val useHardwareDecoding: Boolean = true
) : OsdBaseFragment {

    companion object {
        private const val TAG = "DaPlayOnly"
    }

    var playFragment: GarnelioOsdPlayerFragment? = null
    private var easyPlayFragment: EasyRtspPlayerFragment? = null
    /**
     * Time of the last download-speed callback or heartbeat reset, in milliseconds. A value of 0
     * means no callback has arrived yet, so the 8-second restart check is skipped.
     */
    private var lasFrameGetTime = 0L
    /**
     * Both init branches assign this, so it is set before any override can use it.
     */
    private lateinit var playerRuntime: PlayerEngineRuntime
    internal var mListener: OnRecordOrCaptureListener? = null
    /**
     * Set by notifyPlaySuccessOnce. It is cleared on play failure, escalated stall, retryPlay and
     * pausePlayForRecover, so the next frame reports success again.
     */
    private var playSuccessNotified = false
    /**
     * Read once, so the engine cannot change during the helper's lifetime.
     */
    private val useEasyPlayer = SharePreferenceUtils.isEasyPlayerEngine()

    init {
        if (useEasyPlayer) {
            initEasy(url)
        } else {
            initGarnelio(url)
        }
    }

    private fun initGarnelio(url: String) {
        // This local shadows the constructor property. this.useHardwareDecoding is the requested
        // value, and the local is the value the policy allows, and both are logged below.
        val useHardwareDecoding = RearPlaybackDecoderPolicy.useHardwareDecoding(true, this.useHardwareDecoding)
        Log.i(
            TAG,
            "init garnelio rear: url=$url, needPlay=true, needH264=true, requestedHwDecode=${this.useHardwareDecoding}, hwDecode=${useHardwareDecoding}, " +
                    "decoder=FFMPEG, channel=GarnelioOnlyPlayer"
        )
        playFragment = GarnelioOsdPlayerFragment.newInstance(
            url, true, false, true, useHardwareDecoding,
            "GarnelioOnlyPlayer", false
        )
        playFragment?.setListener(object :
            GarnelioOsdPlayerFragment.Listener,
            GarnelioOsdPlayerFragment.FirstFrameListener {
            override fun playFailed(code: Int) {
                Log.w(TAG, "garnelio playFailed: code=$code, url=$url")
                playSuccessNotified = false
                mListener?.onPlayFail(code)
            }

            override fun getVideoResolution(width: Int, height: Int) {
                Log.i(TAG, "garnelio getVideoResolution: size=${width}x${height}, url=$url")
            }

            override fun firstFrameRendered(width: Int, height: Int) {
                Log.i(TAG, "garnelio firstFrameRendered: size=${width}x${height}, url=$url")
                notifyPlaySuccessOnce(width, height)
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
                // Milliseconds are truncated to whole seconds, so 2999 ms is reported as 2.
                mListener?.curRecordtime(durationMs / 1000L)
            }
            override fun downloadSpeed(kbps: Long) {
                notifyDownloadSpeed(kbps)
            }
            override fun getH264(buffer: ByteArray, size: Int) {
                notifyH264(buffer, size)
            }
            // Returns true on both paths. If the policy keeps recovery native, the listener hears
            // nothing. If it escalates, the success flag is cleared and the listener is asked to
            // restart the camera.
            override fun onPlaybackStalled(reason: String): Boolean {
                if (!GarnelioPlaybackStallPolicy.shouldEscalateToUpperLayer(reason)) {
                    Log.w(
                        TAG,
                        "garnelio playback stalled, keep native recovery: reason=$reason, " +
                                "${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
                    )
                    return true
                }
                Log.w(
                    TAG,
                    "garnelio playback stalled, escalate to upper retry: reason=$reason, " +
                            "${GarnelioPlaybackStallPolicy.decisionText(reason)}, url=$url"
                )
                playSuccessNotified = false
                mListener?.reStartCamera()
                return true
            }
        })
        // The runtime wraps the same fragment that the listener above was attached to.
        playerRuntime = TorbeNexRuntime(playFragment)
    }

    private fun initEasy(url: String) {
        Log.i(TAG, "init easyplayer: url=$url, needPlay=true")
        easyPlayFragment = EasyRtspPlayerFragment.newInstance(url, true, false)
        easyPlayFragment?.setListener(createEasyListener())
        playerRuntime = EasyPlayerRuntime(easyPlayFragment, false)
    }

    private fun createEasyListener() =
        object : EasyRtspPlayerFragment.Listener {
                override fun playFailed(code: Int) {
                    playSuccessNotified = false
                    mListener?.onPlayFail(code)
                }

                // The Easy engine reports success on whichever comes first, resolution or first
                // frame. The flag makes the second of the two a no-op. Garnelio reports success
                // only on the first rendered frame.
                override fun getVideoResolution(width: Int, height: Int) {
                    notifyPlaySuccessOnce(width, height)
                }

                override fun firstFrameRendered(width: Int, height: Int) {
                    notifyPlaySuccessOnce(width, height)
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
                    mListener?.curRecordtime(durationMs / 1000L)
                }

                override fun frameHeartbeat() {
                    // Every heartbeat is forwarded as playSpeed(10) without the one-second
                    // throttle used in notifyH264.
                    mListener?.playSpeed(10)
                }
            }

    /**
     * The heartbeat is reset before onPlaySuccess, so a timestamp from before the play attempt
     * cannot trip the 8-second check. recordContinue always follows onPlaySuccess, once per
     * attempt.
     */
    private fun notifyPlaySuccessOnce(width: Int, height: Int) {
        if (!playSuccessNotified) {
            playSuccessNotified = true
            resetFrameHeartbeat("play success")
            mListener?.onPlaySuccess(width, height)
            mListener?.recordContinue()
        }
    }

    /**
     * Time playSpeed(10) was last sent from notifyH264, used to throttle it to once per second.
     */
    private var mlastSetPlaySpeed: Long = 0

    private fun notifyDownloadSpeed(kbps: Long) {
        val now = System.currentTimeMillis()
        // For the Garnelio engine this only refreshes the timestamp and never restarts the camera.
        if (!useEasyPlayer) {
            lasFrameGetTime = now
            return
        }
        // No data for more than 8 seconds: restart the camera
        if (lasFrameGetTime != 0L && now - lasFrameGetTime > 8000L) {
            mListener?.reStartCamera()
        }
        lasFrameGetTime = now
    }

    private fun notifyH264(buffer: ByteArray?, size: Int) {
        mListener?.onGetingH264(buffer, size)
        // If data arrives at 400 ms and then at 1000 ms after the last send, only the 1000 ms
        // arrival sends playSpeed.
        if (System.currentTimeMillis() - mlastSetPlaySpeed >= 1000) {
            mListener?.playSpeed(10)
            mlastSetPlaySpeed = System.currentTimeMillis()
        }
    }

    /**
     * Both timestamps are set to the same now, so neither the 8-second check nor the 1-second
     * throttle sees a value from an earlier play attempt.
     */
    private fun resetFrameHeartbeat(reason: String) {
        lasFrameGetTime = System.currentTimeMillis()
        mlastSetPlaySpeed = lasFrameGetTime
        Log.i(TAG, "reset frame heartbeat: reason=$reason")
    }

    override fun setOnRecordOrCaptureListener(listener: OnRecordOrCaptureListener?) {
        mListener = listener
    }

   /**
    * Does nothing. The recording state is read from the runtime in isRecordStartSet instead.
    */
   override fun setRecordStartSet(b: Boolean) {
    }

    /**
     * isReback is ignored, and the runtime decides whether recording starts or stops.
     */
    override  fun recordAction(path: String?, isReback: Boolean): Boolean {
        return playerRuntime.recordAction(path)
    }



    override fun isRecordStartSet(): Boolean {
        return playerRuntime.isRecording()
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
     * Same result as isRecordStartSet, read from the runtime.
     */
    override fun getIsRecording(): Boolean {
        return isRecordStartSet()
    }

    override fun isReocrdPause(): Boolean {
        return playerRuntime.isRecordPause()
    }

    /**
     * On rejection the listener still gets onCaptureDone, with null, so a caller waiting for the
     * capture result receives one.
     */
    override fun takePicture(path: String) {
        if (!playerRuntime.takePicture(path)) {
            Log.w(TAG, "takePicture rejected: path=$path")
            mListener?.onCaptureDone(null)
        }
    }

    override fun getFragment(): Fragment {
        // Throws NullPointerException if the runtime holds no fragment.
        return playerRuntime.getFragment()!!
    }

    override fun setMyOnShow(b: Boolean) {
        //nothing
    }

    override fun stopRecord() {
        playerRuntime.stopRecord()
    }

    /**
     * For Easy, the restart is left to the listener. For Garnelio, the fragment retries in place.
     * In both cases the flag and heartbeat are reset first.
     */
    fun retryPlay(reason: String) {
        Log.w(TAG, "retryPlay: reason=$reason")
        playSuccessNotified = false
        resetFrameHeartbeat("retryPlay:$reason")
        if (useEasyPlayer) {
            mListener?.reStartCamera()
        } else {
            playFragment?.retryPlay(reason)
        }
    }

    /**
     * For Easy, the whole runtime is released. For Garnelio, only playback is paused, inside the
     * fragment.
     */
    fun pausePlayForRecover(reason: String) {
        Log.w(TAG, "pausePlayForRecover: reason=$reason")
        playSuccessNotified = false
        resetFrameHeartbeat("pausePlayForRecover:$reason")
        if (useEasyPlayer) {
            playerRuntime.release()
        } else {
            playFragment?.pausePlayForRecover(reason)
        }
    }

    fun setZTop(b: Boolean) {
        playerRuntime.setZTop(b)
    }

    internal fun getPlayerCapabilities(): PlayerCapabilities = playerRuntime.capabilities

    override fun release() {
        playerRuntime.release()
    }

    override fun switchUrl(url: String): Boolean {
        // Only the Easy engine supports switching the URL. With the Garnelio engine this returns
        // false and leaves the stream unchanged.
        val fragment = easyPlayFragment ?: return false
        // Returns true as soon as the switch is handed to the fragment, without waiting for
        // playback of the new URL.
        fragment.switchUrl(url)
        return true
    }
}
