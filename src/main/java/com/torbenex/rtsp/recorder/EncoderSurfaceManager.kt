/*
 * Runs an H.264 (AVC) MediaCodec encoder whose frames are supplied through an input Surface.
 * start() picks a hardware encoder by name when one is listed, configures it for constant bitrate
 * with even dimensions and clamped rates, creates the input surface, starts the codec and asks for
 * a sync frame. The encoder and surface fields are set together only after a successful start and
 * cleared together by stop(). While the surface stays valid, start() hands back the running one
 * instead of building another.
 */
package com.torbenex.rtsp.recorder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Surface
import java.util.Locale

class EncoderSurfaceManager(
    private val width: Int,
    private val height: Int,
    private val bitRate: Int,
    private val frameRate: Int,
    private val tag: String = "EncoderSurfaceManager",
) {
    private var encoder: MediaCodec? = null
    private var inputSurface: Surface? = null

    val codec: MediaCodec? get() = encoder
    val surface: Surface? get() = inputSurface

    fun start(): Surface {
        val existingSurface = inputSurface
        // A codec whose surface has become invalid is torn down and rebuilt rather than reused.
        if (encoder != null && existingSurface?.isValid == true) {
            return existingSurface
        }
        if (encoder != null) {
            stop("restart")
        }

        val selectedName = selectEncoderName(MediaFormat.MIMETYPE_VIDEO_AVC)
        // Falls back to the platform's default AVC encoder when no hardware encoder matched or
        // listing the codecs failed.
        val codec = if (selectedName != null) {
            MediaCodec.createByCodecName(selectedName)
        } else {
            MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        }
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width.even(), height.even()).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
            )
            setInteger(MediaFormat.KEY_BIT_RATE, bitRate.coerceIn(MIN_BIT_RATE, MAX_BIT_RATE))
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate.coerceIn(1, 60))
            // Requests one keyframe per second of video.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR,
            )
        }
        // configure must come before createInputSurface, which must come before start; on any
        // failure the new codec is released and the error rethrown, so the fields stay null.
        val input = try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            val created = codec.createInputSurface()
            codec.start()
            created
        } catch (e: Exception) {
            runCatching { codec.release() }
            throw e
        }

        encoder = codec
        inputSurface = input
        Log.i(tag, "encoder.start name=${selectedName ?: codec.name} size=${width.even()}x${height.even()} fps=$frameRate")
        // Asks for a keyframe straight away so the first output can be decoded on its own.
        requestSyncFrame()
        return input
    }

    /**
     * Does nothing before start or after stop, and any error from setParameters is swallowed.
     */
    fun requestSyncFrame() {
        runCatching {
            encoder?.setParameters(
                Bundle().apply {
                    putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                },
            )
        }
    }

    /**
     * Fields are cleared first so later calls see no encoder even if a release throws; each
     * teardown step fails independently, and a second call only logs.
     */
    fun stop(reason: String) {
        val codec = encoder
        val surface = inputSurface
        encoder = null
        inputSurface = null
        runCatching { surface?.release() }
        runCatching { codec?.stop() }.onFailure { Log.w(tag, "encoder.stop failed reason=$reason", it) }
        runCatching { codec?.release() }.onFailure { Log.w(tag, "encoder.release failed reason=$reason", it) }
        Log.i(tag, "encoder.release reason=$reason")
    }

    /**
     * Sorting picks the alphabetically first matching hardware encoder, so the choice is
     * repeatable; returns null if none match or the query throws.
     */
    private fun selectEncoderName(mime: String): String? =
        runCatching {
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .codecInfos
                .asSequence()
                .filter { it.isEncoder }
                .filter { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
                .filter { it.isHardwareCodec() }
                .map { it.name }
                .sorted()
                .firstOrNull()
        }.getOrNull()

    private fun MediaCodecInfo.isHardwareCodec(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isHardwareAccelerated
        } else {
            // Before Android Q there is no hardware flag, so names with known software prefixes or
            // containing "sw" or "software" are excluded.
            val lower = name.lowercase(Locale.ROOT)
            !lower.startsWith("omx.google.") &&
                !lower.startsWith("c2.android.") &&
                !lower.contains("sw") &&
                !lower.contains("software")
        }

    /**
     * Rounds down to even with a floor of 2, for example 1 to 2 and 1081 to 1080.
     */
    private fun Int.even(): Int = coerceAtLeast(2).let { if (it % 2 == 0) it else it - 1 }

    companion object {
        /**
         * Requested bitrates are clamped into this range, so 100000 becomes 500000.
         */
        private const val MIN_BIT_RATE = 500_000
        private const val MAX_BIT_RATE = 20_000_000
    }
}
