/*
 * Routes one channel's decoded frames to a primary preview surface and to extra shared outputs,
 * using one of two topologies. In the direct topology, the decoder renders straight into the
 * primary surface and a bitmap fan-out serves shared targets. In the shared GL topology, the
 * decoder renders into a GL pipeline's input surface, and that pipeline then draws the primary and
 * shared outputs. Every surface is held as a role-tagged lease from SurfaceManager, and
 * sharedTargetConfigs keeps each shared surface's settings so targets can be moved between
 * topologies. Most topology changes go through applyPreviewOutputStrategy, and start must run
 * first because the shared GL policy check requires the started flag.
 */
package com.torbenex.rtsp.render

import android.content.Context
import android.util.Log
import android.view.Surface
import android.view.SurfaceView
import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.DecoderStatus
import com.torbenex.rtsp.GlWatermarkPipeline
import com.torbenex.rtsp.SharedPreviewStatus
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.WatermarkSpec
import com.torbenex.rtsp.core.FrameDistributor
import com.torbenex.rtsp.core.PreviewFrameRatePolicy
import com.torbenex.rtsp.core.SharedGlReusePolicy
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.decoder.SurfaceResumeAction
import com.torbenex.rtsp.decoder.SurfaceResumeRecoveryPolicy
import com.torbenex.rtsp.device.DeviceProfile
import com.torbenex.rtsp.gl.BitmapWatermarkFallback
import com.torbenex.rtsp.gl.GLWatermarkEngine
import java.io.File
import java.util.IdentityHashMap
import kotlin.math.abs

/**
 * A null context leaves the shared GL pipeline, the GL watermark engine and the bitmap fallback
 * all null, so shouldUseSharedGlPreview always returns false and output stays direct.
 */
class RenderEngine(
    context: Context?,
    private val channelId: String,
    private val surfaceManager: SurfaceManager,
    private val frameEpoch: FrameEpoch,
    private val profile: DeviceProfile,
    private val onDecoderStatusChanged: ((DecoderStatus) -> Unit)? = null,
    private val onPrimaryFrameRendered: ((renderedFrames: Long, recoveryEpoch: Long) -> Unit)? = null,
    private val onSharedPreviewStatusChanged: ((SharedPreviewStatus) -> Unit)? = null
) : FrameDistributor.FrameSink {
    private val appContext = context?.applicationContext
    /**
     * The lease provider lambda reads primaryDisplayLease each time it is called, so the fan-out
     * always sees the current primary lease after rebinds or suspension.
     */
    private val sharedPreviewFanOut = SharedPreviewFanOut(
        context = appContext,
        channelId = channelId,
        surfaceManager = surfaceManager,
        sourceLeaseProvider = { primaryDisplayLease },
        profile = profile,
        onStatusChanged = onSharedPreviewStatusChanged
    )
    private val surfaceControlMirrorFanOut = SurfaceControlMirrorFanOut(
        channelId = channelId,
        onStatusChanged = onSharedPreviewStatusChanged
    )
    /**
     * Decoder frame callbacks pass through handlePrimaryRendererFrame, which treats them
     * differently depending on whether shared GL mode is active.
     */
    private val primaryRenderer = PreviewRenderer(
        name = "primary",
        channelId = channelId,
        surfaceManager = surfaceManager,
        frameEpoch = frameEpoch,
        profile = profile,
        onStatusChanged = onDecoderStatusChanged,
        onFrameRendered = { renderedFrames, recoveryEpoch ->
            handlePrimaryRendererFrame(renderedFrames, recoveryEpoch)
        }
    )
    private val sharedGlPreview = if (appContext != null) {
        // In shared GL mode, the frames the pipeline draws to the primary output are the ones
        // forwarded to onPrimaryFrameRendered, through handleSharedGlPrimaryFrame.
        SharedGlPreviewPipeline(
            context = appContext,
            channelId = channelId,
            onPrimaryFrameRendered = { renderedFrames, recoveryEpoch ->
                handleSharedGlPrimaryFrame(renderedFrames, recoveryEpoch)
            },
            onStatusChanged = onSharedPreviewStatusChanged
        )
    } else {
        null
    }
    private val glWatermark = if (appContext != null) {
        GLWatermarkEngine(
            context = appContext,
            profile = profile,
            frameEpoch = frameEpoch,
            channelId = channelId
        )
    } else {
        null
    }
    private val bitmapFallback = if (appContext != null) BitmapWatermarkFallback(appContext) else null

    /**
     * Null while the primary surface is suspended or its bind failed; enableSharedGlPreview gives
     * up and returns false in that case.
     */
    @Volatile
    private var primaryDisplayLease: SurfaceLease? = null

    /**
     * Lease on the pipeline's input surface that the decoder renders into; it is set only after a
     * successful shared GL setup and cleared whenever shared GL is torn down.
     */
    @Volatile
    private var sharedGlInputLease: SurfaceLease? = null

    /**
     * Keyed by Surface identity rather than equals. An entry is added before a shared target is
     * attached and removed on rejection, removal or stop, and both migrate functions read it to
     * re-add targets with their original frame rate and watermark flag.
     */
    private val sharedTargetConfigs = IdentityHashMap<Surface, SharedTargetConfig>()
    @Volatile
    private var started = false

    @Volatile
    private var codec: VideoCodec = VideoCodec.H264

    /**
     * 1920x1080 is used until updateFormat supplies the stream size; fps stays 0 (unknown) until a
     * positive rate arrives.
     */
    @Volatile
    private var width = 1920

    @Volatile
    private var height = 1080

    @Volatile
    private var fps = 0f

    @Volatile
    private var decoderMode = DecoderMode.AUTO

    /**
     * Becomes true only once the decoder is bound to the GL input surface. It selects the path
     * used by health updates, frame callbacks, shared target attachment and the overlay refresh
     * interval.
     */
    @Volatile
    private var sharedGlModeActive = false

    @Volatile
    private var primaryOutputSuspended = false

    @Volatile
    private var watermarkSpec = WatermarkSpec.NONE

    /**
     * The caller's raw limit; in direct mode it is handed to the renderer unchanged, while shared
     * GL mode passes it through PreviewFrameRatePolicy first.
     */
    private var primaryRenderLimitFps = 0

    /**
     * Cleared by whichever comes first: updateFormat, the first onFrame after start, or stop.
     */
    @Volatile
    private var deferSharedGlUntilFormatUpdate = false

    /**
     * started is set first because shouldUseSharedGlPreview returns false until it is true.
     * Deferral happens only when the caller asks for it and the policy would pick shared GL with
     * the current, possibly default, format; in that case nothing is bound to the decoder until
     * stream info or the first frame arrives.
     */
    fun start(deferInitialSharedGlUntilFormatUpdate: Boolean = false) {
        started = true
        glWatermark?.start(width, height, watermarkSpec)
        sharedPreviewFanOut.start()
        deferSharedGlUntilFormatUpdate = deferInitialSharedGlUntilFormatUpdate && shouldUseSharedGlPreview()
        if (deferSharedGlUntilFormatUpdate) {
            sharedPreviewFanOut.publishStatus("Preview waiting stream info")
            Log.i(
                TAG,
                "[$channelId] shared_gl.preview_deferred size=${width}x${height} fps=$fps reason=waiting stream info"
            )
            return
        }
        applyPreviewOutputStrategy("render engine start")
    }

    /**
     * The decoder stops before the GL pipeline and the fan-outs. The shared, GL input and overlay
     * roles are released, but primaryDisplayLease and its role are kept, so a later start can bind
     * straight to the existing primary surface.
     */
    fun stop() {
        primaryRenderer.stop("render engine stop")
        sharedGlPreview?.stop("render engine stop")
        sharedPreviewFanOut.stop()
        surfaceControlMirrorFanOut.detachAll("render engine stop")
        glWatermark?.stop()
        sharedGlModeActive = false
        started = false
        deferSharedGlUntilFormatUpdate = false
        sharedGlInputLease = null
        surfaceManager.releaseRole(SurfaceRole.SHARED_PREVIEW, "render engine stop")
        sharedTargetConfigs.clear()
        surfaceManager.releaseRole(SurfaceRole.GL_INPUT, "render engine stop")
        surfaceManager.releaseRole(SurfaceRole.OVERLAY, "render engine stop")
    }

    /**
     * A null surface suspends output and always returns true while the decoder is kept. Otherwise
     * the result is whether the surface was leased and, after start, whether the chosen strategy
     * bound it.
     */
    fun bindPrimarySurface(surface: Surface?): Boolean {
        if (surface == null) {
            primaryOutputSuspended = true
            setPrimaryOutputHealthy(false, "primary surface suspended")
            // In shared GL mode, only the pipeline's primary output is removed and the decoder
            // keeps feeding the GL input; in direct mode, the renderer suspends its output.
            if (sharedGlModeActive) {
                sharedGlPreview?.removePrimaryOutput("primary surface suspended")
            } else {
                primaryRenderer.suspendOutput("primary surface suspended")
            }
            primaryDisplayLease = null
            surfaceManager.releaseRole(SurfaceRole.PRIMARY_PREVIEW, "primary surface suspended")
            sharedPreviewFanOut.publishStatus("Primary surface suspended")
            Log.i(TAG, "[$channelId] preview.output_suspended preserveDecoder=true")
            return true
        }
        val wasSuspended = primaryOutputSuspended
        primaryDisplayLease = surfaceManager.bind(
            surface = surface,
            role = SurfaceRole.PRIMARY_PREVIEW,
            owner = "primary-preview",
            replaceRole = true
        )
        primaryOutputSuspended = primaryDisplayLease == null
        // The frame epoch advances only when a live surface is swapped; resuming from suspension
        // keeps the current epoch.
        if (!wasSuspended) {
            frameEpoch.advance("primary surface changed")
        }
        // Health is reset, so shared outputs do not treat frames as trusted until the renderer
        // reports a frame on the new surface.
        setPrimaryOutputHealthy(false, "primary surface changed")
        if (!started) {
            sharedPreviewFanOut.publishStatus("Primary surface ${if (primaryDisplayLease == null) "unbound" else "bound"}")
            return primaryDisplayLease != null
        }
        if (deferSharedGlUntilFormatUpdate) {
            sharedPreviewFanOut.publishStatus("Preview waiting stream info")
            return primaryDisplayLease != null
        }
        val strategyApplied = applyPreviewOutputStrategy("primary surface changed")
        sharedPreviewFanOut.publishStatus("Primary surface ${if (strategyApplied) "bound" else "unbound"}")
        return strategyApplied
    }

    /**
     * If the bind yields no lease, the watermark engine receives null for its overlay surface and
     * the method returns false.
     */
    fun bindOverlaySurface(surface: Surface?): Boolean {
        val lease = surfaceManager.bind(surface, SurfaceRole.OVERLAY, "watermark-overlay", replaceRole = true)
        glWatermark?.setOverlaySurface(lease?.surface)
        return lease != null
    }

    /**
     * replaceRole is false, so several shared surfaces can hold SHARED_PREVIEW leases at once. The
     * config is stored before attaching so later migrations can see it, and it is rolled back
     * together with the lease if the target is rejected.
     */
    fun addSharedSurface(surface: Surface, frameRate: Int, withWatermark: Boolean): Boolean {
        val lease = surfaceManager.bind(
            surface = surface,
            role = SurfaceRole.SHARED_PREVIEW,
            owner = if (sharedGlModeActive) "shared-preview-gl" else "shared-preview-bitmap",
            replaceRole = false
        ) ?: return false
        sharedTargetConfigs[surface] = SharedTargetConfig(frameRate = frameRate, withWatermark = withWatermark)
        val attached = if (sharedGlModeActive) {
            // The == true comparison counts a missing pipeline as a rejection.
            sharedGlPreview?.addSharedOutput(
                surface = lease.surface,
                frameRate = frameRate,
                withWatermark = withWatermark
            ) == true
        } else {
            sharedPreviewFanOut.addTarget(lease, frameRate, withWatermark)
        }
        if (attached) {
            publishSharedAttachStatus()
        } else {
            sharedTargetConfigs.remove(surface)
            surfaceManager.release(lease, "shared bitmap target rejected")
            sharedPreviewFanOut.publishStatus("Shared bitmap preview rejected", surfaceValid = surface.isValid)
        }
        return attached
    }

    fun addMirroredSurface(sourceView: SurfaceView, targetView: SurfaceView): Boolean =
        surfaceControlMirrorFanOut.attach(sourceView, targetView)

    fun removeMirroredSurface(targetView: SurfaceView) {
        surfaceControlMirrorFanOut.detach(targetView)
    }

    /**
     * The surface is removed from both the bitmap fan-out and the GL pipeline whatever the current
     * mode, and a detached status is published even when no lease matched.
     */
    fun removeSharedSurface(surface: Surface) {
        val leases = surfaceManager.leases(SurfaceRole.SHARED_PREVIEW)
        val old = leases.firstOrNull { it.surface === surface }
        if (old != null) {
            sharedPreviewFanOut.removeTarget(old)
            sharedGlPreview?.removeOutput(surface)
            sharedTargetConfigs.remove(surface)
            surfaceManager.release(old, "shared surface detached")
        }
        sharedPreviewFanOut.publishStatus("Shared bitmap preview detached")
    }

    /**
     * sharedTargetConfigs is included because, in shared GL mode, shared targets live in the
     * pipeline rather than in the bitmap fan-out.
     */
    fun hasSharedPreviewOutput(): Boolean =
        sharedPreviewFanOut.hasTargets() || sharedTargetConfigs.isNotEmpty() || surfaceControlMirrorFanOut.hasTargets()

    /**
     * Each dimension is clamped to at least 16 (a 0x0 report becomes 16x16), and a non-positive
     * fps keeps the previous rate. A size change while shared GL is active tears down the decoder,
     * the input lease and the pipeline, then moves shared targets to the bitmap fan-out before the
     * strategy is re-run at the new size.
     */
    fun updateFormat(codec: VideoCodec, width: Int, height: Int, fps: Float) {
        val oldWidth = this.width
        val oldHeight = this.height
        val oldSharedGlModeActive = sharedGlModeActive
        this.codec = codec
        this.width = width.coerceAtLeast(16)
        this.height = height.coerceAtLeast(16)
        if (fps > 0f) this.fps = fps
        if (oldSharedGlModeActive && (oldWidth != this.width || oldHeight != this.height)) {
            // The decoder is stopped before its input lease is released, so it never renders into
            // a surface that has already been released.
            primaryRenderer.stop("shared GL input size changed")
            surfaceManager.release(sharedGlInputLease, "shared GL input size changed")
            sharedGlInputLease = null
            sharedGlPreview?.stop("shared GL input size changed")
            sharedGlModeActive = false
            migrateSharedTargetsToBitmapFanOut()
        }
        primaryRenderer.updateFormat(codec, this.width, this.height, this.fps)
        // Health is cleared on every format change, including during deferral, so only frames in
        // the new format count as trusted.
        setPrimaryOutputHealthy(false, "format changed")
        sharedPreviewFanOut.updateFormat(this.width, this.height, this.fps)
        surfaceControlMirrorFanOut.updateFormat(this.width, this.height)
        glWatermark?.resize(this.width, this.height)
        if (started) {
            // A deferred start is resolved here, and the log reason records that the stream info
            // arrived after start.
            val reason = if (deferSharedGlUntilFormatUpdate) {
                deferSharedGlUntilFormatUpdate = false
                "format changed after deferred start"
            } else {
                "format changed"
            }
            applyPreviewOutputStrategy(reason)
        }
    }

    /**
     * Non-finite or non-positive measurements are ignored, as are changes under the epsilon: 29.97
     * against 29.975 differs by 0.005 and is skipped. The topology is re-applied only when the new
     * fps flips the policy's choice compared with the mode actually active; otherwise the
     * renderers just receive the new rate.
     */
    fun updateMeasuredSourceFrameRate(measuredFps: Float, reason: String) {
        if (!measuredFps.isFinite() || measuredFps <= 0f) return
        if (abs(fps - measuredFps) < FRAME_RATE_CHANGE_EPSILON) return
        val previousFps = fps
        val oldSharedGlModeActive = sharedGlModeActive
        fps = measuredFps
        primaryRenderer.updateFormat(codec, width, height, fps)
        sharedPreviewFanOut.updateFormat(width, height, fps)
        val newSharedGlModeActive = shouldUseSharedGlPreview()
        Log.i(
            TAG,
            "[$channelId] source_fps.measured previous=$previousFps resolved=$fps " +
                "sharedGlBefore=$oldSharedGlModeActive sharedGlAfter=$newSharedGlModeActive reason=$reason"
        )
        if (started && oldSharedGlModeActive != newSharedGlModeActive) {
            setPrimaryOutputHealthy(false, "measured source fps changed preview topology")
            applyPreviewOutputStrategy("measured source fps: $reason")
        }
    }

    /**
     * The mode is also a policy input, but it only affects the topology the next time
     * applyPreviewOutputStrategy runs.
     */
    fun setDecoderMode(mode: DecoderMode) {
        decoderMode = mode
        primaryRenderer.setMode(mode)
    }

    fun setPrimaryRenderFrameRateLimit(maxFrameRate: Int) {
        primaryRenderLimitFps = maxFrameRate
        // In shared GL mode, the decoder and the pipeline's primary output both receive the
        // policy-resolved rate; in direct mode, the raw limit is used.
        val primaryFrameRate = resolvePrimaryDecoderFrameRate()
        primaryRenderer.setMaxRenderedFrameRate(primaryFrameRate)
        sharedGlPreview?.setPrimaryFrameRate(primaryFrameRate)
    }

    /**
     * The spec goes to both the bitmap fan-out and the GL pipeline so whichever is active draws
     * it. The overlay watermark is handled by either the bitmap fallback or the GL engine,
     * depending on the profile flag, and the stored spec is reused by start and capture.
     */
    fun setWatermarkSpec(spec: WatermarkSpec) {
        watermarkSpec = spec
        sharedPreviewFanOut.updateWatermarkSpec(spec)
        sharedGlPreview?.updateWatermarkSpec(spec)
        if (profile.bitmapWatermarkFallback) {
            bitmapFallback?.update(width, height, spec)
        } else {
            glWatermark?.updateSpec(spec)
        }
    }

    override fun onFrame(frame: EpochFrame) {
        // If no format update arrived before the first frame, the deferred strategy is applied
        // now, before this frame reaches the renderer.
        if (deferSharedGlUntilFormatUpdate && started) {
            deferSharedGlUntilFormatUpdate = false
            applyPreviewOutputStrategy("first frame before stream info")
        }
        primaryRenderer.onFrame(frame)
        // In shared GL mode, overlay ticks are throttled to one per 1000 ms; in direct mode, a 0
        // ms minimum interval is passed.
        val glIntervalMs = if (sharedGlModeActive) SHARED_GL_OVERLAY_REFRESH_MS else 0L
        glWatermark?.tickNonBlocking(minIntervalMs = glIntervalMs)
    }

    /**
     * A direct decoder restart happens only when the policy asks for it and the primary lease is
     * valid and not suspended. It returns true without waiting for a frame; every other case
     * re-runs the full output strategy.
     */
    fun level1SurfaceRebind(): Boolean {
        val action = SurfaceResumeRecoveryPolicy.resolveStalledOutput(
            sharedGlActive = sharedGlModeActive
        )
        if (action == SurfaceResumeAction.RESTART_PREVIEW_DECODER &&
            primaryDisplayLease?.isValid == true && !primaryOutputSuspended
        ) {
            setPrimaryOutputHealthy(false, "level1 direct preview restart")
            primaryRenderer.restart("level1 direct preview surface recovery")
            Log.w(TAG, "[$channelId] preview.level1 direct_decoder_restart=true")
            return true
        }
        return applyPreviewOutputStrategy("level1 surface rebind")
    }

    fun level2DecoderFlush(reason: String) {
        // Health is cleared first, so frames are not trusted again until the renderer reports one
        // after the flush.
        setPrimaryOutputHealthy(false, "decoder flush: $reason")
        primaryRenderer.flush(reason)
    }

    fun level3DecoderRestart(reason: String) {
        setPrimaryOutputHealthy(false, "decoder restart: $reason")
        primaryRenderer.restart(reason)
    }

    /**
     * This returns false unless a valid primary lease exists and shared GL is both active and
     * still chosen by the policy. The mode flag is cleared before the pipeline stops, so the
     * strategy re-run takes the enable path and rebuilds the input surface from scratch.
     */
    fun restartSharedGlPreviewPipeline(reason: String): Boolean {
        val primarySurface = primaryDisplayLease?.takeIf { it.isValid } ?: return false
        if (!sharedGlModeActive || !shouldUseSharedGlPreview()) return false
        Log.w(TAG, "[$channelId] shared_gl.restart reason=$reason")
        setPrimaryOutputHealthy(false, "shared GL restart: $reason")
        // Stop the decoder before tearing down the pipeline so it no longer feeds the shared GL input surface.
        primaryRenderer.stop("shared GL restart: $reason")
        surfaceManager.release(sharedGlInputLease, "shared GL restart: $reason")
        sharedGlInputLease = null
        sharedGlModeActive = false
        sharedGlPreview?.stop("shared GL restart: $reason")
        // Re-run the full preview strategy so the decoder is bound to the restarted pipeline's input surface.
        return applyPreviewOutputStrategy("shared GL restart: $reason")
    }

    /**
     * Only the pipeline's primary output is reattached, at the policy-resolved rate without
     * watermark, the same settings enableSharedGlPreview uses; the decoder and the GL input are
     * left alone.
     */
    fun reattachSharedGlPrimaryOutput(reason: String): Boolean {
        val primarySurface = primaryDisplayLease?.takeIf { it.isValid } ?: return false
        if (!sharedGlModeActive || !shouldUseSharedGlPreview()) return false
        val pipeline = sharedGlPreview ?: return false
        val primaryFrameRate = resolveSharedGlPrimaryFrameRate()
        setPrimaryOutputHealthy(false, "primary output reattach: $reason")
        val attached = pipeline.reattachPrimaryOutput(
            surface = primarySurface.surface,
            frameRate = primaryFrameRate,
            withWatermark = false,
            reason = reason
        )
        Log.w(TAG, "[$channelId] shared_gl.primary_reattach result=$attached fps=$primaryFrameRate reason=$reason")
        return attached
    }

    /**
     * Routes health to whichever component owns primary output in the current mode: the GL
     * pipeline's trust flag or the bitmap fan-out.
     */
    fun setPrimaryOutputHealthy(healthy: Boolean, reason: String) {
        if (sharedGlModeActive) {
            sharedGlPreview?.setPrimaryTrusted(healthy, reason)
        } else {
            sharedPreviewFanOut.setPrimaryOutputHealthy(healthy, reason)
        }
    }

    /**
     * The bitmap fallback is used when the profile flag is set and it exists; otherwise the GL
     * engine captures. Null messages become empty strings, and a missing GL engine reports failure
     * straight away.
     */
    fun captureWatermarkScreenshot(outputFile: File, onResult: (Boolean, String) -> Unit) {
        if (profile.bitmapWatermarkFallback && bitmapFallback != null) {
            bitmapFallback.capture(width, height, watermarkSpec, outputFile) { ok, message -> onResult(ok, message.orEmpty()) }
            return
        }
        glWatermark?.capture(outputFile) { ok, message -> onResult(ok, message.orEmpty()) }
            ?: onResult(false, "Watermark engine is not available")
    }

    val surfaceValid: Boolean
        get() = primaryDisplayLease?.isValid == true

    val previewOutputSuspended: Boolean
        get() = primaryOutputSuspended

    val glOverloaded: Boolean
        get() = glWatermark?.isOverloaded == true

    val outputWarmingUp: Boolean
        get() = primaryRenderer.outputWarmingUp

    /**
     * In shared GL mode, the pipeline rather than decoder status decides primary output health, so
     * this is false.
     */
    val primaryOutputDrivenByDecoderStatus: Boolean
        get() = !sharedGlModeActive

    /**
     * Exposes the pipeline only while shared GL is active, even if a pipeline object exists.
     */
    val sharedGlRecordingPipeline: GlWatermarkPipeline?
        get() = if (sharedGlModeActive) sharedGlPreview?.currentPipeline() else null

    /**
     * Returns the active pipeline if there is one, and otherwise tries to switch to shared GL. A
     * strategy that succeeds through the direct-bind fallback still returns null here, because
     * shared GL mode never became active.
     */
    fun ensureSharedGlRecordingPipeline(reason: String): GlWatermarkPipeline? {
        sharedGlRecordingPipeline?.let { return it }
        if (!shouldUseSharedGlPreview()) {
            Log.w(TAG, "[$channelId] shared_gl.recording_not_supported reason=$reason")
            return null
        }
        if (!applyPreviewOutputStrategy("ensure shared GL recording: $reason")) {
            Log.w(TAG, "[$channelId] shared_gl.recording_prepare_failed reason=$reason")
            return null
        }
        return sharedGlRecordingPipeline
    }

    /**
     * Picks the topology from the current state and delegates to the enable or disable path,
     * returning whether the primary output ended up bound.
     */
    private fun applyPreviewOutputStrategy(reason: String): Boolean {
        val shouldUseGl = shouldUseSharedGlPreview()
        Log.i(
            TAG,
            "[$channelId] shared_gl.preview_policy enabled=$shouldUseGl " +
                "started=$started appContext=${appContext != null} profile=${profile.name} " +
                "codec=$codec size=${width}x$height fps=$fps reason=$reason"
        )
        return if (shouldUseGl) {
            enableSharedGlPreview(reason)
        } else {
            disableSharedGlPreview(reason)
        }
    }

    /**
     * Without a primary lease, it returns false. Without a pipeline, or when the pipeline fails to
     * start, gives no input surface or its input cannot be leased, it falls back to binding the
     * decoder directly. The mode flag is set only after the decoder is bound to the GL input.
     */
    private fun enableSharedGlPreview(reason: String): Boolean {
        val primarySurface = primaryDisplayLease
        // Any stale primary output in the pipeline is removed even though shared GL cannot
        // proceed.
        if (primarySurface == null) {
            sharedGlPreview?.removePrimaryOutput("primary surface unavailable: $reason")
            Log.w(TAG, "[$channelId] shared_gl.primary_unavailable reason=$reason")
            return false
        }
        val pipeline = sharedGlPreview ?: run {
            Log.w(TAG, "[$channelId] shared_gl.unavailable reason=$reason")
            return bindDecoderDirectly(reason)
        }
        val inputSurface = runCatching {
            pipeline.ensureStarted(width, height, watermarkSpec, reason)
        }.getOrElse { error ->
            Log.w(TAG, "[$channelId] shared_gl.start_failed reason=$reason", error)
            return bindDecoderDirectly("shared GL unavailable: $reason")
        }
        if (inputSurface == null) {
            return bindDecoderDirectly("shared GL input unavailable: $reason")
        }
        val inputLease = bindSharedGlInputSurface(inputSurface, reason)
        if (inputLease == null) {
            pipeline.stop("shared GL input bind failed: $reason")
            return bindDecoderDirectly("shared GL input bind failed: $reason")
        }
        // If the decoder cannot bind to the GL input, the decoder, input lease and pipeline are
        // all unwound before falling back to direct output.
        if (!primaryRenderer.bindSurface(inputLease, codec, width, height, fps, decoderMode)) {
            primaryRenderer.stop("shared GL decoder bind failed")
            surfaceManager.release(inputLease, "shared GL decoder bind failed")
            sharedGlModeActive = false
            sharedGlInputLease = null
            pipeline.stop("shared GL decoder bind failed: $reason")
            return bindDecoderDirectly("shared GL decoder bind failed: $reason")
        }
        sharedGlInputLease = inputLease
        sharedGlModeActive = true
        // The decoder is capped at the same rate as the pipeline's primary output.
        val primaryFrameRate = resolveSharedGlPrimaryFrameRate()
        primaryRenderer.setMaxRenderedFrameRate(primaryFrameRate)
        if (!pipeline.setPrimaryOutput(
                surface = primarySurface.surface,
                frameRate = primaryFrameRate,
                withWatermark = false
            )
        ) {
            Log.w(TAG, "[$channelId] shared_gl.primary_attach_failed reason=$reason")
            // When attaching the primary output fails, the mode stays active and the flag's value,
            // true here, is returned without migrating shared targets.
            return sharedGlModeActive
        }
        migrateSharedTargetsToSharedGl()
        Log.i(
            TAG,
            "[$channelId] shared_gl.enabled size=${width}x$height fps=$fps " +
                "primaryFps=$primaryFrameRate reason=$reason"
        )
        return true
    }

    private fun disableSharedGlPreview(reason: String): Boolean {
        // When shared GL is not active, this only rebinds the decoder to the primary lease.
        if (!sharedGlModeActive) return bindDecoderDirectly(reason)
        primaryDisplayLease?.surface?.let { surface ->
            sharedGlPreview?.removeOutput(surface)
        }
        sharedTargetConfigs.keys.toList().forEach { surface ->
            sharedGlPreview?.removeOutput(surface)
        }
        // The flag is cleared before rebinding, so health updates triggered by the rebind go to
        // the bitmap fan-out. The decoder is moved to the primary surface before the pipeline
        // stops and its input lease is released.
        sharedGlModeActive = false
        val rebound = bindDecoderDirectly(reason)
        sharedGlPreview?.stop("disable: $reason")
        surfaceManager.release(sharedGlInputLease, "disable shared GL: $reason")
        sharedGlInputLease = null
        migrateSharedTargetsToBitmapFanOut()
        Log.i(TAG, "[$channelId] shared_gl.disabled reason=$reason rebound=$rebound")
        return rebound
    }

    private fun bindDecoderDirectly(reason: String): Boolean {
        val surface = primaryDisplayLease
        // The lease may be null, for example while the primary surface is suspended; the result is
        // whatever the renderer's bind returns.
        val rebound = primaryRenderer.bindSurface(surface, codec, width, height, fps, decoderMode)
        if (rebound) {
            Log.i(TAG, "[$channelId] preview.direct_bound reason=$reason")
        }
        return rebound
    }

    private fun bindSharedGlInputSurface(surface: Surface, reason: String): SurfaceLease? {
        val old = sharedGlInputLease
        // The existing lease is reused only if it holds the same Surface instance and
        // SurfaceManager still validates it.
        if (old?.surface === surface && surfaceManager.validate(old)) return old
        val bound = surfaceManager.bind(surface, SurfaceRole.GL_INPUT, "shared-gl-input", replaceRole = true)
        sharedGlInputLease = bound
        // reused is true only when the bind returned the very lease object that was held before.
        Log.i(TAG, "[$channelId] shared_gl.input_bound reused=${bound === old} reason=$reason")
        return bound
    }

    /**
     * Resolves the rate from the caller's limit together with the source size and fps.
     */
    private fun resolveSharedGlPrimaryFrameRate(): Int =
        PreviewFrameRatePolicy.resolveSharedGlPrimaryOutputFrameRate(
            requestedLimit = primaryRenderLimitFps,
            sourceWidth = width,
            sourceHeight = height,
            sourceFps = fps
        )

    private fun resolvePrimaryDecoderFrameRate(): Int =
        if (sharedGlModeActive) {
            resolveSharedGlPrimaryFrameRate()
        } else {
            primaryRenderLimitFps
        }

    /**
     * Each shared lease leaves the bitmap fan-out; only leases with a stored config are added to
     * the pipeline.
     */
    private fun migrateSharedTargetsToSharedGl() {
        val pipeline = sharedGlPreview ?: return
        surfaceManager.leases(SurfaceRole.SHARED_PREVIEW).forEach { lease ->
            sharedPreviewFanOut.removeTarget(lease)
            sharedTargetConfigs[lease.surface]?.let { config ->
                pipeline.addSharedOutput(
                    surface = lease.surface,
                    frameRate = config.frameRate,
                    withWatermark = config.withWatermark
                )
            }
        }
    }

    /**
     * Re-adds every shared lease that has a stored config to the bitmap fan-out. Callers stop or
     * clear the GL pipeline's outputs before calling this.
     */
    private fun migrateSharedTargetsToBitmapFanOut() {
        surfaceManager.leases(SurfaceRole.SHARED_PREVIEW).forEach { lease ->
            sharedTargetConfigs[lease.surface]?.let { config ->
                sharedPreviewFanOut.addTarget(lease, config.frameRate, config.withWatermark)
            }
        }
    }

    /**
     * In shared GL mode, the status is built here with zeroed frame counters and surfaceValid set
     * to true; the bitmap fan-out reports its own status.
     */
    private fun publishSharedAttachStatus() {
        if (sharedGlModeActive) {
            onSharedPreviewStatusChanged?.invoke(
                SharedPreviewStatus(
                    active = true,
                    renderedFrames = 0L,
                    lastRenderedAtMs = 0L,
                    surfaceValid = true,
                    width = width,
                    height = height,
                    message = "Shared GL preview attached",
                    false
                )
            )
        } else {
            sharedPreviewFanOut.publishStatus("Shared bitmap preview attached")
        }
    }

    /**
     * In direct mode, each decoder frame marks the primary healthy, notifies both fan-outs and the
     * listener. In shared GL mode, it only marks decoder output as trusted in the pipeline, and
     * the listener is notified from the pipeline's own callback instead.
     */
    private fun handlePrimaryRendererFrame(renderedFrames: Long, recoveryEpoch: Long) {
        if (sharedGlModeActive) {
            sharedGlPreview?.markTrustedDecoderOutput(renderedFrames, recoveryEpoch)
        } else {
            setPrimaryOutputHealthy(true, "primary trusted frame")
            sharedPreviewFanOut.onPrimaryTrustedFrameRendered()
            surfaceControlMirrorFanOut.onPrimaryTrustedFrameRendered()
            onPrimaryFrameRendered?.invoke(renderedFrames, recoveryEpoch)
        }
    }

    private fun handleSharedGlPrimaryFrame(renderedFrames: Long, recoveryEpoch: Long) {
        surfaceControlMirrorFanOut.onPrimaryTrustedFrameRendered()
        onPrimaryFrameRendered?.invoke(renderedFrames, recoveryEpoch)
    }

    /**
     * Always false before start or without an application context; otherwise SharedGlReusePolicy
     * decides from the profile, codec, size, fps and decoder mode.
     */
    private fun shouldUseSharedGlPreview(): Boolean =
        started && appContext != null &&
            SharedGlReusePolicy.shouldUseSharedPreview(
                profile = profile,
                codec = codec,
                width = width,
                height = height,
                fps = fps,
                decoderMode = decoderMode
            )

    /**
     * The per-surface settings needed to re-add a shared target after a topology switch.
     */
    private data class SharedTargetConfig(
        val frameRate: Int,
        val withWatermark: Boolean
    )

    private companion object {
        const val TAG = "RenderEngine"
        // The smallest change in measured fps that updates the stored rate.
        const val FRAME_RATE_CHANGE_EPSILON = 0.01f
        // The minimum overlay tick interval while shared GL mode is active.
        const val SHARED_GL_OVERLAY_REFRESH_MS = 1_000L
    }
}
