/*
 * Wraps a GlWatermarkPipeline that takes video on one input surface and draws it to a "primary"
 * output surface and to extra shared outputs, each with its own frame-rate cap and optional
 * watermark. ensureStarted creates the pipeline or reuses it when the size is unchanged, and the
 * output methods return false until it exists. The primary's trusted flag is cleared on surface
 * swaps, restarts and decoder epoch changes. It is set again only when the primary renders a frame
 * after markTrustedDecoderOutput has stored a positive decoded frame count. State changes are
 * reported through onStatusChanged as SharedPreviewStatus snapshots.
 */
package com.torbenex.rtsp.render

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.Surface

import com.torbenex.rtsp.GlWatermarkPipeline
import com.torbenex.rtsp.SharedPreviewStatus
import com.torbenex.rtsp.VideoVisibleSize
import com.torbenex.rtsp.WatermarkBitmapFactory
import com.torbenex.rtsp.WatermarkSpec

/**
 * onPrimaryFrameRendered receives the primary frame count since its last reset and the current
 * decoder recovery epoch.
 */
class SharedGlPreviewPipeline(
    private val context: Context,
    private val channelId: String,
    private val onPrimaryFrameRendered: (Long, Long) -> Unit,
    private val onStatusChanged: ((SharedPreviewStatus) -> Unit)? = null
) {
    private companion object {
        const val TAG = "SharedGlPreview"
        const val MAX_PRIMARY_FPS = 60
        const val MAX_SHARED_FPS = 25
        /**
         * Pause taken in reattachPrimaryOutput between removing the old primary surface and adding
         * the new one.
         */
        const val PRIMARY_REATTACH_SETTLE_MS = 32L
    }

    private var pipeline: GlWatermarkPipeline? = null
    private var inputWidth = 0
    private var inputHeight = 0
    private var visibleWidth = 0
    private var visibleHeight = 0
    private var primarySurface: Surface? = null
    private var primaryFrameRate = 0
    private var primaryWithWatermark = true
    private var primaryTrusted = false
    private var primaryRenderedFrames = 0L
    private var primaryLastRenderedAtMs = 0L
    /**
     * Set by markTrustedDecoderOutput; while this is zero, primary render callbacks are ignored.
     */
    private var lastDecodedRenderedFrames = 0L
    private var decodedRecoveryEpoch = 0L
    private var watermarkSpec = WatermarkSpec.NONE

    val active: Boolean
        get() = pipeline != null

    val inputSurface: Surface?
        get() = pipeline?.inputSurface

    /**
     * Requires both earned trust and a primary surface that is still valid, so a destroyed surface
     * reads as unhealthy even while trusted.
     */
    val primaryOutputHealthy: Boolean
        get() = primaryTrusted && primarySurface?.isValid == true

    // Returns the running pipeline only while its input surface is still valid.
    fun currentPipeline(): GlWatermarkPipeline? {
        val currentPipeline = pipeline ?: return null
        val input = currentPipeline.inputSurface
        return if (input != null && input.isValid) currentPipeline else null
    }

    fun ensureStarted(
        width: Int,
        height: Int,
        spec: WatermarkSpec,
        reason: String
    ): Surface? {
        // Sizes are clamped to at least 16, so a width of 0 or 8 becomes 16.
        val safeWidth = width.coerceAtLeast(16)
        val safeHeight = height.coerceAtLeast(16)
        val visibleSize = VideoVisibleSize.fromBuffer(safeWidth, safeHeight)
        val current = pipeline
        // The pipeline is reused only when both buffer and visible sizes match. In that case only
        // the watermark is refreshed, and the producer keeps the same input surface.
        if (current != null &&
            inputWidth == safeWidth &&
            inputHeight == safeHeight &&
            visibleWidth == visibleSize.width &&
            visibleHeight == visibleSize.height
        ) {
            updateWatermarkSpec(spec)
            return current.inputSurface
        }
        // A size change releases the old pipeline and clears the primary, so the caller must
        // attach its outputs again and switch the producer to the returned surface.
        stop("recreate: $reason")
        inputWidth = safeWidth
        inputHeight = safeHeight
        visibleWidth = visibleSize.width
        visibleHeight = visibleSize.height
        primaryTrusted = false
        primaryRenderedFrames = 0
        primaryLastRenderedAtMs = 0
        return GlWatermarkPipeline(
            inputWidth = safeWidth,
            inputHeight = safeHeight,
            visibleWidth = visibleSize.width,
            visibleHeight = visibleSize.height,
            rotationDegrees = 0,
            mirrorOutput = false,
            watermarkWidth = visibleSize.width,
            watermarkHeight = visibleSize.height
        ).also { next ->
            next.start()
            // The pipeline is assigned before updateWatermarkSpec, because that method returns
            // early while the pipeline is null and the watermark would not be applied.
            pipeline = next
            updateWatermarkSpec(spec)
            publishStatus("Shared GL preview started: $reason")
            Log.i(
                TAG,
                "[$channelId] shared_gl.start input=${safeWidth}x$safeHeight " +
                    "visible=${visibleSize.width}x${visibleSize.height} reason=$reason"
            )
        }.inputSurface
    }

    /**
     * With no pipeline running, this still resets the primary state and publishes a stopped
     * status.
     */
    fun stop(reason: String) {
        primarySurface = null
        primaryTrusted = false
        primaryRenderedFrames = 0
        primaryLastRenderedAtMs = 0
        pipeline?.release()
        pipeline = null
        publishStatus("Shared GL preview stopped: $reason", surfaceValid = false)
        Log.i(TAG, "[$channelId] shared_gl.stop reason=$reason")
    }

    fun updateWatermarkSpec(spec: WatermarkSpec) {
        // The spec is recorded even without a pipeline, but the overlay is only pushed to a
        // running one.
        watermarkSpec = spec
        val pipeline = pipeline ?: return
        val visible = spec.hasVisibleOverlay()
        pipeline.setWatermarkVisible(visible)
        // A spec without a visible overlay only hides the watermark, and no bitmap is built.
        if (!visible) return
        pipeline.updateWatermark(
            WatermarkBitmapFactory.createFullFrame(
                context = context,
                videoWidth = visibleWidth.takeIf { it > 0 } ?: inputWidth.coerceAtLeast(16),
                videoHeight = visibleHeight.takeIf { it > 0 } ?: inputHeight.coerceAtLeast(16),
                spec = spec,
                showTimestamp = true
            )
        )
    }

    fun setPrimaryOutput(surface: Surface?, frameRate: Int, withWatermark: Boolean): Boolean {
        val pipeline = pipeline ?: return false
        // A null or invalid surface detaches any current primary and reports failure.
        if (surface == null || !surface.isValid) {
            removePrimaryOutput("primary surface unavailable")
            return false
        }
        // Passing the same Surface object again keeps trust and counters. A different surface is
        // removed from the pipeline first and trust starts over.
        primarySurface?.let { existing ->
            if (existing !== surface) {
                pipeline.removeOutputSurfaceAndWait(existing)
                primaryTrusted = false
                primaryRenderedFrames = 0
                primaryLastRenderedAtMs = 0
            }
        }
        primarySurface = surface
        primaryFrameRate = normalizePrimaryFrameRate(frameRate)
        primaryWithWatermark = withWatermark
        // The callback routes frames rendered to this surface into onPrimaryOutputRendered, which
        // is how trust is earned.
        val accepted = pipeline.addOutputSurfaceAndWait(
            surface,
            frameRate = primaryFrameRate,
            withWatermark = withWatermark
        ) {
            onPrimaryOutputRendered()
        }
        publishStatus(
            if (accepted) "Shared GL primary attached" else "Shared GL primary attach failed",
            surfaceValid = surface.isValid
        )
        return accepted
    }

    // Replaces the primary output (remove old, settle, add new) and resets trust
    // until the new surface reports rendered frames.
    fun reattachPrimaryOutput(
        surface: Surface?,
        frameRate: Int,
        withWatermark: Boolean,
        reason: String
    ): Boolean {
        val pipeline = pipeline ?: return false
        if (surface == null || !surface.isValid) {
            removePrimaryOutput("primary surface unavailable during recovery: $reason")
            return false
        }
        // Unlike setPrimaryOutput, this removes the current surface even when it is the same
        // object, and it always resets trust.
        val existing = primarySurface
        if (existing != null) {
            pipeline.removeOutputSurfaceAndWait(existing)
            // Blocks the calling thread for 32 ms before the surface is added again.
            SystemClock.sleep(PRIMARY_REATTACH_SETTLE_MS)
        }
        primarySurface = surface
        primaryFrameRate = normalizePrimaryFrameRate(frameRate)
        primaryWithWatermark = withWatermark
        primaryTrusted = false
        primaryRenderedFrames = 0
        primaryLastRenderedAtMs = 0
        val accepted = pipeline.addOutputSurfaceAndWait(
            surface,
            frameRate = primaryFrameRate,
            withWatermark = withWatermark
        ) {
            onPrimaryOutputRendered()
        }
        publishStatus(
            if (accepted) "Shared GL primary reattached: $reason" else "Shared GL primary reattach failed: $reason",
            surfaceValid = surface.isValid,
            trusted = false
        )
        Log.w(TAG, "[$channelId] shared_gl.primary_reattach result=$accepted reason=$reason")
        return accepted
    }

    /**
     * Does nothing when there is no primary. Frame counters are kept, unlike in stop.
     */
    fun removePrimaryOutput(reason: String) {
        val surface = primarySurface ?: return
        pipeline?.removeOutputSurfaceAndWait(surface)
        primarySurface = null
        primaryTrusted = false
        publishStatus("Shared GL primary detached: $reason", surfaceValid = false)
    }

    /**
     * The rate is recorded even with no primary. An attached valid primary is re-added at the new
     * rate through the non-waiting addOutputSurface.
     */
    fun setPrimaryFrameRate(frameRate: Int) {
        primaryFrameRate = normalizePrimaryFrameRate(frameRate)
        val surface = primarySurface ?: return
        if (!surface.isValid) {
            removePrimaryOutput("primary surface invalid when updating frame rate")
            return
        }
        pipeline?.addOutputSurface(surface, primaryFrameRate, primaryWithWatermark) {
            onPrimaryOutputRendered()
        }
    }

    /**
     * Shared outputs are not tracked in this class and have no render callback, so they never
     * affect trust.
     */
    fun addSharedOutput(surface: Surface, frameRate: Int, withWatermark: Boolean): Boolean {
        val pipeline = pipeline ?: return false
        if (!surface.isValid) return false
        val effectiveFps = normalizeSharedFrameRate(frameRate)
        val accepted = pipeline.addOutputSurfaceAndWait(
            surface,
            frameRate = effectiveFps,
            withWatermark = withWatermark
        )
        publishStatus(
            if (accepted) {
                "Shared GL target attached fps=$effectiveFps"
            } else {
                "Shared GL target attach failed"
            },
            surfaceValid = surface.isValid
        )
        return accepted
    }

    /**
     * Does not wait for removal, and publishes a detached status even for a surface that was never
     * attached.
     */
    fun removeOutput(surface: Surface) {
        pipeline?.removeOutputSurface(surface)
        if (primarySurface === surface) {
            primarySurface = null
            primaryTrusted = false
        }
        publishStatus("Shared GL target detached")
    }

    /**
     * Can only lower trust: healthy=true is ignored. A status is published only on a true-to-false
     * transition.
     */
    fun setPrimaryTrusted(healthy: Boolean, reason: String) {
        if (healthy) return
        if (!primaryTrusted) return
        primaryTrusted = false
        publishStatus("Shared GL primary unhealthy: $reason", trusted = false)
    }

    fun markTrustedDecoderOutput(renderedFrames: Long, recoveryEpoch: Long) {
        // A new epoch resets trust and counters. For example, going from epoch 3 to epoch 4 with
        // 10 frames stores 10 and waits for the next primary frame to trust again.
        if (decodedRecoveryEpoch != recoveryEpoch) {
            decodedRecoveryEpoch = recoveryEpoch
            lastDecodedRenderedFrames = renderedFrames
            primaryTrusted = false
            primaryRenderedFrames = 0
            primaryLastRenderedAtMs = 0
            publishStatus("Shared GL waiting for primary output after decoder epoch change")
            return
        }
        lastDecodedRenderedFrames = renderedFrames
    }

    private fun onPrimaryOutputRendered() {
        // Until the decoder has reported frames, primary renders are neither counted nor trusted.
        if (lastDecodedRenderedFrames <= 0) return
        primaryRenderedFrames++
        primaryLastRenderedAtMs = SystemClock.elapsedRealtime()
        primaryTrusted = true
        onPrimaryFrameRendered(primaryRenderedFrames, decodedRecoveryEpoch)
        publishStatus("Shared GL primary frame rendered", trusted = true)
    }

    /**
     * For example, 120 becomes 60 and -5 becomes 0.
     */
    private fun normalizePrimaryFrameRate(frameRate: Int): Int =
        frameRate.coerceIn(0, MAX_PRIMARY_FPS)

    private fun normalizeSharedFrameRate(frameRate: Int): Int {
        // Zero or a negative rate means the cap: 0 becomes 25, 30 becomes 25, and 10 stays 10.
        if (frameRate <= 0) return MAX_SHARED_FPS
        return frameRate.coerceIn(1, MAX_SHARED_FPS)
    }

    private fun publishStatus(
        message: String,
        surfaceValid: Boolean = primarySurface?.isValid == true,
        trusted: Boolean = primaryTrusted
    ) {
        onStatusChanged?.invoke(
            SharedPreviewStatus(
                active = active,
                renderedFrames = primaryRenderedFrames,
                lastRenderedAtMs = primaryLastRenderedAtMs,
                surfaceValid = surfaceValid,
                width = visibleWidth.takeIf { it > 0 } ?: inputWidth,
                height = visibleHeight.takeIf { it > 0 } ?: inputHeight,
                message = message,
                trusted = trusted
            )
        )
    }

}
