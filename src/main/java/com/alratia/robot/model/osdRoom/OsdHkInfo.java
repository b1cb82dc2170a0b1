/*
 * One OSD text line for the camera, made either empty and then filled through setters, or with all
 * five values at once.
 */
package com.alratia.robot.model.osdRoom;

/**
 * 一行相机 OSD 文字（海康接口的形式）：文字、是否显示、字号、左上角 X/Y。
 */
public class OsdHkInfo {
    private String sString;
    private int showStr;
    private int strSize;
    private int osdX;
    private int osdY;

    /**
     * Leaves the text null and every int field at 0 until the setters run.
     */
    public OsdHkInfo() {
    }

    /**
     * Stores the values as given, with no check on the position or the size.
     */
    public OsdHkInfo(String sString, int showStr, int strSize, int osdX, int osdY) {
        this.sString = sString;
        this.showStr = showStr;
        this.strSize = strSize;
        this.osdX = osdX;
        this.osdY = osdY;
    }

    public String getsString() { return sString; }
    public void setsString(String sString) { this.sString = sString; }
    public int getShowStr() { return showStr; }
    public void setShowStr(int showStr) { this.showStr = showStr; }
    public int getStrSize() { return strSize; }
    public void setStrSize(int strSize) { this.strSize = strSize; }
    public int getOsdX() { return osdX; }
    public void setOsdX(int osdX) { this.osdX = osdX; }
    public int getOsdY() { return osdY; }
    public void setOsdY(int osdY) { this.osdY = osdY; }
}
