/*
 * Holds one snapshot of gimbal readings: angles, two pressures, currents, humidity, temperature,
 * board and light states, version and speed coefficient. Most fields start at a sentinel (-1, NaN,
 * Int.MIN_VALUE or empty) until filled. The only behaviour is toString, which converts the stored
 * pitch for display and builds a labelled dump in Chinese or English.
 */
package com.alratia.T100.datas

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

//ptz基础信息
data class PtzBaseInfo(
    var pitchAngle: Float = -1f, //俯仰角度，显示时换算为绝对角度
    var rollAngle: Float = -1f, //横滚角度
    var pitchPoseAngle: Float = -1f, //俯仰姿态
    var rollPoseAngle: Float = -1f, //云台滚角姿态
    var gasNum: Float = Float.NaN,//气压1
    var elect12V: Int = -1,//云台总电流
    var pitchMachineElect: Int = -1,//俯仰电机电流
    var rollMachineElect: Int = -1,//侧滚电机电流
    var lightPtzElect: Int = -1,//灯光板电流
    var peHeaterElect: Int = -1,//加热膜电流
    var ptzPosState: Int = -1,//云台状态
    var version: String = "",//云台版本
    var mainBoardOnline: Int = -1,//主板状态
    var backBoardOnline: Int = -1,//尾板状态
    var lightPlusState: Int = -1, //加强灯状态
    var gasNum2: Float = Float.NaN,//气压2
    var humidityNum: Int = Int.MIN_VALUE,//湿度
    var temperature: Int = Int.MIN_VALUE,//温度
    var ptzSpeedCoefficient: Int = 0,//速度系数
) {

    /**
     * Built by plain concatenation, so sentinels print literally: unset pressures show "NaN" and
     * unset currents "-1". Only pitch is converted; every other field prints as stored.
     */
    override fun toString(): String {
        //绝对角度
        var absolutePitchAng = pitchAngle
        // Values up to 270 shift down by 90: 180 becomes 90 and 0 becomes -90. The unset default
        // -1 also lands here and prints as -91.
        if (absolutePitchAng <= 270) {
            absolutePitchAng -= 90f
        } else if (absolutePitchAng >= 270) {
            // Above 270 the value wraps below zero first: 300 becomes 300 - 360 - 90 = -150.
            // Exactly 270 never reaches here, since the first branch gives 180.
            absolutePitchAng = absolutePitchAng - 360 + -90
        }
        // Chinese labels are used when LanguageUtil.isZhRcn returns true for the application
        // context with argument 0, English otherwise. Both layouts split into three lines with
        // embedded "\n".
        return if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)) {
            "云台信息(" +
                    "基础信息=俯仰角度:" + absolutePitchAng + //俯仰角度
                    "  横滚角度:" + rollAngle +
                    "  俯仰姿态:" + pitchPoseAngle +//俯仰姿态
                    "  横滚姿态:" + rollPoseAngle +//横滚姿态
                    "  \n气压1:" + gasNum +
                    "  气压2:" + gasNum2 +
                    "  湿度:" + humidityNum +
                    "  温度:" + temperature + " 速度系数：" + ptzSpeedCoefficient +
                    ", 电机信息=12V电流:" + elect12V +
                    "  俯仰电机电流:" + pitchMachineElect +
                    "  横滚电机电流:" + rollMachineElect +
                    "  \n灯光电流:" + lightPtzElect + "  加热膜电流:" + peHeaterElect +
                    ", 状态=云台状态:" + ptzPosState +
                    "  版本:'" + version + "'  \n主板状态:" + mainBoardOnline +
                    "  尾板状态:" + backBoardOnline +
                    "  加强灯状态:" + lightPlusState + ")"
        } else {
            "PtzBaseInfo(" +
                    "basedata=pitchAngle:" + absolutePitchAng +
                    "  rollAngle:" + rollAngle +
                    "  pitchPoseAngle:" + pitchPoseAngle +
                    "  rollPoseAngle:" + rollPoseAngle +
                    "  \ngasNum:" + gasNum +
                    "  gasNum2:" + gasNum2 +
                    "  humidityNum:" + humidityNum +
                    "  temperature:" + temperature + " ptzSpeedCoefficient:" + ptzSpeedCoefficient +
                    ", motorData=elect12V:" + elect12V +
                    "  pitchMachineElect:" +
                    pitchMachineElect +
                    "  rollMachineElect:" + rollMachineElect +
                    "  \nlightPtzElect:" + lightPtzElect +
                    "  peHeaterElect:" + peHeaterElect +
                    ", state=ptzPosState:" + ptzPosState +
                    "  version:'" + version + "'" +
                    "  \nmainBoardOnline:" + mainBoardOnline +
                    "  backBoardOnline:" + backBoardOnline +
                    "  lightPlusState:" + lightPlusState + ")"
        }
    }
}
