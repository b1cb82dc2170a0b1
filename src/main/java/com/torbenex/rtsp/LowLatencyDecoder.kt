/*
 * LowLatencyDecoder decodes one codec's encoded video frames onto a Surface, switching between a
 * MediaCodec hardware path and an FFmpeg software path according to DecoderMode and runtime
 * preference. Callers feed frames through queueFrame, which sends each frame to the hardware or
 * software runtime queue through an input controller. A worker thread created in start() runs
 * decodeLoop. Volatile fields such as mode, preferFfmpegInAuto, pendingRestartReason and
 * activeEngine are read on the caller's thread and passed as lambdas to the controllers. start()
 * must run before queueFrame accepts anything, and setMode and preferHardwareOnNextRestart change
 * engine choice by recording a restart reason through requestRestart.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.hardware.HardwareFrameIo
import com.torbenex.rtsp.decoder.hardware.HardwareInputController
import com.torbenex.rtsp.decoder.software.SoftwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareFrameIo
import com.torbenex.rtsp.decoder.software.SoftwareInputController
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The size and frame-rate hints are clamped before use, and queueSize is clamped into
 * 1..MAX_COMPRESSED_QUEUE_SIZE, so any caller value is accepted.
 */
class LowLatencyDecoder(
    private val surface: Surface,
    private val codec: VideoCodec,
    initialWidthHint: Int = 1920,
    initialHeightHint: Int = 1080,
    initialFrameRateHint: Float = 0f,
    initialMode: DecoderMode = DecoderMode.AUTO,
    queueSize: Int = DEFAULT_QUEUE_SIZE,
    private val useGlobalDecoderInitCooldown: Boolean = true,
    private val onStatusChanged: ((DecoderStatus) -> Unit)? = null
) {
    /**
     * Everything held in the companion, including the init-block map, the release cooldown and the
     * codec creation gate, is shared by every LowLatencyDecoder instance in the process, not per
     * stream.
     */
    companion object {
        private const val TAG = "LowLatencyDecoder"
        private const val DEQUEUE_TIMEOUT_US = 10_000L
        private const val LOW_LATENCY_DEQUEUE_TIMEOUT_US = 10_000L
        private const val SOFT_DEQUEUE_TIMEOUT_US = 5_000L
        private const val MAX_INPUT_ERRORS = 10
        private const val POLL_TIMEOUT_MS = 5L
        private const val DECODER_WARMUP_OUTPUT_DROP_COUNT = 1
        private const val DEFAULT_QUEUE_SIZE = 24
        private const val MAX_COMPRESSED_QUEUE_SIZE = 24
        private const val NO_DECODER_RETRY_MS = 500L
        private const val STOP_JOIN_TIMEOUT_MS = 1_500L
        private const val STATUS_INTERVAL_MS = 1_000L
        private const val RECOVERY_EPOCH_STATUS_FRAMES = 10L
        private const val PERFORMANCE_WINDOW_MS = 3_000L
        private const val HARDWARE_OUTPUT_CADENCE_LOG_INTERVAL_MS = 3_000L
        private const val OUTPUT_STALL_LIMIT_MS = 1_500L
        private const val LATENCY_LIMIT_MS = 400L
        private const val HIGH_RES_LATENCY_LIMIT_MS = 250L
        private const val MIN_RENDERED_FPS_RATIO = 0.65f
        private const val MIN_INPUT_FPS_RATIO = 0.75f
        private const val MIN_PERF_INPUT_FRAMES = 15
        private const val DROP_LIMIT = 3L
        private const val HIGH_RES_DROP_LIMIT = 1L
        private const val LOW_LATENCY_QUEUE_LIMIT = 2
        private const val STALE_OUTPUT_DROP_MS = 250L
        private const val TWO_MP_25_OUTPUT_CADENCE_WARN_MS = 60L
        private const val HARDWARE_OUTPUT_STALLED_REASON = "Hardware decoder output stalled"
        private const val HARDWARE_OUTPUT_STALL_WINDOW_MS = 30_000L
        private const val HARDWARE_OUTPUT_STALL_FALLBACK_COUNT = 2
        private const val HARDWARE_OUTPUT_STALL_FALLBACK_MS = 120_000L
        private const val HARDWARE_STARTUP_FLUSH_MS = 3_000L
        private const val HARDWARE_STARTUP_REBUILD_MS = 9_000L
        private const val HARDWARE_STARTUP_ACTION_MIN_INTERVAL_MS = 2_500L
        private const val HARDWARE_STARTUP_WAIT_LOG_INTERVAL_MS = 1_000L
        private const val HARDWARE_STARTUP_MAX_FLUSHES = 1
        private const val HARDWARE_STARTUP_MAX_REBUILDS = 1
        private const val HARDWARE_STARTUP_FLUSH_REASON = "Hardware startup output not ready; flushing hardware decoder"
        private const val HARDWARE_STARTUP_REBUILD_REASON = "Hardware startup output not ready after resync"
        private const val MIN_DIMENSION = 16
        private const val MIN_INPUT_SIZE = 1024 * 1024
        private const val FPS_RESTART_DELTA = 5f
        private const val FULL_HD_LONG_SIDE = 1920
        private const val FULL_HD_VISIBLE_SHORT_SIDE = 1080
        private const val FULL_HD_CODED_SHORT_SIDE = 1088
        private const val MAX_STANDARD_HARDWARE_TRIAL_FPS = 60.5f
        private const val DIAG_TAG = "GarnelioCodecDiag"
        private const val DIAG_FIRST_FRAME_COUNT = 5L
        private const val DIAG_FRAME_INTERVAL = 120L
        private const val DIAG_CANDIDATE_LOG_LIMIT = 12
        private const val GOOGLE_ALIAS_INIT_TIMEOUT_MS = 4_000L
        private const val CODEC_INIT_TIMEOUT_MS = 9_000L
        private const val DECODER_INIT_BLOCK_MS = 8_000L
        private const val SURFACE_FAILURE_DECODER_BLOCK_MS = 30_000L
        private const val DECODER_RETRY_WAIT_LOG_INTERVAL_MS = 5_000L
        private const val HARDWARE_CREATE_BUSY_RETRY_MS = 250L
        private const val HARDWARE_CREATE_BUSY_WAIT_STEP_MS = 50L
        private const val FFMPEG_TO_HARDWARE_SURFACE_HANDOFF_MS = 0L
        private const val RK_HARDWARE_RELEASE_COOLDOWN_MS = 800L
        private const val HARDWARE_MIN_STARTED_LIFETIME_MS = 900L
        private const val RK_HARDWARE_STOP_PENDING_COOLDOWN_MS = 2_500L
        private const val RK_HARDWARE_LIFECYCLE_FAILURE_FALLBACK_MS = 120_000L
        private val decoderInitBlockedUntilMs = ConcurrentHashMap<String, Long>()
        private val hardwareReleaseCooldownUntilMs = AtomicLong(0L)
        /**
         * Every hardware codec is created by name through MediaCodec.createByCodecName inside this
         * shared gate, which is given a named owner thread, a 900 ms minimum interval and a logger
         * for its events.
         */
        private val mediaCodecCreateGate = MediaCodecCreateGate<MediaCodec>(
            createCodec = { codecName -> MediaCodec.createByCodecName(codecName) },
            ownerThreadName = "garnelio-mediacodec-owner",
            nowMs = SystemClock::elapsedRealtime,
            minimumIntervalMs = 900L,
            onEvent = { message -> Log.i(DIAG_TAG, message) }
        )

        /**
         * The when is exhaustive over VideoCodec with no else branch, so adding a codec constant
         * fails to compile until it gets a MIME type here.
         */
        private fun mimeFor(codec: VideoCodec): String {
            return when (codec) {
                VideoCodec.H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
                VideoCodec.H265 -> MediaFormat.MIMETYPE_VIDEO_HEVC
            }
        }
    }

    /**
     * start() always resets the state to IDLE before the worker runs, whatever state a previous
     * run left.
     */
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
     * Hints below MIN_DIMENSION are raised to it, so a width hint of 0 becomes 16; a negative
     * frame-rate hint becomes 0, which the initial value below also treats as no high frame rate.
     */
    @Volatile private var widthHint: Int = initialWidthHint.coerceAtLeast(MIN_DIMENSION)
    @Volatile private var heightHint: Int = initialHeightHint.coerceAtLeast(MIN_DIMENSION)
    @Volatile private var frameRateHint: Float = initialFrameRateHint.coerceAtLeast(0f)
    // Only kept for 1080p-class streams at 45 fps or more.
    @Volatile private var highFrameRateFpsHint: Float =
        if (initialFrameRateHint >= 45f && widthHint.toLong() * heightHint >= 1920L * 1080L) {
            // The check uses the already clamped hints: 1920x1080 at 50 fps keeps 50, while
            // 1280x720 at 60 fps gives 0 because 921,600 pixels is below 2,073,600.
            initialFrameRateHint
        } else {
            0f
        }
    @Volatile private var mode: DecoderMode = initialMode
    /**
     * When true and mode is AUTO, queueFrame routes every frame to the software controller;
     * setMode and preferHardwareOnNextRestart both clear it.
     */
    @Volatile private var preferFfmpegInAuto = false
    /**
     * A non-null reason means a restart is pending; queueFrame then routes hardware-bound frames
     * through queueDuringPendingRestart, and the hardware controller sees the same test through
     * restartPending.
     */
    @Volatile private var pendingRestartReason: String? = null
    @Volatile private var nextDecoderStartAttemptMs = 0L
    @Volatile private var hardwareCreateBusyRetryAtMs = 0L
    @Volatile private var lastDecoderRetryWaitLogMs = 0L
    @Volatile private var hardwareInitTimeoutRetryAtMs = 0L
    @Volatile private var lastHardwareInitTimeoutFallbackLogMs = 0L
    @Volatile private var hardwareOutputStallWindowStartMs = 0L
    @Volatile private var hardwareOutputStallCount = 0
    @Volatile private var hardwareStartupSessionStartMs = 0L
    @Volatile private var hardwareStartupFlushCount = 0
    @Volatile private var hardwareStartupRebuildCount = 0
    @Volatile private var lastHardwareStartupActionMs = 0L
    @Volatile private var lastHardwareStartupWaitLogMs = 0L
    @Volatile private var lastFfmpegReleaseMs = 0L
    @Volatile private var activeEngine: DecoderEngine? = null
    @Volatile private var activeDecoderName: String? = null
    @Volatile private var codecConfigPrefix = ByteArray(0)
    /**
     * Guards codecConfigByType, since a plain LinkedHashMap is not thread-safe; the map keeps
     * entries in insertion order.
     */
    private val codecConfigLock = Any()
    private val codecConfigByType = LinkedHashMap<Int, ByteArray>()
    /**
     * This snapshot is what currentStatus returns, so before any status is emitted callers see the
     * "Idle" message with the hint sizes and zero counters.
     */
    @Volatile private var lastStatus = DecoderStatus(
        mode = initialMode,
        engine = null,
        decoderName = null,
        codec = codec,
        width = widthHint,
        height = heightHint,
        inputFps = 0f,
        renderedFps = 0f,
        renderedFrames = 0L,
        droppedFrames = 0L,
        message = "Idle",
        averageQueueLatencyMs = 0L,
        hardwareQueueLatencyMs = 0L,
        softwareQueueLatencyMs = 0L
    )
    /**
     * Set only by a successful compareAndSet in start(); queueFrame drops everything while it is
     * false.
     */
    private val running = AtomicBoolean(false)
    private val decoderGeneration = AtomicLong(0L)
    /**
     * For example, a queueSize of 0 becomes 1 and 100 becomes 24; both runtimes get this same
     * capacity.
     */
    private val runtimeQueueCapacity = queueSize.coerceIn(1, MAX_COMPRESSED_QUEUE_SIZE)
    private val hardwareRuntime = HardwareDecodeRuntime(capacity = runtimeQueueCapacity)
    private val softwareRuntime = SoftwareDecodeRuntime(capacity = runtimeQueueCapacity)
    private val hardwareFrameIo = HardwareFrameIo(hardwareRuntime, DIAG_TAG)
    private val softwareFrameIo = SoftwareFrameIo(softwareRuntime, DIAG_TAG)
    private val localDecoderInitBlockedUntilMs = ConcurrentHashMap<String, Long>()
    private val totalFrames = AtomicLong(0L)
    private val droppedFrames = AtomicLong(0L)
    private val renderedFrames = AtomicLong(0L)
    private val recoveryEpoch = AtomicLong(0L)
    private val renderedFramesAtEpochStart = AtomicLong(0L)
    private val decoderLifecycleState = AtomicReference(DecoderLifecycleState.IDLE)

    private var decoder: MediaCodec? = null
    private var worker: Thread? = null

    private var perfWindowStartMs = 0L
    private var perfInputFrames = 0
    private var perfOutputFrames = 0
    private var perfLatencySumMs = 0L
    private var perfLatencySamples = 0
    private var perfDroppedFramesStart = 0L
    private var perfFirstRenderedPtsUs = Long.MIN_VALUE
    private var perfLastRenderedPtsUs = Long.MIN_VALUE
    private var lastOutputMs = 0L
    private var lastStatusMs = 0L
    private var lastInputFps = 0f
    private var lastRenderedFps = 0f
    private var lastAverageLatencyMs = 0L
    private var appliedHardwareSurfaceFrameRateHint = false
    private var hardwareOutputCadenceWindowStartMs = 0L
    private var hardwareOutputCadenceLastRenderMs = 0L
    private var hardwareOutputCadenceLastPtsUs = Long.MIN_VALUE
    private var hardwareOutputCadenceIntervals = 0
    private var hardwareOutputCadenceIntervalSumMs = 0L
    private var hardwareOutputCadenceMaxIntervalMs = 0L
    private var hardwareOutputCadenceSlowIntervals = 0
    private var hardwareOutputCadencePtsBackwards = 0
    /**
     * Every argument except the runtime, counter and log settings is a lambda, so the controller
     * reads the decoder's current mode, engine and restart state on each call instead of a copy
     * taken at construction.
     */
    private val hardwareInputController = HardwareInputController(
        runtime = hardwareRuntime,
        droppedFrames = droppedFrames,
        policy = { hardwarePolicy() },
        isSyncFrame = { frame -> isSyncFrame(frame) },
        hasCodecConfigForSync = { frame -> hasCodecConfigForSync(frame) },
        requestRestart = { reason -> requestRestart(reason) },
        restartPending = { pendingRestartReason != null },
        hardwareInputRestartEnabled = { !shouldProtectHardwareStartup() },
        activeEngine = { activeEngine },
        activeDecoderName = { activeDecoderName },
        diagTag = DIAG_TAG,
        frameLogFirstCount = DIAG_FIRST_FRAME_COUNT,
        frameLogInterval = DIAG_FRAME_INTERVAL
    )
    /**
     * Unlike the hardware controller, this one gets no restart hooks, so software input handling
     * cannot request a restart on its own.
     */
    private val softwareInputController = SoftwareInputController(
        runtime = softwareRuntime,
        droppedFrames = droppedFrames,
        policy = { softwarePolicy() },
        isSyncFrame = { frame -> isSyncFrame(frame) },
        hasCodecConfigForSync = { frame -> hasCodecConfigForSync(frame) },
        activeEngine = { activeEngine },
        diagTag = DIAG_TAG
    )
    val totalFrameCount: Long
        get() = totalFrames.get()

    val droppedFrameCount: Long
        get() = droppedFrames.get()

    val renderedFrameCount: Long
        get() = renderedFrames.get()

    /**
     * Returns the most recently stored snapshot without locking; lastStatus is volatile, so
     * readers see a complete object.
     */
    val currentStatus: DecoderStatus
        get() = lastStatus

    fun start() {
        // A second call while running is a no-op, so only one worker thread exists per start.
        if (!running.compareAndSet(false, true)) {
            return
        }
        advanceDecoderGeneration("start")
        // Passing resetRebuildCount = true also clears the startup rebuild count, so a new run
        // gets its full flush and rebuild allowance again.
        resetHardwareStartupRecovery(resetRebuildCount = true)
        decoderLifecycleState.set(DecoderLifecycleState.IDLE)
        Log.i(
            DIAG_TAG,
            "start decoder worker codec=$codec mode=$mode " +
                "size=${widthHint}x$heightHint fps=$frameRateHint " +
                "surfaceValid=${surface.isValid} device=${CodecSelectionPolicy.deviceSummary()}"
        )
        // The restart reason is recorded before the worker thread exists, so the first decoder
        // start goes through the same restart path as later engine switches.
        requestRestart("start")
        worker = Thread(::decodeLoop, "rtsp-decoder-${codec.name}").apply {
            // A crash is logged and reported as a status message; the handler leaves running and
            // the lifecycle state as they are.
            setUncaughtExceptionHandler { _, throwable ->
                Log.e(DIAG_TAG, "decoder worker crashed", throwable)
                emitStatus("Decoder worker crashed: ${throwable.message}")
            }
            start()
        }
    }

    fun queueFrame(frame: EncodedVideoFrame) {
        // Frames rejected here are not counted in totalFrames or droppedFrames.
        if (!running.get() || frame.codec != codec) {
            return
        }

        val queuedFrame = prepareFrame(frame)
        // This timestamp is taken after prepareFrame, so queue latency measured from it leaves out
        // preparation time.
        val queuedAtMs = SystemClock.elapsedRealtime()
        val queued = totalFrames.incrementAndGet()
        // Used only for the log line below: the active engine's runtime, or the preferred one
        // before any engine is active.
        val queueStats = activeEngine?.let { runtimeFor(it) } ?: preferredRuntime()
        // Logs frames 1 through 5, then every 120th frame (120, 240, ...).
        if (queued <= DIAG_FIRST_FRAME_COUNT || queued % DIAG_FRAME_INTERVAL == 0L) {
            Log.i(
                DIAG_TAG,
                "queueFrame#$queued codec=${frame.codec} size=${frame.data.size} " +
                    "pts=${frame.ptsUs} key=${frame.keyFrame} sync=${isSyncFrame(queuedFrame)} " +
                    "config=${hasCodecConfigForSync(queuedFrame)} active=$activeEngine decoder=$activeDecoderName " +
                    "queue=${queueStats.queueSize} waitingSync=${queueStats.waitingForSyncFrame}"
            )
        }
        // Software routing wins whenever FFmpeg is active, even in HARDWARE mode, as well as in
        // FFMPEG mode or in AUTO with the FFmpeg preference set.
        val softwareOnly = activeEngine == DecoderEngine.FFMPEG ||
            mode == DecoderMode.FFMPEG ||
            (mode == DecoderMode.AUTO && preferFfmpegInAuto)

        if (softwareOnly) {
            softwareInputController.queueFrameWithBackpressure(queuedFrame, queuedAtMs)
            return
        }
        // While a restart is pending, frames go to the hardware controller even if no hardware
        // decoder is active yet.
        if (pendingRestartReason != null) {
            hardwareInputController.queueDuringPendingRestart(queuedFrame, queuedAtMs, queued)
            return
        }
        // A running hardware decoder that has not yet seen a sync frame gets its input through the
        // controller's sync-wait path instead of a direct offer.
        if (!softwareOnly && activeEngine == DecoderEngine.HARDWARE && hardwareRuntime.waitingForSyncFrame) {
            hardwareInputController.queueWhileWaitingForSync(queuedFrame, queuedAtMs, queued)
            return
        }

        // A false result from offer means the hardware runtime did not take the frame, and the
        // branches below decide what to discard.
        if (!hardwareRuntime.offer(queuedFrame, queuedAtMs)) {
            if (softwareOnly) {
                softwareInputController.queueFrameWithBackpressure(queuedFrame, queuedAtMs)
                return
            }
            // Before a decoder is running, keep the queued sync frame and drop the incoming one.
            if (activeEngine == null && hardwareInputController.hasQueuedSyncFrameForStartup()) {
                // Counts the incoming frame as dropped and removes any queued entry carrying its
                // pts.
                droppedFrames.incrementAndGet()
                hardwareRuntime.removeQueuedAt(queuedFrame.ptsUs)
                if (queued <= DIAG_FIRST_FRAME_COUNT || queued % DIAG_FRAME_INTERVAL == 0L) {
                    Log.w(
                        DIAG_TAG,
                        "hardware.startup.drop incomingPts=${queuedFrame.ptsUs} " +
                            "reason=keepQueuedSync queued=${hardwareRuntime.queueSize}"
                    )
                }
                return
            }
            // Every other refused offer, including those with a hardware engine running, is left
            // to the controller's overflow handling.
            hardwareInputController.handleQueueOverflow(queuedFrame, queuedAtMs, queued)
        }
    }

    fun setMode(newMode: DecoderMode) {
        // Reselecting the current mode does nothing, except that reselecting AUTO while FFmpeg is
        // active retries hardware first.
        if (mode == newMode) {
            if (newMode == DecoderMode.AUTO && activeEngine == DecoderEngine.FFMPEG) {
                preferHardwareOnNextRestart("Decoder AUTO reselected; retrying hardware decoder first")
            }
            return
        }
        mode = newMode
        preferFfmpegInAuto = false
        // The hardware init blocks and the init-timeout fallback are cleared only for modes that
        // can use hardware, so an earlier failure does not keep AUTO or HARDWARE on FFmpeg.
        if (newMode == DecoderMode.AUTO || newMode == DecoderMode.HARDWARE) {
            clearDecoderInitBlocks(DecoderEngine.HARDWARE)
            clearHardwareInitTimeoutFallback("Decoder mode changed to $newMode")
        }
        // The restart is requested for every real mode change, even when the running engine would
        // stay the same.
        requestRestart("Decoder mode changed to $newMode")
        emitStatus("Decoder mode changed to $newMode")
    }

    fun preferHardwareOnNextRestart(reason: String) {
        // FFMPEG mode ignores the request entirely, and the FFmpeg preference and hardware init
        // blocks stay as they are.
        if (mode == DecoderMode.FFMPEG) {
            return
        }
        preferFfmpegInAuto = false
        clearDecoderInitBlocks(DecoderEngine.HARDWARE)
        // The preference and hardware blocks are always cleared here, but an immediate restart
        // happens only in AUTO with FFmpeg running; in HARDWARE mode the cleared state takes
        // effect at the next restart requested elsewhere.
        if (mode == DecoderMode.AUTO && activeEngine == DecoderEngine.FFMPEG) {
            requestRestart(reason)
            emitStatus(reason)
        }
    }

}
