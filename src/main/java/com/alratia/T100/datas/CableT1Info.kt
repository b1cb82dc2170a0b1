/*
 * Holds one snapshot of a cable vehicle's state as mutable properties, with optional nested groups
 * for the angle sensor, motor driver, meter counter, crawler power supply and a second pan-tilt
 * data block. Nothing here reads or validates values. Other code assigns the properties, and
 * toString turns the current values into a multi-line text report. The report picks one of two
 * label sets on every call, based on the application context and a language check, so the same
 * object can print differently if that check's result changes. Each nested group is printed only
 * when it is non-null.
 */
package com.alratia.T100.datas

import android.content.Context
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil
import java.io.Serializable

/**
 * Every constructor parameter is a var with a default, so an instance can be built empty and
 * filled in field by field. Many integer readings default to -1 and others to 0, and the report
 * prints whatever value is held, so an unfilled reading shows its default. Several properties,
 * such as jimiAllNum, gasNum, cableOnline, sendCommand, distanceAnchor and wirePutSpeedMax, never
 * appear in toString.
 */
class CableT1Info(var jimiAllNum: Long = 0, var mLastAddJimiTime: Long = 0, var jimiOffset: Long = 0, var distanceNum: Long = 0,
                  var batteryNum: Int = -1, var gasNum: Int = -1, var tempNum: Int = -1, var dynamoElect: Int = -1, var dynomoSpeed: Int = -1, var cableKind: Int = -1,
                  var alarmNum: Int = -1, var voltageBattery: Int = -1, var batteryElect: Int = -1, var dlProtect: Int = 0, var controlIp: String = "",
                  var cableDriverStatus: Boolean = false, var  wireSwitch: Boolean = false, var cableOnline: Boolean = false, var sendCommand: String? = "", var resultCommand: String? = "",
                  var localIp: String? = "", var mMotorSpeed: Int = 0, var m300VPowerState: Int = 0, var maxControlCurrentOfMotor: Int = 0, var supportVoltage: Float = 0F, var supportCurrent: Float = 0F,
                  var supportPower: Float = 0F, var emergencyStopBtnState: Int = -1, var hasLijuModel: Boolean = false, var crawlerSpeed: Int = -1,var  crawlerAction: Int = -1,
                  var autoWireTakeSwitch: Int = -1, var cableLijuCur: Int = -1, var version: String = "", var wireLayingDeviceAngle: Float = 0F, var distanceAnchor: Long = 0L, var distanceSource: Long =  0,
                  var hmxPowerPreeStatus: Int = 0, var angleSensorInfo: AngleSensorInfo? = null, var motorDriverInfo: MotorDriverInfo? = null, var meterCounterInfo: MeterCounterInfo? = null,
                  var crawlerPowerSuplyInfo: CrawlerPowerSuplyInfo? = null, var ptzTwoDataInfo: PtzTwoDataInfo? = null,var drumTorqueCalibrationNum:Int = 0,var wirePutSpeedMax:Int = 0
    ,var hasWirePutSpeedMaxFeedback:Boolean = false,var wireTakeSpeedCoefficient:Int = -1) : Serializable {

    // Angle sensor readings; curValue, zeroValue and changeValue are stored side by side, and no
    // relation between them is computed or enforced here.
    data class AngleSensorInfo(var connectState: Int = 0, var curValue: Float = 0F, var zeroValue: Float = 0F, var changeValue: Float = 0F) {
    }

    // Motor driver status; the property MotorTemperature starts with a capital letter and is
    // referenced by that exact name in both branches of toString.
    data class MotorDriverInfo(var powerState: Int = 0, var connectState: Int = 0 , var initState: Int = 0, var motorState: Int = 0 , var motorVoltage: Int = 0, var motorTorque: Int = 0,
            var motorRotationalSpeed: Int = 0, var MotorTemperature: Int = 0) {
    }

    // Meter counter link state plus its reading and speed; unlike the angle sensor, curValue here
    // is an Int.
    data class MeterCounterInfo(var connectState: Int = 0, var curValue: Int = 0, var speed: Int = 0) {
    }

    // Crawler power supply output as integers that default to 0, so in the report an unfilled
    // reading and a real zero look the same.
    data class CrawlerPowerSuplyInfo(var powerState: Int = 0, var outVoltage: Int = 0, var outElectricCurrent: Int = 0, var outPower: Int = 0) {

    }

    // Pitch and roll angle and attitude, pressure and cameraID for the second pan-tilt block, all
    // defaulting to 0.
    data class PtzTwoDataInfo(var pitchAngle: Float = 0F, var rollAngle: Float = 0F, var  pitchAttitude: Float = 0F, var  rollAttitude: Float = 0F, var  pressure: Int = 0, var cameraID: Int = 0) {

    }

    // Builds the report with buildString. Both branches append the same top-level fields in the
    // same order, breaking some with "\n" and separating others with commas. Nullable strings such
    // as localIp are joined with +, so a null value prints as the text null.
    override fun toString(): String {
        val context = BaseApplication.context()
        // The branch depends only on LanguageUtil.isZhRcn for the application context; the result
        // is not cached, so every toString call repeats the check.
        if(LanguageUtil.isZhRcn(context as Context, 0)){
            return  buildString {
                // Labels in this branch are Unicode escapes, while the values and their order
                // match the other branch line for line, so a field added or moved in one branch
                // must be mirrored in the other.
                append("\u7f06\u8f66(")
                append("\u57fa\u7840\u4fe1\u606f=\u7f06\u8f66\u7c7b\u578b:" + cableKind + " \u6709\u63a7\u5236\u6743ip:" + controlIp + " \u672c\u5730ip:" + localIp)
                append("\n\u6025\u505c\u72b6\u6001:" + emergencyStopBtnState + " \u62a5\u8b66\u503c:" + alarmNum)
                append("\n\u77ed\u8def\u4fdd\u62a4\u72b6\u6001:" + dlProtect + " \u5e95\u5c42\u7248\u672c:" + version + ", ")
                append("\u8ba1\u7c73\u8ddd\u79bb=" + distanceNum + ",")
                append("\u7535\u6c60\u4fe1\u606f=\u7535\u91cf:" + batteryNum + " \u7535\u538b:" + voltageBattery + " \u7535\u6d41:" + batteryElect + ",")
                append("\u7535\u673a= \u6e29\u5ea6:" + tempNum + " \u7535\u673a\u7535\u6d41:" + dynamoElect + " \u7535\u673a\u8f6c\u901f:" + dynomoSpeed)
                append("\n\u9a71\u52a8\u5668\u72b6\u6001:" + cableDriverStatus + " \u7ebf\u7f06\u8f66\u6536\u7ebf\u6700\u9ad8RPM\u503c:" + mMotorSpeed + ", ")
                append("\u7535\u6e90= 300v\u7535\u6e90\u5f00\u5173:" + m300VPowerState + " \u7535\u673a\u6700\u5927\u63a7\u5236\u7535\u6d41:" + maxControlCurrentOfMotor)
                append("\n\u7535\u6e90\u7535\u538b:" + supportVoltage + " \u7535\u6e90\u7535\u6d41:" + supportCurrent + " \u7535\u6e90\u529f\u7387:" + supportPower + ", ")
                append("\u81ea\u52a8\u6536\u7ebf\u53c2\u6570= \u722c\u884c\u5668\u901f\u5ea6:" + crawlerSpeed + " \u722c\u884c\u5668\u52a8\u4f5c:" + crawlerAction)
                append("\n\u81ea\u52a8\u6536\u7ebf\u72b6\u6001:" + autoWireTakeSwitch + " \u7f06\u8f66\u529b\u77e9:" + cableLijuCur + ", ")
                // run makes the nested object the receiver, so bare names such as connectState
                // resolve to that group's property; when angleSensorInfo is null its whole section
                // is skipped with no placeholder.
                angleSensorInfo?.run {
                    append("\u89d2\u5ea6\u4f20\u611f\u5668= \u8fde\u63a5\u72b6\u6001:" + connectState + " \u5f53\u524d\u503c:" + curValue + " \u6807\u96f6\u503c:" + zeroValue + " \u53d8\u5316\u503c:" + changeValue + ", ")
                }
                motorDriverInfo?.run {
                    append("\u7535\u673a\u9a71\u52a8\u5668\u8be6\u60c5= \u4e0a\u7535\u6807\u5fd7:" + powerState + " \u8fde\u63a5\u6807\u5fd7:" + connectState + " \u521d\u59cb\u5316\u6807\u5fd7:" + initState)
                    append("\n\u7535\u673a\u72b6\u6001:" + motorState + " \u7535\u538b:" + motorVoltage + " \u626d\u77e9:" + motorTorque + " \u8f6c\u901f:" + motorRotationalSpeed + " \u6e29\u5ea6:" + MotorTemperature + ", ")
                }
                meterCounterInfo?.run {
                    append("\u8ba1\u7c73\u5668= \u8fde\u63a5\u72b6\u6001:" + connectState + " \u5f53\u524d\u503c:" + curValue + " \u901f\u5ea6:" + speed + ", ")
                }
                crawlerPowerSuplyInfo?.run {
                    append("\u722c\u884c\u5668\u7535\u6e90= \u4e0a\u7535\u6807\u5fd7:" + powerState + " \u7535\u538b:" + outVoltage + " \u7535\u6d41:" + outElectricCurrent + " \u529f\u7387:" + outPower + ", ")
                }
                ptzTwoDataInfo?.run {
                    append("\u5927\u63a8\u6746\u4e91\u53f0\u4fe1\u606f=\u4fef\u4ef0\u89d2\u5ea6:" + pitchAngle + " \u6a2a\u6eda\u89d2\u5ea6:" + rollAngle + " \u4fef\u4ef0\u59ff\u6001:" + pitchAttitude
                            + " \u6a2a\u6eda\u59ff\u6001:" + rollAttitude + " \u6c14\u538b:" + pressure + " \u4e91\u53f0\u7c7b\u578b:" + cameraID + ", ")
                }
                // With all five groups null, the report ends with the separator from the preceding
                // line followed by this parenthesis, giving ", )" in this branch.
                append(")")
            }
        } else {
            return buildString {
                append("CableT1Info(")
                // A fresh instance yields cableKind:-1 here because of the -1 default; a localIp
                // set to null would appear as localIp:null.
                append("baseState=cableKind:" + cableKind + " controlIp:" + controlIp + " localIp:" + localIp)
                append("\nemergencyStopBtnState:" + emergencyStopBtnState + " alarmNum:" + alarmNum)
                append("\ndlProtect:" + dlProtect + " version:" + version + ", ")
                append("distance=" + distanceNum + ",")
                append("battery=batteryNum:" + batteryNum + " voltageBattery:" + voltageBattery + " batteryElect:" + batteryElect + ",")
                append("dynomoState=tempNum:" + tempNum + " dynamoElect:" + dynamoElect + " dynomoSpeed:" + dynomoSpeed)
                // mMotorSpeed is labelled rpmMax in this report.
                append("\ncableDriverStatus:" + cableDriverStatus + " rpmMax:" + mMotorSpeed + ", ")
                append("power=m300VPowerState:" + m300VPowerState + " maxControlCurrentOfMotor:" + maxControlCurrentOfMotor)
                append("\nsupportVoltage:" + supportVoltage + " supportCurrent:" + supportCurrent + " supportPower:" + supportPower + ",")
                append("autoWireTake=crawlerSpeed:" + crawlerSpeed + " crawlerAction:" + crawlerAction)
                append("\nautoWireTakeSwitch:" + autoWireTakeSwitch + " cableLijuCur:" + cableLijuCur + ",")
                // The same null-skipping applies as in the other branch; inside run, connectState
                // means angleSensorInfo.connectState.
                angleSensorInfo?.run {
                    append("angleSensorInfo=connectState:" + connectState+ " curValue:" +curValue + " zeroValue:" +zeroValue+ " changeValue:" +changeValue+ ",")
                }
                motorDriverInfo?.run {
                    append("motorDriverInfo=powerState:" + powerState + " connectState:" +connectState+ " initState:" + initState)
                    append("\nmotorState:" + motorState + " motorVoltage:" + motorVoltage + " motorTorque:" +motorTorque+ " motorRotationalSpeed:" + motorRotationalSpeed + " motorTemperature:" + MotorTemperature + ",")
                }
                meterCounterInfo?.run {
                    append("meterCounterInfo=connectState:" + connectState + " curValue:" + curValue + " speed:" +speed+",")
                }
                crawlerPowerSuplyInfo?.run {
                    append("crawlerPowerSuplyInfo=powerState:" + powerState + " outVoltage:" + outVoltage + " outElectricCurrent:" +outElectricCurrent+ " outPower:" +outPower+ ",")
                }
                // This section ends with ", " rather than the "," used by the other groups in this
                // branch. So with ptzTwoDataInfo present the English report ends ", )", and with
                // every group null it ends ",)".
                ptzTwoDataInfo?.run {
                    append("ptzTwoDataInfo=pitchAngle:" + pitchAngle + " rollAngle:" + rollAngle + " pitchAttitude:" +pitchAttitude + " rollAttitude:" + rollAttitude +
                            " pressure:" + pressure  + " cameraID:"+ cameraID + ", ")
                }
                append(")")
            }
        }
    }

}
