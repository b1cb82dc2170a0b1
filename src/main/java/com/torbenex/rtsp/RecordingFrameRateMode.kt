/*
 * Maps each frame-rate mode to an integer rate: fixed modes return their own value, while both
 * source modes take the source rate passed in, rounded and clamped to 1..60, or 25 when that rate
 * is unusable.
 */
package com.torbenex.rtsp

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

enum class RecordingFrameRateMode(
    private val fixedFrameRate: Int?,
    val isSourceFrameDriven: Boolean = false
) {
    FPS_20(20),
    FPS_25(25),
    FPS_30(30),
    FPS_50(50),
    FPS_60(60),
    SOURCE(null),
    SOURCE_FRAME_DRIVEN(null, isSourceFrameDriven = true);

    val isSourceAdaptive: Boolean get() = fixedFrameRate == null

    fun resolveEncoderFrameRate(sourceFrameRate: Float): Int {
        fixedFrameRate?.let { return it }
        // Example: 29.97 rounds to 30; zero, negative, NaN or infinite input gives 25, and 120 is
        // clamped to 60.
        val source = sourceFrameRate
            .takeIf { it > 0f && !it.isNaN() && !it.isInfinite() }
            ?.roundToInt()
            ?.coerceIn(MIN_FRAME_RATE, MAX_FRAME_RATE)
        return source ?: DEFAULT_FRAME_RATE
    }

    fun resolveRenderFrameRate(sourceFrameRate: Float): Int {
        fixedFrameRate?.let { return it }
        return resolveEncoderFrameRate(sourceFrameRate)
    }

    companion object {
        const val DEFAULT_FRAME_RATE = 25
        const val MIN_FRAME_RATE = 1
        const val MAX_FRAME_RATE = 60
    }
}
