/*
 * Turns battery broadcast extras into a percentage and maps values to drawable or mipmap resource
 * IDs in fixed bands. getTerminalBattery's percentage suits getBatteryId, while getLiftImgId picks
 * one of eleven crawler images.
 */
package com.alratia.robot.utils;

import android.content.Intent;

import com.alratia.R;

public class ViewPicIdChooseUtil {
    /**
     * 获取机器终端电池容量
     */
    public static int getTerminalBattery(final Intent intent) {
        int power = -1;

        // A null intent or a missing extra returns -1, so callers must treat -1 as unknown.
        if (null == intent) return power;

        // 从广播接收者intent中获取手机当前的电量信息
        // level为当前电量 scale为最大电量
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);

        if (level == -1 || scale == -1) {
        } else {
            // Float division keeps the fraction and the cast truncates: level 57 of scale 200
            // gives 28.5, then 28. A scale of 0 gives Infinity, cast to Integer.MAX_VALUE, or NaN
            // when level is also 0, cast to 0.
            power = (int) (((float) level / scale) * 100);
        }

        return power;
    }

    /**
     * 根据电池的百分比，返回相应的电池图标资源ID。
     *
     * @param battery 电池的百分比。
     * @return 电池图标的资源ID。
     */
    public static int getBatteryId(final int battery) {
        // Only exactly 0 gets ic_battery_0; each later icon covers ten points, so 1 to 10 give
        // ic_battery_1 and anything above 90 gives ic_battery_10. Negative values such as the -1
        // unknown result also give ic_battery_1.
        if (battery == 0) {
            return R.drawable.ic_battery_0;
        } else if (battery <= 10) {
            return R.drawable.ic_battery_1;
        } else if (battery <= 20) {
            return R.drawable.ic_battery_2;
        } else if (battery <= 30) {
            return R.drawable.ic_battery_3;
        } else if (battery <= 40) {
            return R.drawable.ic_battery_4;
        } else if (battery <= 50) {
            return R.drawable.ic_battery_5;
        } else if (battery <= 60) {
            return R.drawable.ic_battery_6;
        } else if (battery <= 70) {
            return R.drawable.ic_battery_7;
        } else if (battery <= 80) {
            return R.drawable.ic_battery_8;
        } else if (battery <= 90) {
            return R.drawable.ic_battery_9;
        } else {
            return R.drawable.ic_battery_10;
        }
    }

    public static int getLiftImgId(final int value) {
        // The bands are uneven: e.g. 50 falls in 46 to 70 and selects crawler_3. Negative values
        // select crawler_0, and values above 200 select crawler_10.
        if (value <= 10) {
            return R.mipmap.crawler_0;
        } else if (value <= 22) {
            return R.mipmap.crawler_1;
        } else if (value <= 45) {
            return R.mipmap.crawler_2;
        } else if (value <= 70) {
            return R.mipmap.crawler_3;
        } else if (value <= 90) {
            return R.mipmap.crawler_4;
        } else if (value <= 115) {
            return R.mipmap.crawler_5;
        } else if (value <= 140) {
            return R.mipmap.crawler_6;
        } else if (value <= 165) {
            return R.mipmap.crawler_7;
        } else if (value <= 185) {
            return R.mipmap.crawler_8;
        } else if (value <= 200) {
            return R.mipmap.crawler_9;
        } else {
            return R.mipmap.crawler_10;
        }
    }
}
