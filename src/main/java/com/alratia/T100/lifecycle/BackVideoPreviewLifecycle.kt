/*
 * Drives a back-camera RTSP preview inside a host FragmentManager. A CameraCheckThread login picks
 * the stream address, a DaPlayOnlyFragmentHelper is created for it and placed in the back-camera
 * container, and player callbacks feed a recovery loop. That loop waits with a growing backoff,
 * checks that the RTSP port accepts a TCP connection, then retries the player or rebuilds it. Most
 * state changes are posted to the main-looper Handler, and the blocking probe runs on its own
 * thread and posts its result back. A generation counter discards camera-check and probe results
 * that arrive after a newer check or a network-policy suspension, and a listener is told whenever
 * playback becomes available or unavailable.
 */
package com.alratia.T100.lifecycle

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alratia.R
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener
import com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper
import com.alratia.robot.ui.fragments.playFragment.OsdBaseFragment
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.alratia.robot.utils.cameraCheckUtil.CameraCheckThread
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * Observes the host lifecycle only for ON_DESTROY; every other entry point is a public call from
 * the owner.
 */
class BackVideoPreviewLifecycle(context: Context, fragmentManager: FragmentManager) : LifecycleObserver {
    private val TAG = "BVPreviewLifecycle"
    companion object {
    }
    private var mContext: Context? = null
    private var mFragmentManager: FragmentManager? = null
    private var mFragmentBack: OsdBaseFragment? = null
    /**
     * Records whether the back fragment is meant to be visible. addBackCamera sets it,
     * showBackCamera toggles it and removeBackCamera clears it.
     */
    private var mIsShowBack = false
    /**
     * True only from onPlaySuccess until the next failure, watchdog, power change or teardown.
     * Recovery steps stop early while it is set.
     */
    private var mIsBackCameraPlay = false
    private var mBackCamFailStatus = 0
    /**
     * Guards the single delayed restart runnable. While it is true, new restart requests only
     * overwrite the pending reason.
     */
    @Volatile
    private var mIsBackCameraRestartScheduled = false
    /**
     * Set while the RTSP port probe thread is running, so restart requests made during the probe
     * are held back instead of queued.
     */
    @Volatile
    private var mIsBackCameraRtspProbing = false
    private var mPendingBackCameraRestartReason: String? = null
    /**
     * Stays null until the first power event, so that first event is never treated as a duplicate.
     */
    private var mLastCrawlerPowerOn: Boolean? = null
    /**
     * Remembers across a power-off whether the back view was wanted, so that power-on can bring it
     * back.
     */
    private var mShowBackAfterPowerOn = false
    private var mBackCameraStateListener: BackCameraStateListener? = null
    /**
     * Set by the player watchdog, so the next successful probe rebuilds the fragment instead of
     * retrying the existing player.
     */
    private var mNeedRecreateBackCameraSurface = false
    private var lastBackCameraAddr: String? = null
    /**
     * Copied from lastBackCameraAddr only on play success, so it holds the last address known to
     * have played.
     */
    private var lastPlayOkRtspAddr: String? = null
    /**
     * True from fragment creation until success, failure or removal. It stops changeToBackCamera
     * and ensureBackCameraStarted from starting a second initialisation.
     */
    private var isInitBackCamera = false
    private var mIsStop = false
    private var mHandle = Handler(Looper.getMainLooper())
    /**
     * Incremented by each camera check and each network suspend. Async callbacks capture it and
     * drop their result when it has moved on.
     */
    private var mCameraCheckGeneration = 0
    private var mLastPlaySuccessTime = 0L
    /**
     * While true, starting, scheduling and probe results are all refused. Only
     * resumeAfterNetworkPolicyChange clears it.
     */
    private var mNetworkPolicyChanging = false
    private var mShowAfterNetworkChange = false
    private var mRecreateAfterNetworkChange = false
    interface BackCameraStateListener {
        fun onBackCameraPlayAvailable()
        fun onBackCameraPlayUnavailable(reason: String)
    }

    init {
        mContext = context
        mFragmentManager= fragmentManager
    }

    /**
     * 注册监听器
     */
    fun setBackCameraStateListener(listener: BackCameraStateListener?) {
        mBackCameraStateListener = listener
    }

    /**
     * Does nothing when there is no player or it is not a DaPlayOnlyFragmentHelper.
     */
    fun setBackCameraZTop(isTop: Boolean) {
        (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)
            ?.setZTop(isTop)
    }

    /**
     * Only logs on the main thread. Recording on the front camera changes no back-camera state
     * here.
     */
    fun setRecoverSuspendedForFrontRecording(suspended: Boolean, reason: String) {
        mHandle.post {
            if (mIsStop) return@post
            if (suspended) {
                Log.i(TAG, "front recording guard ignored: allow back camera during recording, reason=$reason")
            } else {
                Log.d(TAG, "front recording guard inactive: reason=$reason")
            }
        }
    }

    internal fun getPlayerCapabilities(): com.alratia.robot.ui.fragments.playFragment.PlayerCapabilities? {
        return (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)
            ?.getPlayerCapabilities()
    }

    /**
     * mIsStop is set first, so any runnable already posted returns early. Nothing resets it, so
     * the instance is finished after this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mIsStop = true
        mHandle.removeCallbacks(backCameraRestartRunnable)
        mIsBackCameraRtspProbing = false

        if (checkCamUtil != null) {
            checkCamUtil?.release()
        }
        checkCamUtil = null

        mFragmentBack?.setOnRecordOrCaptureListener(null)
        mFragmentBack?.release()
        mFragmentBack = null

        mBackCameraStateListener = null
    }

    /**
     * The default for expectShowBack is read on the caller's thread when the call is made.
     * Example: power goes off while the back view is shown, so mShowBackAfterPowerOn becomes true;
     * on the next power-on a check starts with isShow true, whatever expectShowBack is.
     */
    fun onCrawlerPowerStateChanged(powerOn: Boolean, expectShowBack: Boolean = mIsShowBack) {
        mHandle.post {
            if (mIsStop) return@post
            if (mLastCrawlerPowerOn == powerOn) return@post
            mLastCrawlerPowerOn = powerOn

            Log.w(
                TAG,
                "crawler power changed: powerOn=$powerOn, hasBack=${mFragmentBack != null}, isPlaying=$mIsBackCameraPlay"
            )

            // All play and restart state is reset before branching, so a restart queued before the
            // power change cannot fire afterwards.
            mIsBackCameraPlay = false
            isInitBackCamera = false
            mIsBackCameraRestartScheduled = false
            mPendingBackCameraRestartReason = null
            mHandle.removeCallbacks(backCameraRestartRunnable)

            if (!powerOn) {
                mShowBackAfterPowerOn = expectShowBack
                mNeedRecreateBackCameraSurface = false
                removeBackCamera()
                notifyBackCameraUnavailable("crawler power off")
                return@post
            }

            // Resets the failure count so the first backoff after power-on is the minimum 2000 ms.
            mBackCameraFailed = 0
            // When power comes on and the view was neither remembered nor requested, no player is
            // created.
            if (!mShowBackAfterPowerOn && !expectShowBack) {
                mShowBackAfterPowerOn = false
                mNeedRecreateBackCameraSurface = false
                return@post
            }

            mShowBackAfterPowerOn = false
            checkBackCamera(true)
        }
    }


    /**
     * Returns false only while a network policy change is in progress. When no player exists and
     * none is being built, it starts one. Otherwise it re-adds a detached fragment when asked and
     * retries a player that is not playing.
     */
    fun changeToBackCamera(isShowFragment: Boolean): Boolean {
        if (mNetworkPolicyChanging) return false
        if (mFragmentBack == null && !isInitBackCamera) {
            Log.d(TAG, "changeToBackCamera: checkIpAndRestartBackCamera")
            checkIpAndRestartBackCamera(isShowFragment)
            return true
        }

        Log.d(TAG, "changeToBackCamera ignored: keep existing back camera player")
        if (isShowFragment && mFragmentBack != null && mFragmentBack?.fragment?.isAdded == false) {
            mIsShowBack = true
            addBackCamera(true)
        }
        if (!mIsBackCameraPlay) {
            (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)?.retryPlay("changeToBackCamera")
        }

        return true
    }

    /** 显示后置摄像头拍摄的视频 */
    private fun showBackCamera(): Boolean {
        val frag = mFragmentBack ?: return false
        var addedNow = false
        var ft = mFragmentManager!!.beginTransaction()
        if (!frag.fragment.isAdded) {
            // Anything already in the container is removed and committed at once. A fresh
            // transaction is then begun, because a committed transaction cannot be reused.
            val oldFragment = mFragmentManager!!.findFragmentById(R.id.fl_backCameraFragemtnContainer)
            if (oldFragment != null) {
                ft.remove(oldFragment).commitNowAllowingStateLoss()
                ft = mFragmentManager!!.beginTransaction()
            }
            ft.add(R.id.fl_backCameraFragemtnContainer, frag.fragment).show(frag.fragment)
            mIsShowBack = true
            addedNow = true
        } else {
            if (mIsShowBack) {
                mIsShowBack = false
            } else {
                mIsShowBack = true
                if (!mIsBackCameraPlay) {
                    (frag as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)?.retryPlay("show back camera")
                }
                addedNow = true
            }
        }
        if (!frag.fragment.isAdded) {
            ft.commitNowAllowingStateLoss()
        }
        return addedNow
    }

    private fun checkIpAndRestartBackCamera(isShowFragment: Boolean) {
        reStartBackCamera(isShowFragment)
    }
    /** 重启后置摄像头 */
    fun reStartBackCamera(isShow:Boolean) {
        if (mFragmentBack == null) {
            Log.d(TAG, "reStartBackCamera: initFragemntBackCamera")
            checkBackCamera(isShow)
        } else {
            Log.d(TAG, "reStartBackCamera ignored: keep existing back camera player")
            if (isShow && mFragmentBack?.fragment?.isAdded != true) {
                addBackCamera(true)
            } else if (isShow) {
                mIsShowBack = true
            }
        }
    }

    /**
     * Starts a check when nothing exists or is being built. Otherwise it asks a player that is not
     * yet playing to retry.
     */
    fun ensureBackCameraStarted(isShow: Boolean = false) {
        if (mNetworkPolicyChanging) return
        if (mFragmentBack == null && !isInitBackCamera) {
            Log.d(TAG, "ensureBackCameraStarted: init back camera, isShow=$isShow")
            checkBackCamera(isShow)
        } else if (!mIsBackCameraPlay) {
            Log.d(TAG, "ensureBackCameraStarted: retry existing back camera, isShow=$isShow")
            (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)?.retryPlay("ensureBackCameraStarted")
        }
    }

    /**
     * Does nothing while the back player is recording. The recreate and show flags are ORed in, so
     * repeated suspends keep an earlier true. The generation bump makes in-flight checks and
     * probes discard their results.
     */
    fun suspendForNetworkPolicyChange() {
        if (mFragmentBack?.isRecording == true) return
        mNetworkPolicyChanging = true
        mCameraCheckGeneration++
        mRecreateAfterNetworkChange = mRecreateAfterNetworkChange || mFragmentBack != null || isInitBackCamera
        mShowAfterNetworkChange = mShowAfterNetworkChange || mIsShowBack
        mHandle.removeCallbacks(backCameraRestartRunnable)
        mIsBackCameraRestartScheduled = false
        mPendingBackCameraRestartReason = null
        mIsBackCameraRtspProbing = false
        if (checkCamUtil != null) {
            checkCamUtil?.release()
        }
        checkCamUtil = null
        removeBackCamera()
        mIsBackCameraPlay = false
        isInitBackCamera = false
        notifyBackCameraUnavailable("network policy change")
    }

    /**
     * Only lifts the gate. The saved recreate and show flags are consumed by
     * recreateBackCameraForPlayerSwitch.
     */
    fun resumeAfterNetworkPolicyChange() {
        mNetworkPolicyChanging = false
    }

    /**
     * Example: after a suspend while the back view was shown, both saved flags are true. A call
     * with expectShowBack false then gives showBack true and a check with isShow true. Without a
     * pending network change, any recreation starts with isShow true.
     */
    fun recreateBackCameraForPlayerSwitch(expectShowBack: Boolean) {
        mHandle.post {
            if (mIsStop || mNetworkPolicyChanging) return@post
            if (mFragmentBack?.isRecording == true) {
                Log.w(TAG, "recreateBackCameraForPlayerSwitch skipped while recording")
                return@post
            }
            val recreateAfterNetworkChange = mRecreateAfterNetworkChange
            val showBack = expectShowBack || mShowAfterNetworkChange
            val shouldRecreate = recreateAfterNetworkChange ||
                expectShowBack ||
                mIsShowBack ||
                mFragmentBack?.fragment?.isAdded == true
            // The saved flags are cleared before use, so they apply to one recreation only.
            mRecreateAfterNetworkChange = false
            mShowAfterNetworkChange = false
            Log.i(TAG, "recreateBackCameraForPlayerSwitch: expectShow=$expectShowBack, shouldRecreate=$shouldRecreate")
            removeBackCamera()
            mBackCameraFailed = 0
            mIsBackCameraRestartScheduled = false
            mPendingBackCameraRestartReason = null
            mNeedRecreateBackCameraSurface = false
            if (shouldRecreate) {
                checkBackCamera(if (recreateAfterNetworkChange) showBack else true)
            }
        }
    }

    /**
     * Counts restarts scheduled since the last play success and drives the backoff length.
     */
    private var mBackCameraFailed = 0 /** 后置摄像头连接失败*/
    /**
     * Stamped when a probe passes, and read by the 5-second cooldown in scheduleBackCameraRestart.
     */
    private var mLastRestartTime = 0L /** 上次重启时间*/
    /**
     * Takes and clears the pending reason, using "unknown" when none was saved.
     */
    private val backCameraRestartRunnable = Runnable {
        val reason = mPendingBackCameraRestartReason ?: "unknown"
        mPendingBackCameraRestartReason = null
        doRestartBackCamera(reason)
    }
    /** 接收后置摄像头的录制状态和播放状态 */
    inner class OnBackCameraPlayListener : OnRecordOrCaptureListener{
        override fun onCaptureDone(path: String) {
        }
        /**
         * The player is paused for recovery only when it is not recording.
         * scheduleBackCameraRestart repeats the recording check and drops the request while
         * recording continues.
         */
        override fun onPlayFail(code: Int) {
            Log.e(TAG, "onPlayFail: $code $mIsShowBack")
            mIsBackCameraPlay = false
            isInitBackCamera = false
            notifyBackCameraUnavailable("playFail code=$code")
            if (mFragmentBack != null) {
                Debug.e("后置：播放失败：$code")
                Log.e(TAG, "onPlayFail0: $mBackCamFailStatus")
                if (mFragmentBack?.isRecording != true) {
                    (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)?.pausePlayForRecover("playFail code=$code")
                }
                scheduleBackCameraRestart("playFail code=$code")
            }
        }

        /**
         * Ignores a watchdog request within 3 s after a success. Example: success at t, request at
         * t+2000 is ignored, request at t+3000 proceeds. A negative difference falls outside the
         * range and proceeds.
         */
        override fun reStartCamera() {
            val sincePlaySuccess = System.currentTimeMillis() - mLastPlaySuccessTime
            if (mLastPlaySuccessTime > 0 && sincePlaySuccess in 0L until 3000L) {
                Log.w(TAG, "reStartCamera ignored shortly after play success: sincePlaySuccess=${sincePlaySuccess}ms")
                return
            }
            Log.w(TAG, "reStartCamera from player watchdog")
            mIsBackCameraPlay = false
            isInitBackCamera = false
            mNeedRecreateBackCameraSurface = true
            notifyBackCameraUnavailable("player watchdog")
            scheduleBackCameraRestart("player watchdog")
        }

        override fun onRecordBegin(recordPath: String) {
        }

        override fun onRecordDone() {
        }

        override fun recordContinue() {
        }

        override fun curRecordtime(time: Long) {
        }
        override fun playSpeed(kbpsNum: Int) {
        }

        override fun onGetingH264(buf: ByteArray?, size: Int) {
        }

        /**
         * Clears all recovery state and cancels any queued restart, so a success received while a
         * restart is queued ends the recovery.
         */
        override fun onPlaySuccess(width: Int, height: Int) {
            Log.d(TAG, "onPlaySuccess: ")
            isInitBackCamera = false
            mBackCameraFailed = 0
            mIsBackCameraRestartScheduled = false
            mPendingBackCameraRestartReason = null
            mHandle.removeCallbacks(backCameraRestartRunnable)
            mIsBackCameraPlay = true
            mLastPlaySuccessTime = System.currentTimeMillis()
            lastPlayOkRtspAddr = lastBackCameraAddr
            notifyBackCameraAvailable()
        }
    }
    private var onBackCameraPlayListener = OnBackCameraPlayListener()

    /**
     * 连接后置摄像头播放
     */
    private var checkCamUtil: CameraCheckThread? = null
    //播放后置摄像头
    private fun checkBackCamera(isShowFragment: Boolean){
        if (mNetworkPolicyChanging) return
        // The captured generation ties this check's callback to this call. Any later check or
        // suspend makes the callback stale.
        val generation = ++mCameraCheckGeneration
        mIsBackCameraRtspProbing = false
        if (checkCamUtil != null) {
            checkCamUtil?.release()
            checkCamUtil = null
        }
        Log.d(TAG, "checkBackCamera: start")
        CameraInfoLiveData.getInstance().setBackCameraTypeNum(-1)
        checkCamUtil = CameraCheckThread(object :CameraCheckThread.OnCameraCheckListener{
            override fun cameraCheck(cameraKind: Int) {
            }
            override fun backCameraCheck(cameraKind: Int) {
                Log.i(TAG, "backCameraCheck: kind=$cameraKind, name=${CameraPlayUtil.getPtzName(cameraKind)}, isShow=$isShowFragment")
                // The result is handled on the main looper. A stale generation, a stop or a policy
                // change drops it without creating a fragment.
                mHandle?.post {
                    if (mIsStop || mNetworkPolicyChanging || generation != mCameraCheckGeneration) {
                        Log.w(TAG, "backCameraCheck ignored: lifecycle stopped")
                        return@post
                    }
                    val url = CameraPlayUtil.backCameraRtspAddr
                    Log.i(TAG, "backCameraCheck url selected: kind=$cameraKind, url=$url")
                    initBackCameraFragment(url, isShowFragment)
                }
            }
        })
        checkCamUtil?.loginDevice(false, true)
        Log.d(TAG, "checkBackCamera: end")
    }

    /** 初始化后置摄像头Fragment
     * @param urlBase 后置摄像头播放地址
     * @param isShowFragment 是否显示
     * */
    private fun initBackCameraFragment(urlBase: String, isShowFragment: Boolean) {
        // A blank address aborts the start and leaves isInitBackCamera false, so a later
        // ensureBackCameraStarted or changeToBackCamera can try again.
        if (urlBase.isBlank()) {
            isInitBackCamera = false
            Log.w(TAG, "initFragemntBackCamera skipped: empty url, isShow=$isShowFragment")
            return
        }
        val url = urlBase
        val hwDecode = true
        Log.d(TAG, "initFragemntBackCamera: $url, hwDecode=$hwDecode")
        // removeBackCamera clears isInitBackCamera, so the flag must be set after this call.
        removeBackCamera()
        isInitBackCamera = true
        lastBackCameraAddr = url
        mFragmentBack = DaPlayOnlyFragmentHelper(url, hwDecode)
        Log.d(TAG, "initFragemntBackCamera: mFragmentBack = $mFragmentBack")
        //设置录制状态监听
        mFragmentBack?.setOnRecordOrCaptureListener(onBackCameraPlayListener)
        addBackCamera(isShowFragment)
    }

    /** 移除后置摄像头 */
    private fun removeBackCamera() {
        // Detaching the listener first means callbacks raised by stopRecord or release do not
        // reach the recovery logic. The finally block clears the reference and flags even if
        // teardown throws.
        val fragment = mFragmentBack ?: return
        try {
            fragment.setOnRecordOrCaptureListener(null)
            if (fragment.fragment.isAdded) {
                mFragmentManager!!.beginTransaction()
                    .remove(fragment.fragment)
                    .commitNowAllowingStateLoss()
            }
            fragment.stopRecord()
            fragment.release()
            Log.e(TAG, "removeBackCamera: finish")
        } catch (e: Exception) {
            Log.e(TAG, "removeBackCamera: $e")
        } finally {
            mFragmentBack = null
            mIsShowBack = false
            isInitBackCamera = false
        }
    }

    /** 添加后置摄像头
     * @param showFragment 是否显示
     * */
    private fun addBackCamera(showFragment: Boolean = true) {
        // Returns without doing anything only when no initialisation is under way and the fragment
        // is not to be shown.
        if (!isInitBackCamera && !showFragment) {
            Log.d(TAG, "addBackCamera: return not init")
            return
        }
        var fragmentTransaction = mFragmentManager?.beginTransaction()
        if (mFragmentBack?.fragment?.isAdded == true) {
            // With an added fragment, a hidden request only clears mIsShowBack; it does not hide
            // the view.
            if (showFragment && !mIsShowBack) {
                fragmentTransaction?.show(mFragmentBack!!.fragment)
                mIsShowBack = true
                Log.d(TAG, "addBackCamera: showFragment")
            } else if (!showFragment) {
                mIsShowBack = false
                Log.d(TAG, "addBackCamera: keep hidden prestart")
            }
        } else {
            val oldFragment = mFragmentManager?.findFragmentById(R.id.fl_backCameraFragemtnContainer)
            if (oldFragment != null) {
                try {
                    fragmentTransaction?.remove(oldFragment)?.commitNowAllowingStateLoss()
                } catch (e: Exception) {
                    Log.e(TAG, "addBackCamera error: $e")
                }
                fragmentTransaction = mFragmentManager?.beginTransaction()
            }
            // A newly added fragment is shown in the transaction either way. mIsShowBack records
            // whether showing was requested.
            fragmentTransaction?.add(R.id.fl_backCameraFragemtnContainer, mFragmentBack!!.fragment)?.
            show(mFragmentBack!!.fragment)
            mIsShowBack = showFragment
            Log.d(TAG, "addBackCamera: add new fragment, show=$showFragment")
        }
        fragmentTransaction?.commitNowAllowingStateLoss()
        Log.e(TAG, "addBackCamera: show=$showFragment")
    }

    /** 按失败次数递增延迟后重启后置摄像头，两次重启之间至少间隔5秒 */
    private fun scheduleBackCameraRestart(reason: String) {
        // Example of the delay: retries 0 to 4 wait 2000, 5000, 8000, 11000 and 14000 ms, then
        // 15000 ms for every later retry. If the last restart was 1200 ms ago, the cooldown is
        // 3800 ms, and the larger of the two values is used.
        mHandle.post {
            if (mIsStop || mNetworkPolicyChanging || mFragmentBack == null) {
                Log.i(TAG, "scheduleBackCameraRestart ignored: reason=$reason, isStop=$mIsStop, hasBack=${mFragmentBack != null}")
                return@post
            }
            if (mFragmentBack?.isRecording == true) {
                Log.w(TAG, "scheduleBackCameraRestart skipped while recording: reason=$reason")
                return@post
            }
            if (mIsBackCameraRtspProbing) {
                mPendingBackCameraRestartReason = reason
                Log.i(TAG, "backRecover schedule ignored while probing: reason=$reason")
                return@post
            }
            if (mIsBackCameraRestartScheduled) {
                mPendingBackCameraRestartReason = reason
                Log.i(TAG, "scheduleBackCameraRestart already scheduled: reason=$reason")
                return@post
            }

            // retry is the count before this failure, so the first scheduled restart waits 2000
            // ms.
            val retry = mBackCameraFailed.coerceAtLeast(0)
            mBackCameraFailed++
            val backoffMs = (2000L + retry * 3000L).coerceAtMost(15000L)
            val now = System.currentTimeMillis()
            val cooldownMs = if (mLastRestartTime > 0 && now - mLastRestartTime in 0 until 5000L) {
                5000L - (now - mLastRestartTime)
            } else {
                0L
            }
            val delayMs = maxOf(backoffMs, cooldownMs)
            // The newest reason replaces any earlier one and is the reason the runnable reports.
            mPendingBackCameraRestartReason = reason
            mIsBackCameraRestartScheduled = true
            // Removing before posting keeps at most one copy of the runnable queued.
            mHandle.removeCallbacks(backCameraRestartRunnable)
            mHandle.postDelayed(backCameraRestartRunnable, delayMs)
            Log.w(TAG, "backRecover schedule: reason=$reason, retry=$mBackCameraFailed, delayMs=$delayMs")
        }
    }

    /** 先在子线程探测RTSP端口，可连接后再重试播放或重建播放器 */
    private fun doRestartBackCamera(reason: String) {
        // The scheduled flag is cleared first, so any failure from here on can schedule again.
        mIsBackCameraRestartScheduled = false
        if (mIsStop || mNetworkPolicyChanging || mFragmentBack == null) {
            Log.i(TAG, "doRestartBackCamera ignored: reason=$reason, isStop=$mIsStop, hasBack=${mFragmentBack != null}")
            return
        }
        if (mFragmentBack?.isRecording == true) {
            Log.w(TAG, "doRestartBackCamera skipped while recording: reason=$reason")
            return
        }
        if (mIsBackCameraPlay) {
            Log.i(TAG, "backRecover ignored: already playing, reason=$reason")
            return
        }

        // The address of the current player is preferred and the configured address is the
        // fallback. A blank result keeps the loop going with growing backoff.
        val url = lastBackCameraAddr?.takeIf { it.isNotBlank() }
            ?: CameraPlayUtil.backCameraRtspAddr
        if (url.isNullOrBlank()) {
            Log.w(TAG, "backRecover retry: empty rtsp url, reason=$reason")
            scheduleBackCameraRestart("empty rtsp url")
            return
        }
        Log.w(TAG, "backRecover probe start: reason=$reason, url=$url, retry=$mBackCameraFailed")
        // While this flag is set, new restart requests only record their reason until the probe
        // result arrives.
        mIsBackCameraRtspProbing = true
        // Captured here so a probe that ends after a newer check or a suspend is ignored. Those
        // paths reset the probing flag themselves.
        val probeGeneration = mCameraCheckGeneration
        Thread({
            val ready = isRtspPortReachable(url)
            mHandle.post {
                if (mNetworkPolicyChanging || probeGeneration != mCameraCheckGeneration) return@post
                mIsBackCameraRtspProbing = false
                if (mIsStop || mFragmentBack == null) {
                    Log.i(TAG, "backRecover probe ignored: reason=$reason, isStop=$mIsStop, hasBack=${mFragmentBack != null}")
                    return@post
                }
                if (mFragmentBack?.isRecording == true) {
                    Log.w(TAG, "backRecover probe skipped while recording: reason=$reason")
                    return@post
                }
                if (mIsBackCameraPlay) {
                    Log.i(TAG, "backRecover probe ignored: already playing, reason=$reason")
                    return@post
                }
                if (!ready) {
                    Log.w(TAG, "backRecover retry: rtsp not ready, reason=$reason, url=$url")
                    scheduleBackCameraRestart("rtsp not ready")
                    return@post
                }
                // When the port answers but the view is not yet laid out, the restart is deferred
                // through another backoff round.
                if (!isBackCameraViewReadyForRestart()) {
                    Log.w(TAG, "backRecover retry: surface view not ready, reason=$reason")
                    scheduleBackCameraRestart("surface not ready")
                    return@post
                }
                mLastRestartTime = System.currentTimeMillis()
                mIsBackCameraPlay = false
                isInitBackCamera = false
                // After a watchdog request, the fragment and its surface are rebuilt through a new
                // check that keeps the current visibility. Otherwise the existing player is
                // retried.
                if (mNeedRecreateBackCameraSurface) {
                    val showFragment = mIsShowBack
                    mNeedRecreateBackCameraSurface = false
                    Log.w(TAG, "backRecover recreate player surface: reason=$reason, showBack=$showFragment")
                    removeBackCamera()
                    checkBackCamera(showFragment)
                } else {
                    // The elvis branch starts a fresh camera check when the expression on its left
                    // is null, for example when the player is not a DaPlayOnlyFragmentHelper.
                    Log.w(
                        TAG,
                        "backRecover retry current player: reason=$reason, oldUrl=$lastBackCameraAddr, retry=$mBackCameraFailed"
                    )
                    (mFragmentBack as? com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper)
                        ?.retryPlay("backRecover:$reason")
                        ?: checkBackCamera(mIsShowBack)
                }
            }
        }, "back-camera-rtsp-probe").start()
    }

    /**
     * A missing fragment, view or attachment counts as ready. Only an added view whose width or
     * height is 2 px or less holds the restart back.
     */
    private fun isBackCameraViewReadyForRestart(): Boolean {
        val fragment = mFragmentBack?.fragment ?: return true
        if (!fragment.isAdded) return true
        val view = fragment.view ?: return true
        return view.width > 2 && view.height > 2
    }

    /** 探测RTSP地址的端口是否可以连接 */
    private fun isRtspPortReachable(rtspUrl: String): Boolean {
        // Runs on the probe thread and blocks for up to 1500 ms on connect. The socket is closed
        // by use. A missing port (-1) falls back to 554, and any exception, including a malformed
        // URI, returns false.
        return try {
            val uri = URI(rtspUrl)
            val host = uri.host
            if (host.isNullOrBlank()) {
                Log.w(TAG, "backRecover probe failed: empty host, url=$rtspUrl")
                return false
            }
            val port = if (uri.port > 0) uri.port else 554
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), 1500)
            }
            true
        } catch (e: Exception) {
            Log.w(TAG, "backRecover probe failed: url=$rtspUrl, error=${e.javaClass.simpleName}:${e.message}")
            false
        }
    }

    private fun notifyBackCameraAvailable() {
        // Calls the listener directly on the main thread and posts to it otherwise, so the
        // listener always runs on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBackCameraStateListener?.onBackCameraPlayAvailable()
        } else {
            mHandle.post { mBackCameraStateListener?.onBackCameraPlayAvailable() }
        }
    }

    private fun notifyBackCameraUnavailable(reason: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBackCameraStateListener?.onBackCameraPlayUnavailable(reason)
        } else {
            mHandle.post { mBackCameraStateListener?.onBackCameraPlayUnavailable(reason) }
        }
    }

}
