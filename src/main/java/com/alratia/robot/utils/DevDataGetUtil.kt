/*
 * Reads device status from shared live-data singletons and control helpers and turns it into
 * display strings for the crawler, cable drum and camera head. Each getter reads the current
 * snapshot on its own and falls back to "Unknow" when data is missing or empty, so callers always
 * get a non-null string.
 */
package com.alratia.robot.utils

import android.text.TextUtils
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.datas.BasePlateInfo
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.PtzBaseInfo
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.util.T1WheelUtil
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.model.CameraInfoLiveData

class DevDataGetUtil {
    companion object{
        fun getCrawlerModel(): String{
            return T1WheelUtil.getDeviceName().orEmpty()
        }

        /**
         * 获取爬虫的软件版本
         */
        fun getCrawlerVersion(): String{
            var version = "Unknow"
            // A missing snapshot, missing basePlateInfo, null version or empty version all leave
            // "Unknow".
            T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.version?.let {
                if (!TextUtils.isEmpty(it)){
                    version = it
                }
            }
            return version
        }

        fun getCableDrumModel(): String{
            var version = "Unknow"
            val kind = GatorCablelInfoLiveData.getInstance().value?.cableKind
            when(kind){
                CableTypeEmun.DRC100 -> {
                    version = "DRC100"
                }
                CableTypeEmun.DRC200 -> {
                    version = "DRC200"
                }
                CableTypeEmun.DRC300 -> {
                    version = "DRC300"
                }
                CableTypeEmun.DRC600 -> {
                    version = "DRC600"
                }
                else -> {
                    // A null kind is included as text, giving "Unknow-null".
                    version = "Unknow-" + kind
                }
            }
            return version
        }
        
        fun getCableDrumVersion(): String {
            var version: String? = null
            // The T100 cable is checked first, so if both cables report online the T100 version is
            // used.
            if (T100CablelInfoLiveData.getInstance().value?.cableOnline == true) {
                version = T100CablelInfoLiveData.getInstance().value?.version
            } else if (GatorCablelInfoLiveData.getInstance().value?.cableOnline == true) {
                version = GatorCablelInfoLiveData.getInstance().value?.version
            }
            return if (version != null && !TextUtils.isEmpty(version)) {
                version
            } else {
                "Unknow"
            }
        }

        fun getCableDrumStatus(): String {
            // Only the clutch_He state counts as on; every other clutch state reports "Drum-OFF".
            if (GatorCableControlHelper.getInstance().getclutchState() == ControlArgs.clutch_He) {
                return "Drum-ON"
            }
            return "Drum-OFF"
        }

        fun getPtzModel(): String{
            var model = "Unknow"
            val typeNum = CameraInfoLiveData.getInstance().value?.typeNum
            // Type numbers 1, 10 and 12 map to C90 and 8 to C50; null or any other number stays
            // "Unknow".
            if (typeNum != null && typeNum == 10
                || (typeNum != null && typeNum == 1)
                || (typeNum != null && typeNum == 12)) {
                model = "C90"
            }
            if (typeNum != null && typeNum == 8) {
                model = "C50"
            }
            return model
        }

        /**
         * 获取云台的软件版本
         */
        fun getPtzVersion(): String{
            var version = "Unknow"
            T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.version?.let {
                if (!TextUtils.isEmpty(it)){
                    version = it
                }
            }
            return version
        }
    }
}
