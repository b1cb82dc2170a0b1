/*
 * Runs a video decoder that can use a hardware or a software runtime, keeping width, height and
 * frame-rate hints that decide when a restart is requested. After a stream reconnect, resync keeps
 * the current engine and resets its runtime to wait for a sync frame, while restart asks for a
 * full restart; both first open a new recovery epoch. Size updates treat 1920 by 1080..1088 as
 * 1920x1080, so coded padding does not trigger a restart. stop is a one-shot call: it interrupts
 * and joins the worker thread, then clears both runtimes.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.decoder.common.DecoderRuntimeState
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeRuntime
import com.torbenex.rtsp.decoder.software.SoftwareDecodeRuntime
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt

class LowLatencyDecoder(
    initialConfig: DecodeConfig,
    initialMode: DecoderMode
) {

    companion object {
        private const val TAG = "LowLatencyDecoder"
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

    /**
     * Starting hints, overwritten by updateVideoParameters; a highFrameRateFpsHint of 0 means no
     * high frame rate has been kept.
     */
    @Volatile private var widthHint = 1280
    @Volatile private var heightHint = 720
    @Volatile private var frameRateHint = 30f
    @Volatile private var highFrameRateFpsHint = 0f
    @Volatile private var mode = initialMode
    @Volatile var preferFfmpegInAuto = false
    @Volatile private var activeEngine: DecoderEngine? = null
    @Volatile private var activeDecoderName: String? = null

    /**
     * Guards stop: only the call that switches it from true to false carries on.
     */
    private val running = AtomicBoolean(false)
    private val hardwareRuntime = HardwareDecodeRuntime(initialConfig)
    private val softwareRuntime = SoftwareDecodeRuntime(initialConfig)

    private val renderedFrames = AtomicLong(0)
    private val recoveryEpoch = AtomicLong(0)
    /**
     * Copy of renderedFrames taken when each recovery epoch begins.
     */
    private val renderedFramesAtEpochStart = AtomicLong(0)

    private var decoder: MediaCodec? = null
    private var worker: Thread? = null
    private val decoderLifecycleState = AtomicReference(DecoderLifecycleState.IDLE)

    fun resyncAfterStreamReconnect(reason: String) {
        beginRecoveryEpoch(reason)
        // Uses the runtime of the active engine; if no engine is active, the preferred one is used
        // instead.
        val runtime = activeEngine?.let { runtimeFor(it) } ?: preferredRuntime()
        // An identity check picks whichever runtime is not the current one.
        val otherRuntime: DecoderRuntimeState = if (runtime === hardwareRuntime) softwareRuntime else hardwareRuntime
        runtime.clearQueueAndTimestamps()
        runtime.pendingInputFrame = null
        // The decoder stays alive but waits for a sync frame, with the wait timer and drop counter
        // reset.
        runtime.waitingForSyncFrame = true
        runtime.syncWaitStartMs = SystemClock.elapsedRealtime()
        runtime.syncWaitDroppedFrames = 0
        // The unused runtime is fully cleared, so its old state cannot carry over into the new
        // stream.
        otherRuntime.clearAll()
        resetPerformanceWindow()
        Log.i("GarnelioCodecDiag", "decoder.resync_without_restart reason=$reason engine=$activeEngine mode=$mode")
        emitStatus(reason)
    }

    fun restartAfterStreamReconnect(reason: String) {
        beginRecoveryEpoch(reason)
        requestRestart(reason)
        Log.w("GarnelioCodecDiag", "decoder.restart_after_reconnect reason=$reason engine=$activeEngine mode=$mode")
        emitStatus(reason)
    }

    fun beginRecoveryEpoch(reason: String) {
        val epoch = recoveryEpoch.incrementAndGet()
        val renderedAtStart = renderedFrames.get()
        renderedFramesAtEpochStart.set(renderedAtStart)
        Log.i("GarnelioCodecDiag", "decoder.recovery_epoch_begin epoch=$epoch renderedAtStart=$renderedAtStart reason=$reason engine=$activeEngine mode=$mode")
    }

    fun updateVideoParameters(width: Int, height: Int, fps: Float = frameRateHint) {
        // Non-positive sizes are ignored, and other values are raised to at least 16.
        if (width <= 0 || height <= 0) return
        val oldWidth = widthHint
        val oldHeight = heightHint
        val rawWidth = width.coerceAtLeast(16)
        val rawHeight = height.coerceAtLeast(16)
        // For example, 1920x1088 becomes 1920x1080 and 1088x1920 becomes 1080x1920.
        val (normalizedWidth, normalizedHeight) = normalizeFullHdCodedPaddingSize(rawWidth, rawHeight)
        val newFps = normalizeFrameRate(fps.coerceAtLeast(0f))
        // Compared against the old hints, so this must run before they are overwritten.
        val sizeChanged = isMeaningfulVideoSizeChange(normalizedWidth, normalizedHeight)
        // Uses Long math, with 1920*1080 = 2073600 pixels as the threshold for keeping a high
        // frame rate.
        val isHighFrameRatePixels = normalizedWidth.toLong() * normalizedHeight >= 1920L * 1080L
        if (!isHighFrameRatePixels) {
            highFrameRateFpsHint = 0f
        } else if (newFps >= 45f) {
            highFrameRateFpsHint = newFps
        }
        // Keep a previously seen high frame rate when a large stream briefly reports a lower one
        val effectiveFps = if (highFrameRateFpsHint >= 45f && isHighFrameRatePixels && newFps > 0f && newFps < 45f) {
            highFrameRateFpsHint
        } else {
            newFps
        }
        // Changes under 5 fps are ignored, so a move from 30 to 33 causes no restart.
        val fpsChanged = effectiveFps > 0f && kotlin.math.abs(effectiveFps - frameRateHint) >= 5f
        widthHint = normalizedWidth
        heightHint = normalizedHeight
        frameRateHint = effectiveFps
        if (rawWidth != widthHint || rawHeight != heightHint) {
            Log.i("GarnelioCodecDiag", "decoder.size.normalized raw=${rawWidth}x${rawHeight} normalized=${widthHint}x$heightHint")
        }
        // Order matters: a real size change restarts; a padding-only change just logs; a
        // frame-rate change restarts only on the hardware engine in AUTO mode for a high-load
        // stream.
        if (sizeChanged) {
            preferFfmpegInAuto = false // 分辨率变化后重新尝试硬件解码
            requestRestart("Video size changed to ${widthHint}x$heightHint")
        } else if (oldWidth != widthHint || oldHeight != heightHint) {
            Log.i("GarnelioCodecDiag", "decoder.size.update_without_restart previous=${oldWidth}x$oldHeight new=${widthHint}x$heightHint engine=$activeEngine mode=$mode")
        } else if (fpsChanged && mode == DecoderMode.AUTO && activeEngine == DecoderEngine.HARDWARE && isHighLoadStream()) {
            requestRestart("High-load frame rate changed to ${effectiveFps.roundToInt()}fps")
        } else if (activeEngine == null) {
            emitStatus("Decoder starting")
        } else {
            emitStatus("Video parameters updated")
        }
    }

    private fun isMeaningfulVideoSizeChange(newWidth: Int, newHeight: Int): Boolean {
        if (newWidth == widthHint && newHeight == heightHint) return false
        if (isFullHdCodedPaddingEquivalent(widthHint, heightHint, newWidth, newHeight)) return false
        return true
    }

    /**
     * Orientation is ignored, so 1080x1920 and 1920x1088 count as equal; both long sides must be
     * exactly 1920.
     */
    private fun isFullHdCodedPaddingEquivalent(oldWidth: Int, oldHeight: Int, newWidth: Int, newHeight: Int): Boolean {
        val oldLong = maxOf(oldWidth, oldHeight)
        val newLong = maxOf(newWidth, newHeight)
        if (oldLong != 1920 || newLong != 1920) return false

        val oldShort = minOf(oldWidth, oldHeight)
        val newShort = minOf(newWidth, newHeight)
        val isFullHdPadding = { shortSide: Int ->
            shortSide in 1080..1088
        }
        return isFullHdPadding(oldShort) && isFullHdPadding(newShort)
    }

    private fun normalizeFullHdCodedPaddingSize(width: Int, height: Int): Pair<Int, Int> {
        val longSide = maxOf(width, height)
        val shortSide = minOf(width, height)
        if (longSide != 1920 || shortSide !in 1080..1088) return width to height
        return if (width >= height) 1920 to 1080 else 1080 to 1920
    }

    @Throws(InterruptedException::class)
    fun stop() {
        if (!running.compareAndSet(true, false)) return
        // A hardware cooldown of 2500 ms is marked when the hardware engine is active or a codec
        // object is still held.
        if (activeEngine == DecoderEngine.HARDWARE || decoder != null) {
            markHardwareLifecycleCooldown(activeDecoderName ?: "hardware", "stop requested", 2500L)
        }
        advanceDecoderGeneration("stop")
        worker?.interrupt()
        // The join waits at most 1500 ms; if the thread is still alive, this is only logged and
        // the reference is dropped.
        worker?.join(1_500L)
        if (worker?.isAlive == true) {
            Log.w(TAG, "Decoder thread did not stop within 1500ms")
        }
        worker = null
        clearAllRuntimes()
        decoderLifecycleState.set(DecoderLifecycleState.STOPPED)
    }
}
