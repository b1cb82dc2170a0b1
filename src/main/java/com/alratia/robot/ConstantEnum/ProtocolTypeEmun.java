package com.alratia.robot.ConstantEnum;

/**
 * 根据 主控板返回的 验证协议的编码 知道协议的小版本号
 */
public class ProtocolTypeEmun {

    // 履带的协议
    /**
     * 针对 最初版的MB升级后的系列
     */
    public static final  int    CrawlerProtocol_L2 =0;

    /**
     * 针对 带有超声 和 psc的新型
     */
    public static final  int    CrawlerProtocol_T1 =1;

    /**
     *  针对 带有超声 和 psc 的履带 MB 和 Dev的通信与 DevProtocol_TWO一致
     */
    public static final  int     CrawlerProtocol_Garnelio =2;

    // 电缆的协议
    /**
     * 原始 没有任何修改
     */
    public static final  int   CableProtocol_L2 =101;

    /**
     * 新的小版本 接口增加了多余的
     */
    public static final  int   CableProtocol_Gator =102;


    // 主控板的协议

    /**
     * 主控板协议二
     */
    public static final  int   DevProtocol_TWO =1001;
}
