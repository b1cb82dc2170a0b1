/*
 * Exposes the shared capture-done, video-preview-state and device-operator LiveData singletons to
 * the water-level measurement screen, plus an endMeasure flag that starts false. Starting a
 * measurement may request a recording pause through the operator event.
 */
package com.alratia.robot.ui.fragments.measure

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.utils.HmiSharePreferenceUtils

class WaterLevelMeasurementViewModel : ViewModel() {
    // 拍照完成后的照片路径
    val photoPath: MainCaptureDoneLiveData = MainCaptureDoneLiveData.instance

    val videoState: VideoPreviewStateLiveData= VideoPreviewStateLiveData.getInstance()

    // 主录像事件，用于下发录像
    val recordEvent: MainDevOperatorLivedata = MainDevOperatorLivedata.getInstance()

    val endMeasure =  MutableLiveData(false)

    /**
     * 开始测量时调用，录像状态为 0 且开启自动暂停时请求暂停录制
     */
    fun measureStart() {
        val now = videoState.value
        // A pause is requested only when a preview state exists, its recordState is 0 and the
        // saved auto-pause switch is on; the event is re-posted as a copy with only the pause flag
        // changed.
        if (now != null && now.recordState == 0 && HmiSharePreferenceUtils.getSwitchAutoPause()) {
            recordEvent.value = recordEvent.value?.copy(recordPauseOperator = true)
        }
    }
}
