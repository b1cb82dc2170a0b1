/*
 * The three entry states that DrumControlUiPolicy chooses between from mode and wire action.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

enum class DrumControlEntryState {
    IDLE,
    MANUAL_ACTIVE,
    AUTO,
}
