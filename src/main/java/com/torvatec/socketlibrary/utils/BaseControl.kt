package com.torvatec.socketlibrary.utils

import android.util.Log
import java.util.Timer
import java.util.TimerTask

/**
 * Calls sendCommand() every SEND_PERIOD_MS on its own timer thread until release().
 */
abstract class BaseControl {
    private var sendTimer: Timer? = null

    /**
     * Milliseconds between sendCommand() calls; subclasses change it while running and the next
     * tick uses the new value.
     */
    @Volatile
    var mSendCommandTimeInteral: Int = SEND_PERIOD_MS.toInt()

    /**
     * Starting again replaces the running timer.
     */
    @Synchronized
    fun startSendCommandTimer() {
        sendTimer?.cancel()
        val timer = Timer("BaseControl-Send", true)
        sendTimer = timer
        scheduleNextSend(timer)
    }

    private fun scheduleNextSend(timer: Timer) {
        try {
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        sendCommand()
                    } catch (e: Exception) {
                        Log.e("BaseControl", "sendCommand: $e")
                    }
                    scheduleNextSend(timer)
                }
            }, mSendCommandTimeInteral.toLong())
        } catch (e: IllegalStateException) {
            // The timer was cancelled by release() or a restart.
        }
    }

    @Synchronized
    open fun release() {
        if (sendTimer == null) return
        sendTimer?.cancel()
        sendTimer = null
        threadEnd()
    }

    /** Called once the send timer has stopped. */
    open fun threadEnd() {}

    abstract fun sendCommand()

    companion object {
        const val SEND_PERIOD_MS = 100L
    }
}
