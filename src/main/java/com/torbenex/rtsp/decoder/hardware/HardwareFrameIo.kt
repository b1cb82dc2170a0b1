/*
 * Moves encoded frames into a MediaCodec decoder and drains its decoded output, deciding for each
 * output buffer whether to render it, drop it or schedule it for a set time. queueInputFrame
 * copies one frame into an input buffer and records when it was queued, keyed by pts, in the
 * shared runtime; drainOutput later reads those times to find stale output. An output buffer must
 * pass a chain of checks before it renders: not config or end-of-stream, warmup drops used up,
 * startup gate open, post-gate drops used up, then an optional staleness test. Startup state lives
 * on the runtime and is changed here, while render-timing state belongs to this instance and is
 * cleared by resetRenderTiming.
 */
package com.torbenex.rtsp.decoder.hardware

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.decoder.common.DecoderInputResult
import kotlin.math.max

class HardwareFrameIo(
    private val runtime: HardwareDecodeRuntime,
    private val diagTag: String
) {
    /**
     * Elapsed-realtime ms of the last render-timing log, used to limit that log to one line per
     * RENDER_TIMING_LOG_INTERVAL_MS.
     */
    private var lastTimingLogMs = 0L
    /**
     * Last release time handed to the codec, on the System.nanoTime clock; 0 means there is none
     * yet, which is logged as reset reason "init".
     */
    private var timingLastRenderNs = 0L

    fun queueInputFrame(
        codec: MediaCodec,
        frame: EncodedVideoFrame,
        dequeueTimeoutUs: Long
    ): DecoderInputResult {
        val index = codec.dequeueInputBuffer(dequeueTimeoutUs)
        // No input buffer came free within the timeout, so the caller keeps the frame and can try
        // again.
        if (index < 0) {
            return DecoderInputResult.TRY_AGAIN
        }

        val inputBuffer = codec.getInputBuffer(index)
        // clear() sets the position back to 0, so put() writes the frame from the start of the
        // buffer.
        inputBuffer?.clear()
        // The dequeued buffer is still queued, empty, so the codec gets its slot back, and the
        // caller is told the frame was rejected.
        if (inputBuffer == null || frame.data.size > inputBuffer.capacity()) {
            codec.queueInputBuffer(index, 0, 0, frame.ptsUs, 0)
            return DecoderInputResult.INVALID
        }
        inputBuffer.put(frame.data)
        // This queue time is what shouldRenderOutput compares against staleOutputDropMs.
        runtime.putQueuedAtIfAbsent(frame.ptsUs, SystemClock.elapsedRealtime())
        // The key-frame flag is set when either the frame is marked as a key frame or a key-frame
        // NAL was found in it.
        val flags = if (frame.keyFrame || frame.hasKeyFrameNal) {
            MediaCodec.BUFFER_FLAG_KEY_FRAME
        } else {
            0
        }
        codec.queueInputBuffer(index, 0, frame.data.size, frame.ptsUs, flags)
        return DecoderInputResult.QUEUED
    }

    /**
     * Polls with a zero timeout until the codec reports TRY_AGAIN_LATER, another negative index
     * comes back, or keepRunning turns false. The warmup drop count is passed in and returned
     * after use, so the caller must pass the returned value into the next call.
     */
    fun drainOutput(
        codec: MediaCodec,
        info: MediaCodec.BufferInfo,
        keepRunning: () -> Boolean,
        pendingWarmupOutputDrops: Int,
        staleOutputDrop: Boolean,
        staleOutputDropMs: Long,
        lastOutputMs: Long,
        targetFrameRate: Float,
        strategyName: String,
        decoderName: String,
        startupOutputGateMs: Long,
        startupRequireOutputFormat: Boolean,
        renderTiming: HardwareRenderTimingPolicy,
        onOutput: (MediaCodec.BufferInfo, Boolean) -> Unit
    ): HardwareDrainResult {
        var emitted = 0
        var remainingWarmupDrops = pendingWarmupOutputDrops

        while (keepRunning()) {
            when (val index = codec.dequeueOutputBuffer(info, 0L)) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // Recorded for the startup gate, which can require a format change before the
                    // first frame renders.
                    runtime.startupOutputFormatChanged = true
                    if (runtime.startupOutputGateEnabled) {
                        Log.i(
                            diagTag,
                            "hardware.startup.gate output_format_changed strategy=$strategyName decoder=$decoderName"
                        )
                    }
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> Unit
                MediaCodec.INFO_TRY_AGAIN_LATER -> break
                else -> {
                    // Any other negative status code also ends this drain pass.
                    if (index < 0) {
                        break
                    }
                    val countableOutput = isCountableOutput(info)
                    // shouldRenderOutput runs before the warmup count is decremented, so the
                    // buffer that uses up the last warmup drop is itself dropped; with one drop
                    // pending, this buffer is discarded and only the next one can render. It also
                    // updates startup counters on the runtime, so it must run exactly once per
                    // buffer.
                    val initialRender = shouldRenderOutput(
                        info = info,
                        pendingWarmupOutputDrops = remainingWarmupDrops,
                        staleOutputDrop = staleOutputDrop,
                        staleOutputDropMs = staleOutputDropMs,
                        lastOutputMs = lastOutputMs,
                        startupOutputGateMs = startupOutputGateMs,
                        startupRequireOutputFormat = startupRequireOutputFormat,
                        strategyName = strategyName,
                        decoderName = decoderName
                    )
                    val renderDecision = renderDecision(
                        info = info,
                        render = initialRender,
                        targetFrameRate = targetFrameRate,
                        strategyName = strategyName,
                        decoderName = decoderName,
                        renderTiming = renderTiming
                    )
                    if (countableOutput && remainingWarmupDrops > 0) {
                        remainingWarmupDrops--
                        Log.i(
                            diagTag,
                            "hardware.output.warmup_drop strategy=$strategyName decoder=$decoderName pts=${info.presentationTimeUs} remaining=$remainingWarmupDrops"
                        )
                    }
                    val renderTimeNs = renderDecision.renderTimeNs
                    // A scheduled time means a timed release; otherwise the boolean release either
                    // shows the buffer now or discards it.
                    if (renderDecision.render && renderTimeNs != null) {
                        codec.releaseOutputBuffer(index, renderTimeNs)
                    } else {
                        codec.releaseOutputBuffer(index, renderDecision.render)
                    }
                    // The first rendered picture closes the startup gate, and
                    // startupOutputGateAllows and shouldDropPostGateStartupOutput stop dropping
                    // from then on.
                    if (
                        countableOutput &&
                        renderDecision.render &&
                        runtime.startupOutputGateEnabled &&
                        !runtime.startupFirstFrameRendered
                    ) {
                        runtime.startupFirstFrameRendered = true
                        Log.i(
                            diagTag,
                            "hardware.startup.gate first_render strategy=$strategyName decoder=$decoderName pts=${info.presentationTimeUs} dropped=${runtime.startupGateDroppedOutputs} postGateDropped=${runtime.startupPostGateDroppedOutputs} formatChanged=${runtime.startupOutputFormatChanged}"
                        )
                    }
                    // Config and end-of-stream buffers are released but never reported to onOutput
                    // or counted in emitted.
                    if (countableOutput) {
                        onOutput(info, renderDecision.render)
                        emitted++
                    }
                }
            }
        }

        return HardwareDrainResult(
            emitted = emitted,
            remainingWarmupDrops = remainingWarmupDrops
        )
    }

    private fun shouldRenderOutput(
        info: MediaCodec.BufferInfo,
        pendingWarmupOutputDrops: Int,
        staleOutputDrop: Boolean,
        staleOutputDropMs: Long,
        lastOutputMs: Long,
        startupOutputGateMs: Long,
        startupRequireOutputFormat: Boolean,
        strategyName: String,
        decoderName: String
    ): Boolean {
        if (!isCountableOutput(info)) {
            return false
        }
        if (pendingWarmupOutputDrops > 0) {
            return false
        }
        if (!startupOutputGateAllows(
                info = info,
                startupOutputGateMs = startupOutputGateMs,
                startupRequireOutputFormat = startupRequireOutputFormat,
                strategyName = strategyName,
                decoderName = decoderName
            )
        ) {
            return false
        }
        if (shouldDropPostGateStartupOutput(info, strategyName, decoderName)) {
            return false
        }
        if (!staleOutputDrop) {
            return true
        }
        // A pts with no recorded queue time is always rendered.
        val queuedAt = runtime.queuedAt(info.presentationTimeUs) ?: return true
        val now = SystemClock.elapsedRealtime()
        if (now - queuedAt <= staleOutputDropMs) {
            return true
        }
        // A late frame is still shown when nothing is waiting behind it and no output has rendered
        // for staleOutputDropMs. With 200 ms, a frame queued 350 ms ago is dropped if the queue is
        // not empty; it renders if the queue is empty and the last output was 250 ms ago.
        return runtime.isQueueEmpty() && now - lastOutputMs >= staleOutputDropMs
    }

    /**
     * Holds back output until startup conditions are met, and opens for good once the gate is
     * disabled or a first frame has rendered.
     */
    private fun startupOutputGateAllows(
        info: MediaCodec.BufferInfo,
        startupOutputGateMs: Long,
        startupRequireOutputFormat: Boolean,
        strategyName: String,
        decoderName: String
    ): Boolean {
        if (!runtime.startupOutputGateEnabled || runtime.startupFirstFrameRendered) {
            return true
        }
        val now = SystemClock.elapsedRealtime()
        // The gate counts as armed only after a first input pts and a start time are both
        // recorded. While it is unarmed, ptsReady is true but every frame is still dropped.
        val gateReady = runtime.startupInputPtsUs != Long.MIN_VALUE && runtime.startupGateStartMs > 0L
        val ageMs = if (gateReady) now - runtime.startupGateStartMs else 0L
        val ptsReady = runtime.startupInputPtsUs == Long.MIN_VALUE ||
            info.presentationTimeUs >= runtime.startupInputPtsUs
        // A minimum of 0 or less turns off the age check. With 500 ms and a gate started 300 ms
        // ago, the frame is dropped and logged with ageMs=300.
        val ageReady = startupOutputGateMs <= 0L || ageMs >= startupOutputGateMs
        val formatReady = !startupRequireOutputFormat || runtime.startupOutputFormatChanged
        if (gateReady && ptsReady && ageReady && formatReady) {
            return true
        }

        // The first STARTUP_GATE_LOG_FIRST_DROPS drops are logged one by one; after that, at most
        // one drop is logged per STARTUP_GATE_LOG_INTERVAL_MS.
        runtime.startupGateDroppedOutputs++
        if (
            runtime.startupGateDroppedOutputs <= STARTUP_GATE_LOG_FIRST_DROPS ||
            now - runtime.startupGateLastLogMs >= STARTUP_GATE_LOG_INTERVAL_MS
        ) {
            runtime.startupGateLastLogMs = now
            Log.i(
                diagTag,
                "hardware.startup.gate drop strategy=$strategyName decoder=$decoderName pts=${info.presentationTimeUs} gateArmed=$gateReady ageMs=$ageMs minAgeMs=$startupOutputGateMs formatReady=$formatReady requireFormat=$startupRequireOutputFormat ptsReady=$ptsReady firstInputPts=${runtime.startupInputPtsUs} dropped=${runtime.startupGateDroppedOutputs}"
            )
        }
        return false
    }

    /**
     * Only reached after the gate allows a frame. Each call uses up one of the remaining post-gate
     * drops until the first frame renders or the budget runs out.
     */
    private fun shouldDropPostGateStartupOutput(
        info: MediaCodec.BufferInfo,
        strategyName: String,
        decoderName: String
    ): Boolean {
        if (runtime.startupFirstFrameRendered || runtime.startupPostGateOutputDropsRemaining <= 0) {
            return false
        }
        runtime.startupPostGateOutputDropsRemaining--
        runtime.startupPostGateDroppedOutputs++
        Log.i(
            diagTag,
            "hardware.startup.post_gate_drop strategy=$strategyName decoder=$decoderName pts=${info.presentationTimeUs} remaining=${runtime.startupPostGateOutputDropsRemaining} initial=${runtime.startupPostGateOutputDropsInitial} gateDropped=${runtime.startupGateDroppedOutputs} formatChanged=${runtime.startupOutputFormatChanged}"
        )
        return true
    }

    /**
     * After this, the next timed release is based on the lead time alone, with no lower bound from
     * the previous release.
     */
    fun resetRenderTiming() {
        timingLastRenderNs = 0L
        lastTimingLogMs = 0L
    }

    /**
     * Returns the render flag unchanged when there is nothing to time. Otherwise it schedules the
     * release at now plus initialLeadMs. Example: with a 20 ms lead, now at 1_000_000_000 ns and
     * the previous release at 1_020_500_000, the desired time 1_020_000_000 is raised to
     * 1_021_500_000.
     */
    private fun renderDecision(
        info: MediaCodec.BufferInfo,
        render: Boolean,
        targetFrameRate: Float,
        strategyName: String,
        decoderName: String,
        renderTiming: HardwareRenderTimingPolicy
    ): RenderDecision {
        if (!render || !renderTiming.enabled || targetFrameRate <= 0f || !isCountableOutput(info)) {
            return RenderDecision(render)
        }

        // Used only in the log line; at 30 fps this is 33_333_333 ns.
        val frameDurationNs = ((1_000_000_000f / targetFrameRate).toLong()).coerceAtLeast(1L)
        val nowNs = System.nanoTime()
        val nowMs = SystemClock.elapsedRealtime()
        var resetReason: String? = null
        if (timingLastRenderNs == 0L) {
            resetReason = "init"
        }

        // Release at the lead time, but never less than one step after the previous release.
        val desiredReleaseNs = nowNs + (renderTiming.initialLeadMs * 1_000_000L)
        val renderTimeNs = max(desiredReleaseNs, timingLastRenderNs + MIN_RENDER_STEP_NS)
        // Storing the chosen time keeps each later release at least MIN_RENDER_STEP_NS after this
        // one, so release times keep rising.
        timingLastRenderNs = renderTimeNs
        maybeLogRenderTiming(
            nowMs = nowMs,
            strategyName = strategyName,
            decoderName = decoderName,
            targetFrameRate = targetFrameRate,
            frameDurationNs = frameDurationNs,
            renderTimeNs = renderTimeNs,
            nowNs = nowNs,
            render = true,
            resetReason = resetReason
        )
        return RenderDecision(true, renderTimeNs)
    }

    private fun maybeLogRenderTiming(
        nowMs: Long,
        strategyName: String,
        decoderName: String,
        targetFrameRate: Float,
        frameDurationNs: Long,
        renderTimeNs: Long,
        nowNs: Long,
        render: Boolean,
        resetReason: String?
    ) {
        if (nowMs - lastTimingLogMs < RENDER_TIMING_LOG_INTERVAL_MS) {
            return
        }
        lastTimingLogMs = nowMs
        // How far in the future the frame was scheduled; it is negative only if the step floor
        // lies behind the current time.
        val releaseDeltaMs = (renderTimeNs - nowNs) / 1_000_000L
        Log.i(
            diagTag,
            "hardware.render_timing strategy=$strategyName decoder=$decoderName targetFps=$targetFrameRate frameMs=${frameDurationNs / 1_000_000L} releaseDeltaMs=$releaseDeltaMs render=$render reset=${resetReason ?: "none"} queue=${runtime.queueSize}"
        )
    }

    /**
     * Codec config and end-of-stream buffers hold no picture, so they never render, never use up
     * warmup drops and are not counted.
     */
    private fun isCountableOutput(info: MediaCodec.BufferInfo): Boolean {
        return (info.flags and (MediaCodec.BUFFER_FLAG_CODEC_CONFIG or MediaCodec.BUFFER_FLAG_END_OF_STREAM)) == 0
    }

    /**
     * A null renderTimeNs means the buffer is released with the boolean form instead of a
     * timestamp.
     */
    private data class RenderDecision(
        val render: Boolean,
        val renderTimeNs: Long? = null
    )

    private companion object {
        /**
         * Smallest gap between two scheduled releases: 1 ms.
         */
        const val MIN_RENDER_STEP_NS = 1_000_000L
        const val STARTUP_GATE_LOG_FIRST_DROPS = 6
        const val STARTUP_GATE_LOG_INTERVAL_MS = 250L
        const val RENDER_TIMING_LOG_INTERVAL_MS = 3_000L
    }
}
