/*
 * Picks one source frame rate for a stream. Valid RTSP metadata wins outright. Otherwise a decoder
 * measurement is used only once the decoder looks settled, and if both fail the result is 0 fps
 * marked unavailable. Either accepted value is snapped to a nearby standard rate when close
 * enough.
 */
package com.torbenex.rtsp.core

import kotlin.math.abs

object SourceFrameRateResolver {
    private const val MIN_SOURCE_FPS = 1f
    private const val MAX_SOURCE_FPS = 120f
    private const val STANDARD_TOLERANCE_RATIO = 0.03f
    private const val MIN_STANDARD_TOLERANCE_FPS = 0.75f
    private const val MIN_TRUSTED_FRAMES_IN_EPOCH = 5L

    // Canonical video frame rates that nearby values are snapped to.
    private val STANDARD_FRAME_RATES = floatArrayOf(
        15f,
        20f,
        24f,
        25f,
        30f,
        50f,
        60f,
        90f,
        120f,
    )

    fun resolve(
        metadataFps: Float,
        decoderEvidence: DecoderFrameRateEvidence?,
    ): ResolvedSourceFrameRate {
        if (metadataFps.isValidSourceFrameRate()) {
            return ResolvedSourceFrameRate(
                fps = metadataFps.normalizeToStandardFrameRate(),
                origin = SourceFrameRateOrigin.RTSP_METADATA,
            )
        }

        // Null evidence makes this expression null, which fails the == true test and falls through
        // to the unavailable result.
        if (decoderEvidence?.isStableEnoughToTrust() == true) {
            return ResolvedSourceFrameRate(
                fps = decoderEvidence.inputFps.normalizeToStandardFrameRate(),
                origin = SourceFrameRateOrigin.DECODER_MEASURED,
            )
        }

        return ResolvedSourceFrameRate(
            fps = 0f,
            origin = SourceFrameRateOrigin.UNAVAILABLE,
        )
    }

    private fun DecoderFrameRateEvidence.isStableEnoughToTrust(): Boolean =
        inputFps.isValidSourceFrameRate() &&
            firstTrustedFrameRendered &&
            !outputWarmingUp &&
            !decoderOutputStalled &&
            renderedFramesInEpoch >= MIN_TRUSTED_FRAMES_IN_EPOCH

    /**
     * NaN and infinity are rejected, and the bounds 1 and 120 themselves count as valid.
     */
    private fun Float.isValidSourceFrameRate(): Boolean =
        !isNaN() && !isInfinite() && this >= MIN_SOURCE_FPS && this <= MAX_SOURCE_FPS

    private fun Float.normalizeToStandardFrameRate(): Float {
        val nearestStandard = STANDARD_FRAME_RATES.minByOrNull { standard ->
            abs(standard - this)
        } ?: return this
        // The tolerance is 3% of the standard rate but never below 0.75 fps. So 29.97 snaps to 30,
        // and 23.5 snaps to 24 because it is 0.5 away. 27 stays 27: it is 2 from 25, beyond 0.75.
        val tolerance = maxOf(
            MIN_STANDARD_TOLERANCE_FPS,
            nearestStandard * STANDARD_TOLERANCE_RATIO,
        )
        return if (abs(nearestStandard - this) <= tolerance) nearestStandard else this
    }
}
