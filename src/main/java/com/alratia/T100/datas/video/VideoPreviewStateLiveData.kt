/*
 * Provides one process-wide MutableLiveData that owns a single VideoPreviewStateInfo, created
 * non-null. Each setter changes a field on that same object and reposts it with postValue, so
 * observers are notified on the main thread and any thread may call the setters. Observers always
 * receive the same instance. Each setter does nothing while the held value is null.
 */
package com.alratia.T100.datas.video

import androidx.lifecycle.MutableLiveData
import com.alratia.robot.model.VideoInfo

class VideoPreviewStateLiveData private constructor() : MutableLiveData<VideoPreviewStateInfo?>(
    VideoPreviewStateInfo()
) {

    fun setVideoKind(cameraKind: Int) {
        val info = instance.value
        if (info != null) {
            info.cameraKind = cameraKind
            instance.postValue(info)
        }
    }

    /**
     * Resets the elapsed record time to 0 along with the new state, unlike setRecordStateKeepTime,
     * which leaves the time as it is.
     */
    fun setRecordStateChange(state: Int) {
        val info = instance.value
        if (info != null) {
            info.recordState = state
            info.recordTimeNum = 0
            instance.postValue(info)
        }
    }

    fun setRecordStateKeepTime(state: Int) {
        val info = instance.value
        if (info != null) {
            info.recordState = state
            instance.postValue(info)
        }
    }

    fun setPlayStateChange(state: Int) {
        val info = instance.value
        if (info != null) {
            info.playState = state
            instance.postValue(info)
        }
    }

    fun setRecordTimeChange(recordTime: Long) {
        val info = instance.value
        if (info != null) {
            info.recordTimeNum = recordTime
            instance.postValue(info)
        }
    }

    fun setRecordHeadData(mVideoInfo: VideoInfo?) {
        val info = instance.value
        if (info != null) {
            info.videoInfo = mVideoInfo
            instance.postValue(info)
        }
    }

    companion object {
        private lateinit var instance: VideoPreviewStateLiveData

        /**
         * Creates the instance lazily; synchronization keeps concurrent first calls from building
         * two holders.
         */
        @Synchronized
        fun getInstance(): VideoPreviewStateLiveData {
            instance =
                if (::instance.isInitialized) {
                    instance
                } else {
                    VideoPreviewStateLiveData()
                }
            return instance
        }
    }

}
