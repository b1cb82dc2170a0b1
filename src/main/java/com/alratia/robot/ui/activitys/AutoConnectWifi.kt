/*
 * Reconnects to the Wi-Fi configuration stored last, but only when Wi-Fi is on and that network's
 * SSID shows up in the current scan results; otherwise it does nothing.
 */
package com.alratia.robot.ui.activitys

import com.blankj.utilcode.util.NetworkUtils
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.WifiConnectHelper
import com.licheedev.myutils.LogPlus

fun autoConnectWifiTask() {
    if (NetworkUtils.getWifiEnabled()) {
        // lastOrNull takes the last row the query returns, so an empty table ends the task here.
        val lastConfig = HmiUipAppConstants.dbHelper.queryAllWifiConfigs().lastOrNull()
        lastConfig?.let {
            LogPlus.e("configSsid=${it.ssid}")
            // The scan match only decides whether to connect; the stored config, not the scan
            // result, is what gets passed on.
            NetworkUtils.getWifiScanResult().filterResults!!.firstOrNull {
                LogPlus.e("configSsid=${lastConfig?.ssid},,,,,,,,scanResult.ssid=${it.SSID}")
                it.SSID == lastConfig?.ssid
            }?.let {
                WifiConnectHelper.connectWithSpecifier(BaseApplication.context(), lastConfig)
            }
        }
    }
}
