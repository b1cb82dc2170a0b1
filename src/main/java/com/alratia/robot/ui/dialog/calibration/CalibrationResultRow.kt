package com.alratia.robot.ui.dialog.calibration

/** 标定结果中的一行：标签与取值。 */
data class CalibrationResultRow(
    val label: String,
    val value: String,
)
