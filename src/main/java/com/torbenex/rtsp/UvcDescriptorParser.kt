/*
 * Scans a raw block of USB Video Class descriptors and turns each video-streaming frame descriptor
 * into a size, a format and a list of frame rates. The main loop walks descriptors by their length
 * byte and remembers the format set by the latest format descriptor, which each following frame
 * descriptor is tagged with. Frame intervals, whether listed or given as a min/max/step range,
 * become whole frames per second. Entries sharing size and format are then merged and sorted
 * largest first.
 */
package com.torbenex.rtsp

import kotlin.math.roundToInt

object UvcDescriptorParser {
    /**
     * Class-specific interface type; descriptors of any other type are stepped over by length.
     */
    private const val CS_INTERFACE = 0x24
    private const val VS_FORMAT_UNCOMPRESSED = 0x04
    private const val VS_FRAME_UNCOMPRESSED = 0x05
    private const val VS_FORMAT_MJPEG = 0x06
    private const val VS_FRAME_MJPEG = 0x07
    private const val VS_FORMAT_FRAME_BASED = 0x10
    private const val VS_FRAME_FRAME_BASED = 0x11

    /**
     * Caps how far a continuous range is expanded, so a tiny step cannot produce a huge list.
     */
    private const val MAX_CONTINUOUS_INTERVALS = 120

    private val YUY2_GUID = byteArrayOf(
        0x59, 0x55, 0x59, 0x32,
        0x00, 0x00,
        0x10.toByte(), 0x00,
        0x80.toByte(), 0x00, 0x00, 0xAA.toByte(), 0x00, 0x38, 0x9B.toByte(), 0x71
    )

    /**
     * Only the first four GUID bytes are compared, as the ASCII characters of these names.
     */
    private val H264_GUID_PREFIX = byteArrayOf('H'.code.toByte(), '2'.code.toByte(), '6'.code.toByte(), '4'.code.toByte())
    private val H265_GUID_PREFIX = byteArrayOf('H'.code.toByte(), '2'.code.toByte(), '6'.code.toByte(), '5'.code.toByte())

    fun parseFrameCapabilities(rawDescriptors: ByteArray): List<UvcFrameCapability> {
        val out = mutableListOf<UvcFrameCapability>()

        // Each descriptor starts with bLength, bDescriptorType, bDescriptorSubtype;
        // frame descriptors inherit the format of the preceding format descriptor.
        var currentFormat = UvcFrameFormat.UNKNOWN
        var offset = 0
        // Needs three bytes left for length, type and subtype.
        while (offset + 2 < rawDescriptors.size) {
            val bLength = rawDescriptors[offset].u8()
            // A zero length would never advance the offset, and one past the end means a truncated
            // block, so either ends the scan with what was collected so far.
            if (bLength <= 0 || offset + bLength > rawDescriptors.size) break

            val bDescriptorType = rawDescriptors[offset + 1].u8()
            val bDescriptorSubtype = rawDescriptors.getOrNull(offset + 2)?.u8() ?: 0

            if (bDescriptorType == CS_INTERFACE) {
                when (bDescriptorSubtype) {
                    VS_FORMAT_UNCOMPRESSED -> {
                        currentFormat = parseUncompressedFormat(rawDescriptors, offset, bLength)
                    }

                    VS_FORMAT_MJPEG -> {
                        currentFormat = UvcFrameFormat.MJPEG
                    }

                    VS_FRAME_UNCOMPRESSED, VS_FRAME_MJPEG -> {
                        // Frames seen before any format descriptor get UNKNOWN.
                        parseFrame(rawDescriptors, offset, bLength, currentFormat)?.let(out::add)
                    }

                    VS_FORMAT_FRAME_BASED -> {
                        currentFormat = parseFrameBasedFormat(rawDescriptors, offset, bLength)
                    }

                    VS_FRAME_FRAME_BASED -> {
                        parseFrame(rawDescriptors, offset, bLength, currentFormat)?.let(out::add)
                    }
                }
            }

            // Advancing by the descriptor's own length also skips unknown subtypes.
            offset += bLength
        }

        // One size and format can appear under several descriptors; their rates are unioned, e.g.
        // 15/30 and 30/60 become 15/30/60.
        val merged = out
            .groupBy { Triple(it.width, it.height, it.format) }
            .map { (key, value) ->
                UvcFrameCapability(
                    width = key.first,
                    height = key.second,
                    frameRates = value.flatMap { it.frameRates }.distinct().sorted(),
                    format = key.third
                )
            }

        // Largest pixel area first, then highest top rate, then format name; e.g. 1920x1080
        // (2,073,600 pixels) sorts before 1280x720 (921,600).
        return merged.sortedWith(
            compareByDescending<UvcFrameCapability> { it.width.toLong() * it.height.toLong() }
                .thenByDescending { it.frameRates.maxOrNull() ?: 0 }
                .thenBy { it.format.name }
        )
    }

    private fun parseUncompressedFormat(data: ByteArray, offset: Int, bLength: Int): UvcFrameFormat {
        // The GUID occupies bytes 5 to 20; descriptors shorter than 27 bytes are not identified.
        if (bLength < 27) return UvcFrameFormat.UNKNOWN
        val guid = data.copyOfRange(offset + 5, offset + 21)
        return when {
            guid.contentEquals(YUY2_GUID) -> UvcFrameFormat.YUY2
            guid.startsWith(H264_GUID_PREFIX) -> UvcFrameFormat.H264
            guid.startsWith(H265_GUID_PREFIX) -> UvcFrameFormat.H265
            else -> UvcFrameFormat.UNKNOWN
        }
    }

    private fun parseFrameBasedFormat(data: ByteArray, offset: Int, bLength: Int): UvcFrameFormat {
        // Same GUID position with 28 bytes required; YUY2 is not matched here.
        if (bLength < 28) return UvcFrameFormat.UNKNOWN
        val guid = data.copyOfRange(offset + 5, offset + 21)
        return when {
            guid.startsWith(H264_GUID_PREFIX) -> UvcFrameFormat.H264
            guid.startsWith(H265_GUID_PREFIX) -> UvcFrameFormat.H265
            else -> UvcFrameFormat.UNKNOWN
        }
    }

    private fun parseFrame(
        data: ByteArray,
        offset: Int,
        bLength: Int,
        format: UvcFrameFormat
    ): UvcFrameCapability? {
        // Width sits at byte 5, height at 7 and the interval type at 25 (21 for frame-based
        // frames), so 26 bytes is the minimum.
        if (bLength < 26) return null

        val width = data.u16le(offset + 5)
        val height = data.u16le(offset + 7)
        // u16le yields 0 when bytes are missing, so a truncated size is rejected here.
        if (width <= 0 || height <= 0) return null

        // Zero interval type means continuous intervals (min, max, step) follow.
        val typeOffset = if (data[offset + 2].u8() == VS_FRAME_FRAME_BASED) 21 else 25
        val frameIntervalType = data.getOrNull(offset + typeOffset)?.u8() ?: 0
        val intervals = if (frameIntervalType > 0) {
            val list = mutableListOf<Int>()
            // Listed intervals are 4-byte values from byte 26 on; one that would run past this
            // descriptor is skipped but still advances p.
            var p = offset + 26
            for (i in 0 until frameIntervalType) {
                if (p + 4 <= offset + bLength) {
                    intervalToFps(data.u32le(p))?.let(list::add)
                }
                p += 4
            }
            list
        } else {
            // Min, max and step need bytes 26 to 37; otherwise no rates are reported.
            if (bLength >= 38) {
                val min = data.u32le(offset + 26)
                val max = data.u32le(offset + 30)
                val step = data.u32le(offset + 34)
                buildContinuousFrameRates(min, max, step)
            } else {
                emptyList()
            }
        }

        return UvcFrameCapability(
            width = width,
            height = height,
            frameRates = intervals.distinct().sorted(),
            format = format
        )
    }

    private fun buildContinuousFrameRates(minInterval: Long, maxInterval: Long, step: Long): List<Int> {
        if (minInterval <= 0 || maxInterval <= 0) return emptyList()
        // Without a usable step only the two endpoints are converted.
        if (step <= 0) {
            return listOfNotNull(intervalToFps(minInterval), intervalToFps(maxInterval))
        }

        val out = mutableListOf<Int>()
        var interval = minInterval
        var rounds = 0
        // e.g. min 333333, max 666666, step 333333 visits two intervals giving 30 and 15 fps; the
        // cap stops at 120 entries even if max is not reached.
        while (interval <= maxInterval && rounds < MAX_CONTINUOUS_INTERVALS) {
            intervalToFps(interval)?.let(out::add)
            interval += step
            rounds++
        }
        return out
    }

    // Intervals are given in 100 ns units.
    private fun intervalToFps(interval100ns: Long): Int? {
        if (interval100ns <= 0) return null
        // 10,000,000 units make one second, so 333333 gives 30.00003, rounded to 30.
        val fps = (10_000_000.0 / interval100ns.toDouble()).roundToInt()
        // Intervals above 20,000,000 round to 0 fps and are dropped.
        return if (fps > 0) fps else null
    }

    /**
     * An array shorter than the prefix never matches.
     */
    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (size < prefix.size) return false
        for (i in prefix.indices) {
            if (this[i] != prefix[i]) return false
        }
        return true
    }

    /**
     * Reads return 0 when the range runs past the array, which callers treat as missing data.
     */
    private fun ByteArray.u16le(offset: Int): Int {
        if (offset + 2 > size) return 0
        return (this[offset].u8()) or
            (this[offset + 1].u8() shl 8)
    }

    private fun ByteArray.u32le(offset: Int): Long {
        if (offset + 4 > size) return 0L
        return (
            (this[offset].u8().toLong()) or
                (this[offset + 1].u8().toLong() shl 8) or
                (this[offset + 2].u8().toLong() shl 16) or
                (this[offset + 3].u8().toLong() shl 24)
            )
    }

    /**
     * Masks the sign so bytes above 0x7F read as 128 to 255.
     */
    private fun Byte.u8(): Int = this.toInt() and 0xFF
}
