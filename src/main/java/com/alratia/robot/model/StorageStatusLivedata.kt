/*
 * Provides one process-wide Boolean LiveData that starts at false: get() creates it on the first
 * call, caches it in sInstance, and returns that same instance afterwards.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class StorageStatusLivedata : MutableLiveData<Boolean>(false) {
    companion object {
        private var sInstance: StorageStatusLivedata? = null

        fun get(): StorageStatusLivedata {
            var livedata = sInstance
            if (livedata == null) {
                livedata = StorageStatusLivedata()
            }
            return livedata.also { this.sInstance = it }
        }
    }
}
