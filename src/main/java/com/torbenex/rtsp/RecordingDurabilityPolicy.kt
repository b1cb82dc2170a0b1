/*
 * Tracks bytes and time since the last scheduled sync and reports when another is due; reset sets
 * the time baseline, and each due answer resets it again.
 */
package com.torbenex.rtsp

import kotlin.ranges.coerceAtLeast

internal class RecordingDurabilityPolicy(
    private val syncIntervalMs: Long,
    private val syncBytes: Long
) {
    private var pendingBytes = 0L
    private var lastSyncScheduledAtMs = 0L

    fun reset(nowMs: Long) {
        pendingBytes = 0L
        lastSyncScheduledAtMs = nowMs
    }

    fun onSample(sampleSize: Int, keyFrame: Boolean, nowMs: Long): Boolean {
        pendingBytes += sampleSize.coerceAtLeast(0)
        // Limits below 1 become 1, so a zero byte limit makes every positive sample due; negative
        // sizes add nothing.
        val scheduled = pendingBytes >= syncBytes.coerceAtLeast(1L) ||
            nowMs - lastSyncScheduledAtMs >= syncIntervalMs.coerceAtLeast(1L)
        if (scheduled) {
            reset(nowMs)
        }
        return scheduled
    }
}
