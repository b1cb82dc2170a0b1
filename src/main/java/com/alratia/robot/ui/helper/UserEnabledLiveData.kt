/*
 * Keeps one shared Boolean LiveData, starting true, made on the first get() call and reused by
 * every later caller.
 */
package com.alratia.robot.ui.helper

import androidx.lifecycle.MutableLiveData

class UserEnabledLiveData : MutableLiveData<Boolean>(true) {
    companion object {
        private var sInstance: UserEnabledLiveData? = null
        fun get(): UserEnabledLiveData =
            sInstance ?: UserEnabledLiveData().also { sInstance = it }
    }
}
