package com.alratia.robot.helpers.ptzHelper;

import android.util.Log;

/**
 * AJ 机芯：OSD 清除与设备 UID 的清除、释放。设备协议不在本工程内，只记录日志。
 */
public class AjHelper {
    private static final String TAG = "AjHelper";
    private static volatile AjHelper instance;

    public static AjHelper getInstance() {
        if (instance == null) {
            synchronized (AjHelper.class) {
                if (instance == null) instance = new AjHelper();
            }
        }
        return instance;
    }

    public void clearOsd() {
        Log.d(TAG, "clearOsd");
    }

    public void clearUid() {
        Log.d(TAG, "clearUid");
    }

    public void release() {
        Log.d(TAG, "release");
    }
}
