/*
 * A decoder name with optional stream hints that default to null or zero.
 */
package com.torbenex.rtsp

data class DecoderSelectionProfile(
    val decoderName: String,
    val mime: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val fps: Float = 0f
)
