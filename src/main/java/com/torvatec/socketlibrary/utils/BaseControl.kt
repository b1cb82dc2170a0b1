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
     * Starting again replaces the running timer.
     */
    @Synchronized
    fun startSendCommandTimer() {
        sendTimer?.cancel()
        sendTimer = Timer("BaseControl-Send", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    try {
                        sendCommand()
                    } catch (e: Exception) {
                        Log.e("BaseControl", "sendCommand: $e")
                    }
                }
            }, SEND_PERIOD_MS, SEND_PERIOD_MS)
        }
    }

    @Synchronized
    open fun release() {
        sendTimer?.cancel()
        sendTimer = null
    }

    abstract fun sendCommand()

    companion object {
        const val SEND_PERIOD_MS = 100L
    }
}
