/*
 * Decodes H.264 or H.265 Annex-B data into downscaled ARGB bitmaps using one shared Android
 * MediaCodec decoder, and keeps the last accepted picture in latestBitmap. Every public decode
 * call ends in decodeAccessUnitToBitmap. That method picks a codec order, caches parameter sets
 * and the picture size parsed from SPS NALs, and creates or reuses the decoder. feedAndDrain then
 * queues input, and drainLatestFrame polls output, converts YUV to ARGB and filters frames that
 * look corrupted by comparing luma signatures. decodeChunkToBitmap first passes arbitrary byte
 * chunks through AnnexBAccessUnitAssembler, which cuts complete access units at AUD or first-slice
 * boundaries. All state lives in this singleton's fields and is guarded by @Synchronized on the
 * object.
 */
package com.alratia.robot.utils

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object H264DecoderUtil {

    private const val TAG = "H26xStableBitmap"

    /**
     * Both values are in microseconds. Each dequeueInputBuffer or dequeueOutputBuffer call blocks
     * for at most 10 ms.
     */
    private const val DEQUEUE_TIMEOUT_US = 10_000L
    private const val OUTPUT_TIMEOUT_US = 10_000L

    /**
     * These are lower bounds in milliseconds for a drain window. The startup path waits
     * max(waitMs, 500), the steady path waits max(waitMs, 80), and the raw-chunk fallback in
     * decodeChunkToBitmap waits at least 150.
     */
    private const val FIRST_FRAME_WAIT_MS = 500L
    private const val NORMAL_FRAME_WAIT_MS = 80L
    private const val LONG_WAIT_MS = 150L

    /**
     * The assembler drops any access unit smaller than 48 bytes in total, or with fewer than 16
     * bytes of slice NALs.
     */
    private const val MIN_ACCESS_UNIT_BYTES = 48
    private const val MIN_VCL_BYTES = 16
    /**
     * When a buffer grows past its cap, bytes are removed from the front. The startup prefix keeps
     * its newest 256 KiB and the assembler stream buffer keeps its newest 2 MiB.
     */
    private const val MAX_STARTUP_PREFIX_BYTES = 256 * 1024
    private const val MAX_STREAM_BUFFER_BYTES = 2 * 1024 * 1024

    /**
     * These are the limits used by isSignatureClearlyBad and evaluateCandidateBitmap. There are 7
     * neighbour pairs in the 8-cell grid, so a jump ratio can only reach 0.97 when all 7 pairs
     * jump (6/7 is about 0.857).
     */
    private const val MAX_ORIENTED_STRIPE_RATIO = 0.97
    private const val MAX_BLOCKINESS_SCORE = 72.0
    private const val MAX_NON_SYNC_SIGNATURE_DISTANCE = 0.82
    private const val MIN_VALID_STD_DEV = 3.0

    /**
     * Holds the most recently accepted frame. Most paths return it as a fallback when no new frame
     * is produced. It can only be set inside this object.
     */
    var latestBitmap: Bitmap? = null
        private set

    /**
     * AUTO has no mime. The decode loop skips any entry without a mime, and buildTryOrder never
     * returns AUTO in its list.
     */
    enum class CodecType(val mime: String?) {
        AUTO(null),
        H264(MediaFormat.MIMETYPE_VIDEO_AVC),
        H265(MediaFormat.MIMETYPE_VIDEO_HEVC)
    }

    data class VideoSize(
        val width: Int,
        val height: Int
    )

    data class CaptureConfig(
        /**
         * 解码一帧后等待输出的时间。
         */
        val waitMs: Long = NORMAL_FRAME_WAIT_MS,

        /**
         * 输出图片最大边长。
         */
        val maxOutputEdge: Int = 960,

        /**
         * 取不到新帧时，是否返回上一张稳定图。
         */
        val returnLastStableIfNoNewFrame: Boolean = true
    )

    /**
     * These fields describe the live codec. ensureDecoder reuses it only when the mime, width,
     * height and codec type all match the request; otherwise it releases and recreates it.
     */
    private var decoder: MediaCodec? = null

    private var currentMime: String? = null
    private var currentWidth: Int = -1
    private var currentHeight: Int = -1

    private var currentCodecType: CodecType = CodecType.AUTO

    /**
     * Startup state used by feedAndDrain. hasQueuedSyncFrame stays false until a drain after
     * queued input returns a bitmap; while it is false, the startup path runs.
     * configQueuedToDecoder records that parameter sets have reached the codec. updateConfigCache
     * clears it when the cached sets for the current codec change, so they are sent again.
     */
    private var hasQueuedSyncFrame = false
    private var configQueuedToDecoder = false
    private var hasOutputFrame = false
    private var startupNeedKeyFrame = false

    /**
     * Stores the last presentation time handed out by nextPtsUs, which keeps the values strictly
     * increasing.
     */
    private var lastPresentationTimeUs = 0L

    /**
     * Holds the parameter-set NALs, start codes included, most recently seen for each codec. They
     * are resent or prepended when the decoder has not yet received any.
     */
    private var lastAvcConfig: ByteArray? = null
    private var lastHevcConfig: ByteArray? = null

    /**
     * Holds the last size parsed from an SPS for each codec. It is used when the current data
     * carries no SPS.
     */
    private var lastParsedSizeH264: VideoSize? = null
    private var lastParsedSizeH265: VideoSize? = null

    /**
     * Collects non-slice input that arrives before startup ends. It is prepended to the first
     * slice input so the decoder sees the parameter sets before the picture data.
     */
    private var startupPrefixData: ByteArray = ByteArray(0)
    private val annexBAssembler = AnnexBAccessUnitAssembler()

    /**
     * Only decodeChunkToBitmap reads this field. The other decode methods take a parameter named
     * config, which shadows it.
     */
    private var config: CaptureConfig = CaptureConfig()

    /**
     * Holds the signature of the last accepted frame, used as the reference for deciding whether a
     * new candidate is rejected. The streak counts rejections since the last acceptance and is
     * reset whenever a frame is accepted.
     */
    private var lastAcceptedSignature: FrameSignature? = null
    private var suspiciousFrameStreak: Int = 0

    /**
     * Forces H.264. width and height are used only when neither this data nor an earlier SPS gave
     * a size.
     */
    fun decodeH264ToBitmap(
        data: ByteArray,
        width: Int,
        height: Int,
        config: CaptureConfig = CaptureConfig()
    ): Bitmap? {
        return decodeAccessUnitToBitmap(
            data = data,
            widthHint = width,
            heightHint = height,
            codecHint = CodecType.H264,
            captureConfig = config
        )
    }

    fun decodeH265ToBitmap(
        data: ByteArray,
        width: Int,
        height: Int,
        config: CaptureConfig = CaptureConfig()
    ): Bitmap? {
        return decodeAccessUnitToBitmap(
            data = data,
            widthHint = width,
            heightHint = height,
            codecHint = CodecType.H265,
            captureConfig = config
        )
    }

    /**
     * Both hints default to 0, so without an SPS (in this data or cached) no size can be found and
     * the call returns the fallback.
     */
    fun decodeAutoToBitmap(
        data: ByteArray,
        widthHint: Int = 0,
        heightHint: Int = 0,
        config: CaptureConfig = CaptureConfig()
    ): Bitmap? {
        return decodeAccessUnitToBitmap(
            data = data,
            widthHint = widthHint,
            heightHint = heightHint,
            codecHint = CodecType.AUTO,
            captureConfig = config
        )
    }

    /**
     * Same as the typed wrappers, but the caller chooses the codec hint.
     */
    @Synchronized
    fun decodeToBitmap(
        data: ByteArray,
        widthHint: Int = 0,
        heightHint: Int = 0,
        codecHint: CodecType = CodecType.AUTO,
        config: CaptureConfig = CaptureConfig()
    ): Bitmap? {
        return decodeAccessUnitToBitmap(
            data = data,
            widthHint = widthHint,
            heightHint = heightHint,
            codecHint = codecHint,
            captureConfig = config
        )
    }

    /**
     * 接收任意切分的 Annex-B 数据，组成完整 access unit 后解码。
     */
    @Synchronized
    fun decodeChunkToBitmap(
        chunk: ByteArray,
        widthHint: Int = 0,
        heightHint: Int = 0,
        codecHint: CodecType = CodecType.AUTO
    ): Bitmap? {
        // An empty chunk returns latestBitmap directly, ignoring returnLastStableIfNoNewFrame.
        if (chunk.isEmpty()) return latestBitmap

        // The assembler can return zero, one or several complete units for one chunk. They are
        // decoded in order, and only the last non-null bitmap is kept.
        val completeAccessUnits = annexBAssembler.offerChunk(chunk, codecHint)

        var lastBitmap: Bitmap? = null

        for (accessUnit in completeAccessUnits) {
            val bmp = decodeAccessUnitToBitmap(
                data = accessUnit,
                widthHint = widthHint,
                heightHint = heightHint,
                codecHint = codecHint,
                captureConfig = config
            )

            if (bmp != null) {
                lastBitmap = bmp
            }
        }

        // Under the default config, decodeAccessUnitToBitmap falls back to latestBitmap, so a
        // non-null result here can be the previous frame. The raw-chunk path below therefore runs
        // only when no unit completed or every call returned null.
        if (lastBitmap != null) {
            android.util.Log.d(TAG, "decodeChunkToBitmap: lastBmp---01")
            return lastBitmap
        }

        // When no complete unit came out, the raw chunk is decoded directly if it holds a slice,
        // waiting at least 150 ms. Once that gives a bitmap the assembler is reset, so the chunk's
        // NALs do not reach the decoder a second time when their access unit completes.
        for (candidateType in buildTryOrder(chunk, codecHint)) {
            if (candidateType == CodecType.AUTO) continue
            if (!containsVclNal(chunk, candidateType)) continue
            android.util.Log.d(TAG, "decodeChunkToBitmap: ---02")

            val bmp = decodeAccessUnitToBitmap(
                data = chunk,
                widthHint = widthHint,
                heightHint = heightHint,
                codecHint = candidateType,
                captureConfig = config.copy(
                    waitMs = max(config.waitMs, LONG_WAIT_MS)
                )
            )
            android.util.Log.d(TAG, "decodeChunkToBitmap: 02+++$bmp")

            if (bmp != null) {
                annexBAssembler.reset()
                return bmp
            }
        }

        android.util.Log.d(
            TAG,
            "decodeChunkToBitmap---03==${latestBitmap}===: ${config.returnLastStableIfNoNewFrame}"
        )
        return if (config.returnLastStableIfNoNewFrame) latestBitmap else null
    }

    /**
     * 网络抖动、丢包、断流重连后调用。
     * 重置组帧器并 flush decoder，进入重新同步状态。
     */
    @Synchronized
    fun notifyPacketLossOrBrokenFrame() {
        // The assembler is emptied first, so partial units from before the loss are never decoded.
        Log.w(TAG, "notifyPacketLossOrBrokenFrame: request resync")
        annexBAssembler.reset()
        try {
            // flush discards the codec's queued input and pending output. Any exception, for
            // example when no decoder exists yet or it is in the wrong state, is ignored.
            decoder?.flush()
        } catch (_: Exception) {
        }
        // latestBitmap is kept, so callers keep receiving the last good picture while the stream
        // resynchronises.
        enterResyncMode(clearLatestBitmap = false)
    }

    /**
     * True after a resync, or after startup queued a non-key slice, until a drain returns a bitmap
     * and sets hasQueuedSyncFrame.
     */
    val isWaitingFirstKeyFrame: Boolean
        get() = startupNeedKeyFrame && !hasQueuedSyncFrame

    /**
     * Reflects hasOutputFrame. Resync and decoder recreation reset it to false.
     */
    fun hasFirstFrame(): Boolean = hasOutputFrame

    @Synchronized
    fun release() {
        releaseDecoderInternal()
        clearCache()
        latestBitmap = null
    }

    @Synchronized
    fun clearCache() {
        lastAvcConfig = null
        lastHevcConfig = null
        lastParsedSizeH264 = null
        lastParsedSizeH265 = null
        startupPrefixData = ByteArray(0)
        startupNeedKeyFrame = false
        annexBAssembler.reset()
        lastAcceptedSignature = null
        suspiciousFrameStreak = 0
    }

    /**
     * Tries each codec from buildTryOrder in turn. For each one it caches parameter sets, resolves
     * a size, checks that a platform decoder exists, ensures the codec and feeds the data. The
     * first non-null bitmap is returned. Under the default config, feedAndDrain usually returns
     * latestBitmap when it has no new frame, so the second codec is tried only while latestBitmap
     * is null. An exception releases the decoder, and the loop moves on to the next codec.
     */
    @Synchronized
    private fun decodeAccessUnitToBitmap(
        data: ByteArray,
        widthHint: Int,
        heightHint: Int,
        codecHint: CodecType,
        captureConfig: CaptureConfig
    ): Bitmap? {
        if (data.isEmpty()) {
            Log.w(TAG, "decodeAccessUnitToBitmap: empty data")
            return latestBitmap
        }

        val tryOrder = buildTryOrder(data, codecHint)

        for (codecType in tryOrder) {
            val mime = codecType.mime ?: continue

            try {
                // The cache is updated before the size and support checks, so parameter sets are
                // remembered even when this attempt stops early.
                updateConfigCache(data, codecType)

                val sizeFromBitstream = parseSizeFromBitstream(data, codecType)
                // The size comes from the first choice available. An SPS in this data wins;
                // otherwise the size from an earlier SPS is used; otherwise both hints are used if
                // they are positive. Example: a P-slice with no SPS after an earlier 1280x720 SPS
                // decodes as 1280x720 whatever the hints say.
                val finalSize = sizeFromBitstream
                    ?: getCachedParsedSize(codecType)
                    ?: if (widthHint > 0 && heightHint > 0) {
                        VideoSize(widthHint, heightHint)
                    } else {
                        null
                    }

                if (finalSize == null || finalSize.width <= 0 || finalSize.height <= 0) {
                    Log.w(
                        TAG,
                        "Cannot determine video size, codec=$codecType"
                    )
                    continue
                }

                if (!isDecoderSupported(mime, finalSize.width, finalSize.height)) {
                    Log.w(
                        TAG,
                        "Decoder not supported: mime=$mime, size=${finalSize.width}x${finalSize.height}"
                    )
                    continue
                }

                // When the codec is recreated here, the startup flags are reset, so a change of
                // size or codec restarts the startup path.
                val codec = ensureDecoder(
                    codecType = codecType,
                    mime = mime,
                    width = finalSize.width,
                    height = finalSize.height,
                    inputSize = data.size
                ) ?: continue

                val bmp = feedAndDrain(
                    codec = codec,
                    frame = data,
                    codecType = codecType,
                    captureConfig = captureConfig
                )

                if (bmp != null) {
                    return bmp
                }
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "decodeAccessUnitToBitmap failed, codec=$codecType, msg=${e.message}",
                    e
                )
                // queueSample rethrows IllegalStateException, which ends up here. Releasing the
                // decoder means the next attempt builds a new one.
                releaseDecoderInternal()
            }
        }

        return if (captureConfig.returnLastStableIfNoNewFrame) latestBitmap else null
    }

    /**
     * Has two phases. While hasQueuedSyncFrame is false, input is handled by the startup path.
     * Afterwards, each slice is queued and drained, and parameter sets are resent whenever the
     * decoder has not received the current ones.
     */
    private fun feedAndDrain(
        codec: MediaCodec,
        frame: ByteArray,
        codecType: CodecType,
        captureConfig: CaptureConfig
    ): Bitmap? {
        android.util.Log.d(TAG, "feedAndDrain: ===============")

        val hasConfig = containsConfig(frame, codecType)
        val hasVcl = containsVclNal(frame, codecType)
        val isKeyFrame = isLikelySyncFrame(frame, codecType)
        val cachedConfig = getCachedConfig(codecType)

        if (!hasQueuedSyncFrame) {
            // Input with no slice (parameter sets or SEI only) is stored in the prefix. Any
            // parameter sets in it are also queued immediately, flagged CODEC_CONFIG.
            if (!hasVcl) {
                appendStartupPrefix(frame)

                if (hasConfig) {
                    queueCodecConfigDirect(codec, frame)
                }

                return latestBitmap
            }

            // A non-key slice does not block startup. It is still queued; the flag only marks that
            // a key frame is awaited.
            if (!isKeyFrame && !hasOutputFrame) {
                startupNeedKeyFrame = true
                Log.d(TAG, "Startup waiting sync frame, but keep decoder warm.")
            }

            // The first input is built as cached config (only if neither the prefix nor the frame
            // has one), then the prefix, then the frame, in that order.
            val firstInput = buildFirstSyncInput(frame, codecType)

            if (!containsConfig(firstInput, codecType) &&
                !configQueuedToDecoder &&
                cachedConfig != null
            ) {
                if (queueSample(
                        codec = codec,
                        data = cachedConfig,
                        ptsUs = nextPtsUs(),
                        flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                    )
                ) {
                    configQueuedToDecoder = true
                }
            }

            // Queued with no flags, even when it includes parameter sets. The decoder reads them
            // inline from the Annex-B stream.
            val queued = queueSample(
                codec = codec,
                data = firstInput,
                ptsUs = nextPtsUs(),
                flags = 0
            )

            if (!queued) {
                return latestBitmap
            }

            // The first picture gets a longer window, at least 500 ms, than the steady path's 80
            // ms.
            val bmp = drainLatestFrame(
                codec = codec,
                timeoutMs = max(captureConfig.waitMs, FIRST_FRAME_WAIT_MS),
                fromSyncFrame = isKeyFrame,
                captureConfig = captureConfig
            )

            // Only a non-null result ends startup and drops the prefix. drainLatestFrame returns
            // the retained latestBitmap under returnLastStableIfNoNewFrame, so after a resync that
            // kept the old image, startup also ends without new output.
            if (bmp != null) {
                hasQueuedSyncFrame = true
                startupNeedKeyFrame = false
                startupPrefixData = ByteArray(0)
                return bmp
            }

            return if (captureConfig.returnLastStableIfNoNewFrame) latestBitmap else null
        }

        // In the steady phase, parameter sets alone are queued as CODEC_CONFIG with no drain.
        if (hasConfig && !hasVcl) {
            queueCodecConfigDirect(codec, frame)
            return latestBitmap
        }

        // This runs when the cache changed since the last send (updateConfigCache cleared the
        // flag). The cached sets are resent before the slice that needs them.
        if (!hasConfig && !configQueuedToDecoder && cachedConfig != null) {
            if (
                queueSample(
                    codec = codec,
                    data = cachedConfig,
                    ptsUs = nextPtsUs(),
                    flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                )
            ) {
                configQueuedToDecoder = true
            }
        }

        // Parameter sets carried inline with the slice count as delivered.
        if (hasConfig) {
            configQueuedToDecoder = true
        }

        // Reaching this point without slices means the data had neither slices nor parameter sets,
        // for example an AUD or SEI alone. It is not queued.
        if (!hasVcl) {
            return if (captureConfig.returnLastStableIfNoNewFrame) {
                latestBitmap
            } else {
                null
            }
        }

        val queued = queueSample(
            codec = codec,
            data = frame,
            ptsUs = nextPtsUs(),
            flags = 0
        )

        if (!queued) {
            return if (captureConfig.returnLastStableIfNoNewFrame) {
                latestBitmap
            } else {
                null
            }
        }

        // fromSyncFrame describes the input just queued, not a particular output buffer.
        val bmp = drainLatestFrame(
            codec = codec,
            timeoutMs = max(captureConfig.waitMs, NORMAL_FRAME_WAIT_MS),
            fromSyncFrame = isKeyFrame,
            captureConfig = captureConfig
        )

        return bmp ?: if (captureConfig.returnLastStableIfNoNewFrame) {
            latestBitmap
        } else {
            null
        }
    }

    private fun queueCodecConfigDirect(
        codec: MediaCodec,
        data: ByteArray
    ) {
        val ok = queueSample(
            codec = codec,
            data = data,
            ptsUs = nextPtsUs(),
            flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG
        )

        if (ok) {
            configQueuedToDecoder = true
        }
    }

    private fun queueSample(
        codec: MediaCodec,
        data: ByteArray,
        ptsUs: Long,
        flags: Int
    ): Boolean {
        return try {
            val inputIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)

            if (inputIndex < 0) {
                Log.w(TAG, "No input buffer available")
                return false
            }

            val inputBuffer = codec.getInputBuffer(inputIndex)

            if (inputBuffer == null) {
                Log.w(TAG, "Input buffer is null")
                return false
            }

            // clear sets the position to 0, so put writes from offset 0, matching the offset
            // passed to queueInputBuffer.
            inputBuffer.clear()

            if (data.size > inputBuffer.capacity()) {
                Log.w(
                    TAG,
                    "Input too large, capacity=${inputBuffer.capacity()}, data=${data.size}"
                )
                return false
            }

            inputBuffer.put(data)

            codec.queueInputBuffer(
                inputIndex,
                0,
                data.size,
                ptsUs,
                flags
            )

            true
        } catch (e: Exception) {
            Log.e(TAG, "queueSample failed: ${e.message}", e)
            if (e is IllegalStateException) throw e
            false
        }
    }

    /**
     * 等待一段时间，只取“最后一张稳定图”。
     */
    private fun drainLatestFrame(
        codec: MediaCodec,
        timeoutMs: Long,
        fromSyncFrame: Boolean,
        captureConfig: CaptureConfig
    ): Bitmap? {
        // Polls output until the deadline and never exits early, so each call takes about the full
        // timeout. Example: waitMs 80 gives an 80 ms window of 10 ms polls. Every accepted output
        // also updates latestBitmap through evaluateCandidateBitmap, and the newest accepted one
        // is returned.
        val info = MediaCodec.BufferInfo()
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        var latestAccepted: Bitmap? = null

        while (SystemClock.elapsedRealtime() < deadline) {
            val outputIndex = codec.dequeueOutputBuffer(info, OUTPUT_TIMEOUT_US)

            when {
                // Status codes only cause another poll. A format change needs no handling because
                // each Image carries its own crop rectangle and plane strides.
                outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    continue
                }

                outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    Log.d(TAG, "Output format changed: ${codec.outputFormat}")
                    continue
                }

                outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    Log.d(TAG, "Output buffers changed")
                    continue
                }

                outputIndex < 0 -> {
                    continue
                }
            }

            try {
                // Empty buffers and codec-config buffers hold no picture. They are returned to the
                // codec without rendering.
                if (info.size <= 0) {
                    codec.releaseOutputBuffer(outputIndex, false)
                    continue
                }

                if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(outputIndex, false)
                    continue
                }

                // getOutputImage works here because ensureDecoder configures the codec with no
                // output surface. It may still return null, and that buffer is then released.
                val outputImage = codec.getOutputImage(outputIndex)

                if (outputImage == null) {
                    codec.releaseOutputBuffer(outputIndex, false)
                    continue
                }

                try {
                    val bmp = imageToBitmap(
                        image = outputImage,
                        maxOutputEdge = captureConfig.maxOutputEdge
                    )

                    if (bmp != null) {
                        val decision = evaluateCandidateBitmap(
                            bitmap = bmp,
                            fromSyncFrame = fromSyncFrame
                        )

                        if (decision == CandidateDecision.ACCEPT) {
                            latestAccepted = bmp
                        }
                    }
                } finally {
                    outputImage.close()
                    codec.releaseOutputBuffer(outputIndex, false)
                }
            } catch (e: Exception) {
                // Returning the buffer is retried and any error is swallowed, so one bad buffer
                // does not stop the drain loop.
                Log.e(TAG, "drainLatestFrame error: ${e.message}", e)

                try {
                    codec.releaseOutputBuffer(outputIndex, false)
                } catch (_: Exception) {
                }
            }
        }

        return if (latestAccepted != null) {
            latestAccepted
        } else if (captureConfig.returnLastStableIfNoNewFrame) {
            latestBitmap
        } else {
            null
        }
    }

    private enum class CandidateDecision {
        ACCEPT,
        REJECT_KEEP_LAST
    }

    /**
     * A candidate whose signature cannot be built is accepted without changing the reference
     * signature. With no reference, the candidate is always accepted. It is rejected only when it
     * came from a non-sync input, looks clearly bad, and differs from the reference by more than
     * 0.82. Example: a striped frame at distance 0.9 after a P-slice is dropped, while the same
     * frame after an IDR is accepted.
     */
    private fun evaluateCandidateBitmap(
        bitmap: Bitmap,
        fromSyncFrame: Boolean
    ): CandidateDecision {
        val signature = buildSignature(bitmap)

        if (signature == null) {
            latestBitmap = bitmap
            hasOutputFrame = true
            return CandidateDecision.ACCEPT
        }

        val clearlyBad = isSignatureClearlyBad(signature)
        val previous = lastAcceptedSignature

        if (previous == null) {
            acceptBitmap(bitmap, signature)
            return CandidateDecision.ACCEPT
        }

        val distance = signatureDistance(signature, previous)

        val shouldReject =
            !fromSyncFrame &&
                    clearlyBad &&
                    distance > MAX_NON_SYNC_SIGNATURE_DISTANCE

        if (shouldReject) {
            suspiciousFrameStreak += 1
            return CandidateDecision.REJECT_KEEP_LAST
        }

        acceptBitmap(bitmap, signature)
        return CandidateDecision.ACCEPT
    }

    /**
     * Makes the bitmap the fallback picture and the comparison reference, and clears the rejection
     * streak.
     */
    private fun acceptBitmap(
        bitmap: Bitmap,
        signature: FrameSignature
    ) {
        latestBitmap = bitmap
        lastAcceptedSignature = signature
        hasOutputFrame = true
        suspiciousFrameStreak = 0
    }

    /**
     * Unlike releaseDecoderInternal, this keeps the decoder, the presentation-time counter and the
     * parameter-set caches. It also sets startupNeedKeyFrame to true, so isWaitingFirstKeyFrame
     * reports true until output resumes.
     */
    private fun enterResyncMode(clearLatestBitmap: Boolean) {
        hasQueuedSyncFrame = false
        configQueuedToDecoder = false
        hasOutputFrame = false
        startupNeedKeyFrame = true
        startupPrefixData = ByteArray(0)
        lastAcceptedSignature = null
        suspiciousFrameStreak = 0

        if (clearLatestBitmap) {
            latestBitmap = null
        }
    }

    /**
     * grid holds the truncated mean luma of each of the 8x8 cells, row by row. The other fields
     * are global luma statistics plus the stripe and blockiness measures.
     */
    private data class FrameSignature(
        val grid: IntArray,
        val mean: Double,
        val variance: Double,
        val stdDev: Double,
        val rowJumpRatio: Double,
        val colJumpRatio: Double,
        val blockinessScore: Double
    )

    /**
     * Splits the bitmap into 8x8 cells and samples about four points per cell side. Example: for
     * 960x540, cell (0,0) spans x 0..119 and y 0..66, so stepX is 30 and stepY is 16, giving 4x5 =
     * 20 samples. Row and column averages of the cell means are compared between neighbours, and a
     * difference of 55 or more counts as a jump.
     */
    private fun buildSignature(bitmap: Bitmap): FrameSignature? {
        val width = bitmap.width
        val height = bitmap.height

        if (width <= 0 || height <= 0) return null

        val gridSize = 8
        val values = IntArray(gridSize * gridSize)
        val rowAccum = DoubleArray(gridSize)
        val colAccum = DoubleArray(gridSize)

        var globalSum = 0.0
        var globalSquareSum = 0.0
        var sampleCount = 0

        for (gy in 0 until gridSize) {
            val startY = gy * height / gridSize
            val endY = max(startY + 1, (gy + 1) * height / gridSize)

            for (gx in 0 until gridSize) {
                val startX = gx * width / gridSize
                val endX = max(startX + 1, (gx + 1) * width / gridSize)

                val stepY = max(1, (endY - startY) / 4)
                val stepX = max(1, (endX - startX) / 4)

                var sum = 0.0
                var count = 0

                var y = startY
                while (y < endY) {
                    var x = startX
                    while (x < endX) {
                        val pixel = bitmap.getPixel(x, y)
                        val luma = pixelLuma(pixel)

                        sum += luma
                        globalSum += luma
                        globalSquareSum += luma.toDouble() * luma.toDouble()

                        count += 1
                        sampleCount += 1
                        x += stepX
                    }
                    y += stepY
                }

                val mean = if (count > 0) sum / count.toDouble() else 0.0
                values[gy * gridSize + gx] = mean.toInt()

                rowAccum[gy] += mean
                colAccum[gx] += mean
            }
        }

        if (sampleCount <= 0) return null

        for (i in 0 until gridSize) {
            rowAccum[i] /= gridSize.toDouble()
        }

        for (i in 0 until gridSize) {
            colAccum[i] /= gridSize.toDouble()
        }

        val mean = globalSum / sampleCount.toDouble()
        /**
         * Variance is computed as E[x²] - mean², clamped at 0 so that rounding cannot give a
         * negative value before sqrt.
         */
        val variance = max(0.0, globalSquareSum / sampleCount.toDouble() - mean * mean)
        val stdDev = sqrt(variance)

        var rowJumpCount = 0
        for (i in 1 until gridSize) {
            if (abs(rowAccum[i] - rowAccum[i - 1]) >= 55.0) {
                rowJumpCount += 1
            }
        }

        var colJumpCount = 0
        for (i in 1 until gridSize) {
            if (abs(colAccum[i] - colAccum[i - 1]) >= 55.0) {
                colJumpCount += 1
            }
        }

        val rowJumpRatio = rowJumpCount / (gridSize - 1).toDouble()
        val colJumpRatio = colJumpCount / (gridSize - 1).toDouble()

        val blockinessScore = calculateBlockiness(bitmap)

        return FrameSignature(
            grid = values,
            mean = mean,
            variance = variance,
            stdDev = stdDev,
            rowJumpRatio = rowJumpRatio,
            colJumpRatio = colJumpRatio,
            blockinessScore = blockinessScore
        )
    }

    /**
     * The distance is a weighted mix, capped at 1. Example: an average cell difference of 51 gives
     * 0.2 × 0.75 = 0.15, a mean difference of 25.5 gives 0.1 × 0.15 = 0.015, and a std difference
     * of 12.8 gives 0.1 × 0.10 = 0.01, for a total of 0.175. Grids of mismatched or empty size
     * count as 1.0.
     */
    private fun signatureDistance(
        current: FrameSignature,
        previous: FrameSignature
    ): Double {
        if (current.grid.size != previous.grid.size || current.grid.isEmpty()) {
            return 1.0
        }

        var gridDiff = 0.0

        for (i in current.grid.indices) {
            gridDiff += abs(current.grid[i] - previous.grid[i]).toDouble()
        }

        gridDiff /= current.grid.size * 255.0

        val meanDiff = abs(current.mean - previous.mean) / 255.0
        val stdDiff = abs(current.stdDev - previous.stdDev) / 128.0

        val distance =
            gridDiff * 0.75 +
                    meanDiff * 0.15 +
                    stdDiff * 0.10

        return min(1.0, distance)
    }

    /**
     * In Kotlin, && binds tighter than ||. The last test is therefore "nearly flat AND almost all
     * black or white", while each of the first three is enough on its own.
     */
    private fun isSignatureClearlyBad(signature: FrameSignature): Boolean {
        val rowRatio = signature.rowJumpRatio
        val colRatio = signature.colJumpRatio

        return rowRatio >= MAX_ORIENTED_STRIPE_RATIO ||
                colRatio >= MAX_ORIENTED_STRIPE_RATIO ||
                signature.blockinessScore > MAX_BLOCKINESS_SCORE ||
                signature.stdDev < MIN_VALID_STD_DEV &&
                (signature.mean < 3.0 || signature.mean > 252.0)
    }

    /**
     * At every 8-pixel boundary, the luma step across the boundary is compared with the step just
     * inside it. Rows are sampled every height/120 pixels and columns every width/120 pixels; for
     * 540 rows that is every 4th row. The result is the mean of the horizontal and vertical
     * excesses, each clamped at 0. Images under 16 pixels on either side score 0.
     */
    private fun calculateBlockiness(bitmap: Bitmap): Double {
        val width = bitmap.width
        val height = bitmap.height

        if (width < 16 || height < 16) return 0.0

        val sampleRows = max(1, height / 120)
        val sampleCols = max(1, width / 120)

        var horizEdgeSum = 0.0
        var horizNormalSum = 0.0
        var horizCount = 0

        var x = 8
        while (x < width) {
            var y = 0
            while (y < height) {
                val leftLuma = pixelLuma(bitmap.getPixel(x - 1, y))
                val rightLuma = pixelLuma(bitmap.getPixel(x, y))
                val edgeDiff = abs(rightLuma - leftLuma)

                horizEdgeSum += edgeDiff.toDouble()

                if (x >= 2) {
                    val farLuma = pixelLuma(bitmap.getPixel(x - 2, y))
                    horizNormalSum += abs(leftLuma - farLuma).toDouble()
                }

                horizCount += 1
                y += sampleRows
            }
            x += 8
        }

        var verticalEdgeSum = 0.0
        var verticalNormalSum = 0.0
        var verticalCount = 0

        var yBlock = 8
        while (yBlock < height) {
            var xPos = 0
            while (xPos < width) {
                val topLuma = pixelLuma(bitmap.getPixel(xPos, yBlock - 1))
                val bottomLuma = pixelLuma(bitmap.getPixel(xPos, yBlock))
                val edgeDiff = abs(bottomLuma - topLuma)

                verticalEdgeSum += edgeDiff.toDouble()

                if (yBlock >= 2) {
                    val farTopLuma = pixelLuma(bitmap.getPixel(xPos, yBlock - 2))
                    verticalNormalSum += abs(topLuma - farTopLuma).toDouble()
                }

                verticalCount += 1
                xPos += sampleCols
            }

            yBlock += 8
        }

        if (horizCount == 0 || verticalCount == 0) return 0.0

        val horizEdgeAvg = horizEdgeSum / horizCount.toDouble()
        val horizNormalAvg = horizNormalSum / horizCount.toDouble()

        val verticalEdgeAvg = verticalEdgeSum / verticalCount.toDouble()
        val verticalNormalAvg = verticalNormalSum / verticalCount.toDouble()

        val horizDiff = (horizEdgeAvg - horizNormalAvg).coerceAtLeast(0.0)
        val verticalDiff = (verticalEdgeAvg - verticalNormalAvg).coerceAtLeast(0.0)

        return (horizDiff + verticalDiff) / 2.0
    }

    /**
     * Keeps only the newest 256 KiB. Example: a 200 KiB prefix plus a 100 KiB frame drops the
     * oldest 44 KiB.
     */
    private fun appendStartupPrefix(frame: ByteArray) {
        if (frame.isEmpty()) return

        val merged = concatByteArraysNullable(
            listOf(startupPrefixData, frame)
        )

        startupPrefixData = if (merged.size > MAX_STARTUP_PREFIX_BYTES) {
            merged.copyOfRange(
                merged.size - MAX_STARTUP_PREFIX_BYTES,
                merged.size
            )
        } else {
            merged
        }
    }

    /**
     * Parameter sets must come before the slice. Cached ones are added only when neither the
     * prefix nor the frame already holds some.
     */
    private fun buildFirstSyncInput(
        frame: ByteArray,
        codecType: CodecType
    ): ByteArray {
        val parts = ArrayList<ByteArray>()

        val hasPrefixConfig =
            startupPrefixData.isNotEmpty() &&
                    containsConfig(startupPrefixData, codecType)

        val currentHasConfig = containsConfig(frame, codecType)
        val cachedConfig = getCachedConfig(codecType)

        if (!hasPrefixConfig && !currentHasConfig && cachedConfig != null) {
            parts.add(cachedConfig)
        }

        if (startupPrefixData.isNotEmpty()) {
            parts.add(startupPrefixData)
        }

        parts.add(frame)

        return concatByteArraysNullable(parts)
    }

    /**
     * An explicit hint is tried alone. With AUTO, the codec type of the open decoder goes first,
     * then the detected type; if detection ties, H.264 goes first.
     */
    private fun buildTryOrder(
        data: ByteArray,
        codecHint: CodecType
    ): List<CodecType> {
        if (codecHint != CodecType.AUTO) {
            return listOf(codecHint)
        }

        val currentType = when (currentMime) {
            MediaFormat.MIMETYPE_VIDEO_AVC -> CodecType.H264
            MediaFormat.MIMETYPE_VIDEO_HEVC -> CodecType.H265
            else -> CodecType.AUTO
        }

        if (currentType != CodecType.AUTO) {
            return when (currentType) {
                CodecType.H264 -> listOf(CodecType.H264, CodecType.H265)
                CodecType.H265 -> listOf(CodecType.H265, CodecType.H264)
                else -> listOf(CodecType.H264, CodecType.H265)
            }
        }

        val detected = detectCodecType(data)

        return when (detected) {
            CodecType.H264 -> listOf(CodecType.H264, CodecType.H265)
            CodecType.H265 -> listOf(CodecType.H265, CodecType.H264)
            else -> listOf(CodecType.H264, CodecType.H265)
        }
    }

    /**
     * Splits the data into NALs and returns AUTO when no start code is found. The scoring below
     * decides between the two codecs.
     */
    private fun detectCodecType(data: ByteArray): CodecType {
        val nals = splitAnnexBNals(data)

        if (nals.isEmpty()) return CodecType.AUTO

        var avcScore = 0
        var hevcScore = 0

        // Each header byte is scored as an H.264 NAL type, and also as an H.265 NAL type when its
        // lowest bit (the top bit of nuh_layer_id) is clear. An H.264 SPS, PPS
        // and IDR (bytes 0x67, 0x68, 0x65) score 5 + 5 + 3 = 13 for H.264; read as H.265 those
        // bytes give types 51, 52 and 50, which score nothing. A tie, including no scored NAL at
        // all, returns AUTO.
        for (nal in nals) {
            when (getAvcNalType(nal)) {
                5 -> avcScore += 3
                7, 8 -> avcScore += 5
                1, 6 -> avcScore += 1
            }

            when (if (hasHevcBaseLayerHeader(nal)) getHevcNalType(nal) else -1) {
                19, 20, 21 -> hevcScore += 3
                32, 33, 34 -> hevcScore += 5
                1 -> hevcScore += 1
            }
        }

        return when {
            hevcScore > avcScore -> CodecType.H265
            avcScore > hevcScore -> CodecType.H264
            else -> CodecType.AUTO
        }
    }

    /**
     * Uses the last SPS and PPS found in the data. The H.264 config is SPS plus PPS; the H.265
     * config is an optional VPS, then SPS, then PPS. The byte comparison keeps identical sets,
     * repeated before each key frame, from forcing a resend. A real change clears
     * configQueuedToDecoder only when the live decoder is of the same codec.
     */
    private fun updateConfigCache(
        data: ByteArray,
        codecType: CodecType
    ) {
        val nals = splitAnnexBNals(data)

        if (nals.isEmpty()) return

        when (codecType) {
            CodecType.H264 -> {
                var sps: ByteArray? = null
                var pps: ByteArray? = null

                for (nal in nals) {
                    when (getAvcNalType(nal)) {
                        7 -> {
                            sps = nal
                            val size = parseH264SizeFromNal(nal)
                            if (size != null) {
                                lastParsedSizeH264 = size
                            }
                        }
                        8 -> {
                            pps = nal
                        }
                    }
                }

                if (sps != null && pps != null) {
                    val newConfig = concatByteArrays(
                        listOf(sps, pps)
                    )

                    if (!byteArrayEquals(newConfig, lastAvcConfig)) {
                        lastAvcConfig = newConfig

                        if (currentCodecType == CodecType.H264) {
                            configQueuedToDecoder = false
                        }
                    }
                }
            }

            CodecType.H265 -> {
                var vps: ByteArray? = null
                var sps: ByteArray? = null
                var pps: ByteArray? = null

                for (nal in nals) {
                    when (getHevcNalType(nal)) {
                        32 -> vps = nal
                        33 -> {
                            sps = nal
                            val size = parseH265SizeFromNal(nal)
                            if (size != null) {
                                lastParsedSizeH265 = size
                            }
                        }
                        34 -> pps = nal
                    }
                }

                if (sps != null && pps != null) {
                    val parts = ArrayList<ByteArray>()

                    if (vps != null) {
                        parts.add(vps)
                    }

                    parts.add(sps)
                    parts.add(pps)

                    val newConfig = concatByteArrays(parts)

                    if (!byteArrayEquals(newConfig, lastHevcConfig)) {
                        lastHevcConfig = newConfig

                        if (currentCodecType == CodecType.H265) {
                            configQueuedToDecoder = false
                        }
                    }
                }
            }

            else -> {
                return
            }
        }
    }

    /**
     * Returns null for AUTO, which callers treat as having no cached config.
     */
    private fun getCachedConfig(codecType: CodecType): ByteArray? {
        return when (codecType) {
            CodecType.H264 -> lastAvcConfig
            CodecType.H265 -> lastHevcConfig
            else -> null
        }
    }

    private fun getCachedParsedSize(codecType: CodecType): VideoSize? {
        return when (codecType) {
            CodecType.H264 -> lastParsedSizeH264
            CodecType.H265 -> lastParsedSizeH265
            else -> null
        }
    }

    /**
     * Only the first SPS in the data is parsed. If that parse fails, null is returned and later
     * SPS NALs are not tried.
     */
    private fun parseSizeFromBitstream(
        data: ByteArray,
        codecType: CodecType
    ): VideoSize? {
        val nals = splitAnnexBNals(data)

        if (nals.isEmpty()) return null

        return when (codecType) {
            CodecType.H264 -> {
                for (nal in nals) {
                    if (getAvcNalType(nal) == 7) {
                        return parseH264SizeFromNal(nal)
                    }
                }

                null
            }

            CodecType.H265 -> {
                for (nal in nals) {
                    if (getHevcNalType(nal) == 33) {
                        return parseH265SizeFromNal(nal)
                    }
                }

                null
            }

            else -> null
        }
    }

    /**
     * Reads SPS fields in order until it reaches the picture size and cropping. Example for 1080p:
     * pic_width_in_mbs_minus1 = 119 gives 1920. For height, 68 map units × 16 gives 1088, and
     * frame_crop_bottom_offset = 4 with 4:2:0 and frame_mbs_only = 1 removes 2 × 4 = 8 rows,
     * giving 1080. Any exception is logged and returns null.
     */
    private fun parseH264SizeFromNal(nal: ByteArray): VideoSize? {
        return try {
            val payload = getNalPayload(nal, headerBytes = 1) ?: return null
            val rbsp = removeEmulationPreventionBytes(payload)
            val br = BitReader(rbsp)

            // These are profile_idc, the constraint flags, level_idc and seq_parameter_set_id;
            // only the profile is kept.
            val profileIdc = br.readBits(8)
            br.skipBits(8)
            br.skipBits(8)
            br.readUE()

            var chromaFormatIdc = 1

            // These profiles carry chroma_format_idc, bit depths and optional scaling matrices in
            // the SPS. Other profiles use 4:2:0 by default.
            if (profileIdc in intArrayOf(
                    100, 110, 122, 244, 44, 83, 86,
                    118, 128, 138, 139, 134, 135
                )
            ) {
                chromaFormatIdc = br.readUE()

                if (chromaFormatIdc == 3) {
                    br.readBit()
                }

                br.readUE()
                br.readUE()
                br.readBit()

                val seqScalingMatrixPresent = br.readBit()

                if (seqScalingMatrixPresent == 1) {
                    // The first 6 lists are 4x4, with 16 coefficients each; the rest are 8x8, with
                    // 64. There are 8 lists in total, or 12 for 4:4:4.
                    val count = if (chromaFormatIdc != 3) 8 else 12

                    repeat(count) { i ->
                        val present = br.readBit()

                        if (present == 1) {
                            skipH264ScalingList(
                                br,
                                if (i < 6) 16 else 64
                            )
                        }
                    }
                }
            }

            // Skips log2_max_frame_num_minus4. The fields read next depend on pic_order_cnt_type.
            br.readUE()

            val picOrderCntType = br.readUE()

            if (picOrderCntType == 0) {
                br.readUE()
            } else if (picOrderCntType == 1) {
                br.readBit()
                br.readSE()
                br.readSE()

                val refFrameCount = br.readUE()

                repeat(refFrameCount) {
                    br.readSE()
                }
            }

            // Skips max_num_ref_frames and gaps_in_frame_num_value_allowed_flag.
            br.readUE()
            br.readBit()

            val picWidthInMbsMinus1 = br.readUE()
            val picHeightInMapUnitsMinus1 = br.readUE()
            val frameMbsOnlyFlag = br.readBit()

            if (frameMbsOnlyFlag == 0) {
                br.readBit()
            }

            // Skips direct_8x8_inference_flag.
            br.readBit()

            val frameCroppingFlag = br.readBit()

            var frameCropLeftOffset = 0
            var frameCropRightOffset = 0
            var frameCropTopOffset = 0
            var frameCropBottomOffset = 0

            if (frameCroppingFlag == 1) {
                frameCropLeftOffset = br.readUE()
                frameCropRightOffset = br.readUE()
                frameCropTopOffset = br.readUE()
                frameCropBottomOffset = br.readUE()
            }

            var width = picWidthInMbsMinus1 + 1

            var height =
                (2 - frameMbsOnlyFlag) *
                        (picHeightInMapUnitsMinus1 + 1)

            // Crop offsets are in chroma units. Horizontally the unit is 2 for 4:2:0 and 4:2:2 and
            // 1 otherwise. Vertically it is 2 only for 4:2:0, doubled again when
            // frame_mbs_only_flag is 0.
            val cropMul =
                when (chromaFormatIdc) {
                    0 -> 1
                    3 -> 1
                    else -> 2
                }

            val subHeightC =
                when (chromaFormatIdc) {
                    0 -> 1
                    1 -> 2
                    else -> 1
                }

            height *= 16
            width *= 16

            val finalWidth =
                width -
                        cropMul *
                        (frameCropLeftOffset + frameCropRightOffset)

            val finalHeight =
                height -
                        (2 - frameMbsOnlyFlag) * subHeightC *
                        (frameCropTopOffset + frameCropBottomOffset)

            if (finalWidth > 0 && finalHeight > 0) {
                VideoSize(
                    width = finalWidth,
                    height = finalHeight
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "parseH264SizeFromNal failed: ${e.message}")
            null
        }
    }

    /**
     * Skips the VPS id, reads the sub-layer count, skips the profile-tier-level block and the SPS
     * id, then reads the luma size and the conformance window. Example: a coded 1920x1088 size
     * with conf_win_bottom_offset = 4 in 4:2:0 becomes 1088 - 2 × 4 = 1080. Any exception returns
     * null.
     */
    private fun parseH265SizeFromNal(nal: ByteArray): VideoSize? {
        return try {
            val payload = getNalPayload(nal, headerBytes = 2) ?: return null
            val rbsp = removeEmulationPreventionBytes(payload)
            val br = BitReader(rbsp)

            br.readBits(4)

            val maxSubLayersMinus1 = br.readBits(3)

            br.readBit()

            skipH265ProfileTierLevel(
                br,
                maxSubLayersMinus1
            )

            br.readUE()

            val chromaFormatIdc = br.readUE()

            if (chromaFormatIdc == 3) {
                br.readBit()
            }

            val picWidthInLumaSamples = br.readUE()
            val picHeightInLumaSamples = br.readUE()
            val conformanceWindowFlag = br.readBit()

            var confWinLeftOffset = 0
            var confWinRightOffset = 0
            var confWinTopOffset = 0
            var confWinBottomOffset = 0

            if (conformanceWindowFlag == 1) {
                confWinLeftOffset = br.readUE()
                confWinRightOffset = br.readUE()
                confWinTopOffset = br.readUE()
                confWinBottomOffset = br.readUE()
            }

            val subWidthC =
                if (
                    chromaFormatIdc == 1 ||
                    chromaFormatIdc == 2
                ) {
                    2
                } else {
                    1
                }

            val subHeightC =
                if (chromaFormatIdc == 1) {
                    2
                } else {
                    1
                }

            val finalWidth =
                picWidthInLumaSamples -
                        subWidthC *
                        (confWinLeftOffset + confWinRightOffset)

            val finalHeight =
                picHeightInLumaSamples -
                        subHeightC *
                        (confWinTopOffset + confWinBottomOffset)

            if (finalWidth > 0 && finalHeight > 0) {
                VideoSize(
                    width = finalWidth,
                    height = finalHeight
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "parseH265SizeFromNal failed: ${e.message}")
            null
        }
    }

    /**
     * Reuses the running codec when nothing relevant changed. Otherwise it releases the old codec
     * and builds a new one with no output surface, so output is read as Image. Creation resets all
     * startup state and the presentation-time counter.
     */
    private fun ensureDecoder(
        codecType: CodecType,
        mime: String,
        width: Int,
        height: Int,
        inputSize: Int
    ): MediaCodec? {
        val existingDecoder = decoder

        if (
            existingDecoder != null &&
            currentMime == mime &&
            currentWidth == width &&
            currentHeight == height &&
            currentCodecType == codecType
        ) {
            return existingDecoder
        }

        releaseDecoderInternal()

        var createdCodec: MediaCodec? = null

        return try {
            val format = MediaFormat.createVideoFormat(
                mime,
                width,
                height
            )

            try {
                format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                )
            } catch (_: Exception) {
            }

            // Example: a first input of 700 KB gives a 1.4 MB cap; anything under 512 KB gets the
            // 1 MiB floor. Later inputs larger than this are rejected by queueSample.
            val maxInputSize = max(inputSize * 2, 1 * 1024 * 1024)

            format.setInteger(
                MediaFormat.KEY_MAX_INPUT_SIZE,
                maxInputSize
            )

            // KEY_LOW_LATENCY exists from Android 11 (API 30). Errors from setting it are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    format.setInteger(
                        MediaFormat.KEY_LOW_LATENCY,
                        1
                    )
                } catch (_: Exception) {
                }
            }

            val codec = MediaCodec.createDecoderByType(mime)
            createdCodec = codec

            codec.configure(
                format,
                null,
                null,
                0
            )

            codec.start()

            decoder = codec
            currentMime = mime
            currentWidth = width
            currentHeight = height
            currentCodecType = codecType

            hasQueuedSyncFrame = false
            configQueuedToDecoder = false
            hasOutputFrame = false
            startupNeedKeyFrame = false
            lastPresentationTimeUs = 0L
            startupPrefixData = ByteArray(0)
            lastAcceptedSignature = null
            suspiciousFrameStreak = 0

            codec
        } catch (e: Exception) {
            Log.e(
                TAG,
                "ensureDecoder failed: mime=$mime, size=${width}x${height}, msg=${e.message}",
                e
            )

            // decoder is assigned only after start succeeds. A codec that failed earlier is
            // released here, and releaseDecoderInternal then clears the fields.
            if (createdCodec !== decoder) {
                try {
                    createdCodec?.release()
                } catch (_: Exception) {
                }
            }

            releaseDecoderInternal()
            null
        }
    }

    /**
     * Stop and release are each attempted, and their errors are ignored. All decoder and startup
     * state is reset, while parameter-set caches and latestBitmap are kept.
     */
    private fun releaseDecoderInternal() {
        try {
            decoder?.stop()
        } catch (_: Exception) {
        }

        try {
            decoder?.release()
        } catch (_: Exception) {
        }

        decoder = null
        currentMime = null
        currentWidth = -1
        currentHeight = -1
        currentCodecType = CodecType.AUTO

        hasQueuedSyncFrame = false
        configQueuedToDecoder = false
        hasOutputFrame = false
        startupNeedKeyFrame = false
        lastPresentationTimeUs = 0L
        startupPrefixData = ByteArray(0)
        lastAcceptedSignature = null
        suspiciousFrameStreak = 0
    }

    /**
     * Uses the monotonic clock in microseconds, and steps ahead by 33,333 µs if the clock has not
     * moved past the last value. Example: last value 1,000,000 and clock 999,990 gives 1,033,333.
     */
    private fun nextPtsUs(): Long {
        val current = System.nanoTime() / 1000L
        lastPresentationTimeUs =
            if (current > lastPresentationTimeUs) {
                current
            } else {
                lastPresentationTimeUs + 33_333L
            }

        return lastPresentationTimeUs
    }

    private fun imageToBitmap(
        image: Image,
        maxOutputEdge: Int
    ): Bitmap? {
        return try {
            if (image.format != ImageFormat.YUV_420_888) {
                Log.w(
                    TAG,
                    "Unsupported output image format=${image.format}"
                )
                return null
            }

            val crop = image.cropRect

            // Clearing the low bit makes the crop edges even, so source coordinates divided by 2
            // line up with the 4:2:0 chroma grid. Example: a bottom edge of 1081 becomes 1080.
            val safeCrop = Rect(
                crop.left and 1.inv(),
                crop.top and 1.inv(),
                crop.right and 1.inv(),
                crop.bottom and 1.inv()
            )

            val srcWidth = safeCrop.width()
            val srcHeight = safeCrop.height()

            if (srcWidth <= 0 || srcHeight <= 0) {
                Log.w(
                    TAG,
                    "Invalid crop size: $safeCrop"
                )
                return null
            }

            val scale = computeScaledSize(
                srcW = srcWidth,
                srcH = srcHeight,
                maxEdge = maxOutputEdge
            )

            val outWidth = scale.first
            val outHeight = scale.second

            val planes = image.planes

            if (planes.size < 3) {
                Log.w(
                    TAG,
                    "Invalid plane count=${planes.size}"
                )
                return null
            }

            val yPlane = planes[0]
            val uPlane = planes[1]
            val vPlane = planes[2]

            // duplicate gives independent positions over the same memory. Reads use absolute get,
            // so the Image's own buffers are left as they are.
            val yBuffer = yPlane.buffer.duplicate()
            val uBuffer = uPlane.buffer.duplicate()
            val vBuffer = vPlane.buffer.duplicate()

            val yRowStride = yPlane.rowStride
            val yPixelStride = yPlane.pixelStride

            val uRowStride = uPlane.rowStride
            val uPixelStride = uPlane.pixelStride

            val vRowStride = vPlane.rowStride
            val vPixelStride = vPlane.pixelStride

            val pixels = IntArray(
                outWidth * outHeight
            )

            for (outY in 0 until outHeight) {
                // The source row is found by integer scaling. Example: srcHeight 1080 and
                // outHeight 540 take every second row.
                val srcY = safeCrop.top +
                        outY * srcHeight / outHeight

                val yRow = srcY * yRowStride
                val uvRow = srcY shr 1

                for (outX in 0 until outWidth) {
                    val srcX = safeCrop.left +
                            outX * srcWidth / outWidth

                    val uvCol = srcX shr 1

                    val yIndex = yRow + srcX * yPixelStride

                    val uIndex =
                        uvRow * uRowStride + uvCol * uPixelStride

                    val vIndex =
                        uvRow * vRowStride + uvCol * vPixelStride

                    val yValue =
                        yBuffer.get(yIndex).toInt() and 0xFF

                    val uValue =
                        uBuffer.get(uIndex).toInt() and 0xFF

                    val vValue =
                        vBuffer.get(vIndex).toInt() and 0xFF

                    pixels[outY * outWidth + outX] =
                        yuvToArgb(
                            yValue = yValue,
                            uValue = uValue,
                            vValue = vValue
                        )
                }
            }

            val bitmap = Bitmap.createBitmap(
                outWidth,
                outHeight,
                Bitmap.Config.ARGB_8888
            )

            bitmap.setPixels(
                pixels,
                0,
                outWidth,
                0,
                0,
                outWidth,
                outHeight
            )

            bitmap
        } catch (e: Exception) {
            Log.e(
                TAG,
                "imageToBitmap failed: ${e.message}",
                e
            )

            null
        }
    }

    /**
     * When the longer side exceeds maxEdge, it is set to maxEdge and the shorter side is scaled to
     * match; both are rounded down to even, with a floor of 2. Example: 1920x1080 with 960 gives
     * 960x540, and 1080x1920 gives 540x960. A maxEdge of 0 or less, or an image that already fits,
     * keeps its size, even if odd.
     */
    private fun computeScaledSize(
        srcW: Int,
        srcH: Int,
        maxEdge: Int
    ): Pair<Int, Int> {
        if (maxEdge <= 0) {
            return srcW to srcH
        }

        val srcMax = max(srcW, srcH)

        if (srcMax <= maxEdge) {
            return srcW to srcH
        }

        return if (srcW >= srcH) {
            val outW = maxEdge and 1.inv()

            val outH =
                max(2, srcH * maxEdge / srcW) and 1.inv()

            outW to outH
        } else {
            val outH = maxEdge and 1.inv()

            val outW =
                max(2, srcW * maxEdge / srcH) and 1.inv()

            outW to outH
        }
    }

    /**
     * Full-range conversion using BT.601 coefficients, with each channel clamped to 0..255 and
     * alpha opaque. Example: Y=100, U=128, V=200 gives r = 100 + 1.402 × 72, about 200.9,
     * truncated to 200.
     */
    private fun yuvToArgb(
        yValue: Int,
        uValue: Int,
        vValue: Int
    ): Int {
        val y = yValue.coerceIn(0, 255).toFloat()
        val v = vValue - 128
        val u = uValue - 128

        var r = (y + 1.402f * v).toInt()
        var g = (y - 0.344136f * u - 0.714136f * v).toInt()
        var b = (y + 1.772f * u).toInt()

        r = r.coerceIn(0, 255)
        g = g.coerceIn(0, 255)
        b = b.coerceIn(0, 255)

        return (0xFF shl 24) or
                (r shl 16) or
                (g shl 8) or
                b
    }

    private fun isDecoderSupported(
        mime: String,
        width: Int,
        height: Int
    ): Boolean {
        return try {
            val format = MediaFormat.createVideoFormat(
                mime,
                width,
                height
            )

            val codecName =
                MediaCodecList(
                    MediaCodecList.ALL_CODECS
                ).findDecoderForFormat(format)

            !codecName.isNullOrEmpty()
        } catch (e: Exception) {
            Log.e(
                TAG,
                "isDecoderSupported failed: ${e.message}",
                e
            )

            false
        }
    }

    /**
     * Checks for parameter-set NALs: types 7 and 8 for H.264, and 32 to 34 for H.265.
     */
    private fun containsConfig(
        data: ByteArray,
        codecType: CodecType
    ): Boolean {
        return when (codecType) {
            CodecType.H264 -> containsAvcConfig(data)
            CodecType.H265 -> containsHevcConfig(data)
            else -> false
        }
    }

    private fun containsAvcConfig(data: ByteArray): Boolean {
        for (nal in splitAnnexBNals(data)) {
            when (getAvcNalType(nal)) {
                7, 8 -> return true
            }
        }

        return false
    }

    private fun containsHevcConfig(data: ByteArray): Boolean {
        for (nal in splitAnnexBNals(data)) {
            when (getHevcNalType(nal)) {
                32, 33, 34 -> return true
            }
        }

        return false
    }

    /**
     * Treats H.264 types 1 to 5 and H.265 types 0 to 31 as slice data.
     */
    private fun containsVclNal(
        data: ByteArray,
        codecType: CodecType
    ): Boolean {
        val nals = splitAnnexBNals(data)

        if (nals.isEmpty()) return false

        when (codecType) {
            CodecType.H264 -> {
                for (nal in nals) {
                    val type = getAvcNalType(nal)

                    if (type in 1..5) {
                        return true
                    }
                }
            }

            CodecType.H265 -> {
                for (nal in nals) {
                    val type = getHevcNalType(nal)

                    if (type in 0..31) {
                        return true
                    }
                }
            }

            else -> return false
        }

        return false
    }

    /**
     * True if any NAL is an H.264 IDR or SPS, or an H.265 VPS, SPS or IRAP type 19 to 21. Data
     * holding only an SPS therefore also counts.
     */
    private fun isLikelySyncFrame(
        data: ByteArray,
        codecType: CodecType
    ): Boolean {
        val nals = splitAnnexBNals(data)

        if (nals.isEmpty()) return false

        when (codecType) {
            CodecType.H264 -> {
                for (nal in nals) {
                    val type = getAvcNalType(nal)

                    if (type == 5 || type == 7) {
                        return true
                    }
                }
            }

            CodecType.H265 -> {
                for (nal in nals) {
                    val type = getHevcNalType(nal)

                    if (
                        type == 32 ||
                        type == 33 ||
                        type in 19..21
                    ) {
                        return true
                    }
                }
            }

            else -> return false
        }

        return false
    }

    /**
     * Each returned NAL keeps its leading start code. Bytes before the first start code are
     * dropped.
     */
    private fun splitAnnexBNals(
        data: ByteArray
    ): List<ByteArray> {
        val starts = ArrayList<Int>()

        var i = 0

        while (i < data.size - 3) {
            val scLen = startCodeLength(data, i)

            if (scLen > 0) {
                starts.add(i)
                i += scLen
            } else {
                i += 1
            }
        }

        if (starts.isEmpty()) {
            return emptyList()
        }

        val result = ArrayList<ByteArray>(starts.size)

        for (index in starts.indices) {
            val start = starts[index]

            val end = if (index + 1 < starts.size) {
                starts[index + 1]
            } else {
                data.size
            }

            if (end > start) {
                result.add(
                    data.copyOfRange(
                        start,
                        end
                    )
                )
            }
        }

        return result
    }

    /**
     * The H.264 type is the low 5 bits of the byte after the start code. Returns -1 when there is
     * no start code or no header byte.
     */
    private fun getAvcNalType(nal: ByteArray): Int {
        val scLen = startCodeLength(nal, 0)

        return if (scLen > 0 && scLen < nal.size) {
            nal[scLen].toInt() and 0x1F
        } else {
            -1
        }
    }

    /**
     * Bit 0 of the first H.265 header byte is the top bit of nuh_layer_id. The base layer needs it
     * to be 0.
     */
    private fun hasHevcBaseLayerHeader(nal: ByteArray): Boolean {
        val scLen = startCodeLength(nal, 0)
        return scLen > 0 && scLen < nal.size && (nal[scLen].toInt() and 0x01) == 0
    }

    /**
     * HEVC NAL unit type:
     * (firstHeaderByte >> 1) & 0x3F
     */
    private fun getHevcNalType(nal: ByteArray): Int {
        // Example: header byte 0x42 gives (0x42 >>> 1) & 0x3F = 33, the SPS type.
        val scLen = startCodeLength(nal, 0)

        return if (scLen > 0 && scLen < nal.size) {
            (nal[scLen].toInt() and 0xFF) ushr 1 and 0x3F
        } else {
            -1
        }
    }

    /**
     * Recognises 00 00 01 as length 3 and 00 00 00 01 as length 4. At least four bytes must remain
     * from offset, so a 3-byte code needs one byte after it.
     */
    private fun startCodeLength(
        data: ByteArray,
        offset: Int
    ): Int {
        if (offset + 3 >= data.size) return 0

        if (
            data[offset].toInt() == 0 &&
            data[offset + 1].toInt() == 0
        ) {
            if (data[offset + 2].toInt() == 1) {
                return 3
            }

            if (
                offset + 3 < data.size &&
                data[offset + 2].toInt() == 0 &&
                data[offset + 3].toInt() == 1
            ) {
                return 4
            }
        }

        return 0
    }

    /**
     * Strips the start code and the 1- or 2-byte NAL header. Returns null if nothing is left.
     */
    private fun getNalPayload(
        nal: ByteArray,
        headerBytes: Int
    ): ByteArray? {
        val scLen = startCodeLength(nal, 0)

        if (scLen <= 0) return null

        val payloadOffset =
            scLen + headerBytes

        if (payloadOffset >= nal.size) {
            return null
        }

        return nal.copyOfRange(
            payloadOffset,
            nal.size
        )
    }

    /**
     * Each 00 00 03 sequence becomes 00 00, so bit readers see raw RBSP. Example: 00 00 03 01
     * becomes 00 00 01. The output is never longer than the input.
     */
    private fun removeEmulationPreventionBytes(
        data: ByteArray
    ): ByteArray {
        val out = ByteArray(data.size)

        var outIndex = 0
        var inIndex = 0

        while (inIndex < data.size) {
            if (
                inIndex + 2 < data.size &&
                data[inIndex].toInt() == 0 &&
                data[inIndex + 1].toInt() == 0 &&
                data[inIndex + 2].toInt() == 3
            ) {
                out[outIndex++] = 0
                out[outIndex++] = 0
                inIndex += 3
            } else {
                out[outIndex++] = data[inIndex]
                inIndex += 1
            }
        }

        return out.copyOf(outIndex)
    }

    private fun concatByteArrays(
        parts: List<ByteArray>
    ): ByteArray {
        val totalSize =
            parts.sumOf { it.size }

        val out =
            ByteArray(totalSize)

        var offset = 0

        for (part in parts) {
            System.arraycopy(
                part,
                0,
                out,
                offset,
                part.size
            )

            offset += part.size
        }

        return out
    }

    /**
     * Same as concatByteArrays, except that null parts are skipped.
     */
    private fun concatByteArraysNullable(
        parts: List<ByteArray?>
    ): ByteArray {
        val totalSize =
            parts.sumOf { it?.size ?: 0 }

        val out =
            ByteArray(totalSize)

        var offset = 0

        for (part in parts) {
            if (part == null) continue

            System.arraycopy(
                part,
                0,
                out,
                offset,
                part.size
            )

            offset += part.size
        }

        return out
    }

    /**
     * Compares contents and allows nulls; two nulls count as equal.
     */
    private fun byteArrayEquals(
        a: ByteArray?,
        b: ByteArray?
    ): Boolean {
        if (a === b) return true

        if (a == null || b == null) {
            return false
        }

        if (a.size != b.size) {
            return false
        }

        for (i in a.indices) {
            if (a[i] != b[i]) {
                return false
            }
        }

        return true
    }

    /**
     * Truncated BT.601 luma. Example: pure red (255,0,0) gives 76.
     */
    private fun pixelLuma(
        pixel: Int
    ): Int {
        val r =
            pixel shr 16 and 0xFF

        val g =
            pixel shr 8 and 0xFF

        val b =
            pixel and 0xFF

        return (
                0.299 * r +
                        0.587 * g +
                        0.114 * b
                ).toInt()
    }

    /**
     * H264 / H265 Annex-B 分包组帧器。
     *
     * 用法：
     * 1. 按 AUD 或第一片 VCL slice 边界组成完整 access unit。
     * 2. offerChunk 返回完整 access unit 后，再交给 decode。
     */
    private class AnnexBAccessUnitAssembler {

        /**
         * Holds the bytes from the last start code onward. A NAL counts as complete only once the
         * next start code arrives, so the newest NAL always waits for the following chunk.
         */
        private var streamBuffer: ByteArray = ByteArray(0)

        /**
         * Non-slice NALs wait here and are moved into the next access unit when its first slice
         * arrives. A non-slice NAL that follows slices therefore goes with the next picture.
         */
        private val pendingPrefixNals = ArrayList<ByteArray>()
        private val currentAuNals = ArrayList<ByteArray>()

        /**
         * The open access unit: its codec, whether it holds a slice yet, and its byte counts,
         * checked against the minimum sizes on flush.
         */
        private var currentAuCodecType = CodecType.AUTO
        private var currentAuHasVcl = false
        private var currentAuVclBytes = 0
        private var currentAuTotalBytes = 0

        @Synchronized
        fun reset() {
            streamBuffer = ByteArray(0)
            pendingPrefixNals.clear()
            currentAuNals.clear()
            currentAuCodecType = CodecType.AUTO
            currentAuHasVcl = false
            currentAuVclBytes = 0
            currentAuTotalBytes = 0
        }

        @Synchronized
        fun offerChunk(
            chunk: ByteArray,
            codecHint: CodecType
        ): List<ByteArray> {
            if (chunk.isEmpty()) {
                return emptyList()
            }

            streamBuffer = concatByteArraysNullable(
                listOf(streamBuffer, chunk)
            )

            if (streamBuffer.size > MAX_STREAM_BUFFER_BYTES) {
                val keep = MAX_STREAM_BUFFER_BYTES

                streamBuffer = streamBuffer.copyOfRange(
                    streamBuffer.size - keep,
                    streamBuffer.size
                )
            }

            val nals = extractCompleteNalsFromBuffer()

            if (nals.isEmpty()) {
                return emptyList()
            }

            val completeAccessUnits = ArrayList<ByteArray>()

            for (nal in nals) {
                val codecType = resolveCodecType(
                    nal = nal,
                    codecHint = codecHint
                )

                processNal(
                    nal = nal,
                    codecType = codecType,
                    output = completeAccessUnits
                )
            }

            return completeAccessUnits
        }

        /**
         * Resolution order is the explicit hint, then the open unit's codec, then detection on
         * this single NAL. A lone NAL that scores equally for both codecs gives AUTO, and
         * processNal drops it.
         */
        private fun resolveCodecType(
            nal: ByteArray,
            codecHint: CodecType
        ): CodecType {
            if (codecHint != CodecType.AUTO) {
                return codecHint
            }

            if (currentAuCodecType != CodecType.AUTO) {
                return currentAuCodecType
            }

            return detectCodecType(nal)
        }

        /**
         * With start codes at s0..sn, this returns the NALs [s0,s1) up to [s(n-1),sn) and keeps
         * the buffer from sn. Example: SPS then PPS in one buffer gives the SPS and keeps the PPS.
         */
        private fun extractCompleteNalsFromBuffer(): List<ByteArray> {
            if (streamBuffer.isEmpty()) {
                return emptyList()
            }

            val starts = ArrayList<Int>()

            var i = 0

            while (i < streamBuffer.size - 3) {
                val scLen = startCodeLength(streamBuffer, i)

                if (scLen > 0) {
                    starts.add(i)
                    i += scLen
                } else {
                    i += 1
                }
            }

            if (starts.isEmpty()) {
                // Without any start code, only the last 4 bytes are kept, so a start code split
                // across two chunks can still be found.
                if (streamBuffer.size > 4) {
                    streamBuffer = streamBuffer.copyOfRange(
                        streamBuffer.size - 4,
                        streamBuffer.size
                    )
                }

                return emptyList()
            }

            // With exactly one start code, nothing is complete. Leading bytes are dropped and the
            // rest waits.
            if (starts.size == 1) {
                if (starts[0] > 0) {
                    streamBuffer = streamBuffer.copyOfRange(
                        starts[0],
                        streamBuffer.size
                    )
                }

                return emptyList()
            }

            val nals = ArrayList<ByteArray>()

            for (index in 0 until starts.size - 1) {
                val start = starts[index]
                val end = starts[index + 1]

                if (end > start) {
                    nals.add(
                        streamBuffer.copyOfRange(
                            start,
                            end
                        )
                    )
                }
            }

            val lastStart = starts.last()

            streamBuffer = streamBuffer.copyOfRange(
                lastStart,
                streamBuffer.size
            )

            return nals
        }

        /**
         * An AUD closes the open unit and is itself not kept. A first slice closes a unit that
         * already has slices. The first slice of a unit pulls in the pending prefix NALs. Other
         * non-slice NALs become prefixes.
         */
        private fun processNal(
            nal: ByteArray,
            codecType: CodecType,
            output: MutableList<ByteArray>
        ) {
            if (codecType == CodecType.AUTO) {
                return
            }

            val isAud =
                isAudNal(
                    nal = nal,
                    codecType = codecType
                )

            val isVcl =
                isVclNal(
                    nal = nal,
                    codecType = codecType
                )

            val isFirstSlice =
                if (isVcl) {
                    isFirstSliceOfPicture(
                        nal = nal,
                        codecType = codecType
                    )
                } else {
                    false
                }

            if (isAud) {
                flushCurrentAuIfReady(output)
                return
            }

            if (isVcl) {
                /**
                 * 没有 AUD 分隔时，用图像第一片 slice 判断新一帧开始。
                 */
                if (
                    currentAuHasVcl &&
                    isFirstSlice
                ) {
                    flushCurrentAuIfReady(output)
                }

                if (!currentAuHasVcl) {
                    /**
                     * 把 SPS / PPS / SEI 等前置 NAL 放进本帧。
                     */
                    for (prefix in pendingPrefixNals) {
                        currentAuNals.add(prefix)
                        currentAuTotalBytes += prefix.size
                    }

                    pendingPrefixNals.clear()

                    currentAuCodecType = codecType
                }

                currentAuNals.add(nal)
                currentAuHasVcl = true

                currentAuVclBytes += nal.size
                currentAuTotalBytes += nal.size

                return
            }

            pendingPrefixNals.add(nal)
        }

        /**
         * The open unit is always cleared. It is emitted only if it has slices and meets both
         * minimum sizes; otherwise it is discarded. Pending prefixes are not touched here.
         */
        private fun flushCurrentAuIfReady(
            output: MutableList<ByteArray>
        ) {
            if (!currentAuHasVcl || currentAuNals.isEmpty()) {
                clearCurrentAu()
                return
            }

            if (
                currentAuTotalBytes < MIN_ACCESS_UNIT_BYTES ||
                currentAuVclBytes < MIN_VCL_BYTES
            ) {
                clearCurrentAu()
                return
            }

            output.add(
                concatByteArrays(currentAuNals)
            )

            clearCurrentAu()
        }

        private fun clearCurrentAu() {
            currentAuNals.clear()
            currentAuHasVcl = false
            currentAuCodecType = CodecType.AUTO
            currentAuVclBytes = 0
            currentAuTotalBytes = 0
        }

        /**
         * Access unit delimiter types: 9 for H.264, 35 for H.265.
         */
        private fun isAudNal(
            nal: ByteArray,
            codecType: CodecType
        ): Boolean {
            return when (codecType) {
                CodecType.H264 -> {
                    getAvcNalType(nal) == 9
                }

                CodecType.H265 -> {
                    getHevcNalType(nal) == 35
                }

                else -> false
            }
        }

        private fun isVclNal(
            nal: ByteArray,
            codecType: CodecType
        ): Boolean {
            return when (codecType) {
                CodecType.H264 -> {
                    val type = getAvcNalType(nal)
                    type in 1..5
                }

                CodecType.H265 -> {
                    val type = getHevcNalType(nal)
                    type in 0..31
                }

                else -> false
            }
        }

        private fun isFirstSliceOfPicture(
            nal: ByteArray,
            codecType: CodecType
        ): Boolean {
            return when (codecType) {
                CodecType.H264 -> {
                    isFirstH264SliceOfPicture(nal)
                }

                CodecType.H265 -> {
                    isFirstH265SliceOfPicture(nal)
                }

                else -> false
            }
        }

        /**
         * first_mb_in_slice is the first ue(v) of an H.264 slice header, and 0 marks a new
         * picture. Example: a payload starting with 0x88 has a leading 1 bit, which decodes as 0.
         */
        private fun isFirstH264SliceOfPicture(
            nal: ByteArray
        ): Boolean {
            return try {
                val nalType = getAvcNalType(nal)

                if (nalType !in 1..5) {
                    return false
                }

                val payload = getNalPayload(
                    nal = nal,
                    headerBytes = 1
                ) ?: return false

                val rbsp =
                    removeEmulationPreventionBytes(payload)

                val br = BitReader(rbsp)

                val firstMbInSlice =
                    br.readUE()

                firstMbInSlice == 0
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Returns false for non-slice types, a missing payload or an empty RBSP, and for any
         * exception.
         */
        private fun isFirstH265SliceOfPicture(
            nal: ByteArray
        ): Boolean {
            return try {
                val nalType = getHevcNalType(nal)

                if (nalType !in 0..31) {
                    return false
                }

                val payload = getNalPayload(
                    nal = nal,
                    headerBytes = 2
                ) ?: return false

                val rbsp =
                    removeEmulationPreventionBytes(payload)

                if (rbsp.isEmpty()) {
                    return false
                }

                val br = BitReader(rbsp)

                /**
                 * HEVC slice_segment_header():
                 * first_slice_segment_in_pic_flag u(1)
                 */
                br.readBit() == 1
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Reads most significant bit first. Reading past the end returns 0 bits instead of throwing,
     * so truncated data gives zeros.
     */
    private class BitReader(
        private val data: ByteArray
    ) {
        private var bitPosition = 0

        fun readBit(): Int {
            if (bitPosition >= data.size * 8) {
                return 0
            }

            val byteIndex =
                bitPosition / 8

            val bitIndex =
                7 - (bitPosition % 8)

            bitPosition += 1

            return (data[byteIndex].toInt() shr bitIndex) and 1
        }

        /**
         * Builds the value big-endian. Example: bits 1, 0, 1 give 5. Counts above 31 overflow an
         * Int.
         */
        fun readBits(count: Int): Int {
            var result = 0

            repeat(count) {
                result = result shl 1
                result = result or readBit()
            }

            return result
        }

        /**
         * The position is clamped to 0..size×8, so skips past the end make later reads return 0.
         */
        fun skipBits(count: Int) {
            bitPosition += count

            if (bitPosition < 0) {
                bitPosition = 0
            }

            val maxBits = data.size * 8

            if (bitPosition > maxBits) {
                bitPosition = maxBits
            }
        }

        /**
         * Exp-Golomb decoding: count the zero bits before a 1, then read that many more bits and
         * return 2^n - 1 + suffix. Example: bits 00111 give n = 2 and suffix 3, so 3 + 3 = 6. The
         * zero-counting stops at the end of data.
         */
        fun readUE(): Int {
            var leadingZeros = 0

            while (
                readBit() == 0 &&
                bitPosition < data.size * 8
            ) {
                leadingZeros += 1
            }

            if (leadingZeros == 0) {
                return 0
            }

            val suffix =
                readBits(leadingZeros)

            return (1 shl leadingZeros) - 1 + suffix
        }

        /**
         * Maps codeNum to a signed value: 1→1, 2→-1, 3→2, 4→-2, 0→0.
         */
        fun readSE(): Int {
            val codeNum =
                readUE()

            val value =
                (codeNum + 1) / 2

            return if (codeNum % 2 == 0) {
                -value
            } else {
                value
            }
        }
    }

    /**
     * The values are discarded. delta_scale must still be read while nextScale is non-zero,
     * because the number of coded entries depends on it and the bit position must end up right.
     */
    private fun skipH264ScalingList(
        br: BitReader,
        size: Int
    ) {
        var lastScale = 8
        var nextScale = 8

        repeat(size) {
            if (nextScale != 0) {
                val deltaScale =
                    br.readSE()

                nextScale =
                    (lastScale + deltaScale + 256) % 256
            }

            lastScale =
                if (nextScale == 0) {
                    lastScale
                } else {
                    nextScale
                }
        }
    }

    /**
     * The general part is 2+1+5+32+48+8 = 96 bits. Per sub-layer there are two present flags, then
     * 2 padding bits for each slot up to 8 when any sub-layer exists, then 88 profile bits and 8
     * level bits where flagged. Example: maxSubLayersMinus1 = 0 skips exactly 96 bits.
     */
    private fun skipH265ProfileTierLevel(
        br: BitReader,
        maxSubLayersMinus1: Int
    ) {
        br.skipBits(2)
        br.skipBits(1)
        br.skipBits(5)
        br.skipBits(32)
        br.skipBits(48)
        br.skipBits(8)

        val subLayerProfilePresent =
            IntArray(maxSubLayersMinus1)

        val subLayerLevelPresent =
            IntArray(maxSubLayersMinus1)

        repeat(maxSubLayersMinus1) { i ->
            subLayerProfilePresent[i] =
                br.readBit()

            subLayerLevelPresent[i] =
                br.readBit()
        }

        if (maxSubLayersMinus1 > 0) {
            repeat(8 - maxSubLayersMinus1) {
                br.skipBits(2)
            }
        }

        repeat(maxSubLayersMinus1) { i ->
            if (subLayerProfilePresent[i] == 1) {
                br.skipBits(2)
                br.skipBits(1)
                br.skipBits(5)
                br.skipBits(32)
                br.skipBits(48)
            }

            if (subLayerLevelPresent[i] == 1) {
                br.skipBits(8)
            }
        }
    }
}
