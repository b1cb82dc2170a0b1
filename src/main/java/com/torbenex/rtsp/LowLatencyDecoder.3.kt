/*
 * Pulls encoded video frames from a hardware or a software runtime queue and feeds them to the
 * active decoder session, either a MediaCodec or an FFmpeg decoder. decodeLoop starts, restarts
 * and recovers that session when restart reasons, sync-frame waits, starvation, performance
 * warnings or errors arise. On each pass it applies any pending FFmpeg flush or timing reset,
 * polls a frame, gates it on sync and codec-config state, queues it, and drains output. Outputs
 * come back through recordOutput, which updates the atomic counters and the unsynchronized perf
 * window fields that evaluatePerformance reads.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.decoder.common.DecoderInputResult
import com.torbenex.rtsp.decoder.common.DecoderRuntimeState
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.hardware.HardwareFrameIo
import com.torbenex.rtsp.decoder.hardware.HardwareInputController
import com.torbenex.rtsp.decoder.software.SoftwareFrameIo
import com.torbenex.rtsp.decoder.software.SoftwareInputController
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class LowLatencyDecoder(
) {
    /**
     * Lock held while codecConfigPrefix is copied, so queueCodecConfig always works on one whole
     * array and never on one being replaced.
     */
    private val codecConfigLock = Any()

    /**
     * Cached codec config bytes, starting with no bytes; volatile so a replacement made on another
     * thread is visible to the decode thread.
     */
    @Volatile
    private var codecConfigPrefix = byteArrayOf()

    /**
     * Passed to hardwareFrameIo.drainOutput as decoderName; null until assigned.
     */
    @Volatile
    private var activeDecoderName: String? = null

    /**
     * The loop runs while this is true, and drainOutput passes a lambda reading it so the hardware
     * drain sees the live value rather than a snapshot.
     */
    private val running: AtomicBoolean
    private val hardwareRuntime: HardwareDecodeRuntime
    private val hardwareFrameIo: HardwareFrameIo
    private val softwareFrameIo: SoftwareFrameIo
    /**
     * Incremented for every frame discarded before decode and for every output reported as not
     * rendered.
     */
    private val droppedFrames: AtomicLong
    /**
     * Count of rendered outputs; the first one (count 1) ends hardware startup recovery in
     * recordOutput.
     */
    private val renderedFrames: AtomicLong
    private val decoderLifecycleState: AtomicReference<DecoderLifecycleState>
    private val hardwareInputController: HardwareInputController
    private val softwareInputController: SoftwareInputController
    /**
     * Perf window fields, cleared by resetPerformanceWindow at each decoder start or restart and
     * read by evaluatePerformance.
     */
    private var perfInputFrames = 0
    private var perfOutputFrames = 0
    private var perfLatencySumMs = 0L
    private var perfLatencySamples = 0
    /**
     * Long.MIN_VALUE means no frame has been rendered in this window yet; recordOutput sets it
     * only on the first render.
     */
    private var perfFirstRenderedPtsUs = Long.MIN_VALUE
    private var perfLastRenderedPtsUs = Long.MIN_VALUE
    /**
     * elapsedRealtime of the last rendered output, handed to the hardware drain.
     */
    private var lastOutputMs = 0L

    companion object {
        /**
         * Maps a codec to its MediaCodec MIME type; as a when expression with no else, it must
         * cover every VideoCodec value.
         */
        private fun mimeFor(codec: VideoCodec): String = when (codec) {
            VideoCodec.H264 -> "video/avc"
            VideoCodec.H265 -> "video/hevc"
        }
    }

    private enum class DecoderLifecycleState {
        IDLE,
        STARTING_HARDWARE,
        STARTING_SOFTWARE,
        RUNNING_HARDWARE,
        RUNNING_SOFTWARE,
        RELEASING,
        STOPPED
    }

    // Starts, restarts and feeds the active decoder until running is cleared.
    private fun decodeLoop() {
        // setThreadPriority can throw, so failure is swallowed and the loop runs at the default
        // priority.
        runCatching { Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY) }
        Log.i("GarnelioCodecDiag", "decodeLoop entered thread=${Thread.currentThread().name}")
        // A null session means no decoder is running; info is reused by every drain in the loop.
        var session: DecoderSession? = null
        val info = MediaCodec.BufferInfo()
        // Consecutive input failures; reset on a successful queue and on every start, restart or
        // recovery.
        var inputErrorCount = 0
        // Keeps a restart reason consumed while hardware start was deferred, so it is used when a
        // startable frame finally arrives.
        var deferredStartReason: String? = null

        try {
            resetPerformanceWindow()
            while (running.get()) {
                // With no decoder, a pending restart reason either defers hardware start until a
                // sync frame or starts the decoder at once.
                if (session == null) {
                    val startReason = consumeRestartReason()
                    if (startReason != null) {
                        if (shouldDeferHardwareStartUntilSyncFrame()) {
                            deferredStartReason = startReason
                            hardwareRuntime.waitingForSyncFrame = true
                            // The wait start is stamped only once, so repeated deferrals measure
                            // from the first one.
                            if (hardwareRuntime.syncWaitStartMs == 0L) {
                                hardwareRuntime.syncWaitStartMs = SystemClock.elapsedRealtime()
                                hardwareRuntime.syncWaitDroppedFrames = 0
                            }
                            Log.i(
                                "GarnelioCodecDiag",
                                "defer hardware decoder start until sync frame reason=$startReason strategy=${hardwarePolicy().name}"
                            )
                        } else {
                            Log.i("GarnelioCodecDiag", "starting decoder from loop reason=$startReason")
                            session = startDecoderForMode(startReason, forceHardwareFirst = true)
                            inputErrorCount = 0
                            resetPerformanceWindow()
                            if (session == null) {
                                // While a hardware create retry is pending, wait for it; otherwise
                                // discard one queued frame so the queue keeps draining with no
                                // decoder.
                                if (isHardwareCreateBusyRetryActive()) {
                                    waitForDeferredHardwareCreateRetry()
                                    continue
                                }
                                dropOneFrameWhileWaitingForDecoder()
                                continue
                            }
                        }
                    }
                }

                // Only consumed when a session exists; with no session the branch above already
                // consumed any reason.
                val restartReason = if (session != null) consumeRestartReason() else null
                if (session != null && restartReason != null) {
                    Log.i("GarnelioCodecDiag", "restarting decoder reason=$restartReason current=${session.name}")
                    // The old session is released before the new one is started, so the old codec
                    // is let go before its replacement is created.
                    releaseSession(session, reason = "restart: $restartReason")
                    session = startDecoderForMode(restartReason, forceHardwareFirst = true)
                    inputErrorCount = 0
                    resetPerformanceWindow()
                    if (session == null) {
                        if (isHardwareCreateBusyRetryActive()) {
                            waitForDeferredHardwareCreateRetry()
                            continue
                        }
                        dropOneFrameWhileWaitingForDecoder()
                        continue
                    }
                }

                // Pending FFmpeg flush and timing reset are applied before polling, so the next
                // frame reaches a decoder in its reset state.
                handlePendingFfmpegFlush(session)
                handlePendingFfmpegTimingReset(session)
                val runtime = runtimeFor(session)
                // A parked frame, left after TRY_AGAIN or a busy create, is retried before any new
                // frame is polled.
                val frame = runtime.pendingInputFrame ?: pollFrame(runtime)
                // With no input within the short poll, output is still drained and performance
                // checked, so rendering and stall detection continue while input is idle.
                if (frame == null) {
                    val activeSession = session
                    if (activeSession != null) {
                        try {
                            drainOutput(activeSession, info)
                        } catch (e: Exception) {
                            session = recoverAfterDecoderError(activeSession, "Output drain failed: ${e.message}")
                        }
                        evaluatePerformance(session)
                    }
                    continue
                }

                // The parked slot is cleared now that the frame is in hand; the TRY_AGAIN and
                // busy-create paths park it again.
                runtime.pendingInputFrame = null
                trimQueueForLatency(runtime)

                // Frames with no payload are removed from queued-time tracking and skipped without
                // counting as dropped.
                if (frame.data.isEmpty()) {
                    runtime.removeQueuedAt(frame.ptsUs)
                    continue
                }

                // Once decoding with no sync wait, the frame's keyFrame flag is trusted; otherwise
                // hardware uses its startup check and software uses isSyncFrame.
                val syncFrame = if (!runtime.waitingForSyncFrame && session != null) {
                    frame.keyFrame
                } else if (runtime === hardwareRuntime) {
                    isHardwareStartupSyncFrame(frame)
                } else {
                    isSyncFrame(frame)
                }
                // Software needs both cached config and a sync frame to start; hardware delegates
                // the decision, hinted whether hardware is likely the next engine to start.
                val startableFrame = if (runtime === hardwareRuntime) {
                    hardwareInputController.isStartableFrameAfterSyncWait(
                        frame = frame,
                        syncFrame = syncFrame,
                        hardwareLikelyFirstStart = !willPreferFfmpegForNextStart()
                    )
                } else {
                    hasCodecConfigForSync(frame) && syncFrame
                }
                // With no session, frames that cannot start a decoder are dropped and counted, and
                // the runtime is put into sync wait.
                if (session == null && !startableFrame) {
                    runtime.waitingForSyncFrame = true
                    runtime.removeQueuedAt(frame.ptsUs)
                    droppedFrames.incrementAndGet()
                    continue
                }

                if (session == null) {
                    // The reason comes from the deferred reason first, then a newly posted one,
                    // then a default.
                    val startReason = deferredStartReason ?: consumeRestartReason() ?: "decoder start"
                    deferredStartReason = null
                    session = startDecoderForMode(startReason, forceHardwareFirst = true)
                    inputErrorCount = 0
                    resetPerformanceWindow()
                    if (session == null) {
                        if (isHardwareCreateBusyRetryActive()) {
                            // The startable frame is parked, so the same frame is offered again
                            // after the retry instead of waiting for another sync frame.
                            runtime.pendingInputFrame = frame
                            waitForDeferredHardwareCreateRetry()
                            continue
                        }
                        runtime.removeQueuedAt(frame.ptsUs)
                        droppedFrames.incrementAndGet()
                        continue
                    }
                }

                val activeRuntime = runtimeFor(session)
                // If the started session maps to a different runtime than the one this frame came
                // from, the frame is dropped rather than fed to the wrong decoder.
                if (activeRuntime !== runtime) {
                    runtime.removeQueuedAt(frame.ptsUs)
                    droppedFrames.incrementAndGet()
                    Log.w(
                        "GarnelioCodecDiag",
                        "drop frame from inactive runtime pts=${frame.ptsUs} source=${if (runtime === hardwareRuntime) "hardware" else "software"} active=${session.engine}"
                    )
                    continue
                }

                var inputFrame = frame
                // During sync wait, a non-sync frame passes only as a forced start. Example: a
                // hardware session under strictIdrStartup cannot use a forced recovery slice, so
                // only a real sync frame or one the controller marked startable gets through;
                // FFmpeg accepts only real sync frames.
                if (activeRuntime.waitingForSyncFrame) {
                    val ffmpegPath = session.engine == DecoderEngine.FFMPEG
                    val canForceStart = !ffmpegPath && !syncFrame && startableFrame
                    val allowForcedRecoverySlice = !ffmpegPath && (
                        session.engine != DecoderEngine.HARDWARE || !hardwarePolicy().strictIdrStartup
                    )
                    val forcedRecoveryStart = canForceStart || (allowForcedRecoverySlice && isForcedRecoveryFrame(frame))
                    if (!syncFrame && !forcedRecoveryStart) {
                        activeRuntime.removeQueuedAt(frame.ptsUs)
                        droppedFrames.incrementAndGet()
                        continue
                    }

                    // Codec config is queued only for a genuine sync start; a failure counts as an
                    // input error, not a dropped frame.
                    if (!forcedRecoveryStart && !queueCodecConfig(session, frame.ptsUs)) {
                        activeRuntime.removeQueuedAt(frame.ptsUs)
                        inputErrorCount++
                        continue
                    }
                    when {
                        // Branches are checked in order, so FFmpeg always takes the first one even
                        // for frames carrying inline config; a sync frame matching no branch is
                        // queued unchanged.
                        ffmpegPath -> {
                            inputFrame = frameWithCachedCodecConfigForFfmpeg(frame)
                        }

                        containsCodecConfig(frame) -> {
                            // Parameter sets and AUD are stripped; a frame left with no video
                            // slice, or with no key-frame NAL on strict hardware startup, is
                            // dropped.
                            val sampleData = NalUtil.stripParameterSetsAndAud(frame.data, frame.codec)
                            val sampleFrame = frame.copy(data = sampleData)
                            if (!sampleFrame.hasVideoSlice) {
                                activeRuntime.removeQueuedAt(frame.ptsUs)
                                droppedFrames.incrementAndGet()
                                continue
                            }
                            if (session.engine == DecoderEngine.HARDWARE && hardwarePolicy().strictIdrStartup && !sampleFrame.hasKeyFrameNal) {
                                activeRuntime.removeQueuedAt(frame.ptsUs)
                                droppedFrames.incrementAndGet()
                                continue
                            }
                            inputFrame = sampleFrame.copy(keyFrame = true)
                        }

                        forcedRecoveryStart -> {
                            inputFrame = frame.copy(keyFrame = true)
                        }
                    }
                }

                // True means the software input controller consumed the frame, so it is skipped
                // here; the timing-reset flag is consumed only on the FFmpeg engine.
                val droppedByPrebufferPolicy = softwareInputController.dropOrRecoverFrameBeforeDecode(
                    consumeFfmpegTimingReset = session.engine == DecoderEngine.FFMPEG,
                    frame = inputFrame,
                    syncFrame = syncFrame
                )
                if (droppedByPrebufferPolicy) {
                    continue
                }
                inputFrame = softwareInputController.frameWithStaleRenderSuppressed(
                    isFfmpegEngine = session.engine == DecoderEngine.FFMPEG,
                    frame = inputFrame,
                    syncFrame = syncFrame
                )

                try {
                    // Logged only for hardware sync-wait frames, and at most once until
                    // startupInputLogged is cleared.
                    if (session.engine == DecoderEngine.HARDWARE && activeRuntime.waitingForSyncFrame && (syncFrame || inputFrame.keyFrame)) {
                        maybeLogHardwareStartupInputFrame(session, frame, inputFrame, syncFrame, startableFrame)
                    }
                    // Drains before queueing, so pending output is handled before an input buffer
                    // is requested.
                    drainOutput(session, info)
                    when (queueInputFrame(session, inputFrame)) {
                        DecoderInputResult.QUEUED -> {
                            if (session.engine == DecoderEngine.HARDWARE) {
                                hardwareRuntime.inputTryAgainStartMs = 0L
                            }
                            perfInputFrames++
                            inputErrorCount = 0
                            // Sync wait ends only when a sync or key-marked frame was actually
                            // accepted; a queued non-key frame leaves the wait in place.
                            if (activeRuntime.waitingForSyncFrame && (syncFrame || inputFrame.keyFrame)) {
                                clearSyncWait(activeRuntime)
                            }
                        }

                        DecoderInputResult.TRY_AGAIN -> {
                            // The frame is parked for the next pass, and the final continue skips
                            // the post-queue drain and check.
                            activeRuntime.pendingInputFrame = inputFrame
                            drainOutput(session, info)
                            val starvation = if (session.engine == DecoderEngine.HARDWARE) {
                                hardwareInputController.shouldRestartAfterInputStarvation(session.name)
                            } else {
                                null
                            }
                            // Only hardware sessions are checked for input starvation; FFmpeg gets
                            // null and falls through to the performance check.
                            if (starvation != null && starvation.restart) {
                                val waitedMs = starvation.waitedMs
                                Log.w("LowLatencyDecoder", "Hardware input buffer starved ${waitedMs}ms; restarting hardware decoder")
                                emitStatus("Hardware input buffer starved; restarting hardware decoder")
                                session = restartHardwareDecoder(session, "Hardware input buffer starved ${waitedMs}ms")
                                inputErrorCount = 0
                                continue
                            }
                            val performanceWarning = evaluatePerformance(session)
                            if (performanceWarning != null) {
                                val restartHardware = session.engine == DecoderEngine.HARDWARE && performanceWarning == "Hardware decoder output stalled"
                                session = handlePerformanceWarning(session, performanceWarning)
                                if (restartHardware) {
                                    inputErrorCount = 0
                                }
                            }
                            continue
                        }

                        // A rejected input is removed from tracking and puts the runtime back into
                        // sync wait; the 11th consecutive rejection (count above 10) triggers
                        // recovery.
                        DecoderInputResult.INVALID -> {
                            if (session.engine == DecoderEngine.HARDWARE) {
                                hardwareRuntime.inputTryAgainStartMs = 0L
                            }
                            activeRuntime.removeQueuedAt(inputFrame.ptsUs)
                            inputErrorCount++
                            activeRuntime.waitingForSyncFrame = true
                            if (inputErrorCount > 10) {
                                session = recoverAfterDecoderError(session, "Too many invalid input buffers")
                                inputErrorCount = 0
                                continue
                            }
                        }
                    }

                    // A second drain picks up output produced by the input just queued.
                    drainOutput(session, info)
                    val performanceWarning = evaluatePerformance(session)
                    if (performanceWarning != null) {
                        // Computed before handlePerformanceWarning replaces the session; only an
                        // output stall restart clears the error count.
                        val restartHardware = session.engine == DecoderEngine.HARDWARE && performanceWarning == "Hardware decoder output stalled"
                        session = handlePerformanceWarning(session, performanceWarning)
                        if (restartHardware) {
                            inputErrorCount = 0
                        }
                    }
                } catch (e: MediaCodec.CodecException) {
                    val message = "CodecException ${e.errorCode}: ${e.message}"
                    Log.e("LowLatencyDecoder", message, e)
                    session = recoverAfterDecoderError(session, message)
                    inputErrorCount = 0
                } catch (e: Exception) {
                    val message = "Decoder error: ${e.message}"
                    Log.e("LowLatencyDecoder", message, e)
                    session = recoverAfterDecoderError(session, message)
                    inputErrorCount = 0
                }
            }
        } finally {
            // Runs on normal exit and on any escaping exception; the state becomes STOPPED only
            // after the session and runtimes are released.
            releaseSession(session, reason = "decodeLoop exit")
            clearAllRuntimes()
            decoderLifecycleState.set(DecoderLifecycleState.STOPPED)
            emitStatus("Stopped")
        }
    }

    private fun pollFrame(runtime: DecoderRuntimeState): EncodedVideoFrame? {
        // A 5 ms bounded wait keeps the loop responsive to the running flag and restart reasons.
        return runtime.poll(waitMs = 5)
    }

    private fun handlePendingFfmpegFlush(session: DecoderSession?) {
        // The perf window is reset only when handlePendingFlush reports a flush.
        if (softwareFrameIo.handlePendingFlush(session?.ffmpeg, session?.name)) {
            resetPerformanceWindow()
        }
    }

    private fun handlePendingFfmpegTimingReset(session: DecoderSession?) {
        softwareFrameIo.handlePendingTimingReset(session?.ffmpeg, session?.name)
    }

    private fun dropOneFrameWhileWaitingForDecoder() {
        val runtime = preferredRuntime()
        // Waiting up to 500 ms throttles the loop while no decoder exists; the polled frame is
        // removed and counted as dropped.
        val frame = runtime.poll(500)
        if (frame != null) {
            runtime.removeQueuedAt(frame.ptsUs)
            droppedFrames.incrementAndGet()
        }
    }

    private fun maybeLogHardwareStartupInputFrame(
        session: DecoderSession,
        originalFrame: EncodedVideoFrame,
        inputFrame: EncodedVideoFrame,
        syncFrame: Boolean,
        startableFrame: Boolean
    ) {
        // One-shot guard: only the first startup input after startupInputLogged is cleared gets
        // logged.
        if (hardwareRuntime.startupInputLogged) return
        hardwareRuntime.startupInputLogged = true
        val policy = hardwarePolicy()
        val originalHasConfig = containsCodecConfig(originalFrame)
        val inputHasConfig = containsCodecConfig(inputFrame)
        val hasCachedConfig = hasCachedCodecConfig()
        val originalHasIdr = originalFrame.hasKeyFrameNal
        val inputHasIdr = inputFrame.hasKeyFrameNal
        Log.i(
            "GarnelioCodecDiag",
            "hardware.startup.input strategy=${policy.name} decoder=${session.name} pts=${originalFrame.ptsUs} " +
                "sync=$syncFrame startable=$startableFrame markedKey=${originalFrame.keyFrame} " +
                "originalIdr=$originalHasIdr inputIdr=$inputHasIdr cachedConfig=$hasCachedConfig " +
                "originalConfig=$originalHasConfig inputConfig=$inputHasConfig originalBytes=${originalFrame.data.size} " +
                "inputBytes=${inputFrame.data.size} startupWarmup=${session.pendingWarmupOutputDrops} " +
                "startupGateMs=${policy.startupOutputGateMs} startupRequireFormat=${policy.startupRequireOutputFormat} " +
                "startupPostGateDrops=${policy.startupPostGateOutputDrops} nals=${startupNalSummary(originalFrame)} " +
                "inputNals=${startupNalSummary(inputFrame)}"
        )
    }

    /**
     * An FFmpeg session takes priority and reports its outputs through recordOutput; a session
     * with neither FFmpeg nor codec yields INVALID. For hardware, the startup output gate is armed
     * with this frame's pts and the current time before the frame is queued.
     */
    private fun queueInputFrame(session: DecoderSession, frame: EncodedVideoFrame): DecoderInputResult {
        val ffmpegDecoder = session.ffmpeg
        if (ffmpegDecoder != null) {
            return softwareFrameIo.decodeFrame(ffmpegDecoder, frame, ::recordOutput)
        }

        val codec = session.codec ?: return DecoderInputResult.INVALID
        if (session.engine == DecoderEngine.HARDWARE) {
            hardwareRuntime.armStartupOutputGate(frame.ptsUs, SystemClock.elapsedRealtime())
        }
        return hardwareFrameIo.queueInputFrame(codec, frame, inputDequeueTimeoutUs())
    }

    private fun queueCodecConfig(session: DecoderSession, ptsUs: Long): Boolean {
        // A copy is taken under the lock so the array checked stays fixed even if the prefix is
        // replaced concurrently.
        val config = synchronized(codecConfigLock) {
            codecConfigPrefix.copyOf()
        }
        if (config.isEmpty()) return true
        val ffmpegDecoder = session.ffmpeg
        if (ffmpegDecoder != null) {
            return true
        }
        return true
    }

    /**
     * Returns the number of hardware outputs handled; FFmpeg sessions and sessions without a codec
     * return 0 because FFmpeg output arrives through decodeFrame.
     */
    private fun drainOutput(session: DecoderSession, info: MediaCodec.BufferInfo): Int {
        if (session.ffmpeg != null) return 0
        val codec = session.codec ?: return 0
        val policy = hardwarePolicy()
        val result = hardwareFrameIo.drainOutput(
            codec = codec,
            info = info,
            running = { running.get() },
            pendingWarmupDrops = session.pendingWarmupOutputDrops,
            dropStaleOutput = shouldDropStaleOutput(),
            overlayStaleMs = 250L,
            lastOutputMs = lastOutputMs,
            frameRate = effectiveFrameRate(),
            strategySummary = policy.name,
            decoderName = activeDecoderName,
            startupOutputGateMs = policy.startupOutputGateMs,
            startupRequireOutputFormat = policy.startupRequireOutputFormat,
            renderTiming = policy.renderTiming,
            callbacks = ::recordOutput
        )
        // The remaining warmup drop count is written back so the countdown carries over between
        // drains.
        session.pendingWarmupOutputDrops = result.pendingWarmupOutputDrops
        return result.outputCount
    }

    /**
     * Updates counters for one output, rendered or not; the first render ever (count 1) resets
     * startup recovery history and emits the first-frame status.
     */
    internal fun recordOutput(info: MediaCodec.BufferInfo, rendered: Boolean) {
        val nowMs = SystemClock.elapsedRealtime()
        if (rendered) {
            val count = renderedFrames.incrementAndGet()
            perfOutputFrames++
            if (perfFirstRenderedPtsUs == Long.MIN_VALUE) {
                perfFirstRenderedPtsUs = info.presentationTimeUs
            }
            perfLastRenderedPtsUs = info.presentationTimeUs
            lastOutputMs = nowMs
            if (count == 1L) {
                resetHardwareStartupRecovery(clearHistory = true)
                emitStatus("First frame rendered")
            }
            maybeEmitRecoveryFrameStatus(count)
            recordHardwareOutputCadence(info, nowMs)
        } else {
            droppedFrames.incrementAndGet()
        }
        // The queued time is removed for every output, rendered or not, so tracking does not grow;
        // latency uses only rendered frames and non-negative values. Example: queued at 1000 ms
        // and rendered at 1042 ms adds 42 to the sum and one sample.
        val queuedAtMs = hardwareRuntime.removeQueuedAt(info.presentationTimeUs)
        if (queuedAtMs != null && rendered) {
            val latency = nowMs - queuedAtMs
            if (latency >= 0L) {
                perfLatencySumMs += latency
                perfLatencySamples++
            }
        }
    }
}
