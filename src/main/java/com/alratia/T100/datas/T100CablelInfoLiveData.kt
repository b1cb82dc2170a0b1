/*
 * Holds one app-wide observable CableT1Info, created lazily under a lock on the companion so every
 * caller shares one instance. addDistanceToAll adds the current distance and offset into the
 * running total, and clearDistanceToAll zeroes it; both change the held object in place and post
 * it back for observers.
 */
package com.alratia.T100.datas

import android.util.Log
import androidx.lifecycle.MutableLiveData

class T100CablelInfoLiveData private constructor() : MutableLiveData<CableT1Info?>() {
    fun addDistanceToAll() {
        val value: CableT1Info? = instance?.getValue()
        val jimiAllNum: Long = value?.jimiAllNum ?: 0L
        Log.e(
            "sdfsdfsdf",
            "addDistanceToAll: $jimiAllNum,${value?.distanceNum}"
        )
        // For example, a total of 100 with distance 20 and offset 5 gives 125; missing fields
        // count as 0, and with no held object the sum is dropped.
        val l =
            jimiAllNum + (value?.distanceNum ?: 0L) + (value?.jimiOffset ?: 0L)
        value?.jimiAllNum = l
        Log.e("sdfsdfsdf", "addDistanceToAll: -------------------------------------$l")
        instance?.postValue(value)
    }

    fun clearDistanceToAll() {
        val value: CableT1Info? = instance?.getValue()
        value?.jimiAllNum = 0L
        instance?.postValue(value)
    }

    companion object {
        @Volatile
        private var instance: T100CablelInfoLiveData? = null

        //懒汉单例模式+双重检测，确保唯一性
        fun getInstance(): T100CablelInfoLiveData {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = T100CablelInfoLiveData()
                        // If setValue throws, the failure is only printed and the value stays
                        // null, because this constructor supplies no initial value.
                        try {
                            instance?.setValue(
                                CableT1Info(

                                )
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return instance!!
        }
    }
}
