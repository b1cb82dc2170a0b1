/*
 * Keeps the app's persistent settings in the SharedPreferences object that
 * BaseApplication.getSharedPreferences() returns, through static getter and setter pairs. Each
 * pair shares one key constant, and each getter supplies a fixed default for when nothing has been
 * stored yet. Most setters write with commit(), but some use apply(); both update the in-memory
 * map at once, so a getter called right after a setter sees the new value. A few methods go beyond
 * plain storage: the record-format and RTSP player-engine methods clamp values to known codes. The
 * laser-distance and PTZ-contrast methods choose a key or a default from live camera, crawler or
 * device state.
 */
package com.alratia.robot.utils;

import com.alratia.R;
import com.alratia.T100.datas.T100CrawlInfoLiveData;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.common.AppEngin;
import com.alratia.robot.model.CameraInfoLiveData;

import java.util.TimeZone;

public class SharePreferenceUtils {
    /**
     * Player-engine codes stored under KEY_RTSP_PLAYER_ENGINE. isKnownRtspPlayerEngine accepts
     * only these two values, so any other integer, for example 1, is treated as PLAYER_ENGINE_EASY
     * on both write and read.
     */
    public static final int PLAYER_ENGINE_GARNELIO = 0;
    public static final int PLAYER_ENGINE_EASY = 2;
    /**
     * Record-format codes used only inside this class. Callers pass raw ints to
     * setRecordFileFormat and get back 0 or 1 from getRecordFileFormat.
     */
    private static final int RECORD_FILE_FORMAT_MP4 = 0;
    private static final int RECORD_FILE_FORMAT_AVI = 1;
    private static final String KEY_IS_DISPLAY_CRAWLER_SPEED = "SharePreferenceUtilsKEY_IS_DISPLAY_CRAWLER_SPEEDHmx2ForNsp3ct";

    private static final String KEY_CHOOSE_DEFAULT_FILENAME_MODEL = "SharePreferenceUtils.KEY_CHOOSE_DEFAULT_FILENAME_MODELHmx2ForNsp3ct";

    private static final String KEY_ETHERNET_BINDING_ENABLED = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_ETHERNET_BINDING_ENABLED";

    public static final String KEY_WIRE_WHEEL_CHOOSE = "";
    private static final String KEY_VIDEO_FILE_COUNT = "";
    private static final String KEY_PICTURE_FILE_COUNT = "";

    private static final String KEY_FILE_NAME_RULE = "";


    private static final String KEY_SHUTTERSPEED = "";
    private static final String KEY_MAXGAIN = "";
    private static final String KEY_EXPOSUREMODE = "";
    private static final String KEY_WHITEBALANCE = "";
    private static final String KEY_THROUGHFOG = "";
    private static final String KEY_BACKLIGHTCOMPENSATION = "";
    private static final String KEY_SHARPNESS = "";
    private static final String KEY_Saturation = "";
    private static final String KEY_Brightness = "";
    private static final String KEY_3DDENOISE = "";

    private static final String KEY_SLOPE_ZERO_NUM = "";
    private static final String KEY_ROLL_ANGLE_ZERO_NUM = "";
    private static final String KEY_PTZ_CONTRAST_NUM = "";



    private static final String KEY_CRAWLER_SPEED_ALL_OPEN  = "";

    private static final String KEY_BANTOU_AutoChangeRow  = "";
    private static final String KEY_BANTOU_AddLabel = "";



    public static final String KEY_IS_OPEN_AUTOFOCUSE = "";
    /**
     * Plain static field, not read from or written to preferences by any method here. It starts as
     * false each time the class is loaded and holds whatever value callers assign during the run.
     */
    public static boolean mIsWireSpeedAutoSet = false;
    public static final String KEY_WIRE_SPEED_AUTOSET = "";
    public static final String KEY_WIRE_WHEEL_M2_CHOOSE = "";

    public static final String KEY_IS_AUTO_CONNECT_WIFI = "SharePreferenceUtils.KEY_IS_AUTO_CONNECT_WIFIHmx2ForNsp3ct";
    private static final String KEY_IS_REMIT_CABLE_WIRE = "SharePreferenceUtils.KEY_IS_REMIT_CABLE_WIREHmx2ForNsp3ct";
    private static final String KEY_IS_NEED_WIREPUT_OPERATOR = "SharePreferenceUtils.KEY_IS_NEED_WIREPUT_OPERATORHmx2ForNsp3ct";//线缆释放过程，车体的移动是人工操作
    private static final String KEY_IS_NEED_HANGCHA_WARNING = "SharePreferenceUtils.KEY_IS_NEED_HANGCHA_WARNINGHmx2ForNsp3ct";//挂插检测
    public static final String KEY_IS_OPEN_RECORD_PAUSE = "SharePreferenceUtils.KEY_IS_OPEN_RECORD_PAUSE";//录像暂停
     public static final String KEY_OSD_SIZE_SETTING = "";//OSD大小设置

    public static final String KEY_IS_OPEN_VIDEO_MINOR = "SharePreferenceUtils.KEY_IS_OPEN_VIDEO_MINOR";


    private static final String KEY_IS_SAVEHEADTOXML = "";
    private static final String KEY_MAINTAIN_REMIND_COUNT = SharePreferenceUtils.class.getName()+"";//维修需要录像的计数
    private static final String KEY_MAINTAIN_REMIND_Time = SharePreferenceUtils.class.getName()+"";//维修最后一次提醒时间

    private static final String KEY_GJDLIDAR_USING = SharePreferenceUtils.class.getName()+"";//光纤激光雷达，使用激光测距
    private static final String KEY_LIDAR_USING = SharePreferenceUtils.class.getName()+"";//激光雷达，总开关，控制是否开启雷达
    public static final String KEY_LIDAR_PIPETYPE_CHOOSE = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_LIDAR_PIPETYPE_CHOOSE";

    private static final String KEY_GAS_USING = SharePreferenceUtils.class.getName()+"";//燃气雷达，使用开关
    private static final String KEY_CARMOVE_AUTO_FOCUSE = SharePreferenceUtils.class.getName()+"";//是否支持根据坐标，自动聚焦
    private static final String KEY_CARMOVE_PTZ_AUTO_RESET = SharePreferenceUtils.class.getName()+"";//是否支持根据坐标，云台初始化
    public static final String KEY_LAST_GPS = SharePreferenceUtils.class.getName()+"";//上一次的GPS

    public static final String KEY_FILE_SUB_DIR_RENAME = SharePreferenceUtils.class.getName()+"";//是否根据米数，重命名录像文件夹
    public static final String KEY_OSD_MODEL = ""+SharePreferenceUtils.class.getName()+"";//OSD模板
    public static final String KEY_SHOW_PITCHANGLE_ON_VIDEO = SharePreferenceUtils.class.getName()+"";//是否显示坐标上的摆锤角度
    public static final String KEY_LAST_FIND_LOCATION_DEV_TIME = SharePreferenceUtils.class.getName()+"Hmx2ForNsp3ctKEY_LAST_FIND_LOCATION_DEV_TIME";//上一次寻找定位设备的时间
    public static final String KEY_PTZ_CACHE_TIME1 = SharePreferenceUtils.class.getName()+"";//指令发送缓冲区时间
    public static final String KEY_PTZPush_CACHE_TIME1 = SharePreferenceUtils.class.getName()+"";//PTZPush_CACHE_TIME1 指令发送缓冲区时间
    public static final String KEY_Player_DNServ_CACHE_TIME1 = SharePreferenceUtils.class.getName()+"";//Player_DNServ_CACHE_TIME1 指令发送缓冲区时间

    public static final String KEY_IS_SHOW_OSD_TIME =  ""; // 是否显示时间戳

    public static final String KEY_IS_OPEN_TIAOSHI_MODEL = "CameraOsdUtilHmx2ForNsp3ctKEY_IS_OPEN_TIAOSHI_MODEL";



    private static final String KEY_CLOUDE_ONLINE = SharePreferenceUtils.class.getName()+""; // 强制设为云端模式
    private static final String KEY_OSD_ConuntryStandard = ""+SharePreferenceUtils.class.getName()+"KEY_OSD_ConuntryStandard"; // OSD当前国家制式








    public static final String KEY_LANGUGE_CHOOSE = "SharePreferenceUtilsHmx2ForNsp3ctKEY_LANGUGE_CHOOSE"; // 记录语言选择
    // 时区选择
    public static final String KEY_TIMEZONE_CHOOSE = "SharePreferenceUtilsHmx2ForNsp3ctKEY_TIMEZONE_CHOOSE";
    public static final String KEY_RecordHeadShowTime= "SharePreferenceUtilsHmx2ForNsp3ctKEY_RecordHeadShowTime";
    public static final String KEY_RecordEndPageShowTime= "SharePreferenceUtilsHmx2ForNsp3ctKEY_RecordEndPageShowTime" ;
    public static final String KEY_LaserDistance= "SharePreferenceUtilsHmx2ForNsp3ctKEY_LaserDistance";
    public static final String KEY_LaserDistance_T1C90= "SharePreferenceUtilsHmx2ForNsp3ctKEY_LaserDistance_T1C90";
    public static final String KEY_LaserDistance_C55= "SharePreferenceUtilsHmx2ForNsp3ctKEY_LaserDistance_C55";
    public static final String KEY_TracerPosFrequency = "Hmx2ForNsp3ctSharePreferenceUtilsKEY_TracerPosFrequency";
    public static final String KEY_ZeroStopInAutoMove = "Hmx2ForNsp3ctSharePreferenceUtilsKEY_ZeroStopInAutoMove";//接近零点时停止自动行走

    public static final String KEY_DATE_TYPE_SET = "SharePreferenceUtilsHmx2ForNsp3ctKEY_DateTypeSet";//日期格式设置
    public static final String KEY_LMODE_PRIVATE = "SharePreferenceUtilsHmx2ForNsp3cttheme_mode";// 主题模式，白天模式还是夜间模式
    public static final String KEY_DANIU_HARDWAREDECODING_SET = "SharePreferenceUtilsHmx2ForNsp3ctKEY_DANIU_HARDWAREDECODING_SET";// 大牛播放器是否打开硬解设置
    public static final String KEY_RTSP_PLAYER_ENGINE = "SharePreferenceUtilsHmx2ForNsp3ctKEY_RTSP_PLAYER_ENGINE_V3";// 视频播放器类型选择


    public static final String KEY_IS_SHOW_WARNING = "SharePreferenceUtilsHmx2ForNsp3ct"+".KEY_IS_SHOW_WARNING";//报警弹窗是否显示
    public static final String KEY_AUTOWIRETAKE_MODEL_CHOOSE = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_AUTOWIRETAKE_MODEL_CHOOSE1"; //选择线缆回收模式的模式，true为利剧模式，false是电流模式
    public static final String KEY_AUTOWIRETAKE_MaxLijuControlModel = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_AUTOWIRETAKE_MaxLijuControlModel" ; //选择利剧控制模式，true为最大利剧写入本地，false为写入记忆线盘
    public static final String KEY_AUTOWIRETAKE_MaxLijuSet = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_AUTOWIRETAKE_MaxLijuSetRelative1" ; //最大利剧设置
    public static final String KEY_ProgressFocusControl = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_ProgressFocusControl" ; //进度条焦距设置
    public static final String KEY_PtzSpeedControl = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_PtzSpeedControl" ; //云台速度设置


    /**
     * Defaults to true, so binding counts as enabled until setEthernetBindingEnabled(false) has
     * been stored.
     */
    public static boolean getEthernetBindingEnabled(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_ETHERNET_BINDING_ENABLED,true);
    }

    /**
     * apply() updates the in-memory map immediately and schedules the disk write in the
     * background, so this returns without waiting for storage.
     */
    public static void setEthernetBindingEnabled(boolean enabled){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_ETHERNET_BINDING_ENABLED,enabled).apply();
    }

    /**
     * commit() writes synchronously on the calling thread and returns a success flag, which is not
     * passed back to callers here. A false default means the speed display is off until it is set.
     */
    public static void setIsShowCrawlerSpeed(boolean isShow){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_DISPLAY_CRAWLER_SPEED,isShow).commit();
    }
    public static boolean getIsShowCrawlerSpeed(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_DISPLAY_CRAWLER_SPEED,false);
    }
    /**
     * Autofocus switch; it reads false until setIsOpenAutoFocuse(true) has been committed.
     */
    public static boolean getIsOpenAutoFocuse(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_OPEN_AUTOFOCUSE,false);
    }
    public static void setIsOpenAutoFocuse(boolean isOpen){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_OPEN_AUTOFOCUSE,isOpen).commit();
    }
    /**
     * Stores the wheel index unchanged, with no range check. getWireWheelChoose returns 0 when
     * nothing has been stored.
     */
    public static void setWireWheelChoose(int wheel){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_WIRE_WHEEL_CHOOSE,wheel).commit();
    }
    public static int getWireWheelChoose(){
        return BaseApplication.getSharedPreferences().getInt(KEY_WIRE_WHEEL_CHOOSE,0);
    }
    /**
     * Same store-and-read pattern as the wire-wheel pair above, but through
     * KEY_WIRE_WHEEL_M2_CHOOSE; getM2WireWheelChoose also falls back to 0.
     */
    public static void setM2WireWheelChoose(int wheel){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_WIRE_WHEEL_M2_CHOOSE,wheel).commit();
    }
    public static int getM2WireWheelChoose(){
        return BaseApplication.getSharedPreferences().getInt(KEY_WIRE_WHEEL_M2_CHOOSE,0);
    }



    public static void  setWifiAutoConn(boolean  value){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_AUTO_CONNECT_WIFI,value).commit();
    }

    /**
     * Default true, so automatic Wi-Fi connection is on until it is explicitly turned off.
     */
    public static boolean  getWifiAutoConn(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_AUTO_CONNECT_WIFI,true);
    }

    /**
     * The OSD size setting is kept as a boolean. getOSDSize returns false until a value is stored.
     */
    public static void  setOSDSize(boolean  value){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_OSD_SIZE_SETTING,value).commit();
    }

    public static boolean   getOSDSize(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_OSD_SIZE_SETTING,false);
    }


    public static void  setIsRemitCableWire(boolean  isRemitCableWire){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_REMIT_CABLE_WIRE,isRemitCableWire).commit();
    }


    /**
     * Cable-release setting, default true. The operator setting below defaults to false, so the
     * two start out in opposite states.
     */
    public static boolean   getIsRemitCableWire(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_REMIT_CABLE_WIRE,true);
    }
    public static void  setIsNeedWireputOperator(boolean  isNeedWireputOperator){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_NEED_WIREPUT_OPERATOR,isNeedWireputOperator).commit();
    }


    public static boolean   getIsNeedWireputOperator(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_NEED_WIREPUT_OPERATOR,false);
    }

    public static void  setIsNeedHangChaWarning(boolean  isNeedHangChaWarning){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_NEED_HANGCHA_WARNING,isNeedHangChaWarning).commit();
    }


    /**
     * Default true, so the warning is enabled until setIsNeedHangChaWarning(false) is stored.
     */
    public static boolean   getIsNeedHangChaWarning(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_NEED_HANGCHA_WARNING,true);
    }

    /**
     * Stores the model number as given; getFileNameModel returns 0 when nothing has been stored.
     */
    public static void setFileNameModel(int model){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_CHOOSE_DEFAULT_FILENAME_MODEL,model).commit();
    }

    public static int getFileNameModel(){
        return BaseApplication.getSharedPreferences().getInt(KEY_CHOOSE_DEFAULT_FILENAME_MODEL,0);
    }




    /**
     * Camera image parameters: each setter stores the int unchanged and each getter falls back to
     * a fixed default. Exposure mode, max gain, shutter speed, white balance, fog and backlight
     * compensation all default to 0.
     */
    public static void setExposureMode(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_EXPOSUREMODE,mode).commit();
    }
    public static int getExposureMode(){
        return BaseApplication.getSharedPreferences().getInt(KEY_EXPOSUREMODE,0);
    }
    public static void setMaxGain(int level){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_MAXGAIN,level).commit();
    }
    public static int getMaxGain(){
        return BaseApplication.getSharedPreferences().getInt(KEY_MAXGAIN,0);
    }

    public static void setShutterSpeed(int speed){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_SHUTTERSPEED,speed).commit();
    }
    public static int  getShutterSpeed(){
        return BaseApplication.getSharedPreferences().getInt(KEY_SHUTTERSPEED,0);
    }

    public static void setWhiteBalance(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_WHITEBALANCE,mode).commit();
    }
    public static int  getWhiteBalance(){
        return BaseApplication.getSharedPreferences().getInt(KEY_WHITEBALANCE,0);
    }

    public static void setThroughFog(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_THROUGHFOG,mode).commit();
    }
    public static int  getThroughFog(){
        return BaseApplication.getSharedPreferences().getInt(KEY_THROUGHFOG,0);
    }

    public static void setBackLightCompensation(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_BACKLIGHTCOMPENSATION,mode).commit();
    }
    public static int  getBackLightCompensation(){
        return BaseApplication.getSharedPreferences().getInt(KEY_BACKLIGHTCOMPENSATION,0);
    }

    public static void setSharpness(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_SHARPNESS,mode).commit();
    }
    /**
     * Unlike the settings above, the next four have non-zero defaults: sharpness 150, saturation
     * 128, brightness 128 and 3D denoise 70.
     */
    public static int  getSharpness(){
        return BaseApplication.getSharedPreferences().getInt(KEY_SHARPNESS,150);
    }

    public static void setSaturation(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_Saturation,mode).commit();
    }
    public static int  getSaturation(){
        return BaseApplication.getSharedPreferences().getInt(KEY_Saturation,128);
    }

    public static void setBrightness(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_Brightness,mode).commit();
    }
    public static int  getBrightness(){
        return BaseApplication.getSharedPreferences().getInt(KEY_Brightness,128);
    }

    public static void set3DDenoise(int mode){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_3DDENOISE,mode).commit();
    }
    public static int  get3DDenoise(){
        return BaseApplication.getSharedPreferences().getInt(KEY_3DDENOISE,70);
    }




    /**
     * File numbering starts at 1 when nothing is stored. Nothing in this class increments the
     * counter, so callers read it, use it and write the next number back through setVideoFileNo or
     * setPicFileNo.
     */
    public static int getVideoFileNo(){
        return BaseApplication.getSharedPreferences().getInt(KEY_VIDEO_FILE_COUNT,1);
    }

    public static int getPicFileNo(){
        return BaseApplication.getSharedPreferences().getInt(KEY_PICTURE_FILE_COUNT,1);
    }

    /**
     * Stores exactly the number passed in; after using video number 5, a caller stores 6 so that
     * the next getVideoFileNo returns 6.
     */
    public static void setVideoFileNo(int no){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_VIDEO_FILE_COUNT,no).commit();
    }
    public static void setPicFileNo(int no){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_PICTURE_FILE_COUNT,no).commit();
    }


    /**
     * A null rule is dropped without a write, so the previously stored rule, or the "135" default,
     * stays in effect.
     */
    public static void setFileRule(String rule){
        if(rule!=null){
            BaseApplication.getSharedPreferences().edit().putString(KEY_FILE_NAME_RULE,rule).commit();
        }
    }
    /**
     * Returns "135" when no rule has been stored.
     */
    public static String getFileRule(){
        return BaseApplication.getSharedPreferences().getString(KEY_FILE_NAME_RULE,"135");
    }

    private static final String KEY_RECORDFILE_FORMAT = "KEY_RECORDFILE_FORMAT_V2Hmx2ForNsp3ct";

    /**
     * Every value other than RECORD_FILE_FORMAT_AVI maps to RECORD_FILE_FORMAT_MP4: 1 stays 1,
     * while 0, 7 and -1 all become 0.
     */
    static int normalizeRecordFileFormat(int format) {
        return format == RECORD_FILE_FORMAT_AVI ? RECORD_FILE_FORMAT_AVI : RECORD_FILE_FORMAT_MP4;
    }

    /**
     * Normalizes before saving, so this method stores only 0 or 1; an unknown code such as 3 is
     * saved as MP4 (0).
     */
    public static void setRecordFileFormat(int format){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_RECORDFILE_FORMAT, normalizeRecordFileFormat(format)).commit();
    }

    /**
     * Normalizes again on read, so any other int found under this key still comes back as 0 or 1.
     * With nothing stored, the MP4 default (0) is passed through unchanged.
     */
    public static int getRecordFileFormat(){
        return normalizeRecordFileFormat(BaseApplication.getSharedPreferences().getInt(KEY_RECORDFILE_FORMAT, RECORD_FILE_FORMAT_MP4));
    }


    public static void setIsSaveHeadToXml(boolean issave){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_SAVEHEADTOXML,issave).commit();
    }
    public static boolean getIsSaveHeadToXml(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_SAVEHEADTOXML,false);
    }
    /**
     * The slope and roll zero values are floats that default to 0 when nothing is stored; the
     * setters store the given float unchanged.
     */
    public static float getSlopeZeroNum(){
        return BaseApplication.getSharedPreferences().getFloat(KEY_SLOPE_ZERO_NUM,0);
    }
    public static void setSlopeZeroNum(float remit){
        BaseApplication.getSharedPreferences().edit().putFloat(KEY_SLOPE_ZERO_NUM,remit).commit();
    }


    public static float getRollAngleZeroNum(){
        return BaseApplication.getSharedPreferences().getFloat(KEY_ROLL_ANGLE_ZERO_NUM,0);
    }
    public static void setRollAngleZeroNum(float remit){
        BaseApplication.getSharedPreferences().edit().putFloat(KEY_ROLL_ANGLE_ZERO_NUM,remit).commit();
    }

    /**
     * The default is 180 only when BaseApplication.context().isbIsCameraHk() returns 1,
     * AppEngin.DEV_INFO and its getCno() are non-null, and one of the contains checks matches; in
     * every other case it is 128. A stored value overrides either default. The null checks come
     * before the contains calls, so a missing DEV_INFO selects 128 rather than throwing.
     */
    public static int getPtzContrastNum(){
        if(BaseApplication.context().isbIsCameraHk() == 1 && AppEngin.DEV_INFO != null && AppEngin.DEV_INFO.getCno() != null &&
                (AppEngin.DEV_INFO.getCno().contains("") || AppEngin.DEV_INFO.getCno().contains(""))){
            return BaseApplication.getSharedPreferences().getInt(KEY_PTZ_CONTRAST_NUM,180);
        }else{
            return BaseApplication.getSharedPreferences().getInt(KEY_PTZ_CONTRAST_NUM,128);
        }
    }
    /**
     * The log entry is written only after commit() has returned, and it holds the number as text.
     */
    public static void setPtzContrastNum(int num){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_PTZ_CONTRAST_NUM,num).commit();
        LogThreadUtil.writeSetLog(""+num);

    }

    /**
     * High-speed crawler mode defaults to false, so the crawler starts out in its normal speed
     * setting.
     */
    public static boolean getIsCrawlerHighSpeed(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_CRAWLER_SPEED_ALL_OPEN,false);
    }

    public static void setIsCrawlerHighSpeed(boolean isOpen){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_CRAWLER_SPEED_ALL_OPEN,isOpen).commit();
    }



    /**
     * Automatic row change defaults to false, while adding labels below defaults to true.
     */
    public static boolean getIsBantouAutoChangeRow(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_BANTOU_AutoChangeRow,false);
    }

    public static void setIsBantouAutoChangeRow(boolean isOpen){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_BANTOU_AutoChangeRow,isOpen).commit();
    }


    public static boolean getIsAddLabel(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_BANTOU_AddLabel,true);
    }

    public static void setIsAddLabel(boolean isOpen){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_BANTOU_AddLabel,isOpen).commit();
    }




    /**
     * The maintenance count defaults to 0, and the maintenance time below is a long that also
     * defaults to 0 when no reminder has been recorded.
     */
    public static int getMaintainCount(){
        return BaseApplication.getSharedPreferences().getInt(KEY_MAINTAIN_REMIND_COUNT,0);
    }
    public static void setMaintainCount(int count){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_MAINTAIN_REMIND_COUNT,count).commit();
    }


    public static long getMaintainTime(){
        return BaseApplication.getSharedPreferences().getLong(KEY_MAINTAIN_REMIND_Time,0);
    }
    public static void setMaintainTime(long time){
        BaseApplication.getSharedPreferences().edit().putLong(KEY_MAINTAIN_REMIND_Time,time).commit();
    }

    /**
     * The two lidar switches use separate keys and both default to false; setting one does not
     * change the other.
     */
    public static boolean getIsGjdLidarUsing(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_GJDLIDAR_USING,false);
    }

    public static void setIsGjdLidarUsing(boolean isUse){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_GJDLIDAR_USING,isUse).commit();
    }

    public static boolean getIsLidarUsing(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_LIDAR_USING,false);
    }

    public static void setIsLidarUsing(boolean isUse){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_LIDAR_USING,isUse).commit();
    }


    /**
     * True marks the circular pipe type; false is returned until a value is stored.
     */
    public static void setIsLidarOnCirclePipe(boolean value){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_LIDAR_PIPETYPE_CHOOSE,value).commit();
    }
    public static boolean getIsLidarOnCirclePipe(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_LIDAR_PIPETYPE_CHOOSE,false);
    }

    /**
     * The getter and setter names do not match (getGasUsing versus setKeyGasUsing), but both use
     * KEY_GAS_USING. The default is false.
     */
    public static boolean getGasUsing(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_GAS_USING,false);
    }

    public static void setKeyGasUsing(boolean isUse){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_GAS_USING,isUse).commit();
    }


    /**
     * Both car-move behaviours, automatic focus and PTZ reset, default to false and are stored
     * independently.
     */
    public static boolean getIsAutoFocuseByCarMove(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_CARMOVE_AUTO_FOCUSE,false);
    }

    public static void setIsAutoFocuseByCarMove(boolean isUse){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_CARMOVE_AUTO_FOCUSE,isUse).commit();
    }


    public static boolean getIsPtzAutoResetByCarMove(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_CARMOVE_PTZ_AUTO_RESET,false);
    }

    public static void setIsPtzAutoResetByCarMove(boolean isUse){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_CARMOVE_PTZ_AUTO_RESET,isUse).commit();
    }


    /**
     * Returns an empty string when no position has been stored; setLastGps stores whatever string
     * it is given.
     */
    public static String  getLasGps(){
        return BaseApplication.getSharedPreferences().getString(KEY_LAST_GPS,"");
    }
    public static void setLastGps(String gps){
        BaseApplication.getSharedPreferences().edit().putString(KEY_LAST_GPS,gps).commit();
    }


    //文件夹重命名的规则
    public static int  getFileSubDirNameType(){
        return BaseApplication.getSharedPreferences().getInt(KEY_FILE_SUB_DIR_RENAME,0);
    }
    /**
     * Stores the naming-rule code unchanged; getFileSubDirNameType returns 0 when nothing has been
     * stored.
     */
    public static void setFileSubDirNameType(int vv){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_FILE_SUB_DIR_RENAME,vv).commit();
    }

    /**
     * The OSD model defaults to 1, unlike most int settings here, which start at 0.
     */
    public static int getOsdModel(){
        return BaseApplication.getSharedPreferences().getInt(KEY_OSD_MODEL,1);
    }
    public static void setOsdModel(int vv){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_OSD_MODEL,vv).commit();
    }

    /**
     * The pitch-angle overlay defaults to false.
     */
    public static boolean getIsShowPicthAngle(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_SHOW_PITCHANGLE_ON_VIDEO,false);
    }
    public static void setIsShowPicthAngle(boolean vv){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_SHOW_PITCHANGLE_ON_VIDEO,vv).commit();
    }


    /**
     * Returns 0 when no search time has been stored; the setter stores the long unchanged.
     */
    public static long getLastFindLocationDevTime(){
        return BaseApplication.getSharedPreferences().getLong(KEY_LAST_FIND_LOCATION_DEV_TIME,0);
    }

    public static void setLastFindLocationDevTime(long  time){
        BaseApplication.getSharedPreferences().edit().putLong(KEY_LAST_FIND_LOCATION_DEV_TIME,time).commit();
    }

    /**
     * The three cache-time settings have different defaults: PTZ 3, PTZ push 0 and player service
     * 1. Each setter stores the given int without checking it.
     */
    public static int getPtzCacheTime(){
        return BaseApplication.getSharedPreferences().getInt(KEY_PTZ_CACHE_TIME1,3);
    }

    public static void setPtzCacheTime(int pos){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_PTZ_CACHE_TIME1,pos).commit();
    }

    public static int getPtzPushCacheTime(){
        return BaseApplication.getSharedPreferences().getInt(KEY_PTZPush_CACHE_TIME1,0);
    }

    public static void setPtzPushCacheTime(int pos){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_PTZPush_CACHE_TIME1,pos).commit();
    }

    public static int getServCacheTime(){
        return BaseApplication.getSharedPreferences().getInt(KEY_Player_DNServ_CACHE_TIME1,1);
    }

    public static void setServCacheTime(int pos){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_Player_DNServ_CACHE_TIME1,pos).commit();
    }


    /**
     * The timestamp overlay defaults to true, so it is shown until it is turned off.
     */
    public static boolean getIsVideoShowTime(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_SHOW_OSD_TIME,true);
    }

    public static void setIsVideoShowTime(boolean  isShow){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_SHOW_OSD_TIME,isShow).commit();
    }


    /**
     * Mode switch stored under KEY_IS_OPEN_TIAOSHI_MODEL, defaulting to false.
     */
    public static boolean getIsOpenTiaoshiModel(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_OPEN_TIAOSHI_MODEL,false);
    }

    public static void setIsOpenTiaoshiModel(boolean  isShow){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_OPEN_TIAOSHI_MODEL,isShow).commit();
    }

    /**
     * 强制设为云端模式
     * @param num true：设为云端模式
     */
    public static void setCloudOnlineModel(boolean  num){
        // Committed synchronously; getCloudOnlineModel returns false until true has been stored.
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_CLOUDE_ONLINE,num).commit();
    }
    public static boolean getCloudOnlineModel(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_CLOUDE_ONLINE,false);
    }


    /**
     * Stores the standard code unchanged; getOsdCountryStandard falls back to 9 when nothing has
     * been stored.
     */
    public static void setOsdCountryStandard(int  num){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_OSD_ConuntryStandard,num).commit();
    }
    public static int getOsdCountryStandard(){
        return BaseApplication.getSharedPreferences().getInt(KEY_OSD_ConuntryStandard,9);
    }

    // 记录语言选择
    public static void setSysLanguage(int  languageChoose){
        // Stores the language code unchanged; getSysLanguage returns 1 when nothing has been
        // stored.
        BaseApplication.getSharedPreferences().edit().putInt(KEY_LANGUGE_CHOOSE,languageChoose).commit();
    }
    public static int getSysLanguage(){
        return BaseApplication.getSharedPreferences().getInt(KEY_LANGUGE_CHOOSE,1);
    }

    //时区
    public static void setTimeZoneId(String  languageChoose){
        // Written with apply(), unlike the language setter above, which commits synchronously.
        BaseApplication.getSharedPreferences().edit().putString(KEY_TIMEZONE_CHOOSE,languageChoose).apply();
    }
    public static String getTimeZoneId(){
        // The fallback TimeZone.getDefault().getID() is computed on every call, so the result
        // follows the device's current zone until an ID has been stored.
        return BaseApplication.getSharedPreferences().getString(KEY_TIMEZONE_CHOOSE, TimeZone.getDefault().getID());
    }

    /**
     * The head page show time defaults to 9, while the end page time below defaults to 0.
     */
    public static void setRecordHeadShowTime(int state){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_RecordHeadShowTime,state).commit();
    }
    public static  int getRecordHeadShowTime(){
        return BaseApplication.getSharedPreferences().getInt(KEY_RecordHeadShowTime,9);
    }

    public static void setRecordEndPageShowTime(int state){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_RecordEndPageShowTime,state).commit();
    }
    public static  int getRecordEndPageShowTime(){
        return BaseApplication.getSharedPreferences().getInt(KEY_RecordEndPageShowTime,0);
    }

    /**
     * Chooses the key from live state: camera type 8 or 12 uses the C55 key; otherwise, a crawler
     * protocol type other than -1 and 0 uses the T1C90 key; anything else uses the base key. The
     * camera check runs first, so type 8 with protocol 3 still writes to the C55 key. Both
     * LiveData values are read without a null check.
     */
    public static void setLaserDistance(int state){
        if(CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum() ==  8 || CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum() ==  12) {
            BaseApplication.getSharedPreferences().edit().putInt(KEY_LaserDistance_C55,state).commit();
        }else if(T100CrawlInfoLiveData.Companion.getInstance().getValue().getProtocolType() != -1
                && T100CrawlInfoLiveData.Companion.getInstance().getValue().getProtocolType() != 0)     {
            BaseApplication.getSharedPreferences().edit().putInt(KEY_LaserDistance_T1C90,state).commit();
        }else {
            BaseApplication.getSharedPreferences().edit().putInt(KEY_LaserDistance,state).commit();
        }
    }
    /**
     * Uses the same key choice as setLaserDistance, but camera types 8 and 12 get different
     * defaults on the shared C55 key. With nothing stored, type 8 returns 24, type 12 returns 29,
     * protocol 3 returns 62, and protocol 0 or -1 returns 63. After setLaserDistance(40) on a
     * type-12 camera, both type 8 and type 12 read 40.
     */
    public static  int getLaserDistance(){
        if(CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum() ==  8) {
            return BaseApplication.getSharedPreferences().getInt(KEY_LaserDistance_C55,24);
        }else if(CameraInfoLiveData.Companion.getInstance().getValue().getTypeNum() ==  12) {
            return BaseApplication.getSharedPreferences().getInt(KEY_LaserDistance_C55,29);
        }else if(T100CrawlInfoLiveData.Companion.getInstance().getValue().getProtocolType() != -1
                && T100CrawlInfoLiveData.Companion.getInstance().getValue().getProtocolType() != 0)     {
            return    BaseApplication.getSharedPreferences().getInt(KEY_LaserDistance_T1C90,62);
        }
        return  BaseApplication.getSharedPreferences().getInt(KEY_LaserDistance,63);
    }


    /**
     * Defaults to 1 when nothing is stored; the setter stores the int unchanged.
     */
    public static void setTracerPosFrequency(int state){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_TracerPosFrequency,state).commit();
    }
    public static  int getTracerPosFrequency(){
        return BaseApplication.getSharedPreferences().getInt(KEY_TracerPosFrequency,1);
    }


    /**
     * Defaults to true, so automatic travel stops near zero until this is turned off.
     */
    public static void setZeroStopInAutoMove(boolean state){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_ZeroStopInAutoMove,state).commit();
    }
    public static  boolean getZeroStopInAutoMove(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_ZeroStopInAutoMove,true);
    }

    /**
     * The date format code is written with apply() and defaults to 0 when nothing is stored.
     */
    public static void setDateTypeSet(int date_type) {
        BaseApplication.getSharedPreferences().edit().putInt(KEY_DATE_TYPE_SET, date_type).apply();
    }

    public static int getDateTypeSet() {
        return BaseApplication.getSharedPreferences().getInt(KEY_DATE_TYPE_SET, 0);
    }

    /**
     * 保存主题模式到sp中
     * @param mode 对应 AppCompatDelegate.MODE_NIGHT_YES AppCompatDelegate.MODE_NIGHT_NO  AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
     */
    public static void saveThemeMode(int mode) {
        // Written with apply(), so the theme change is visible to loadThemeMode at once even
        // before it reaches disk.
        BaseApplication.getSharedPreferences().edit().putInt(KEY_LMODE_PRIVATE, mode).apply();
    }

    /**
     * 主题模式
     * @return 例如 AppCompatDelegate.MODE_NIGHT_YES AppCompatDelegate.MODE_NIGHT_NO  AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
     */
    public static int loadThemeMode() {
        // The -1 default equals AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, so with nothing stored
        // the theme follows the system setting.
        return BaseApplication.getSharedPreferences().getInt(KEY_LMODE_PRIVATE, -1);
    }


    /**
     * Hardware decoding defaults to true and is written with apply().
     */
    public static void setDnHardwareDecodingState(boolean isHardwareDecoding) {
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_DANIU_HARDWAREDECODING_SET, isHardwareDecoding).apply();
    }

    public static boolean getDnHardwareDecodingState() {
        return BaseApplication.getSharedPreferences().getBoolean(KEY_DANIU_HARDWAREDECODING_SET, true);
    }

    /**
     * Unknown codes are replaced with PLAYER_ENGINE_EASY before storing, so setRtspPlayerEngine(1)
     * saves 2.
     */
    public static void setRtspPlayerEngine(int engine) {
        int normalizedEngine = isKnownRtspPlayerEngine(engine) ? engine : PLAYER_ENGINE_EASY;
        BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_RTSP_PLAYER_ENGINE, normalizedEngine)
                .apply();
    }

    /**
     * Checks the stored value again on read, so any unknown int found under the key is reported as
     * PLAYER_ENGINE_EASY, which is also the default when nothing is stored.
     */
    public static int getRtspPlayerEngine() {
        int engine = BaseApplication.getSharedPreferences().getInt(KEY_RTSP_PLAYER_ENGINE, PLAYER_ENGINE_EASY);
        return isKnownRtspPlayerEngine(engine) ? engine : PLAYER_ENGINE_EASY;
    }

    /**
     * Goes through getRtspPlayerEngine, so an unknown stored code also counts as the Easy engine
     * here.
     */
    public static boolean isEasyPlayerEngine() {
        return getRtspPlayerEngine() == PLAYER_ENGINE_EASY;
    }

    /**
     * Builds a new array on each call, with PLAYER_ENGINE_EASY first and PLAYER_ENGINE_GARNELIO
     * second, so callers may change the result without affecting later calls.
     */
    public static int[] getRtspPlayerEngineOrder() {
        return new int[]{PLAYER_ENGINE_EASY, PLAYER_ENGINE_GARNELIO};
    }

    /**
     * Switches between the two known engines and returns the new one: stored 2 gives 0, and stored
     * 0 gives 2. An unknown stored code reads as 2, so it also toggles to 0. The write uses
     * apply(), so getRtspPlayerEngine returns nextEngine right away.
     */
    public static int toggleRtspPlayerEngine() {
        int nextEngine = getRtspPlayerEngine() == PLAYER_ENGINE_EASY ? PLAYER_ENGINE_GARNELIO : PLAYER_ENGINE_EASY;
        setRtspPlayerEngine(nextEngine);
        return nextEngine;
    }

    /**
     * Resolves the current engine first, then looks up its display string through the int
     * overload.
     */
    public static String getRtspPlayerEngineName() {
        return getRtspPlayerEngineName(getRtspPlayerEngine());
    }

    /**
     * Only PLAYER_ENGINE_GARNELIO maps to the backup string resource; 2 and any unknown code such
     * as 1 map to the default string.
     */
    public static String getRtspPlayerEngineName(int engine) {
        int normalizedEngine = isKnownRtspPlayerEngine(engine) ? engine : PLAYER_ENGINE_EASY;
        return normalizedEngine == PLAYER_ENGINE_GARNELIO
                ? BaseApplication.context().getString(R.string.player_engine_backup1)
                : BaseApplication.context().getString(R.string.player_engine_default);
    }

    /**
     * Only the codes 0 and 2 count as known engines; the normalizing steps above rely on this
     * check.
     */
    private static boolean isKnownRtspPlayerEngine(int engine) {
        return engine == PLAYER_ENGINE_GARNELIO || engine == PLAYER_ENGINE_EASY;
    }

    /**
     * Defaults to true, so warning pop-ups are shown until they are turned off; the setter writes
     * with apply().
     */
    public static boolean getIsShowWarning(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_IS_SHOW_WARNING,true);
    }

    public static void setIsShowWarning(boolean isShowWarning){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_IS_SHOW_WARNING,isShowWarning).apply();
    }

    /**
     * Defaults to true; per the key's comment, true selects the liju mode and false selects the
     * current mode.
     */
    public static boolean getIsAtuoWireTakeUseLijuModel(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_AUTOWIRETAKE_MODEL_CHOOSE,true);
    }

    public static void setIsAtuoWireTakeUseLijuModel(boolean isLijuModel){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_AUTOWIRETAKE_MODEL_CHOOSE,isLijuModel).apply();

    }

    /**
     * Defaults to true; per the key's comment, true writes the maximum liju value locally rather
     * than to the remembered reel.
     */
    public static boolean getIsSetMaxLijuInSettigView(){
        return BaseApplication.getSharedPreferences().getBoolean(KEY_AUTOWIRETAKE_MaxLijuControlModel,true);
    }

    public static void setIsSetMaxLijuInSettigView(boolean isLijuModel){
        BaseApplication.getSharedPreferences().edit().putBoolean(KEY_AUTOWIRETAKE_MaxLijuControlModel,isLijuModel).apply();

    }


    /**
     * The maximum liju value defaults to 0 when nothing is stored, and setAutoWireTakeMaxLiju
     * stores the given int unchanged.
     */
    public static int getAutoWireTakeMaxLiju(){
        return BaseApplication.getSharedPreferences().getInt(KEY_AUTOWIRETAKE_MaxLijuSet,0);
    }

    public static void setAutoWireTakeMaxLiju(int maxNum){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_AUTOWIRETAKE_MaxLijuSet,maxNum).apply();

    }

    /**
     * The focus progress setting defaults to 300, and the setter writes with apply() without a
     * range check.
     */
    public static int getProgressFocusControl(){
        return BaseApplication.getSharedPreferences().getInt(KEY_ProgressFocusControl,300);
    }

    public static void setProgressFocusControl(int maxNum){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_ProgressFocusControl,maxNum).apply();

    }


    /**
     * PTZ speed defaults to 30; setPtzSpeedControl stores the given int unchanged with apply().
     */
    public static int getPtzSpeedControl(){
        return BaseApplication.getSharedPreferences().getInt(KEY_PtzSpeedControl,30);
    }

    public static void setPtzSpeedControl(int maxNum){
        BaseApplication.getSharedPreferences().edit().putInt(KEY_PtzSpeedControl,maxNum).apply();

    }




}
