/*
 * Holds one snapshot of the crawler base board's telemetry: pose angles, temperature, speed and
 * current for each motor, sensor readings, driver and power states, firmware version and wheel
 * laps. Defaults of -1, NaN, Integer.MIN_VALUE, 0 or empty mark values that have not been received
 * yet. All fields are plain public vars except the max control current, which should be set
 * through updateMotorMaxControlElect so its report counter advances. toString picks Chinese or
 * English text from the app language each time it runs.
 */
package com.alratia.T100.datas

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil
import java.io.Serializable

/**
 * <p>
 * 爬行器基础信息
 * <p>
 */
data class BasePlateInfo(
    //基础信息
    var connectorAlarm: Int = -1, //航插警报
    var posePitch: Float = Float.NaN, //俯仰角
    var poseRoll: Float = Float.NaN, //横滚角
    var poseCourse: Float = Float.NaN, //航向角
    //电机信息
    var leftMotorTemp: Int = -1, //左电机温度
    var rightMotorTemp: Int = -1, //右电机温度
    var leftMotorRotateSpeed: Int = -1, //左电机转速
    var rightMotorRotateSpeed: Int = -1, //右电机转速
    var leftMotorRotateElect: Int = -1, //左电机电流
    var rightMotorRotateElect: Int = -1, //右电机电流
    //传感器信息
    var crawlTemp: Int = -1,//爬行器温度
    var voltage36V: Float = -1f,//36v电压
    var electric12V: Int = -1,//12v电流
    var electric36VIadc: Int = -1,//36v电流
    var gasNum: Float = Float.NaN, //气压1
    var backElectForceState: Int = -1,  //反电动势状态
    //状态
    var driverOnlineState: Int = -1,//驱动器在线状态
    var driverPowerState: Int = -1,//驱动板电源状态
    /**
     * 底层当前设定的电机"最大控制电流"。
     * 默认值 0 表示"未知"。
     */
    var motorMaxControlElect: Int = 0,
    var version: String = "", //底板版本号
    var onlineState: Int = -1,  //在线状态
    var gasNum2: Float = Float.NaN, //气压2
    var humidityNum: Int = Integer.MIN_VALUE,//湿度
    var wheelLaps: Long = 0 //轮组圈数
) : Serializable {

    /**
     * 每次调用 [updateMotorMaxControlElect] 时递增的编号，
     * 即使字段值相同也会递增。
     */
    @Volatile
    var motorMaxControlElectReportSeq: Long = 0L
        /**
         * Only updateMotorMaxControlElect can change this. A reader compares it with the value
         * seen last time to spot a new report: two reports of 5 leave the field at 5 but move this
         * from 1 to 2. Being declared in the class body, it is left out of the data class's
         * equals, hashCode and copy.
         */
        private set

    /**
     * 更新 [motorMaxControlElect] 并递增对应的编号。
     * 每次调用都算作一次新的上报，即使字段值相同。
     */
    fun updateMotorMaxControlElect(value: Int) {
        motorMaxControlElect = value
        // The value is written before this volatile write, so a thread that reads the new sequence
        // number then sees the new value.
        motorMaxControlElectReportSeq += 1L
    }

    override fun toString(): String {
        // The context is looked up on every call, so a language change shows up in the next
        // string.
        val context = BaseApplication.context()
        val isChinese = LanguageUtil.isZhRcn(context, 0)

        // Both branches list the same fields in the same order, so a new field must be added to
        // both.
        return if (isChinese) {
            "爬行器基础信息(基础信息=航插警报:$connectorAlarm  俯仰角:$posePitch  横滚角:$poseRoll  航向:$poseCourse  \n轮组圈数:$wheelLaps,电机信息=左电机温度:$leftMotorTemp  右电机温度:$rightMotorTemp  \n左电机转速:$leftMotorRotateSpeed   右电机转速:$rightMotorRotateSpeed  \n左电机电流:$leftMotorRotateElect  右电机电流:$rightMotorRotateElect, 传感器信息=爬行器温度:$crawlTemp   气压1:$gasNum  气压2:$gasNum2   湿度:$humidityNum, 电流信息=36V电压:$voltage36V  12V电流:$electric12V  36V电流:$electric36VIadc,状态=反电动势状态:$backElectForceState  驱动器在线状态:$driverOnlineState  \n驱动板电源状态:$driverPowerState  最大电机控制电流:$motorMaxControlElect  \n底层版本:'$version'  在线状态:$onlineState)"
        } else {
            "BasePlateInfo(baseData=connectorAlarm:$connectorAlarm  posePitch:$posePitch  poseRoll:$poseRoll  poseCourse:$poseCourse " +
                    "\n wheelLaps:$wheelLaps,motorData=leftMotorTemp:$leftMotorTemp  rightMotorTemp:$rightMotorTemp  " +
                    "\n leftMotorRotateSpeed:$leftMotorRotateSpeed  rightMotorRotateSpeed:$rightMotorRotateSpeed  " +
                    "\n leftMotorRotateElect:$leftMotorRotateElect  rightMotorRotateElect:$rightMotorRotateElect, " +
                    "sensorData=crawlTemp:$crawlTemp   gasNum:$gasNum  gasNum2:$gasNum2   humidityNum:$humidityNum, " +
                    "electric=voltage36V:$voltage36V  electric12V:$electric12V  electric36VIadc:$electric36VIadc,state=" +
                    "backElectForceState:$backElectForceState  driverOnlineState:$driverOnlineState  \n" +
                    "driverPowerState:$driverPowerState  motorMaxControlElect:$motorMaxControlElect  " +
                    "\nversion:'$version'  onlineState:$onlineState)"
        }
    }
}
