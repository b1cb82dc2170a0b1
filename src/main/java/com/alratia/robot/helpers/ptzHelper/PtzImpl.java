package com.alratia.robot.helpers.ptzHelper;

import com.alratia.robot.model.osdRoom.OsdText;

import java.util.List;

/**
 * 云台/机芯控制接口：连接、变倍、聚焦、预置位、OSD 与时间。返回 0 表示成功。
 */
public interface PtzImpl {
    int init();

    int quit();

    int zoomIn();

    int zoomOut();

    int focusNear();

    int focusFar();

    int ptzAutoFocus();

    int ptzStop();

    int ptzPresetCall(int num);

    int setOsd(List<OsdText> focusTexts, OsdText zoomText, OsdText timeText, String focus);

    int setTime(long currentTime, boolean force);

    int connIn(String ip, int port, String username, String password);

    int connOut();

    int getConnStatus();
}
