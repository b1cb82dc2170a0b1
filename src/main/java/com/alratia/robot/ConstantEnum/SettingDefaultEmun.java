/*
 * Fixed limits and defaults for battery voltage, crawler motor pressure and anti-rollover pitch
 * and roll angles.
 */
package com.alratia.robot.ConstantEnum;

public class SettingDefaultEmun {

      //*************电流  电池*****************
    /**
     *  电压的最大最小值
     */
    public static final int VOLTAGE_MAX = 85;
    /**
     * With VOLTAGE_MAX this gives a range of 45 to 85.
     */
    public static final int VOLTAGE_MIN = 45;


        //**********履带电机加压******************
    /**
     * 加压的最小值
     */
    public static final int Crawler_PRESURE_MIN =0;
    /**
     * 加压的最大值
     */
    public static final int Crawler_PRESURE_MAX =25;
       //**********履带 防侧翻*****************************
        /**
         * 防侧翻 俯仰角度
         */
    public static final int Crawler_QingFu_MaxMin_PitchAngleDefault = 35;
    /**
     * 防侧翻 横 滚角度
     */
    public static final int Crawler_QingFu_MaxMin_RollAngleDefault = 15;


}
