/*
 * splitAnnexB underlies every other method: it turns a buffer into Nal offsets and sizes, and the
 * type helpers read the header byte at each offset according to VideoCodec. containsKeyFrame,
 * containsVideoSlice, isOnlyParameterSetsOrAud and inspect classify a frame from those types.
 * stripParameterSetsAndAud rebuilds a frame without parameter sets and access unit delimiters. The
 * two SPS parsers unescape a NAL body and walk it with BitReader, returning null on any read past
 * the end or on a non-positive size. The object keeps no state between calls.
 */
package com.torbenex.rtsp

/**
 * Annex-B helpers: NAL units are found between 00 00 01 / 00 00 00 01 start codes; a [Nal] gives
 * the unit's offset (after the start code) and size (without it).
 */
object NalUtil {
    /**
     * offset points at the NAL header byte; size runs up to the byte before the next start code.
     */
    data class Nal(val offset: Int, val size: Int)

    data class VideoSize(val width: Int, val height: Int)

    /**
     * The 4-byte form written by withStartCode and stripParameterSetsAndAud, whichever form the
     * input used.
     */
    private val START_CODE = byteArrayOf(0, 0, 0, 1)

    fun splitAnnexB(data: ByteArray): List<Nal> {
        val starts = ArrayList<Int>()
        var i = 0
        /**
         * Matches 3-byte start codes; a 4-byte one is the same pattern one byte later, and its
         * extra zero is trimmed below. Bytes before the first start code are ignored, and data
         * with no start code yields an empty list.
         */
        while (i + 2 < data.size) {
            if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) {
                starts.add(i + 3)
                // Skips past the start code so its bytes cannot begin another match.
                i += 3
            } else {
                i++
            }
        }
        val nals = ArrayList<Nal>(starts.size)
        for ((index, start) in starts.withIndex()) {
            // For 00 00 00 01 67 AA 00 00 00 01 68 the starts are 4 and 10. The first end is 10 −
            // 3 = 7, and the trim below drops the zero at 6, giving Nal(4, 2). The last NAL runs
            // to the end of data untrimmed.
            var end = if (index + 1 < starts.size) starts[index + 1] - 3 else data.size
            // trailing zero of a 4-byte start code belongs to the next start code
            while (index + 1 < starts.size && end > start && data[end - 1].toInt() == 0) end--
            if (end > start) nals.add(Nal(start, end - start))
        }
        return nals
    }

    /**
     * nal_unit_type is the low 5 bits of the H.264 header byte; 0x65 gives 5, an IDR slice.
     */
    fun h264NalType(data: ByteArray, nal: Nal): Int = data[nal.offset].toInt() and 0x1f

    /**
     * nal_unit_type is bits 1 to 6 of the first H.265 header byte; 0x26 gives 19, an IDR.
     */
    fun h265NalType(data: ByteArray, nal: Nal): Int = (data[nal.offset].toInt() shr 1) and 0x3f

    /**
     * Copies the unit out behind a fresh 4-byte start code.
     */
    fun withStartCode(data: ByteArray, nal: Nal): ByteArray {
        val out = ByteArray(START_CODE.size + nal.size)
        System.arraycopy(START_CODE, 0, out, 0, START_CODE.size)
        System.arraycopy(data, nal.offset, out, START_CODE.size, nal.size)
        return out
    }

    private fun nalType(data: ByteArray, nal: Nal, codec: VideoCodec): Int = when (codec) {
        VideoCodec.H264 -> h264NalType(data, nal)
        VideoCodec.H265 -> h265NalType(data, nal)
    }

    /**
     * For H.264 only IDR counts; for H.265, 16..21 are the IRAP types (BLA, IDR, CRA).
     */
    private fun isKeyType(type: Int, codec: VideoCodec): Boolean = when (codec) {
        VideoCodec.H264 -> type == 5
        VideoCodec.H265 -> type in 16..21
    }

    /**
     * 1..5 are H.264 coded slices; for H.265, 0..31 is the whole VCL range.
     */
    private fun isSliceType(type: Int, codec: VideoCodec): Boolean = when (codec) {
        VideoCodec.H264 -> type in 1..5
        VideoCodec.H265 -> type in 0..31
    }

    /**
     * SPS, PPS and AUD (7, 8, 9) for H.264; VPS, SPS, PPS and AUD (32..35) for H.265.
     */
    private fun isParameterSetOrAud(type: Int, codec: VideoCodec): Boolean = when (codec) {
        VideoCodec.H264 -> type == 7 || type == 8 || type == 9
        VideoCodec.H265 -> type in 32..35
    }

    fun containsKeyFrame(data: ByteArray, codec: VideoCodec): Boolean =
        splitAnnexB(data).any { isKeyType(nalType(data, it, codec), codec) }

    fun containsVideoSlice(data: ByteArray, codec: VideoCodec): Boolean =
        splitAnnexB(data).any { isSliceType(nalType(data, it, codec), codec) }

    fun isOnlyParameterSetsOrAud(data: ByteArray, codec: VideoCodec): Boolean {
        val nals = splitAnnexB(data)
        // An empty or start-code-free buffer gives false, not a vacuous true.
        return nals.isNotEmpty() && nals.all { isParameterSetOrAud(nalType(data, it, codec), codec) }
    }

    /** The frame without SPS/PPS/VPS and AUD units, each remaining unit with a 4-byte start code. */
    fun stripParameterSetsAndAud(data: ByteArray, codec: VideoCodec): ByteArray {
        val out = java.io.ByteArrayOutputStream(data.size)
        // A frame holding only parameter sets and AUDs yields an empty array; each kept NAL that
        // had a 3-byte start code grows by one byte.
        for (nal in splitAnnexB(data)) {
            if (isParameterSetOrAud(nalType(data, nal, codec), codec)) continue
            out.write(START_CODE)
            out.write(data, nal.offset, nal.size)
        }
        return out.toByteArray()
    }

    fun inspect(data: ByteArray, codec: VideoCodec): EncodedFrameNalInfo {
        val nals = splitAnnexB(data)
        val types = nals.map { nalType(data, it, codec) }
        // Holds indices into nals and types, not the types themselves.
        val slices = nals.indices.filter { isSliceType(types[it], codec) }
        // a non-reference access unit: H.264 slices with nal_ref_idc 0, H.265 sub-layer non-reference slices
        val nonReference = slices.isNotEmpty() && slices.all { index ->
            when (codec) {
                // nal_ref_idc sits in bits 5 and 6 (0x60): header 0x01 is a non-reference slice
                // and 0x41 is not; IDR (type 5) is excluded.
                VideoCodec.H264 -> (data[nals[index].offset].toInt() and 0x60) == 0 && types[index] != 5
                // Even types up to 14 are the sub-layer non-reference forms; any IRAP slice
                // (16..21) makes the frame count as reference.
                VideoCodec.H265 -> types[index] <= 14 && types[index] % 2 == 0
            }
        }
        // Type numbers used: SPS 7/33, PPS 8/34, VPS 32 (H.265 only), AUD 9/35.
        return EncodedFrameNalInfo(
            nals = nals,
            types = types,
            hasSps = types.contains(if (codec == VideoCodec.H264) 7 else 33),
            hasPps = types.contains(if (codec == VideoCodec.H264) 8 else 34),
            hasVps = codec == VideoCodec.H265 && types.contains(32),
            hasAud = types.contains(if (codec == VideoCodec.H264) 9 else 35),
            hasKeyFrame = types.any { isKeyType(it, codec) },
            hasVideoSlice = slices.isNotEmpty(),
            onlyParameterSetsOrAud = types.isNotEmpty() && types.all { isParameterSetOrAud(it, codec) },
            safeNonReferenceAccessUnit = nonReference
        )
    }

    /** Width and height (cropped) from an H.264 SPS. */
    fun parseH264SpsSize(data: ByteArray, nal: Nal): VideoSize? = runCatching {
        // Skips the 1-byte NAL header; emulation-prevention bytes must be removed before bit
        // reading.
        val r = BitReader(unescape(data, nal.offset + 1, nal.size - 1))
        val profileIdc = r.bits(8)
        r.bits(16) // constraint flags, level_idc
        r.ue() // seq_parameter_set_id
        var chromaFormatIdc = 1
        var separateColourPlane = 0
        // Only these profile_idc values carry chroma_format_idc, bit depths and scaling matrices;
        // other profiles keep 4:2:0 (chromaFormatIdc 1).
        if (profileIdc in intArrayOf(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135)) {
            chromaFormatIdc = r.ue()
            if (chromaFormatIdc == 3) separateColourPlane = r.bits(1)
            // bit_depth_luma_minus8 and bit_depth_chroma_minus8, then
            // qpprime_y_zero_transform_bypass_flag.
            r.ue()
            r.ue()
            r.bits(1)
            // seq_scaling_matrix_present_flag: 8 lists, or 12 for 4:4:4; the first 6 have 16
            // entries and the rest 64.
            if (r.bits(1) == 1) {
                for (i in 0 until if (chromaFormatIdc != 3) 8 else 12) {
                    if (r.bits(1) == 1) skipScalingList(r, if (i < 6) 16 else 64)
                }
            }
        }
        r.ue() // log2_max_frame_num_minus4
        // pic_order_cnt_type: 0 carries log2_max_pic_order_cnt_lsb; 1 carries a flag, two signed
        // offsets and a counted list of signed offsets; 2 carries nothing.
        when (r.ue()) {
            0 -> r.ue()
            1 -> {
                r.bits(1)
                r.se()
                r.se()
                repeat(r.ue()) { r.se() }
            }
        }
        r.ue() // max_num_ref_frames
        // gaps_in_frame_num_value_allowed_flag.
        r.bits(1)
        // pic_width_in_mbs_minus1 and pic_height_in_map_units_minus1, each plus one.
        val widthMbs = r.ue() + 1
        val heightMapUnits = r.ue() + 1
        val frameMbsOnly = r.bits(1)
        // mb_adaptive_frame_field_flag is present only when frames may be field-coded.
        if (frameMbsOnly == 0) r.bits(1)
        // direct_8x8_inference_flag.
        r.bits(1)
        var width = widthMbs * 16
        // Field coding (frameMbsOnly 0) doubles the height, since map units are then field pairs.
        var height = (2 - frameMbsOnly) * heightMapUnits * 16
        // Cropping example for 4:2:0 progressive: 120x68 macroblocks give 1920x1088, and a bottom
        // offset of 4 in units of 2 rows gives 1080.
        if (r.bits(1) == 1) {
            val left = r.ue()
            val right = r.ue()
            val top = r.ue()
            val bottom = r.ue()
            val chroma = if (separateColourPlane == 1) 0 else chromaFormatIdc
            // Crop units are 2 horizontally for 4:2:0 and 4:2:2, else 1; vertically 2 for 4:2:0,
            // doubled again for field coding.
            val cropX = if (chroma == 1 || chroma == 2) 2 else 1
            val cropY = (if (chroma == 1) 2 else 1) * (2 - frameMbsOnly)
            width -= (left + right) * cropX
            height -= (top + bottom) * cropY
        }
        VideoSize(width, height)
    }.getOrNull()?.takeIf { it.width > 0 && it.height > 0 }

    /** Width and height (conformance window applied) from an H.265 SPS. */
    fun parseH265SpsSize(data: ByteArray, nal: Nal): VideoSize? = runCatching {
        // Skips the 2-byte H.265 NAL header.
        val r = BitReader(unescape(data, nal.offset + 2, nal.size - 2))
        r.bits(4) // sps_video_parameter_set_id
        val maxSubLayersMinus1 = r.bits(3)
        // sps_temporal_id_nesting_flag.
        r.bits(1)
        // profile_tier_level
        r.bits(8)
        r.bits(32)
        r.bits(32)
        r.bits(16)
        r.bits(8) // general_level_idc
        // One pair of present flags per sub-layer; with maxSubLayersMinus1 0 the arrays are empty
        // and no sub-layer data follows.
        val profilePresent = IntArray(maxSubLayersMinus1)
        val levelPresent = IntArray(maxSubLayersMinus1)
        for (i in 0 until maxSubLayersMinus1) {
            profilePresent[i] = r.bits(1)
            levelPresent[i] = r.bits(1)
        }
        // Reserved 2-bit fields pad the flag list to 8 entries when there is at least one
        // sub-layer.
        if (maxSubLayersMinus1 > 0) for (i in maxSubLayersMinus1 until 8) r.bits(2)
        for (i in 0 until maxSubLayersMinus1) {
            if (profilePresent[i] == 1) {
                // Sub-layer profile data is 88 bits, read as 32 + 32 + 24.
                r.bits(32)
                r.bits(32)
                r.bits(24)
            }
            if (levelPresent[i] == 1) r.bits(8)
        }
        r.ue() // sps_seq_parameter_set_id
        val chromaFormatIdc = r.ue()
        var separateColourPlane = 0
        if (chromaFormatIdc == 3) separateColourPlane = r.bits(1)
        // pic_width_in_luma_samples and pic_height_in_luma_samples, already in pixels.
        var width = r.ue()
        var height = r.ue()
        // Conformance window example: 1920x1088 with a bottom offset of 4 in 4:2:0 (subH 2) gives
        // 1920x1080.
        if (r.bits(1) == 1) {
            val left = r.ue()
            val right = r.ue()
            val top = r.ue()
            val bottom = r.ue()
            val chroma = if (separateColourPlane == 1) 0 else chromaFormatIdc
            val subW = if (chroma == 1 || chroma == 2) 2 else 1
            val subH = if (chroma == 1) 2 else 1
            width -= (left + right) * subW
            height -= (top + bottom) * subH
        }
        VideoSize(width, height)
    }.getOrNull()?.takeIf { it.width > 0 && it.height > 0 }

    /**
     * Reads and discards one scaling list. delta_scale values are read only until an entry becomes
     * 0; after that the rest repeat the last value without consuming bits, so a delta of −8 from 8
     * stops further reads.
     */
    private fun skipScalingList(r: BitReader, size: Int) {
        var last = 8
        var next = 8
        for (j in 0 until size) {
            // Adding 256 keeps the sum non-negative for deltas down to −128 before the modulo
            // brings it back to 0..255.
            if (next != 0) next = (last + r.se() + 256) % 256
            last = if (next == 0) last else next
        }
    }

    /** RBSP of a NAL body: emulation-prevention bytes (00 00 03) removed. */
    private fun unescape(data: ByteArray, offset: Int, size: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream(size)
        var zeros = 0
        for (i in offset until offset + size) {
            val b = data[i].toInt() and 0xff
            // A 03 after two or more zeros is dropped and the zero count restarts: 00 00 03 01
            // becomes 00 00 01.
            if (zeros >= 2 && b == 3) {
                zeros = 0
                continue
            }
            zeros = if (b == 0) zeros + 1 else 0
            out.write(b)
        }
        return out.toByteArray()
    }

    /**
     * Reads bit fields most significant bit first. Any read past the last bit throws, which the
     * SPS parsers turn into null.
     */
    private class BitReader(private val bytes: ByteArray) {
        private var pos = 0

        fun bits(n: Int): Int {
            var v = 0L
            repeat(n) {
                if (pos >= bytes.size * 8) throw IndexOutOfBoundsException()
                // pos / 8 picks the byte and 7 − pos % 8 the bit within it, counting from the top.
                v = (v shl 1) or (((bytes[pos / 8].toInt() shr (7 - pos % 8)) and 1).toLong())
                pos++
            }
            // Accumulates in a Long so bits(32) keeps all 32 bits before narrowing to Int.
            return v.toInt()
        }

        /**
         * Exp-Golomb ue(v): count the leading zeros, skip the 1, then read that many bits. For
         * 00111 there are two zeros and suffix 11 = 3, so the value is 2² − 1 + 3 = 6.
         */
        fun ue(): Int {
            var zeros = 0
            while (bits(1) == 0) {
                zeros++
                if (zeros > 31) throw IllegalStateException()
            }
            return ((1L shl zeros) - 1 + bits(zeros)).toInt()
        }

        /**
         * Maps code k to a signed value: 0→0, 1→1, 2→−1, 3→2, 4→−2.
         */
        fun se(): Int {
            val k = ue()
            return if (k % 2 == 1) (k + 1) / 2 else -(k / 2)
        }
    }
}
