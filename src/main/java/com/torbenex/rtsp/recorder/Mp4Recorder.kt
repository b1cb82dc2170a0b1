/*
 * Records a live H.264 or H.265 stream into MP4 segments using a producer thread and a single
 * writer thread. onFrame runs on the distributor's thread and only enqueues frames into a bounded
 * queue. The writer thread drains that queue and, under lock, collects parameter sets and builds
 * the output format from them. It then waits for a key frame, assigns a monotonic output timestamp
 * smoothed from source PTS or arrival time, and hands the rebuilt sample to SegmentRecorder. start
 * must run before frames arrive, and stop waits for the writer to drain the queue and close the
 * segment; pause, resume and markSourceInterrupted reset timing so gaps are not written as long
 * frames.
 */
package com.torbenex.rtsp.recorder

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.NalUtil
import com.torbenex.rtsp.RecordingFileUtil
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.core.FrameDistributor
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.device.DeviceProfile
import com.torbenex.rtsp.render.SurfaceManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Writes the stream's Annex-B NAL units into MP4 segments without decoding them.
 * - codec-config frames are consumed as configuration, not muxed as samples.
 * - AUD Access Unit Delimiter NALs are removed from muxer samples.
 */
class Mp4Recorder(
    private val outputFile: File,
    surfaceManager: SurfaceManager,
    private val frameEpoch: FrameEpoch,
    profile: DeviceProfile,
    private val codec: VideoCodec,
    private val width: Int,
    private val height: Int,
    private val fps: Int,
    bitRate: Int,
    segmentSizeGb: Double,
    private val onDurationChangedMs: ((Long) -> Unit)? = null
) : FrameDistributor.FrameSink {
    /**
     * Width and height are forced even and at least 2, and the frame rate is clamped to 1..60, so
     * fps 0 becomes 1 and 1081 becomes 1080.
     */
    private val segmentRecorder = SegmentRecorder(
        outputFile = outputFile,
        segmentSizeBytes = RecordingFileUtil.segmentSizeBytes(segmentSizeGb),
        width = width.even(),
        height = height.even(),
        frameRate = fps.coerceIn(1, 60),
        bitRate = bitRate
    )
    /**
     * Guards the timing, parameter-set and counter fields shared between the writer thread and
     * callers of pause, resume and markSourceInterrupted.
     */
    private val lock = Any()
    /**
     * Holds at most 90 frames between onFrame and the writer; offer fails instead of blocking the
     * caller when it is full.
     */
    private val frameQueue = ArrayBlockingQueue<EpochFrame>(MAX_PENDING_FRAMES)
    private val running = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)
    /**
     * Starts at zero so there is nothing to await; start replaces it with a one-count latch that
     * the writer releases on exit.
     */
    @Volatile
    private var stopped = CountDownLatch(0)
    /**
     * Cleared by the writer when it exits; stop compares it with the current thread so the writer
     * never waits on itself.
     */
    @Volatile
    private var worker: Thread? = null

    /**
     * Latest parameter sets seen in the stream, kept without a start code; null until seen and
     * cleared again by resetState.
     */
    private var vps: ByteArray? = null
    private var sps: ByteArray? = null
    private var pps: ByteArray? = null

    /**
     * Begin as the constructor size and are replaced by the size parsed from an SPS when parsing
     * succeeds.
     */
    private var formatWidth = width.even()
    private var formatHeight = height.even()
    /**
     * Nominal duration of one frame, for example 33_333 us at 30 fps or 1_000_000 us when fps is 0
     * or negative.
     */
    private val frameDurationUs = 1_000_000L / fps.coerceIn(1, 60)
    private val nominalFps = fps.coerceIn(1, 60)

    /**
     * Long.MIN_VALUE means no previous value, so the next reading cannot produce a duration.
     */
    private var lastSourcePtsUs = Long.MIN_VALUE
    private var lastArrivalMs = Long.MIN_VALUE
    /**
     * -1 means no sample has been timed yet; the first written sample gets timestamp 0.
     */
    private var lastWrittenPtsUs = -1L
    /**
     * Fallback duration when neither timing source yields one, and the reference for gap checks.
     */
    private var lastStableDurationUs = frameDurationUs
    private var lastDurationSecond = -1L
    private var samplesWritten = 0
    private var droppedBeforeFormat = 0
    private var droppedBeforeKeyFrame = 0
    private val droppedByBackpressure = AtomicInteger(0)
    private val collapsedTimelineGaps = AtomicInteger(0)
    private val sourcePtsResets = AtomicInteger(0)
    private val arrivalTimeFallbacks = AtomicInteger(0)
    /**
     * True after start, resume or an interruption; non-key samples are dropped until a key frame
     * is written.
     */
    private var waitingForKeyFrame = true
    private var outputFormat: android.media.MediaFormat? = null

    /**
     * Only the call that flips running from false to true has any effect. It removes earlier
     * segment files and the cache for this output before the new writer starts. The latch is
     * created before the thread starts so that stop always has something to wait on.
     */
    fun start() {
        if (!running.compareAndSet(false, true)) return
        outputFile.parentFile?.mkdirs()
        RecordingFileUtil.deleteSegmentFilesFor(outputFile)
        RecordingFileUtil.deleteMp4CacheFor(outputFile)
        synchronized(lock) { resetState() }
        frameQueue.clear()
        stopped = CountDownLatch(1)
        val writer = Thread(::writerLoop, "industrial-mp4-packet-recorder")
        writer.start()
        worker = writer
        onDurationChangedMs?.invoke(0L)
        Log.i(
            TAG,
            "record.mp4.packet.start file=${outputFile.absolutePath} " +
                "codec=$codec size=${formatWidth}x$formatHeight fps=$fps"
        )
    }

    /**
     * Stale-epoch frames are filtered here and again by the writer, because a frame can become
     * stale while it waits in the queue.
     */
    override fun onFrame(frame: EpochFrame) {
        if (!running.get() || paused.get()) return
        if (!frameEpoch.isCurrent(frame)) return

        // When the queue is full, a key frame clears it and takes its place, since later frames
        // can be decoded from that key frame without the discarded ones; a non-key frame is simply
        // dropped.
        if (!frameQueue.offer(frame)) {
            val frameData = frame.frame
            if (frameData.keyFrame || frameData.hasKeyFrameNal) {
                frameQueue.clear()
                if (frameQueue.offer(frame)) {
                    Log.w(TAG, "record.mp4.packet.queueResetForKeyFrame")
                    return
                }
            }
            val dropped = droppedByBackpressure.incrementAndGet()
            // Logs the first drop and then every 50th, so a sustained overload does not flood the
            // log.
            if (dropped == 1 || dropped % BACKPRESSURE_LOG_INTERVAL == 0) {
                Log.w(TAG, "record.mp4.packet.dropByBackpressure dropped=$dropped")
            }
        }
    }

    /**
     * Clearing the timing sources means the first frame after resume takes its duration from
     * lastStableDurationUs, not from the wall-clock length of the pause.
     */
    fun pause() {
        paused.set(true)
        frameQueue.clear()
        synchronized(lock) { resetTimingSourceLocked() }
    }

    /**
     * Requires a fresh key frame because frames seen before the pause may be what the next non-key
     * frames depend on.
     */
    fun resume() {
        paused.set(false)
        frameQueue.clear()
        synchronized(lock) {
            resetTimingSourceLocked()
            waitingForKeyFrame = true
        }
    }

    /**
     * Same reset as resume, but it leaves the paused state unchanged.
     */
    fun markSourceInterrupted(reason: String) {
        frameQueue.clear()
        synchronized(lock) {
            waitingForKeyFrame = true
            resetTimingSourceLocked()
        }
        Log.w(TAG, "record.mp4.packet.sourceInterrupted reason=$reason")
    }

    /**
     * Waits up to 3000 ms for the writer to drain and close. On timeout it interrupts the writer,
     * whose blocked poll then takes the interrupted path and still commits written samples. Called
     * on the writer thread, it returns at once because awaiting its own latch would block.
     */
    fun stop() {
        if (!running.compareAndSet(true, false)) return
        val current = Thread.currentThread()
        if (current === worker) return
        val completed = stopped.await(STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        if (!completed) {
            Log.w(TAG, "record.mp4.packet.stop timeout pending=${frameQueue.size}")
            worker?.interrupt()
        }
    }

    /**
     * The loop ends normally only when running is false and the queue is empty, so frames queued
     * before stop are still written. The 100 ms poll timeout lets it notice stop while idle. An
     * interrupt closes and commits if any sample was written; any other throwable closes without
     * committing and marks the run as failed.
     */
    private fun writerLoop() {
        runCatching { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND) }
        var keepWriting = true
        var failed = false
        try {
            while (keepWriting) {
                try {
                    if (!running.get() && frameQueue.isEmpty()) {
                        closeRecorderLocked(commit = samplesWritten > 0)
                        keepWriting = false
                        continue
                    }

                    val frame = frameQueue.poll(WRITE_POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS) ?: continue
                    if (!frameEpoch.isCurrent(frame)) continue
                    synchronized(lock) { writeFrameLocked(frame) }
                } catch (interrupted: InterruptedException) {
                    Thread.currentThread().interrupt()
                    closeRecorderLocked(commit = samplesWritten > 0)
                    keepWriting = false
                } catch (t: Throwable) {
                    Log.e(TAG, "record.mp4.packet.error ${t.message}", t)
                    closeRecorderLocked(commit = false)
                    keepWriting = false
                    failed = true
                }
            }
        } finally {
            // Runs on every exit path so stop never waits longer than needed.
            worker = null
            stopped.countDown()
            // After an error the recorder is no longer running, so a later start() can begin again.
            if (failed) running.set(false)
        }
    }

    /**
     * Takes the lock itself because it is called from the writer loop outside writeFrameLocked;
     * the counters are logged before resetState clears them.
     */
    private fun closeRecorderLocked(commit: Boolean) {
        synchronized(lock) {
            segmentRecorder.stop(commit)
            Log.i(
                TAG,
                "record.mp4.packet.stop commit=$commit samples=$samplesWritten " +
                    "droppedBeforeFormat=$droppedBeforeFormat droppedBeforeKeyFrame=$droppedBeforeKeyFrame " +
                    "droppedByBackpressure=${droppedByBackpressure.get()} " +
                    "collapsedTimelineGaps=${collapsedTimelineGaps.get()} " +
                    "sourcePtsResets=${sourcePtsResets.get()} " +
                    "arrivalFallbacks=${arrivalTimeFallbacks.get()}"
            )
            resetState()
        }
    }

    /**
     * Parameter sets are read before the format check, so the frame that carries the last missing
     * set can produce the format in the same call. Frames with no video slice, such as config-only
     * frames, stop after that step.
     */
    private fun writeFrameLocked(timedFrame: EpochFrame) {
        val frame = timedFrame.frame
        if (frame.codec != codec) return
        val nals = NalUtil.splitAnnexB(frame.data)
        if (nals.isEmpty()) return

        updateCodecConfig(frame, nals)

        // Every frame is dropped and counted until all parameter sets the codec needs have been
        // seen.
        val format = ensureOutputFormatLocked() ?: run {
            droppedBeforeFormat++
            if (droppedBeforeFormat == 1 || droppedBeforeFormat % BACKPRESSURE_LOG_INTERVAL == 0) {
                Log.w(
                    TAG,
                    "record.mp4.packet.waitFormat dropped=$droppedBeforeFormat " +
                        "nal=${frame.nalInfo.summary()}"
                )
            }
            return
        }
        if (paused.get() || !frame.hasVideoSlice) return

        // A frame counts as a key frame if it is flagged as one or contains a key-frame NAL.
        val isKeyFrame = frame.keyFrame || frame.hasKeyFrameNal
        if (waitingForKeyFrame && !isKeyFrame) {
            droppedBeforeKeyFrame++
            if (droppedBeforeKeyFrame == 1 || droppedBeforeKeyFrame % BACKPRESSURE_LOG_INTERVAL == 0) {
                Log.w(TAG, "record.mp4.packet.waitKeyFrame dropped=$droppedBeforeKeyFrame")
            }
            return
        }

        // Timestamps come from the synthetic output timeline, not directly from the source, so
        // output time never goes backwards.
        val ptsUs = nextOutputPtsUsLocked(frame, timedFrame.receivedAtMs)

        val data = buildMuxerInputSample(frame.data, nals, frame.codec)
        // A frame made only of AUDs leaves nothing to mux.
        if (data.isEmpty()) return

        val info = MediaCodec.BufferInfo()
        val flags = if (isKeyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
        info.set(0, data.size, ptsUs, flags)

        val buffer = ByteBuffer.wrap(data)
        segmentRecorder.write(buffer, info, isKeyFrame, format)

        // Cleared only after a successful write, so a dropped key frame keeps the recorder
        // waiting.
        waitingForKeyFrame = false
        samplesWritten++
        if (samplesWritten == 1) {
            Log.i(
                TAG,
                "record.mp4.packet.firstSample size=${data.size} ptsUs=$ptsUs " +
                    "keyFrame=$isKeyFrame nal=${frame.nalInfo.summary()}"
            )
        }
        notifyDuration(ptsUs)
    }

    /**
     * Each new parameter set overwrites the stored one. After outputFormat exists, later sets
     * still update these fields, but the format in use stays the same until resetState clears it.
     */
    private fun updateCodecConfig(frame: EncodedVideoFrame, nals: List<NalUtil.Nal>) {
        for (nal in nals) {
            when (frame.codec) {
                VideoCodec.H264 -> when (NalUtil.h264NalType(frame.data, nal)) {
                    H264_SPS -> {
                        sps = copyNal(frame.data, nal)
                        NalUtil.parseH264SpsSize(frame.data, nal)?.let { size ->
                            formatWidth = size.width.even()
                            formatHeight = size.height.even()
                        }
                    }
                    H264_PPS -> pps = copyNal(frame.data, nal)
                }
                VideoCodec.H265 -> when (NalUtil.h265NalType(frame.data, nal)) {
                    H265_VPS -> vps = copyNal(frame.data, nal)
                    H265_SPS -> {
                        sps = copyNal(frame.data, nal)
                        NalUtil.parseH265SpsSize(frame.data, nal)?.let { size ->
                            formatWidth = size.width.even()
                            formatHeight = size.height.even()
                        }
                    }
                    H265_PPS -> pps = copyNal(frame.data, nal)
                }
            }
        }
    }

    /**
     * Returns the cached format. Otherwise it builds one once all required parameter sets are
     * present and starts SegmentRecorder with it exactly once per session.
     */
    private fun ensureOutputFormatLocked(): android.media.MediaFormat? {
        outputFormat?.let { return it }

        val format = when (codec) {
            VideoCodec.H264 -> buildAvcFormat()
            VideoCodec.H265 -> buildHevcFormat()
        } ?: return null

        segmentRecorder.start(format)
        outputFormat = format
        Log.i(
            TAG,
            "record.mp4.packet.format codec=$codec size=${formatWidth}x$formatHeight " +
                "sps=${sps?.size ?: 0} pps=${pps?.size ?: 0} vps=${vps?.size ?: 0}"
        )
        return format
    }

    /**
     * H.264 needs both SPS and PPS, each start-coded and passed as csd-0 and csd-1.
     */
    private fun buildAvcFormat(): android.media.MediaFormat? {
        val spsValue = sps ?: return null
        val ppsValue = pps ?: return null
        return android.media.MediaFormat.createVideoFormat(
            android.media.MediaFormat.MIMETYPE_VIDEO_AVC,
            formatWidth,
            formatHeight
        ).apply {
            setInteger(android.media.MediaFormat.KEY_FRAME_RATE, nominalFps)
            setByteBuffer("csd-0", ByteBuffer.wrap(spsValue.withStartCode()))
            setByteBuffer("csd-1", ByteBuffer.wrap(ppsValue.withStartCode()))
        }
    }

    /**
     * H.265 needs VPS, SPS and PPS, concatenated with start codes into a single csd-0.
     */
    private fun buildHevcFormat(): android.media.MediaFormat? {
        val vpsValue = vps ?: return null
        val spsValue = sps ?: return null
        val ppsValue = pps ?: return null
        return android.media.MediaFormat.createVideoFormat(
            android.media.MediaFormat.MIMETYPE_VIDEO_HEVC,
            formatWidth,
            formatHeight
        ).apply {
            setInteger(android.media.MediaFormat.KEY_FRAME_RATE, nominalFps)
            setByteBuffer(
                "csd-0",
                ByteBuffer.wrap(concatStartCoded(vpsValue, spsValue, ppsValue))
            )
        }
    }

    /**
     * Each NAL is written with a 4-byte start code whatever prefix it had, and only AUDs are
     * skipped; in-band parameter sets stay in the sample.
     */
    private fun buildMuxerInputSample(data: ByteArray, nals: List<NalUtil.Nal>, codec: VideoCodec): ByteArray {
        val output = ByteArrayOutputStream(data.size)
        for (nal in nals) {
            if (isAud(data, nal, codec)) continue
            output.write(START_CODE)
            output.write(data, nal.offset, nal.size)
        }
        return output.toByteArray()
    }

    /**
     * The first sample seeds both timing sources and returns 0; each later sample adds one
     * resolved duration, for example 0, 33_333, 66_666.
     */
    private fun nextOutputPtsUsLocked(frame: EncodedVideoFrame, receivedAtMs: Long): Long {
        if (lastWrittenPtsUs < 0L) {
            rememberTimingSources(frame.ptsUs, receivedAtMs)
            lastWrittenPtsUs = 0L
            return lastWrittenPtsUs
        }

        val rawDurationUs = resolveSampleDurationUs(frame.ptsUs, receivedAtMs)
        lastWrittenPtsUs += rawDurationUs
        return lastWrittenPtsUs
    }

    /**
     * Source PTS takes precedence over arrival time, then the last stable duration. Both readers
     * run every time so both keep their previous value current, and a fallback is counted only
     * when arrival time is actually used.
     */
    private fun resolveSampleDurationUs(sourcePtsUs: Long, receivedAtMs: Long): Long {
        val sourceDurationUs = readSourceDurationUs(sourcePtsUs)
        val arrivalDurationUs = readArrivalDurationUs(receivedAtMs)

        if (sourceDurationUs == null && arrivalDurationUs != null) {
            arrivalTimeFallbacks.incrementAndGet()
        }

        return stabilizeDurationUs(sourceDurationUs ?: arrivalDurationUs ?: lastStableDurationUs)
    }

    /**
     * Zero or negative PTS counts as missing. A PTS that does not increase is counted as a reset
     * and gives no duration, but it becomes the new previous value, so the next frame measures
     * from it.
     */
    private fun readSourceDurationUs(sourcePtsUs: Long): Long? {
        if (sourcePtsUs <= 0L) return null
        val previousSourcePtsUs = lastSourcePtsUs
        lastSourcePtsUs = sourcePtsUs
        if (previousSourcePtsUs == Long.MIN_VALUE) return null
        if (sourcePtsUs <= previousSourcePtsUs) {
            sourcePtsResets.incrementAndGet()
            return null
        }
        return sourcePtsUs - previousSourcePtsUs
    }

    /**
     * Converts the millisecond gap to microseconds and accepts it only between 1 ms and 250 ms, so
     * frames 40 ms apart give 40_000 us.
     */
    private fun readArrivalDurationUs(receivedAtMs: Long): Long? {
        if (receivedAtMs <= 0L) return null
        val previousArrivalMs = lastArrivalMs
        lastArrivalMs = receivedAtMs
        if (previousArrivalMs == Long.MIN_VALUE) return null
        val durationUs = (receivedAtMs - previousArrivalMs) * 1_000L
        return durationUs.takeIf { it in MIN_SAMPLE_DURATION_US..MAX_SAMPLE_DURATION_US }
    }

    private fun rememberTimingSources(sourcePtsUs: Long, receivedAtMs: Long) {
        if (sourcePtsUs > 0L) lastSourcePtsUs = sourcePtsUs
        if (receivedAtMs > 0L) lastArrivalMs = receivedAtMs
    }

    /**
     * After this both readers return null for one frame, so that frame uses lastStableDurationUs.
     */
    private fun resetTimingSourceLocked() {
        lastSourcePtsUs = Long.MIN_VALUE
        lastArrivalMs = Long.MIN_VALUE
    }

    /**
     * Rejects durations outside 1 ms..250 ms or above three times the previous one, and reuses the
     * previous duration without updating it. With previous 33_333: raw 120_000 exceeds 99_999 and
     * becomes 33_333. Raw 36_000 is within 20% (6_666) and also becomes 33_333. Raw 41_000 misses
     * that tolerance but is within 15% of the common value 40_000, so it becomes 40_000.
     */
    private fun stabilizeDurationUs(rawDurationUs: Long): Long {
        val previous = lastStableDurationUs.takeIf { it > 0L } ?: frameDurationUs
        val validGap = rawDurationUs in MIN_SAMPLE_DURATION_US..MAX_SAMPLE_DURATION_US &&
            rawDurationUs <= previous * MAX_CONTINUOUS_FRAME_GAP
        if (!validGap) {
            collapsedTimelineGaps.incrementAndGet()
            return previous
        }

        val quantized = quantizeCommonFrameDurationUs(rawDurationUs)
        val stable = when {
            closeEnough(rawDurationUs, previous, DURATION_REUSE_TOLERANCE_PERCENT) -> previous
            quantized != null -> quantized
            else -> rawDurationUs
        }
        lastStableDurationUs = stable.coerceAtLeast(1L)
        return lastStableDurationUs
    }

    /**
     * Candidates are the common rates from 60 down to 15 fps plus this recorder's nominal
     * duration; only the nearest one is tried.
     */
    private fun quantizeCommonFrameDurationUs(durationUs: Long): Long? {
        return (COMMON_FRAME_DURATIONS_US + frameDurationUs)
            .minByOrNull { kotlin.math.abs(it - durationUs) }
            ?.takeIf { closeEnough(durationUs, it, DURATION_QUANTIZE_TOLERANCE_PERCENT) }
    }

    /**
     * The tolerance is a percentage of target, using integer division, but never less than 1.5 ms;
     * a non-positive target never matches.
     */
    private fun closeEnough(value: Long, target: Long, toleranceRatioPercent: Int): Boolean {
        if (target <= 0L) return false
        val tolerance = maxOf(
            MIN_DURATION_TOLERANCE_US,
            target * toleranceRatioPercent / 100L
        )
        return kotlin.math.abs(value - target) <= tolerance
    }

    /**
     * Fires at most once per whole second of output time; ptsUs 1_500_000 reports 1500 ms, and the
     * next call comes when ptsUs reaches 2_000_000.
     */
    private fun notifyDuration(ptsUs: Long) {
        val ms = ptsUs / 1_000L
        val second = ms / 1_000L
        if (second != lastDurationSecond) {
            lastDurationSecond = second
            onDurationChangedMs?.invoke(ms)
        }
    }

    /**
     * Called from start and on close, both under lock, so each session begins with no format, no
     * parameter sets and zeroed counters.
     */
    private fun resetState() {
        outputFormat = null
        lastSourcePtsUs = Long.MIN_VALUE
        lastArrivalMs = Long.MIN_VALUE
        lastWrittenPtsUs = -1L
        lastStableDurationUs = frameDurationUs
        lastDurationSecond = -1L
        samplesWritten = 0
        droppedBeforeFormat = 0
        droppedBeforeKeyFrame = 0
        droppedByBackpressure.set(0)
        collapsedTimelineGaps.set(0)
        sourcePtsResets.set(0)
        arrivalTimeFallbacks.set(0)
        waitingForKeyFrame = true
        vps = null
        sps = null
        pps = null
        formatWidth = width.even()
        formatHeight = height.even()
    }

    /**
     * Copies the bytes so the stored parameter set keeps its value independently of the frame's
     * array.
     */
    private fun copyNal(data: ByteArray, nal: NalUtil.Nal): ByteArray {
        return data.copyOfRange(nal.offset, nal.offset + nal.size)
    }

    private fun ByteArray.withStartCode(): ByteArray {
        val output = ByteArray(START_CODE.size + size)
        System.arraycopy(START_CODE, 0, output, 0, START_CODE.size)
        System.arraycopy(this, 0, output, START_CODE.size, size)
        return output
    }

    private fun concatStartCoded(vararg nals: ByteArray): ByteArray {
        val total = nals.sumOf { START_CODE.size + it.size }
        val output = ByteArrayOutputStream(total)
        for (nal in nals) {
            output.write(START_CODE)
            output.write(nal)
        }
        return output.toByteArray()
    }

    private fun isAud(data: ByteArray, nal: NalUtil.Nal, codec: VideoCodec): Boolean {
        return when (codec) {
            VideoCodec.H264 -> NalUtil.h264NalType(data, nal) == H264_AUD
            VideoCodec.H265 -> NalUtil.h265NalType(data, nal) == H265_AUD
        }
    }

    /**
     * For example 1081 becomes 1080, and 0 or 1 becomes 2.
     */
    private fun Int.even(): Int {
        val safe = coerceAtLeast(2)
        return if (safe % 2 == 0) safe else safe - 1
    }

    companion object {
        private const val TAG = "Mp4Recorder"
        /**
         * At the nominal 30 fps this is three seconds of frames.
         */
        private const val MAX_PENDING_FRAMES = 90
        private const val WRITE_POLL_TIMEOUT_MS = 100L
        private const val STOP_TIMEOUT_MS = 3000L
        private const val BACKPRESSURE_LOG_INTERVAL = 50
        private const val MIN_SAMPLE_DURATION_US = 1_000L
        private const val MAX_SAMPLE_DURATION_US = 250_000L
        private const val MIN_DURATION_TOLERANCE_US = 1_500L
        private const val MAX_CONTINUOUS_FRAME_GAP = 3L
        private const val DURATION_REUSE_TOLERANCE_PERCENT = 20
        private const val DURATION_QUANTIZE_TOLERANCE_PERCENT = 15
        private val START_CODE = byteArrayOf(0, 0, 0, 1)
        private val COMMON_FRAME_DURATIONS_US = longArrayOf(
            1_000_000L / 60,
            1_000_000L / 50,
            1_000_000L / 30,
            1_000_000L / 25,
            1_000_000L / 20,
            1_000_000L / 15
        )
        /**
         * NAL unit type numbers as defined by the H.264 and H.265 standards.
         */
        private const val H264_AUD = 9
        private const val H264_SPS = 7
        private const val H264_PPS = 8
        private const val H265_AUD = 35
        private const val H265_VPS = 32
        private const val H265_SPS = 33
        private const val H265_PPS = 34
    }
}
