package com.torbenex.rtsp.decoder

import com.torbenex.rtsp.DecoderMode

/**
 * MediaCodec is the default. The native FFmpeg backend is used only when the
 * caller explicitly requests it, or in AUTO mode when the MediaCodec lifecycle
 * has been quarantined.
 */
internal object DecoderBackendPolicy {
    fun resolve(
        mode: DecoderMode,
        mediaCodecLifecycleQuarantined: Boolean = false,
    ): DecoderBackendKind =
        when {
            // An explicit FFMPEG request wins whatever the quarantine flag says.
            mode == DecoderMode.FFMPEG -> DecoderBackendKind.NATIVE_FFMPEG
            // With the default quarantine flag of false, AUTO always resolves to MEDIA_CODEC.
            mode == DecoderMode.AUTO && mediaCodecLifecycleQuarantined ->
                DecoderBackendKind.NATIVE_FFMPEG
            else -> DecoderBackendKind.MEDIA_CODEC
        }
}
