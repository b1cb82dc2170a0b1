package com.alratia.robot.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager 的简单封装：扫描、扫描结果、当前 SSID（不带引号）及连接状态。
 */
public class WifiAdmin {
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;

    public WifiAdmin(Context context) {
        Context app = context.getApplicationContext();
        mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<>() : results;
    }

    public String getSSID() {
        android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    public boolean isWifiConnected() {
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public boolean isWifiConnect(String ssid) {
        return ssid != null && ssid.equals(getSSID()) && isWifiConnected();
    }
}
