/*
 * Gives screens the shared page-switch, video-preview and user-enabled LiveData, taken from their
 * accessors, and keeps no state of its own.
 */
package com.alratia.robot.ui.activitys

import androidx.lifecycle.ViewModel
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.ui.helper.UserEnabledLiveData

class MainViewModel : ViewModel() {

    /// 页面切换livedata
    val switchPage = SwitchPageLiveData.get()

    val videoInfo = VideoPreviewStateLiveData.getInstance()
    /**
     * 是否启用用户操作
     */
    val userEnabled = UserEnabledLiveData.get()
}
