/*
 * One app-wide LiveData holds the latest finished capture path, starting empty.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class MainCaptureDoneLiveData private constructor() : MutableLiveData<String?>() {
    companion object {
        @Volatile
        private var INSTANCE: MainCaptureDoneLiveData? = null
        val instance: MainCaptureDoneLiveData
            get() {
                // 双重检卫
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: MainCaptureDoneLiveData().also {
                        INSTANCE = it
                        // setValue needs the main thread, so instance must first be read there.
                        INSTANCE?.value = ""
                    }
                }
            }

        /***
         * 静态方法，指示截图执行完毕
         */
        fun captureDone(path: String) {
            // Until instance is first read, INSTANCE is null and nothing is posted.
            INSTANCE?.postValue(path)
        }
    }
}
