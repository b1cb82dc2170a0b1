/*
 * Holds the result of DecodeStreamProfiles.classify for one stream; pixels is width times height
 * computed in Long, and highLoad is set when either highFrameRate or highResolution is.
 */
package com.torbenex.rtsp.decoder.common

internal data class DecodeStreamProfile(
    val width: Int,
    val height: Int,
    val frameRateHint: Float,
    val highFrameRateFpsHint: Float,
    val streamClass: DecodeStreamClass,
    val effectiveFps: Float,
    val highFrameRate: Boolean,
    val highResolution: Boolean,
    val standardFrameRateHighResolution: Boolean
) {
    val pixels: Long = width.toLong() * height.toLong()
    val highLoad: Boolean = highFrameRate || highResolution
}
