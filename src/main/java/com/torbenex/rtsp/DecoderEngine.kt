/*
 * The decoding engines that a decoder status can report as active.
 */
package com.torbenex.rtsp

enum class DecoderEngine {
    HARDWARE,
    FFMPEG
}
