/*
 * Records a watermarked copy of an encoded H.264 or H.265 stream. start builds a GL pipeline, a
 * surface recorder that encodes from it into outputFile, and a decoder (FFmpeg or MediaCodec) that
 * renders into the pipeline's input surface. Each write passes one encoded frame to that decoder,
 * beginning at a key frame, and renders its decoded output so the pipeline can draw the watermark
 * and the recorder can encode it. One lock guards the pipeline, recorder and decoders across
 * start, write, resume, markSourceHealthy and stop. stop releases them all, after which start can
 * build a fresh chain.
 */
package com.torbenex.rtsp

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import java.io.File

/**
 * Evidence recorder with a burnt-in watermark: the encoded source frames are decoded (MediaCodec,
 * or FFmpeg through the native bridge) into a private [GlWatermarkPipeline], which draws the
 * watermark over them into the encoder surface of a [GlWatermarkSurfaceMp4Recorder]; that one
 * encodes and writes the MP4 or AVI file (segmented, with repair index).
 */
open class RtspWatermarkRecorder(
    private val context: Context,
    private val outputFile: File,
    private val codec: VideoCodec,
    private val srcWidth: Int,
    private val srcHeight: Int,
    private var spec: WatermarkSpec,
    private val bitRate: Int,
    private val frameRate: Int,
    private val outputSize: DeviceCodecCapability.VideoSize? = null,
    private val outputFormat: OutputFormat = OutputFormat.MP4,
    private val recordingMode: RecordingMode = RecordingMode.NORMAL,
    private val onDurationChangedMs: ((Long) -> Unit)? = null,
    private val encoderMaxFrameRate: Int = frameRate,
    private val segmentSizeGb: Double = 0.0,
    private val sourceFrameDriven: Boolean = false,
    private val decoderMode: RecordingDecodeMode = RecordingDecodeMode.HARDWARE,
) {
    enum class OutputFormat { MP4, AVI }

    /**
     * RECORD_PRIORITY_1080P60 only changes the MediaCodec decoder's format, by adding priority 0.
     */
    enum class RecordingMode { NORMAL, RECORD_PRIORITY_1080P60 }

    private val lock = Any()
    private var pipeline: GlWatermarkPipeline? = null
    private var recorder: GlWatermarkSurfaceMp4Recorder? = null
    private var mediaDecoder: MediaCodec? = null
    private var ffmpegDecoder: FfmpegNativeDecoder? = null
    /**
     * While this is set, frames are dropped until a key frame arrives, because a decoder cannot
     * start from a predicted frame; resume and markSourceHealthy set it again.
     */
    private var waitingForKeyFrame = true
    /**
     * Volatile because pause writes it without the lock while write reads it under the lock.
     */
    @Volatile private var paused = false

    fun start() {
        synchronized(lock) {
            // A second start while running is ignored; after stop the pipeline is null again, so
            // start rebuilds everything.
            if (pipeline != null) return
            // Rounds down to an even size of at least 2: a requested 1081 gives 1080 (1081 and
            // ~1), and 0 or 1 first becomes 2.
            val outWidth = (outputSize?.width ?: srcWidth).coerceAtLeast(2) and 1.inv()
            val outHeight = (outputSize?.height ?: srcHeight).coerceAtLeast(2) and 1.inv()
            val glPipeline = GlWatermarkPipeline(srcWidth, srcHeight, outWidth, outHeight, 0, false, outWidth, outHeight)
            glPipeline.start()
            pipeline = glPipeline
            try {
                recorder = GlWatermarkSurfaceMp4Recorder(
                    context = context,
                    file = outputFile,
                    pipeline = glPipeline,
                    width = outWidth,
                    height = outHeight,
                    spec = spec,
                    bitRate = bitRate,
                    frameRate = frameRate,
                    renderFrameRate = encoderMaxFrameRate,
                    onDurationChangedMs = onDurationChangedMs,
                    segmentSizeGb = segmentSizeGb,
                    sourceFrameDriven = sourceFrameDriven,
                    outputFormat = outputFormat,
                ).also { it.start() }
                // The decoder is opened last, once the recorder has started, so the first decoded
                // frames reach a pipeline whose recorder is already running.
                openDecoder(glPipeline.inputSurface ?: error("Watermark pipeline input surface is not ready"))
            } catch (error: Throwable) {
                // A failure anywhere in recorder or decoder setup frees what was built so far,
                // including the started pipeline, and then rethrows to the caller.
                releaseLocked()
                throw error
            }
        }
    }

    private fun openDecoder(surface: android.view.Surface) {
        // Any mode other than HARDWARE tries FFmpeg first. FFMPEG stops here even when create
        // returns null, which leaves no decoder, so write decodes nothing; the other modes fall
        // back to MediaCodec.
        if (decoderMode != RecordingDecodeMode.HARDWARE) {
            ffmpegDecoder = FfmpegNativeDecoder.create(surface, codec, srcWidth, srcHeight, frameRate.toFloat(), renderAllFrames = true)
            if (ffmpegDecoder != null || decoderMode == RecordingDecodeMode.FFMPEG) return
        }
        val mime = if (codec == VideoCodec.H265) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
        val format = MediaFormat.createVideoFormat(mime, srcWidth, srcHeight)
        // Priority 0 asks MediaCodec for realtime decoding in this mode.
        if (recordingMode == RecordingMode.RECORD_PRIORITY_1080P60) format.setInteger(MediaFormat.KEY_PRIORITY, 0)
        // Stored before configure, so the releaseLocked in start also frees a codec that fails here.
        val decoder = MediaCodec.createDecoderByType(mime)
        mediaDecoder = decoder
        decoder.configure(format, surface, null, 0)
        decoder.start()
    }

    fun write(frame: EncodedVideoFrame) {
        synchronized(lock) {
            // Frames are dropped without decoding while paused, and also before start and after
            // stop.
            if (paused || recorder == null) return
            if (waitingForKeyFrame && !(frame.keyFrame || frame.hasKeyFrameNal)) return
            waitingForKeyFrame = false
            // A decode error, such as a frame larger than the input buffer, is logged and that
            // frame is skipped; recording goes on.
            runCatching {
                ffmpegDecoder?.decode(frame)
                mediaDecoder?.let { decoder ->
                    val inputIndex = decoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
                    // If no input buffer frees up within INPUT_TIMEOUT_US (10 ms), this frame is
                    // dropped, but ready output is still drained below.
                    if (inputIndex >= 0) {
                        val buffer = decoder.getInputBuffer(inputIndex) ?: return@let
                        buffer.clear()
                        buffer.put(frame.data)
                        decoder.queueInputBuffer(inputIndex, 0, frame.data.size, frame.ptsUs, 0)
                    }
                    val info = MediaCodec.BufferInfo()
                    // The drain does not wait: each ready output is rendered to the pipeline
                    // surface (true). Any negative index, including a format-change notice, ends
                    // the loop until the next write.
                    while (true) {
                        val outputIndex = decoder.dequeueOutputBuffer(info, 0)
                        if (outputIndex < 0) break
                        decoder.releaseOutputBuffer(outputIndex, true)
                    }
                }
            }.onFailure { Log.w(TAG, "recording decode failed", it) }
        }
    }

    fun pause() {
        paused = true
        recorder?.pause()
    }

    fun resume() {
        synchronized(lock) {
            paused = false
            // After a pause a fresh key frame is required, because the frames skipped meanwhile
            // leave the decoder without its references.
            waitingForKeyFrame = true
            recorder?.resume()
        }
    }

    fun updateSpec(newSpec: WatermarkSpec) {
        spec = newSpec
        recorder?.updateSpec(newSpec)
    }

    fun markSourceStalled(reason: String) {
        recorder?.markSourceInterrupted(reason)
    }

    fun markSourceHealthy(reason: String) {
        synchronized(lock) {
            // A reconnected source also restarts decoding at its next key frame.
            waitingForKeyFrame = true
            recorder?.markSourceReconnected(reason)
        }
    }

    fun stop() {
        synchronized(lock) {
            releaseLocked()
        }
    }

    private fun releaseLocked() {
        // Each step runs in its own runCatching, so one failure still lets the rest release. The
        // recorder, built on the pipeline, stops before the pipeline is released.
        runCatching { recorder?.stop() }.onFailure { Log.w(TAG, "recorder stop failed", it) }
        recorder = null
        runCatching { mediaDecoder?.stop() }
        runCatching { mediaDecoder?.release() }
        mediaDecoder = null
        runCatching { ffmpegDecoder?.close() }
        ffmpegDecoder = null
        runCatching { pipeline?.release() }
        pipeline = null
    }

    companion object {
        private const val TAG = "RtspWatermarkRecorder"
        private const val INPUT_TIMEOUT_US = 10_000L
    }
}

/**
 * The watermark recorder for devices whose profile asks for the bitmap/software path: decoding
 * goes to FFmpeg first, then MediaCodec.
 */
class RtspSoftwareWatermarkRecorder(
    context: Context,
    outputFile: File,
    codec: VideoCodec,
    srcWidth: Int,
    srcHeight: Int,
    spec: WatermarkSpec,
    bitRate: Int,
    frameRate: Int,
    outputSize: DeviceCodecCapability.VideoSize? = null,
    outputFormat: RtspWatermarkRecorder.OutputFormat = RtspWatermarkRecorder.OutputFormat.MP4,
    onDurationChangedMs: ((Long) -> Unit)? = null,
    encoderMaxFrameRate: Int = frameRate,
    segmentSizeGb: Double = 0.0,
    sourceFrameDriven: Boolean = false,
    decoderMode: RecordingDecodeMode = RecordingDecodeMode.HARDWARE_THEN_FFMPEG,
) : RtspWatermarkRecorder(
    context, outputFile, codec, srcWidth, srcHeight, spec, bitRate, frameRate, outputSize, outputFormat,
    RecordingMode.NORMAL, onDurationChangedMs, encoderMaxFrameRate, segmentSizeGb, sourceFrameDriven,
    if (decoderMode == RecordingDecodeMode.HARDWARE) RecordingDecodeMode.HARDWARE_THEN_FFMPEG else decoderMode,
)
