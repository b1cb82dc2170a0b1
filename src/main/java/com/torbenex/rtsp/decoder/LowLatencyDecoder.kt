/*
 * Feeds encoded H.264 or H.265 frames through a dedicated worker thread into a decoder controller
 * (a MediaCodec or FFmpeg backend) that renders onto a Surface, and keeps that pipeline
 * recoverable. Callers push frames with queueFrame. That path caches parameter-set NAL units and,
 * while a clean sync is awaited, admits only startup sync frames backed by a complete codec
 * config, prefixing the cached config when it is missing. decodeLoop polls the bounded FrameQueue,
 * creates the controller lazily, queues input and drains output. It turns errors and output stalls
 * into throttled flushes, restarts or backed-off retries. Public controls mostly set flags,
 * advance epochs and clear the queue, and the worker acts on those flags on its next pass; every
 * change is reported as a DecoderStatus snapshot through onStatusChanged.
 */
package com.torbenex.rtsp.decoder

import android.media.MediaCodec
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.MediaCodecLifecycleGuard
import com.torbenex.rtsp.NalUtil
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.decoder.software.FfmpegDecoderController
import com.torbenex.rtsp.device.DeviceProfile
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * onFrameRendered receives the controller's total rendered frame count and the current recovery
 * epoch. lifecycleRole is the key used to ask MediaCodecLifecycleGuard whether MediaCodec is
 * quarantined before a backend is chosen.
 */
class LowLatencyDecoder(
    surface: Surface,
    private val codec: VideoCodec,
    private val frameEpoch: FrameEpoch,
    private val profile: DeviceProfile,
    initialWidth: Int,
    initialHeight: Int,
    initialFps: Float,
    initialMode: DecoderMode = DecoderMode.AUTO,
    private val onStatusChanged: ((DecoderStatus) -> Unit)? = null,
    private val onFrameRendered: ((Long, Long) -> Unit)? = null,
    private val tag: String = "IndustrialDecoder",
    private val lifecycleRole: String = "$tag.decoder"
) {
    companion object {
        private const val STATUS_INTERVAL_MS = 1_000L
        /**
         * Used both as the queue poll timeout and as the sleep step in every waiting branch, so
         * flag changes and stop() are noticed within a few milliseconds.
         */
        private const val POLL_MS = 5L
        private const val STOP_JOIN_MS = 1_500L
        /**
         * Caps the failure counter so the backoff stays on its last tier instead of growing
         * without bound.
         */
        private const val MAX_CODEC_START_FAILURES = 6
        private const val SYNC_DROP_LOG_INTERVAL_MS = 1_000L
        private const val OUTPUT_WARMUP_STATUS_INTERVAL_MS = 200L
        private const val MIN_RUNTIME_FLUSH_RECOVERY_INTERVAL_MS = 800L
        /**
         * The counter behind this limit is reset only when frames render or a controller is
         * recreated, so a codec that keeps failing without output falls through to the backoff
         * path after two flushes.
         */
        private const val MAX_RUNTIME_FLUSH_RECOVERIES = 2
        private const val MIN_TERMINAL_CODEC_RESTART_INTERVAL_MS = 8_000L
        private const val MIN_OUTPUT_STALL_FLUSH_INTERVAL_MS = 1_200L
        private const val MIN_OUTPUT_STALL_RESTART_INTERVAL_MS = 12_000L
        /**
         * Parsed SPS sizes within this many pixels of the stream size on each axis are treated as
         * matching.
         */
        private const val CODEC_CONFIG_SIZE_TOLERANCE_PX = 16

        /**
         * Takes the larger of the profile's queue size (never below 2) and a rate-based floor.
         * Example: a profile size of 4 at 60 fps gives max(4, 24) = 24, and a profile size of 1 at
         * 30 fps gives max(2, 8) = 8. The size is fixed at construction from initialFps; later fps
         * updates do not resize the queue.
         */
        private fun resolveCompressedQueueSize(profile: DeviceProfile, fps: Float): Int {
            val floor = profile.compressedQueueSize.coerceAtLeast(2)
            val highFpsFloor = if (fps >= 45f) 24 else 8
            return maxOf(floor, highFpsFloor)
        }
    }

    private val running = AtomicBoolean(false)
    /**
     * Set by every restart path and consumed once by the worker with compareAndSet, so several
     * requests made before the worker runs collapse into one controller release.
     */
    private val restartPending = AtomicBoolean(false)
    /**
     * Works together with pendingFlushReason; cleared whenever a restart supersedes the flush.
     */
    private val flushPending = AtomicBoolean(false)
    /**
     * While set, the worker only services pending flushes and sleeps; it polls no frames and
     * creates no controller.
     */
    private val outputSuspended = AtomicBoolean(false)
    /**
     * Incremented by each flush, restart and suspension, and reported both in status and to
     * onFrameRendered, so consumers can tell frames rendered after a recovery from frames rendered
     * before it.
     */
    private val recoveryEpoch = AtomicLong(0)
    private val queue = FrameQueue(resolveCompressedQueueSize(profile, initialFps))
    @Volatile
    private var worker: Thread? = null
    @Volatile
    private var controller: DecoderController? = null
    @Volatile
    private var surface: Surface = surface
    @Volatile
    private var width: Int = initialWidth.coerceAtLeast(16)
    @Volatile
    private var height: Int = initialHeight.coerceAtLeast(16)
    @Volatile
    private var fps: Float = initialFps.coerceAtLeast(0f)
    @Volatile
    private var mode: DecoderMode = initialMode
    @Volatile
    private var lastStatus: DecoderStatus = status("Idle")
    @Volatile
    private var pendingFlushReason: String = ""

    /**
     * Atomic because queueFrame increments it on the caller's thread while maybeEmitPeriodicStatus
     * reads and resets it on the worker.
     */
    private val inputFramesInWindow = AtomicInteger(0)
    private var lastInputWindowMs = 0L
    private var lastRenderedInWindow = 0L
    private var lastInputFps = 0f
    private var lastRenderedFps = 0f
    /**
     * Drives codecStartBackoffMs and is reset to zero only when drainController sees rendered
     * output.
     */
    private var codecStartFailures = 0
    /**
     * Elapsed-realtime instant before which a pending restart must not create a new controller;
     * zero means no backoff.
     */
    private var nextCodecStartAtMs = 0L
    private var runtimeFlushRecoveries = 0
    private var lastRuntimeFlushRecoveryAtMs = 0L
    private var lastTerminalCodecRestartAtMs = 0L
    private var lastOutputWarmupStatusAtMs = 0L
    private var outputStallFlushRecoveries = 0
    private var lastOutputStallFlushAtMs = 0L
    private var lastOutputStallRestartAtMs = 0L

    /**
     * Guards codecConfigByType and keeps the prefix, epoch and size fields consistent with each
     * other whenever they are rebuilt or checked.
     */
    private val codecConfigLock = Any()
    /**
     * Cached parameter sets keyed by NAL unit type: 7 and 8 for H.264 SPS and PPS, and 32, 33 and
     * 34 for H.265 VPS, SPS and PPS. Each value includes a start code.
     */
    private val codecConfigByType = linkedMapOf<Int, ByteArray>()
    @Volatile
    private var codecConfigPrefix: ByteArray = ByteArray(0)
    /**
     * Frame epoch in which the cache was last updated. A cached config is only usable for frames
     * of that same epoch.
     */
    @Volatile
    private var codecConfigEpoch: Long = 0L
    /**
     * Size parsed from the cached SPS, or the stream size when none was parsed. Zero means the
     * cache was cleared.
     */
    @Volatile
    private var codecConfigWidth: Int = 0
    @Volatile
    private var codecConfigHeight: Int = 0
    /**
     * Starts true so the first decoded frame must be a sync frame. It is cleared only on the
     * worker, after a sync frame is actually accepted by the controller.
     */
    @Volatile
    private var waitingForCleanSyncFrame = true
    @Volatile
    private var lastQueuedFramePtsUs = Long.MIN_VALUE
    /**
     * A frame held back for the next loop pass, either after RETRY_LATER or after a failed codec
     * start. It is taken in preference to polling the queue.
     */
    @Volatile
    private var pendingDecoderFrame: EpochFrame? = null
    /**
     * The last queue.droppedFrames value already accounted for, so the worker can detect only the
     * drops that happened since.
     */
    @Volatile
    private var observedQueueDroppedFrames = 0L
    @Volatile
    private var lastSyncDropLogAtMs = 0L
    /**
     * Rendered-frame count at the start of the current recovery epoch, used to compute
     * renderedFramesInEpoch for status.
     */
    @Volatile
    private var renderedFramesAtRecoveryEpochStart = 0L

    /**
     * Runs only on the first call while stopped. The config cache is cleared and the sync wait
     * armed before the thread starts, so the first frames are already gated. The uncaught handler
     * only logs and emits status; it does not clear running.
     */
    fun start() {
        if (!running.compareAndSet(false, true)) return
        clearCodecConfigCache("initial start")
        waitForCleanSyncFrame("initial start")
        worker = Thread(::decodeLoop, "industrial-decoder-${codec.name.lowercase()}").apply {
            uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, error ->
                Log.e(tag, "decoder.worker.crash", error)
                emitStatus("Decoder crashed: ${error.message}")
            }
            start()
        }
    }

    /**
     * Frames from an outdated epoch are rejected before they are counted. Frames that
     * prepareForDecoder later discards are still counted, so the input fps reflects arrivals
     * rather than admissions.
     */
    fun queueFrame(frame: EpochFrame) {
        if (!running.get()) return
        if (!frameEpoch.isCurrent(frame)) {
            emitStatus("Drop stale epoch frame")
            return
        }
        inputFramesInWindow.incrementAndGet()
        val preparedFrame = prepareForDecoder(frame) ?: return
        queue.offer(preparedFrame)
    }

    /**
     * Both dimensions are clamped to at least 16, and fps changes only for positive values. A size
     * change invalidates the cached SPS, which describes the old size. The change restarts a
     * running controller, or is picked up by the next lazy start when there is none. Example:
     * 1920x1080 changed to 1280x720 with a live controller clears the cache and requests a
     * restart.
     */
    fun updateVideoParameters(newWidth: Int, newHeight: Int, newFps: Float) {
        val safeWidth = newWidth.coerceAtLeast(16)
        val safeHeight = newHeight.coerceAtLeast(16)
        val sizeChanged = safeWidth != width || safeHeight != height
        width = safeWidth
        height = safeHeight
        if (newFps > 0f) fps = newFps
        if (sizeChanged) {
            clearCodecConfigCache("stream size changed to ${safeWidth}x${safeHeight}")
            if (controller != null) {
                restart("stream size changed to ${safeWidth}x${safeHeight}")
            } else {
                emitStatus("Video size updated")
            }
        } else {
            emitStatus("Video parameters updated")
        }
    }

    /**
     * A restart is requested even when no controller exists yet, because recreateController
     * re-resolves the backend from mode on the next start.
     */
    fun setMode(newMode: DecoderMode) {
        if (mode == newMode) return
        mode = newMode
        restart("decoder mode changed to $newMode")
    }

    /**
     * Returns false for an invalid surface, when the profile policy demands a full restart, or
     * when the controller refuses the new surface. Rebinding the same unsuspended surface is a
     * no-op that returns true. After a suspension, only a new sync frame is required and the frame
     * epoch is kept. A live rebind instead advances the frame epoch so frames prepared for the old
     * surface are dropped as stale.
     */
    fun rebindSurface(newSurface: Surface, reason: String): Boolean {
        if (!newSurface.isValid) return false
        val hadSuspendedOutput = outputSuspended.get()
        if (newSurface === surface && !hadSuspendedOutput) {
            emitStatus(if (controller != null) "Surface already bound" else "Surface unchanged; decoder waiting for sync")
            return true
        }
        surface = newSurface
        if (
            SurfaceResumeRecoveryPolicy.resolve(profile.name, hadSuspendedOutput) ==
            SurfaceResumeAction.RESTART_PREVIEW_DECODER
        ) {
            requestSurfaceResumeRestart(reason)
            return false
        }
        // With no controller there is nothing to rebind, so the result counts as success and the
        // next lazy start uses the stored surface.
        val rebound = controller?.rebindSurface(newSurface) ?: true
        clearInputQueue()
        if (hadSuspendedOutput) {
            waitForCleanSyncFrame("surface output resumed: $reason")
        } else {
            frameEpoch.advance("decoder surface rebind: $reason")
        }
        markRecoveryEpochBaseline(controller?.renderedFrames ?: 0L, "surface rebind: $reason")
        resetStatusWindow(controller?.renderedFrames ?: 0L)
        outputSuspended.set(false)
        emitStatus(if (rebound) "Surface rebound" else "Surface rebind requires restart")
        if (!rebound) {
            restart("surface rebind failed: $reason")
        }
        return rebound
    }

    /**
     * Mirrors restart() except that the codec config cache is kept and output is resumed, so the
     * recreated controller can start from the next sync frame using the already cached parameter
     * sets.
     */
    private fun requestSurfaceResumeRestart(reason: String) {
        advanceRecoveryEpoch("surface resume restart: $reason")
        frameEpoch.advance("decoder surface resume restart: $reason")
        clearInputQueue()
        waitForCleanSyncFrame("surface resume restart: $reason")
        flushPending.set(false)
        pendingFlushReason = ""
        restartPending.set(true)
        resetStatusWindow(0L)
        outputSuspended.set(false)
        emitStatus("Preview decoder restart requested after surface resume: $reason")
    }

    /**
     * Effective only on the transition into the suspended state. The queued flush is serviced by
     * the worker inside its suspended branch. No frame epoch is advanced, so queueFrame keeps
     * accepting frames, but they are gated until a new sync frame arrives.
     */
    fun suspendOutput(reason: String) {
        if (!outputSuspended.compareAndSet(false, true)) return
        advanceRecoveryEpoch("output suspended: $reason")
        clearInputQueue()
        waitForCleanSyncFrame("output suspended: $reason")
        pendingFlushReason = "output suspended: $reason"
        flushPending.set(true)
        resetStatusWindow(controller?.renderedFrames ?: 0L)
        emitStatus("Preview output suspended: $reason")
    }

    /**
     * Queue, config cache and sync state are reset before the restartPending check, so they are
     * cleared even when the flush itself is skipped because a pending restart will replace the
     * controller anyway.
     */
    fun flush(reason: String) {
        advanceRecoveryEpoch("flush: $reason")
        frameEpoch.advance("decoder flush: $reason")
        clearInputQueue()
        clearCodecConfigCache("flush: $reason")
        waitForCleanSyncFrame("flush: $reason")
        resetStatusWindow(0L)
        if (restartPending.get()) {
            emitStatus("Decoder flush skipped; restart already pending: $reason")
            return
        }
        pendingFlushReason = reason
        flushPending.set(true)
        emitStatus("Decoder flush requested: $reason")
    }

    /**
     * Only requests the restart. The worker releases the controller when it next sees
     * restartPending, once any backoff set by recordControllerFailure has elapsed, and a new
     * controller is created lazily with the next admitted frame.
     */
    fun restart(reason: String) {
        advanceRecoveryEpoch("restart: $reason")
        frameEpoch.advance("decoder restart: $reason")
        clearInputQueue()
        clearCodecConfigCache("restart: $reason")
        waitForCleanSyncFrame("restart: $reason")
        flushPending.set(false)
        pendingFlushReason = ""
        restartPending.set(true)
        resetStatusWindow(0L)
        emitStatus("Decoder restart requested: $reason")
    }

    /**
     * Effective only while running. When called on the worker thread itself, the controller is
     * released inline, since waiting for the worker to exit would wait on itself. From any other
     * thread, release happens on a helper thread after the interrupted worker exits, so the caller
     * is not blocked by the join.
     */
    fun stop() {
        if (!running.compareAndSet(true, false)) return
        clearInputQueue()
        flushPending.set(false)
        pendingFlushReason = ""
        val workerToStop = worker
        worker = null
        workerToStop?.interrupt()
        if (Thread.currentThread() == workerToStop) {
            releaseController("stop")
        } else {
            releaseControllerAfterWorkerExit(workerToStop, "stop")
        }
        emitStatus("Stopped")
    }

    /**
     * Thread priority is best effort; a failure to raise it is ignored.
     */
    private fun decodeLoop() {
        runCatching {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY)
        }
        while (running.get()) {
            // Only a frame whose codec start failed is handed back for a retry.
            var currentFrame: EpochFrame? = null
            try {
                // While suspended, no frames are consumed; only a queued flush is serviced.
                if (outputSuspended.get()) {
                    handlePendingFlush()
                    SystemClock.sleep(POLL_MS)
                    maybeEmitPeriodicStatus()
                    continue
                }
                val now = SystemClock.elapsedRealtime()
                // Sleeps at most POLL_MS per pass even when the backoff is longer. Example: with
                // 800 ms remaining, the loop wakes every 5 ms, so stop() and new flags are still
                // seen promptly.
                if (restartPending.get() && now < nextCodecStartAtMs) {
                    SystemClock.sleep((nextCodecStartAtMs - now).coerceAtMost(POLL_MS))
                    maybeEmitPeriodicStatus()
                    continue
                }
                // The old controller is released here, and no replacement is made until a frame
                // actually arrives.
                if (restartPending.compareAndSet(true, false)) {
                    releaseController("restart pending")
                    resetStatusWindow(0L)
                    emitStatus("Decoder waiting for sync after restart")
                }
                // When a flush ran, the loop restarts so the restart and suspension flags it may
                // have changed are re-checked before any frame is taken.
                if (handlePendingFlush()) {
                    maybeEmitPeriodicStatus()
                    continue
                }

                val savedDecoderFrame = pendingDecoderFrame
                val epochFrame = savedDecoderFrame ?: queue.poll(POLL_MS)
                if (epochFrame == null) {
                    controller?.let { drainController(it) }
                    maybeEmitPeriodicStatus()
                    continue
                }
                // The frame epoch can advance while a frame waits in the queue or as
                // pendingDecoderFrame; such frames are discarded.
                if (!frameEpoch.isCurrent(epochFrame)) {
                    pendingDecoderFrame = null
                    continue
                }

                // Drops are checked only for freshly polled frames. A retried frame was already
                // admitted before any later drops happened.
                val droppedAfterInsert = if (savedDecoderFrame == null) takeQueuedFrameDropCount() else 0L
                val readyFrame = if (droppedAfterInsert > 0L) {
                    prepareFrameAfterInputDrop(epochFrame, droppedAfterInsert) ?: continue
                } else {
                    epochFrame
                }
                // currentFrame is set only across recreateController. If the codec start throws,
                // the catch block can hand this frame back for a retry; failures during queueing
                // do not.
                currentFrame = readyFrame
                pendingDecoderFrame = null
                val decoder = controller ?: recreateController("lazy start", waitForNextSyncFrame = false)
                currentFrame = null
                // Output is drained before and after queueing, and in the retry and drop branches
                // too, so rendered frames and stalls are detected on every pass.
                drainController(decoder)
                when (decoder.queue(readyFrame.frame)) {
                    DecoderQueueResult.QUEUED -> {
                        markCleanSyncQueuedIfNeeded(readyFrame)
                        lastQueuedFramePtsUs = readyFrame.frame.ptsUs
                        drainController(decoder)
                        maybeEmitPeriodicStatus()
                    }

                    DecoderQueueResult.RETRY_LATER -> {
                        pendingDecoderFrame = readyFrame
                        drainController(decoder)
                        maybeEmitPeriodicStatus()
                    }

                    // The controller discarded input, which breaks the reference chain. A new sync
                    // frame is required, and queued frames ahead of the next usable sync or config
                    // frame are discarded.
                    DecoderQueueResult.DROPPED -> {
                        waitForCleanSyncFrame("codec input dropped frame")
                        val trimmed = dropQueuedFramesBeforeNextSync()
                        if (trimmed > 0) {
                            Log.i(tag, "decoder.input_drop.trimmed_before_sync dropped=$trimmed")
                        }
                        drainController(decoder)
                        maybeEmitPeriodicStatus()
                    }
                }
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
                break
            } catch (t: Throwable) {
                Log.w(tag, "decoder.loop.error ${t.message}", t)
                if (tryTerminalCodecRestart(t)) {
                    SystemClock.sleep(POLL_MS)
                    continue
                }
                if (tryRuntimeFlushRecovery(t)) {
                    SystemClock.sleep(POLL_MS)
                    continue
                }
                recordControllerFailure(t, currentFrame)
                SystemClock.sleep(POLL_MS)
            }
        }
    }

    /**
     * Returns true only when a flush was attempted on a live controller. With no controller, the
     * request is discarded because there is nothing to flush, and false lets the loop go on to
     * poll frames. compareAndSet keeps a concurrent restart from racing the consumption of the
     * flag. A failed flush escalates to restart().
     */
    private fun handlePendingFlush(): Boolean {
        if (!flushPending.get()) return false
        val reason = pendingFlushReason
        val localController = controller
        if (localController == null) {
            if (flushPending.compareAndSet(true, false)) {
                pendingFlushReason = ""
                emitStatus("Decoder flush skipped; waiting for codec start: $reason")
            }
            return false
        }
        if (!flushPending.compareAndSet(true, false)) return false
        pendingFlushReason = ""
        val result = runCatching {
            localController.flush()
            markRecoveryEpochBaseline(localController.renderedFrames, "flush complete: $reason")
            resetStatusWindow(localController.renderedFrames)
            emitStatus("Decoder flushed: $reason")
        }
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            restart("flush failed: ${error?.message ?: reason}")
        }
        return true
    }

    /**
     * The old controller is released first, so an exception below leaves controller null. In
     * decodeLoop, both terminal restart and runtime flush then decline, because they require a
     * controller, and the error falls through to recordControllerFailure with its backoff. The
     * start callback lets the backend abort when the decoder stops or the worker is interrupted.
     */
    private fun recreateController(
        reason: String,
        waitForNextSyncFrame: Boolean
    ): DecoderController {
        releaseController(reason)
        if (!surface.isValid) {
            throw IllegalStateException("Decoder surface is invalid")
        }
        val mediaCodecQuarantined = MediaCodecLifecycleGuard.isMediaCodecLifecycleQuarantined(lifecycleRole)
        val backendKind = DecoderBackendPolicy.resolve(mode, mediaCodecQuarantined)
        Log.i(
            tag,
            "decoder.backend.select requested=$mode backend=$backendKind " +
                "mediaCodecQuarantined=$mediaCodecQuarantined reason=$reason"
        )
        val newController = when (backendKind) {
            DecoderBackendKind.MEDIA_CODEC -> MediaCodecController(
                surface = surface,
                codec = codec,
                profile = profile,
                tag = tag,
                lifecycleRole = lifecycleRole
            )
            DecoderBackendKind.NATIVE_FFMPEG -> FfmpegDecoderController(
                surface = surface,
                codec = codec,
                tag = tag
            )
        }
        newController.start(width, height, fps) { !running.get() || Thread.currentThread().isInterrupted }
        // Covers a stop that raced the start. The new controller is stopped here and never
        // published, and the InterruptedException ends the worker loop.
        if (!running.get()) {
            newController.stop("decoder stopped during start")
            throw InterruptedException("Decoder stopped during codec start")
        }
        controller = newController
        // A freshly created controller gets its own budget of runtime flush recoveries.
        runtimeFlushRecoveries = 0
        lastRuntimeFlushRecoveryAtMs = 0L
        markRecoveryEpochBaseline(newController.renderedFrames, "controller recreated: $reason")
        if (waitForNextSyncFrame) {
            waitForCleanSyncFrame("controller recreated: $reason")
        }
        resetStatusWindow(newController.renderedFrames)
        emitStatus("Decoder started")
        return newController
    }

    /**
     * The field is cleared before stopping, so any reader sees no controller rather than one being
     * torn down.
     */
    private fun releaseController(reason: String) {
        val oldController = controller
        controller = null
        oldController?.stop(reason)
    }

    /**
     * Runs on a daemon helper thread: it waits up to STOP_JOIN_MS for the worker to leave
     * decodeLoop, then stops the controller. The stop happens even if the join times out or fails.
     */
    private fun releaseControllerAfterWorkerExit(workerToStop: Thread?, reason: String) {
        val oldController = controller
        controller = null
        if (oldController == null && workerToStop == null) return
        Thread(
            {
                runCatching {
                    if (workerToStop?.isAlive == true) {
                        workerToStop.join(STOP_JOIN_MS)
                    }
                }.onFailure { error ->
                    Log.w(tag, "decoder.stop.join failed reason=$reason", error)
                }
                oldController?.stop(reason)
            },
            "decoder-stop-${codec.name.lowercase()}"
        ).apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Any rendered frame proves the pipeline healthy, so all failure counters, backoff and
     * throttle timestamps are reset. Only when nothing rendered does it check for an output stall
     * and then for warmup. The stall check takes priority over the warmup status.
     */
    private fun drainController(decoder: DecoderController?) {
        if (decoder == null) return
        val rendered = decoder.drain()
        if (rendered > 0) {
            codecStartFailures = 0
            nextCodecStartAtMs = 0L
            runtimeFlushRecoveries = 0
            lastRuntimeFlushRecoveryAtMs = 0L
            outputStallFlushRecoveries = 0
            lastOutputStallFlushAtMs = 0L
            lastOutputWarmupStatusAtMs = 0L
            lastOutputStallRestartAtMs = 0L
            lastTerminalCodecRestartAtMs = 0L
            onFrameRendered?.invoke(decoder.renderedFrames, recoveryEpoch.get())
        } else if (decoder.checkDecoderOutputStalled()) {
            restartForDecoderOutputStall(decoder)
        } else if (decoder.outputWarmingUp) {
            maybeEmitOutputWarmupStatus()
        }
    }

    /**
     * The policy, based on the profile name and the number of stall flushes so far, decides
     * whether a flush is tried first. If the policy picks restart, or the flush is throttled or
     * fails, a restart follows, at most once per 12 s. Example: a stall at t=5000 ms after a stall
     * restart at t=0 only emits a warmup status, because 5000 < 12000.
     */
    private fun restartForDecoderOutputStall(decoder: DecoderController) {
        val now = SystemClock.elapsedRealtime()
        if (
            DecoderOutputStallRecoveryPolicy.resolve(isRkProfile(), outputStallFlushRecoveries) ==
            DecoderOutputStallRecoveryPolicy.Action.FLUSH &&
            tryFlushForDecoderOutputStall(decoder, now)
        ) {
            return
        }
        if (now - lastOutputStallRestartAtMs < MIN_OUTPUT_STALL_RESTART_INTERVAL_MS) {
            maybeEmitOutputWarmupStatus()
            return
        }
        lastOutputStallRestartAtMs = now
        val reason = "decoder output stalled for ${decoder.outputNoBufferMs}ms"
        Log.w(
            tag,
            "decoder.output.stall_restart decoder=${decoder.activeDecoderName} " +
                "queuedInputs=${decoder.queuedInputsDuringWarmup} reason=$reason"
        )
        restart(reason)
    }

    /**
     * Throttled to one attempt per 1.2 s. The attempt counter increases before the flush runs, so
     * failed flushes also count toward the policy's limit; it is reset only by rendered output.
     * The frame epoch is advanced and the queue cleared before flushing, so no pre-flush input
     * reaches the flushed codec.
     */
    private fun tryFlushForDecoderOutputStall(
        decoder: DecoderController,
        nowMs: Long
    ): Boolean {
        if (nowMs - lastOutputStallFlushAtMs < MIN_OUTPUT_STALL_FLUSH_INTERVAL_MS) {
            return false
        }
        outputStallFlushRecoveries++
        lastOutputStallFlushAtMs = nowMs
        val reason = "decoder output stalled for ${decoder.outputNoBufferMs}ms"
        val result = runCatching {
            advanceRecoveryEpoch("output stall flush: $reason")
            frameEpoch.advance("decoder output stall flush: $reason")
            clearInputQueue()
            waitForCleanSyncFrame("output stall flush: $reason")
            decoder.flush()
            markRecoveryEpochBaseline(decoder.renderedFrames, "output stall flush complete: $reason")
            resetStatusWindow(decoder.renderedFrames)
            emitStatus("Decoder output stalled; flushed attempt=$outputStallFlushRecoveries")
            Log.w(
                tag,
                "decoder.output.stall_flush decoder=${decoder.activeDecoderName} " +
                    "attempt=$outputStallFlushRecoveries queuedInputs=${decoder.queuedInputsDuringWarmup} " +
                    "reason=$reason"
            )
        }
        if (result.isFailure) {
            Log.w(
                tag,
                "decoder.output.stall_flush.failed attempt=$outputStallFlushRecoveries " +
                    "reason=${result.exceptionOrNull()?.compactFailureMessage()}",
                result.exceptionOrNull()
            )
        }
        return result.isSuccess
    }

    /**
     * Throttled to one status every 200 ms, because drainController may call this on every loop
     * pass.
     */
    private fun maybeEmitOutputWarmupStatus() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastOutputWarmupStatusAtMs < OUTPUT_WARMUP_STATUS_INTERVAL_MS) return
        lastOutputWarmupStatusAtMs = now
        emitStatus("Decoder output warming")
    }

    /**
     * Handles only non-terminal errors while a controller and a valid surface exist, at most
     * twice, and at least 800 ms apart. Example: a third error before any frame renders returns
     * false, so the error is recorded as a controller failure with backoff. Returns false on a
     * failed flush too, so that error also falls through.
     */
    private fun tryRuntimeFlushRecovery(t: Throwable): Boolean {
        if (isTerminalCodecFailure(t)) return false
        val decoder = controller ?: return false
        if (!surface.isValid) return false
        val now = SystemClock.elapsedRealtime()
        if (runtimeFlushRecoveries >= MAX_RUNTIME_FLUSH_RECOVERIES) {
            return false
        }
        if (now - lastRuntimeFlushRecoveryAtMs < MIN_RUNTIME_FLUSH_RECOVERY_INTERVAL_MS) {
            return false
        }
        runtimeFlushRecoveries++
        lastRuntimeFlushRecoveryAtMs = now
        val reason = t.compactFailureMessage()
        val result = runCatching {
            advanceRecoveryEpoch("runtime flush: $reason")
            frameEpoch.advance("decoder runtime flush: $reason")
            clearInputQueue()
            waitForCleanSyncFrame("runtime flush: $reason")
            decoder.flush()
            markRecoveryEpochBaseline(decoder.renderedFrames, "runtime flush complete: $reason")
            resetStatusWindow(decoder.renderedFrames)
            emitStatus("Decoder runtime flushed; waiting sync attempt=$runtimeFlushRecoveries reason=$reason")
        }
        if (result.isFailure) {
            Log.w(
                tag,
                "decoder.runtime_flush.failed attempt=$runtimeFlushRecoveries " +
                    "reason=${result.exceptionOrNull()?.compactFailureMessage()} original=$reason",
                result.exceptionOrNull()
            )
        }
        return result.isSuccess
    }

    /**
     * Applies only to IllegalStateException or MediaCodec.CodecException while a controller
     * exists. Within 8 s of the previous terminal restart it still returns true without
     * restarting, so repeated terminal errors do not escalate to the start-failure backoff.
     */
    private fun tryTerminalCodecRestart(t: Throwable): Boolean {
        val decoder = controller ?: return false
        if (!isTerminalCodecFailure(t)) return false
        val now = SystemClock.elapsedRealtime()
        if (now - lastTerminalCodecRestartAtMs < MIN_TERMINAL_CODEC_RESTART_INTERVAL_MS) {
            return true
        }
        lastTerminalCodecRestartAtMs = now
        val reason = "terminal codec failure: ${t.compactFailureMessage()}"
        Log.w(
            tag,
            "decoder.terminal_failure_restart decoder=${decoder.activeDecoderName} reason=$reason",
            t
        )
        restart(reason)
        return true
    }

    private fun isTerminalCodecFailure(t: Throwable): Boolean =
        t is IllegalStateException || t is MediaCodec.CodecException

    /**
     * The counter saturates at MAX_CODEC_START_FAILURES. Clearing the queue also clears
     * pendingDecoderFrame, so the retry frame is restored afterwards only when it is still usable.
     * Setting restartPending makes the loop wait out the backoff before recreating the controller.
     */
    private fun recordControllerFailure(t: Throwable, retryFrame: EpochFrame? = null) {
        codecStartFailures = (codecStartFailures + 1).coerceAtMost(MAX_CODEC_START_FAILURES)
        val backoffMs = codecStartBackoffMs(codecStartFailures)
        nextCodecStartAtMs = SystemClock.elapsedRealtime() + backoffMs
        clearInputQueue()
        if (canRetryStartupFrame(retryFrame)) {
            pendingDecoderFrame = retryFrame
        }
        waitForCleanSyncFrame("codec start failed: ${t.message ?: t.javaClass.simpleName}")
        restartPending.set(true)
        emitStatus(
            "Decoder start failed; retry in ${backoffMs}ms " +
                "failureCount=$codecStartFailures reason=${t.compactFailureMessage()}"
        )
    }

    /**
     * A frame can be retried only when it is from the current epoch, counts as a startup sync
     * frame, and has codec config either inline or in the cache.
     */
    private fun canRetryStartupFrame(frame: EpochFrame?): Boolean {
        if (frame == null) return false
        if (!frameEpoch.isCurrent(frame)) return false
        return isStartupSyncFrame(frame.frame) && hasCodecConfigForSync(frame.frame, frame.epoch)
    }

    private fun Throwable.compactFailureMessage(): String =
        message?.takeIf { it.isNotBlank() } ?: javaClass.simpleName

    /**
     * Failure counts 1 to 5 or more map to 300, 800, the profile cooldown, 3000 and 5000 ms, with
     * a 300 ms minimum. Profiles whose name contains RK use 1000, 3000, the cooldown raised to at
     * least 5000, 8000 and 12000 ms. Example: the third failure with a 2000 ms cooldown waits 2000
     * ms, or 5000 ms on an RK-named profile.
     */
    private fun codecStartBackoffMs(failureCount: Int): Long {
        val base = when (failureCount) {
            1 -> 300L
            2 -> 800L
            3 -> profile.decoderRestartCooldownMs
            4 -> 3_000L
            else -> 5_000L
        }
        if (!isRkProfile()) return base.coerceAtLeast(300L)
        return when (failureCount) {
            1 -> 1_000L
            2 -> 3_000L
            3 -> profile.decoderRestartCooldownMs.coerceAtLeast(5_000L)
            4 -> 8_000L
            else -> 12_000L
        }
    }

    /**
     * The first call only seeds the window. Later calls emit once at least a second has elapsed.
     * Example: 30 input frames and rendered frames going from 1450 to 1475 over 1000 ms give an
     * input fps of 30 and a rendered fps of 25.
     */
    private fun maybeEmitPeriodicStatus() {
        val now = SystemClock.elapsedRealtime()
        val elapsed = if (lastInputWindowMs <= 0L) {
            lastInputWindowMs = now
            lastRenderedInWindow = controller?.renderedFrames ?: 0L
            0L
        } else {
            now - lastInputWindowMs
        }
        if (elapsed < STATUS_INTERVAL_MS) return
        val renderedFrames = controller?.renderedFrames ?: 0L
        lastInputFps = inputFramesInWindow.getAndSet(0) * 1000f / elapsed.coerceAtLeast(1L)
        lastRenderedFps = (renderedFrames - lastRenderedInWindow) * 1000f / elapsed.coerceAtLeast(1L)
        lastRenderedInWindow = renderedFrames
        lastInputWindowMs = now
        emitStatus(periodicStatusMessage())
    }

    private fun periodicStatusMessage(): String = when {
        controller != null -> "Running"
        waitingForCleanSyncFrame -> "Decoder waiting for sync"
        else -> "Decoder waiting for start"
    }

    /**
     * Always updates the config cache first. Once synced, frames pass through unchanged apart from
     * any config prefix. While waiting, config-only frames are cached and dropped, non-sync frames
     * are dropped, and sync frames without a usable config are dropped. A sync frame that passes
     * gets the cached config prepended when it lacks its own.
     */
    private fun prepareForDecoder(frame: EpochFrame): EpochFrame? {
        val preparedFrame = prepareFramePayload(frame.frame, frame.epoch)
        if (!waitingForCleanSyncFrame) {
            return frame.copy(frame = preparedFrame)
        }
        if (preparedFrame.hasCodecConfig && !preparedFrame.hasVideoSlice) {
            maybeLogSyncDrop("cache codec config while waiting for sync")
            return null
        }
        if (!isStartupSyncFrame(preparedFrame)) {
            maybeLogSyncDrop("drop non-sync frame while waiting for decoder start")
            return null
        }
        if (!hasCodecConfigForSync(preparedFrame, frame.epoch)) {
            maybeLogSyncDrop("drop sync frame without codec config nal=${preparedFrame.nalInfo.summary()}")
            return null
        }
        val readyFrame = frameWithCachedCodecConfig(preparedFrame, frame.epoch)
            .copy()
        Log.i(
            tag,
            "decoder.sync.ready codec=$codec bytes=${readyFrame.data.size} " +
                "cachedConfig=${hasCachedCodecConfig(frame.epoch)} nal=${readyFrame.nalInfo.summary()}"
        )
        return frame.copy(frame = readyFrame)
    }

    /**
     * A drop in the queue breaks the reference chain, so a new sync is required. Queued frames
     * ahead of the next usable sync or config frame are trimmed. This frame is then re-run through
     * prepareForDecoder, which returns null unless the frame itself can start decoding.
     */
    private fun prepareFrameAfterInputDrop(frame: EpochFrame, droppedFrames: Long): EpochFrame? {
        Log.w(
            tag,
            "decoder.input_drop.wait_sync dropped=$droppedFrames " +
                "pts=${frame.frame.ptsUs} key=${frame.frame.keyFrame} nal=${frame.frame.nalInfo.summary()}"
        )
        waitForCleanSyncFrame("input queue dropped $droppedFrames frames")
        val trimmed = dropQueuedFramesBeforeNextSync()
        if (trimmed > 0) {
            Log.i(tag, "decoder.input_drop.trimmed_before_sync dropped=$trimmed")
        }
        return prepareForDecoder(frame)
    }

    /**
     * The observed drop count is resynced after clearing, so only drops after this point are
     * reported by takeQueuedFrameDropCount.
     */
    private fun clearInputQueue() {
        queue.clear()
        observedQueueDroppedFrames = queue.droppedFrames
        lastQueuedFramePtsUs = Long.MIN_VALUE
        pendingDecoderFrame = null
    }

    /**
     * Example: droppedFrames 12 and observed 9 return 3 and record 12. A counter below the
     * observed value yields 0 and leaves the record unchanged.
     */
    private fun takeQueuedFrameDropCount(): Long {
        val dropped = queue.droppedFrames
        val delta = (dropped - observedQueueDroppedFrames).coerceAtLeast(0L)
        if (delta > 0L) {
            observedQueueDroppedFrames = dropped
        }
        return delta
    }

    /**
     * The predicate accepts current-epoch frames that carry codec config or are startup sync
     * frames. Config-carrying frames are kept so the cache can still be refilled before the next
     * sync frame.
     */
    private fun dropQueuedFramesBeforeNextSync(): Long {
        val dropped = queue.dropUntil { epochFrame ->
            frameEpoch.isCurrent(epochFrame) && (epochFrame.frame.hasCodecConfig || isStartupSyncFrame(epochFrame.frame))
        }
        if (dropped > 0L) {
            observedQueueDroppedFrames = queue.droppedFrames
        }
        return dropped
    }

    /**
     * Uses isSyncFrame rather than isStartupSyncFrame, so any frame flagged as a key frame ends
     * the wait once the controller accepts it.
     */
    private fun markCleanSyncQueuedIfNeeded(frame: EpochFrame) {
        if (waitingForCleanSyncFrame && isSyncFrame(frame.frame)) {
            waitingForCleanSyncFrame = false
            lastSyncDropLogAtMs = 0L
            Log.i(
                tag,
                "decoder.sync.queued codec=$codec pts=${frame.frame.ptsUs} nal=${frame.frame.nalInfo.summary()}"
            )
        }
    }

    /**
     * Example: a key frame without its own SPS and PPS arriving after a config-only frame of the
     * same epoch comes back with the cached parameter sets prepended.
     */
    private fun prepareFramePayload(frame: EncodedVideoFrame, epoch: Long): EncodedVideoFrame {
        updateCodecConfig(frame, epoch)
        return if (isSyncFrame(frame) && !frame.hasRequiredCodecConfig) {
            frameWithCachedCodecConfig(frame, epoch)
        } else {
            frame
        }
    }

    /**
     * Scans the frame's NAL units; if a type repeats within a frame, the last one wins. Types
     * absent from this frame keep their earlier cached values, so parameter sets arriving in
     * separate frames combine. An SPS whose parsed size differs from the stream beyond the
     * tolerance discards every parameter set from this frame. A successful update restamps the
     * whole cache with this frame's epoch.
     */
    private fun updateCodecConfig(frame: EncodedVideoFrame, epoch: Long) {
        if (!frame.hasCodecConfig) return
        var sps: ByteArray? = null
        var pps: ByteArray? = null
        var vps: ByteArray? = null
        var configSize: NalUtil.VideoSize? = null
        frame.nalInfo.nals.forEachIndexed { index, nal ->
            when (codec) {
                VideoCodec.H264 -> when (frame.nalInfo.types[index]) {
                    7 -> {
                        sps = NalUtil.withStartCode(frame.data, nal)
                        configSize = NalUtil.parseH264SpsSize(frame.data, nal)
                    }
                    8 -> pps = NalUtil.withStartCode(frame.data, nal)
                }
                VideoCodec.H265 -> when (frame.nalInfo.types[index]) {
                    32 -> vps = NalUtil.withStartCode(frame.data, nal)
                    33 -> {
                        sps = NalUtil.withStartCode(frame.data, nal)
                        configSize = NalUtil.parseH265SpsSize(frame.data, nal)
                    }
                    34 -> pps = NalUtil.withStartCode(frame.data, nal)
                }
            }
        }
        if (sps == null && pps == null && vps == null) return
        configSize?.let { parsedSize ->
            if (!isCodecConfigSizeCompatible(parsedSize)) {
                Log.w(
                    tag,
                    "decoder.config.drop_mismatch codec=$codec config=${parsedSize.width}x${parsedSize.height} " +
                        "stream=${width}x${height} epoch=$epoch nal=${frame.nalInfo.summary()}"
                )
                return
            }
        }
        synchronized(codecConfigLock) {
            when (codec) {
                VideoCodec.H264 -> {
                    sps?.let { codecConfigByType[7] = it }
                    pps?.let { codecConfigByType[8] = it }
                }
                VideoCodec.H265 -> {
                    vps?.let { codecConfigByType[32] = it }
                    sps?.let { codecConfigByType[33] = it }
                    pps?.let { codecConfigByType[34] = it }
                }
            }
            // Sorting by NAL type yields the VPS, SPS, PPS order for H.265 and SPS, PPS for H.264.
            codecConfigPrefix = codecConfigByType
                .toSortedMap()
                .values
                .fold(ByteArrayOutputStream()) { output, bytes -> output.apply { write(bytes) } }
                .toByteArray()
            codecConfigEpoch = epoch
            // Without an SPS in this frame, the stream size is recorded instead, so the size check
            // stays meaningful.
            codecConfigWidth = configSize?.width ?: width
            codecConfigHeight = configSize?.height ?: height
        }
    }

    /**
     * Returns the frame unchanged when it already has its config, when no complete cache exists
     * for this epoch, or when the prefix is empty. The prefix is copied under the lock and
     * concatenated outside it.
     */
    private fun frameWithCachedCodecConfig(frame: EncodedVideoFrame, epoch: Long): EncodedVideoFrame {
        if (frame.hasRequiredCodecConfig) return frame
        val prefix = synchronized(codecConfigLock) {
            if (!hasCachedCodecConfigLocked(epoch)) return frame
            codecConfigPrefix.copyOf()
        }
        if (prefix.isEmpty()) return frame
        return frame.copy(
            data = prefix + frame.data
        )
    }

    private fun hasCodecConfigForSync(frame: EncodedVideoFrame, epoch: Long): Boolean =
        frame.hasRequiredCodecConfig || hasCachedCodecConfig(epoch)

    private fun hasCachedCodecConfig(epoch: Long): Boolean = synchronized(codecConfigLock) {
        hasCachedCodecConfigLocked(epoch)
    }

    /**
     * The caller must hold codecConfigLock. It requires a matching epoch, a compatible cached size
     * and every parameter-set type the codec needs.
     */
    private fun hasCachedCodecConfigLocked(epoch: Long): Boolean {
        if (codecConfigEpoch != epoch) return false
        if (!isCachedConfigSizeCompatibleLocked()) return false
        return when (codec) {
            VideoCodec.H264 -> codecConfigByType.containsKey(7) && codecConfigByType.containsKey(8)
            VideoCodec.H265 -> codecConfigByType.containsKey(32) &&
                codecConfigByType.containsKey(33) &&
                codecConfigByType.containsKey(34)
        }
    }

    /**
     * Zero dimensions occur only after a cache clear, and are treated as carrying no size
     * restriction.
     */
    private fun isCachedConfigSizeCompatibleLocked(): Boolean {
        return if (codecConfigWidth <= 0 || codecConfigHeight <= 0) {
            true
        } else {
            isSizeCompatibleWithStream(codecConfigWidth, codecConfigHeight)
        }
    }

    private fun isCodecConfigSizeCompatible(size: NalUtil.VideoSize): Boolean {
        return isSizeCompatibleWithStream(size.width, size.height)
    }

    /**
     * Example: a config of 1280x720 against a 1920x1080 stream fails on width (640 > 16);
     * 1920x1090 against 1920x1080 passes (10 <= 16).
     */
    private fun isSizeCompatibleWithStream(configWidth: Int, configHeight: Int): Boolean {
        val widthCompatible = abs(configWidth - width) <= CODEC_CONFIG_SIZE_TOLERANCE_PX
        val heightCompatible = abs(configHeight - height) <= CODEC_CONFIG_SIZE_TOLERANCE_PX ||
            isH264Cropped1088Match(configHeight, height)
        return widthCompatible && heightCompatible
    }

    private fun isH264Cropped1088Match(configHeight: Int, streamHeight: Int): Boolean {
        if (codec != VideoCodec.H264) return false
        return (configHeight == 1080 && streamHeight == 1088) ||
            (configHeight == 1088 && streamHeight == 1080)
    }

    /**
     * The epoch resets to 0 as well, so a cleared cache cannot satisfy an epoch check through
     * stale data. A log line is written even when the cache was already empty.
     */
    private fun clearCodecConfigCache(reason: String) {
        synchronized(codecConfigLock) {
            if (codecConfigByType.isNotEmpty() || codecConfigPrefix.isNotEmpty()) {
                codecConfigByType.clear()
                codecConfigPrefix = ByteArray(0)
                codecConfigEpoch = 0L
                codecConfigWidth = 0
                codecConfigHeight = 0
            }
        }
        Log.i(tag, "decoder.config.clear reason=$reason")
    }

    /**
     * Profiles whose name contains RK require a key-frame NAL unit. Other profiles also accept a
     * frame whose keyFrame flag alone is set.
     */
    private fun isStartupSyncFrame(frame: EncodedVideoFrame): Boolean {
        return if (profile.name.contains("RK", ignoreCase = true)) {
            frame.hasKeyFrameNal
        } else {
            isSyncFrame(frame)
        }
    }

    private fun isSyncFrame(frame: EncodedVideoFrame): Boolean = frame.keyFrame || frame.hasKeyFrameNal

    /**
     * Resetting the log throttle lets the first frame dropped after arming be logged immediately.
     */
    private fun waitForCleanSyncFrame(reason: String) {
        waitingForCleanSyncFrame = true
        lastSyncDropLogAtMs = 0L
        Log.i(tag, "decoder.sync.wait reason=$reason")
    }

    /**
     * At most one sync-drop log per second, since every gated frame would otherwise log.
     */
    private fun maybeLogSyncDrop(message: String) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastSyncDropLogAtMs < SYNC_DROP_LOG_INTERVAL_MS) return
        lastSyncDropLogAtMs = now
        Log.i(tag, "decoder.sync.waiting $message")
    }

    /**
     * Snapshots the current rendered count as the new epoch's baseline. Flush and recreate paths
     * later refresh it with markRecoveryEpochBaseline once the controller has settled.
     */
    private fun advanceRecoveryEpoch(reason: String): Long {
        renderedFramesAtRecoveryEpochStart = controller?.renderedFrames ?: 0L
        val epoch = recoveryEpoch.incrementAndGet()
        Log.i(
            tag,
            "decoder.recovery_epoch.advance epoch=$epoch " +
                "renderedBaseline=$renderedFramesAtRecoveryEpochStart reason=$reason"
        )
        return epoch
    }

    private fun markRecoveryEpochBaseline(renderedFrames: Long, reason: String) {
        renderedFramesAtRecoveryEpochStart = renderedFrames.coerceAtLeast(0L)
        Log.i(
            tag,
            "decoder.recovery_epoch.baseline renderedBaseline=$renderedFramesAtRecoveryEpochStart " +
                "epoch=${recoveryEpoch.get()} reason=$reason"
        )
    }

    /**
     * Example: 500 rendered frames against a baseline of 480 gives 20; a counter below the
     * baseline gives 0.
     */
    private fun renderedFramesInCurrentRecoveryEpoch(renderedFrames: Long): Long =
        (renderedFrames - renderedFramesAtRecoveryEpochStart).coerceAtLeast(0L)

    /**
     * The callback runs synchronously on whichever thread emitted the status, worker or caller.
     */
    private fun emitStatus(message: String) {
        val status = status(message)
        lastStatus = status
        onStatusChanged?.invoke(status)
    }

    /**
     * The local outputSuspended shadows the field. While suspended, warmup, stall and no-buffer
     * values are reported as inactive, so a suspended preview is not shown as stalled.
     */
    private fun status(message: String): DecoderStatus {
        val decoder = controller
        val outputSuspended = outputSuspended.get()
        val renderedFrames = decoder?.renderedFrames ?: 0L
        return DecoderStatus(
            requestedMode = mode,
            activeEngine = decoder?.activeEngine,
            decoderName = decoder?.activeDecoderName,
            codec = codec,
            width = width,
            height = height,
            inputFps = lastInputFps,
            renderedFps = lastRenderedFps,
            averageLatencyMs = 0L,
            droppedFrames = queue.droppedFrames,
            message = message,
            renderedFrames = renderedFrames,
            recoveryEpoch = recoveryEpoch.get(),
            renderedFramesInEpoch = renderedFramesInCurrentRecoveryEpoch(renderedFrames),
            warmupDroppedFrames = decoder?.warmupDroppedFrames ?: 0L,
            firstTrustedFrameRendered = decoder?.firstTrustedFrameRendered == true,
            waitingForCleanSyncFrame = waitingForCleanSyncFrame,
            outputWarmingUp = !outputSuspended && decoder?.outputWarmingUp == true,
            decoderOutputStalled = !outputSuspended && decoder?.decoderOutputStalled == true,
            outputNoBufferMs = if (outputSuspended) 0L else decoder?.outputNoBufferMs ?: 0L,
            queuedInputsDuringWarmup = decoder?.queuedInputsDuringWarmup ?: 0
        )
    }

    /**
     * Returns the last emitted snapshot; it is not recomputed on read.
     */
    val currentStatus: DecoderStatus get() = lastStatus

    /**
     * Restarts the fps window from now with the given rendered baseline, so the next periodic
     * status measures only frames after the reset.
     */
    private fun resetStatusWindow(renderedBase: Long = controller?.renderedFrames ?: 0L) {
        lastInputWindowMs = SystemClock.elapsedRealtime()
        inputFramesInWindow.set(0)
        lastRenderedInWindow = renderedBase
        lastRenderedFps = 0f
        lastInputFps = 0f
    }

    /**
     * Applies the same name test as isStartupSyncFrame; it selects the stall policy and the longer
     * backoff tiers.
     */
    private fun isRkProfile(): Boolean =
        profile.name.contains("RK", ignoreCase = true)
}
