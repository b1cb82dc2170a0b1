/*
 * start opens a fresh part file and writes a placeholder header with zero frame counts. Each write
 * appends one "00dc" chunk and records its offset, size and key flag in the in-memory index.
 * finishSegment runs from stop or from a segment rollover: it hands that index to finalize, which
 * appends idx1, rewrites the header with the real counts, and then commits the part under its
 * segment name. recover reaches the same finalize from a part file alone, rebuilding the index by
 * walking the chunks. start, write and stop are synchronized on the recorder, while pause and
 * resume only flip an atomic flag that write checks first.
 */
package com.torbenex.rtsp

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes encoded Annex-B frames, without re-encoding, into an AVI (RIFF) file: "<name>.avi.part"
 * while recording, committed to the output name on stop with an idx1 index. A part left behind
 * by a cut-off recording is rebuilt by [recover] from its movi chunks. Above segmentSizeGb the
 * recording goes on in the next segment file at a key frame.
 */
class AviRawRecorder(
    private val output: File,
    private val codec: VideoCodec,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int,
    private val segmentSizeGb: Double = 0.0,
) {
    /**
     * One idx1 entry. offset counts from the "movi" fourcc, so the first chunk gets 4. size
     * excludes the 8-byte chunk header and any pad byte, and key marks a key frame.
     */
    private class IndexEntry(val offset: Int, val size: Int, val key: Boolean)

    /**
     * Read at the top of write without the lock, so pause and resume never wait for a write in
     * progress.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Entries for the current segment only; openSegment clears it.
     */
    private val index = ArrayList<IndexEntry>()
    /**
     * Null before start and after stop. While it is null, write does nothing and stop returns
     * false.
     */
    private var raf: RandomAccessFile? = null
    /**
     * Starts at 1 and is passed to RecordingFileUtil.segmentFileFor to name each segment's file.
     */
    private var segmentIndex = 1
    private var currentFile = output
    private var partFile = RecordingFileUtil.partFileFor(output, "avi")
    /**
     * Set by markSourceInterrupted. write then drops non-key frames until the first key frame
     * passes.
     */
    private var waitForKeyFrame = false

    @Synchronized
    @Throws(IOException::class)
    fun start() {
        // Every start begins again from segment 1.
        segmentIndex = 1
        openSegment()
    }

    fun pause() {
        paused.set(true)
    }

    fun resume() {
        paused.set(false)
    }

    /** After an interruption the next frame written is a key frame. */
    fun markSourceInterrupted(reason: String) {
        waitForKeyFrame = true
    }

    @Synchronized
    @Throws(IOException::class)
    fun write(frame: EncodedVideoFrame) {
        // Frames arriving while paused are dropped, not buffered.
        if (paused.get()) return
        // Either flag makes the frame count as a key frame for resync, for segment splits and for
        // the idx1 flag.
        val key = frame.keyFrame || frame.hasKeyFrameNal
        if (waitForKeyFrame && !key) return
        waitForKeyFrame = false
        val file = raf ?: return
        // A limit of 0 or less disables splitting.
        val limit = RecordingFileUtil.segmentSizeBytes(segmentSizeGb)
        // Rolls over only at a key frame and only once the segment holds a frame, so each new
        // segment begins with a key frame and no segment is left empty; 8 is the chunk header.
        // Example with a 1000-byte limit: a 990-byte file plus a 4-byte key frame gives 990 + 4 +
        // 8 = 1002 > 1000, so a new segment starts.
        if (limit > 0 && key && index.isNotEmpty() && file.length() + frame.data.size + 8 > limit) {
            // Finalizes and commits the current segment before moving to the next file.
            finishSegment()
            segmentIndex++
            openSegment()
        }
        // Read again because openSegment may have replaced raf.
        val target = raf ?: return
        // Chunk layout: "00dc", the little-endian data size, the data, then one zero pad byte when
        // the size is odd, because RIFF chunks are word-aligned.
        val chunkStart = target.filePointer
        target.write(CHUNK_ID)
        writeLe(target, frame.data.size)
        target.write(frame.data)
        if (frame.data.size % 2 == 1) target.write(0)
        // Offset relative to the "movi" fourcc at 220: a chunk written at 224 gets offset 4.
        index += IndexEntry((chunkStart - MOVI_FOURCC_OFFSET).toInt(), frame.data.size, key)
    }

    /** True when the recording was committed to its final file. */
    @Synchronized
    @Throws(IOException::class)
    fun stop(): Boolean {
        // Not started or already stopped, so there is nothing to commit.
        if (raf == null) return false
        return finishSegment()
    }

    private fun openSegment() {
        // Each segment writes to its own part file, derived from that segment's final name.
        currentFile = RecordingFileUtil.segmentFileFor(output, segmentIndex)
        partFile = RecordingFileUtil.partFileFor(currentFile, "avi")
        currentFile.parentFile?.mkdirs()
        // A stale part with the same name is discarded, not recovered.
        partFile.delete()
        index.clear()
        raf = RandomAccessFile(partFile, "rw").also { file ->
            file.setLength(0)
            // Frame count and largest chunk stay 0 until finalize rewrites the header.
            writeHeader(file, codec, width, height, frameRate, 0, 0)
        }
    }

    private fun finishSegment(): Boolean {
        val file = raf ?: return false
        // Cleared before finalizing, so later write or stop calls see no open file even if
        // finalize throws.
        raf = null
        // use closes the file after finalize and before commitPart moves it.
        file.use { finalize(it, index.map { e -> Triple(e.offset, e.size, e.key) }, codec, width, height, frameRate) }
        // A segment with no frames is finalized but not committed, and stop then reports false.
        return index.isNotEmpty() && RecordingFileUtil.commitPart(partFile, currentFile)
    }

    companion object {
        /**
         * Chunk id for stream 0 video data, used both for movi chunks and for idx1 entries.
         */
        private val CHUNK_ID = "00dc".toByteArray(Charsets.US_ASCII)
        /** Header size up to and including the "movi" fourcc; chunk offsets in idx1 count from there. */
        private const val HEADER_SIZE = 224
        /**
         * 220, the file position of the "movi" fourcc.
         */
        private const val MOVI_FOURCC_OFFSET = HEADER_SIZE - 4L

        /**
         * Rebuilds a playable AVI from a part file whose recording was cut off: every complete
         * "00dc" chunk after the header is kept, the rest dropped, and the part is committed to its
         * final name; a leftover [recoverFile] beside it is removed. Returns the final file, or
         * null when the part holds no frame.
         */
        fun recover(part: File, recoverFile: File): File? {
            // The final name is derived from the part's name before any checks.
            val target = RecordingFileUtil.finalFileForPart(part)
            // A file shorter than the header has nothing to recover.
            if (!part.isFile || part.length() < HEADER_SIZE) return null
            val entries = ArrayList<Triple<Int, Int, Boolean>>()
            RandomAccessFile(part, "r").use { file ->
                val header = ByteArray(HEADER_SIZE)
                file.readFully(header)
                // return inside use leaves recover with null, and use still closes the file.
                if (String(header, 0, 4, Charsets.US_ASCII) != "RIFF") return null
                // Codec, size and frame rate are read back from the fields writeHeader placed
                // there: the strf compression fourcc at 188, width at 176, height at 180 and the
                // strh rate at 132.
                val codec = if (String(header, 188, 4, Charsets.US_ASCII) == "HEVC") VideoCodec.H265 else VideoCodec.H264
                val width = readLe(header, 176)
                val height = readLe(header, 180)
                val frameRate = readLe(header, 132)
                // Scanning starts at the first chunk after the header.
                var pos = HEADER_SIZE.toLong()
                val chunk = ByteArray(8)
                // Each pass needs a whole 8-byte chunk header inside the file.
                while (pos + 8 <= file.length()) {
                    file.seek(pos)
                    file.readFully(chunk)
                    val size = readLe(chunk, 4)
                    // Stops at the first chunk that is not "00dc", has a negative size or runs
                    // past the end. That chunk and everything after it are dropped.
                    if (String(chunk, 0, 4, Charsets.US_ASCII) != "00dc" || size < 0 || pos + 8 + size > file.length()) break
                    val data = ByteArray(size)
                    file.readFully(data)
                    // The key flag comes from scanning the chunk's NAL units, because the part
                    // file holds no flags before idx1; offsets use the same base as write.
                    entries += Triple((pos - MOVI_FOURCC_OFFSET).toInt(), size, NalUtil.containsKeyFrame(data, codec))
                    // Skips the pad byte after odd sizes: a 5-byte chunk at 224 moves pos to 224 +
                    // 8 + 5 + 1 = 238.
                    pos += 8 + size + (size and 1)
                }
                // A header with no complete chunk yields null, and the part is left as it is.
                if (entries.isEmpty()) return null
                RandomAccessFile(part, "rw").use { out ->
                    out.setLength(pos)
                    finalize(out, entries, codec, width, height, frameRate)
                }
            }
            // recoverFile is removed only after a successful commit.
            if (!RecordingFileUtil.commitPart(part, target)) return null
            recoverFile.delete()
            return target
        }

        private fun finalize(
            file: RandomAccessFile,
            entries: List<Triple<Int, Int, Boolean>>,
            codec: VideoCodec,
            width: Int,
            height: Int,
            frameRate: Int,
        ) {
            // The file must end at the last movi chunk: idx1 is appended there, and moviEnd also
            // sizes the movi list.
            val moviEnd = file.length()
            file.seek(moviEnd)
            file.write("idx1".toByteArray(Charsets.US_ASCII))
            // Each entry is 16 bytes: chunk id, flags, offset and size.
            writeLe(file, entries.size * 16)
            for ((offset, size, key) in entries) {
                file.write(CHUNK_ID)
                // 0x10 is the AVI key-frame flag for an index entry.
                writeLe(file, if (key) 0x10 else 0)
                writeLe(file, offset)
                writeLe(file, size)
            }
            // Becomes the suggested buffer size in avih and strh; 0 when there are no entries.
            val biggest = entries.maxOfOrNull { it.second } ?: 0
            file.seek(0)
            // The rewritten header is again exactly 224 bytes, so the movi data after it stays in
            // place.
            writeHeader(file, codec, width, height, frameRate, entries.size, biggest)
            file.seek(4)
            // RIFF size is the file length minus the 8-byte RIFF chunk header.
            writeLe(file, (file.length() - 8).toInt())
            file.seek(HEADER_SIZE - 8L)
            // The movi list size at 216 counts from the "movi" fourcc. With one 100-byte chunk,
            // moviEnd is 224 + 108 = 332, giving 332 - 220 = 112.
            writeLe(file, (moviEnd - (HEADER_SIZE - 4)).toInt())
            // Flushes the written bytes to the device before the file is closed and committed.
            file.fd.sync()
        }

        private fun writeHeader(file: RandomAccessFile, codec: VideoCodec, width: Int, height: Int, frameRate: Int, frames: Int, maxChunk: Int) {
            // Frame rates below 1 are written as 1, so 1_000_000 / fps cannot divide by zero; 25
            // fps gives 40000 microseconds per frame.
            val fps = frameRate.coerceAtLeast(1)
            val fourcc = if (codec == VideoCodec.H265) "HEVC" else "H264"
            fun fourcc(s: String) = file.write(s.toByteArray(Charsets.US_ASCII))
            fourcc("RIFF"); writeLe(file, 0); fourcc("AVI ")
            // Fixed list sizes: hdrl is 192 bytes (4 + avih 64 + strl list 124) and strl is 116 (4
            // + strh 64 + strf 48). These hold only because every field below has a fixed size.
            fourcc("LIST"); writeLe(file, 192); fourcc("hdrl")
            fourcc("avih"); writeLe(file, 56)
            // avih fields: microseconds per frame, then max bytes per second and padding as 0,
            // then flags 0x10, which marks the file as having an idx1 index.
            writeLe(file, 1_000_000 / fps); writeLe(file, 0); writeLe(file, 0); writeLe(file, 0x10)
            // Total frames, initial frames 0, one stream, then the suggested buffer size.
            writeLe(file, frames); writeLe(file, 0); writeLe(file, 1); writeLe(file, maxChunk)
            writeLe(file, width); writeLe(file, height); repeat(4) { writeLe(file, 0) }
            fourcc("LIST"); writeLe(file, 116); fourcc("strl")
            fourcc("strh"); writeLe(file, 56)
            // strh fields: stream type "vids" and the codec fourcc, then flags, priority/language
            // and initial frames, all 0.
            fourcc("vids"); fourcc(fourcc); writeLe(file, 0); writeLe(file, 0); writeLe(file, 0)
            // Scale 1 and rate fps give fps frames per second; start is 0 and length is the frame
            // count.
            writeLe(file, 1); writeLe(file, fps); writeLe(file, 0); writeLe(file, frames)
            // Quality -1, sample size 0 for variable-size frames, then the frame rectangle as two
            // words: left/top 0, and right/bottom packed as (height shl 16) or width.
            writeLe(file, maxChunk); writeLe(file, -1); writeLe(file, 0); writeLe(file, 0); writeLe(file, (height shl 16) or width)
            fourcc("strf"); writeLe(file, 40)
            // strf is a 40-byte bitmap info header: its own size, width, height, then planes 1 and
            // 24 bits per pixel packed into one word.
            writeLe(file, 40); writeLe(file, width); writeLe(file, height); writeLe(file, (24 shl 16) or 1)
            // Compression fourcc, image size width * height * 3, then four more fields set to
            // zero.
            fourcc(fourcc); writeLe(file, width * height * 3); repeat(4) { writeLe(file, 0) }
            // The initial movi list size is 4, just the fourcc; finalize replaces it.
            fourcc("LIST"); writeLe(file, 4); fourcc("movi")
        }

        private fun writeLe(file: RandomAccessFile, value: Int) {
            // Little-endian, least significant byte first, as RIFF requires.
            file.write(byteArrayOf(value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte()))
        }

        /**
         * Reads a little-endian Int from four bytes at offset; masking each byte with 0xff stops
         * sign extension.
         */
        private fun readLe(data: ByteArray, offset: Int): Int =
            (data[offset].toInt() and 0xff) or ((data[offset + 1].toInt() and 0xff) shl 8) or
                ((data[offset + 2].toInt() and 0xff) shl 16) or ((data[offset + 3].toInt() and 0xff) shl 24)
    }
}
