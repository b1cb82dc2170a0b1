package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class Ptz3zInfoLiveData private constructor(): MutableLiveData<Ptz3zInfo>(Ptz3zInfo()) {
    companion object {
        @Volatile
        private var instance: Ptz3zInfoLiveData? = null

        fun getInstance() = instance ?: synchronized(this) {
            // The value is given at construction, so the first getInstance may run on any thread.
            instance ?: Ptz3zInfoLiveData().also { instance = it }
        }
    }
}
