/*
 * Holds the pan-tilt head's readings: 12V current, pitch and roll motor currents, lamp and heater
 * currents, positioning, main-board and tail-board status codes, and axial and radial angles.
 * Values are set and read through plain accessors. getZhStatus turns them into one Chinese log
 * line, with the first label chosen by the inherited dealStatus and temperature and pressure
 * appended only when set.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

/**
 * The two angle fields start as NaN, while the other readings start at -1. An unset angle
 * therefore prints as "NaN" in getZhStatus, and testing it needs Float.isNaN.
 */
public class PtzDevice extends DeviceBase implements Serializable {
    //12V电流
    private float electricity12V = -1;
    //俯仰电机电流
    private float pitch_Machine_Electricity = -1;
    //横滚电机电流
    private float roll_Machine_Electricity = -1;
    //灯光电流
    private float lightElectricity = -1;
    //电热丝电流
    private float heaterElectricity = -1;
    //置位状态
    private int direction_status = -1;
    //主板状态
    private int mainboardStatus = -1;
    //尾板状态
    private int tailboardStatus = -1;
    //轴向角度
    private float ptz_axial_angle = Float.NaN;
    //径向角度
    private float ptz_radial_angle = Float.NaN;

    public float getElectricity12V() {
        return electricity12V;
    }

    public void setElectricity12V(float electricity12V) {
        this.electricity12V = electricity12V;
    }

    public float getPitch_Machine_Electricity() {
        return pitch_Machine_Electricity;
    }

    public void setPitch_Machine_Electricity(float pitch_Machine_Electricity) {
        this.pitch_Machine_Electricity = pitch_Machine_Electricity;
    }

    public float getRoll_Machine_Electricity() {
        return roll_Machine_Electricity;
    }

    public void setRoll_Machine_Electricity(float roll_Machine_Electricity) {
        this.roll_Machine_Electricity = roll_Machine_Electricity;
    }

    public float getLightElectricity() {
        return lightElectricity;
    }

    public void setLightElectricity(float lightElectricity) {
        this.lightElectricity = lightElectricity;
    }

    public float getHeaterElectricity() {
        return heaterElectricity;
    }

    public void setHeaterElectricity(float heaterElectricity) {
        this.heaterElectricity = heaterElectricity;
    }

    public int getDirection_status() {
        return direction_status;
    }

    public void setDirection_status(int direction_status) {
        this.direction_status = direction_status;
    }

    public int getMainboardStatus() {
        return mainboardStatus;
    }

    public void setMainboardStatus(int mainboardStatus) {
        this.mainboardStatus = mainboardStatus;
    }

    public int getTailboardStatus() {
        return tailboardStatus;
    }

    public void setTailboardStatus(int tailboardStatus) {
        this.tailboardStatus = tailboardStatus;
    }

    public float getPtz_axial_angle() {
        return ptz_axial_angle;
    }

    public void setPtz_axial_angle(float ptz_axial_angle) {
        this.ptz_axial_angle = ptz_axial_angle;
    }

    public float getPtz_radial_angle() {
        return ptz_radial_angle;
    }

    public void setPtz_radial_angle(float ptz_radial_angle) {
        this.ptz_radial_angle = ptz_radial_angle;
    }

    /**
     * Produces a new string on each call and leaves all fields unchanged.
     */
    public String getZhStatus(){
        // When dealStatus is 0, the electricity12V value is labelled as working current. Any other
        // value, including the initial -1, labels it as 12V motor current. The label is followed
        // directly by the number. All other readings are printed even while they hold -1 or NaN.
        // Only temp and airPressure segments are skipped when they equal -1.
        String str = "云台回传{"+(dealStatus==0?"旧协议-工作电流":"12V电机电流")+electricity12V + "；" +
                " 俯仰电机电流=" + pitch_Machine_Electricity + "；" +
                " 横滚电机电流=" + roll_Machine_Electricity + "；" +
                " 灯光电流=" + lightElectricity + "；" +
                " 电热丝电流=" + heaterElectricity + "；" +
                " 置位状态=" + direction_status + "；" +
                " 主板状态=" + mainboardStatus + "；" +
                " 尾板状态=" + tailboardStatus + "；" +
                " 轴向角度=" + ptz_axial_angle + "；" +
                " 径向角度=" + ptz_radial_angle +
                "；协议 =" + dealStatus +
                (temp==-1?"":("； temp=" +temp))+
                ((airPressure == -1) ? "" : ("；气压= " + airPressure))+
                '}';
        return str;
    }
}
