/*
 * Describes one overlay text item: its content, a show flag, X/Y position and text size, all
 * stored as given. The no-arg constructor makes the content an empty string instead of null, and
 * toString prints the fields for logging.
 */
package com.alratia.robot.model.osdRoom;

public class OsdText {
    /**
     * 自定义文字名称
     */
    private String textContent;
    /**
     * 是否显示文字
     */
    private int showState;
    /**
     * X 坐标
     */
    private int osdX;
    /**
     * y 坐标
     */
    private int osdY;

    /**
     * 文字大小
     */
    private int textSize;

    /**
     * Content starts as "" so getTextContent never returns null for a default object. Show state,
     * position and size stay zero.
     */
    public OsdText() {
        this.textContent = "";
    }

    /**
     * Arguments map to fields in order (content, show state, X, Y, size), despite the title-style
     * parameter names. A null title is stored as null.
     */
    public OsdText(String publicTitle, int titleShow, int titleX, int titleY, int titleSize) {
        this.textContent = publicTitle;
        this.showState = titleShow;
        this.osdX = titleX;
        this.osdY = titleY;
        this.textSize = titleSize;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getOsdX() {
        return osdX;
    }

    public void setOsdX(int osdX) {
        this.osdX = osdX;
    }

    public int getOsdY() {
        return osdY;
    }

    public void setOsdY(int osdY) {
        this.osdY = osdY;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The output labels textContent as "title" and showState as "state", not by their field names.
     */
    @Override
    public String toString() {
        return "OsdText{" +
                "title='" + textContent + '\'' +
                ", state=" + showState +
                ", osdX=" + osdX +
                ", osdY=" + osdY +
                ", textSize=" + textSize +
                '}';
    }
}
