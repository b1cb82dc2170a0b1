/*
 * Keeps one app-wide observable T100CrawlInfo, seeded with a default object at construction and
 * created lazily under a lock on the companion. setPoseOverAlarm updates the over-angle alarm flag
 * on the held object in place and posts it, skipping the post when the flag already matches.
 */
package com.alratia.T100.datas

import androidx.lifecycle.MutableLiveData

class T100CrawlInfoLiveData private constructor() : MutableLiveData<T100CrawlInfo>(T100CrawlInfo()) {
    companion object {
        @Volatile
        private var instance: T100CrawlInfoLiveData? = null

        //懒汉单例模式+双重检测，确保唯一性
        fun getInstance(): T100CrawlInfoLiveData {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = T100CrawlInfoLiveData()
                        try {
                            // setValue throws off the main thread; the singleton then keeps the
                            // value given at construction.
                            instance?.setValue(
                                T100CrawlInfo(

                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return instance!!
        }


        //设置爬行器角度过大报警状态
        fun setPoseOverAlarm(state:Boolean) {
            // Before getInstance has run, instance is null, so this check does not return, yet
            // nothing is set or posted below.
            if (instance?.getValue()?.crawlPoseOverState == state) return
            val infoLiveData: T100CrawlInfo? = instance?.getValue()
            infoLiveData?.crawlPoseOverState = state
            instance?.postValue(infoLiveData)

        }

    }
}
