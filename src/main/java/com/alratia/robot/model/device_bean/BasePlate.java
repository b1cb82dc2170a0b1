/*
 * Holds one snapshot of the crawler base plate's readings: pose angles, motor temperatures and
 * currents, supply currents and voltage, device kind, status codes, control IP, meter counter,
 * battery and wheel laps. The fields are filled through setters and read back through getters.
 * getZhStatus turns most of them into a single Chinese log line, together with the protocol,
 * temperature and air pressure fields inherited from DeviceBase. Fields start at NaN, -1, 0,
 * false, "" or "0.0", so a value that was never set can be told apart from a real reading only
 * where that start value cannot occur in real data.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

public class BasePlate extends DeviceBase implements Serializable {
    //俯仰角度
    private float posePitch = Float.NaN;
    //横滚角度
    private float poseRoll = Float.NaN;
    //偏航角度
    private float poseCurse = Float.NaN;
    //左电机温度
    private int leftTemp_dynamo = -1;
    //右电机温度
    private int rightTemp_dynamo = -1;
    //左电机电流
    private float leftElect_dynamo = -1;
    //右电机电流
    private float rightElect_dynamo = -1;
    //整机36V总电流
    private float electric36Iadc = -1;
    //12v总电流
    private float electric12V = -1;
    //36V的母线总电压
    private float voltage36V = -1;
    //当前设备类型
    private int car_kind = -1;
    //反电动势状态
    private int protectStatus = -1;
    //驱动器状态
    private int crawlerDriverStatus = -1;
    //控制基板Ip地址
    private String controlIP = "";
    //计米器mm
    private long jimiqi_value = -1;
    //电量
    private int battery = -1;
    //电机堵转状态
    private int hangChaWarning = -1;
    //驱动器版本号
    private String driveVersion = "0.0";
    //行驶圈数
    private long wheelLaps = 0;
    //行驶圈数状态
    private boolean mWheelLapsState = false;

    public long getWheelLaps() {
        return wheelLaps;
    }

    public void setWheelLaps(long wheelLaps) {
        this.wheelLaps = wheelLaps;
    }

    public boolean ismWheelLapsState() {
        return mWheelLapsState;
    }

    public void setmWheelLapsState(boolean mWheelLapsState) {
        this.mWheelLapsState = mWheelLapsState;
    }

    public String getDriveVersion() {
        return driveVersion;
    }

    public void setDriveVersion(String driveVersion) {
        this.driveVersion = driveVersion;
    }

    public int getHangChaWarning() {
        return hangChaWarning;
    }

    public void setHangChaWarning(int hangChaWarning) {
        this.hangChaWarning = hangChaWarning;
    }

    public String getControlIP() {
        return controlIP;
    }

    public void setControlIP(String controlIP) {
        this.controlIP = controlIP;
    }

    public float getPosePitch() {
        return posePitch;
    }

    public void setPosePitch(float posePitch) {
        this.posePitch = posePitch;
    }

    public float getPoseRoll() {
        return poseRoll;
    }

    public void setPoseRoll(float poseRoll) {
        this.poseRoll = poseRoll;
    }

    public int getLeftTemp_dynamo() {
        return leftTemp_dynamo;
    }

    public void setLeftTemp_dynamo(int leftTemp_dynamo) {
        this.leftTemp_dynamo = leftTemp_dynamo;
    }

    public int getRightTemp_dynamo() {
        return rightTemp_dynamo;
    }

    public void setRightTemp_dynamo(int rightTemp_dynamo) {
        this.rightTemp_dynamo = rightTemp_dynamo;
    }

    public float getLeftElect_dynamo() {
        return leftElect_dynamo;
    }

    public void setLeftElect_dynamo(float leftElect_dynamo) {
        this.leftElect_dynamo = leftElect_dynamo;
    }

    public float getRightElect_dynamo() {
        return rightElect_dynamo;
    }

    public void setRightElect_dynamo(float rightElect_dynamo) {
        this.rightElect_dynamo = rightElect_dynamo;
    }

    public float getElectric36Iadc() {
        return electric36Iadc;
    }

    public void setElectric36Iadc(float electric36Iadc) {
        this.electric36Iadc = electric36Iadc;
    }

    public float getElectric12V() {
        return electric12V;
    }

    public void setElectric12V(float electric12V) {
        this.electric12V = electric12V;
    }

    public float getVoltage36V() {
        return voltage36V;
    }

    public void setVoltage36V(float voltage36V) {
        this.voltage36V = voltage36V;
    }

    public int getCar_kind() {
        return car_kind;
    }

    public void setCar_kind(int car_kind) {
        this.car_kind = car_kind;
    }

    public int getProtectStatus() {
        return protectStatus;
    }

    public void setProtectStatus(int protectStatus) {
        this.protectStatus = protectStatus;
    }

    public int getCrawlerDriverStatus() {
        return crawlerDriverStatus;
    }

    public void setCrawlerDriverStatus(int crawlerDriverStatus) {
        this.crawlerDriverStatus = crawlerDriverStatus;
    }

    public long getJimiqi_value() {
        return jimiqi_value;
    }

    public void setJimiqi_value(long jimiqi_value) {
        this.jimiqi_value = jimiqi_value;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public float getPoseCurse() {
        return poseCurse;
    }

    public void setPoseCurse(float poseCurse) {
        this.poseCurse = poseCurse;
    }

    /**
     * Returns a freshly concatenated string each call and changes no state. The yaw angle, the
     * stall warning and the wheel-lap fields are not included.
     */
    public String getZhStatus() {
        // Segments are joined with full-width semicolons. The meter and battery segments, and the
        // inherited temp and air pressure segments, are appended only when their value is not -1.
        // For example, with battery -1 and temp 25 there is no battery segment, and "； temp=25"
        // follows the protocol segment.
        String str = "爬行器回传{俯仰角度=" + posePitch + "；" +
                " 横滚角度=" + poseRoll + "；" +
                " 左电机温度=" + leftTemp_dynamo + "；" +
                " 右电机温度=" + rightTemp_dynamo + "；" +
                " 左电机电流=" + leftElect_dynamo + "；" +
                " 右电机电流=" + rightElect_dynamo + "；" +
                " 整机36V电流=" + electric36Iadc + "；" +
                " 12V电流=" + electric12V + "；" +
                " 36V母线电压=" + voltage36V + "；" +
                " 设备类型=" + car_kind + "；" +
                " 反电动势状态=" + protectStatus + "；" +
                " 驱动器状态=" + crawlerDriverStatus + "；" +
                " 驱动器版本号=" + driveVersion + "；" +
                " 控制ip='" + controlIP + '\'' +
                ((jimiqi_value == -1 ? "" : "；" + " Lx计米器值=" + jimiqi_value)) +
                ((battery == -1 ? "" : "；" + " Lx电量值=" + battery)) +
                "；协议 =" + dealStatus +
                (temp == -1 ? "" : ("；" + " temp=" + temp)) +
                ((airPressure == -1) ? "" : ("；气压= " + airPressure)) +
                '}';
        return str;
    }

}
