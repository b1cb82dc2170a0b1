/*
 * Wraps a native FFmpeg software decoder handle that renders into a Surface. create() builds it
 * through the native bridge and returns null when the decoder is unavailable or creation fails.
 * decode, flush and resetTiming forward to the handle. close releases the handle once, and after
 * that every call returns early.
 */
package com.torbenex.rtsp

import android.util.Log
import android.view.Surface
import com.torbenex.nativebridge.RtspNativeBridge

class FfmpegNativeDecoder private constructor(
    private var handle: Long,
    val name: String,
) : AutoCloseable {
    fun decode(frame: EncodedVideoFrame): Int {
        // A zero handle means closed, so -1 is returned without calling native code. Otherwise the
        // native return code is passed through unchanged.
        if (handle == 0L) return -1
        return RtspNativeBridge.decodeFfmpegSoftwareFrame(
            handle,
            frame.data,
            frame.ptsUs,
            frame.renderFrame,
        )
    }

    fun flush() {
        if (handle == 0L) return
        RtspNativeBridge.flushFfmpegSoftwareDecoder(handle)
    }

    fun resetTiming() {
        if (handle == 0L) return
        RtspNativeBridge.resetFfmpegSoftwareDecoderTiming(handle)
    }

    override fun close() {
        val current = handle
        if (current == 0L) return
        // Zeroing before the release call makes a second close return early instead of releasing
        // the same native handle twice.
        handle = 0L
        RtspNativeBridge.releaseFfmpegSoftwareDecoder(current)
    }

    companion object {
        private const val TAG = "FfmpegNativeDecoder"

        fun isAvailable(): Boolean {
            // Any exception from the bridge, such as a missing native library, is reported as
            // unavailable rather than thrown.
            return runCatching { RtspNativeBridge.isFfmpegSoftwareDecoderAvailable() }.getOrDefault(false)
        }

        fun create(
            surface: Surface,
            codec: VideoCodec,
            widthHint: Int,
            heightHint: Int,
            frameRateHint: Float = 0f,
            renderAllFrames: Boolean = false,
            maxThreads: Int = 0,
            externalRenderGate: Boolean = false,
            dropExpiredFrames: Boolean = true,
        ): FfmpegNativeDecoder? {
            if (!isAvailable()) return null
            val handle = runCatching {
                // The codec travels as a boolean: true for H.265, false for H.264.
                RtspNativeBridge.createFfmpegSoftwareDecoder(
                    surface,
                    codec == VideoCodec.H265,
                    widthHint,
                    heightHint,
                    frameRateHint,
                    renderAllFrames,
                    maxThreads,
                    externalRenderGate,
                    dropExpiredFrames,
                )
            }.onFailure { err ->
                Log.w(TAG, "FFmpeg native decoder creation failed", err)
            }.getOrDefault(0L)
            // A thrown exception (logged above) and a zero handle returned by native code both end
            // in null.
            if (handle == 0L) return null
            // If the name lookup fails, a fixed label is used instead of failing creation.
            val name = runCatching { RtspNativeBridge.ffmpegSoftwareDecoderName() }.getOrDefault("ffmpeg-native")
            return FfmpegNativeDecoder(handle, name)
        }
    }
}
