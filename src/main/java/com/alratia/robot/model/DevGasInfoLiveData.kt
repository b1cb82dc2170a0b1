package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class DevGasInfoLiveData private constructor(): MutableLiveData<GasInfo>(GasInfo()) {
    //设备气体信息
    companion object {
        @Volatile
        private var instance: DevGasInfoLiveData? = null

        fun getInstance(): DevGasInfoLiveData {
            // Double-checked locking creates one shared instance. It starts with a default GasInfo
            // given at construction, so the first call may come from any thread.
            return instance ?: synchronized(this) {
                instance ?: DevGasInfoLiveData().also {
                    instance = it

                }
            }
        }
    }
}
