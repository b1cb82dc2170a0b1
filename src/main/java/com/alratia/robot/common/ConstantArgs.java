/*
 * Fixed values shared across the app: OSD limits per remote type, speeds, lengths, device-type
 * codes, limits and timing. Being compile-time constants, they are inlined into callers, so a
 * change here only takes effect where callers are recompiled.
 */
package com.alratia.robot.common;

public class ConstantArgs {
    public final static int OSD_MAX_JY = 60;
    public final static int OSD_MAX_WWA = 60;
    public final static int OSD_MAX_AJ = 120;
    public final static int OSD_MAX_HK = 44;
    public final static int OSD_MAX_HH = 72;
    public final static int OSD_MAX_SH = 30;

    public final static int WIRE_SPEED3000 = 20;
    public final static int PAXINGQI_SPEED = 5;
    public final static float M2_HYPOTENUSE = 217.89f;
    public final static float L1_HYPOTENUSE = 280.12f;
    public final static int PTZ_SPEED=3;

    /**
     * Device-type codes compared against fields such as AppEngin.isM2Crawler, whose default of 4
     * selects L1.
     */
    public final static int REMOTE_DEVICE_IS_M2 = 2;//机器人
    public final static int REMOTE_DEVICE_IS_L1 = 4;//履带
    public final static int REMOTE_DEVICE_IS_MINI = 6;//无人机
    public final static int REMOTE_DEVICE_IS_LX = 10;//轨道
    public final static int REMOTE_DEVICE_IS_L2 = 8;//IF-L2笼车

    public final static int LJ_120M_MAX = 4;
    public final static int LJ_300M_MAX = 6;
    public final static int LJ_LX_MAX = 7;

    public final static String Dolpx2 = "Dolpx2";
    public final static String Dolpx5 = "Dolpx5";
    //外接设备连接时间
    public final static int OUT_CONNECT_TIME=3000;
    public final static int WIRE_UNIT=30;
    public final static int WIRE_SPEED=5;

    public final static boolean isWuShua=false;



}
