/*
 * Holds one supported frame size and format with its frame rates, printed as text such as
 * 1920x1080 MJPEG 15/30fps.
 */
package com.torbenex.rtsp

data class UvcFrameCapability(
    val width: Int,
    val height: Int,
    val frameRates: List<Int>,
    val format: UvcFrameFormat
) {
    override fun toString(): String {
        val fpsText = frameRates.joinToString("/")
        return buildString {
            append(width)
            append('x')
            append(height)
            append(' ')
            append(format.name)
            // An empty rate list leaves only size and format, e.g. 640x480 YUY2.
            if (fpsText.isNotBlank()) {
                append(' ')
                append(fpsText)
                append("fps")
            }
        }
    }
}
