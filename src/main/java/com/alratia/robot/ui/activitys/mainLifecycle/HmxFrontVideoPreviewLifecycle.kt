/*
 * Runs the capture and recording flow of the front camera preview on top of the base lifecycle.
 * Capture requests go into a queue and run one at a time on the main looper. The player's
 * callbacks (showCapture, afterCaptureDone) finish the active request and post the next one.
 * Recording toggles through record(). For three project standards, startRecordInFragment may first
 * reset the relative distance or save the section's start distance. After that,
 * beginRecordingAfterDistance picks a file name and starts the player through runOnThreadPool.
 * Start and stop actions that arrive while the main video page is hidden are parked in
 * pendingRecordAction. They run once the page becomes visible, but only if the project, section
 * and player are unchanged.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateInfo
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.T100.lifecycle.FrontVideoPreviewLifecycle
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.CapturePicture
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.VideoInfo
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialogs.DefaultFileNameDialog
import com.alratia.robot.ui.fragments.playFragment.DaPlayPullWithOsdFragmentHelper
import com.alratia.robot.ui.fragments.playFragment.OsdBaseFragment
import com.alratia.robot.ui.fragments.playFragment.PlayerCapabilities
import com.alratia.robot.ui.helper.MainVideoPageVisibleLiveData
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.fileName
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.InspectionStorage
import com.alratia.robot.utils.LogThreadUtil
import com.alratia.robot.utils.RecordFileNameUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.camera.CustomOsdPicUtil
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds capture queuing, the distance prompt and the stop confirmation to
 * FrontVideoPreviewLifecycle. All of this state lives in the fields declared here and at the end
 * of the class.
 */
class HmxFrontVideoPreviewLifecycle : FrontVideoPreviewLifecycle {

    /**
     * Set by initPullRtspFragment to the same helper that is stored in mFragmentFront.
     * doCaptureOperate asks it for pictures, and removeFrontCamera takes it out of the fragment
     * manager.
     */
    private var mCurPlayingFragment: OsdBaseFragment? = null

    /**
     * May be null. In that case startRecordInFragment skips the distance step. Standard-defect
     * results, the section save on stop and slope collection are then not delivered anywhere.
     */
    val model: HmxMainViewModel?

    constructor(context: Context, fragmentManager: FragmentManager, model: HmxMainViewModel?, myUrl: String? = null) : super(context, fragmentManager, myUrl) {
        this.model = model
        // Stored here as well as passed to super. initPlayFragment reads this field to override
        // the default playback URL.
        this.myUrl = myUrl
    }

    /**
     * Unlike the primary constructor, this one also calls initEasyFrontFragemnt right after
     * construction.
     */
    constructor(context: Context, fragmentManager: FragmentManager, myUrl: String) : this(context, fragmentManager, null, myUrl) {
        initEasyFrontFragemnt()
    }

    val myUrl: String?

    private var recordDistanceDialog: AlertDialog? = null

    /**
     * Becomes true once a distance choice is accepted in beginAfterDistance. It is cleared in the
     * coroutine's finally block. While it is true, new start requests are ignored.
     */
    private var preparingRecordDistance = false

    /**
     * Set only on ON_DESTROY and never cleared in this class. It stops new starts, stop dialogs,
     * distance choices and deferred actions.
     */
    private var recordDistanceDestroyed = false

    /**
     * Runs on the lifecycle's ON_DESTROY event. It drops any parked action, so a later
     * visible-page event cannot start or stop recording. Dismissing the dialog also clears
     * recordDistanceDialog through its dismiss listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun dismissRecordDistanceOnDestroy() {
        recordDistanceDestroyed = true
        pendingRecordAction = null
        recordDistanceDialog?.dismiss()
    }


    /**
     * Does nothing unless the front fragment is a DaPlayPullWithOsdFragmentHelper.
     */
    fun setZTop(isTop: Boolean) {
        (mFragmentFront as? DaPlayPullWithOsdFragmentHelper?)?.setZTop(isTop)
    }

    /**
     * Null when there is no front fragment or it is another kind of fragment. In that case both
     * EASY checks below are false.
     */
    internal val playerCapabilities: PlayerCapabilities?
        get() = (mFragmentFront as? DaPlayPullWithOsdFragmentHelper?)?.playerCapabilities

    /**
     * False when no player exists, because the safe call yields null and null is not equal to
     * true.
     */
    val isCurrentPlayerRecording: Boolean
        get() = mFragmentFront?.isRecording == true

    val isCurrentPlayerRecordPaused: Boolean
        get() = mFragmentFront?.isReocrdPause()==true

    val isEasyPlayerRecording: Boolean
        get() = playerCapabilities == PlayerCapabilities.EASY && isCurrentPlayerRecording

    val isEasyPlayerRecordPaused: Boolean
        get() = playerCapabilities == PlayerCapabilities.EASY && isCurrentPlayerRecordPaused

    fun setCaptureFeedbackListener(listener: CaptureFeedbackListener?) {
        captureFeedbackListener = listener
    }

    /**
     * Empties the queue and forgets the active request. Any later afterCaptureDone then returns
     * early because there is no active request.
     */
    fun clearPendingCaptureRequests() {
        pendingCaptureRequests.clear()
        activeCaptureRequest = null
    }

    /**
     * Returns whatever the helper returns. If the front fragment is not a helper, the callback is
     * invoked right away with null and false is returned.
     */
    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        val helper = mFragmentFront as? DaPlayPullWithOsdFragmentHelper
        return helper?.captureCurrentBitmap(callback) ?: run {
            callback(null)
            false
        }
    }


    /**
     * Drops the parked record action and any open distance dialog before the fragment goes away,
     * so neither can act on a removed player.
     */
    override fun removeFrontCamera() {
        pendingRecordAction = null
        recordDistanceDialog?.dismiss()
        mCurPlayingFragment?.let {
            // Only removes the fragment if it is currently added. commitNowAllowingStateLoss runs
            // synchronously, even after state is saved. Any exception is logged rather than
            // thrown.
            if (it.getFragment().isAdded) {
                try {
                    mFragmentManager!!.beginTransaction().remove(mCurPlayingFragment!!.getFragment()).commitNowAllowingStateLoss()
                } catch (e: Exception) {
                    Debug.e("remove back camera fragment error:" + e)
                }
            }
        }
        super.removeFrontCamera()
    }

    /**
     * Restart is needed only when at least 5000 ms have passed since mLastRememberCodeTime and the
     * bitrate is nonzero. Example: last time 10000, now 15000, kbpsNum 0 gives false; the same
     * times with kbpsNum 300 give true.
     */
    override fun checkFrontCamNeedRestart(kbpsNum: Int): Boolean {
        return System.currentTimeMillis() - mLastRememberCodeTime >= 5000 && kbpsNum != 0
    }

    /**
     * 拍照
     */
    override fun capture(pathIn: String?, isShowRemind: Boolean) {
        // The base-class entry point. It uses request id 0 and treats the capture as not a
        // standard defect.
        capture(pathIn, isShowRemind, 0, false)
    }

    /**
     * A CapturePicture, stamped with the current recordTimeNum (or 0), is built only for generated
     * paths. Quick feedback applies only when there is no path and a reminder is wanted.
     */
    fun capture(pathIn: String?, isShowRemind: Boolean, requestId: Long, isStandardDefect: Boolean) {
        val capturePicture = if (pathIn == null) {
            CapturePicture().apply {
                timestamp = (VideoPreviewStateLiveData.getInstance().value?.recordTimeNum ?: 0).toString()
            }
        } else null
        val request = CaptureRequest(
            pathIn,
            isShowRemind,
            pathIn == null && isShowRemind,
            capturePicture,
            requestId,
            isStandardDefect
        )
        // Adding to the queue and starting are posted to the main looper, so the queue and the
        // active request are changed from one thread by this path.
        recordFeedbackHandler.post {
            pendingCaptureRequests.add(request)
            startNextCaptureRequest()
        }
    }

    /**
     * Acts as a single-flight gate. A new request starts only when none is active.
     * finishCaptureRequest posts this method again to drain the queue.
     */
    private fun startNextCaptureRequest() {
        if (activeCaptureRequest != null) return
        val request = pendingCaptureRequests.poll() ?: return
        activeCaptureRequest = request
        dispatchCaptureRequest(request)
    }

    /**
     * Copies the request into the base-class fields mPathIn, mShowRemindAfterCapture and
     * mCapturePicture. The player's later callbacks read these fields.
     */
    private fun dispatchCaptureRequest(request: CaptureRequest) {
        mPathIn = request.pathIn
        mShowRemindAfterCapture = request.showRemindAfterCapture
        mCapturePicture = request.capturePicture
        HmiUipAppConstants.setRECORD_PATH()
        val parentPathFile = InspectionStorage.mediaDirectory(HmiUipAppConstants.currentProject, false)
        if (mFragmentFront == null) {
            Debug.e("front video player has not initialized")
            finishCaptureRequest(false)
            return
        }
        // Path precedence is: the explicit pathIn, then the project's fileName(false), then the
        // media directory plus getCapturePath().
        var savePath = request.pathIn ?: (HmiUipAppConstants.currentProject?.fileName(false)
            ?: (File(parentPathFile.path).path + getCapturePath()))
        val saveDirectory = File(savePath).absoluteFile.parentFile ?: parentPathFile
        // Creates the target directory if needed and queries its capacity. A SecurityException or
        // a directory that still does not exist gives null, and the request fails.
        val diskSizeList = try {
            if (!saveDirectory.isDirectory) saveDirectory.mkdirs()
            if (saveDirectory.isDirectory) FileUtil.getDiskCapacity(saveDirectory.absolutePath) else null
        } catch (exception: SecurityException) {
            Log.w(TAG, "capture directory unavailable: $saveDirectory", exception)
            null
        }
        Log.d(TAG, "capture directory: $saveDirectory, diskSizeList: $diskSizeList")
        // The second entry of the capacity list decides the outcome. Example: 0.7 shows a reminder
        // containing 716.8 and continues; 0.3 continues silently; 0.1 aborts with a no-storage
        // toast. A missing entry aborts with a save-failed toast.
        val storageUsagePercent = diskSizeList?.getOrNull(1)
        if (storageUsagePercent == null) {
            Log.w(TAG, "capture storage preparation or capacity query failed: $saveDirectory")
            BaseApplication.toast(mContext?.getString(R.string.aaasave_failed))
            finishCaptureRequest(false)
            return
        }
        if (storageUsagePercent > 0.5f && storageUsagePercent < 1) {
            BaseApplication.toast(
                mContext?.getString(R.string.storageRemindFirst) + storageUsagePercent * 1024 + mContext?.getString(
                    R.string.storageRemindSecond
                )
            )
        } else if (storageUsagePercent <= 0.15f) {
            BaseApplication.toast(mContext?.getString(R.string.noStorageToCapture))
            finishCaptureRequest(false)
            return
        }
        // Only generated paths are made unique. An explicit pathIn is used exactly as given.
        if (request.pathIn == null) {
            savePath = ensureUniqueCapturePath(savePath)
        }
        if (request.showQuickFeedback) {
            captureFeedbackListener?.onCaptureRequested()
        }
        LogPlus.e("capture", "picture path ==>$savePath, pathIn=${request.pathIn}")
        // The result arrives later through showCapture and afterCaptureDone, which end the active
        // request.
        doCaptureOperate(savePath)
    }

    private fun ensureUniqueCapturePath(path: String): String {
        val target = File(path)
        // An existing file gets an _N suffix; see nextAvailableFile.
        return if (!target.exists()) path else target.nextAvailableFile().path
    }

    /**
     * Reports a standard-defect result with the path only on success, and null otherwise. It
     * signals failure to the quick-feedback listener. Then it clears the active request and posts
     * the next one, so the next capture starts after the current call returns.
     */
    private fun finishCaptureRequest(success: Boolean, capturePath: String? = null) {
        val request = activeCaptureRequest
        if (request?.isStandardDefect == true) {
            model?.onStandardDefectCaptureResult(
                request.requestId,
                capturePath.takeIf { success }
            )
        }
        if (!success && request?.showQuickFeedback == true) {
            captureFeedbackListener?.onCaptureFailed()
        }
        activeCaptureRequest = null
        recordFeedbackHandler.post { startNextCaptureRequest() }
    }

    /**
     * Builds "/" plus the record file name plus .jpg (format 0) or .png. Example: a name "A\nB"
     * with format 0 becomes "/AB.jpg".
     */
    override fun getCapturePath(): String {
        var capturePath = "/" + RecordFileNameUtil.getRecorFileName(mRecordTaskInfo)
        capturePath += if (HmiSharePreferenceUtils.getPictureFormat() == 0) ".jpg" else ".png"
        while (capturePath.contains("\n")) {
            capturePath = capturePath.replace("\n", "")
        }
        return capturePath
    }

    /**
     * Works as a toggle. With recordState 0 or 2 it goes to the stop path; otherwise it tries to
     * start.
     */
    override fun record() {
        if (!mRecordBtnEnable) return
        HmiUipAppConstants.setRECORD_PATH()//录制前需要设置项目的录制文件夹名称
        Log.d(
            TAG,
            "record 录制项目目录 RECORD_PATH_NAME = ${HmiUipAppConstants.RECORD_PATH_NAME}"
        )
        //如果弹框，推出录制操作
        if (recordRemindChooseDialog?.dialog?.isShowing == true) {
            recordRemindChooseDialog?.setMyDismiss()
            Debug.e("record,rePress recordBtn!!!")
            return
        }
        // filename is taken from the current video only in states 0 and 2, so capacity is checked
        // on the recording's own directory. Otherwise the media storage root is used.
        val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
        val filename: String? = if (recordState == 0 || recordState == 2) {
            mVideoInfo?.videoFilename
        } else null
        val recordDir = if (filename != null) File(filename).parent else null
        val dirPath = recordDir?.let { it }
            ?: FileUtil.getMediaStorageRoot()
        val sizeList = FileUtil.getDiskCapacity(dirPath)
        // A missing capacity entry becomes 0f, which falls into the no-storage branch below.
        val capacity = sizeList?.getOrNull(1) ?: 0f
        // Between 0.5 and 1 (exclusive), a reminder is shown and the flow continues. At 0.5 or
        // below, starting is refused, and a recording in progress is offered the stop dialog
        // instead.
        if (capacity > 0.5f && capacity < 1) {
            BaseApplication.toast(
                mContext?.getString(R.string.storageRemindFirst) + sizeList!![1] * 1024 + mContext?.getString(
                    R.string.storageRemindSecond
                )
            )
        } else if (capacity <= 0.5f) {
            BaseApplication.toast(mContext?.getString(R.string.noStorageToRecord))
            if (recordState == 0 || recordState == 2) {
                endRecordRemind()
            }
            return
        }
        if (VideoPreviewStateLiveData.getInstance().value?.recordState == 0 ||
            VideoPreviewStateLiveData.getInstance().value?.recordState == 2
        ) {
            //点击停止
            endRecordOperation()
            return
        }

        Log.e(TAG, "record ready! ")
        Log.e(TAG, "record no start! ")
        // Counts as waiting while a previous start is still pending or the remind dialog is up.
        val waitingRemindSelection = mIsWaitRecording
                || recordRemindChooseDialog?.dialog?.isShowing == true
        val hostReady = !waitingRemindSelection && mRecordVideoReady
        // Retry counter. mWaitCount 0, 1 and 2 are each bumped and the call returns. On the fourth
        // press (count 3), mIsWaitRecording is cleared and the start goes ahead even though the
        // host was not ready.
        if (!hostReady) {
            BaseApplication.toast(mContext?.getString(R.string.hostNotConnect))
            if (mWaitCount <= 2) {
                mWaitCount++
                return
            }
            mIsWaitRecording = false
        }
        if (mIsWaitRecording) {
            return
        }
        // Reset only when a start is actually issued.
        mWaitCount = 0
        showRecordStartRemind()
    }

    private var mWaitCount = 0

    /**
     * External start entry. It ignores the call while destroyed, while a start, distance
     * preparation or dialog is pending, or while a recording is active or paused. If the main
     * video page is hidden, it parks itself and switches page.
     */
    fun startVideoRecord() {
        val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
        if (recordDistanceDestroyed || mIsWaitRecording || preparingRecordDistance) return
        if (recordDistanceDialog?.isShowing == true) return
        if (mFragmentManager?.findFragmentByTag("RemindChooseDialog") != null) return
        if (isCurrentPlayerRecording || isCurrentPlayerRecordPaused) return
        if (recordState == 0 || recordState == 2) return
        if (deferRecordUntilMainVideoPage { startVideoRecord() }) return
        record()
    }

    /**
     * Returns false when the page is visible, so the caller continues. Otherwise it keeps only the
     * first parked action, since later ones do not replace it. It then posts 1 to
     * SwitchPageLiveData and returns true.
     */
    private fun deferRecordUntilMainVideoPage(action: () -> Unit): Boolean {
        if (MainVideoPageVisibleLiveData.get().value == true) return false
        if (pendingRecordAction == null) {
            val projectId = HmiUipAppConstants.currentProject?.pid
            val sectionId = HmiUipAppConstants.currentSection?.sid
            val videoId = HmiUipAppConstants.currentSection?.videoId
            val playerFragment = mFragmentFront
            // Snapshots the project id, section id, video id and player now. When replayed, the
            // action runs only if none of them changed and the lifecycle is not destroyed.
            pendingRecordAction = {
                if (!recordDistanceDestroyed && mFragmentFront == playerFragment &&
                    HmiUipAppConstants.currentProject?.pid == projectId &&
                    HmiUipAppConstants.currentSection?.sid == sectionId &&
                    HmiUipAppConstants.currentSection?.videoId == videoId
                ) {
                    action()
                }
            }
        }
        SwitchPageLiveData.get().value = 1
        return true
    }

    /**
     * The parked action is cleared before it is invoked. This lets the action park a new one if
     * the page is hidden again.
     */
    fun onMainVideoPageVisibleChanged(visible: Boolean) {
        if (visible) pendingRecordAction?.also { action ->
            pendingRecordAction = null
            action()
        }
    }

    /**
     * Goes straight to the stop confirmation, skipping the pause choice that endRecordOperation
     * may offer.
     */
    fun stopVideoRecord() {
        endRecordRemind()
    }

    /**
     * 录制完成操作，需要弹框
     */
    fun endRecordOperation() {
        Log.e(TAG, "record already start! ")
        // The pause choice is offered only when a player exists and playback has not failed. It
        // also requires the pause preference to be on or the recording to be in state 2. All other
        // cases get the plain stop confirmation.
        if (mFragmentFront != null && VideoPreviewStateLiveData.getInstance().value?.playState != VideoPreviewStateInfo.PlayStateArgs.playFailed) {
            if (BaseApplication.getSharedPreferences().getBoolean(SharePreferenceUtils.KEY_IS_OPEN_RECORD_PAUSE, false) || VideoPreviewStateLiveData.getInstance().value?.recordState == 2
            ) {
                recordPauseChoose()
            } else {
                endRecordRemind()
            }
        } else {
            endRecordRemind()
        }

    }

    /**
     * Starts without any reminder prompt. Any confirmation happens in the distance dialog or the
     * file-name dialog.
     */
    override fun showRecordStartRemind() {
        startRecordInFragment()
    }

    override fun startRecordInFragment() {
        // Re-posts itself to the main looper, because the dialog and the LiveData reads below must
        // happen on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recordFeedbackHandler.post { startRecordInFragment() }
            return
        }

        // Compares the live state with the project, section and player captured when the request
        // was made. It returns the first reason that matches, in the order listed, or null when
        // the request may proceed.
        fun requestRejectionReason(
            project: Project,
            section: Section,
            playerFragment: OsdBaseFragment,
            context: Context,
            source: String
        ): String? {
            val currentProject = HmiUipAppConstants.currentProject
            val currentSection = currentProject?.currSection
            val reason = when {
                recordDistanceDestroyed -> "lifecycle destroyed"
                MainVideoPageVisibleLiveData.get().value != true -> "main video page hidden"
                currentProject == null || currentProject.pid != project.pid -> "project changed"
                currentProject.standard != project.standard ||
                        currentProject.language != project.language ||
                        currentProject.unitSelect != project.unitSelect -> "project settings changed"
                currentSection == null ||
                        currentSection.pid != section.pid ||
                        currentSection.sid != section.sid ||
                        currentSection.videoId != section.videoId -> "section changed"

                mFragmentFront != playerFragment -> "player changed"
                isCurrentPlayerRecording -> "already recording"
                isCurrentPlayerRecordPaused -> "record paused"
                (context as? Activity)?.let { it.isFinishing || it.isDestroyed } == true -> "activity closing"
                else -> null
            }
            if (reason != null) {
                Log.w(TAG, "record distance: $source rejected, reason=$reason, section=${section.sid}")
            }
            return reason
        }

        // 同一次请求只处理一次选择
        var beginConsumed = false

        // Applies one distance choice. Only the first accepted choice per request counts; a choice
        // is rejected if the state has changed or another preparation is running.
        fun beginAfterDistance(
            section: Section,
            mainViewModel: HmxMainViewModel,
            project: Project,
            playerFragment: OsdBaseFragment,
            context: Context,
            resetDistance: Boolean,
            alwaysReset: Boolean = false
        ) {
            Log.d(
                TAG,
                "record distance: choice reset=$resetDistance, alwaysReset=$alwaysReset, " +
                        "preparing=$preparingRecordDistance, section=${section.sid}"
            )
            if (beginConsumed) return
            if (requestRejectionReason(project, section, playerFragment, context, "choice") != null || preparingRecordDistance) {
                return
            }
            // Marked as consumed only after the rejection checks pass.
            beginConsumed = true
            // Uses the live project and section. The rejection check has just confirmed they match
            // the snapshot by id.
            val currentProject = HmiUipAppConstants.currentProject ?: return
            val currentSection = currentProject.currSection ?: return
            preparingRecordDistance = true
            // Persisting this preference makes later requests skip the dialog and always reset
            // (see the recordAlwaysResetDistance check further down).
            if (alwaysReset) {
                HmiSharePreferenceUtils.recordAlwaysResetDistance = true
            }
            if (resetDistance) {
                // Folds the current relative distance, minus the offset, into
                // distance_Relative_Poi and then zeroes both. Example: Poi 10, current 3.5, offset
                // 0.5 gives Poi 13, offset 0, current 0, so startDistance becomes 0.0.
                HmxConstant.distance_Relative_Poi = (HmxConstant.distance_Relative_Poi +
                    HmxConstant.curRelativeDistance -
                    HmxConstant.distance_Relative_Offset).toFloat()
                HmxConstant.distance_Relative_Offset = 0F
                HmxConstant.curRelativeDistance = 0.0
            }
            val startDistance = HmxConstant.curRelativeDistance
            Log.d(
                TAG,
                "record distance: prepare startDistance=$startDistance, scopeActive=${mainViewModel.viewModelScope.coroutineContext[Job]?.isActive}"
            )
            mainViewModel.viewModelScope.launch {
                try {
                    // Only a section with no video and no defects stores its start distance. That
                    // save runs on the IO dispatcher before recording begins.
                    val isFirstSectionVideo = currentSection.videoPath.isEmpty() && currentSection.defectList.isEmpty()
                    if (isFirstSectionVideo) {
                        currentSection.startDistance = startDistance
                        Log.d(
                            TAG,
                            "record distance: saving start distance, section=${currentSection.sid}"
                        )
                        val saved = withContext(Dispatchers.IO) {
                            ReportLibraryProjectStore.saveSection(
                                currentSection,
                                currentProject.language
                            )
                        }
                        Log.d(TAG, "record distance: save completed, saved=$saved, section=${section.sid}")
                        // If the save fails, the user sees a toast, recording does not begin, and
                        // the finally block still clears the preparing flag.
                        if (!saved) {
                            BaseApplication.toast(context.getString(R.string.aaaddition_failed))
                            return@launch
                        }
                    }
                    // Checked again after the suspension, because the page, project, section or
                    // player may have changed during the save.
                    if (requestRejectionReason(project, section, playerFragment, context, "before start") == null) {
                        if (isFirstSectionVideo) {
                            HmiUipAppConstants.currentSection?.startDistance = startDistance
                        }
                        beginRecordingAfterDistance()
                    }
                } catch (exception: CancellationException) {
                    Log.w(TAG, "record distance: preparation cancelled", exception)
                    throw exception
                } catch (exception: Exception) {
                    Log.e(TAG, "保存录像起点失败", exception)
                    BaseApplication.toast(context.getString(R.string.aaaddition_failed))
                } finally {
                    preparingRecordDistance = false
                }
            }
        }

        Log.d(
            TAG,
            "record distance: request, destroyed=$recordDistanceDestroyed, preparing=$preparingRecordDistance, dialog=${recordDistanceDialog?.isShowing}"
        )
        // At most one request at a time: ignored while destroyed, preparing, or while the dialog
        // is already open.
        if (recordDistanceDestroyed || preparingRecordDistance || recordDistanceDialog?.isShowing == true) {
            return
        }
        // A hidden page drops the request here. Deferral happens earlier, in startVideoRecord.
        if (MainVideoPageVisibleLiveData.get().value != true) {
            return
        }
        val currentProject = HmiUipAppConstants.currentProject
        if (currentProject == null) {
            beginRecordingAfterDistance()
            return
        }
        val currentSection = currentProject.currSection
        // Only these three standards go through the distance step. Any other standard, or a
        // missing section, starts recording directly.
        val needDistance = setOf("Simple Project", "EN13508-2", "EN13508-2-pl")
            .contains(currentProject.standard)
        if (currentSection == null || !needDistance) {
            beginRecordingAfterDistance()
            return
        }
        val mainViewModel = model ?: run {
            beginRecordingAfterDistance()
            return
        }
        // A missing context or player aborts silently with only a log entry, and nothing is
        // recorded.
        val context = mContext ?: run {
            Log.w(TAG, "record distance: context unavailable")
            return
        }
        val playerFragment = mFragmentFront ?: run {
            Log.w(TAG, "record distance: player unavailable")
            return
        }
        // A NaN or infinite distance cannot be shown or saved, so starting fails with a toast.
        if (!HmxConstant.curRelativeDistance.isFinite()) {
            Log.w(TAG, "record distance: invalid distance=${HmxConstant.curRelativeDistance}")
            BaseApplication.toast(context.getString(R.string.recordStartFailed))
            return
        }
        if (HmiSharePreferenceUtils.recordAlwaysResetDistance) {
            beginAfterDistance(currentSection, mainViewModel, currentProject, playerFragment, context, true)
            return
        }

        val currentDistance = HmxAppUtil.getMeterOrFeetValueByUnit(
            HmxConstant.curRelativeDistance,
            currentProject.unitSelect
        )
        val zeroDistance = HmxAppUtil.getMeterOrFeetValueByUnit(
            0.0,
            currentProject.unitSelect
        )
        // Compares the formatted strings. A distance that displays as zero, or as zero with a
        // minus sign, is kept without asking.
        if (currentDistance == zeroDistance || currentDistance == "-$zeroDistance") {
            beginAfterDistance(currentSection, mainViewModel, currentProject, playerFragment, context, false)
            return
        }

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_record_distance, null)
        val alwaysReset = dialogView.findViewById<CheckBox>(R.id.recordDistanceAlwaysReset)
        val keepDistance = dialogView.findViewById<Button>(R.id.recordDistanceKeep)
        val resetDistance = dialogView.findViewById<Button>(R.id.recordDistanceReset)
        val message = context.getString(
            R.string.record_distance_message,
            currentDistance
        )
        val spannedMessage = SpannableString(message)
        // Highlights the distance only if the formatted value appears verbatim in the localized
        // message.
        val highlightStart = message.indexOf(currentDistance)
        if (highlightStart >= 0) {
            spannedMessage.setSpan(
                ForegroundColorSpan(context.getColor(R.color.colorReminderText)),
                highlightStart,
                highlightStart + currentDistance.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannedMessage.setSpan(
                StyleSpan(Typeface.BOLD),
                highlightStart,
                highlightStart + currentDistance.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        dialogView.findViewById<TextView>(R.id.recordDistanceMessage).text = spannedMessage
        resetDistance.text = context.getString(R.string.record_distance_reset, zeroDistance)
        keepDistance.text = context.getString(R.string.record_distance_keep, currentDistance)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()
        recordDistanceDialog = dialog
        // Clearing the field on any dismiss reopens the guard that blocks new requests while the
        // dialog is showing.
        dialog.setOnDismissListener { recordDistanceDialog = null }
        // Touching outside the dialog does not close it, so a choice or Cancel is required from
        // the dialog's own buttons.
        dialog.setCanceledOnTouchOutside(false)
        resetDistance.setOnClickListener {
            beginAfterDistance(currentSection, mainViewModel, currentProject, playerFragment, context, true, alwaysReset.isChecked)
            dialog.dismiss()
        }
        keepDistance.setOnClickListener {
            beginAfterDistance(currentSection, mainViewModel, currentProject, playerFragment, context, false)
            dialog.dismiss()
        }
        // Cancel only dismisses, and no recording starts.
        dialogView.findViewById<Button>(R.id.recordDistanceCancel).setOnClickListener { dialog.dismiss() }
        // While "always reset" is checked, Keep is disabled, so the saved preference cannot be
        // combined with keeping the distance.
        alwaysReset.setOnCheckedChangeListener { _, checked -> keepDistance.isEnabled = !checked }
        dialog.show()
        // Sized after show(): width is the screen width minus a 16 dp margin on each side, capped
        // at 1000 dp. Example: density 2 and 1920 px gives 1856 px; density 1 and 1280 px gives
        // 1000 px.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val density = context.resources.displayMetrics.density
            val margin = (16 * density + 0.5F).toInt()
            val maxWidth = (1000 * density + 0.5F).toInt()
            val availableWidth = context.resources.displayMetrics.widthPixels - margin * 2
            setLayout(availableWidth.coerceAtMost(maxWidth), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Also called directly when no distance step applies. It creates a fresh VideoInfo for this
     * recording, then builds the file name according to the file-name mode.
     */
    fun beginRecordingAfterDistance() {
        Log.d(
            TAG,
            "record distance: begin recording, section=${HmiUipAppConstants.currentSection?.sid}"
        )
        OsdEngin.recordState = 1
        if (mRecordTaskInfo != null) {//此处存在recordTaskInfo为空
            setOsdAndDeposition()
        }

        mVideoInfo = VideoInfo()
        mVideoInfo?.recordTaskInfo = mRecordTaskInfo
        val recorderFileFormat = SharePreferenceUtils.getRecordFileFormat()
        // File format setting 1 records .avi; any other value records .mp4.
        val recordFormat = if (recorderFileFormat == 1) {
            ".avi"
        } else {
            ".mp4"
        }


        var parentPathFile = InspectionStorage.mediaDirectory(HmiUipAppConstants.currentProject, true)
        LogPlus.e("录像文件路径====>${parentPathFile.path}")
        if (mFragmentFront == null) {
            Debug.e("yyyyy 前置播放器尚未初始化！")
            return
        }
        var fileName =  this.getRecordPath()
        Log.d(TAG, "startRecordInFragment: 111111111111111111111111")
        // In mode 2 the user names the file each time. An empty name or Cancel starts nothing.
        if (SharePreferenceUtils.getFileNameModel() == 2) {//每次录像提示录像名
            val defaultFileNameDialog = DefaultFileNameDialog.getInstance(
                mContext?.getString(R.string.defaultRecordFileName),
                fileName,
                null,
                null,
                parentPathFile.absolutePath,
                recordFormat
            )
            defaultFileNameDialog.setOnCancelSureListener(object : OnCancelSureListener {
                override fun cancel() {}

                // Example: input "pipe1" becomes "<media dir>/pipe1" plus the extension. A leading
                // slash is added only when missing.
                override fun sure(`object`: Any?) {
                    val s = `object` as String
                    if (!TextUtils.isEmpty(s)) {
                        var recordname = s
                        recordname = if (!recordname.startsWith("/"))
                            "/$recordname" else recordname
                        recordname =
                            File(parentPathFile.path).path + recordname + recordFormat
                        // Set before the pool thread starts, so repeated start requests are
                        // ignored. In this class it is cleared only when the start fails.
                        mIsWaitRecording = true
                        runOnThreadPool {
                            startRecordingWithFeedback(recordname)
                        }
                    }
                }
            })
            FragmentUtil.showDialogFragment(
                mFragmentManager,
                defaultFileNameDialog,
                "DefaultFileNameDialog"
            )
        } else {
            // In mode 1 the counter is read and incremented immediately, even if the start later
            // fails. The name gets the getCountName result and a hyphen as a prefix.
            if (SharePreferenceUtils.getFileNameModel() == 1) {//区分录像文件名
                val count = SharePreferenceUtils.getVideoFileNo()
                SharePreferenceUtils.setVideoFileNo(count+1)
                val number = getCountName(count, true)
                fileName = "$number-$fileName"
            }
            var recordname: String = File(parentPathFile.path).path + "/" + fileName + recordFormat
            // When the project supplies fileName(true), it replaces the whole path, including any
            // serial prefix.
            val fileNameFormat = HmiUipAppConstants.currentProject?.fileName(true)
            if (fileNameFormat != null) recordname = fileNameFormat
            LogPlus.e("录像路径： $recordname")

            mIsWaitRecording = true
            runOnThreadPool {
                Log.d(TAG, "startRecordInFragment: $recordname,,,,$mFragmentFront")
                startRecordingWithFeedback(recordname)
            }
        }
    }

    /**
     * Runs on the pool thread. An existing file makes it record to the next free name, for example
     * a.mp4 becomes a_1.mp4. Both a false return and an exception count as failure, and the
     * failure handling is posted back to the main looper.
     */
    private fun startRecordingWithFeedback(path: String) {
        val player = mFragmentFront
        val started = try {
            val realPath = File(path).nextAvailableFile().path
            Log.d(
                TAG,
                "record distance: player start request, player=${player?.javaClass?.simpleName}, path=$realPath"
            )
            (player?.recordAction(realPath, true) == true).also {
                Log.d(TAG, "record distance: player start returned=$it, path=$realPath")
            }
        } catch (exception: Exception) {
            Log.e(TAG, "record start failed: path=$path", exception)
            false
        }
        if (!started) {
            Log.e(TAG, "record start rejected: player=${player?.javaClass?.simpleName ?: "unavailable"}, path=$path")
            recordFeedbackHandler.post {
                mIsWaitRecording = false
                BaseApplication.toast(mContext?.getString(R.string.recordStartFailed))
            }
        }
    }

    /**
     * Shows the stop confirmation on the main thread. It does so only in states 0 and 2, and only
     * while the fragment manager can still commit. It defers itself if the page is hidden.
     */
    override fun endRecordRemind() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recordFeedbackHandler.post { endRecordRemind() }
            return
        }
        val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
        if (recordDistanceDestroyed) return
        if (recordState != 0 && recordState != 2) return
        if (deferRecordUntilMainVideoPage { endRecordRemind() }) return
        val fragmentManager = mFragmentManager ?: return
        if (fragmentManager.isDestroyed || fragmentManager.isStateSaved) return
        // showNow below commits at once, so a second call finds the tag here and does not stack a
        // second dialog.
        if (fragmentManager.findFragmentByTag("RemindChooseDialog") != null) return
        val yesOrNoDialog = RemindYesOrNoDialog.getInstance(
            mContext?.getString(R.string.endRecordNeed),
            mContext?.getString(R.string.endRecordConfirmMessage),
            mContext?.getString(R.string.endRecordStopAndSave),
            mContext?.getString(R.string.endRecordKeepRecording)
        )
        // Lets only the first button press act, so a late Sure after Cancel, or a second Sure,
        // does nothing.
        var isChoiceDeal = false
        yesOrNoDialog.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                isChoiceDeal = true
            }

            // Stop-and-save order: mark the record state change, end the player's recording, then
            // save the section before clearing it and stopping slope collection.
            override fun sure(`object`: Any?) {
                if (isChoiceDeal || recordDistanceDestroyed) return
                isChoiceDeal = true
                model?.videoInfo?.setRecordStateChange(1)
                endRecordInFrgment(true)
                model?.saveSection()
                // saveSection has taken the section; cleared here, it is not saved a second time by
                // stopSlopeCollection, which ends the slope samples and writes their CSV.
                model?.clearSection()
                model?.stopSlopeCollection()
            }
        })
        yesOrNoDialog.showNow(fragmentManager, "RemindChooseDialog")
    }


    /**
     * 创建播放fragment
     */
    override fun initPullRtspFragment(url: String) {
        // Builds the helper with the URL, the frame rate from the camera kind, the push cache time
        // and the hardware decoding setting, and makes it both the current and the front fragment.
        Log.d(TAG, "initPullRtspFragment: ${url}")
        val sourceFps = resolvePtzSourceFps()
        val ptzPushCacheTime = SharePreferenceUtils.getPtzPushCacheTime()
        Log.i(
            TAG,
            "initPullRtspFragment: sourceFps=$sourceFps, cameraKind=${CameraInfoLiveData.getInstance().value?.typeNum}"
        )
        mCurPlayingFragment = DaPlayPullWithOsdFragmentHelper(
            url, true, true, 0, sourceFps, ptzPushCacheTime,
            true, true,
            SharePreferenceUtils.getDnHardwareDecodingState()
        )
        LogThreadUtil.writeRunLogOnThread("camera0 play init finish!")
        Log.d(TAG, "initPullRtspFragment: " + SharePreferenceUtils.getOsdModel())
        mFragmentFront = mCurPlayingFragment
    }

    /**
     * Camera kind 12 gets 60; any other kind, or no camera info at all, gets 25.
     */
    private fun resolvePtzSourceFps(): Int =
        when (CameraInfoLiveData.getInstance().value?.typeNum) {
            12 -> 60
            else -> 25
        }

    /**
     * onCapturePath receives the requested path right after the fragment is asked, without waiting
     * for showCapture.
     */
    override fun doCaptureOperate(path: String) {
        mCurPlayingFragment?.takePicture(path)
        onCapturePath?.invoke(path)
    }

    /**
     * Quick-feedback requests are finished here. A blank path fails. Mode 2 opens a rename dialog,
     * mode 1 adds a serial prefix, and any other mode keeps the name; the result is added to the
     * recording and the listener is notified. Other requests use the base behaviour and then
     * finish as successful.
     */
    override fun showCapture(path: String) {
        val request = activeCaptureRequest
        if (request?.showQuickFeedback == true) {
            val savedPath = path?.takeIf { it.isNotBlank() }
            if (savedPath == null) {
                finishCaptureRequest(false)
                return
            }
            if (SharePreferenceUtils.getFileNameModel() == 2) {
                showQuickCaptureRenameDialog(savedPath, request)
                return
            }
            val finalPath = if (SharePreferenceUtils.getFileNameModel() == 1) {
                renameQuickCaptureBySerial(savedPath)
            } else {
                savedPath
            }
            addQuickCaptureToRecord(finalPath, request.capturePicture)
            captureFeedbackListener?.onCaptureSaved(finalPath)
            finishCaptureRequest(true, finalPath)
            return
        }
        super.showCapture(path)
        finishCaptureRequest(true)
    }

    /**
     * Cancel keeps the original name and still counts as a successful save. The path passed to
     * finishCaptureRequest is whatever the user's choice produced.
     */
    private fun showQuickCaptureRenameDialog(path: String, request: CaptureRequest) {
        val sourceFile = File(path)
        val sourceDirectory = sourceFile.parentFile
        val dialog = DefaultFileNameDialog.getInstance(
            mContext?.getString(R.string.renameCaptureName),
            sourceFile.nameWithoutExtension,
            null,
            null,
            sourceFile.parent,
            ""
        )
        dialog.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                addQuickCaptureToRecord(path, request.capturePicture)
                captureFeedbackListener?.onCaptureSaved(path)
                finishCaptureRequest(true, path)
            }

            override fun sure(`object`: Any?) {
                val fileName = (`object` as? String)?.trim()
                // A blank name behaves exactly like Cancel.
                if (fileName.isNullOrEmpty()) {
                    cancel()
                    return
                }
                val extension = sourceFile.extension.ifBlank { defaultPictureExtension() }
                // The original extension is kept, or the default one if the file had none. With no
                // parent directory the path is left unchanged.
                val newPath = if (sourceDirectory == null) path else {
                    File(sourceDirectory, "$fileName.$extension").path
                }
                val finalPath = renameCaptureFile(path, newPath)
                addQuickCaptureToRecord(finalPath, request.capturePicture)
                captureFeedbackListener?.onCaptureSaved(finalPath)
                finishCaptureRequest(true, finalPath)
            }
        })
        FragmentUtil.showDialogFragment(mFragmentManager, dialog, "DefaultFileNameDialog")
    }

    /**
     * Example: serial 4 and IMG.jpg give the getCountName(4, false) result, a hyphen, then
     * IMG.jpg. The counter is incremented even if the rename fails.
     */
    private fun renameQuickCaptureBySerial(path: String): String {
        val sourceFile = File(path)
        val sourceDirectory = sourceFile.parentFile ?: return path
        val extension = sourceFile.extension.ifBlank { defaultPictureExtension() }
        val serial = SharePreferenceUtils.getPicFileNo()
        SharePreferenceUtils.setPicFileNo(serial + 1)
        val newPath = File(
            sourceDirectory,
            "${getCountName(serial, false)}-${sourceFile.nameWithoutExtension}.$extension"
        ).path
        return renameCaptureFile(path, newPath)
    }

    /**
     * The path is unchanged when old and new are equal or the source is missing. The target is
     * made unique, and a failed rename keeps the old path. Both the old and final paths are passed
     * to updateSystemLibFile.
     */
    private fun renameCaptureFile(oldPath: String, newPath: String): String {
        if (oldPath == newPath) return oldPath
        val oldFile = File(oldPath)
        if (!oldFile.exists()) return oldPath
        val targetFile = File(newPath).nextAvailableFile()
        val finalPath = if (oldFile.renameTo(targetFile)) targetFile.path else oldPath
        FileUtil.updateSystemLibFile(oldPath)
        FileUtil.updateSystemLibFile(finalPath)
        return finalPath
    }

    /**
     * Example: if a.jpg and a_1.jpg exist, the result is a_2.jpg; for "a" with no extension it is
     * a_1. A file with no parent is returned as it is.
     */
    private fun File.nextAvailableFile(): File {
        if (!exists()) return this
        val parent = parentFile ?: return this
        val extension = extension.takeIf { it.isNotBlank() }?.let { ".$it" }.orEmpty()
        val baseName = nameWithoutExtension
        var index = 1
        var candidate: File
        do {
            candidate = File(parent, "${baseName}_$index$extension")
            index++
        } while (candidate.exists())
        return candidate
    }

    /**
     * Applies only while a VideoInfo exists and the request has a CapturePicture, which is built
     * only for generated paths. The picture is stored as a plain capture with no defect file.
     */
    private fun addQuickCaptureToRecord(path: String, capturePicture: CapturePicture?) {
        if (mVideoInfo == null || capturePicture == null) return
        capturePicture.filename = path
        capturePicture.defectFilename = null
        mVideoInfo?.addCapturePic(capturePicture)
    }

    private fun defaultPictureExtension() =
        if (HmiSharePreferenceUtils.getPictureFormat() == 0) "jpg" else "png"

    private var onCapturePath: ((path: String) -> Unit)? = null

    fun setCapturePath(onItemClick: ((path: String) -> Unit)?) {
        this.onCapturePath = onItemClick
    }

    /**
     * The constructor URL wins over playbackRtspUrl().
     */
    override fun initPlayFragment() {
        //优先使用传入的url播放
        var playUrl = playbackRtspUrl()
        if (this.myUrl != null) {
            playUrl = this.myUrl.toString()
        }
        Log.d(TAG, "initPlayFragment00: " + playUrl)
        initPullRtspFragment(playUrl)
    }

    /**
     * Ignored when no request is active. Standard-defect captures are not broadcast to
     * MainCaptureDoneLiveData.
     */
    override fun afterCaptureDone(path: String?) {
        val request = activeCaptureRequest ?: return
        if (!request.isStandardDefect && path != null) {
            MainCaptureDoneLiveData.captureDone(path)
        }

        // Finishes here for a failed capture, an OSD picture, an explicit path or no reminder.
        // Otherwise the request stays active until showCapture handles it.
        if (path == null || path.contains(CustomOsdPicUtil.basePath) || request.pathIn != null || !request.showRemindAfterCapture) {
            finishCaptureRequest(path != null, path)
        }
    }

    /**
     * Starts slope collection for the new recording's path. The stop dialog ends it through
     * stopSlopeCollection.
     */
    override fun afterRecordBegin(path: String?) {
        path?.let { model?.slopeCollection(it) }
    }

    /**
     * One queued capture. requestId and isStandardDefect are only used to report back to the model
     * in finishCaptureRequest.
     */
    private data class CaptureRequest(
        val pathIn: String?,
        val showRemindAfterCapture: Boolean,
        val showQuickFeedback: Boolean,
        val capturePicture: CapturePicture?,
        val requestId: Long,
        val isStandardDefect: Boolean
    )

    /**
     * Receives requested, saved and failed events only for quick-feedback captures.
     */
    interface CaptureFeedbackListener {
        fun onCaptureRequested()
        fun onCaptureSaved(path: String)
        fun onCaptureFailed()
    }

    private var captureFeedbackListener: CaptureFeedbackListener? = null
    /**
     * Main-looper handler used to serialize the capture queue and to move start, stop and failure
     * feedback onto the UI thread.
     */
    private val recordFeedbackHandler = Handler(Looper.getMainLooper())
    /**
     * First-in, first-out; poll returns null when the queue is empty.
     */
    private val pendingCaptureRequests = ArrayDeque<CaptureRequest>()
    private var activeCaptureRequest: CaptureRequest? = null
    /**
     * Holds at most one action waiting for the main video page; see deferRecordUntilMainVideoPage.
     */
    private var pendingRecordAction: (() -> Unit)? = null

}
