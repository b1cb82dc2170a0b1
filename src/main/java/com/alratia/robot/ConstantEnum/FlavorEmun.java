package com.alratia.robot.ConstantEnum;

/**
 * Values are compared as exact, case-sensitive strings, so renaming a value breaks the match.
 */
public class FlavorEmun {
   public static final  String  HmiForNsp3ct = "HmiForNsp3ct";
    public static final  String  Hmx2ForNsp3ct = "Hmx2ForNsp3ct";

    /**
     * 定制版 2个摇杆
     */
    public static final  String  Hmi01ForGarnelio = "Hmi01ForBwell";
    /**
     * 定制版 1个摇杆
     */
    public static final  String  Hmi02ForGarnelio = "Hmi02ForBwell";
    /**
     * 定制版 Pad
     */
    public static final  String  PadForGarnelio = "PadForGarnelio";

    public static final String PSCForGarnelio = "PSCForGarnelio";

    /**
     * The constant name differs from its string value; matching is on "DatuiganForGarnelio".
     */
    public static final String BigPushDev = "DatuiganForGarnelio";

    /**
     * Dolphin2的移动控制手柄 Pad
     */
    public static final  String  PadForDolphin2 = "PadForDolphin2";

}
