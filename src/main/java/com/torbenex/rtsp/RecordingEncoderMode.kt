/*
 * Enumerates the two encoder modes a recording can be configured with.
 */
package com.torbenex.rtsp

enum class RecordingEncoderMode {
    DEFAULT,
    SYSTEM_SOFTWARE
}
