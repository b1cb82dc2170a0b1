/*
 * Sends gator cable calibration commands. Torque, lift-zero and take-up speed coefficient requests
 * all go through one CableCalibrationCommandQueue. Its sender callbacks call
 * GatorCableControlHelper, and its schedule callback posts work to the main looper. The put-speed
 * limit skips the queue.
 */
package com.alratia.robot.utils

import android.os.Handler
import android.os.Looper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData

/** 线缆校准命令发送入口，转发到 [GatorCableControlHelper] 统一拼包。 */
object GatorCableCalibrationDispatcher {
    /**
     * Bound to the main looper, so actions the queue schedules run on the main thread, whichever
     * thread enqueued them.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val commandQueue =
        CableCalibrationCommandQueue(
            commandSender = { status, torqueNm ->
                GatorCableControlHelper.getInstance().setCableLijuCalibration(status, torqueNm)
            },
            schedule = { delayMs, action -> handler.postDelayed({ action() }, delayMs) },
            speedCoefficientCommandSender = { coefficient ->
                GatorCableControlHelper.getInstance().setWireTakeupSpeedCoefficient(coefficient)
            },
        )

    /**
     * True only when a cable info value exists, the cable is online and hasLijuModel is set. A
     * null LiveData value gives false.
     */
    fun supportsCalibration(): Boolean {
        val cable = GatorCablelInfoLiveData.getInstance().value
        return cable != null && cable.cableOnline && cable.hasLijuModel
    }

    fun enqueueTorqueCalibration(torque: Int) {
        commandQueue.enqueueTorqueCalibration(torque)
    }

    fun enqueueLiftZeroCalibration() {
        commandQueue.enqueueLiftZeroCalibration()
    }

    fun enqueueWireTakeupSpeedCoefficient(coefficient: Int) {
        commandQueue.enqueueWireTakeupSpeedCoefficient(coefficient)
    }

    /**
     * 限制送线速度。
     * 直接走 [GatorCableControlHelper]，不进入校准队列。
     */
    fun setWirePutLimitSpeed(speedPercent: Int) {
        GatorCableControlHelper.getInstance().setWirePutLimitSpeed(speedPercent)
    }

    fun cancelAll() {
        commandQueue.cancelAll()
    }
}
