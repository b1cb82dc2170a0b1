/*
 * Formats the descriptor parser assigns; UNKNOWN covers anything unrecognised.
 */
package com.torbenex.rtsp

enum class UvcFrameFormat {
    YUY2,
    MJPEG,
    H264,
    H265,
    UNKNOWN
}
