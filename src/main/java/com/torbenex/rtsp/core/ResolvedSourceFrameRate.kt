/*
 * Source frame rate with its origin; usable only when available and positive.
 */
package com.torbenex.rtsp.core

data class ResolvedSourceFrameRate(
    val fps: Float,
    val origin: SourceFrameRateOrigin
) {
    val usableForStreamTopology: Boolean
        get() = origin != SourceFrameRateOrigin.UNAVAILABLE && fps > 0f
}
