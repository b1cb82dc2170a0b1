/*
 * Names the two ways calibration progress can be shown: a spinner or a determinate bar.
 */
package com.alratia.robot.ui.dialog.calibration

enum class CalibrationProgressMode {
    SPINNER,
    DETERMINATE,
}
