/*
 * Holds the setup of a low-latency video decoder that renders to a TextureSurface for a chosen
 * H.264 or H.265 stream, with optional stats reporting. Its nested records capture a started
 * MediaCodec with its create, configure and start timings, a start-up result, decoder candidates,
 * lifecycle states for the hardware and software paths, and the live session.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

class LowLatencyDecoder(
    private val output: TextureSurface,
    private val codec: VideoCodec,
    private val videoStatsReporter: VideoStatsReporter? = null
) {
    companion object {
        /**
         * The when has no else branch, so it compiles only while H264 and H265 cover every
         * VideoCodec value.
         */
        private fun mimeFor(codec: VideoCodec): String = 
            when (codec) {
                VideoCodec.H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
                VideoCodec.H265 -> MediaFormat.MIMETYPE_VIDEO_HEVC
            }
    
    }

    private var decoder: MediaCodec? = null
    private var previewSurface: Surface? = null

    private data class StartedCodec(
        val codec: MediaCodec,
        val info: MediaCodecInfo?,
        val engine: DecoderEngine,
        val name: String,
        val attemptId: Long,
        val generation: Long,
        val elapsedMs: Long,
        val createMs: Long,
        val configureMs: Long,
        val startMs: Long,
        val startedAtMs: Long
    )

    /**
     * Both fields are nullable, so a caller must check which one is set.
     */
    private data class CodecInitOutcome(
        val started: StartedCodec?,
        val failure: Throwable?
    )

    private class CodecInitTimeoutException(message: String) : RuntimeException(message)

    internal data class DecoderCandidate(
        val info: MediaCodecInfo,
        val engine: DecoderEngine,
        val formatSupported: Boolean
    )

    private enum class DecoderLifecycleState {
        IDLE,
        STARTING_HARDWARE,
        STARTING_SOFTWARE,
        RUNNING_HARDWARE,
        RUNNING_SOFTWARE,
        RELEASING,
        STOPPED
    }

    /**
     * The session can hold a MediaCodec or an FFmpeg native decoder, and pendingWarmupOutputDrops
     * is its only mutable field.
     */
    internal data class DecoderSession(
        val codec: MediaCodec?,
        val ffmpeg: FfmpegNativeDecoder? = null,
        val info: MediaCodecInfo?,
        val engine: DecoderEngine,
        val name: String,
        var pendingWarmupOutputDrops: Int = 0,
        val attemptId: Long? = null,
        val generation: Long = 0L,
        val startedAtMs: Long? = null
    )


}
