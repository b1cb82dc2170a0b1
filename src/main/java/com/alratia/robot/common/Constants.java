/*
 * Global flags and settings shared through public static fields with no synchronization.
 */
package com.alratia.robot.common;

import com.alratia.robot.model.MaintainInfo;

public class Constants {
    /**
     * Set by ActivityManager exit and restartApp; their delayed threads call System.exit only
     * while this is still true.
     */
    public static boolean isExitApp = false;
    public static boolean isShowing = false;
    public static boolean mIsShowPtzZoom = false;
    public static boolean mHmiCanControl = true;
    public static boolean mHmxAutoSotpInCrawlerMove = false;
    public static boolean mIsFocuseAutoModel = false;
    /**
     * Final, so it is inlined and cannot be switched at runtime.
     */
    public final static boolean M_IS_USE_SRT = false;
    public static boolean mIsTwoDev = false;
    public static int CrawlerControlAngleOffset = 30;
    public static MaintainInfo maintainInfo;
    public static String PadIp = "";
}
