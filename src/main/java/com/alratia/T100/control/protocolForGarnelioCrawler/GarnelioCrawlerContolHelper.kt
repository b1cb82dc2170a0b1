/*
 * Keeps the last requested state of a Garnelio crawler's drive, pan-tilt head, lights, lift and
 * sub-modules in one shared instance, and turns each change into a framed command. Each public
 * setter changes one piece of stored state and then calls a private builder. The builder packs
 * that group's full state into a byte sub-command with getSubCommands, wraps it with
 * getCommandsAll and assigns the result to mAllCommand, replacing the previous frame. The first
 * argument to getCommandsAll picks control or setting mode, and the authority flag from
 * forceGetAuthor is passed into every command built after it. Builders synchronize on the
 * instance, and clearFirmwareUpgradeTrigger also locks the GarnelioCommandCombine class.
 */
package com.alratia.T100.control.protocolForGarnelioCrawler

import android.util.Log
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.control.helper.CrawlerAngleOffsetCodec
import com.alratia.T100.control.protocolForT1Crawler.T1CrawlerControlImpl
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.utils.Debug
import java.util.Locale
import kotlin.math.abs

/**
 * The constructor is private, so callers reach the single instance through getInstance.
 */
class GarnelioCrawlerContolHelper private constructor() : GarnelioCrawlControlFather(),
    T1CrawlerControlImpl {
                   //运动
    private var mCrawlSpeed = 0
    /**
     * Passed with mCrawlSpeed to getCrawlActionArr; setCrawlSpeed always replaces both together.
     */
    private var mCrawlSpeedMax = 20
    private var mPtzControlInfo = PtzControlArgs() //云台
    private var mLightControlInfo = LightControlArgs() //灯光
    private var mLiftCraneInfo = LiftCraneArgs() //举升
    private var mForceAuthorityState = 0  //临时权限获取
    private var mPtzCalibrationState = 0 //云台矫正信息
    private var mLiftCraneCalibrationState = 0 //举升电机矫正信息
    private var mSubModuleInfo = SubModuleArgs() //激光模块信息
    private var mLightPowerTiaoshi = LightPowerNumTiaoshi() //灯光亮度调试
    private var mLightPowerMaxMinSet = LightPowerMaxMinSet() //灯光亮度最大最小值
    /**
     * Holds the value last given to set512WirelessTransmitter, which also writes it into
     * mSubModuleInfo.positionModuleAction; the getter reads this copy.
     */
    private var wireLessTransmitterState = ControlArgs.dev_Close //与转向512模块断开状态

    /**
     * Mode selector passed first to getCommandsAll. Sub-command ids mean different payloads in
     * each mode: for example, id 3 carries four light levels under ControlModel but eight min/max
     * limits under SettingModel.
     */
    private val ControlModel = 1
    private val SettingModel = 2

    private var mLastAction = ControlArgs.action_Stop //上次运动指令
    /**
     * Two bytes for the drive sub-command. The value 128 does not fit a signed byte and goes out
     * as 0x80. The pair is filled by getCrawlActionArr or set directly by setCrawlActionInXy.
     */
    private var mCrawlMoveAcitonArr = intArrayOf( //运动指令参数
        128,
        128
    )

    /**
     * Third byte of the drive sub-command; it starts at 1 and changes only through setClutch.
     */
    private var mClutchSwitch = 1 //离合器状态

    /**
     * Stays in effect after setPtzAction(action, speedOffset) returns and scales every later PTZ
     * send. A value of 0 or below turns scaling off rather than sending a zero speed.
     */
    private var mPtzSpeedOffset: Float = 1f  //云台速度补偿系数，0到1


    /**
     * Stores the action so setCrawlSpeed can re-derive it, and always applies the full rate 1.0.
     */
    override fun setCrawlAction(action: Int) { //控制运动指令
        mLastAction = action
        mCrawlMoveAcitonArr = getCrawlActionArr(action, mCrawlSpeed, mCrawlSpeedMax, 1.0)
        crawlerActionControl()
    }

    /**
     * Re-sends the current drive pair with the new clutch byte, so the movement itself is kept.
     */
    override fun setClutch(action: Int) { //离合控制
        mClutchSwitch = action
        crawlerActionControl()
    }

    /**
     * Uses the raw x/y bytes without getCrawlActionArr and leaves mLastAction unchanged. A later
     * setCrawlSpeed therefore replaces these values with the pair derived from the last action.
     */
    override fun setCrawlActionInXy(x: Int, y: Int) { //控制运动指令
        mCrawlMoveAcitonArr = intArrayOf(x, y)
        crawlerActionControl()
    }

    override fun getclutchState(): Int {
        return mClutchSwitch
    }

    @Synchronized
    private fun crawlerActionControl() {
        // Drive payload is the two drive bytes, the clutch byte and two zero bytes, sent as
        // sub-command 1 under ControlModel.
        val data = getCommandCombineUtil().getSubCommands(
            1,
            byteArrayOf(
                mCrawlMoveAcitonArr.get(0).toByte(),
                mCrawlMoveAcitonArr.get(1).toByte(),
                mClutchSwitch.toByte(),
                0x00, 0x00
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 0)
    }


    override fun setCrawlSpeed(speed: Int, speedMax: Int) { //控制运动速度
        mCrawlSpeed = speed
        mCrawlSpeedMax = speedMax
        // Re-applies mLastAction so the new speed takes effect at once. This goes through
        // setCrawlAction, so it uses rate 1.0 even if the last action came with a smaller distance
        // rate.
        setCrawlAction(mLastAction)
    }

    override fun setPtzAction(action: Int) {//设置云台动作
        // Sets model 0 before sending; the angles from an earlier angle move stay in
        // mPtzControlInfo and are sent again unchanged.
        mPtzControlInfo.model = 0
        mPtzControlInfo.action = action
        sendPtzCommand()
    }

    fun setPtzSpeedCoefficient(value: Int) { //控制向导模式下速度
        var temp = value
        // Zero becomes 1; any other value, negatives included, is sent as given after truncation
        // to a byte.
        if (temp == 0)
            temp = 1
        mPtzControlInfo.speedCoefficient = temp
        sendPtzCommand()
    }

    override fun setPtzAction(action: Int, speedOffset: Float) {
        mPtzControlInfo.model = 0
        // The offset is stored before delegating, so it applies to this send and to every later
        // PTZ send until it is replaced.
        mPtzSpeedOffset = speedOffset
        setPtzAction(action)
    }

    override fun setPtzSpeed(speed: Int) {
        // Re-sends the current model, action and angles with only the speed changed.
        mPtzControlInfo.speed = speed
        sendPtzCommand()
    }

    override fun setPtzPeHeaterSwitch(sw: Int) { //设置除雾开关
        mSubModuleInfo.defogAction = sw
        sendSubModuleCommand()
    }

    override fun setPtzLaserSwitch(sw: Int) { //设置激光开关
        mSubModuleInfo.laserAction = sw
        // The laser level is forced to 5 on every switch change. The defog, plug alarm and
        // position bytes are re-sent with their stored values.
        mSubModuleInfo.laserLevel = 5
        sendSubModuleCommand()
    }

    fun getPtzLaserSwitch(): Int { //获取激光开关状态
        return mSubModuleInfo.laserAction
    }


    /**
     * 云台矫正
     *
     * @param controlNum  要设置的电机  ControlArgs.calibration_ON_PAN(或者) ControlArgs.calibration_SET_PITCH
     * @param calibrationPos ControlArgs.calibration_ON(或者) ControlArgs.calibration_OFF
     */
    @Synchronized
    override fun setPtzCalibration(controlNum: Int, calibrationPos: Int) {
        // Only the motor selector is kept, for ptzCalibrationState; calibrationPos is not stored.
        // The payload is selector, on/off and then the fixed 0x78 byte, sent as sub-command 1
        // under SettingModel.
        mPtzCalibrationState = controlNum
        val data = getCommandCombineUtil().getSubCommands(
            1,
            byteArrayOf(
                mPtzCalibrationState.toByte(),
                calibrationPos.toByte(),
                0x78
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 1)
    }

    override fun setPtzLight(power: Int) {  //设置云台近距灯光亮度
        // Each light setter changes one level and re-sends all four, so the other lights keep
        // their last values.
        mLightControlInfo.lightPtzNear = power
        sendLightCommand()
    }

    override fun setPtzMoveToAngle(angleRoll: Int, anglePitch: Int) { //设置云台移动到某个角度
        mPtzControlInfo.model = 2
        // Model 2 sends only the roll magnitude, so -30 and 30 produce the same bytes; pitch keeps
        // its sign.
        mPtzControlInfo.moveRollAngle = abs(angleRoll)
        mPtzControlInfo.movePitchAngle = anglePitch
        sendPtzCommand()
    }

    override fun setPtzMoveWithAngle(angleRoll: Int, anglePitch: Int) {
        // Model 3 keeps the sign of both angles, unlike setPtzMoveToAngle.
        mPtzControlInfo.model = 3
        mPtzControlInfo.moveRollAngle = angleRoll
        mPtzControlInfo.movePitchAngle = anglePitch
        sendPtzCommand()
    }

    override fun setLiftCran(action: Int) {  //设置举升动作
        // The speed byte always comes from LiftCraneArgs.speed, which no code in this class
        // changes, so lift commands carry 50.
        mLiftCraneInfo.action = action
        sendLiftCraneCommand()
    }

    override fun setFarLight(power: Int) { //设置云台远距灯光亮度
        mLightControlInfo.lightPtzFar = power
        sendLightCommand()
    }

    override fun setbackLight(power: Int) {  //设置后方灯光亮度
        mLightControlInfo.lightBack = power
        sendLightCommand()
    }

    @Synchronized
    private fun sendLightCommand() { //发送灯光指令
        val data = getCommandCombineUtil().getSubCommands(
            3,
            byteArrayOf(
                mLightControlInfo.lightPtzNear.toByte(),
                mLightControlInfo.lightPtzFar.toByte(),
                mLightControlInfo.lightPlus.toByte(),
                mLightControlInfo.lightBack.toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 2)
        // Logs the complete framed command as hex, after it has been stored.
        Log.d(
            TAG,
            "sendLightCommandxxxx: " + ControlByteUtil.bytes2HexString(
                mAllCommand!!,
                mAllCommand!!.size
            )
        )
    }

    /**
     * 举升矫正
     *
     * @param controlNum  要设置的电机
     * @param calibrationPos ControlArgs.calibration_ON(或者) ControlArgs.calibration_OFF
     */
    @Synchronized
    override fun setLiftCraneCalibration(controlNum: Int, calibrationPos: Int) {
        Log.d(TAG, "setLiftCraneCalibration: getCommandsdfsdfs+++++++++++++++++=============")
        // Same pattern as PTZ calibration but uses sub-command 2 and has no trailing constant
        // byte. As there, only the motor selector is kept.
        mLiftCraneCalibrationState = controlNum
        val data = getCommandCombineUtil().getSubCommands(
            2,
            byteArrayOf(mLiftCraneCalibrationState.toByte(), calibrationPos.toByte())
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 3)
    }

    /**
     * Both properties report the selector from the last calibration call; nothing here resets them
     * to 0.
     */
    val ptzCalibrationState: Int
        get() = mPtzCalibrationState

    val liftCalibrationState: Int
        get() = mLiftCraneCalibrationState

    /**
     * 与接收器中设备 通 信 寄 存 器 设定
     *
     * @param code
     */
    @Synchronized
    override fun setRegistrationCode(code: String) {
        // A code that does not parse into exactly 12 bytes makes this a no-op: mAllCommand keeps
        // its previous frame and only an error is logged.
        val registCode = getRegistrationCodeByStr(code)
        if (registCode != null) {
            // Payload is 13 bytes: a leading 0x00 followed by the 12 code bytes in order.
            val data = getCommandCombineUtil().getSubCommands(
                6,
                byteArrayOf(
                    0x00, registCode[0], registCode[1], registCode[2], registCode[3], registCode[4],
                    registCode[5], registCode[6], registCode[7], registCode[8], registCode[9],
                    registCode[10], registCode[11]
                )
            )
            val subCommands = arrayOf(data)
            mAllCommand = getCommandCombineUtil()
                .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 4)
        }
    }

    /**
     * 设备码更新指令
     */
    @Synchronized
    override fun updateDevCode(devObj: Int, cotrol: Int) {
        // Bytes are written in the order cotrol, devObj, which is the reverse of the parameter
        // list.
        val data = getCommandCombineUtil().getSubCommands(
            0x63,
            byteArrayOf(
                cotrol.toByte(), devObj.toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 5)
    }

    /**
     * 清除待发送的命令，并发送不带子命令的控制指令
     */
    @Synchronized
    fun clearFirmwareUpgradeTrigger() {
        // Holds the GarnelioCommandCombine class lock as well as this instance's lock. Clearing
        // pending commands and building the empty frame therefore happen as one step for any other
        // code that locks that class.
        synchronized(GarnelioCommandCombine::class.java) {
            getCommandCombineUtil().clearPendingCommands()
            // With no sub-commands, the frame carries only the mode and the authority flag.
            mAllCommand = getCommandCombineUtil()
                .getCommandsAll(ControlModel, emptyArray<ByteArray>(), mForceAuthorityState, 14)
        }
    }

    override fun lightPowerPtzMax(power: Int) {
        // Each min/max setter changes one limit and re-sends all eight.
        mLightPowerMaxMinSet.ptzNearMax = power
        setLightPowerMaxMin()
    }

    //设置设备灯光最大最小亮度值
    @Synchronized
    private fun setLightPowerMaxMin() {
        // Order is near, far, plus, back, each as min then max, sent as sub-command 3 under
        // SettingModel.
        val data = getCommandCombineUtil().getSubCommands(
            3,
            byteArrayOf(
                mLightPowerMaxMinSet.ptzNearMin.toByte(),
                mLightPowerMaxMinSet.ptzNearMax.toByte(),
                mLightPowerMaxMinSet.ptzFarMin.toByte(),
                mLightPowerMaxMinSet.ptzFarMax.toByte(),
                mLightPowerMaxMinSet.plusMin.toByte(),
                mLightPowerMaxMinSet.plusMax.toByte(),
                mLightPowerMaxMinSet.backMin.toByte(),
                mLightPowerMaxMinSet.backMax.toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 6)
    }

    override fun lightPowerFrontMax(power: Int) {
        // The Front limits are stored in the ptzFar slots; the Ptz limits go to the ptzNear slots.
        mLightPowerMaxMinSet.ptzFarMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerBackMax(power: Int) {
        mLightPowerMaxMinSet.backMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPlusMax(power: Int) {
        mLightPowerMaxMinSet.plusMax = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPtzMin(power: Int) {
        mLightPowerMaxMinSet.ptzNearMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerFrontMin(power: Int) {
        mLightPowerMaxMinSet.ptzFarMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerBackMin(power: Int) {
        mLightPowerMaxMinSet.backMin = power
        setLightPowerMaxMin()
    }

    override fun lightPowerPlusMin(power: Int) {
        mLightPowerMaxMinSet.plusMin = power
        setLightPowerMaxMin()
    }


    override fun lightPtzPowerTs(power: Int) { //设置设备灯光调试亮度值
        mLightPowerTiaoshi.lightPtzNearPower = power
        setLightPowerAllNumTiaoshi()
    }

    @Synchronized
    private fun setLightPowerAllNumTiaoshi() {
        // Debug levels go out as sub-command 4 under SettingModel in the order near, far, plus,
        // back. The data class declares back before plus, but here plus is sent third.
        val data = getCommandCombineUtil().getSubCommands(
            4,
            byteArrayOf(
                mLightPowerTiaoshi.lightPtzNearPower.toByte(),
                mLightPowerTiaoshi.lightPtzFarPower.toByte(),
                mLightPowerTiaoshi.lightPlusPower.toByte(),
                mLightPowerTiaoshi.lightBackPower.toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 7)
    }


    override fun lightFrontPowerTs(power: Int) {
        mLightPowerTiaoshi.lightPtzFarPower = power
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

    /**
     * @param motorValue 电流值
     */
    @Synchronized
    override fun setMotorControlElect(motorValue: Int) { //电机电流设定
        // Example: 3000 is raised to 4500 (0x1194) and then split into a high and a low byte.
        // Values above 4500 are not capped.
        var motorValue = motorValue
        var data: ByteArray? = null
        if (motorValue < 4500) { //最小值 4500
            motorValue = 4500
        }
        data = getCommandCombineUtil().getSubCommands(
            5,
            byteArrayOf(
                ByteUtil.getHighHexWithSymbol(motorValue).toByte(),
                ByteUtil.getLowHex(motorValue).toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 8)
    }

    /**
     * 强制获取权限
     *
     * @param get
     */
    @Synchronized
    override fun forceGetAuthor(get: Boolean) {
        // The new flag is stored for every later getCommandsAll call. The empty sub-command list
        // sends it at once without repeating any device state.
        if (get) mForceAuthorityState = 0xff else mForceAuthorityState = 0x00

        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, emptyArray<ByteArray>(), mForceAuthorityState, 9)
    }

    //rate0 限制在 0 到 1 之间
    override fun setCrawlActionWithDistanceRate(action: Int, rate0: Double) {
        // Example: a rate of -0.3 becomes 0.0 and 1.7 becomes 1.0 before getCrawlActionArr scales
        // the drive pair.
        var rate = rate0
        if (rate < 0) rate = 0.0
        else if (rate > 1) rate = 1.0
        mLastAction = action
        // Changes the current LiveData object in place and posts it again so observers are
        // notified; postValue delivers asynchronously on the main thread. If the value is null,
        // nothing is changed and null is posted.
        T100CrawlInfoLiveData.getInstance().value?.let {
            it.crawlerMoveAction = action
        }
        T100CrawlInfoLiveData.getInstance().postValue(T100CrawlInfoLiveData.getInstance().value)
        mCrawlMoveAcitonArr = getCrawlActionArr(action, mCrawlSpeed, mCrawlSpeedMax, rate)
        crawlerActionControl()
    }

    @Synchronized
    private fun sendPtzCommand() { //发送云台运动指令
        // Example: speed 3 with offset 0.2 gives 0.6, which truncates to 0 and is then raised to
        // 1, so a non-zero request is not sent as 0. Speed 10 with offset 0.5 gives 5.
        var speed = mPtzControlInfo.speed
        if (mPtzSpeedOffset > 0) {
            speed = (mPtzControlInfo.speed * mPtzSpeedOffset).toInt()
            if (mPtzControlInfo.speed > 0 && speed == 0) speed = 1
        }
        // Eight bytes: scaled speed, model, action, roll high/low, pitch high/low and the speed
        // coefficient.
        val data = getCommandCombineUtil().getSubCommands(
            2, byteArrayOf(
                speed.toByte(),
                mPtzControlInfo.model.toByte(),
                mPtzControlInfo.action.toByte(),
                ControlByteUtil.getHighHexWithSymbol(mPtzControlInfo.moveRollAngle).toByte(),
                ControlByteUtil.getLowHex(mPtzControlInfo.moveRollAngle).toByte(),
                ControlByteUtil.getHighHexWithSymbol(mPtzControlInfo.movePitchAngle).toByte(),
                ControlByteUtil.getLowHex(mPtzControlInfo.movePitchAngle).toByte(),
                mPtzControlInfo.speedCoefficient.toByte(),
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 10)
    }

    @Synchronized
    private fun sendLiftCraneCommand() { //举升指令
        val data = getCommandCombineUtil().getSubCommands(
            4,
            byteArrayOf(mLiftCraneInfo.action.toByte(), mLiftCraneInfo.speed.toByte())
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 11)
    }

    @Synchronized
    private fun sendSubModuleCommand() { //发送子模块命令
        // Each sub-module command re-sends laser, level, defog, plug alarm and position together,
        // so every toggle relies on the stored values of the others.
        val data = getCommandCombineUtil().getSubCommands(
            5, byteArrayOf(
                mSubModuleInfo.laserAction.toByte(),
                mSubModuleInfo.laserLevel.toByte(),
                mSubModuleInfo.defogAction.toByte(),
                mSubModuleInfo.plugAlarmAction.toByte(),  //默认为不清除插座告警
                mSubModuleInfo.positionModuleAction.toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(ControlModel, subCommands, mForceAuthorityState, 12)
    }


    private fun getRegistrationCodeByStr(registCode: String): ByteArray? {
        // Splits the uppercased text into two-character pairs and parses each pair as a decimal
        // number. Example: "010203040506070809101112" gives the bytes 1 to 12.
        var str = registCode.uppercase(Locale.getDefault())
        val chars: MutableList<CharArray> = ArrayList()
        var i = 0
        while (i < str.toCharArray().size) {
            val charArray = CharArray(2)
            charArray[0] = str.toCharArray()[i]//第一个字符
            if ((i + 1) < str.toCharArray().size) {//第二个字符
                charArray[1] = str.toCharArray()[i + 1]
            }
            //将 char[] 添加到 list 中
            chars.add(charArray)
            i += 2
        }
        val s = chars.size
        val ba = ByteArray(s)
        for (j in chars.indices) {
            var num: Int
            val s1 = String(chars[j])
            // A pair that is not decimal, such as "0A", becomes 0 with an error log. So does the
            // lone last character of an odd-length string, since its pair is padded with a NUL
            // char.
            try {
                num = s1.toInt()
            } catch (e: Exception) {
                num = 0
                Debug.e("device registCode turn to number wrong! $s1")
            }
            ba[j] = num.toByte()
        }
        // Only inputs of 23 or 24 characters produce the 12 pairs needed here.
        if (ba.size != 12) {
            Debug.e("device registCode length is wrong! length = " + ba.size)
            return null
        }
        return ba
    }

    override fun setliftPlusLight(power: Int) {
        mLightControlInfo.lightPlus = power
        sendLightCommand()
    }

    override fun set512WirelessTransmitter(power: Int) {
        // The same value goes to both the stored state field and the position module byte before
        // sending.
        wireLessTransmitterState=power
        mSubModuleInfo.positionModuleAction = power //定位模块开关
        sendSubModuleCommand()
    }

    override fun get512WirelessTransmitter(): Int {
        return  wireLessTransmitterState
    }

    //任一角度无法编码时不发送指令
    @Synchronized
    fun setCrawlerRollAngleOffset(rollAngleOffset: Float, pitchAngleOffset: Float) { //设置履带横纵倾角
        // Both angles are encoded before anything is built, so if either one fails, mAllCommand is
        // left untouched.
        val rollAngleOffset = CrawlerAngleOffsetCodec.encode(rollAngleOffset) ?: return
        val pitchAngleOffset = CrawlerAngleOffsetCodec.encode(pitchAngleOffset) ?: return

        // The encoded values are split with getHighHex, not the signed variant used for the PTZ
        // angles, and are sent as sub-command 6 under SettingModel.
        val data = getCommandCombineUtil().getSubCommands(
            6, byteArrayOf(
                ControlByteUtil.getHighHex(rollAngleOffset).toByte(),
                ControlByteUtil.getLowHex(rollAngleOffset).toByte(),
                ControlByteUtil.getHighHex(pitchAngleOffset).toByte(),
                ControlByteUtil.getLowHex(pitchAngleOffset).toByte()
            )
        )
        val subCommands = arrayOf(data)
        mAllCommand = getCommandCombineUtil()
            .getCommandsAll(SettingModel, subCommands, mForceAuthorityState, 13)

    }

     override fun clearPlugAlarm(sw: Int) {
    }

    fun setControlModel() {
        Log.d(TAG, "setControlModel: getCommandsdfsdfs*****************************************************")
        // Changes no state; it only re-sends the stored light levels under ControlModel.
        sendLightCommand()
    }

    companion object {
        //单例模式
        @Volatile
        private var instance: GarnelioCrawlerContolHelper? = null
        fun getInstance(): GarnelioCrawlerContolHelper {
           // Double-checked locking: the volatile read skips the lock once the instance exists,
           // and the second check inside the lock stops two threads from each creating one.
           return instance ?: synchronized(this) {
               instance ?: GarnelioCrawlerContolHelper().also { instance = it }
           }
        }
    }

    /**
     * Model sets how the angles are used: setPtzAction sends 0, setPtzMoveToAngle 2 and
     * setPtzMoveWithAngle 3.
     */
    data class PtzControlArgs(
        var action: Int = ControlArgs.ptz_NoAction,
        var speed: Int = 0,
        var model: Int = 0,
        var moveRollAngle: Int = 0,
        var movePitchAngle: Int = 0,
        var speedCoefficient: Int = 1  //向导模式下云台速度控制
    )

    /**
     * Fields follow the byte order sent by sendLightCommand: near, far, plus, back.
     */
    data class LightControlArgs(
        var lightPtzNear: Int = 0,
        var lightPtzFar: Int = 0,
        var lightPlus: Int = 0,
        var lightBack: Int = 0
    )

    //灯光亮度调试
    data class LightPowerNumTiaoshi(
        var lightPtzNearPower: Int = 0,
        var lightPtzFarPower: Int = 0,
        var lightBackPower: Int = 0,
        var lightPlusPower: Int = 0
    )

    //灯光亮度最大最小值
    data class LightPowerMaxMinSet(
        var ptzNearMin: Int = 0,
        var ptzNearMax: Int = 0,
        var ptzFarMin: Int = 0,
        var ptzFarMax: Int = 0,
        var plusMin: Int = 0,
        var plusMax: Int = 0,
        var backMin: Int = 0,
        var backMax: Int = 0
    )

    /**
     * Only action changes through setLiftCran; speed keeps its default.
     */
    data class LiftCraneArgs(
        var action: Int = 0,
        var speed: Int = 50  //举升速度
    )

    //激光和除雾模块
    data class SubModuleArgs(
        var laserAction: Int = 0,
        var laserLevel: Int = 0,
        var defogAction: Int = 0,
        var plugAlarmAction: Int = 0,
        var positionModuleAction: Int = 0
    )
}
