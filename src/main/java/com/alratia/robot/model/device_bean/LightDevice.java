/*
 * Holds the lamp readings: three currents and two online-status codes. getZhStatus renders them as
 * one Chinese log line, and the labels for the first two currents depend on the inherited
 * dealStatus.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

public class LightDevice extends DeviceBase implements Serializable {
    //上远灯电流
    private float top_Electricity = -1;
    //下远灯电流
    private float bottom_Electricity = -1;
    //后灯电流
    private float back_Electricity = -1;
    //上远灯在线状态
    private int topStatus = -1;
    //下远灯在线状态
    private int bottomStatus = -1;

    public float getTop_Electricity() {
        return top_Electricity;
    }

    public void setTop_Electricity(float top_Electricity) {
        this.top_Electricity = top_Electricity;
    }

    public float getBottom_Electricity() {
        return bottom_Electricity;
    }

    public void setBottom_Electricity(float bottom_Electricity) {
        this.bottom_Electricity = bottom_Electricity;
    }

    public float getBack_Electricity() {
        return back_Electricity;
    }

    public void setBack_Electricity(float back_Electricity) {
        this.back_Electricity = back_Electricity;
    }

    public int getTopStatus() {
        return topStatus;
    }

    public void setTopStatus(int topStatus) {
        this.topStatus = topStatus;
    }

    public int getBottomStatus() {
        return bottomStatus;
    }

    public void setBottomStatus(int bottomStatus) {
        this.bottomStatus = bottomStatus;
    }
    /**
     * Returns a new string each call and changes nothing.
     */
    public String getZhStatus(){
        // When dealStatus is 0, the top and bottom currents are labelled as light current and
        // working current. Any other value, including the initial -1, gives them the upper and
        // lower far-lamp labels. The back-lamp current and both status codes are printed
        // regardless.
        String str = "远灯回传{"+(dealStatus==0?"灯光电流 = ":"上远灯电流 =") + top_Electricity + "；"+
                                 " "+(dealStatus==0?"工作电流 = ":"下远灯电流 =") + bottom_Electricity + "；"+
                                 " ；"+" 后灯电流=" + back_Electricity + "；"+
                                 " 上远灯在线状态=" + topStatus + "；"+
                                 " 下远灯在线状态=" + bottomStatus + "；" +
                "协议 =" + dealStatus +
                (temp==-1?"":("； temp=" +temp))+
                ((airPressure == -1) ? "" : ("；气压= " + airPressure))+
                '}';
        return str;
    }
}
