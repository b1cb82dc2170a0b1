/*
 * Adapts PtzImpl calls to the CGI helper and turns its boolean results into 0 for success and -1
 * for failure. Zoom, focus, stop and time calls wait for the CGI result on the caller's thread.
 * Preset and OSD calls are queued on one lazily started background thread and return 0 at once.
 * setOsd skips content equal to the last content the device accepted, and release stops the thread
 * and forgets that content.
 */
package com.alratia.robot.helpers.ptzHelper;

import android.util.Log;

import com.alratia.cjy.JyCgiHelper;
import com.alratia.robot.model.osdRoom.OsdText;
import com.alratia.robot.utils.MyThread;
import com.google.gson.Gson;

import java.util.List;

/**
 * JY PTZ 控制：通过 JyCgiHelper 的 CGI 接口下发云台、OSD 与时间命令
 */
public class JyPtzHelper implements PtzImpl {

    private static final String TAG = "JyPtzHelper";

    private final JyCgiHelper jyCgiHelper = JyCgiHelper.Companion.getInstance();

    private MyThread osdThread;
    /**
     * Written on the background thread after a successful OSD call and read by callers, hence
     * volatile.
     */
    private volatile String lastOsdJson;
    private final Gson gson = new Gson();

    private JyPtzHelper() {
    }


    @Override
    public int init() {
        return 0;
    }

    @Override
    public int quit() {
        release();
        return 0;
    }

    @Override
    public int zoomIn() {
        return jyCgiHelper.zoomIn() ? 0 : -1;
    }

    @Override
    public int zoomOut() {
        return jyCgiHelper.zoomOut() ? 0 : -1;
    }

    @Override
    public int focusNear() {
        return jyCgiHelper.focusNear() ? 0 : -1;
    }

    @Override
    public int focusFar() {
        return jyCgiHelper.focusFar() ? 0 : -1;
    }

    @Override
    public int ptzAutoFocus() {
        return jyCgiHelper.autoFocus() ? 0 : -1;
    }

    @Override
    public int ptzStop() {
        return jyCgiHelper.stop() ? 0 : -1;
    }

    @Override
    public int ptzPresetCall(int num) {
        // The 0 returned below means only that the preset call was queued; a failure shows up only
        // in the log.
        ensureOsdThread();
        osdThread.addRunnable(() -> {
            boolean ok = jyCgiHelper.invokePreset(num);
            if (!ok) {
                Log.e(TAG, "ptzPresetCall CGI failed: " + num);
            }
        });
        return 0;
    }


    @Override
    public int setOsd(List<OsdText> focusTexts, OsdText zoomText, OsdText timeText, String focus) {
        // 内容与上次成功下发的相同时不再重复下发
        String signature = gson.toJson(focusTexts) + " " + gson.toJson(zoomText) + " " + gson.toJson(timeText) + " " + focus;
        // The signature includes zoomText and focus, which the CGI call below does not receive, so
        // a change in them alone still sends the OSD again.
        if (signature.equals(lastOsdJson)) {
            return 0;
        }
        ensureOsdThread();
        osdThread.addRunnable(() -> {
            boolean ok = jyCgiHelper.setOsd(focusTexts, timeText);
            if (ok) {
                // Stored only on success, so a failed update is sent again on the next call, and
                // so is an identical call made while the first is still queued.
                lastOsdJson = signature;
            } else {
                Log.e(TAG, "setOsd CGI failed");
            }
        });
        return 0;
    }


    @Override
    public int setTime(long currentTime, boolean force) {
        boolean success = jyCgiHelper.setDateTime(currentTime, force);
        return success ? 0 : -1;
    }


    public String getVideoParam() {
        logPending("getVideoParam");
        return null;
    }

    public int setVideoParam(String jsonParam) {
        logPending("setVideoParam");
        return 0;
    }

    public void setBaipingheng(int mode, int rGain, int bGain) {
        logPending("setBaipingheng");
    }

    @Override
    public int connIn(String ip, int port, String username, String password) {
        return 0;
    }

    @Override
    public int connOut() {
        return 0;
    }

    @Override
    public int getConnStatus() {
        return 0;
    }

    public void release() {
        if (osdThread != null) {
            osdThread.release();
            osdThread = null;
        }
        lastOsdJson = null;
    }

    private void ensureOsdThread() {
        if (osdThread == null) {
            osdThread = new MyThread(50);
            osdThread.setName("jy-cgi-osd");
            osdThread.start();
        }
    }

    private void logPending(String op) {
        Log.w(TAG, op + " CGI interface pending, ignored");
    }

    public static JyPtzHelper getInstance() {
        return INSTANCE.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance once without explicit locking.
     */
    private static class INSTANCE {
        private static final JyPtzHelper instance = new JyPtzHelper();
    }
}
