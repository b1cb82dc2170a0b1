/*
 * Static helpers for the robot app. They derive device-family names and numeric codes from the
 * Wi-Fi SSID held in AppEngin, fetch the device serial number, and dump device info or logcat
 * output. They also keep the pad's own IP in Constants.PadIp and check other IPs against it. The
 * IP helpers share mLastCheckIpTime, which limits background refreshes after a mismatch to one per
 * 30 seconds. The other methods read global state from AppEngin or the platform and do not call
 * each other.
 */
package com.alratia.robot.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alratia.T100.datas.GatorCablelInfoLiveData;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.common.AppEngin;
import com.alratia.robot.common.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class AppUtils {

    /**
     * Writes a timestamp line, then one "name = value" line for each field declared on Build, read
     * by reflection. Any exception stops the loop, but lines already written stay in the writer.
     */
    public static void collectDeviceInfo(PrintWriter sb) {
        String LINE_SEP = System.getProperty("line.separator");

        // The kk pattern gives the hour as 1–24.
        sb.append("日志时间:" + DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        sb.append(LINE_SEP);
        try {

            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                // Passing null to get works because Build's fields are static.
                sb.append(field.getName() + " = " + field.get(null).toString() + LINE_SEP);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks substrings in order, so "DolphinX_01" gives 7 and "Dolphin300_A" gives 6, while null
     * or any other SSID gives 4.
     */
    public static int getLjBySSID(String ssid) {
        if (ssid == null) return 4;
        if (ssid.contains("Dolphin300")) {
            return 6;
        }
        if (ssid.contains("DolphinX")) {
            return 7;
        }
        return 4;


    }

    public static boolean getIsWuShua() {
        return AppEngin.isM2Crawler == 8 | AppEngin.isM2Crawler == 10;
    }

    /**
     * Matches AppEngin.mSSID, not the ssid argument, against substrings in order and returns the
     * first hit. The Dolpx and DRUM families also clear the wire-put-operator flag in preferences.
     * With no SSID match, the name comes from isWirePutMiss, then from isCable3000.
     */
    public static String getDevName(String ssid) {
        if (AppEngin.mSSID != null && (AppEngin.mSSID.contains("DolphinX"))) {
            return "DolphinX";
        }

        if (AppEngin.mSSID != null && AppEngin.mSSID.contains("Dolphin300")) {
            return "Dolphin2_300M";
        }

        if (AppEngin.mSSID != null && AppEngin.mSSID.contains("Dolpx2")) {
            SharePreferenceUtils.setIsNeedWireputOperator(false);
            return "Dolpx2";
        }

        if (AppEngin.mSSID != null && AppEngin.mSSID.contains("Dolpx2_Bx")) {
            SharePreferenceUtils.setIsNeedWireputOperator(false);
            return "Dolpx2_Bx";
        }

        if (AppEngin.mSSID != null && AppEngin.mSSID.contains("Dolpx5")) {
            SharePreferenceUtils.setIsNeedWireputOperator(false);
            return "Dolpx5";
        }

        if (AppEngin.mSSID != null && AppEngin.mSSID.contains("DRUM_")) {
            SharePreferenceUtils.setIsNeedWireputOperator(false);
            if (AppEngin.mSSID.contains("_")) {
                // Cuts the SSID at its last underscore, so "DRUM_E_12" gives "DRUM_E".
                return AppEngin.mSSID.substring(0, AppEngin.mSSID.lastIndexOf("_")); // 比如 DRUM_E
            }
            return "DRUM";
        }

        if (AppEngin.isWirePutMiss) {
            return "Dolphin2_加强版";
        }

        return  AppEngin.isCable3000 == 0 ? "Dolphin2_钣金版" : "Dolphin2_轻量版";
    }

    // 获取序列号
    public static String setSerialNumber(Activity context) {
        try {
            // Covers API 27 and above; older releases read the ro.serialno system property by
            // reflection instead.
            if (Build.VERSION.SDK_INT > 26) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The request is asynchronous and its answer arrives in the activity's
                    // permission callback with code 512, so this call returns a no-permission text
                    // rather than waiting.
                    ActivityCompat.requestPermissions(
                            context,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS},
                            512
                    );
                    return "没有权限";
                }
                return Build.getSerial();
            } else {
                // 低版本通过系统属性获取序列号
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                return (String) (get.invoke(c, "ro.serialno"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("doAfterContentView", "获取设备序列号失败" + e.toString());
        }
        // Reached only after an exception was caught.
        return null;
    }

    /**
     * Time of the last pad IP lookup; the IP is looked up again at most every 30 seconds.
     * 上次获取pad IP的时间，最多每30秒重新获取一次
     */
    private static long mLastCheckIpTime;

    /**
     * Returns at once. The Wi-Fi IP is stored in Constants.PadIp later, on the executor, so
     * callers see the old value until that task runs.
     */
    public static void getPadIp() {
        // 以太网设备不通过WiFi获取IP
        if (EthernetPreferUtil.isManagedEthernetDevice()) {
            return;
        }
        android.util.Log.d("TestGetIP", "getPadIp: 000----------");
        // Stamped when the lookup is requested, so the 30-second limit counts from the request,
        // not from its result.
        mLastCheckIpTime = System.currentTimeMillis();
        BaseApplication.MAIN_EXECUTOR.execute(() -> Constants.PadIp = InternetUtil.getWifiIp(BaseApplication.context()));
    }

    /**
     * Checks whether the given IP is the pad's IP.
     * 判断给定IP是否为pad的IP
     *
     * @param ip
     * @return true if it matches the pad IP
     */
    public static boolean checkIpAuthor(String ip) {
        // The refresh is asynchronous, so the comparison below still uses the current, possibly
        // empty, value.
        if (TextUtils.isEmpty(Constants.PadIp)) {
            android.util.Log.d("TestGetIP", "getPadIp: 111----------");
            getPadIp();
        }
        if (TextUtils.isEmpty(ip)) return false;
        if (Constants.PadIp != null && Constants.PadIp.equals(ip)) {
            return true;
        }else {
            // With the last lookup at 0 s, a mismatch at 10 s triggers nothing, while one at 31 s
            // starts a new lookup.
            if (System.currentTimeMillis() - mLastCheckIpTime >= 30 * 1000) {
                android.util.Log.d("TestGetIP", "getPadIp: 222----------");
                getPadIp();
            }
            return false;
        }
    }


    public static boolean checkIpAuthor(int ipLastNum) {
        if (TextUtils.isEmpty(Constants.PadIp)) {
            android.util.Log.d("TestGetIP", "getPadIp: 333----------");
            getPadIp();
        }
        if (Constants.PadIp != null && Constants.PadIp.endsWith(ipLastNum + "")) {
            return true;
        }else {
            if (System.currentTimeMillis() - mLastCheckIpTime >= 30 * 1000) {
                android.util.Log.d("TestGetIP", "getPadIp: 444----------");
                getPadIp();
            }
            return false;
        }
    }


    //将日志写入文件
    public static void writeLogcatToFile(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // logcat -d dumps the current buffer and exits, so the read loop stops at the end of
            // that output.
            Process process = Runtime.getRuntime().exec("logcat -d"); // 读取所有日志
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The file is opened without append, so an existing file is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
            }

            writer.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否支持400w相机，以下平板型号不支持
     */
    public static boolean isSupport400wPixel() {
        android.util.Log.d("PadModel", "isSupport400wPixel: " + Build.MODEL);
        // The first model must match exactly; the others match as substrings.
        if (Build.MODEL.equals("BAH4-W39")) return false;
        if (Build.MODEL.contains("BAH4-W09")) return false;
        if (Build.MODEL.contains("SM-X21")) return false;
        if (Build.MODEL.contains("BAH4-W29")) return false;
        return true;
    }


    /**
     * check support AutoWireTake
     */
    public static boolean isSupportAutoWireTake() {
        // True only when the cable reports online and the SSID is not a DRUM_E one.
        return GatorCablelInfoLiveData.Companion.getInstance().getValue().getCableOnline()&& !AppEngin.mSSID.contains("DRUM_E");
    }


    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Needs both foreground importance and a process named after the package; a null
            // process list gives false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
