/*
 * Pure decision rules for screen control input: delays measured from a connection time, gates that
 * combine shutdown, cable, screen and power state, and range checks on action codes. Nothing is
 * stored, and each function reads only its arguments.
 */
package com.alratia.robot.utils

object Drc300ControlPolicy {
    const val CRAWLER_POWER_READY_DELAY_MS: Long = 4_000L
    const val SCREEN_SHUTDOWN_READY_DELAY_MS: Long = 5_000L

    fun screenShutdownDelayMs(connectTime: Long, now: Long): Long {
        // A non-positive connectTime means no known connection, so the full 5000 ms applies.
        // Example: connectTime 1000 and now 3000 give 5000-2000=3000; now 7000 gives a negative
        // result clamped to 0. A now earlier than connectTime counts as age 0.
        if (connectTime <= 0L) return SCREEN_SHUTDOWN_READY_DELAY_MS
        return (SCREEN_SHUTDOWN_READY_DELAY_MS - (now - connectTime).coerceAtLeast(0L))
            .coerceAtLeast(0L)
    }

    fun canProcessScreenControls(
        shutdownInProgress: Boolean,
        cableOnline: Boolean,
        powerClose: Boolean
    ): Boolean = !shutdownInProgress && cableOnline && !powerClose

    /**
     * The event's connect time must be positive and equal the current one, so events from earlier
     * sessions fail.
     */
    fun canProcessScreenEvent(
        shutdownInProgress: Boolean,
        cableOnline: Boolean,
        screenOnline: Boolean,
        eventConnectTime: Long,
        currentConnectTime: Long
    ): Boolean =
        !shutdownInProgress &&
            cableOnline &&
            screenOnline &&
            eventConnectTime > 0L &&
            eventConnectTime == currentConnectTime

    // 连接时长达到准备延时后才接受爬行器电源请求
    fun isCrawlerPowerRequest(connectionAgeMs: Long): Boolean =
        connectionAgeMs >= CRAWLER_POWER_READY_DELAY_MS

    fun isValidLiftAction(action: Int): Boolean = action in 0..2

    fun isValidCrawlerAction(action: Int): Boolean = action in 0..4

    fun isValidPtzAction(action: Int): Boolean = action in 0..9

    fun isValidManualCableAction(action: Int): Boolean = action in 0..2

    fun isScreenAutoCableSettingChanged(previousValue: Boolean, currentValue: Boolean): Boolean =
        previousValue != currentValue

    fun isScreenCableSettingChanged(previousValue: Int, currentValue: Int): Boolean =
        previousValue != currentValue

    /**
     * Accepts only 0, 2, 3 and 4; 1 and any other value are rejected.
     */
    fun isValidPowerDialogState(state: Int): Boolean =
        state == 0 || state == 2 || state == 3 || state == 4
}
