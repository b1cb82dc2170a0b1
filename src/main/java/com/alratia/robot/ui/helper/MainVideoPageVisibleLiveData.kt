/*
 * Keeps one shared Boolean LiveData, starting true; get() creates it on the first call and returns
 * that same instance on every later call.
 */
package com.alratia.robot.ui.helper

import androidx.lifecycle.MutableLiveData

// 主界面视频是否可见
class MainVideoPageVisibleLiveData : MutableLiveData<Boolean>(true) {
    companion object {
        private var sInstance: MainVideoPageVisibleLiveData? = null
        fun get(): MainVideoPageVisibleLiveData {
            if (sInstance == null) {
                sInstance = MainVideoPageVisibleLiveData()
            }
            return sInstance!!
        }
    }
}
