/*
 * Estimates this app's download rate by comparing two consecutive TrafficStats received-byte
 * samples, which are kept in instance fields between calls.
 */
package com.alratia.robot.utils;

import android.net.TrafficStats;

import com.alratia.robot.base.BaseApplication;

/**
 * description：获取当前应用的网速速度
 */
public class NetSpeedUtil {
    private long mLastTotalRxByte = 0;
    private long mLastGetRxTime = 0;
    private long mLastGetSpeedTime = 0;
    private long mLastSpeed = 0;// 上次显示的网速值

    /**
     * 获取当前网路速度（单位：KB/s）
     */
    public long getSpeed() {
        long total = getAppTotalRxByte();
        long nowTime = System.currentTimeMillis();
        // The first call only records a baseline and returns the initial 0.
        if (mLastGetRxTime != 0) {//上一次更新的时间
            long costTime = nowTime == mLastGetRxTime ? 1 : nowTime - mLastGetRxTime;//时间差为0时避免除零
            // The KB delta times 1000, divided by the elapsed ms, gives KB/s; e.g. 512 KB in 2000
            // ms gives 256.
            mLastSpeed = (total - mLastTotalRxByte) * 1000 / costTime;
        }
        mLastGetRxTime = nowTime;//缓存更新上次获取数据的时间
        mLastTotalRxByte = total;//缓存更新上次获取的网络数据量
        mLastGetSpeedTime = System.currentTimeMillis();//缓存更新上次获取网速的时间
        return mLastSpeed;
    }

    private long getAppTotalRxByte() {
        // If the counter is UNSUPPORTED the total is 0; otherwise it is read again and
        // integer-divided to KB.
        if (TrafficStats.getUidRxBytes(BaseApplication.context().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        } else {
            return (TrafficStats.getUidRxBytes(BaseApplication.context().getApplicationInfo().uid) / 1024);//转为KB
        }
    }
}
