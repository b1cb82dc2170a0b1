/*
 * Keeps one shared Float LiveData, created on the first getInstance call and seeded with NaN.
 */
package com.alratia.Mqtt.data

import androidx.lifecycle.MutableLiveData

class MqttCableSetMetercounterLivedata private constructor() :  MutableLiveData<Float>() {
    companion object {
        @Volatile
        private var instance: MqttCableSetMetercounterLivedata? = null

        fun getInstance(): MqttCableSetMetercounterLivedata {
            // The volatile field lets later callers skip the lock, and the second null check
            // inside synchronized keeps two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: MqttCableSetMetercounterLivedata().also {
                    instance = it
                    if (instance!=null) {
                        try {
                            // LiveData throws if value is set off the main thread; the catch only
                            // prints that, and the value stays unset.
                            instance!!.value = Float.NaN
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
