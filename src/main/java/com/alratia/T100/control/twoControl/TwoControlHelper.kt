/*
 * Keeps the current light, frequency, zero-calibration, permission and pan-tilt settings in one
 * process-wide instance and turns each change into a framed byte command for a TwoConnectUtil
 * link. Every setter updates its field and then rebuilds the whole payload from all current
 * values, so each frame carries the full state rather than a delta. buildFinalCommand wraps a
 * payload with an 11-byte header (last IP octet, permission flag, their XOR) and appends an XOR
 * checksum. startUpgrade, sendUpgradeCommand and setUpgradeComplete form a sequence: upgrade
 * frames pass only after the delayed isUpgrade flag is set, and completion re-sends the base
 * state.
 */
package com.alratia.T100.control.twoControl

import android.util.Log
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.Constants
import com.alratia.robot.utils.SharePreferenceUtils

class TwoControlHelper private constructor() {
    private val TAG = "TwoControlHelper"
    //帧头
    private val headHex = "fa af 00 10 00 02 05 00 00 00 00"

    //功能指令
    private val baseCommandHex = "0d 01 00 00 00 00 00 00 00 00 00 00"

    //叠加指令
    private val overlayCommandHex = "08 02 00 00 00 00 00 00"

    //升级指令
    private val upgradeCommandHex = "04 03 00 00"

    //云台指令
    private val ptzCommandHex = "09 04 00 00 00 00 00 00 00"

    /**
     * Payload byte 0 is the length and byte 1 the command type, so field offsets count from this
     * index.
     */
    private val startBtnPos = 1

    private var upgradeReceive: UpgradeReceive? = null
    /**
     * Guards the light, frequency and zero-calibration fields so a payload is built from one
     * consistent set of values; the builders are always called while holding it.
     */
    private val stateLock = Any()

    // 调焦 下标
    private var currentPtzFocus = 0

    // 移动方向 下标
    private var currentPtzDirection = DIRECTION_Stop

    // 移动速度 下标
    private var currentPtzSpeed = 30

    //校准开关按钮下标
    private var calibrationSwitch = SWITCH_OFF

    // 校准角度 下标
    private var currentPtzCalibration = 0

    private var currentLightPower = 0

    private var currentFrequency = 0

    private var currentJimiZero = 0

    @Volatile
    private var mSerialHelper: TwoConnectUtil? = null
    fun isUpgrade(): Boolean {
        return isUpgrade
    }

    fun getCalibrationSwitch(): Boolean{
        return calibrationSwitch == SWITCH_ON
    }

    @Volatile
    private var isUpgrade = false

    /**
     * 强制获取权限
     */
    @Volatile
    private var forceAuthorEnabled = false

    @Volatile
    private var lastSendCommand = byteArrayOf()

    init {
        initConnect()
    }

    /**
     * Runs only from init, and connSuccess re-sends the full base state with light 0 whenever the
     * link reconnects.
     */
    private fun initConnect() {
        if (mSerialHelper == null) {
            mSerialHelper = TwoConnectUtil()
            mSerialHelper?.onConnListener = object : TwoConnectUtil.OnConnectlistenr {
                         override fun connSuccess() {
                             //重新建立连接时，串口给下位机发送灯光值为0
                             setLight(0)
                         }
                     }
        }
    }

    fun setUpgradeReceive(upgradeReceive: UpgradeReceive) {
        this.upgradeReceive = upgradeReceive
    }

    /**
     * Clears the flag here and in the link, then re-sends the stored base settings.
     */
    fun setUpgradeComplete() {
        isUpgrade = false
        mSerialHelper?.isUpgrade = false
        sendCurrentBaseCommand()
    }

    /**
     * Payload byte 2 is set to 1 and sent at once via sendCommandNow; isUpgrade turns true only
     * after the 1 s pause on MAIN_EXECUTOR, so sendUpgradeCommand drops frames sent before then.
     */
    fun startUpgrade() {
        val dataS = ByteUtil.getByteFromHexStr(upgradeCommandHex)
        if (dataS.size > 2) {
            dataS[2] = 1
        }
        sendCommandInternal(dataS, false)
        //发送升级指令后延时1秒再进入升级状态
        BaseApplication.MAIN_EXECUTOR.execute {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            isUpgrade = true
            mSerialHelper?.isUpgrade = true
        }
    }

    fun sendUpgradeCommand(command: ByteArray) {
        if (!isUpgrade) {
            return
        }
        sendCommandInternal(command, false)
    }

    /**
     * Inputs are clamped, e.g. 150 becomes 100 and -5 becomes 0.
     */
    fun setLight(args: Int) {
        val lightLevel = args.coerceIn(0, 100)
        Log.d(TAG, "setLight: $lightLevel")
        synchronized(stateLock) {
            currentLightPower = lightLevel
        }
        sendCurrentBaseCommand()
    }

    fun setFrequency(args: Int) {
        val frequency = args.coerceIn(0, 255)
        Log.d(TAG, "setFrequency: $frequency")
        synchronized(stateLock) {
            currentFrequency = frequency
        }
        sendCurrentBaseCommand()
    }

    /**
     * Pulses the zero-calibration byte: one frame with 1, then after 1 s a frame with 0, both on
     * MAIN_EXECUTOR, whose thread is blocked for that second.
     */
    fun setJiMi() {
        BaseApplication.MAIN_EXECUTOR.execute {
            setJimiZero(1)
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            setJimiZero(0)
        }
    }

    private fun setJimiZero(value: Int) {
        Log.d(TAG, "setJimiZero: $value")
        synchronized(stateLock) {
            currentJimiZero = value.coerceIn(0, 255)
        }
        sendCurrentBaseCommand()
    }

    fun changeLightPower(): Int {
        val lightPower = synchronized(stateLock) {
            // Steps through 0, 30, 60, 90 and back to 0; any stored value of 90 or more wraps to
            // 0.
            currentLightPower = if (currentLightPower >= 90) 0 else currentLightPower + 30
            currentLightPower
        }
        sendCurrentBaseCommand()
        return lightPower
    }

    /**
     * Changes only header byte 9 and its XOR, but a base payload is sent so the new header goes
     * out.
     */
    fun forseAuthorGet(get: Boolean) {
        Log.d(TAG, "forseAuthorGet: $get")
        forceAuthorEnabled = get
        sendCurrentBaseCommand()
    }

    /**
     * Focus is also saved to preferences and sent as two bytes, so values up to 65535 fit.
     */
    fun setFocusControl(focus: Int) {
        SharePreferenceUtils.setProgressFocusControl(focus)
        currentPtzFocus = focus
        sendCurrentPtzCommand()
    }

    fun setPtzDirectionControl(direction: Int) {
        currentPtzDirection = direction
        sendCurrentPtzCommand()
    }

    fun setPtzSpeedControl(speed: Int) {
        SharePreferenceUtils.setPtzSpeedControl(speed)
        currentPtzSpeed = speed
        sendCurrentPtzCommand()
    }

    fun calibrationSwitch(calibrationSwitch: Int) {
        this.calibrationSwitch = calibrationSwitch
        sendCurrentPtzCommand()
    }

    fun setPtzCalibration(cal: Int) {
        currentPtzCalibration = cal
        sendCurrentPtzCommand()
    }

    /**
     * After this, sends are dropped by the null-safe calls; the instance stays and init does not
     * run again.
     */
    fun release() {
        Log.d(TAG, "release")
        mSerialHelper?.release()
        mSerialHelper = null
        isUpgrade = false
    }

    private fun sendCurrentBaseCommand() {
        val command = synchronized(stateLock) { buildCurrentBaseCommandLocked() }
        sendCommandInternal(command, true)
    }

    private fun sendCurrentPtzCommand() {
        val command = synchronized(stateLock) { buildCurrentPtzCommandLocked() }
        sendCommandInternal(command, true)
    }

    /**
     * Base payload: index 3 light, index 4 frequency, index 11 zero calibration; other bytes keep
     * the template.
     */
    private fun buildCurrentBaseCommandLocked(): ByteArray {
        val command = ByteUtil.getByteFromHexStr(baseCommandHex)
        if (command.size > startBtnPos + 2) {
            command[startBtnPos + 2] = currentLightPower.toByte()
        }
        if (command.size > startBtnPos + 3) {
            command[startBtnPos + 3] = currentFrequency.toByte()
        }
        if (command.size > startBtnPos + 10) {
            // 11 是极米零点校准指令
            command[startBtnPos + 10] = currentJimiZero.toByte()
        }
        return command
    }

    /**
     * Pan-tilt payload: indices 2–3 focus high and low, 4 direction, 5 speed, 6 calibration
     * switch, 7 calibration angle.
     */
    private fun buildCurrentPtzCommandLocked(): ByteArray {
        val command = ByteUtil.getByteFromHexStr(ptzCommandHex)
        if (command.size > startBtnPos + 2) {
            // For focus 300, index 2 gets 0x01 and index 3 gets 0x2C.
            command[startBtnPos + 1] = (currentPtzFocus shr 8 and 0xFF).toByte()
            command[startBtnPos + 2] = (currentPtzFocus and 0xFF).toByte()
        }
        if (command.size > startBtnPos + 3) {
            command[startBtnPos + 3] = currentPtzDirection.toByte()
        }
        if (command.size > startBtnPos + 4) {
            command[startBtnPos + 4] = currentPtzSpeed.toByte()
        }
        if (command.size > startBtnPos + 5) {
            command[startBtnPos + 5] = calibrationSwitch.toByte()
        }
        if (command.size > startBtnPos + 6) {
            command[startBtnPos + 6] = currentPtzCalibration.toByte()
        }
        return command
    }

    private fun buildHeadCommand(): ByteArray {
        val command = ByteUtil.getByteFromHexStr(headHex)

        //IP
        val ip = Constants.PadIp
        if (!ip.isNullOrBlank() && ip.contains(".")) {
            // Takes the text after the last dot, so an address ending in .23 puts 23 in byte 8; a
            // non-numeric tail gives 0.
            val position = ip.substringAfterLast(".").toIntOrNull() ?: 0
            if (command.size > 8) {
                command[8] = position.toByte()
            }
        }

        //强制获取权限
        if (command.size > 9) {
            command[9] = if (forceAuthorEnabled) 0xFF.toByte() else 0x00
        }

        // 车子IP和是否强制获权限的数据求异或
        if (command.size > 10) {
            // XORs header bytes 6 to 9; with the template byte 6 of 0x05, octet 23 and the flag
            // off, byte 10 is 0x05 xor 0x17 = 0x12.
            var xorUsual = 0
            for (i in 6..9) {
                xorUsual = xorUsual xor (command[i].toInt() and 0xFF)
            }
            command[10] = xorUsual.toByte()
        }
        return command
    }

    private fun buildFinalCommand(command: ByteArray): ByteArray {
        val data = command.copyOf()
        if (data.isNotEmpty()) {
            // The length byte is the payload size plus one, counting the trailing checksum; a
            // 12-byte base payload gets 13.
            data[0] = (data.size + 1).toByte()
        }
        // The checksum is the XOR of every payload byte, taken after the length byte is written,
        // and excludes the header.
        var len = 0
        for (b in data) {
            len = len xor (b.toInt() and 0xFF)
        }
        val headHex = buildHeadCommand()
        val buffer = ByteArray(headHex.size + data.size + 1)
        System.arraycopy(headHex, 0, buffer, 0, headHex.size)
        System.arraycopy(data, 0, buffer, headHex.size, data.size)
        // A base frame is therefore 11 header + 12 payload + 1 checksum = 24 bytes.
        buffer[headHex.size + data.size] = len.toByte()
        return buffer
    }

    /**
     * The header is rebuilt on every send, so the IP and permission flag are read at send time;
     * true routes through sendCommand, false through sendCommandNow as the upgrade paths use.
     */
    private fun sendCommandInternal(command: ByteArray, canSkipRepeat: Boolean) {
        val finalCommand = buildFinalCommand(command)
        lastSendCommand = finalCommand.copyOf()
        if (canSkipRepeat) {
            mSerialHelper?.sendCommand(finalCommand.copyOf())
        } else {
            mSerialHelper?.sendCommandNow(finalCommand.copyOf())
        }
    }

    /**
     * Stored by setUpgradeReceive for upgrade responses; the flag and bytes come from whoever
     * calls receive.
     */
    interface UpgradeReceive {
        fun receive(isUpgrade: Boolean, receiveCommand: ByteArray?)
    }

    companion object {
        @Volatile
        private var instance: TwoControlHelper? = null

        /**
         * Double-checked locking: the volatile field and second null check inside the lock let
         * only one instance be created when threads race.
         */
        fun getInstance(): TwoControlHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = TwoControlHelper()
                    }
                }
            }
            return instance!!
        }

        /**
         * 移动方向 取值
         */
        val DIRECTION_Stop = 0
        /**
         * Written into pan-tilt payload index 4.
         */
        val DIRECTION_Left = 1
        val DIRECTION_Right = 2
        val DIRECTION_Up = 3
        val DIRECTION_Downward = 4
        val DIRECTION_Reset = 5

        /**
         * 开关
         */
        val SWITCH_OFF = 0
        /**
         * Written into pan-tilt payload index 6; getCalibrationSwitch compares against this.
         */
        val SWITCH_ON = 1
    }
}
