/*
 * After displayDurationMs it clears the shared defect code; cancelling the coroutine first leaves
 * the code in place.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.utils.HmxConstant
import kotlinx.coroutines.delay

/**
 * 缺陷OSD显示超时后自动清空。
 */
suspend fun timedDefectOsdReset(displayDurationMs: Long) {
    delay(displayDurationMs)
    HmxConstant.show_Defect_Code = ""
}
