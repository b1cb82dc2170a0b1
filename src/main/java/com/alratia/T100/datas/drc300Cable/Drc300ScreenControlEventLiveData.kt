/*
 * Provides one process-wide LiveData for screen-control events, created lazily with double-checked
 * locking.
 */
package com.alratia.T100.datas.drc300Cable

import androidx.lifecycle.MutableLiveData

class Drc300ScreenControlEventLiveData private constructor() :
    MutableLiveData<Drc300ScreenControlEvent>() {
    companion object {
        @Volatile private var instance: Drc300ScreenControlEventLiveData? = null
        fun getInstance(): Drc300ScreenControlEventLiveData {
            return instance ?: synchronized(this) {
                // The second null check under the lock keeps racing threads from creating two
                // instances.
                instance ?: Drc300ScreenControlEventLiveData().also { instance = it }
            }
        }
    }
}
