/*
 * Integer codes for customer customisation variants, 0 meaning none.
 */
package com.alratia.robot.ConstantEnum;

public class CustomUnitEnum {

    /**
     * 无定制
     */
    public static final int NoCustom = 0;

    public static final int YuFan = 1;

    public static final int AmMingYangHb=2;

    public static  final int   Nuflow = 3;
}
