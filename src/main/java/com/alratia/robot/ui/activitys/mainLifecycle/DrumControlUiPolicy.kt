/*
 * Picks a drum control entry state from the automatic flag and the wire action code.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import com.alratia.T100.control.helper.ControlArgs

object DrumControlUiPolicy {
    fun resolveEntryState(isAuto: Boolean, wireAction: Int): DrumControlEntryState {
        return when {
            // Checked first, so automatic mode wins even while a take or put action is set.
            isAuto -> DrumControlEntryState.AUTO
            wireAction == ControlArgs.cable_Wire_Take || wireAction == ControlArgs.cable_Wire_Put -> {
                DrumControlEntryState.MANUAL_ACTIVE
            }
            else -> DrumControlEntryState.IDLE
        }
    }
}
