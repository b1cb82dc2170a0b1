/*
 * Writes H264 frames straight into AVI files, one segment file at a time, without decoding, and
 * keeps each segment recoverable after a crash. start opens segment 1, whose header placeholder
 * records where the frame counts and the movi list sit. write appends each sample as a chunk and
 * keeps its index entry both in memory and as a line in a side recover file; every 25 frames it
 * patches the header counts and syncs both files. On rotation or stop, an idx1 index is appended,
 * the header is finalized and the part file is committed under its final name, while the
 * companion's recover rebuilds idx1 from the recover file alone.
 */
package com.alratia.easyplayer

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * H264 AVI 录像写入器。
 *
 * 直接把 MediaCodec 输出的 Annex-B H264 帧封装到 AVI 容器中，不做解码、不重编码。
 * 为避免异常中断导致 AVI 头损坏且无法恢复，写入时使用“头部检查点 + idx1 旁路记录”：
 * 定期把当前可读帧数写回 AVI 头，并把帧索引追加到旁路 recover 文件。正常停止时再把完整 idx1
 * 追加到 AVI 尾部；异常中断后可使用旁路记录重建可播放 idx1。
 */
class EasyAviRecorder(
    private val outputFile: File,
    private val width: Int,
    private val height: Int,
    private val fps: Int,
    private val segmentSizeBytes: Long = 0L
) {

    /**
     * Called with each segment's final file after it is committed; exceptions it throws are logged
     * and do not stop recording.
     */
    fun interface SegmentFinalizedListener {
        fun onSegmentFinalized(file: File)
    }

    private var currentOutputFile = outputFile
    /**
     * These first paths come from outputFile; openSegment replaces them for every segment, so they
     * only matter before start.
     */
    private var partFile = EasyRecordingFileUtil.partFileFor(outputFile, "avi")
    private var recoverFile = EasyRecordingFileUtil.aviRecoverFileFor(outputFile)
    private var raf: RandomAccessFile? = null
    private var recoverRaf: RandomAccessFile? = null
    /**
     * File position of the movi list's type field; the list's size field sits 4 bytes before it.
     * Set by writeHeaderPlaceholder.
     */
    private var moviListStart = 0L
    /**
     * Positions of the two header fields that receive the frame count, patched by checkpoints and
     * by finalization.
     */
    private var frameCountOffset = 0L
    private var streamFrameCountOffset = 0L
    /**
     * Entries for the current segment only; cleared whenever a segment opens, so idx1 offsets stay
     * relative to that segment's movi list.
     */
    private val index = mutableListOf<IndexEntry>()
    /**
     * Atomic, because pause and resume run without the lock that write holds.
     */
    private val paused = AtomicBoolean(false)
    private var codecConfig: ByteArray? = null
    /**
     * 1-based number of the segment being written, passed to
     * AviSegmentRotationPolicy.segmentFileFor.
     */
    private var segmentIndex = 1
    private var segmentFinalizedListener: SegmentFinalizedListener? = null
    /** 已写入但尚未同步到磁盘的帧数，用于降低频繁 flush 的系统开销。 */
    private var framesSinceSync = 0

    fun setOnSegmentFinalizedListener(listener: SegmentFinalizedListener?) {
        segmentFinalizedListener = listener
    }

    @Throws(IOException::class)
    fun start() {
        // Reset so a restarted recorder begins again at segment 1.
        segmentIndex = 1
        openSegment(segmentIndex)
    }

    @Throws(IOException::class)
    private fun openSegment(indexValue: Int) {
        currentOutputFile = AviSegmentRotationPolicy.segmentFileFor(outputFile, indexValue)
        partFile = EasyRecordingFileUtil.partFileFor(currentOutputFile, "avi")
        recoverFile = EasyRecordingFileUtil.aviRecoverFileFor(currentOutputFile)
        // Marked before any file is touched; the catch below unmarks it if opening fails, and
        // finishCurrentSegment or abort unmarks it later.
        EasyRecordingFileUtil.markAviRecordingActive(currentOutputFile, partFile, recoverFile)
        var newRaf: RandomAccessFile? = null
        var newRecoverRaf: RandomAccessFile? = null
        try {
            currentOutputFile.parentFile?.mkdirs()
            // Leftovers from an earlier run with the same name are removed, so the new segment and
            // its recover file start empty.
            currentOutputFile.delete()
            partFile.delete()
            recoverFile.delete()
            index.clear()
            framesSinceSync = 0
            newRaf = RandomAccessFile(partFile, "").also { file ->
                file.setLength(0)
                // Must run before the META line below, since it sets moviListStart and both count
                // offsets that the line records for recover.
                writeHeaderPlaceholder(file)
                // Synced so that a crash right after opening still leaves a complete header on
                // disk.
                file.fd.sync()
            }
            raf = newRaf
            newRecoverRaf = RandomAccessFile(recoverFile, "").also { file ->
                file.setLength(0)
                file.writeBytes("EASY_AVI_RECOVER_V1\n")
                // recover later reads the movi position and the two count offsets from this line.
                file.writeBytes("META $width $height $fps $moviListStart $frameCountOffset $streamFrameCountOffset\n")
                file.fd.sync()
            }
            recoverRaf = newRecoverRaf
        } catch (error: Throwable) {
            runCatching { raf?.close() }
            runCatching { recoverRaf?.close() }
            raf = null
            recoverRaf = null
            EasyRecordingFileUtil.unmarkAviRecordingActive(currentOutputFile, partFile, recoverFile)
            throw error
        }
    }

    /**
     * 设置 H264 参数集（如编码器 csd-0/csd-1）；关键帧样本缺少 SPS/PPS 时会把它补在前面。
     * 空数组视为未设置。
     */
    fun setCodecConfig(config: ByteArray?) {
        codecConfig = config?.takeIf { it.isNotEmpty() }
    }

    fun pause() {
        paused.set(true)
    }

    fun resume() {
        paused.set(false)
    }

    @Synchronized
    @Throws(IOException::class)
    fun write(data: ByteArray, keyFrame: Boolean) {
        // Frames that arrive while paused are dropped, not buffered.
        if (paused.get()) return
        val sampleData = buildSample(data, keyFrame)
        // Empty input yields an empty sample, and no chunk is written; the same holds when no
        // segment is open.
        if (sampleData.isEmpty()) return
        val target = raf ?: return
        // The decision gets the size limit, the current file length, the next sample's size, the
        // frame count so far and the key flag.
        if (AviSegmentRotationPolicy.shouldRotate(segmentSizeBytes, target.length(), sampleData.size, index.size, keyFrame)) {
            // The old segment is committed before the next one opens; a failed commit ends the
            // write with an exception instead of starting a new file.
            if (!finishCurrentSegment()) {
                throw IOException("AVI segment finalization failed: ${currentOutputFile.absolutePath}")
            }
            openSegment(++segmentIndex)
        }
        val activeTarget = raf ?: throw IOException("AVI segment open failed: ${currentOutputFile.absolutePath}")
        // Where this chunk's header begins, used to derive its idx1 offset.
        val chunkStart = activeTarget.filePointer
        activeTarget.writeBytes("")
        writeLeInt(activeTarget, sampleData.size)
        activeTarget.write(sampleData)
        // Chunks are padded to even length: a 1001-byte sample gets one extra zero byte, and
        // dataEnd then points past that pad.
        if (sampleData.size and 1 == 1) {
            activeTarget.write(0)
        }
        // Offset is measured from the end of the movi type field: with moviListStart 200, a chunk
        // starting at 204 gets offset 0.
        val entry = IndexEntry((chunkStart - moviListStart - 4).toInt(), sampleData.size, keyFrame, activeTarget.filePointer)
        index += entry
        // Each entry is mirrored to the recover file right after its chunk, so recover can index
        // every frame whose line reached the file.
        appendRecoverEntry(entry)
        // At 25 fps this checkpoints about once a second; between checkpoints the header counts on
        // disk lag by up to 24 frames.
        framesSinceSync++
        if (framesSinceSync >= SYNC_EVERY_FRAMES) {
            rewriteHeaderCheckpoint(activeTarget)
            activeTarget.fd.sync()
            recoverRaf?.fd?.sync()
            framesSinceSync = 0
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun stop(): Boolean {
        // Returns false when the recorder was never started or is already stopped; otherwise
        // reports whether the segment was committed.
        if (raf == null) return false
        return finishCurrentSegment()
    }

    /**
     * Closes without writing idx1 or committing, so the part and recover files remain for recover
     * to rebuild.
     */
    fun abort() {
        runCatching { raf?.close() }
        runCatching { recoverRaf?.close() }
        raf = null
        recoverRaf = null
        EasyRecordingFileUtil.unmarkAviRecordingActive(currentOutputFile, partFile, recoverFile)
    }

    @Throws(IOException::class)
    private fun finishCurrentSegment(): Boolean {
        val target = raf ?: return false
        return try {
            // Writes idx1 and the final header counts and syncs, all before the file is closed and
            // committed.
            finalizeAvi(target, index, true)
            target.close()
            raf = null
            runCatching { recoverRaf?.fd?.sync() }
            runCatching { recoverRaf?.close() }
            recoverRaf = null
            // If the commit fails, the recover file is kept, so the part file can still be rebuilt
            // later.
            val committed = EasyRecordingFileUtil.commitPart(partFile, currentOutputFile)
            if (committed) {
                recoverFile.delete()
                // Listener errors are only logged, so a failing listener cannot break rotation.
                runCatching { segmentFinalizedListener?.onSegmentFinalized(currentOutputFile) }
                    .onFailure { EasyLog.w("AVI segment callback failed: ${currentOutputFile.absolutePath}, $it") }
            }
            committed
        } finally {
            runCatching { raf?.close() }
            runCatching { recoverRaf?.close() }
            raf = null
            recoverRaf = null
            EasyRecordingFileUtil.unmarkAviRecordingActive(currentOutputFile, partFile, recoverFile)
        }
    }

    /**
     * 兼容无 Annex-B 起始码的输入，并在关键帧前补齐 H264 参数集。
     */
    private fun buildSample(data: ByteArray, keyFrame: Boolean): ByteArray {
        val normalized = normalizeAnnexB(data)
        val config = codecConfig
        // Only keyframes without an SPS (type 7) or PPS (type 8) NAL get the config prepended; the
        // chunk size and idx1 entry include those extra bytes.
        return if (keyFrame && config != null && !containsH264ParameterSet(normalized)) config + normalized else normalized
    }

    @Throws(IOException::class)
    private fun appendRecoverEntry(entry: IndexEntry) {
        recoverRaf?.writeBytes("${entry.offset} ${entry.size} ${if (entry.key) 1 else 0} ${entry.dataEnd}\n")
    }

    @Throws(IOException::class)
    private fun rewriteHeaderCheckpoint(f: RandomAccessFile) {
        // Saves the append position and restores it at the end, so the next chunk still lands at
        // the file end.
        val endPos = f.filePointer
        val fileEnd = f.length()
        f.seek(4)
        // The RIFF size excludes the first 8 bytes: a 10008-byte file gets 10000.
        writeLeInt(f, (fileEnd - 8).toInt())
        f.seek(frameCountOffset)
        writeLeInt(f, index.size)
        f.seek(streamFrameCountOffset)
        writeLeInt(f, index.size)
        f.seek(moviListStart - 4)
        // Without idx1 yet, the movi list is taken to run to the current end of file.
        writeLeInt(f, (fileEnd - moviListStart).toInt())
        f.seek(endPos)
    }

    @Throws(IOException::class)
    private fun finalizeAvi(f: RandomAccessFile, entries: List<IndexEntry>, sync: Boolean) {
        // Entries whose data was not fully written are skipped, and bytes after the last complete
        // chunk are cut off before idx1 is appended.
        val valid = entries.filter { it.dataEnd <= f.length() }
        valid.lastOrNull()?.dataEnd?.takeIf { it < f.length() }?.let { f.setLength(it) }
        f.seek(f.length())
        val idxPos = f.filePointer
        f.writeBytes("idx1")
        // 16 bytes per entry, e.g. 300 frames give an idx1 size field of 4800.
        writeLeInt(f, valid.size * 16)
        for (entry in valid) {
            f.writeBytes("")
            // 0x10 marks keyframes in the idx1 flags; other frames get 0.
            writeLeInt(f, if (entry.key) 0x10 else 0)
            writeLeInt(f, entry.offset)
            writeLeInt(f, entry.size)
        }
        val fileEnd = f.length()
        f.seek(4)
        writeLeInt(f, (fileEnd - 8).toInt())
        f.seek(frameCountOffset)
        writeLeInt(f, valid.size)
        f.seek(streamFrameCountOffset)
        writeLeInt(f, valid.size)
        f.seek(moviListStart - 4)
        // The movi list size spans from its type field to the start of idx1: moviListStart 200 and
        // idxPos 10200 give 10000.
        writeLeInt(f, (idxPos - moviListStart).toInt())
        if (sync) f.fd.sync()
    }

    /**
     * One entry per written chunk, kept in memory for idx1 and mirrored as a line in the recover
     * file.
     */
    private data class IndexEntry(
        /** 相对 movi 的数据偏移，供 AVI idx1 使用。 */
        val offset: Int,
        /** sample 字节数（含 Annex-B 转换与参数集补齐后的内容）。 */
        val size: Int,
        /** 是否为关键帧，用于 idx1 flags。 */
        val key: Boolean,
        /** sample 在绝对文件中的结束位置，用于异常恢复时裁剪尾部残帧。 */
        val dataEnd: Long
    )

    @Throws(IOException::class)
    private fun writeHeaderPlaceholder(f: RandomAccessFile) {
        /**
         * An fps below 1 is treated as 1: 30 fps gives 33333 microseconds per frame, and 0 gives
         * 1000000.
         */
        val usPerFrame = 1_000_000 / fps.coerceAtLeast(1)
        f.writeBytes("RIFF")
        writeLeInt(f, 0)
        f.writeBytes("AVI ")

        f.writeBytes("LIST")
        /**
         * Written as 0 here and patched once the header list is complete.
         */
        val hdrlSizePos = f.filePointer
        writeLeInt(f, 0)
        val hdrlStart = f.filePointer
        f.writeBytes("")
        f.writeBytes("")
        writeLeInt(f, 56)
        writeLeInt(f, usPerFrame)
        writeLeInt(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, 0x10)
        /**
         * A placeholder count that checkpoints and finalizeAvi overwrite.
         */
        frameCountOffset = f.filePointer
        writeLeInt(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, 1)
        writeLeInt(f, 0)
        writeLeInt(f, width)
        writeLeInt(f, height)
        repeat(4) { writeLeInt(f, 0) }

        f.writeBytes("LIST")
        val strlSizePos = f.filePointer
        writeLeInt(f, 0)
        val strlStart = f.filePointer
        f.writeBytes("")
        f.writeBytes("")
        writeLeInt(f, 56)
        f.writeBytes("vids")
        f.writeBytes("")
        writeLeInt(f, 0)
        writeLeShort(f, 0)
        writeLeShort(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, 1)
        writeLeInt(f, fps.coerceAtLeast(1))
        writeLeInt(f, 0)
        /**
         * The second count placeholder, patched together with the one at frameCountOffset.
         */
        streamFrameCountOffset = f.filePointer
        writeLeInt(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, -1)
        writeLeInt(f, 0)
        writeLeShort(f, 0)
        writeLeShort(f, 0)
        /**
         * writeLeShort keeps only the low 16 bits, so dimensions above 65535 are truncated here.
         */
        writeLeShort(f, width)
        writeLeShort(f, height)

        f.writeBytes("")
        writeLeInt(f, 40)
        writeLeInt(f, 40)
        writeLeInt(f, width)
        writeLeInt(f, height)
        writeLeShort(f, 1)
        writeLeShort(f, 24)
        f.writeBytes("")
        /**
         * width × height × 3 / 2, capped at Int.MAX_VALUE; for example, 1920×1080 gives 3110400.
         */
        writeLeInt(f, (width.toLong() * height * 3L / 2L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
        writeLeInt(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, 0)
        writeLeInt(f, 0)

        /**
         * Backpatches the stream list size and then the header list size, returning the pointer to
         * the end each time.
         */
        val strlEnd = f.filePointer
        f.seek(strlSizePos)
        writeLeInt(f, (strlEnd - strlStart).toInt())
        f.seek(strlEnd)
        val afterStrl = f.filePointer
        f.seek(hdrlSizePos)
        writeLeInt(f, (afterStrl - hdrlStart).toInt())
        f.seek(afterStrl)

        f.writeBytes("LIST")
        /**
         * The movi list size stays 0 until a checkpoint or finalizeAvi fills it.
         */
        writeLeInt(f, 0)
        /**
         * Points at the movi type field, not at its size field.
         */
        moviListStart = f.filePointer
        f.writeBytes("movi")
    }

    @Throws(IOException::class)
    private fun writeLeShort(f: RandomAccessFile, value: Int) {
        f.write(value and 0xFF)
        f.write((value ushr 8) and 0xFF)
    }

    @Throws(IOException::class)
    private fun writeLeInt(f: RandomAccessFile, value: Int) {
        // Little-endian, lowest byte first: 0x12345678 is written as 78 56 34 12.
        f.write(value and 0xFF)
        f.write((value ushr 8) and 0xFF)
        f.write((value ushr 16) and 0xFF)
        f.write((value ushr 24) and 0xFF)
    }

    companion object {
        /**
         * 每写入多少帧把 AVI 头部可读计数写回并同步到磁盘。
         *
         * 数值越小异常中断后丢失的帧越少，但 `seek + sync` 越频繁；数值越大写入更省资源。
         */
        private const val SYNC_EVERY_FRAMES = 25

        /**
         * 由编码器 csd-0/csd-1 组合 H264 参数集，并统一转换为 Annex-B 格式。
         */
        fun codecConfigFrom(csd0: ByteBuffer?, csd1: ByteBuffer?): ByteArray? {
            // duplicate() copies from the buffer's current position to its limit without moving
            // the caller's position.
            val sps = csd0?.let { normalizeAnnexB(it.toByteArrayPreservePosition()) }
            val pps = csd1?.let { normalizeAnnexB(it.toByteArrayPreservePosition()) }
            // Gives SPS followed by PPS, or whichever one is present, and null when both are
            // missing.
            if (sps != null && pps != null) return sps + pps
            return sps ?: pps
        }

        fun isKeyFrame(data: ByteArray): Boolean {
            val nals = splitAnnexB(normalizeAnnexB(data))
            return nals.any {
                // The sample counts as a keyframe when any NAL unit has type 5, taken from the low
                // five bits of its first byte.
                it.size > 0 && (it.data[it.offset].toInt() and 0x1F) == 5
            }
        }

        /**
         * 从 .part 和恢复索引文件尝试修复并提交异常中断导致缺失 idx1 的 AVI，
         * 读取 recover 文件中记录的帧索引重建 idx1。
         */
        @Throws(IOException::class)
        fun recover(partFile: File, recoverFile: File): File? {
            // Works from the two files alone, with no instance state, so it can run after the
            // writing process has died.
            if (!partFile.exists() || !recoverFile.exists()) return null
            val lines = recoverFile.readLines()
            // The first line must be exactly the marker that openSegment writes.
            if (lines.firstOrNull() != "EASY_AVI_RECOVER_V1") return null
            val meta = lines.firstOrNull { it.startsWith("META ") } ?: return null
            val parts = meta.split(*charArrayOf())
            if (parts.size < 7) return null
            // Reads the three positions that openSegment recorded on the META line; if any fails
            // to parse, recovery returns null.
            val newMoviListStart = parts[4].toLongOrNull() ?: return null
            val newFrameCountOffset = parts[5].toLongOrNull() ?: return null
            val newStreamFrameCountOffset = parts[6].toLongOrNull() ?: return null
            // Lines that do not parse as an entry are dropped, and entries whose dataEnd lies
            // beyond the part file's length are discarded as partly written.
            val entries = lines.mapNotNull { line ->
                val fields = line.split(*charArrayOf())
                if (fields.size != 5 || fields[0] != "") return@mapNotNull null
                val offset = fields[1].toIntOrNull() ?: return@mapNotNull null
                val size = fields[2].toIntOrNull() ?: return@mapNotNull null
                val key = fields[3] == "1"
                val dataEnd = fields[4].toLongOrNull() ?: return@mapNotNull null
                IndexEntry(offset, size, key, dataEnd)
            }.filter { it.dataEnd <= partFile.length() }
            // With no complete frame there is nothing to index, so the part file is left
            // untouched.
            if (entries.isEmpty()) return null
            // Trailing bytes after the last complete chunk are cut off first, then idx1 and the
            // header counts are written as in finalizeAvi.
            RandomAccessFile(partFile, "").use { f ->
                f.length().let { len -> entries.last().dataEnd.takeIf { it < len }?.let(f::setLength) }
                f.seek(f.length())
                val idxPos = f.filePointer
                f.writeBytes("idx1")
                writeLeIntStatic(f, entries.size * 16)
                entries.forEach { entry ->
                    f.writeBytes("")
                    writeLeIntStatic(f, if (entry.key) 0x10 else 0)
                    writeLeIntStatic(f, entry.offset)
                    writeLeIntStatic(f, entry.size)
                }
                val fileEnd = f.length()
                f.seek(4)
                writeLeIntStatic(f, (fileEnd - 8).toInt())
                f.seek(newFrameCountOffset)
                writeLeIntStatic(f, entries.size)
                f.seek(newStreamFrameCountOffset)
                writeLeIntStatic(f, entries.size)
                f.seek(newMoviListStart - 4)
                writeLeIntStatic(f, (idxPos - newMoviListStart).toInt())
                f.fd.sync()
            }
            // The committed file takes the final name derived from the part file; the recover file
            // is deleted only after a successful commit.
            val finalFile = EasyRecordingFileUtil.finalFileForPart(partFile)
            return if (EasyRecordingFileUtil.commitPart(partFile, finalFile)) {
                recoverFile.delete()
                finalFile
            } else null
        }

        @Throws(IOException::class)
        private fun writeLeIntStatic(f: RandomAccessFile, value: Int) {
            f.write(value and 0xFF)
            f.write((value ushr 8) and 0xFF)
            f.write((value ushr 16) and 0xFF)
            f.write((value ushr 24) and 0xFF)
        }

        /**
         * 没有 Annex-B 起始码时，尝试按 4 字节长度前缀格式转换为 Annex-B；无法转换则原样返回。
         */
        private fun normalizeAnnexB(data: ByteArray): ByteArray {
            // Input that already starts with a 3- or 4-byte start code is returned unchanged.
            if (hasAnnexBStartCode(data)) return data
            return lengthPrefixedToAnnexB(data) ?: data
        }

        private fun hasAnnexBStartCode(data: ByteArray): Boolean {
            return data.size >= 4 && data[0] == 0.toByte() && data[1] == 0.toByte() &&
                (data[2] == 1.toByte() || (data[2] == 0.toByte() && data[3] == 1.toByte()))
        }

        /**
         * Turns 4-byte big-endian length prefixes into start codes: 00 00 00 02 65 88 becomes 00
         * 00 00 01 65 88. A zero or overlong length, or 1 to 3 leftover bytes, returns null.
         */
        private fun lengthPrefixedToAnnexB(data: ByteArray): ByteArray? {
            if (data.size < 5) return null
            val out = ArrayList<Byte>(data.size + 16)
            var pos = 0
            var nals = 0
            while (pos + 4 <= data.size) {
                val nalSize = ((data[pos].toInt() and 0xFF) shl 24) or
                    ((data[pos + 1].toInt() and 0xFF) shl 16) or
                    ((data[pos + 2].toInt() and 0xFF) shl 8) or
                    (data[pos + 3].toInt() and 0xFF)
                pos += 4
                if (nalSize <= 0 || nalSize > data.size - pos) return null
                out += byteArrayOf(0, 0, 0, 1).toList()
                for (i in pos until pos + nalSize) out += data[i]
                pos += nalSize
                nals++
            }
            return if (nals == 0 || pos != data.size) null else out.toByteArray()
        }

        private fun containsH264ParameterSet(data: ByteArray): Boolean {
            // Types 7 and 8 are SPS and PPS.
            return splitAnnexB(normalizeAnnexB(data)).any {
                when (it.data[it.offset].toInt() and 0x1F) {
                    7, 8 -> true
                    else -> false
                }
            }
        }

        private fun splitAnnexB(data: ByteArray): List<NalSlice> {
            val nals = mutableListOf<NalSlice>()
            var i = 0
            var nalStart = -1
            // Each start code found ends the previous NAL, and the next NAL begins right after the
            // code.
            while (i < data.size - 3) {
                val startCodeLen = startCodeSize(data, i)
                if (startCodeLen > 0) {
                    if (nalStart >= 0) nals += NalSlice(data, nalStart, i - nalStart)
                    nalStart = i + startCodeLen
                    i = nalStart
                } else {
                    i++
                }
            }
            // The last NAL runs to the end of the array, and empty slices are dropped; input
            // without any start code gives an empty list.
            if (nalStart >= 0 && nalStart < data.size) nals += NalSlice(data, nalStart, data.size - nalStart)
            return nals.filter { it.size > 0 }
        }

        private fun startCodeSize(data: ByteArray, offset: Int): Int {
            return when {
                // The 4-byte form is checked first, so the leading zero of a 4-byte code is not
                // left at the end of the previous NAL.
                offset + 3 < data.size &&
                    data[offset] == 0.toByte() &&
                    data[offset + 1] == 0.toByte() &&
                    data[offset + 2] == 0.toByte() &&
                    data[offset + 3] == 1.toByte() -> 4
                offset + 2 < data.size &&
                    data[offset] == 0.toByte() &&
                    data[offset + 1] == 0.toByte() &&
                    data[offset + 2] == 1.toByte() -> 3
                else -> 0
            }
        }

        private fun ByteBuffer.toByteArrayPreservePosition(): ByteArray {
            val duplicate = duplicate()
            val out = ByteArray(duplicate.remaining())
            duplicate.get(out)
            return out
        }

        /**
         * Views into the original array, which is not copied.
         */
        private data class NalSlice(val data: ByteArray, val offset: Int, val size: Int)
    }
}
