/*
 * Scans for nearby Wi-Fi networks whose SSID contains one of four fixed markers. It turns each
 * match into a WifiInfo with its connect state and a 0–99 signal value. That value can then be
 * mapped to a signal icon or a quality label.
 */
package com.alratia.robot.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alratia.R;
import com.alratia.robot.helpers.WifiAdmin;
import com.alratia.robot.model.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiStatusUtil {

    /**
     * Scans once, then rescans with a short pause while the result is empty, up to 30 more scans.
     * The last result is returned even if it is still empty.
     */
    public static List<WifiInfo> getDolphinDeviceList(WifiAdmin wifiAdmin) {
        int i = 0;
        List<WifiInfo> wifiInfos = getDeviceWifiList(wifiAdmin);
        do {
            if (wifiInfos == null || wifiInfos.size() == 0) {
                wifiInfos = getDeviceWifiList(wifiAdmin);
                i++;
                ThreadUtil.sleep(5L);
            } else {
                return wifiInfos;
            }
        } while (i < 30);
        return wifiInfos;
    }

    private static List<WifiInfo> getDeviceWifiList(WifiAdmin wifiAdmin) {
        List<WifiInfo> wifiInfos = new ArrayList<>();
        wifiAdmin.startScan();
        List<ScanResult> scanResultList = wifiAdmin.getWifiList();
        List<String> ssidList = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            String ssid = scanResult.SSID;
            if (ssid != null) {
                // Quotes are stripped before filtering and deduplication, so a quoted and an
                // unquoted form of one name count only once.
                ssid = ssid.replaceAll("\"", "");
            }
            if (!TextUtils.isEmpty(ssid) && (ssid.contains("Dolphin") || ssid.contains("Dolpx") || ssid.contains("DRUM_") || ssid.contains("DRC")) && !ssidList.contains(ssid)) {
                ssidList.add(ssid);
                WifiInfo wifiInfo = new WifiInfo();
                wifiInfo.setSsid(ssid);
                // The state is 1 only when this SSID equals the adapter's current SSID and that
                // network reports connected; otherwise it is 0.
                if (ssid.equals(wifiAdmin.getSSID()) && wifiAdmin.isWifiConnect(wifiAdmin.getSSID())) {
                    wifiInfo.setConnectState(1);
                } else {
                    wifiInfo.setConnectState(0);
                }
                // With 100 levels the result runs 0–99, the scale both mapping methods below take.
                wifiInfo.setWifiPower(WifiManager.calculateSignalLevel(scanResult.level, 100));
                wifiInfos.add(wifiInfo);
            }
        }
        return wifiInfos;
    }

    /**
     * For example, 60 is below 75 but reaches 50, so it gets the 3-bar icon; anything under 25
     * gets the fallback.
     */
    public static int getWifiStatusImgID(int wifiState) {
        if (wifiState >= 75) {
            return R.mipmap.signal_wifi_4_bar;
        }
        if (wifiState >= 50) {
            return R.mipmap.signal_wifi_3_bar;
        }
        if (wifiState >= 25) {
            return R.mipmap.signal_wifi_1_bar;
        }
        return R.mipmap.signal_wifi_statusba;
    }

    /**
     * Bands are 20 wide: 45 gives average, and 19 gives veryBad.
     */
    public static int getWifiStatusStrID(int wifiState) {
        if (wifiState >= 80) {
            return R.string.excellent;
        }
        if (wifiState >= 60) {
            return R.string.good;
        }
        if (wifiState >= 40) {
            return R.string.average;
        }
        if (wifiState >= 20) {
            return R.string.bad;
        }
        return R.string.veryBad;
    }

}
