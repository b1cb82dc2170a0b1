/*
 * Drives a native FFmpeg software decoder that renders directly to a given Surface and tracks
 * output progress for stall detection. start creates the native decoder, queue feeds it one
 * encoded frame at a time and counts the frames it reports as rendered, and drain passes those
 * counts to the caller. The output counters are shared state that start, flush and stop all reset
 * together. Stall checks compare the inputs queued since the last output, and the time since the
 * last render, against limits that become stricter once the first output has appeared.
 */
package com.torbenex.rtsp.decoder.software

import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.DecoderEngine
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.FfmpegNativeDecoder
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.decoder.DecoderController
import com.torbenex.rtsp.decoder.DecoderQueueResult
import java.util.concurrent.atomic.AtomicInteger

internal class FfmpegDecoderController(
    private val surface: Surface,
    private val codec: VideoCodec,
    private val tag: String,
) : DecoderController {

    private var decoder: FfmpegNativeDecoder? = null
    private var decoderName: String? = null
    override var renderedFrames = 0L
    override var lastRenderedAtMs = 0L
    private var firstInputAtMs = 0L
    private var inputsSinceOutput = 0
    private var firstTrustedOutput = false
    /**
     * Holds the rendered-frame count that drain has not yet returned; drain reads and clears it in
     * one atomic getAndSet.
     */
    private val pendingRenderedOutputs = AtomicInteger(0)

    override val activeDecoderName: String? get() = decoderName

    override val activeEngine: DecoderEngine? get() = if (decoder != null) DecoderEngine.FFMPEG else null

    override val firstTrustedFrameRendered: Boolean get() = firstTrustedOutput

    override val outputWarmingUp: Boolean get() = decoder != null && !firstTrustedOutput

    override val decoderOutputStalled: Boolean get() =
        isOutputStalled(logStall = false)

    override val outputNoBufferMs: Long get() = outputGapMs(SystemClock.elapsedRealtime())

    override val warmupDroppedFrames: Long get() = 0L

    override val queuedInputsDuringWarmup: Int get() = inputsSinceOutput

    override fun start(width: Int, height: Int, fps: Float, isCancelled: () -> Boolean) {
        if (decoder != null) return
        if (isCancelled()) throw InterruptedException("FFmpeg decoder start cancelled")
        if (!surface.isValid) throw IllegalStateException("Cannot start FFmpeg decoder with invalid Surface")
        val created = FfmpegNativeDecoder.create(
            surface,
            codec,
            width.coerceAtLeast(16),
            height.coerceAtLeast(16),
            fps.coerceAtLeast(0f),
            false,
            MAX_DECODE_THREADS,
            false,
            true,
        ) ?: throw IllegalStateException("Native FFmpeg software decoder is unavailable")
        // Cancellation is checked again after the native create, and the new decoder is closed so
        // it is not left open.
        if (isCancelled()) {
            created.close()
            throw InterruptedException("FFmpeg decoder start cancelled after create")
        }
        decoder = created
        decoderName = created.name
        resetOutputState()
        Log.i(tag, "decoder.start name=${created.name} engine=FFMPEG codec=$codec size=${width}x$height fps=$fps directSurface=true")
    }

    override fun queue(frame: EncodedVideoFrame, timeoutUs: Long): DecoderQueueResult {
        // Before start, the caller is asked to retry later.
        val localDecoder = decoder ?: return DecoderQueueResult.RETRY_LATER
        val now = SystemClock.elapsedRealtime()
        if (firstInputAtMs == 0L) {
            firstInputAtMs = now
        }
        inputsSinceOutput++
        val status = try {
            localDecoder.decode(frame)
        } catch (t: Throwable) {
            Log.w(tag, "ffmpeg.decode failed ptsUs=${frame.ptsUs}: ${t.message}", t)
            -1
        }
        // A negative status flushes the decoder and reports the frame as dropped; a flush failure
        // is only logged.
        if (status < 0) {
            runCatching { localDecoder.flush() }
                .onFailure { Log.w(tag, "ffmpeg.flush after decode failure failed", it) }
            return DecoderQueueResult.DROPPED
        }
        // A positive status is taken as the number of frames rendered; zero means the frame was
        // accepted with no output yet.
        if (status > 0) {
            renderedFrames += status.toLong()
            lastRenderedAtMs = now
            firstTrustedOutput = true
            inputsSinceOutput = 0
            pendingRenderedOutputs.addAndGet(status)
        }
        return DecoderQueueResult.QUEUED
    }

    override fun drain(maxOutputs: Int): Int {
        // Returns the frames rendered since the previous drain and resets the count, e.g. two
        // queue calls that each render 1 give 2, then 0.
        return pendingRenderedOutputs.getAndSet(0)
    }

    override fun flush() {
        decoder?.flush()
        resetOutputState()
        Log.i(tag, "decoder.flush name=$decoderName engine=FFMPEG")
    }

    override fun rebindSurface(newSurface: Surface): Boolean {
        if (!newSurface.isValid) return false
        // Only the same valid Surface is kept; any other valid Surface returns false, and the log
        // records that a restart is required.
        if (newSurface === surface) return true
        Log.i(tag, "decoder.surface.rebind requires_restart name=$decoderName engine=FFMPEG")
        return false
    }

    override fun stop(reason: String) {
        // The field is cleared before close, so activeEngine reports null even if close throws.
        val toStop = decoder
        decoder = null
        runCatching { toStop?.close() }
            .onFailure { Log.w(tag, "ffmpeg.release failed reason=$reason", it) }
        Log.i(tag, "decoder.release name=$decoderName engine=FFMPEG reason=$reason")
        decoderName = null
        resetOutputState()
    }

    override fun checkDecoderOutputStalled(): Boolean {
        return isOutputStalled(logStall = true)
    }

    private fun isOutputStalled(logStall: Boolean): Boolean {
        if (decoder == null || firstInputAtMs == 0L) return false
        val thresholdMs = if (firstTrustedOutput) RUNTIME_OUTPUT_STALL_MS else STARTUP_OUTPUT_STALL_MS
        val inputThreshold = if (firstTrustedOutput) MIN_RUNTIME_INPUTS_FOR_STALL else MIN_STARTUP_INPUTS_FOR_STALL
        // Example: before the first output, 30 inputs and 15000 ms since the first input count as
        // a stall; after it, 15 inputs and 3000 ms since the last render are enough.
        val stalled = inputsSinceOutput >= inputThreshold && outputNoBufferMs >= thresholdMs
        if (stalled && logStall) {
            Log.w(
                tag,
                "decoder.output.stall engine=FFMPEG decoder=$decoderName gapMs=${outputNoBufferMs} queuedInputs=$inputsSinceOutput",
            )
        }
        return stalled
    }

    private fun outputGapMs(nowMs: Long): Long {
        // The gap is measured from the last render, or from the first input when nothing has
        // rendered yet, e.g. first input at 1000 ms and now 4500 ms gives 3500; negative gaps
        // clamp to 0.
        val reference = lastRenderedAtMs.takeIf { it > 0L } ?: firstInputAtMs
        return if (reference > 0L) (nowMs - reference).coerceAtLeast(0L) else 0L
    }

    private fun resetOutputState() {
        renderedFrames = 0L
        lastRenderedAtMs = 0L
        firstInputAtMs = 0L
        inputsSinceOutput = 0
        firstTrustedOutput = false
        pendingRenderedOutputs.set(0)
    }

    private companion object {
        const val STARTUP_OUTPUT_STALL_MS = 15_000L
        const val RUNTIME_OUTPUT_STALL_MS = 3_000L
        const val MIN_STARTUP_INPUTS_FOR_STALL = 30
        const val MIN_RUNTIME_INPUTS_FOR_STALL = 15
        private const val MAX_DECODE_THREADS = 4
    }
}
