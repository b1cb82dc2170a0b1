/*
 * Lists the reasons a calibration session can end in the Failure state.
 */
package com.alratia.robot.ui.dialog.calibration

enum class CalibrationFailureReason {
    NO_RESPONSE,
    MOVEMENT,
    SENSOR_UNAVAILABLE,
    DEVICE_REJECTED,
    ABORTED,
    UNSUPPORTED,
}
