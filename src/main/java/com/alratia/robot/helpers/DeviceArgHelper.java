package com.alratia.robot.helpers;

import com.alratia.robot.model.OutInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 专家模式的设备参数记录（HTML 文件）：打开专家模式时写入文件头，关闭或退出时写入文件尾。
 */
public class DeviceArgHelper {
    private static volatile DeviceArgHelper instance;

    public static DeviceArgHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceArgHelper.class) {
                if (instance == null) instance = new DeviceArgHelper();
            }
        }
        return instance;
    }

    public void writeHtmlHead() {
        append("<html><head><meta charset=\"utf-8\"/></head><body>\n");
    }

    public void writeHtmlEnd() {
        append("</body></html>\n");
    }

    private synchronized void append(String text) {
        File file = new File(OutInterface.NEUTRAL_SAVE_PATH, "DeviceArgs.html");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
