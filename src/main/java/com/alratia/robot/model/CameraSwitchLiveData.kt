/*
 * Provides one lazily created Boolean LiveData, built with double-checked locking, which serves as
 * a switch signal; triggerSwitch posts true to it from any thread.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class CameraSwitchLiveData private constructor() : MutableLiveData<Boolean>() {
    companion object {
        // volatile 保证多线程环境下可见性和禁止指令重排
        @Volatile
        private var instance: CameraSwitchLiveData? = null

        /*
         * Double-Checked Locking 双重检查锁定实现线程安全的单例
         * 注意！！！！ 这里直接返回 instance! 不带?
         */
        fun getInstance(): CameraSwitchLiveData {
            instance?.let { return instance!! }
            synchronized(this) {
                instance?.let { return instance!! }
                instance =
                    CameraSwitchLiveData()
                return instance!!
            }
        }

        // 用于快速更新值（使用 postValue 保证线程安全）
        fun triggerSwitch() {
            // Reads the field instead of calling getInstance, so nothing is posted until some
            // caller has created the instance.
            CameraSwitchLiveData.instance?.postValue(true)
        }
    }
}
