/*
 * Holds the lift crane's height, angle, working current and motor current with plain getters and
 * setters. getZhStatus formats them with the inherited protocol, temperature and pressure fields
 * as one Chinese log line.
 */
package com.alratia.robot.model.device_bean;

import java.io.Serializable;

public class LiftCrane extends DeviceBase implements Serializable {
    //升降高度
    private int lift_height = -1;
    //升降架角度
    private float lift_angle = -1;
    //工作电流
    private float workElectricity = -1;
    //电机电流
    private float machineElectricity = -1;

    public int getLift_height() {
        return lift_height;
    }

    public void setLift_height(int lift_height) {
        this.lift_height = lift_height;
    }

    public float getLift_angle() {
        return lift_angle;
    }

    public void setLift_angle(float lift_angle) {
        this.lift_angle = lift_angle;
    }

    public float getWorkElectricity() {
        return workElectricity;
    }

    public void setWorkElectricity(float workElectricity) {
        this.workElectricity = workElectricity;
    }

    public float getMachineElectricity() {
        return machineElectricity;
    }

    public void setMachineElectricity(float machineElectricity) {
        this.machineElectricity = machineElectricity;
    }
    /**
     * Height, angle and both currents are always printed, even while still -1. Only temp and
     * airPressure are dropped when they equal -1.
     */
    public String getZhStatus(){
        String str = "升降架回传{升降高度=" + lift_height + "；" +
                " 升降角度=" + lift_angle + "；" +
                " 工作电流=" + workElectricity + "；" +
                " 电机电流=" + machineElectricity +
                "；协议 =" + dealStatus +
                (temp==-1?"":("； temp=" +temp))+
                ((airPressure == -1) ? "" : ("；气压= " + airPressure))+
                '}';
        return str;
    }
}
