/*
 * Maps a source stream's frame rate and an optional bit-rate hint in its URL to the frame rate and
 * bit rate used when recording.
 */
package com.alratia.robot.ui.fragments.playFragment

import kotlin.text.Regex
import kotlin.text.RegexOption

object EasyPlayerRecordingConfig {
    private const val STANDARD_RECORD_BIT_RATE = 4_000_000
    private const val MAX_RECORD_BIT_RATE = 12_000_000
    /**
     * Matches a BR=digits query parameter, without regard to case, preceded by ? or & and followed
     * by &, #, or the end of the URL.
     */
    private val sourceBitRateRegex = Regex("(?:[?&])BR=(\\d+)(?=&|#|$)", RegexOption.IGNORE_CASE)

    fun frameRateForSource(sourceFps: Int): Int {
        return when {
            // 60 becomes 30, 20 stays 20, and 0 or a negative value becomes 25.
            sourceFps >= 50 -> 30
            sourceFps > 0 -> sourceFps
            else -> 25
        }
    }

    fun bitRateForSource(frameRate: Int, sourceUrl: String?): Int {
        // BR=8000000 gives 8,000,000 and BR=20000000 is capped at 12,000,000. BR=0, or a value too
        // large for Int, falls back to the frame-rate rule.
        val sourceBitRate = sourceUrl
            ?.let { sourceBitRateRegex.find(it)?.groupValues?.getOrNull(1) }
            ?.toIntOrNull()
            ?.takeIf { it > 0 }
        if (sourceBitRate != null) {
            return sourceBitRate.coerceAtMost(MAX_RECORD_BIT_RATE)
        }
        return bitRateForFrameRate(frameRate)
    }

    fun bitRateForFrameRate(frameRate: Int): Int {
        return if (frameRate >= 30) MAX_RECORD_BIT_RATE else STANDARD_RECORD_BIT_RATE
    }
}
