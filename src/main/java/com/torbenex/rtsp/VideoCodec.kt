/*
 * Lists the two codecs a stream can be encoded with.
 */
package com.torbenex.rtsp

enum class VideoCodec {
    H264,
    H265
}
