/*
 * Two decoder implementations the backend policy can choose between.
 */
package com.torbenex.rtsp.decoder

internal enum class DecoderBackendKind {
    MEDIA_CODEC,
    NATIVE_FFMPEG,
}
