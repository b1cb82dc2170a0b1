package com.alratia.robot.ui.activitys

import com.alratia.T100.control.AllCableControlHelper
import com.alratia.robot.model.CrawlerPowerSwitchLiveData
import com.alratia.robot.utils.Drc300ShutdownCoordinator
import kotlinx.coroutines.delay

// Power-cycles the devices; power is restored unless a shutdown is under way
internal suspend fun powerCycleFirmwareDevices(helper: AllCableControlHelper) {
    // Calls closeSystemPower(true) and reports power as off.
    try {
        helper.closeSystemPower(true)
        CrawlerPowerSwitchLiveData.notifyPowerOn(false)
        // Power stays in this state for 2000 ms.
        delay(2000)
    } finally {
        // The finally block also runs if the delay is cancelled, so the devices are not left off
        // after a cancelled wait.
        if (!Drc300ShutdownCoordinator.isShutdownInProgress) {
            helper.closeSystemPower(false)
            CrawlerPowerSwitchLiveData.notifyPowerOn(true)
        }
    }
}
