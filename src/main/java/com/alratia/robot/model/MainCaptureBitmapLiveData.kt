/*
 * Keeps one app-wide LiveData holding the latest captured bitmap or null, which captureDone posts
 * from any thread to observers.
 */
package com.alratia.robot.model

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData

class MainCaptureBitmapLiveData private constructor() : MutableLiveData<Bitmap?>() {
    companion object {
        @Volatile
        private var INSTANCE: MainCaptureBitmapLiveData? = null
        val instance: MainCaptureBitmapLiveData
            get() {
                // 双重检卫
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: MainCaptureBitmapLiveData().also {
                        INSTANCE = it
                    }
                }
            }

        /***
         * 静态方法，指示截图执行完毕
         */
        fun captureDone(bitmap: Bitmap?) {
            // Goes through instance, so the first call creates the singleton rather than being
            // dropped.
            instance.postValue(bitmap)
        }
    }
}
