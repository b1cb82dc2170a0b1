package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class DevPortableBtnStopLivedate private constructor(): MutableLiveData<Boolean>() {
    //手持设备的停止按钮
    companion object {
        @Volatile
        private var instance: DevPortableBtnStopLivedate? = null

        fun getInstance(): DevPortableBtnStopLivedate {
            // Double-checked locking creates one instance, which starts as true. setValue requires
            // the main thread, so the first call must come from there.
            return instance ?: synchronized(this) {
                instance ?: DevPortableBtnStopLivedate().also {
                    instance = it
                    instance?.value = true

                }
            }
        }
    }
}
