/*
 * Passes through to FfmpegNativeDecoder to check availability and to create a decoder bound to a
 * surface, which may be null.
 */
package com.torbenex.rtsp.decoder.software

import android.view.Surface

import com.torbenex.rtsp.FfmpegNativeDecoder
import com.torbenex.rtsp.VideoCodec

internal object SoftwareDecoderFactory {
    fun isAvailable(): Boolean = FfmpegNativeDecoder.isAvailable()

    fun create(
        surface: Surface,
        codec: VideoCodec,
        widthHint: Int,
        heightHint: Int,
        frameRateHint: Float,
    ): FfmpegNativeDecoder? {
        return FfmpegNativeDecoder.create(surface, codec, widthHint, heightHint, frameRateHint)
    }
}
