/*
 * Room entity for one on-screen text overlay, persisted in the OsdTextInfo table and read and
 * written through OsdTextInfoDao. It holds the overlay's text, type, position, size, colour,
 * transparency, font and the screen it belongs to. Both constructors set the style fields to fixed
 * defaults before any caller value is applied, so an object is usable without calling every
 * setter. Setters store their argument as given, with no range or null checks.
 */
package com.alratia.cameralibrary;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "OsdTextInfo")
public class OsdTextInfo {
    /**
     * Primary key with no auto-generation, so the caller must assign a distinct uid before insert.
     * The DAO sorts rows by it and looks single rows up by it.
     */
    @PrimaryKey
    private long uid;
    private String textTitle = "";
    @ColumnInfo()
    private String textContent = "";
    @ColumnInfo()
    private OsdType osdType = OsdType.Text;//实时更新文本还是固定文本
    @ColumnInfo()
    private int showState;//0=关闭不显示 1=显示
    /**
     * Overlay position. No range check is made, so any int is kept as it is.
     */
    private int osdX;
    private int osdY;
    private int textSize;//字体大小
    /**
     * Screen on which the overlay is shown; getDataByType filters on it.
     */
    private OsdShowTime showPlace;//当前要显示标题的界面
    @ColumnInfo()
    private float alpha;
    private String textColor;//字体颜色
    private String bgColor;
    private float textWidth;
    private String font;
    private int moveSpeed;
    private int addToFileNameState;
    private String osdSnCode;
    @ColumnInfo()
    private String Reserved1;
    private String Reserved2;
    private String Reserved3;
    private String Reserved4;

    /**
     * Leaves uid, showState, osdX, osdY and textSize at 0, with title and content empty and type
     * Text. It fills the style fields with white text, no background, full opacity, width 1 and
     * the bundled font path. It also sets no movement, not added to file names, and empty serial
     * and reserved strings.
     */
    public OsdTextInfo() {
        this.showPlace = OsdShowTime.RecordAfter10S;
        this.textWidth = 1;
        this.alpha = 1.0f;
        this.textColor = "#ffffff";
        this.bgColor = null;
        this.font = "/link/res/font.ttf";
        this.moveSpeed = 0;
        this.addToFileNameState = 0;
        this.osdSnCode = "";
        this.Reserved1 = "";
        this.Reserved2 = "";
        this.Reserved3 = "";
        this.Reserved4 = "";
    }

    /**
     * Fields missing from the parameter list get the same defaults as the no-arg constructor:
     * textWidth, font, moveSpeed, addToFileNameState, osdSnCode and the reserved strings. Every
     * parameter is then copied in. Unlike the no-arg constructor, alpha and textColor come from
     * the caller, and showPlace is first defaulted and then replaced by the argument.
     */
    public OsdTextInfo(long uid,
                       String textTitle,
                       String textContent,
                       OsdType osdType,
                       int showState,
                       int osdX,
                       int osdY,
                       int textSize,
                       OsdShowTime showPlace,
                       float alpha,
                       String textColor,
                       String bgColor
    ) {
        this.showPlace = OsdShowTime.RecordAfter10S;
        this.textWidth = 1;
        this.font = "/link/res/font.ttf";
        this.moveSpeed = 0;
        this.addToFileNameState = 0;
        this.osdSnCode = "";
        Reserved1 = "";
        Reserved2 = "";
        Reserved3 = "";
        Reserved4 = "";
        this.uid = uid;
        this.textTitle = textTitle;
        this.textContent = textContent;
        this.osdType = osdType;
        this.showState = showState;
        this.osdX = osdX;
        this.osdY = osdY;
        this.textSize = textSize;
        this.showPlace = showPlace;
        this.alpha = alpha;
        this.textColor = textColor;
        this.bgColor = bgColor;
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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public OsdType getOsdType() {
        return osdType;
    }

    public void setOsdType(OsdType osdType) {
        this.osdType = osdType;
    }

    public OsdShowTime getShowPlace() {
        return showPlace;
    }

    public void setShowPlace(OsdShowTime showPlace) {
        this.showPlace = showPlace;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getMoveSpeed() {
        return moveSpeed;
    }

    public void setMoveSpeed(int moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public int getAddToFileNameState() {
        return addToFileNameState;
    }

    public void setAddToFileNameState(int addToFileNameState) {
        this.addToFileNameState = addToFileNameState;
    }

    public String getOsdSnCode() {
        return osdSnCode;
    }

    public void setOsdSnCode(String osdSnCode) {
        this.osdSnCode = osdSnCode;
    }

    public String getReserved1() {
        return Reserved1;
    }

    public void setReserved1(String reserved1) {
        this.Reserved1 = reserved1;
    }

    public String getReserved2() {
        return Reserved2;
    }

    public void setReserved2(String reserved2) {
        this.Reserved2 = reserved2;
    }

    public String getReserved3() {
        return Reserved3;
    }

    public void setReserved3(String reserved3) {
        this.Reserved3 = reserved3;
    }

    public String getReserved4() {
        return Reserved4;
    }

    public void setReserved4(String reserved4) {
        this.Reserved4 = reserved4;
    }

    /**
     * Covers uid through bgColor plus Reserved1 only. showPlace is printed under the label
     * showTimeList; width, font, speed, file-name state, serial code and the other reserved fields
     * are left out.
     */
    @Override
    public String toString() {
        return "OsdTextInfo{" +
                "uid=" + uid +
                ", textTitle='" + textTitle + '\'' +
                ", textContent='" + textContent + '\'' +
                ", osdType=" + osdType +
                ", showState=" + showState +
                ", osdX=" + osdX +
                ", osdY=" + osdY +
                ", textSize=" + textSize +
                ", showTimeList=" + showPlace +
                ", alpha=" + alpha +
                ", textColor='" + textColor + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", Reserved1='" + Reserved1 + '\'' +
                '}';
    }
}
