package com.alratia.robot.ConstantEnum;

//爬虫的系列 定义  分为 国际版 和 国内版  一个版本多个小版本
public class CrawlerKindEmun { 
       /** 亚洲版 T1*/
       public static final int Asia_T1 =5;
       /** 国际版 T2*/
       public static final int   International_T2=6;
      /** 中国版 R1*/
       public static final int   China_R1=9;

       /** 亚洲T1升级版本*/
       public static final int   Asia_T1_Plus=220;

       /** 亚洲T2升级版本*/
       public static final int   Asia_T2_Plus=221;

    /** 中国R1升级版本*/
    public static final int   China_R1_Plus=120;

  /** 亚洲T2*/
  public static final int   Asia_T2=8;

  /**
   * 10 and 11 equal DRC200 and DRC100 in CableTypeEmun; never compare a crawler kind against a
   * cable type.
   */
  public static final int   Uip_CRC90=10;

    public static final int   Uip_CRC130=11;

     /**ALPS150 爬虫*/
    public static final int   Garnelio_ALPS150 = 91;

    /**ALPS90 爬虫*/
    public static final int   Garnelio_ALPS90 = 90;

    /**
     * 海豚 S90 型号*/
    public static final int   Dolphin_S90 = 121;



}
