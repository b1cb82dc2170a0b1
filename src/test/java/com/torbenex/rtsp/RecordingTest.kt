package com.torbenex.rtsp

import com.alratia.T100.control.waitFor
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.device.DeviceProfileManager
import com.torbenex.rtsp.recorder.Mp4Recorder
import com.torbenex.rtsp.render.SurfaceManager
import com.torbenex.testutil.BehindPackageCheck
import com.torbenex.testutil.NativeBridgeRunner
import com.torbenex.testutil.StandInCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(NativeBridgeRunner::class)
@Config(application = android.app.Application::class)
class RecordingTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Camera frames recorded as MP4 (the direct recorder) and as AVI, each paused for the second
     * second and resumed for the third: 50 of the 75 frames are kept.
     * Robolectric's MediaMuxer writes the muxed samples back to back without MP4 boxes: the
     * recorder then keeps the part file and its repair index instead of committing, and the part
     * is read back as its Annex-B samples. The AVI is read back by ffprobe.
     */
    @Test
    fun recordingPausedAndResumedKeepsTheFramesOutsideThePause() {
        val frames = StandInCamera(tmp.root).use { BehindPackageCheck.collectFrames(it.url, 75) }

        val epoch = FrameEpoch()
        val mp4 = File(tmp.root, "rec.mp4")
        val recorder = Mp4Recorder(mp4, SurfaceManager("cam"), epoch, DeviceProfileManager.current,
            VideoCodec.H264, 320, 240, 25, 1_000_000, 0.0)
        val avi = File(tmp.root, "rec.avi")
        val aviRecorder = AviRawRecorder(avi, VideoCodec.H264, 320, 240, 25)
        val part = RecordingFileUtil.mp4PartFileForSegment(mp4, 1)
        fun slices() = if (!part.isFile) 0 else NalUtil.inspect(part.readBytes(), VideoCodec.H264).types.count { it == 1 || it == 5 }
        recorder.start()
        aviRecorder.start()
        // The recorder's writer thread muxes behind the feed: it catches up before the pause and before the stop.
        frames.forEachIndexed { index, frame ->
            if (index == 25) { waitFor("25 recorded frames", 30_000) { slices() == 25 }; recorder.pause(); aviRecorder.pause() }
            if (index == 50) { recorder.resume(); aviRecorder.resume() }
            recorder.onFrame(epoch.stamp(frame))
            aviRecorder.write(frame)
            Thread.sleep(5)
        }
        waitFor("50 recorded frames", 30_000) { slices() == 50 }
        recorder.stop()
        assertTrue(aviRecorder.stop())

        assertTrue(Mp4FileRepairer.indexFileFor(mp4).isFile)
        val samples = part.readBytes()
        assertEquals(50, slices())
        val sps = NalUtil.splitAnnexB(samples).first { NalUtil.h264NalType(samples, it) == 7 }
        assertEquals(NalUtil.VideoSize(320, 240), NalUtil.parseH264SpsSize(samples, sps))

        val probe = StandInCamera.probe(avi)
        assertEquals("h264", probe["codec_name"])
        assertEquals("320", probe["width"])
        assertEquals("50", probe["nb_read_frames"])
    }

    /**
     * Each list in a recorded AVI's header (hdrl, and in it the stream list strl) is as long as
     * the chunks it holds, so the movi list starts right after it.
     */
    @Test
    fun aviHeaderListsAreAsLongAsTheirChunks() {
        val avi = File(tmp.root, "sizes.avi")
        AviRawRecorder(avi, VideoCodec.H264, 320, 240, 25).apply {
            start()
            write(EncodedVideoFrame(byteArrayOf(0, 0, 0, 1, 0x65, 0x88.toByte(), 0x84.toByte(), 0x21), 0, true, VideoCodec.H264))
            assertTrue(stop())
        }
        val bytes = avi.readBytes()
        fun le(at: Int) = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).int
        fun fourcc(at: Int) = String(bytes, at, 4, Charsets.US_ASCII)
        // Where the chunks inside the list at [at] end: they start after its type fourcc.
        fun chunksEnd(at: Int, listEnd: Int): Int {
            var pos = at + 12
            while (pos < listEnd) pos += 8 + le(pos + 4)
            return pos
        }
        assertEquals("LIST hdrl", fourcc(12) + " " + fourcc(20))
        val hdrlEnd = 20 + le(16)
        val strl = 24 + 8 + le(28) // after the avih chunk
        assertEquals("LIST strl", fourcc(strl) + " " + fourcc(strl + 8))
        val strlEnd = strl + 8 + le(strl + 4)
        assertEquals(strlEnd, chunksEnd(strl, strlEnd))
        assertEquals(hdrlEnd, chunksEnd(12, hdrlEnd))
        assertEquals("LIST movi", fourcc(hdrlEnd) + " " + fourcc(hdrlEnd + 8))
    }
}
