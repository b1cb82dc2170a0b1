/*
 * Handles a sonde frequency choice by first saving it to preferences and then sending the same
 * value to the crawler control helper as the transmitter frequency.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.robot.ui.view.PpwSondeControl
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil

internal class LifecycleForControlSondeListener: PpwSondeControl.OnSondeListener {
    /**
     * valueHz goes unchanged to both calls, and no range check happens here.
     */
    override fun openSondes(valueHz: Int) {
        // 保存最新的管道频率
        HmxAbroadSharepreferenceUtil.setSondeFrequencyChoose(valueHz)
        // 设置管道频率
        AllCrawlerControlHelper.getInstance().set512WirelessTransmitter(valueHz)
    }

}
