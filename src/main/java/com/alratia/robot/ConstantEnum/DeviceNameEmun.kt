/*
 * Holds device name strings as mutable companion variables, exposed statically to Java, so callers
 * can reassign them at runtime.
 */
package com.alratia.robot.ConstantEnum

/**
 * 设备名称
 */

class DeviceNameEmun {
    companion object{
        //HM-X:NSP3CT；Psc-Garnelio;L3：Dolphin2
        @JvmStatic
        var Dolphin2="dolphin2"
        @JvmStatic
        var Hmx_NSP3CT="Hmx_NSP3CT"
        @JvmStatic
        var Psc_Garnelio="Psc_Garnelio"
    }
}
