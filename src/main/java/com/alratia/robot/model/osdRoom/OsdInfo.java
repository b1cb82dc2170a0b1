/*
 * Groups seven OsdText entries for one overlay: five custom text slots, a zoom-ratio text and a
 * time text. Every method is a plain getter or setter, and no field is created by default. Each
 * getter therefore returns null until its setter has been called.
 */
package com.alratia.robot.model.osdRoom;

/**
 * Slots are independent fields, not a list, so adding a sixth custom text needs a new field and a
 * new accessor pair.
 */
public class OsdInfo {
    /**
     * 自定义文字一
     */
    private OsdText osdText1;
    /**
     * 自定义文字二
     */
    private OsdText osdText2;
    /**
     * 自定义文字三
     */
    private OsdText osdText3;
    /**
     * 自定义文字四
     */
    private OsdText osdText4;
    /**
     * 自定义文字五
     */
    private OsdText osdText5;
    /**
     * 缩放比例值
     */
    private OsdText zoomText;
    /**
     * 时间
     */
    private OsdText timeText;

    public OsdText getOsdText1() {
        return osdText1;
    }

    /**
     * Only the reference is stored, so later changes made to the OsdText through any holder are
     * seen here as well.
     */
    public void setOsdText1(OsdText osdText1) {
        this.osdText1 = osdText1;
    }

    public OsdText getOsdText2() {
        return osdText2;
    }

    public void setOsdText2(OsdText osdText2) {
        this.osdText2 = osdText2;
    }

    public OsdText getOsdText3() {
        return osdText3;
    }

    public void setOsdText3(OsdText osdText3) {
        this.osdText3 = osdText3;
    }

    public OsdText getOsdText4() {
        return osdText4;
    }

    public void setOsdText4(OsdText osdText4) {
        this.osdText4 = osdText4;
    }

    public OsdText getOsdText5() {
        return osdText5;
    }

    public void setOsdText5(OsdText osdText5) {
        this.osdText5 = osdText5;
    }

    public OsdText getZoomText() {
        return zoomText;
    }

    public void setZoomText(OsdText zoomText) {
        this.zoomText = zoomText;
    }

    public OsdText getTimeText() {
        return timeText;
    }

    public void setTimeText(OsdText timeText) {
        this.timeText = timeText;
    }
}
