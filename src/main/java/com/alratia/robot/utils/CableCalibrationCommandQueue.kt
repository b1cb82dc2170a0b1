/*
 * Serializes cable calibration motor commands so that only one runs at a time. The enqueue methods
 * clamp their inputs and append to a FIFO, and startNextIfIdle sends the command at the head.
 * Through the injected schedule callback it then sends a reset after the command's duration and
 * starts the next command after a further guard delay. isExecuting, activeCommand and
 * commandGeneration are shared between the public calls and these delayed callbacks, and cancelAll
 * makes any callback still pending do nothing.
 */
package com.alratia.robot.utils

import kotlin.collections.ArrayDeque

/**
 * 牵引丝轮标定命令队列，确保多个标定项不会同时发送电机命令。
 */
class CableCalibrationCommandQueue(
    private val commandSender: (torque: Int, action: Int) -> Unit,
    private val schedule: (delayMs: Long, action: () -> Unit) -> Unit,
    private val speedCoefficientCommandSender: (coefficient: Int) -> Unit = {}
) {
    // One queued step. A non-null speedCoefficient sends both the command and its reset through
    // speedCoefficientCommandSender instead of commandSender, and durationMs is how long the step
    // runs before its reset.
    private data class CalibrationCommand(
        val torque: Int,
        val action: Int,
        val speedCoefficient: Int? = null,
        val durationMs: Long = CALIBRATION_DURATION_MS
    )

    private val pendingCommands = ArrayDeque<CalibrationCommand>()
    private var isExecuting = false
    // Only cancelAll increments this. Each started command captures the current value, so its
    // scheduled callbacks can tell that they belong to a cancelled run.
    private var commandGeneration = 0L
    private var activeCommand: CalibrationCommand? = null

    fun enqueueTorqueCalibration(torque: Int) {
        // Torque is clamped to 0..300, so 350 is sent as 300 and -5 is sent as 0.
        enqueue(CalibrationCommand(torque.coerceIn(MIN_TORQUE, MAX_TORQUE), ACTION_TORQUE))
    }

    fun enqueueLiftZeroCalibration() {
        enqueue(CalibrationCommand(torque = 0, action = ACTION_LIFT_ZERO))
    }

    fun enqueueWireTakeupSpeedCoefficient(coefficient: Int) {
        // The coefficient is clamped to 50..100 and held for 3000 ms instead of the 2000 ms
        // default.
        enqueue(
            CalibrationCommand(
                torque = 0,
                action = ACTION_WIRE_TAKEUP_SPEED_COEFFICIENT,
                speedCoefficient = coefficient.coerceIn(
                    MIN_WIRE_TAKEUP_SPEED_COEFFICIENT,
                    MAX_WIRE_TAKEUP_SPEED_COEFFICIENT
                ),
                durationMs = WIRE_TAKEUP_SPEED_COEFFICIENT_DURATION_MS
            )
        )
    }

    fun cancelAll() {
        pendingCommands.clear()
        isExecuting = false
        commandGeneration += 1
        // With no active command this still sends commandSender(0, ACTION_NONE), because a null
        // command has no speedCoefficient.
        resetCommand(activeCommand)
        activeCommand = null
    }

    private fun enqueue(command: CalibrationCommand) {
        pendingCommands.addLast(command)
        startNextIfIdle()
    }

    private fun startNextIfIdle() {
        if (isExecuting || pendingCommands.isEmpty()) {
            return
        }

        val command = pendingCommands.removeFirst()
        isExecuting = true
        activeCommand = command
        val generation = commandGeneration
        sendCommand(command)

        // 到时后复位命令，再等待一个保护间隔才开始下一条；cancelAll 后旧回调失效
        schedule(command.durationMs) {
            // For a torque step started at t=0, the reset goes out at 2000 ms and the next command
            // at 2200 ms. A speed-coefficient step resets at 3000 ms and frees the queue at 3200
            // ms.
            if (generation != commandGeneration) return@schedule

            resetCommand(command)
            schedule(CONTROL_FRAME_GUARD_MS) {
                if (generation != commandGeneration) return@schedule

                // isExecuting must be cleared before startNextIfIdle, or the guard in
                // startNextIfIdle would stop the queue after the first command.
                isExecuting = false
                activeCommand = null
                startNextIfIdle()
            }
        }
    }

    private fun sendCommand(command: CalibrationCommand) {
        val wireTakeupSpeedCoefficient = command.speedCoefficient
        if (wireTakeupSpeedCoefficient != null) {
            speedCoefficientCommandSender(wireTakeupSpeedCoefficient)
            return
        }
        commandSender(command.torque, command.action)
    }

    private fun resetCommand(command: CalibrationCommand?) {
        if (command?.speedCoefficient != null) {
            speedCoefficientCommandSender(0)
            return
        }
        commandSender(0, ACTION_NONE)
    }

    private companion object {
        const val ACTION_NONE = 0
        const val ACTION_TORQUE = 1
        const val ACTION_LIFT_ZERO = 3
        const val ACTION_WIRE_TAKEUP_SPEED_COEFFICIENT = 4
        const val MIN_TORQUE = 0
        const val MAX_TORQUE = 300
        const val CALIBRATION_DURATION_MS = 2000L
        const val WIRE_TAKEUP_SPEED_COEFFICIENT_DURATION_MS = 3000L
        const val MIN_WIRE_TAKEUP_SPEED_COEFFICIENT = 50
        const val MAX_WIRE_TAKEUP_SPEED_COEFFICIENT = 100

        // 复位命令与下一条命令之间的间隔
        const val CONTROL_FRAME_GUARD_MS = 200L
    }
}
