/*
 * Keeps one shared Int LiveData, starting at 1, made on the first get() call and reused by every
 * later caller.
 */
package com.alratia.robot.ui.helper

import androidx.lifecycle.MutableLiveData

class SwitchPageLiveData : MutableLiveData<Int>(1) {
    companion object {
        private var sInstance: SwitchPageLiveData? = null
        fun get(): SwitchPageLiveData =
            sInstance ?: SwitchPageLiveData().also { sInstance = it }
    }
}
