/*
 * Runs the front camera's RTSP preview and recording as an observer of a host lifecycle. On create
 * it calls initVideoPlay, which can reset the camera info, start an address monitor and a camera
 * check, and mount a pull-player fragment into the front container. The player's callbacks update
 * shared state here: play-success times, a per-init sequence number, and refresh and guard flags.
 * Watchdogs on the main-thread handler read that state before they reconnect, rebuild the player
 * or pause recording. Recording goes start, optional pause and resume, then end, all through the
 * fragment's recordAction, with a per-second timer, a free-space poll and numbered recovery
 * segments. Captures are checked by size and then sent to rename or edit dialogs that attach
 * picture records to the current video info.
 */
package com.alratia.T100.lifecycle

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alratia.Mqtt.MqttDeviceHelper
import com.alratia.R
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.datas.AppInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateInfo
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.easyplayer.EasyRtspPlayerFragment
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.helpers.DbHelper
import com.alratia.robot.helpers.ptzHelper.AjHelper
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.CapturePicture
import com.alratia.robot.model.OutInterface
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.model.TaskRmemberInfo
import com.alratia.robot.model.VideoInfo
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelper
import com.alratia.robot.ui.dialogs.DefaultFileNameDialog
import com.alratia.robot.ui.dialogs.PicEditDialog
import com.alratia.robot.ui.dialogs.PicEditRemindDialog
import com.alratia.robot.ui.dialogs.RemindChooseDialog
import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener
import com.alratia.robot.ui.fragments.playFragment.GarnelioOsdPlayerFragment
import com.alratia.robot.ui.fragments.playFragment.DaPlayPullWithOsdFragmentHelper
import com.alratia.robot.ui.fragments.playFragment.OsdBaseFragment
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.EthernetPreferUtil
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.LogThreadUtil
import com.alratia.robot.utils.RecordFileNameUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.TimeUtil
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.alratia.robot.utils.camera.CustomOsdPicUtil
import com.alratia.robot.utils.cameraCheckUtil.CameraCheckThread
import com.alratia.robot.utils.cameraCheckUtil.RtspAddressMonitor
import com.alratia.robot.utils.storage.RecordingSegmentFileFinder
import com.licheedev.myutils.LogPlus
import com.lidroid.xutils.exception.DbException
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.Vector

/**
 * context is kept as mContext and fragmentManager is stored by the init block. A non-null baseUrl
 * puts the class in a fixed mode: initVideoPlay skips camera detection, refreshPtzStream returns
 * at once, and scheduleFirstFrameWatchdog never arms. The URL that is played still comes from
 * playbackRtspUrl, not from baseUrl.
 */
open class FrontVideoPreviewLifecycle(context: Context, fragmentManager: FragmentManager, var baseUrl: String? = null) : LifecycleObserver {
    protected open val TAG = "VideoPreviewLifecycle"

    companion object {
        private const val DIAG_TAG = "PtzVideoDiag"
        /**
         * All time limits below are milliseconds, used either as Handler delays or compared
         * against differences of System.currentTimeMillis.
         */
        private const val INTERNAL_PREVIEW_REFRESH_GUARD_MS = 8000L
        private const val PTZ_STREAM_REFRESH_TIMEOUT_MS = 30000L
        private const val PTZ_STREAM_REFRESH_MIN_INTERVAL_MS = 10000L
        private const val PLAY_SUCCESS_ON_STOP_GRACE_MS = 5000L
        private const val PLAY_FAIL_AFTER_SUCCESS_GRACE_MS = 8000L
        private const val PLAYER_RECONNECT_AFTER_SUCCESS_GRACE_MS = 15000L
        private const val PLAYER_RECONNECT_MIN_INTERVAL_MS = 15000L
        private const val FIRST_FRAME_WATCHDOG_TIMEOUT_MS = 15000L
        private const val MIN_CAPTURE_FILE_BYTES = 1024L
        private const val RECORD_STORAGE_CHECK_INTERVAL_MS = 5000L
        /**
         * 100 MiB (104857600 bytes); recordStorageWatchRunnable ends recording once StatFs reports
         * free space from 0 up to this value.
         */
        private const val RECORD_LOW_STORAGE_LIMIT_BYTES = 100L * 1024L * 1024L
        private const val RECORD_STORAGE_MB_BYTES = 1024L * 1024L
        private const val RECORD_RECOVERY_RESTART_MIN_INTERVAL_MS = 5000L
        /**
         * Recovery segments take names like base_000002.ext: the index starts at 2, is zero-padded
         * to six digits and is tried up to 999999 before a timestamp name is used.
         */
        private const val RECORD_RECOVERY_SEGMENT_START_INDEX = 2
        private const val RECORD_RECOVERY_SEGMENT_INDEX_WIDTH = 6
        private const val RECORD_RECOVERY_SEGMENT_MAX_INDEX = 1_000_000
    }

    var mContext: Context? = context
    /**
     * Bound to the main looper, so every runnable posted or delayed here (watchdogs, storage poll,
     * monitor results) runs on the UI thread.
     */
    internal var mHandle = Handler(Looper.getMainLooper())
    /**
     * Set true only by recordContinue, the first-rendered-frame callback, and cleared on each
     * initVideoPlay and each RTSP address switch; the first-frame watchdog refreshes the stream
     * only while this is false.
     */
    internal var mHasRenderedFrameForCurrentInit = false
    /**
     * Incremented by initVideoPlay and suspendForNetworkPolicyChange. Delayed work captures the
     * value and drops itself when it no longer matches, so results from an older init cannot touch
     * a newer player.
     */
    internal var mVideoInitSeq = 0

    @Volatile
    internal var mFastPreviewStarted = false
    /**
     * -1 means no fast preview; startFastPreviewIfPossible sets 1, and restartFrontFragment resets
     * it together with the flag and URL.
     */
    internal var mFastPreviewCameraKind = -1
    internal var mFastPreviewUrl: String? = null
    /**
     * Pending flag and the init sequence captured at scheduling time; the runnable compares that
     * sequence with mVideoInitSeq before acting.
     */
    private var mFirstFrameWatchdogPending = false
    private var mFirstFrameWatchdogInitSeq = 0
    /**
     * Time of the last accepted player reconnect request, 0 before any; used to throttle
     * reStartCamera callbacks to one per 15 s.
     */
    private var mLastPlayerReconnectRequestTime = 0L
    @Volatile
    private var mLastAutoRecoverRecordMs = 0L
    /**
     * Set only in onDestroy; handler runnables and refresh paths check it so that late callbacks
     * do nothing after teardown.
     */
    internal var mIsStop = false
    var mRecordTaskInfo: RecordTaskInfo? = null
    /**
     * mCurrentH264Time is written by every playSpeed heartbeat and mLastH264Time by each record
     * timer tick; equality between them means no heartbeat arrived during the last second.
     */
    private var mLastH264Time = 0L
    private var mCurrentH264Time = 0L
    private var mH264TimeSameCount = 0
    var mLastRememberCodeTime = 0L
    /**
     * 0 until the first play success or rendered frame; the stop, play-fail and reconnect grace
     * windows all measure from this time.
     */
    private var mLastPlaySuccessTime = 0L
    private var mLastPtzStreamRefreshTime = 0L
    /**
     * Incremented by each markInternalPreviewRefresh, so a delayed clear only takes effect if no
     * newer mark came after it.
     */
    private var mInternalPreviewRefreshGuardSeq = 0L
    private var recordTimerTask: TimerTask? = null
    private var recordTimer: Timer? = null
    var mIsWaitRecording = false
    /**
     * Elapsed recording seconds shown to the user, counted by the timer task or taken from
     * curRecordtime; it is carried across recovery segments.
     */
    private var recordTime: Long = 0
    open var mPathIn: String? = null
    var mCapturePicture: CapturePicture? = null

    @Volatile
    private var mActiveRecordPath: String? = null

    @Volatile
    private var mPendingAutoRecoverRecordPath: String? = null
    var mVideoInfo: VideoInfo? = null
    private var cameraCheckHelper: CameraCheckThread? = null
    protected open var mFragmentManager: FragmentManager? = null
    var mRecordBtnEnable = true
    private var mHeadArray: Vector<String>? = null
    private var mNormalArray: Vector<String>? = null
    private var mRecordStartTime = 0L
    internal open var mFragmentFront: OsdBaseFragment? = null
    var recordRemindChooseDialog: RemindChooseDialog? = null

    @Volatile
    private var useRecorderDuration = false

    @Volatile
    private var mRecorderDurationBaseSec = 0L

    @Volatile
    private var mIsRecordInterrupt = false

    private var mAutoRecoverRecordSegmentIndex = RECORD_RECOVERY_SEGMENT_START_INDEX

    @Volatile
    private var mIsRefreshingPtzStream = false
    /**
     * At most one monitor exists at a time: refreshPtzStream returns while this is non-null, and
     * stopRtspAddressMonitor clears it before cancelling.
     */
    private var rtspAddressMonitor: RtspAddressMonitor? = null
    /**
     * True between onStop and onResume; refreshPtzStream and the monitor's result handler both do
     * nothing while it is set.
     */
    private var previewStopped = false
    /**
     * URL handed to the current player; a lookup result equal to it is ignored instead of
     * reconnecting.
     */
    private var playingRtspUrl: String? = null
    /**
     * Latest URL the address monitor produced. It is preferred over CameraPlayUtil's lookup when
     * the player is built, and is cleared by initVideoPlay only when no player exists.
     */
    internal var resolvedRtspUrl: String? = null
    /**
     * While true, initVideoPlay, refreshPtzStream and initEasyFrontFragemnt return early;
     * suspendForNetworkPolicyChange sets it and resumeAfterNetworkPolicyChange clears it.
     */
    private var mNetworkPolicyChanging = false

    @Volatile
    private var mInternalPreviewRefreshGuard = false
    protected var mRecordVideoReady = false

    @Volatile
    private var mAutoStoppingForLowStorage = false

    @Volatile
    private var mRecordStorageChecking = false

    @Volatile
    private var mRecordStorageWatchPath: String? = null


    protected open var mShowRemindAfterCapture = true

    /**
     * Posted 15 s after the last heartbeat that passed checkFrontCamNeedRestart; play success and
     * the first rendered frame remove it, and each accepted heartbeat pushes it back. During a
     * recording it only attempts an auto-pause and keeps the current player; otherwise the camera
     * session is restarted.
     */
    var videoReConnRunn: Runnable = Runnable {
        Log.w(DIAG_TAG, "Front no-video runnable fired: ${cameraInfoText()}, ${frontFragmentStateText()}")
        if (mFragmentFront != null) {
            if (mFragmentFront?.isRecording == true) {
                pauseRecordForStreamInterrupt("no video for 15s")
            } else {
                restartCameraSession("no video for 15s")
            }
            AjHelper.getInstance().clearUid()
        }
    }

    /**
     * The sequence is read before the pending flag is cleared. A watchdog armed for an older init,
     * after destroy or without a player only logs; a refresh happens only for an active player
     * that is not recording and has rendered no frame.
     */
    private val firstFrameWatchdogRunnable = Runnable {
        val watchdogSeq = mFirstFrameWatchdogInitSeq
        mFirstFrameWatchdogPending = false
        if (mIsStop || watchdogSeq != mVideoInitSeq || mFragmentFront == null) {
            Log.i(
                DIAG_TAG,
                "Front first-frame watchdog ignored: watchdogSeq=$watchdogSeq, currentSeq=$mVideoInitSeq, isStop=$mIsStop, ${frontFragmentStateText()}",
            )
        } else if (!isEasyPlayerActive()) {
            Log.i(DIAG_TAG, "Front first-frame watchdog ignored: EasyPlayer is not active")
        } else if (mFragmentFront?.isRecording == true) {
            Log.i(DIAG_TAG, "Front first-frame watchdog skipped while recording: ${frontFragmentStateText()}")
        } else if (!mHasRenderedFrameForCurrentInit) {
            Log.w(DIAG_TAG, "Front first-frame watchdog fired[$watchdogSeq]: ${cameraInfoText()}, ${frontFragmentStateText()}")
            refreshPtzStream("first frame timeout")
        }
    }

    /**
     * Posted 30 s after a lookup starts; it ends the refreshing window even if the monitor never
     * delivers a result, so the grace checks that read the flag cannot stay true for good.
     */
    private val ptzStreamRefreshTimeoutRunnable = Runnable {
        if (mIsRefreshingPtzStream) {
            Log.w(TAG, "ptz stream refresh timeout")
            Log.w(DIAG_TAG, "Front refresh timeout: seq=$mVideoInitSeq, ${cameraInfoText()}, ${frontFragmentStateText()}")
        }
        mIsRefreshingPtzStream = false
    }

    /**
     * Polls free space every 5 s while a recording is active. StatFs runs on the thread pool and
     * the result is handled back on the handler, where activity is checked again because the
     * recording may have ended meanwhile.
     */
    private val recordStorageWatchRunnable = object : Runnable {
        override fun run() {
            if (!isRecordStorageWatchActive()) {
                stopRecordStorageWatch()
                return
            }
            if (mRecordStorageChecking) {
                scheduleRecordStorageWatch()
                return
            }
            mRecordStorageChecking = true
            runOnThreadPool {
                val freeBytes = getRecordFreeStorageBytes()
                Log.d(TAG, "recordStorageWatchRunnable -----run: ${freeBytes / 1024f / 1024f}")
                mHandle.post {
                    mRecordStorageChecking = false
                    if (!isRecordStorageWatchActive()) return@post
                    // A failed read returns -1, which falls outside the range, so the poll is
                    // rescheduled. For example, 80 MiB free is 83886080 bytes, which is below
                    // 104857600, so recording is stopped.
                    if (freeBytes in 0..<RECORD_LOW_STORAGE_LIMIT_BYTES) {
                        stopRecordForLowStorage(freeBytes)
                    } else {
                        scheduleRecordStorageWatch()
                    }
                }
            }
        }
    }

    /**
     * Record button entry point, which either starts or controls a recording. It does nothing
     * while mRecordBtnEnable is false, which endRecordInFrgment sets during the delayed ending of
     * the OSD.
     */
    open fun record() {
        if (!mRecordBtnEnable) {
            return
        }
        // A second press while the start dialog is showing only dismisses that dialog.
        if (recordRemindChooseDialog != null && recordRemindChooseDialog?.dialog != null && recordRemindChooseDialog!!.dialog!!.isShowing) {
            recordRemindChooseDialog?.setMyDismiss()
            Debug.e("record,rePress recordBtn!!!")
            return
        }
        // Free space is measured on the active recording's directory when there is one, otherwise
        // on the media storage root.
        val storageDir = mActiveRecordPath?.let { File(it).parent } ?: FileUtil.getMediaStorageRoot()
        val diskInfo = FileUtil.getDiskCapacity(storageDir)
        // Index 1 of the capacity result, or 0 when it is missing. Above 0.5 and below 1 only a
        // warning toast is shown (the value times 1024 appears in the text); 0.5 or less blocks
        // the action.
        var memory = diskInfo?.getOrNull(1) ?: 0f
        if (memory > 0.5f && memory < 1f) {
            BaseApplication.toast(mContext?.getString(R.string.storageRemindFirst) + memory * 1024 + mContext?.getString(R.string.storageRemindSecond))
        } else if (memory <= 0.5f) {
            BaseApplication.toast(mContext?.getString(R.string.noStorageToRecord))
            // With too little space during an active recording (state 0) the end dialog is
            // offered, and the method returns either way.
            if (VideoPreviewStateLiveData.getInstance().value?.recordState == 0) {
                endRecordRemind()
            }
            return
        }
        // State 0 is set on record begin and resume and 2 on pause, so this branch handles a
        // running or paused recording.
        if (VideoPreviewStateLiveData.getInstance().value?.recordState == 0 || VideoPreviewStateLiveData.getInstance().value?.recordState == 2) {
            if (mFragmentFront != null && VideoPreviewStateLiveData.getInstance().value?.playState != VideoPreviewStateInfo.PlayStateArgs.playFailed) {
                run {
                    val mSharedPreferences = BaseApplication.getSharedPreferences()
                    // The return inside run leaves record() itself. With the pause option off and
                    // the recording not paused, only the end dialog is offered; otherwise the
                    // pause/resume chooser opens.
                    if (!mSharedPreferences.getBoolean(SharePreferenceUtils.KEY_IS_OPEN_RECORD_PAUSE, false) && VideoPreviewStateLiveData.getInstance().value?.recordState != 2) {
                        endRecordRemind()
                        return
                    }
                }
                recordPauseChoose()
                return
            }
            // Without a player, or when playback is shown as failed, the only choice left is to
            // end the recording.
            endRecordRemind()
            return
        }
        // No recording is active: the start prompt appears unless a start is already pending or
        // the choose dialog is open. showRecordStartRemind is empty in this class.
        if (!mIsWaitRecording && (recordRemindChooseDialog == null || recordRemindChooseDialog?.dialog == null || !recordRemindChooseDialog!!.dialog!!.isShowing)) {
            if (!mIsWaitRecording) {
                showRecordStartRemind()
            }
        }
    }

    init {
        mFragmentManager = fragmentManager
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.e(TAG, "onCreate: ")
        Log.i(DIAG_TAG, "Front onCreate: baseUrl=$baseUrl, ${cameraInfoText()}, ${frontFragmentStateText()}")
        // initVideoPlay does nothing when the preferred network is not ready and no baseUrl is
        // set; onResume then tries an address lookup.
        initVideoPlay()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Must be cleared before refreshPtzStream is called, because that method returns while
        // previewStopped is true.
        previewStopped = false
        if (mFragmentFront == null) {
            // A lookup only starts when no player exists yet; a lookup result then builds the fast
            // preview.
            refreshPtzStream("resume before first preview")
        }
        Log.e(TAG, "onResume: ")
        Log.i(DIAG_TAG, "Front onResume: seq=$mVideoInitSeq, ${cameraInfoText()}, ${frontFragmentStateText()}")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        LogPlus.e(TAG, "onPause: ")
        Log.i(DIAG_TAG, "Front onPause: seq=$mVideoInitSeq, ${cameraInfoText()}, ${frontFragmentStateText()}")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Stopping the monitor also ends the refreshing window, so shouldKeepPlayStateOnStop sees
        // only the guard and the recent-success time.
        previewStopped = true
        stopRtspAddressMonitor()
        LogPlus.e(TAG, "onStop: ")
        // The play state is kept during a refresh, an internal swap, within 5 s of a success, or
        // while recording; only outside all of these is playback marked failed.
        if (shouldKeepPlayStateOnStop()) {
            Log.w(
                DIAG_TAG,
                "Front onStop: seq=$mVideoInitSeq, keep play state during recovery window, refreshing=$mIsRefreshingPtzStream, internalRefresh=$mInternalPreviewRefreshGuard, " +
                    "lastSuccessAgo=${System.currentTimeMillis() - mLastPlaySuccessTime}ms, ${frontFragmentStateText()}",
            )
        } else if (isRecordStorageWatchActive()) {
            Log.w(DIAG_TAG, "Front onStop: seq=$mVideoInitSeq, keep play state while recording, ${frontFragmentStateText()}")
        } else {
            Log.w(DIAG_TAG, "Front onStop: seq=$mVideoInitSeq, set PlayFailed, ${frontFragmentStateText()}")
            VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playFailed)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Set first, so that runnables already queued on the handler see it and exit.
        mIsStop = true
        stopRtspAddressMonitor()
        Log.w(DIAG_TAG, "Front onDestroy: seq=$mVideoInitSeq, ${cameraInfoText()}, ${frontFragmentStateText()}")
        clearFirstFrameWatchdog("destroy")
        mHandle.removeCallbacks(ptzStreamRefreshTimeoutRunnable)
        stopRecordStorageWatch()
        // The camera check is released but the field is not cleared; later init calls release it
        // again before replacing it.
        cameraCheckHelper?.release()
        if (recordPauseDialog != null) {
            recordPauseDialog?.dismiss()
            recordPauseDialog = null
        }
        if (recordRemindChooseDialog != null) {
            recordRemindChooseDialog?.dismiss()
            recordRemindChooseDialog = null
        }
        LogPlus.e(TAG, "我来了==>ondestroy: ")
        // Recording is stopped before release, and the listener is detached before the reference
        // is dropped, so no callback reaches this object afterwards.
        mFragmentFront?.stopRecord()
        mFragmentFront?.release()
        mFragmentFront?.setOnRecordOrCaptureListener(null)
        mFragmentFront = null
    }

    /**
     * True during a lookup, during the internal swap guard, or within 5 s of the last play
     * success. For example, a stop 3 s after success keeps the state, and one 6 s after success
     * does not.
     */
    private fun shouldKeepPlayStateOnStop(): Boolean {
        val now = System.currentTimeMillis()
        val justReconnected = mLastPlaySuccessTime > 0 && now - mLastPlaySuccessTime <= PLAY_SUCCESS_ON_STOP_GRACE_MS
        return mIsRefreshingPtzStream || mInternalPreviewRefreshGuard || justReconnected
    }

    /**
     * Same test as shouldKeepPlayStateOnStop but with an 8 s success window: a failure 7 s after
     * success is suppressed, and one at 9 s is reported.
     */
    private fun shouldSuppressTransientPlayFail(): Boolean {
        val now = System.currentTimeMillis()
        val justReconnected = mLastPlaySuccessTime > 0 && now - mLastPlaySuccessTime <= PLAY_FAIL_AFTER_SUCCESS_GRACE_MS
        return mIsRefreshingPtzStream || mInternalPreviewRefreshGuard || justReconnected
    }

    /**
     * Ignores reconnect requests within 15 s of a play success, then allows at most one per 15 s.
     * The request time is stored only when a request is accepted: a request at 20 s is accepted, a
     * second at 30 s is throttled.
     */
    private fun shouldAcceptPlayerReconnectRequest(): Boolean {
        val now = System.currentTimeMillis()
        val sinceSuccess = if (mLastPlaySuccessTime > 0) now - mLastPlaySuccessTime else Long.MAX_VALUE
        if (sinceSuccess <= PLAYER_RECONNECT_AFTER_SUCCESS_GRACE_MS) {
            Log.w(
                DIAG_TAG,
                "Front reStartCamera ignored after recent play success: sinceSuccess=${sinceSuccess}ms, ${frontFragmentStateText()}",
            )
            return false
        }

        val sinceLast = if (mLastPlayerReconnectRequestTime > 0) now - mLastPlayerReconnectRequestTime else Long.MAX_VALUE
        if (sinceLast <= PLAYER_RECONNECT_MIN_INTERVAL_MS) {
            Log.w(DIAG_TAG, "Front reStartCamera throttled: sinceLast=${sinceLast}ms, ${frontFragmentStateText()}")
            return false
        }

        mLastPlayerReconnectRequestTime = now
        return true
    }

    /**
     * Starts the player as soon as the address monitor yields a URL, before the camera check
     * finishes; it records kind 1 and the URL so canReuseFastPreview can later decide whether to
     * keep this player.
     */
    private fun startFastPreviewIfPossible(seq: Int) {
        if (mFragmentFront != null || mIsStop) return
        val url = resolvedRtspUrl ?: return
        mFastPreviewCameraKind = 1
        mFastPreviewUrl = url
        mFastPreviewStarted = true
        Log.w(
            DIAG_TAG,
            "Front fast preview[$seq] start before cameraCheck: previewKind=$mFastPreviewCameraKind, url=$url, ${cameraInfoText()}",
        )
        initEasyFrontFragemnt()
    }

    /**
     * True only when a fast-preview player exists and its URL equals the resolved URL, or, when
     * none is resolved, the URL CameraPlayUtil returns for cameraKind; a missing URL on either
     * side gives false.
     */
    internal fun canReuseFastPreview(cameraKind: Int): Boolean {
        if (!mFastPreviewStarted || mFragmentFront == null) return false
        val fastUrl = mFastPreviewUrl ?: return false
        val currentUrl = resolvedRtspUrl ?: CameraPlayUtil.getPtzRtspUrl(cameraKind) ?: return false
        return fastUrl == currentUrl
    }

    /**
     * A null pathIn means an automatic name in a date or task-place folder, plus a new
     * CapturePicture and, later, the remind dialogs. A given pathIn is used exactly as passed and
     * skips both.
     */
    open fun capture(pathIn: String?, isShowRemind: Boolean = true) {
        Log.d(TAG, "captureTake: $pathIn")
        mPathIn = pathIn
        mShowRemindAfterCapture = isShowRemind

        // The date folder uses the device locale, for example "2024-05-01/"; when the naming type
        // is 1 and the task place is not empty, the bare task place replaces it.
        val subPath = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) + "/"
        var addition = subPath
        //  文件夹名字是否为 航点名，获取航点名，为空则使用日期
        if (SharePreferenceUtils.getFileSubDirNameType() == 1) {
            val taskPlace = mVideoInfo?.recordTaskInfo?.task_place
            if (!TextUtils.isEmpty(taskPlace)) {
                addition = taskPlace!!
            }
        }
        val mediaSavePath: String = FileUtil.getMediaSavePath()
        // The directory is created before the player check, so it can exist even when the capture
        // is refused.
        val realMediaSavePath = FileUtil.checkMkdirPicDir(mediaSavePath + OutInterface.CAPTURE_PATH_NAME + addition)
        if (mFragmentFront == null) {
            Debug.e("yyyyy ！")
            Log.e(TAG, "captureTake: 前置播放器尚未初始化 $mFragmentFront")
            return
        }
        //==========采用pathIn,而非getcapturePath方案====
        val storageDir = pathIn?.let { File(it).parent } ?: realMediaSavePath.absolutePath
        val diskInfo = FileUtil.getDiskCapacity(storageDir)
        val memory = diskInfo?.getOrNull(1) ?: 0f
        if (memory > 0.5f && memory < 1f) {
            BaseApplication.toast(mContext?.getString(R.string.storageRemindFirst) + memory * 1024 + mContext?.getString(R.string.storageRemindSecond))
        } else if (memory <= 0.15f) {
            BaseApplication.toast(mContext?.getString(R.string.noStorageToCapture))
            return
        }
        // The auto-name is the directory path followed by getCapturePath's "/name.jpg".
        val picName = if (pathIn == null) File(realMediaSavePath.path).path + getCapturePath() else pathIn
        if (pathIn == null) {
            mCapturePicture = CapturePicture()
            mCapturePicture?.setTimestamp(
                if (VideoPreviewStateLiveData.getInstance().value != null) VideoPreviewStateLiveData.getInstance().value!!.recordTimeNum.toString() else "0"
            )
        }
        Log.d(TAG, "captureTake: captureTake00000")
        doCaptureOperate(picName)
    }

    /**
     * The result comes back asynchronously through the listener's onCaptureDone with the written
     * path.
     */
    open fun doCaptureOperate(picName: String) {
        Log.d(TAG, "captureTake: captureTake $mFragmentFront")
        Log.i(DIAG_TAG, "Front capture request[$mVideoInitSeq]: path=$picName, ${frontFragmentStateText()}")
        mFragmentFront?.takePicture(picName)
    }

    /**
     * Builds "/" plus the task-based record name plus ".jpg", with every newline removed, so the
     * name "a\nb" gives "/ab.jpg".
     */
    open fun getCapturePath(): String {
        var fileName = RecordFileNameUtil.getRecorFileName(mRecordTaskInfo)
        fileName = "/$fileName"
        fileName += ".jpg"
        while (fileName.contains("\n")) {
            fileName = fileName.replace("\n".toRegex(), "")
        }
        return fileName
    }

    /**
     * Copies the task info and both OSD text arrays into the global OsdEngin before recording
     * starts, so the overlay can draw them.
     */
    open fun setOsdAndDeposition() {
        OsdEngin.recordTaskInfo = mRecordTaskInfo
        OsdEngin.osdHeadStrArr = mHeadArray
        OsdEngin.osdNormalStrArr = mNormalArray
    }

    /**
     * Prepares OSD state and a new VideoInfo, builds the target path and asks the player to record
     * on the thread pool. The recording counts as started only when onRecordBegin arrives.
     */
    @SuppressLint("SimpleDateFormat")
    open fun startRecordInFragment() {
        Log.e(TAG, "startRecordInFragment: 000000000000000000000000000000000" )
        OsdEngin.recordState = 1
        if (mRecordTaskInfo != null) {
            setOsdAndDeposition()
        }
        mVideoInfo = VideoInfo()
        mVideoInfo?.setRecordTaskInfo(mRecordTaskInfo)
        // Preference value 1 chooses .avi; any other value chooses .mp4.
        val fileFormat = (if (SharePreferenceUtils.getRecordFileFormat() == 1) ".avi" else ".mp4")
        var addition = SimpleDateFormat("yyyy-MM-dd").format(Date()) + "/"
        val fileSubDirNameType = SharePreferenceUtils.getFileSubDirNameType()
        //  文件夹名字是否为 航点名，获取航点名
        if (fileSubDirNameType == 1) {
            val taskPlace = mVideoInfo?.recordTaskInfo?.task_place
            if (!TextUtils.isEmpty(taskPlace)) {     //  为空则使用日期
                // The "00" fallback applies only if task_place turns null between the emptiness
                // check and this read.
                addition = mVideoInfo?.recordTaskInfo?.task_place ?: "00"
            }
        }
        val mediaSavePath: String = FileUtil.getMediaSavePath()
        // The video directory is created before the player check, as in capture.
        val realMediaSavePath = FileUtil.checkMkdirVideoDir(mediaSavePath + OutInterface.RECORD_PATH_NAME + addition)
        if (mFragmentFront == null) {
            Debug.e("yyyyy 前置播放器尚未初始化！")
            return
        }
        var srcName = getRecordPath()
        Log.d(TAG, "startRecordInFragment: 111111111111111111111111" )
        // Name model 2 lets the user edit the name in a dialog; recording begins only when the
        // dialog is confirmed, and cancelling starts nothing.
        if (SharePreferenceUtils.getFileNameModel() == 2) {
            val dialog =
                DefaultFileNameDialog.getInstance(mContext?.getString(R.string.defaultRecordFileName), srcName, null, null, realMediaSavePath.absolutePath, fileFormat)
            dialog.setOnCancelSureListener(object : OnCancelSureListener {
                override fun cancel() {}
                override fun sure(o: Any?) {
                    val filePath = File(realMediaSavePath.path).path + "/" + o + fileFormat
                    Debug.e("录像路径： $filePath")
                    runOnThreadPool { mFragmentFront?.recordAction(filePath, true) }
                }
            })
            FragmentUtil.showDialogFragment(mFragmentManager, dialog, "DefaultFileNameDialog")
            return
        }
        // The counter is read, stored as fileNo + 1, then used in the name.
        if (SharePreferenceUtils.getFileNameModel() == 1) {
            val fileNo = SharePreferenceUtils.getVideoFileNo()
            SharePreferenceUtils.setVideoFileNo(fileNo + 1)
            // For example, a counter of 7 gives "07-" followed by the base name, and the stored
            // counter becomes 8.
            srcName = "${getCountName(fileNo, isVideo = true)}-$srcName"
        }
        // For example, "/media/rec/2024-05-01/name.mp4"; the folder part comes from the directory
        // created above.
        val filePath = File(realMediaSavePath.path).path + "/" + srcName + fileFormat
        Debug.e("录像路径： $filePath")
        runOnThreadPool {
            Log.d(TAG, "startRecordInFragment: $filePath,${mFragmentFront}")
            mFragmentFront?.recordAction(filePath, true)
        }
    }

    /**
     * Task-based record name with every newline removed, without directory or extension.
     */
    fun getRecordPath(): String {
        var timeString = RecordFileNameUtil.getRecorFileName(mRecordTaskInfo)
        while (timeString.contains("\n")) {
            timeString = timeString!!.replace("\n".toRegex(), "")
        }
        return timeString
    }

    /**
     * Two-digit padding applies to 0 through 9 (7 becomes "07"); 10000 gives "00" and resets the
     * stored counter of that kind to 1; any other value is used as is, for example 123.
     */
    fun getCountName(count: Int, isVideo: Boolean): String {
        if (count == 10000) {
            if (isVideo) {
                SharePreferenceUtils.setVideoFileNo(1)
            } else {
                SharePreferenceUtils.setPicFileNo(1)
            }
            return "00"
        } else if (count < 10) {
            return "0$count"
        }
        return count.toString()
    }

    /**
     * A manual pause clears the auto-interrupt flag and sets state 2, so the stream-recovery path
     * will not resume the recording on its own.
     */
    fun recordPause() {
        clearAutoRecordInterrupt("manual pause")
        mFragmentFront?.recordPause()
        VideoPreviewStateLiveData.getInstance().setRecordStateKeepTime(2)
    }

    fun recordResume() {
        clearAutoRecordInterrupt("manual resume")
        mFragmentFront?.recordResume()
        VideoPreviewStateLiveData.getInstance().setRecordStateKeepTime(0)
    }

    private var recordPauseDialog: RemindChooseDialog? = null
    /**
     * A paused recording (state 2) is resumed at once. Otherwise a chooser opens: confirm pauses
     * and sets state 2, and the other button ends the recording.
     */
    fun recordPauseChoose() {
        if (VideoPreviewStateLiveData.getInstance().value?.recordState == 2) {
            clearAutoRecordInterrupt("manual choose resume")
            if (mFragmentFront != null) {
                mFragmentFront?.recordResume()
            }
            VideoPreviewStateLiveData.getInstance().setRecordStateKeepTime(0)
        } else {
            recordPauseDialog = RemindChooseDialog.getInstance(mContext?.getString(R.string.pleaseChoose), "", mContext?.getString(R.string.pauseRecord), mContext?.getString(R.string.endRecord))
            recordPauseDialog?.setOnCancelSureListener(object : OnCancelSureListener {
                override fun sure(any: Any?) {
                    clearAutoRecordInterrupt("manual choose pause")
                    mFragmentFront?.recordPause()
                    VideoPreviewStateLiveData.getInstance().setRecordStateKeepTime(2)
                }

                override fun cancel() {
                    endRecordInFrgment(true)
                }
            })
            FragmentUtil.showDialogFragment(mFragmentManager, recordPauseDialog, "RemindChooseDialog")
        }
    }

    /**
     * Confirming sets state 1 before the end request, so isRecordStorageWatchActive turns false
     * unless the fragment still reports recording.
     */
    open fun endRecordRemind() {
        val remindChooseDialog = RemindChooseDialog.getInstance(mContext?.getString(R.string.remind), mContext?.getString(R.string.endRecordNeed), mContext?.getString(R.string.endRecord), mContext?.getString(R.string.cancel))
        remindChooseDialog.setOnCancelSureListener(object : OnCancelSureListener {
            override fun sure(any: Any?) {
                VideoPreviewStateLiveData.getInstance().setRecordStateChange(1)
                endRecordInFrgment(true)
            }

            override fun cancel() {
            }
        })

        FragmentUtil.showDialogFragment(mFragmentManager, remindChooseDialog, "RemindChooseDialog")


    }

    /**
     * With a nonzero OSD ending time, recording stops that many seconds later so the end OSD can
     * show, and the record button stays disabled until then; for example 3 gives 3000 ms. OSD
     * model 2 with an empty custom list ("" or "[]") uses a 0 ms delay, which is still posted.
     */
    fun endRecordInFrgment(isReback: Boolean) {
        if (OsdEngin.recordEndingTime != 0) {
            mRecordBtnEnable = false
            OsdEngin.recordState = 2
            var time = OsdEngin.recordEndingTime * 1000L
            if (SharePreferenceUtils.getOsdModel() == 2) {
                if (TextUtils.isEmpty(OsdEngin.osdCustomListDataRecordEnd) || OsdEngin.osdCustomListDataRecordEnd == "[]") {
                    time = 0L
                }
            }
            mHandle.postDelayed({
                // recordAction with a null path stops the recording; the result comes back through
                // onRecordDone.
                runOnThreadPool { mFragmentFront?.recordAction(null, isReback) }
                mRecordBtnEnable = true
            }, time)
        } else {
            runOnThreadPool { mFragmentFront?.recordAction(null, isReback) }
        }
    }

    /**
     * Tells the player the fps and URL of the detected source so that recordings match them; the
     * fps comes from sourceFpsForCameraKind.
     */
    internal fun applyDetectedRecordingSource(cameraKind: Int, sourceUrl: String?) {
        val sourceFps = sourceFpsForCameraKind(cameraKind)
        mFragmentFront?.updateRecordingSource(sourceFps, sourceUrl)
        Log.i(
            DIAG_TAG,
            "Front apply detected recording source: cameraKind=$cameraKind, sourceFps=$sourceFps, url=$sourceUrl, ${frontFragmentStateText()}",
        )
    }


    /**
     * Only creates the helper; showPlayFragment mounts it. The source fps comes from the camera
     * kind currently published (-1, and so 25, when none), and the stored PTZ cache time
     * multiplied by 50 is passed as one argument.
     */
    protected open fun initPullRtspFragment(rtspStr: String) {
        Log.d(TAG, "initPullRtspFragment: 00000000000000000000=================")
        Log.i(DIAG_TAG, "Front initPullRtspFragment[$mVideoInitSeq] start: url=$rtspStr, ${cameraInfoText()}, osdModel=${SharePreferenceUtils.getOsdModel()}")
        val cameraKind = CameraInfoLiveData.getInstance().value?.typeNum ?: -1
        val sourceFps = sourceFpsForCameraKind(cameraKind)
        val bufferTime = SharePreferenceUtils.getPtzPushCacheTime()
        mFragmentFront = DaPlayPullWithOsdFragmentHelper(rtspStr, true, true, 0, sourceFps, SharePreferenceUtils.getPtzCacheTime() * 50, true, false, SharePreferenceUtils.getDnHardwareDecodingState())
        Log.i(DIAG_TAG, "Front initPullRtspFragment[$mVideoInitSeq] helper created: fps=$sourceFps, bufTime=$bufferTime, " + "hwDecode=${SharePreferenceUtils.getDnHardwareDecodingState()}, ${frontFragmentStateText()}")
    }


    /**
     * Builds and mounts the player, attaches the listener that drives all recording, capture and
     * playback state here, then arms the first-frame watchdog.
     */
    open fun initEasyFrontFragemnt() {
        if (mNetworkPolicyChanging) return

        Log.i(DIAG_TAG, "Front initEasyFrontFragemnt[$mVideoInitSeq] start: ${cameraInfoText()}, ${frontFragmentStateText()}")
        LogThreadUtil.writeRunLogOnThread("摄像头开始预览")
        LogPlus.e("前视fragment对象===" + (mFragmentFront == null))
        initPlayFragment()
        Log.i(DIAG_TAG, "Front initEasyFrontFragemnt[$mVideoInitSeq] after initPlayFragment: ${frontFragmentStateText()}")
        showPlayFragment()
        Log.i(DIAG_TAG, "Front initEasyFrontFragemnt[$mVideoInitSeq] after showPlayFragment: ${frontFragmentStateText()}")
        mFragmentFront?.setOnRecordOrCaptureListener(object : OnRecordOrCaptureListener {
            override fun onRecordBegin(filePath: String?) {
                mHandle.post { stopRtspAddressMonitor() }
                Log.i(DIAG_TAG, "Front onRecordBegin[$mVideoInitSeq]: path=$filePath")
                // A recovery segment keeps the running path, duration base and timer totals, so it
                // skips the new-recording reset below.
                if (handleAutoRecoverRecordBegin(filePath)) return
                clearAutoRecordInterrupt("record begin")
                mActiveRecordPath = filePath
                mPendingAutoRecoverRecordPath = null
                // A new recording starts from zero: no duration base, segment numbering at 2, and
                // timer-based counting until the recorder reports a duration.
                mRecorderDurationBaseSec = 0L
                mAutoRecoverRecordSegmentIndex = RECORD_RECOVERY_SEGMENT_START_INDEX
                useRecorderDuration = false
                recordTime = 0
                VideoPreviewStateLiveData.getInstance().setRecordStateChange(0)
                OsdEngin.recordFilePath = filePath
                mIsWaitRecording = false
                // mVideoInfo is created by startRecordInFragment before recordAction is called.
                mVideoInfo!!.setVideoFilename(filePath)
                VideoPreviewStateLiveData.getInstance().setRecordHeadData(mVideoInfo)
                afterRecordBegin(filePath)
                mHandle.post { BaseApplication.toast(mContext?.getString(R.string.recordStart)) }
                // The timer starts counting at 1 s; the storage watch runs its first check
                // immediately.
                initRecordTimer()
                startRecordStorageWatch()
            }

            override fun onRecordDone() {
                Log.i(DIAG_TAG, "Front onRecordDone[$mVideoInitSeq]: ${frontFragmentStateText()}")
                clearAutoRecordInterrupt("record done")
                mActiveRecordPath = null
                mPendingAutoRecoverRecordPath = null
                mRecorderDurationBaseSec = 0L
                mAutoRecoverRecordSegmentIndex = RECORD_RECOVERY_SEGMENT_START_INDEX
                mRecordStartTime = 0L
                OsdEngin.recordState = 0
                stopRecordStorageWatch()
                mAutoStoppingForLowStorage = false
                stopRecordTimer()
                Debug.e("记录录像信息到xml文件： $mVideoInfo")
                // The info is taken before the field is cleared, so the background work below
                // still has the finished recording while a new one can begin.
                val doneVideoInfo = mVideoInfo
                mVideoInfo = null
                if (doneVideoInfo != null) {
                    runOnThreadPool {
                        val videoInfo = doneVideoInfo
                        val videoPath = videoInfo.videoFilename ?: return@runOnThreadPool
                        // The file with the ".rps1" suffix and the video itself are registered
                        // with the media library.
                        FileUtil.updateSystemLibFile(FileUtil.replacePostFix(videoInfo.videoFilename, ".rps1"))
                        FileUtil.updateSystemLibFile(videoInfo.videoFilename)
                        // Registers the committed segments returned by the finder, except the
                        // first one in the list.
                        RecordingSegmentFileFinder
                            .findCommittedSegments(File(videoPath))
                            .drop(1)
                            .forEach { FileUtil.updateSystemLibFile(it.absolutePath) }
                        if (videoInfo.recordTaskInfo != null) {
                            FileUtil.updateSystemLibFile(FileUtil.replacePostFix(videoInfo.videoFilename, ".xml"))
                            FileUtil.updateSystemLibFile(videoInfo.videoFilename)
                            // Task details are saved to the database only when the recording had a
                            // task; a DbException is only logged.
                            val taskRemberInfo = getTaskRememberInfo(videoInfo.recordTaskInfo!!, videoInfo.videoFilename)
                            try {
                                DbHelper.getDbUtils().save(taskRemberInfo)
                                Log.e("AAA", "save TaskRmemberInfo success!!! run: ")
                            } catch (e: DbException) {
                                e.printStackTrace()
                                Log.e("AAA", "save TaskRmemberInfo failed!!! run: $e")
                            }
                        }
                    }
                }
                // mVideoInfo is already null here, so the head data that is published is cleared.
                VideoPreviewStateLiveData.getInstance().setRecordHeadData(mVideoInfo)
                mRecordTaskInfo = null
                mHeadArray = null
                mNormalArray = null
            }

            override fun onRecordSegmentFinalized(filePath: String?) {
                // Null or blank paths are ignored; each finalized segment is registered on the
                // thread pool.
                if (filePath.isNullOrBlank()) return
                Log.i(DIAG_TAG, "Front record segment finalized[$mVideoInitSeq]: path=$filePath")
                runOnThreadPool { FileUtil.updateSystemLibFile(filePath) }
            }

            override fun onCaptureDone(filePath: String?) {
                Log.d(TAG, "captureTake-----onCaptureDone: " + mShowRemindAfterCapture + "," + mPathIn)
                Log.i(DIAG_TAG, "Front onCaptureDone[$mVideoInitSeq]: path=$filePath, showRemind=$mShowRemindAfterCapture, pathIn=$mPathIn")
                // Both values are read once at the start, so a capture that starts later cannot
                // change how this one is handled.
                val pathIn = mPathIn
                val showRemindAfterCapture = mShowRemindAfterCapture
                // Only an existing regular file of at least 1024 bytes counts as valid; for
                // anything else a failure toast is shown and afterCaptureDone receives null.
                val validCapturePath = filePath?.takeIf { isValidCaptureFile(it) }
                if (validCapturePath == null) {
                    Log.w(DIAG_TAG, "Front capture invalid[$mVideoInitSeq]: path=$filePath, ${captureFileText(filePath)}")
                    BaseApplication.toast("截图失败，请确认视频画面稳定后重试")
                    afterCaptureDone(null)
                    return
                }
                afterCaptureDone(validCapturePath)
                // Pictures under CustomOsdPicUtil.basePath are handed to that utility; only
                // auto-named captures with the remind flag set open the rename or edit dialogs.
                if (validCapturePath.contains(CustomOsdPicUtil.basePath)) {
                    CustomOsdPicUtil.addPicture(validCapturePath)
                } else if (pathIn == null && showRemindAfterCapture) {
                    showCapture(validCapturePath)
                }
            }

            override fun onPlaySuccess(width: Int, height: Int) {
                Log.i(
                    DIAG_TAG,
                    "Front onPlaySuccess[$mVideoInitSeq]: size=${width}x$height, beforeReady=$mRecordVideoReady, ${cameraInfoText()}, ${frontFragmentStateText()}",
                )
                // Stored before the flags are cleared, so the stop and play-fail grace windows
                // start from this success.
                mLastPlaySuccessTime = System.currentTimeMillis()
                finishPtzStreamRefresh()
                clearInternalPreviewRefreshGuard("play success")
                mHandle.removeCallbacks(videoReConnRunn)
                MqttDeviceHelper.getInstance().sendCameraInfoTopic()
                // Width and height go to both AppEngin and CameraInfoLiveData before the success
                // state is published.
                mRecordVideoReady = true
                LogThreadUtil.writeRunLogOnThread("Camera1 play success!!! start---")
                AppEngin.VIDEO_WIDTH = width
                AppEngin.VIDEO_HEIGHT = height
                CameraInfoLiveData.getInstance().setVideoWH(width, height)
                VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playSuccess)
                LogThreadUtil.writeRunLogOnThread("Camera1 play success!!! end***---")
            }

            override fun onPlayFail(code: Int) {
                // A refresh is tried first; it returns by itself while recording, while a monitor
                // is active or after stop.
                refreshPtzStream("play fail code=$code")
                Log.w(DIAG_TAG, "Front onPlayFail[$mVideoInitSeq]: code=$code, ${cameraInfoText()}, ${frontFragmentStateText()}")
                // The watchdog is armed only when no recording is running and no watchdog is
                // pending (the call does not force).
                if (mFragmentFront?.isRecording != true) {
                    scheduleFirstFrameWatchdog("play fail code=$code")
                }
                // Inside a recovery window only the log is written: recording stays unpaused and
                // no failure is published. For example, a failure 3 s after success is suppressed.
                if (shouldSuppressTransientPlayFail()) {
                    Log.w(
                        DIAG_TAG,
                        "Front onPlayFail[$mVideoInitSeq] suppressed during recovery window: code=$code, refreshing=$mIsRefreshingPtzStream, " +
                            "internalRefresh=$mInternalPreviewRefreshGuard, " +
                            "lastSuccessAgo=${System.currentTimeMillis() - mLastPlaySuccessTime}ms",
                    )
                    return
                }
                pauseRecordForStreamInterrupt("play fail code=$code")
                VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playFailed)
            }

            override fun onGetingH264(data: ByteArray?, length: Int) {
            }

            // Heartbeat from the player. The default checkFrontCamNeedRestart lets one through
            // every 5 s, and each one re-arms the 15 s no-video runnable.
            override fun playSpeed(speen: Int) {
                mCurrentH264Time = System.currentTimeMillis()
                if (checkFrontCamNeedRestart(speen)) {
                    Log.i(DIAG_TAG, "Front playSpeed[${mVideoInitSeq}]: kbps=$speen, schedule no-video watchdog, state=${VideoPreviewStateLiveData.getInstance().value?.playState}")

                    mLastRememberCodeTime = System.currentTimeMillis()
                    mHandle.removeCallbacks(videoReConnRunn)
                    mHandle.postDelayed(videoReConnRunn, 15000)
                    // A positive rate while playback is shown as failed turns the state back to
                    // success.
                    if (speen > 0 && VideoPreviewStateLiveData.getInstance().value != null && VideoPreviewStateLiveData.getInstance().value!!.playState == VideoPreviewStateInfo.PlayStateArgs.playFailed) {
                        VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playSuccess)
                    }
                }
                if (mHasRenderedFrameForCurrentInit) {
                    clearFirstFrameWatchdog("h264 heartbeat after rendered frame")
                }
                // Every heartbeat, including those filtered above, gives an auto-paused or
                // unexpectedly stopped recording a chance to resume.
                resumeRecordAfterStreamRecovered("h264 heartbeat")
            }

            // Reconnect requests from the player pass the grace and throttle checks first; a fixed
            // baseUrl turns the restart into a refreshPtzStream call that returns at once.
            override fun reStartCamera() {
                Log.w(DIAG_TAG, "Front reStartCamera[$mVideoInitSeq]: ${cameraInfoText()}, ${frontFragmentStateText()}")
                if (!shouldAcceptPlayerReconnectRequest()) {
                    return
                }
                restartCameraSession("player reconnect")
            }

            // Treated as the first rendered frame: it sets the success time and the rendered flag,
            // cancels the watchdogs and the guard, and may resume recording.
            override fun recordContinue() {
                mHandle.post { stopRtspAddressMonitor() }
                mLastPlaySuccessTime = System.currentTimeMillis()
                mHasRenderedFrameForCurrentInit = true
                clearFirstFrameWatchdog("first frame rendered")
                clearInternalPreviewRefreshGuard("record continue")
                mHandle.removeCallbacks(videoReConnRunn)
                VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playSuccess)
                Log.i(DIAG_TAG, "Front recordContinue[$mVideoInitSeq]: clear no-video watchdog, ${frontFragmentStateText()}")
                resumeRecordAfterStreamRecovered("first frame rendered")
            }

            // The recorder reports seconds for the current segment; adding the base from earlier
            // segments keeps a continuous total. For example, base 120 and time 5 give 125; if the
            // timer already shows 130, the value is skipped until the recorder catches up.
            override fun curRecordtime(time: Long) {
                Log.i(DIAG_TAG, "Front curRecordtime[$mVideoInitSeq]: time=$time, state=${VideoPreviewStateLiveData.getInstance().value?.recordState}")
                val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
                // Only state 0 or 2 is accepted, so reports that arrive after the end do not
                // overwrite the reset time.
                if (recordState != 0 && recordState != 2) return
                val recorderDuration = mRecorderDurationBaseSec + time
                if (recorderDuration <= 0L) {
                    Log.i(
                        DIAG_TAG,
                        "Front curRecordtime ignored zero[$mVideoInitSeq]: time=$time, base=$mRecorderDurationBaseSec, current=$recordTime",
                    )
                    return
                }
                if (recorderDuration < recordTime) {
                    Log.i(
                        DIAG_TAG,
                        "Front curRecordtime wait catch up[$mVideoInitSeq]: time=$time, base=$mRecorderDurationBaseSec, adjusted=$recorderDuration, current=$recordTime",
                    )
                    return
                }
                useRecorderDuration = true
                recordTime = recorderDuration
                VideoPreviewStateLiveData.getInstance().setRecordTimeChange(recordTime)
            }
        })
        // force replaces a watchdog that is still pending with one tied to the current init
        // sequence.
        scheduleFirstFrameWatchdog("player fragment ready", force = true)

    }

    open fun initPlayFragment() {
        // playbackRtspUrl also records this URL as the playing one.
        var url = playbackRtspUrl()
        Log.i(DIAG_TAG, "Front initPlayFragment[$mVideoInitSeq]: url=$url, osdModel=${SharePreferenceUtils.getOsdModel()}, appCameraKind=${BaseApplication.context().isbIsCameraHk()}, ${cameraInfoText()}")
        // Each of the three branches calls initPullRtspFragment with the same URL; camera type 8
        // also stores OSD model 1 when neither model 1 nor 2 is set.
        if (SharePreferenceUtils.getOsdModel() == 1 || SharePreferenceUtils.getOsdModel() == 2 || BaseApplication.context().isbIsCameraHk() == 5) {
            Log.d(TAG, "000initPlayFragment: ---------------")
            Log.i(DIAG_TAG, "Front initPlayFragment[$mVideoInitSeq] branch=player/custom/aj")
            initPullRtspFragment(url)
        } else {
            val cameraKind = CameraInfoLiveData.getInstance().value
            if (cameraKind?.typeNum == 8 ) {
                Log.i(DIAG_TAG, "Front initPlayFragment[$mVideoInitSeq] branch=hxsx force PlayerModel")
                SharePreferenceUtils.setOsdModel(1)
                initPullRtspFragment(url)
            } else {
                Log.d(TAG, "initPlayFragment: =============0000====================")
                Log.i(DIAG_TAG, "Front initPlayFragment[$mVideoInitSeq] branch=default pull")
                initPullRtspFragment(url)
            }
        }
    }

    /**
     * @Description: 检测视频连接是否正常，外部可重写该方法
     */
    open fun checkFrontCamNeedRestart(kbpsNum: Int): Boolean {
        // playSpeed refreshes mLastRememberCodeTime whenever this returns true, so heartbeats are
        // sampled at least 5 s apart.
        return System.currentTimeMillis() - mLastRememberCodeTime >= 5000
    }

    protected open fun showPlayFragment() {
        // Whatever the container holds is removed first, including a fragment left from an earlier
        // instance.
        val oldFragment = mFragmentManager?.findFragmentById(R.id.fl_frontCameraFragementContainer)
        Log.i(
            DIAG_TAG,
            "Front showPlayFragment[$mVideoInitSeq] start: oldFragment=${oldFragment?.javaClass?.simpleName}, oldAdded=${oldFragment?.isAdded}, ${frontFragmentStateText()}",
        )
        if (oldFragment != null) {
            // The guard is set before removal, so stop and fail events caused by the removal are
            // treated as transient for 8 s.
            markInternalPreviewRefresh("replace play fragment")
            Log.i(DIAG_TAG, "Front showPlayFragment[$mVideoInitSeq] remove old fragment: ${oldFragment.javaClass.simpleName}")
            (oldFragment as? GarnelioOsdPlayerFragment)?.release()
            // commitNow runs synchronously, so the container is empty when the add below runs.
            mFragmentManager?.beginTransaction()?.remove(oldFragment)?.commitNowAllowingStateLoss()
        }
        if (mFragmentFront != null) {
            Log.i(DIAG_TAG, "Front showPlayFragment[$mVideoInitSeq] add new fragment: ${mFragmentFront?.fragment?.javaClass?.simpleName}")
            mFragmentManager?.beginTransaction()?.apply {
                add(R.id.fl_frontCameraFragementContainer, mFragmentFront!!.fragment)
            }?.commitNowAllowingStateLoss()
            Log.i(DIAG_TAG, "Front showPlayFragment[$mVideoInitSeq] add committed: ${frontFragmentStateText()}")
        } else {
            Log.w(DIAG_TAG, "Front showPlayFragment[$mVideoInitSeq] skipped: mFragmentFront is null")
        }
    }

    /**
     * Any earlier timer is cancelled so only one counts. The task runs on the Timer's own thread
     * every second, starting after 1 s.
     */
    private fun initRecordTimer() {
        if (recordTimerTask != null) {
            recordTimerTask!!.cancel()
        }
        if (recordTimer != null) {
            recordTimer!!.cancel()
        }
        recordTimer = Timer()
        recordTimerTask = object : TimerTask() {
            override fun run() {
                if (useRecorderDuration) {
                    return
                }
                // A paused recording does not count, but the current time is still published every
                // tick.
                val isNotPaused = !(mFragmentFront?.isReocrdPause ?: false)
                var isRecordTimeRefresh = false
                // If heartbeats stop, counting continues for 3 more ticks and then freezes until a
                // heartbeat arrives; for example, heartbeats stopping at 40 s leave the time at
                // 43.
                if (mLastH264Time == mCurrentH264Time) {
                    // 码流未更新时最多继续计时 3 次
                    if (mH264TimeSameCount < 3) {
                        mH264TimeSameCount++
                        isRecordTimeRefresh = isNotPaused
                    }
                } else {
                    mH264TimeSameCount = 0
                    isRecordTimeRefresh = isNotPaused
                }
                if (isRecordTimeRefresh) {
                    recordTime++
                }
                mLastH264Time = mCurrentH264Time
                VideoPreviewStateLiveData.getInstance().setRecordTimeChange(recordTime)
            }
        }
        recordTimer?.schedule(recordTimerTask, 1000, 1000)
    }

    /**
     * Cancels the timer and resets every per-recording field, including the recovery segment
     * state, then publishes state 1; onRecordDone calls it.
     */
    fun stopRecordTimer() {
        if (recordTimerTask != null) {
            recordTimerTask!!.cancel()
        }
        if (recordTimer != null) {
            recordTimer!!.cancel()
        }
        stopRecordStorageWatch()
        mActiveRecordPath = null
        mPendingAutoRecoverRecordPath = null
        mRecorderDurationBaseSec = 0L
        mAutoRecoverRecordSegmentIndex = RECORD_RECOVERY_SEGMENT_START_INDEX
        recordTime = 0
        useRecorderDuration = false
        VideoPreviewStateLiveData.getInstance().setRecordStateChange(1)
    }

    /**
     * Copies the task fields and adds the recording path and the current time from TimeUtil.
     */
    private fun getTaskRememberInfo(taskInfo: RecordTaskInfo, recordPath: String): TaskRmemberInfo {
        val time1 = TimeUtil.timeDate
        return TaskRmemberInfo(
            taskInfo.id, taskInfo.task_num, taskInfo.task_name, taskInfo.task_place, taskInfo.task_wellStart, taskInfo.task_wellEnd, taskInfo.task_direction,
            taskInfo.task_pipeKind, taskInfo.task_meterials, taskInfo.task_pipeRadius, taskInfo.task_unit,
            taskInfo.task_inspector, taskInfo.placeImportance, taskInfo.soilInfluence,
            taskInfo.pipeLength, taskInfo.startWellDepth, taskInfo.endWellDepth, recordPath, time1
        )
    }

    /**
     * Detaches the player fragment only when it is added; a transaction exception is logged, and
     * the helper itself is not released here.
     */
    open fun removeFrontCamera() {
        if (mFragmentFront != null) {
            if (mFragmentFront!!.fragment.isAdded) {
                try {
                    mFragmentManager!!.beginTransaction().remove(mFragmentFront!!.fragment)
                        .commitNowAllowingStateLoss()
                } catch (e: Exception) {
                    Debug.e("remove back camera fragment error:$e")
                }
            }
        }
    }

    /**
     * Only logs when the flag was actually set.
     */
    private fun clearAutoRecordInterrupt(reason: String) {
        if (!mIsRecordInterrupt) return
        mIsRecordInterrupt = false
        Log.i(DIAG_TAG, "Front clear auto record interrupt: reason=$reason, ${frontFragmentStateText()}")
    }

    /**
     * Does nothing while recording. Otherwise it bumps the sequence so queued monitor results and
     * the watchdog are ignored, rebinds the camera control, then releases and detaches the player.
     */
    fun suspendForNetworkPolicyChange() {
        if (mFragmentFront?.isRecording == true) return

        mNetworkPolicyChanging = true
        mVideoInitSeq++
        stopRtspAddressMonitor()
        finishPtzStreamRefresh()
        clearFirstFrameWatchdog("network policy change")
        mHandle.removeCallbacks(videoReConnRunn)

        cameraCheckHelper?.release()
        cameraCheckHelper = null
        AllCameraControl.getInstance().beginCameraRebind("network policy change")
        Ptz3zConnHelper.releaseIfInitialized()

        mFragmentFront?.setOnRecordOrCaptureListener(null)
        releaseFrontFragmentForInternalRefresh("network policy change")
        removeFrontCamera()
        mFragmentFront = null
    }

    /**
     * Only clears the flag; the preview comes back through a later initVideoPlay or
     * restartFrontFragment.
     */
    fun resumeAfterNetworkPolicyChange() {
        mNetworkPolicyChanging = false
    }

    open fun restartFrontFragment() {
        if (mNetworkPolicyChanging) return
        // The guard is set before the player is torn down, so the resulting failure and stop
        // events count as transient.
        markInternalPreviewRefresh("restart front fragment")
        AjHelper.getInstance().clearUid()
        // Fast-preview state is reset, so canReuseFastPreview returns false for the rebuilt
        // session.
        mFastPreviewStarted = false
        mFastPreviewCameraKind = -1
        mFastPreviewUrl = null
        if (mFragmentFront != null) {
            mFragmentFront?.setOnRecordOrCaptureListener(null)
            releaseFrontFragmentForInternalRefresh("restart front fragment")
            removeFrontCamera()
            mFragmentFront = null
        }
        //====重新启动loop
        initVideoPlay()
    }

    /**
     * Release errors are caught and logged, so callers still detach the fragment and clear the
     * reference.
     */
    private fun releaseFrontFragmentForInternalRefresh(reason: String) {
        val helper = mFragmentFront ?: return
        Log.w(DIAG_TAG, "Front release old player before internal refresh: reason=$reason, ${frontFragmentStateText()}")
        try {
            helper.release()
        } catch (e: Exception) {
            Log.e(TAG, "release old front player failed: reason=$reason", e)
            Log.e(DIAG_TAG, "Front release old player failed: reason=$reason, ${e.message}")
        }
    }

    /**
     * With baseUrl set this goes to refreshPtzStream, which returns at once in that mode;
     * otherwise the whole detection and player setup is redone through initVideoPlay.
     */
    private fun restartCameraSession(reason: String) {
        if (baseUrl != null) {
            refreshPtzStream(reason)
            return
        }
        Log.i(DIAG_TAG, "Front restart camera session: reason=$reason, seq=$mVideoInitSeq")
        initVideoPlay()
    }

    /**
     * Calls from another thread are reposted to the main looper. Only a running, unpaused
     * recording in state 0 that is not already interrupted is paused; the state stays 0 so
     * recovery can resume it.
     */
    private fun pauseRecordForStreamInterrupt(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandle.post { pauseRecordForStreamInterrupt(reason) }
            return
        }

        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        val fragment = mFragmentFront
        if (fragment == null) return
        if (mIsRecordInterrupt || state != 0 || !fragment.isRecording || fragment.isReocrdPause) return
        // A player that reports keepRecordingOnPreviewDetach keeps recording on its own, so it is
        // not paused.
        if (shouldKeepRecordingDuringStreamInterrupt()) {
            Log.w(DIAG_TAG, "Front record auto pause skipped by player native recovery: reason=$reason, ${frontFragmentStateText()}")
            return
        }

        mIsRecordInterrupt = true
        fragment.recordPause()
        Log.w(DIAG_TAG, "Front record auto pause by stream interrupt: reason=$reason, ${frontFragmentStateText()}")
    }

    private fun shouldKeepRecordingDuringStreamInterrupt(): Boolean {
        val fragment = mFragmentFront as? DaPlayPullWithOsdFragmentHelper ?: return false
        val capabilities = fragment.playerCapabilities
        return capabilities?.keepRecordingOnPreviewDetach == true
    }

    /**
     * On the main thread: any state other than 0 only clears the flag, a stopped recorder starts a
     * recovery segment, and an auto-paused recorder is resumed; a recording that is running and
     * was not paused here is left alone.
     */
    private fun resumeRecordAfterStreamRecovered(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandle.post { resumeRecordAfterStreamRecovered(reason) }
            return
        }

        val fragment = mFragmentFront ?: return
        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        if (state != 0) {
            clearAutoRecordInterrupt("state changed before recover: $reason")
            return
        }
        if (!fragment.isRecording) {
            restartRecordAfterUnexpectedStop(reason)
            return
        }
        if (!mIsRecordInterrupt) return
        if (!fragment.isReocrdPause) {
            clearAutoRecordInterrupt("record fragment already running before recover: $reason")
            return
        }
        fragment.recordResume()
        mIsRecordInterrupt = false
        VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playSuccess)
        Log.w(DIAG_TAG, "Front record auto resume after stream recovered: reason=$reason, ${frontFragmentStateText()}")
    }

    /**
     * Returns true only for the pending recovery path while the state is 0 or 2. It restarts the
     * timer and the storage watch but keeps the base path, duration base and shown time.
     */
    private fun handleAutoRecoverRecordBegin(filePath: String?): Boolean {
        val pendingPath = mPendingAutoRecoverRecordPath ?: return false
        if (filePath != pendingPath) return false
        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        if (state != 0 && state != 2) {
            mPendingAutoRecoverRecordPath = null
            return false
        }

        clearAutoRecordInterrupt("record recovery segment begin")
        mPendingAutoRecoverRecordPath = null
        mIsWaitRecording = false
        useRecorderDuration = false
        initRecordTimer()
        startRecordStorageWatch()
        VideoPreviewStateLiveData.getInstance().setPlayStateChange(VideoPreviewStateInfo.PlayStateArgs.playSuccess)
        // State 2 (paused) is left as is; only a running recording republishes state 0.
        if (state == 0) {
            VideoPreviewStateLiveData.getInstance().setRecordStateKeepTime(0)
        }
        Log.w(
            DIAG_TAG,
            "Front record auto recovery segment started[$mVideoInitSeq]: path=$filePath, basePath=$mActiveRecordPath, durationBaseSec=$mRecorderDurationBaseSec, current=$recordTime, ${frontFragmentStateText()}",
        )
        return true
    }

    /**
     * Starts a new numbered segment after the recorder stopped without an end request. The base
     * path is the active path, then the video info's filename, then the OSD path, and attempts
     * come at most once per 5 s.
     */
    private fun restartRecordAfterUnexpectedStop(reason: String): Boolean {
        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        if (state != 0) return false

        val fragment = mFragmentFront ?: return false
        val basePath = mActiveRecordPath ?: mVideoInfo?.videoFilename ?: OsdEngin.recordFilePath
        if (basePath.isNullOrBlank()) {
            Log.w(DIAG_TAG, "Front record auto recovery skipped: no active path, reason=$reason, ${frontFragmentStateText()}")
            return false
        }

        val now = System.currentTimeMillis()
        if (now - mLastAutoRecoverRecordMs < RECORD_RECOVERY_RESTART_MIN_INTERVAL_MS) {
            Log.i(
                DIAG_TAG,
                "Front record auto recovery throttled: reason=$reason, since=${now - mLastAutoRecoverRecordMs}ms, pending=$mPendingAutoRecoverRecordPath",
            )
            return false
        }

        val recoveryPath = nextAutoRecoverRecordPath(basePath)
        mLastAutoRecoverRecordMs = now
        mPendingAutoRecoverRecordPath = recoveryPath
        // The time shown so far becomes the base, so curRecordtime continues from it: 90 s
        // recorded plus a new segment's 3 s shows 93.
        mRecorderDurationBaseSec = recordTime
        useRecorderDuration = false
        mIsRecordInterrupt = false
        Log.w(
            DIAG_TAG,
            "Front record auto recovery start[$mVideoInitSeq]: reason=$reason, basePath=$basePath, recoveryPath=$recoveryPath, " +
                "durationBaseSec=$mRecorderDurationBaseSec, ${frontFragmentStateText()}",
        )
        runOnThreadPool {
            val started = fragment.recordAction(recoveryPath, true)
            // On failure the pending path is cleared, if it has not changed, so a later begin for
            // it is treated as a new recording.
            if (!started) {
                mHandle.post {
                    if (mPendingAutoRecoverRecordPath == recoveryPath) {
                        mPendingAutoRecoverRecordPath = null
                    }
                    Log.w(DIAG_TAG, "Front record auto recovery failed[$mVideoInitSeq]: path=$recoveryPath, reason=$reason, ${frontFragmentStateText()}")
                }
            }
        }
        return true
    }

    /**
     * For example, /x/a.mp4 gives /x/a_000002.mp4, skipping names that already exist, and the next
     * call starts at index 3. When every index up to 999999 is taken, a name with a "_recover_"
     * timestamp is used and numbering restarts at 2.
     */
    private fun nextAutoRecoverRecordPath(basePath: String): String {
        val baseFile = File(basePath)
        val parent = baseFile.parentFile ?: File(".")
        val extension = baseFile.extension
        val suffix = if (extension.isBlank()) "" else ".$extension"
        var index = mAutoRecoverRecordSegmentIndex.coerceAtLeast(RECORD_RECOVERY_SEGMENT_START_INDEX)
        while (index < RECORD_RECOVERY_SEGMENT_MAX_INDEX) {
            val numbered = index.toString().padStart(RECORD_RECOVERY_SEGMENT_INDEX_WIDTH, '0')
            val candidate = File(parent, "${baseFile.nameWithoutExtension}_${numbered}$suffix")
            if (!candidate.exists()) {
                mAutoRecoverRecordSegmentIndex = index + 1
                return candidate.absolutePath
            }
            index++
        }

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fallback = File(parent, "${baseFile.nameWithoutExtension}_recover_$timestamp$suffix")
        mAutoRecoverRecordSegmentIndex = RECORD_RECOVERY_SEGMENT_START_INDEX
        return fallback.absolutePath
    }

    /**
     * Returns early when the network policy is changing, or when no baseUrl is set and the
     * preferred network is not ready.
     */
    fun initVideoPlay() {
        if (mNetworkPolicyChanging || (baseUrl == null && !EthernetPreferUtil.isPreferredNetworkReady())) return

        stopRtspAddressMonitor()
        // The sequence bump invalidates every pending callback and camera check tied to the
        // previous init.
        mVideoInitSeq++
        clearFirstFrameWatchdog("init video play")
        mHasRenderedFrameForCurrentInit = false
        Log.i(
            DIAG_TAG,
            "Front initVideoPlay[$mVideoInitSeq] start: baseUrl=$baseUrl, isStop=$mIsStop, hasOldCameraCheck=${cameraCheckHelper != null}, ${cameraInfoText()}, ${frontFragmentStateText()}",
        )
        AppInfoLiveData.getInstance()
        mHandle.removeCallbacks(videoReConnRunn)
        if (cameraCheckHelper != null) {
            cameraCheckHelper!!.release()
        }
        cameraCheckHelper = null
        //-------------设置各值均为默认值
        CameraInfoLiveData.getInstance().setTypeNum(-1)
        CameraInfoLiveData.getInstance().setTypeName("")
        CameraInfoLiveData.getInstance().setCamModel("")
        Log.e(TAG, "initVideoPlay: ")
        Log.i(DIAG_TAG, "Front initVideoPlay[$mVideoInitSeq] reset CameraInfoLiveData")
        if (baseUrl != null) {
            Log.i(DIAG_TAG, "Front initVideoPlay[$mVideoInitSeq] use fixed baseUrl branch: baseUrl=$baseUrl")
            // In baseUrl mode there is no lookup window to wait for; the player is built at once
            // from playbackRtspUrl.
            finishPtzStreamRefresh()
            initEasyFrontFragemnt()
            return
        }
        val ptzSession = AllCameraControl.getInstance().beginCameraRebind("front initVideoPlay seq=$mVideoInitSeq")
        Ptz3zConnHelper.releaseIfInitialized()
        BaseApplication.context().setbIsCameraHk(-1)
        Log.i(DIAG_TAG, "Front initVideoPlay[$mVideoInitSeq] reset app camera kind before cameraCheck")
        // An existing player keeps its resolved URL; otherwise a stale one would be reused by the
        // new player.
        if (mFragmentFront == null) {
            resolvedRtspUrl = null
        }
        // The lookup starts before the camera check, so a fast preview can begin as soon as an
        // address appears.
        refreshPtzStream("initial address lookup")
        // The listener receives this init's sequence number and rebind session.
        cameraCheckHelper = CameraCheckThread(FrontVideoPreviewInitVideoPlayListener(mVideoInitSeq, this, ptzSession))
        Log.e(
            TAG,
            "initVideoPlay: sdfsdfs------------------**" + CameraInfoLiveData.getInstance().value?.typeNum
        )
        Log.i(DIAG_TAG, "Front initVideoPlay[$mVideoInitSeq] start cameraCheck loginDevice")
        cameraCheckHelper?.loginDevice(true, false)
    }

    /**
     * Camera kind 8 gives 30 fps, 12 gives 60, and any other value, including -1, gives 25.
     */
    private fun sourceFpsForCameraKind(cameraKind: Int): Int = when (cameraKind) {
        8 -> 30
        12 -> 60
        else -> 25
    }

    /**
     * Starts one address monitor and reposts itself to the main looper when called from elsewhere.
     * It does nothing in baseUrl mode, after destroy or stop, during a policy change, without the
     * preferred network, while a monitor runs, or while recording.
     */
    private fun refreshPtzStream(reason: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandle.post { refreshPtzStream(reason) }
            return
        }
        if (baseUrl != null || mIsStop || mNetworkPolicyChanging || previewStopped) return
        if (!EthernetPreferUtil.isPreferredNetworkReady() || rtspAddressMonitor != null) return
        val activeFragment = mFragmentFront
        if (activeFragment?.isRecording == true) {
            return
        }
        val initSeq = mVideoInitSeq
        lateinit var monitor: RtspAddressMonitor
        monitor = RtspAddressMonitor(
            { CameraPlayUtil.getPtzRtspUrl() },
            { url ->
                mHandle.post {
                    // Identity and sequence checks drop results from a cancelled monitor or an
                    // older init.
                    if (rtspAddressMonitor !== monitor || initSeq != mVideoInitSeq || mIsStop || previewStopped) return@post
                    if (mFragmentFront?.isRecording == true) {
                        stopRtspAddressMonitor()
                        return@post
                    }
                    // A URL equal to the one already playing needs no reconnect.
                    if (mFragmentFront != null && url == playingRtspUrl) return@post
                    resolvedRtspUrl = url
                    // Without a player, the URL starts the fast preview and the recording source
                    // is set from the camera kind published now.
                    if (mFragmentFront == null) {
                        startFastPreviewIfPossible(initSeq)
                        val cameraKind = CameraInfoLiveData.getInstance().value?.typeNum ?: -1
                        applyDetectedRecordingSource(cameraKind, url)
                        return@post
                    }

                    Log.i(DIAG_TAG, "Front RTSP address changed: seq=$initSeq, reconnect")
                    mHasRenderedFrameForCurrentInit = false
                    markInternalPreviewRefresh("RTSP address changed")
                    // The player first tries to switch URL in place; only if that fails is it
                    // rebuilt.
                    if (mFragmentFront?.switchUrl(url) == true) {
                        playingRtspUrl = url
                        mFastPreviewUrl = url
                        return@post
                    }

                    mFragmentFront?.setOnRecordOrCaptureListener(null)
                    releaseFrontFragmentForInternalRefresh("RTSP address changed")
                    removeFrontCamera()
                    mFragmentFront = null
                    mFastPreviewStarted = false
                    mFastPreviewUrl = null
                    initEasyFrontFragemnt()
                }
            },
        )
        rtspAddressMonitor = monitor
        // Marks the lookup window; the timeout runnable clears it after 30 s if nothing else does.
        mIsRefreshingPtzStream = true
        mHandle.removeCallbacks(ptzStreamRefreshTimeoutRunnable)
        mHandle.postDelayed(ptzStreamRefreshTimeoutRunnable, PTZ_STREAM_REFRESH_TIMEOUT_MS)
        Log.i(DIAG_TAG, "Front RTSP address monitoring start: reason=$reason")
        monitor.start()
    }

    /**
     * Prefers the monitor's URL, then CameraPlayUtil's lookup, then an empty string, and records
     * the result as playingRtspUrl.
     */
    protected fun playbackRtspUrl(): String {
        val url = resolvedRtspUrl ?: CameraPlayUtil.getPtzRtspUrl() ?: ""
        playingRtspUrl = url
        return url
    }

    private fun stopRtspAddressMonitor() {
        val monitor = rtspAddressMonitor ?: return
        // The field is cleared before cancel, so results posted by this monitor fail the identity
        // check.
        rtspAddressMonitor = null
        monitor.cancel()
        Log.i(DIAG_TAG, "Front RTSP address monitoring stopped")
        finishPtzStreamRefresh()
    }

    internal fun finishPtzStreamRefresh() {
        mHandle.removeCallbacks(ptzStreamRefreshTimeoutRunnable)
        mIsRefreshingPtzStream = false
    }

    /**
     * Arms the 15 s first-frame check only for an active player that is not recording, has
     * rendered nothing yet and is outside baseUrl mode; without force, a pending watchdog is left
     * in place.
     */
    internal fun scheduleFirstFrameWatchdog(reason: String, force: Boolean = false) {
        if (mIsStop || baseUrl != null || mFragmentFront == null) return
        if (mFragmentFront?.isRecording == true) return
        if (mHasRenderedFrameForCurrentInit || !isEasyPlayerActive()) return
        if (mFirstFrameWatchdogPending && !force) return

        mHandle.removeCallbacks(firstFrameWatchdogRunnable)
        mFirstFrameWatchdogPending = true
        mFirstFrameWatchdogInitSeq = mVideoInitSeq
        Log.i(
            DIAG_TAG,
            "Front first-frame watchdog scheduled[$mFirstFrameWatchdogInitSeq]: reason=$reason, timeout=${FIRST_FRAME_WATCHDOG_TIMEOUT_MS}ms, ${frontFragmentStateText()}",
        )
        mHandle.postDelayed(firstFrameWatchdogRunnable, FIRST_FRAME_WATCHDOG_TIMEOUT_MS)
    }

    private fun clearFirstFrameWatchdog(reason: String) {
        mHandle.removeCallbacks(firstFrameWatchdogRunnable)
        if (mFirstFrameWatchdogPending) {
            Log.i(DIAG_TAG, "Front first-frame watchdog cleared[$mVideoInitSeq]: reason=$reason")
        }
        mFirstFrameWatchdogPending = false
    }

    private fun isEasyPlayerActive(): Boolean {
        return mFragmentFront?.getFragment() is EasyRtspPlayerFragment
    }

    /**
     * Each mark gets a new number and posts an 8 s clear tied to it. For example, a mark at 0 s
     * and another at 5 s: the first clear at 8 s is ignored, and the guard ends at 13 s unless
     * success clears it earlier.
     */
    private fun markInternalPreviewRefresh(reason: String) {
        val guardSeq = ++mInternalPreviewRefreshGuardSeq
        mInternalPreviewRefreshGuard = true
        Log.i(DIAG_TAG, "Front internal preview refresh guard on: reason=$reason, seq=$mVideoInitSeq")
        mHandle.postDelayed({
            clearInternalPreviewRefreshGuard("timeout after $reason", guardSeq)
        }, INTERNAL_PREVIEW_REFRESH_GUARD_MS)
    }

    /**
     * Clears whatever mark is current, as play success and first frame do.
     */
    private fun clearInternalPreviewRefreshGuard(reason: String) {
        clearInternalPreviewRefreshGuard(reason, mInternalPreviewRefreshGuardSeq)
    }

    private fun clearInternalPreviewRefreshGuard(reason: String, guardSeq: Long) {
        if (guardSeq != mInternalPreviewRefreshGuardSeq || !mInternalPreviewRefreshGuard) return
        mInternalPreviewRefreshGuard = false
        Log.i(DIAG_TAG, "Front internal preview refresh guard off: reason=$reason, seq=$mVideoInitSeq")
    }

    /**
     * Diagnostic summaries of the camera info and the player state, used in the log lines.
     */
    internal fun cameraInfoText(): String {
        val info = CameraInfoLiveData.getInstance().value
        return "cameraInfo{" +
            "type=${info?.typeNum}, " +
            "name=${info?.typeName}, " +
            "model=${info?.camModel}, " +
            "size=${info?.width}x${info?.height}" +
            "}"
    }

    internal fun frontFragmentStateText(): String {
        val helper = mFragmentFront
        val fragment = helper?.getFragment()
        return "frontFragment{" +
            "helper=${helper?.javaClass?.simpleName}, " +
            "fragment=${fragment?.javaClass?.simpleName}, " +
            "added=${fragment?.isAdded}, " +
            "recording=${helper?.isRecording}, " +
            "paused=${helper?.isReocrdPause}" +
            "}"
    }

    private fun isValidCaptureFile(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.isFile && file.length() >= MIN_CAPTURE_FILE_BYTES
    }

    private fun captureFileText(path: String?): String {
        if (path == null) return "captureFile{path=null}"
        val file = File(path)
        return "captureFile{" +
            "exists=${file.exists()}, " +
            "file=${file.isFile}, " +
            "length=${file.length()}" +
            "}"
    }

    /**
     * The watch uses the directory of the active recording; the first check runs immediately on
     * the handler.
     */
    private fun startRecordStorageWatch() {
        mAutoStoppingForLowStorage = false
        mRecordStorageWatchPath = mActiveRecordPath?.let { File(it).parent }
        mHandle.removeCallbacks(recordStorageWatchRunnable)
        mHandle.post(recordStorageWatchRunnable)
    }

    /**
     * Clears the in-flight flag too, so a new watch is not blocked by a check from the previous
     * recording.
     */
    private fun stopRecordStorageWatch() {
        mHandle.removeCallbacks(recordStorageWatchRunnable)
        mRecordStorageChecking = false
        mRecordStorageWatchPath = null
    }

    /**
     * Stops rescheduling after destroy, during a low-storage stop or when no recording is active.
     */
    private fun scheduleRecordStorageWatch() {
        if (mIsStop || mAutoStoppingForLowStorage || !isRecordStorageWatchActive()) return
        mHandle.removeCallbacks(recordStorageWatchRunnable)
        mHandle.postDelayed(recordStorageWatchRunnable, RECORD_STORAGE_CHECK_INTERVAL_MS)
    }

    /**
     * Active while the state is 0 or 2, or while the player still reports recording.
     */
    private fun isRecordStorageWatchActive(): Boolean {
        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        return state == 0 || state == 2 || mFragmentFront?.isRecording == true
    }

    private fun getRecordFreeStorageBytes(): Long {
        return try {
            // Without a recording path, the media root is used and cached for later ticks; a
            // missing directory is created before StatFs runs.
            val path = mRecordStorageWatchPath ?: FileUtil.getMediaStorageRoot().also { mRecordStorageWatchPath = it }
            val dir = File(path)
            if (!dir.exists()) dir.mkdirs()
            StatFs(dir.absolutePath).availableBytes
        } catch (e: Exception) {
            Log.w(TAG, "check record storage failed", e)
            -1L
        }
    }

    /**
     * Runs once per recording: it stops polling, closes open record dialogs, publishes state 1 and
     * ends the recording as the end dialog would.
     */
    private fun stopRecordForLowStorage(freeBytes: Long) {
        if (mAutoStoppingForLowStorage) return
        mAutoStoppingForLowStorage = true
        stopRecordStorageWatch()
        recordPauseDialog?.setMyDismiss()
        recordRemindChooseDialog?.setMyDismiss()
        Log.w(TAG, "record auto stop by low storage, freeMB=${freeBytes / RECORD_STORAGE_MB_BYTES}")
        BaseApplication.toast(mContext?.getString(R.string.noStorageToRecord))
        VideoPreviewStateLiveData.getInstance().setRecordStateChange(1)
        endRecordInFrgment(true)
    }


    /**
     * Work is handed to the shared MAIN_EXECUTOR; player calls such as recordAction run there, off
     * the UI thread.
     */
    fun runOnThreadPool(runnable: () -> Unit) {
        BaseApplication.MAIN_EXECUTOR.execute { runnable() }
    }

    /**
     * Name model 2 opens a rename dialog, model 1 adds a counter prefix and moves on to the edit
     * prompt, and other models show the edit prompt directly.
     */
    open fun showCapture(picName: String) {
        val dateType = SharePreferenceUtils.getFileNameModel()
        if (dateType == 2) {
            val dialog = DefaultFileNameDialog.getInstance(mContext?.getString(R.string.renameCaptureName), FileUtil.getFileNameFromPath(picName), null, null, FileUtil.getFileDirFromPath(picName), "")
            dialog.setOnCancelSureListener(object : OnCancelSureListener {
                override fun cancel() {}
                override fun sure(o: Any?) {
                    val selectPath = o as String
                    // The picture is attached only while a recording's video info exists, using
                    // the name chosen in the dialog.
                    FileUtil.updateSystemLibFile(picName)
                    if (mVideoInfo != null) {
                        if (mCapturePicture != null) {
                            mCapturePicture!!.filename = selectPath
                        }
                        if (mCapturePicture != null) {
                            mCapturePicture!!.defectFilename = null
                        }
                        if (mVideoInfo != null && mCapturePicture != null) {
                            mVideoInfo?.addCapturePic(mCapturePicture!!)
                        }
                    }
                }
            })
            FragmentUtil.showDialogFragment(mFragmentManager, dialog, "DefaultFileNameDialog")
            return
        } else if (dateType == 1) {
            val picFileNo = SharePreferenceUtils.getPicFileNo()
            SharePreferenceUtils.setPicFileNo(picFileNo + 1)
            // The new name is the counter (see getCountName), a dash, the old name from
            // getFileNameFromPath and ".jpg"; both old and new paths are registered with the media
            // library.
            val newPicName = FileUtil.getFileDirFromPath(picName) + "/" + getCountName(picFileNo, false) + "-" + FileUtil.getFileNameFromPath(picName) + ".jpg"
            FileUtil.renameFile(picName, newPicName)
            FileUtil.updateSystemLibFile(picName)
            FileUtil.updateSystemLibFile(newPicName)
            showPicEditRemind(newPicName)
            return
        }
        showPicEditRemind(picName)
    }

    /**
     * Declining the edit attaches the picture as captured, without a defect image; confirming
     * opens the edit dialog with the picture path.
     */
    internal fun showPicEditRemind(picName: String) {
        val remind = PicEditRemindDialog.getInstance(picName)
        remind.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                if (mVideoInfo != null) {
                    if (mCapturePicture != null) {
                        mCapturePicture!!.filename = picName
                    }
                    if (mCapturePicture != null) {
                        mCapturePicture!!.defectFilename = null
                    }
                    if (mVideoInfo != null && mCapturePicture != null) {
                        mVideoInfo?.addCapturePic(mCapturePicture!!)
                    }
                }
            }

            override fun sure(any: Any?) {
                showPidEditDialog(any)
            }
        })
        FragmentUtil.showDialogFragment(mFragmentManager, remind, "PicEditRemindDialog")
    }

    private fun showPidEditDialog(any: Any?) {
        // Each well name is cut one character at a time until its UTF-8 encoding is at most 50
        // bytes; the two are joined with "~". The value is null when there is no task or either
        // name is empty.
        val strBuffer: String? = if (mRecordTaskInfo != null) {
            var wellStart = mRecordTaskInfo!!.task_wellStart
            var wellEnd = mRecordTaskInfo!!.task_wellEnd
            if (!TextUtils.isEmpty(wellStart) && !TextUtils.isEmpty(wellEnd)) {
                var firstSize = wellStart.toByteArray().size
                while (firstSize > 50) {
                    wellStart = wellStart.substring(0, wellStart.length - 1)
                    firstSize = wellStart.toByteArray().size
                }
                var secondSize = wellEnd.toByteArray().size
                while (secondSize > 50) {
                    wellEnd = wellEnd.substring(0, wellEnd.length - 1)
                    secondSize = wellEnd.toByteArray().size
                }
                wellStart + "~" + wellEnd
            } else null
        } else null
        val specifiedDistance = "" + OsdEngin.cableDistance
        // The SSID test picks which dialog factory is used; only the other branch passes the
        // crawler's roll, which is 0 when no crawl info is published.
        val dialog: PicEditDialog = if (!AppEngin.mSSID.isNullOrEmpty() && AppEngin.mSSID.contains("DolphinX")) {
            PicEditDialog.getInstance(any as String, strBuffer, specifiedDistance)
        } else {
            val robotAngle = T100CrawlInfoLiveData.getInstance().value
            val roll = robotAngle?.basePlateInfo?.poseRoll ?: 0f
            PicEditDialog.getInstance(any as String, strBuffer, specifiedDistance, roll)
        }
        // The edited file, defect image and defect code go into the current CapturePicture, which
        // is then added to the video info.
        dialog.setOnPicEditListener { filePath, imagePath, pipeDefectCode ->
            mCapturePicture?.filename = filePath
            mCapturePicture?.defectFilename = imagePath
            mCapturePicture?.pipedefectCode = "" + pipeDefectCode
            mVideoInfo?.addCapturePic(mCapturePicture)
        }
        FragmentUtil.showDialogFragment(mFragmentManager, dialog, "PicEditDialog")
    }

    /**
     * Empty hooks for subclasses: after each capture (null when it was invalid), after a recording
     * begins, and when a recording start is requested.
     */
    open fun afterCaptureDone(path: String?) {}

    open fun afterRecordBegin(path: String?) {}

    open fun showRecordStartRemind() {}
}
