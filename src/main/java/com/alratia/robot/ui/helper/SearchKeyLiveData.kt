/*
 * Keeps one shared String LiveData, starting as an empty String, made on the first get() call and
 * reused afterwards.
 */
package com.alratia.robot.ui.helper

import androidx.lifecycle.MutableLiveData

class SearchKeyLiveData :MutableLiveData<String>(""){
    companion object{
        private var sInstance:SearchKeyLiveData? = null
        fun get():SearchKeyLiveData{
            return sInstance?: SearchKeyLiveData().also { sInstance = it }
        }
    }
}
