/*
 * Holds one snapshot of lift-crane readings: height, angle, temperatures, currents, air pressures,
 * humidity, online states, motor speed and version. Every field is mutable and starts at -1, or
 * NaN for the two pressures, until a reading is assigned, so those values mean the reading was not
 * filled in. Being a data class, it gets equality, hashing and copy over all constructor fields;
 * only toString is replaced, to give a readable log line.
 */
package com.alratia.T100.datas

import android.content.Context
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

/**
 * 升降架机器信息
 */
data class LiftCraneInfo(
    /**基础数据*/
    var height: Int = -1, // 高度
    var angle: Int = -1, // 角度
    var liftTempNum: Int = -1, // 升降机温度
    var gasNum: Float = Float.NaN, //气压
    var workElectricity: Int = -1, //工作电流
    var liftMotorElect: Int = -1, // 升降电机电流
    /**灯光数据*/
    var lightTopTemp: Int = -1, // 上远灯温度
    var lightBottomTemp: Int = -1, // 下远灯温度
    var gasLightNum: Int = -1, // 灯光气压
    var lightTopElect: Int = -1, // 上远灯电流
    var lightBottomElect: Int = -1, // 下远灯电流
    var lightBackElect: Int = -1, // 后灯电流
    /**状态数据*/
    var version: String = "", // 升降架版本号
    var lightTopOnline: Int = -1, // 上远灯状态
    var lightBottomOnline: Int = -1, // 下远灯状态
    var liftOnline: Int = -1, // 升降架状态
    /**电机信息*/
    var liftMotorTemp: Int = -1, // 升降电机温度
    var liftMotorRotateSpeed: Int = -1, // 电机转速
    /**其他*/
    var gasNum2: Float = Float.NaN, // 气压2
    var humidityNum: Int = -1 // 湿度
) {

    /**
     * Groups the fields under headings in a different order from the constructor: the two
     * pressures and humidity go with the base data, and the working and lift-motor currents go
     * under the motor heading. Embedded newlines split the text over four lines, and fields still
     * at their defaults print as -1 or NaN.
     */
    override fun toString(): String {
        // Checks the language on every call, so the text follows the current setting; both
        // branches print the same fields in the same order.
        return if (LanguageUtil.isZhRcn(BaseApplication.context() as Context, 0)) {
            "升降架(基础信息=" +
            "高度:$height " +
            "角度:$angle " +
            "温度:$liftTempNum \n" +
            "气压:$gasNum 气压2:$gasNum2  湿度:$humidityNum," +
            "灯光信息=" +
            "上远灯温度:$lightTopTemp " +
            "下远灯温度:$lightBottomTemp " +
            "灯光气压:$gasLightNum " +
            "\n上远灯电流:$lightTopElect " +
            "下远灯电流:$lightBottomElect " +
            "后灯电流:$lightBackElect," +
            "状态=" +
            "版本:'$version' " +
            "上远灯状态:$lightTopOnline " +
            "下远灯状态:$lightBottomOnline " +
            "升降架状态:$liftOnline," +
            "电机=" +
            "工作电流:$workElectricity " +
            "升降电机电流:$liftMotorElect " +
            "\n升降电机温度:$liftMotorTemp " +
            "电机转速:$liftMotorRotateSpeed)"
        } else {
            "LiftCraneInfo(baseData=" +
            "height:$height " +
            "angle:$angle " +
            "temperature:$liftTempNum \n" +
            "pressure1:$gasNum pressure2:$gasNum2  humidityNum:$humidityNum," +
            "lightData=" +
            "lightTopTemp:$lightTopTemp " +
            "lightBottomTemp:$lightBottomTemp" +
            " gasLightNum:$gasLightNum " +
            "\nlightTopElect:$lightTopElect " +
            "lightBottomElect:$lightBottomElect" +
            " lightBackElect:$lightBackElect," +
            "state=" +
            "version:'$version' " +
            "lightTopOnline:$lightTopOnline " +
            "lightBottomOnline:$lightBottomOnline " +
            "liftOnline:$liftOnline," +
            "motor=" +
            "workElectricity:$workElectricity " +
            "liftMotorElect:$liftMotorElect " +
            "\nliftMotorTemp:$liftMotorTemp " +
            "liftMotorRotateSpeed:$liftMotorRotateSpeed)"
        }
    }
}
