/*
 * Turns incoming H.264 or H.265 frames into a re-encoded stream with a watermark drawn on it, and
 * sends the result to an RTSP path, a raw-frame listener, or both. Producer threads call
 * pushFrame, which holds parameter sets and queues frames in a small bounded queue that drops the
 * oldest frames to keep latency low. A single worker thread runs transcodeLoop: it assembles
 * access units, waits for a key frame that has parameter sets, and decodes onto the watermark
 * pipeline's input surface. The decoder is either a hardware MediaCodec or the FFmpeg native
 * decoder. The pipeline renders into the encoder's input surface, and encoder output is converted
 * to Annex B before it is sent. The two threads share the queue, atomic request flags and two
 * latches, so start or startForCallback must come first and stop ends the instance for good.
 */
package com.torbenex.rtsp

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Process
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Width and height describe the incoming stream, and values below 2 are raised to 2. maxResolution
 * limits the encoder size but not the decoder size. Bit rate, frame rate, queue depth and queue
 * latency are clamped to the companion ranges, so out-of-range arguments never reach the codecs.
 */
class WatermarkRtspPusher(
    context: Context,
    private val width: Int,
    private val height: Int,
    private val inputCodec: VideoCodec,
    watermarkSpec: WatermarkSpec,
    bitRate: Int,
    frameRate: Int,
    private val maxResolution: DeviceCodecCapability.VideoSize? = null,
    private val outputCodec: VideoCodec = VideoCodec.H264,
    private val outputListener: RawStreamListener? = null,
    private val outputChannelId: String = "",
    queueFrames: Int = DEFAULT_QUEUE_FRAMES,
    queueLatencyMs: Int = DEFAULT_QUEUE_LATENCY_MS
) : RtspStreamPusher {
    companion object {
        private const val TAG = "WatermarkRtspPusher"
        private const val DIAG_TAG = "GarnelioCodecDiag"
        /**
         * Bit rate clamp range in bits per second, applied once to build outputBitRate.
         */
        private const val MIN_BIT_RATE = 500_000
        private const val MAX_BIT_RATE = 12_000_000
        /**
         * fitWithin rounds fitted sizes down to a multiple of this, with this as the minimum.
         */
        private const val ENCODER_ALIGN = 8
        private const val MAX_OUTPUT_WIDTH = 1920
        private const val MAX_OUTPUT_HEIGHT = 1080
        private const val MIN_QUEUE_FRAMES = 1
        private const val MAX_QUEUE_FRAMES = 4
        private const val MIN_QUEUE_LATENCY_MS = 40
        private const val MAX_QUEUE_LATENCY_MS = 250
        /**
         * Extra slots above targetQueueFrames so a key frame can still be offered after trimming.
         * With the defaults, capacity is 2 + 2 = 4.
         */
        private const val QUEUE_CAPACITY_HEADROOM = 2
        private const val MIN_QUEUE_CAPACITY = 3
        private const val MAX_QUEUE_CAPACITY = 8
        private const val WATERMARK_UPDATE_INTERVAL_MS = 1_000L
        /**
         * Timeout passed to dequeueInputBuffer, and to dequeueOutputBuffer only while draining to
         * end of stream.
         */
        private const val DEQUEUE_TIMEOUT_US = 10_000L
        private const val POLL_TIMEOUT_MS = 5L
        /**
         * Upper bound on how long drainDecoder and drainEncoder wait for end-of-stream during
         * shutdown.
         */
        private const val DRAIN_EOS_TIMEOUT_MS = 2_000L
        private const val STOP_TIMEOUT_MS = 4_000L
        private const val START_TIMEOUT_MS = 3_000L
        private const val QUEUE_DROP_LOG_INTERVAL_MS = 1_000L
        private const val DEFAULT_QUEUE_FRAMES = 2
        private const val DEFAULT_QUEUE_LATENCY_MS = 90
        private const val ENCODER_GOP_SECONDS = 1
        /**
         * Extra attempts to get a decoder input buffer, with codec drains in between, before the
         * access unit is dropped.
         */
        private const val MAX_DECODER_INPUT_RETRIES = 2
        private const val PUSH_DECODER_ROLE = "rtsp.push.decoder"
        /**
         * Once the encoder has produced no output for ENCODER_STALL_TIMEOUT_MS, every
         * MAX_ENCODER_STALL-th consecutive non-key unit is skipped in transcodeLoop.
         */
        private const val MAX_ENCODER_STALL = 3
        private const val ENCODER_STALL_TIMEOUT_MS = 200L
        /**
         * Landscape sizes from largest to smallest. buildOutputSizeCandidates swaps them for
         * portrait input and keeps only those no larger than the input and the hardware cap.
         */
        private val STANDARD_OUTPUT_SIZES = listOf(
            VideoSize(3840, 2160),
            VideoSize(2560, 1440),
            VideoSize(1920, 1080),
            VideoSize(1280, 720),
            VideoSize(960, 540),
            VideoSize(854, 480),
            VideoSize(640, 360),
            VideoSize(480, 270)
        )

        /**
         * Rounds down to an even number with a floor of 2. For example, 1081 becomes 1080 and 1
         * becomes 2.
         */
        private fun evenDimension(value: Int): Int {
            return ((value.coerceAtLeast(2)) / 2) * 2
        }

        /**
         * Scales to fit inside the box while keeping the aspect ratio, never enlarges, then rounds
         * each side down to a multiple of ENCODER_ALIGN. For example, 3840x2160 into 1920x1080
         * gives a scale of 0.5, so the result is 1920x1080. A smaller 1366x768 keeps a scale of 1
         * and aligns to 1360x768.
         */
        private fun fitWithin(width: Int, height: Int, maxWidth: Int, maxHeight: Int): VideoSize {
            val widthScale = maxWidth.toFloat() / width.toFloat()
            val heightScale = maxHeight.toFloat() / height.toFloat()
            val scale = min(1f, min(widthScale, heightScale))
            val fittedWidth = ((width * scale).roundToInt()).coerceAtLeast(2)
            val fittedHeight = ((height * scale).roundToInt()).coerceAtLeast(2)
            val alignedWidth = (fittedWidth / ENCODER_ALIGN * ENCODER_ALIGN).coerceAtLeast(ENCODER_ALIGN)
            val alignedHeight = (fittedHeight / ENCODER_ALIGN * ENCODER_ALIGN).coerceAtLeast(ENCODER_ALIGN)
            return VideoSize(width = alignedWidth, height = alignedHeight)
        }

        /**
         * Sizes the decoder input buffer for one uncompressed 4:2:0 frame, with at least 1 MiB.
         * For example, 1920x1080 gives 3,110,400 bytes, and 640x360 gives 345,600, which is raised
         * to 1,048,576. Long math keeps the product from overflowing before the clamp to Int
         * range.
         */
        private fun maxDecoderInputSize(width: Int, height: Int): Int {
            return ((width.toLong() * height.toLong() * 3L) / 2L)
                .coerceAtLeast(1024L * 1024L)
                .coerceAtMost(Int.MAX_VALUE.toLong())
                .toInt()
        }
    }

    private val appContext = context.applicationContext
    private val inputWidth = width.coerceAtLeast(2)
    /**
     * These values are only written to the resolution-cap log line.
     */
    private val effectiveMaxWidth = maxResolution?.width ?: 0
    private val effectiveMaxHeight = maxResolution?.height ?: 0
    private val inputHeight = height.coerceAtLeast(2)
    private val outputBitRate = bitRate.coerceIn(MIN_BIT_RATE, MAX_BIT_RATE)
    private val outputFrameRate = frameRate.coerceIn(1, 60)
    /**
     * Step used when a timestamp must be made up. At 30 fps it is 33,333 µs.
     */
    private val nominalFrameDurationUs = 1_000_000L / outputFrameRate
    private val targetQueueFrames = queueFrames.coerceIn(MIN_QUEUE_FRAMES, MAX_QUEUE_FRAMES)
    /**
     * Latency budget in microseconds between the incoming frame and the oldest queued frame. The
     * default of 90 ms becomes 90,000 µs.
     */
    private val targetQueueLatencyUs = (queueLatencyMs.coerceIn(
        MIN_QUEUE_LATENCY_MS,
        MAX_QUEUE_LATENCY_MS
    ) * 1_000L)
    /**
     * targetQueueFrames is at most 4, so capacity ends up between 3 and 6 even though the clamp
     * allows up to 8.
     */
    private val queueCapacity = (targetQueueFrames + QUEUE_CAPACITY_HEADROOM)
        .coerceIn(MIN_QUEUE_CAPACITY, MAX_QUEUE_CAPACITY)
    private val queue = ArrayBlockingQueue<EncodedVideoFrame>(queueCapacity)
    /**
     * Set by start or startForCallback and cleared by stop or by the worker's finally block.
     * compareAndSet makes each of them take effect only once.
     */
    private val running = AtomicBoolean(false)
    /**
     * Counted down after openCodecs succeeds, and again in the worker's finally block, so a
     * waiting caller also wakes when startup fails.
     */
    private val startedLatch = CountDownLatch(1)
    /**
     * Counted down only after releaseAll, so stop returns once codecs and surfaces are gone.
     */
    private val stoppedLatch = CountDownLatch(1)

    private var worker: Thread? = null
    private var decoder: MediaCodec? = null
    private var decoderLease: MediaCodecLifecycleGuard.Lease? = null
    private var ffmpegDecoder: FfmpegNativeDecoder? = null
    private var encoder: MediaCodec? = null
    private var pipeline: GlWatermarkPipeline? = null
    private var decoderInputSurface: Surface? = null
    private var encoderInputSurface: Surface? = null
    /**
     * Written by updateWatermarkSpec from any thread and read by the worker when it rebuilds the
     * watermark bitmap.
     */
    @Volatile
    private var watermarkSpec: WatermarkSpec = watermarkSpec
    private @Volatile var startError: Throwable? = null
    /**
     * While true, processAccessUnit drops everything until a key frame arrives whose parameter
     * sets are known.
     */
    private @Volatile var waitingForKeyFrame = true
    /**
     * These are placeholders until openCodecs replaces them with the size the encoder actually
     * accepted.
     */
    private var outputWidth = evenDimension(inputWidth)
    private var outputHeight = evenDimension(inputHeight)
    private var streamPath: String? = null
    private val accessUnitAssembler = AnnexBAccessUnitAssembler(inputCodec)
    /**
     * Set by producer-side drops or decoder input stalls. The worker consumes it so that only the
     * worker thread touches the assembler.
     */
    private val resetAssemblerRequested = AtomicBoolean(false)
    /**
     * Set by markSourceInterrupted. The worker handles it before its next poll.
     */
    private val sourceInterruptedRequested = AtomicBoolean(false)
    /**
     * Long.MIN_VALUE means no input timestamp has been seen yet. nextPtsUs rebases all decoder
     * timestamps on the first one.
     */
    private var firstInputPtsUs = Long.MIN_VALUE
    /**
     * Last timestamp given to the decoder. nextPtsUs keeps later ones strictly greater.
     */
    private var lastQueuedPtsUs = -1L
    /**
     * Parameter sets from the encoder output, in Annex B form, put in front of every outgoing key
     * frame.
     */
    private var codecConfigAnnexB = ByteArray(0)
    /**
     * Cached input parameter sets, keyed by NAL type, each stored with its start code. The prefix
     * is their concatenation in ascending type order.
     */
    private @Volatile var inputCodecConfigPrefix = ByteArray(0)
    private val inputCodecConfigByType = LinkedHashMap<Int, ByteArray>()
    private var lastQueueDropLogMs = 0L
    private var droppedPFrameCount = 0L
    private var lastPushFramePtsUs = Long.MIN_VALUE
    private var lastEncoderOutputTimeMs = 0L
    private var lastWatermarkUpdateMs = 0L

    /**
     * Registers the RTSP path with the native bridge, telling it whether the output is H.265, then
     * returns without waiting for the codecs. Startup failures only show in the log and in
     * startError.
     */
    override fun start(path: String) {
        if (!running.compareAndSet(false, true)) {
            return
        }
        streamPath = path
        RtspNativeBridge.addStreamPath(path, outputCodec == VideoCodec.H265)
        startWorker(waitForReady = false)
    }

    /**
     * Runs with no RTSP path, so encoded output goes only to outputListener. It blocks for up to
     * START_TIMEOUT_MS and throws if the codecs cannot be opened.
     */
    fun startForCallback() {
        if (!running.compareAndSet(false, true)) {
            return
        }
        streamPath = null
        startWorker(waitForReady = true)
    }

    private fun startWorker(waitForReady: Boolean) {
        // Raising the thread priority may be refused, so failure is ignored and the loop runs at
        // normal priority.
        worker = Thread({
            runCatching {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY)
            }
            transcodeLoop()
        }, "rtsp-watermark-pusher").also { it.start() }
        if (waitForReady) {
            // On timeout or startup error, stop is called first so the worker and any half-opened
            // codecs are released before the exception reaches the caller.
            if (!startedLatch.await(START_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                stop()
                throw IllegalStateException("Timed out while starting watermark RTSP pusher")
            }
            startError?.let {
                stop()
                throw IllegalStateException("Failed to start watermark RTSP pusher", it)
            }
        }
    }

    /**
     * Runs on the producer thread. Frames of the wrong codec, empty frames, and any frame before
     * start or after stop are ignored.
     */
    override fun pushFrame(frame: EncodedVideoFrame) {
        if (!running.get() || frame.codec != inputCodec) {
            return
        }
        if (frame.data.isEmpty()) {
            return
        }
        // Parameter sets are cached before any drop decision, so a later key frame can be decoded
        // even if the frame carrying them is discarded here.
        updateInputCodecConfig(frame)
        val isKeyFrame = NalUtil.containsKeyFrame(frame.data, frame.codec)
        val isParameterSetsOrAudOnly = NalUtil.isOnlyParameterSetsOrAud(frame.data, inputCodec)
        val droppedByLatency = trimQueueForRealtime(frame.ptsUs)
        // After trimming, a plain predictive frame would reference dropped frames, so it is
        // discarded too. Key frames and units that hold only parameter sets or AUDs still go
        // through, because they let the decoder resync.
        if (droppedByLatency > 0 && !isKeyFrame && !isParameterSetsOrAudOnly) {
            lastPushFramePtsUs = frame.ptsUs
            maybeLogQueueDrop(reason = "latency exceeded", droppedFrames = droppedByLatency)
            return
        }
        // A full queue is emptied. Only a key frame with known parameter sets is put back, so the
        // worker restarts from a decodable point.
        if (!queue.offer(frame)) {
            // Counts the frames thrown away by the clear, with a minimum of 1 so the log never
            // reports zero.
            val droppedFrames = (queue.size).coerceAtLeast(1)
            queue.clear()
            resetAssemblerRequested.set(true)
            if (isKeyFrame && hasInputCodecConfigForSync(frame)) {
                queue.offer(frame)
                lastPushFramePtsUs = frame.ptsUs
            }
            maybeLogQueueDrop(
                reason = "overflow capacity=$queueCapacity targetFrames=$targetQueueFrames",
                droppedFrames = droppedFrames
            )
            return
        }
        lastPushFramePtsUs = frame.ptsUs
    }

    /**
     * Replaces the queue with at most queueCapacity matching, non-empty frames and forces the
     * worker to resync on a key frame. It returns how many frames were accepted, which is 0 when
     * not running or when nothing matches.
     */
    internal fun seedFrames(frames: List<EncodedVideoFrame>): Int {
        if (!running.get() || frames.isEmpty()) {
            return 0
        }
        val safeFrames = frames
            .filter { it.codec == inputCodec && it.data.isNotEmpty() }
            .take(queueCapacity)
        if (safeFrames.isEmpty()) {
            return 0
        }
        queue.clear()
        resetAssemblerRequested.set(true)
        waitingForKeyFrame = true
        lastPushFramePtsUs = Long.MIN_VALUE
        var seeded = 0
        safeFrames.forEach { frame ->
            updateInputCodecConfig(frame)
            if (queue.offer(frame)) {
                seeded++
                lastPushFramePtsUs = frame.ptsUs
            }
        }
        return seeded
    }

    /**
     * Drops queued input and asks the worker to release the input decoder. Decoding resumes only
     * with the next key frame, on a freshly created decoder.
     */
    fun markSourceInterrupted(reason: String) {
        if (!running.get()) {
            return
        }
        queue.clear()
        sourceInterruptedRequested.set(true)
        Log.i(TAG, "Watermark RTSP pusher source interrupted, waiting for next keyframe: $reason")
    }

    /**
     * Drops the oldest frames while the queue holds at least targetQueueFrames or the oldest frame
     * is older than the latency budget. For example, with a target of 2 frames and 90 ms, a queue
     * holding pts 0 and 33,333 and an incoming pts of 66,666 drops pts 0, then stops at an age of
     * 33,333 µs, so it returns 1. Negative timestamps turn the age check off.
     */
    private fun trimQueueForRealtime(incomingFramePtsUs: Long): Int {
        var dropped = 0
        while (true) {
            val oldest = queue.peek() ?: break
            val oldestFrameAgeUs = if (incomingFramePtsUs >= 0 && oldest.ptsUs >= 0) {
                incomingFramePtsUs - oldest.ptsUs
            } else {
                0L
            }
            val queueOverTarget = queue.size >= targetQueueFrames
            val latencyOverTarget = oldestFrameAgeUs > targetQueueLatencyUs
            if (!queueOverTarget && !latencyOverTarget) {
                break
            }
            if (queue.poll() == null) {
                break
            }
            dropped++
        }
        if (dropped > 0) {
            // A gap in the stream breaks the access unit being assembled, so the worker is told to
            // reset and wait for a key frame.
            resetAssemblerRequested.set(true)
        }
        return dropped
    }

    /**
     * Limits drop warnings to one per QUEUE_DROP_LOG_INTERVAL_MS. Drops inside that window are not
     * logged or counted.
     */
    private fun maybeLogQueueDrop(reason: String, droppedFrames: Int) {
        val now = System.currentTimeMillis()
        if (now - lastQueueDropLogMs < QUEUE_DROP_LOG_INTERVAL_MS) {
            return
        }
        lastQueueDropLogMs = now
        Log.w(
            TAG,
            "Push queue $reason, dropped $droppedFrames frames, waiting for IDR"
        )
    }

    /**
     * Visibility changes at once. Clearing lastWatermarkUpdateMs makes the worker redraw the
     * bitmap with the new spec on its next frame instead of waiting up to a second.
     */
    fun updateWatermarkSpec(spec: WatermarkSpec) {
        watermarkSpec = spec
        lastWatermarkUpdateMs = 0L
        pipeline?.setWatermarkVisible(spec.hasVisibleOverlay())
    }

    /**
     * Only the first call after a start stops the worker. It empties the queue and interrupts the
     * worker so a blocking poll or dequeue returns early. A later call, or one after the worker
     * failed, still removes the stream path.
     */
    override fun stop() {
        if (!running.compareAndSet(true, false)) {
            streamPath?.let { RtspNativeBridge.removeStreamPath(it) }
            streamPath = null
            return
        }
        queue.clear()
        worker?.interrupt()
        // When stop runs on the worker itself, waiting on stoppedLatch would block forever,
        // because the worker counts it down only after this call returns.
        if (Thread.currentThread() != worker) {
            try {
                if (!stoppedLatch.await(STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "Timed out while stopping watermark RTSP pusher")
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        // The path is removed only after the worker has finished, or after the timeout, so frames
        // are not pushed to a path that was already removed.
        streamPath?.let { RtspNativeBridge.removeStreamPath(it) }
        streamPath = null
    }

    /**
     * The only code that runs on the worker thread. It opens codecs, signals readiness, converts
     * queued frames until stopped, then sends end of stream through decoder and encoder and drains
     * both before releasing them.
     */
    private fun transcodeLoop() {
        try {
            openCodecs()
            startedLatch.countDown()
            var slotFrameCount = 0
            // The loop also keeps going after running is cleared while frames remain queued.
            while (running.get() || queue.isNotEmpty()) {
                if (handleSourceInterruptedOnWorker()) {
                    slotFrameCount = 0
                }
                // The short poll timeout lets an idle loop keep draining both codecs, so frames
                // already inside them still reach the output.
                val frame = queue.poll(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                if (frame == null) {
                    drainDecoder(waitForEnd = false)
                    drainEncoder(waitForEnd = false)
                    slotFrameCount = 0
                    continue
                }
                // Resets requested from other threads are applied here, right before the next
                // frame enters the assembler.
                if (resetAssemblerRequested.getAndSet(false)) {
                    accessUnitAssembler.reset()
                    waitingForKeyFrame = true
                }
                updateWatermarkIfNeeded()
                // push returns null until a full access unit is ready, so most NAL-level frames go
                // no further than this.
                val accessUnit = accessUnitAssembler.push(frame) ?: continue
                val isKeyFrame = NalUtil.containsKeyFrame(accessUnit.data, inputCodec)
                // While the encoder is stalled, non-key units are counted: units 1 and 2 are
                // processed and unit 3 is dropped, and the count restarts at 0. Decoding then waits
                // for the next key frame. A key frame, or an encoder that is producing output,
                // resets the count.
                if (!isKeyFrame && isEncoderOutputStalled()) {
                    slotFrameCount++
                    if (slotFrameCount >= MAX_ENCODER_STALL) {
                        droppedPFrameCount++
                        slotFrameCount = 0
                        waitingForKeyFrame = true
                        continue
                    }
                } else {
                    slotFrameCount = 0
                }
                processAccessUnit(accessUnit)
            }
            // End-of-stream order matters: the last partial unit goes into the decoder first, the
            // decoder reaches end of stream so its frames render to the pipeline, and only then is
            // the encoder told input has ended.
            accessUnitAssembler.flush()?.let(::processAccessUnit)
            queueDecoderEndOfStream()
            drainDecoder(waitForEnd = true)
            signalEncoderEndOfStream()
            drainEncoder(waitForEnd = true)
        } catch (error: InterruptedException) {
            if (running.get()) {
                Log.e(TAG, "Watermark RTSP pusher interrupted while running", error)
                startError = startError ?: error
            }
            Thread.currentThread().interrupt()
        } catch (error: Throwable) {
            Log.e(TAG, "Watermark RTSP pusher failed", error)
            startError = startError ?: error
        } finally {
            running.set(false)
            startedLatch.countDown()
            releaseAll()
            stoppedLatch.countDown()
        }
    }

    /**
     * Returns true when an interruption was handled, so the caller resets its stall counter. The
     * pending reset flag is cleared because the assembler has just been reset. Releasing the
     * decoder makes ensureDecoderStarted build a new one on the next usable key frame.
     */
    private fun handleSourceInterruptedOnWorker(): Boolean {
        if (!sourceInterruptedRequested.getAndSet(false)) {
            return false
        }
        accessUnitAssembler.reset()
        resetAssemblerRequested.set(false)
        waitingForKeyFrame = true
        firstInputPtsUs = Long.MIN_VALUE
        lastPushFramePtsUs = Long.MIN_VALUE
        lastEncoderOutputTimeMs = 0L
        releaseDecoderOnly()
        Log.i(TAG, "Watermark RTSP pusher input decoder released after source interruption")
        return true
    }

    /**
     * Creates the encoder and watermark pipeline, but not the input decoder. The decoder is
     * created lazily in ensureDecoderStarted, once parameter sets are cached for its format. Step
     * order: configure the encoder, create its input surface, build the pipeline at
     * input-to-output size with an initial watermark, start the encoder, then attach its surface
     * as the pipeline's output.
     */
    private fun openCodecs() {
        val codecMime = when (outputCodec) {
            VideoCodec.H264 -> "video/avc"
            VideoCodec.H265 -> "video/hevc"
        }
        val encoderConfig = createHardwareEncoder(codecMime, buildOutputSizeCandidates())
        val newEncoder = encoderConfig.codec
        val encoderSize = encoderConfig.size
        encoder = newEncoder
        outputWidth = encoderSize.width
        outputHeight = encoderSize.height
        // MediaCodec allows createInputSurface only between configure and start, which is why it
        // comes before newEncoder.start below.
        encoderInputSurface = newEncoder.createInputSurface()

        if (maxResolution != null) {
            Log.i(
                TAG,
                "Resolution capped: source=${width}x${height} → " +
                    "decoder=${inputWidth}x${inputHeight}, " +
                    "encoder=${outputWidth}x${outputHeight} " +
                    "(hwMax=${maxResolution.width}x${maxResolution.height}, " +
                    "effectiveCap=${effectiveMaxWidth}x${effectiveMaxHeight})"
            )
        }
        Log.i(
            TAG,
            "Watermark RTSP pusher output: source=${width}x${height}, " +
                "encoder=${outputWidth}x${outputHeight}, codec=${encoderConfig.codecName}"
        )
        Log.i(
            DIAG_TAG,
            "rtsp.push.encoder.final engine=HARDWARE codec=${encoderConfig.codecName} " +
                "mime=$codecMime width=$outputWidth height=$outputHeight " +
                "bitrate=$outputBitRate fps=$outputFrameRate queueCapacity=$queueCapacity " +
                "targetQueueFrames=$targetQueueFrames targetQueueLatencyUs=$targetQueueLatencyUs"
        )
        val newPipeline = GlWatermarkPipeline(
            inputWidth,
            inputHeight,
            outputWidth,
            outputHeight,
            outputFrameRate
        ).also { it.start() }
        // The first watermark bitmap is drawn at the encoder size. Later redraws come from
        // updateWatermarkIfNeeded.
        newPipeline.setWatermarkVisible(watermarkSpec.hasVisibleOverlay())
        newPipeline.updateWatermark(
            WatermarkBitmapFactory.createFullFrame(
                appContext,
                outputWidth,
                outputHeight,
                watermarkSpec,
                true
            )
        )
        pipeline = newPipeline
        decoderInputSurface = newPipeline.inputSurface
            ?: throw IllegalStateException("Watermark pipeline input surface is not ready")

        newEncoder.start()
        val attachedEncoderSurface = encoderInputSurface
            ?: throw IllegalStateException("Encoder input surface is not ready")
        // A null result, meaning no pipeline, counts as a failed attach, the same as false.
        val encoderAttached = pipeline?.addOutputSurfaceAndWait(
            surface = attachedEncoderSurface,
            frameRate = outputFrameRate
        ) == true
        if (!encoderAttached) {
            throw IllegalStateException("Failed to attach encoder surface to watermark push pipeline")
        }
    }

    /** Try each hardware decoder in preference order; throw if all fail. */
    private fun createDecoderRobust(
        mime: String,
        width: Int,
        height: Int,
        surface: Surface
    ): MediaCodec {
        // Keeps only hardware decoders for the MIME type and logs each skipped software one.
        // Sorting on a Boolean puts names containing "rtv" after all others, and the sort keeps
        // the original order among equals.
        val candidatesInfos = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            .codecInfos
            .filter { !it.isEncoder }
            .filter { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
            .filter { info -> isHardwareCodec(info).also { hw ->
                if (!hw) {
                    Log.i(DIAG_TAG, "rtsp.push.decoder.skip codec=${info.name} mime=$mime reason=system software decoder disabled")
                }
            } }
            .sortedWith(compareBy({ it.name.contains("rtv", ignoreCase = true) }, { !isHardwareCodec(it) }))

        if (candidatesInfos.isEmpty()) {
            throw IllegalStateException("No decoder found for $mime")
        }

        // Parameter sets cached from the stream go in as codec-specific data when complete. Low
        // latency is requested only on Android 11 and later, where the key exists.
        val format = MediaFormat.createVideoFormat(mime, width, height).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxDecoderInputSize(width, height))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setInteger(MediaFormat.KEY_LOW_LATENCY, 1)
            }
            setInputCodecSpecificData(this)
        }

        var lastError: Throwable? = null
        // For each candidate: wait for the lifecycle guard, create, configure onto the pipeline
        // surface and start, then register a lease. If registering fails, the started codec is
        // stopped before release. If creation, configuration or start fails, it is released
        // without a stop.
        for (info in candidatesInfos) {
            var created: MediaCodec? = null
            var lease: MediaCodecLifecycleGuard.Lease? = null
            var shouldCleanupFailedStart = false
            try {
                MediaCodecLifecycleGuard.awaitCreateAllowed(
                    codecName = info.name,
                    role = PUSH_DECODER_ROLE,
                    reason = "create"
                )
                created = MediaCodec.createByCodecName(info.name)
                created.configure(format, surface, null, 0)
                created.start()
                try {
                    lease = MediaCodecLifecycleGuard.markDecoderStarted(
                        codecName = info.name,
                        role = PUSH_DECODER_ROLE
                    )
                    Log.i(TAG, "Watermark RTSP pusher using hardware decoder: ${info.name}")
                    Log.i(
                        DIAG_TAG,
                        "rtsp.push.decoder.final engine=HARDWARE codec=${info.name} mime=$mime width=$width height=$height"
                    )
                    decoderLease = lease
                    return created
                } catch (sessionError: Throwable) {
                    lastError = sessionError
                    shouldCleanupFailedStart = true
                }
            } catch (error: Throwable) {
                lastError = error
            }
            // Reached only on failure, since success returns from inside the try.
            MediaCodecLifecycleGuard.stopAndReleaseDecoder(
                codec = created,
                lease = lease,
                role = PUSH_DECODER_ROLE,
                reason = "create failed: ${info.name}",
                started = shouldCleanupFailedStart
            )
            Log.w(TAG, "Failed to create decoder ${info.name}: ${lastError?.message}")
        }

        throw IllegalStateException("All decoder candidates failed for $mime", lastError)
    }

    /**
     * Any previous decoder is released first, so exactly one of decoder and ffmpegDecoder is set
     * on return, or the call throws. In RTSP-path mode on matching devices FFmpeg is tried first,
     * with hardware as the fallback. Otherwise hardware is tried first, with FFmpeg as the
     * fallback.
     */
    private fun startInputDecoder(mime: String, surface: Surface, reason: String) {
        releaseDecoderOnly()
        if (shouldPreferFfmpegInputDecoder()) {
            val preferredFfmpeg = createFfmpegInputDecoder(
                surface = surface,
                mime = mime,
                reason = reason,
                mode = "preferred"
            )
            if (preferredFfmpeg != null) {
                ffmpegDecoder = preferredFfmpeg
                decoder = null
                return
            }
            Log.w(
                DIAG_TAG,
                "rtsp.push.decoder.ffmpeg.preferred.failed mime=$mime width=$inputWidth height=$inputHeight reason=$reason; fallback to hardware"
            )
        }
        try {
            decoder = createDecoderRobust(mime, inputWidth, inputHeight, surface)
            ffmpegDecoder = null
        } catch (error: Throwable) {
            Log.w(TAG, "Watermark RTSP pusher hardware decoder unavailable, trying FFmpeg native", error)
            Log.w(
                DIAG_TAG,
                "rtsp.push.decoder.hardware.failed mime=$mime width=$inputWidth height=$inputHeight reason=$reason error=${error.message}",
                error
            )
            val fallbackFfmpeg = createFfmpegInputDecoder(
                surface = surface,
                mime = mime,
                reason = reason,
                mode = "fallback"
            )
            if (fallbackFfmpeg != null) {
                ffmpegDecoder = fallbackFfmpeg
                decoder = null
                return
            }
            Log.e(
                DIAG_TAG,
                "rtsp.push.decoder.failed engine=FFMPEG mime=$mime width=$inputWidth height=$inputHeight reason=$reason"
            )
            throw IllegalStateException("No usable input decoder for watermark RTSP pusher")
        }
    }

    private fun createFfmpegInputDecoder(
        surface: Surface,
        mime: String,
        reason: String,
        mode: String
    ): FfmpegNativeDecoder? {
        // Returns null when the native decoder cannot be created. renderAllFrames is false.
        val ffmpeg = FfmpegNativeDecoder.create(
            surface = surface,
            codec = inputCodec,
            widthHint = inputWidth,
            heightHint = inputHeight,
            frameRateHint = outputFrameRate.toFloat(),
            renderAllFrames = false
        ) ?: return null
        Log.i(TAG, "Watermark RTSP pusher using FFmpeg native decoder: ${ffmpeg.name}")
        Log.i(
            DIAG_TAG,
            "rtsp.push.decoder.final engine=FFMPEG decoder=${ffmpeg.name} mime=$mime width=$inputWidth height=$inputHeight fpsHint=$outputFrameRate renderAllFrames=false mode=$mode reason=$reason"
        )
        return ffmpeg
    }

    /**
     * Only the RTSP-path mode started by start qualifies, since startForCallback leaves streamPath
     * null. The native library must also be available.
     */
    private fun shouldPreferFfmpegInputDecoder(): Boolean {
        return streamPath != null && isRockchipDevice() && FfmpegNativeDecoder.isAvailable()
    }

    /**
     * Matches when any of the build strings, lowercased, contains one of the listed chip name
     * substrings.
     */
    private fun isRockchipDevice(): Boolean {
        return listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.HARDWARE,
            Build.BOARD,
            Build.DEVICE,
            Build.MODEL,
            Build.FINGERPRINT
        ).any { value ->
            val normalized = value.lowercase(Locale.US)
            normalized.contains("rockchip") ||
                normalized.contains("rk3588") ||
                normalized.contains("rk356") ||
                normalized.contains("rk33")
        }
    }

    // NAL types: H.264 SPS=7, PPS=8; H.265 VPS=32, SPS=33, PPS=34.
    private fun setInputCodecSpecificData(format: MediaFormat) {
        // Sorting by type lines the sets up in NAL type order. If any required type is missing, no
        // csd is set, and the decoder relies on the parameter sets that prepareDecoderFrame puts
        // in front of key frames.
        val sortedConfig = synchronized(inputCodecConfigByType) { inputCodecConfigByType.toSortedMap() }
        if (sortedConfig.isEmpty()) {
            return
        }
        when (inputCodec) {
            VideoCodec.H264 -> {
                val sps = sortedConfig[7] ?: return
                val pps = sortedConfig[8] ?: return
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps))
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps))
            }
            VideoCodec.H265 -> {
                val vps = sortedConfig[32] ?: return
                val sps = sortedConfig[33] ?: return
                val pps = sortedConfig[34] ?: return
                // H.265 puts VPS, SPS and PPS together into a single csd-0 buffer. Each cached
                // entry already carries its own start code.
                val hvcc = listOf(vps, sps, pps).fold(ByteArray(0)) { acc, value -> acc + value }
                format.setByteBuffer("csd-0", ByteBuffer.wrap(hvcc))
            }
        }
    }

    private fun isHardwareCodec(codecInfo: MediaCodecInfo): Boolean {
        return CodecSelectionPolicy.isHardwareCodec(codecInfo)
    }

    /**
     * Holds a configured but not yet started encoder, together with the size it accepted.
     */
    private data class EncoderConfig(
        val codec: MediaCodec,
        val size: VideoSize,
        val codecName: String
    )

    private data class VideoSize(
        val width: Int,
        val height: Int
    )

    /**
     * Order sets retry priority. The input size comes first when it is within the cap, then the
     * standard sizes no larger than the input from largest down, then the aspect-fitted size. The
     * set removes duplicates and keeps insertion order. For example, 1280x720 with no cap gives
     * 1280x720, 960x540, 854x480, 640x360 and 480x270. If nothing fits, the input size alone is
     * used.
     */
    private fun buildOutputSizeCandidates(): List<VideoSize> {
        val inputW = evenDimension(inputWidth)
        val inputH = evenDimension(inputHeight)
        val isPortrait = inputH > inputW
        val hwMaxW = maxResolution?.width ?: Int.MAX_VALUE
        val hwMaxH = maxResolution?.height ?: Int.MAX_VALUE
        val candidates = mutableSetOf<VideoSize>()
        if (inputW <= hwMaxW && inputH <= hwMaxH) {
            candidates.add(VideoSize(inputW, inputH))
        }
        STANDARD_OUTPUT_SIZES.forEach { standard ->
            val oriented = if (isPortrait) VideoSize(standard.height, standard.width) else standard
            if (oriented.width <= inputW && oriented.height <= inputH
                && oriented.width <= hwMaxW && oriented.height <= hwMaxH) {
                candidates.add(oriented)
            }
        }
        maxResolution?.let { max ->
            val fitted = fitWithin(inputW, inputH, max.width, max.height)
            if (fitted.width > 0 && fitted.height > 0) candidates.add(fitted)
        }
        if (candidates.isEmpty()) candidates.add(VideoSize(inputW, inputH))
        return candidates.toList()
    }

    private fun createHardwareEncoder(
        mime: String,
        outputSizes: List<VideoSize>
    ): EncoderConfig {
        // Sorting on a Boolean moves low-latency-named encoders and names containing ".rk." to the
        // end. All other encoders keep their list order.
        val hardwareEncoders = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            .codecInfos
            .filter { it.isEncoder }
            .filter { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
            .filter { isHardwareCodec(it) }
            // Low-latency and Rockchip encoders are tried last.
            .sortedBy {
                it.name.contains(Regex("lowlatency|low-latency|realtime|rtv2?", RegexOption.IGNORE_CASE)) ||
                    it.name.contains(".rk.", ignoreCase = true)
            }

        if (hardwareEncoders.isEmpty()) {
            Log.e(DIAG_TAG, "rtsp.push.encoder.failed reason=no available hardware encoder mime=$mime")
            throw IllegalStateException("No hardware encoder found for $mime")
        }

        var lastError: Throwable? = null
        // Size is the outer loop, so every encoder is tried at the preferred size before any
        // encoder is tried at a smaller one.
        for (outputSize in outputSizes) {
            for (encoderInfo in hardwareEncoders) {
                var encoder: MediaCodec? = null
                try {
                    encoder = MediaCodec.createByCodecName(encoderInfo.name)
                    // Only configure is done here. A failure releases the codec, and the loop
                    // moves on to the next encoder or size.
                    encoder.configure(buildEncoderFormat(mime = mime, size = outputSize), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    return EncoderConfig(
                        codec = encoder,
                        size = outputSize,
                        codecName = encoderInfo.name
                    )
                } catch (error: Throwable) {
                    runCatching { encoder?.release() }
                    Log.w(
                        TAG,
                        "Failed to create hardware encoder ${encoderInfo.name} at " +
                            "${outputSize.width}x${outputSize.height}: ${error.message}"
                    )
                    lastError = error
                }
            }
        }
        Log.e(
            DIAG_TAG,
            "rtsp.push.encoder.failed reason=all hardware encoders failed mime=$mime",
            lastError
        )
        throw IllegalStateException(
            "All hardware encoders failed for $mime",
            lastError
        )
    }

    /**
     * Surface input, constant bit rate, no B-frames, and an operating rate equal to the frame
     * rate, for steady low-latency output. H.264 is limited to Baseline profile. The low-latency
     * key exists only from Android 11.
     */
    private fun buildEncoderFormat(mime: String, size: VideoSize): MediaFormat {
        return MediaFormat.createVideoFormat(mime, size.width, size.height).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            setInteger(MediaFormat.KEY_BIT_RATE, outputBitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, outputFrameRate)
            // One IDR per second.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, ENCODER_GOP_SECONDS)
            setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0)
            setInteger(MediaFormat.KEY_LATENCY, 0)
            setInteger(MediaFormat.KEY_PRIORITY, 0)
            setInteger(
                MediaFormat.KEY_OPERATING_RATE,
                outputFrameRate
            )
            // Prepend SPS/PPS to every IDR frame.
            setInteger(MediaFormat.KEY_PREPEND_HEADER_TO_SYNC_FRAMES, 1)
            setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
            )
            if (outputCodec == VideoCodec.H264) {
                setInteger(
                    MediaFormat.KEY_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setInteger(MediaFormat.KEY_LOW_LATENCY, 1)
            }
        }
    }

    /**
     * Units without a video slice are ignored. While resyncing, only a key frame with known
     * parameter sets ends the wait. FFmpeg decodes synchronously, so only the encoder is drained
     * afterwards. On a negative result the decoder is released and the next key frame rebuilds it.
     */
    private fun processAccessUnit(frame: EncodedVideoFrame) {
        if (!NalUtil.containsVideoSlice(frame.data, inputCodec)) {
            return
        }
        val containsKeyFrame = NalUtil.containsKeyFrame(frame.data, inputCodec)
        if (waitingForKeyFrame) {
            if (!containsKeyFrame) {
                return
            }
            if (!hasInputCodecConfigForSync(frame)) {
                return
            }
            waitingForKeyFrame = false
        }
        val decoderFrame = prepareDecoderFrame(frame, containsKeyFrame)

        if (ensureDecoderStarted()) {
            val ffmpeg = ffmpegDecoder
            if (ffmpeg != null) {
                val decodeResult = ffmpeg.decode(decoderFrame)
                if (decodeResult < 0) {
                    Log.w(TAG, "FFmpeg pusher input decoder failed; waiting for next keyframe")
                    waitingForKeyFrame = true
                    releaseDecoderOnly()
                }
                drainEncoder(waitForEnd = false)
                return
            }
            queueDecoderInput(decoderFrame)
            drainDecoder(waitForEnd = false)
            drainEncoder(waitForEnd = false)
        }
    }

    /**
     * Builds the input decoder the first time it is needed, and again after a release. It returns
     * true once a decoder exists, and otherwise startInputDecoder throws.
     */
    private fun ensureDecoderStarted(): Boolean {
        if (decoder == null && ffmpegDecoder == null) {
            val codecMime = when (inputCodec) {
                VideoCodec.H264 -> "video/avc"
                VideoCodec.H265 -> "video/hevc"
            }
            val surface = decoderInputSurface
                ?: throw IllegalStateException("Watermark pipeline input surface is not ready")
            startInputDecoder(
                mime = codecMime,
                surface = surface,
                reason = "startup-or-reconnect"
            )
        }
        return true
    }

    /**
     * A key frame that does not carry its own parameter sets gets the cached prefix in front. For
     * example, an H.264 unit holding only an IDR slice becomes SPS, PPS, IDR.
     */
    private fun prepareDecoderFrame(frame: EncodedVideoFrame, keyFrame: Boolean): EncodedVideoFrame {
        updateInputCodecConfig(frame)
        if (keyFrame && hasCachedInputCodecConfig() && !containsInputCodecConfig(frame)) {
            return frame.copy(
                inputCodecConfigPrefix + frame.data,
                frame.ptsUs,
                true
            )
        }
        return frame
    }

    /**
     * Keeps the newest parameter set of each type. The prefix is rebuilt in ascending type order,
     * so H.264 gives SPS then PPS, and H.265 gives VPS, SPS, PPS.
     */
    private fun updateInputCodecConfig(frame: EncodedVideoFrame) {
        synchronized(inputCodecConfigByType) {
        NalUtil.splitAnnexB(frame.data).forEach { nalUnit ->
            val type = when (frame.codec) {
                VideoCodec.H264 -> when (NalUtil.h264NalType(frame.data, nalUnit)) {
                    7 -> 7
                    8 -> 8
                    else -> null
                }
                VideoCodec.H265 -> when (NalUtil.h265NalType(frame.data, nalUnit)) {
                    32 -> 32
                    33 -> 33
                    34 -> 34
                    else -> null
                }
            }
            if (type != null) {
                inputCodecConfigByType[type] = NalUtil.withStartCode(frame.data, nalUnit)
            }
        }
        inputCodecConfigPrefix = inputCodecConfigByType
            .toSortedMap()
            .values
            .fold(ByteArray(0)) { acc, bytes -> acc + bytes }
        }
    }

    /**
     * True when the needed parameter sets are cached already or are all present in this frame.
     */
    private fun hasInputCodecConfigForSync(frame: EncodedVideoFrame): Boolean {
        return hasCachedInputCodecConfig() || containsInputCodecConfig(frame)
    }

    /**
     * Every required type must appear in the frame itself. One SPS without a PPS is not enough.
     */
    private fun containsInputCodecConfig(frame: EncodedVideoFrame): Boolean {
        val types = NalUtil.splitAnnexB(frame.data).mapNotNull { nalUnit ->
            when (frame.codec) {
                VideoCodec.H264 -> NalUtil.h264NalType(frame.data, nalUnit).takeIf {
                    it == 7 || it == 8
                }
                VideoCodec.H265 -> NalUtil.h265NalType(frame.data, nalUnit).takeIf {
                    it == 32 || it == 33 || it == 34
                }
            }
        }.toSet()
        return when (frame.codec) {
            VideoCodec.H264 -> types.contains(7) && types.contains(8)
            VideoCodec.H265 -> types.contains(32) &&
                types.contains(33) &&
                types.contains(34)
        }
    }

    private fun hasCachedInputCodecConfig(): Boolean {
        return synchronized(inputCodecConfigByType) { when (inputCodec) {
            VideoCodec.H264 -> inputCodecConfigByType.containsKey(7) &&
                inputCodecConfigByType.containsKey(8)
            VideoCodec.H265 -> inputCodecConfigByType.containsKey(32) &&
                inputCodecConfigByType.containsKey(33) &&
                inputCodecConfigByType.containsKey(34)
        } }
    }

    /**
     * Waits up to 10 ms for an input buffer and retries twice, draining both codecs in between so
     * consumed output frees input slots. If none frees up, the unit is dropped and decoding waits
     * for the next key frame.
     */
    private fun queueDecoderInput(frame: EncodedVideoFrame) {
        val localDecoder = decoder ?: return
        var inputIndex = localDecoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
        var retryCount = 0
        while (inputIndex < 0 && running.get() && retryCount < MAX_DECODER_INPUT_RETRIES) {
            drainDecoder(waitForEnd = false)
            drainEncoder(waitForEnd = false)
            inputIndex = localDecoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
            retryCount++
        }
        if (inputIndex < 0) {
            waitingForKeyFrame = true
            resetAssemblerRequested.set(true)
            Log.w(
                TAG,
                "Push decoder input stalled; drop current access unit and wait for next IDR"
            )
            return
        }
        val inputBuffer = localDecoder.getInputBuffer(inputIndex) ?: return
        inputBuffer.clear()
        if (frame.data.size > inputBuffer.capacity()) {
            localDecoder.queueInputBuffer(inputIndex, 0, 0, nextPtsUs(frame.ptsUs), 0)
            return
        }
        inputBuffer.put(frame.data)
        // The key-frame flag is taken from the bytes actually queued, which may include the
        // parameter-set prefix.
        val flags = if (NalUtil.containsKeyFrame(frame.data, inputCodec)) {
            MediaCodec.BUFFER_FLAG_KEY_FRAME
        } else {
            0
        }
        localDecoder.queueInputBuffer(
            inputIndex,
            0,
            frame.data.size,
            nextPtsUs(frame.ptsUs),
            flags
        )
    }

    /**
     * The end-of-stream timestamp is one nominal frame after the last one queued. If no input
     * buffer frees up within 10 ms, nothing is queued and drainDecoder stops at its deadline.
     */
    private fun queueDecoderEndOfStream() {
        val localDecoder = decoder ?: return
        val inputIndex = localDecoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
        if (inputIndex >= 0) {
            localDecoder.queueInputBuffer(
                inputIndex,
                0,
                0,
                (lastQueuedPtsUs + nominalFrameDurationUs).coerceAtLeast(0L),
                MediaCodec.BUFFER_FLAG_END_OF_STREAM
            )
        }
    }

    /**
     * When not waiting, it returns at the first empty poll. When waiting, it polls every 10 ms
     * until end of stream or 2 s have passed. Releasing with render true sends each non-empty
     * frame to the pipeline surface. Other info codes make it poll again at once.
     */
    private fun drainDecoder(waitForEnd: Boolean) {
        val localDecoder = decoder ?: return
        val bufferInfo = MediaCodec.BufferInfo()
        val deadline = System.currentTimeMillis() + if (waitForEnd) DRAIN_EOS_TIMEOUT_MS else 0L
        while (true) {
            when (
                val outputIndex = localDecoder.dequeueOutputBuffer(
                    bufferInfo,
                    if (waitForEnd) DEQUEUE_TIMEOUT_US else 0L
                )
            ) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!waitForEnd || System.currentTimeMillis() >= deadline) {
                        return
                    }
                }
                else -> if (outputIndex >= 0) {
                    localDecoder.releaseOutputBuffer(
                        outputIndex,
                        bufferInfo.size > 0
                    )
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        return
                    }
                }
            }
        }
    }

    private fun signalEncoderEndOfStream() {
        runCatching {
            encoder?.signalEndOfInputStream()
        }
    }

    /**
     * Each real output buffer refreshes lastEncoderOutputTimeMs, which drives stall detection.
     * Parameter sets from a format change are stored and sent on their own. The wait behaviour
     * matches drainDecoder.
     */
    private fun drainEncoder(waitForEnd: Boolean) {
        val localEncoder = encoder ?: return
        val bufferInfo = MediaCodec.BufferInfo()
        val deadline = System.currentTimeMillis() + if (waitForEnd) DRAIN_EOS_TIMEOUT_MS else 0L
        while (true) {
            val outputIndex = localEncoder.dequeueOutputBuffer(
                bufferInfo,
                if (waitForEnd) DEQUEUE_TIMEOUT_US else 0L
            )

            if (outputIndex >= 0) {
                lastEncoderOutputTimeMs = System.currentTimeMillis()
                writeEncodedSample(localEncoder, outputIndex, bufferInfo)
                val isEndOfStream = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                localEncoder.releaseOutputBuffer(outputIndex, false)
                if (isEndOfStream) {
                    break
                }
                continue
            }

            when (outputIndex) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val format = localEncoder.outputFormat
                    codecConfigAnnexB = extractCsd(format)
                    pushCodecConfigIfReady()
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!waitForEnd || System.currentTimeMillis() >= deadline) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Zero means the encoder has produced nothing yet, so start-up is never treated as a stall.
     */
    private fun isEncoderOutputStalled(): Boolean {
        if (lastEncoderOutputTimeMs == 0L) return false
        return System.currentTimeMillis() - lastEncoderOutputTimeMs > ENCODER_STALL_TIMEOUT_MS
    }

    /**
     * Config buffers are stored and sent as a standalone unit instead of a sample. Key frames are
     * detected by flag or by content, and the stored parameter sets are put in front of them.
     */
    private fun writeEncodedSample(codec: MediaCodec, outputIndex: Int, bufferInfo: MediaCodec.BufferInfo) {
        val outputBuffer = codec.getOutputBuffer(outputIndex) ?: return
        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            codecConfigAnnexB = copyBuffer(outputBuffer, bufferInfo.offset, bufferInfo.size)
                .let(::toAnnexB)
            pushCodecConfigIfReady()
            return
        }
        if (bufferInfo.size <= 0) {
            return
        }
        val sampleBytes = copyBuffer(outputBuffer, bufferInfo.offset, bufferInfo.size)
            .let(::toAnnexB)
        val isKeyFrame = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ||
            NalUtil.containsKeyFrame(sampleBytes, outputCodec)
        val samplePayload = if (isKeyFrame && codecConfigAnnexB.isNotEmpty()) {
            codecConfigAnnexB + sampleBytes
        } else {
            sampleBytes
        }
        dispatchEncodedOutput(samplePayload, bufferInfo.presentationTimeUs, keyFrame = isKeyFrame)
    }

    /**
     * Sent with timestamp 0 and not marked as a key frame.
     */
    private fun pushCodecConfigIfReady() {
        if (codecConfigAnnexB.isNotEmpty()) {
            dispatchEncodedOutput(codecConfigAnnexB, ptsUs = 0L, keyFrame = false)
        }
    }

    /**
     * The listener and the native bridge get the same byte array. A listener exception is logged
     * and does not stop the RTSP push.
     */
    private fun dispatchEncodedOutput(data: ByteArray, ptsUs: Long, keyFrame: Boolean) {
        if (data.isEmpty()) {
            return
        }
        val outputFrame = EncodedVideoFrame(
            data,
            ptsUs,
            keyFrame,
            outputCodec
        )
        outputListener?.let { listener ->
            runCatching {
                listener.onRawFrame(outputChannelId, outputFrame)
            }.onFailure { error ->
                Log.w(TAG, "Watermark raw stream callback failed: ${error.message}")
            }
        }
        streamPath?.let { path ->
            RtspNativeBridge.pushFrame(path, data, ptsUs, keyFrame)
        }
    }

    /**
     * Rebases timestamps on the first input and keeps them strictly increasing. For example, at 30
     * fps with a first pts of 5,000,000, that frame gets 0 and 5,033,333 gets 33,333. A later
     * 5,020,000 gives 20,000, which is not above 33,333, so it becomes 66,666. lastQueuedPtsUs
     * survives a source interruption, so output keeps counting up from where it was.
     */
    private fun nextPtsUs(sourcePtsUs: Long): Long {
        if (firstInputPtsUs == Long.MIN_VALUE) {
            firstInputPtsUs = sourcePtsUs
        }
        val candidate = (sourcePtsUs - firstInputPtsUs).coerceAtLeast(0L)
        val nextPts = if (candidate > lastQueuedPtsUs) {
            candidate
        } else {
            lastQueuedPtsUs + nominalFrameDurationUs
        }
        lastQueuedPtsUs = nextPts
        return nextPts
    }

    /**
     * Redraws the full-frame watermark bitmap at most once a second, so time-dependent text stays
     * current without building a bitmap for every frame.
     */
    private fun updateWatermarkIfNeeded() {
        val now = System.currentTimeMillis()
        if (now - lastWatermarkUpdateMs < WATERMARK_UPDATE_INTERVAL_MS) {
            return
        }
        lastWatermarkUpdateMs = now
        pipeline?.updateWatermark(
            WatermarkBitmapFactory.createFullFrame(
                appContext,
                outputWidth,
                outputHeight,
                watermarkSpec,
                true
            )
        )
    }

    /**
     * The decoder is released first because it renders into the pipeline's input surface. The
     * encoder surface is then detached from the pipeline before the pipeline and the surface are
     * released, and the encoder goes last. Each step is wrapped so one failure does not skip the
     * rest.
     */
    private fun releaseAll() {
        val attachedEncoderSurface = encoderInputSurface
        releaseDecoderOnly()
        if (attachedEncoderSurface != null) {
            runCatching { pipeline?.removeOutputSurface(attachedEncoderSurface) }
        }
        runCatching { pipeline?.release() }
        pipeline = null
        runCatching {
            attachedEncoderSurface?.release()
        }
        decoderInputSurface = null
        encoderInputSurface = null
        runCatching { encoder?.stop() }
        runCatching { encoder?.release() }
        encoder = null
        synchronized(inputCodecConfigByType) {
            inputCodecConfigPrefix = ByteArray(0)
            inputCodecConfigByType.clear()
        }
    }

    /**
     * Releases whichever input decoder is active and nulls both references, so
     * ensureDecoderStarted builds a new one on the next key frame.
     */
    private fun releaseDecoderOnly() {
        MediaCodecLifecycleGuard.stopAndReleaseDecoder(
            codec = decoder,
            lease = decoderLease,
            role = PUSH_DECODER_ROLE,
            reason = "release decoder"
        )
        decoder = null
        decoderLease = null
        runCatching {
            ffmpegDecoder?.close()
        }
        ffmpegDecoder = null
    }

    /**
     * Converts each csd buffer to Annex B and joins them in csd-0, csd-1, csd-2 order, skipping
     * missing ones.
     */
    private fun extractCsd(format: MediaFormat): ByteArray {
        val csd0 = format.getByteBuffer("csd-0")?.copyRemaining()
        val csd1 = format.getByteBuffer("csd-1")?.copyRemaining()
        val csd2 = format.getByteBuffer("csd-2")?.copyRemaining()
        var config = ByteArray(0)
        listOfNotNull(csd0, csd1, csd2).forEach { bytes ->
            config += toCodecConfigAnnexB(bytes)
        }
        return config
    }

    /**
     * Reads through a duplicate, so the codec buffer's own position and limit stay untouched.
     */
    private fun copyBuffer(buffer: ByteBuffer, offset: Int, size: Int): ByteArray {
        val clone = buffer.duplicate()
        clone.position(offset)
        clone.limit(offset + size)
        return ByteArray(size).also { clone.get(it) }
    }

    /**
     * Copies from index 0 up to the limit, ignoring the buffer's current position.
     */
    private fun ByteBuffer.copyRemaining(): ByteArray {
        val clone = duplicate()
        clone.position(0)
        return ByteArray(clone.remaining()).also { clone.get(it) }
    }

    /**
     * Turns 4-byte big-endian length prefixes into start codes. For example, [0,0,0,2,a,b] becomes
     * [0,0,0,1,a,b]. If the lengths do not use up the input exactly, a start code is put in front
     * of the whole input instead.
     */
    private fun toAnnexB(bytes: ByteArray): ByteArray {
        if (hasStartCode(bytes)) {
            return bytes
        }
        val output = ArrayList<Byte>(bytes.size + 16)
        var index = 0
        while (index + 4 <= bytes.size) {
            val size = ((bytes[index].toInt() and 0xFF) shl 24) or
                ((bytes[index + 1].toInt() and 0xFF) shl 16) or
                ((bytes[index + 2].toInt() and 0xFF) shl 8) or
                (bytes[index + 3].toInt() and 0xFF)
            if (size <= 0 || index + 4 + size > bytes.size) {
                break
            }
            index += 4
            output.add(0)
            output.add(0)
            output.add(0)
            output.add(1)
            for (cursor in index until index + size) {
                output.add(bytes[cursor])
            }
            index += size
        }
        if (index == bytes.size && output.isNotEmpty()) {
            return output.toByteArray()
        }
        return byteArrayOf(0, 0, 0, 1) + bytes
    }

    /**
     * Data that already has a start code is returned as is. Otherwise a decoder configuration
     * record is tried first, and length-prefixed conversion is the fallback.
     */
    private fun toCodecConfigAnnexB(bytes: ByteArray): ByteArray {
        if (hasStartCode(bytes)) {
            return bytes
        }
        return when (outputCodec) {
            VideoCodec.H264 -> parseAvcDecoderConfigRecord(bytes)
                ?: toAnnexB(bytes)
            VideoCodec.H265 -> parseHevcDecoderConfigRecord(bytes)
                ?: toAnnexB(bytes)
        }
    }

    /**
     * Accepts a 3-byte or 4-byte start code at the front, but needs at least 4 bytes in both
     * cases.
     */
    private fun hasStartCode(bytes: ByteArray): Boolean {
        return bytes.size >= 4 &&
            bytes[0].toInt() == 0 &&
            bytes[1].toInt() == 0 &&
            (bytes[2].toInt() == 1 || (bytes[2].toInt() == 0 && bytes[3].toInt() == 1))
    }

    /**
     * Reads a version-1 AVC configuration record. The SPS count is the low five bits at offset 5,
     * the PPS count follows the SPS entries, and each entry has a 16-bit length. Any overrun
     * returns null so the caller falls back.
     */
    private fun parseAvcDecoderConfigRecord(bytes: ByteArray): ByteArray? {
        if (bytes.size < 7 || bytes[0].toInt() != 1) {
            return null
        }
        val output = ArrayList<Byte>(bytes.size + 16)
        var offset = 5
        val spsCount = bytes[offset].toInt() and 0x1F
        offset += 1
        repeat(spsCount) {
            if (offset + 2 > bytes.size) return null
            val size = readU16(bytes, offset)
            offset += 2
            if (size <= 0 || offset + size > bytes.size) return null
            addStartCode(output)
            for (cursor in offset until offset + size) {
                output.add(bytes[cursor])
            }
            offset += size
        }
        if (offset >= bytes.size) return null
        val ppsCount = bytes[offset].toInt() and 0xFF
        offset += 1
        repeat(ppsCount) {
            if (offset + 2 > bytes.size) return null
            val size = readU16(bytes, offset)
            offset += 2
            if (size <= 0 || offset + size > bytes.size) return null
            addStartCode(output)
            for (cursor in offset until offset + size) {
                output.add(bytes[cursor])
            }
            offset += size
        }
        if (output.isEmpty()) {
            return null
        }
        return output.toByteArray()
    }

    /**
     * Reads a version-1 HEVC configuration record. The array count sits at offset 22, each array
     * has one type byte and a 16-bit NAL count, and each NAL has a 16-bit length. Truncated data
     * returns null.
     */
    private fun parseHevcDecoderConfigRecord(bytes: ByteArray): ByteArray? {
        if (bytes.size < 23 || bytes[0].toInt() != 1) {
            return null
        }
        val output = ArrayList<Byte>(bytes.size + 16)
        var offset = 22
        val numOfArrays = bytes[offset].toInt() and 0xFF
        offset += 1
        repeat(numOfArrays) {
            if (offset + 3 > bytes.size) return null
            val nalUnitCount = readU16(bytes, offset + 1)
            offset += 3
            repeat(nalUnitCount) {
                if (offset + 2 > bytes.size) return null
                val nalSize = readU16(bytes, offset)
                offset += 2
                if (nalSize <= 0 || offset + nalSize > bytes.size) return null
                addStartCode(output)
                for (cursor in offset until offset + nalSize) {
                    output.add(bytes[cursor])
                }
                offset += nalSize
            }
        }
        if (output.isEmpty()) {
            return null
        }
        return output.toByteArray()
    }

    /**
     * Reads an unsigned big-endian 16-bit value. The caller must check that two bytes remain.
     */
    private fun readU16(bytes: ByteArray, offset: Int): Int {
        return ((bytes[offset].toInt() and 0xFF) shl 8) or (bytes[offset + 1].toInt() and 0xFF)
    }

    private fun addStartCode(output: ArrayList<Byte>) {
        output.add(0)
        output.add(0)
        output.add(0)
        output.add(1)
    }

    /**
     * True only when the data holds every parameter set type needed by the output codec.
     */
    private fun containsOutputCodecConfig(data: ByteArray): Boolean {
        val types = NalUtil.splitAnnexB(data).mapNotNull { nalUnit ->
            when (outputCodec) {
                VideoCodec.H264 -> NalUtil.h264NalType(data, nalUnit).takeIf {
                    it == 7 || it == 8
                }
                VideoCodec.H265 -> NalUtil.h265NalType(data, nalUnit).takeIf {
                    it == 32 || it == 33 || it == 34
                }
            }
        }.toSet()
        return when (outputCodec) {
            VideoCodec.H264 -> types.contains(7) && types.contains(8)
            VideoCodec.H265 -> types.contains(32) &&
                types.contains(33) &&
                types.contains(34)
        }
    }
}
