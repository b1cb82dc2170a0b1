/*
 * Groups the four sub-device snapshots of one crawler (base plate, lift crane, lights, pan-tilt
 * head) with a CrawlerPwInfo object and a connection flag. Each part is created up front and can
 * be replaced through its setter. getZhStatus stacks the parts' own status lines into one
 * multi-line text.
 */
package com.alratia.robot.model.device_bean;

import com.alratia.robot.addpw.CrawlerPwInfo;

import java.io.Serializable;

public class CrawlerInfo implements Serializable {
    //基础信息
    private BasePlate basePlate = new BasePlate();
    //升降架信息
    private LiftCrane liftCrane = new LiftCrane();
    //灯信息
    private LightDevice lightDevice = new LightDevice();
    //云台信息
    private PtzDevice ptzDevice = new PtzDevice();
    //爬行器Pw信息
    private CrawlerPwInfo crawlerPwInfo = new CrawlerPwInfo();

    /**
     * Unlike the part fields, this flag has no initializer and starts as false.
     */
    private boolean connState;

    public boolean isConnState() {
        return connState;
    }

    public void setConnState(boolean connState) {
        this.connState = connState;
    }

    public BasePlate getBasePlate() {
        return basePlate;
    }

    public void setBasePlate(BasePlate basePlate) {
        this.basePlate = basePlate;
    }

    public LiftCrane getLiftCrane() {
        return liftCrane;
    }

    public void setLiftCrane(LiftCrane liftCrane) {
        this.liftCrane = liftCrane;
    }

    public LightDevice getLightDevice() {
        return lightDevice;
    }

    public void setLightDevice(LightDevice lightDevice) {
        this.lightDevice = lightDevice;
    }

    public PtzDevice getPtzDevice() {
        return ptzDevice;
    }

    public void setPtzDevice(PtzDevice ptzDevice) {
        this.ptzDevice = ptzDevice;
    }

    public CrawlerPwInfo getCrawlerPwInfo() {
        return crawlerPwInfo;
    }

    public void setCrawlerPwInfo(CrawlerPwInfo crawlerPwInfo) {
        this.crawlerPwInfo = crawlerPwInfo;
    }
    /**
     * Appends each part's getZhStatus followed by "\n", in the order base plate, lift crane,
     * lights, pan-tilt. A part set to null is skipped, and if all four are null the result is an
     * empty string. crawlerPwInfo and connState are never included.
     */
    public String getZhStatus(){
        String str="";
        if (basePlate != null) {
            str+=(basePlate.getZhStatus()+"\n");
        }
        if (liftCrane != null) {
            str+=(liftCrane.getZhStatus()+"\n");
        }
        if (lightDevice != null) {
            str+=(lightDevice.getZhStatus()+"\n");
        }
        if (ptzDevice != null) {
            str+=(ptzDevice.getZhStatus()+"\n");
        }
        return str;
    }
}
