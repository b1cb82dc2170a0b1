/*
 * Tags where a resolved frame rate came from, with lowercase names for logs.
 */
package com.torbenex.rtsp.core

enum class SourceFrameRateOrigin(val logName: String) {
    RTSP_METADATA("rtsp_metadata"),
    DECODER_MEASURED("decoder_measured"),
    UNAVAILABLE("unavailable"),
}
