package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaFormat
import com.torbenex.testutil.BehindPackageCheck
import com.torbenex.testutil.NativeBridgeRunner
import com.torbenex.testutil.StandInCamera
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

@RunWith(NativeBridgeRunner::class)
@Config(application = android.app.Application::class)
class RecoveryTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * An AVI part and an MP4 part with its repair index, both cut off in the middle of their last
     * frame as a crash leaves them, are turned back into playable files by recoverRecordings.
     */
    @Test
    fun recoverRecordingsRebuildsCutOffAviAndMp4() {
        val frames = StandInCamera(tmp.root).use { BehindPackageCheck.collectFrames(it.url, 30) }
        val root = tmp.newFolder("records")

        val avi = File(root, "a.avi")
        AviRawRecorder(avi, VideoCodec.H264, 320, 240, 25).apply { start(); frames.forEach { write(it) } }
        cutLastBytes(RecordingFileUtil.partFileFor(avi, "avi"))

        val mp4 = File(root, "m.mp4")
        val part = RecordingFileUtil.partFileFor(mp4, "mp4")
        val format = h264Format(frames.first().data)
        writeIndexedMp4Part(mp4, part, format, frames, 0L)
        cutLastBytes(part)

        // The repairer checks its rebuilt file with the platform's MediaExtractor, which Robolectric
        // only knows for registered sources: the rebuilt file's path is registered here, and
        // ffprobe reads the result below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(root, "m.repair.mp4.part").path), format, ByteArray(0))
        val recovered = TorbeNex.create().recoverRecordings(root).map { it.name }.toSet()
        assertEquals(setOf("a.avi", "m.mp4"), recovered)
        for (file in listOf(avi, mp4)) {
            val probe = StandInCamera.probe(file)
            assertEquals("h264", probe["codec_name"])
            assertEquals("240", probe["height"])
            assertEquals(file.name, "29", probe["nb_read_frames"])
        }
        assertFalse(part.exists())
    }

    /**
     * A segmented MP4 recording cut off by a crash, as the segment recorder leaves it: segment 1
     * kept for repair and segment 2 cut in its last frame, both parts in the recording's cache dir
     * with their repair indexes. Both segments come back.
     */
    @Test
    fun recoverRecordingsKeepsEverySegmentOfACutOffMp4() {
        val frames = StandInCamera(tmp.root).use { BehindPackageCheck.collectFrames(it.url, 30) }
        val root = tmp.newFolder("records")
        val mp4 = File(root, "pipe.mp4")
        val format = h264Format(frames.first().data)
        val secondKey = frames.indexOfLast { it.hasKeyFrameNal }
        assertTrue(secondKey > 0)
        listOf(1 to frames.subList(0, secondKey), 2 to frames.subList(secondKey, frames.size)).forEach { (segment, segmentFrames) ->
            val segmentFile = RecordingFileUtil.segmentFileFor(mp4, segment)
            val part = RecordingFileUtil.mp4PartFileForSegment(mp4, segment)
            writeIndexedMp4Part(segmentFile, part, format, segmentFrames, segmentFrames.first().ptsUs)
            if (segment == 2) cutLastBytes(part)
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(root, "${segmentFile.nameWithoutExtension}.repair.mp4.part").path), format, ByteArray(0))
        }

        val recovered = TorbeNex.create().recoverRecordings(root).map { it.name }.toSet()
        assertEquals(setOf("pipe.mp4", "pipe_000002.mp4"), recovered)
        assertEquals("$secondKey", StandInCamera.probe(mp4)["nb_read_frames"])
        assertEquals("${frames.size - secondKey - 1}", StandInCamera.probe(File(root, "pipe_000002.mp4"))["nb_read_frames"])
    }

    /** A finished MP4 whose samples carry an outer length prefix is rewritten with its chunk offsets moved along. */
    @Test
    fun recoverRecordingsStripsOuterLengthPrefixesOfAFinishedMp4() {
        val slices = listOf(byteArrayOf(0, 0, 0, 5, 0x65, 1, 2, 3, 4), byteArrayOf(0, 0, 0, 6, 0x41, 5, 6, 7, 8, 9))
        val mp4 = File(tmp.newFolder("records"), "done.mp4")
        mp4.writeBytes(moovFirstMp4(slices.map { ByteBuffer.allocate(it.size + 4).putInt(it.size).put(it).array() }))
        assertEquals(listOf("done.mp4"), TorbeNex.create().recoverRecordings(mp4.parentFile).map { it.name })
        assertArrayEquals(moovFirstMp4(slices), mp4.readBytes())
    }

    /** A one-track H.264 MP4, moov before mdat, one sample per chunk. */
    private fun moovFirstMp4(samples: List<ByteArray>): ByteArray {
        fun box(type: String, vararg parts: ByteArray) = ByteBuffer.allocate(8 + parts.sumOf { it.size })
            .putInt(8 + parts.sumOf { it.size }).put(type.toByteArray()).apply { parts.forEach { put(it) } }.array()
        fun ints(vararg values: Int) = ByteBuffer.allocate(4 * values.size).apply { values.forEach { putInt(it) } }.array()
        fun moov(mdatStart: Int) = box("moov", box("trak", box("mdia", box("minf", box("stbl",
            box("stsd", ints(0, 1, 8), "avc1".toByteArray()),
            box("stsz", ints(0, 0, samples.size, *samples.map { it.size }.toIntArray())),
            box("stsc", ints(0, 1, 1, 1, 1)),
            box("stco", ints(0, samples.size, *IntArray(samples.size) { i -> mdatStart + samples.take(i).sumOf { it.size } })))))))
        return moov(moov(0).size + 8) + box("mdat", *samples.toTypedArray())
    }

    private fun cutLastBytes(file: File) = RandomAccessFile(file, "rw").use { it.setLength(it.length() - 20) }

    /** An H.264 format for 320x240 with the SPS and PPS of [first] as its csd. */
    private fun h264Format(first: ByteArray): MediaFormat {
        val nals = NalUtil.splitAnnexB(first)
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240).apply {
            setByteBuffer("csd-0", ByteBuffer.wrap(NalUtil.withStartCode(first, nals.first { NalUtil.h264NalType(first, it) == 7 })))
            setByteBuffer("csd-1", ByteBuffer.wrap(NalUtil.withStartCode(first, nals.first { NalUtil.h264NalType(first, it) == 8 })))
        }
    }

    /**
     * An MP4 part of [frames] as the recorder writes it (ftyp, then an open mdat), with its repair
     * index for [output] kept; sample times count from [startUs].
     */
    private fun writeIndexedMp4Part(output: File, part: File, format: MediaFormat, frames: List<EncodedVideoFrame>, startUs: Long) {
        val index = Mp4FileRepairer.IndexWriter.open(output, part, format, 320, 240, 25, 1_000_000)!!
        DataOutputStream(part.outputStream()).use { out ->
            out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0x200)
            out.writeInt(0); out.writeBytes("mdat")
            frames.forEach { frame ->
                val sample = lengthPrefixedSlices(frame.data)
                out.write(sample)
                index.recordSample(frame.ptsUs - startUs, sample.size, if (frame.hasKeyFrameNal) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
            }
        }
        index.close(deleteIndex = false)
    }

    /** The slices of an Annex-B frame, each with a 4-byte length as MediaMuxer stores them. */
    private fun lengthPrefixedSlices(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val dataOut = DataOutputStream(out)
        NalUtil.splitAnnexB(data).filter { NalUtil.h264NalType(data, it) in 1..5 }.forEach {
            dataOut.writeInt(it.size)
            dataOut.write(data, it.offset, it.size)
        }
        return out.toByteArray()
    }
}
