/*
 * Sends zoom, focus, preset, time and on-screen text commands to a camera as HTTP requests with
 * basic authorization. Most commands become tasks on MyHttpThread, a single worker that runs
 * queued tasks one at a time in order and drops a task whose key is already waiting. Zoom, focus,
 * stop and time URLs first pass the throttle and repeat check in sendCommandByOkhttp. On-screen
 * text goes to a separate thread that keeps only the newest URL and resends it every 1.1 seconds
 * until a send ends with no newer URL set. release ends both loops through their isStop flags.
 */
package com.alratia.robot.helpers.ptzHelper;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import com.alratia.robot.helpers.HttpHelper;
import com.alratia.robot.model.osdRoom.OsdText;
import com.alratia.robot.utils.Debug;
import com.alratia.robot.utils.PullXmlParseUtil;
import com.alratia.robot.utils.ThreadUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShHelper {

    private HttpHelper httpHelper = HttpHelper.getInstance();
    private MyHttpThread myHttpThread;

    private String mLastPtzCommand;//记录上一个云台命令，停止时使用对应的命令

    /**
     * Together with lastCommangUrl, this is the state sendCommandByOkhttp checks to drop repeats
     * and commands sent too close together.
     */
    private long lastSendCommandTime;
    private String lastCommangUrl;
    /**
     * Set only by release; MyHttpThread reads it on every pass and leaves its loop once it is
     * true.
     */
    private volatile boolean isStop;

    private MySendTextHttpThreadByPost mySendTextHttpThreadByPost;

    public ShHelper(boolean isNeedSendText, boolean isNeedControlPtz) {

        // The field is always null at this point, so each ShHelper starts its own worker thread,
        // which runs until release.
        if (myHttpThread == null) {
            myHttpThread = new MyHttpThread();
            myHttpThread.start();
        }
    }

    public void release() {
        Debug.d("cgi release!!!!!!!");
        isStop = true;
        if (mySendTextHttpThreadByPost != null) {
            mySendTextHttpThreadByPost.release();
        }
    }


    /**
     * 显示Osd
     */
    public void sendOsdShowByPost(List<OsdText> focusTexts, OsdText zoomTexts, OsdText timeTexts) throws UnsupportedEncodingException {
        // All five text slots go into one configManager request, with the slot texts separated by
        // "|".
        String urlByZhuo = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/configManager.cgi?action=setConfig&VideoWidget[0].CustomTitle[1].Text=";

        // Slots beyond the size of focusTexts are sent as empty strings, and so are all five when
        // focusTexts is null.
        for (int i = 0; i < 5; i++) {
            String tempOsd = "";
            int osdX = 0, osdY = 0;
            if (focusTexts != null && focusTexts.size() > i) {
                tempOsd = focusTexts.get(i).getTextContent();
                osdX = focusTexts.get(i).getOsdX();
                osdY = focusTexts.get(i).getOsdY();
            }
            // 每行最多30个字节
            byte[] tempByte = tempOsd.getBytes();
            // Trims whole characters from the end until the default-charset byte length is at most
            // 30. For example, twelve Chinese characters take 36 bytes in UTF-8 and are cut to
            // ten, which take 30.
            if (tempByte != null && tempByte.length > 30) {
                int end = tempOsd.length();
                while (end > 0 && tempOsd.substring(0, end).getBytes().length > 30) {
                    end--;
                }
                tempOsd = tempOsd.substring(0, end);
            }

            // This text goes out as the channel title through the throttled command path, and
            // neither the text nor a separator is added for this slot.
            if (osdX == 2 && osdY == 95) {//表示这个是距离显示的字符，单独处理
                setDistanceShow(tempOsd);
                continue;
            }
            if (i != 4) {
                // URLEncoder writes a space as "+", which is replaced here so that spaces are sent
                // percent-encoded as "%20".
                urlByZhuo += URLEncoder.encode(tempOsd, "UTF-8").replace("+", "%20") + "|";
            } else {
                urlByZhuo += URLEncoder.encode(tempOsd, "UTF-8").replace("+", "%20");
            }
        }
        Debug.e("yyyyyyyy osd = " + urlByZhuo);

        // The text thread starts only on the first call. Later calls just replace its URL, so when
        // several texts arrive within one 1.1 second cycle only the newest is sent.
        if (mySendTextHttpThreadByPost == null) {
            mySendTextHttpThreadByPost = new MySendTextHttpThreadByPost();
            mySendTextHttpThreadByPost.start();
        }
        mySendTextHttpThreadByPost.setUrl(urlByZhuo);
    }

    private void setDistanceShow(String baseName) {
        String urlByZhuo = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/configManager.cgi?action=setConfig&ChannelTitle[0].Name=";
        urlByZhuo += baseName;
        // Because it goes through sendCommandByOkhttp, this request is subject to the 100 ms
        // throttle and is dropped when it equals the last URL accepted.
        sendCommandByOkhttp(urlByZhuo);
    }

    private void sendCommandByOkhttp(final String url) {
        if (url == null) {
            return;
        }
        // 非 command=0 且非停止的命令100ms内只发一次
        if (!url.contains("command=0") && !url.contains("action=stop")) {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - lastSendCommandTime) < 100) {
                return;
            }
        }

        // Any URL equal to the previous accepted one is dropped however much time has passed, stop
        // commands included. For example, two ptzZoom(0) calls in a row send one ZoomWide request
        // unless another command is accepted in between.
        if (url.equals(lastCommangUrl)) {
            return;
        }

        // Both fields are updated when the command is accepted, before the request runs, so a
        // request that later fails still counts for the throttle and the repeat check.
        lastSendCommandTime = System.currentTimeMillis();
        lastCommangUrl = url;

        Runnable runnable = () -> {
            Map<String, String> mapHead = new HashMap<>();
            String authorization = Credentials.basic("admin", "YOUR_PASSWORD");
            mapHead.put("Authorization", authorization);
            try {
                // A null result gets one more attempt after 50 ms; an IOException ends the task
                // with no further attempt.
                String result = httpHelper.Get(url, mapHead);
                Debug.d("yyyyyyy result = " + result);
                if (result == null) {
                    ThreadUtil.sleep(50);
                    Debug.d("yyyyyyy 第2次执行Cgi的url: " + url);
                    result = httpHelper.Get(url, mapHead);
                    Debug.d("yyyyyyy result = " + result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        // The URL is the queue key, so an identical URL still waiting in the queue is not added
        // again.
        myHttpThread.addRunnable(runnable, url);

    }


    /**
     * 设置预置位
     *
     * @param prestNum 预置位编号，从1开始
     */
    public void setPresetNum(int prestNum) {
        // Runs on the worker thread: it sends the camera_set request in setDayNightColor, posts
        // the preset, then queues a wide zoom.
        Runnable httpRunnable = () -> {

            setDayNightColor();

            String authorization = Credentials.basic("admin", "YOUR_PASSWORD");
            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("Authorization", authorization);
            Map<String, String> mapBody = new HashMap<>();
            mapBody.put("existFlag", "1");
            mapBody.put("flag", "4");
            mapBody.put("language", "cn");
            mapBody.put("presetName", "");
            // The caller's preset numbers start at 1 and are sent one lower, so preset 1 posts
            // presetNum 0.
            mapBody.put("presetNum", String.valueOf(prestNum - 1));

            String result = sendCommand_Preset("http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1534295964253", mapHead, mapBody);

            // A null result is retried up to three times. Retries 1 and 2 each sleep 500 ms after
            // failing, and retry 3 breaks at count 3, so the preset is posted at most four times.
            int count = 0;
            while (result == null) {
                result = sendCommand_Preset("http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1534295964253", mapHead, mapBody);
                count++;
                if (count >= 3) {
                    break;
                }
                ThreadUtil.sleep(500);
            }

            // ptzZoom enqueues its request on this same worker, which runs it after the current
            // task ends; this works because the worker does not hold its lock while a task runs.
            ptzZoom(0);

        };
        // Appending the preset number to the key lets requests for different presets queue
        // separately, while a repeat for a preset that is still waiting is dropped.
        myHttpThread.addRunnable(httpRunnable, "http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1534295964253" + prestNum);
    }

    /**
     * 删除预置位
     *
     * @param prestNum 预置位编号，从1开始
     */
    public void deletePresetNum(int prestNum) {

        Runnable httpRunnable = () -> {
            String authorization = Credentials.basic("admin", "YOUR_PASSWORD");
            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("Authorization", authorization);
            Map<String, String> mapBody = new HashMap<>();
            mapBody.put("existFlag", "0");
            mapBody.put("flag", "5");
            mapBody.put("language", "cn");
            mapBody.put("presetName", "");
            mapBody.put("presetNum", String.valueOf(prestNum - 1));

            String result = sendCommand_Preset("http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1546481484543", mapHead, mapBody);
            int count = 0;
            // Same retry pattern as setPresetNum but with 100 ms pauses, so the delete is posted
            // at most four times.
            while (result == null) {
                result = sendCommand_Preset("http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1546481484543", mapHead, mapBody);
                count++;
                if (count >= 3) {
                    break;
                }
                ThreadUtil.sleep(100);
            }

            ptzZoom(0);
        };
        myHttpThread.addRunnable(httpRunnable, "http://" + DevArgConstant.host("203.0.113.65") + "/form/presetSet?_=1546481484543" + prestNum);
    }

    /**
     * Runs on the calling thread: one GET, then up to three retries while the result is null, with
     * a 100 ms pause after the first two retries. An IOException ends all attempts because the
     * catch is outside the loop.
     */
    void setDayNightColor() {
        String authorization = Credentials.basic("admin", "YOUR_PASSWORD");
        Map<String, String> mapHead = new HashMap<>();
        mapHead.put("Authorization", authorization);
        String url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ICRSwitch=2";
        try {
            String response = httpHelper.Get(url, mapHead);
            int count = 0;
            while (response == null) {
                response = httpHelper.Get(url, mapHead);
                count++;
                if (count >= 3) {
                    break;
                }
                ThreadUtil.sleep(100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null both on IOException and when the post itself gives null, so the callers' retry
     * loops treat the two cases the same way.
     */
    private String sendCommand_Preset(String url, Map<String, String> headers, Map<String, String> mapB) {
        String result = null;
        try {
            result = httpHelper.post(url, mapB, headers);
            Debug.d("sendCommand_Preset: result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
            Debug.e("sendCommand_Preset error: " + e.toString());
        }
        return result;
    }


    /**
     * 变倍
     *
     * @param whichByZhuoOne 0=广角 其它=长焦
     */
    void ptzZoom(int whichByZhuoOne) {

        String url = null;
        // Only 0 selects ZoomWide; any other value selects ZoomTele.
        if (whichByZhuoOne == 0) {
            mLastPtzCommand = "ZoomWide";
            url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?action=start&channel=0&code=ZoomWide&arg1=0&arg2=0&arg3=0";
        } else {
            mLastPtzCommand = "ZoomTele";
            url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?action=start&channel=0&code=ZoomTele&arg1=0&arg2=0&arg3=0";
        }
        sendCommandByOkhttp(url);
    }

    void ptzFocuse(int Focuse) {

        String url = null;
        // Only 1 selects FocusNear; any other value, 0 included, selects FocusFar.
        if (Focuse == 1) {
            mLastPtzCommand = "FocusNear";
            url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?action=start&channel=0&code=FocusNear&arg1=0&arg2=0&arg3=0";
        } else {
            mLastPtzCommand = "FocusFar";
            url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?action=start&channel=0&code=FocusFar&arg1=0&arg2=0&arg3=0";
        }
        sendCommandByOkhttp(url);
    }

    void ptzStop() {
        // The stop URL bypasses the 100 ms throttle in sendCommandByOkhttp. It is still dropped
        // when it equals the previous accepted URL, for example a second stop with no start in
        // between.
        String url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?action=stop&channel=0&code=" + mLastPtzCommand + "&arg1=1&arg2=1&arg3=0";
        sendCommandByOkhttp(url);//停止上一个云台命令
    }


    /**
     * 设置摄像头时间
     *
     * @param time 设置的时间，毫秒值
     */
    void setCameraTime(final long time) {

        // Both formats use the device's default time zone, and "%20" joins the date and time as an
        // encoded space.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        String datePart = dateFormat.format(new Date(time));
        String timePart = timeFormat.format(new Date(time));

        String url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/configManager.cgi?action=setCurrentTime&time=" + datePart + "%20" + timePart;

        sendCommandByOkhttp(url);
    }

    long getCameraTime() {
        long time = 0;

        // Blocks the calling thread while the request runs. It returns 0 when the request throws
        // IOException or the reply has no CameraTime tag.
        String cameraTimeBom = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/GetCameraTime?_=1539598764876";

        try {
            time = getDataByOkhttp(cameraTimeBom);
            Debug.d("response = " + time);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return time;
    }

    private long getDataByOkhttp(String url) throws IOException {
        long time = 0;
        // A new client with 5 s connect and read timeouts is built on each call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        String authorization = Credentials.basic("admin", "YOUR_PASSWORD");

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", authorization)
                .build();

        String body = null;
        Response response = client.newCall(request).execute();
        body = response.body().string();
        Debug.e("body = " + body);
        // Long.valueOf needs the tag text to be a plain decimal number.
        String tagCameraTime = PullXmlParseUtil.parseStringXmlByTag(body, "CameraTime", 1);
        if (tagCameraTime == null) {
            return 0;
        }
        time = Long.valueOf(tagCameraTime);
        return time;
    }

    /**
     * Holds the newest on-screen text URL and sends it with GET from its own loop every 1.1
     * seconds. isNotNull records that setUrl was called during a send, so the loop sends once more
     * instead of going idle.
     */
    private class MySendTextHttpThreadByPost extends Thread {
        private volatile boolean isReadySend = true;
        private volatile boolean isNotNull;
        private Map<String, String> mapValues;
        private volatile String url;
        private Map<String, String> mapHead = new HashMap<>();
        private boolean isStop;

        MySendTextHttpThreadByPost() {
            String authorization = Credentials.basic("admin", "YOUR_PASSWORD");
            mapHead.put("Authorization", authorization);
        }

        public String getUrl() {
            return url;
        }

        /**
         * Re-arms sending even when the URL is unchanged, so the next cycle sends it again.
         */
        void setUrl(String url) {
            this.url = url;
            isReadySend = true;
            isNotNull = true;
        }

        public void release() {
            isStop = true;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            while (!isStop) {
                if (isReadySend && url != null) {
                    // Cleared before the request, so a setUrl that lands while the request runs
                    // leaves it true and keeps isReadySend set for the next cycle.
                    isNotNull = false;
                    try {

                        String result = httpHelper.Get(url, mapHead);

                        // At most three GETs per cycle: the first, then up to two more with no
                        // pause while the result stays null.
                        int count = 1;
                        while (result == null) {
                            count++;
                            Debug.e("第" + count + "次执行字符叠加Cgi的url: " + url);
                            result = httpHelper.Get(url, mapHead);
                            if (count >= 3) {
                                break;

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 发送期间没有新的url时才停止发送
                    if (!isNotNull) {
                        isReadySend = false;
                    }
                }
                ThreadUtil.sleep(1100);

            }
        }
    }

    /**
     * Keyed tasks run one at a time in insertion order. keyList keeps the order and runnableMap
     * holds the tasks, and a key stays registered until its task finishes, so a duplicate added
     * while the task waits or runs is ignored.
     */
    private class MyHttpThread extends Thread {
        private Map<String, Runnable> runnableMap = new HashMap<>();
        private List<String> keyList = new ArrayList<>();

        synchronized void addRunnable(Runnable runnable, String key) {
            if (!runnableMap.containsKey(key)) {
                runnableMap.put(key, runnable);
                keyList.add(key);
            }
        }

        @Override
        public void run() {
            super.run();
            while (!isStop) {
                try {
                    String key = null;
                    Runnable runnable = null;
                    // Only the lookup and the removal hold the lock. The task itself runs
                    // unlocked, so it can add further tasks without blocking.
                    synchronized (this) {
                        if (runnableMap.size() != 0) {
                            key = keyList.get(0);
                            runnable = runnableMap.get(key);
                        }
                    }
                    if (key != null) {
                        if (runnable != null) {
                            runnable.run();
                        }
                        synchronized (this) {
                            runnableMap.remove(key);
                            keyList.remove(0);
                        }
                    }
                    // The 100 ms pause after each pass limits the worker to about ten tasks per
                    // second, plus the time the tasks take to run.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
