/*
 * App default settings; most are compile-time constants, but defaultShowAlratiaInfo and
 * DeviceNameForUpdate are mutable statics.
 */
package com.alratia.robot.common;

import com.alratia.robot.ConstantEnum.DeviceNameEmun;

public class DefaultArgsConstant {
    public static final int AppCustomState = 0;

    public final static boolean needUpdateAppOnLine = false;//屏蔽在线更新

    public final static int defaultLanguage = 1;
    public final static int defaultOsdCountryStandard = 9;
    public final static int defaultOsdModel = 1;
    public static boolean defaultShowAlratiaInfo = false;

    /**
     * Taken from DeviceNameEmun once, when this class loads.
     */
    public static String DeviceNameForUpdate= DeviceNameEmun.getHmx_NSP3CT();
}
