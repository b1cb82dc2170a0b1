/*
 * Drives a networked IR image device by simulating key presses over HTTP. Each public setter
 * starts a new thread that posts a Press for one key, waits 100 ms, then posts a Release for the
 * same key. All requests go through setColor to one fixed URL. A shared instance comes from
 * getInstance, though the public constructor also allows others.
 */
package com.alratia.robot.utils;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import com.alratia.robot.helpers.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HsykFeatureUtil {

    public static HsykFeatureUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is built lazily, and class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final HsykFeatureUtil INSTANCE = new HsykFeatureUtil();
    }

    private static String RIGHT = "RIGHT";
    private static String Focus = "F";
    private static String Mode = "A";    //模式
    private static String Press = "Press";
    private static String Release = "Release";

    /**
     * Milliseconds between the Press and Release requests of one key.
     */
    private static int pressStopTime = 100;

    /**
     * Built once per instance from the device host; every request from that instance goes to this
     * URL.
     */
    private String url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/control?Subject=IRImage";
    private HttpHelper httpHelper;

    public HsykFeatureUtil() {
        this.httpHelper = HttpHelper.getInstance();
    }

    //设置颜色
    public void setJyColor() {

        // A fresh thread per call keeps the two requests and the sleep off the caller's thread.
        // Calls made in quick succession may overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {

                setColor(url, RIGHT, Press);
                try {
                    Thread.sleep(pressStopTime);
                    // Skipped if the sleep is interrupted, which leaves that key's Press without a
                    // Release.
                    setColor(url, RIGHT, Release);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    //设置清晰度
    public void setJyPellucidity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setColor(url, Focus, Press);
                try {
                    Thread.sleep(pressStopTime);
                    setColor(url, Focus, Release);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    //设置模式
    public void setJyMode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setColor(url, Mode, Press);
                try {
                    Thread.sleep(pressStopTime);
                    setColor(url, Mode, Release);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }


    /**
     * Posts one key event as form fields cmd=Key, State and Key, e.g. State=Press and Key=F for
     * the first request of setJyPellucidity.
     */
    private void setColor(String url, String requestType, String requestState) {
        String result;
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "gzip,deflate");
        header.put("Accept-Language", "zh-CN");
        header.put("Cache-Control", "no-cache");
        header.put("Connection", "Keep-Alive");
        header.put("Content-Length", "31");
        header.put("Cookie", " User=admin; Passwd=admin; Type=Admin");
        header.put("Host", DevArgConstant.host("203.0.113.65"));
        header.put("Referer", "http://" + DevArgConstant.host("203.0.113.65") + "/");
        header.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko");

        Map<String, String> params = new HashMap<>();
        params.put("cmd", "Key");
        params.put("State", requestState);
        params.put("Key", requestType);

        try {
            // Failures are only logged, so the calling setter's thread never learns of them.
            result = httpHelper.post(url, params, header);
            Debug.e("sendCommand_Preset: result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
            Debug.e("sendCommand_Preset error: " + e.toString());
        }
    }

}
