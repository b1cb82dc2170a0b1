/*
 * Attaches front-camera video handling to a Fragment's lifecycle. On ON_CREATE it builds an
 * HmxFrontVideoPreviewLifecycle, registers it on the fragment's lifecycle and binds the record,
 * stop and capture buttons to it. It also routes capture-path requests from the measuring model
 * and one-shot commands from MainDevOperatorLivedata into it. It then starts recovery of
 * unfinished recordings and resumes any pending recovery when a recording ends. The three public
 * methods forward network-policy and page-visibility changes and do nothing before onCreate has
 * run.
 */
package com.alratia.robot.ui.activitys

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.alratia.T100.datas.video.VideoPreviewStateInfo
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.model.MainCaptureBitmapLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.activitys.mainLifecycle.HmxFrontVideoPreviewLifecycle
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.utils.UnfinishedRecordingRecoveryManager

/**
 * 主界面视频业务：前置相机预览、录像、拍照，由主界面的按钮和 MainDevOperatorLivedata 的命令驱动。
 */
class LifecycleForVideo(
    private val owner: Fragment,
    private val binding: ActivityHmxmainBinding?,
    private val fragmentManager: FragmentManager,
    private val model: HmxMainViewModel,
    private val measureModel: MeasurePipeDiameterViewModel?
) : LifecycleObserver {
    private var frontVideo: HmxFrontVideoPreviewLifecycle? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Built here and not at construction, because requireContext throws until the fragment is
        // attached.
        val video = HmxFrontVideoPreviewLifecycle(owner.requireContext(), fragmentManager, model)
        frontVideo = video
        // An observer added during ON_CREATE is brought up to the owner's current state, so the
        // preview receives its own create event.
        owner.lifecycle.addObserver(video)
        binding?.img2btnRecord?.setOnClickListener { video.record() }
        binding?.img2btnRecordStop?.setOnClickListener { video.endRecordRemind() }
        binding?.img2btnCapture?.setOnClickListener { video.capture(null, true) }
        // the measuring dialogs ask for their pictures at a fixed path
        measureModel?.mMainAcCapturePathLiveData?.observe(owner) { path -> if (!path.isNullOrEmpty()) video.capture(path, false) }
        // recordings cut off by a crash are rebuilt once the video starts, or after a recording ends
        val recovery = UnfinishedRecordingRecoveryManager(model.viewModelScope) { video.isCurrentPlayerRecording || video.isCurrentPlayerRecordPaused }
        recovery.request("main video start")
        model.videoInfo.observe(owner) { if (it?.recordState == VideoPreviewStateInfo.RecordArgs.RecordEnd) recovery.resumePendingAfterRecordEnd() }
        // Each flag is cleared before its action runs, so a value replayed to a new observer does
        // not repeat the command; if several flags are set in one value, all of them run in the
        // order listed.
        MainDevOperatorLivedata.getInstance().observe(owner) { info ->
            if (info.recordStartOperator) {
                info.recordStartOperator = false
                video.startVideoRecord()
            }
            if (info.recordPauseOperator) {
                info.recordPauseOperator = false
                video.recordPause()
            }
            if (info.recordResumeOperator) {
                info.recordResumeOperator = false
                video.recordResume()
            }
            if (info.takePicture) {
                info.takePicture = false
                video.capture(null, false, info.takePictureRequestId, info.takePictureForStandardDefect)
            }
            if (info.capturePreviewBitmap) {
                info.capturePreviewBitmap = false
                video.captureCurrentBitmap { MainCaptureBitmapLiveData.captureDone(it) }
            }
        }
    }

    /**
     * Before onCreate, frontVideo is null and the request is dropped rather than queued.
     */
    fun onPreferredNetworkPolicyChanging() {
        frontVideo?.suspendForNetworkPolicyChange()
    }

    fun onPreferredNetworkReady() {
        frontVideo?.resumeAfterNetworkPolicyChange()
    }

    fun onMainVideoPageVisibleChanged(visible: Boolean) {
        frontVideo?.onMainVideoPageVisibleChanged(visible)
    }
}
