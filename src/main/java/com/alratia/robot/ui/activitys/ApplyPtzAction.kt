/*
 * Sends a pan-tilt command to the crawler controller in two steps: a no-action stop, then, after
 * 500 ms, the requested action. Actions that the stored settings count as 360 moves get the extra
 * 1f argument and a speed taken from the saved macro-360 percentage divided by 10.
 * ptzActionApplier exposes the private function as a suspend function value.
 */
package com.alratia.robot.ui.activitys

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil

import kotlinx.coroutines.delay

private suspend fun applyPtzAction(ptzAction: Int) {
    // -1 means no command, so nothing is sent, not even the stop.
    if (ptzAction == -1) {
        return
    }
    val is360Action = HmxAbroadSharepreferenceUtil.is360SpeedAction(ptzAction)
    if (is360Action) {
        AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction, 1f)
    } else {
        AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction)
    }
    delay(500L)
    if (is360Action) {
        val speedValue =
            HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(HmxAbroadSharepreferenceUtil.MotionSpeed.MACRO_360) / 10
        AllCrawlerControlHelper.getInstance().setPtzSpeed(speedValue)
        AllCrawlerControlHelper.getInstance().setPtzAction(ptzAction, 1f)
    } else {
        AllCrawlerControlHelper.getInstance().setPtzAction(ptzAction)
    }
}

fun ptzActionApplier(): suspend (Int) -> Unit = ::applyPtzAction
