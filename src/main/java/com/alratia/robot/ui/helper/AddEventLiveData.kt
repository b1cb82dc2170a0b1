/*
 * Keeps one shared Boolean LiveData, starting true, made on the first get() call and returned on
 * later calls.
 */
package com.alratia.robot.ui.helper

import androidx.lifecycle.MutableLiveData

// 添加数据事件
class AddEventLiveData : MutableLiveData<Boolean>(true) {
    companion object {
        private var sInstance: AddEventLiveData? = null
        fun get(): AddEventLiveData =
            sInstance ?: AddEventLiveData().also { sInstance = it }
    }
}
