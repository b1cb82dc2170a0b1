/*
 * Keeps one shared PiLaoTimeInfoLiveData for the whole process, created lazily under a lock and
 * given default timing values on first access.
 */
package com.alratia.T100.datas

import androidx.lifecycle.MutableLiveData

class PiLaoTimeInfoLiveData : MutableLiveData<PiLaoTimeInfo>() {

    companion object {
        @Volatile
        private var instance: PiLaoTimeInfoLiveData? = null

        fun getInstance(): PiLaoTimeInfoLiveData {
            return instance ?: synchronized(this) {
                instance ?: PiLaoTimeInfoLiveData().also {
                    instance = it
                    try {
                        // setValue throws if called off the main thread, so a first call from a
                        // background thread leaves the value null.
                        instance?.value = PiLaoTimeInfo()// 安全调用 instance
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }
}
