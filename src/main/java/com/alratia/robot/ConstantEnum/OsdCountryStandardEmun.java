package com.alratia.robot.ConstantEnum;

//OSD显示标准  适配不同地区的OSD的显示风格
public class OsdCountryStandardEmun {

    /**
     * 中国武汉 OSD风格
     */
    public static  final  int  china_Wuhan = 0;

    /**
     * 新加坡 OSD风格
     */
    public static  final  int  singapore =1;

    /**
     * 中国台湾 OSD风格
     */
    public static  final  int  china_taiwanSyz =2;

    /**
     * 自定义OSD风格
     */
    public static  final  int  custom_style =3;

    /**
     * 用来表示 默认 不用任何处理的
     */
    public static  final  int  osdDefault =9;

}
