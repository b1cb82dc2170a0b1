/*
 * Reassembles a crawler's status stream from raw socket chunks and decodes each complete frame
 * into the shared T100CrawlInfo held by T100CrawlInfoLiveData. parseF joins chunks as spaced hex
 * text. A buffered frame is decoded only when the next chunk carrying the A7 7A marker arrives.
 * parse then finds the frame head and the sub-frame heads, and hands each sub-frame to
 * parseSubFrame by its type byte. Values are written into the current live-data object in place
 * and then posted, so fields a frame does not carry keep what the object already held.
 */
package com.alratia.T100.control.protocolForT1Crawler

import android.util.Log

import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.control.helper.CorrectedCrawlerPose
import com.alratia.T100.control.helper.CrawlerGyroCalibrationStore
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.util.T1Util
import com.alratia.robot.ConstantEnum.RegisterEmun
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.algorithm.YuzhiFilter

/**
 * One instance keeps the partly received frame and the lift-height filter between calls, so each
 * device stream needs its own parser, fed in arrival order.
 */
class T1CrawlCrawlControlParser : CrawlParseFather() {

    private val TAG = "Peek5ControlParser"
    /**
     * Spaced hex text of the frame being collected. Empty means no marker has been seen since
     * creation or reset, and until one arrives, chunks without the marker are dropped.
     */
    private var mRebackData = ""
    /**
     * Smooths lift height across frames. It is only fed while the lift reports online, and reset
     * replaces it, which discards its history.
     */
    private var mLiftHeightFilter = YuzhiFilter()

    /**
     * Each frame is decoded one chunk late. A chunk with the marker closes the buffered frame,
     * which is converted back to bytes and parsed, and then starts a new buffer. Example: chunks
     * [A7 7A ..a], [..b], [A7 7A ..c] parse a+b when c arrives, while c waits for the next marker.
     * Null input is ignored. parseF and reset lock on the same instance, and parse runs inside
     * that lock.
     */
    @Synchronized
    fun parseF(bytes: ByteArray?, servIp: String?) {
        if (null == bytes) return
        val resultCmd = ByteUtil.bytes2HexString(bytes, bytes.size)
        // The marker may sit anywhere in the chunk. Bytes before it stay at the start of the
        // buffer, and parse later locates the real head.
        if (resultCmd.contains("A7 7A")) {
            if (mRebackData.isEmpty()) {
                mRebackData = resultCmd
            } else {
                val data = ByteUtil.getByteFromHexStr(mRebackData)
                mRebackData = resultCmd
                parse(data, servIp)
            }
        } else {
            if (mRebackData.isEmpty()) return
            // Chunks are joined with one space, the same separator the marker text uses between
            // its two bytes.
            mRebackData += " $resultCmd"
        }
    }

    @Synchronized
    fun reset() {
        mRebackData = ""
        mLiftHeightFilter = YuzhiFilter()
    }

    /**
     * Decodes one assembled frame. servIp must be non-null here, or the !! throws. Sub-frames are
     * applied in the order the head list gives them, and that order matters: the 0x02 pose
     * correction reads deviceKind and calibrationUid, which are written by the 0x05 and 0x01
     * branches.
     */
    private fun parse(bytes: ByteArray?, servIp: String?) {
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        // -1 means no frame head was found. The frame is then dropped with nothing written or
        // posted.
        val headIndex = getFrameHeadPosition(bytes, servIp!!)
        if (headIndex == -1) {
            Log.e(TAG, "获取帧头失败！")
            return
        }
        val position = getSubFrameHeadList(bytes, headIndex)
        if (position == null || position.isEmpty()) {
            Log.e(TAG, "T1获取子帧位置失败----")
            return
        }

        // The current live-data object is changed in place. If it is null, every write below is
        // skipped and null is posted.
        val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value
        // resultCommand keeps the whole assembled frame as hex text, including any bytes before
        // the head.
        t100CrawlInfo?.resultCommand = ByteUtil.bytes2HexString(bytes, bytes.size)
        t100CrawlInfo?.protocolType = 1
        for (headPosition in position) {
            // After each sub-frame head, the type byte is at +1 and the length byte at +2. The
            // length byte's index is passed as position, so field offsets in parseSubFrame count
            // from it. For a head at index 10, the type is at 11, the length at 12 and the first
            // field at 13.
            val subframeLength = bytes[headPosition + 2].toUByte().toInt()
            val frameOrder = bytes[headPosition + 1].toUByte().toInt()
            parseSubFrame(servIp, headPosition + 2, subframeLength, frameOrder, bytes, t100CrawlInfo)
        }
        // Set after all sub-frames, even when none of them matched a known type.
        t100CrawlInfo?.crawlStateOnline = true
        T100CrawlInfoLiveData.getInstance().postValue(t100CrawlInfo)
    }

    /**
     * Dispatches on the type byte, and unknown types write nothing. Each branch first checks the
     * array length against a fixed bound and returns early, writing nothing, when the array is too
     * short. A truncated sub-frame therefore leaves all of its fields at their earlier values.
     */
    private fun parseSubFrame(servIp: String, position: Int, subframeLength: Int, frameOrder: Int, bytes: ByteArray, t1CrawlInfo: T100CrawlInfo?) {
        when (frameOrder) {
            0x01 -> {
                if (bytes.size <= position + 8) {
                    return
                }
                // Five unsigned UID bytes at +1..+5 are turned into the register UID string by
                // T1Util. The same value is stored as both devUid and calibrationUid.
                var uids = intArrayOf()
                uids += bytes[position + 1].toUByte().toInt()
                uids += bytes[position + 2].toUByte().toInt()
                uids += bytes[position + 3].toUByte().toInt()
                uids += bytes[position + 4].toUByte().toInt()
                uids += bytes[position + 5].toUByte().toInt()
                val registerUID = T1Util.getRegisterUid(uids)
                t1CrawlInfo?.garnelioBaseInfo?.devUid = registerUID
                t1CrawlInfo?.garnelioBaseInfo?.calibrationUid = registerUID
                // Layout: expiry year, month and day at +6..+8, and an error byte at +9, all
                // unsigned 0..255.
                var error = bytes[position + 9].toUByte().toInt()
                var _year = bytes[position + 6].toUByte().toInt()
                var _month = bytes[position + 7].toUByte().toInt()
                var _day = bytes[position + 8].toUByte().toInt()

                // 该设备号按永久激活处理
                if (registerUID != null && registerUID.contains("2082901700")) {
                    _year = 99
                    _month = 1
                    _day = 1
                    error = 0
                }
                // Date rules, checked in order: all-zero or all-255 means inactive; 1/2/3 means
                // expired with the illegal-time error; a year of 70 or more means permanent
                // activation; anything else is treated as a real expiry date.
                if ((_year == 0 && _month == 0 && _day == 0) || (_year == 255 && _month == 255 && _day == 255)) {
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerState = RegisterEmun.registerState_InActive
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerError = RegisterEmun.error_NoError
                } else if (_year == 1 && _month == 2 && _day == 3) {
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerState = RegisterEmun.registerState_Expired
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerError = RegisterEmun.error_lllegalTime
                } else if (_year >= 70) {
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerState = RegisterEmun.registerState_permanentActivation
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerError = RegisterEmun.error_NoError
                } else {
                    // registerTime is compared with System.currentTimeMillis(), so here it is a
                    // millisecond epoch value. registerTime and registerLeftDay are only written
                    // on this branch, so on the other branches they keep what an earlier frame
                    // set.
                    val time = ControlByteUtil.getRegisterDate(_year, _month, _day)
                    t1CrawlInfo?.garnelioControlHeadInfo?.registerTime = time
                    val currentTime = System.currentTimeMillis()
                    if (currentTime > time) {
                        t1CrawlInfo?.garnelioControlHeadInfo?.registerState = RegisterEmun.registerState_Expired
                        t1CrawlInfo?.garnelioControlHeadInfo?.registerError = RegisterEmun.error_NoError
                    } else {
                        t1CrawlInfo?.garnelioControlHeadInfo?.registerState = RegisterEmun.registerState_Activated
                        t1CrawlInfo?.garnelioControlHeadInfo?.registerError = RegisterEmun.error_NoError
                        // Whole days left, truncated: 36 hours is 129,600,000 ms, which divides
                        // down to 1.
                        val leftDay = (time - currentTime) / 1000 / 60 / 60 / 24
                        t1CrawlInfo?.garnelioControlHeadInfo?.registerLeftDay = leftDay.toInt()
                    }
                }
                // This write runs after every branch, so the stored registerError is always the
                // raw error byte, whatever the branch above set.
                t1CrawlInfo?.garnelioControlHeadInfo?.registerError = error
            }
            0x02 -> {
                if (bytes.size <= position + 40) {
                    return
                }
                // Offsets count from the length byte. Pitch, roll, course and the motor current
                // peak pass their high byte as a signed value (-128..127). Every other pair passes
                // it as 0..255, so keep that split when changing the layout.
                val alarm = bytes[position + 1].toUByte().toInt()
                val pitchAngle: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 2].toInt(), bytes[position + 3].toUByte().toInt())     //数据/10-当前角度
                val rollAngle: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 4].toInt(), bytes[position + 5].toUByte().toInt())
                val carCourse: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 6].toInt(), bytes[position + 7].toUByte().toInt())      //数据/10-车体行动方向
                val leftMotorTemprature = bytes[position + 8].toUByte().toInt()                                                       //数据/1-电机温度，单位摄氏度
                val rightMotorTemprature = bytes[position + 9].toUByte().toInt()                                                      //数据/1-电机温度，单位摄氏度
                val leftSpeedR: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 10].toUByte().toInt(), bytes[position + 11].toUByte().toInt())
                val rightSpeedR: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 12].toUByte().toInt(), bytes[position + 13].toUByte().toInt())
                val leftCur: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 14].toUByte().toInt(), bytes[position + 15].toUByte().toInt())
                val rightCur: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 16].toUByte().toInt(), bytes[position + 17].toUByte().toInt())
                val boardTemprature = bytes[position + 18].toUByte().toInt()                                                                         //数据/1-控制板温度
                val electricPower = bytes[position + 19].toUByte().toInt()                                                                           //数据/10-电压，单位：V
                val electric36VIadc = ByteUtil.getHexFromHighAndLow(bytes[position + 20].toUByte().toInt(), bytes[position + 21].toUByte().toInt()) //电子版检测电流，36V
                val electric12VIadc = ByteUtil.getHexFromHighAndLow(bytes[position + 22].toUByte().toInt(), bytes[position + 23].toUByte().toInt())
                // Gas bytes: 0 means no reading and becomes NaN. Otherwise raw/100 - 1 goes to
                // getDecimalDit with 100, so raw 150 gives 0.5 before that call and raw 100 gives
                // 0.
                val gasNum1: Float = bytes[position + 24].toUByte().toInt()
                    .let { if (it == 0) Float.NaN else NumberUtil.getDecimalDit(it / 100.0f - 1.0f, 100) }
                val backelectForceState = bytes[position + 25].toUByte().toInt()
                val driverOnlineState = bytes[position + 26].toUByte().toInt()                                               //驱动器在线
                val driverPowerState = bytes[position + 27].toUByte().toInt()                                                //驱动器电源状态
                val motorMaxControlElect: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 28].toInt(), bytes[position + 29].toUByte().toInt())            // 驱动器电机电流峰值
                val gasNum2: Float = bytes[position + 30].toUByte().toInt()
                    .let { if (it == 0) Float.NaN else NumberUtil.getDecimalDit(it / 100.0f - 1.0f, 100) }
                val humidityNum = bytes[position + 31].toUByte().toInt()                                                             //主控湿度
                val version: String = ControlByteUtil.getVersion(                                                              //主控程序版本号
                    bytes[position + 32].toUByte().toInt(),
                    bytes[position + 33].toUByte().toInt(),
                    bytes[position + 34].toUByte().toInt(),
                    bytes[position + 35].toUByte().toInt()
                )
                val versionState = bytes[position + 36].toUByte().toInt()
                // Big-endian 32-bit count in which only the top byte is sign-extended. So 80 00 00
                // 00 gives -2147483648, while 00 01 00 02 gives 65538.
                val wheelLaps: Long =                                                                                                       // 获取总驱动圈数
                    ((bytes[position + 37].toLong() shl 24)
                        or (bytes[position + 38].toUByte().toLong() shl 16)
                        or (bytes[position + 39].toUByte().toLong() shl 8)
                        or bytes[position + 40].toUByte().toLong())

                t1CrawlInfo?.basePlateInfo?.connectorAlarm = alarm
                // 按设备类型与标定编号修正俯仰、横滚角
                val pose: CorrectedCrawlerPose = CrawlerGyroCalibrationStore.applyOffsets(
                    pitchAngle / 10.0f,
                    rollAngle / 10.0f,
                    t1CrawlInfo?.crawlInfo?.deviceKind ?: -1,
                    t1CrawlInfo?.garnelioBaseInfo?.calibrationUid
                )
                // pose holds the corrected values. The raw inputs were tenths of a degree (raw -35
                // gives -3.5). deviceKind falls back to -1 when crawlInfo is null, and both it and
                // calibrationUid come from the 0x05 and 0x01 sub-frames of this frame or an
                // earlier one.
                t1CrawlInfo?.basePlateInfo?.posePitch = pose.pitch
                t1CrawlInfo?.basePlateInfo?.poseRoll = pose.roll
                // Course is not corrected; raw tenths become degrees, e.g. 1234 gives 123.4.
                t1CrawlInfo?.basePlateInfo?.poseCourse = carCourse / 10.0f

                t1CrawlInfo?.basePlateInfo?.leftMotorTemp = leftMotorTemprature
                t1CrawlInfo?.basePlateInfo?.leftMotorRotateSpeed = leftSpeedR
                t1CrawlInfo?.basePlateInfo?.leftMotorRotateElect = leftCur
                t1CrawlInfo?.basePlateInfo?.rightMotorTemp = rightMotorTemprature
                t1CrawlInfo?.basePlateInfo?.rightMotorRotateSpeed = rightSpeedR
                t1CrawlInfo?.basePlateInfo?.rightMotorRotateElect = rightCur
                t1CrawlInfo?.basePlateInfo?.crawlTemp = boardTemprature
                // One unsigned byte in tenths of a volt, so raw 240 gives 24.0 and the top value
                // is 25.5.
                t1CrawlInfo?.basePlateInfo?.voltage36V = electricPower / 10.0f
                t1CrawlInfo?.basePlateInfo?.electric36VIadc = electric36VIadc
                // electric12V receives the raw two-byte value from +22/+23, unscaled.
                t1CrawlInfo?.basePlateInfo?.electric12V = electric12VIadc
                t1CrawlInfo?.basePlateInfo?.updateMotorMaxControlElect(motorMaxControlElect)
                t1CrawlInfo?.basePlateInfo?.backElectForceState = backelectForceState
                t1CrawlInfo?.basePlateInfo?.driverOnlineState = driverOnlineState
                t1CrawlInfo?.basePlateInfo?.driverPowerState = driverPowerState
                t1CrawlInfo?.basePlateInfo?.version = version
                // onlineState is filled from the byte at +36, held as versionState.
                t1CrawlInfo?.basePlateInfo?.onlineState = versionState
                t1CrawlInfo?.basePlateInfo?.gasNum2 = gasNum2
                t1CrawlInfo?.basePlateInfo?.gasNum = gasNum1
                t1CrawlInfo?.basePlateInfo?.humidityNum = humidityNum
                t1CrawlInfo?.basePlateInfo?.wheelLaps = wheelLaps
            }
            0x03 -> {
                if (bytes.size <= position + 36) {
                    return
                }
                // The lift layout skips +13 and +25..+29. Fields are read in any order but only
                // stored when the online byte at +36 is 1.
                val liftHeight: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 1].toUByte().toInt(), bytes[position + 2].toUByte().toInt())        // 数据/1mm - 举升高度，单位毫米(mm)
                val liftAngle: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 3].toInt(), bytes[position + 4].toUByte().toInt())                         // 数据/0.1° - 摆杆角度，单位角度
                val liftTemp = bytes[position + 5].toUByte().toInt()
                val gasNum1: Float = bytes[position + 6].toUByte().toInt()
                    .let { if (it == 0) Float.NaN else NumberUtil.getDecimalDit(it / 100.0f - 1.0f, 100) }
                val electric: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 7].toUByte().toInt(), bytes[position + 8].toUByte().toInt())
                val liftMotorElect: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 9].toInt(), bytes[position + 10].toUByte().toInt())
                val liftLightTopTemp = bytes[position + 11].toUByte().toInt()
                val liftLightBottomTemp = bytes[position + 12].toUByte().toInt()
                val liftLightTopElect: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 14].toUByte().toInt(), bytes[position + 15].toUByte().toInt())
                val liftLightBottomElect: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 16].toUByte().toInt(), bytes[position + 17].toUByte().toInt())
                val liftLightBackElect: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 18].toUByte().toInt(), bytes[position + 19].toUByte().toInt())
                val liftVersion: String = ControlByteUtil.getVersion(
                    bytes[position + 30].toUByte().toInt(),
                    bytes[position + 31].toUByte().toInt(),
                    bytes[position + 32].toUByte().toInt(),
                    bytes[position + 33].toUByte().toInt()
                )
                val liftLightTopOnline = bytes[position + 34].toUByte().toInt()
                val liftLightBottomOnline = bytes[position + 35].toUByte().toInt()

                val liftOnLine = bytes[position + 36].toUByte().toInt()
                val liftMotorTemp = bytes[position + 20].toUByte().toInt()
                val liftMotorRotSpeed: Int
                liftMotorRotSpeed = ByteUtil.getHexFromHighAndLow(bytes[position + 21].toInt(), bytes[position + 22].toUByte().toInt())
                val gasNum2: Float = bytes[position + 23].toUByte().toInt()
                    .let { if (it == 0) Float.NaN else NumberUtil.getDecimalDit(it / 100.0f - 1.0f, 100) }
                val liftHumidityNum = bytes[position + 24].toUByte().toInt()                                                                     //举升湿度

                // Any other online value leaves liftInfo unchanged from earlier frames and adds no
                // sample to the height filter.
                if (liftOnLine == 1) {
                    mLiftHeightFilter.addData(liftHeight)
                    // The stored height is the filter's output after adding this sample, not the
                    // raw value.
                    t1CrawlInfo?.liftInfo?.height = mLiftHeightFilter.data
                    // Integer division truncates toward zero: raw 127 stores 12, and raw -127
                    // stores -12.
                    t1CrawlInfo?.liftInfo?.angle = liftAngle / 10
                    t1CrawlInfo?.liftInfo?.liftTempNum = liftTemp
                    t1CrawlInfo?.liftInfo?.gasNum = gasNum1
                    t1CrawlInfo?.liftInfo?.workElectricity = electric
                    t1CrawlInfo?.liftInfo?.liftMotorElect = liftMotorElect
                    t1CrawlInfo?.liftInfo?.lightTopTemp = liftLightTopTemp
                    t1CrawlInfo?.liftInfo?.lightBottomTemp = liftLightBottomTemp
                    t1CrawlInfo?.liftInfo?.lightTopElect = liftLightTopElect
                    t1CrawlInfo?.liftInfo?.lightBottomElect = liftLightBottomElect
                    t1CrawlInfo?.liftInfo?.lightBackElect = liftLightBackElect

                    t1CrawlInfo?.liftInfo?.version = liftVersion

                    t1CrawlInfo?.liftInfo?.lightTopOnline = liftLightTopOnline
                    t1CrawlInfo?.liftInfo?.lightBottomOnline = liftLightBottomOnline

                    t1CrawlInfo?.liftInfo?.liftOnline = liftOnLine
                    t1CrawlInfo?.liftInfo?.liftMotorTemp = liftMotorTemp
                    t1CrawlInfo?.liftInfo?.liftMotorRotateSpeed = liftMotorRotSpeed
                    t1CrawlInfo?.liftInfo?.gasNum2 = gasNum2
                    t1CrawlInfo?.liftInfo?.humidityNum = liftHumidityNum
                }
            }
            0x04 -> {
                if (bytes.size <= position + 36) {
                    return
                }
                // 0.1°
                val ptzPitch: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 1].toInt(), bytes[position + 2].toUByte().toInt())
                val ptzRoll: Int = ByteUtil.getHexFromHighAndLow(bytes[position + 3].toInt(), bytes[position + 4].toUByte().toInt())
                val voltage = bytes[position + 5].toUByte().toInt()
                // The byte at +5, held as voltage, goes through the gas rule (0 means NaN, else
                // raw/100 - 1) and is stored as gasNum. The byte at +30, held as humidity, does
                // the same for gasNum2.
                val gasNum1: Float = if (voltage == 0) Float.NaN else NumberUtil.getDecimalDit(voltage / 100.0f - 1.0f, 100)
                val ptzPi2I = ByteUtil.getHexFromHighAndLow(bytes[position + 6].toUByte().toInt(), bytes[position + 7].toUByte().toInt())                          // 12V电压的ADC
                val ptzPi2yawI = ByteUtil.getHexFromHighAndLow(bytes[position + 8].toUByte().toInt(), bytes[position + 9].toUByte().toInt())                      // 云台俯仰的ADC
                val ptzWorkElect = ByteUtil.getHexFromHighAndLow(bytes[position + 10].toUByte().toInt(), bytes[position + 11].toUByte().toInt())
                val ptzLightElect = ByteUtil.getHexFromHighAndLow(bytes[position + 12].toUByte().toInt(), bytes[position + 13].toUByte().toInt())                 // 云台灯光的ADC
                val ptzWorkHead = ByteUtil.getHexFromHighAndLow(bytes[position + 14].toUByte().toInt(), bytes[position + 15].toUByte().toInt())
                val ptzPoseState = bytes[position + 16].toUByte().toInt()
                val ptzMainOnLine = bytes[position + 22].toUByte().toInt()
                val ptzBackOnLine = bytes[position + 23].toUByte().toInt()
                val ptzLightOnLintPluse = bytes[position + 29].toUByte().toInt()
                // The pose deviation pair is laid out roll first: roll at +24/+25, then pitch at
                // +26/+27.
                val ptzPoseDevP = ByteUtil.getHexFromHighAndLow(bytes[position + 26].toInt(), bytes[position + 27].toUByte().toInt())
                val ptzPoseDevR = ByteUtil.getHexFromHighAndLow(bytes[position + 24].toInt(), bytes[position + 25].toUByte().toInt())
                val humidity = bytes[position + 30].toUByte().toInt()
                val gasNum2: Float = if (humidity == 0) Float.NaN else NumberUtil.getDecimalDit(humidity / 100.0f - 1.0f, 100)
                val humidityNum = bytes[position + 31].toUByte().toInt()
                val temperature = bytes[position + 32].toUByte().toInt()
                // The version bytes sit at +18..+21, between the pose state at +16 and the board
                // online flags at +22/+23.
                val liftPeLightVersion: String = ControlByteUtil.getVersion(                                                                               // PTZ版本号
                    bytes[position + 18].toUByte().toInt(),
                    bytes[position + 19].toUByte().toInt(),
                    bytes[position + 20].toUByte().toInt(),
                    bytes[position + 21].toUByte().toInt()
                )

                // Angles are stored in degrees from tenths, e.g. raw -50 gives -5.0. The current
                // and ADC-style values below are stored unscaled.
                t1CrawlInfo?.ptzInfo?.pitchAngle = ptzPitch / 10.0f
                t1CrawlInfo?.ptzInfo?.rollAngle = ptzRoll / 10.0f
                t1CrawlInfo?.ptzInfo?.pitchPoseAngle = ptzPoseDevP / 10.0f
                t1CrawlInfo?.ptzInfo?.rollPoseAngle = ptzPoseDevR / 10.0f
                t1CrawlInfo?.ptzInfo?.elect12V = ptzPi2I
                t1CrawlInfo?.ptzInfo?.pitchMachineElect = ptzPi2yawI
                t1CrawlInfo?.ptzInfo?.rollMachineElect = ptzWorkElect
                t1CrawlInfo?.ptzInfo?.lightPtzElect = ptzLightElect
                t1CrawlInfo?.ptzInfo?.peHeaterElect = ptzWorkHead
                t1CrawlInfo?.ptzInfo?.ptzPosState = ptzPoseState
                t1CrawlInfo?.ptzInfo?.version = liftPeLightVersion
                t1CrawlInfo?.ptzInfo?.mainBoardOnline = ptzMainOnLine
                t1CrawlInfo?.ptzInfo?.backBoardOnline = ptzBackOnLine

                t1CrawlInfo?.ptzInfo?.lightPlusState = ptzLightOnLintPluse
                t1CrawlInfo?.ptzInfo?.gasNum2 = gasNum2
                t1CrawlInfo?.ptzInfo?.gasNum = gasNum1
                t1CrawlInfo?.ptzInfo?.humidityNum = humidityNum
                t1CrawlInfo?.ptzInfo?.temperature = temperature
            }

            0x05 -> {
                if (bytes.size <= position + 6) {
                    return
                }

                // Bytes +4 and +5 are not read. The deviceKind stored here is the one the 0x02
                // pose correction uses, so in a frame where 0x02 comes before 0x05, the previous
                // deviceKind applies.
                val connNum = bytes[position + 1].toUByte().toInt()
                val contorlIp = bytes[position + 2].toUByte().toInt()
                val deviceKind = bytes[position + 3].toUByte().toInt()
                val ptzKind = bytes[position + 6].toUByte().toInt()

                t1CrawlInfo?.crawlInfo?.connNum = connNum
                t1CrawlInfo?.crawlInfo?.contorlIp = contorlIp
                t1CrawlInfo?.crawlInfo?.deviceKind = deviceKind
                t1CrawlInfo?.crawlInfo?.ptzKind = ptzKind
            }
            0x06 -> {
                if (bytes.size <=position+29){
                    return
                }
                // Bytes +1..+12 are stored unsigned, one field each, in this order.
                t1CrawlInfo?.crawlSetStateInfo?.crawlActionX = bytes[position + 1].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.crawlActionY = bytes[position + 2].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.crawlCluthState = bytes[position + 3].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.ptzAction = bytes[position + 4].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.ptzSpeed = bytes[position + 5].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.ptzPeState = bytes[position + 6].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.ptzLaser = bytes[position + 7].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.ptzLight = bytes[position + 8].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.liftCraneAction = bytes[position + 9].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.liftCraneSpeed = bytes[position + 10].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.lightFrontNum =bytes[position + 11].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.lightBackNum = bytes[position + 12].toUByte().toInt()

                if (bytes.size>position+28){
                    // Light power block from +13 to +25: the plus light count, then the max, min
                    // and current levels, each group in PTZ, front, back and plus order. Bytes
                    // after +25 are not read.
                    t1CrawlInfo?.crawlSetStateInfo?.lightPlusNum = bytes[position + 13].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerMax =bytes[position + 14].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerMax = bytes[position + 15].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerMax =bytes[position + 16].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerMax = bytes[position + 17].toUByte().toInt()

                    t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerMin =bytes[position + 18].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerMin = bytes[position + 19].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerMin =bytes[position + 20].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerMin = bytes[position + 21].toUByte().toInt()

                    t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerCur =bytes[position + 22].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerCur = bytes[position + 23].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerCur =bytes[position + 24].toUByte().toInt()
                    t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerCur = bytes[position + 25].toUByte().toInt()
                }
            }

        }
    }
}
