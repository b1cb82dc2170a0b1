/*
 * Picks the Gator cable speed parameter from the cable kind held in GatorCablelInfoLiveData.
 */
package com.alratia.robot.utils

import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.robot.ConstantEnum.CableTypeEmun

/**
 * 牵引丝功能集结
 */
class CableUtil {
    /**
     * 各线材通用：根据当前线材类型返回 Gator 的速度参数
     */
    companion object {
        @JvmStatic
        fun getGatorCableSpeedArgs(): Int {
            var speed = 40 // 速度默认为40
            val info = GatorCablelInfoLiveData.getInstance().value
            val cableType = info?.cableKind

            // DolphinT_Cable gives 30 and T2_220V_Cable gives 80. Portable_80M_Cable, any other
            // kind, or a null value or cableKind keeps the default of 40.
            when (cableType) {
                CableTypeEmun.DolphinT_Cable -> {
                    speed = 30
                }
                CableTypeEmun.Portable_80M_Cable -> {
                    speed = 40
                }
                CableTypeEmun.T2_220V_Cable -> {
                    speed = 80
                }
            }
            return speed
        }
    }
}
