package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class UsbSerialReceiveLiveData private constructor() : MutableLiveData<UsbSerialReceiveInfo>(UsbSerialReceiveInfo()) {

    companion object {
        @Volatile
        private var instance: UsbSerialReceiveLiveData? = null

        fun getInstance(): UsbSerialReceiveLiveData {
            return instance ?: synchronized(this) {
                instance ?: UsbSerialReceiveLiveData().also {
                    instance = it
                    try {
                        // setValue must run on the main thread; elsewhere it throws, and the
                        // value given at construction stays.
                        instance?.value = UsbSerialReceiveInfo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
