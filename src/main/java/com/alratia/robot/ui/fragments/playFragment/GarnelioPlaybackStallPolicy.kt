/*
 * Reads a stall duration out of a reason string and escalates to an upper-layer restart at 15
 * seconds or more. It also formats that decision as text, printing -1 when no duration is found.
 */
package com.alratia.robot.ui.fragments.playFragment

object GarnelioPlaybackStallPolicy {
    private const val UPPER_LAYER_RESTART_AFTER_MS = 15_000L

    fun shouldEscalateToUpperLayer(reason: String): Boolean {
        val durationMs = extractDurationMs(reason) ?: return false
        return durationMs >= UPPER_LAYER_RESTART_AFTER_MS
    }

    fun decisionText(reason: String): String {
        val durationMs = extractDurationMs(reason)
        return "durationMs=${durationMs ?: -1}, upperThresholdMs=$UPPER_LAYER_RESTART_AFTER_MS"
    }

    // 取第一个 "ms" 之前紧邻的数字作为时长
    private fun extractDurationMs(reason: String): Long? {
        val suffix = "ms"
        val end = reason.indexOf(suffix)
        if (end <= 0) return null
        var start = end - 1
        // The scan walks left over digits from just before the first "ms". For "stall 15000ms" it
        // stops at the space, giving 15000, which escalates. "stall ms" or "ms" yields null.
        while (start >= 0 && reason[start].isDigit()) {
            start--
        }
        if (start == end - 1) return null
        return reason.substring(start + 1, end).toLongOrNull()
    }
}
