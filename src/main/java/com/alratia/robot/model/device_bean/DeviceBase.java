/*
 * Shared base for the device snapshot classes, holding the protocol flag, temperature, air
 * pressure, online status, wire-put model and cable kind. Subclasses read dealStatus, temp and
 * airPressure directly as public fields when building their status strings.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

public class DeviceBase implements Serializable {
    //温度和气压
    public int dealStatus = -1;  //0:旧协议 1：不旧的协议
    /**
     * temp and airPressure start at -1, and every subclass's getZhStatus omits these segments
     * while they still equal -1.
     */
    public int temp = -1;     //温度
    public float airPressure = -1;  //气压
    //在线状态
    private int onLineStatus = -1;
    /**
     * These two fields have no initializer, so they start at 0, not -1.
     */
    private int mWirePutModel;
    private int cableKind;

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public float getAirPressure() {
        return airPressure;
    }

    public void setAirPressure(float airPressure) {
        this.airPressure = airPressure;
    }

    public int getOnLineStatus() {
        return onLineStatus;
    }

    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public int getmWirePutModel() {
        return mWirePutModel;
    }

    public void setmWirePutModel(int mWirePutModel) {
        this.mWirePutModel = mWirePutModel;
    }

    public int getCableKind() {
        return cableKind;
    }

    public void setCableKind(int cableKind) {
        this.cableKind = cableKind;
    }
}
