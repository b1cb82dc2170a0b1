package com.alratia.robot.ConstantEnum;

/**
 * All states are negative, keeping them apart from zero and positive values.
 */
public class T1RegisterEmun {

    //过期 已激活
    public static final int Expired = -1;

    //永久 激活
    public static final int PermanentActivation = -2;

    //未激活
    public static final int NoActive = -3;

    //时间非法 视为过期
    public static final int Expired_IllegalTime = -4;
}
