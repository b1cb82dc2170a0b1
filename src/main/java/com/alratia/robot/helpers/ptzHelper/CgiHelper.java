package com.alratia.robot.helpers.ptzHelper;

import android.util.Log;

/**
 * CGI 机芯（类型 1、9）：与 ShHelper 同样的 HTTP 文字叠加、预置位、变倍/聚焦、时间接口。
 * 类型 9 的预置位与 ShHelper 相同；自动聚焦和对比度没有已知的 CGI 命令，只记录日志。
 */
public class CgiHelper extends ShHelper {
    private static final String TAG = "CgiHelper";

    public CgiHelper(boolean isNeedSendText, boolean isNeedControlPtz) {
        super(isNeedSendText, isNeedControlPtz);
    }

    public void setPresetNumChjz(int prestNum) {
        setPresetNum(prestNum);
    }

    public void ptzChjzAutoFocuse() {
        Log.d(TAG, "ptzChjzAutoFocuse");
    }

    public void ptzSetImgContrast(int num) {
        Log.d(TAG, "ptzSetImgContrast: " + num);
    }
}
