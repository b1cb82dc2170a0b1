package com.alratia.robot.ConstantEnum;

/**
 * These fields are not final, so they cannot be switch case labels. Codes are not contiguous, and
 * 10 to 13 also appear in CrawlerKindEmun.
 */
public class CableTypeEmun {

    public static  int DRC100 = 11;
    public static int DRC200 = 10;
    public static int DRC300 = 12;
    public static int DRC600 = 13;

    /**
     * T系列 电缆
     **/
    public static int DolphinT_Cable = 3;

    /**
     * Gator 电缆 220V
     */
    public static int Gator_220V_Cable = 1;

    /**
     * Gator 电缆 电池
     */
    public static int Gator_Battery_Cable = 0;

    public static int DRUMA300 = 95;

    public static int DRUME120 = 81;

    public static int DRUME200 = 80;

    /**
     * 80米 电缆
     */
    public static int Portable_80M_Cable = 4;

    /**
     * T2 220V 电缆
     */
    public static int T2_220V_Cable = 2;
}
