/*
 * Bundles decoder input frame rate, output-state flags and the rendered-frame count into one
 * value.
 */
package com.torbenex.rtsp.core

data class DecoderFrameRateEvidence(
    val inputFps: Float,
    val firstTrustedFrameRendered: Boolean,
    val outputWarmingUp: Boolean,
    val decoderOutputStalled: Boolean,
    val renderedFramesInEpoch: Long,
)
