package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class CrawlerPowerSwitchLiveData private constructor() : MutableLiveData<Boolean>() {
    companion object {
        // volatile 保证多线程环境下可见性和禁止指令重排
        @Volatile
        private var instance: CrawlerPowerSwitchLiveData? = null

        /*
         * Double-Checked Locking 双重检查锁定实现线程安全的单例
         * 注意！！！！ 这里直接返回 instance! 不带?
         */
        fun getInstance(): CrawlerPowerSwitchLiveData {
            // Fast path; the second check under the lock keeps creation to one instance.
            instance?.let { return instance!! }
            synchronized(this) {
                instance?.let { return instance!! }
                instance =
                    CrawlerPowerSwitchLiveData()
                return instance!!
            }
        }

        // 用于快速更新值（使用 postValue 保证线程安全）
        /**
         * param powerOn true 当前处于上电状态
         *       powerOn false 当前处于掉电状态
         * */
        fun notifyPowerOn(powerOn:Boolean) {
            // Goes through getInstance, so it works before any observer exists; postValue allows
            // any thread, but rapid calls before dispatch deliver only the last value.
            CrawlerPowerSwitchLiveData.getInstance().postValue(powerOn)
        }
    }
}
