/*
 * Keeps one shared CableCarInfo value in a singleton that is created lazily under a lock.
 * setConnectOut marks the connection as dropped by clearing isConnState and posting the same
 * object back to observers.
 */
package com.alratia.robot.model.device_bean

import androidx.lifecycle.MutableLiveData

class L2CablelInfoLiveData private constructor() : MutableLiveData<CableCarInfo?>(CableCarInfo()) {
    fun setConnectOut() {
        // This reads the singleton's value, not the receiver's own, and does nothing if no
        // instance exists yet or its value is null.
        instance?.value.let {
            if (it != null) {
                it.isConnState = false
                instance?.postValue(it)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: L2CablelInfoLiveData? = null
        fun getInstance(): L2CablelInfoLiveData =
            instance ?: synchronized(this) {
                instance ?: L2CablelInfoLiveData().also {
                    instance = it
                    try {
                        it.value = CableCarInfo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
    }
}
