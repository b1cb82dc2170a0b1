/*
 * Holds one snapshot of a cable car's readings: meter counter, battery, motor voltage, current,
 * speed and alarm, battery voltage, load current, control IP and several status codes, plus a
 * connection flag. Callers fill it through setters and read it through getters. getZhStatus
 * renders it as one Chinese log line. Which motor and sensor fields appear in that line depends on
 * the inherited dealStatus, so dealStatus should be set before the line is built.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

public class CableCarInfo extends DeviceBase implements Serializable {
    //计米器
    private long jimiqi_value = -1;
    //电量
    private int battery = -1;
    //电机电压
    private float dynamo_voltage = -1;
    //电机电流
    private float dynamo_electricity = -1;
    //电机转速
    private int dynamo_rotate_speed = -1;
    //电机警报状态
    private int dynamo_alarm = -1;
    //电池电压
    private float car_valtage_batteryValtage = -1;
    //电机负载电流
    private float car_Electricity_fuzaiElect = -1;
    //控制基板IP地址
    private String controlIp;
    //线缆车驱动器状态
    private int cableDriverStatus = -1;
    //光电传感器状态
    private int photoelectricSensorStatus = -1;
    //收线开关状态
    private int takeWireSwitchStatus = -1;
    //反转检测
    private int dlProtect = 0;
    //计算结果
    private float jimiResult = 0;
    /**
     * Connection flag kept on this object, separate from the inherited onLineStatus, and not shown
     * by getZhStatus.
     */
    private boolean connState = false;

    public boolean isConnState() {
        return connState;
    }

    public void setConnState(boolean connState) {
        this.connState = connState;
    }

    public int getDlProtect() {
        return dlProtect;
    }

    public void setDlProtect(int dlProtect) {
        this.dlProtect = dlProtect;
    }

    public long getJimiqi_value() {
        return jimiqi_value;
    }

    public void setJimiqi_value(long jimiqi_value) {
        this.jimiqi_value = jimiqi_value;
    }

    public float getJimiResult() {
        return jimiResult;
    }

    public void setJimiResult(float jimiResult) {
        this.jimiResult = jimiResult;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public float getDynamo_voltage() {
        return dynamo_voltage;
    }

    public void setDynamo_voltage(float dynamo_voltage) {
        this.dynamo_voltage = dynamo_voltage;
    }

    public float getDynamo_electricity() {
        return dynamo_electricity;
    }

    public void setDynamo_electricity(float dynamo_electricity) {
        this.dynamo_electricity = dynamo_electricity;
    }

    public int getDynamo_rotate_speed() {
        return dynamo_rotate_speed;
    }

    public void setDynamo_rotate_speed(int dynamo_rotate_speed) {
        this.dynamo_rotate_speed = dynamo_rotate_speed;
    }

    public int getDynamo_alarm() {
        return dynamo_alarm;
    }

    public void setDynamo_alarm(int dynamo_alarm) {
        this.dynamo_alarm = dynamo_alarm;
    }

    public float getCar_valtage_batteryValtage() {
        return car_valtage_batteryValtage;
    }

    public void setCar_valtage_batteryValtage(float car_valtage_batteryValtage) {
        this.car_valtage_batteryValtage = car_valtage_batteryValtage;
    }

    public float getCar_Electricity_fuzaiElect() {
        return car_Electricity_fuzaiElect;
    }

    public void setCar_Electricity_fuzaiElect(float car_Electricity_fuzaiElect) {
        this.car_Electricity_fuzaiElect = car_Electricity_fuzaiElect;
    }

    public String getControlIp() {
        return controlIp;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public int getCableDriverStatus() {
        return cableDriverStatus;
    }

    public void setCableDriverStatus(int cableDriverStatus) {
        this.cableDriverStatus = cableDriverStatus;
    }

    public int getPhotoelectricSensorStatus() {
        return photoelectricSensorStatus;
    }

    public void setPhotoelectricSensorStatus(int photoelectricSensorStatus) {
        this.photoelectricSensorStatus = photoelectricSensorStatus;
    }

    public int getTakeWireSwitchStatus() {
        return takeWireSwitchStatus;
    }

    public void setTakeWireSwitchStatus(int takeWireSwitchStatus) {
        this.takeWireSwitchStatus = takeWireSwitchStatus;
    }

    /**
     * Unlike BasePlate, this method always prints the meter and battery values, even when they are
     * still -1. The meter value gets a "mm" suffix and the battery a "%" suffix.
     */
    public String getZhStatus(){
        // dealStatus selects the extra segments. A value of 0 adds the motor voltage right after
        // the battery. A value of 1 adds the driver, photoelectric sensor and wire switch codes
        // after the IP. Any other value, including the initial -1, adds neither. For example,
        // dealStatus 1 with temp -1 yields the driver block, then "；协议 =1", and no temp segment.
        String str = "线缆车回传{计米器=" + jimiqi_value + "mm；" +
                " 电量=" + battery + "%；" +
                (dealStatus==0?"旧协议-电机电压="+dynamo_voltage + "；":"")+
                " 电机电流=" + dynamo_electricity + "；" +
                " 电机转速=" + dynamo_rotate_speed + "；" +
                " 电机警报状态=" + dynamo_alarm + "；" +
                " 电池电压=" + car_valtage_batteryValtage + "；" +
                " 负载电流=" + car_Electricity_fuzaiElect + "；" +
                " 控制ip='" + controlIp + '\'' +
                (dealStatus==1? "； 驱动器状态=" + cableDriverStatus +"； 光电传感器状态=" + photoelectricSensorStatus +", 收线开关状态=" + takeWireSwitchStatus +"; ":"")+
                "；协议 =" + dealStatus +
                (temp==-1?"":"； temp=" +temp)+
                ((airPressure == -1) ? "" : ("；气压= " + airPressure))+
                '}';
        return str;
    }
}
