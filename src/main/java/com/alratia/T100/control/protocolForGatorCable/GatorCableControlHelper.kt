/*
 * Keeps one mutable command frame for a cable machine and hands it to the socket base class
 * through getCommand. When the HMI cannot control, or control is disabled, getCommand returns a
 * stop frame instead. Setter methods change single bytes of the frame through operatorCable, which
 * holds the instance lock. Each reply is parsed first, and then the frame is resized to the 26, 38
 * or 39 byte layout that the parsed cable info calls for. The resize keeps the bytes already set
 * and writes the stored wire speed again. A connection error drops the frame back to 26 bytes and
 * marks the cable offline.
 */
package com.alratia.T100.control.protocolForGatorCable

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.torvatec.socketlibrary.utils.BaseUdpOrTcpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GatorCableControlHelper : BaseUdpOrTcpSocketConn(DevArgConstant.host("203.0.113.10"), 50001, 0xff, 20103),
    GatorCableImpl {

    companion object {
        /**
         * These are the frame lengths of the three layouts and byte offsets inside them. Setters
         * check the current length before writing at a high offset, so a shorter layout is left
         * untouched.
         */
        private const val BASE_COMMAND_SIZE = 26
        private const val LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE = 38
        private const val AUTO_WIRE_TAKE_COMMAND_SIZE = 39
        private const val WIRE_PUT_LIMIT_SPEED_POSITION = 23
        private const val WIRE_TAKEUP_SPEED_ACTION_POSITION = 37
        private const val WIRE_TAKEUP_SPEED_COEFFICIENT_POSITION = 38
        private const val WIRE_TAKEUP_SPEED_ACTION_SET = 4
        private const val MIN_WIRE_TAKEUP_SPEED_COEFFICIENT = 50
        private const val MAX_WIRE_TAKEUP_SPEED_COEFFICIENT = 100
        private const val MAX_WIRE_PUT_LIMIT_SPEED = 100

        @Volatile
        private var mInstance: GatorCableControlHelper? = null

        /**
         * Picks the layout. Without a liju model the frame is 26 bytes. With a model and
         * coefficient -1 (the value resetProtocolForReconnect stores) it is 38. Any other
         * coefficient gives 39, so hasLijuModel true with coefficient 80 yields 39.
         */
        internal fun targetCommandSize(hasLijuModel: Boolean, wireTakeSpeedCoefficient: Int): Int {
            return when {
                !hasLijuModel -> BASE_COMMAND_SIZE
                wireTakeSpeedCoefficient == -1 -> LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE
                else -> AUTO_WIRE_TAKE_COMMAND_SIZE
            }
        }

        /**
         * Builds a frame of the template's length whose leading bytes come from current, so
         * settings survive a resize. Bytes 3 and 5, and byte 26 when the frame is over 26 bytes,
         * keep the template's values. Growing 26 to 39 takes bytes 0-25 from current and 26-38
         * from the template; shrinking 39 to 38 drops byte 38.
         */
        internal fun migrateCommand(current: ByteArray, template: ByteArray): ByteArray {
            return template.copyOf().also { next ->
                current.copyInto(next, 0, 0, minOf(current.size, next.size))
                next[3] = template[3]
                next[5] = template[5]
                if (next.size > BASE_COMMAND_SIZE) {
                    next[BASE_COMMAND_SIZE] = template[BASE_COMMAND_SIZE]
                }
                // In the 38-byte layout, byte 37 is the action written by setCableLijuCalibration.
                // A takeup-speed action value 4 carried over from a 39-byte frame is therefore
                // cleared, so it is not sent as a calibration action.
                if (
                    current.size >= AUTO_WIRE_TAKE_COMMAND_SIZE &&
                    next.size == LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE &&
                    next[WIRE_TAKEUP_SPEED_ACTION_POSITION].toInt() == WIRE_TAKEUP_SPEED_ACTION_SET
                ) {
                    next[WIRE_TAKEUP_SPEED_ACTION_POSITION] = 0
                }
            }
        }

        fun getInstance(): GatorCableControlHelper {
            // Double-checked locking on the companion. The volatile field lets callers skip the
            // lock once the instance exists, and the second check inside the lock stops two
            // threads from creating two helpers.
            return mInstance ?: synchronized(this) {
                mInstance ?: GatorCableControlHelper().also { mInstance = it }
            }
        }
    }

    /**
     * These hex templates for the 38- and 39-byte layouts are used by the reply callback when it
     * resizes the frame.
     */
    private var mCommandStr = "a7 7a 00 24 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0a 0d 00 00 00 00 00 00 00 00 00 00"
    private val mCommandStrWithCoefficient = "a7 7a 00 25 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0b 0d 00 00 00 00 00 00 00 00 00 00 64"
    /**
     * This is the frame being sent, and it starts in the 26-byte layout. It is replaced whole on
     * resize, reset or clearFirmwareUpgradeTrigger, and operatorCable edits it in place. Volatile
     * makes each reader see the latest array reference.
     */
    @Volatile
    protected var cableCommands: ByteArray =
        byteArrayOf(0XA7.toByte(), 0x7A.toByte(), 0x00.toByte(), 0x18.toByte(), 0x00.toByte(), 0x02.toByte(), 0x08.toByte(), 0x0B.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x01.toByte(), 0x00.toByte(), 0x01.toByte(),
            0x08.toByte(), 0x0C.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x16.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())

    /**
     * Stop frames for each layout length; getStopCommand picks one by the current frame size.
     */
    private val M_STOP_MOVE_COMMAND =
        "a7 7a 00 18 00 02 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00"
    private val M_STOP_MOVE_COMMAND_AutoWireTake =
        "a7 7a 00 24 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0a 0d 00 00 00 00 00 00 00 00 00 00"
    private val M_STOP_MOVE_COMMAND_AutoWireTakeWithCoefficient =
        "a7 7a 00 25 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0b 0d 00 00 00 00 00 00 00 00 00 00 64"
    private val M_STOP_MOVE_COMMAND_NoPower =
        "a7 7a 00 18 00 02 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00"
    private val M_STOP_MOVE_COMMAND_AutoWireTake_NoPower =
        "a7 7a 00 24 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0a 0d 00 00 00 00 00 00 00 00 00 00"
    private val M_STOP_MOVE_COMMAND_AutoWireTakeWithCoefficient_NoPower =
        "a7 7a 00 25 00 03 08 0b 00 00 00 00 00 01 00 01 08 0c 00 00 00 00 00 00 00 00 0b 0d 00 00 00 00 00 00 00 00 00 00 64"


    private val TAG = "GatorCableControlHelper"
    private val scope = CoroutineScope(Dispatchers.Main)
    var mIsRelease = false
    private var mParser: GatorParseHelper? = GatorParseHelper()
    /**
     * Holds the last value passed to cableCluthSwitch, which getclutchState reads back.
     */
    private var mClutchState: Int = ControlArgs.clutch_He
    private var mIsEnableControl: Boolean = true
    var mCluthLivedata: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * Remembered so that setWireSpeed can write it again into a resized frame.
     */
    private var mWireSpeed = 0
    /**
     * The pending timer that clears the distance-reset byte, kept so that a new reset can cancel
     * it.
     */
    private var job: Job? = null

    init {
        Log.e("GatorCableControlHelper", "init connect: ")
        mIsRelease = false
        //初始化连接
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(bytes: ByteArray, ip: String) {
                // The reply is parsed first so that the cable info read next reflects it.
                mParser?.run { parseResultBytes(bytes, DevArgConstant.host("203.0.113.10")) }
                val cableInfo = GatorCablelInfoLiveData.getInstance().value
                val targetCommandSize = targetCommandSize(
                    cableInfo?.hasLijuModel == true,
                    cableInfo?.wireTakeSpeedCoefficient ?: -1,
                )
                // The resize runs under the same lock as operatorCable, so a setter cannot write
                // into the array being replaced.
                synchronized(this@GatorCableControlHelper) {
                if (cableCommands.size != targetCommandSize) {
                    val base = when (targetCommandSize) {
                        LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE -> mCommandStr
                        AUTO_WIRE_TAKE_COMMAND_SIZE -> mCommandStrWithCoefficient
                        else -> M_STOP_MOVE_COMMAND
                    }
                    cableCommands = migrateCommand(cableCommands, ControlByteUtil.getByteFromHexStr(base))
                    // Writes bytes 9 and 10 again from the stored speed after migration.
                    setWireSpeed(mWireSpeed)
                }
                }
            }
            override fun connectException(e: String?) {
                resetProtocolForReconnect()
            }
        })
    }

    /**
     * Order matters here. When the HMI may not control, a stop frame is returned before the
     * current frame is published to sendCommand. When control is disabled, the current frame is
     * still published, but the no-power stop frame is what gets sent.
     */
    override fun getCommand(): ByteArray {
        if (!Constants.mHmiCanControl && M_STOP_MOVE_COMMAND != null) {
            return getStopCommand(false)
        }
        if (cableCommands != null) {
            GatorCablelInfoLiveData.getInstance().value?.sendCommand = ByteUtil.bytes2HexString(cableCommands, cableCommands.size)
        }
        if (!mIsEnableControl) {
            return getStopCommand(true)
        }
        return cableCommands
    }

    /**
     * Chooses by the current frame length so the stop frame matches the active layout. At least 39
     * bytes gives a coefficient variant, 38 gives an auto-wire-take variant, and anything shorter
     * gives a 26-byte one.
     */
    private fun getStopCommand(noPower: Boolean): ByteArray {
        val stopCommand = when {
            cableCommands.size >= AUTO_WIRE_TAKE_COMMAND_SIZE && noPower -> M_STOP_MOVE_COMMAND_AutoWireTakeWithCoefficient_NoPower
            cableCommands.size >= AUTO_WIRE_TAKE_COMMAND_SIZE -> M_STOP_MOVE_COMMAND_AutoWireTakeWithCoefficient
            cableCommands.size >= LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE && noPower -> M_STOP_MOVE_COMMAND_AutoWireTake_NoPower
            cableCommands.size >= LEGACY_AUTO_WIRE_TAKE_COMMAND_SIZE -> M_STOP_MOVE_COMMAND_AutoWireTake
            noPower -> M_STOP_MOVE_COMMAND_NoPower
            else -> M_STOP_MOVE_COMMAND
        }
        return ByteUtil.getByteFromHexStr(stopCommand)
    }

    @Synchronized
    fun resetProtocolForReconnect() {
        cableCommands = ControlByteUtil.getByteFromHexStr(M_STOP_MOVE_COMMAND)
        // Falls back to a new CableT1Info when none has been posted yet. Setting hasLijuModel to
        // false makes targetCommandSize return 26 on the next reply.
        val cableInfo = GatorCablelInfoLiveData.getInstance().value ?: CableT1Info()
        cableInfo.cableOnline = false
        cableInfo.hasLijuModel = false
        cableInfo.wireTakeSpeedCoefficient = -1
        GatorCablelInfoLiveData.getInstance().postValue(cableInfo)
    }

    override fun release() {
        // The guard makes the base release run only once.
        if (!mIsRelease) {
            super.release()
            mIsRelease = true
        }
    }

    @Synchronized
    private fun operatorCable(position: Int, arg1: Int, arg2: Int) {
        // Keeps the bits masked by arg1 and ORs in arg2. Every caller passes arg1 as 0x00, so the
        // byte simply becomes arg2 cut to 8 bits; for example, arg2 255 stores 0xFF.
        cableCommands[position] = ((cableCommands[position].toInt() and 0xFF) and arg1 or arg2).toByte()
    }

    /**
     * 执行收线/放线/停止
     */
    override fun setWireAction(direction: Int) {
        Log.d(TAG, "setWireAction: $direction")
        when (direction) {
            ControlArgs.cable_Wire_Take -> {
                // Taking up wire engages the clutch before byte 8 is set to 1.
                cableCluthSwitch(ControlArgs.clutch_He)
                operatorCable(8, 0x00, 0x01)
            }

            ControlArgs.cable_Wire_Put -> {
                operatorCable(8, 0x00, 0x02)
            }

            ControlArgs.cable_Wire_Stop -> {
                operatorCable(8, 0x00, 0x00)
                // Stopping sets byte 8 to 0, then restores the clutch to the switch value held in
                // AppEngin.
                cableCluthSwitch(AppEngin.mCluthSwitchCur)
            }
            else -> {}
        }
    }

    /**
     * 控制电缆机收线的速度
     */
    override fun setWireSpeed(rotateSpeed: Int) {
        mWireSpeed = rotateSpeed
        Log.d(TAG, "AllCableControlHelper  Gxxxxxx_setWireSpeed: $rotateSpeed")
        // Byte 9 gets the high part of the speed from ByteUtil and byte 10 the low part.
        operatorCable(9, 0x00, ByteUtil.getHighHex(rotateSpeed))  //设置收线速度
        operatorCable(10, 0x00, ByteUtil.getLowHex(rotateSpeed))
    }

    /**
     * 激励器数值清零
     * 1.5秒后自动撤销清零标识
     */
    override fun setClearDisNum() {
        // The distance and offset are read before the offset is zeroed, so addDistanceToAll below
        // receives the values from before the reset.
        val distanceNum = GatorCablelInfoLiveData.getInstance()?.value?.distanceNum ?: 0L
        val jimiOffset = GatorCablelInfoLiveData.getInstance()?.value?.jimiOffset ?: 0L
        GatorCablelInfoLiveData.getInstance().value?.jimiOffset = 0
        GatorCablelInfoLiveData.getInstance().value?.mLastAddJimiTime = System.currentTimeMillis()

        operatorCable(12, 0x00, 0x01)
        // Cancelling the previous timer means repeated calls keep byte 12 at 1 until 1500 ms after
        // the last call.
        job?.cancel()
        job = scope.launch {
            delay(1500)
            operatorCable(12, 0x00, 0x00)
        }
        GatorCablelInfoLiveData.getInstance().addDistanceToAll(distanceNum,jimiOffset)
    }

    /**
     * 以当前原始距离作为距离锚点
     */
    override fun setClearDisNumInAndroid() {
        // Only moves the anchor in the local cable info and changes no frame byte. Without a
        // source value the anchor becomes 0.
        GatorCablelInfoLiveData.getInstance().value?.distanceAnchor = GatorCablelInfoLiveData.getInstance().value?.distanceSource ?:0
    }

    /**
     * 修改离合开关，并通知观察者
     */
    override fun cableCluthSwitch(on_off: Int) {
        mClutchState = on_off
        // Values other than clutch_He and clutch_Li leave byte 13 unchanged, but they are still
        // stored and posted.
        if (on_off == ControlArgs.clutch_He) {
            operatorCable(13, 0x00, 0x01)
        } else if (on_off == ControlArgs.clutch_Li) {
            operatorCable(13, 0x00, 0x00)
        }
        mCluthLivedata.postValue(on_off)
    }

    override fun forceGetAuthor(authorSwitch: Boolean) {
        // Byte 20 becomes 0xFF when the switch is true and 0 otherwise.
        operatorCable(20, 0x00, if (authorSwitch) 255 else 0)
    }

    override fun setMaxCurrentOfMotor(value: Int) {
        operatorCable(21, 0x00, ControlByteUtil.getHighHex(value))
        operatorCable(22, 0x00, ControlByteUtil.getLowHex(value))
    }

    override fun threadEnd() {
        super.threadEnd()
        Log.e(TAG, "threadEnd: -------------------", )
    }

    fun getclutchState(): Int {
        return mClutchState
    }

    //置位升级标识
    fun updateDevCode(){
        operatorCable(18, 0x00, 0x01)
    }

    fun clearFirmwareUpgradeTrigger() {
        synchronized(this) {
            // Swaps in a copy instead of writing in place, so an array already returned by
            // getCommand keeps its byte 18 value.
            cableCommands = cableCommands.copyOf().also { next ->
                next[18] = 0x00
            }
        }
    }

    /**
     * 履带蠕动 动作设置
     */
    override fun setCrawlMoveAction(actionMove: Int) {
        // Writes at bytes 28-32 need the 38- or 39-byte layout, so on the 26-byte frame these
        // setters do nothing.
        if (cableCommands.size > 31) {
            operatorCable(29, 0x00, actionMove)
        }
    }

    /**
     * 履带蠕动 速度等级
     */
    fun setCrawlerSpeedLevel(speedLevel: Int) {
        if (cableCommands.size > 31) {
            operatorCable(28, 0x00, speedLevel)
        }
    }

    /**
     * 设置自动收绳开关状态
     */
    fun setAutoWireTakeSwitch(isOpen: Boolean) {
        if (cableCommands.size > 31) {
            operatorCable(30, 0x00, if (isOpen) 0x01 else 0x00)
        }
    }

    /**
     * 设置离地间距
     */
    fun setCableLijuCur(lijuNum: Int) {
        Log.d(TAG, "setCableLijuCur: $lijuNum")
        if (cableCommands.size > 31) {
            operatorCable(31, 0x00, ControlByteUtil.getHighHex(lijuNum))
            operatorCable(32, 0x00, ControlByteUtil.getLowHex(lijuNum))
    }

    }

    /**
     * 设置履带轮直径
     */
    fun setCrawlerWheelDiameter(diameter: Int) {
        // Bytes 33 and 34 exist only in the two longer layouts.
        if (cableCommands.size > 33) {
            operatorCable(33, 0x00, ControlByteUtil.getHighHex(diameter))
            operatorCable(34, 0x00, ControlByteUtil.getLowHex(diameter))
        }
    }

    override fun setLiJu(lijuNum: Int) {

    }

    /**
     * @param lijuNum: 0-65535   ImuOffset 参数传入
     * @param action : 0: 无动作   1：重置imu 参数； 2：计算imu参数
     */
    @Synchronized
    fun setCableLijuCalibration(lijuNum: Int, action: Int) {
        // A length over 37 covers both long layouts. Bytes 35 and 36 get the value's high and low
        // parts, and byte 37 gets the action.
        if (cableCommands.size > 37) {
            operatorCable(35, 0x00, ControlByteUtil.getHighHex(lijuNum))
            operatorCable(36, 0x00, ControlByteUtil.getLowHex(lijuNum))
            operatorCable(37, 0x00, action)
        }
    }

    @Synchronized
    fun setWireTakeupSpeedCoefficient(value: Int) {
        // Only the 39-byte layout has byte 38, so shorter frames ignore the call.
        if (cableCommands.size <= WIRE_TAKEUP_SPEED_COEFFICIENT_POSITION) {
            return
        }
        // Zero clears both the action and the coefficient. Other values set action 4 with a
        // clamped coefficient: 30 becomes 50, 120 becomes 100, and 75 stays 75.
        if (value == 0) {
                operatorCable(WIRE_TAKEUP_SPEED_ACTION_POSITION, 0x00, 0x00)
            operatorCable(WIRE_TAKEUP_SPEED_COEFFICIENT_POSITION, 0x00, 0x00)
        } else {
            val coefficient = value.coerceIn(
                MIN_WIRE_TAKEUP_SPEED_COEFFICIENT,
                MAX_WIRE_TAKEUP_SPEED_COEFFICIENT,
            )
            operatorCable(WIRE_TAKEUP_SPEED_ACTION_POSITION, 0x00, WIRE_TAKEUP_SPEED_ACTION_SET)
            operatorCable(WIRE_TAKEUP_SPEED_COEFFICIENT_POSITION, 0x00, coefficient)
        }
    }

    fun enableConnectState(): Boolean {
        return mIsEnableControl
    }

    fun setEnableConnect(enableControl: Boolean) {
        // getCommand reads this flag, and false makes it send the no-power stop frame.
        mIsEnableControl = enableControl
    }

    //系统断电
    fun closeSystemPower(isClose: Boolean) {
        //byte 15  13：系统休眠控制，0：系统休眠，1：系统关闭休眠
        Log.d(TAG, "XXXXcloseSystemPower: $isClose")
        // Byte 15 is 0 when isClose is true and 1 otherwise.
        operatorCable(15, 0x00, if (isClose) 0x00 else 0x01)
    }

    //关闭收线系统，线圈和离合都断电
    fun closeDrumDriverPower(isClose: Boolean) {
        // Byte 14 is 2 when closing and 1 otherwise.
        operatorCable(14, 0x00, if (isClose) 0x02 else 0x01)
    }

    /**
     * 设置放绳限速阈值
     */
    fun setWirePutLimitSpeed(value: Int) {
        // Every layout this class builds is longer than 23 bytes, so the value is written in all
        // of them. It is clamped to 0-100, so 150 becomes 100.
        if (cableCommands.size > WIRE_PUT_LIMIT_SPEED_POSITION) {
            Log.d(TAG, "setWirePutLimitSpeed:-----***** $value")
            //(2)设置放绳限速阈值
            operatorCable(WIRE_PUT_LIMIT_SPEED_POSITION, 0x00, value.coerceIn(0, MAX_WIRE_PUT_LIMIT_SPEED))
        }
    }
}
