/*
 * Holds day and night switching settings: a mode string plus optional nested configs for alarm,
 * auto, photosensitive, smart IR and timing.
 */
package com.alratia.robot.helpers.ptzHelper

data class DayAndNightConfig(
    val alarm: AlarmConfig?,
    val auto: SensitivityConfig?,
    val mode: String,
    val photosensitive: SensitivityConfig?,
    val smartIR: SmartIRConfig?,
    val timing: TimingConfig?
)
