/*
 * Classifies a stream from its size and its frame-rate hints. effectiveFrameRate picks one hint,
 * snaps it to a standard rate and clamps it to 1..120. classify then derives the high-frame-rate
 * flag, the resolution flags and the stream class from that rate and the pixel count, so callers
 * need only classify to run the whole path.
 */
package com.torbenex.rtsp.decoder.common

import kotlin.math.abs

internal object DecodeStreamProfiles {

    const val TWO_MP_MIN_PIXELS = 1_800_000L

    const val TWO_MP_MAX_PIXELS = 2_300_000L

    const val FOUR_MP_MIN_PIXELS = 3_500_000L

    const val FOUR_MP_MAX_PIXELS = 4_500_000L

    const val HIGH_FRAME_RATE_THRESHOLD = 45f

    const val HIGH_FRAME_RATE_RECOVERY_THRESHOLD = 35f

    const val HIGH_FRAME_RATE_MIN_PIXELS = 2_073_600L

    /**
     * Set one above the software threshold, so at exactly 2,073,600 pixels highResolution is false
     * while standardFrameRateHighResolution can still be true.
     */
    const val HARDWARE_HIGH_RESOLUTION_PIXELS = 2_073_601L

    const val SOFTWARE_HIGH_RESOLUTION_PIXELS = 2_073_600L

    const val DEFAULT_TARGET_FPS = 25f

    const val MAX_OPERATING_RATE = 120

    private val standardFrameRates = floatArrayOf(15f, 20f, 24f, 25f, 30f, 50f, 60f, 120f)

    fun classify(width: Int, height: Int, frameRateHint: Float, highFrameRateFpsHint: Float): DecodeStreamProfile {
        val effectiveFps = effectiveFrameRate(width, height, frameRateHint, highFrameRateFpsHint)
        val pixels = width.toLong() * height.toLong()
        // Large streams count as high frame rate already from the lower recovery threshold.
        val adaptiveHighFrameRate = effectiveFps >= HIGH_FRAME_RATE_THRESHOLD ||
            (effectiveFps >= HIGH_FRAME_RATE_RECOVERY_THRESHOLD && pixels >= HIGH_FRAME_RATE_MIN_PIXELS)
        val highResolution = pixels >= HARDWARE_HIGH_RESOLUTION_PIXELS
        val standardFramePresetHighResolution = pixels >= SOFTWARE_HIGH_RESOLUTION_PIXELS && !adaptiveHighFrameRate
        // Example: 2000x1000 with frameRateHint 29.7 and highFrameRateFpsHint 50 has 2,000,000
        // pixels, below the minimum for the high hint, so 29.7 snaps to 30. That is not high frame
        // rate and gives TWO_MP_30.
        val streamClass = classifyStreamClass(pixels, effectiveFps)
        return DecodeStreamProfile(
            width,
            height,
            frameRateHint,
            highFrameRateFpsHint,
            streamClass,
            effectiveFps,
            adaptiveHighFrameRate,
            highResolution,
            standardFramePresetHighResolution
        )
    }

    fun effectiveFrameRate(width: Int, height: Int, frameRateHint: Float, highFrameRateFpsHint: Float): Float {
        val pixels = width.toLong() * height.toLong()
        val adaptiveHighFrameRateFps = highFrameRateFpsHint.takeIf {
            it >= HIGH_FRAME_RATE_THRESHOLD && pixels >= HIGH_FRAME_RATE_MIN_PIXELS
        }
        // The high-frame-rate hint wins only when it is at least 45 and the stream has at least
        // 2,073,600 pixels. Otherwise a positive frameRateHint is used, else 25. A NaN hint falls
        // through to 25, while an infinite frameRateHint normalizes to 0 and is then clamped to 1.
        val rawFps = adaptiveHighFrameRateFps ?: frameRateHint.takeIf { it > 0f } ?: DEFAULT_TARGET_FPS
        return normalizeFrameRate(rawFps).coerceIn(1f, MAX_OPERATING_RATE.toFloat())
    }

    private fun classifyStreamClass(pixels: Long, effectiveFps: Float): DecodeStreamClass {
        val isTwoMp = pixels in TWO_MP_MIN_PIXELS..TWO_MP_MAX_PIXELS
        val isFourMp = pixels in FOUR_MP_MIN_PIXELS..FOUR_MP_MAX_PIXELS
        val is25 = kotlin.math.abs(effectiveFps - 25f) <= 2f
        val is30 = kotlin.math.abs(effectiveFps - 30f) <= 2f
        val is60 = kotlin.math.abs(effectiveFps - 60f) <= 5f
        return when {
            isTwoMp && is25 -> DecodeStreamClass.TWO_MP_25
            isTwoMp && is30 -> DecodeStreamClass.TWO_MP_30
            isTwoMp && is60 -> DecodeStreamClass.TWO_MP_60
            isFourMp && is25 -> DecodeStreamClass.FOUR_MP_25
            else -> DecodeStreamClass.OTHER
        }
    }

    fun normalizeFrameRate(fps: Float): Float {
        if (fps <= 0f || fps.isNaN() || fps.isInfinite()) {
            return 0f
        }
        // Rates are tried in ascending order and the first within tolerance wins: 24.6 becomes 25,
        // 24.5 becomes 24 and 49.2 becomes 50. A rate not near any standard value is returned
        // unchanged.
        return standardFrameRates.firstOrNull { standard ->
            val tolerance = if (standard >= 50f) 1f else 0.5f
            abs(fps - standard) <= tolerance
        } ?: fps
    }
}
