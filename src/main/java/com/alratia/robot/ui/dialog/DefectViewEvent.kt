/*
 * Holds the events a defect view can emit: exit with an integer type, or confirm.
 */
package com.alratia.robot.ui.dialog

sealed class DefectViewEvent {

    /**
     * 退出
     */
    data class ExitEvent(val type: Int = 0) : DefectViewEvent()

    /**
     * 确认
     */
    data object ConfirmEvent : DefectViewEvent()

}
