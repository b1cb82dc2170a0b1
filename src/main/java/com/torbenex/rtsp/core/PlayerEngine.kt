/*
 * Runs one RTSP channel from network input to preview and recording. Encoded frames arrive through
 * the RtspSessionManager.Listener callbacks and are tagged with a codec. They pass through
 * StreamEngineCore into the JitterBuffer and FrameDistributor, which hands them to the
 * RenderEngine and to at most one active recording sink. Decoder status and rendered-frame
 * callbacks from RenderEngine drive render-progress counting, recording-source health and the
 * return from RECOVERING to RUNNING, while HealthMonitor reports unhealthy snapshots that are
 * routed to an RTSP restart, to recording back-pressure handling or to the tiered RecoveryEngine.
 * Recording state (current sink, stalled flag, stop-in-progress flag) changes only under
 * recordingLock, and the MediaCodecLifecycleGuard recording flag follows it through start, stop
 * and full release.
 */
package com.torbenex.rtsp.core

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceView

import com.torbenex.nativebridge.RtspPackageGuard
import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.DeviceCodecCapability
import com.torbenex.rtsp.FfmpegNativeDecoder
import com.torbenex.rtsp.GlWatermarkPipeline
import com.torbenex.rtsp.GlWatermarkSurfaceMp4Recorder
import com.torbenex.rtsp.MediaCodecLifecycleGuard
import com.torbenex.rtsp.RawStreamListener
import com.torbenex.rtsp.RecordingDecodeMode
import com.torbenex.rtsp.RecordingEncoderMode
import com.torbenex.rtsp.RecordingFrameRateMode
import com.torbenex.rtsp.RtspNativeBridge
import com.torbenex.rtsp.RtspSoftwareWatermarkRecorder
import com.torbenex.rtsp.RtspWatermarkRecorder
import com.torbenex.rtsp.SharedPreviewStatus
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.VideoVisibleSize
import com.torbenex.rtsp.WatermarkRtspPusher
import com.torbenex.rtsp.WatermarkSpec
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.decoder.FrameRenderGate
import com.torbenex.rtsp.device.DeviceProfile
import com.torbenex.rtsp.device.DeviceProfileManager
import com.torbenex.rtsp.device.PlaybackPowerGuard
import com.torbenex.rtsp.recorder.Mp4Recorder
import com.torbenex.rtsp.render.RenderEngine
import com.torbenex.rtsp.render.SurfaceManager
import com.torbenex.rtsp.rtsp.JitterBuffer
import com.torbenex.rtsp.rtsp.RtspSessionManager

import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Playback-core facade.
 *
 * It wires RTSP -> JitterBuffer -> FrameDistributor(FrameEpoch) -> RenderEngine
 * and exposes start/stop/recovery/recording APIs.
 */
class PlayerEngine(
    private val channelId: String,
    private val url: String,
    initialSurface: Surface?,
    private val transport: RtspNativeBridge.Transport,
    defaultCodec: VideoCodec,
    widthHint: Int,
    heightHint: Int,
    initialDecoderMode: DecoderMode,
    context: Context?
) : RtspSessionManager.Listener {

    /**
     * Read once at construction, so every policy call in this class sees the same profile for the
     * engine's whole life.
     */
    private val profile: DeviceProfile = DeviceProfileManager.current
    /**
     * Acquired in start() and released either in stop() or when start() fails.
     */
    private val powerGuard = PlaybackPowerGuard(context, channelId)
    private val stateMachine = StateMachine(tag = "PlayerState-$channelId")
    /**
     * Advanced on a codec change, an RTSP interruption and a session restart; the evidence sinks
     * below drop any frame whose stamp is no longer current.
     */
    private val frameEpoch = FrameEpoch(tag = "FrameEpoch-$channelId")
    private val surfaceManager = SurfaceManager(channelId)
    private val distributor = FrameDistributor(channelId, frameEpoch)
    /**
     * Depth 2 and the profile's aggressive-drop flag are passed straight through to the buffer.
     */
    private val jitterBuffer = JitterBuffer(maxDepth = 2, aggressiveDrop = profile.aggressiveFrameDropping)
    /**
     * The lambda reads healthMonitor when it is invoked, not when it is built, so it works even
     * though healthMonitor is initialised further down; it only runs once frames are flowing after
     * construction.
     */
    private val streamCore = StreamEngineCore(
        distributor = distributor,
        jitterBuffer = jitterBuffer,
        onFrameAccepted = { healthMonitor.markInputFrame() }
    )
    /**
     * The three callbacks are bound to methods of this class, so decoder status, primary renders
     * and shared-preview status all re-enter PlayerEngine on whatever thread RenderEngine uses.
     */
    private val renderEngine = RenderEngine(
        context = context,
        channelId = channelId,
        surfaceManager = surfaceManager,
        frameEpoch = frameEpoch,
        profile = profile,
        onDecoderStatusChanged = ::handleDecoderStatus,
        onPrimaryFrameRendered = ::handlePrimaryFrameRendered,
        onSharedPreviewStatusChanged = ::handleSharedPreviewStatus
    )
    /**
     * Passing `this` makes onRtspFrame, onRtspState, onRtspStreamInfo and onRtspSessionRestarted
     * the entry points for everything the session reports.
     */
    private val session = RtspSessionManager(channelId, url, transport, this)
    /**
     * Maps the recovery tiers onto this engine: surface rebind, decoder flush, decoder restart and
     * a full rebuild that also restarts the RTSP session.
     */
    private val recoveryEngine = RecoveryEngine(
        channelId = channelId,
        profile = profile,
        callbacks = object : RecoveryEngine.Callbacks {
            override fun surfaceRebind(reason: String): Boolean = renderEngine.level1SurfaceRebind()
            // Flush and restart first mark recovery as started, so the primary output is flagged
            // unhealthy and HealthMonitor resets its decoder baseline before the decoder changes
            // under it.
            override fun decoderFlush(reason: String) {
                markDecoderRecoveryStarted("flush: $reason")
                renderEngine.level2DecoderFlush(reason)
            }
            override fun decoderRestart(reason: String) {
                markDecoderRecoveryStarted("restart: $reason")
                restartDecoderForRecovery(reason)
            }
            // Returns the result of session.restart, so the RecoveryEngine sees whether the
            // rebuild reached the network layer.
            override fun fullPipelineRebuild(reason: String): Boolean = rebuildPipelineForRecovery(reason)
        }
    )

    /**
     * Every provider is a lambda, so each health check reads live RenderEngine and decoderStatus
     * values rather than values captured at construction.
     */
    private val healthMonitor = HealthMonitor(
        channelId = channelId,
        profile = profile,
        surfaceValidProvider = { renderEngine.surfaceValid },
        previewOutputSuspendedProvider = { renderEngine.previewOutputSuspended },
        glOverloadedProvider = { renderEngine.glOverloaded },
        decoderWarmingProvider = {
            decoderStatus?.outputWarmingUp == true || renderEngine.outputWarmingUp
        },
        decoderOutputStalledProvider = {
            decoderStatus?.decoderOutputStalled == true
        },
        decoderStartBlockedProvider = {
            isDecoderStartBlocked(decoderStatus)
        },
        onUnhealthy = ::handleUnhealthyPlayback
    )

    /**
     * Makes start() and stop() idempotent: a second start while running, or a stop while stopped,
     * returns without doing anything.
     */
    private val started = AtomicBoolean(false)
    /**
     * Guards recorder, recordingSourceMarkedStalled and recordingStopInProgress together with the
     * calls into the active sink that must agree with them.
     */
    private val recordingLock = Any()
    /**
     * Guards lastDecoderRecoveryEpoch, lastDecoderRenderedFrames and monotonicRenderedFrames,
     * which both decoder-status and primary-render callbacks update.
     */
    private val renderProgressLock = Any()
    /**
     * Volatile because several paths (refreshPlaybackLoadProtection, markDecoderRecoveryStarted,
     * recordRenderedProgress) read it without taking recordingLock.
     */
    @Volatile private var recorder: ActiveRecordingSink? = null
    /**
     * True once the current or next sink has been told the source stalled; a sink started while it
     * is true is marked stalled immediately, and it clears only through markRecordingSourceHealthy
     * or stopRecordings.
     */
    @Volatile private var recordingSourceMarkedStalled = false
    /**
     * True from the moment a sink is detached until it reports full release; while set,
     * RecordingStartPolicy defers new recordings and the lifecycle guard keeps the recording flag
     * on.
     */
    @Volatile private var recordingStopInProgress = false
    /**
     * Hints are floored at 16, so a hint of 0 gives a 16-pixel dimension until stream info
     * arrives.
     */
    @Volatile var streamWidth: Int = widthHint.coerceAtLeast(16)
        private set
    @Volatile var streamHeight: Int = heightHint.coerceAtLeast(16)
        private set
    @Volatile var streamCodec: VideoCodec = defaultCodec
        private set
    /**
     * 0 means no usable metadata frame rate yet; while it stays 0, measured decoder input rates
     * are pushed to the render engine.
     */
    @Volatile var streamFps: Float = 0f
        private set
    @Volatile var streamBitrateKbps: Int = 0
        private set
    /**
     * Becomes true at the first stream-info callback; before that, start() defers shared GL setup
     * and RecordingStartPolicy can defer recording.
     */
    @Volatile var streamInfoReady: Boolean = false
        private set
    @Volatile var watermarkSpec: WatermarkSpec = WatermarkSpec.NONE
        private set
    @Volatile var decoderMode: DecoderMode = initialDecoderMode
        private set
    /**
     * MIN_VALUE acts as "no epoch seen", so the first real recovery epoch always counts as new.
     */
    private var lastDecoderRecoveryEpoch = Long.MIN_VALUE
    private var lastDecoderOutputStallEpoch = Long.MIN_VALUE
    /**
     * Keeps counting across decoder restarts, while the per-epoch decoder counter it is built from
     * goes back to 0.
     */
    private var monotonicRenderedFrames = 0L
    private var lastDecoderRenderedFrames = 0L
    /**
     * Last limit pushed to the render engine; 0 until the policy first returns something else.
     */
    private var primaryRenderLimitFps = 0

    /**
     * Last status from the decoder; the health providers and recovery decisions all read this
     * single snapshot.
     */
    @Volatile
    var decoderStatus: DecoderStatus? = null
        private set

    var onDecoderStatusChanged: ((DecoderStatus) -> Unit)? = null
    var onReconnecting: ((String) -> Unit)? = null
    var onStreamInfoChanged: ((Int, Int, Float, Int) -> Unit)? = null
    var onSharedPreviewStatusChanged: ((SharedPreviewStatus) -> Unit)? = null
    var onSharedPreviewChanged: ((Boolean) -> Unit)? = null
    /**
     * Starts as an inactive "Idle" status sized from the hints, with surfaceValid taken from the
     * initial surface.
     */
    @Volatile var sharedPreviewStatus: SharedPreviewStatus = SharedPreviewStatus(
        active = false,
        renderedFrames = 0L,
        lastRenderedAtMs = 0L,
        surfaceValid = initialSurface?.isValid == true,
        width = streamWidth,
        height = streamHeight,
        message = "Idle"
    )
        private set
    /**
     * Last logged source-fps key, so identical resolutions are not logged again.
     */
    @Volatile private var lastSourceFrameRateLogKey = ""
    /**
     * 0 means no external recovery has run yet, which bypasses the throttle on the first call.
     */
    private var lastExternalRtspRecoveryAtMs = 0L

    /**
     * Surface, decoder mode and format are set on the render engine before it is registered as a
     * sink, so the first distributed frame meets a configured renderer.
     */
    init {
        renderEngine.bindPrimarySurface(initialSurface)
        renderEngine.setDecoderMode(decoderMode)
        renderEngine.updateFormat(streamCodec, streamWidth, streamHeight, streamFps)
        distributor.addSink(renderEngine)
    }

    fun isStreamInterrupted(): Boolean {
        return session.interrupted
    }

    /**
     * The authorization check runs before the started flag, so an unauthorized caller is rejected
     * on every call; on any failure the monitor and renderer are stopped, the flag and power guard
     * are released, and the error is rethrown.
     */
    @Throws(InterruptedException::class)
    fun start() {
        RtspPackageGuard.ensureAuthorized()
        if (!started.compareAndSet(false, true)) return
        powerGuard.acquire()
        try {
            stateMachine.transition(PlayerState.STARTING, "start")
            // Without stream info the real size and rate are unknown, so shared GL setup waits for
            // the first format update.
            renderEngine.start(deferInitialSharedGlUntilFormatUpdate = !streamInfoReady)
            renderEngine.setWatermarkSpec(watermarkSpec)
            refreshPlaybackLoadProtection()
            healthMonitor.start()
            // Drops any frames left from a previous run before the session starts producing new
            // ones.
            streamCore.clear()
            session.start()
            stateMachine.transition(PlayerState.RUNNING, "rtsp started")
        } catch (error: Throwable) {
            runCatching { healthMonitor.stop() }
            runCatching { renderEngine.stop() }
            started.set(false)
            powerGuard.release()
            throw error
        }
    }

    /**
     * Recording is stopped first, so the sink is detached before the session and renderer it
     * depends on go away; the power guard is released even if a later step throws.
     */
    @Throws(InterruptedException::class)
    fun stop() {
        if (!started.compareAndSet(true, false)) return
        try {
            stateMachine.transition(PlayerState.STOPPING, "stop")
            stopRecordings()
            healthMonitor.stop()
            session.stop()
            renderEngine.stop()
            surfaceManager.releaseAll("engine stop")
            MediaCodecLifecycleGuard.clearPreviewChannel(channelId)
            stateMachine.transition(PlayerState.STOPPED, "stop complete")
        } finally {
            powerGuard.release()
        }
    }

    /**
     * Setting the current mode again is a no-op and does not touch the render engine.
     */
    fun setDecoderMode(mode: DecoderMode) {
        if (decoderMode == mode) return
        decoderMode = mode
        renderEngine.setDecoderMode(mode)
    }

    /**
     * A shared GL recorder draws through the render engine's pipeline, so a new primary surface
     * can require the recorder to rebind.
     */
    fun updatePreviewSurface(surface: Surface?) {
        renderEngine.bindPrimarySurface(surface)
        maybeRebindSharedGlRecording("primary surface changed")
    }

    fun updateOverlaySurface(surface: Surface?) {
        renderEngine.bindOverlaySurface(surface)
    }

    /**
     * Returns false only when not started; otherwise it returns true for a throttled call or a
     * decoder-only recovery, or the session's restart result. With the last call at 10,000 ms and
     * now 15,000 ms, 5,000 is below 8,000, so the call only logs and returns true.
     */
    fun restartRtspSessionForRecovery(reason: String): Boolean {
        if (!started.get()) return false
        val now = SystemClock.elapsedRealtime()
        val sinceLast = now - lastExternalRtspRecoveryAtMs
        if (lastExternalRtspRecoveryAtMs > 0L && sinceLast < EXTERNAL_RTSP_RECOVERY_INTERVAL_MS) {
            Log.i(TAG, "[$channelId] rtsp.recovery.throttled sinceLast=${sinceLast}ms reason=$reason")
            return true
        }
        // A render-stall reason with live input goes to a decoder restart and leaves the RTSP
        // session running.
        if (shouldHandleAsDecoderOnlyRecovery(reason)) {
            lastExternalRtspRecoveryAtMs = now
            stateMachine.transition(PlayerState.RECOVERING, "decoder recovery: $reason")
            markDecoderRecoveryStarted("decoder recovery: $reason")
            restartDecoderForRecovery("decoder recovery: $reason")
            Log.w(
                TAG,
                "[$channelId] rtsp.recovery.decoder_only reason=$reason status=${decoderStatus?.message}"
            )
            return true
        }
        lastExternalRtspRecoveryAtMs = now
        stateMachine.transition(PlayerState.RECOVERING, "rtsp recovery: $reason")
        // Resync runs before the decoder flush, so frames buffered from the old session are not
        // fed into the flushed decoder.
        streamCore.resync()
        // A flush is only worth it when an engine has already produced trusted output and is not
        // stalled; otherwise the primary output is just marked unhealthy until frames resume.
        if (shouldFlushDecoderForExternalRtspRecovery(reason)) {
            markDecoderRecoveryStarted("rtsp recovery: $reason")
            renderEngine.level2DecoderFlush("rtsp recovery: $reason")
        } else {
            renderEngine.setPrimaryOutputHealthy(false, "rtsp recovery: $reason")
            Log.i(
                TAG,
                "[$channelId] rtsp.recovery.decoder_skip reason=$reason status=${decoderStatus?.message}"
            )
        }
        return session.restart(reason)
    }

    /**
     * Public entry point that bundles the arguments into a RecordingRequest; the same IOException
     * and InterruptedException declarations cover the sink's start.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun startRecording(
        context: Context,
        file: File,
        spec: WatermarkSpec,
        allowResolutionDowngrade: Boolean,
        outputFormat: RtspWatermarkRecorder.OutputFormat,
        onDurationChangedMs: ((Long) -> Unit)?,
        frameRateMode: RecordingFrameRateMode,
        segmentSizeGb: Double,
        encoderMode: RecordingEncoderMode,
        decodeMode: RecordingDecodeMode,
        onSafetyStopped: ((String) -> Unit)? = null
    ) {
        startRecording(
            RecordingRequest(
                context = context,
                file = file,
                spec = spec,
                allowResolutionDowngrade = allowResolutionDowngrade,
                outputFormat = outputFormat,
                onDurationChangedMs = onDurationChangedMs,
                frameRateMode = frameRateMode,
                segmentSizeGb = segmentSizeGb,
                encoderMode = encoderMode,
                decodeMode = decodeMode,
                onSafetyStopped = onSafetyStopped
            )
        )
    }

    /**
     * The first readiness check runs outside the lock so a deferred start fails before any sink is
     * built. The check is repeated under recordingLock just before commit, because another start
     * or a stop can change the state while the sink is being created.
     */
    private fun startRecording(request: RecordingRequest) {
        RtspPackageGuard.ensureAuthorized(request.context)
        val sourceFrameRateForCheck = resolveRecordingSourceFrameRate(logResolution = true)
        ensureRecordingCanStart(sourceFrameRateForCheck)
        try {
            // A non-MP4 request without an overlay is only logged; it still goes ahead and,
            // through the rule below, forces the evidence path.
            if (request.outputFormat != RtspWatermarkRecorder.OutputFormat.MP4 && !request.spec.hasVisibleOverlay()) {
                Log.w(
                    TAG,
                    "[$channelId] industrial recorder stores MP4 only; requested=${request.outputFormat}"
                )
            }
            // The spec is applied to the preview and to any existing recorder before the new sink
            // is created with it.
            updateWatermarkSpec(request.spec)
            // The evidence path is needed when an overlay is visible or the output format is not
            // MP4.
            val requiresEvidencePipelineForOutput =
                request.spec.hasVisibleOverlay() || request.outputFormat != RtspWatermarkRecorder.OutputFormat.MP4
            val shouldPreferSharedGlRecording = resolveSharedGlRecordingPreference(
                requiresEvidencePipeline = requiresEvidencePipelineForOutput,
                sourceFps = sourceFrameRateForCheck.fps
            )
            // Encoder and render rates pass through the same adjustments: mode resolution, the
            // high-fps override, then the 30 fps evidence cap when the shared GL path is not
            // preferred.
            val outputFrameRate = resolveEvidenceFrameRate(
                requested = resolveRequestedRecordingFrameRate(request.frameRateMode, sourceFrameRateForCheck.fps),
                requiresEvidencePipeline = requiresEvidencePipelineForOutput,
                preferSharedGlRecording = shouldPreferSharedGlRecording
            )
            val outputRenderFrameRate = resolveEvidenceRenderFrameRate(
                requested = resolveRequestedRecordingRenderFrameRate(request.frameRateMode, sourceFrameRateForCheck.fps),
                requiresEvidencePipeline = requiresEvidencePipelineForOutput,
                preferSharedGlRecording = shouldPreferSharedGlRecording
            )
            // Bitrate is based on the resolved source rate rather than streamFps, so a
            // decoder-measured rate also counts.
            val bitRate = estimateRecordBitRate(sourceFrameRateForCheck.fps)
            val sink = createRecordingSink(
                context = request.context,
                file = request.file,
                spec = request.spec,
                allowResolutionDowngrade = request.allowResolutionDowngrade,
                outputFormat = request.outputFormat,
                onDurationChangedMs = request.onDurationChangedMs,
                frameRate = outputFrameRate,
                renderFrameRate = outputRenderFrameRate,
                frameRateMode = request.frameRateMode,
                bitRate = bitRate,
                segmentSizeGb = request.segmentSizeGb,
                encoderMode = request.encoderMode,
                decodeMode = request.decodeMode,
                preferSharedGlRecording = shouldPreferSharedGlRecording,
                sourceFps = sourceFrameRateForCheck.fps
            )
            synchronized(recordingLock) {
                ensureRecordingCanStart(sourceFrameRateForCheck)
                // The guard is told a recording is active before sink.start(), so codec lifecycle
                // decisions made during start already see it.
                MediaCodecLifecycleGuard.setPreviewRecordingActive(channelId, true)
                sink.start()
                recorder = sink
                // If the source is already stalled or the session is interrupted, the new sink is
                // told immediately rather than waiting for the next stall event.
                if (recordingSourceMarkedStalled || session.interrupted) {
                    recordingSourceMarkedStalled = true
                    sink.markSourceStalled("recording started while source is not healthy")
                }
                // Cached GOP frames are stamped with the current epoch and fed before the sink
                // joins the distributor, so the sink receives them ahead of any live frame.
                val seeded = distributor.gopSnapshot()
                seeded.forEach { frame -> sink.onFrame(frameEpoch.stamp(frame)) }
                if (seeded.isNotEmpty()) {
                    Log.i(TAG, "[$channelId] ${sink.description} seeded with ${seeded.size} cached GOP frames")
                }
                distributor.addSink(sink)
            }
            // The render limit depends on whether a recorder is active, so it is recomputed once
            // the sink is in place.
            refreshPlaybackLoadProtection()
        } catch (error: Throwable) {
            // On failure the flag is recomputed from whatever recorder or pending stop still
            // exists, so a failed start does not clear a flag that belongs to a previous recorder.
            synchronized(recordingLock) {
                MediaCodecLifecycleGuard.setPreviewRecordingActive(channelId, recorder != null || recordingStopInProgress)
            }
            throw error
        }
    }

    /**
     * Throws IllegalStateException with a reason instead of returning, so callers of
     * startRecording see a deferral as an exception; ALLOW returns silently.
     */
    private fun ensureRecordingCanStart(sourceFrameRate: ResolvedSourceFrameRate) {
        val decision = RecordingStartPolicy.resolve(
            profile = profile,
            streamInfoReady = streamInfoReady,
            width = streamWidth,
            height = streamHeight,
            fps = sourceFrameRate.fps,
            previousRecorderActiveOrStopping = recorder != null || recordingStopInProgress
        )
        if (decision == RecordingStartPolicy.Decision.ALLOW) return
        val reason = when (decision) {
            RecordingStartPolicy.Decision.WAIT_FOR_STREAM_INFO -> "RK stream information is not ready"
            RecordingStartPolicy.Decision.WAIT_FOR_PREVIOUS_RECORDER -> "previous recorder is still stopping"
            // Required so the when expression covers every decision; ALLOW has already returned
            // above.
            RecordingStartPolicy.Decision.ALLOW -> return
        }
        Log.w(
            TAG,
            "[$channelId] recording.start_deferred reason=$reason source=${streamWidth}x${streamHeight}@${sourceFrameRate.fps} fpsSource=${sourceFrameRate.origin.logName} metadataFps=$streamFps streamInfoReady=$streamInfoReady"
        )
        throw IllegalStateException("Recording start deferred: $reason")
    }

    /**
     * Decoder evidence is copied from a single read of decoderStatus, so every field comes from
     * the same status.
     */
    private fun resolveRecordingSourceFrameRate(logResolution: Boolean): ResolvedSourceFrameRate {
        val status = decoderStatus
        val decoderEvidence = status?.let {
            DecoderFrameRateEvidence(
                inputFps = it.inputFps,
                firstTrustedFrameRendered = it.firstTrustedFrameRendered,
                outputWarmingUp = it.outputWarmingUp,
                decoderOutputStalled = it.decoderOutputStalled,
                renderedFramesInEpoch = it.renderedFramesInEpoch
            )
        }
        // The resolver chooses between the metadata rate and decoder evidence; origin records
        // which one won.
        val resolved = SourceFrameRateResolver.resolve(streamFps, decoderEvidence)
        if (logResolution) {
            logResolvedSourceFrameRate(resolved, status)
        }
        return resolved
    }

    /**
     * The key includes the recovery epoch, so the same rate is logged again after a decoder
     * restart but not on repeated calls within one epoch.
     */
    private fun logResolvedSourceFrameRate(resolved: ResolvedSourceFrameRate, status: DecoderStatus?) {
        val key = "${resolved.origin}:${resolved.fps}:${status?.recoveryEpoch}"
        if (key == lastSourceFrameRateLogKey) return
        lastSourceFrameRateLogKey = key
        Log.i(
            TAG,
            "[$channelId] recording.source_fps resolved=${resolved.fps} source=${resolved.origin.logName} " +
                "metadata=$streamFps decoderInput=${status?.inputFps ?: 0f} trusted=${status?.firstTrustedFrameRendered == true} " +
                "warming=${status?.outputWarmingUp == true} stalled=${status?.decoderOutputStalled == true} " +
                "renderedInEpoch=${status?.renderedFramesInEpoch ?: 0L}"
        )
    }

    /**
     * The sink is detached and the state cleared under the lock, but stop() runs outside it, so a
     * blocking stop does not hold up frame or status callbacks that need recordingLock.
     */
    @Throws(InterruptedException::class)
    fun stopRecordings() {
        val toStop: ActiveRecordingSink?
        synchronized(recordingLock) {
            toStop = recorder
            if (toStop != null) {
                distributor.removeSink(toStop)
            }
            recorder = null
            recordingSourceMarkedStalled = false
            if (toStop != null) {
                recordingStopInProgress = true
            }
        }
        if (toStop != null) {
            try {
                // If stop throws, the stop lifecycle is completed at once so
                // recordingStopInProgress cannot stay stuck and block every later start.
                toStop.stop()
            } catch (error: Throwable) {
                completeRecordingStopLifecycle()
                throw error
            }
            completeRecordingStopWhenReleased(toStop)
        } else {
            // With no recorder the flag is simply republished; it stays on while an earlier stop
            // is still awaiting release.
            synchronized(recordingLock) {
                MediaCodecLifecycleGuard.setPreviewRecordingActive(channelId, recordingStopInProgress)
            }
        }
        refreshPlaybackLoadProtection()
    }

    /**
     * Only the shared GL sink overrides isFullyStopped and awaitFullyStopped; the other sinks use
     * the defaults (true and a no-op), so they complete at once.
     */
    private fun completeRecordingStopWhenReleased(recorderToStop: ActiveRecordingSink) {
        if (recorderToStop.isFullyStopped()) {
            completeRecordingStopLifecycle()
            return
        }
        // The wait runs on its own thread so stopRecordings, and stop() which calls it, do not
        // block until the encoder is released.
        Thread(
            {
                recorderToStop.awaitFullyStopped()
                completeRecordingStopLifecycle()
            },
            "recording-stop-await-$channelId"
        ).start()
    }

    /**
     * Uses recorder != null rather than false, so a recorder started after this stop began keeps
     * the guard flag on.
     */
    private fun completeRecordingStopLifecycle() {
        synchronized(recordingLock) {
            recordingStopInProgress = false
            MediaCodecLifecycleGuard.setPreviewRecordingActive(channelId, recorder != null)
        }
    }

    /**
     * Does nothing when no recorder is active; resumeRecording behaves the same way.
     */
    fun pauseRecording() {
        synchronized(recordingLock) {
            recorder?.pause()
        }
    }

    fun resumeRecording() {
        synchronized(recordingLock) {
            recorder?.resume()
        }
    }

    /**
     * Stored first so a later start() re-applies the same spec to the renderer.
     */
    fun updateWatermarkSpec(spec: WatermarkSpec) {
        watermarkSpec = spec
        renderEngine.setWatermarkSpec(spec)
        synchronized(recordingLock) {
            recorder?.updateSpec(spec)
        }
    }

    /**
     * The listener receives whether any shared output remains, not whether this surface was
     * accepted, and the render limit is refreshed because extra preview outputs feed the limit
     * policy.
     */
    fun attachSharedPreviewSurface(surface: Surface, frameRate: Int, withWatermark: Boolean): Boolean {
        val accepted = renderEngine.addSharedSurface(surface, frameRate, withWatermark)
        onSharedPreviewChanged?.invoke(renderEngine.hasSharedPreviewOutput())
        refreshPlaybackLoadProtection()
        return accepted
    }

    /**
     * Same flow as attachSharedPreviewSurface, for a view-to-view mirror.
     */
    fun attachMirroredPreviewSurface(sourceView: SurfaceView, targetView: SurfaceView): Boolean {
        val accepted = renderEngine.addMirroredSurface(sourceView, targetView)
        onSharedPreviewChanged?.invoke(renderEngine.hasSharedPreviewOutput())
        refreshPlaybackLoadProtection()
        return accepted
    }

    /**
     * Removal also refreshes the listener and the render limit, so the limit can return to its
     * no-extra-output value.
     */
    fun detachSharedPreviewSurface(surface: Surface) {
        renderEngine.removeSharedSurface(surface)
        onSharedPreviewChanged?.invoke(renderEngine.hasSharedPreviewOutput())
        refreshPlaybackLoadProtection()
    }

    fun detachMirroredPreviewSurface(targetView: SurfaceView) {
        renderEngine.removeMirroredSurface(targetView)
        onSharedPreviewChanged?.invoke(renderEngine.hasSharedPreviewOutput())
        refreshPlaybackLoadProtection()
    }

    /**
     * Runs through the render engine, which reports success and a message through onResult.
     */
    fun captureWatermarkScreenshot(outputFile: File, onResult: (Boolean, String) -> Unit) {
        renderEngine.captureWatermarkScreenshot(outputFile, onResult)
    }

    /**
     * Uses the device push-resolution cap when one exists, otherwise the visible size derived from
     * the buffer size.
     */
    fun recommendedWatermarkOutputSize(): DeviceCodecCapability.VideoSize {
        val cap = DeviceCodecCapability.getPushResolutionCap(streamCodec, streamWidth, streamHeight)
        val visible = VideoVisibleSize.fromBuffer(streamWidth, streamHeight)
        return cap ?: DeviceCodecCapability.VideoSize(visible.width, visible.height)
    }

    /**
     * The listener receives encoded frames from the distributor.
     */
    fun addEncodedFrameListener(listener: RawStreamListener) {
        distributor.addRawListener(listener)
    }

    fun removeEncodedFrameListener(listener: RawStreamListener) {
        distributor.removeRawListener(listener)
    }

    /**
     * Delegates to the distributor, which holds the cached frames the pusher is given.
     */
    fun seedWatermarkPusher(pusher: WatermarkRtspPusher, label: String) {
        distributor.seedWatermarkPusher(pusher, label)
    }

    /**
     * Watermarked listeners only receive data while the watermark raw callback has been started
     * with startWatermarkRawStreamCallback.
     */
    fun addWatermarkedRawStreamListener(listener: RawStreamListener) {
        distributor.addWatermarkedRawListener(listener)
    }

    fun removeWatermarkedRawStreamListener(listener: RawStreamListener) {
        distributor.removeWatermarkedRawListener(listener)
    }

    fun startWatermarkRawStreamCallback() {
        distributor.startWatermarkedRawCallback()
    }

    fun stopWatermarkRawStreamCallback() {
        distributor.stopWatermarkedRawCallback()
    }

    fun isWatermarkRawStreamCallbackRunning(): Boolean {
        return distributor.isWatermarkedRawCallbackRunning()
    }

    /**
     * The codec is decided per frame from the h265 flag; a change advances the epoch, reformats
     * the renderer and rebinds a shared GL recorder before the frame is queued under the new
     * codec.
     */
    override fun onRtspFrame(handle: Long, data: ByteArray, ptsUs: Long, keyFrame: Boolean, h265: Boolean) {
        val nextCodec = if (h265) VideoCodec.H265 else VideoCodec.H264
        if (nextCodec != streamCodec) {
            streamCodec = nextCodec
            frameEpoch.advance("codec changed to $nextCodec")
            renderEngine.updateFormat(streamCodec, streamWidth, streamHeight, streamFps)
            maybeRebindSharedGlRecording("codec changed to $nextCodec")
        }
        streamCore.onEncodedFrame(data, ptsUs, keyFrame, streamCodec)
    }

    /**
     * A non-zero code is an interruption. The order notifies the UI, drops buffered frames,
     * retires the epoch, handles the decoder, stalls the recorder, then tells the distributor. A
     * zero code clears the reconnect message only when it says "PLAY OK"; other zero-code messages
     * are ignored.
     */
    override fun onRtspState(code: Int, message: String) {
        if (code != 0) {
            onReconnecting?.invoke(message)
            streamCore.resync()
            frameEpoch.advance("rtsp interrupted: $message")
            handleRtspInterruptedDecoder(message)
            markRecordingSourceStalled(message)
            distributor.notifyInterrupted(message)
        } else if (message.contains("PLAY OK", ignoreCase = true)) {
            onReconnecting?.invoke("")
        }
    }

    /**
     * Non-positive, infinite or NaN frame rates and non-positive bitrates keep the previous
     * values. Going from 1920x1080 to 1280x720 triggers a resync and a health reset, while a
     * repeat of 1920x1080 only refreshes format, recorder binding, render limit and listeners.
     */
    override fun onRtspStreamInfo(width: Int, height: Int, bitrateKbps: Int, fps: Float) {
        val normalizedWidth = width.coerceAtLeast(16)
        val normalizedHeight = height.coerceAtLeast(16)
        val resolutionChanged = normalizedWidth != streamWidth || normalizedHeight != streamHeight
        streamWidth = normalizedWidth
        streamHeight = normalizedHeight
        if (fps > 0f && !fps.isInfinite() && !fps.isNaN()) streamFps = fps
        if (bitrateKbps > 0) streamBitrateKbps = bitrateKbps
        // Set on every call, even when width and height were floored to 16.
        streamInfoReady = true
        if (resolutionChanged) {
            streamCore.resync()
            healthMonitor.markDecoderReset("stream size changed to ${streamWidth}x${streamHeight}")
        }
        renderEngine.updateFormat(streamCodec, streamWidth, streamHeight, streamFps)
        maybeRebindSharedGlRecording("stream info ${streamWidth}x${streamHeight}@$streamFps")
        refreshPlaybackLoadProtection()
        onStreamInfoChanged?.invoke(streamWidth, streamHeight, streamFps, streamBitrateKbps)
    }

    /**
     * Frames from the old session belong to a retired epoch and are dropped from the buffer; the
     * recorder is stalled until rendered progress proves the new session works.
     */
    override fun onRtspSessionRestarted(reason: String) {
        frameEpoch.advance("rtsp session restarted: $reason")
        streamCore.resync()
        // Full recovery marking, which includes the health reset, is only done when a decoder
        // engine is active; otherwise only the primary output is flagged unhealthy.
        if (decoderStatus?.activeEngine != null) {
            markDecoderRecoveryStarted("rtsp session restarted: $reason")
        } else {
            renderEngine.setPrimaryOutputHealthy(false, "rtsp session restarted: $reason")
        }
        markRecordingSourceStalled("rtsp session restarted: $reason")
    }

    /**
     * The status is stored first so that the health providers and recovery predicates called later
     * in this method see it.
     */
    internal fun handleDecoderStatus(status: DecoderStatus) {
        decoderStatus = status
        renderEngine.setPrimaryOutputHealthy(isPrimaryOutputHealthy(status), status.message)
        // A stall is marked once per recovery epoch: three stalled statuses in epoch 7 trigger one
        // mark, and a stall in epoch 8 triggers another.
        if (status.decoderOutputStalled && status.recoveryEpoch != lastDecoderOutputStallEpoch) {
            lastDecoderOutputStallEpoch = status.recoveryEpoch
            markDecoderRecoveryStarted("decoder output stalled: ${status.outputNoBufferMs}ms")
        }
        // Status-based progress only counts when the render engine says the primary output is
        // driven by decoder status; otherwise handlePrimaryFrameRendered counts progress.
        if (renderEngine.primaryOutputDrivenByDecoderStatus && recordRenderedProgress(status)) {
            markRecordingSourceHealthy("decoder rendered frame")
            if (stateMachine.current == PlayerState.RECOVERING) {
                recoveryEngine.reset("rendered frames resumed")
                stateMachine.transition(PlayerState.RUNNING, "rendered frames resumed")
            }
        }
        applyMeasuredSourceFrameRate(status)
        onDecoderStatusChanged?.invoke(status)
    }

    /**
     * Only used while no metadata frame rate exists, and only a DECODER_MEASURED result reaches
     * the render engine, so metadata always takes precedence.
     */
    private fun applyMeasuredSourceFrameRate(status: DecoderStatus) {
        if (streamFps > 0f) return
        val evidence = DecoderFrameRateEvidence(
            inputFps = status.inputFps,
            firstTrustedFrameRendered = status.firstTrustedFrameRendered,
            outputWarmingUp = status.outputWarmingUp,
            decoderOutputStalled = status.decoderOutputStalled,
            renderedFramesInEpoch = status.renderedFramesInEpoch
        )
        val resolved = SourceFrameRateResolver.resolve(streamFps, evidence)
        if (resolved.origin != SourceFrameRateOrigin.DECODER_MEASURED) return
        renderEngine.updateMeasuredSourceFrameRate(resolved.fps, "trusted decoder input")
    }

    /**
     * A primary render always marks the output healthy, even when the counters show no new
     * progress.
     */
    internal fun handlePrimaryFrameRendered(renderedFrames: Long, recoveryEpoch: Long) {
        renderEngine.setPrimaryOutputHealthy(true, "primary frame rendered")
        if (recordRenderedProgress(renderedFrames, recoveryEpoch)) {
            markRecordingSourceHealthy("primary frame rendered")
            if (stateMachine.current == PlayerState.RECOVERING) {
                recoveryEngine.reset("rendered frames resumed")
                stateMachine.transition(PlayerState.RUNNING, "rendered frames resumed")
            }
        }
    }

    /**
     * A status with no frames rendered in its epoch is ignored, so a new epoch cannot count as
     * progress until its first frame.
     */
    private fun recordRenderedProgress(status: DecoderStatus): Boolean {
        if (status.renderedFramesInEpoch <= 0L) return false
        return recordRenderedProgress(status.renderedFrames, status.recoveryEpoch)
    }

    /**
     * Turns per-epoch decoder counts into monotonic progress. In epoch 3, a last value of 100 and
     * now 130 gives delta 30. Epoch 4 reporting 5 resets the baseline and gives delta 5. In the
     * same epoch, 40 after 130 is a counter reset and gives 40. A repeated 130 gives 0 and false.
     */
    private fun recordRenderedProgress(renderedFrames: Long, recoveryEpoch: Long): Boolean {
        if (renderedFrames <= 0L) return false
        val shouldMarkPreviewHealthy = synchronized(renderProgressLock) {
            if (recoveryEpoch != lastDecoderRecoveryEpoch) {
                lastDecoderRecoveryEpoch = recoveryEpoch
                lastDecoderRenderedFrames = 0L
            } else if (renderedFrames < lastDecoderRenderedFrames) {
                Log.i(
                    TAG,
                    "[$channelId] render.progress_counter_reset epoch=$recoveryEpoch previous=$lastDecoderRenderedFrames current=$renderedFrames"
                )
                lastDecoderRenderedFrames = 0L
            }
            val delta = (renderedFrames - lastDecoderRenderedFrames).coerceAtLeast(0L)
            // When there is progress, the result is whatever healthMonitor.markRenderedFrames
            // returns, so new frames do not by themselves guarantee true.
            if (delta > 0L) {
                lastDecoderRenderedFrames = renderedFrames
                monotonicRenderedFrames += delta
                healthMonitor.markRenderedFrames(monotonicRenderedFrames)
            } else {
                false
            }
        }
        // The guard is only told about healthy preview progress while a recorder is active.
        if (shouldMarkPreviewHealthy && recorder != null) {
            MediaCodecLifecycleGuard.markPreviewHealthy(channelId, "primary rendered progress")
        }
        return shouldMarkPreviewHealthy
    }

    /**
     * Stores the status before notifying, so a listener reading sharedPreviewStatus sees the new
     * value.
     */
    internal fun handleSharedPreviewStatus(status: SharedPreviewStatus) {
        sharedPreviewStatus = status
        onSharedPreviewStatusChanged?.invoke(status)
    }

    /**
     * Tries three ways out in order. First, source loss stalls the recorder and restarts RTSP; the
     * restart returns true even when throttled, which ends handling here. Second, recording
     * back-pressure protection. Only then does the player enter RECOVERING and escalate through
     * RecoveryEngine.
     */
    internal fun handleUnhealthyPlayback(snapshot: HealthSnapshot) {
        if (shouldBlockRecordingForSourceLoss(snapshot)) {
            markRecordingSourceStalled(snapshot.reason)
            Log.w(
                TAG,
                "[$channelId] rtsp.recovery.source_offline reason=${snapshot.reason} inputFps=${snapshot.inputFps} frameGapMs=${snapshot.frameGapMs}"
            )
            if (restartRtspSessionForRecovery("health source offline: ${snapshot.reason}")) return
        }
        if (protectPlaybackFromRecordingBackPressure(snapshot)) {
            return
        }
        stateMachine.transition(PlayerState.RECOVERING, snapshot.reason)
        recoveryEngine.request(snapshot.reason, snapshot)
    }

    /**
     * The guard only hears about recovery while a recorder is active, matching markPreviewHealthy
     * in recordRenderedProgress.
     */
    private fun markDecoderRecoveryStarted(reason: String) {
        renderEngine.setPrimaryOutputHealthy(false, reason)
        healthMonitor.markDecoderReset(reason)
        if (recorder != null) {
            MediaCodecLifecycleGuard.markPreviewRecovery(channelId, reason)
        }
    }

    /**
     * With a shared GL recording and a live render-stall reason, a successful shared GL pipeline
     * restart is tried first and the recorder is rebound to it. If that path is not taken or
     * fails, the normal level-3 decoder restart runs.
     */
    private fun restartDecoderForRecovery(reason: String) {
        val hasSharedGlRecording = synchronized(recordingLock) {
            recorder?.requiresSharedGlPipeline == true
        }
        if (SharedGlRecordingRecoveryPolicy.shouldRestartSharedGlPipeline(hasSharedGlRecording) &&
            shouldRestartSharedGlPipelineForRecovery(reason) &&
            renderEngine.restartSharedGlPreviewPipeline(reason)
        ) {
            maybeRebindSharedGlRecording("shared GL restart: $reason")
            return
        } else if (hasSharedGlRecording) {
            Log.w(TAG, "[$channelId] recording.shared_gl.keep_pipeline decoder_restart=true reason=$reason")
        }
        renderEngine.level3DecoderRestart(reason)
    }

    /**
     * All four conditions must hold; for example, a trusted first frame still counts as unhealthy
     * while the current epoch has rendered 0 frames.
     */
    private fun isPrimaryOutputHealthy(status: DecoderStatus): Boolean {
        return status.firstTrustedFrameRendered &&
            !status.outputWarmingUp &&
            !status.decoderOutputStalled &&
            status.renderedFramesInEpoch > 0L
    }

    /**
     * Only applies before the first trusted frame and with no active engine; then a wait for a
     * clean sync frame, or one of the listed message phrases matched case-insensitively, counts as
     * blocked.
     */
    private fun isDecoderStartBlocked(status: DecoderStatus?): Boolean {
        if (status == null) return false
        if (status.firstTrustedFrameRendered || status.activeEngine != null) return false
        val message = status.message.lowercase()
        return status.waitingForCleanSyncFrame ||
            message.contains("decoder start failed") ||
            message.contains("codec create timeout") ||
            message.contains("cooling down") ||
            message.contains("decoder waiting for sync")
    }

    /**
     * Three tiers: restart a stalled decoder that had trusted output, flush a healthy active
     * decoder, otherwise only mark the output unhealthy and log.
     */
    private fun handleRtspInterruptedDecoder(reason: String) {
        if (shouldRestartDecoderForRtspInterrupted(reason)) {
            markDecoderRecoveryStarted("source interrupted: $reason")
            restartDecoderForRecovery("source interrupted: $reason")
            Log.w(
                TAG,
                "[$channelId] rtsp.interrupted.decoder_restart reason=$reason status=${decoderStatus?.message}"
            )
        } else if (shouldFlushDecoderForRtspInterrupt()) {
            markDecoderRecoveryStarted("rtsp interrupted: $reason")
            renderEngine.level2DecoderFlush(reason)
        } else {
            renderEngine.setPrimaryOutputHealthy(false, "rtsp interrupted: $reason")
            Log.i(
                TAG,
                "[$channelId] rtsp.interrupted.decoder_skip reason=$reason status=${decoderStatus?.message}"
            )
        }
    }

    /**
     * True for a render-stall reason with live input that is not an offline reason, when the
     * decoder is start-blocked, stalled or warming, or renders 0.01 fps or less. For example,
     * "render stalled" with 25 fps input, an active engine and 0 rendered fps gives true; adding
     * "source offline" gives false.
     */
    private fun shouldHandleAsDecoderOnlyRecovery(reason: String): Boolean {
        if (!reasonLooksRenderStalled(reason)) return false
        val status = decoderStatus ?: return false
        if (reasonLooksSourceOffline(reason) || !isLiveInputActive(status)) return false
        if (isDecoderStartBlocked(status)) return true
        if (status.activeEngine == null) return false
        if (status.decoderOutputStalled || status.outputWarmingUp) return true
        return status.renderedFps <= LIVE_RENDER_EPSILON
    }

    /**
     * Needs an active, trusted and unstalled decoder and a reason that does not look like source
     * loss.
     */
    private fun shouldFlushDecoderForExternalRtspRecovery(reason: String): Boolean {
        val status = decoderStatus ?: return false
        if (status.activeEngine == null) return false
        if (!status.firstTrustedFrameRendered) return false
        if (status.decoderOutputStalled) return false
        return !reasonLooksSourceOffline(reason)
    }

    /**
     * Restart is chosen only for a decoder that had trusted output and is now stalled while the
     * source still looks online.
     */
    private fun shouldRestartDecoderForRtspInterrupted(message: String): Boolean {
        val status = decoderStatus ?: return false
        if (status.activeEngine == null) return false
        if (!status.firstTrustedFrameRendered) return false
        if (reasonLooksSourceOffline(message)) return false
        return status.decoderOutputStalled
    }

    /**
     * Unlike the restart check, the message is not examined here; a trusted and unstalled active
     * decoder is flushed on any interruption.
     */
    private fun shouldFlushDecoderForRtspInterrupt(): Boolean {
        val status = decoderStatus ?: return false
        if (status.activeEngine == null) return false
        if (!status.firstTrustedFrameRendered) return false
        return !status.decoderOutputStalled
    }

    /**
     * With no decoder status yet, a shared GL restart is allowed for any render-stall reason that
     * is not an offline reason.
     */
    private fun shouldRestartSharedGlPipelineForRecovery(reason: String): Boolean {
        if (!reasonLooksRenderStalled(reason)) return false
        if (reasonLooksSourceOffline(reason)) return false
        val status = decoderStatus ?: return true
        return isLiveInputActive(status)
    }

    /**
     * Case-insensitive substring match, so the phrase can appear anywhere inside a composed reason
     * such as "health: Render Stalled 4s".
     */
    private fun reasonLooksRenderStalled(reason: String): Boolean {
        val lower = reason.lowercase()
        return lower.contains("render stalled") ||
            lower.contains("no rendered frame") ||
            lower.contains("frame freeze") ||
            lower.contains("decoder stall") ||
            lower.contains("decoder output stalled") ||
            lower.contains("decoder output no buffer") ||
            lower.contains("live input no trusted output")
    }

    /**
     * "rtsp session restarted" is listed, so reasons produced by onRtspSessionRestarted are always
     * treated as source loss.
     */
    private fun reasonLooksSourceOffline(reason: String): Boolean {
        val lower = reason.lowercase()
        return lower.contains("no stream info") ||
            lower.contains("fps zero") ||
            lower.contains("source offline") ||
            lower.contains("no input") ||
            lower.contains("describe failed") ||
            lower.contains("connection to server failed") ||
            lower.contains("no route to host") ||
            lower.contains("connection refused") ||
            lower.contains("receive timeout") ||
            lower.contains("reconnect stalled") ||
            lower.contains("rtsp session restarted")
    }

    /**
     * Input above 0.01 fps counts as live; 0 or any rate up to 0.01 does not.
     */
    private fun isLiveInputActive(status: DecoderStatus): Boolean {
        return status.inputFps > LIVE_INPUT_EPSILON
    }

    /**
     * Buffered frames are cleared and the decoder restarted before the session restart, whose
     * result becomes the result of the level-4 callback.
     */
    private fun rebuildPipelineForRecovery(reason: String): Boolean {
        markDecoderRecoveryStarted("pipeline rebuild: $reason")
        streamCore.clear()
        restartDecoderForRecovery("pipeline rebuild: $reason")
        return session.restart(reason)
    }

    /**
     * Marks at most once until cleared. The synchronized block yields the recorder, and the sink
     * call runs after the lock is released; with no recorder the flag is still set, so the next
     * sink starts stalled.
     */
    private fun markRecordingSourceStalled(reason: String) {
        synchronized(recordingLock) {
            if (recordingSourceMarkedStalled) return
            recordingSourceMarkedStalled = true
            recorder
        }?.markSourceStalled(reason)
    }

    /**
     * The unlocked read is a fast exit, re-checked under the lock. Without a recorder the flag is
     * cleared unless a recorder appeared meanwhile. A shared GL sink must rebind first, and a
     * failed rebind leaves it stalled. The final step only proceeds if the same sink is still
     * active and still stalled.
     */
    private fun markRecordingSourceHealthy(reason: String) {
        if (!recordingSourceMarkedStalled) return
        val active: ActiveRecordingSink?
        synchronized(recordingLock) {
            if (!recordingSourceMarkedStalled) return
            active = recorder
        }
        if (active == null) {
            synchronized(recordingLock) {
                if (recorder == null) {
                    recordingSourceMarkedStalled = false
                }
            }
            return
        }
        if (active.requiresSharedGlPipeline &&
            !active.rebindSharedGlPipeline(renderEngine.sharedGlRecordingPipeline, "source healthy: $reason")
        ) return
        synchronized(recordingLock) {
            if (recorder !== active || !recordingSourceMarkedStalled) return
            active.markSourceHealthy(reason)
            recordingSourceMarkedStalled = false
        }
    }

    /**
     * Returns true when there is nothing to rebind; a failed rebind marks the recording source
     * stalled.
     */
    private fun maybeRebindSharedGlRecording(reason: String): Boolean {
        val active = synchronized(recordingLock) { recorder }
        if (active == null || !active.requiresSharedGlPipeline) return true
        val success = active.rebindSharedGlPipeline(renderEngine.sharedGlRecordingPipeline, reason)
        if (!success) {
            Log.w(TAG, "[$channelId] recording.shared_gl.rebind_failed reason=$reason")
            markRecordingSourceStalled("shared GL pipeline unavailable: $reason")
        }
        return success
    }

    /**
     * Returns true to consume the event without recovery while a recorder is active, live input
     * arrives and primary output has stopped for less than 3,000 ms. For example, a 2,000 ms gap
     * returns true and does nothing; at 3,000 ms or more a preview recovery is requested while the
     * recording keeps its sink.
     */
    private fun protectPlaybackFromRecordingBackPressure(snapshot: HealthSnapshot): Boolean {
        if (!isLiveInputStallingPrimaryOutput(snapshot)) return false
        val active = synchronized(recordingLock) { recorder } ?: return false
        if (snapshot.outputGapMs < RECORDING_BACK_PRESSURE_MIN_OUTPUT_GAP_MS) {
            return true
        }
        // The policy decides from the recorder type alone whether the recording timeline is frozen
        // during preview recovery.
        when (RecordingPreviewStallPolicy.resolve(active.requiresSharedGlPipeline)) {
            RecordingPreviewStallPolicy.Action.FREEZE_TIMELINE_AND_RECOVER_PREVIEW -> {
                handleSharedGlRecordingPreviewStall(snapshot, active)
                Log.w(
                    TAG,
                    "[$channelId] recording.back_pressure.shared_gl_recover policy=continue_on_preview_stall " +
                        "preserveRecording=true freezeTimeline=true reason=${snapshot.reason} " +
                        "inputFps=${snapshot.inputFps} renderedFps=${snapshot.renderedFps} " +
                        "outputGapMs=${snapshot.outputGapMs} recorder=${active.description}"
                )
            }
            RecordingPreviewStallPolicy.Action.KEEP_RECORDING_AND_RECOVER_PREVIEW -> {
                handleIndependentRecordingPreviewStall(snapshot, active)
            }
        }
        return true
    }

    /**
     * Stalls the shared GL recorder before requesting recovery, because that recovery can restart
     * the pipeline it draws from.
     */
    private fun handleSharedGlRecordingPreviewStall(snapshot: HealthSnapshot, activeRecorder: ActiveRecordingSink) {
        stateMachine.transition(PlayerState.RECOVERING, snapshot.reason)
        val action = SharedGlRecordingRecoveryPolicy.resolve(
            snapshot = snapshot,
            previewOnlyRecoveries = 0
        )
        markRecordingSourceStalled("shared GL recovery: ${snapshot.reason}")
        val requested = recoveryEngine.request(snapshot.reason, snapshot)
        Log.w(
            TAG,
            "[$channelId] recording.shared_gl.recovery action=$action preserveRecording=true " +
                "recoveryRequested=$requested recorder=${activeRecorder.description} reason=${snapshot.reason}"
        )
    }

    /**
     * The independent recorder is left running and only the preview is sent to recovery.
     */
    private fun handleIndependentRecordingPreviewStall(snapshot: HealthSnapshot, activeRecorder: ActiveRecordingSink) {
        stateMachine.transition(PlayerState.RECOVERING, snapshot.reason)
        val requested = recoveryEngine.request(snapshot.reason, snapshot)
        Log.w(
            TAG,
            "[$channelId] recording.preview_stall.recovery policy=continue_on_preview_stall " +
                "preserveRecording=true freezeTimeline=false recoveryRequested=$requested " +
                "recorder=${activeRecorder.description} reason=${snapshot.reason}"
        )
    }

    /**
     * Input at least 5 fps, rendered output at most 0.1 fps, a valid surface, and a decoder stall
     * or freeze; for example 25 fps in with 0 rendered and a freeze qualifies.
     */
    private fun isLiveInputStallingPrimaryOutput(snapshot: HealthSnapshot): Boolean {
        return snapshot.surfaceValid &&
            snapshot.inputFps >= RECORDING_BACK_PRESSURE_MIN_INPUT_FPS &&
            snapshot.renderedFps <= RECORDING_BACK_PRESSURE_MAX_RENDERED_FPS &&
            (snapshot.decoderStall || snapshot.freezeDetected)
    }

    /**
     * Needs a valid surface or a suspended preview output, input at or below 0.01 fps, and a frame
     * gap of at least the profile's fpsZeroRecoveryMs.
     */
    private fun shouldBlockRecordingForSourceLoss(snapshot: HealthSnapshot): Boolean {
        if (!snapshot.surfaceValid && !renderEngine.previewOutputSuspended) return false
        return snapshot.inputFps <= LIVE_INPUT_EPSILON &&
            snapshot.frameGapMs >= profile.fpsZeroRecoveryMs
    }

    private fun refreshPlaybackLoadProtection() {
        val activeRecorder = recorder
        val recorderRecordingFps = resolveRecordingSourceFrameRate(logResolution = false).fps
        val requestedLimit = resolvePrimaryRenderLimitByPolicy(
            activeRecorder = activeRecorder,
            recorderRecordingFps = recorderRecordingFps
        )
        if (requestedLimit == primaryRenderLimitFps) return
        primaryRenderLimitFps = requestedLimit
        renderEngine.setPrimaryRenderFrameRateLimit(requestedLimit)
        Log.i(
            TAG,
            "[$channelId] playback.render_limit fps=$requestedLimit recorder=${activeRecorder?.description ?: "none"} " +
                "sourceFps=$recorderRecordingFps metadataFps=$streamFps profile=${profile.name}"
        )
    }

    /**
     * The source rate passed in is the resolved recording source rate, which may be
     * decoder-measured rather than metadata.
     */
    private fun resolvePrimaryRenderLimitByPolicy(
        activeRecorder: ActiveRecordingSink?,
        recorderRecordingFps: Float
    ): Int {
        return PreviewFrameRatePolicy.resolvePrimaryRenderLimit(
            profile = profile,
            sourceWidth = streamWidth,
            sourceHeight = streamHeight,
            sourceFps = recorderRecordingFps,
            activeRecording = activeRecorder != null,
            sharedGlRecording = activeRecorder?.requiresSharedGlPipeline == true,
            protectsPlaybackLoad = activeRecorder?.protectsPlaybackLoad == true,
            hasExtraPreviewOutputs = renderEngine.hasSharedPreviewOutput()
        )
    }

    /**
     * The policy decision is returned unchanged; the evidence flag is only logged.
     */
    private fun resolveSharedGlRecordingPreference(requiresEvidencePipeline: Boolean, sourceFps: Float): Boolean {
        val enabled = SharedGlReusePolicy.shouldUseSharedRecording(
            profile = profile,
            codec = streamCodec,
            width = streamWidth,
            height = streamHeight,
            fps = sourceFps
        )
        Log.i(
            TAG,
            "[$channelId] recording.shared_gl.policy enabled=$enabled evidence=$requiresEvidencePipeline " +
                "policy=$enabled profile=${profile.name} codec=$streamCodec source=${streamWidth}x${streamHeight}@$sourceFps " +
                "metadataFps=$streamFps streamInfoReady=$streamInfoReady"
        )
        return enabled
    }

    /**
     * True steers evidence recording away from a second hardware decoder, through
     * resolveRecordingDecodeMode.
     */
    private fun shouldProtectPrimaryDecoderFromRecorderHardwareDecoder(sourceFps: Float): Boolean {
        return SharedGlReusePolicy.shouldAvoidSecondRecordingDecoder(
            profile = profile,
            codec = streamCodec,
            width = streamWidth,
            height = streamHeight,
            fps = sourceFps
        )
    }

    /**
     * 1920x1080 at 50 fps or more always gets 12,000,000. Otherwise a reported 2,048 kbps gives
     * 2,048,000, 500 kbps is raised to 800,000, and 20,000 kbps is capped at 12,000,000. With no
     * bitrate, 1080p at 25 fps gets 6,000,000; a rate of 0 or below counts as 25 fps.
     */
    private fun estimateRecordBitRate(sourceFps: Float): Int {
        val pixels = streamWidth.toLong() * streamHeight.toLong()
        val frameRate = sourceFps.takeIf { it > 0f }?.roundToInt() ?: 25
        if (pixels >= 1_920L * 1_080L && frameRate >= 50) return 12_000_000
        val streamBitRate = streamBitrateKbps * 1000
        return when {
            streamBitRate > 0 -> streamBitRate.coerceIn(800_000, 12_000_000)
            pixels >= 1_920L * 1_080L -> 6_000_000
            pixels >= 1_280L * 720L -> 3_500_000
            else -> 1_500_000
        }
    }

    /**
     * Sink choice: shared GL when preferred and a pipeline exists. If shared GL was preferred but
     * no pipeline exists, evidence output fails and plain output falls back. Plain MP4 without
     * overlay goes to the direct recorder. Remaining evidence output uses the GL or bitmap
     * watermark recorder.
     */
    private fun createRecordingSink(
        context: Context,
        file: File,
        spec: WatermarkSpec,
        allowResolutionDowngrade: Boolean,
        outputFormat: RtspWatermarkRecorder.OutputFormat,
        onDurationChangedMs: ((Long) -> Unit)?,
        frameRate: Int,
        renderFrameRate: Int,
        frameRateMode: RecordingFrameRateMode,
        bitRate: Int,
        segmentSizeGb: Double,
        encoderMode: RecordingEncoderMode,
        decodeMode: RecordingDecodeMode,
        preferSharedGlRecording: Boolean,
        sourceFps: Float
    ): ActiveRecordingSink {
        val evidencePipeline = spec.hasVisibleOverlay() || outputFormat != RtspWatermarkRecorder.OutputFormat.MP4
        val sharedGlPipeline = if (preferSharedGlRecording) {
            renderEngine.ensureSharedGlRecordingPipeline("start recording")
        } else {
            renderEngine.sharedGlRecordingPipeline
        }
        // The strategy decides whether recording is driven by source frames and how late frames
        // are handled; frames reach this recorder through the pipeline, not the distributor.
        if (preferSharedGlRecording && sharedGlPipeline != null) {
            val strategy = SharedGlRecordingPolicy.resolve(
                profile = profile,
                codec = streamCodec,
                width = streamWidth,
                height = streamHeight,
                sourceFps = sourceFps,
                requestedSourceFrameDriven = frameRateMode.isSourceFrameDriven
            )
            // The recorded size is the visible size derived from the buffer dimensions, not the
            // raw stream size.
            val visibleSize = VideoVisibleSize.fromBuffer(streamWidth, streamHeight)
            Log.i(
                TAG,
                "[$channelId] recording.shared_gl.strategy source=${streamWidth}x${streamHeight}@$sourceFps " +
                    "record=${visibleSize.width}x${visibleSize.height} profile=${profile.name} format=$outputFormat " +
                    "fps=$frameRate renderFps=$renderFrameRate sourceFrameDriven=${strategy.sourceFrameDriven} " +
                    "dropLateFrames=${strategy.dropLateFrames} maxFramesPerSourceFrame=${strategy.maxFramesPerSourceFrame} " +
                    "reason=single decoder shared GL pipeline"
            )
            val recorder = GlWatermarkSurfaceMp4Recorder(
                context = context,
                file = file,
                pipeline = sharedGlPipeline,
                width = visibleSize.width,
                height = visibleSize.height,
                spec = spec,
                bitRate = bitRate,
                frameRate = frameRate,
                renderFrameRate = renderFrameRate,
                onDurationChangedMs = onDurationChangedMs,
                segmentSizeGb = segmentSizeGb,
                sourceFrameDriven = strategy.sourceFrameDriven,
                outputFormat = outputFormat
            )
            recorder.configureDropLateSourceFrames(strategy.dropLateFrames)
            return SharedGlSurfaceRecordingSink(outputFormat, recorder)
        }
        // When shared GL was wanted but no pipeline exists, evidence output is refused rather than
        // opening a second decoder, while plain MP4 falls back to direct recording.
        if (preferSharedGlRecording) {
            if (evidencePipeline) {
                Log.w(
                    TAG,
                    "[$channelId] recording.decoder.shared_gl_unavailable refuse_second_decoder profile=${profile.name} " +
                        "format=$outputFormat source=${streamWidth}x${streamHeight}@$sourceFps"
                )
                throw IllegalStateException("Shared GL recording pipeline is not ready")
            }
            Log.w(
                TAG,
                "[$channelId] recording.decoder.shared_gl_unavailable fallback_direct_mp4 profile=${profile.name} " +
                    "source=${streamWidth}x${streamHeight}@$sourceFps"
            )
        }
        // The direct recorder is built with the stream's codec and full size; frameRate here has
        // not been capped, because the evidence cap only applies to evidence output.
        if (!evidencePipeline) {
            val directRecorder = Mp4Recorder(
                surfaceManager = surfaceManager,
                frameEpoch = frameEpoch,
                profile = profile,
                outputFile = file,
                codec = streamCodec,
                width = streamWidth,
                height = streamHeight,
                fps = frameRate,
                bitRate = bitRate,
                segmentSizeGb = segmentSizeGb,
                onDurationChangedMs = onDurationChangedMs
            )
            return DirectMp4RecordingSink(directRecorder)
        }
        // Null output size keeps the source size; a downgrade uses the push-resolution cap or the
        // visible size.
        val outputSize = if (allowResolutionDowngrade) {
            recommendedWatermarkOutputSize()
        } else {
            null
        }
        val sourceFrameDriven = frameRateMode.isSourceFrameDriven
        val recorderMode = resolveRecordingDecodeMode(
            requested = decodeMode,
            requiresEvidencePipeline = evidencePipeline,
            outputFormat = outputFormat,
            sourceFps = sourceFps
        )
        // The GL recorder is used unless the profile asks for bitmap watermarks or the system
        // software encoder is requested.
        return if (!profile.bitmapWatermarkFallback && encoderMode != RecordingEncoderMode.SYSTEM_SOFTWARE) {
            GlWatermarkRecordingSink(
                frameEpoch = frameEpoch,
                recorder = RtspWatermarkRecorder(
                    context = context,
                    outputFile = file,
                    codec = streamCodec,
                    srcWidth = streamWidth,
                    srcHeight = streamHeight,
                    spec = spec,
                    bitRate = bitRate,
                    frameRate = frameRate,
                    outputSize = outputSize,
                    outputFormat = outputFormat,
                    recordingMode = recordingModeFor(frameRate),
                    onDurationChangedMs = onDurationChangedMs,
                    encoderMaxFrameRate = renderFrameRate,
                    segmentSizeGb = segmentSizeGb,
                    sourceFrameDriven = sourceFrameDriven,
                    decoderMode = recorderMode
                ),
                decoderRenderMaxFps = recorderDecoderRenderFrameRate(frameRate, renderFrameRate)
            )
        } else {
            SoftwareWatermarkRecordingSink(
                frameEpoch = frameEpoch,
                recorder = RtspSoftwareWatermarkRecorder(
                    context = context,
                    outputFile = file,
                    codec = streamCodec,
                    srcWidth = streamWidth,
                    srcHeight = streamHeight,
                    spec = spec,
                    bitRate = bitRate,
                    frameRate = frameRate,
                    outputSize = outputSize,
                    outputFormat = outputFormat,
                    onDurationChangedMs = onDurationChangedMs,
                    encoderMaxFrameRate = renderFrameRate,
                    segmentSizeGb = segmentSizeGb,
                    sourceFrameDriven = sourceFrameDriven,
                    decoderMode = recorderMode
                ),
                decoderRenderMaxFps = recorderDecoderRenderFrameRate(frameRate, renderFrameRate)
            )
        }
    }

    /**
     * Non-evidence requests pass through unchanged. On evidence output, the primary-decoder
     * protection switches to FFMPEG only when that decoder is available. Any other FFMPEG or
     * HARDWARE_THEN_FFMPEG request becomes HARDWARE.
     */
    private fun resolveRecordingDecodeMode(
        requested: RecordingDecodeMode,
        requiresEvidencePipeline: Boolean,
        outputFormat: RtspWatermarkRecorder.OutputFormat,
        sourceFps: Float
    ): RecordingDecodeMode {
        if (!requiresEvidencePipeline) return requested
        if (shouldProtectPrimaryDecoderFromRecorderHardwareDecoder(sourceFps)) {
            if (FfmpegNativeDecoder.isAvailable()) {
                Log.w(
                    TAG,
                    "[$channelId] recording.decoder.primary_protect requested=$requested -> FFMPEG " +
                        "profile=${profile.name} outputFormat=$outputFormat " +
                        "source=${streamWidth}x${streamHeight}@$sourceFps " +
                        "reason=avoid second RK hardware decoder during evidence recording"
                )
                return RecordingDecodeMode.FFMPEG
            }
            Log.w(
                TAG,
                "[$channelId] recording.decoder.primary_protect ffmpeg_unavailable keep=$requested " +
                    "profile=${profile.name} outputFormat=$outputFormat " +
                    "source=${streamWidth}x${streamHeight}@$sourceFps"
            )
        }
        return when (requested) {
            RecordingDecodeMode.HARDWARE -> RecordingDecodeMode.HARDWARE
            RecordingDecodeMode.FFMPEG,
            RecordingDecodeMode.HARDWARE_THEN_FFMPEG -> {
                Log.w(
                    TAG,
                    "[$channelId] recording.decoder.android_watermark requested=$requested -> HARDWARE " +
                        "profile=${profile.name} outputFormat=$outputFormat size=${streamWidth}x${streamHeight}"
                )
                RecordingDecodeMode.HARDWARE
            }
        }
    }

    /**
     * The 30 fps cap applies only to evidence output that does not use the shared GL path; for
     * example, 60 becomes 30 and is logged.
     */
    private fun resolveEvidenceFrameRate(
        requested: Int,
        requiresEvidencePipeline: Boolean,
        preferSharedGlRecording: Boolean
    ): Int {
        if (!requiresEvidencePipeline || preferSharedGlRecording) return requested
        val capped = requested.coerceAtMost(RECORDING_EVIDENCE_MAX_FRAME_RATE)
        logRecordingFrameRateCap(requested, capped, "encoder")
        return capped
    }

    private fun resolveEvidenceRenderFrameRate(
        requested: Int,
        requiresEvidencePipeline: Boolean,
        preferSharedGlRecording: Boolean
    ): Int {
        // A render rate of 0 or below is passed through without capping.
        if (!requiresEvidencePipeline || requested <= 0 || preferSharedGlRecording) return requested
        val capped = requested.coerceAtMost(RECORDING_EVIDENCE_MAX_FRAME_RATE)
        logRecordingFrameRateCap(requested, capped, "render")
        return capped
    }

    /**
     * Prefers a positive render rate, otherwise the encoder rate, clamped to 1..30: render 0 with
     * encoder 25 gives 25, render 60 gives 30, and both 0 gives 1.
     */
    private fun recorderDecoderRenderFrameRate(frameRate: Int, renderFrameRate: Int): Int {
        return (renderFrameRate.takeIf { it > 0 } ?: frameRate)
            .coerceIn(1, RECORDING_EVIDENCE_MAX_FRAME_RATE)
    }

    /**
     * Clamped to 1..60. Source-adaptive modes at 1920x1080 or more pixels and at least 50 fps are
     * forced to 30; for example 1920x1080 at 59.94 fps in an adaptive mode gives 30.
     */
    private fun resolveRequestedRecordingFrameRate(mode: RecordingFrameRateMode, sourceFps: Float): Int {
        val requested = mode.resolveEncoderFrameRate(sourceFps).coerceIn(1, 60)
        if (!mode.isSourceAdaptive || !shouldUseEasyPlayerHighFpsRecordPolicy(sourceFps)) return requested
        return EASYPLAYER_HIGH_FPS_RECORD_FRAME_RATE
    }

    /**
     * Same as the encoder rate, except that 0 is kept by the 0..60 clamp.
     */
    private fun resolveRequestedRecordingRenderFrameRate(mode: RecordingFrameRateMode, sourceFps: Float): Int {
        val requested = mode.resolveRenderFrameRate(sourceFps).coerceIn(0, 60)
        if (!mode.isSourceAdaptive || !shouldUseEasyPlayerHighFpsRecordPolicy(sourceFps)) return requested
        return EASYPLAYER_HIGH_FPS_RECORD_FRAME_RATE
    }

    /**
     * Counts pixels, so 1080x1920 qualifies as well as 1920x1080.
     */
    private fun shouldUseEasyPlayerHighFpsRecordPolicy(sourceFps: Float): Boolean {
        return streamWidth.toLong() * streamHeight.toLong() >= FULL_HD_PIXELS && sourceFps >= 50f
    }

    private fun logRecordingFrameRateCap(requested: Int, resolved: Int, role: String) {
        if (requested == resolved) return
        Log.i(
            TAG,
            "[$channelId] recording.$role.fps_cap requested=$requested resolved=$resolved " +
                "profile=${profile.name} size=${streamWidth}x$streamHeight"
        )
    }

    /**
     * 50 fps or more at 921,600 pixels or more selects the priority mode: 1280x720 at 50 fps does,
     * 960x540 at 60 fps stays NORMAL.
     */
    private fun recordingModeFor(frameRate: Int): RtspWatermarkRecorder.RecordingMode {
        val pixels = streamWidth.toLong() * streamHeight.toLong()
        return if (frameRate >= 50 && pixels >= 720L * 1_280L) {
            RtspWatermarkRecorder.RecordingMode.RECORD_PRIORITY_1080P60
        } else {
            RtspWatermarkRecorder.RecordingMode.NORMAL
        }
    }

    /**
     * Holds the public startRecording arguments unchanged, so the private overload receives them
     * as one value.
     */
    private data class RecordingRequest(
        val context: Context,
        val file: File,
        val spec: WatermarkSpec,
        val allowResolutionDowngrade: Boolean,
        val outputFormat: RtspWatermarkRecorder.OutputFormat,
        val onDurationChangedMs: ((Long) -> Unit)?,
        val frameRateMode: RecordingFrameRateMode,
        val segmentSizeGb: Double,
        val encoderMode: RecordingEncoderMode,
        val decodeMode: RecordingDecodeMode,
        val onSafetyStopped: ((String) -> Unit)?
    )

    /**
     * The defaults cover recorders that need no shared GL pipeline, do not protect playback load,
     * and are released as soon as stop() returns.
     */
    private interface ActiveRecordingSink : FrameDistributor.FrameSink {
        val description: String
        val protectsPlaybackLoad: Boolean get() = false
        val requiresSharedGlPipeline: Boolean get() = false
        fun start()
        fun stop()
        fun isFullyStopped(): Boolean = true
        fun awaitFullyStopped() {}
        fun pause()
        fun resume()
        fun updateSpec(spec: WatermarkSpec)
        fun rebindSharedGlPipeline(pipeline: GlWatermarkPipeline?, reason: String): Boolean = true
        /**
         * Default forwards to markSourceStalled.
         */
        fun markSourceInterrupted(reason: String) {
            markSourceStalled(reason)
        }
        fun markSourceStalled(reason: String)
        fun markSourceHealthy(reason: String)
    }

    /**
     * Overlay specs are ignored and markSourceHealthy does nothing; a stall is passed on as an
     * interruption.
     */
    private class DirectMp4RecordingSink(
        private val recorder: Mp4Recorder
    ) : ActiveRecordingSink {
        override val description: String = "direct MP4 recorder"
        override fun onFrame(frame: EpochFrame) = recorder.onFrame(frame)
        override fun start() = recorder.start()
        override fun stop() = recorder.stop()
        override fun pause() = recorder.pause()
        override fun resume() = recorder.resume()
        override fun updateSpec(spec: WatermarkSpec) = Unit
        override fun markSourceStalled(reason: String) = recorder.markSourceInterrupted(reason)
        override fun markSourceHealthy(reason: String) = Unit
    }

    /**
     * Frames from a retired epoch are dropped, then the gate limits the rate at which frames are
     * written; protectsPlaybackLoad tells the render-limit policy that this recorder loads
     * playback.
     */
    private class GlWatermarkRecordingSink(
        private val frameEpoch: FrameEpoch,
        private val recorder: RtspWatermarkRecorder,
        decoderRenderMaxFps: Int
    ) : ActiveRecordingSink {
        override val description: String = "GL watermark evidence recorder"
        override val protectsPlaybackLoad: Boolean = true
        private val decoderRenderGate = FrameRenderGate()

        /**
         * The gate limit comes from recorderDecoderRenderFrameRate, so it is always between 1 and
         * 30.
         */
        init {
            decoderRenderGate.setMaxFrameRate(decoderRenderMaxFps)
        }
        override fun onFrame(frame: EpochFrame) {
            if (frameEpoch.isCurrent(frame)) recorder.write(decoderRenderGate.apply(frame.frame))
        }
        override fun start() = recorder.start()
        override fun stop() = recorder.stop()
        override fun pause() = recorder.pause()
        override fun resume() = recorder.resume()
        override fun updateSpec(spec: WatermarkSpec) = recorder.updateSpec(spec)
        override fun markSourceStalled(reason: String) = recorder.markSourceStalled(reason)
        override fun markSourceHealthy(reason: String) = recorder.markSourceHealthy(reason)
    }

    /**
     * Ignores distributor frames because its recorder draws from the shared GL pipeline; it is
     * still registered as a sink so stop and health handling treat it like the others.
     */
    private class SharedGlSurfaceRecordingSink(
        outputFormat: RtspWatermarkRecorder.OutputFormat,
        private val recorder: GlWatermarkSurfaceMp4Recorder
    ) : ActiveRecordingSink {
        override val description: String = "shared GL watermark ${outputFormat.name} recorder"
        override val requiresSharedGlPipeline: Boolean = true
        override fun onFrame(frame: EpochFrame) = Unit
        override fun start() = recorder.start()
        override fun stop() = recorder.stop()
        override fun isFullyStopped(): Boolean = recorder.isFullyStopped()
        override fun awaitFullyStopped() {
            recorder.awaitFullyStopped()
        }
        override fun pause() = recorder.pause()
        override fun resume() = recorder.resume()
        override fun updateSpec(spec: WatermarkSpec) = recorder.updateSpec(spec)
        /**
         * Pause comes before the interruption mark on stall, and reconnection comes before resume
         * on recovery, so the recorder is paused whenever it is marked interrupted.
         */
        override fun markSourceStalled(reason: String) {
            recorder.pause()
            recorder.markSourceInterrupted(reason)
        }

        override fun markSourceHealthy(reason: String) {
            recorder.markSourceReconnected(reason)
            recorder.resume()
        }

        /**
         * A null pipeline or a failed rebind pauses the recorder and marks it interrupted before
         * false is returned, so callers need not do so themselves.
         */
        override fun rebindSharedGlPipeline(pipeline: GlWatermarkPipeline?, reason: String): Boolean {
            if (pipeline == null) {
                recorder.pause()
                recorder.markSourceInterrupted("shared GL pipeline unavailable: $reason")
                return false
            }
            val rebound = recorder.rebindPipeline(pipeline, reason)
            if (!rebound) {
                recorder.pause()
                recorder.markSourceInterrupted("shared GL pipeline rebind failed: $reason")
            }
            return rebound
        }
    }

    /**
     * Same epoch filter and rate gate as the GL sink, writing through the bitmap watermark
     * recorder instead.
     */
    private class SoftwareWatermarkRecordingSink(
        private val frameEpoch: FrameEpoch,
        private val recorder: RtspSoftwareWatermarkRecorder,
        decoderRenderMaxFps: Int
    ) : ActiveRecordingSink {
        override val description: String = "bitmap watermark evidence recorder"
        override val protectsPlaybackLoad: Boolean = true
        private val decoderRenderGate = FrameRenderGate()

        init {
            decoderRenderGate.setMaxFrameRate(decoderRenderMaxFps)
        }
        override fun onFrame(frame: EpochFrame) {
            if (frameEpoch.isCurrent(frame)) recorder.write(decoderRenderGate.apply(frame.frame))
        }
        override fun start() = recorder.start()
        override fun stop() = recorder.stop()
        override fun pause() = recorder.pause()
        override fun resume() = recorder.resume()
        override fun updateSpec(spec: WatermarkSpec) = recorder.updateSpec(spec)
        override fun markSourceStalled(reason: String) = recorder.markSourceStalled(reason)
        override fun markSourceHealthy(reason: String) = recorder.markSourceHealthy(reason)
    }

    companion object {
        private const val TAG = "PlayerEngine"
        /**
         * Input or render rates at or below 0.01 fps count as none.
         */
        private const val LIVE_INPUT_EPSILON = 0.01f
        private const val LIVE_RENDER_EPSILON = 0.01f
        /**
         * Back-pressure handling needs at least 5 fps of input with rendered output at or below
         * 0.1 fps.
         */
        private const val RECORDING_BACK_PRESSURE_MIN_INPUT_FPS = 5f
        private const val RECORDING_BACK_PRESSURE_MAX_RENDERED_FPS = 0.1f
        /**
         * Output gaps shorter than this are absorbed by back-pressure protection without
         * requesting recovery.
         */
        private const val RECORDING_BACK_PRESSURE_MIN_OUTPUT_GAP_MS = 3_000L
        private const val RECORDING_EVIDENCE_MAX_FRAME_RATE = 30
        /**
         * Minimum spacing between external RTSP recoveries; calls inside the window return true
         * without acting.
         */
        private const val EXTERNAL_RTSP_RECOVERY_INTERVAL_MS = 8_000L
        private const val FULL_HD_PIXELS = 1920L * 1080L
        private const val EASYPLAYER_HIGH_FPS_RECORD_FRAME_RATE = 30
    }
}
