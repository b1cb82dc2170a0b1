/*
 * Carries one playback health reading: input and rendered frame rates, frame and output gaps,
 * decoder, surface and GL state, freeze flag and reason.
 */
package com.torbenex.rtsp.core

data class HealthSnapshot(
    val inputFps: Float,
    val renderedFps: Float,
    val frameGapMs: Long,
    val outputGapMs: Long,
    val decoderStall: Boolean,
    val surfaceValid: Boolean,
    val glOverloaded: Boolean,
    val freezeDetected: Boolean,
    val reason: String,
    val decoderOutputStalled: Boolean = false,
    val decoderStartBlocked: Boolean = false,
    val liveInputNoOutput: Boolean = false,
)
