package com.alratia.robot.helpers.ptzHelper;

import com.alratia.robot.model.osdRoom.OsdText;

import java.nio.charset.Charset;
import java.util.List;

/**
 * WWA 云台（TCP 8100）：在 WwaPtzCBase 的命令队列上增加设备信息查询、清除 OSD 与字符叠加。
 */
public class WwaPtzHelper extends WwaPtzCBase {
    private static volatile WwaPtzHelper instance;
    private String mTitleDistance = "";
    private String mTitleLocate = "";

    public static WwaPtzHelper getInstance() {
        if (instance == null) {
            synchronized (WwaPtzHelper.class) {
                if (instance == null) instance = new WwaPtzHelper();
            }
        }
        return instance;
    }

    @Override
    public void udpConnFirstSuccess() {
        comQueue.add(commandGetDeviceInfo);
    }

    public void clearOsd() {
        checkTcpConnect();
        comQueue.add(commandClearOsd);
    }

    public void setTitleDistance(String title) {
        mTitleDistance = title == null ? "" : title;
    }

    public void setTitleLocate(String title) {
        mTitleLocate = title == null ? "" : title;
    }

    /**
     * Each line (the texts, then the time line when given) goes out as one character-overlay
     * command: the OSD head, the second head with the row number, then the text in GBK.
     */
    public void sendOsdShowByPost(List<OsdText> osdTexts, OsdText timeText) {
        checkTcpConnect();
        int row = 0;
        if (osdTexts != null) {
            for (OsdText text : osdTexts) {
                queueText(row++, text == null ? null : text.getTextContent());
            }
        }
        if (timeText != null) queueText(row, timeText.getTextContent());
    }

    private void queueText(int row, String text) {
        byte[] body = (text == null ? "" : text).getBytes(Charset.forName("GBK"));
        byte[] second = secondHeadBytes.clone();
        second[second.length - 1] = (byte) row;
        byte[] command = new byte[headBytes.length + second.length + body.length];
        System.arraycopy(headBytes, 0, command, 0, headBytes.length);
        System.arraycopy(second, 0, command, headBytes.length, second.length);
        System.arraycopy(body, 0, command, headBytes.length + second.length, body.length);
        comQueue.add(command);
    }
}
