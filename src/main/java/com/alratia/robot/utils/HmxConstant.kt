/*
 * Holds app-wide mutable state in a companion object shared by all callers. It also keeps a second
 * Calnetec handle, cached independently, that is used for hardware shutdown. getHmxCalnetecObj
 * creates that handle on first use from the application context when the model name contains
 * rk3588 in any letter case.
 */
package com.alratia.robot.utils

import android.os.Build
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.TextOverlayItem
import com.calnetec.toolkit.Calnetec
import java.util.concurrent.ConcurrentLinkedQueue

class HmxConstant {

    companion object {
        var devHasAuthor = false
        var DevDebugModel = false

        private var mCalnetec: Calnetec? = null

        fun getHmxCalnetecObj(): Calnetec? {
            if (Build.MODEL.contains("rk3588", ignoreCase = true) && mCalnetec == null) {
                mCalnetec = Calnetec.create(BaseApplication.context())
            }
            return mCalnetec
        }

        /**
         * The work runs on a new thread so the one-second sleep does not block the caller. GPIO
         * 507 is set as an output and driven to 0 only if enabling it succeeds, and the shutdown
         * call follows the pause either way.
         */
        fun HmxHardShutDown() {
            if (!Build.MODEL.contains("rk3588", ignoreCase = true)) {
                return
            }

            val shutdownThread = Thread(Runnable {
                if (getHmxCalnetecObj()?.gpioEnable(507) == true) {
                    getHmxCalnetecObj()?.setGpioOutputMode(507)
                    getHmxCalnetecObj()?.setGpioValue(507, 0)
                }
                Thread.sleep(1000)
                getHmxCalnetecObj()?.hardShutdown()
            })
            shutdownThread.start()
        }


        var curRelativeDistance: Double = 0.0
        var distance_Relative_Offset:Float = 0f
        var distance_Relative_Poi:Float = 0f



        var curDistance: String = ""

        var curSpeed: String = ""

        var OSD_FREE_TEXT: String = ""

        var show_Defect_Code: String = ""

        var show_Project_Info: String = ""

        var hmxPowerPressLastStatus: Int = 0

        var drc3000DialogPowerPressLastStatus: Int = 0

        var drc300ScreenLastData: Drc300ScreenRecvData = Drc300ScreenRecvData()

        ///当前使用的主摄像头
        var mCurMainCameraInCamCamModel : Int = HmxEmun.KEY_CAMERA_CHOOSE_FRONT

        /**
         * A concurrent queue lets threads add and read overlay items without extra locking.
         */
        var textOverlaySettingParamList = ConcurrentLinkedQueue<TextOverlayItem>()

    }


}
