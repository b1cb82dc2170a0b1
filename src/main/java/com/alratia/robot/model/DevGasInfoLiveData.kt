package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class DevGasInfoLiveData private constructor(): MutableLiveData<GasInfo>() {
    //设备气体信息
    companion object {
        @Volatile
        private var instance: DevGasInfoLiveData? = null

        fun getInstance(): DevGasInfoLiveData {
            // Double-checked locking creates one shared instance. The first call seeds it with a
            // default GasInfo through setValue, which requires the main thread.
            return instance ?: synchronized(this) {
                instance ?: DevGasInfoLiveData().also {
                    instance = it
                    instance?.value = GasInfo()

                }
            }
        }
    }
}
