/*
 * Integer codes for interface languages: -1 follows the system or a user choice, simplified
 * Chinese is 0, English 1, and the other languages take 2 to 18 without gaps.
 */
package com.alratia.robot.ConstantEnum;

/**
 * Values do not follow declaration order, Zh = 0 comes after En = 1, so refer to the constants
 * rather than positions.
 */
public class LanguageEmue {

    /**
     * 跟随系统或自行选择
     */
    public static final int  Default=-1;

    /**
     * 英语美国
     */
    public static final int  En=1;
    /**
     * 中文简体
     */
    public static final int Zh=0;

    /**
     * 中文繁体
     */
    public static final int Zh_Tw=2;

    /**
     * 葡萄牙
     */
    public static final int Pt=3;
    /**
     * 法国
     */
    public static final int Fr=4;

    /**
     * 西班牙
     */
    public static final int Es=5;

    /**
     * 俄罗斯
     */
    public static final int Ru=6;

    /**
     * 波斯
     */
    public static final int Fa=7;

    /**
     * 德语
     */
    public static final int De=8;

    /**
     * 意大利语
     */
    public static final int It=9;

    /**
     * 匈牙利语
     */
    public static final int Hu=10;

    /**
     * 希腊语
     */
    public static final int Gr=11;

    /**
     * 丹麦语
     */
    public static final int Da=12;

    /**
     * 瑞典语
     */
    public static final int Sv=13;

    /**
     * 波兰语
     */
    public static final int Pl=14;

    /**
     * 荷兰语
     */
    public static final int Nl=15;

    /**
     * 芬兰语
     */
    public static final int Fi=16;

    /**
     * 罗马尼亚语
     */
    public static final int Ro=17;

    /**
     * 希伯来语
     */
    public static final int He=18;
}
