/*
 * A lazily created singleton LiveData holds one AppInfo; its setters change a field on the current
 * object and post that object back so observers are notified.
 */
package com.alratia.T100.datas

import androidx.lifecycle.MutableLiveData

class AppInfoLiveData private constructor() : MutableLiveData<AppInfo>(AppInfo()) {

    companion object {


        @Volatile
        private var instance: AppInfoLiveData? = null


        fun getInstance(): AppInfoLiveData {

            // Double-checked locking with the @Volatile field makes concurrent first calls share
            // one instance.
            return instance ?: synchronized(this) {
                instance ?: AppInfoLiveData().also {
                    instance = it

                    try {
                        // setValue throws off the main thread; the catch then keeps the value
                        // given at construction.
                        instance?.value = AppInfo()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }


                }
            }


        }
    }

    fun setCameraKind(kind:Int){
        // The current AppInfo is changed in place and the same object is posted; if the value is
        // null, null is posted.
        val value = instance?.value
        value?.let {
            it.mCameraKind = kind
        }
        instance?.postValue(
            value
        )
    }

    fun setPlayState(state:Int){
        val value = instance?.value
        value?.let {
            it.mPlayState = state
        }
        instance?.postValue(
            value
        )
    }

}
