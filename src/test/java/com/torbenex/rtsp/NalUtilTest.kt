/*
 * Runs NalUtil's Annex-B helpers on hand-built byte strings: splitting into units, inspecting NAL
 * types and frame flags, stripping and re-wrapping units, and reading picture sizes from SPS
 * units. Hex text is turned into bytes, and annexB gives each unit a 4-byte start code, so each
 * expected offset can be counted by hand.
 */
package com.torbenex.rtsp

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NalUtilTest {
    /**
     * Reads each pair of hex digits as one byte, so "ff" becomes -1 through toByte.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    /**
     * Puts 00000001 in front of each unit and joins them, giving a frame with 4-byte start codes
     * only.
     */
    private fun annexB(vararg nals: String) = nals.joinToString("") { "00000001$it" }.let(::hex)

    /** Units between 3- and 4-byte start codes, their types and what a frame holds. */
    @Test
    fun annexBUnitsAndFrameContents() {
        val data = hex("00000001" + "6742" + "000001" + "68ce" + "0000000165888410")
        // Offsets skip the start codes: 4 + 2 bytes, then a 3-byte code puts the second unit at 9,
        // then 9 + 2 + 4 puts the third at 15.
        assertEquals(listOf(NalUtil.Nal(4, 2), NalUtil.Nal(9, 2), NalUtil.Nal(15, 4)), NalUtil.splitAnnexB(data))
        val info = NalUtil.inspect(data, VideoCodec.H264)
        assertEquals(listOf(7, 8, 5), info.types)
        assertTrue(info.hasSps && info.hasPps && info.hasKeyFrame && info.hasVideoSlice)
        // The key-frame slice means the frame is neither parameter sets alone nor a disposable
        // non-reference unit.
        assertFalse(info.onlyParameterSetsOrAud || info.safeNonReferenceAccessUnit)
        // The summary lists type:size for each unit in order.
        assertEquals("[7:2,8:2,5:4]", info.summary())
        // Removing the SPS and PPS leaves only the slice, still with its 4-byte start code.
        assertArrayEquals(hex("0000000165888410"), NalUtil.stripParameterSetsAndAud(data, VideoCodec.H264))
        // Copies the unit at offset 4 with length 2 and puts a 4-byte start code in front of it.
        assertArrayEquals(hex("000000016742"), NalUtil.withStartCode(data, NalUtil.Nal(4, 2)))

        // nal_ref_idc 0: a disposable P slice; SPS+PPS+AUD alone carry no picture.
        assertTrue(NalUtil.inspect(annexB("019a"), VideoCodec.H264).safeNonReferenceAccessUnit)
        assertTrue(NalUtil.isOnlyParameterSetsOrAud(annexB("09f0", "6742", "68ce"), VideoCodec.H264))
        // H.265: VPS 32, SPS 33, PPS 34, IDR_W_RADL 19.
        val hevc = annexB("4001", "4201", "4401", "2601af")
        assertTrue(NalUtil.containsKeyFrame(hevc, VideoCodec.H265))
        // Under H.264 rules the same bytes do not contain a key frame, because the type is read by
        // the codec given.
        assertFalse(NalUtil.containsKeyFrame(hevc, VideoCodec.H264))
        // The H.265 frame carries VPS, SPS and PPS, so it has the codec config it needs.
        assertTrue(EncodedVideoFrame(hevc, 0, true, VideoCodec.H265).hasRequiredCodecConfig)
    }

    /** Picture sizes from real encoder SPS units, with cropping and emulation-prevention bytes. */
    @Test
    fun spsSizes() {
        // Each SPS is the only unit in its frame, so unit 0 is passed to the parser.
        val h264 = annexB("67640028acd940780227e5c044000003000400000300c83c60c658")
        assertEquals(NalUtil.VideoSize(1920, 1080), NalUtil.parseH264SpsSize(h264, NalUtil.splitAnnexB(h264)[0]))
        val h265 = annexB("420101016000000300900000030000030078a003c08010e596566924caf0168080000003008000000c84")
        assertEquals(NalUtil.VideoSize(1920, 1080), NalUtil.parseH265SpsSize(h265, NalUtil.splitAnnexB(h265)[0]))
        val h265hd = annexB("42010101600000030090000003000003005da00280802d165959a4932bc05a020000030002000003003210")
        assertEquals(NalUtil.VideoSize(1280, 720), NalUtil.parseH265SpsSize(h265hd, NalUtil.splitAnnexB(h265hd)[0]))
        val truncated = annexB("67640028ac")
        // An SPS cut short gives null instead of a size or an exception.
        assertNull(NalUtil.parseH264SpsSize(truncated, NalUtil.splitAnnexB(truncated)[0]))
    }
}
