/*
 * Shared static strings for storage paths and folder names, plus fixed file names for wheel data
 * in the assets. The path fields are plain mutable statics, so a write is seen by every later
 * reader in the app.
 */
package com.alratia.robot.model;

/**
 * 存储路径与 assets 文件名（BaseApplication.onCreate 设置路径，HmiUipAppConstants.setRECORD_PATH 设置录像/截图文件夹名）。
 */
public class OutInterface {
    /**
     * Assigned at runtime rather than here, so any reader that runs before the assignment gets the
     * empty default.
     */
    public static String BASE_PATH = "";
    public static String NEUTRAL_SAVE_PATH = "";
    public static String NEUTRAL_CACHE_PATH = "";
    public static String RECORD_PATH_NAME = "";
    public static String CAPTURE_PATH_NAME = "";

    /**
     * The wheel asset names are final, so unlike the path fields above they cannot change at
     * runtime.
     */
    public static final String WheelInfoAsiaT1_Assets = "WheelInfoAsiaT1.json";
    public static final String WheelInfoAsiaT2_Assets = "WheelInfoAsiaT2.json";
    public static final String WheelInfoInternationalT2_Assets = "WheelInfoInternationalT2.json";
    public static final String WheelInfoChinaR1_Assets = "WheelInfoChinaR1.json";
    public static final String WheelInfoChinaL2_Assets = "WheelInfoChinaL2.json";
    public static final String WheelInfoCRC90_Assets = "WheelInfoCRC90.json";
    public static final String WheelInfoCRC130_Assets = "WheelInfoCRC130.json";
    public static final String WheelInfoALPS90_Assets = "WheelInfoALPS90.json";
    public static final String WheelInfoALPS150_Assets = "WheelInfoALPS150.json";
}
