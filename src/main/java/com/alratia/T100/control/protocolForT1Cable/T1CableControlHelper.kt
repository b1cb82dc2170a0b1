/*
 * A lazily created singleton that maps each cable-control request onto bit fields of the inherited
 * command buffer through operator. Torque sits in the high nibble of byte 9, wire action in the
 * high nibble of byte 8 and speed in bytes 20 and 21; one-byte flags sit in bytes 12, 34, 42 and
 * 44. Distance can be zeroed on the device by toggling byte 12, or locally by moving the anchor
 * that T1CableParser subtracts.
 */
package com.alratia.T100.control.protocolForT1Cable

import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.MyCableControlImpl
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.robot.utils.LogThreadUtil

/**
 * des:索道线控制类
 */

class T1CableControlHelper private constructor() : T1CableControlFather(), MyCableControlImpl {
    //力矩值
    private var mLijuValue = -1
    //收拖速度
    private var mWireSpeed = 0

    //是否已释放
    private var mIsRelease = false

    companion object {
        @Volatile
        private var instance: T1CableControlHelper? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(): T1CableControlHelper {
            var terminalControlHelper = instance
            if (terminalControlHelper != null) {
                return terminalControlHelper
            }
            return synchronized(this) {
                instance ?: T1CableControlHelper().also { instance = it }
            }
        }
    }

    //设置力矩
    override fun setLiJu(liJu: Int) {
        // mLijuValue starts at -1, so the first call always writes; a repeat of the same value
        // skips both the write and the log entry.
        if (liJu == mLijuValue) {
            return
        }
        mLijuValue = liJu
        // Mask 15 keeps the low nibble of byte 9, and the torque goes into the high nibble; for
        // example, liJu 3 gives 0x3_.
        operator(9, 15, liJu shl 4)
        LogThreadUtil.writeActionLog("设置力矩为：$liJu")
    }

    //收拖抬
    override fun setWireAction(action: Int) {
        // Stop, take and put write 0, 1 and 2 into the high nibble of byte 8, and any other action
        // leaves the buffer unchanged. getCommand also resets this nibble to 0 whenever
        // Constants.mHmiCanControl is false.
        if (action == ControlArgs.cable_Wire_Stop) { //停止
            operator(
                8,
                15,
                0
            )
            return
        }
        if (action == ControlArgs.cable_Wire_Take) { //抬
            operator(
                8,
                15,
                16
            )
            return
        }
        if (action == ControlArgs.cable_Wire_Put) { //钯
            operator(
                8,
                15,
                32
            )
            return
        }
    }

    //设置收拖速度
    override fun setWireSpeed(speed: Int) {
        mWireSpeed = speed
        // Mask 0 replaces both bytes outright; mWireSpeed keeps the value for
        // getCableWireAutoTakeSpeed.
        operator(20, 0, ByteUtil.getLowHex(speed))
        operator(21, 0, ByteUtil.getHighHex(speed))
    }

    //记里程到0操作
    private var mJimiClearState = 0

    override fun setClearDisNum() {
        // The state flips between 0 and 1, so byte 12 changes on every call.
        if (mJimiClearState == 0) {
            mJimiClearState = 1
        } else {
            mJimiClearState = 0
        }
        T100CablelInfoLiveData.getInstance().addDistanceToAll()
        T100CablelInfoLiveData.getInstance().value?.mLastAddJimiTime =
            System.currentTimeMillis()
        operator(12, 0, mJimiClearState)
    }

    override fun setClearDisNumInAndroid() {
        // Setting the anchor to the current distanceSource makes the parser's next distanceNum
        // (source minus anchor) start from 0. With no live data, the anchor falls back to 0.
        T100CablelInfoLiveData.getInstance().value?.distanceAnchor =
            T100CablelInfoLiveData.getInstance().value?.distanceSource ?: 0L
    }

    override fun setCrawlMoveAction(action: Int) {
        operator(34, 0, action)
    }

    //固件升级--设备代码
    override fun updateDevCode() {
        operator(42, 240, 6)
    }

    //固件升级结束之后清除标志
    @Synchronized
    fun clearFirmwareUpgradeTrigger() {
        // Edits a copy, then swaps the volatile reference in one assignment. Clearing the low
        // nibble undoes the 6 that updateDevCode sets; for example, 0x56 becomes 0x50.
        val newData = mCommandAll!!.copyOf()
        newData[42] = (newData[42].toInt() and 0xf0).toByte()
        mCommandAll = newData
    }


    override fun forceGetAuthor(get: Boolean) {
        //发送强制取权指令
        operator(44, 0, if (get) 0xFF else 0x00)
    }

    override fun getCableWireAutoTakeSpeed(): Int {
        return mWireSpeed
    }

    override fun release() {
        if (!mIsRelease) {
            super.release()
            mIsRelease = true
        }
    }
}
