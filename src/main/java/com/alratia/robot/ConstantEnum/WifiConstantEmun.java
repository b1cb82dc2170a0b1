/*
 * SSID fragments and names that identify device Wi-Fi networks, plus a check of whether Wi-Fi is
 * connected to one.
 */
package com.alratia.robot.ConstantEnum;

import com.alratia.robot.helpers.WifiAdmin;

public class WifiConstantEmun {

   public static final  String  BaseWifiName1 = "Dolphin";
   public static final  String  BaseWifiName2 = "Dolpx";
   public static final  String  BaseWifiName3 = "DRUM_";
   public static final  String  BaseWifiName4 = "DRC";
   public final static String DolphinX =  "DolphinX";
   public final static String Dolpx2 =  "Dolpx2";
   public final static String Dolpx2_Bx =  "Dolpx2_Bx";
   public final static String Dolphin300 =  "Dolphin300";
   public final static String Dolphin2_RelayX =  "Dolphin2_RelayX";
   public final static String Dolpx5 =  "Dolpx5";
   public final static String BaseWifiName_DrumE =  "DRUM_E";


    /**
     * 判断 是否连接上dev  判断依据 在name上   判断连接的名字 就可以了
     * @param wifiAdmin
     * @return
     */
   public static  boolean isDevConntect(WifiAdmin wifiAdmin) {

       // True only when wifiAdmin and its SSID are non-null, the SSID contains "Dolphin", "Dolpx"
       // or "DRC" or starts with "DRUM_", and Wi-Fi reports connected; each longer name listed
       // above, such as DRUM_E or Dolpx5, already matches one of these.
       boolean isDevConnected = (wifiAdmin!=null)&&(wifiAdmin.getSSID()!=null)&&
               (  (   (wifiAdmin.getSSID().contains(BaseWifiName1))||(wifiAdmin.getSSID().contains(BaseWifiName2))||(wifiAdmin.getSSID().startsWith(BaseWifiName3))||(wifiAdmin.getSSID().contains(BaseWifiName4)))
                       && (wifiAdmin.isWifiConnected() )
               );




       return isDevConnected;

   }
}
