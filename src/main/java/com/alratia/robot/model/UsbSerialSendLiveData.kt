/*
 * Process-wide single LiveData holding the outgoing serial state, seeded with a default
 * UsbSerialSendInfo that observers can read before anything is posted.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class UsbSerialSendLiveData private constructor() : MutableLiveData<UsbSerialSendInfo>(UsbSerialSendInfo()) {
    companion object {
        @Volatile
        private var instance: UsbSerialSendLiveData? = null

        fun getInstance(): UsbSerialSendLiveData {
            // The volatile field plus the second null check inside synchronized keep concurrent
            // first calls to one shared instance.
            return instance ?: synchronized(this) {
                instance ?: UsbSerialSendLiveData().also {
                    instance = it
                    try {
                        instance?.value = UsbSerialSendInfo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
