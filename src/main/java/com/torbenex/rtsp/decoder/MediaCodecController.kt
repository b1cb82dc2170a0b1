/*
 * Runs one Android MediaCodec video decoder that renders straight to a Surface, from choosing and
 * starting a codec through feeding frames, releasing output and shutting down. start ranks the
 * device's decoders (hardware first, then platform software ones) and tries each on a worker
 * thread with a timeout; a decoder that times out goes on a process-wide cooldown. queue copies
 * each encoded frame into an input buffer and records its render flag by PTS. drain releases
 * output buffers to the surface, consuming those flags and dropping warmup frames
 * (OutputWarmupGate) or out-of-order frames (PTS check). Input, output and render times feed three
 * stall checks, and flush, rebindSurface and stop reset that state.
 */
package com.torbenex.rtsp.decoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.BoundedTaskRunner
import com.torbenex.rtsp.DecoderEngine
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.MediaCodecLifecycleGuard
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.device.DeviceProfile
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds at most one MediaCodec at a time. surface is a var because rebindSurface replaces it, and
 * the create worker thread reads it when configuring the codec.
 */
class MediaCodecController(
    private var surface: Surface,
    private val codec: VideoCodec,
    private val profile: DeviceProfile,
    private val tag: String = "MediaCodecController",
    private val lifecycleRole: String = "$tag.decoder"
) : DecoderController {
    /**
     * Null before start and after stop. queue then returns RETRY_LATER and drain returns 0, and
     * activeEngine reports null.
     */
    private var mediaCodec: MediaCodec? = null
    /**
     * Lease returned by MediaCodecLifecycleGuard.markDecoderStarted, handed back to
     * stopAndReleaseDecoder in stop.
     */
    private var codecLease: MediaCodecLifecycleGuard.Lease? = null
    /**
     * Makes a second start a no-op until stop clears it.
     */
    private var started = false
    private var decoderName: String? = null
    /**
     * Reset on start and flush. drain increments it per rendered frame and passes it to
     * markTrusted.
     */
    private var renderedFrameCount = 0L
    /**
     * Zero means nothing rendered since start or flush; trustedOutputGapMs treats that as no gap
     * at all.
     */
    private var lastRenderedTimestampMs = 0L
    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Render flags keyed by PTS, each a FIFO so repeated PTS values are matched in queue order.
     * Insertion order lets rememberQueuedRenderFlag evict the oldest PTS first.
     */
    private val queuedRenderByPtsUs = LinkedHashMap<Long, ArrayDeque<Boolean>>()
    /**
     * Total flags across all deques, kept at or below MAX_RENDER_FLAG_HISTORY.
     */
    private var queuedRenderFlagCount = 0
    /**
     * Counts INFO_OUTPUT_FORMAT_CHANGED events since start and feeds the format_changed warmup
     * reset.
     */
    private var outputFormatGeneration = 0
    /**
     * A disabled gate before start reports isWarmingUp false and firstTrustedOutputRendered true.
     */
    private var outputWarmupGate = OutputWarmupGate.disabled(tag)
    /**
     * The timeout is chosen by the same "RK" name check as isRKProfile. The tracker also requires
     * MIN_INPUT_STARVATION_ATTEMPTS failed dequeues.
     */
    private val inputStarvationTracker = DecoderInputStarvationTracker(
        DecoderOutputStallRecoveryPolicy.inputStarvationTimeoutMs(profile.name.contains("RK", ignoreCase = true)),
        MIN_INPUT_STARVATION_ATTEMPTS
    )
    /**
     * Warmup-phase tracking. Zero means no input has been queued since the last reset.
     */
    private var firstWarmupInputAtMs = 0L
    private var lastInputQueuedAtMs = 0L
    /**
     * Time of the last output buffer of any kind, rendered or dropped, used as the warmup
     * no-output base.
     */
    private var lastOutputBufferAtMs = 0L
    private var queuedInputsSinceWarmupStart = 0
    private var warmupNoOutputLogged = false
    /**
     * Post-trusted tracking, cleared after every render so the window counts inputs since the
     * latest rendered frame.
     */
    private var firstInputAfterTrustedOutputAtMs = 0L
    private var lastInputAfterTrustedOutputAtMs = 0L
    private var queuedInputsSinceTrustedOutput = 0
    private var trustedOutputStallLogged = false
    private var inputStarvationLogged = false
    /**
     * Throttles out-of-order drop logs in maybeLogOutOfOrderOutputDrop.
     */
    private var lastOutOfOrderDropLogAtMs = 0L
    /**
     * Configured size and rate are kept so flush and rebindSurface can rebuild the warmup gate
     * with the same inputs as start.
     */
    private var configuredWidth = 0
    private var configuredHeight = 0
    private var configuredFps = 0f
    private var activeSoftwareFallback = false
    /**
     * The last block reason seen while filtering candidates, preferred by noCandidateFailure as
     * the error message.
     */
    private var lastDecoderCreateBlockReason: String? = null
    /**
     * Long.MIN_VALUE marks "nothing rendered yet", so shouldRenderOutput accepts any PTS.
     */
    private var lastRenderedPtsUs = Long.MIN_VALUE
    private var droppedOutOfOrderOutputs = 0L

    override val renderedFrames: Long get() = renderedFrameCount
    override val lastRenderedAtMs: Long get() = lastRenderedTimestampMs
    override val activeDecoderName: String? get() = decoderName
    override val activeEngine: DecoderEngine? get() = if (mediaCodec == null) null else if (activeSoftwareFallback) DecoderEngine.FFMPEG else DecoderEngine.HARDWARE
    override val warmupDroppedFrames: Long get() = outputWarmupGate.droppedWarmupOutputs
    override val firstTrustedFrameRendered: Boolean get() = outputWarmupGate.firstTrustedOutputRendered
    override val outputWarmingUp: Boolean get() = outputWarmupGate.isWarmingUp
    /**
     * Passes log = false so reading the property neither writes warnings nor sets the once-only
     * logged flags.
     */
    override val decoderOutputStalled: Boolean get() =
        isWarmupOutputStalled(log = false) ||
            isTrustedOutputStalled(log = false) ||
            isInputOutputPipelineStalled(log = false)
    /**
     * Reports the worse of output silence and input-buffer unavailability. During warmup, output
     * silence counts from the last output buffer of any kind; after warmup, it counts from the
     * last render.
     */
    override val outputNoBufferMs: Long get() {
        val now = SystemClock.elapsedRealtime()
        return maxOf(
            if (outputWarmupGate.isWarmingUp) warmupNoBufferDurationMs(now) else trustedOutputGapMs(now),
            inputStarvationTracker.unavailableDurationMs(now)
        )
    }
    /**
     * Reports the counter of whichever phase is active, so the value switches meaning once warmup
     * ends.
     */
    override val queuedInputsDuringWarmup: Int get() = if (outputWarmupGate.isWarmingUp) queuedInputsSinceWarmupStart else queuedInputsSinceTrustedOutput

    override fun start(width: Int, height: Int, fps: Float, isCancelled: () -> Boolean) {
        // Repeated start calls return without touching the running codec.
        if (started) return
        throwIfStartCancelled(isCancelled)
        check(surface.isValid) { "Cannot start decoder with invalid Surface" }
        val mime = mimeFor(codec)
        val candidateNames = selectDecoderCandidates(mime)
        // Clamps tiny or zero sizes, so 0x0 becomes 16x16 in the format and in the configured
        // size.
        val safeWidth = width.coerceAtLeast(16)
        val safeHeight = height.coerceAtLeast(16)
        val format = MediaFormat.createVideoFormat(mime, safeWidth, safeHeight)
        // Input size is width*height bytes with a floor of 512 KiB. For example, 1920x1080 gives
        // 2,073,600 bytes, while 640x480 (307,200) is raised to 524,288.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxOf(safeWidth * safeHeight, 512 * 1024))
        format.setInteger(MediaFormat.KEY_LOW_LATENCY, if (profile.lowLatencyPriority) 1 else 0)
        // The extra vendor keys are set only when MediaCodecParameterPolicy allows them for this
        // profile.
        if (MediaCodecParameterPolicy.useVendorPrivateLowLatencyKeys(profile.name, profile.lowLatencyPriority)) {
            format.setInteger("vendor.rtc-ext-dec-low-latency.enable", 1)
            format.setInteger("vendor.qti-ext-dec-picture-order.enable", 0)
        }
        // A positive fps is clamped to 1..120, so 240 becomes 120 and 0.5 becomes 1. A zero or
        // negative fps leaves the key unset.
        if (fps > 0f) format.setFloat(MediaFormat.KEY_FRAME_RATE, fps.coerceIn(1f, 120f))
        if (fps > 0f && shouldSetOperatingRate()) {
            format.setFloat(MediaFormat.KEY_OPERATING_RATE, fps.coerceIn(1f, 120f))
        }

        var lastError: Throwable? = null
        var startedCodec: StartedCodec? = null
        var candidateIndex = 0
        // Candidates are tried in ranked order, and the first one that starts ends the loop.
        while (candidateIndex < candidateNames.size) {
            val candidate = candidateNames[candidateIndex]
            // Cancellation is checked before each candidate, outside the try, so it aborts start
            // without being logged as a candidate failure.
            throwIfStartCancelled(isCancelled)
            check(surface.isValid) { "Decoder surface became invalid before codec start" }
            // A null name means the codec is created by MIME type; the MIME then stands in as the
            // display name in logs.
            val tryName = candidate.name ?: mime
            try {
                // Only named hardware candidates are subject to the lifecycle guard's create block.
                val hardBlockReason = if (candidate.name != null && !candidate.softwareFallback) {
                    MediaCodecLifecycleGuard.decoderCreateBlockReason(candidate.name, lifecycleRole)
                } else {
                    null
                }
                // Throwing here sends a blocked candidate through the same catch, so it is logged,
                // kept as lastError, and the loop moves on.
                if (hardBlockReason != null) {
                    throw IllegalStateException(hardBlockReason)
                }
                startedCodec = createConfigureStartWithTimeout(candidate, mime, format, isCancelled)
                break
            } catch (t: Throwable) {
                lastError = t
                // An InterruptedException, including the worker's cancellation rethrown from
                // errorRef, stops the whole start instead of trying the next candidate.
                if (t is InterruptedException) throw t
                // Only create timeouts put the decoder name on cooldown; other failures just move
                // to the next candidate.
                if (t is CodecCreateTimeoutException) quarantineTimedOutDecoder(candidate)
                Log.e(tag, "decoder.start candidate failed name=$tryName codec=$codec size=${safeWidth}x$safeHeight surfaceValid=${surface.isValid}: ${t.message}", t)
            }
            candidateIndex++
        }

        // Throws the last candidate error. If no candidate was tried (an empty list),
        // noCandidateFailure explains why.
        val started = startedCodec ?: throw lastError ?: noCandidateFailure(mime)
        mediaCodec = started.codec
        codecLease = started.lease
        decoderName = started.name
        activeSoftwareFallback = started.softwareFallback
        configuredWidth = safeWidth
        configuredHeight = safeHeight
        configuredFps = fps.coerceAtLeast(0f)
        renderedFrameCount = 0L
        lastRenderedTimestampMs = 0L
        // Every per-session tracker is reset before started is set, so nothing left over from an
        // earlier session leaks into the stall checks.
        resetOutputPtsTracker()
        queuedRenderByPtsUs.clear()
        queuedRenderFlagCount = 0
        outputFormatGeneration = 0
        outputWarmupGate = OutputWarmupGate.forDecoder(
            tag = tag,
            decoderName = started.name,
            codec = codec,
            profileName = profile.name,
            width = safeWidth,
            height = safeHeight,
            softwareFallback = started.softwareFallback,
            reason = "start"
        )
        resetWarmupInputTracker()
        resetTrustedOutputTracker()
        resetInputStarvationTracker()
        this.started = true
        // Runs after mediaCodec is assigned, because applyLowLatencyParameters returns early while
        // it is null.
        applyLowLatencyParameters()
        Log.i(tag, "decoder.start name=$decoderName codec=$codec size=${safeWidth}x$safeHeight fps=$fps profile=${profile.name} directSurface=true fallback=${started.softwareFallback}")
    }

    override fun queue(frame: EncodedVideoFrame, timeoutUs: Long): DecoderQueueResult {
        val codec = mediaCodec ?: return DecoderQueueResult.RETRY_LATER
        // A negative index means no input buffer is free within timeoutUs. The starvation tracker
        // counts that toward an input-stall.
        val inputIndex = codec.dequeueInputBuffer(timeoutUs)
        if (inputIndex < 0) {
            inputStarvationTracker.onInputUnavailable(SystemClock.elapsedRealtime())
            return DecoderQueueResult.RETRY_LATER
        }
        val inputBuffer = codec.getInputBuffer(inputIndex)
        // The dequeued index must be given back to the codec, so it is queued empty with the
        // frame's PTS and no render flag is recorded.
        if (inputBuffer == null) {
            Log.w(tag, "decoder.drop.input_buffer_null index=$inputIndex")
            codec.queueInputBuffer(inputIndex, 0, 0, frame.ptsUs, 0)
            return DecoderQueueResult.DROPPED
        }

        inputBuffer.clear()
        // Frames larger than the buffer are dropped whole, never truncated, and the index is
        // returned empty.
        if (frame.data.size > inputBuffer.capacity()) {
            Log.w(tag, "decoder.drop.input_too_large size=${frame.data.size} cap=${inputBuffer.capacity()}")
            codec.queueInputBuffer(inputIndex, 0, 0, frame.ptsUs, 0)
            return DecoderQueueResult.DROPPED
        }
        inputBuffer.put(frame.data)
        val flags = if (frame.keyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
        // The flag is recorded before the buffer reaches the codec, so drain can find it by PTS
        // when the matching output appears.
        rememberQueuedRenderFlag(frame.ptsUs, frame.renderFrame)
        codec.queueInputBuffer(inputIndex, 0, frame.data.size, frame.ptsUs, flags)
        // A successful queue ends any run of unavailable input buffers.
        resetInputStarvationTracker()
        recordQueuedInputForOutputTracking()
        return DecoderQueueResult.QUEUED
    }

    override fun drain(maxOutputs: Int): Int {
        val codec = mediaCodec ?: return 0
        var rendered = 0
        var processed = 0
        // Caps buffers handled per call. maxOutputs 2 gives 8, 5 gives 20 capped to 16, and 0
        // becomes 4, but the loop then never runs because rendered < 0 is false.
        val outputLimit = (maxOutputs.coerceAtLeast(1) * DRAIN_OUTPUT_MULTIPLIER).coerceAtMost(MAX_DRAIN_OUTPUTS_PER_CALL)
        while (rendered < maxOutputs && processed < outputLimit) {
            // A timeout of 0 polls without blocking. INFO_TRY_AGAIN_LATER and any other negative
            // code fall to the else branch and end the loop.
            val index = codec.dequeueOutputBuffer(bufferInfo, 0)
            when {
                index >= 0 -> {
                    // Any output buffer, even one that is dropped, counts as output for the warmup
                    // no-output timer.
                    lastOutputBufferAtMs = SystemClock.elapsedRealtime()
                    processed++
                    val countableOutput = isCountableOutput(bufferInfo)
                    val queuedRender = countableOutput && takeQueuedRenderFlag(bufferInfo.presentationTimeUs)
                    val suppressedWarmup = countableOutput &&
                        outputWarmupGate.shouldDrop(bufferInfo.presentationTimeUs)
                    val shouldRender = shouldRenderOutput(
                        requestedRender = queuedRender && !suppressedWarmup,
                        ptsUs = bufferInfo.presentationTimeUs
                    )
                    // Passing true renders the buffer to the surface; passing false discards it.
                    // Either way the index goes back to the codec.
                    codec.releaseOutputBuffer(index, shouldRender)
                    if (shouldRender) {
                        rendered++
                        renderedFrameCount += 1
                        lastRenderedTimestampMs = SystemClock.elapsedRealtime()
                        lastRenderedPtsUs = bufferInfo.presentationTimeUs
                        // The first rendered frame ends warmup for the session.
                        outputWarmupGate.markTrusted(renderedFrameCount)
                        // Each render restarts the post-trusted stall window.
                        resetTrustedOutputTracker()
                    }
                    // Nothing further is read after end-of-stream in this call.
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    outputFormatGeneration += 1
                    val format = codec.outputFormat
                    Log.i(tag, "decoder.output_format generation=$outputFormatGeneration $format")
                    // A format change re-arms warmup only before the first trusted frame; later
                    // changes are only logged.
                    if (!outputWarmupGate.firstTrustedOutputRendered) {
                        outputWarmupGate.resetForFormatChanged(
                            minDrops = formatChangedWarmupDropCount(),
                            generation = outputFormatGeneration
                        )
                        resetWarmupInputTracker()
                    }
                }
                else -> break
            }
        }
        return rendered
    }

    override fun flush() {
        // Does nothing when no codec exists. If MediaCodec.flush throws, the resets below are
        // skipped and getOrThrow rethrows the error to the caller.
        mediaCodec?.runCatching {
            flush()
            renderedFrameCount = 0L
            lastRenderedTimestampMs = 0L
            resetOutputPtsTracker()
            // Flush discards pending inputs, so their render flags are discarded too.
            queuedRenderByPtsUs.clear()
            queuedRenderFlagCount = 0
            outputWarmupGate = OutputWarmupGate.forDecoder(
                tag = tag,
                decoderName = decoderName,
                codec = codec,
                profileName = profile.name,
                width = configuredWidth,
                height = configuredHeight,
                softwareFallback = activeSoftwareFallback,
                reason = "flush"
            )
            resetWarmupInputTracker()
            resetTrustedOutputTracker()
            resetInputStarvationTracker()
            // Low-latency parameters are reapplied after the flush.
            applyLowLatencyParameters()
            Log.i(tag, "decoder.flush name=$decoderName")
        }?.getOrThrow()
    }

    override fun rebindSurface(newSurface: Surface): Boolean {
        // An invalid surface is rejected without touching the codec or the stored surface.
        if (!newSurface.isValid) return false
        // Before start, the surface is just stored for the next configure.
        val codec = mediaCodec ?: run {
            surface = newSurface
            return true
        }
        return runCatching {
            // If setOutputSurface throws, the old surface stays stored and the method returns
            // false.
            codec.setOutputSurface(newSurface)
            surface = newSurface
            // Render flags and the starvation tracker are kept, because inputs already queued
            // still produce output. Only the PTS order and warmup start fresh on the new surface.
            resetOutputPtsTracker()
            outputWarmupGate = OutputWarmupGate.forDecoder(
                tag = tag,
                decoderName = decoderName,
                codec = this.codec,
                profileName = profile.name,
                width = configuredWidth,
                height = configuredHeight,
                softwareFallback = activeSoftwareFallback,
                reason = "surface_rebind"
            )
            resetWarmupInputTracker()
            resetTrustedOutputTracker()
            Log.i(tag, "decoder.surface.rebind name=$decoderName")
        }.fold(
            onSuccess = { true },
            onFailure = { throwable ->
                Log.w(tag, "decoder.surface.rebind failed name=$decoderName: ${throwable.message}", throwable)
                false
            }
        )
    }

    override fun stop(reason: String) {
        // Fields are cleared before the release call, so queue and drain see no codec even while a
        // slow release is pending.
        val codec = mediaCodec
        val lease = codecLease
        mediaCodec = null
        codecLease = null
        activeSoftwareFallback = false
        started = false
        resetOutputPtsTracker()
        queuedRenderByPtsUs.clear()
        queuedRenderFlagCount = 0
        resetInputStarvationTracker()
        val stopResult = MediaCodecLifecycleGuard.stopAndReleaseDecoder(
            codec,
            lease,
            lifecycleRole,
            reason
        )
        // TIMED_OUT from the guard is logged as quarantined. decoderName is cleared only after
        // both log lines use it.
        if (stopResult.status == BoundedTaskRunner.Status.TIMED_OUT) {
            Log.e(tag, "decoder.release.quarantined name=$decoderName reason=$reason")
        } else {
            Log.i(tag, "decoder.release name=$decoderName reason=$reason")
        }
        decoderName = null
    }

    fun checkWarmupOutputStalled(): Boolean {
        return isWarmupOutputStalled(log = true)
    }

    /**
     * Each check logs at most once until its tracker resets. The || short-circuits, so later
     * checks are not evaluated once one reports a stall.
     */
    override fun checkDecoderOutputStalled(): Boolean {
        return isWarmupOutputStalled(log = true) ||
            isTrustedOutputStalled(log = true) ||
            isInputOutputPipelineStalled(log = true)
    }

    private fun shouldRenderOutput(requestedRender: Boolean, ptsUs: Long): Boolean {
        if (!requestedRender) return false
        // Negative PTS values bypass the ordering check.
        if (ptsUs < 0L) return true
        val lastRenderedPtsUs = lastRenderedPtsUs
        if (lastRenderedPtsUs == Long.MIN_VALUE) return true
        // Within 1,000 us of the last render counts as in order. With a last render of 5,000,000,
        // a PTS of 4,999,500 renders, a PTS of 4,000,000 (rollback 1,000,000) is dropped, and a
        // PTS of 2,000,000 (rollback 3,000,000) resets the timeline.
        if (ptsUs + OUTPUT_PTS_TOLERANCE_US >= lastRenderedPtsUs) return true
        // A large rollback means the stream timeline restarted rather than a late frame.
        val rollbackUs = lastRenderedPtsUs - ptsUs
        if (rollbackUs >= OUTPUT_PTS_TIMELINE_RESET_US) {
            Log.w(
                tag,
                "decoder.output.pts_timeline_reset decoder=$decoderName " +
                    "ptsUs=$ptsUs lastRenderedPtsUs=$lastRenderedPtsUs rollbackUs=$rollbackUs"
            )
            // After the reset, drain stores this PTS as the new baseline once the frame renders.
            resetOutputPtsTracker()
            resetTrustedOutputTracker()
            return true
        }
        droppedOutOfOrderOutputs += 1
        maybeLogOutOfOrderOutputDrop(ptsUs)
        return false
    }

    private fun isCountableOutput(info: MediaCodec.BufferInfo): Boolean {
        if (info.size <= 0) return false
        if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return false
        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return false
        return true
    }

    private fun maybeLogOutOfOrderOutputDrop(ptsUs: Long) {
        val now = SystemClock.elapsedRealtime()
        // The first five drops are always logged. After that, at most one log per 2,000 ms.
        if (
            droppedOutOfOrderOutputs > MAX_OUT_OF_ORDER_VERBOSE_LOGS &&
            now - lastOutOfOrderDropLogAtMs < OUT_OF_ORDER_DROP_LOG_INTERVAL_MS
        ) {
            return
        }
        lastOutOfOrderDropLogAtMs = now
        Log.w(
            tag,
            "decoder.output.drop_out_of_order decoder=$decoderName ptsUs=$ptsUs " +
                "lastRenderedPtsUs=$lastRenderedPtsUs total=$droppedOutOfOrderOutputs"
        )
    }

    private fun resetOutputPtsTracker() {
        lastRenderedPtsUs = Long.MIN_VALUE
        droppedOutOfOrderOutputs = 0L
        lastOutOfOrderDropLogAtMs = 0L
    }

    private fun applyLowLatencyParameters() {
        // Applies only to a running codec with a low-latency profile. Failures from setParameters
        // are swallowed.
        val codec = mediaCodec ?: return
        if (!profile.lowLatencyPriority) return
        runCatching {
            val params = Bundle()
            params.putInt(MediaCodec.PARAMETER_KEY_LOW_LATENCY, 1)
            codec.setParameters(params)
        }
    }

    private fun rememberQueuedRenderFlag(ptsUs: Long, render: Boolean) {
        val queue = queuedRenderByPtsUs.getOrPut(ptsUs) { ArrayDeque() }
        queue.offerLast(render)
        queuedRenderFlagCount += 1
        // Evicts the oldest flags first. At the 181st flag, the head of the oldest PTS's deque is
        // removed, and the PTS key goes with it once its deque is empty.
        while (queuedRenderFlagCount > MAX_RENDER_FLAG_HISTORY) {
            val firstKey = queuedRenderByPtsUs.keys.firstOrNull() ?: return
            val firstQueue = queuedRenderByPtsUs[firstKey]
            if (firstQueue == null) {
                queuedRenderByPtsUs.remove(firstKey)
                continue
            }
            firstQueue.pollFirst()
            queuedRenderFlagCount -= 1
            if (firstQueue.isEmpty()) queuedRenderByPtsUs.remove(firstKey)
        }
    }

    private fun takeQueuedRenderFlag(ptsUs: Long): Boolean {
        // A PTS with no stored flag, for example one already evicted, renders by default.
        val queue = queuedRenderByPtsUs[ptsUs] ?: return true
        val render = queue.pollFirst() ?: true
        // Clamped at zero so a mismatch can never drive the count negative.
        queuedRenderFlagCount = (queuedRenderFlagCount - 1).coerceAtLeast(0)
        if (queue.isEmpty()) queuedRenderByPtsUs.remove(ptsUs)
        return render
    }

    private fun recordQueuedInputForOutputTracking() {
        val now = SystemClock.elapsedRealtime()
        // Inputs are counted toward warmup while warming up, and toward the post-trusted window
        // after a render. With a disabled gate and no render yet, neither counter moves.
        if (outputWarmupGate.isWarmingUp) {
            if (firstWarmupInputAtMs <= 0L) {
                firstWarmupInputAtMs = now
                // Clears the output base so buffers seen before this warmup window do not count as
                // output.
                lastOutputBufferAtMs = 0L
                queuedInputsSinceWarmupStart = 0
                warmupNoOutputLogged = false
            }
            lastInputQueuedAtMs = now
            queuedInputsSinceWarmupStart += 1
        } else if (outputWarmupGate.firstTrustedOutputRendered && renderedFrameCount > 0L) {
            if (firstInputAfterTrustedOutputAtMs <= 0L) {
                firstInputAfterTrustedOutputAtMs = now
                queuedInputsSinceTrustedOutput = 0
                trustedOutputStallLogged = false
            }
            lastInputAfterTrustedOutputAtMs = now
            queuedInputsSinceTrustedOutput += 1
        }
    }

    private fun resetWarmupInputTracker() {
        firstWarmupInputAtMs = 0L
        lastInputQueuedAtMs = 0L
        lastOutputBufferAtMs = 0L
        queuedInputsSinceWarmupStart = 0
        warmupNoOutputLogged = false
    }

    private fun resetTrustedOutputTracker() {
        firstInputAfterTrustedOutputAtMs = 0L
        lastInputAfterTrustedOutputAtMs = 0L
        queuedInputsSinceTrustedOutput = 0
        trustedOutputStallLogged = false
    }

    /**
     * For example, 4 or more inputs, 2,500 ms since the first warmup input and 2,500 ms without
     * any output buffer make the decoder stalled.
     */
    private fun isWarmupOutputStalled(log: Boolean): Boolean {
        if (!outputWarmupGate.isWarmingUp) return false
        if (firstWarmupInputAtMs <= 0L) return false
        if (queuedInputsSinceWarmupStart < MIN_WARMUP_INPUTS_FOR_STALL) return false

        val now = SystemClock.elapsedRealtime()
        val elapsedMs = now - firstWarmupInputAtMs
        val noOutputMs = warmupNoBufferDurationMs(now)
        val stalled = elapsedMs >= WARMUP_OUTPUT_STALL_TIMEOUT_MS &&
            noOutputMs >= WARMUP_OUTPUT_STALL_TIMEOUT_MS

        if (stalled && log && !warmupNoOutputLogged) {
            warmupNoOutputLogged = true
            Log.w(
                tag,
                "decoder.output.no_output_timeout decoder=$decoderName " +
                    "queuedInputs=$queuedInputsSinceWarmupStart elapsedMs=$elapsedMs " +
                    "noOutputMs=$noOutputMs lastInputAtMs=$lastInputQueuedAtMs reason=warmup"
            )
        }
        return stalled
    }

    private fun isTrustedOutputStalled(log: Boolean): Boolean {
        if (!outputWarmupGate.firstTrustedOutputRendered) return false
        if (renderedFrameCount <= 0L) return false
        if (firstInputAfterTrustedOutputAtMs <= 0L) return false
        // Requires 8 or more inputs since the latest render. Both the gap since that render and
        // the age of the first input after it must reach 1,500 ms (2,000 ms for RK).
        if (queuedInputsSinceTrustedOutput < MIN_TRUSTED_INPUTS_FOR_STALL) return false

        val now = SystemClock.elapsedRealtime()
        val noRenderMs = trustedOutputGapMs(now)
        val trustedInputAgeMs = now - firstInputAfterTrustedOutputAtMs
        val timeoutMs = trustedOutputStallTimeoutMs()
        val stalled = noRenderMs >= timeoutMs && trustedInputAgeMs >= timeoutMs

        if (stalled && log && !trustedOutputStallLogged) {
            trustedOutputStallLogged = true
            Log.w(
                tag,
                "decoder.output.freeze_timeout decoder=$decoderName " +
                    "renderedFrames=$renderedFrameCount queuedInputs=$queuedInputsSinceTrustedOutput " +
                    "noRenderMs=$noRenderMs lastInputAtMs=$lastInputAfterTrustedOutputAtMs " +
                    "reason=post_trusted"
            )
        }
        return stalled
    }

    private fun isInputOutputPipelineStalled(log: Boolean): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Warmup output silence counts only while warming up. After warmup, the render gap alone
        // is passed.
        val noBufferMs = if (outputWarmupGate.isWarmingUp) warmupNoBufferDurationMs(now) else 0L
        val stalled = inputStarvationTracker.isStalled(
            now,
            trustedOutputGapMs(now),
            noBufferMs
        )
        if (stalled && log && !inputStarvationLogged) {
            inputStarvationLogged = true
            Log.w(
                tag,
                "decoder.input_output.starved decoder=$decoderName " +
                    "unavailableMs=${inputStarvationTracker.unavailableDurationMs(now)} " +
                    "noRenderMs=${maxOf(trustedOutputGapMs(now), noBufferMs)} " +
                    "warming=${outputWarmupGate.isWarmingUp}"
            )
        }
        return stalled
    }

    private fun resetInputStarvationTracker() {
        inputStarvationTracker.reset()
        inputStarvationLogged = false
    }

    private fun warmupNoBufferDurationMs(now: Long): Long {
        if (firstWarmupInputAtMs <= 0L) return 0L
        // An output older than the first warmup input does not count. For example, first input at
        // 1,000, output at 900 and now 3,000 give 2,000; an output at 1,800 instead gives 1,200.
        val noOutputBaseMs = if (lastOutputBufferAtMs >= firstWarmupInputAtMs) {
            lastOutputBufferAtMs
        } else {
            firstWarmupInputAtMs
        }
        return (now - noOutputBaseMs).coerceAtLeast(0L)
    }

    private fun trustedOutputGapMs(now: Long): Long {
        if (lastRenderedTimestampMs <= 0L) return 0L
        return (now - lastRenderedTimestampMs).coerceAtLeast(0L)
    }

    private fun trustedOutputStallTimeoutMs(): Long {
        return if (isRKProfile()) {
            RK_TRUSTED_OUTPUT_STALL_TIMEOUT_MS
        } else {
            TRUSTED_OUTPUT_STALL_TIMEOUT_MS
        }
    }

    // Creates, configures and starts the codec on a daemon thread so a hung vendor codec
    // can be abandoned after a timeout instead of blocking the caller.
    private fun createConfigureStartWithTimeout(
        candidate: CodecCandidate,
        mime: String,
        format: MediaFormat,
        isCancelled: () -> Boolean
    ): StartedCodec {
        val name = candidate.name
        val displayName = name ?: mime
        // Counted down once, in the worker's outermost finally, so await returning true means the
        // worker has finished, including its slot release.
        val latch = CountDownLatch(1)
        // Set by the caller on timeout or interrupt. The worker checks it between each blocking
        // step and inside the slot wait.
        val abandoned = AtomicBoolean(false)
        val createLeaseRef = AtomicReference<MediaCodecLifecycleGuard.CreateLease?>(null)
        val codecRef = AtomicReference<StartedCodec?>(null)
        // Holds the worker's error only when the caller has not abandoned it, so late failures are
        // not rethrown anywhere.
        val errorRef = AtomicReference<Throwable?>(null)
        // The caller raises abandoned and releases any started codec it takes out of codecRef.
        // The worker releases whatever else it holds, including the create slot. Both timeout paths pass
        // releaseCreateSlot = false, so the inner finally here is the single place the slot is
        // released.
        val thread = Thread {
            var created: MediaCodec? = null
            var startedThroughDecoder = false
            var activeLease: MediaCodecLifecycleGuard.Lease? = null
            var createLease: MediaCodecLifecycleGuard.CreateLease? = null
            var error: Throwable? = null
            try {
                throwIfCreateCancelled(abandoned, isCancelled, displayName)
                // Only candidates that MediaCodecCreatePolicy says need it wait for the global
                // create slot.
                val needsCreateSlot = MediaCodecCreatePolicy.requiresGlobalCreateSlot(candidate.softwareFallback)
                createLease = if (needsCreateSlot) {
                    MediaCodecLifecycleGuard.acquireDecoderCreateSlot(
                        name ?: displayName,
                        lifecycleRole,
                        "create",
                        { abandoned.get() || isCancelled() }
                    ).also { createLeaseRef.set(it) }
                } else {
                    null
                }
                throwIfCreateCancelled(abandoned, isCancelled, displayName)
                // A null name creates by MIME type; otherwise the exact decoder name is used.
                created = if (name == null) MediaCodec.createDecoderByType(mime) else MediaCodec.createByCodecName(name)
                if (created == null) error("codec create returned null: $displayName")
                throwIfCreateCancelled(abandoned, isCancelled, displayName)
                // Configured against whichever surface is stored when this line runs.
                created.configure(format, surface, null, 0)
                throwIfCreateCancelled(abandoned, isCancelled, displayName)
                created.start()
                // Set only after start() returns, so the failure path knows whether the codec must
                // be stopped before release.
                startedThroughDecoder = true
                val startedName = name ?: created.name
                activeLease = MediaCodecLifecycleGuard.markDecoderStarted(startedName, lifecycleRole)
                val startedCodec = StartedCodec(
                    codec = created,
                    name = name ?: created.name,
                    softwareFallback = candidate.softwareFallback,
                    lease = activeLease
                )
                codecRef.set(startedCodec)
                // The caller may have timed out while start() was running. Whichever side takes
                // the codec out of codecRef first stops and releases it.
                if (abandoned.get() && codecRef.compareAndSet(startedCodec, null)) {
                    releaseAbandonedCodec(created, activeLease, true, "create timeout: $displayName")
                }
            } catch (e: Throwable) {
                error = e
            } finally {
                try {
                    if (error != null && !abandoned.get()) errorRef.set(error)
                    // A codec created but not handed to the caller is released here on failure,
                    // stopped only if start() completed.
                    if (error != null && created != null) {
                        releaseAbandonedCodec(created, activeLease, startedThroughDecoder, "create failed: $displayName")
                    }
                } finally {
                    MediaCodecLifecycleGuard.releaseDecoderCreateSlot(
                        createLeaseRef.getAndSet(null) ?: createLease,
                        if (startedThroughDecoder) "create completed: $displayName" else "create ended before start: $displayName"
                    )
                    latch.countDown()
                }
            }
        }.apply {
            this.name = "codec-create-$displayName"
            // A daemon thread, so a hung create does not keep the process alive.
            isDaemon = true
        }
        thread.start()

        // 5,000 ms for c2.rk. decoders on RK profiles and for software fallback, otherwise 10,000
        // ms.
        val timeoutMs = createTimeoutMs(candidate)
        val completed = try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // On interrupt the worker is flagged to abandon, and the interrupt status is restored
            // before rethrowing. The worker still releases the slot itself.
            abandonCreate(abandoned, createLeaseRef, displayName, "create interrupted", releaseCreateSlot = false)
            // If the worker already published a codec, the caller takes it and releases it.
            // Otherwise, the worker's compareAndSet releases it after start().
            codecRef.getAndSet(null)?.let { releaseAbandonedCodec(it.codec, it.lease, true, "create interrupted: $displayName") }
            Thread.currentThread().interrupt()
            throw e
        }
        if (!completed) {
            abandonCreate(abandoned, createLeaseRef, displayName, "create timeout", releaseCreateSlot = false)
            codecRef.getAndSet(null)?.let { releaseAbandonedCodec(it.codec, it.lease, true, "create timeout: $displayName") }
            Log.w(tag, "decoder.create.timeout_abandon name=$displayName timeoutMs=$timeoutMs")
            // This exception type makes start put the candidate on cooldown.
            throw CodecCreateTimeoutException("codec create timeout after ${timeoutMs}ms: $displayName")
        }
        // Errors from the worker thread are rethrown on the calling thread.
        errorRef.get()?.let { throw it }
        return codecRef.get() ?: error("codec create returned no instance: $displayName")
    }

    private fun abandonCreate(
        abandoned: AtomicBoolean,
        createLeaseRef: AtomicReference<MediaCodecLifecycleGuard.CreateLease?>,
        displayName: String,
        reason: String,
        releaseCreateSlot: Boolean = true
    ) {
        // Both current callers pass releaseCreateSlot = false, so this only raises the abandon
        // flag.
        abandoned.set(true)
        if (!releaseCreateSlot) return
        MediaCodecLifecycleGuard.releaseDecoderCreateSlot(
            createLeaseRef.getAndSet(null),
            "$reason abandoned: $displayName"
        )
    }

    private fun throwIfStartCancelled(isCancelled: () -> Boolean) {
        if (isCancelled()) throw InterruptedException("decoder start cancelled")
    }

    private fun throwIfCreateCancelled(
        abandoned: AtomicBoolean,
        isCancelled: () -> Boolean,
        displayName: String
    ) {
        if (abandoned.get() || isCancelled()) {
            throw InterruptedException("codec create cancelled: $displayName")
        }
    }

    private fun releaseAbandonedCodec(
        codec: MediaCodec?,
        lease: MediaCodecLifecycleGuard.Lease?,
        started: Boolean,
        reason: String
    ) {
        // Passes started through so the guard can tell whether the codec ever reached start().
        MediaCodecLifecycleGuard.stopAndReleaseDecoder(
            codec,
            lease,
            lifecycleRole,
            reason,
            started
        )
        Log.w(tag, "decoder.abandoned.release reason=$reason")
    }

    private fun createTimeoutMs(candidate: CodecCandidate): Long {
        val name = candidate.name.orEmpty().lowercase()
        return when {
            isRKProfile() && name.startsWith("c2.rk.") -> RK_HARDWARE_CREATE_TIMEOUT_MS
            candidate.softwareFallback -> SOFTWARE_FALLBACK_CREATE_TIMEOUT_MS
            else -> DEFAULT_CREATE_TIMEOUT_MS
        }
    }

    private fun formatChangedWarmupDropCount(): Int {
        // For example, an RK profile with H264 at 1280x1080 gets 50 drops because height is at
        // least 1080. H265, or 1280x720, gets 1.
        return if (isRKProfile() && codec == VideoCodec.H264 && isAtLeast1080p()) {
            RK_FORMAT_CHANGED_WARMUP_DROPS
        } else {
            GENERIC_FORMAT_CHANGED_WARMUP_DROPS
        }
    }

    private fun isAtLeast1080p(): Boolean {
        // Either dimension qualifies, so 1920x800 counts as 1080p here.
        return configuredWidth >= 1920 || configuredHeight >= 1080
    }

    private fun selectDecoderCandidates(mime: String): List<CodecCandidate> {
        return runCatching {
            // Expired cooldowns are removed first, so only live ones filter out candidates.
            purgeExpiredDecoderCooldowns()
            // Cleared so noCandidateFailure reports only blocks seen during this query.
            lastDecoderCreateBlockReason = null
            val decoders = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .codecInfos
                .asSequence()
                .filterNot { it.isEncoder }
                .filter { it.supportedTypes.any { type -> type.equals(mime, ignoreCase = true) } }
                .filterNot { it.name.contains("secure", ignoreCase = true) }
                .filterNot { isDecoderCoolingDown(it.name) }
                .filterNot { isDecoderCreateBlocked(it.name) }
                .toList()

            // Ties on priority are broken by name, so the order is stable across calls.
            val hardwareComparator = compareBy<MediaCodecInfo>({ hardwarePriority(it.name) }, { it.name })
            val softwareFallbackComparator = compareBy<MediaCodecInfo>({ softwareFallbackPriority(it.name) }, { it.name })

            val hardware = decoders
                .asSequence()
                .filter { isHardwareCodec(it) }
                .sortedWith(hardwareComparator)
                .map { CodecCandidate(it.name, softwareFallback = false) }
                .toList()

            // Software candidates are limited to the platform c2.android. and omx.google.
            // decoders.
            val softwareFallback = decoders
                .asSequence()
                .filterNot { isHardwareCodec(it) }
                .filter { isAllowedSoftwareFallback(it.name) }
                .sortedWith(softwareFallbackComparator)
                .map { CodecCandidate(it.name, softwareFallback = true) }
                .toList()

            val ordered = hardware + softwareFallback

            // When nothing matches, non-RK profiles try a single create-by-type candidate. RK
            // profiles get an empty list, so start fails through noCandidateFailure.
            ordered.ifEmpty { if (isRKProfile()) emptyList() else listOf(CodecCandidate(name = null, softwareFallback = false)) }
        }.getOrElse { throwable ->
            Log.w(tag, "decoder.candidate query failed for $mime: ${throwable.message}", throwable)
            // If the codec list query itself throws, start falls back to creating by MIME type.
            listOf(CodecCandidate(name = null, softwareFallback = false))
        }
    }

    private fun noCandidateFailure(mime: String): IllegalStateException {
        // A block reason takes priority over a cooldown message, which takes priority over the
        // generic message.
        lastDecoderCreateBlockReason?.let { return IllegalStateException(it) }
        val remainingCooldownMs = remainingDecoderCooldownMs()
        return if (remainingCooldownMs > 0L) {
            IllegalStateException("Decoder candidates cooling down for ${remainingCooldownMs}ms after MediaCodec timeout")
        } else {
            IllegalStateException("No decoder candidate available for $mime")
        }
    }

    private fun quarantineTimedOutDecoder(candidate: CodecCandidate) {
        // A create-by-type candidate has no name, so it cannot be put on cooldown.
        val name = candidate.name ?: return
        val cooldownMs = timeoutCooldownMs(candidate)
        // For example, a timeout at 100,000 ms with the default 15,000 ms cooldown makes the
        // decoder available again at 115,000.
        val nextAvailableAtMs = SystemClock.elapsedRealtime() + cooldownMs
        DECODER_COOLDOWNS[name] = nextAvailableAtMs
        MediaCodecLifecycleGuard.blockDecoderCreateAfterTimeout(name, lifecycleRole)
        Log.w(tag, "decoder.cooldown name=$name durationMs=$cooldownMs reason=create timeout")
    }

    private fun isDecoderCreateBlocked(name: String): Boolean {
        // Besides answering, this records the reason for noCandidateFailure and logs it.
        val reason = MediaCodecLifecycleGuard.decoderCreateBlockReason(name, lifecycleRole) ?: return false
        lastDecoderCreateBlockReason = reason
        Log.w(tag, "decoder.candidate blocked name=$name reason=$reason")
        return true
    }

    private fun timeoutCooldownMs(candidate: CodecCandidate): Long {
        val name = candidate.name.orEmpty().lowercase()
        return when {
            // RK hardware and the default both wait 15,000 ms; software fallback waits 20,000 ms.
            isRKProfile() && name.startsWith("c2.rk.") -> RK_HARDWARE_TIMEOUT_COOLDOWN_MS
            candidate.softwareFallback -> SOFTWARE_TIMEOUT_COOLDOWN_MS
            else -> DEFAULT_TIMEOUT_COOLDOWN_MS
        }
    }

    private fun isDecoderCoolingDown(name: String): Boolean {
        val availableAtMs = DECODER_COOLDOWNS[name] ?: return false
        val remainingMs = availableAtMs - SystemClock.elapsedRealtime()
        if (remainingMs <= 0L) {
            // remove(key, value) deletes only if the entry is unchanged, so a newer cooldown set
            // by another instance survives.
            DECODER_COOLDOWNS.remove(name, availableAtMs)
            return false
        }
        return true
    }

    private fun remainingDecoderCooldownMs(): Long {
        purgeExpiredDecoderCooldowns()
        val now = SystemClock.elapsedRealtime()
        // Returns the longest remaining cooldown across all decoders, or 0 if none is active.
        return DECODER_COOLDOWNS.values
            .map { availableAtMs -> availableAtMs - now }
            .filter { it > 0L }
            .maxOrNull()
            ?: 0L
    }

    private fun purgeExpiredDecoderCooldowns() {
        val now = SystemClock.elapsedRealtime()
        DECODER_COOLDOWNS.entries.forEach { (name, availableAtMs) ->
            if (availableAtMs <= now) DECODER_COOLDOWNS.remove(name, availableAtMs)
        }
    }

    private fun isHardwareCodec(info: MediaCodecInfo): Boolean {
        // API 29 and later ask the platform. Older releases use name patterns, where any name
        // containing "sw" counts as software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated
        }
        val lowerName = info.name.lowercase()
        return !(lowerName.startsWith("omx.google.") ||
            lowerName.startsWith("c2.android.") ||
            lowerName.contains("sw") ||
            lowerName.contains("software"))
    }

    private fun hardwarePriority(name: String): Int {
        val lowerName = name.lowercase()
        return when {
            // Lower numbers are tried first. For example, on an RK profile c2.rk. ranks 0, omx.
            // names containing rk rank 1, other c2. names 10, other omx. names 20, and the rest
            // 50.
            isRKProfile() && lowerName.startsWith("c2.rk.") -> 0
            lowerName.startsWith("omx.") && lowerName.contains("rk") -> 1
            lowerName.startsWith("c2.") -> 10
            lowerName.startsWith("omx.") -> 20
            else -> 50
        }
    }

    private fun isAllowedSoftwareFallback(name: String): Boolean {
        val lowerName = name.lowercase()
        return lowerName.startsWith("c2.android.") || lowerName.startsWith("omx.google.")
    }

    private fun softwareFallbackPriority(name: String): Int {
        val lowerName = name.lowercase()
        return when {
            // c2.android. decoders are tried before omx.google. ones.
            lowerName.startsWith("c2.android.") -> 0
            lowerName.startsWith("omx.google.") -> 1
            else -> 10
        }
    }

    private fun isRKProfile(): Boolean {
        // A case-insensitive substring match on the profile name.
        return profile.name.contains("RK", ignoreCase = true)
    }

    private fun mimeFor(codec: VideoCodec): String {
        return when (codec) {
            VideoCodec.H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
            VideoCodec.H265 -> MediaFormat.MIMETYPE_VIDEO_HEVC
        }
    }

    private fun shouldSetOperatingRate(): Boolean = false


    /**
     * A null name means create by MIME type.
     */
    private data class CodecCandidate(
        val name: String?,
        val softwareFallback: Boolean
    )

    /**
     * A distinct type so start can tell create timeouts from other failures.
     */
    private class CodecCreateTimeoutException(message: String) : IllegalStateException(message)

    /**
     * Drops the first countable outputs of a session until drain renders one, which marks the
     * session trusted. It is enabled only when the policy asks for a positive drop count.
     */
    private class OutputWarmupGate private constructor(
        private val tag: String,
        private val decoderName: String?,
        private val enabled: Boolean,
        private var reason: String,
        initialDrops: Int
    ) {
        private var remainingDrops = initialDrops.coerceAtLeast(0)
        private var startedAtMs = SystemClock.elapsedRealtime()
        private var observedRenderableOutputs = 0
        private var fallbackWarned = false
        var droppedWarmupOutputs = 0L
            private set
        /**
         * With zero drops, the gate starts already trusted and never warms up.
         */
        var firstTrustedOutputRendered = !enabled || initialDrops <= 0
            private set

        val isWarmingUp: Boolean
            get() = awaitingTrustedOutput

        val awaitingTrustedOutput: Boolean
            get() = enabled && !firstTrustedOutputRendered

        fun shouldDrop(ptsUs: Long): Boolean {
            if (!enabled || firstTrustedOutputRendered || remainingDrops <= 0) return false
            observedRenderableOutputs += 1
            val elapsedMs = SystemClock.elapsedRealtime() - startedAtMs
            // Dropping stops once 2,500 ms have passed or more than 60 outputs are seen, even with
            // drops left. For example, the 61st output renders, with one warning logged.
            if (elapsedMs >= MAX_SUPPRESS_MS || observedRenderableOutputs > MAX_SUPPRESS_OUTPUTS) {
                if (!fallbackWarned) {
                    fallbackWarned = true
                    Log.w(
                        tag,
                        "decoder.output.warmup_timeout decoder=$decoderName reason=$reason " +
                            "elapsedMs=$elapsedMs outputs=$observedRenderableOutputs " +
                            "remaining=$remainingDrops ptsUs=$ptsUs"
                    )
                }
                return false
            }
            remainingDrops -= 1
            droppedWarmupOutputs += 1
            Log.i(
                tag,
                "decoder.output.warmup_drop decoder=$decoderName reason=$reason " +
                    "remaining=$remainingDrops ptsUs=$ptsUs"
            )
            return true
        }

        fun resetForFormatChanged(minDrops: Int, generation: Int) {
            if (!enabled || firstTrustedOutputRendered) return
            // Keeps the larger count. For example, 3 remaining with minDrops 50 gives 50, and the
            // 2,500 ms and 60-output limits restart.
            val nextDrops = maxOf(remainingDrops, minDrops.coerceAtLeast(0))
            if (nextDrops <= 0) return
            reason = "format_changed"
            remainingDrops = nextDrops
            startedAtMs = SystemClock.elapsedRealtime()
            observedRenderableOutputs = 0
            fallbackWarned = false
            Log.i(
                tag,
                "decoder.output.warmup_reset decoder=$decoderName reason=format_changed " +
                    "generation=$generation remaining=$remainingDrops"
            )
        }

        fun markTrusted(renderedFrames: Long) {
            if (firstTrustedOutputRendered) return
            firstTrustedOutputRendered = true
            // Zeroes remainingDrops so shouldDrop returns false from now on.
            remainingDrops = 0
            Log.i(
                tag,
                "decoder.output.trusted decoder=$decoderName " +
                    "droppedWarmup=$droppedWarmupOutputs renderedFrames=$renderedFrames"
            )
        }

        companion object {
            private const val MAX_SUPPRESS_MS = 2_500L
            private const val MAX_SUPPRESS_OUTPUTS = 60

            fun disabled(tag: String): OutputWarmupGate {
                return OutputWarmupGate(
                    tag = tag,
                    decoderName = null,
                    enabled = false,
                    reason = "disabled",
                    initialDrops = 0
                )
            }

            fun forDecoder(
                tag: String,
                decoderName: String?,
                codec: VideoCodec,
                profileName: String,
                width: Int,
                height: Int,
                softwareFallback: Boolean,
                reason: String
            ): OutputWarmupGate {
                // MediaCodecWarmupPolicy decides the count from decoder, codec, profile, size,
                // fallback and reason.
                val drops = MediaCodecWarmupPolicy.resolveDropCount(
                    decoderName,
                    codec,
                    profileName,
                    width,
                    height,
                    softwareFallback,
                    reason
                )
                return OutputWarmupGate(
                    tag = tag,
                    decoderName = decoderName,
                    enabled = drops > 0,
                    reason = reason,
                    initialDrops = drops
                )
            }
        }
    }

    private data class StartedCodec(
        val codec: MediaCodec,
        val name: String,
        val softwareFallback: Boolean,
        val lease: MediaCodecLifecycleGuard.Lease?
    )

    /**
     * Time values are in milliseconds unless named _US. DECODER_COOLDOWNS is shared by every
     * instance in the process.
     */
    companion object {
        private const val DEFAULT_CREATE_TIMEOUT_MS = 10_000L
        private const val RK_HARDWARE_CREATE_TIMEOUT_MS = 5_000L
        private const val SOFTWARE_FALLBACK_CREATE_TIMEOUT_MS = 5_000L
        private const val DEFAULT_TIMEOUT_COOLDOWN_MS = 15_000L
        private const val RK_HARDWARE_TIMEOUT_COOLDOWN_MS = 15_000L
        private const val SOFTWARE_TIMEOUT_COOLDOWN_MS = 20_000L
        private const val GENERIC_FORMAT_CHANGED_WARMUP_DROPS = 1
        private const val RK_FORMAT_CHANGED_WARMUP_DROPS = 50
        private const val WARMUP_OUTPUT_STALL_TIMEOUT_MS = 2_500L
        private const val TRUSTED_OUTPUT_STALL_TIMEOUT_MS = 1_500L
        private const val RK_TRUSTED_OUTPUT_STALL_TIMEOUT_MS = 2_000L
        private const val MIN_INPUT_STARVATION_ATTEMPTS = 8
        private const val MIN_WARMUP_INPUTS_FOR_STALL = 4
        private const val MIN_TRUSTED_INPUTS_FOR_STALL = 8
        private const val OUT_OF_ORDER_DROP_LOG_INTERVAL_MS = 2_000L
        private const val MAX_OUT_OF_ORDER_VERBOSE_LOGS = 5L
        private const val OUTPUT_PTS_TOLERANCE_US = 1_000L
        private const val OUTPUT_PTS_TIMELINE_RESET_US = 2_000_000L
        private const val MAX_RENDER_FLAG_HISTORY = 180
        private const val DRAIN_OUTPUT_MULTIPLIER = 4
        private const val MAX_DRAIN_OUTPUTS_PER_CALL = 16
        private val DECODER_COOLDOWNS = ConcurrentHashMap<String, Long>()
    }
}
