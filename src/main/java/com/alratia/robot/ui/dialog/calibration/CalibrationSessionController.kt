/*
 * Runs one calibration session as a state machine: Idle, then Confirm, Running, and finally
 * Success, CommandSent or Failure. Each state change is reported to the Listener. Confirming posts
 * a set of runnables on one Handler: a start notice, progress ticks, a no-feedback watchdog, an
 * expected-duration notice and a hard timeout. Device feedback updates flags that the watchdog
 * reads. Success and CommandSent close back to Idle by themselves after five seconds. The state
 * and timing fields are plain vars shared with those runnables on the handler's looper, and after
 * release no further state is published.
 */
package com.alratia.robot.ui.dialog.calibration

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.math.ceil

class CalibrationSessionController(
    private val listener: Listener,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {
    /**
     * Callbacks come either from the public methods or from runnables on the handler.
     * onCalibrationResetRequested is sent before a Running session is abandoned by abort, cancel,
     * release or timeout.
     */
    interface Listener {
        fun onStateChanged(state: CalibrationSessionState)
        fun onCalibrationStart(type: CalibrationType)
        fun onExpectedDurationReached(type: CalibrationType, receivedDeviceFeedback: Boolean, elapsedMs: Long)
        fun onCalibrationResetRequested(type: CalibrationType)
    }

    private companion object {
        const val WATCHDOG_TICK_MS = 500L
        const val PROGRESS_TICK_MS = 100L
        /**
         * Used both as the watchdog's silence limit and as the grace period added after the
         * expected duration for the hard timeout.
         */
        const val NO_RESPONSE_TIMEOUT_MS = 10_000L
        const val RESULT_VERIFICATION_TIMEOUT_MS = 10_000L
        /**
         * Applies only to Success and CommandSent; Failure stays until closed, retried or
         * replaced.
         */
        const val TERMINAL_AUTO_CLOSE_MS = 5_000L
    }

    var state: CalibrationSessionState = CalibrationSessionState.Idle
        private set

    private var startedAtMs = 0L
    /**
     * Set to the start time on confirm, so with no feedback the watchdog measures silence from the
     * moment the session began.
     */
    private var lastDeviceFeedbackAtMs = 0L
    private var receivedDeviceFeedback = false
    /**
     * Once set it is never cleared, and dispatch drops every later state change.
     */
    private var released = false

    /**
     * Ignored while Running. From Idle, Confirm or a terminal state it moves to Confirm, dropping
     * any pending auto-close.
     */
    fun request(type: CalibrationType) {
        if (released || state is CalibrationSessionState.Running) return
        cancelScheduledCallbacks()
        dispatch(CalibrationSessionState.Confirm(type))
    }

    fun cancelConfirmation() {
        if (state is CalibrationSessionState.Confirm) {
            dispatch(CalibrationSessionState.Idle)
        }
    }

    /**
     * Example: a 4500 ms type starts with remainingSeconds ceil(4.5) = 5. The hard timeout fires
     * at 4500 + 10000 = 14500 ms.
     */
    fun confirm() {
        val confirm = state as? CalibrationSessionState.Confirm ?: return
        val now = SystemClock.elapsedRealtime()
        startedAtMs = now
        lastDeviceFeedbackAtMs = now
        receivedDeviceFeedback = false
        dispatch(
            CalibrationSessionState.Running(
                type = confirm.type,
                progress = 0,
                remainingSeconds = ceil(confirm.type.durationMs / 1_000.0).toInt(),
                stepIndex = 0,
            )
        )
        // Posted in this order, so the start notice runs before the first progress tick and the
        // first watchdog check.
        handler.post(startRunnable)
        handler.post(progressRunnable)
        handler.post(watchdogRunnable)
        handler.postDelayed(expectedDurationRunnable, confirm.type.durationMs)
        handler.postDelayed(hardTimeoutRunnable, confirm.type.durationMs + NO_RESPONSE_TIMEOUT_MS)
    }

    /**
     * After any feedback the watchdog's silence check can no longer fail the run, which leaves
     * only the hard timeout.
     */
    fun notifyDeviceFeedback() {
        if (state !is CalibrationSessionState.Running) return
        receivedDeviceFeedback = true
        lastDeviceFeedbackAtMs = SystemClock.elapsedRealtime()
    }

    /**
     * Only valid while Running. It stops the timers, records elapsed time and schedules the
     * auto-close.
     */
    fun succeed(rows: List<CalibrationResultRow>) {
        val running = state as? CalibrationSessionState.Running ?: return
        cancelRunningCallbacks()
        dispatch(
            CalibrationSessionState.Success(
                type = running.type,
                rows = rows,
                elapsedMs = elapsedSinceStart(),
            )
        )
        handler.postDelayed(terminalAutoCloseRunnable, TERMINAL_AUTO_CLOSE_MS)
    }

    fun commandSent(rows: List<CalibrationResultRow>) {
        val running = state as? CalibrationSessionState.Running ?: return
        cancelRunningCallbacks()
        dispatch(
            CalibrationSessionState.CommandSent(
                type = running.type,
                rows = rows,
                elapsedMs = elapsedSinceStart(),
            )
        )
        handler.postDelayed(terminalAutoCloseRunnable, TERMINAL_AUTO_CLOSE_MS)
    }

    /**
     * Works from Confirm, with elapsed set to 0, as well as from Running. It does not send a reset
     * request itself; abort and the timeouts send one before calling it.
     */
    fun fail(reason: CalibrationFailureReason, errorCode: String) {
        val type: CalibrationType
        val elapsedMs: Long
        when (val current = state) {
            is CalibrationSessionState.Running -> {
                type = current.type
                elapsedMs = elapsedSinceStart()
            }
            is CalibrationSessionState.Confirm -> {
                type = current.type
                elapsedMs = 0L
            }
            else -> return
        }
        cancelScheduledCallbacks()
        dispatch(
            CalibrationSessionState.Failure(
                type = type,
                reason = reason,
                errorCode = errorCode,
                elapsedMs = elapsedMs,
            )
        )
    }

    fun abort() {
        val running = state as? CalibrationSessionState.Running ?: return
        // Non-abortable types leave the session running untouched. An aborted run reports code
        // prefix-499.
        if (!running.type.abortable) return
        listener.onCalibrationResetRequested(running.type)
        fail(CalibrationFailureReason.ABORTED, "${running.type.errorPrefix}-499")
    }

    /**
     * Returns to Confirm rather than starting again straight away, so the user must confirm again.
     */
    fun retry() {
        val failure = state as? CalibrationSessionState.Failure ?: return
        request(failure.type)
    }

    fun closeResult() {
        when (state) {
            is CalibrationSessionState.Success,
            is CalibrationSessionState.CommandSent,
            is CalibrationSessionState.Failure -> Unit
            else -> return
        }
        cancelScheduledCallbacks()
        dispatch(CalibrationSessionState.Idle)
    }

    /**
     * A reset is requested only for a Running session, because a Confirm state has not started the
     * device.
     */
    fun cancelCurrent() {
        if (state !is CalibrationSessionState.Confirm && state !is CalibrationSessionState.Running) return
        (state as? CalibrationSessionState.Running)?.let { running ->
            listener.onCalibrationResetRequested(running.type)
        }
        cancelScheduledCallbacks()
        dispatch(CalibrationSessionState.Idle)
    }

    /**
     * Sets state directly instead of calling dispatch, so the listener is not told about this
     * final Idle. The reset request goes out before released is set.
     */
    fun release() {
        if (released) return
        (state as? CalibrationSessionState.Running)?.let { running ->
            listener.onCalibrationResetRequested(running.type)
        }
        released = true
        cancelScheduledCallbacks()
        state = CalibrationSessionState.Idle
    }

    private fun dispatch(newState: CalibrationSessionState) {
        if (released) return
        state = newState
        listener.onStateChanged(newState)
    }

    private fun elapsedSinceStart(): Long = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)

    /**
     * Leaves the auto-close alone; cancelScheduledCallbacks also removes it.
     */
    private fun cancelRunningCallbacks() {
        handler.removeCallbacks(startRunnable)
        handler.removeCallbacks(progressRunnable)
        handler.removeCallbacks(expectedDurationRunnable)
        handler.removeCallbacks(watchdogRunnable)
        handler.removeCallbacks(hardTimeoutRunnable)
    }

    private fun cancelScheduledCallbacks() {
        cancelRunningCallbacks()
        handler.removeCallbacks(terminalAutoCloseRunnable)
    }

    private val startRunnable = Runnable {
        val running = state as? CalibrationSessionState.Running ?: return@Runnable
        listener.onCalibrationStart(running.type)
    }

    /**
     * Example: with a 4000 ms duration and 1500 ms elapsed, progress is 37, remaining is ceil(2.5)
     * = 3 and the phase is 1. A zero duration is raised to 1 to avoid dividing by zero.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            val running = state as? CalibrationSessionState.Running ?: return
            val elapsedMs = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)
            val durationMs = running.type.durationMs.coerceAtLeast(1L)
            val progress = ((elapsedMs * 100L) / durationMs).toInt().coerceIn(0, 100)
            val remainingSeconds = ceil((durationMs - elapsedMs).coerceAtLeast(0L) / 1_000.0).toInt()
            // Phase 0 below 25 %, phase 1 below 80 %, phase 2 afterwards.
            val phase = when {
                progress < 25 -> 0
                progress < 80 -> 1
                else -> 2
            }
            dispatch(
                running.copy(
                    progress = progress,
                    remainingSeconds = remainingSeconds,
                    stepIndex = phase,
                )
            )
            // Stops rescheduling once the duration is reached, so the last tick shows 100 % and 0
            // s remaining.
            if (elapsedMs < durationMs) {
                handler.postDelayed(this, PROGRESS_TICK_MS)
            }
        }
    }

    /**
     * Only reports the run's status to the listener and never changes state, so the listener
     * decides whether to succeed, fail or wait.
     */
    private val expectedDurationRunnable = Runnable {
        val running = state as? CalibrationSessionState.Running ?: return@Runnable
        listener.onExpectedDurationReached(
            running.type,
            receivedDeviceFeedback,
            elapsedSinceStart(),
        )
    }

    /**
     * Checks every 500 ms. It fires about 10 s after confirm regardless of the type's duration, so
     * a longer type with no feedback fails while its progress is still running.
     */
    private val watchdogRunnable = object : Runnable {
        override fun run() {
            val running = state as? CalibrationSessionState.Running ?: return
            val now = SystemClock.elapsedRealtime()
            val noResponseElapsed = now - lastDeviceFeedbackAtMs
            if (!receivedDeviceFeedback && noResponseElapsed >= NO_RESPONSE_TIMEOUT_MS) {
                listener.onCalibrationResetRequested(running.type)
                fail(CalibrationFailureReason.NO_RESPONSE, "${running.type.errorPrefix}-408")
                // Returning here ends the rescheduling, and fail has already removed the other
                // timers.
                return
            }
            handler.postDelayed(this, WATCHDOG_TICK_MS)
        }
    }

    /**
     * Fires even after feedback has arrived, so succeed or commandSent must come within ten
     * seconds of the expected duration.
     */
    private val hardTimeoutRunnable = Runnable {
        val running = state as? CalibrationSessionState.Running ?: return@Runnable
        listener.onCalibrationResetRequested(running.type)
        fail(CalibrationFailureReason.NO_RESPONSE, "${running.type.errorPrefix}-408")
    }

    /**
     * Checks the state again in case the session was closed or replaced before the five seconds
     * ran out.
     */
    private val terminalAutoCloseRunnable = Runnable {
        if (state is CalibrationSessionState.Success || state is CalibrationSessionState.CommandSent) {
            dispatch(CalibrationSessionState.Idle)
        }
    }
}
