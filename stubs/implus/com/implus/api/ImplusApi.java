// Stand-in for the vendor board SDK's com.implus.api.ImplusApi (see NativeLib): the board functions the
// app's Calnetec front end calls.
package com.implus.api;

import android.graphics.Bitmap;

public interface ImplusApi {
    String getApiVersion();

    String getSystemVersion();

    String getKernelVersion();

    boolean getEthEnable();

    void setEthEnable(boolean enabled);

    String getEthMac();

    AddrInfo getEthAddrInfo();

    void setEthIpAddress(String ipAddr, String netmask, String gateway, String dns1, String dns2);

    void setEthDhcpMode();

    AddrInfo getMobileAddrInfo();

    String getInternalStoragePath();

    String getStorageCardPath();

    String getUsbStoragePath();

    long getSystemMemory();

    void setLcdBackLight(boolean on);

    void setSystemTime(long timestamp);

    boolean gpioEnable(int num);

    void setGpioInputMode(int num);

    void setGpioOutputMode(int num);

    int getGpioValue(int num);

    void setGpioValue(int num, int value);

    SerialPort openSerialPort(String dev, int baudRate, int dataBits, int parityMode, int stopBits, int opts);

    boolean watchDogEnable();

    boolean watchDogDisable();

    boolean watchDogFeed();

    Bitmap screenCapture();

    void screenCapture(String path);

    int getDisplayDensity();

    void setDisplayDensity(int density);

    void showNavigationBar();

    void hideNavigationBar();

    void statusbarSlideShow(boolean slideShow);

    void statusbarMaxIdle(int seconds);

    void installApplication(String path);

    void uninstallApplication(String pkgName, boolean keepData);

    void updateSystem(String path);

    void hardShutdown();

    void softReboot();

    void hardReboot();

    void alarmPoweron(int seconds);

    void suExec(String cmd);

    int getHdmiinStatus();

    int getHdmiinResolution();
}
