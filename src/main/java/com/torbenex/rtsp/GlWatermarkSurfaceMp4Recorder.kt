/*
 * Records what a shared GL watermark pipeline renders by attaching a hardware H.264 encoder's
 * input surface to that pipeline, then writing the encoded output either to size-limited MP4
 * segments or to an AVI recorder. start() builds the encoder, opens the first output, attaches the
 * surface and launches a worker thread. That thread's drainLoop pulls encoded buffers, waits for a
 * keyframe, normalizes timestamps and hands each sample to the muxer or AVI writer. A watchdog fed
 * by render callbacks and encoder output times restarts the encoder when output stalls, and a
 * fast-recovery window requests extra sync frames after resets, reconnects and rebinds. stop()
 * signals end of stream and waits for the worker, which finalizes, fsyncs and commits each
 * segment, or keeps its part file for repair, before releasing the stop latch.
 */
package com.torbenex.rtsp

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Constructor inputs are normalized into the output fields below: width and height are forced
 * even, bitRate is clamped to 500 kbps–20 Mbps, frameRate to 1–60 and renderFrameRate to 0–60.
 * sourceFrameDriven selects the pipeline's source-frame path, rendered at outputFrameRate with no
 * timeline, instead of the timeline path rendered at renderFrameRate. onDurationChangedMs is
 * invoked from the drain thread.
 */
internal class GlWatermarkSurfaceMp4Recorder(
    context: Context,
    private val file: File,
    pipeline: GlWatermarkPipeline,
    width: Int,
    height: Int,
    spec: WatermarkSpec,
    bitRate: Int,
    frameRate: Int,
    renderFrameRate: Int,
    private val onDurationChangedMs: ((Long) -> Unit)? = null,
    private val segmentSizeGb: Double = 0.0,
    private val sourceFrameDriven: Boolean = false,
    private val outputFormat: RtspWatermarkRecorder.OutputFormat = RtspWatermarkRecorder.OutputFormat.MP4,
) {
    companion object {
        private const val TAG = "GlWatermarkSurfaceMp4"
        private const val DIAG_TAG = "GarnelioCodecDiag"
        /**
         * Each output poll blocks at most 10 ms, so an idle encoder lets the drain loop run its
         * stall check roughly a hundred times a second.
         */
        private const val DEQUEUE_TIMEOUT_US = 10_000L
        /**
         * Upper bound on the final drain after stop(), measured on the wall clock, in case the
         * end-of-stream buffer never arrives.
         */
        private const val DRAIN_END_TIMEOUT_MS = 2_000L
        private const val STATS_LOG_INTERVAL_MS = 3_000L
        private const val STOP_TIMEOUT_MS = 3_000L
        /**
         * The encoder counts as stalled once no non-empty output has appeared for this long while
         * frames are still being rendered into its surface; ENCODER_RESTART_COOLDOWN_MS spaces
         * restarts at least this far apart.
         */
        private const val ENCODER_OUTPUT_STALL_MS = 4_000L
        private const val ENCODER_FAST_OUTPUT_STALL_MS = 4_000L
        private const val ENCODER_RESTART_COOLDOWN_MS = 10_000L
        private const val ENCODER_FAST_RESTART_COOLDOWN_MS = 10_000L
        /**
         * During fast recovery, a keyframe that still has not arrived this long after the window
         * opened triggers a restart even if some output is flowing.
         */
        private const val ENCODER_FAST_KEYFRAME_WAIT_MS = 5_000L
        /**
         * A stall is only judged while the surface has received a render within this window, so an
         * idle source never causes a restart.
         */
        private const val ENCODER_RENDER_RECENT_MS = 1_500L
        /**
         * Two renders this far apart or more mean the source paused, so the next render reopens
         * the fast-recovery window.
         */
        private const val ENCODER_RENDER_GAP_FAST_RECOVERY_MS = 1_000L
        /**
         * Fast recovery lasts 8 s and issues at most 4 sync-frame requests, at least 500 ms apart.
         */
        private const val FAST_RECOVERY_WINDOW_MS = 8_000L
        private const val FAST_RECOVERY_SYNC_REQUEST_INTERVAL_MS = 500L
        private const val FAST_RECOVERY_SYNC_REQUEST_COUNT = 4
        /**
         * How long stop, rebind and restart wait for the pipeline to drop the encoder surface
         * before logging and carrying on.
         */
        private const val ENCODER_SURFACE_DETACH_TIMEOUT_MS = 250L
        /**
         * Muxer writes and fsyncs taking at least this long are logged as slow storage.
         */
        private const val SLOW_STORAGE_OPERATION_MS = 100L
        private const val ASYNC_SYNC_CLOSE_TIMEOUT_MS = 2_000L
        private const val MIN_BIT_RATE = 500000
        private const val MAX_BIT_RATE = 20000000
        /**
         * Thresholds given to RecordingDurabilityPolicy, which decides after each sample whether
         * the part file is due an fsync.
         */
        private const val MP4_DATA_SYNC_INTERVAL_MS = 5_000L
        private const val MP4_DATA_SYNC_BYTES = 8L * 1024L * 1024L
        /**
         * Allowance added to the sample size when predicting whether the next write would push the
         * part file past the segment limit.
         */
        private const val MP4_SAMPLE_OVERHEAD_BYTES = 1024L
    }

    private data class EncoderConfig(
        val codec: MediaCodec,
        val codecName: String,
    )

    private val appContext = context.applicationContext
    /**
     * Encoder dimensions must be even; see evenDimension for worked values.
     */
    private val outputWidth = width.evenDimension()
    private val outputHeight = height.evenDimension()
    /**
     * For example, a requested 30 000 000 bit/s becomes 20 000 000, and 100 000 becomes 500 000.
     */
    private val outputBitRate = bitRate.coerceIn(MIN_BIT_RATE, MAX_BIT_RATE)
    private val outputFrameRate = frameRate.coerceIn(1, 60)
    /**
     * Zero is kept as a valid value, and the log lines print it as 0.
     */
    private val outputRenderFrameRate = renderFrameRate.coerceIn(0, 60)
    /**
     * A value of zero or less disables MP4 rotation in rotateMp4SegmentIfNeeded.
     */
    private val segmentMaxBytes = RecordingFileUtil.segmentSizeBytes(segmentSizeGb)
    private val recordingTimeline = RecordingTimeline(outputFrameRate)
    private val recordingTimestampNormalizer = RecordingTimestampNormalizer(outputFrameRate, sourceFrameDriven)
    /**
     * Set by start(); cleared by stop() or by a failed encoder restart. The drain loop keeps
     * polling only while it is true.
     */
    private val running = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)
    /**
     * Counted down exactly once, after all resources are released: by the worker's finally block,
     * or by start()/stop() when no worker exists.
     */
    private val stoppedLatch = CountDownLatch(1)

    @Volatile private var pipeline = pipeline
    /**
     * Read only when the encoder surface is attached, which is why it can be changed only before
     * start.
     */
    @Volatile private var dropLateSourceFrames = false
    private var spec = spec
    private var encoder: MediaCodec? = null
    private var encoderInputSurface: Surface? = null
    private var muxer: MediaMuxer? = null
    /**
     * trackIndex and muxerStarted are per segment. Samples are skipped until
     * INFO_OUTPUT_FORMAT_CHANGED starts the muxer, and both are reset whenever a segment opens or
     * closes.
     */
    private var trackIndex = -1
    private var muxerStarted = false
    private var writtenSamples = 0
    /**
     * Seeded by resetEncoderOutputWatchdog when still zero, then refreshed after every written
     * sample.
     */
    @Volatile private var lastWrittenSampleMs: Long = 0L
    /**
     * Starts true and is set again after pause, resume, interruptions, rebinds and restarts; both
     * writers drop non-key buffers until a keyframe clears it, so every output run begins
     * decodable.
     */
    private var waitingForKeyFrame = true
    private var worker: Thread? = null
    /**
     * Keeps the first failure from the worker or from a restart; start() rethrows it if the worker
     * has already failed.
     */
    @Volatile private var startError: Throwable? = null
    private var statsWindowStartMs = 0L
    private var statsWrittenSamples = 0
    private var lastTotalPtsUs = -1L
    /**
     * Long.MIN_VALUE marks that the segment has no first timestamp yet; segmentLastPtsUs starts at
     * -1 so the first segment timestamp, 0, passes the monotonic check.
     */
    private var segmentFirstPtsUs = Long.MIN_VALUE
    private var segmentLastPtsUs = -1L
    /**
     * -1 forces the first sample to trigger a duration callback.
     */
    private var lastNotifiedDurationSecond = -1L
    private var segmentIndex = 1
    private var segmentWrittenSamples = 0
    /**
     * The final path of the segment currently being written; data goes to partFile until the
     * segment is committed.
     */
    private var currentOutputFile = file
    private var partOutputStream: FileOutputStream? = null
    private var partSyncRunner: CoalescingAsyncTaskRunner? = null
    private val partSyncPolicy = RecordingDurabilityPolicy(MP4_DATA_SYNC_INTERVAL_MS, MP4_DATA_SYNC_BYTES)
    private var partFile: File? = null
    /**
     * Once any segment's part file is kept for repair, this stays true for the session and
     * prevents releaseAll from cleaning the MP4 cache.
     */
    private var hasPendingRepairPart = false
    private var repairIndexWriter: Mp4FileRepairer.IndexWriter? = null
    /**
     * Watchdog timestamps on the elapsedRealtime clock. A render time of 0 means no frame has been
     * rendered into the surface since the last watchdog reset.
     */
    @Volatile private var lastEncoderOutputMs = 0L
    @Volatile private var lastEncoderSurfaceRenderMs = 0L
    @Volatile private var lastEncoderRestartMs = 0L
    private var encoderRestartCount = 0
    /**
     * fastRecoveryUntilMs is the end of the current window; 0 means inactive. The pending flag
     * defers opening a real window until the first render after a reset.
     */
    @Volatile private var fastRecoveryUntilMs = 0L
    @Volatile private var fastRecoveryStartedMs = 0L
    @Volatile private var fastRecoveryPendingFirstRender = false
    @Volatile private var lastRecoverySyncRequestMs = 0L
    @Volatile private var recoverySyncRequestCount = 0
    private var aviRecorder: AviRawRecorder? = null
    /**
     * Annex B parameter sets taken from the output format or from codec-config buffers; they are
     * prepended to AVI keyframes that lack SPS/PPS.
     */
    private var encoderCsdBytes = ByteArray(0)

    @Throws(IOException::class)
    fun start() {
        // Only the first call proceeds; repeated starts return silently.
        if (!running.compareAndSet(false, true)) {
            return
        }
        try {
            file.parentFile?.mkdirs()
            // Removes leftovers from any earlier recording at this path before the new segment
            // numbering starts at 1.
            RecordingFileUtil.deleteSegmentFilesFor(file)
            val encoderConfig = createEncoder(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder = encoderConfig.codec
            // createInputSurface must come after configure and before codec start, which
            // createEncoder and the order here guarantee.
            encoderInputSurface = encoderConfig.codec.createInputSurface()
            openOutput(segmentIndex = 1)
            // Pushes the current watermark into the pipeline before any frame is rendered into the
            // encoder surface.
            updateSpec(spec)

            encoderConfig.codec.start()
            // In source-frame-driven mode the pipeline renders on incoming frames, so the
            // recording timeline is neither started nor passed along.
            if (!sourceFrameDriven) {
                recordingTimeline.start()
            }
            val renderFrameRate = encoderRenderFrameRate()
            val inputSurface = encoderInputSurface ?: error("Encoder input surface is not ready")
            // Waits until the pipeline has actually added the surface; on failure the outputs are
            // released here and the error is raised.
            if (!attachEncoderSurfaceAndWait(pipeline, inputSurface)) {
                releaseAll(commit = false)
                error("Failed to attach encoder surface to shared GL pipeline")
            }
            // Starts watchdog timing now so the stall check measures from start rather than from
            // time 0.
            resetEncoderOutputWatchdog(reason = "start", fastRecovery = false)
            // Asks for an immediate IDR so that waitingForKeyFrame clears quickly.
            requestSyncFrame()

            // The worker is started last, after every field it reads has been set.
            worker = Thread(::drainLoop, "gl-watermark-surface-recorder").apply { start() }
            Log.i(
                TAG,
                "Started GL watermark surface recorder output=${outputWidth}x$outputHeight@$outputFrameRate " +
                    "renderFps=${if (outputRenderFrameRate > 0) outputRenderFrameRate else 0} encoder=${encoderConfig.codecName} format=$outputFormat -> ${file.absolutePath}"
            )
            Log.i(
                DIAG_TAG,
                "record.gl_surface.start codec=${encoderConfig.codecName} width=$outputWidth height=$outputHeight " +
                    "bitrate=$outputBitRate fps=$outputFrameRate renderFps=${if (outputRenderFrameRate > 0) outputRenderFrameRate else 0} " +
                    "encoderRenderFps=${if (renderFrameRate > 0) renderFrameRate else 0} sourceFrameDriven=$sourceFrameDriven " +
                    "dropLateFrames=$dropLateSourceFrames format=$outputFormat"
            )
            // The worker may already have failed, for example on the first drain, and that failure
            // is surfaced to the caller here.
            startError?.let { throw IllegalStateException("Failed to start GL watermark recorder", it) }
        } catch (throwable: Throwable) {
            // With no worker, nothing else will release resources or count the latch down, so this
            // handler does both; otherwise stop() lets the worker finalize.
            if (worker == null) {
                running.set(false)
                runCatching { releaseAll(commit = false) }
                stoppedLatch.countDown()
            } else {
                runCatching { stop() }
            }
            throw throwable
        }
    }

    fun stop() {
        // Only a running recorder can stop, so the worker, the start-failure path and callers
        // cannot run the shutdown twice.
        if (!running.compareAndSet(true, false)) {
            return
        }
        // Detaches first so the pipeline stops rendering into a surface whose codec is about to
        // reach end of stream.
        encoderInputSurface?.let {
            detachEncoderSurface(pipeline, it, "stop")
        }
        // End of input makes the encoder emit a buffer flagged END_OF_STREAM, which ends
        // drainEncoder(waitForEnd = true) in the worker.
        runCatching { encoder?.signalEndOfInputStream() }
        val thread = worker
        if (thread == null) {
            runCatching { releaseAll(commit = false) }
            stoppedLatch.countDown()
            return
        }
        // Waiting on the worker's own thread would block until the timeout, because only that
        // thread counts the latch down.
        if (Thread.currentThread() !== thread) {
            try {
                // Waits at most 3 s; on timeout the worker keeps finalizing in the background and
                // isFullyStopped stays false until it finishes.
                if (!stoppedLatch.await(STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "Timed out while stopping GL watermark surface recorder format=$outputFormat")
                }
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }

    internal fun configureDropLateSourceFrames(enabled: Boolean) {
        check(!running.get()) { "Source-frame dropping must be configured before recorder start" }
        dropLateSourceFrames = enabled
    }

    /**
     * True only after releaseAll has run and the latch has been counted down.
     */
    internal fun isFullyStopped(): Boolean = stoppedLatch.count == 0L

    internal fun awaitFullyStopped() {
        var interrupted = false
        // Keeps waiting through interrupts and restores the interrupt flag afterwards, so callers
        // always get a fully released recorder.
        while (!isFullyStopped()) {
            try {
                stoppedLatch.await()
            } catch (_: InterruptedException) {
                interrupted = true
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }

    fun pause() {
        // Pausing twice has no effect. The encoder surface stays attached; samples produced while
        // paused are dropped in the writers.
        if (paused.compareAndSet(false, true)) {
            recordingTimestampNormalizer.pause()
            if (!sourceFrameDriven) {
                recordingTimeline.pause()
            }
            aviRecorder?.pause()
            // Makes the post-pause output start at a keyframe.
            waitingForKeyFrame = true
            Log.i(TAG, "GL watermark surface recorder paused format=$outputFormat")
        }
    }

    fun resume() {
        if (!paused.get()) {
            return
        }
        // Without an encoder surface the call returns early and the recorder stays paused.
        val inputSurface = encoderInputSurface ?: return
        if (!sourceFrameDriven) {
            recordingTimeline.resume()
        }
        aviRecorder?.resume()
        // Set again because a keyframe that arrived while paused may have cleared it; output after
        // resume must start at a fresh keyframe.
        waitingForKeyFrame = true
        recordingTimestampNormalizer.resume()
        // The paused flag is cleared only after the timeline and normalizer have resumed, so the
        // writers never see unpaused output with stale timing.
        if (paused.compareAndSet(true, false)) {
            // Re-adds the surface without waiting, then opens a fast-recovery window that stays
            // pending until the first render and requests a sync frame.
            attachEncoderSurface(pipeline, inputSurface)
            resetEncoderOutputWatchdog(reason = "resume", fastRecovery = true)
            requestSyncFrame()
            Log.i(TAG, "GL watermark surface recorder resumed format=$outputFormat")
        }
    }

    /**
     * Applies a watermark to the current pipeline: visibility comes from the spec, and the bitmap
     * is rendered at the encoder's output size so it covers the full frame.
     */
    fun updateSpec(newSpec: WatermarkSpec) {
        spec = newSpec
        pipeline.setWatermarkVisible(newSpec.hasVisibleOverlay())
        val watermark = WatermarkBitmapFactory.createFullFrame(
            context = appContext,
            videoWidth = outputWidth,
            videoHeight = outputHeight,
            spec = newSpec,
            showTimestamp = true,
        )
        pipeline.updateWatermark(watermark)
    }

    /**
     * Ignored when not running. It gates output on the next keyframe, marks a timestamp boundary
     * in the normalizer, pauses and flags the AVI writer, and resets the watchdog without fast
     * recovery, so no restart is triggered while the source is gone.
     */
    fun markSourceInterrupted(reason: String) {
        if (!running.get()) {
            return
        }
        waitingForKeyFrame = true
        recordingTimestampNormalizer.markResumeBoundary()
        aviRecorder?.pause()
        aviRecorder?.markSourceInterrupted(reason)
        resetEncoderOutputWatchdog(reason = "source_interrupted:$reason", fastRecovery = false)
        Log.i(DIAG_TAG, "record.gl_surface.source_interrupted reason=$reason format=$outputFormat")
    }

    /**
     * Counterpart to markSourceInterrupted; it also opens a fast-recovery window and requests a
     * sync frame so the reconnected stream gets a keyframe soon.
     */
    fun markSourceReconnected(reason: String) {
        if (!running.get()) {
            return
        }
        waitingForKeyFrame = true
        recordingTimestampNormalizer.markResumeBoundary()
        aviRecorder?.resume()
        resetEncoderOutputWatchdog(reason = "source_reconnected:$reason", fastRecovery = true)
        requestSyncFrame()
        Log.i(DIAG_TAG, "record.gl_surface.source_reconnected reason=$reason format=$outputFormat")
    }

    /**
     * Moves the encoder surface to another pipeline. It returns true if already bound to it, false
     * if not running or the surface is invalid.
     */
    fun rebindPipeline(newPipeline: GlWatermarkPipeline, reason: String): Boolean {
        if (!running.get()) {
            return false
        }
        val inputSurface = encoderInputSurface
        if (inputSurface == null || !inputSurface.isValid) {
            Log.w(TAG, "GL watermark surface recorder rebind skipped: invalid encoder surface reason=$reason format=$outputFormat")
            return false
        }

        val oldPipeline = pipeline
        if (oldPipeline === newPipeline) {
            return true
        }
        // Detach from the old pipeline before attaching to the new one so the surface is never fed
        // by two pipelines at once.
        detachEncoderSurface(oldPipeline, inputSurface, "pipeline rebind")
        // The new pipeline gets this recorder's watermark before its first frame reaches the
        // encoder.
        applyWatermarkSpecToPipeline(newPipeline, spec)
        if (!attachEncoderSurfaceAndWait(newPipeline, inputSurface)) {
            // On failure the surface is reattached to the old pipeline, and the pipeline field
            // still points at the old one.
            val rollbackOk = runCatching { attachEncoderSurfaceAndWait(oldPipeline, inputSurface) }.getOrDefault(false)
            Log.w(
                TAG,
                "GL watermark surface recorder rebind failed reason=$reason format=$outputFormat " +
                    "rollback=$rollbackOk"
            )
            return false
        }

        // Swapped only after a successful attach, so stall checks and later detaches go to the
        // pipeline that actually owns the surface.
        pipeline = newPipeline
        resetEncoderOutputWatchdog(reason = "pipeline_rebind", fastRecovery = true)
        requestSyncFrame()
        // Frames across the rebind come from a different render path, so output waits for a
        // keyframe and timestamps get a resume boundary.
        waitingForKeyFrame = true
        recordingTimestampNormalizer.markResumeBoundary()
        Log.i(
            TAG,
            "GL watermark surface recorder rebound to shared pipeline reason=$reason " +
                "sourceFrameDriven=$sourceFrameDriven paused=${paused.get()} format=$outputFormat"
        )
        Log.i(
            DIAG_TAG,
            "record.gl_surface.pipeline_rebind reason=$reason sourceFrameDriven=$sourceFrameDriven " +
                "fps=$outputFrameRate renderFps=${if (outputRenderFrameRate > 0) outputRenderFrameRate else 0} " +
                "paused=${paused.get()} format=$outputFormat"
        )
        return true
    }

    /**
     * Adds the encoder surface without waiting for the pipeline to confirm it; resume() uses this.
     * The pipeline call and render rate depend on sourceFrameDriven and dropLateSourceFrames, and
     * every render reports back through markEncoderSurfaceRendered.
     */
    private fun attachEncoderSurface(targetPipeline: GlWatermarkPipeline, surface: Surface) {
        val timeline = if (sourceFrameDriven) null else recordingTimeline
        val renderFrameRate = encoderRenderFrameRate()
        if (sourceFrameDriven) {
            if (dropLateSourceFrames) {
                targetPipeline.addDroppableSourceFrameDrivenOutputSurface(
                    surface,
                    renderFrameRate,
                    true,
                ) {
                    markEncoderSurfaceRendered()
                }
            } else {
                targetPipeline.addSourceFrameDrivenOutputSurface(
                    surface,
                    renderFrameRate,
                    true,
                ) {
                    markEncoderSurfaceRendered()
                }
            }
        } else {
            targetPipeline.addOutputSurface(
                surface,
                renderFrameRate,
                true,
                timeline,
            ) {
                markEncoderSurfaceRendered()
            }
        }
    }

    /**
     * Blocking form of attachEncoderSurface with the same three-way choice; it returns the
     * pipeline's confirmation that the surface was added.
     */
    private fun attachEncoderSurfaceAndWait(targetPipeline: GlWatermarkPipeline, surface: Surface): Boolean {
        val timeline = if (sourceFrameDriven) null else recordingTimeline
        val renderFrameRate = encoderRenderFrameRate()
        return if (sourceFrameDriven) {
            if (dropLateSourceFrames) {
                targetPipeline.addDroppableSourceFrameDrivenOutputSurfaceAndWait(
                    surface = surface,
                    renderFrameRate = renderFrameRate,
                    fullFrame = true,
                    onFrameRendered = { markEncoderSurfaceRendered() },
                )
            } else {
                targetPipeline.addSourceFrameDrivenOutputSurfaceAndWait(
                    surface = surface,
                    renderFrameRate = renderFrameRate,
                    fullFrame = true,
                    onFrameRendered = { markEncoderSurfaceRendered() },
                )
            }
        } else {
            targetPipeline.addOutputSurfaceAndWait(
                surface = surface,
                renderFrameRate = renderFrameRate,
                fullFrame = true,
                timeline = timeline,
                onFrameRendered = { markEncoderSurfaceRendered() },
            )
        }
    }

    private fun encoderRenderFrameRate(): Int {
        // Source-frame-driven renders follow outputFrameRate; otherwise they follow
        // outputRenderFrameRate, which may be 0.
        return if (sourceFrameDriven) outputFrameRate else outputRenderFrameRate
    }

    /**
     * Any exception from the pipeline is treated as not removed; the caller carries on either way,
     * and only a log line records that the surface may still be attached.
     */
    private fun detachEncoderSurface(targetPipeline: GlWatermarkPipeline, surface: Surface, reason: String): Boolean {
        val removed = runCatching {
            targetPipeline.removeOutputSurfaceAndWait(
                surface = surface,
                timeoutMs = ENCODER_SURFACE_DETACH_TIMEOUT_MS,
            )
        }.getOrDefault(false)
        if (!removed) {
            Log.w(
                DIAG_TAG,
                "record.gl_surface.detach_pending reason=$reason timeoutMs=$ENCODER_SURFACE_DETACH_TIMEOUT_MS",
            )
        }
        return removed
    }

    /**
     * Invoked by the pipeline for each frame rendered into the encoder surface. It records the
     * render time for the stall check and can open a fast-recovery window.
     */
    internal fun markEncoderSurfaceRendered() {
        val nowMs = SystemClock.elapsedRealtime()
        val previousRenderMs = lastEncoderSurfaceRenderMs
        lastEncoderSurfaceRenderMs = nowMs
        // After a fast-recovery reset, the first render opens the real window from that moment and
        // refreshes lastEncoderOutputMs, so the stall timer starts at the first frame rather than
        // at the reset.
        if (previousRenderMs <= 0L && fastRecoveryPendingFirstRender) {
            fastRecoveryPendingFirstRender = false
            lastEncoderOutputMs = nowMs
            enterFastRecoveryWindow(
                reason = "first_render_after_reset",
                nowMs = nowMs,
                pendingFirstRender = false,
            )
        } else if (previousRenderMs > 0L) {
            // For example, renders at 10 000 ms and 11 200 ms give a 1 200 ms gap, which is at
            // least 1 000 ms, so a new window opens and the output timer is refreshed so the pause
            // is not counted as a stall.
            val gapMs = nowMs - previousRenderMs
            if (gapMs >= ENCODER_RENDER_GAP_FAST_RECOVERY_MS) {
                lastEncoderOutputMs = nowMs
                enterFastRecoveryWindow(
                    reason = "render_gap_${gapMs}ms",
                    nowMs = nowMs,
                    pendingFirstRender = false,
                )
            }
        }
        // Runs on every render, so sync requests stay spaced by render time within the window.
        maybeRequestFastRecoverySyncFrame(nowMs)
    }

    /**
     * Restarts stall timing. Clearing the render time makes the render-recency checks in
     * maybeRecoverStalledEncoder return false until a new frame is rendered.
     */
    private fun resetEncoderOutputWatchdog(reason: String, fastRecovery: Boolean) {
        val nowMs = SystemClock.elapsedRealtime()
        lastEncoderOutputMs = nowMs
        lastEncoderSurfaceRenderMs = 0L
        // Gives lastWrittenSampleMs a starting value only if no sample has been written yet.
        if (lastWrittenSampleMs <= 0L) {
            lastWrittenSampleMs = nowMs
        }
        if (fastRecovery) {
            enterFastRecoveryWindow(reason, nowMs, pendingFirstRender = true)
        } else {
            clearFastRecoveryWindow("watchdog_reset_$reason")
        }
        Log.i(DIAG_TAG, "record.gl_surface.encoder_watchdog_reset reason=$reason fastRecovery=$fastRecovery")
    }

    /**
     * Opening a window also resets the sync-request budget, so each recovery can issue a fresh set
     * of requests.
     */
    private fun enterFastRecoveryWindow(reason: String, nowMs: Long = SystemClock.elapsedRealtime(), pendingFirstRender: Boolean) {
        fastRecoveryStartedMs = nowMs
        fastRecoveryUntilMs = nowMs + FAST_RECOVERY_WINDOW_MS
        fastRecoveryPendingFirstRender = pendingFirstRender
        lastRecoverySyncRequestMs = 0L
        recoverySyncRequestCount = 0
        Log.i(
            DIAG_TAG,
            "record.gl_surface.fast_recovery_enter reason=$reason pendingFirstRender=$pendingFirstRender " +
                "windowMs=$FAST_RECOVERY_WINDOW_MS"
        )
    }

    private fun clearFastRecoveryWindow(reason: String) {
        // Only logs an exit when a window or a pending first render was actually present.
        val wasActive = fastRecoveryUntilMs > 0L || fastRecoveryPendingFirstRender
        fastRecoveryStartedMs = 0L
        fastRecoveryUntilMs = 0L
        fastRecoveryPendingFirstRender = false
        lastRecoverySyncRequestMs = 0L
        recoverySyncRequestCount = 0
        if (wasActive) {
            Log.i(DIAG_TAG, "record.gl_surface.fast_recovery_exit reason=$reason")
        }
    }

    private fun isFastRecoveryActive(nowMs: Long = SystemClock.elapsedRealtime()): Boolean {
        // With fastRecoveryUntilMs at 0 this is false for any positive elapsedRealtime, so a
        // cleared window reads as inactive.
        return nowMs <= fastRecoveryUntilMs
    }

    /**
     * Issues a sync-frame request during an active window, limited by count and spacing. For
     * example, with renders every 33 ms, requests go out at about 0, 500, 1000 and 1500 ms into
     * the window, and then stop at the count of 4.
     */
    private fun maybeRequestFastRecoverySyncFrame(nowMs: Long) {
        if (!running.get() || paused.get()) return
        if (!isFastRecoveryActive(nowMs)) return
        if (recoverySyncRequestCount >= FAST_RECOVERY_SYNC_REQUEST_COUNT) return
        val lastRequestMs = lastRecoverySyncRequestMs
        if (lastRequestMs > 0L && nowMs - lastRequestMs < FAST_RECOVERY_SYNC_REQUEST_INTERVAL_MS) return
        lastRecoverySyncRequestMs = nowMs
        recoverySyncRequestCount += 1
        requestSyncFrame()
        Log.i(
            DIAG_TAG,
            "record.gl_surface.fast_recovery_sync count=$recoverySyncRequestCount"
        )
    }

    /**
     * Same steps as updateSpec, but aimed at a given pipeline, so a rebind can prepare the new
     * pipeline before the field changes.
     */
    private fun applyWatermarkSpecToPipeline(targetPipeline: GlWatermarkPipeline, newSpec: WatermarkSpec) {
        targetPipeline.setWatermarkVisible(newSpec.hasVisibleOverlay())
        val watermark = WatermarkBitmapFactory.createFullFrame(
            context = appContext,
            videoWidth = outputWidth,
            videoHeight = outputHeight,
            spec = newSpec,
            showTimestamp = true,
        )
        targetPipeline.updateWatermark(watermark)
    }

    /**
     * The result is delivered from the pipeline's screenshot callback. The bitmap is recycled on
     * both success and failure, and a null bitmap is reported without touching the file.
     */
    fun captureScreenshot(outputFile: File, onResult: (Boolean, String?) -> Unit) {
        pipeline.takeScreenshot { bitmap ->
            if (bitmap == null) {
                onResult(false, "Pipeline screenshot failed")
                return@takeScreenshot
            }
            runCatching {
                outputFile.parentFile?.mkdirs()
                // Written as PNG; the quality argument is ignored for that lossless format.
                val written = outputFile.outputStream().use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                check(written) { "PNG encoding failed" }
                bitmap.recycle()
            }.onSuccess {
                onResult(true, null)
            }.onFailure { throwable ->
                bitmap.recycle()
                onResult(false, throwable.message ?: throwable.javaClass.simpleName)
            }
        }
    }

    /**
     * Runs on the worker thread and owns the encoder's output side and the muxer for the
     * recorder's lifetime.
     */
    private fun drainLoop() {
        runCatching {
            // A priority change that fails is ignored; draining continues at the default priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY)
        }
        try {
            // Each pass returns on an idle poll, so running is rechecked at least every 10 ms.
            while (running.get()) {
                drainEncoder(waitForEnd = false)
            }
            // After stop, a final drain collects remaining buffers up to the end-of-stream flag or
            // the 2 s deadline.
            drainEncoder(waitForEnd = true)
        } catch (throwable: Throwable) {
            // The first recorded error wins; a restart failure stored earlier is not overwritten.
            startError = startError ?: throwable
            Log.e(TAG, "GL watermark surface recorder failed format=$outputFormat", throwable)
        } finally {
            // Segments are committed only if at least one sample was written during the session;
            // otherwise output is discarded.
            releaseAll(commit = writtenSamples > 0)
            stoppedLatch.countDown()
        }
    }

    /**
     * Returns immediately if there is no encoder. While recording, one pass drains ready buffers
     * and returns on the first idle poll. In the final drain it keeps polling until end of stream
     * or the deadline.
     */
    private fun drainEncoder(waitForEnd: Boolean) {
        val codec = encoder ?: return
        val bufferInfo = MediaCodec.BufferInfo()
        val endAt = if (waitForEnd) System.currentTimeMillis() + DRAIN_END_TIMEOUT_MS else 0L
        while (true) {
            val outputIndex = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US)
            when {
                outputIndex >= 0 -> {
                    val flags = bufferInfo.flags
                    val endOfStream = (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // The sample is written before the buffer is released, because the output
                    // buffer's memory is only valid until release.
                    writeEncodedSample(codec, outputIndex, bufferInfo)
                    codec.releaseOutputBuffer(outputIndex, false)
                    if (endOfStream) return
                }
                outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The output format carries the codec-specific data. It is kept for AVI
                    // keyframes, and for MP4 it supplies the muxer's track.
                    val format = codec.outputFormat
                    encoderCsdBytes = format.extractCsd()
                    if (outputFormat == RtspWatermarkRecorder.OutputFormat.MP4) {
                        startMuxer(format)
                    }
                }
                // In the final drain an idle poll does not end the pass; it retries until the
                // wall-clock deadline. After a restart the local codec is stale, and returning
                // here keeps it from being polled again.
                outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // While recording, an idle poll runs the stall check and ends this pass.
                    if ((!waitForEnd && maybeRecoverStalledEncoder()) || !waitForEnd || System.currentTimeMillis() >= endAt) return
                }
            }
        }
    }

    /**
     * Runs once per segment. addTrack must precede MediaMuxer.start, and a missing muxer leaves
     * the segment unstarted so its samples are skipped.
     */
    private fun startMuxer(format: MediaFormat) {
        if (muxerStarted) return
        val targetMuxer = muxer ?: return
        trackIndex = targetMuxer.addTrack(format)
        targetMuxer.start()
        muxerStarted = true
        // Opens a side index for the current segment, recording each sample's timestamp, size and
        // flags for later repair of the part file.
        repairIndexWriter = Mp4FileRepairer.IndexWriter.open(
            outputFile = currentOutputFile,
            partFile = partFile ?: file,
            format = format,
            width = outputWidth,
            height = outputHeight,
            frameRate = outputFrameRate,
            bitRate = outputBitRate,
        )
        Log.i(TAG, "GL watermark MP4 muxer started track=$trackIndex format=$format")
    }

    private fun writeEncodedSample(codec: MediaCodec, outputIndex: Int, bufferInfo: MediaCodec.BufferInfo) {
        if (outputFormat == RtspWatermarkRecorder.OutputFormat.AVI) {
            writeEncodedSampleAvi(codec, outputIndex, bufferInfo)
        } else {
            writeEncodedSampleMp4(codec, outputIndex, bufferInfo)
        }
    }

    /**
     * MP4 write path. Each sample passes the keyframe gate, then the pause check, then timestamp
     * normalization and a possible segment rotation, before it is written, fsync-scheduled and
     * indexed.
     */
    private fun writeEncodedSampleMp4(codec: MediaCodec, outputIndex: Int, bufferInfo: MediaCodec.BufferInfo) {
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec-config buffers are not written as samples; the muxer already got them from the
            // format passed to addTrack.
            bufferInfo.size = 0
        }
        if (bufferInfo.size > 0) {
            // Any non-empty output, even if it is dropped below, proves the encoder is alive for
            // the stall check.
            lastEncoderOutputMs = SystemClock.elapsedRealtime()
        }
        if (bufferInfo.size <= 0 || !muxerStarted || trackIndex < 0) return
        val isKeyFrame = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
        if (waitingForKeyFrame) {
            // The gate is checked before pause, so a keyframe arriving while paused still clears
            // it; resume() re-arms the gate for that reason.
            if (!isKeyFrame) return
            waitingForKeyFrame = false
            Log.i(
                DIAG_TAG,
                "record.gl_surface.first_keyframe pts=${bufferInfo.presentationTimeUs} size=${bufferInfo.size}"
            )
        }
        if (paused.get()) return

        val outputBuffer = codec.getOutputBuffer(outputIndex) ?: return
        // Position and limit restrict the codec buffer to this sample's bytes before
        // writeSampleData reads it.
        outputBuffer.position(bufferInfo.offset)
        outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
        val originalPtsUs = bufferInfo.presentationTimeUs
        val totalPtsUs = normalizeTotalPtsUs(
            originalPtsUs = originalPtsUs,
            isKeyFrame = isKeyFrame,
        ) ?: return
        // Rotation happens before the write so the keyframe that triggered it becomes the first
        // sample of the new segment.
        rotateMp4SegmentIfNeeded(
            isKeyFrame = isKeyFrame,
            sampleSize = bufferInfo.size,
            totalPtsUs = totalPtsUs,
        )
        // Segment timestamps restart at zero in each file while totalPtsUs keeps the whole-session
        // time for stats and duration.
        bufferInfo.presentationTimeUs = normalizeSegmentPtsUs(totalPtsUs)
        val segmentPtsUs = bufferInfo.presentationTimeUs
        val writeStartedNs = SystemClock.elapsedRealtimeNanos()
        muxer?.writeSampleData(trackIndex, outputBuffer, bufferInfo)
        recordSlowMuxerWrite(writeStartedNs, size = bufferInfo.size)
        syncPartIfNeeded(sampleSize = bufferInfo.size, isKeyFrame = isKeyFrame)
        repairIndexWriter?.recordSample(
            ptsUs = segmentPtsUs,
            size = bufferInfo.size,
            flags = bufferInfo.flags,
        )
        lastWrittenSampleMs = SystemClock.elapsedRealtime()
        // A sample written during a recovery window ends it, because output is flowing again.
        if (isFastRecoveryActive(lastWrittenSampleMs)) {
            clearFastRecoveryWindow("sample_written")
        }
        writtenSamples++
        segmentWrittenSamples++
        recordWrittenSample(totalPtsUs = totalPtsUs)
        notifyDuration(totalPtsUs)
    }

    /**
     * AVI write path. Codec-config buffers become Annex B parameter sets; other buffers are
     * converted to Annex B and written with the session-wide timestamp, as the AVI writer has no
     * per-segment muxer.
     */
    private fun writeEncodedSampleAvi(codec: MediaCodec, outputIndex: Int, bufferInfo: MediaCodec.BufferInfo) {
        val outputBuffer = codec.getOutputBuffer(outputIndex) ?: return
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            encoderCsdBytes = copyBuffer(outputBuffer, bufferInfo.offset, bufferInfo.size).toAnnexB()
            return
        }
        if (bufferInfo.size > 0) {
            lastEncoderOutputMs = SystemClock.elapsedRealtime()
        }
        if (bufferInfo.size <= 0) return
        val isKeyFrame = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
        if (waitingForKeyFrame) {
            if (!isKeyFrame) return
            waitingForKeyFrame = false
            Log.i(
                DIAG_TAG,
                "record.gl_surface.first_keyframe pts=${bufferInfo.presentationTimeUs} size=${bufferInfo.size}"
            )
        }
        if (paused.get()) return
        val annexB = copyBuffer(outputBuffer, bufferInfo.offset, bufferInfo.size).toAnnexB()
        // Keyframes get the stored parameter sets prepended unless they already carry both SPS
        // (type 7) and PPS (type 8) NAL units, so each keyframe can be decoded on its own.
        val payload = if (isKeyFrame && encoderCsdBytes.isNotEmpty() && !annexB.containsRequiredAvcConfig()) {
            encoderCsdBytes + annexB
        } else {
            annexB
        }
        val totalPtsUs = normalizeTotalPtsUs(
            originalPtsUs = bufferInfo.presentationTimeUs,
            isKeyFrame = isKeyFrame,
        ) ?: return
        aviRecorder?.write(
            EncodedVideoFrame(
                data = payload,
                ptsUs = totalPtsUs,
                keyFrame = isKeyFrame,
                codec = VideoCodec.H264,
            ),
        )
        lastWrittenSampleMs = SystemClock.elapsedRealtime()
        if (isFastRecoveryActive(lastWrittenSampleMs)) {
            clearFastRecoveryWindow("sample_written")
        }
        writtenSamples++
        segmentWrittenSamples++
        recordWrittenSample(totalPtsUs = totalPtsUs)
        notifyDuration(totalPtsUs)
    }

    /**
     * The first call only opens the stats window; after that, one line is logged every 3 s or
     * more. For example, 90 samples over 3 000 ms give writtenFpsX10 = 90 × 10 000 / 3 000 = 300,
     * printed as 30.0.
     */
    private fun recordWrittenSample(totalPtsUs: Long) {
        statsWrittenSamples++
        val nowMs = System.currentTimeMillis()
        if (statsWindowStartMs <= 0L) {
            statsWindowStartMs = nowMs
            return
        }
        val elapsedMs = nowMs - statsWindowStartMs
        if (elapsedMs < STATS_LOG_INTERVAL_MS) {
            return
        }
        val writtenFpsX10 = statsWrittenSamples * 10_000L / elapsedMs.coerceAtLeast(1L)
        val expectedSamples = expectedSourceFrameDrivenSamples(totalPtsUs)
        // Missing is the expected count minus the session total, floored at zero, or -1 when not
        // applicable, which prints as n/a.
        val missingSamples =
            if (expectedSamples >= 0L) (expectedSamples - writtenSamples).coerceAtLeast(0L) else -1L
        val expectedText = if (expectedSamples < 0L) "n/a" else expectedSamples.toString()
        val missingText = if (missingSamples < 0L) "n/a" else missingSamples.toString()
        Log.i(
            DIAG_TAG,
            "record.gl_surface.stats targetFps=$outputFrameRate renderFps=${if (outputRenderFrameRate > 0) outputRenderFrameRate else 0} " +
                "written=$statsWrittenSamples writtenFps=${writtenFpsX10 / 10L}.${writtenFpsX10 % 10L} " +
                "totalWritten=$writtenSamples expected=$expectedText missing=$missingText " +
                "durationMs=${totalPtsUs / 1_000L}"
        )
        statsWindowStartMs = nowMs
        statsWrittenSamples = 0
    }

    /**
     * Only meaningful in source-frame-driven mode. For example, at 30 fps frameDurationUs is 33
     * 333, so totalPtsUs 1 000 000 gives 30 + 1 = 31 expected samples.
     */
    private fun expectedSourceFrameDrivenSamples(totalPtsUs: Long): Long {
        if (!sourceFrameDriven || outputFrameRate <= 0 || totalPtsUs < 0L) return -1L
        return totalPtsUs / frameDurationUs() + 1L
    }

    private fun rotateMp4SegmentIfNeeded(isKeyFrame: Boolean, sampleSize: Int, totalPtsUs: Long) {
        // Rotation only happens at a keyframe, only when enabled, and never on an empty segment,
        // so each file starts with a keyframe and none is empty.
        if (segmentMaxBytes <= 0L || !isKeyFrame || segmentWrittenSamples <= 0) return
        val currentPart = partFile ?: return
        // Uses the part file's current on-disk length. For example, with a limit of 100 000 000, a
        // part at 99 990 000 bytes and a 9 000-byte sample, 99 990 000 + 9 000 + 1 024 = 100 000
        // 024 reaches the limit, so the segment rotates.
        if (currentPart.length() + sampleSize.toLong() + MP4_SAMPLE_OVERHEAD_BYTES < segmentMaxBytes) return
        // The running encoder's format supplies the new muxer's track, since no format-change
        // event will arrive for a continuing stream.
        val outputFormat = encoder?.outputFormat ?: return
        closeCurrentMp4Segment(commit = true)
        openMp4Segment(segmentIndex = segmentIndex + 1)
        startMuxer(outputFormat)
        Log.i(
            DIAG_TAG,
            "record.gl_surface.segment.rotate index=$segmentIndex threshold=$segmentMaxBytes " +
                "totalPtsUs=$totalPtsUs file=${currentOutputFile.absolutePath}"
        )
    }

    private fun normalizeTotalPtsUs(originalPtsUs: Long, isKeyFrame: Boolean): Long? {
        val totalPtsUs = recordingTimestampNormalizer.normalize(
            inputPtsUs = originalPtsUs,
            isKeyFrame = isKeyFrame,
        ) ?: return null
        // Records the last session-wide timestamp that was accepted for writing.
        lastTotalPtsUs = totalPtsUs
        return totalPtsUs
    }

    private fun frameDurationUs(): Long {
        // For example, 1 000 000 / 30 = 33 333 µs; the divisor is floored at 1.
        return 1_000_000L / outputFrameRate.coerceAtLeast(1)
    }

    /**
     * Makes segment timestamps zero-based and strictly increasing. For example, a first total of 5
     * 000 000 µs maps to 0 and 5 033 333 maps to 33 333. A repeated or earlier total maps to the
     * previous value + 1, and any negative offset is floored at 0.
     */
    private fun normalizeSegmentPtsUs(totalPtsUs: Long): Long {
        if (segmentFirstPtsUs == Long.MIN_VALUE) {
            segmentFirstPtsUs = totalPtsUs
        }
        var ptsUs = (totalPtsUs - segmentFirstPtsUs).coerceAtLeast(0L)
        if (ptsUs <= segmentLastPtsUs) {
            ptsUs = segmentLastPtsUs + 1L
        }
        segmentLastPtsUs = ptsUs
        return ptsUs
    }

    /**
     * Calls back only when the whole second changes. For example, 1 999 999 µs gives 1 999 ms,
     * which is second 1; the callback fires once, and further samples within that second are
     * silent.
     */
    private fun notifyDuration(ptsUs: Long) {
        val durationMs = (ptsUs / 1000L).coerceAtLeast(0L)
        val second = durationMs / 1000L
        if (second != lastNotifiedDurationSecond) {
            lastNotifiedDurationSecond = second
            onDurationChangedMs?.invoke(durationMs)
        }
    }

    /**
     * Runs on the drain thread at each idle poll and returns whether a restart succeeded. Pipeline
     * back-pressure is checked first; after that, a restart needs a recent render together with
     * either a fast-recovery keyframe wait of 5 s or more, or 4 s of idle output, in both cases
     * outside the 10 s cooldown.
     */
    private fun maybeRecoverStalledEncoder(): Boolean {
        if (!running.get() || paused.get()) return false
        if (encoder == null || encoderInputSurface == null) return false
        val nowMs = SystemClock.elapsedRealtime()
        val renderIdleMs = nowMs - lastEncoderSurfaceRenderMs
        val fastRecoveryActive = isFastRecoveryActive(nowMs)
        val outputIdleMs = nowMs - lastEncoderOutputMs
        val restartCooldownElapsed = nowMs - lastEncoderRestartMs >= ENCODER_RESTART_COOLDOWN_MS
        // How long the pipeline reports its recording-output swap has been blocked; the policy
        // decides from this and the cooldown whether to restart.
        val swapBlockedMs = pipeline.recordingOutputSwapBlockedMs(nowMs)
        if (SurfaceEncoderBackPressurePolicy.resolve(swapBlockedMs, restartCooldownElapsed) ==
            SurfaceEncoderBackPressurePolicy.Action.RESTART_ENCODER
        ) {
            Log.w(
                DIAG_TAG,
                "record.gl_surface.swap_blocked durationMs=$swapBlockedMs " +
                    "renderIdleMs=$renderIdleMs outputIdleMs=$outputIdleMs",
            )
            return restartSurfaceEncoder(reason = "recording_swap_blocked")
        }
        // A missing or old render means the source is idle, not the encoder, so no stall is
        // declared. For example, a render 200 ms ago with output 4 500 ms ago and a restart 12 s
        // ago leads to a restart below.
        if (lastEncoderSurfaceRenderMs <= 0L || renderIdleMs > ENCODER_RENDER_RECENT_MS) return false
        // Covers an encoder that produces output but never a keyframe after recovery, which the
        // output-idle check would not catch.
        if (fastRecoveryActive && waitingForKeyFrame) {
            val keyFrameWaitMs = nowMs - fastRecoveryStartedMs
            if (keyFrameWaitMs >= ENCODER_FAST_KEYFRAME_WAIT_MS && restartCooldownElapsed) {
                Log.w(
                    DIAG_TAG,
                    "record.gl_surface.encoder_keyframe_wait_stall waitMs=$keyFrameWaitMs " +
                        "outputIdleMs=$outputIdleMs renderIdleMs=$renderIdleMs",
                )
                return restartSurfaceEncoder(reason = "keyframe_wait_stalled")
            }
        }
        if (lastEncoderOutputMs <= 0L) return false
        if (outputIdleMs < ENCODER_OUTPUT_STALL_MS) return false
        if (!restartCooldownElapsed) return false
        Log.w(
            DIAG_TAG,
            "record.gl_surface.encoder_stall renderIdleMs=$renderIdleMs " +
                "outputIdleMs=$outputIdleMs thresholdMs=$ENCODER_OUTPUT_STALL_MS " +
                "fastRecovery=$fastRecoveryActive " +
                "segment=$segmentIndex segmentSamples=$segmentWrittenSamples totalSamples=$writtenSamples"
        )
        return restartSurfaceEncoder(reason = "output_stalled")
    }

    /**
     * Replaces a stalled encoder while the session keeps running. The old surface is detached and
     * released, and the MP4 segment is closed, committed only if it has samples. A new encoder is
     * then built, attached and primed for a keyframe. Any failure stops the recording.
     */
    private fun restartSurfaceEncoder(reason: String): Boolean {
        if (!running.get() || paused.get()) return false
        // The cooldown is stamped before the attempt, so a failed or slow restart still spaces out
        // the next one.
        lastEncoderRestartMs = SystemClock.elapsedRealtime()
        val oldEncoder = encoder
        val oldSurface = encoderInputSurface
        val oldSegmentIndex = segmentIndex
        val oldSegmentSamples = segmentWrittenSamples
        // The fields are cleared first, so requestSyncFrame and the stall check never touch the
        // codec being torn down.
        encoder = null
        encoderInputSurface = null

        oldSurface?.let { surface ->
            detachEncoderSurface(pipeline, surface, "encoder restart")
        }
        runCatching { oldEncoder?.stop() }
            .onFailure { Log.w(TAG, "Failed to stop stalled GL surface encoder reason=$reason", it) }
        runCatching { oldEncoder?.release() }
        runCatching { oldSurface?.release() }

        var committedPreviousSegment = false
        val nextSegmentIndex: Int
        if (outputFormat == RtspWatermarkRecorder.OutputFormat.MP4) {
            val shouldCommit = oldSegmentSamples > 0
            committedPreviousSegment = closeCurrentMp4Segment(commit = shouldCommit)
            // A committed segment moves numbering forward; an uncommitted one is reopened under
            // the same index, replacing its files.
            nextSegmentIndex = if (shouldCommit) oldSegmentIndex + 1 else oldSegmentIndex
            if (shouldCommit && !committedPreviousSegment) {
                Log.w(
                    DIAG_TAG,
                    "record.gl_surface.encoder_restart_uncommitted_segment " +
                        "index=$oldSegmentIndex samples=$oldSegmentSamples",
                )
            }
        } else {
            // AVI keeps writing the same recording: it is flagged as interrupted, and the stored
            // parameter sets are cleared because the new encoder sends its own.
            aviRecorder?.markSourceInterrupted("encoder_restart:$reason")
            encoderCsdBytes = ByteArray(0)
            segmentWrittenSamples = 0
            nextSegmentIndex = oldSegmentIndex
            committedPreviousSegment = true
        }
        // stop() may have run during the teardown; in that case nothing new is created.
        if (!running.get()) return false

        return try {
            if (outputFormat == RtspWatermarkRecorder.OutputFormat.MP4) {
                // The new segment is opened before the encoder, so the format-change event from
                // the new codec finds a muxer to start.
                openMp4Segment(segmentIndex = nextSegmentIndex)
            }
            val config = createEncoder(MediaFormat.MIMETYPE_VIDEO_AVC)
            val newSurface = config.codec.createInputSurface()
            encoder = config.codec
            encoderInputSurface = newSurface
            config.codec.start()
            val attached = attachEncoderSurfaceAndWait(pipeline, newSurface)
            if (!attached) {
                error("Failed to attach restarted encoder surface")
            }
            // Fast recovery stays pending until the new surface gets its first frame, then bounds
            // the keyframe wait.
            resetEncoderOutputWatchdog(reason = "encoder_restart", fastRecovery = true)
            requestSyncFrame()
            waitingForKeyFrame = true
            recordingTimestampNormalizer.markResumeBoundary()
            // Stats restart so the first log after a restart does not mix rates from both
            // encoders.
            statsWindowStartMs = 0L
            statsWrittenSamples = 0
            encoderRestartCount += 1
            Log.i(
                DIAG_TAG,
                "record.gl_surface.encoder_restart reason=$reason count=$encoderRestartCount " +
                    "codec=${config.codecName} oldSegment=$oldSegmentIndex " +
                    "newSegment=$segmentIndex oldCommitted=$committedPreviousSegment"
            )
            true
        } catch (throwable: Throwable) {
            startError = startError ?: throwable
            // Clearing running ends the drain loop, which then releases everything and commits
            // what was written.
            running.set(false)
            Log.e(TAG, "Failed to restart stalled GL surface encoder reason=$reason", throwable)
            false
        }
    }

    /**
     * Silently does nothing when there is no encoder, and any codec error is swallowed; the
     * request only asks the encoder for a keyframe soon.
     */
    private fun requestSyncFrame() {
        runCatching {
            val codec = encoder ?: return
            codec.setParameters(Bundle().apply {
                putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
            })
        }
    }

    /**
     * Tries hardware encoders for the MIME type in order, with codecs that look like V4L2 placed
     * last by a stable sort. The first one that configures wins. Each failed codec is released,
     * and if none succeed the last failure becomes the cause, which is null when the list was
     * empty.
     */
    private fun createEncoder(mime: String): EncoderConfig {
        val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val candidates = codecList.codecInfos
            .asSequence()
            .filter { it.isEncoder }
            .filter { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
            .filter { CodecSelectionPolicy.isHardwareCodec(it) }
            .sortedBy { if (CodecSelectionPolicy.looksV4l2(it)) 1 else 0 }
            .toList()
        var lastError: Throwable? = null
        candidates.forEach { info ->
            var codec: MediaCodec? = null
            try {
                codec = MediaCodec.createByCodecName(info.name)
                codec.configure(buildEncoderFormat(mime), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                return EncoderConfig(codec = codec, codecName = info.name)
            } catch (throwable: Throwable) {
                runCatching { codec?.release() }
                Log.w(TAG, "Failed to create GL surface encoder ${info.name}: ${throwable.message}", throwable)
                lastError = throwable
            }
        }
        throw IllegalStateException("All hardware encoders failed for $mime", lastError)
    }

    /**
     * Surface input, CBR, and a 1 s keyframe interval. That interval also bounds how long keyframe
     * waits last and how fine segment rotation can be.
     */
    private fun buildEncoderFormat(mime: String): MediaFormat {
        return MediaFormat.createVideoFormat(mime, outputWidth, outputHeight).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
            )
            setInteger(MediaFormat.KEY_BIT_RATE, outputBitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, outputFrameRate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR,
            )
        }
    }

    /**
     * AVI output uses one AviRawRecorder on the base file, which gets segmentSizeGb itself; MP4
     * clears the cache for the file and opens the given segment.
     */
    private fun openOutput(segmentIndex: Int) {
        if (outputFormat == RtspWatermarkRecorder.OutputFormat.AVI) {
            AviRawRecorder(
                output = file,
                codec = VideoCodec.H264,
                width = outputWidth,
                height = outputHeight,
                frameRate = outputFrameRate,
                segmentSizeGb = segmentSizeGb,
            ).also {
                it.start()
                aviRecorder = it
            }
            this.segmentIndex = 1
            segmentWrittenSamples = 0
            encoderCsdBytes = ByteArray(0)
            return
        }
        RecordingFileUtil.deleteMp4CacheFor(file)
        openMp4Segment(segmentIndex)
    }

    /**
     * Sets the current segment index, floored at 1, and its final path. Stale final and part files
     * are deleted, a muxer is created on a fresh part file, and all per-segment timestamp and
     * sample state is reset.
     */
    private fun openMp4Segment(segmentIndex: Int) {
        this.segmentIndex = segmentIndex.coerceAtLeast(1)
        currentOutputFile = RecordingFileUtil.segmentFileFor(file, this.segmentIndex)
        val part = RecordingFileUtil.mp4PartFileForSegment(file, this.segmentIndex)
        currentOutputFile.parentFile?.mkdirs()
        if (currentOutputFile.exists()) {
            currentOutputFile.delete()
        }
        if (part.exists()) {
            part.delete()
        }
        partFile = part
        partOutputStream = null
        resetPartSyncState()
        muxer = createMuxer(part)
        muxerStarted = false
        trackIndex = -1
        segmentFirstPtsUs = Long.MIN_VALUE
        segmentLastPtsUs = -1L
        segmentWrittenSamples = 0
    }

    private fun createMuxer(part: File): MediaMuxer {
        // The stream is kept open beside the muxer, which writes through its descriptor, so that
        // the part can be fsynced during recording.
        val stream = FileOutputStream(part, false)
        return try {
            MediaMuxer(stream.fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also {
                partOutputStream = stream
                startPeriodicPartSync(stream)
            }
        } catch (throwable: Throwable) {
            // If the muxer cannot be built, the stream is closed here because nothing else holds
            // it yet.
            runCatching { stream.close() }
            throw throwable
        }
    }

    private fun resetPartSyncState() {
        partSyncPolicy.reset(SystemClock.elapsedRealtime())
    }

    /**
     * Called after each MP4 sample; when the policy says a sync is due, the fsync is requested on
     * the background runner so the drain thread does not block on storage.
     */
    private fun syncPartIfNeeded(sampleSize: Int, isKeyFrame: Boolean) {
        if (partOutputStream == null) {
            return
        }

        val nowMs = SystemClock.elapsedRealtime()
        if (partSyncPolicy.onSample(sampleSize, isKeyFrame, nowMs)) {
            partSyncRunner?.request()
        }
    }

    /**
     * Replaces any earlier runner and resets the policy clock. The runner's task fsyncs this
     * segment's stream on a thread named gl-mp4-sync and logs syncs of 100 ms or more.
     */
    private fun startPeriodicPartSync(stream: FileOutputStream) {
        stopPeriodicPartSync()
        resetPartSyncState()
        partSyncRunner = CoalescingAsyncTaskRunner(
            threadName = "gl-mp4-sync",
            onFailure = { throwable ->
                Log.w(TAG, "GL MP4 async part sync failed file=${partFile?.absolutePath}", throwable)
            },
        ) {
            val syncStartedNs = SystemClock.elapsedRealtimeNanos()
            stream.fd.sync()
            val syncDurationMs = (SystemClock.elapsedRealtimeNanos() - syncStartedNs) / 1_000_000L
            if (syncDurationMs >= SLOW_STORAGE_OPERATION_MS) {
                Log.w(
                    DIAG_TAG,
                    "record.gl_surface.io_sync_slow durationMs=$syncDurationMs " +
                        "file=${partFile?.absolutePath}"
                )
            }
        }
    }

    /**
     * Detaches the runner before closing it so no new request reaches it; waits up to 2 s for an
     * in-flight sync.
     */
    private fun stopPeriodicPartSync() {
        val runner = partSyncRunner ?: return
        partSyncRunner = null
        if (!runner.closeAndAwait(ASYNC_SYNC_CLOSE_TIMEOUT_MS)) {
            Log.w(TAG, "Timed out while closing GL MP4 async sync worker file=${partFile?.absolutePath}")
        }
    }

    private fun syncPartNow(reason: String) {
        val stream = partOutputStream ?: return
        syncPartNow(stream, reason)
    }

    /**
     * A failed fsync is logged and otherwise ignored.
     */
    private fun syncPartNow(stream: FileOutputStream, reason: String) {
        try {
            stream.fd.sync()
        } catch (throwable: Throwable) {
            Log.w(TAG, "GL MP4 part sync failed reason=$reason file=${partFile?.absolutePath}", throwable)
        }
    }

    private fun closePartOutputStream() {
        stopPeriodicPartSync()
        runCatching { partOutputStream?.close() }
        partOutputStream = null
        resetPartSyncState()
    }

    /**
     * Finalizes the current MP4 segment and returns true only if it was committed to its final
     * path. If it was not committed, a part with written samples is kept for repair, and any other
     * part is deleted.
     */
    private fun closeCurrentMp4Segment(commit: Boolean): Boolean {
        val part = partFile
        val shouldStop = muxerStarted
        val indexWriter = repairIndexWriter
        repairIndexWriter = null
        // The background sync is stopped before the muxer stops, so no async fsync overlaps
        // finalization of the same descriptor.
        stopPeriodicPartSync()
        // A muxer that never started has nothing to finalize, and its segment can never be
        // committed.
        val stopSucceeded = if (shouldStop) {
            runCatching {
                syncPartNow("before_stop")
                muxer?.stop()
                syncPartNow("after_stop")
            }
                .onFailure { Log.w(TAG, "Failed to stop GL watermark MP4 muxer", it) }
                .isSuccess
        } else {
            false
        }
        runCatching { muxer?.release() }
        syncPartNow("after_release")
        closePartOutputStream()
        muxer = null
        muxerStarted = false
        trackIndex = -1
        var committedSegment = false
        if (part != null) {
            val playable = commit &&
                shouldStop &&
                stopSucceeded &&
                Mp4FileRepairer.ensurePlayableMp4(part)
            when {
                playable -> {
                    committedSegment = RecordingFileUtil.commitPart(part, currentOutputFile)
                    indexWriter?.close(committedSegment)
                }
                commit && shouldStop && segmentWrittenSamples > 0 -> {
                    // The part with written samples stays on disk, and the session-wide flag
                    // prevents cache cleanup later.
                    hasPendingRepairPart = true
                    indexWriter?.close(deleteIndex = false)
                    Log.w(
                        TAG,
                        "Keep GL surface MP4 part for repair file=${currentOutputFile.absolutePath} " +
                            "part=${part.absolutePath} muxerStopped=$stopSucceeded sampleVerified=$playable",
                    )
                }
                else -> {
                    runCatching { part.delete() }
                    indexWriter?.close(deleteIndex = true)
                }
            }
        } else {
            indexWriter?.close(deleteIndex = true)
        }
        partFile = null
        return committedSegment
    }

    /**
     * Final teardown, used by the worker, by start failures and by stop without a worker. It
     * detaches and releases the surface, stops and releases the encoder, then closes the output in
     * its format.
     */
    private fun releaseAll(commit: Boolean) {
        encoderInputSurface?.let { detachEncoderSurface(pipeline, it, "release") }
        runCatching { encoderInputSurface?.release() }
        encoderInputSurface = null
        runCatching { encoder?.stop() }
        runCatching { encoder?.release() }
        encoder = null
        val committedCurrentSegment = if (outputFormat == RtspWatermarkRecorder.OutputFormat.AVI) {
            closeCurrentAviRecording(commit)
        } else {
            closeCurrentMp4Segment(commit)
        }
        // The MP4 cache is removed only when the last segment was committed and no part was kept
        // for repair during the session.
        if (
            outputFormat == RtspWatermarkRecorder.OutputFormat.MP4 &&
            committedCurrentSegment &&
            !hasPendingRepairPart
        ) {
            RecordingFileUtil.cleanupMp4CacheFor(file)
        }
        Log.i(
            DIAG_TAG,
            "record.gl_surface.stop commit=$committedCurrentSegment samples=$writtenSamples format=$outputFormat"
        )
    }

    /**
     * Returns false when there is no AVI recorder. When not committing, it deletes the segment
     * files; it reports a commit only if the writer stopped cleanly and samples were written.
     */
    private fun closeCurrentAviRecording(commit: Boolean): Boolean {
        val recorder = aviRecorder ?: return false
        aviRecorder = null
        val stopped = runCatching { recorder.stop() }
            .onFailure { Log.w(TAG, "Failed to stop GL watermark AVI recorder", it) }
            .isSuccess
        if (!commit) {
            RecordingFileUtil.deleteSegmentFilesFor(file)
        }
        return commit && stopped && writtenSamples > 0
    }

    /**
     * Concatenates csd-0, csd-1 and csd-2, each converted to Annex B; absent entries are skipped,
     * so the result can be empty.
     */
    private fun MediaFormat.extractCsd(): ByteArray {
        val csd0 = getByteBuffer("csd-0")?.copyRemaining()?.toAnnexB()
        val csd1 = getByteBuffer("csd-1")?.copyRemaining()?.toAnnexB()
        val csd2 = getByteBuffer("csd-2")?.copyRemaining()?.toAnnexB()
        return listOfNotNull(csd0, csd1, csd2)
            .fold(ByteArray(0)) { acc, bytes -> acc + bytes }
    }

    private fun copyBuffer(buffer: ByteBuffer, offset: Int, size: Int): ByteArray {
        // Duplicating leaves the codec buffer's own position and limit unchanged.
        val duplicate = buffer.duplicate()
        duplicate.position(offset)
        duplicate.limit(offset + size)
        return ByteArray(size).also(duplicate::get)
    }

    private fun ByteBuffer.copyRemaining(): ByteArray {
        val duplicate = duplicate()
        // Copies from index 0 of a duplicate, so the whole format buffer is read regardless of its
        // position.
        duplicate.position(0)
        return ByteArray(duplicate.remaining()).also(duplicate::get)
    }

    /**
     * Converts 4-byte length-prefixed NAL units to start-code form. For example, 00 00 00 02 AA BB
     * becomes 00 00 00 01 AA BB. Data that already has a start code is returned as is; a bad
     * length or leftover bytes make the result the raw bytes behind a single start code.
     */
    private fun ByteArray.toAnnexB(): ByteArray {
        if (hasStartCode()) return this
        val out = ArrayList<Byte>(size + 16)
        var offset = 0
        while (offset + 4 <= size) {
            val nalSize = ((this[offset].toInt() and 0xff) shl 24) or
                ((this[offset + 1].toInt() and 0xff) shl 16) or
                ((this[offset + 2].toInt() and 0xff) shl 8) or
                (this[offset + 3].toInt() and 0xff)
            offset += 4
            if (nalSize <= 0 || offset + nalSize > size) {
                return byteArrayOf(0, 0, 0, 1) + this
            }
            out.addStartCode()
            repeat(nalSize) { out.add(this[offset + it]) }
            offset += nalSize
        }
        // Also covers input shorter than 4 bytes, where the loop never runs.
        if (offset != size || out.isEmpty()) {
            return byteArrayOf(0, 0, 0, 1) + this
        }
        return out.toByteArray()
    }

    private fun ByteArray.hasStartCode(): Boolean {
        // Matches a 3-byte or a 4-byte start code at the start of the array; arrays under 4 bytes
        // never match.
        if (size < 4) return false
        if (this[0] == 0.toByte() && this[1] == 0.toByte() && this[2] == 1.toByte()) return true
        return this[0] == 0.toByte() &&
            this[1] == 0.toByte() &&
            this[2] == 0.toByte() &&
            this[3] == 1.toByte()
    }

    private fun ArrayList<Byte>.addStartCode() {
        add(0)
        add(0)
        add(0)
        add(1)
    }

    private fun ByteArray.containsRequiredAvcConfig(): Boolean {
        // NAL types 7 and 8 are the H.264 SPS and PPS.
        val nals = NalUtil.splitAnnexB(this).map { NalUtil.h264NalType(this, it) }
        return nals.contains(7) && nals.contains(8)
    }

    /**
     * For example, 1921 becomes 1920, 1 becomes 2, and 3 becomes 2.
     */
    private fun Int.evenDimension(): Int {
        val coerced = toInt().coerceAtLeast(2)
        return if (coerced % 2 == 0) coerced else (coerced - 1).coerceAtLeast(2)
    }

    /**
     * Logs only writes of 100 ms or more, measured on the monotonic nanosecond clock.
     */
    private fun recordSlowMuxerWrite(writeStartedNs: Long, size: Int) {
        val writeDurationMs = (SystemClock.elapsedRealtimeNanos() - writeStartedNs) / 1_000_000L
        if (writeDurationMs < SLOW_STORAGE_OPERATION_MS) return
        Log.w(
            DIAG_TAG,
            "record.gl_surface.muxer_write_slow durationMs=$writeDurationMs size=$size " +
                "segment=$segmentIndex totalSamples=$writtenSamples"
        )
    }
}
