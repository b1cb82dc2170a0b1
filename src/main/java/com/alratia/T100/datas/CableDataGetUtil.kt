/*
 * Reports the cable drum as online when either T100CablelInfoLiveData or GatorCablelInfoLiveData
 * currently holds a value with cableOnline true.
 */
package com.alratia.T100.datas

class CableDataGetUtil {
    companion object {
        fun getCableDrumOnlineStatus(): Boolean {
            var status = false
            if (T100CablelInfoLiveData.getInstance().value?.cableOnline == true) {
                status = true
            } else {
                // A null value or null flag counts as offline.
                status = GatorCablelInfoLiveData.getInstance().value?.cableOnline == true
            }
            return status
        }
    }
}
