package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class DevPortableBtnStopLivedate private constructor(): MutableLiveData<Boolean>(true) {
    //手持设备的停止按钮
    companion object {
        @Volatile
        private var instance: DevPortableBtnStopLivedate? = null

        fun getInstance(): DevPortableBtnStopLivedate {
            // Double-checked locking creates one instance, which starts as true. The value is given
            // at construction, so the first call may come from any thread.
            return instance ?: synchronized(this) {
                instance ?: DevPortableBtnStopLivedate().also {
                    instance = it

                }
            }
        }
    }
}
