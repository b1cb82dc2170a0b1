/*
 * Enumerates the three decode modes a recording can be configured with.
 */
package com.torbenex.rtsp

enum class RecordingDecodeMode {
    HARDWARE,
    FFMPEG,
    HARDWARE_THEN_FFMPEG
}
