/*
 * Holds the current control state of a crawler robot's drive, pan-tilt head, lift crane and lights
 * in one shared instance, and turns every change into an outgoing command. Each public setter
 * writes a field of a cached argument object and then calls the matching send method. The send
 * method packs the whole object into bytes, wraps them with getSubCommands and getCommandsAll from
 * getCommandCombineUtil, and passes the result to setMAllCommand. Because the full state is resent
 * each time, changing one field also repeats the current values of every other field in its group.
 * Drive commands also use the speed and last action kept here, so a speed change replays the last
 * action.
 */
package com.alratia.T100.control.protocolForT1Crawler

import android.util.Log
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.utils.Debug
import java.util.Locale

/**
 * The constructor is private, so the only instance is the one returned by getInstance.
 */
class T1CrawlerContolHelper private constructor() : T1CrawlControlFather(), T1CrawlerControlImpl {
    /**
     * The speed and its upper bound are passed to getCrawlActionArr, and both are replaced
     * together through setCrawlSpeed.
     */
    private var mCrawlSpeed: Int = 0
    private var mCrawlSpeedMax: Int = 20
    /**
     * Cached head and crane state; every field of the group is resent whenever any one of them
     * changes.
     */
    private var mPtzControlInfo = PtzControlArgs()
    private var mLiftCraneCInfo = LiftCraneArgs()
    private var mLightPowerTiaoshi = LightPowerNumTiaoshi() // 四个灯的调试功率值
    private var mLightPowerMaxMinSet = LightPowerMaxMinSet() // 四个灯的最大与最小功率值
    /**
     * Reported by get512WirelessTransmitter; it starts at ControlArgs.dev_Close and only
     * set512WirelessTransmitter changes it.
     */
    private var wireLessTransmitterState: Int = ControlArgs.dev_Close;

    /**
     * The last requested drive action, replayed by setCrawlSpeed so a new speed takes effect
     * without a fresh action call.
     */
    private var mLastAction = ControlArgs.action_Stop

    /**
     * The two drive values sent after the clutch byte; each starts at 128, which toByte sends as
     * 0x80.
     */
    private var mCrawlMoveAcitonArr = intArrayOf(128, 128)

    // 手动控制爬行机构移动车移动
    override fun setCrawlAction(action: Int) {
        mLastAction = action
        // The shared LiveData value is changed in place and then reposted so observers see the new
        // action; when it holds no value, only a null is posted.
        T100CrawlInfoLiveData.getInstance().value?.crawlerMoveAction = action
        T100CrawlInfoLiveData.getInstance().postValue(T100CrawlInfoLiveData.getInstance().value)
        // The rate is fixed at 1.0 here, unlike in setCrawlActionWithDistanceRate.
        mCrawlMoveAcitonArr = getCrawlActionArr(action, mCrawlSpeed, mCrawlSpeedMax,1.0)

        crawlerActionControl()
    }

    // 机械大离合
    private var mClutchSwitch = 1
    /**
     * The clutch value goes out as the first byte of the drive frame, together with the current
     * two drive values.
     */
    override fun setClutch(action: Int) {
        mClutchSwitch = action
        crawlerActionControl()
    }

    // 手动控制爬行机构移动车移动
    override fun setCrawlActionInXy(x: Int, y: Int) {
       // Raw values bypass getCrawlActionArr and leave mLastAction untouched, so a later
       // setCrawlSpeed replaces them with the values for the last action.
       mCrawlMoveAcitonArr=intArrayOf(x, y)
        crawlerActionControl()
    }

    override fun getclutchState(): Int {
        return mClutchSwitch
    }

    //爬行机构mecanum和爬带控制组合发送
    @Synchronized
    private fun crawlerActionControl() {
        // Drive frame with first argument 1 and second argument 10, and a payload of clutch then
        // the two drive values. Each value is cut to one byte by toByte, so 300 becomes 44.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        1,
                            10,
                            byteArrayOf(
                                mClutchSwitch.toByte(),
                                mCrawlMoveAcitonArr[0].toByte(),
                                mCrawlMoveAcitonArr[1].toByte()
                            )
                    )
                )
            )
        )
    }

    override fun setCrawlSpeed(speed: Int, speedMax: Int) {
        mCrawlSpeed = speed
        mCrawlSpeedMax = speedMax
        // Replays the stored action so the drive values are recomputed with the new speed and
        // upper bound.
        setCrawlAction(mLastAction)
    }

    override fun setPtzAction(action: Int) {
        Log.d(TAG, "setPtzAction: " + action)
        mPtzControlInfo.action = action
        sendPtzCommand()
    }

    override fun setPtzAction(action: Int, speedOffset: Float) {
        // The offset stays in effect after this call, so later plain setPtzAction calls and speed
        // changes are scaled by it until it is set again.
        mPtzSpeedOffset = speedOffset
        setPtzAction(action)
    }

    override fun setPtzSpeed(speed: Int) {
        mPtzControlInfo.speed = speed
        sendPtzCommand()
    }

    override fun setPtzPeHeaterSwitch(sw: Int) {
        mPtzControlInfo.peHeaterSwitch = sw
        sendPtzCommand()
    }

    override fun setPtzLaserSwitch(sw: Int) {
        mPtzControlInfo.laserSwitch = sw
        sendPtzCommand()
    }

    //获取激光开关状态
    fun getPtzLaserSwitch(): Int {
        return mPtzControlInfo.laserSwitch
    }

    /**
     * Control and position are stored together and sent in one frame as its last two bytes.
     */
    override fun setPtzCalibration(controlNum: Int, calibrationPos: Int) {
        mPtzControlInfo.calibrationControl = controlNum
        mPtzControlInfo.calibrationPos = calibrationPos
        sendPtzCommand()
    }

    override fun setPtzLight(power: Int) {
        mPtzControlInfo.lightPower = power
        sendPtzCommand()
    }

    /**
     * Each crane setter changes one field and resends the whole eight-byte crane frame.
     */
    override fun setLiftCran(action: Int) {
        mLiftCraneCInfo.action = action
        sendLiftCraneCommand()
    }

    override fun setFarLight(power: Int) {
        mLiftCraneCInfo.lightFrontNum = power
        sendLiftCraneCommand()
    }

    override fun setbackLight(power: Int) {
        mLiftCraneCInfo.lightBackNum = power
        sendLiftCraneCommand()
    }

    override fun setLiftCraneCalibration(controlNum: Int, calibrationPos: Int) {
        mLiftCraneCInfo.calibrationControl = controlNum
        mLiftCraneCInfo.calibrationPos = calibrationPos
        sendLiftCraneCommand()
    }

    /**
     * Returns the calibration control value last stored for the head; the lift version below does
     * the same for the crane.
     */
    fun getPtzCalibrationState() = mPtzControlInfo?.calibrationControl ?: 0

    fun getLiftCalibrationState() = mLiftCraneCInfo?.calibrationControl ?: 0

    /**
     * 指令 0x0E: 设置设备注册码
     * @param code : device regist code
     */
    @Synchronized
    override fun setRegistrationCode(code: String) {
        // A null result, from a code of the wrong length, means nothing is sent. Otherwise the
        // twelve bytes go out unchanged with arguments 4 and 14.
        getRegistrationCodeByStr(code)?.let {
            setMAllCommand(
                getCommandCombineUtil().getCommandsAll(
                    arrayOf(
                        getCommandCombineUtil().getSubCommands(
                            4, 14,
                            byteArrayOf(
                                it[0], it[1], it[2], it[3], it[4], it[5],
                                it[6], it[7], it[8], it[9], it[10], it[11]
                            )
                        )
                    )
                )
            )
        }
    }

    /**
     * 指令 0x08: 拔插报警消除
     * @param sw: 拔插对象码
     */
    @Synchronized
    override fun clearPlugAlarm(sw: Int) {
        // One-byte payload with arguments 5 and 8.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        5, 8, byteArrayOf(
                            sw.toByte()
                        )
                    )
                )
            )
        )
    }

    /**
     * 指令 0x08: 开运行时触发设备码刷新
     * @param devObj: 设备码类型
     * @param cotrol: 刷新通知命令
     */
    @Synchronized
    override fun updateDevCode(devObj: Int, cotrol: Int) {
        // Uses the same second argument 8 as clearPlugAlarm but first argument 6, with a two-byte
        // payload.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        6, 8, byteArrayOf(
                            devObj.toByte(), cotrol.toByte()
                        )
                    )
                )
            )
        )
    }
    /**
     * 清除后台等待升级命令的触发
     */
    @Synchronized
    fun clearFirmwareUpgradeTrigger() {
        // Locks the command combiner class as well as this instance, so clearing pending commands
        // and sending an empty combined command form one step for any other code that locks that
        // class.
        synchronized(T1CommandCombine::class.java) {
            getCommandCombineUtil().clearPendingCommands()
            setMAllCommand(getCommandCombineUtil().getCommandsAll(arrayOf()))
        }
        }


    /**
     * Each of the eight max/min setters changes one limit and resends all eight limits.
     */
    override fun lightPowerPtzMax(power: Int) {
        mLightPowerMaxMinSet.lightPtzPowerMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerFrontMax(power: Int) {
        mLightPowerMaxMinSet.lightFrontPowerMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerBackMax(power: Int) {
        mLightPowerMaxMinSet.lightBackPowerMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPlusMax(power: Int) {
        mLightPowerMaxMinSet.lightPlusPowerMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPtzMin(power: Int) {
        mLightPowerMaxMinSet.lightPtzPowerMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerFrontMin(power: Int) {
        mLightPowerMaxMinSet.lightFrontPowerMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerBackMin(power: Int) {
        mLightPowerMaxMinSet.lightBackPowerMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPlusMin(power: Int) {
        mLightPowerMaxMinSet.lightPlusPowerMin = power
        setLightPowerMaxMin()
    }

    /**
     * Each of the four debug setters changes one lamp power and resends all four powers.
     */
    override fun lightPtzPowerTs(power: Int) {
        mLightPowerTiaoshi.lightPtzPower = power
        setLightPowerAllNumTiaoshi()
    }

    override fun lightFrontPowerTs(power: Int) {
        mLightPowerTiaoshi.lightFrontPower = power
        setLightPowerAllNumTiaoshi()
    }

    override fun lightBackPowerTs(power: Int) {
        mLightPowerTiaoshi.lightBackPower = power
        setLightPowerAllNumTiaoshi()
    }

    override fun lightPlusPowerTs(power: Int) {
        mLightPowerTiaoshi.lightPlusPower = power
        setLightPowerAllNumTiaoshi()
    }

    @Synchronized
    override fun setMotorControlElect(motorValue: Int) {
        // Values under 4500 are raised to 4500, so 3000 is sent as 4500; larger values pass
        // unchanged.
        val value = if(motorValue<4500) 4500 else motorValue
        // The payload is two bytes derived from the value by ByteUtil, followed by six zero bytes,
        // eight bytes in all.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        11, 10,
                        byteArrayOf(ByteUtil.getHighHexWithSymbol(value).toByte(),ByteUtil.getLowHex(value).toByte(),0,0,0,0,0,0)
                    )
                )
            )
        )
    }
    @Synchronized
    override fun forceGetAuthor(get: Boolean) {
        // Writes 255 or 0 to mTerminalType, then calls getCommandsAll with no subcommands and
        // passes the result to setMAllCommand.
        if (get){
            getCommandCombineUtil()?.mTerminalType = 255
        } else{
            getCommandCombineUtil()?.mTerminalType = 0
        }
        setMAllCommand(getCommandCombineUtil().getCommandsAll(arrayOf()))
    }

    override fun setCrawlActionWithDistanceRate(action: Int, rate0: Double) {
        // Clamps the rate to 0..1, so -0.3 becomes 0.0, 1.7 becomes 1.0 and 0.4 is kept. Unlike
        // setCrawlAction, this path does not update the LiveData.
        val rate = if (rate0 < 0) 0.0 else if (rate0 > 1) 1.0 else rate0
        mLastAction = action
        mCrawlMoveAcitonArr = getCrawlActionArr(action, mCrawlSpeed, mCrawlSpeedMax,rate)
        crawlerActionControl()
    }

    /**
     * 修改四个灯最大最小功率
     */
    @Synchronized
    private fun setLightPowerMaxMin() {
        // Payload order is the four maxima (head, front, back, plus) followed by the four minima
        // in the same lamp order.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        9, 10, byteArrayOf(
                            mLightPowerMaxMinSet.lightPtzPowerMax.toByte(),
                            mLightPowerMaxMinSet.lightFrontPowerMax.toByte(),
                            mLightPowerMaxMinSet.lightBackPowerMax.toByte(),
                            mLightPowerMaxMinSet.lightPlusPowerMax.toByte(),
                            mLightPowerMaxMinSet.lightPtzPowerMin.toByte(),
                            mLightPowerMaxMinSet.lightFrontPowerMin.toByte(),
                            mLightPowerMaxMinSet.lightBackPowerMin.toByte(),
                            mLightPowerMaxMinSet.lightPlusPowerMin.toByte()
                        )
                    )
                )
            )
        )
    }

    @Synchronized
    private fun setLightPowerAllNumTiaoshi() {
        // Shares arguments 9 and 10 with setLightPowerMaxMin; the two differ only in payload, four
        // bytes here against eight there.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        9, 10, byteArrayOf(
                            mLightPowerTiaoshi.lightPtzPower.toByte(),
                            mLightPowerTiaoshi.lightFrontPower.toByte(),
                            mLightPowerTiaoshi.lightBackPower.toByte(),
                            mLightPowerTiaoshi.lightPlusPower.toByte()
                        )
                    )
                )
            )
        )
    }

    /**
     * @desc: 发送机故控制
     */
    @Synchronized
    private fun sendPtzCommand() {
        var speed = mPtzControlInfo.speed
        // Only a positive offset scales the speed; zero or a negative offset sends the raw speed.
        // toInt truncates, so 10 × 0.25 gives 2.
        if (mPtzSpeedOffset > 0){
            speed = (speed * mPtzSpeedOffset).toInt()
            // Keeps a nonzero request from rounding down to a stop: speed 3 with offset 0.2 gives
            // 0.6, which truncates to 0 and is raised to 1.
            if (mPtzControlInfo.speed > 0 && speed == 0) speed = 1
        }
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        2,
                            10,
                            byteArrayOf(
                                //依次为：操作、速度、灯功率、加热、激光、校准控制、校准位置
                                mPtzControlInfo.action.toByte(),
                                speed.toByte(),
                                mPtzControlInfo.lightPower.toByte(),
                                mPtzControlInfo.peHeaterSwitch.toByte(),
                                mPtzControlInfo.laserSwitch.toByte(),
                                mPtzControlInfo.calibrationControl.toByte(),
                                mPtzControlInfo.calibrationPos.toByte()
                            )
                    )
                )
            )
        )
    }

    /**
     * @desc: 发送升降机控制
     */
    @Synchronized
    private fun sendLiftCraneCommand() {


        // Eight bytes in the listed order. Speed has no setter in this class, so it stays at its
        // default of 50.
        setMAllCommand(
            getCommandCombineUtil().getCommandsAll(
                arrayOf(
                    getCommandCombineUtil().getSubCommands(
                        3,
                            10,
                            byteArrayOf(
                                //依次为：动作、速度、灯功率。
                                mLiftCraneCInfo.action.toByte(),

                                mLiftCraneCInfo.speed.toByte(),

                                mLiftCraneCInfo.lightFrontNum.toByte(),
                                mLiftCraneCInfo.lightBackNum.toByte(),

                                mLiftCraneCInfo.calibrationControl.toByte(),
                                mLiftCraneCInfo.calibrationPos.toByte(),
                                mLiftCraneCInfo.lightPlus.toByte(),
                                mLiftCraneCInfo.wireLessTransmiter512.toByte()
                            )
                    )
                )
            )
        )
    }

    /**
     * @param registCode : String
     * @return byteArray : ByteArray
     */
    private fun getRegistrationCodeByStr(registCode: String): ByteArray? {
        // Upper-cases the text, cuts it into two-character pairs and reads each pair as a decimal
        // number, so "0712" gives bytes 7 and 12.
        val registerCodeStr = registCode.uppercase(Locale.getDefault())
        val registerCode12Char = mutableListOf<CharArray>()
        val registerCodeArray = registerCodeStr.toCharArray()
        var i = 0
        while (i < registerCodeArray.size) {
            registerCode12Char.add(CharArray(2).also { charArray ->
                charArray[0] = registerCodeArray[i]
                if (i + 1 < registerCodeArray.size) charArray[1] = registerCodeArray[i + 1]
            })
            i += 2
        }
        val registerCode6Byte = ByteArray(registerCode12Char.size)
        for (k in 0 until registerCode12Char.size) {
            val encodePartStr = String(registerCode12Char[k])
            registerCode6Byte[k] =
                try {
                    // A pair that is not a decimal number, such as one containing a letter, is
                    // logged and stored as 0 instead of aborting the conversion.
                    encodePartStr.toInt().toByte()
                } catch (e: Exception) {
                    Debug.e("device registCode turn to number wrong! $encodePartStr")
                    0
                }
        }
        // Only input of 23 or 24 characters yields twelve pairs; any other length returns null.
        if (registerCode6Byte.size != 12) {
            Debug.e("device registCode length is wrong! length = ${registerCode6Byte.size}")
            return null
        }

        return registerCode6Byte
    }

    /**
     * The multiplier applied to head speed in sendPtzCommand. It is declared after its users but
     * is initialised with the instance, before any method can run.
     */
    private var mPtzSpeedOffset = 1.0f // 机故速度倍率

    companion object {
        /**
         * Holder class: INSTANCE is created once, on first access to Single, through JVM class
         * initialisation.
         */
        private class Single {
            companion object {
                val INSTANCE = T1CrawlerContolHelper()
            }
        }

        fun getInstance() = Single.INSTANCE
    }

    /**
     * Head state in the order sendPtzCommand packs it; action starts at ControlArgs.ptz_NoAction.
     */
    data class PtzControlArgs(
        var action: Int = ControlArgs.ptz_NoAction,
        var speed: Int = 0,
        var lightPower: Int = 0,
        var peHeaterSwitch: Int = 0,
        var laserSwitch: Int = 0,
        var calibrationControl: Int = 0,
        var calibrationPos: Int = 0
    )

    /**
     * Crane state in the order sendLiftCraneCommand packs it; only speed has a nonzero default.
     */
    data class LiftCraneArgs(
        var action: Int = 0,
        var speed: Int = 50,
        var lightFrontNum: Int = 0,
        var lightBackNum: Int = 0,
        var calibrationControl: Int = 0,
        var calibrationPos: Int = 0,
        var lightPlus: Int = 0,
        var wireLessTransmiter512: Int = 0
    )

    /**
     * @desc: 灯功率Max与Min设置
     */
    data class LightPowerMaxMinSet(
        var lightPtzPowerMax: Int = 0,
        var lightFrontPowerMax: Int = 0,
        var lightBackPowerMax: Int = 0,
        var lightPlusPowerMax: Int = 0,
        var lightPtzPowerMin: Int = 0,
        var lightFrontPowerMin: Int = 0,
        var lightBackPowerMin: Int = 0,
        var lightPlusPowerMin: Int = 0
    )

    /**
     * @desc: 灯功率调试
     */
    data class LightPowerNumTiaoshi(
        var lightPtzPower: Int = 0,
        var lightFrontPower: Int = 0,
        var lightBackPower: Int = 0,
        var lightPlusPower: Int = 0
    )

    override fun setliftPlusLight(power: Int) {
        mLiftCraneCInfo.lightPlus = power
        sendLiftCraneCommand()
    }

    /**
     * 无塔遥控设置
     */
    override fun set512WirelessTransmitter(power: Int) {
        // Stored both in the separate field read by get512WirelessTransmitter and in the crane
        // state, where it becomes the eighth byte of the crane frame.
        wireLessTransmitterState = power
        mLiftCraneCInfo.wireLessTransmiter512 = power
        sendLiftCraneCommand()
    }

    /**
     * 获取遥控器状态
     */
    override fun get512WirelessTransmitter(): Int {
        return wireLessTransmitterState
    }

    override fun setPtzMoveToAngle(angleRoll: Int, anglePitch: Int) {

    }

    override fun setPtzMoveWithAngle(angleRoll: Int, anglePitch: Int) {

    }
}
