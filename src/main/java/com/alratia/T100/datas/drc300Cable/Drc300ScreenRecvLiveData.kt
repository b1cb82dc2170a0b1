package com.alratia.T100.datas.drc300Cable

import androidx.lifecycle.MutableLiveData

class Drc300ScreenRecvLiveData private constructor() :
    MutableLiveData<Drc300ScreenRecvData>(Drc300ScreenRecvData()) {
    companion object {
        @Volatile private var instance: Drc300ScreenRecvLiveData? = null
        fun getInstance(): Drc300ScreenRecvLiveData =
            instance ?: synchronized(this) {
                instance ?: Drc300ScreenRecvLiveData().also {
                    instance = it
                    // 创建时先填入默认状态
                    try {
                        // setValue throws when called off the main thread. The catch still lets
                        // getInstance return there, with the value given at construction.
                        it.value = Drc300ScreenRecvData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
    }
}
