/*
 * Wraps a native device-control API loaded at construction and exposes it as one facade for
 * version queries, Ethernet and mobile network settings, storage paths, backlight, system time,
 * GPIO, serial ports, watchdog, screen and status bar control, app install and system update,
 * power control and HDMI input status. Nearly every method forwards its arguments unchanged to the
 * single ImplusApi instance held for the object's life. The exceptions translate library types
 * into this package's AddrInfo and SerialPort, or fill in default arguments. Instances come from
 * create, which fails at once if the library cannot be loaded, so later calls use the held API
 * without a null check.
 */
package com.calnetec.toolkit;

import android.content.Context;
import android.graphics.Bitmap;

import com.implus.api.ImplusApi;
import com.implus.api.NativeLib;

import java.util.Date;

public final class Calnetec {

    /**
     * The one native API handle that every method forwards to; it is final and checked non-null in
     * the constructor.
     */
    private final ImplusApi mImplusApi;


    /**
     * Package-private, so outside callers go through create. NativeLib.load is called with a null
     * second argument, and a null result becomes a NullPointerException here rather than at the
     * first forwarded call.
     */
    Calnetec(Context context) {
        mImplusApi = NativeLib.load(context, null);
        if (null == mImplusApi) {
            throw new NullPointerException("Cannot load manager");
        }
    }


    /**
     * Factory for callers outside the package; each call runs NativeLib.load again through the
     * constructor and throws the same NullPointerException on failure.
     */
    public static Calnetec create(Context context) {
        return new Calnetec(context);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      通用控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 获取API版本号
     */
    public String getApiVersion() {
        return mImplusApi.getApiVersion();
    }


    /**
     * 获取系统版本号
     */
    public String getSystemVersion() {
        return mImplusApi.getSystemVersion();
    }


    /**
     * 获取内核版本号
     */
    public String getKernelVersion() {
        return mImplusApi.getKernelVersion();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      网络控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 读取以太网接口启用状态
     *
     * @return true: 启用，false: 禁用
     */
    public boolean getEthEnable() {
        return mImplusApi.getEthEnable();
    }


    /**
     * 设置以太网接口启用状态
     *
     * @param enabled true: 启用，false: 禁用
     */
    public void setEthEnable(boolean enabled) {
        mImplusApi.setEthEnable(enabled);
    }


    /**
     * 获取以太网接口MAC地址
     */
    public String getEthMac() {
        return mImplusApi.getEthMac();
    }


    /**
     * 读取以太网接口地址信息
     */
    public AddrInfo getEthAddrInfo() {
        // The library's address record is copied into this package's AddrInfo; a null record stays
        // null.
        return convertAddrInfo(mImplusApi.getEthAddrInfo());
    }


    /**
     * 设置以太网接口网络信息为静态IP地址
     *
     * @param ipAddr    - 静态IP地址
     * @param netmask   - 子网掩码
     * @param gateway   - 网关地址
     * @param dns       - DNS地址
     */
    public void setEthIpAddress(String ipAddr, String netmask, String gateway, String dns) {
        // Only one DNS server can be given here, because the library call's fifth argument is
        // always passed as null by this wrapper.
        mImplusApi.setEthIpAddress(ipAddr, netmask, gateway, dns, null);
    }


    /**
     * 设置以太网接口网络信息为DHCP方式
     */
    public void setEthDhcpMode() {
        mImplusApi.setEthDhcpMode();
    }


    /**
     * 获取移动网络接口地址信息
     */
    public AddrInfo getMobileAddrInfo() {
        // Uses the same conversion as getEthAddrInfo, so the mobile result has the same null and
        // mode behaviour.
        return convertAddrInfo(mImplusApi.getMobileAddrInfo());
    }


    /**
     * Copies a library address record field by field, and returns null for null input so callers
     * can tell no info apart from an empty record.
     */
    private static AddrInfo convertAddrInfo(com.implus.api.AddrInfo info) {
        if (null == info) {
            return null;
        }

        AddrInfo ai = new AddrInfo();

        // Library mode 0 maps to DHCP and 1 to STATIC. Any other value is passed straight to
        // setIpMode, which throws IllegalArgumentException, so a mode of 2, for example, makes
        // getEthAddrInfo throw instead of returning.
        ai.setIpMode(0 == info.getIpMode() ? AddrInfo.DHCP : (1 == info.getIpMode() ? AddrInfo.STATIC : info.getIpMode()));
        ai.setIpAddress(info.getIpAddress());
        ai.setNetmask(info.getNetmask());
        ai.setGateway(info.getGateway());
        // Only the library's first DNS entry is kept, because AddrInfo has a single DNS field.
        ai.setDns(info.getDns1());

        return ai;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      存储器控制                                            //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 获取内部存储器路径
     */
    public String getInternalStoragePath() {
        return mImplusApi.getInternalStoragePath();
    }


    /**
     * 获取内置存储卡路径
     */
    public String getStorageCardPath() {
        return mImplusApi.getStorageCardPath();
    }


    /**
     * 获取USB存储器路径
     */
    public String getUsbStoragePath() {
        return mImplusApi.getUsbStoragePath();
    }


    /**
     * 获取系统内存容量
     */
    public long getSystemMemory() {
        return mImplusApi.getSystemMemory();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      显示控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 控制LCD背光
     *
     * @param on - true:开启,false:关闭
     */
    public void setLcdBackLight(boolean on) {
        mImplusApi.setLcdBackLight(on);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      系统时间                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 设置系统时间
     *
     * @param ts - ms 1970到现在的毫秒数
     */
    public void setSystemTime(long ts) {
        // The value is milliseconds since the 1970 epoch and is forwarded as is.
        mImplusApi.setSystemTime(ts);
    }


    public void setSystemTime(Date d) {
        // Converts the Date with getTime to the same epoch milliseconds the long overload takes; a
        // null Date throws NullPointerException here.
        mImplusApi.setSystemTime(d.getTime());
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      硬件控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 启用GPIO接口
     *
     * @param num - GPIO编号
     * @return true: 启用成功，false: 启用失败
     */
    public boolean gpioEnable(int num) {
        // Returns the library's success flag unchanged; the direction and level methods below take
        // the same pin number.
        return mImplusApi.gpioEnable(num);
    }


    /**
     * 设置GPIO接口方向为输入
     *
     * @param num - GPIO编号
     */
    public void setGpioInputMode(int num) {
        mImplusApi.setGpioInputMode(num);
    }


    /**
     * 设置GPIO接口方向为输出
     *
     * @param num - GPIO编号
     */
    public void setGpioOutputMode(int num) {
        mImplusApi.setGpioOutputMode(num);
    }


    /**
     * 读取GPIO电平
     *
     * @param num - GPIO编号
     * @return 电平高低
     */
    public int getGpioValue(int num) {
        return mImplusApi.getGpioValue(num);
    }


    /**
     * 设置指定GPIO接口的电平
     *
     * @param num - GPIO编号
     * @param val - 电平高低
     */
    public void setGpioValue(int num, int val) {
        mImplusApi.setGpioValue(num, val);
    }


    /**
     * 打开串行口
     *
     * @param dev           - 设备文件
     * @param baudRate      - 波特率
     * @param dataBits      - 数据位长度
     * @param parityMode    - 校验模式
     * @param stopBits      - 停止位长度
     * @param opts          - 选项
     * @return null-打开串口失败  非null-成功打开串口
     */
    public SerialPort openSerialPort(String dev, int baudRate, int dataBits, int parityMode, int stopBits, int opts) {
        // Opens the port through the library and wraps it. A null from the library is returned as
        // null instead of an empty wrapper, so callers must null-check.
        final com.implus.api.SerialPort serialPort = mImplusApi.openSerialPort(dev, baudRate, dataBits, parityMode, stopBits, opts);

        if (null == serialPort) {
            return null;
        }
        else {
            return new SerialPort(serialPort);
        }
    }

    public SerialPort openSerialPort(String dev, int baudRate) {
        // Shorthand with 8 data bits, parity mode 0, 1 stop bit and option 0; e.g.
        // openSerialPort(dev, 9600) equals openSerialPort(dev, 9600, 8, 0, 1, 0).
        return openSerialPort(dev, baudRate, 8, 0, 1, 0);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      看门狗                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 启用系统看门狗
     */
    public boolean watchDogEnable() {
        // Each of the three watchdog calls returns the library's boolean result unchanged, with no
        // check here.
        return mImplusApi.watchDogEnable();
    }


    /**
     * 禁用系统看门狗
     */
    public boolean watchDogDisable() {
        return mImplusApi.watchDogDisable();
    }


    /**
     * 看门狗喂狗
     */
    public boolean watchDogFeed() {
        return mImplusApi.watchDogFeed();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      桌面控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 截取屏幕内容
     *
     * @return 成功返回Bitmap, 失败返回null
     */
    public Bitmap screenCapture() {
        // Returns the library's Bitmap directly; as its doc comment states, null means the capture
        // failed.
        return mImplusApi.screenCapture();
    }


    /**
     * 截取屏幕内容并保存到文件
     *
     * @param path 保存文件路径
     */
    public void screenCapture(String path) {
        // Overload that leaves writing the file to the library and reports no result.
        mImplusApi.screenCapture(path);
    }


    /**
     * 读取系统密度
     */
    public int getDisplayDensity() {
        return mImplusApi.getDisplayDensity();
    }


    /**
     * 设置系统密度
     *
     * @param density - 密度值
     */
    public void setDisplayDensity(int density) {
        mImplusApi.setDisplayDensity(density);
    }


    /**
     * 显示状态栏
     */
    public void showNavigationBar() {
        mImplusApi.showNavigationBar();
    }


    /**
     * 隐藏状态栏
     */
    public void hideNavigationBar() {
        mImplusApi.hideNavigationBar();
    }


    /**
     * 设置状态栏滑动显示
     */
    public void navigationBarSlideShow(boolean slideShow) {
        // This method and navigationBarMaxIdle forward to library methods named statusbar...,
        // despite the navigationBar names used here.
        mImplusApi.statusbarSlideShow(slideShow);
    }


    /**
     * 设置状态栏自动消失时间
     */
    public void navigationBarMaxIdle(int seconds) {
        // The seconds value is forwarded unchanged to statusbarMaxIdle.
        mImplusApi.statusbarMaxIdle(seconds);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      系统维护                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 安装应用程序
     *
     * @param path - 应用程序文件路径
     */
    public void installApplication(String path) {
        mImplusApi.installApplication(path);
    }


    /**
     * 卸载应用程序
     *
     * @param pkgName - 包名
     */
    public void uninstallApplication(String pkgName) {
        // Always passes false as the library's second argument; callers cannot set it.
        mImplusApi.uninstallApplication(pkgName, false);
    }


    /**
     * 更新系统
     *
     * @param path - 固件文件路径
     */
    public void updateSystem(String path) {
        mImplusApi.updateSystem(path);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      系统控制                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 硬关机
     */
    public void hardShutdown() {
        mImplusApi.hardShutdown();
    }


    /**
     * 软复位
     */
    public void softReboot() {
        mImplusApi.softReboot();
    }


    /**
     * 硬复位
     */
    public void hardReboot() {
        mImplusApi.hardReboot();
    }


    /**
     * 设置闹钟开机
     */
    public void alarmPoweron(int seconds) {
        mImplusApi.alarmPoweron(seconds);
    }


    /**
     * 使用超级用户权限执行命令
     *
     * @param cmd - 执行的命令
     */
    public void suExec(String cmd) {
        // The command string goes to the library's suExec unchanged, and no result or exit status
        // is returned.
        mImplusApi.suExec(cmd);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                      HDMI输入                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public int getHdmiinStatus() {
        // Returns the library's raw integer codes for HDMI input status and resolution without
        // mapping them.
        return mImplusApi.getHdmiinStatus();
    }

    public int getHdmiinResolution() {
        return mImplusApi.getHdmiinResolution();
    }

}
