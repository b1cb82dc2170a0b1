package com.torbenex.rtsp.rtsp

import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.VideoCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class JitterBufferTest {
    private fun frame(hex: String, key: Boolean = false) =
        EncodedVideoFrame(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), 0, key, VideoCodec.H264)

    private val sps = frame("000000016742")
    private val pps = frame("0000000168ce")
    private val idr = frame("0000000165888410", key = true)
    private val p = frame("00000001419a")

    /** Until a key frame: slices dropped, parameter sets held and put in front of the key frame. */
    @Test
    fun waitsForSyncAndJoinsHeldParameterSets() {
        val buffer = JitterBuffer(maxDepth = 2, aggressiveDrop = false)
        assertNull(buffer.push(p))
        assertNull(buffer.push(sps))
        assertNull(buffer.push(pps))
        val sync = buffer.push(idr)!!
        assertArrayEquals(sps.data + pps.data + idr.data, sync.data)
        assertTrue(sync.keyFrame && sync.hasRequiredCodecConfig)
        assertSame(p, buffer.push(p))
        assertEquals(1, buffer.droppedFrames)

        // After a resync the next slice is dropped again until a key frame.
        buffer.resync()
        assertNull(buffer.push(p))
        assertSame(idr, buffer.push(idr))
        assertEquals(2, buffer.droppedFrames)
    }

    /** Aggressive mode passes only the newest frame; clear counts what it throws away. */
    @Test
    fun aggressiveModeKeepsTheNewestFrame() {
        val buffer = JitterBuffer(maxDepth = 4, aggressiveDrop = true)
        assertSame(idr, buffer.push(idr))
        assertSame(p, buffer.push(p))
        buffer.clear()
        assertNull(buffer.push(p))
        assertEquals(1, buffer.droppedFrames)
    }
}
