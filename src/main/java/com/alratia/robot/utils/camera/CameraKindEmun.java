/*
 * Integer codes, one per camera kind, covering 0 through 12 with no gaps or repeats. They are
 * sorted by name, not value, so the next free value is 13.
 */
package com.alratia.robot.utils.camera;

public class CameraKindEmun {
    public static final int C_AJ = 5;
    public static final int C_CHJZ = 9;
    public static final int C_FishEye1 = 11;
    public static final int C_HH = 1;
    public static final int C_HK = 0;
    public static final int C_HSYK = 6;
    public static final int C_HXSX = 8;
    public static final int C_Hy = 10;
    public static final int C_JY = 3;
    public static final int C_RS = 7;
    public static final int C_SH = 4;
    public static final int C_TL3010 = 12;
    public static final int C_WWA = 2;

}
