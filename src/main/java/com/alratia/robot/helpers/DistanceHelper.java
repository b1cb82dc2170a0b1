package com.alratia.robot.helpers;

import android.os.SystemClock;

/**
 * 由电缆里程的变化计算速度（单位/秒），每隔至少 100 ms 回调一次。
 */
public class DistanceHelper {
    public interface OnSpeedListener {
        void onSpeed(float curSpeedPer100ms);
    }

    private final OnSpeedListener listener;
    private float mLastDistance = Float.NaN;
    private long mLastTime;

    public DistanceHelper(OnSpeedListener listener) {
        this.listener = listener;
    }

    public void setmCurrentDistance(float distance) {
        long now = SystemClock.elapsedRealtime();
        if (Float.isNaN(mLastDistance)) {
            mLastDistance = distance;
            mLastTime = now;
            return;
        }
        long elapsed = now - mLastTime;
        if (elapsed < 100) return;
        float speed = Math.abs(distance - mLastDistance) * 1000f / elapsed;
        mLastDistance = distance;
        mLastTime = now;
        if (listener != null) listener.onSpeed(speed);
    }
}
