package com.alratia.robot.ui.activitys

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.model.MainCaptureBitmapLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.activitys.mainLifecycle.HmxFrontVideoPreviewLifecycle
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel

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
        val video = HmxFrontVideoPreviewLifecycle(owner.requireContext(), fragmentManager, model)
        frontVideo = video
        owner.lifecycle.addObserver(video)
        binding?.img2btnRecord?.setOnClickListener { video.record() }
        binding?.img2btnRecordStop?.setOnClickListener { video.endRecordRemind() }
        binding?.img2btnCapture?.setOnClickListener { video.capture(null, true) }
        // the measuring dialogs ask for their pictures at a fixed path
        measureModel?.mMainAcCapturePathLiveData?.observe(owner) { path -> if (!path.isNullOrEmpty()) video.capture(path, false) }
        MainDevOperatorLivedata.getInstance().observe(owner) { info ->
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
