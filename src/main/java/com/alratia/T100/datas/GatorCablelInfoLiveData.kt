/*
 * Process-wide LiveData singleton holding a CableT1Info, created lazily under double-checked
 * locking and seeded with a default CableT1Info. The distance methods change the held object's
 * jimiAllNum in place and then post it, so observers are notified on the main thread.
 */
package com.alratia.T100.datas

import android.util.Log
import androidx.lifecycle.MutableLiveData

class GatorCablelInfoLiveData private constructor() : MutableLiveData<CableT1Info>() {
    fun setWireAction(cableWireTake: Int) {
    }

    companion object {
        /**
         * Makes the instance written inside the lock visible to threads doing the unlocked first
         * check.
         */
        @Volatile
        private var instance: GatorCablelInfoLiveData? = null
        fun getInstance(): GatorCablelInfoLiveData {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GatorCablelInfoLiveData()
                        // setValue throws off the main thread; that exception is caught and
                        // printed.
                        try {
                            instance?.setValue(CableT1Info())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Adds both arguments to the running total, treating a missing total as 0; e.g. 100 + 20 + 5
     * gives 125.
     */
    fun addDistanceToAll(curDistance: Long, curOffset: Long) {
        val tempValue = instance?.value
        val temp = tempValue?.jimiAllNum?: 0L
        Log.d("sdfsdfsdfsdfs","addDistanceToAll: $temp,$curDistance,$curOffset")
        tempValue?.jimiAllNum = temp+curDistance+curOffset
        instance?.postValue(tempValue)
    }
    fun clearDistanceToAll() {
        val tempValue = instance?.value
        tempValue?.jimiAllNum = 0
        instance?.postValue(tempValue)
    }

}
