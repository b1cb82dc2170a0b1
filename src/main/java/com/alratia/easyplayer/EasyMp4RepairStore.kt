/*
 * Records a text index of encoded video samples while a recording is written, and later uses that
 * index to rebuild a playable MP4 from a partial file. It also rewrites finished MP4s whose
 * samples carry an extra 4-byte length in front of their length-prefixed NAL units. During
 * recording, Writer.open writes a header of format fields and codec-specific data, recordSample
 * appends one line per sample, and close ends the index. On recovery, repair finds the mdat
 * payload in the partial file, walks the index lines in step with the mdat bytes to locate each
 * sample, and writes ftyp, mdat and a newly built single-track moov.
 * repairLengthPrefixedSamplesInPlace instead parses the existing moov tables, copies the samples
 * without their outer prefix, and patches stsz, the chunk offsets and the mdat size; both paths
 * write a temporary file that replaces the target only once complete.
 */
package com.alratia.easyplayer

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * Holds no mutable state of its own; each call works only on the files it is given and on
 * temporary files named after them, so two calls on the same target would share the same temporary
 * name.
 */
internal object EasyMp4RepairStore {
    private const val TAG = "EasyMp4RepairStore"
    /**
     * First line of every index; readHeaderValues returns null for a file that lacks this exact
     * line, so a file that merely has the right suffix is still rejected.
     */
    private const val MAGIC = "#GARNELIO_MP4_REPAIR_V1"
    /**
     * Suffix that isRepairIndexFile uses to recognise index files and that legacyIndexFileFor
     * appends to the output base name; for output 'clip.mp4' the legacy index is
     * 'clip.mp4.repair'.
     */
    private const val INDEX_SUFFIX = ".mp4.repair"
    /**
     * Matches the temporary name repair builds for its rebuilt file, so isArtifactFor treats a
     * leftover from an interrupted repair as belonging to the output.
     */
    private const val TEMP_SUFFIX = ".repair.mp4.part"

    /**
     * Upper bound on how long non-key sample lines stay unsynced in the index; key-frame lines are
     * synced at once regardless of this interval.
     */
    private const val SYNC_INTERVAL_MS = 1000L
    private const val DEFAULT_COPY_BUFFER_SIZE = 256 * 1024
    /**
     * Per-sample duration used when the header has no positive frame rate; at the 1 000 000
     * timescale, 40 000 µs per sample is 25 samples per second.
     */
    private const val DEFAULT_SAMPLE_DURATION_US = 40_000L
    private const val MP4_BOX_HEADER_SIZE = 8L
    /**
     * The rebuilt mvhd and mdhd both use 1 000 000 ticks per second, so microsecond timestamps and
     * durations are written without any conversion.
     */
    private const val MP4_TIME_SCALE = 1_000_000L
    private const val MP4_LANGUAGE_UND = 0x55c4
    /**
     * Largest value a 32-bit box size or stco entry can hold; beyond it writeRepairedMp4 switches
     * to a 16-byte mdat header and a co64 table.
     */
    private const val UINT32_MAX = 0xFFFF_FFFFL
    /**
     * Width of each NAL length field the parsers accept and also the smallest NAL length they
     * accept; a NAL shorter than 4 bytes makes the whole sample count as not length-prefixed.
     */
    private const val MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE = 4

    // 部分视频 sample 会在 length-prefixed NAL 外再多套一层 4 字节长度头，
    // 标准 MP4 会把这 4 字节当成 NAL length 解析。
    private const val OUTER_LENGTH_PREFIX_BYTES = 4
    /**
     * Only this many leading samples are probed before a full scan; if none of the first 8 has the
     * outer prefix, repairLengthPrefixedSamplesInPlace leaves the file untouched even when later
     * samples have it.
     */
    private const val LENGTH_PREFIX_PROBE_SAMPLE_COUNT = 8

    /**
     * Appends one text line per encoded sample to the index next to the recording. Instances come
     * only from open, which writes and syncs the header before returning, so sample lines are only
     * ever written after a complete header. close must be called once at the end; deleteIndex true
     * removes the index, false keeps it for a later repair.
     */
    class Writer private constructor(
        private val outputFile: File,
        private val indexFile: File,
        private val stream: FileOutputStream,
    ) {
        /**
         * Time of the last fsync; it starts at construction, so the first non-key sample is synced
         * only once a full interval has passed since open.
         */
        private var lastSyncMs: Long = System.currentTimeMillis()
        /**
         * Set by the first failed write; from then on recordSample returns at once, so the index
         * stops growing after the first I/O error instead of logging a warning for every sample.
         */
        private var failed = false

        /**
         * Writes a line of the form 'sample=<ptsUs>,<size>,<flag>' and writes nothing when size is
         * zero or negative. Lines must be recorded in the same order the sample bytes are appended
         * to the media file, because collectRepairSamples locates each sample by summing the sizes
         * of all earlier lines. Exceptions are caught and logged, never thrown to the caller.
         */
        fun recordSample(ptsUs: Long, size: Int, flags: Int) {
            if (failed || size <= 0) return
            runCatching {
                // Only the key-frame bit survives; any other codec flags passed in are dropped,
                // and the line stores either BUFFER_FLAG_KEY_FRAME or 0.
                val keyFrame = flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                writeLine("sample=$ptsUs,$size,${if (keyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0}")
                val now = System.currentTimeMillis()
                // 关键帧强制 sync，普通帧按 SYNC_INTERVAL_MS 节流。
                if (keyFrame || now - lastSyncMs >= SYNC_INTERVAL_MS) {
                    // Forces the index bytes to storage, so a crash right after a key frame still
                    // leaves that key frame's line readable for recovery.
                    stream.fd.sync()
                    lastSyncMs = now
                }
            }.onFailure { throwable ->
                failed = true
                Log.w(TAG, "Failed to write MP4 repair index for ${outputFile.absolutePath}: ${throwable.message}", throwable)
            }
        }

        /**
         * Each step runs in its own runCatching, so a failed sync still lets the stream close and
         * the index be deleted; close never throws.
         */
        fun close(deleteIndex: Boolean) {
            runCatching { stream.fd.sync() }
            runCatching { stream.close() }
            if (deleteIndex) {
                runCatching { indexFile.delete() }
            }
        }

        /**
         * Lines end with a single newline byte and are read back line by line, so values must not
         * contain line breaks, which is why csd bytes are Base64-encoded with NO_WRAP.
         */
        private fun writeLine(line: String) {
            stream.write(line.toByteArray(StandardCharsets.UTF_8))
            stream.write('\n'.code)
        }

        /**
         * Writes the magic line, key=value lines for both paths and the video format, one Base64
         * line for each of csd-0, csd-1 and csd-2 the format holds, and finally the 'samples'
         * marker, then syncs. Both header readers stop at that marker, so everything after it is
         * read only by collectRepairSamples.
         */
        private fun writeHeader(
            outputFile: File,
            partFile: File,
            format: MediaFormat,
            width: Int,
            height: Int,
            frameRate: Int,
            bitRate: Int,
        ) {
            writeLine(MAGIC)
            writeLine("targetPath=${outputFile.absolutePath}")
            writeLine("partPath=${partFile.absolutePath}")
            // A format without a mime value is recorded as AVC.
            writeLine("mime=${format.getString(MediaFormat.KEY_MIME) ?: MediaFormat.MIMETYPE_VIDEO_AVC}")
            writeLine("width=$width")
            writeLine("height=$height")
            writeLine("frameRate=$frameRate")
            writeLine("bitRate=$bitRate")
            for (index in 0 until 3) {
                val key = "csd-$index"
                // A csd key the format lacks is skipped whether getByteBuffer throws or returns
                // null.
                val buffer = runCatching { format.getByteBuffer(key) }.getOrNull() ?: continue
                val bytes = copyBytes(buffer)
                writeLine("$key=${Base64.encodeToString(bytes, Base64.NO_WRAP)}")
            }
            writeLine("samples")
            stream.fd.sync()
        }

        companion object {
            /**
             * Creates the index for outputFile and writes its header, returning null instead of
             * throwing when the directory, the file or the header write fails.
             */
            fun open(
                outputFile: File,
                partFile: File,
                format: MediaFormat,
                width: Int,
                height: Int,
                frameRate: Int,
                bitRate: Int,
            ): Writer? {
                return runCatching {
                    val indexFile = indexFileFor(outputFile)
                    indexFile.parentFile?.mkdirs()
                    // append=false truncates any index already at this path instead of extending
                    // it.
                    val stream = FileOutputStream(indexFile, false)
                    Writer(outputFile, indexFile, stream).apply {
                        writeHeader(
                            outputFile,
                            partFile,
                            format,
                            width,
                            height,
                            frameRate,
                            bitRate
                        )
                    }
                }.onFailure { throwable ->
                    Log.w(TAG, "Failed to open MP4 repair index for ${outputFile.absolutePath}: ${throwable.message}", throwable)
                }.getOrNull()
            }
        }
    }

    /**
     * Rebuilds outputFile from sourceFile, a partial recording whose mdat holds the sample bytes,
     * using the index beside outputFile. Returns false without touching outputFile when the source
     * is missing or empty, no index exists, the header lacks mime, width or height, no mdat is
     * found, no sample survives collection, or the rebuilt file fails isPlayableMp4. On success
     * the source and index are deleted; any exception is logged and becomes false.
     */
    fun repair(sourceFile: File, outputFile: File): Boolean {
        // The current index name is preferred; the legacy name is used only when the current one
        // does not exist, and its own existence is checked just below.
        val actualIndexFile = indexFileFor(outputFile).takeIf { it.exists() }
            ?: legacyIndexFileFor(outputFile)
        if (!sourceFile.exists() || sourceFile.length() <= 0L || !actualIndexFile.exists()) {
            return false
        }
        val header = readHeader(actualIndexFile) ?: return false
        // Sample positions are derived by walking sizes from the mdat payload start, so only this
        // offset is taken from the partial file's box structure; its other boxes are not reused.
        val mdatOffset = findMdatPayloadOffset(sourceFile) ?: run {
            Log.w(TAG, "Cannot repair MP4 without mdat: ${sourceFile.absolutePath}")
            return false
        }

        // The temporary output sits beside the target so replaceFile can usually rename within one
        // directory; a leftover from an earlier attempt is deleted first.
        val tempFile = File(
            outputFile.parentFile ?: File("."), "${outputFile.nameWithoutExtension}.repair.mp4.part")
        if (tempFile.exists()) tempFile.delete()
        tempFile.parentFile?.mkdirs()

        return try {
            val collection = collectRepairSamples(
                sourceFile = sourceFile,
                indexFile = actualIndexFile,
                mdatOffset = mdatOffset,
                mime = header.mime
            )
            // A return inside try still runs the finally block below, so the temporary file is
            // removed on every exit path.
            if (collection.samples.isEmpty()) {
                Log.w(TAG, "MP4 repair index has no writable samples: ${actualIndexFile.absolutePath}")
                return false
            }
            if (!writeRepairedMp4(
                    sourceFile = sourceFile,
                    targetFile = tempFile,
                    header = header,
                    samples = collection.samples,
                )
            ) {
                return false
            }
            // The rebuilt file replaces outputFile only after it has passed the playability check;
            // a failed replace leaves source and index in place so the repair can run again.
            if (!replaceFile(tempFile, outputFile)) {
                return false
            }
            // Source and index are deleted only after the repaired file is in place, so an
            // interrupted repair can be repeated from the same inputs.
            runCatching { sourceFile.delete() }
            runCatching { actualIndexFile.delete() }
            EasyRecordingFileUtil.cleanupMp4CacheFor(outputFile)
            Log.i(
                TAG,
                "Repaired MP4 ${outputFile.absolutePath}, samples=${collection.samples.size}, " +
                        "skippedLeading=${collection.skippedLeading}, " +
                        "skippedTail=${collection.skippedTail}, " +
                        "skippedInvalid=${collection.skippedInvalid}, " +
                        "strippedOuterLengthPrefix=${collection.strippedOuterLengthPrefix}"
            )
            true
        } catch (throwable: Throwable) {
            Log.w(TAG, "Failed to repair MP4 ${sourceFile.absolutePath}", throwable)
            false
        } finally {
            if (tempFile.exists()) runCatching { tempFile.delete() }
        }
    }

    /**
     * Recovers starting from an index file alone: the target path and a hinted part path come from
     * its header. If the target already plays, it only strips outer length prefixes and removes
     * part files and the index; otherwise each part candidate is tried in the helper's order until
     * one repair succeeds. Returns false for a non-index file, an index without magic or
     * targetPath, or when no candidate exists or all fail.
     */
    fun repairFromIndex(indexFile: File): Boolean {
        if (!isRepairIndexFile(indexFile)) return false
        val header = readHeaderValues(indexFile) ?: return false
        val targetPath = header["targetPath"]?.takeIf { it.isNotBlank() } ?: return false
        val targetFile = File(targetPath)
        // partPath is only a hint passed on to the candidate search; a blank value is treated as
        // absent.
        val hintedPartFile = header["partPath"]?.takeIf { it.isNotBlank() }?.let(::File)

        // A target that already plays makes the part files and index unnecessary, so they are
        // removed rather than used for a rebuild.
        if (targetFile.exists() && isPlayableMp4(targetFile)) {
            // The result is ignored: whether or not any sample was stripped, the target counts as
            // recovered.
            repairLengthPrefixedSamplesInPlace(targetFile)
            EasyRecordingFileUtil.findMp4PartCandidates(targetFile, hintedPartFile, indexFile)
                .forEach { candidate -> runCatching { candidate.delete() } }
            runCatching { indexFile.delete() }
            EasyRecordingFileUtil.cleanupMp4CacheFor(targetFile)
            return true
        }

        val candidates = EasyRecordingFileUtil.findMp4PartCandidates(
            targetFile,
            hintedPartFile,
            indexFile
        )
        // Without any candidate there is nothing to rebuild from; the index is kept on disk.
        if (candidates.isEmpty()) {
            Log.w(
                TAG,
                "MP4 repair source missing: " +
                        "index=${indexFile.absolutePath}, " +
                        "target=${targetFile.absolutePath}, " +
                        "hintedPart=${hintedPartFile?.absolutePath}"
            )
            return false
        }

        // The first candidate that repairs successfully ends the loop; repair itself deletes that
        // candidate and the index.
        for (candidate in candidates) {
            if (repair(candidate, targetFile)) return true
        }
        Log.w(
            TAG,
            "MP4 repair failed for all candidates: " +
                    "index=${indexFile.absolutePath}, " +
                    "target=${targetFile.absolutePath}, " +
                    "candidates=${candidates.joinToString { it.absolutePath }}"
        )
        return false
    }

    /**
     * The target path is read before repairing because a successful repair deletes the index that
     * stores it.
     */
    fun recoverFromIndex(indexFile: File): File? {
        val target = targetFileForIndex(indexFile) ?: return null
        return if (repairFromIndex(indexFile)) target else null
    }

    /**
     * Tries the current part name first and the older name only if that fails; the short-circuit
     * || means the legacy file is not touched after a success.
     */
    fun repairSingleFile(outputFile: File): Boolean {
        val partFile = EasyRecordingFileUtil.mp4SinglePartFileFor(outputFile)
        val legacyPartFile = EasyRecordingFileUtil.partFileFor(outputFile, "mp4")
        return repair(partFile, outputFile) || repair(legacyPartFile, outputFile)
    }

    /**
     * Counts a file as playable only when MediaExtractor finds at least one track whose mime
     * starts with 'video/' and MediaMetadataRetriever reports a duration above zero; any exception
     * from either gives false.
     */
    fun isPlayableMp4(file: File): Boolean {
        if (!file.exists() || file.length() <= 0L) return false
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.absolutePath)
            val hasVideoTrack = (0 until extractor.trackCount).any { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
            hasVideoTrack && hasPositiveDuration(file)
        } catch (_: Throwable) {
            false
        } finally {
            runCatching { extractor.release() }
        }
    }

    /**
     * A missing or non-numeric duration is treated as 0 and therefore as not positive.
     */
    private fun hasPositiveDuration(file: File): Boolean {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) > 0L
        } catch (_: Throwable) {
            false
        } finally {
            runCatching { retriever.release() }
        }
    }

    fun indexFileFor(outputFile: File): File {
        return EasyRecordingFileUtil.mp4RepairIndexFileFor(outputFile)
    }

    /**
     * For 'clip.mp4' this gives 'clip.mp4.repair' in the same folder; a file with no parent
     * resolves against the working directory.
     */
    private fun legacyIndexFileFor(outputFile: File): File {
        return File(outputFile.parentFile ?: File("."), "${outputFile.nameWithoutExtension}$INDEX_SUFFIX")
    }

    /**
     * Removes every index and sample-list name this object knows for the output, current and
     * legacy, ignoring failures; a name that does not exist simply is not deleted.
     */
    fun deleteIndexFor(outputFile: File) {
        runCatching { indexFileFor(outputFile).delete() }
        runCatching { legacyIndexFileFor(outputFile).delete() }
        runCatching { File(outputFile.parentFile ?: File("."), "${outputFile.nameWithoutExtension}.easy.mp4.repair").delete() }
        runCatching { File(outputFile.parentFile ?: File("."), "${outputFile.nameWithoutExtension}.easy.mp4.samples").delete() }
    }

    /**
     * Checks only that it is a regular file with the index suffix; the magic line is verified
     * later by readHeaderValues.
     */
    fun isRepairIndexFile(file: File): Boolean {
        return file.isFile && file.name.endsWith(INDEX_SUFFIX)
    }

    /**
     * Matches by exact file name against names built from outputFile's base name and ignores
     * directories, so for 'clip.mp4' a file named 'clip.mp4.repair' in any folder matches.
     */
    fun isArtifactFor(file: File, outputFile: File): Boolean {
        val base = outputFile.nameWithoutExtension
        return file.name == "$base$INDEX_SUFFIX" ||
                file.name == "$base$TEMP_SUFFIX" ||
                file.name == "$base.easy.mp4.repair" ||
                file.name == "$base.easy.mp4.samples" ||
                file.name == "$base.easy.repairing.mp4.part"
    }

    /**
     * Returns null for non-index files, for files without the magic line and for a blank or
     * missing targetPath; the path is not checked for existence.
     */
    fun targetFileForIndex(indexFile: File): File? {
        if (!isRepairIndexFile(indexFile)) return null
        val values = readHeaderValues(indexFile) ?: return null
        val targetPath = values["targetPath"]?.takeIf { it.isNotBlank() } ?: return null
        return File(targetPath)
    }

    /**
     * 修复成片中的“外层 4 字节长度 + length-prefixed NAL”样本：
     * 去掉外层长度头、同步更新 stsz 与 mdat 大小后写入临时文件，再替换原文件。
     */
    fun repairLengthPrefixedSamplesInPlace(file: File): Boolean {
        // Returns true only when at least one sample was stripped and the rewritten copy replaced
        // the original; a file without a parsable layout, with no samples, or with no wrapped
        // sample is left unchanged and gives false.
        if (!file.isFile || file.length() <= 0L) return false

        // Parsing errors are logged and treated the same as an unsupported layout.
        val layout = runCatching { readMp4SampleLayout(file) }
            .onFailure { throwable ->
                Log.w(TAG, "Read MP4 sample layout failed: ${file.absolutePath}", throwable)
            }
            .getOrNull() ?: return false

        if (layout.sampleSizes.isEmpty()) return false

        // stripPrefixes[i] marks sample i for stripping and patchedSizes holds its new size; both
        // are indexed like layout.sampleSizes.
        val stripPrefixes = BooleanArray(layout.sampleSizes.size)
        val patchedSizes = layout.sampleSizes.toMutableList()
        var hasOuterLengthPrefix = false

        RandomAccessFile(file, "r").use { raf ->
            val probeCount = minOf(layout.sampleSizes.size, LENGTH_PREFIX_PROBE_SAMPLE_COUNT)
            // Only the first 8 samples at most are probed; if none is wrapped the function returns
            // here without reading the rest of the file.
            val needPatch = (0 until probeCount).any { sampleIndex ->
                isOuterLengthPrefixedSample(
                    raf = raf,
                    sampleOffset = layout.sampleOffsets[sampleIndex],
                    sampleSize = layout.sampleSizes[sampleIndex],
                    mime = layout.mime,
                )
            }
            if (!needPatch) return false

            // Every sample is tested on its own, so a file mixing wrapped and plain samples has
            // only the wrapped ones stripped; a 1000-byte wrapped sample becomes 996 bytes.
            for (index in layout.sampleSizes.indices) {
                val size = layout.sampleSizes[index]
                val shouldStrip = isOuterLengthPrefixedSample(
                    raf = raf,
                    sampleOffset = layout.sampleOffsets[index],
                    sampleSize = size,
                    mime = layout.mime,
                )
                if (shouldStrip) {
                    stripPrefixes[index] = true
                    patchedSizes[index] = size - OUTER_LENGTH_PREFIX_BYTES
                    hasOuterLengthPrefix = true
                }
            }
        }

        // hasOuterLengthPrefix is set only in the loop above; with no marked sample no temporary
        // file is created.
        if (!hasOuterLengthPrefix) return false

        // The temporary name differs from the one repair uses, so the two rewrites never write to
        // the same file.
        val tempFile = File(file.parentFile ?: File("."), "${file.nameWithoutExtension}.lengthfix.mp4.part")
        if (tempFile.exists()) tempFile.delete()

        return try {
            rewriteLengthPrefixedMp4(
                source = file,
                target = tempFile,
                layout = layout,
                stripPrefixes = stripPrefixes,
                newSampleSizes = patchedSizes,
            )
            // The original is replaced only after the rewritten copy is complete and synced; on
            // any failure the finally block removes the temporary file and the original stays.
            if (!replaceFile(tempFile, file)) return false

            val strippedSamples = stripPrefixes.count { it }
            Log.i(
                TAG,
                "Fixed MP4 outer sample length prefix: file=${file.absolutePath}, samples=$strippedSamples"
            )
            true
        } catch (throwable: Throwable) {
            Log.w(TAG, "Failed to fix MP4 outer sample length prefix: ${file.absolutePath}", throwable)
            false
        } finally {
            if (tempFile.exists()) runCatching { tempFile.delete() }
        }
    }

    /**
     * Where the usable NAL data sits inside one sample read from the partial file: offset is 4
     * when an outer prefix was dropped, otherwise 0, and size is the byte count that remains.
     */
    private data class RepairedSamplePayload(
        val offset: Int,
        val size: Int,
        val strippedOuterLengthPrefix: Boolean,
    )

    /**
     * Result of collectRepairSamples: the samples to write plus counters that are only logged.
     */
    private data class Mp4RepairSampleCollection(
        val samples: List<Mp4RepairSample>,
        val skippedLeading: Int,
        val skippedTail: Boolean,
        val skippedInvalid: Int,
        val strippedOuterLengthPrefix: Int,
    )

    /**
     * One stsc row as read from the file; firstChunk is 1-based and the row applies up to the
     * chunk before the next row's firstChunk.
     */
    private data class StscEntry(
        val firstChunk: Int,
        val samplesPerChunk: Int,
        val sampleDescriptionIndex: Int,
    )

    /**
     * A box located by its absolute offset in a file or a byte array; headerSize is 16 when the
     * 32-bit size field is 1 and a 64-bit size follows the type, otherwise 8.
     */
    private data class Mp4Box(
        val offset: Long,
        val size: Long,
        val headerSize: Long,
        val type: String,
    ) {
        /**
         * end is exclusive, so sibling boxes are visited by jumping from one box's end to the next
         * box's offset.
         */
        val end: Long get() = offset + size
        val payloadOffset: Long get() = offset + headerSize
    }

    /**
     * What repairLengthPrefixedSamplesInPlace needs from a finished file: stszOffsetInMoov is
     * relative to the start of moov, while sampleOffsets are absolute file offsets.
     */
    private data class Mp4SampleLayout(
        val mime: String,
        val mdat: Mp4Box,
        val moov: Mp4Box,
        val stszOffsetInMoov: Int,
        val stszHeaderSize: Int,
        val sampleSizes: List<Int>,
        val sampleOffsets: List<Long>,
    )

    /**
     * Reads the whole sample and reports true when its first 4 bytes, big-endian, equal the number
     * of bytes after them and those bytes form complete length-prefixed NAL units with at least
     * one slice. A 24-byte sample starting 00 00 00 14 passes the first test, since 0x14 is 20 =
     * 24 − 4. Samples of 8 bytes or less never count as wrapped.
     */
    private fun isOuterLengthPrefixedSample(
        raf: RandomAccessFile,
        sampleOffset: Long,
        sampleSize: Int,
        mime: String,
    ): Boolean {
        val skippedPrefix = OUTER_LENGTH_PREFIX_BYTES
        if (sampleSize <= skippedPrefix * 2) return false
        val probeSize = sampleSize
        val probe = ByteArray(probeSize)
        raf.seek(sampleOffset)
        raf.readFully(probe)
        /**
         * A prefix of 2^31 or more reads as negative and so can never equal remaining.
         */
        val prefixValue = readInt(probe, 0).toLong()
        val remaining = probe.size.toLong() - skippedPrefix
        if (prefixValue != remaining) return false
        return isLengthPrefixedNalPayload(probe, skippedPrefix, probe.size - skippedPrefix, mime)
    }

    /**
     * Writes target as a copy of source in which moov keeps its length and its place relative to
     * mdat, while mdat shrinks by 4 bytes per stripped sample and its payload is rebuilt from the
     * samples in sample order. Because moov's length is unchanged, every byte before mdat stays at
     * the same offset, so new chunk offsets can be computed from the original mdat payload offset.
     * moov is patched in memory before any output is written.
     */
    private fun rewriteLengthPrefixedMp4(
        source: File,
        target: File,
        layout: Mp4SampleLayout,
        stripPrefixes: BooleanArray,
        newSampleSizes: List<Int>,
    ) {
        val strippedSamples = stripPrefixes.count { it }
        // Three stripped samples shrink mdat by 12 bytes; with nothing stripped the function
        // returns without creating target.
        val mdatShrink = strippedSamples * OUTER_LENGTH_PREFIX_BYTES
        if (mdatShrink <= 0) return

        // moov is read and patched in memory before the output is opened, because it is written
        // back in place of the original moov.
        val moovBytes = RandomAccessFile(source, "r").use { raf ->
            ByteArray(layout.moov.size.toInt()).also { buffer ->
                raf.seek(layout.moov.offset)
                raf.readFully(buffer)
            }
        }
        updateStszSampleSizes(
            moovBytes = moovBytes,
            stszOffsetInMoov = layout.stszOffsetInMoov,
            stszHeaderSize = layout.stszHeaderSize,
            sampleSizes = newSampleSizes,
        )
        updateChunkOffsets(moovBytes, layout, newSampleSizes)

        target.parentFile?.mkdirs()
        RandomAccessFile(source, "r").use { raf ->
            FileOutputStream(target, false).use { output ->
                if (layout.moov.offset < layout.mdat.offset) {
                    copyRange(raf, output, 0L, layout.moov.offset)
                    output.write(moovBytes)
                    copyRange(raf, output, layout.moov.end, layout.mdat.offset - layout.moov.end)
                } else {
                    copyRange(raf, output, 0L, layout.mdat.offset)
                }

                val mdatHeader = ByteArray(layout.mdat.headerSize.toInt())
                raf.seek(layout.mdat.offset)
                raf.readFully(mdatHeader)
                val newMdatSize = layout.mdat.size - mdatShrink
                // A 32-bit size of 1 means the real size is the 64-bit value at byte 8, which is
                // replaced; otherwise the 32-bit field itself is. A 1000-byte mdat with 3 stripped
                // samples is written as 988.
                if (readInt(mdatHeader, 0) == 1) {
                    writeLong(mdatHeader, 8, newMdatSize)
                } else {
                    writeInt(mdatHeader, 0, newMdatSize.toInt())
                }
                output.write(mdatHeader)

                val copyBuffer = ByteArray(DEFAULT_COPY_BUFFER_SIZE)
                // Each sample is copied from its original offset, 4 bytes later when marked, for
                // its new size, so samples land back to back in the order updateChunkOffsets
                // assumed.
                for (index in layout.sampleSizes.indices) {
                    val readOffset = layout.sampleOffsets[index] +
                            if (stripPrefixes[index]) OUTER_LENGTH_PREFIX_BYTES else 0
                    val readSize = newSampleSizes[index].toLong()
                    copyRange(raf, output, readOffset, readSize, copyBuffer)
                }

                // After mdat, either the rest of the file is copied (moov came first), or any gap
                // up to moov, the patched moov and whatever followed it.
                if (layout.moov.offset < layout.mdat.offset) {
                    copyRange(raf, output, layout.mdat.end, source.length() - layout.mdat.end)
                } else {
                    if (layout.moov.offset > layout.mdat.end) {
                        copyRange(raf, output, layout.mdat.end, layout.moov.offset - layout.mdat.end)
                    }
                    output.write(moovBytes)
                    copyRange(raf, output, layout.moov.end, source.length() - layout.moov.end)
                }
                // Synced before close so the temporary file is on storage before replaceFile
                // removes the original.
                output.fd.sync()
            }
        }
    }

    /**
     * Rewrites the chunk offset table of the first track in the in-memory moov so each chunk
     * points at its first sample's new position. newOffsets maps every old sample offset to where
     * that sample lands when samples are packed from the mdat payload; a table entry matching no
     * sample offset is left unchanged. Example: payload at 48, sizes 100 (stripped to 96) and 50
     * move old offsets 48 and 148 to 48 and 144.
     */
    private fun updateChunkOffsets(
        moovBytes: ByteArray,
        layout: Mp4SampleLayout,
        newSampleSizes: List<Int>,
    ) {
        val stbl = findBoxInBytes(moovBytes, listOf("trak", "mdia", "minf", "stbl")) ?: return
        val co64 = findChildBoxInBytes(moovBytes, stbl, "co64")
        val box = co64 ?: findChildBoxInBytes(moovBytes, stbl, "stco") ?: return
        // Samples are written back to back after the mdat header, in sample order.
        val newOffsets = HashMap<Long, Long>()
        var position = layout.mdat.payloadOffset
        for (index in layout.sampleOffsets.indices) {
            // getOrPut keeps the first position when two samples share an old offset.
            newOffsets.getOrPut(layout.sampleOffsets[index]) { position }
            position += newSampleSizes[index].toLong()
        }
        // co64 is preferred over stco as in readMp4SampleLayout, so the table patched here is the
        // one the layout's offsets came from.
        val itemSize = if (co64 != null) 8 else 4
        // Version and flags take 4 bytes and the entry count 4 more, so entries start 8 bytes into
        // the payload and the count sits just before them.
        val start = box.payloadOffset.toInt() + 8
        val count = readInt(moovBytes, start - 4)
        for (index in 0 until count) {
            val itemOffset = start + index * itemSize
            val old = if (co64 != null) {
                readLong(moovBytes, itemOffset)
            } else {
                readInt(moovBytes, itemOffset).toLong() and 0xFFFF_FFFFL
            }
            val updated = newOffsets[old] ?: continue
            if (co64 != null) writeLong(moovBytes, itemOffset, updated) else writeInt(moovBytes, itemOffset, updated.toInt())
        }
    }

    /**
     * Parses a finished file's top-level boxes, loads moov into memory and derives absolute
     * per-sample offsets for the first track from stsz, stsc and the chunk offset table. Returns
     * null when mdat or moov is missing, moov exceeds Int range, a required table is missing or
     * malformed, the sample entry is neither AVC nor HEVC, or sizes and offsets cannot be paired
     * one to one.
     */
    private fun readMp4SampleLayout(file: File): Mp4SampleLayout? {
        RandomAccessFile(file, "r").use { raf ->
            val fileLength = raf.length()
            // The top-level scan stops at the first malformed box, so a damaged tail still yields
            // the boxes before it.
            val topBoxes = readBoxes(raf, 0L, fileLength)
            val mdat = topBoxes.firstOrNull { it.type == "mdat" } ?: return null
            val moov = topBoxes.firstOrNull { it.type == "moov" } ?: return null
            if (moov.size > Int.MAX_VALUE) return null

            val moovBytes = ByteArray(moov.size.toInt())
            raf.seek(moov.offset)
            raf.readFully(moovBytes)

            // Only the first trak in moov is inspected; the variable named trak actually holds
            // that track's stbl box.
            val trak = findBoxInBytes(moovBytes, listOf("trak", "mdia", "minf", "stbl")) ?: return null
            val stsd = findChildBoxInBytes(moovBytes, trak, "stsd") ?: return null
            val stsz = findChildBoxInBytes(moovBytes, trak, "stsz") ?: return null
            val stsc = findChildBoxInBytes(moovBytes, trak, "stsc") ?: return null
            val stco = findChildBoxInBytes(moovBytes, trak, "stco")
            val co64 = findChildBoxInBytes(moovBytes, trak, "co64")

            val mime = readMimeFromStsd(moovBytes, stsd) ?: return null
            val sampleSizes = readStsz(moovBytes, stsz) ?: return null
            val stscEntries = readStsc(moovBytes, stsc)
            val chunkOffsets = co64?.let { readChunkOffsets(moovBytes, it, longOffset = true) }
                ?: stco?.let { readChunkOffsets(moovBytes, it, longOffset = false) }
                ?: return null
            val sampleOffsets = buildSampleOffsets(
                sampleSizes = sampleSizes,
                stscEntries = stscEntries,
                chunkOffsets = chunkOffsets,
            ) ?: return null
            if (sampleSizes.size != sampleOffsets.size) return null

            return Mp4SampleLayout(
                mime = mime,
                mdat = mdat,
                moov = moov,
                stszOffsetInMoov = stsz.offset.toInt(),
                stszHeaderSize = stsz.headerSize.toInt(),
                sampleSizes = sampleSizes,
                sampleOffsets = sampleOffsets,
            )
        }
    }

    /**
     * Lists sibling boxes between start and end in file order. A size of 1 reads a 64-bit size
     * after the type, a size of 0 extends the box to end, and the scan stops silently at the first
     * box smaller than its header or running past end.
     */
    private fun readBoxes(
        raf: RandomAccessFile,
        start: Long,
        end: Long,
    ): List<Mp4Box> {
        val result = ArrayList<Mp4Box>()
        var offset = start
        while (offset + MP4_BOX_HEADER_SIZE <= end) {
            raf.seek(offset)
            var size = raf.readInt().toLong() and 0xFFFF_FFFFL
            val typeBytes = ByteArray(4)
            raf.readFully(typeBytes)
            val type = String(typeBytes, StandardCharsets.US_ASCII)
            var headerSize = MP4_BOX_HEADER_SIZE
            when (size) {
                1L -> {
                    // A large-size header needs 16 bytes; if they do not fit inside the range the
                    // scan ends.
                    if (offset + 16 > end) break
                    size = raf.readLong()
                    headerSize = 16L
                }
                0L -> size = end - offset
            }
            if (size < headerSize || offset + size > end) break
            result.add(Mp4Box(offset, size, headerSize, type))
            offset += size
        }
        return result
    }

    /**
     * Follows path one level at a time inside a moov byte array, taking the first child of each
     * type; the search starts at byte 8, which assumes moov itself has an 8-byte header.
     */
    private fun findBoxInBytes(
        data: ByteArray,
        path: List<String>,
    ): Mp4Box? {
        // 跳过 moov 自身的 box 头
        var start = MP4_BOX_HEADER_SIZE
        var end = data.size.toLong()
        var current: Mp4Box? = null
        for (type in path) {
            current = findChildBoxInBytes(data, start, end, type) ?: return null
            start = current.payloadOffset
            end = current.end
        }
        return current
    }

    private fun findChildBoxInBytes(
        data: ByteArray,
        parent: Mp4Box,
        type: String,
    ): Mp4Box? {
        return findChildBoxInBytes(data, parent.payloadOffset, parent.end, type)
    }

    /**
     * Same size rules as readBoxes, but over a byte array, and a malformed box makes the whole
     * search return null rather than stopping with partial results.
     */
    private fun findChildBoxInBytes(
        data: ByteArray,
        start: Long,
        end: Long,
        type: String,
    ): Mp4Box? {
        var offset = start
        while (offset + MP4_BOX_HEADER_SIZE <= end) {
            var size = readInt(data, offset.toInt()).toLong() and 0xFFFF_FFFFL
            val boxType = String(
                data,
                offset.toInt() + 4,
                4,
                StandardCharsets.US_ASCII
            )
            var headerSize = MP4_BOX_HEADER_SIZE
            when (size) {
                1L -> {
                    if (offset + 16 > end) return null
                    size = readLong(data, offset.toInt() + 8)
                    headerSize = 16L
                }
                0L -> size = end - offset
            }
            if (size < headerSize || offset + size > end) return null
            val box = Mp4Box(offset, size, headerSize, boxType)
            if (boxType == type) return box
            offset += size
        }
        return null
    }

    /**
     * Reads the four-letter type of the first sample entry: after 4 bytes of version and flags and
     * a 4-byte entry count, each entry begins with its size and then its type. avc1 and avc3 map
     * to AVC, hvc1 and hev1 to HEVC, and any other type makes the file unsupported.
     */
    private fun readMimeFromStsd(data: ByteArray, stsd: Mp4Box): String? {
        var offset = stsd.payloadOffset.toInt()
        if (offset + 8 > stsd.end) return null
        offset += 4
        val entryCount = readInt(data, offset)
        if (entryCount <= 0) return null
        offset += 4
        if (offset + 8 > stsd.end) return null
        val entryType = String(data, offset + 4, 4, StandardCharsets.US_ASCII)
        return when (entryType) {
            "avc1", "avc3" -> android.media.MediaFormat.MIMETYPE_VIDEO_AVC
            "hvc1", "hev1" -> android.media.MediaFormat.MIMETYPE_VIDEO_HEVC
            else -> null
        }
    }

    /**
     * A non-zero default size means every sample has that size and no table follows; otherwise
     * count 4-byte sizes are read. A count of 0 gives an empty list, which callers treat as
     * nothing to change.
     */
    private fun readStsz(data: ByteArray, stsz: Mp4Box): List<Int>? {
        var offset = stsz.payloadOffset.toInt()
        if (offset + 12 > stsz.end) return null
        offset += 4
        val defaultSize = readInt(data, offset)
        offset += 4
        val count = readInt(data, offset)
        offset += 4
        if (count <= 0) return emptyList()
        if (defaultSize > 0) return List(count) { defaultSize }
        if (offset + count * 4 > stsz.end) return null
        return List(count) { index -> readInt(data, offset + index * 4) }
    }

    /**
     * Each row is 12 bytes: first chunk, samples per chunk, sample description index. A truncated
     * or empty table gives an empty list, which buildSampleOffsets then rejects.
     */
    private fun readStsc(data: ByteArray, stsc: Mp4Box): List<StscEntry> {
        var offset = stsc.payloadOffset.toInt()
        if (offset + 8 > stsc.end) return emptyList()
        offset += 4
        val count = readInt(data, offset)
        offset += 4
        if (count <= 0 || offset + count * 12 > stsc.end) return emptyList()
        return List(count) { index ->
            val entryOffset = offset + index * 12
            StscEntry(
                firstChunk = readInt(data, entryOffset),
                samplesPerChunk = readInt(data, entryOffset + 4),
                sampleDescriptionIndex = readInt(data, entryOffset + 8),
            )
        }
    }

    /**
     * Returns null for an empty or truncated table; 32-bit entries are read as unsigned so offsets
     * up to 4 GiB stay positive.
     */
    private fun readChunkOffsets(
        data: ByteArray,
        box: Mp4Box,
        longOffset: Boolean,
    ): List<Long>? {
        var offset = box.payloadOffset.toInt()
        if (offset + 8 > box.end) return null
        offset += 4
        val count = readInt(data, offset)
        offset += 4
        val itemSize = if (longOffset) 8 else 4
        if (count <= 0 || offset + count * itemSize > box.end) return null
        return List(count) { index ->
            val itemOffset = offset + index * itemSize
            if (longOffset) readLong(data, itemOffset) else readInt(data, itemOffset).toLong() and 0xFFFF_FFFFL
        }
    }

    /**
     * Walks chunks in order, picks the stsc row in force for each 1-based chunk number, and places
     * that many samples back to back from the chunk start. Example: one row (1, 2, 1), chunk
     * offsets [100, 500] and sizes [10, 20, 30] give 100, 110, 500; the walk returns as soon as
     * every size has an offset. A row with a non-positive field, a non-positive sample size or too
     * few chunks gives null.
     */
    private fun buildSampleOffsets(
        sampleSizes: List<Int>,
        stscEntries: List<StscEntry>,
        chunkOffsets: List<Long>,
    ): List<Long>? {
        if (stscEntries.isEmpty() || chunkOffsets.isEmpty()) return null
        val sampleOffsets = ArrayList<Long>(sampleSizes.size)
        var sampleIndex = 0
        var stscIndex = 0
        for ((chunkIndex, chunkStart) in chunkOffsets.withIndex()) {
            val chunkNumber = chunkIndex + 1
            // stscIndex only moves forward, so rows must be sorted by firstChunk as the MP4 format
            // requires.
            while (stscIndex + 1 < stscEntries.size &&
                stscEntries[stscIndex + 1].firstChunk <= chunkNumber
            ) {
                stscIndex++
            }
            val scEntry = stscEntries[stscIndex]
            if (scEntry.firstChunk <= 0 ||
                scEntry.samplesPerChunk <= 0 ||
                scEntry.sampleDescriptionIndex <= 0
            ) {
                return null
            }
            var currentOffset = chunkStart
            repeat(scEntry.samplesPerChunk) {
                if (sampleIndex >= sampleSizes.size) return sampleOffsets
                val size = sampleSizes[sampleIndex]
                if (size <= 0) return null
                sampleOffsets.add(currentOffset)
                currentOffset += size.toLong()
                sampleIndex++
            }
        }
        return if (sampleOffsets.size == sampleSizes.size) sampleOffsets else null
    }

    /**
     * Sets the default size field to 0 so readers use the per-sample table, rewrites the count,
     * then overwrites each 4-byte entry; the box length itself is not changed.
     */
    private fun updateStszSampleSizes(
        moovBytes: ByteArray,
        stszOffsetInMoov: Int,
        stszHeaderSize: Int,
        sampleSizes: List<Int>,
    ) {
        val stszPayload = stszOffsetInMoov + stszHeaderSize
        writeInt(moovBytes, stszPayload + 4, 0)
        writeInt(moovBytes, stszPayload + 8, sampleSizes.size)
        sampleSizes.forEachIndexed { index, size ->
            writeInt(moovBytes, stszPayload + 12 + index * 4, size)
        }
    }

    /**
     * Allocates a new 256 KiB buffer per call; the per-sample loops pass one shared buffer to the
     * overload instead.
     */
    private fun copyRange(
        input: RandomAccessFile,
        output: FileOutputStream,
        offset: Long,
        length: Long,
    ) {
        copyRange(input, output, offset, length, ByteArray(DEFAULT_COPY_BUFFER_SIZE))
    }

    /**
     * Copies exactly length bytes from offset in pieces of at most buffer.size; readFully throws
     * if the source ends early, which aborts the whole rewrite. A zero or negative length copies
     * nothing and does not seek.
     */
    private fun copyRange(
        input: RandomAccessFile,
        output: FileOutputStream,
        offset: Long,
        length: Long,
        buffer: ByteArray,
    ) {
        if (length <= 0L) return
        input.seek(offset)
        var remaining = length
        while (remaining > 0L) {
            val read = minOf(remaining, buffer.size.toLong()).toInt()
            input.readFully(buffer, 0, read)
            output.write(buffer, 0, read)
            remaining -= read.toLong()
        }
    }

    /**
     * Accepts the range only when it splits exactly into NAL units each preceded by a 4-byte
     * big-endian length of at least 4, with at least one coded slice among them. Example: 20 bytes
     * of 00 00 00 10 followed by 16 bytes whose first byte has AVC type 5 pass; a length pointing
     * past the end, or a leftover shorter than a length field, fails.
     */
    private fun isLengthPrefixedNalPayload(
        data: ByteArray,
        offset: Int,
        size: Int,
        mime: String,
    ): Boolean {
        val end = offset + size
        var cursor = offset
        var nalCount = 0
        var hasSliceNal = false
        while (cursor + MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE <= end) {
            val nalLength = readInt(data, cursor)
            val nalOffset = cursor + MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE
            cursor = nalOffset + nalLength
            if (nalLength < MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE || cursor > end) return false
            nalCount++
            val nalType = data[nalOffset].toInt() and 0xFF
            // The byte right after the length is the NAL header; it always exists because lengths
            // below 4 were rejected just above.
            if (isVideoSliceNal(nalType, mime)) hasSliceNal = true
        }
        return cursor == end && nalCount > 0 && hasSliceNal
    }

    /**
     * HEVC keeps the NAL type in bits 1 to 6 of the first header byte and types 0 to 31 are VCL
     * units; for AVC, and for any other mime, the type is the low 5 bits and 1 to 5 are coded
     * slices.
     */
    private fun isVideoSliceNal(header: Int, mime: String): Boolean {
        if (mime == MediaFormat.MIMETYPE_VIDEO_HEVC) {
            val type = (header shr 1) and 0x3F
            return type in 0..31
        }
        val type = header and 0x1F
        return type in 1..5
    }

    /**
     * Big-endian, as every MP4 field and NAL length here is; the caller must make sure 4 bytes are
     * available.
     */
    private fun readInt(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xFF) shl 24) or
                ((data[offset + 1].toInt() and 0xFF) shl 16) or
                ((data[offset + 2].toInt() and 0xFF) shl 8) or
                (data[offset + 3].toInt() and 0xFF)
    }

    private fun readLong(data: ByteArray, offset: Int): Long {
        return ((data[offset].toLong() and 0xFF) shl 56) or
                ((data[offset + 1].toLong() and 0xFF) shl 48) or
                ((data[offset + 2].toLong() and 0xFF) shl 40) or
                ((data[offset + 3].toLong() and 0xFF) shl 32) or
                ((data[offset + 4].toLong() and 0xFF) shl 24) or
                ((data[offset + 5].toLong() and 0xFF) shl 16) or
                ((data[offset + 6].toLong() and 0xFF) shl 8) or
                (data[offset + 7].toLong() and 0xFF)
    }

    /**
     * Stores the low 32 bits big-endian, so a Long size passed through toInt keeps its unsigned
     * bit pattern.
     */
    private fun writeInt(data: ByteArray, offset: Int, value: Int) {
        data[offset] = (value ushr 24).toByte()
        data[offset + 1] = (value ushr 16).toByte()
        data[offset + 2] = (value ushr 8).toByte()
        data[offset + 3] = value.toByte()
    }

    private fun writeLong(data: ByteArray, offset: Int, value: Long) {
        data[offset] = (value ushr 56).toByte()
        data[offset + 1] = (value ushr 48).toByte()
        data[offset + 2] = (value ushr 40).toByte()
        data[offset + 3] = (value ushr 32).toByte()
        data[offset + 4] = (value ushr 24).toByte()
        data[offset + 5] = (value ushr 16).toByte()
        data[offset + 6] = (value ushr 8).toByte()
        data[offset + 7] = value.toByte()
    }

    /**
     * Builds the whole moov in memory first, since its sample offsets depend only on the ftyp
     * size, the chosen mdat header size and the sample sizes. Output is ftyp, mdat with samples
     * copied in list order, then moov, and the result counts only if isPlayableMp4 accepts it.
     * Returns false without writing when no sample description can be built from the header.
     */
    private fun writeRepairedMp4(
        sourceFile: File,
        targetFile: File,
        header: RepairHeader,
        samples: List<Mp4RepairSample>,
    ): Boolean {
        val sampleDescription = buildVideoSampleDescriptionBox(header) ?: run {
            Log.w(TAG, "Cannot build MP4 sample description for mime=${header.mime}")
            return false
        }
        val ftyp = buildFtypBox(header.mime)
        val mdatPayloadSize = samples.sumOf { it.size.toLong() }
        // Must agree with writeMdatHeader: both choose the 16-byte form exactly when 8 plus the
        // payload exceeds the 32-bit range, otherwise every chunk offset would be off by 8.
        val mdatHeaderSize = if (MP4_BOX_HEADER_SIZE + mdatPayloadSize > UINT32_MAX) 16L else MP4_BOX_HEADER_SIZE
        val firstSampleOffsets = LongArray(samples.size)
        // ftyp is always 32 bytes (8 header plus 24 payload), so with an 8-byte mdat header the
        // first sample starts at byte 40.
        var currentOffset = ftyp.size.toLong() + mdatHeaderSize
        var needs64BitChunkOffsets = false
        // One offset per sample because every chunk holds exactly one sample; a single offset past
        // the 32-bit range switches the whole table to co64.
        samples.forEachIndexed { index, sample ->
            firstSampleOffsets[index] = currentOffset
            if (currentOffset > UINT32_MAX) needs64BitChunkOffsets = true
            currentOffset += sample.size.toLong()
        }
        val durations = buildSampleDurations(samples, header.frameRate)
        val moov = buildMoovBox(
            header = header,
            samples = samples,
            sampleDurations = durations,
            sampleOffsets = firstSampleOffsets,
            needs64BitChunkOffsets = needs64BitChunkOffsets,
            sampleDescriptionBox = sampleDescription,
        )

        targetFile.parentFile?.mkdirs()
        RandomAccessFile(sourceFile, "r").use { input ->
            FileOutputStream(targetFile, false).use { output ->
                output.write(ftyp)
                writeMdatHeader(output, mdatPayloadSize)
                val buffer = ByteArray(DEFAULT_COPY_BUFFER_SIZE)
                samples.forEach { sample ->
                    copyRange(input, output, sample.sourceOffset, sample.size.toLong(), buffer)
                }
                output.write(moov)
                output.fd.sync()
            }
        }
        // A file that fails this check makes repair return false, and its finally block deletes
        // the temporary file.
        return isPlayableMp4(targetFile)
    }

    /**
     * Each sample lasts until the next sample's pts; a non-positive gap falls back to 1 000 000 /
     * frameRate (at least 1), or 40 000 µs when frameRate is not positive. The last sample repeats
     * the previous duration. Example: pts 0, 33 333, 66 666 at 30 fps give 33 333 for all three,
     * and a lone sample at 25 fps gets 40 000.
     */
    private fun buildSampleDurations(
        samples: List<Mp4RepairSample>,
        frameRate: Int,
    ): LongArray {
        val fallbackDuration = if (frameRate > 0) {
            (MP4_TIME_SCALE / frameRate).coerceAtLeast(1L)
        } else {
            DEFAULT_SAMPLE_DURATION_US
        }
        val durations = LongArray(samples.size)
        if (samples.isEmpty()) return durations
        for (index in 0 until samples.lastIndex) {
            val delta = samples[index + 1].ptsUs - samples[index].ptsUs
            durations[index] = if (delta > 0L) delta else fallbackDuration
        }
        durations[samples.lastIndex] = durations.take(samples.lastIndex).lastOrNull { it > 0L }
            ?: fallbackDuration
        return durations
    }

    /**
     * Run-length encodes consecutive equal durations into stts rows: [40 000, 40 000, 33 333]
     * becomes (2 × 40 000) and (1 × 33 333).
     */
    private fun buildTimeToSampleEntries(durations: LongArray): List<TimeToSampleEntry> {
        if (durations.isEmpty()) return emptyList()
        val entries = ArrayList<TimeToSampleEntry>()
        var currentDuration = durations[0]
        var currentCount = 0
        durations.forEach { duration ->
            if (duration == currentDuration) {
                currentCount++
            } else {
                entries.add(TimeToSampleEntry(currentCount, currentDuration))
                currentDuration = duration
                currentCount = 1
            }
        }
        entries.add(TimeToSampleEntry(currentCount, currentDuration))
        return entries
    }

    /**
     * Major brand isom with a fixed minor version and four compatible brands, the codec brand
     * chosen from the mime; its fixed 32-byte length is what writeRepairedMp4 counts on.
     */
    private fun buildFtypBox(mime: String): ByteArray {
        val codec = if (mime == MediaFormat.MIMETYPE_VIDEO_HEVC) "hvc1" else "avc1"
        return makeBox("ftyp", ByteArrayOutputStream().apply {
            writeAscii("isom")
            writeUInt32(0x200)
            writeAscii("isom")
            writeAscii("iso2")
            writeAscii(codec)
            writeAscii("mp41")
        }.toByteArray())
    }

    /**
     * The compact form stores header plus payload in 32 bits; the large form writes size 1, the
     * type, then a 64-bit total that includes the 16-byte header.
     */
    private fun writeMdatHeader(output: FileOutputStream, payloadSize: Long) {
        val header = ByteArrayOutputStream()
        val totalSize = MP4_BOX_HEADER_SIZE + payloadSize
        if (totalSize <= UINT32_MAX) {
            header.writeUInt32(totalSize)
            header.writeAscii("mdat")
        } else {
            header.writeUInt32(1L)
            header.writeAscii("mdat")
            header.writeUInt64(payloadSize + 16L)
        }
        output.write(header.toByteArray())
    }

    /**
     * Assembles a one-track moov: mvhd, then trak with tkhd and mdia, whose minf holds vmhd, dinf
     * and the stbl tables. samples must not be empty because the total duration is the last
     * sample's pts plus its duration; repair checks this before getting here.
     */
    private fun buildMoovBox(
        header: RepairHeader,
        samples: List<Mp4RepairSample>,
        sampleDurations: LongArray,
        sampleOffsets: LongArray,
        needs64BitChunkOffsets: Boolean,
        sampleDescriptionBox: ByteArray,
    ): ByteArray {
        // Example: last pts 66 666 plus duration 33 333 gives 99 999 µs, used for mvhd, tkhd and
        // mdhd alike.
        val durationUs = samples.last().ptsUs + sampleDurations.last()
        val stbl = makeBox(
            "stbl", concatBoxes(
                sampleDescriptionBox,
                buildSttsBox(sampleDurations),
                buildStssBox(samples),
                buildStscBox(),
                buildStszBox(samples),
                buildChunkOffsetBox(sampleOffsets, needs64BitChunkOffsets),
            )
        )
        val minf = makeBox("minf", concatBoxes(buildVmhdBox(), buildDinfBox(), stbl))
        val mdia = makeBox("mdia", concatBoxes(buildMdhdBox(durationUs), buildHdlrBox(), minf))
        val trak = makeBox("trak", concatBoxes(buildTkhdBox(header, durationUs), mdia))
        return makeBox("moov", concatBoxes(buildMvhdBox(durationUs), trak))
    }

    /**
     * Version 1 uses 64-bit creation, modification and duration fields; times are left at 0, rate
     * and volume are 1.0 in fixed point, and the next track ID is 2 because the only track uses ID
     * 1.
     */
    private fun buildMvhdBox(durationUs: Long): ByteArray {
        return makeFullBox("mvhd", 1, 0, ByteArrayOutputStream().apply {
            writeUInt64(0L)
            writeUInt64(0L)
            writeUInt32(MP4_TIME_SCALE)
            writeUInt64(durationUs.coerceAtLeast(1L))
            writeUInt32(0x00010000)
            writeUInt16(0x0100)
            writeZeroBytes(10)
            writeUnityMatrix()
            writeZeroBytes(24)
            writeUInt32(2L)
        }.toByteArray())
    }

    /**
     * Version 1 with flags 7 marks the track enabled, in movie and in preview; width and height
     * are 16.16 fixed point, so 1920 is written as 1920 shl 16.
     */
    private fun buildTkhdBox(header: RepairHeader, durationUs: Long): ByteArray {
        return makeFullBox("tkhd", 1, 7, ByteArrayOutputStream().apply {
            writeUInt64(0L)
            writeUInt64(0L)
            writeUInt32(1L)
            writeUInt32(0L)
            writeUInt64(durationUs.coerceAtLeast(1L))
            writeZeroBytes(8)
            writeUInt16(0)
            writeUInt16(0)
            writeUInt16(0)
            writeUInt16(0)
            writeUnityMatrix()
            writeUInt32(header.width.toLong() shl 16)
            writeUInt32(header.height.toLong() shl 16)
        }.toByteArray())
    }

    /**
     * Uses the same microsecond timescale and duration as mvhd, followed by the language constant
     * and a zero pre-defined field.
     */
    private fun buildMdhdBox(durationUs: Long): ByteArray {
        return makeFullBox("mdhd", 1, 0, ByteArrayOutputStream().apply {
            writeUInt64(0L)
            writeUInt64(0L)
            writeUInt32(MP4_TIME_SCALE)
            writeUInt64(durationUs.coerceAtLeast(1L))
            writeUInt16(MP4_LANGUAGE_UND)
            writeUInt16(0)
        }.toByteArray())
    }

    /**
     * Declares a 'vide' handler with a null-terminated name.
     */
    private fun buildHdlrBox(): ByteArray {
        return makeFullBox("hdlr", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(0L)
            writeAscii("vide")
            writeZeroBytes(12)
            write("VideoHandler\u0000".toByteArray(StandardCharsets.US_ASCII))
        }.toByteArray())
    }

    /**
     * Flags 1 as vmhd requires, graphics mode 0 and a zero colour.
     */
    private fun buildVmhdBox(): ByteArray {
        return makeFullBox("vmhd", 0, 1, ByteArrayOutputStream().apply {
            writeUInt16(0)
            writeZeroBytes(6)
        }.toByteArray())
    }

    /**
     * One 'url ' entry with flags 1, meaning the media data is in this same file, so no location
     * string follows.
     */
    private fun buildDinfBox(): ByteArray {
        val dref = makeFullBox("dref", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(1L)
            write(makeFullBox("url ", 0, 1, ByteArray(0)))
        }.toByteArray())
        return makeBox("dinf", dref)
    }

    /**
     * Picks hvc1 with hvcC for HEVC and avc1 with avcC for every other mime, then wraps the single
     * entry in an stsd with entry count 1. Null comes back when the decoder configuration cannot
     * be built or width or height is not positive, and repair then gives up.
     */
    private fun buildVideoSampleDescriptionBox(header: RepairHeader): ByteArray? {
        val entry = if (header.mime == MediaFormat.MIMETYPE_VIDEO_HEVC) {
            buildVisualSampleEntry(
                type = "hvc1",
                width = header.width,
                height = header.height,
                compressorName = "Acme HEVC",
                configBoxType = "hvcC",
                config = buildHevcDecoderConfig(header.csd),
            )
        } else {
            buildVisualSampleEntry(
                type = "avc1",
                width = header.width,
                height = header.height,
                compressorName = "Acme AVC",
                configBoxType = "avcC",
                config = buildAvcDecoderConfig(header.csd),
            )
        } ?: return null

        return makeFullBox("stsd", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(1L)
            write(entry)
        }.toByteArray())
    }

    /**
     * Lays out the fixed visual sample entry fields: reserved bytes, data reference index 1 (the
     * single dinf entry), width and height, horizontal and vertical resolution, frame count 1, a
     * 32-byte compressor name, depth and a -1 pre-defined value, followed by the configuration
     * box.
     */
    private fun buildVisualSampleEntry(
        type: String,
        width: Int,
        height: Int,
        compressorName: String,
        configBoxType: String,
        config: ByteArray?,
    ): ByteArray? {
        if (config == null || width <= 0 || height <= 0) return null
        val data = ByteArrayOutputStream().apply {
            writeZeroBytes(6)
            writeUInt16(1)
            writeUInt16(0)
            writeUInt16(0)
            writeUInt32(0L)
            writeUInt32(0L)
            writeUInt32(0L)
            writeUInt16(width)
            writeUInt16(height)
            writeUInt32(0x00480000)
            writeUInt32(0x00480000)
            writeUInt32(0L)
            writeUInt16(1)
            writeCompressorName(compressorName)
            writeUInt16(0x0018)
            writeUInt16(0xFFFF)
            write(makeBox(configBoxType, config))
        }.toByteArray()
        return makeBox(type, data)
    }

    /**
     * Each duration is clamped to at least 1 and at most the 32-bit maximum before it is written.
     */
    private fun buildSttsBox(sampleDurations: LongArray): ByteArray {
        val entries = buildTimeToSampleEntries(sampleDurations)
        return makeFullBox("stts", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(entries.size.toLong())
            entries.forEach { entry ->
                writeUInt32(entry.count.toLong())
                writeUInt32(entry.durationUs.coerceAtLeast(1L).coerceAtMost(UINT32_MAX))
            }
        }.toByteArray())
    }

    /**
     * Sample numbers are 1-based; with no key frames an empty array is returned and concatBoxes
     * leaves stss out. collectRepairSamples only starts at a key frame, so a repair always writes
     * at least one entry.
     */
    private fun buildStssBox(samples: List<Mp4RepairSample>): ByteArray {
        val syncNumbers = samples.mapIndexedNotNull { index, sample ->
            if (sample.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0) index + 1 else null
        }
        if (syncNumbers.isEmpty()) return ByteArray(0)
        return makeFullBox("stss", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(syncNumbers.size.toLong())
            syncNumbers.forEach { writeUInt32(it.toLong()) }
        }.toByteArray())
    }

    /**
     * A single row saying every chunk from chunk 1 on holds one sample of description 1, which is
     * why the chunk offset table has one entry per sample.
     */
    private fun buildStscBox(): ByteArray {
        return makeFullBox("stsc", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(1L)
            writeUInt32(1L)
            writeUInt32(1L)
            writeUInt32(1L)
        }.toByteArray())
    }

    /**
     * Default size 0 followed by one 4-byte size per sample, in the same order the samples are
     * written into mdat.
     */
    private fun buildStszBox(samples: List<Mp4RepairSample>): ByteArray {
        return makeFullBox("stsz", 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(0L)
            writeUInt32(samples.size.toLong())
            samples.forEach { writeUInt32(it.size.toLong()) }
        }.toByteArray())
    }

    private fun buildChunkOffsetBox(sampleOffsets: LongArray, needs64BitChunkOffsets: Boolean): ByteArray {
        val type = if (needs64BitChunkOffsets) "co64" else "stco"
        return makeFullBox(type, 0, 0, ByteArrayOutputStream().apply {
            writeUInt32(sampleOffsets.size.toLong())
            sampleOffsets.forEach { offset ->
                if (needs64BitChunkOffsets) {
                    writeUInt64(offset)
                } else {
                    writeUInt32(offset)
                }
            }
        }.toByteArray())
    }

    /**
     * A csd-0 that already looks like an avcC record is used as it is. Otherwise SPS (type 7) and
     * PPS (type 8) units are gathered from all csd entries and an avcC is built with profile,
     * compatibility and level copied from bytes 1 to 3 of the first SPS. Null when there is no
     * SPS, no PPS, or the first SPS is shorter than 4 bytes.
     */
    private fun buildAvcDecoderConfig(csd: Map<String, ByteArray>): ByteArray? {
        csd["csd-0"]?.takeIf { isAvcDecoderConfigRecord(it) }?.let { return it }
        val nalUnits = collectCsdNalUnits(csd)
        val sps = nalUnits.filter { it.isNotEmpty() && (it[0].toInt() and 0x1F) == 7 }
        val pps = nalUnits.filter { it.isNotEmpty() && (it[0].toInt() and 0x1F) == 8 }
        val firstSps = sps.firstOrNull() ?: return null
        if (pps.isEmpty() || firstSps.size < 4) return null
        return ByteArrayOutputStream().apply {
            writeUInt8(1)
            writeUInt8(firstSps[1].toInt() and 0xFF)
            writeUInt8(firstSps[2].toInt() and 0xFF)
            writeUInt8(firstSps[3].toInt() and 0xFF)
            // 0xFF sets the reserved bits and a length-size-minus-one of 3, matching the 4-byte
            // NAL lengths the samples use.
            writeUInt8(0xFF)
            // At most 31 SPS fit the 5-bit count and at most 255 PPS the 8-bit count; extra units
            // are dropped.
            writeUInt8(0xE0 or minOf(sps.size, 31))
            sps.take(31).forEach { nalUnit ->
                writeUInt16(nalUnit.size)
                write(nalUnit)
            }
            writeUInt8(minOf(pps.size, 255))
            pps.take(255).forEach { nalUnit ->
                writeUInt16(nalUnit.size)
                write(nalUnit)
            }
        }.toByteArray()
    }

    /**
     * A csd-0 that already looks like an hvcC record is used as it is. Otherwise VPS, SPS and PPS
     * units (types 32, 33, 34) are collected in that order and an hvcC is written whose profile,
     * flag and level bytes are copied from fixed byte positions of the first SPS, with 0 or a
     * default where the SPS is too short. Null when no SPS or no PPS is found.
     */
    private fun buildHevcDecoderConfig(csd: Map<String, ByteArray>): ByteArray? {
        csd["csd-0"]?.takeIf { isHevcDecoderConfigRecord(it) }?.let { return it }
        val nalUnits = collectCsdNalUnits(csd)
        val arrays = linkedMapOf<Int, List<ByteArray>>()
        listOf(32, 33, 34).forEach { nalType ->
            val units = nalUnits.filter { it.size >= 2 && ((it[0].toInt() and 0x7E) shr 1) == nalType }
            if (units.isNotEmpty()) arrays[nalType] = units
        }
        val sps = arrays[33]?.firstOrNull() ?: return null
        val pps = arrays[34]?.takeIf { it.isNotEmpty() } ?: return null
        val profileSpace = if (sps.size > 3) sps[3].toInt() and 0xFF else 1
        val progressiveSourceFlag = if (sps.size > 7) {
            ((sps[4].toLong() and 0xFF) shl 24) or
                    ((sps[5].toLong() and 0xFF) shl 16) or
                    ((sps[6].toLong() and 0xFF) shl 8) or
                    (sps[7].toLong() and 0xFF)
        } else 0L
        val level = if (sps.size > 14) sps[14].toInt() and 0xFF else 0
        val numTemporalLayers = if (sps.size > 2) (((sps[2].toInt() and 0x0E) shr 1) + 1).coerceIn(1, 7) else 1
        val temporalIdNestingFlag = if (sps.size > 2) sps[2].toInt() and 0x01 else 1
        val config = ByteArrayOutputStream().apply {
            writeUInt8(1)
            writeUInt8(profileSpace)
            writeUInt32(progressiveSourceFlag)
            for (index in 8..13) {
                writeUInt8(if (sps.size > index) sps[index].toInt() and 0xFF else 0)
            }
            writeUInt8(level)
            writeUInt16(0xF000)
            writeUInt8(0xFC)
            writeUInt8(0xFD)
            writeUInt8(0xF8)
            writeUInt8(0xF8)
            writeUInt16(0)
            // The low 2 bits set to 3 declare 4-byte NAL lengths; the other bits carry the
            // temporal layer count and nesting flag taken from byte 2 of the SPS unit.
            writeUInt8((numTemporalLayers shl 3) or (temporalIdNestingFlag shl 2) or 3)
            writeUInt8(arrays.size)
            // The high bit marks each array as complete; arrays come out in VPS, SPS, PPS order
            // because linkedMapOf keeps insertion order.
            arrays.forEach { (nalType, units) ->
                writeUInt8(0x80 or nalType)
                writeUInt16(units.size)
                units.forEach { setUnit ->
                    writeUInt16(setUnit.size)
                    write(setUnit)
                }
            }
        }.toByteArray()
        return config
    }

    /**
     * Sorting by key puts csd-0 before csd-1 and csd-2, so parameter sets keep their stored order.
     */
    private fun collectCsdNalUnits(csd: Map<String, ByteArray>): List<ByteArray> {
        val units = ArrayList<ByteArray>()
        csd.entries
            .sortedBy { it.key }
            .forEach { entry -> units += extractNalUnits(entry.value) }
        return units
    }

    /**
     * Annex-B start codes take priority; failing that the bytes are tried as 4-byte
     * length-prefixed units, and if they do not split exactly the whole array is returned as one
     * unit.
     */
    private fun extractNalUnits(bytes: ByteArray): List<ByteArray> {
        if (bytes.isEmpty()) return emptyList()
        if (bytes.containsAnnexBStartCode()) return splitAnnexBNalUnits(bytes)
        val lengthPrefixed = extractLengthPrefixedNalUnits(bytes)
        if (lengthPrefixed.isNotEmpty()) return lengthPrefixed
        return listOf(bytes.copyOf())
    }

    /**
     * Each unit runs from just after its start code to the next start code with trailing zero
     * bytes trimmed, so the leading zero of a following 4-byte start code is not kept; empty units
     * are dropped.
     */
    private fun splitAnnexBNalUnits(bytes: ByteArray): List<ByteArray> {
        val units = ArrayList<ByteArray>()
        var startCode = bytes.findAnnexBStartCode(0)
        while (startCode >= 0) {
            val nalStart = startCode + annexBStartCodeLength(bytes, startCode)
            val nextStartCode = bytes.findAnnexBStartCode(nalStart)
            var nalEnd = if (nextStartCode >= 0) nextStartCode else bytes.size
            while (nalEnd > nalStart && bytes[nalEnd - 1].toInt() == 0) nalEnd--
            if (nalEnd > nalStart) units.add(bytes.copyOfRange(nalStart, nalEnd))
            startCode = nextStartCode
        }
        return units
    }

    /**
     * Any zero, negative or overrunning length, or bytes left over at the end, makes the result
     * empty so extractNalUnits falls back to the next reading.
     */
    private fun extractLengthPrefixedNalUnits(bytes: ByteArray): List<ByteArray> {
        val units = ArrayList<ByteArray>()
        var offset = 0
        while (offset + 4 <= bytes.size) {
            val length = readInt(bytes, offset)
            offset += 4
            if (length <= 0 || offset + length > bytes.size) return emptyList()
            units.add(bytes.copyOfRange(offset, offset + length))
            offset += length
        }
        return if (offset == bytes.size) units else emptyList()
    }

    private fun ByteArray.containsAnnexBStartCode(): Boolean {
        return findAnnexBStartCode(0) >= 0
    }

    /**
     * Returns the index of the first 00 00 01 or 00 00 00 01 at or after fromIndex, or -1. A
     * 4-byte code at i is reported at i rather than at i + 1, where its 3-byte tail also matches,
     * because i is tested first.
     */
    private fun ByteArray.findAnnexBStartCode(fromIndex: Int): Int {
        var i = fromIndex.coerceAtLeast(0)
        while (i + 3 <= size) {
            val isThreeByteStart = this[i].toInt() == 0 && this[i + 1].toInt() == 0 && this[i + 2].toInt() == 1
            val isFourByteStart = i + 4 <= size &&
                    this[i].toInt() == 0 &&
                    this[i + 1].toInt() == 0 &&
                    this[i + 2].toInt() == 0 &&
                    this[i + 3].toInt() == 1
            if (isThreeByteStart || isFourByteStart) return i
            i++
        }
        return -1
    }

    /**
     * Only called at an index findAnnexBStartCode returned, so a third byte other than 1 means the
     * 4-byte form.
     */
    private fun annexBStartCodeLength(bytes: ByteArray, offset: Int): Int {
        return if (offset + 2 < bytes.size && bytes[offset + 2].toInt() == 1) 3 else 4
    }

    /**
     * A shape check only: at least 7 bytes, version byte 1 and no start code anywhere; Annex-B
     * data beginning with a start code fails because its first byte is 0.
     */
    private fun isAvcDecoderConfigRecord(bytes: ByteArray): Boolean {
        return bytes.size >= 7 &&
                bytes[0].toInt() == 1 &&
                !bytes.containsAnnexBStartCode()
    }

    private fun isHevcDecoderConfigRecord(bytes: ByteArray): Boolean {
        return bytes.size >= 23 &&
                bytes[0].toInt() == 1 &&
                !bytes.containsAnnexBStartCode()
    }

    /**
     * Always writes the 8-byte header with a 32-bit size, so every box built here must stay under
     * 4 GiB; only mdat has its own header writer with a 64-bit form.
     */
    private fun makeBox(type: String, payload: ByteArray): ByteArray {
        return ByteArrayOutputStream().also { output ->
            output.writeUInt32((MP4_BOX_HEADER_SIZE + payload.size).toLong())
            output.writeAscii(type)
            output.write(payload)
        }.toByteArray()
    }

    /**
     * Prepends the one-byte version and 24-bit flags to the payload before boxing it.
     */
    private fun makeFullBox(type: String, version: Int, flags: Int, payload: ByteArray): ByteArray {
        return makeBox(type, ByteArrayOutputStream().apply {
            writeUInt8(version)
            writeUInt24(flags)
            write(payload)
        }.toByteArray())
    }

    /**
     * Skips empty arrays so a builder can return ByteArray(0) to mean the box is absent.
     */
    private fun concatBoxes(vararg boxes: ByteArray): ByteArray {
        return ByteArrayOutputStream().also { output ->
            boxes.forEach { if (it.isNotEmpty()) output.write(it) }
        }.toByteArray()
    }

    private fun ByteArrayOutputStream.writeAscii(value: String) {
        write(value.toByteArray(StandardCharsets.US_ASCII))
    }

    private fun ByteArrayOutputStream.writeUInt8(value: Int) {
        write(value and 0xFF)
    }

    private fun ByteArrayOutputStream.writeUInt16(value: Int) {
        write((value ushr 8) and 0xFF)
        write(value and 0xFF)
    }

    private fun ByteArrayOutputStream.writeUInt24(value: Int) {
        write((value ushr 16) and 0xFF)
        write((value ushr 8) and 0xFF)
        write(value and 0xFF)
    }

    /**
     * Writes the low 32 bits big-endian; values beyond that range are truncated, not rejected.
     */
    private fun ByteArrayOutputStream.writeUInt32(value: Long) {
        write(((value ushr 24) and 0xFF).toInt())
        write(((value ushr 16) and 0xFF).toInt())
        write(((value ushr 8) and 0xFF).toInt())
        write((value and 0xFF).toInt())
    }

    /**
     * Masks the Int to its unsigned value first, so negative Int bit patterns still produce all
     * four bytes unchanged.
     */
    private fun ByteArrayOutputStream.writeUInt32(value: Int) {
        writeUInt32(value.toLong() and 0xFFFF_FFFFL)
    }

    private fun ByteArrayOutputStream.writeUInt64(value: Long) {
        writeUInt8(((value ushr 56) and 0xFF).toInt())
        writeUInt8(((value ushr 48) and 0xFF).toInt())
        writeUInt8(((value ushr 40) and 0xFF).toInt())
        writeUInt8(((value ushr 32) and 0xFF).toInt())
        writeUInt8(((value ushr 24) and 0xFF).toInt())
        writeUInt8(((value ushr 16) and 0xFF).toInt())
        writeUInt8(((value ushr 8) and 0xFF).toInt())
        writeUInt8((value and 0xFF).toInt())
    }

    private fun ByteArrayOutputStream.writeZeroBytes(count: Int) {
        if (count > 0) write(ByteArray(count))
    }

    /**
     * The identity transform: 16.16 fixed-point 1.0 in the first two diagonal entries and 2.30
     * fixed-point 1.0 in the last.
     */
    private fun ByteArrayOutputStream.writeUnityMatrix() {
        writeUInt32(0x00010000L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0x00010000L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0x40000000L)
    }

    /**
     * Produces the 32-byte compressor name field: a length byte, up to 31 ASCII bytes, then zero
     * padding.
     */
    private fun ByteArrayOutputStream.writeCompressorName(value: String) {
        val bytes = value.toByteArray(StandardCharsets.US_ASCII)
        val length = minOf(bytes.size, 31)
        writeUInt8(length)
        write(bytes, 0, length)
        writeZeroBytes(31 - length)
    }

    /**
     * Works on a duplicate so the format's buffer keeps its position and limit; copies the bytes
     * between position and limit.
     */
    private fun copyBytes(buffer: ByteBuffer): ByteArray {
        val duplicate = buffer.duplicate()
        return ByteArray(duplicate.remaining()).also { duplicate.get(it) }
    }

    /**
     * Combines the plain header values with csd entries decoded from Base64; csd lines that fail
     * to decode are skipped. Returns null when the magic line is missing or mime, width or height
     * is absent, or width or height is not an integer; frameRate and bitRate default to 0.
     */
    private fun readHeader(indexFile: File): RepairHeader? {
        val values = readHeaderValues(indexFile) ?: return null
        val csd = LinkedHashMap<String, ByteArray>()
        indexFile.bufferedReader(StandardCharsets.UTF_8).useLines { lines ->
            lines.forEach { line ->
                if (line == MAGIC) return@forEach
                // return@useLines stops reading at the samples marker, so sample lines are never
                // scanned here.
                if (line == "samples" || line.startsWith("sample=")) return@useLines
                val key = line.substringBefore('=', "")
                val value = line.substringAfter('=', "")
                if (key.isBlank() || !key.startsWith("csd-")) return@forEach
                runCatching { Base64.decode(value, Base64.NO_WRAP) }
                    .getOrNull()
                    ?.let { csd[key] = it }
            }
        }
        val mime = values["mime"] ?: return null
        val width = values["width"]?.toIntOrNull() ?: return null
        val height = values["height"]?.toIntOrNull() ?: return null
        return RepairHeader(
            mime = mime,
            width = width,
            height = height,
            frameRate = values["frameRate"]?.toIntOrNull() ?: 0,
            bitRate = values["bitRate"]?.toIntOrNull() ?: 0,
            csd = csd,
        )
    }

    /**
     * Collects key=value lines up to the samples marker, leaving out csd keys; a later duplicate
     * key overwrites an earlier one. The magic line may appear anywhere before the marker, but
     * without it the result is null.
     */
    private fun readHeaderValues(indexFile: File): Map<String, String>? {
        var sawMagic = false
        val values = LinkedHashMap<String, String>()
        indexFile.bufferedReader(StandardCharsets.UTF_8).useLines { lines ->
            lines.forEach { line ->
                if (line == MAGIC) {
                    sawMagic = true
                    return@forEach
                }
                if (line == "samples" || line.startsWith("sample=")) return@useLines
                val key = line.substringBefore('=', "")
                val value = line.substringAfter('=', "")
                if (key.isNotBlank() && !key.startsWith("csd-")) {
                    values[key] = value
                }
            }
        }
        return if (sawMagic) values else null
    }

    /**
     * Accepts only 'sample=pts,size,flags' with exactly three fields, an integer pts and a
     * positive size; an unparsable flags field reads as 0, meaning not a key frame. A malformed
     * line gives null and is skipped by the caller without moving the read offset.
     */
    private fun parseSampleLine(line: String): SampleEntry? {
        if (!line.startsWith("sample=")) return null
        val parts = line.substringAfter("sample=").split(',')
        if (parts.size != 3) return null
        val ptsUs = parts[0].toLongOrNull() ?: return null
        val size = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return null
        val flags = parts[2].toIntOrNull() ?: 0
        return SampleEntry(ptsUs, size, flags)
    }

    /**
     * Replays the index against the partial file: each sample line describes the bytes right after
     * those of all earlier lines, starting at the mdat payload. Samples before the first usable
     * key frame and samples that are not valid length-prefixed NAL data are skipped but still
     * advance the read offset by their recorded size; the first sample that would run past the end
     * of the file ends the walk.
     */
    private fun collectRepairSamples(
        sourceFile: File,
        indexFile: File,
        mdatOffset: Long,
        mime: String,
    ): Mp4RepairSampleCollection {
        val samples = ArrayList<Mp4RepairSample>()
        var reusableSampleBuffer = ByteArray(0)
        var readOffset = mdatOffset
        // Long.MIN_VALUE means no sample has been accepted yet; the first accepted sample is
        // therefore always a key frame.
        var firstPtsUs = Long.MIN_VALUE
        var lastPtsUs = -1L
        var skippedLeading = 0
        var skippedTail = false
        var skippedInvalid = 0
        var strippedOuterLengthPrefix = 0
        // mdatEnd is the file length; the mdat box's own size field is not consulted for this
        // bound.
        RandomAccessFile(sourceFile, "r").use { input ->
            val mdatEnd = input.length()
            indexFile.bufferedReader(StandardCharsets.UTF_8).useLines { lines ->
                lines.forEach { line ->
                    if (skippedTail) return@forEach
                    val item = parseSampleLine(line) ?: return@forEach
                    // Once one sample would overrun the file, skippedTail stays true and every
                    // later line is ignored, so offsets after a short final write are never used.
                    if (item.size > mdatEnd - readOffset) {
                        skippedTail = true
                        return@forEach
                    }

                    val isKey = item.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                    // Before the first key frame nothing can be decoded, so those samples are
                    // dropped while their bytes still count toward readOffset.
                    if (firstPtsUs == Long.MIN_VALUE && !isKey) {
                        readOffset += item.size.toLong()
                        skippedLeading++
                        return@forEach
                    }

                    // The buffer only grows, to the largest sample seen so far, instead of being
                    // reallocated for each sample.
                    if (reusableSampleBuffer.size < item.size) {
                        reusableSampleBuffer = ByteArray(item.size)
                    }
                    input.seek(readOffset)
                    input.readFully(reusableSampleBuffer, 0, item.size)
                    val payload = normalizeSamplePayload(
                        data = reusableSampleBuffer,
                        size = item.size,
                        mime = mime
                    ) ?: run {
                        readOffset += item.size.toLong()
                        skippedInvalid++
                        return@forEach
                    }

                    if (firstPtsUs == Long.MIN_VALUE) firstPtsUs = item.ptsUs
                    // Times are rebased so the first kept sample is 0 and made strictly
                    // increasing: pts 5 000 000, 5 040 000, 5 040 000 become 0, 40 000, 40 001.
                    val mp4PtsUs = (item.ptsUs - firstPtsUs).coerceAtLeast(0L)
                        .let { pts -> if (pts <= lastPtsUs) lastPtsUs + 1L else pts }
                    if (payload.strippedOuterLengthPrefix) strippedOuterLengthPrefix++
                    samples.add(
                        Mp4RepairSample(
                            sourceOffset = readOffset + payload.offset,
                            size = payload.size,
                            ptsUs = mp4PtsUs,
                            flags = item.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME,
                        )
                    )
                    lastPtsUs = mp4PtsUs
                    // Advances by the recorded size, not payload.size, because a stripped prefix
                    // still occupies bytes in the source.
                    readOffset += item.size.toLong()
                }
            }
        }
        return Mp4RepairSampleCollection(
            samples = samples,
            skippedLeading = skippedLeading,
            skippedTail = skippedTail,
            skippedInvalid = skippedInvalid,
            strippedOuterLengthPrefix = strippedOuterLengthPrefix,
        )
    }

    /**
     * Tries the wrapped reading first: if the first 4 bytes equal size − 4 and the rest parses as
     * NAL units with a slice, the payload starts 4 bytes later. Otherwise the whole sample must
     * parse as NAL units. A single-NAL sample whose own length equals size − 4 is taken as wrapped
     * only if its body also parses that way. Null means neither reading works, or the sample has 4
     * bytes or fewer.
     */
    private fun normalizeSamplePayload(
        data: ByteArray,
        size: Int,
        mime: String,
    ): RepairedSamplePayload? {
        if (size <= MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE) return null
        val prefixValue = readInt(data, 0).toLong()
        val bodySize = size - MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE
        if (prefixValue == bodySize.toLong() &&
            isLengthPrefixedNalPayload(
                data = data,
                offset = MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE,
                size = bodySize,
                mime = mime
            )
        ) {
            return RepairedSamplePayload(
                offset = MIN_SAFE_LENGTH_PREFIXED_NAL_SIZE,
                size = bodySize,
                strippedOuterLengthPrefix = true,
            )
        }
        if (isLengthPrefixedNalPayload(
                data = data,
                offset = 0,
                size = size,
                mime = mime
            )
        ) {
            return RepairedSamplePayload(
                offset = 0,
                size = size,
                strippedOuterLengthPrefix = false,
            )
        }
        return null
    }

    /**
     * Walks the partial file's top-level boxes until it reaches mdat and returns where its payload
     * begins, 8 or 16 bytes after the box start. An mdat whose size is too small or runs past the
     * file is logged but still accepted, since only its start is needed; an invalid size on any
     * earlier box stops the walk with null.
     */
    private fun findMdatPayloadOffset(file: File): Long? {
        RandomAccessFile(file, "r").use { input ->
            val fileLength = input.length()
            var offset = 0L
            while (offset + MP4_BOX_HEADER_SIZE <= fileLength) {
                input.seek(offset)
                var size = input.readInt().toLong() and 0xFFFF_FFFFL
                val typeBytes = ByteArray(4)
                input.readFully(typeBytes)
                val type = String(typeBytes, StandardCharsets.US_ASCII)
                var payloadOffset = offset + MP4_BOX_HEADER_SIZE
                if (size == 1L) {
                    if (offset + 16 > fileLength) return null
                    size = input.readLong()
                    payloadOffset = offset + 16L
                } else if (size == 0L) {
                    size = fileLength - offset
                }
                if (type == "mdat") {
                    if (payloadOffset > fileLength) return null
                    if (size < payloadOffset - offset || size > fileLength - offset) {
                        Log.w(
                            TAG,
                            "MP4 mdat size invalid, use payload offset for repair: " +
                                    "file=${file.absolutePath}, offset=$offset, boxSize=$size, length=$fileLength"
                        )
                    }
                    return payloadOffset
                }
                if (size < payloadOffset - offset || size > fileLength - offset) return null
                offset += size
            }
            return null
        }
    }

    /**
     * Deletes the target, then renames source onto it; when the rename fails, source is copied
     * over the target and deleted instead. Returns false if source is missing or an existing
     * target cannot be deleted.
     */
    private fun replaceFile(source: File, target: File): Boolean {
        if (!source.exists()) return false
        target.parentFile?.mkdirs()
        if (target.exists() && !target.delete()) return false
        if (source.renameTo(target)) return true
        return runCatching {
            source.copyTo(target, overwrite = true)
            source.delete()
            true
        }.getOrDefault(false)
    }

    /**
     * One parsed index line; size is always positive and pts is the raw value recorded by the
     * writer.
     */
    private data class SampleEntry(
        val ptsUs: Long,
        val size: Int,
        val flags: Int,
    )

    /**
     * A sample to write into the rebuilt file: sourceOffset is absolute in the partial file and
     * already past any stripped prefix, ptsUs is rebased and strictly increasing, and flags keep
     * only the key-frame bit.
     */
    private data class Mp4RepairSample(
        val sourceOffset: Long,
        val size: Int,
        val ptsUs: Long,
        val flags: Int,
    )

    /**
     * One stts row: count consecutive samples that share the same duration in microseconds.
     */
    private data class TimeToSampleEntry(
        val count: Int,
        val durationUs: Long,
    )

    /**
     * Video format recovered from the index header; csd keeps the decoded bytes by key in whatever
     * form they were stored, Annex-B, length-prefixed or a configuration record.
     */
    private data class RepairHeader(
        val mime: String,
        val width: Int,
        val height: Int,
        val frameRate: Int,
        val bitRate: Int,
        val csd: Map<String, ByteArray>,
    ) {
        /**
         * Rebuilds a MediaFormat, setting frame rate and bit rate only when positive; the csd
         * arrays are wrapped by ByteBuffer.wrap rather than copied.
         */
        fun toMediaFormat(): MediaFormat {
            return MediaFormat.createVideoFormat(mime, width, height).apply {
                if (frameRate > 0) setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                if (bitRate > 0) setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                csd.forEach { (key, value) -> setByteBuffer(key, ByteBuffer.wrap(value)) }
            }
        }
    }
}
