/*
 * One scanned device Wi-Fi network. Its two int fields default to 0 until set.
 */
package com.alratia.robot.model;

/**
 * 扫描到的设备 Wi-Fi：SSID、连接状态（1 已连接）、信号强度（0..99）。
 */
public class WifiInfo {
    private String ssid;
    private int connectState;
    /**
     * Nothing here clamps this value, so the documented 0..99 range depends on the code that sets
     * it.
     */
    private int wifiPower;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public int getConnectState() { return connectState; }
    public void setConnectState(int connectState) { this.connectState = connectState; }
    public int getWifiPower() { return wifiPower; }
    public void setWifiPower(int wifiPower) { this.wifiPower = wifiPower; }
}
