package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class Ptz3zInfoLiveData private constructor(): MutableLiveData<Ptz3zInfo>() {
    companion object {
        @Volatile
        private var instance: Ptz3zInfoLiveData? = null

        fun getInstance() = instance ?: synchronized(this) {
            // Setting value calls setValue, so the first getInstance must run on the main thread.
            instance ?: Ptz3zInfoLiveData().also { instance = it; it.value = Ptz3zInfo() }
        }
    }
}
