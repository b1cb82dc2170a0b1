/*
 * Process-wide LiveData singleton holding an engine Int, created lazily with double-checked
 * locking; notifyChanged posts, so any thread may call it.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class PlayerEngineSwitchLiveData private constructor(): MutableLiveData<Int>() {
    companion object {
        @Volatile
        private var instance: PlayerEngineSwitchLiveData? = null

        fun getInstance() = instance ?: synchronized(this) {
            instance ?: PlayerEngineSwitchLiveData().also { instance = it }
        }

        fun notifyChanged(engine: Int){
            getInstance().postValue(engine)
        }
    }
}
