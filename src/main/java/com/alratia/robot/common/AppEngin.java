/*
 * Process-wide device and session state held in public static fields that other classes read and
 * write directly, with no locking. ActivityManager resets the registration flag, UID, UID-request
 * flag, remaining time and crawler version on exit and restart.
 */
package com.alratia.robot.common;

import com.alratia.T100.control.helper.ControlArgs;
import com.alratia.robot.model.DevInfo;
import com.alratia.robot.model.device_bean.CableCarInfo;
import com.alratia.robot.model.device_bean.CrawlerInfo;

public class AppEngin {
    /**
     * Created eagerly, while the crawler and cable-car info stay null until something assigns
     * them, so readers must check for null.
     */
    public static DevInfo DEV_INFO = new DevInfo();
    public static CrawlerInfo DEV_CRAWLER_INFO = null;
    public static CableCarInfo DEV_CABLE_INFO = null;
    public static long GPS_TIME = 0;//最近一次的gps时间
    public static String DEV_REGISTER_MESSAGE = "";
    public static boolean DEV_IS_REGISTER = true;
    public static boolean SHOW_REGEST_BTN = false;
    public static String DEV_UID = null;
    public static final String BaseTag = "BmwL2_";
    public static boolean mIsAuthor = true;
    public static boolean mIsOnresume = false;
    public static boolean isWirePutMiss = true;//线长是否丢失
    public static boolean HH_IS_500w = false;//火花遥控器是否是500W
    public static boolean HH_CAN_CHANGE_CONTRANST = false;//火花是否可以修改焊缝补偿
    public static String driveVersion = "0.0";//驱动板升级版本
    /**
     * Default 4 matches ConstantArgs.REMOTE_DEVICE_IS_L1, as does isM2Crawler below.
     */
    public static int carKind = 4;
    public static int mIsActivity;
    public static int isCrawlerSpeedModelMore = 0;
    public static int isM2Crawler = 4;//小车型号 履带，轨道，L2笼车的区分
    public static boolean isPtzOnLine = false;//小车是否携带云台
    public static boolean isLiftOnline = false;//笼车电梯是否就绪
    public static int isCable3000 = 1;//小车与笼车链接，不为0是代表设备在线
    public static boolean CLICK_GET_UID = false;
    public static int DEV_LEFT_TIME = 0;
    public static boolean isOpenLowSpeedModel = false;//是否开启了低速模式
    public static String mSSID = "";//wifi名称
    public static int VIDEO_WIDTH = 1920;//视频宽
    public static int VIDEO_HEIGHT = 1080;//视频高
    public static float DEV_CRAWLER_VERSION = 0;//驱动板升级版本
    public static float mJimiSum = 0.0f;//x轴累计搜索距离
    /**
     * Read from ControlArgs once, when this class is first loaded.
     */
    public static int mCluthSwitchCur = ControlArgs.Companion.getClutch_He();
    public static long mLastRegisteTime = 0;

}
