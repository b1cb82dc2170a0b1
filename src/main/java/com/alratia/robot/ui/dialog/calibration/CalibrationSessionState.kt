package com.alratia.robot.ui.dialog.calibration

/**
 * 单次自动标定任务的会话状态。
 * 所有实例保持不可变。
 */
sealed class CalibrationSessionState {
    /** 未激活：尚未开始任何标定。 */
    object Idle : CalibrationSessionState()

    /** 二次确认态：等待用户确认或取消。 */
    data class Confirm(val type: CalibrationType) : CalibrationSessionState()

    /** 已发送指令后的过渡态。 */
    data class CommandSent(
        val type: CalibrationType,
        val rows: List<CalibrationResultRow>,
        val elapsedMs: Long
    ) : CalibrationSessionState()

    /**
     * 进行中态：
     * - [progress]：当前进度。
     * - [remainingSeconds]：剩余秒数。
     * - [stepIndex]：当前步骤序号。
     */
    data class Running(
        val type: CalibrationType,
        val progress: Int,
        val remainingSeconds: Int,
        val stepIndex: Int
    ) : CalibrationSessionState()

    /** 成功终态：携带结果行。 */
    data class Success(
        val type: CalibrationType,
        val rows: List<CalibrationResultRow>,
        val elapsedMs: Long
    ) : CalibrationSessionState()

    /** 失败终态：携带失败原因与错误码。 */
    data class Failure(
        val type: CalibrationType,
        val reason: CalibrationFailureReason,
        val errorCode: String,
        val elapsedMs: Long
    ) : CalibrationSessionState()
}
