/*
 * Lists the calibration items, each fixing its duration in milliseconds, whether progress shows as
 * a spinner or a determinate bar, an abortable flag and the prefix for its error codes. One prefix
 * can cover several related entries.
 */
package com.alratia.robot.ui.dialog.calibration

/**
 * 标定项类型：每项带有时长、进度显示模式、是否可中止以及错误码前缀。
 */
enum class CalibrationType(
    val durationMs: Long,
    val progressMode: CalibrationProgressMode,
    val abortable: Boolean,
    val errorPrefix: String
) {
    /**
     * Both lift items share the LIFT prefix and the same 1.2 s spinner settings, differing only in
     * name.
     */
    LIFT_HIGHEST(
        durationMs = 1_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "LIFT"
    ),
    LIFT_LOWEST(
        durationMs = 1_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "LIFT"
    ),
    /**
     * In every entry abortable is true exactly when progressMode is DETERMINATE; the two camera
     * zero items and GYRO are the only such entries.
     */
    CAMERA_ROTATION_ZERO(
        durationMs = 10_000L,
        progressMode = CalibrationProgressMode.DETERMINATE,
        abortable = true,
        errorPrefix = "CAM"
    ),
    CAMERA_PITCH_ZERO(
        durationMs = 10_000L,
        progressMode = CalibrationProgressMode.DETERMINATE,
        abortable = true,
        errorPrefix = "CAM"
    ),
    CAMERA_ELEVATION_LIMIT(
        durationMs = 1_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CAM"
    ),
    CAMERA_PITCH_DOWN_LIMIT(
        durationMs = 1_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CAM"
    ),
    /**
     * At 15_000 ms GYRO is the longest item.
     */
    GYRO(
        durationMs = 15_000L,
        progressMode = CalibrationProgressMode.DETERMINATE,
        abortable = true,
        errorPrefix = "GYRO"
    ),
    CABLE_TORQUE(
        durationMs = 2_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CBL"
    ),
    CABLE_LIFT_ZERO(
        durationMs = 2_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CBL"
    ),
    CABLE_RESTORE_DEFAULT(
        durationMs = 2_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CBL"
    ),
    /**
     * The two wire take-up entries run 3_200 ms, longer than the other CBL entries at 2_200 ms.
     */
    CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT(
        durationMs = 3_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CBL"
    ),
    CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT(
        durationMs = 3_200L,
        progressMode = CalibrationProgressMode.SPINNER,
        abortable = false,
        errorPrefix = "CBL"
    );
}
