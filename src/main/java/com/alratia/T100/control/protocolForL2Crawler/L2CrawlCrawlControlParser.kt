/*
 * Decodes one fixed-layout status frame from the crawler's lower-level controller into the shared
 * T100CrawlInfo held by T100CrawlInfoLiveData. parseF is the locked entry point: it stores the
 * frame as hex, runs getRegisterCode and then getCrawlerInfo on the same buffer, marks the crawler
 * online and posts the same object back. Each position field is the base offset of one group, and
 * that group is read at base+1, base+2 and so on, so changing a base moves the whole group. Raw
 * bytes of 254 or 255, and 16-bit values of 65024 or more, count as no reading and usually leave
 * the stored value as it was. The pitch median filter is the only state carried from frame to
 * frame, and reset() clears it.
 */
package com.alratia.T100.control.protocolForL2Crawler

import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.control.helper.CrawlerGyroCalibrationPolicy
import com.alratia.T100.control.helper.CrawlerGyroCalibrationStore
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.RegisterEmun
import com.alratia.robot.utils.DeviceValueUtil
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.algorithm.MedianFilter

/**
 * 下位机数据解析
 */
class L2CrawlCrawlControlParser {
    private val TAG = "Peek5ControlParser"
    private var mRebackData = ""

    //移动
    var movePosition = 7

    //图传位置
    var ptzPosition = 11

    //升降行走
    var liftMovePosition = 15

    //正伺服
    var zfPosition = 19

    //侧伺服
    var lfPosition = 23

    //负伺服
    var lbPosition = 27

    //当前升降高度
    var liftHeightPosition = 31

    //posePitch和poseRoll
    var posePosition = 35

    //ptz角度
    var ptzAnglePosition = 41

    //ABCD电机当前状态
    var dynamoStatePosition = 47

    //电压 温度 电流
    var machineStatePosition = 55

    //升降机电机当前状态
    var liftStatePosition = 63

    //云台当前状态
    var ptzStatePosition = 71

    //升降机两个灯状态
    var lightStatePosition = 81

    //遥控等设备是否合法
    var remoteDevicePosition = 89

    //升级位
    var updatePosition = 97

    /**
     * Pitch做中值滤波
     */
    private var medianFilterForPosePitch = MedianFilter(15, 0.0f)

    /**
     * Locked on this parser, so a frame being decoded and reset() never overlap, and the median
     * filter history is only touched under the lock.
     */
    @Synchronized
    fun parseF(bytes: ByteArray?, servIp: String?) {
        parse(bytes, servIp)
    }

    /**
     * Replaces the pitch filter with a new one so that samples from an earlier session cannot pull
     * the next median.
     */
    @Synchronized
    fun reset() {
        mRebackData = ""
        medianFilterForPosePitch = MedianFilter(15, 0.0f)
    }

    /**
     * Null or empty frames return before the LiveData value is touched. Any exception while
     * decoding, such as an index past the end of a short frame, is caught and printed. Fields
     * written before the failure stay set, and the object is still marked online and posted.
     */
    private fun parse(bytes: ByteArray?, servIp: String?) {
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        // The current LiveData object is changed in place and posted again, so any field this
        // frame does not write keeps its earlier value.
        val t1Info = T100CrawlInfoLiveData.getInstance().value
        t1Info?.resultCommand = ByteUtil.bytes2HexString(bytes, bytes.size)

        t1Info?.protocolType = 0
        try {
            // Order matters: getRegisterCode sets calibrationUid on type-3 frames, and
            // getCrawlerInfo reads it to choose gyro offsets in the same pass.
            getRegisterCode(bytes, t1Info)
            getCrawlerInfo(bytes, t1Info)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        t1Info?.crawlStateOnline = true
        T100CrawlInfoLiveData.getInstance().postValue(t1Info)
    }

    /**
     * Every value is read from a fixed offset off one of the position fields. Most analog readings
     * are scaled by 0.1 and passed to a DeviceValueUtil conversion, and the result times 1000 is
     * truncated to an Int.
     */
    private fun getCrawlerInfo(bytes: ByteArray?, t1Info: T100CrawlInfo?) {
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        //云台电机位置信息
        val mPtzPosState = (bytes[ptzStatePosition + 1].toInt() and 0xFF shr 4)
        // The high nibble of the byte after ptzStatePosition is used, so a raw 0xA3 gives 10.
        t1Info?.ptzInfo?.ptzPosState = mPtzPosState

        //连接器报警
        val connectorAlarm = bytes[lbPosition + 2].toInt() and 0xFF
        t1Info?.basePlateInfo?.connectorAlarm = connectorAlarm

        //版本号
        val mVersion = bytes[machineStatePosition + 6].toInt() and 0xFF shr 2
        // The byte, shifted right by 2, is split into its low 3 bits and the bits above them. A
        // raw 0x2C (44) gives 11, then 3 and 1, so the version string is "3.1".
        val ma = mVersion and 0x07
        val mi = mVersion shr 3
        t1Info?.basePlateInfo?.version = "$ma.$mi"


        //升降机的高度 角度
        val heightPosition = liftHeightPosition
        val mLiftHeight: Int = bytes[heightPosition + 1].toInt() and 0xFF
        val mAdc = bytes[heightPosition + 2].toInt() and 0xFF
        // The angle is half the raw byte. Integer division happens before the float conversion, so
        // a raw 91 gives 45.
        if (mAdc != 0xFE && mAdc != 0xFF) {
            var AngleAdc = (mAdc / 2).toFloat()
            AngleAdc = NumberUtil.getDecimalDit(AngleAdc, 10)
            t1Info?.liftInfo?.angle = AngleAdc.toInt()
        }

        if (mLiftHeight != 0xFE && mLiftHeight != 0xFF) {
            t1Info?.liftInfo?.height = mLiftHeight
        }

        //设备Pitch和Roll姿态
        val posePosition = posePosition
        val pitcha = bytes[posePosition + 1].toInt() and 0xFF
        val pitchb = bytes[posePosition + 2].toInt() and 0xFF
        val rolla = bytes[posePosition + 3].toInt() and 0xFF
        val rollb = bytes[posePosition + 4].toInt() and 0xFF
        // Each 16-bit value is built from two bytes, with the second byte passed as the high
        // argument and the first as the low. The scale is value/128 - 200 degrees, so 25600 gives
        // 0 and 25728 gives 1.
        val pitch = ByteUtil.getHexFromHighAndLow(pitchb, pitcha)
        val roll = ByteUtil.getHexFromHighAndLow(rollb, rolla)
        var newPitch: Float? = null
        // Only valid pitch samples enter the filter, and the filter's output, not the new sample,
        // becomes the pitch. Roll below is used without smoothing.
        if (pitch < 65024) {
            medianFilterForPosePitch.addData(NumberUtil.getDecimalDit(pitch / 128.0f - 200, 10))
            newPitch = (medianFilterForPosePitch.data)
        }
        var newRoll: Float? = null
        if (roll < 65024) {
            newRoll = NumberUtil.getDecimalDit(roll / 128.0f - 200, 10)
        }

        val calibrationStore = CrawlerGyroCalibrationStore
        // deviceKind here is the value stored by the previous frame, because this frame's device
        // kind is written further down.
        val calibrationIdentity = calibrationStore.resolveIdentity(
            t1Info?.crawlInfo?.deviceKind ?: -1,
            t1Info?.garnelioBaseInfo?.calibrationUid
        )
        val calibrationOffsets = calibrationStore.getOffsets(calibrationIdentity)

        // The per-identity offsets are applied after filtering. A missing reading leaves posePitch
        // or poseRoll unchanged.
        if (newPitch != null) {
            t1Info?.basePlateInfo?.posePitch = CrawlerGyroCalibrationPolicy.applyOffset(newPitch, calibrationOffsets.pitch)
        }
        if (newRoll != null) {
            t1Info?.basePlateInfo?.poseRoll = CrawlerGyroCalibrationPolicy.applyOffset(newRoll, calibrationOffsets.roll)
        }


        val pitchAnglePosition = ptzAnglePosition
        //云台pitch和roll转动角度
        val pitchAnglea = bytes[pitchAnglePosition + 1].toInt() and 0xFF
        val pitchAngleb = bytes[pitchAnglePosition + 2].toInt() and 0xFF
        val rollAnglea = bytes[pitchAnglePosition + 3].toInt() and 0xFF
        val rollAngleb = bytes[pitchAnglePosition + 4].toInt() and 0xFF
        // Cradle head angles use value/128 with no -200 shift, unlike the body pose, so 2560 gives
        // 10.
        val PtzPitchAngle = ByteUtil.getHexFromHighAndLow(pitchAngleb, pitchAnglea)
        val PtzRollAngle = ByteUtil.getHexFromHighAndLow(rollAngleb, rollAnglea)
        if (PtzPitchAngle < 65024) {
            t1Info?.ptzInfo?.pitchAngle =NumberUtil.getDecimalDit(PtzPitchAngle / 128.0f, 10)
        }
        if (PtzRollAngle < 65024) {
            t1Info?.ptzInfo?.rollPoseAngle =NumberUtil.getDecimalDit(PtzRollAngle / 128.0f, 10)
        }


        //车体机身温度和所有的锂电电压以及电流
        val machinePosition = machineStatePosition
        var crawlTemp = bytes[machinePosition + 1].toInt() and 0xFF//车体温度
        val batteryStateNew = bytes[machinePosition + 2]//车体电量百分比

        val electricity36V = (bytes[machinePosition + 3].toInt() and 0xFF).toFloat()//车体电压
        val electric12V = bytes[machinePosition + 4].toInt() and 0xFF//12V电流
        val devStateByte = bytes[machinePosition + 5]//底盘接口信息
        // This is the same byte that supplies the version string above.
        val electric36VIadc = bytes[machinePosition + 6].toInt() and 0xFF//车体电流

        val dynamoPosition = dynamoStatePosition

        //左侧电机温度和右侧电机温度
        var leftMotorTemp = bytes[dynamoPosition + 1].toInt() and 0xFF
        var rightMotorTemp = bytes[dynamoPosition + 2].toInt() and 0xFF


        // A为左电机电流，B为右电机电流，C D为航向角
        val dynamoAElect = bytes[dynamoPosition + 5].toInt() and 0xFF
        val dynamoBElect = bytes[dynamoPosition + 6].toInt() and 0xFF
        val dynamoCElect = bytes[dynamoPosition + 3].toInt() and 0xFF
        val dynamoDElect = bytes[dynamoPosition + 4].toInt() and 0xFF

        //底盘电机航向角
        val headDegreeA = ByteUtil.getHexFromHighAndLow(dynamoDElect, dynamoCElect)
        var headDegree = 0f
        if (headDegreeA < 65024) {
            headDegree = NumberUtil.getDecimalDit(headDegreeA / 128.0f - 200, 10)
        }
        t1Info?.basePlateInfo?.poseCourse = headDegree

        //底盘接口信息
        val devState = (devStateByte.toInt() and 0xE)//设备类型
        // The mask 0xE keeps bits 1 to 3 without shifting, so the device kind is always even (0 to
        // 14). The checks for 10 and 8 below compare against this masked value.
        t1Info?.crawlInfo?.deviceKind = devState


        //底盘设备状态信息
        val onlineState = (devStateByte.toInt() and 0x01)//底盘在线状态
        // Each flag is masked and then shifted down to 0 or 1, because the infix calls evaluate
        // left to right.
        val backElectForceState = (devStateByte.toInt() and 0x20 shr 5)//下位机强制标记
        val driverOnlineState = (devStateByte.toInt() and 0x40 shr 6)//驱动板是否在线

        t1Info?.basePlateInfo?.onlineState = onlineState
        t1Info?.basePlateInfo?.backElectForceState = backElectForceState
        t1Info?.basePlateInfo?.driverOnlineState = driverOnlineState

        // This current has no 254/255 check and is written on every frame. The raw value is
        // divided by 10 before conversion.
        t1Info?.basePlateInfo?.electric36VIadc =
            (DeviceValueUtil.getCrawlElectric36Iadc(electric36VIadc / 10.0f) * 1000).toInt()
        //左电机转矢电流和右电机力矩电流
        if (dynamoAElect < 254) {
            // For example, a raw 25 sends 2.5 to the converter. Raw 254 and 255 skip the write.
            t1Info?.basePlateInfo?.leftMotorRotateElect =
                (DeviceValueUtil.getCrawlLeftRightElectric(dynamoAElect * 0.1f) * 1000).toInt()
        }
        if (dynamoBElect < 254) {
            t1Info?.basePlateInfo?.rightMotorRotateElect =
                (DeviceValueUtil.getCrawlLeftRightElectric(dynamoBElect * 0.1f) * 1000).toInt()
        }

        //12V电流
        if (electric12V < 254) {
            t1Info?.basePlateInfo?.electric12V =
                (DeviceValueUtil.getCrawl12VElectric(electric12V * 0.1f) * 1000).toInt()
        }
        //36V电压
        if (electricity36V < 254) {
            // Device kinds 10 and 8 use a different voltage conversion from all other kinds.
            if (devState == 10 || devState == 8) {
                t1Info?.basePlateInfo?.voltage36V = DeviceValueUtil.getCrawl36VVoltageWuShua(electricity36V * 0.1f)
            } else {
                t1Info?.basePlateInfo?.voltage36V = DeviceValueUtil.getCrawl36VVoltage(electricity36V * 0.1f)
            }
        }
        // This writes the same masked value again that was stored a few lines above.
        t1Info?.crawlInfo?.deviceKind = devState


        //温度
        if (crawlTemp < 254) {
            // Temperatures are stored with a +40 offset, so a raw 65 becomes 25. Readings of 254
            // and above are ignored.
            crawlTemp -= 40
            t1Info?.basePlateInfo?.crawlTemp = crawlTemp
        }
        if (leftMotorTemp < 254) {
            leftMotorTemp -= 40
            t1Info?.basePlateInfo?.leftMotorTemp = leftMotorTemp
        }
        if (rightMotorTemp < 254) {
            rightMotorTemp -= 40
            t1Info?.basePlateInfo?.rightMotorTemp = rightMotorTemp
        }

        val liftState = liftStatePosition
        //升降机温度
        var liftTemp = bytes[liftState + 1].toInt() and 0xFF
        val liftMotorElect = bytes[liftState + 2]
        //升降机工作电流
        val liftWorkElect = bytes[liftState + 3].toInt() and 0xFF
        val liftRotateElect = bytes[liftState + 4].toInt() and 0xFF
        val liftDecodeState = bytes[liftState + 5]

        //升降机工作电流
        if (liftWorkElect < 254) {
            t1Info?.liftInfo?.workElectricity =
                (DeviceValueUtil.getLiftWorkElectric(liftWorkElect * 0.1f) * 1000).toInt()
        }
        //电流
        if (liftRotateElect < 254) {
            t1Info?.liftInfo?.liftMotorElect =
                (DeviceValueUtil.getLiftMotorElectric(liftRotateElect * 0.1f) * 1000).toInt()
        }
        // Bit 0 of the lift status byte is the lift online flag, and it is written on every frame.
        t1Info?.liftInfo?.liftOnline = (liftDecodeState.toInt() and 0x01)
        if (liftTemp < 254) {
            liftTemp -= 40
            t1Info?.liftInfo?.liftTempNum = liftTemp
        }

        val ptzState = ptzStatePosition

        //ptz板温度
        val ptzTempNum = bytes[ptzState + 1]

        //ptz电量
        val ptzBattery = bytes[ptzState + 2]

        //12V电流
        val zoomMotorElect = bytes[ptzState + 3].toInt() and 0xFF

        //Pitch和Roll电流
        val pitchElectNew = bytes[ptzState + 4].toInt() and 0xFF
        val rollElectNew = bytes[ptzState + 5].toInt() and 0xFF

        //照明灯电流和PE加热电流
        val lightLeft = bytes[ptzState + 6].toInt() and 0xFF
        val lightRight = bytes[ptzState + 7].toInt() and 0xFF

        //主板和背板在线状态
        val ptzBoardElect = bytes[ptzState + 8]
        // Bit 0 becomes mainBoardOnline and bit 1 becomes backBoardOnline.
        val aaa = ptzBoardElect.toInt() and 0x01
        val main = ptzBoardElect.toInt() and 0x02 shr 1
        t1Info?.ptzInfo?.mainBoardOnline = aaa
        t1Info?.ptzInfo?.backBoardOnline = main

        if (zoomMotorElect < 254) {
            t1Info?.ptzInfo?.elect12V =
                (DeviceValueUtil.getPtz12VElectric(zoomMotorElect * 0.1f) * 1000).toInt()
        }
        if (pitchElectNew < 254) {
            t1Info?.ptzInfo?.pitchMachineElect =
                (DeviceValueUtil.getPtzPitchElectric(pitchElectNew * 0.1f) * 1000).toInt()
        }
        if (rollElectNew < 254) {
            t1Info?.ptzInfo?.rollMachineElect =
                (DeviceValueUtil.getPtzRollElectric(rollElectNew * 0.1f) * 1000).toInt()
        }
        if (lightLeft < 254) {
            t1Info?.ptzInfo?.lightPtzElect =
                (DeviceValueUtil.getPtzLightElectric(lightLeft * 0.1f) * 1000).toInt()
        }
        if (lightRight < 254) {
            t1Info?.ptzInfo?.peHeaterElect =
                (DeviceValueUtil.getPtzPEHeaterElectric(lightRight * 0.1f) * 1000).toInt()
        }

        val lightState = lightStatePosition

        //照明灯温度 < 180 + 40
        var lightTemp = bytes[lightState + 1].toInt() and 0xFF
        //目前没有使用
        val lightOn = bytes[lightState + 2]
        //最下和最上电流
        val lightGatherBottom = bytes[lightState + 3].toInt() and 0xFF
        val lightGatherTop = bytes[lightState + 4].toInt() and 0xFF
        //灯在线状态
        val lightOnlineNum = bytes[lightState + 5]
        //照明灯电流
        val lightElect = bytes[lightState + 6].toInt() and 0xFF
        // The light current has no 254/255 check, unlike the readings around it.
        t1Info?.liftInfo?.lightBackElect =(DeviceValueUtil.getLightBackElectric(lightElect*0.1f)*1000).toInt()
        //最下是否在线
        val bottomLight = lightOnlineNum.toInt() and 0x01
        //最上是否在线
        val topLight = lightOnlineNum.toInt() and 0x02 shr 1
        // Bit 1 of the online byte maps to the top light and bit 0 to the bottom light.
        t1Info?.liftInfo?.lightTopOnline = topLight
        t1Info?.liftInfo?.lightBottomOnline = bottomLight

        if (lightGatherBottom < 254) {
            t1Info?.liftInfo?.lightBottomElect =
                (DeviceValueUtil.getLightBottomElectric(lightGatherBottom * 0.1f) * 1000).toInt()
        }
        if (lightGatherTop < 254) {
            t1Info?.liftInfo?.lightTopElect =
                (DeviceValueUtil.getLightTopElectric(lightGatherTop * 0.1f) * 1000).toInt()
        }
        if (lightTemp < 254) {
            lightTemp -= 40
            // This writes the same liftTempNum field as the lift temperature above, so when both
            // are valid, the light temperature is the one that remains.
            t1Info?.liftInfo?.liftTempNum = lightTemp
        }


        //遥控联网识别
        val contorlIP = remoteDevicePosition
        var controlState = bytes[contorlIP + 2]
        val mApos = bytes[contorlIP + 3]
        val mBpos = bytes[contorlIP + 4]
        val mProperdeviceLen = bytes[contorlIP + 5]
        var isControlIp = bytes[contorlIP + 6].toInt() and 0xFF
        // Only the byte at remoteDevicePosition+6 is stored. The bytes read just before it are not
        // written to t1Info.
        t1Info?.crawlInfo?.contorlIp = isControlIp
    }

    /**
     * 获取注册码信息
     */
    private fun getRegisterCode(bytes: ByteArray, t1Info: T100CrawlInfo?) {
        // The data type byte at movePosition+1 chooses which branch below reads bytesForCode.
        // Types other than 1, 2 and 3 change nothing.
        val garnelioDataTypePosition = bytes[movePosition + 1].toInt() and 0xFF
        //garnelio.-000 注册码- 20 0E 05 26 0E 13 14 00 00 00
        // D1 D2 H M S
        //D3-D4偏移量
        val bytesForCode = byteArrayOf(
            (bytes[movePosition + 2].toInt() and 0xFF).toByte(),
            (bytes[ptzPosition + 1].toInt() and 0xFF).toByte(),
            (bytes[ptzPosition + 2].toInt() and 0xFF).toByte(),
            (bytes[liftMovePosition + 1].toInt() and 0xFF).toByte(),
            (bytes[liftMovePosition + 2].toInt() and 0xFF).toByte(),//M S

            (bytes[zfPosition + 1].toInt() and 0xFF).toByte(),//D1
            (bytes[zfPosition + 2].toInt() and 0xFF).toByte(),//D2 H
            (bytes[lfPosition + 1].toInt() and 0xFF).toByte(),//M
            (bytes[lfPosition + 2].toInt() and 0xFF).toByte(),//S
            (bytes[lbPosition + 1].toInt() and 0xFF).toByte(),//ver
        )
        val version = ((bytes[liftStatePosition + 5].toInt() and 0x06) shr 1).toString() + "." + (bytes[liftStatePosition + 6].toInt() and 0xFF)
        try {
            java.lang.Float.valueOf(version)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The same ten bytes are read as a device id on type 3 and as register time data on types
        // 1 and 2.
        when (garnelioDataTypePosition) {
            3 -> {
                val deviceId = ByteUtil.bytes2IntString(bytesForCode, bytesForCode.size)

                // Both ids come from the same ten bytes. The calibration uid is what
                // getCrawlerInfo later uses to look up gyro offsets.
                t1Info?.garnelioBaseInfo?.devUid=deviceId
                t1Info?.garnelioBaseInfo?.calibrationUid =
                    CrawlerGyroCalibrationPolicy.canonicalUid(bytesForCode)
                // The helper's UTC time update runs on every type-3 frame.
                L2CrawlerControlHelper.getInstance().updateUtcTime()
            }

            // On type 2, all-zero first three bytes are reported as expired with an illegal time.
            // On type 1, the same zeros reach getRegisterTime and are reported as inactive.
            2 ->if (bytesForCode[0].toInt() and 0xFF == 0 &&
                    bytesForCode[1].toInt() and 0xFF == 0 &&
                    bytesForCode[2].toInt() and 0xFF == 0
                ) {
                    t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_Expired
                    t1Info?.garnelioControlHeadInfo?.registerError=RegisterEmun.error_lllegalTime
                } else {
                    getRegisterTime(bytesForCode, t1Info)
                }

            1 -> {
                getRegisterTime(bytesForCode, t1Info)
            }
        }

    }

    //格式  D1H  D2H  D3H  D4H = YYYY,  M = MM,  S= DD,
    private fun getRegisterTime(msgBytes: ByteArray,t1Info: T100CrawlInfo?) {
        // Only the first three bytes of bytesForCode are read. They come from movePosition+2,
        // ptzPosition+1 and ptzPosition+2.
        val statusD1 = msgBytes[0].toInt() and 0xFF
        val statusM = msgBytes[1].toInt() and 0xFF
        val statusD2 = msgBytes[2].toInt() and 0xFF

        //未激活
        if (statusD1 == 0 && statusM == 0 && statusD2 == 0) {
            t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_InActive
            t1Info?.garnelioControlHeadInfo?.registerError=RegisterEmun.error_NoError
            //非法时间
        } else if (statusD1 == 1 && statusM == 2 && statusD2 == 3) {
            t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_Expired
            t1Info?.garnelioControlHeadInfo?.registerError= RegisterEmun.error_lllegalTime
        } else {
            //永久注册码
            if (statusD1 >= 70) {
                t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_permanentActivation
                t1Info?.garnelioControlHeadInfo?.registerError=RegisterEmun.error_NoError
                return
            }
            // The comparison with System.currentTimeMillis treats the result as epoch
            // milliseconds. Equal times count as still activated.
            val registerTime = ControlByteUtil.getRegisterDate(statusD1, statusM, statusD2)
            t1Info?.garnelioControlHeadInfo?.registerTime=registerTime
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis > registerTime) {
                t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_Expired
                t1Info?.garnelioControlHeadInfo?.registerError=RegisterEmun.error_NoError
            } else {
                t1Info?.garnelioControlHeadInfo?.registerState=RegisterEmun.registerState_Activated
                t1Info?.garnelioControlHeadInfo?.registerError=RegisterEmun.error_NoError
                // The result is whole days, truncated: 129,600,000 ms left (36 hours) gives 1.
                val hours  = (registerTime - currentTimeMillis) / 1000 / 60 / 60 / 24
                t1Info?.garnelioControlHeadInfo?.registerLeftDay=hours.toInt()
            }
        }
    }
}
