/*
 * Singleton controller that turns commands for driving, clutch, PTZ motion and speed, PTZ heater,
 * laser and light, lift, lamps, registration code, time and alarm clearing into byte edits of the
 * inherited frame. Nothing is sent here: each edit lands in mAllCommand and goes out with the next
 * getCommand call. The clutch flag gates every drive direction except stop, and a pose-over flag
 * in the shared live data forces stop. Byte 32 (liftHeightPosition + 1) acts as a selector.
 * Registration and time writes set it to 0, fill their data bytes, then set it to 2 or 1, while
 * getUid sets it to 3.
 */
package com.alratia.T100.control.protocolForL2Crawler

import android.util.Log
import com.alratia.T100.control.helper.ControlArgs.Companion.action_Down as Action_Down
import com.alratia.T100.control.helper.ControlArgs.Companion.action_Left as Action_Left
import com.alratia.T100.control.helper.ControlArgs.Companion.action_Right as Action_Right
import com.alratia.T100.control.helper.ControlArgs.Companion.action_Stop as Action_Stop
import com.alratia.T100.control.helper.ControlArgs.Companion.action_Up as Action_Up
import com.alratia.T100.control.helper.ControlArgs.Companion.clutch_He as Clutch_He
import com.alratia.T100.control.helper.ControlArgs.Companion.clutch_Li as Clutch_Li
import com.alratia.T100.control.helper.ControlArgs.Companion.dev_Close as Dev_Close
import com.alratia.T100.control.helper.ControlArgs.Companion.dev_Open as Dev_Open
import com.alratia.T100.control.helper.ControlArgs.Companion.liftCrane_Down as LiftCrane_Down
import com.alratia.T100.control.helper.ControlArgs.Companion.liftCrane_Stop as LiftCrane_Stop
import com.alratia.T100.control.helper.ControlArgs.Companion.liftCrane_Up as LiftCrane_Up
import com.alratia.T100.control.helper.ControlArgs.Companion.PTZ_Stop
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_Bottom as Ptz_Bottom
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_Left as Ptz_Left
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_Reset as Ptz_Reset
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_Right as Ptz_Right
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_SetLeft as Ptz_SetLeft
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_SetRound as Ptz_SetRound
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_SetTop as Ptz_SetTop
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_Top as Ptz_Top
import com.alratia.T100.control.helper.ControlArgs.Companion.ptz_setRight as Ptz_setRight
import com.alratia.T100.control.helper.MyCrawlerControlImpl
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.common.AppEngin
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so the object is reached only through getInstance. Building that
 * single instance runs the base init, which registers the UDP listener.
 */
class L2CrawlerControlHelper private constructor() : L2CrawlControlFather(),
    MyCrawlerControlImpl {

    private val TAG = "L2CrawlerControlHelper"
    private var mLastAction = Action_Stop
    private var mCurSpeedRate = 0.0
    /**
     * Clutch state, true by default. Only while it is true does setCrawlAction write drive
     * directions.
     */
    private var mMoveSwitch = true //true 合闸 false 分闸

    private var mPtzSpeedOffset = 1f
    /**
     * Base PTZ speed. The coefficient overload scales it, and it is written as the low nibble of
     * index 20.
     */
    private var mPtzSpeed = 5
    private var mLaserSwitch = Dev_Close  //缓存激光开关状态

    /**
     * The action actually applied by the last setCrawlAction, after the pose-over override, as
     * returned by getCurCrawlerAction.
     */
    private var mCurCrawlerAction = Action_Stop

    override fun getclutchState(): Int {
        return if (mMoveSwitch) Clutch_He else Clutch_Li
    }

    override fun setClutch(action: Int) {
        // Any action other than Clutch_He opens the clutch.
        mMoveSwitch = action == Clutch_He
    }

    override fun setCrawlAction(action: Int) {
        val tempAction = when{
            // A missing live data value or flag counts as false, so the requested action passes
            // through.
            T100CrawlInfoLiveData.getInstance().value?.crawlPoseOverState?:false -> Action_Stop
            else -> action
        }
        mCurCrawlerAction = tempAction
        when(tempAction) {
            Action_Up -> {
                if (mMoveSwitch) { //合闸状态才能控制
                    // Writes direction code 1 into the low nibble of index 9 and keeps the high
                    // nibble: with the initial 0x10 the byte becomes 0x11. With the clutch open,
                    // the byte is left as it was.
                    operator(movePosition + 2, 0xF0, 1)
                }
            }

            Action_Down -> {
                if (mMoveSwitch) {
                    operator(movePosition + 2, 0xF0, 2)
                }
            }

            Action_Left -> {
                if (mMoveSwitch) {
                    operator(movePosition + 2, 0xF0, 3)
                }
            }

            Action_Right -> {
                if (mMoveSwitch) {
                    operator(movePosition + 2, 0xF0, 4)
                }
            }

            Action_Stop -> {
                // Stop writes 0 whatever the clutch state.
                operator(movePosition + 2, 0xF0, 0)
            }
        }
    }

    override fun setCrawlSpeed(_speed: Int, _maxSpeed: Int) {
        // Maps the ratio onto 25 to 105 and caps it at 100. Speed 50 of 100 gives 25 + 40 = 65,
        // and full speed gives 105, capped to 100.
        val speed = (25 + 80 * (_speed / _maxSpeed.toFloat())).let {
            if (it > 100) 100f else it
        }
        // Kept so setCrawlActionWithDistanceRate can scale it again.
        mCurSpeedRate = _speed.toDouble() / _maxSpeed

        // Mask 0x00 makes operator replace the whole speed byte at index 8.
        operator(movePosition + 1, 0x00, speed.toInt())
        // Re-applies the action held in mLastAction, so the clutch and pose-over checks run again.
        setCrawlAction(mLastAction)
    }

    override fun setCrawlActionWithDistanceRate(action: Int, distanceRate: Double) {
        // A rate of 0.5 with distanceRate 0.5 gives 25 + 20 = 45, and results above 100 are
        // capped.
        val speed = (25 + 80 * mCurSpeedRate * distanceRate).let {
            if (it > 100) 100.0 else it
        }
        operator(movePosition + 1, 0x00, speed.toInt())
        setCrawlAction(action)
    }

    override fun setPtzAction(action: Int) {
        when {
            // Each PTZ code goes to the low nibble of index 12, with the high nibble kept. An
            // action that matches none of these leaves the byte unchanged.
            action == Ptz_Top ->  operator(ptzPosition + 1, 0xF0, 3)
            action == Ptz_Bottom ->  operator(ptzPosition + 1, 0xF0, 4)
            action == Ptz_Left ->  operator(ptzPosition + 1, 0xF0, 1)
            action == Ptz_Right ->  operator(ptzPosition + 1, 0xF0, 2)
            action == PTZ_Stop ->  operator(ptzPosition + 1, 0xF0, 0)
            action == Ptz_Reset ->  operator(ptzPosition + 1, 0xF0, 5)
            action == Ptz_SetRound ->  operator(ptzPosition + 1, 0xF0, 6)
            action == Ptz_SetLeft ->  operator(ptzPosition + 1, 0xF0, 8)
            action == Ptz_setRight ->  operator(ptzPosition + 1, 0xF0, 9)
            action == Ptz_SetTop ->  operator(ptzPosition + 1, 0xF0, 7)
        }
    }

    override fun setPtzAction(action: Int, coefficient: Float) {
        mPtzSpeedOffset = coefficient
        var tempPtzSpeed = mPtzSpeed
        // Scaling happens only for a positive coefficient; otherwise mPtzSpeed goes out unchanged.
        // A positive speed that truncates to 0 is raised to 1, so speed 5 gives 1 with 0.1 and 2
        // with 0.5.
        if (coefficient > 0) {
            if (mPtzSpeed > 0 && (mPtzSpeed * coefficient).toInt() == 0) {
                tempPtzSpeed = 1
            } else {
                tempPtzSpeed = (mPtzSpeed * coefficient).toInt()
            }
        }
        // operator does not mask the value, so a speed above 15 also sets bits in the high nibble
        // of index 20 that the 0xF0 mask was meant to keep.
        operator(zfPosition + 1, 0xF0, tempPtzSpeed)
        setPtzAction(action)
    }

    override fun setPtzSpeed(speed: Int) {
        mPtzSpeed = speed
        operator(zfPosition + 1, 0xF0, speed)
    }

    override fun setPtzPeHeaterSwitch(HeaterSwitch: Int) {
        when (HeaterSwitch) {
            Dev_Open -> {
                // Heater, laser and light share index 13. Mask 0xCF clears bits 4 and 5 for the
                // heater, 0x3F clears bits 6 and 7 for the laser, and 0xF0 keeps the high nibble
                // for the light, so each setter leaves the others' bits alone.
                operator(ptzPosition + 2, 0xCF, 0x10)
            }

            Dev_Close -> {
                operator(ptzPosition + 2, 0xCF, 0x00)
            }
        }
    }

    override fun setPtzLaserSwitch(laserSwitch: Int) {
        // The value is cached even when it is neither Dev_Open nor Dev_Close, in which case no
        // byte changes.
        mLaserSwitch = laserSwitch
        when (laserSwitch) {
            Dev_Open -> {
                operator(ptzPosition + 2, 0x3F, 0x40)
            }

            Dev_Close -> {
                operator(ptzPosition + 2, 0x3F, 0x0)
            }
        }
    }

    fun getPtzLaserSwitch(): Int {
        return mLaserSwitch
    }

    override fun setPtzLight(PtzLight: Int) {
        operator(ptzPosition + 2, 0xF0, PtzLight)
    }

    override fun setLiftCran(action: Int) {
        when {
            // The lift command replaces the whole byte at index 16: 1 for up, 2 for down, 0 for
            // stop.
            action == LiftCrane_Up -> { operator(liftMovePosition + 1, 0x00, 1) }

            action == LiftCrane_Down -> { operator(liftMovePosition + 1, 0x00, 2) }

            action == LiftCrane_Stop -> { operator(liftMovePosition + 1, 0x00, 0) }
        }
    }

    override fun setFarLight(powerValue: Int) {
        // The far light takes the low nibble of index 24 and keeps the back light's high nibble.
        operator(lfPosition + 1, 0xF0, powerValue)
    }

    override fun setbackLight(powerValue: Int) {
        // The back light goes into the high nibble of both index 24 and index 17: power 3 becomes
        // 0x30 in each.
        operator(lfPosition + 1, 0x0F, powerValue shl 4)
        operator(liftMovePosition + 2, 0x0F, powerValue shl 4)
    }

    override fun setliftPlusLight(powerValue: Int) {
    }

    override fun forceGetAuthor(force: Boolean) {
    }

    override fun setMotorControlElect(motorValue: Int) {
    }

    override fun setCrawlActionInXy(x: Int, y: Int) {
    }

    override fun get512WirelessTransmitter(): Int {
        return 0
    }

    override fun set512WirelessTransmitter(sw: Int) {

    }

    override fun setRegistrationCode(registCode: String) {
        // Starting the 3000 ms hold-off here keeps getUid and updateUtcTime from overwriting byte
        // 32 and the data bytes right after the code is written.
        mLastRegisterTime = System.currentTimeMillis()
        val tempCode = registCode.uppercase(Locale.getDefault())
        //重新组装
        val translateValues1 = arrayListOf<CharArray>()
        val tempCodeList = tempCode.toCharArray()
        // Characters are taken in pairs, and with an odd length the last one is dropped, so the
        // bounds check below always passes.
        val finaSize = tempCodeList.size/2
        var i = 0
        while(i< finaSize){
            val charArray = CharArray(2)
            charArray[0] = tempCodeList[i*2]
            if (i*2+1 < tempCodeList.size) {
                charArray[1] = tempCodeList[i*2+1]
            }

            translateValues1.add(charArray)

            i++
        }
        val translateValues = ByteArray(translateValues1.size)

        for (j in 0 until translateValues1.size) {
            val charArray = translateValues1[j]
            val tempString = String(charArray)

            // Each pair is read as a decimal number, not hex: "05" gives 5 and "99" gives 99. A
            // pair that is not a number is logged and becomes 0.
            val tempNum = try {
                tempString.toInt()
            } catch (e: Exception) {
                Log.e(TAG, "device registCode turn to number wrong! $tempString")
                0
            }

            translateValues[j] = tempNum.toByte()
        }

        // Only codes of 24 or 25 characters yield 12 bytes. Any other length is rejected before
        // the frame is touched.
        if (translateValues.size != 12) {
            Log.e(TAG, "setRegistrationCode: device registCode length is wrong! length = ${translateValues.size}")
            return
        }
        //提醒硬件 我要进行寄存器校验
        operator(liftHeightPosition + 1, 0X00, 0x00)
        // The 12 bytes go to index 33, 36 to 39, 42 to 45 and 48 to 50, between a 0 and a final 2
        // in byte 32.
        operator(liftHeightPosition + 2, 0X00, translateValues[0].toInt())
        operator(posePosition + 1, 0x00, translateValues[1].toInt())
        operator(posePosition + 2, 0x00, translateValues[2].toInt())
        operator(posePosition + 3, 0x00, translateValues[3].toInt())
        operator(posePosition + 4, 0x00, translateValues[4].toInt())
        operator(ptzAnglePosition + 1, 0x00, translateValues[5].toInt())
        operator(ptzAnglePosition + 2, 0x00, translateValues[6].toInt())
        operator(ptzAnglePosition + 3, 0X00, translateValues[7].toInt())
        operator(ptzAnglePosition + 4, 0X00, translateValues[8].toInt())
        operator(dynamoStatePosition + 1, 0x00, translateValues[9].toInt())
        operator(dynamoStatePosition + 2, 0x00, translateValues[10].toInt())
        operator(dynamoStatePosition + 3, 0x00, translateValues[11].toInt())
        //提醒硬件 已经完成了
        operator(liftHeightPosition + 1, 0X00, 0x02)
    }

    override fun updateDevCode(devObj: Int, cotrol: Int) {
    }

    override fun getUid() {
        // Requests the uid by putting 3 in byte 32, but not within 3000 ms of a registration, so
        // the registration bytes stay in the frame at least that long.
        if (System.currentTimeMillis() - mLastRegisterTime > 3000)
            operator(liftHeightPosition + 1,0x00, 0x03)
    }

    override fun setPtzCalibration(controlNum: Int, calibrationPos: Int) {

    }

    override fun setPtzMoveToAngle(angleRoll: Int, anglePitch: Int) {}
    override fun setPtzMoveWithAngle(angleRoll: Int, anglePitch: Int) {}

    override fun setLiftCraneCalibration(controlNum: Int, calibrationPos: Int) {
    }

    override fun updateUtcTime() {
       if (System.currentTimeMillis() - mLastRegisterTime < 3000)
           return

        val calendar = Calendar.getInstance()
        // Uses the GPS time when it is nonzero, otherwise the device clock, read in the default
        // time zone of Calendar.getInstance.
        if (AppEngin.GPS_TIME!=0L) calendar.time = Date(AppEngin.GPS_TIME)
        val year = calendar.get(Calendar.YEAR)
        // The year is stored as an offset from 2000, so 2024 gives 24. Any year up to 2000 gives 0
        // here and then 1 after the check below.
        val yearValue = year.let{
            when{
                it < 2000 -> 2000
                else -> year
            }
        } - 2000
        val monthValue = calendar.get(Calendar.MONTH) + 1 //月份是从0开始的，所以加1
        val dayValue = calendar.get(Calendar.DAY_OF_MONTH)
        val hourValue = calendar.get(Calendar.HOUR_OF_DAY)
        val minuteValue = calendar.get(Calendar.MINUTE)

        val utcValues = byteArrayOf(
            yearValue.let{
                when{
                    it<=0 -> 1
                    else -> it
                } }.toByte(),
            monthValue.let {
                when {
                    // Months and days out of range fall back to 1, while hour and minute are sent
                    // as read.
                    it<=0 || it>12 -> 1
                    else -> monthValue
                }
            }.toByte(),
            dayValue.let {
                when {
                    it<=0 || it>31 -> 1
                    else -> dayValue
                }
            }.toByte(),
            hourValue.toByte(),
            minuteValue.toByte()
        )

        // Same layout as the registration code: year to index 33, then month, day, hour and minute
        // to 36 to 39, with byte 32 going to 0 and then 1. Once the uid is known, getCommand calls
        // this on every send, so these bytes replace a registration code after the 3000 ms
        // hold-off.
        operator(liftHeightPosition + 1, 0X00, 0x00)
        operator(liftHeightPosition + 2, 0X00, utcValues[0].toInt())
        operator(posePosition + 1, 0x00, utcValues[1].toInt())
        operator(posePosition + 2, 0x00, utcValues[2].toInt())
        operator(posePosition + 3, 0x00, utcValues[3].toInt())
        operator(posePosition + 4, 0x00, utcValues[4].toInt())
        operator(liftHeightPosition + 1, 0X00, 0x01)
    }

    override fun clearPlugAlarm(controlNum: Int) {
        // Replaces the whole byte at index 64 with controlNum in the high nibble and 1 shifted to
        // bit 1: controlNum 2 gives 0x22.
        operatorHL(liftStatePosition + 1, controlNum, 1)
    }

    fun getCurCrawlerAction(): Int {
        return mCurCrawlerAction
    }

    companion object{
        @Volatile
        private var instance:L2CrawlerControlHelper?=null

        fun getInstance(): L2CrawlerControlHelper {
            return if (instance == null) {
                synchronized(this) {
                    if (instance == null) instance = L2CrawlerControlHelper()
                    return instance!!
                }
            } else instance!!
        }
    }
}
