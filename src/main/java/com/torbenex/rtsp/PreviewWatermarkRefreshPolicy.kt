/*
 * Decides how often the preview watermark is redrawn and whether a redraw may start now.
 */
package com.torbenex.rtsp

object PreviewWatermarkRefreshPolicy {
    const val FAST_INTERVAL_MS = 300L
    const val DEFAULT_INTERVAL_MS = 500L
    const val STRESS_INTERVAL_MS = 1000L

    /**
     * stressed takes priority, so (highFrequency = true, stressed = true) gives 1000 ms.
     */
    fun resolveIntervalMs(highFrequency: Boolean, stressed: Boolean): Long = when {
        stressed -> STRESS_INTERVAL_MS
        highFrequency -> FAST_INTERVAL_MS
        else -> DEFAULT_INTERVAL_MS
    }

    fun shouldStartRefresh(
        nowMs: Long,
        lastRefreshStartedAtMs: Long,
        intervalMs: Long,
        rendering: Boolean,
        visible: Boolean,
        force: Boolean
    ): Boolean {
        // Even with force, nothing starts while hidden or while a render is running.
        if (!visible || rendering) return false
        if (force || lastRefreshStartedAtMs <= 0L) return true
        return nowMs - lastRefreshStartedAtMs >= intervalMs
    }
}
