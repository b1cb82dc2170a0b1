/*
 * Rebuilds and patches MP4 video recordings. While a recording runs, IndexWriter writes a text
 * index beside the output: a magic line, key=value header lines with Base64 codec config, a
 * "samples" marker, then one "sample=pts,size,keyflag" line per encoded sample. repair() later
 * reads that index, walks the listed samples in order from the start of the partial source's mdat
 * payload, and writes a fresh ftyp, mdat and moov file to a temp path, which then replaces the
 * target. repairLengthPrefixedSamplesInPlace instead parses an existing file's moov sample tables,
 * finds samples wrapped in an extra 4-byte length, and rewrites mdat plus the stsz and chunk
 * offset tables without it. isPlayableMp4 and hasDecodableVideoSamples decide whether either path
 * is needed and whether its output is accepted.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlin.math.max

/**
 * Repairs MP4 files left in the ".part" state by recorder runs.
 *
 * The recorder writes an associated side index while writing samples. If a file
 * still exists in ".part" form, this repairer rebuilds mdat/moov from that index.
 * It also performs a local sample-length-prefix compatibility repair.
 */
internal object Mp4FileRepairer {

    private const val TAG = "Mp4FileRepairer"

    /**
     * Suffix of the legacy index name and the test used by isRepairIndexFile to recognise index
     * files.
     */
    private const val INDEX_SUFFIX = ".mp4.repair"
    /**
     * Temp output of repair(); it replaces the target only after the rebuilt file passes
     * isPlayableMp4.
     */
    private const val TEMP_SUFFIX = ".repair.mp4.part"
    private const val MAGIC = "#GARNELIO_MP4_REPAIR_V1"
    /**
     * Per-sample duration used when the index header has no positive frame rate; 40,000 µs
     * corresponds to 25 frames per second.
     */
    private const val DEFAULT_SAMPLE_DURATION_US = 40_000L
    /**
     * Timescale written to mvhd and mdhd, so every pts and duration in the rebuilt moov is in
     * microseconds with no conversion.
     */
    private const val MP4_TIME_SCALE = 1_000_000L
    private const val MP4_LANGUAGE_UND = 0x55c4
    private const val MP4_BOX_HEADER_SIZE = 8L
    /**
     * Largest value that fits a 32-bit box size or stco entry; anything above it switches the
     * writer to the 16-byte mdat header and to co64.
     */
    private const val UINT32_MAX = 0xffff_ffffL
    /**
     * Shared buffer size for every copyRange call.
     */
    private const val DEFAULT_COPY_BUFFER_SIZE = 256 * 1024
    /**
     * Tuning handed to the IndexWriter: the close wait, the sync policy's interval and byte
     * thresholds, and the duration above which one fsync is logged as slow.
     */
    private const val ASYNC_SYNC_CLOSE_TIMEOUT_MS = 2_000L
    private const val SYNC_INTERVAL_MS = 5_000L
    private const val SYNC_BYTES = 8L * 1024L * 1024L
    private const val SLOW_SYNC_MS = 100L

    /**
     * Repair a recording from its single-part snapshot first, then from the
     * regular ".part" file.
     */
    fun repairSingleFile(outputFile: File): Boolean {
        // The complete single-part snapshot is tried first; because of the short-circuiting ||,
        // the regular ".part" file is only tried when the snapshot is missing or its repair fails.
        val completeSnapshot = RecordingFileUtil.mp4SinglePartFileFor(outputFile)
        val partFile = RecordingFileUtil.partFileFor(outputFile, "mp4")
        return repair(completeSnapshot, outputFile) ||
            repair(partFile, outputFile)
    }

    /**
     * Repair the target named in the given index file from its ".part" candidates,
     * or clean up leftovers if the target is already playable.
     */
    fun repairFromIndex(indexFile: File): Boolean {
        // Both the index name and its magic header line are checked before the target path is
        // trusted; a blank or missing targetPath ends the attempt.
        if (!isRepairIndexFile(indexFile)) return false
        val values = readHeaderValues(indexFile) ?: return false
        val targetPath = values["targetPath"]
            ?.takeIf { it.isNotBlank() }
            ?: return false
        val targetFile = File(targetPath)
        // partPath is only a hint for finding candidates, so a blank value becomes null rather
        // than failing.
        val partPath = values["partPath"]
            ?.takeIf { it.isNotBlank() }
        val hintedPartFile = partPath?.let { path -> File(path) }

        // A target that already plays needs no rebuild: it only gets the prefix fix, and leftover
        // part files, the index and the cache are removed. The method returns true here whether or
        // not the prefix fix changed anything.
        if (targetFile.exists() && isPlayableMp4(targetFile)) {
            repairLengthPrefixedSamplesInPlace(targetFile)
            val candidates = RecordingFileUtil.findMp4PartCandidates(
                targetFile,
                hintedPartFile,
                indexFile
            )
            candidates.forEach { candidate -> runCatching { candidate.delete() } }
            runCatching { indexFile.delete() }
            RecordingFileUtil.cleanupMp4CacheFor(targetFile)
            return true
        }

        // Otherwise each candidate is tried in the order RecordingFileUtil returns them, and the
        // first successful repair stops the loop. repair() deletes its own source and index only
        // when it succeeds, so a failure leaves them in place for a later attempt.
        val candidates = RecordingFileUtil.findMp4PartCandidates(
            targetFile,
            hintedPartFile,
            indexFile
        )
        if (candidates.isEmpty()) {
            Log.w(
                TAG,
                "MP4 repair source missing: index=${indexFile.absolutePath}, " +
                    "target=${targetFile.absolutePath}, hintedPart=${hintedPartFile?.absolutePath}"
            )
            return false
        }
        for (candidate in candidates) {
            if (repair(candidate, targetFile)) {
                return true
            }
        }
        Log.w(
            TAG,
            "MP4 repair failed for all candidates: index=${indexFile.absolutePath}, " +
                "target=${targetFile.absolutePath}, candidates=${candidates.joinToString { it.absolutePath }}"
        )
        return false
    }

    /**
     * "Playable" here only means MediaExtractor can open the file and reports at least one track
     * whose mime starts with "video/". No sample data is read, and any exception, including an
     * unreadable file, counts as not playable.
     */
    fun isPlayableMp4(file: File): Boolean {
        if (!file.exists() || file.length() <= 0L) return false
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.absolutePath)
            (0 until extractor.trackCount).any { index ->
                extractor.getTrackFormat(index)
                    .getString(MediaFormat.KEY_MIME)
                    ?.startsWith("video/") == true
            }
        } catch (error: Throwable) {
            false
        } finally {
            // The extractor is released on every path, and a failure while releasing is ignored so
            // it cannot change the result.
            runCatching { extractor.release() }
        }
    }

    /**
     * Ensure the final MP4 is both structurally valid and has decodable video samples.
     * Files whose video samples carry an outer 4-byte length prefix before the
     * length-prefixed NAL payload are rewritten in place.
     */
    fun ensurePlayableMp4(file: File): Boolean {
        // Structure is checked first, then sample content. Only a file that opens but whose first
        // samples do not parse as length-prefixed NAL units gets the outer-prefix rewrite, and
        // that rewrite is accepted only if both checks pass again afterwards.
        if (!isPlayableMp4(file)) return false
        if (hasDecodableVideoSamples(file)) return true
        return repairLengthPrefixedSamplesInPlace(file) &&
            isPlayableMp4(file) &&
            hasDecodableVideoSamples(file)
    }

    /**
     * Reads sample sizes and offsets from the moov tables and returns true as soon as one of the
     * first maxSamples samples parses completely as 4-byte-length-prefixed NAL units containing a
     * slice. maxSamples below 1 is raised to 1. A layout read failure is logged and returns false.
     */
    fun hasDecodableVideoSamples(file: File, maxSamples: Int = DEFAULT_SAMPLE_VALIDATION_COUNT): Boolean {
        if (!file.exists() || file.length() <= 0L) return false
        val layout = runCatching { readMp4SampleLayout(file) }
            .onFailure { error ->
                Log.w(TAG, "Read MP4 sample layout failed: ${file.absolutePath}", error)
            }
            .getOrNull() ?: return false
        if (layout.sampleSizes.isEmpty()) return false

        RandomAccessFile(file, "r").use { raf ->
            var scratch = ByteArray(0)
            val checkedSamples = minOf(layout.sampleSizes.size, maxOf(maxSamples, 1))
            for (index in 0 until checkedSamples) {
                val sampleSize = layout.sampleSizes[index]
                // Samples of 4 bytes or less, or over 8 MiB, are skipped rather than counted as
                // failures, so a file whose checked samples are all outside that range returns
                // false.
                if (sampleSize <= 4 || sampleSize > MAX_SAMPLE_VALIDATION_BYTES) continue
                // The scratch buffer only grows, so it always matches the largest sample read so
                // far and is reused for smaller ones.
                if (scratch.size < sampleSize) {
                    scratch = ByteArray(sampleSize)
                }
                raf.seek(layout.sampleOffsets[index])
                raf.readFully(scratch, 0, sampleSize)
                if (isLengthPrefixedNalPayload(scratch, 0, sampleSize, layout.mime)) {
                    return true
                }
            }
        }
        return false
    }

    fun isRepairIndexFile(file: File): Boolean = file.isFile && file.name.endsWith(INDEX_SUFFIX)

    fun repairLengthPrefixedSamplesInPlace(file: File): Boolean {
        if (!file.isFile || file.length() <= 0L) return false
        val layout = runCatching { readMp4SampleLayout(file) }
            .onFailure { error ->
                Log.w(TAG, "Read MP4 sample layout failed: ${file.absolutePath}", error)
            }
            .getOrNull() ?: return false
        if (layout.sampleSizes.isEmpty()) return false

        // stripPrefixes marks the samples to rewrite, and newSampleSizes holds each sample's size
        // after stripping; both are indexed like layout.sampleSizes.
        val stripPrefixes = BooleanArray(layout.sampleSizes.size)
        val newSampleSizes = layout.sampleSizes.toMutableList()
        var stripCount = 0

        RandomAccessFile(file, "r").use { raf ->
            // Only rewrite when one of the first samples is clearly wrapped in an outer prefix.
            val probeCount = minOf(layout.sampleSizes.size, LENGTH_PREFIX_PROBE_SAMPLE_COUNT)
            var confidentWrappedSample = false
            // The probe covers at most the first eight samples; one confident hit is enough to go
            // on to the full pass.
            for (index in 0 until probeCount) {
                val isConfidentWrapped = isOuterLengthPrefixedSample(
                    raf = raf,
                    sampleOffset = layout.sampleOffsets[index],
                    sampleSize = layout.sampleSizes[index],
                    mime = layout.mime
                )
                if (isConfidentWrapped) {
                    confidentWrappedSample = true
                    break
                }
            }
            if (!confidentWrappedSample) return false

            // After the probe, every sample is tested on its own and only matching samples are
            // stripped, so samples without the wrapper are kept byte for byte. For example, a
            // 1004-byte sample whose first int is 1000 and whose remaining 1000 bytes parse as NAL
            // units becomes a 1000-byte sample.
            for (index in layout.sampleSizes.indices) {
                val sampleOffset = layout.sampleOffsets[index]
                val originalSize = layout.sampleSizes[index]
                if (!isOuterLengthPrefixedSample(raf, sampleOffset, originalSize, layout.mime)) continue
                stripPrefixes[index] = true
                stripCount += 1
                newSampleSizes[index] = originalSize - OUTER_LENGTH_PREFIX_BYTES
            }
        }

        if (stripCount <= 0) return false

        // Temp name derived from the target's base name; a leftover from an earlier attempt is
        // removed first so the rewrite starts from an empty file.
        val tempFile = File(file.parentFile ?: File("."), "${file.nameWithoutExtension}.lengthfix.mp4.part")
        if (tempFile.exists()) tempFile.delete()
        val fixed = runCatching {
            rewriteLengthPrefixedMp4(
                source = file,
                target = tempFile,
                layout = layout,
                stripPrefixes = stripPrefixes,
                newSampleSizes = newSampleSizes
            )
            // A failed replace makes the runCatching block yield false, which leaves the original
            // file untouched.
            if (!replaceFile(tempFile, file)) return@runCatching false
            Log.i(TAG, "Fixed MP4 outer sample length prefix: file=${file.absolutePath}, samples=$stripCount")
            true
        }.onFailure { error ->
            Log.w(TAG, "Failed to fix MP4 outer sample length prefix: ${file.absolutePath}", error)
            if (tempFile.exists()) runCatching { tempFile.delete() }
        }.getOrDefault(false)
        // The temp file is removed on every path; after a successful rename it no longer exists
        // and this does nothing.
        if (tempFile.exists()) runCatching { tempFile.delete() }
        return fixed
    }

    /**
     * Returns the target named in a valid index, or null when the name, the magic line or the
     * targetPath value does not check out.
     */
    fun targetFileForIndex(indexFile: File): File? {
        if (!isRepairIndexFile(indexFile)) return null
        val values = readHeaderValues(indexFile) ?: return null
        return values["targetPath"]
            ?.takeIf { it.isNotBlank() }
            ?.let { path -> File(path) }
    }

    fun repair(sourceFile: File, outputFile: File): Boolean {
        // The index under the current naming scheme is preferred; the legacy name is used only
        // when the current one does not exist. Both the source and the chosen index must exist,
        // and the source must be non-empty.
        val indexFile = indexFileFor(outputFile).takeIf { it.exists() }
            ?: legacyIndexFileFor(outputFile)
        if (!sourceFile.exists() || sourceFile.length() <= 0L || !indexFile.exists()) return false

        val header = readHeader(indexFile) ?: return false
        // The index records sizes, not positions, so the mdat payload start is the base from which
        // sample positions are derived in index order.
        val mdatPayloadOffset = findMdatPayloadOffset(sourceFile)
        if (mdatPayloadOffset < 0L) {
            Log.w(TAG, "Cannot repair MP4 without mdat: ${sourceFile.absolutePath}")
            return false
        }

        // The rebuilt file is written beside the output under TEMP_SUFFIX and an existing temp
        // file is discarded first.
        val tempFile = File(outputFile.parentFile ?: File("."), "${outputFile.nameWithoutExtension}$TEMP_SUFFIX")
        if (tempFile.exists()) tempFile.delete()
        tempFile.parentFile?.mkdirs()

        val repaired = runCatching {
            val sampleCollection = collectRepairSamples(
                sourceFile = sourceFile,
                indexFile = indexFile,
                baseOffset = mdatPayloadOffset,
                mime = header.mime
            )
            // An index with no usable samples, for example because every sample came before the
            // first keyframe, fails the repair without writing anything.
            val samples = sampleCollection.samples
            if (samples.isEmpty()) {
                Log.w(TAG, "MP4 repair index has no writable samples: ${indexFile.absolutePath}")
                return@runCatching false
            }
            val complete = writeRepairedMp4(
                sourceFile = sourceFile,
                outputFile = tempFile,
                header = header,
                samples = samples
            )
            // The source and index are deleted only after the rebuilt file passed its playability
            // check and replaced the output, so any failure before that point leaves the inputs
            // for another try.
            if (!complete || !replaceFile(tempFile, outputFile)) return@runCatching false
            runCatching { sourceFile.delete() }
            runCatching { indexFile.delete() }
            RecordingFileUtil.cleanupMp4CacheFor(outputFile)
            Log.i(
                TAG,
                "Repaired MP4 ${outputFile.absolutePath}, samples=${samples.size}, " +
                    "skippedLeading=${sampleCollection.skippedLeading}, " +
                    "skippedTail=${sampleCollection.skippedTail}, " +
                    "skippedInvalid=${sampleCollection.skippedInvalid}, " +
                    "strippedOuterLengthPrefix=${sampleCollection.strippedOuterLengthPrefix}"
            )
            true
        }.onFailure { error ->
            Log.w(TAG, "Failed to repair MP4 ${sourceFile.absolutePath}", error)
            if (tempFile.exists()) runCatching { tempFile.delete() }
        }.getOrDefault(false)
        // Cleans up the temp file on the failure paths; after a successful replace it is already
        // gone.
        if (tempFile.exists()) runCatching { tempFile.delete() }
        return repaired
    }

    /**
     * Deletes the index under both the current and the legacy name, ignoring failures, so either
     * naming scheme is cleaned up.
     */
    fun deleteIndexFor(outputFile: File) {
        runCatching { indexFileFor(outputFile).delete() }
        runCatching { legacyIndexFileFor(outputFile).delete() }
    }

    fun indexFileFor(outputFile: File): File = RecordingFileUtil.mp4RepairIndexFileFor(outputFile)

    /**
     * Legacy location: same directory as the output, the output's base name plus INDEX_SUFFIX.
     */
    private fun legacyIndexFileFor(outputFile: File): File {
        val parent = outputFile.parentFile ?: File(".")
        return File(parent, "${outputFile.nameWithoutExtension}$INDEX_SUFFIX")
    }

    /**
     * Makes a second pass over the header lines that collects only csd-* keys, Base64-decoded; a
     * value that fails to decode is dropped silently. mime, width and height are required and a
     * missing or non-numeric value gives null, while frameRate and bitRate default to 0.
     */
    private fun readHeader(indexFile: File): RepairHeader? {
        val values = readHeaderValues(indexFile) ?: return null
        val csd = mutableMapOf<String, ByteArray>()
        indexFile.useLines { lines ->
            lines.takeWhile { line -> line != "samples" && !line.startsWith("sample=") }
                .forEach { line ->
                    if (line == MAGIC) return@forEach
                    val key = line.substringBefore('=', "")
                    val value = line.substringAfter('=', "")
                    if (key.isBlank() || !key.startsWith("csd-")) return@forEach
                    runCatching { Base64.decode(value, Base64.NO_WRAP) }
                        .getOrNull()
                        ?.let { csd[key] = it }
                }
        }
        return RepairHeader(
            mime = values["mime"] ?: return null,
            width = values["width"]?.toIntOrNull() ?: return null,
            height = values["height"]?.toIntOrNull() ?: return null,
            frameRate = values["frameRate"]?.toIntOrNull() ?: 0,
            bitRate = values["bitRate"]?.toIntOrNull() ?: 0,
            csd = csd
        )
    }

    /**
     * Returns null unless the magic line appears among the header lines. A line without '=' yields
     * a blank key and is ignored, csd-* keys are left to readHeader, and a repeated key keeps its
     * last value.
     */
    private fun readHeaderValues(indexFile: File): Map<String, String>? {
        val values = mutableMapOf<String, String>()
        var hasMagic = false
        indexFile.useLines { lines ->
            lines.takeWhile { line -> line != "samples" && !line.startsWith("sample=") }
                .forEach { line ->
                    if (line == MAGIC) {
                        hasMagic = true
                        return@forEach
                    }
                    val key = line.substringBefore('=', "")
                    val value = line.substringAfter('=', "")
                    if (key.isNotBlank() && !key.startsWith("csd-")) {
                        values[key] = value
                    }
                }
        }
        return if (hasMagic) values else null
    }

    /**
     * Example: "sample=120000,5321,1" yields pts 120000, size 5321 and flags 1. A wrong field
     * count, an unparsable pts or a size of zero or less rejects the line, while unparsable flags
     * become 0.
     */
    private fun parseSampleLine(line: String): SampleEntry? {
        if (!line.startsWith("sample=")) return null
        val parts = line.substringAfter("sample=").split(',')
        if (parts.size != 3) return null
        val ptsUs = parts[0].toLongOrNull() ?: return null
        val size = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return null
        val flags = parts[2].toIntOrNull() ?: 0
        return SampleEntry(ptsUs = ptsUs, size = size, flags = flags)
    }

    /**
     * Walks the index lines in order with a running offset that starts at the mdat payload. Every
     * accepted index line advances the offset by its recorded size, whether the sample is kept or
     * skipped, so a dropped sample never shifts the position of the next one. The counters only
     * feed the success log in repair().
     */
    private fun collectRepairSamples(
        sourceFile: File,
        indexFile: File,
        baseOffset: Long,
        mime: String
    ): Mp4RepairSampleCollection {
        val result = ArrayList<Mp4RepairSample>()
        var currentOffset = baseOffset
        var firstVideoPtsUs = Long.MIN_VALUE
        var lastNormalizedPtsUs = -1L
        var skippedLeading = 0
        var skippedTail = false
        var skippedInvalid = 0
        var strippedOuterLengthPrefix = 0
        var scratch = ByteArray(0)
        RandomAccessFile(sourceFile, "r").use { raf ->
            val fileLength = raf.length()
            indexFile.useLines { lines ->
                lines.forEach { line ->
                    if (skippedTail) return@forEach
                    val sample = parseSampleLine(line) ?: return@forEach
                    // The first sample that would run past the end of the source stops the walk
                    // for good; all later lines are ignored and counted as one truncated tail.
                    if (sample.size.toLong() > fileLength - currentOffset) {
                        skippedTail = true
                        return@forEach
                    }
                    val isKeyFrame = sample.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                    // Samples before the first keyframe are skipped, so the first kept sample is
                    // always a keyframe and the sync sample table is never empty.
                    if (firstVideoPtsUs == Long.MIN_VALUE && !isKeyFrame) {
                        currentOffset += sample.size
                        skippedLeading += 1
                        return@forEach
                    }
                    if (scratch.size < sample.size) {
                        scratch = ByteArray(sample.size)
                    }
                    raf.seek(currentOffset)
                    raf.readFully(scratch, 0, sample.size)
                    // The sample bytes are read and classified: null means neither the wrapped nor
                    // the plain layout parses, and the sample is dropped as invalid.
                    val payload = normalizeSamplePayload(scratch, sample.size, mime)
                    if (payload == null) {
                        currentOffset += sample.size
                        skippedInvalid += 1
                        return@forEach
                    }
                    // The first kept sample's pts becomes time zero for the whole file.
                    if (firstVideoPtsUs == Long.MIN_VALUE) {
                        firstVideoPtsUs = sample.ptsUs
                    }
                    // Keeps pts strictly increasing. Example with a first pts of 1000 and later
                    // pts 1000 and 900: normalized values 0, then 0 raised to 1, then max(-100, 0)
                    // = 0 raised to 2.
                    val normalizedPtsUs = max(sample.ptsUs - firstVideoPtsUs, 0L).let { ptsUs ->
                        if (ptsUs <= lastNormalizedPtsUs) lastNormalizedPtsUs + 1L else ptsUs
                    }
                    if (payload.strippedOuterLengthPrefix) strippedOuterLengthPrefix += 1
                    // When the wrapper is stripped, the kept payload starts 4 bytes into the
                    // sample and is 4 bytes shorter.
                    val payloadOffset = currentOffset + payload.offset
                    result += Mp4RepairSample(
                        sourceOffset = payloadOffset,
                        size = payload.size,
                        ptsUs = normalizedPtsUs,
                        flags = sample.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME
                    )
                    lastNormalizedPtsUs = normalizedPtsUs
                    currentOffset += sample.size
                }
            }
        }
        return Mp4RepairSampleCollection(
            samples = result,
            skippedLeading = skippedLeading,
            skippedTail = skippedTail,
            skippedInvalid = skippedInvalid,
            strippedOuterLengthPrefix = strippedOuterLengthPrefix
        )
    }

    /**
     * Writes ftyp, then mdat with the samples copied back to back, then moov at the end. The chunk
     * offsets are computed before any byte is written, so the mdat header size chosen here and in
     * writeMdatHeader must agree.
     */
    private fun writeRepairedMp4(
        sourceFile: File,
        outputFile: File,
        header: RepairHeader,
        samples: List<Mp4RepairSample>
    ): Boolean {
        val sampleDescription = buildVideoSampleDescriptionBox(header) ?: run {
            Log.w(TAG, "Cannot build MP4 sample description for mime=${header.mime}")
            return false
        }
        val ftypBox = buildFtypBox(header.mime)
        val mdatPayloadSize = samples.sumOf { sample -> sample.size.toLong() }
        // When the 8-byte header plus the payload exceeds 32 bits, mdat needs the 16-byte
        // large-size header.
        val mdatHeaderSize = if (MP4_BOX_HEADER_SIZE + mdatPayloadSize > UINT32_MAX) 16L else MP4_BOX_HEADER_SIZE
        val sampleOffsets = LongArray(samples.size)
        // With the 32-byte ftyp built below and an 8-byte mdat header, the first sample sits at
        // offset 40 and each later one follows the previous sample's size.
        var offset = ftypBox.size.toLong() + mdatHeaderSize
        var needsCo64 = false
        samples.forEachIndexed { index, sample ->
            sampleOffsets[index] = offset
            // A single offset beyond 32 bits switches the whole chunk offset table to co64.
            if (offset > UINT32_MAX) needsCo64 = true
            offset += sample.size
        }

        val sampleDurations = buildSampleDurations(samples, header.frameRate)
        val moovBox = buildMoovBox(
            header = header,
            samples = samples,
            sampleDurations = sampleDurations,
            sampleOffsets = sampleOffsets,
            useCo64 = needsCo64,
            sampleDescriptionBox = sampleDescription
        )

        outputFile.parentFile?.mkdirs()
        RandomAccessFile(sourceFile, "r").use { source ->
            FileOutputStream(outputFile, false).use { output ->
                output.write(ftypBox)
                writeMdatHeader(output, mdatPayloadSize)
                val buffer = ByteArray(DEFAULT_COPY_BUFFER_SIZE)
                samples.forEach { sample ->
                    copyRange(source, output, sample.sourceOffset, sample.size.toLong(), buffer)
                }
                output.write(moovBox)
                // Data is synced to disk before MediaExtractor checks the file, and the method's
                // result is that check.
                output.fd.sync()
            }
        }
        return isPlayableMp4(outputFile)
    }

    /**
     * Each sample lasts until the next sample's pts. Example pts 0, 33333, 66666 give 33333 and
     * 33333, and the last sample reuses the nearest earlier positive duration, so 33333. A single
     * sample, or one whose gaps are all non-positive, falls back to 1,000,000 / frameRate or
     * 40,000 µs when the frame rate is not positive.
     */
    private fun buildSampleDurations(samples: List<Mp4RepairSample>, frameRate: Int): LongArray {
        val fallbackDurationUs = if (frameRate > 0) {
            max(MP4_TIME_SCALE / frameRate, 1L)
        } else {
            DEFAULT_SAMPLE_DURATION_US
        }
        val durations = LongArray(samples.size)
        if (samples.isEmpty()) return durations
        for (index in 0 until samples.lastIndex) {
            val duration = samples[index + 1].ptsUs - samples[index].ptsUs
            durations[index] = if (duration > 0L) duration else fallbackDurationUs
        }
        val lastKnownDuration = durations
            .dropLast(1)
            .lastOrNull { duration -> duration > 0L }
        durations[durations.lastIndex] = lastKnownDuration ?: fallbackDurationUs
        return durations
    }

    /**
     * Run-length encodes the durations for stts. Example [40, 40, 41, 40] gives (2, 40), (1, 41),
     * (1, 40); only neighbouring equal values merge.
     */
    private fun buildTimeToSampleEntries(durations: LongArray): List<TimeToSampleEntry> {
        if (durations.isEmpty()) return emptyList()
        val entries = mutableListOf<TimeToSampleEntry>()
        var currentDuration = durations[0]
        var currentCount = 0
        durations.forEach { duration ->
            if (duration == currentDuration) {
                currentCount += 1
            } else {
                entries += TimeToSampleEntry(count = currentCount, durationUs = currentDuration)
                currentDuration = duration
                currentCount = 1
            }
        }
        entries += TimeToSampleEntry(count = currentCount, durationUs = currentDuration)
        return entries
    }

    /**
     * The compatible codec brand follows the mime: hvc1 for HEVC and avc1 for anything else,
     * matching buildVideoSampleDescriptionBox. The payload is 24 bytes, so the box is 32 bytes.
     */
    private fun buildFtypBox(mime: String): ByteArray {
        val compatibleBrand = if (mime == MediaFormat.MIMETYPE_VIDEO_HEVC) "hvc1" else "avc1"
        return ByteArrayOutputStream().use { out ->
            out.writeAscii("isom")
            out.writeUInt32(512L)
            out.writeAscii("isom")
            out.writeAscii("iso2")
            out.writeAscii(compatibleBrand)
            out.writeAscii("mp41")
            out.toByteArray().makeBox("ftyp")
        }
    }

    /**
     * Both forms count the header in the size: the compact form stores 8 + payload in 32 bits, and
     * the large form stores 1, the type, then 16 + payload in 64 bits.
     */
    private fun writeMdatHeader(output: FileOutputStream, payloadSize: Long) {
        val out = ByteArrayOutputStream()
        if (MP4_BOX_HEADER_SIZE + payloadSize <= UINT32_MAX) {
            out.writeUInt32(MP4_BOX_HEADER_SIZE + payloadSize)
            out.writeAscii("mdat")
        } else {
            out.writeUInt32(1L)
            out.writeAscii("mdat")
            out.writeUInt64(16L + payloadSize)
        }
        output.write(out.toByteArray())
    }

    /**
     * Builds a single-track moov nested as trak, mdia, minf, stbl. The duration is the last
     * sample's pts plus its duration, shared by mvhd, tkhd and mdhd. stss is left out when it is
     * empty, because concatBoxes skips empty arrays.
     */
    private fun buildMoovBox(
        header: RepairHeader,
        samples: List<Mp4RepairSample>,
        sampleDurations: LongArray,
        sampleOffsets: LongArray,
        useCo64: Boolean,
        sampleDescriptionBox: ByteArray
    ): ByteArray {
        val durationUs = samples.last().ptsUs + sampleDurations.last()
        val stbl = concatBoxes(
            sampleDescriptionBox,
            buildSttsBox(sampleDurations),
            buildStssBox(samples),
            buildStscBox(),
            buildStszBox(samples),
            buildChunkOffsetBox(sampleOffsets, useCo64)
        ).makeBox("stbl")
        val minf = concatBoxes(
            buildVmhdBox(),
            buildDinfBox(),
            stbl
        ).makeBox("minf")
        val mdia = concatBoxes(
            buildMdhdBox(durationUs),
            buildHdlrBox(),
            minf
        ).makeBox("mdia")
        val trak = concatBoxes(
            buildTkhdBox(header, durationUs),
            mdia
        ).makeBox("trak")
        return concatBoxes(
            buildMvhdBox(durationUs),
            trak
        ).makeBox("moov")
    }

    /**
     * Version 1 mvhd: 64-bit creation and modification times (zero), the microsecond timescale, a
     * duration of at least 1, rate and volume of one, a unity matrix, six pre-defined zeros, and a
     * next track id of 2 because this file has track 1 only.
     */
    private fun buildMvhdBox(durationUs: Long): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt64(0L)
        out.writeUInt64(0L)
        out.writeUInt32(MP4_TIME_SCALE)
        out.writeUInt64(max(durationUs, 1L))
        out.writeUInt32(0x0001_0000L)
        out.writeUInt16(0x0100)
        out.writeUInt16(0)
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.writeUnityMatrix()
        repeat(6) { out.writeUInt32(0L) }
        out.writeUInt32(2L)
        return out.toByteArray().makeFullBox("mvhd", version = 1, flags = 0)
    }

    /**
     * Version 1 tkhd for track 1 with enabled, in-movie and in-preview flags (7). Width and height
     * are stored as 16.16 fixed point by shifting left 16 bits.
     */
    private fun buildTkhdBox(header: RepairHeader, durationUs: Long): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt64(0L)
        out.writeUInt64(0L)
        out.writeUInt32(1L)
        out.writeUInt32(0L)
        out.writeUInt64(max(durationUs, 1L))
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUnityMatrix()
        out.writeUInt32(header.width.toLong() shl 16)
        out.writeUInt32(header.height.toLong() shl 16)
        return out.toByteArray().makeFullBox("tkhd", version = 1, flags = 0x000007)
    }

    /**
     * mdhd repeats the microsecond timescale and the duration, so media time equals movie time.
     */
    private fun buildMdhdBox(durationUs: Long): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt64(0L)
        out.writeUInt64(0L)
        out.writeUInt32(MP4_TIME_SCALE)
        out.writeUInt64(max(durationUs, 1L))
        out.writeUInt16(MP4_LANGUAGE_UND)
        out.writeUInt16(0)
        return out.toByteArray().makeFullBox("mdhd", version = 1, flags = 0)
    }

    /**
     * Handler type "vide" marks the track as video; the name is a null-terminated ASCII string.
     */
    private fun buildHdlrBox(): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt32(0L)
        out.writeAscii("vide")
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.write("VideoHandler\u0000".toByteArray(Charsets.US_ASCII))
        return out.toByteArray().makeFullBox("hdlr", version = 0, flags = 0)
    }

    /**
     * Video media header with flags 1, zero graphics mode and zero opcolor.
     */
    private fun buildVmhdBox(): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUInt16(0)
        return out.toByteArray().makeFullBox("vmhd", version = 0, flags = 1)
    }

    /**
     * A single "url " entry with flag 1 states that the media data is in this same file; the
     * sample entry's data reference index 1 points at it.
     */
    private fun buildDinfBox(): ByteArray {
        val url = ByteArray(0).makeFullBox("url ", version = 0, flags = 1)
        val dref = ByteArrayOutputStream().use { out ->
            out.writeUInt32(1L)
            out.write(url)
            out.toByteArray().makeFullBox("dref", version = 0, flags = 0)
        }
        return dref.makeBox("dinf")
    }

    /**
     * HEVC mime builds an hvc1 entry with hvcC, and any other mime is treated as AVC with avcC. A
     * null entry, caused by a missing decoder config or a non-positive size, makes
     * writeRepairedMp4 log and give up.
     */
    private fun buildVideoSampleDescriptionBox(header: RepairHeader): ByteArray? {
        val sampleEntry = when (header.mime) {
            MediaFormat.MIMETYPE_VIDEO_HEVC -> buildVisualSampleEntry(
                type = "hvc1",
                width = header.width,
                height = header.height,
                compressorName = "Garnelio HEVC",
                configBoxType = "hvcC",
                configBody = buildHevcDecoderConfig(header.csd)
            )
            else -> buildVisualSampleEntry(
                type = "avc1",
                width = header.width,
                height = header.height,
                compressorName = "Garnelio AVC",
                configBoxType = "avcC",
                configBody = buildAvcDecoderConfig(header.csd)
            )
        } ?: return null

        return ByteArrayOutputStream().use { out ->
            out.writeUInt32(1L)
            out.write(sampleEntry)
            out.toByteArray().makeFullBox("stsd", version = 0, flags = 0)
        }
    }

    /**
     * Visual sample entry layout: six reserved bytes, data reference index 1, the zeroed
     * pre-defined and reserved fields, width and height, resolution, one frame per sample, a
     * 32-byte compressor name, depth 24 and pre-defined -1, followed by the codec config box.
     */
    private fun buildVisualSampleEntry(
        type: String,
        width: Int,
        height: Int,
        compressorName: String,
        configBoxType: String,
        configBody: ByteArray?
    ): ByteArray? {
        if (configBody == null || width <= 0 || height <= 0) return null
        val out = ByteArrayOutputStream()
        out.writeZeroBytes(6)
        out.writeUInt16(1)
        out.writeUInt16(0)
        out.writeUInt16(0)
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.writeUInt32(0L)
        out.writeUInt16(width)
        out.writeUInt16(height)
        out.writeUInt32(0x0048_0000L)
        out.writeUInt32(0x0048_0000L)
        out.writeUInt32(0L)
        out.writeUInt16(1)
        out.writeCompressorName(compressorName)
        out.writeUInt16(24)
        out.writeUInt16(0xffff)
        out.write(configBody.makeBox(configBoxType))
        return out.toByteArray().makeBox(type)
    }

    /**
     * Each run's duration is clamped to the range 1 to UINT32_MAX so it fits the 32-bit stts field
     * and never writes a zero delta.
     */
    private fun buildSttsBox(sampleDurations: LongArray): ByteArray {
        val entries = buildTimeToSampleEntries(sampleDurations)
        val out = ByteArrayOutputStream()
        out.writeUInt32(entries.size.toLong())
        entries.forEach { entry ->
            out.writeUInt32(entry.count.toLong())
            out.writeUInt32(entry.durationUs.coerceAtLeast(1L).coerceAtMost(UINT32_MAX))
        }
        return out.toByteArray().makeFullBox("stts", version = 0, flags = 0)
    }

    /**
     * Sync sample numbers are 1-based: the first sample is number 1. With no keyframes an empty
     * array is returned, and concatBoxes then leaves stss out.
     */
    private fun buildStssBox(samples: List<Mp4RepairSample>): ByteArray {
        val syncSamples = samples
            .mapIndexedNotNull { index, sample ->
                if (sample.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0) index + 1 else null
            }
        if (syncSamples.isEmpty()) return ByteArray(0)
        val out = ByteArrayOutputStream()
        out.writeUInt32(syncSamples.size.toLong())
        syncSamples.forEach { sampleNumber -> out.writeUInt32(sampleNumber.toLong()) }
        return out.toByteArray().makeFullBox("stss", version = 0, flags = 0)
    }

    /**
     * One entry starting at chunk 1 with one sample per chunk and description 1: every sample is
     * its own chunk, so the chunk offset table has one entry per sample.
     */
    private fun buildStscBox(): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt32(1L)
        out.writeUInt32(1L)
        out.writeUInt32(1L)
        out.writeUInt32(1L)
        return out.toByteArray().makeFullBox("stsc", version = 0, flags = 0)
    }

    /**
     * A fixed size of 0 tells readers that a per-sample size table follows the sample count.
     */
    private fun buildStszBox(samples: List<Mp4RepairSample>): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt32(0L)
        out.writeUInt32(samples.size.toLong())
        samples.forEach { sample -> out.writeUInt32(sample.size.toLong()) }
        return out.toByteArray().makeFullBox("stsz", version = 0, flags = 0)
    }

    /**
     * One offset per sample, 64-bit in co64 or 32-bit in stco. A single useCo64 flag decides the
     * width for every entry.
     */
    private fun buildChunkOffsetBox(sampleOffsets: LongArray, useCo64: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt32(sampleOffsets.size.toLong())
        sampleOffsets.forEach { offset ->
            if (useCo64) {
                out.writeUInt64(offset)
            } else {
                out.writeUInt32(offset)
            }
        }
        val type = if (useCo64) "co64" else "stco"
        return out.toByteArray().makeFullBox(type, version = 0, flags = 0)
    }

    /**
     * A csd-0 that already looks like a config record (version 1, at least 7 bytes, no start code)
     * is used as it is. Otherwise NAL units from every csd entry are sorted into SPS (type 7) and
     * PPS (type 8) by their low five bits. Profile, compatibility and level come from bytes 1 to 3
     * of the first SPS, 0xff selects 4-byte NAL lengths, and the SPS and PPS counts are capped at
     * 31 and 255.
     */
    private fun buildAvcDecoderConfig(csd: Map<String, ByteArray>): ByteArray? {
        csd["csd-0"]?.takeIf { isAvcDecoderConfigRecord(it) }?.let { return it }
        val nals = collectCsdNalUnits(csd)
        val sps = nals.filter { it.isNotEmpty() && (it[0].toInt() and 0x1f) == 7 }
        val pps = nals.filter { it.isNotEmpty() && (it[0].toInt() and 0x1f) == 8 }
        val firstSps = sps.firstOrNull() ?: return null
        if (pps.isEmpty() || firstSps.size < 4) return null
        return ByteArrayOutputStream().use { out ->
            out.writeUInt8(1)
            out.writeUInt8(firstSps[1].toInt() and 0xff)
            out.writeUInt8(firstSps[2].toInt() and 0xff)
            out.writeUInt8(firstSps[3].toInt() and 0xff)
            out.writeUInt8(0xff)
            out.writeUInt8(0xe0 or minOf(sps.size, 31))
            sps.take(31).forEach { nal ->
                out.writeUInt16(nal.size)
                out.write(nal)
            }
            out.writeUInt8(minOf(pps.size, 255))
            pps.take(255).forEach { nal ->
                out.writeUInt16(nal.size)
                out.write(nal)
            }
            out.toByteArray()
        }
    }

    /**
     * A csd-0 that already looks like an hvcC record is returned as it is. Otherwise NAL units are
     * grouped by type, taken from bits 1 to 6 of the first header byte, into groups 32, 33 and 34,
     * keeping that order. Types 33 and 34 must both be present. Profile, compatibility, constraint
     * and level fields are read from fixed positions in the first type-33 unit, with defaults when
     * it is too short.
     */
    private fun buildHevcDecoderConfig(csd: Map<String, ByteArray>): ByteArray? {
        csd["csd-0"]?.takeIf { isHevcDecoderConfigRecord(it) }?.let { return it }
        val nals = collectCsdNalUnits(csd)
        val grouped = listOf(32, 33, 34).associateWith { type ->
            nals.filter { nal -> nal.size >= 2 && ((nal[0].toInt() and 0x7e) shr 1) == type }
        }.filterValues { it.isNotEmpty() }

        val sps = grouped[33]?.firstOrNull() ?: return null
        val arrays = grouped
        if (arrays[34].isNullOrEmpty()) return null

        val profileTierLevel = if (sps.size > 3) sps[3].toInt() and 0xff else 1
        val generalProfileCompatibility = if (sps.size > 7) {
            ((sps[4].toLong() and 0xff) shl 24) or
                ((sps[5].toLong() and 0xff) shl 16) or
                ((sps[6].toLong() and 0xff) shl 8) or
                (sps[7].toLong() and 0xff)
        } else 0L
        val constraintBytes0To5 = ByteArray(6)
        for (idx in constraintBytes0To5.indices) {
            constraintBytes0To5[idx] = if (sps.size > idx + 8) sps[idx + 8] else 0
        }
        val levelIdc = if (sps.size > 14) sps[14].toInt() and 0xff else 0
        val temporalIdMax = if (sps.size > 2) minOf(maxOf(((sps[2].toInt() and 0x0e) shr 1) + 1, 1), 7) else 1
        val nalLengthSizeMinusOne = if (sps.size > 2) sps[2].toInt() and 0x01 else 1

        return ByteArrayOutputStream().use { out ->
            out.writeUInt8(1)
            out.writeUInt8(profileTierLevel)
            out.writeUInt32(generalProfileCompatibility)
            repeat(6) { out.writeUInt8(constraintBytes0To5[it].toInt() and 0xff) }
            out.writeUInt8(levelIdc)
            out.writeUInt16(0xf000)
            out.writeUInt8(0xfc)
            out.writeUInt8(0xfd)
            out.writeUInt8(0xf8)
            out.writeUInt8(0xf8)
            out.writeUInt16(0)
            out.writeUInt8((temporalIdMax shl 3) or (nalLengthSizeMinusOne shl 2) or 0x03)
            // The array count is the number of non-empty groups. Each array is flagged complete
            // (0x80) with its NAL type and lists every unit of that type with a 16-bit length.
            out.writeUInt8(arrays.size)
            arrays.forEach { (type, array) ->
                val complete = 0x80
                out.writeUInt8(complete or type)
                out.writeUInt16(array.size)
                array.forEach { nal ->
                    out.writeUInt16(nal.size)
                    out.write(nal)
                }
            }
            out.toByteArray()
        }
    }

    /**
     * Keys are sorted first, so NAL units from csd-0 always come before those from csd-1 and
     * csd-2.
     */
    private fun collectCsdNalUnits(csd: Map<String, ByteArray>): List<ByteArray> =
        csd.toSortedMap().flatMap { (_, bytes) -> extractNalUnits(bytes) }

    /**
     * Any start code means Annex B splitting; otherwise a buffer that parses exactly as
     * 4-byte-length-prefixed units is split that way; failing both, the whole buffer becomes one
     * NAL unit.
     */
    private fun extractNalUnits(bytes: ByteArray): List<ByteArray> {
        if (bytes.isEmpty()) return emptyList()
        if (containsAnnexBStartCode(bytes)) return splitAnnexBNalUnits(bytes)
        val lengthPrefixed = extractLengthPrefixedNalUnits(bytes)
        return if (lengthPrefixed.isNotEmpty()) lengthPrefixed else listOf(bytes.copyOf())
    }

    /**
     * Each unit runs from just after its start code to the next start code. Trailing zero bytes
     * are trimmed, since the leading zero of a following 4-byte start code would otherwise stick
     * to the unit, and units left empty are dropped.
     */
    private fun splitAnnexBNalUnits(bytes: ByteArray): List<ByteArray> {
        val nals = mutableListOf<ByteArray>()
        var start = findAnnexBStartCode(bytes, 0)
        while (start >= 0) {
            val payloadStart = start + annexBStartCodeLength(bytes, start)
            val nextStart = findAnnexBStartCode(bytes, payloadStart)
            val payloadEnd = if (nextStart >= 0) nextStart else bytes.size
            var trimmedEnd = payloadEnd
            while (trimmedEnd > payloadStart && bytes[trimmedEnd - 1].toInt() == 0) {
                trimmedEnd -= 1
            }
            if (trimmedEnd > payloadStart) {
                nals += bytes.copyOfRange(payloadStart, trimmedEnd)
            }
            start = nextStart
        }
        return nals
    }

    /**
     * Either the whole buffer parses as 4-byte lengths followed by exactly that many bytes, or the
     * result is empty; a partial parse is never returned.
     */
    private fun extractLengthPrefixedNalUnits(bytes: ByteArray): List<ByteArray> {
        val nals = mutableListOf<ByteArray>()
        var offset = 0
        while (offset + 4 <= bytes.size) {
            val size = readInt(bytes, offset)
            offset += 4
            if (size <= 0 || offset + size > bytes.size) return emptyList()
            nals += bytes.copyOfRange(offset, offset + size)
            offset += size
        }
        return if (offset == bytes.size) nals else emptyList()
    }

    private fun containsAnnexBStartCode(bytes: ByteArray): Boolean =
        findAnnexBStartCode(bytes, 0) >= 0

    /**
     * Finds either a 3-byte or a 4-byte start code and returns the index of its first zero byte,
     * or -1.
     */
    private fun findAnnexBStartCode(bytes: ByteArray, fromIndex: Int): Int {
        var index = max(fromIndex, 0)
        while (index + 3 <= bytes.size) {
            if (bytes[index].toInt() == 0 && bytes[index + 1].toInt() == 0) {
                if (bytes[index + 2].toInt() == 1) return index
                if (index + 3 < bytes.size && bytes[index + 2].toInt() == 0 && bytes[index + 3].toInt() == 1) {
                    return index
                }
            }
            index += 1
        }
        return -1
    }

    /**
     * Three bytes when the third byte is 1, otherwise the 4-byte form found by
     * findAnnexBStartCode.
     */
    private fun annexBStartCodeLength(bytes: ByteArray, offset: Int): Int =
        if (offset + 2 < bytes.size && bytes[offset + 2].toInt() == 1) 3 else 4

    /**
     * Version byte 1, a minimum length of 7 for AVC or 23 for HEVC, and no embedded start code are
     * taken as enough to treat csd-0 as a finished config record.
     */
    private fun isAvcDecoderConfigRecord(bytes: ByteArray): Boolean =
        bytes.size >= 7 && bytes[0].toInt() == 1 && !containsAnnexBStartCode(bytes)

    private fun isHevcDecoderConfigRecord(bytes: ByteArray): Boolean =
        bytes.size >= 23 && bytes[0].toInt() == 1 && !containsAnnexBStartCode(bytes)

    /**
     * The 32-bit size counts the 8-byte header plus the payload. There is no large-size form here,
     * so every box built this way, moov included, must stay below 4 GiB.
     */
    private fun ByteArray.makeBox(type: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt32(MP4_BOX_HEADER_SIZE + size)
        out.writeAscii(type)
        out.write(this)
        return out.toByteArray()
    }

    /**
     * A full box is a box whose payload starts with a version byte and 24-bit flags.
     */
    private fun ByteArray.makeFullBox(type: String, version: Int, flags: Int): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeUInt8(version)
        out.writeUInt24(flags)
        out.write(this)
        return out.toByteArray().makeBox(type)
    }

    /**
     * Empty arrays are skipped, which is how an optional child box such as stss is left out.
     */
    private fun concatBoxes(vararg boxes: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        for (box in boxes) {
            if (box.isNotEmpty()) out.write(box)
        }
        return out.toByteArray()
    }

    private fun ByteArrayOutputStream.writeAscii(value: String) {
        write(value.toByteArray(Charsets.US_ASCII))
    }

    private fun ByteArrayOutputStream.writeUInt8(value: Int) {
        write(value and 0xff)
    }

    /**
     * All multi-byte writers are big-endian and keep only the low bits of the value; for example
     * writeUInt16(0x12345) writes 0x23 0x45.
     */
    private fun ByteArrayOutputStream.writeUInt16(value: Int) {
        write((value ushr 8) and 0xff)
        write(value and 0xff)
    }

    private fun ByteArrayOutputStream.writeUInt24(value: Int) {
        write((value ushr 16) and 0xff)
        write((value ushr 8) and 0xff)
        write(value and 0xff)
    }

    private fun ByteArrayOutputStream.writeUInt32(value: Long) {
        write(((value ushr 24) and 0xff).toInt())
        write(((value ushr 16) and 0xff).toInt())
        write(((value ushr 8) and 0xff).toInt())
        write((value and 0xff).toInt())
    }

    private fun ByteArrayOutputStream.writeUInt64(value: Long) {
        write(((value ushr 56) and 0xff).toInt())
        write(((value ushr 48) and 0xff).toInt())
        write(((value ushr 40) and 0xff).toInt())
        write(((value ushr 32) and 0xff).toInt())
        write(((value ushr 24) and 0xff).toInt())
        write(((value ushr 16) and 0xff).toInt())
        write(((value ushr 8) and 0xff).toInt())
        write((value and 0xff).toInt())
    }

    private fun ByteArrayOutputStream.writeZeroBytes(count: Int) {
        if (count > 0) write(ByteArray(count))
    }

    /**
     * Identity transform in the standard matrix encoding: 16.16 fixed-point ones on the diagonal
     * and 0x40000000 for the final entry.
     */
    private fun ByteArrayOutputStream.writeUnityMatrix() {
        writeUInt32(0x0001_0000L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0x0001_0000L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0L)
        writeUInt32(0x4000_0000L)
    }

    /**
     * Always 32 bytes: a length byte, at most 31 name bytes, then zero padding.
     */
    private fun ByteArrayOutputStream.writeCompressorName(value: String) {
        val bytes = value.toByteArray(Charsets.US_ASCII)
        val length = minOf(bytes.size, 31)
        writeUInt8(length)
        write(bytes, 0, length)
        writeZeroBytes(31 - length)
    }

    /**
     * The wrapped form is tried first because, for HEVC, a wrapped sample also passes the plain
     * check. Its outer length spans the rest of the sample, and when the inner length is below
     * 2^24 the next byte is 0, which reads as HEVC slice type 0. Example: size 1004 with first int
     * 1000 and a valid 1000-byte inner payload gives offset 4 and size 1000.
     */
    private fun normalizeSamplePayload(
        data: ByteArray,
        size: Int,
        mime: String
    ): RepairedSamplePayload? {
        if (size <= 4) return null
        val declaredSize = readInt(data, 0)
        if (declaredSize == size - OUTER_LENGTH_PREFIX_BYTES && isLengthPrefixedNalPayload(data, OUTER_LENGTH_PREFIX_BYTES, size - OUTER_LENGTH_PREFIX_BYTES, mime)) {
            return RepairedSamplePayload(offset = OUTER_LENGTH_PREFIX_BYTES, size = size - OUTER_LENGTH_PREFIX_BYTES, strippedOuterLengthPrefix = true)
        }
        if (isLengthPrefixedNalPayload(data, 0, size, mime)) {
            return RepairedSamplePayload(offset = 0, size = size, strippedOuterLengthPrefix = false)
        }
        return null
    }

    /**
     * Walks 4-byte big-endian lengths from offset. Each unit must declare at least 4 bytes and fit
     * inside the range, the walk must end exactly at the range end, and at least one unit must be
     * a slice. readInt is signed, so a length with the top bit set is negative and fails.
     */
    private fun isLengthPrefixedNalPayload(
        data: ByteArray,
        offset: Int,
        size: Int,
        mime: String
    ): Boolean {
        var cursor = offset
        val endExclusive = offset + size
        var parsedNalCount = 0
        var hasVideoSliceNal = false
        while (cursor + 4 <= endExclusive) {
            val nalSize = readInt(data, cursor)
            cursor += 4
            if (nalSize < 4 || cursor + nalSize > endExclusive) return false
            parsedNalCount += 1
            if (isVideoSliceNal(data[cursor].toInt() and 0xff, mime)) hasVideoSliceNal = true
            cursor += nalSize
        }
        return cursor == endExclusive && parsedNalCount > 0 && hasVideoSliceNal
    }

    /**
     * AVC slices are types 1 to 5 in the low five bits; for HEVC, types 0 to 31 in bits 1 to 6
     * count as slices.
     */
    private fun isVideoSliceNal(header: Int, mime: String): Boolean {
        return if (mime == MediaFormat.MIMETYPE_VIDEO_HEVC) {
            ((header shr 1) and 0x3f) in 0..31
        } else {
            (header and 0x1f) in 1..5
        }
    }

    /**
     * Signed big-endian 32-bit read; the caller must ensure offset + 4 is within data.
     */
    private fun readInt(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xff) shl 24) or
            ((data[offset + 1].toInt() and 0xff) shl 16) or
            ((data[offset + 2].toInt() and 0xff) shl 8) or
            (data[offset + 3].toInt() and 0xff)
    }

    /**
     * Finds the first top-level mdat and moov, loads moov into memory (refused above Int.MAX_VALUE
     * bytes), and reads the first trak's sample tables. co64 is preferred over stco, only
     * avc1/avc3/hvc1/hev1 entries are accepted, and any missing or malformed table gives null.
     */
    private fun readMp4SampleLayout(file: File): Mp4SampleLayout? = RandomAccessFile(file, "r").use { raf ->
        val boxes = readBoxes(raf, 0L, raf.length())
        val mdat = boxes.firstOrNull { it.type == "mdat" } ?: return null
        val moov = boxes.firstOrNull { it.type == "moov" } ?: return null
        if (moov.size > Int.MAX_VALUE) return null
        val moovBytes = ByteArray(moov.size.toInt())
        raf.seek(moov.offset)
        raf.readFully(moovBytes)

        val stbl = findBoxInBytes(
            data = moovBytes,
            path = listOf("trak", "mdia", "minf", "stbl")
        ) ?: return null
        val stsd = findChildBoxInBytes(moovBytes, stbl, "stsd") ?: return null
        val stsz = findChildBoxInBytes(moovBytes, stbl, "stsz") ?: return null
        val stsc = findChildBoxInBytes(moovBytes, stbl, "stsc") ?: return null
        val stco = findChildBoxInBytes(moovBytes, stbl, "stco")
        val co64 = findChildBoxInBytes(moovBytes, stbl, "co64")
        val mime = readMimeFromStsd(moovBytes, stsd) ?: return null
        val sampleSizes = readStsz(moovBytes, stsz) ?: return null
        val chunkEntries = readStsc(moovBytes, stsc)
        val chunkOffsets = co64?.let { readChunkOffsets(moovBytes, it, longOffset = true) }
            ?: stco?.let { readChunkOffsets(moovBytes, it, longOffset = false) }
            ?: return null
        val sampleOffsets = buildSampleOffsets(sampleSizes, chunkEntries, chunkOffsets) ?: return null
        if (sampleOffsets.size != sampleSizes.size) return null

        Mp4SampleLayout(
            mime = mime,
            mdat = mdat,
            moov = moov,
            stszOffsetInMoov = stsz.offset.toInt(),
            stszHeaderSize = stsz.headerSize.toInt(),
            sampleSizes = sampleSizes,
            sampleOffsets = sampleOffsets
        )
    }

    /**
     * Lists boxes between start and end. Size 1 reads a 64-bit size, and size 0 means the box runs
     * to end. The scan stops at the first box whose size is below its header or that runs past
     * end, keeping the boxes found before it.
     */
    private fun readBoxes(raf: RandomAccessFile, start: Long, end: Long): List<Mp4Box> {
        val result = mutableListOf<Mp4Box>()
        var offset = start
        while (offset + MP4_BOX_HEADER_SIZE <= end) {
            raf.seek(offset)
            val size32 = raf.readInt().toLong() and 0xffff_ffffL
            val typeBytes = ByteArray(4)
            raf.readFully(typeBytes)
            val type = String(typeBytes, Charsets.US_ASCII)
            val headerSize: Long
            val size = when (size32) {
                1L -> {
                    headerSize = 16L
                    if (offset + 16L > end) break
                    raf.readLong()
                }
                0L -> {
                    headerSize = MP4_BOX_HEADER_SIZE
                    end - offset
                }
                else -> {
                    headerSize = MP4_BOX_HEADER_SIZE
                    size32
                }
            }
            if (size < headerSize) break
            if (offset + size > end) break
            result += Mp4Box(offset = offset, size = size, headerSize = headerSize, type = type)
            offset += size
        }
        return result
    }

    /**
     * Starts at offset 8, skipping moov's own compact header, and descends one child per path
     * element. Only the first child of each type is followed, so only the first trak is read.
     */
    private fun findBoxInBytes(data: ByteArray, path: List<String>): Mp4Box? {
        var current: Mp4Box? = null
        var start = 8
        var end = data.size
        for (type in path) {
            current = findChildBoxInBytes(data, start, end, type) ?: return null
            start = current.payloadOffset.toInt()
            end = current.end.toInt()
        }
        return current
    }

    private fun findChildBoxInBytes(data: ByteArray, parent: Mp4Box, type: String): Mp4Box? =
        findChildBoxInBytes(data, parent.payloadOffset.toInt(), parent.end.toInt(), type)

    /**
     * Offsets in the returned box are relative to data, that is, to moov's start. A malformed
     * sibling ends the search with null instead of being skipped.
     */
    private fun findChildBoxInBytes(data: ByteArray, start: Int, end: Int, type: String): Mp4Box? {
        var offset = start
        while (offset + 8 <= end) {
            var size = readInt(data, offset).toLong() and 0xffff_ffffL
            val type32 = String(data.copyOfRange(offset + 4, offset + 8), Charsets.US_ASCII)
            val headerSize: Long
            if (size == 1L) {
                headerSize = 16L
                if (offset + 16 > end) return null
                size = readLong(data, offset + 8)
            } else if (size == 0L) {
                headerSize = MP4_BOX_HEADER_SIZE
                size = (end - offset).toLong()
            } else {
                headerSize = MP4_BOX_HEADER_SIZE
            }
            if (size < headerSize || offset.toLong() + size > end) return null
            val box = Mp4Box(offset.toLong(), size, headerSize, type32)
            if (type32 == type) return box
            offset += size.toInt()
        }
        return null
    }

    /**
     * Skips the 4-byte version and flags and the entry count, then reads the first entry's type
     * code 4 bytes after its size field.
     */
    private fun readMimeFromStsd(data: ByteArray, stsd: Mp4Box): String? {
        val payload = stsd.payloadOffset.toInt()
        if (payload + 16 > stsd.end) return null
        val entryCount = readInt(data, payload + 4)
        if (entryCount <= 0) return null
        val entryStart = payload + 8
        if (entryStart + 8 > stsd.end) return null
        return when (String(data.copyOfRange(entryStart + 4, entryStart + 8), Charsets.US_ASCII)) {
            "avc1", "avc3" -> MediaFormat.MIMETYPE_VIDEO_AVC
            "hvc1", "hev1" -> MediaFormat.MIMETYPE_VIDEO_HEVC
            else -> null
        }
    }

    /**
     * A positive fixed size means every sample has that size and no table is read; a zero or
     * negative count gives an empty list.
     */
    private fun readStsz(data: ByteArray, stsz: Mp4Box): List<Int>? {
        val payload = stsz.payloadOffset.toInt()
        if (payload + 12 > stsz.end) return null
        val fixedSampleSize = readInt(data, payload + 4)
        val sampleCount = readInt(data, payload + 8)
        if (sampleCount <= 0) return emptyList()
        if (fixedSampleSize > 0) return List(sampleCount) { fixedSampleSize }
        val tableOffset = payload + 12
        if (tableOffset + sampleCount * 4 > stsz.end) return null
        return List(sampleCount) { index -> readInt(data, tableOffset + index * 4) }
    }

    /**
     * Each entry is 12 bytes. A table that is missing, empty or longer than its box gives an empty
     * list, which buildSampleOffsets then rejects.
     */
    private fun readStsc(data: ByteArray, stsc: Mp4Box): List<StscEntry> {
        val payload = stsc.payloadOffset.toInt()
        if (payload + 8 > stsc.end) return emptyList()
        val entryCount = readInt(data, payload + 4)
        if (entryCount <= 0 || payload + 8 + entryCount * 12 > stsc.end) return emptyList()
        return List(entryCount) { index ->
            val offset = payload + 8 + index * 12
            StscEntry(
                firstChunk = readInt(data, offset),
                samplesPerChunk = readInt(data, offset + 4),
                sampleDescriptionIndex = readInt(data, offset + 8)
            )
        }
    }

    /**
     * Entries are 8 bytes in co64 or 4 bytes in stco; 32-bit values are read unsigned so offsets
     * above 2 GiB stay positive.
     */
    private fun readChunkOffsets(
        data: ByteArray,
        box: Mp4Box,
        longOffset: Boolean
    ): List<Long>? {
        val payload = box.payloadOffset.toInt()
        if (payload + 8 > box.end) return null
        val entryCount = readInt(data, payload + 4)
        val entrySize = if (longOffset) 8 else 4
        if (entryCount <= 0 || payload + 8 + entryCount * entrySize > box.end) return null
        return List(entryCount) { index ->
            val offset = payload + 8 + index * entrySize
            if (longOffset) {
                readLong(data, offset)
            } else {
                readInt(data, offset).toLong() and 0xffff_ffffL
            }
        }
    }

    /**
     * Expands chunks into per-sample offsets. Example: stsc [(1, 2, 1), (3, 1, 1)], chunk offsets
     * [100, 500, 900] and sizes [10, 20, 30, 40] give chunk 1 samples at 100 and 110 and chunk 2
     * samples at 500 and 530. Chunk 3 is then reached with every size consumed, so [100, 110, 500,
     * 530] is returned early.
     */
    private fun buildSampleOffsets(
        sampleSizes: List<Int>,
        stscEntries: List<StscEntry>,
        chunkOffsets: List<Long>
    ): List<Long>? {
        if (stscEntries.isEmpty() || chunkOffsets.isEmpty()) return null
        val sampleOffsets = ArrayList<Long>(sampleSizes.size)
        var sampleIndex = 0
        var stscCursor = 0
        chunkOffsets.forEachIndexed { chunkIndex, startOffset ->
            val chunkNumber = chunkIndex + 1
            // Advances to the last stsc entry whose firstChunk is at most the current 1-based
            // chunk number.
            while (stscCursor + 1 < stscEntries.size && stscEntries[stscCursor + 1].firstChunk <= chunkNumber) {
                stscCursor += 1
            }
            val entry = stscEntries[stscCursor]
            if (entry.firstChunk <= 0 || entry.samplesPerChunk <= 0 || entry.sampleDescriptionIndex <= 0) return null
            var nextSampleOffset = startOffset
            repeat(entry.samplesPerChunk) {
                if (sampleIndex >= sampleSizes.size) return sampleOffsets
                val sampleSize = sampleSizes[sampleIndex]
                if (sampleSize <= 0) return null
                sampleOffsets += nextSampleOffset
                nextSampleOffset += sampleSize
                sampleIndex += 1
            }
        }
        return if (sampleOffsets.size == sampleSizes.size) sampleOffsets else null
    }

    /**
     * Needs more than 8 bytes so that both an outer and an inner length fit. The first int must
     * equal the size minus 4 and the remainder must parse as NAL units. A new array is allocated
     * for every call.
     */
    private fun isOuterLengthPrefixedSample(
        raf: RandomAccessFile,
        sampleOffset: Long,
        sampleSize: Int,
        mime: String
    ): Boolean {
        if (sampleSize <= 8) return false
        val sample = ByteArray(sampleSize)
        raf.seek(sampleOffset)
        raf.readFully(sample)
        val prefix = readInt(sample, 0)
        return prefix == sampleSize - OUTER_LENGTH_PREFIX_BYTES &&
            isLengthPrefixedNalPayload(sample, OUTER_LENGTH_PREFIX_BYTES, sampleSize - OUTER_LENGTH_PREFIX_BYTES, mime)
    }

    /**
     * The moov keeps its byte size: stsz is rewritten in place and the chunk offsets are
     * recomputed, so only mdat shrinks, by 4 bytes per stripped sample. With moov first, mdat
     * keeps its offset. With mdat first, moov moves back by shiftBytes, which changes no table
     * value.
     */
    private fun rewriteLengthPrefixedMp4(
        source: File,
        target: File,
        layout: Mp4SampleLayout,
        stripPrefixes: BooleanArray,
        newSampleSizes: List<Int>
    ) {
        val stripCount = stripPrefixes.count { it }
        val shiftBytes = stripCount * OUTER_LENGTH_PREFIX_BYTES
        if (shiftBytes <= 0) return

        val updatedMoov = RandomAccessFile(source, "r").use { raf ->
            val bytes = ByteArray(layout.moov.size.toInt())
            raf.seek(layout.moov.offset)
            raf.readFully(bytes)
            bytes
        }
        updateStszSampleSizes(
            moovBytes = updatedMoov,
            stszOffset = layout.stszOffsetInMoov,
            stszHeaderSize = layout.stszHeaderSize,
            sampleSizes = newSampleSizes
        )
        // Chunk offsets are recomputed from the new sizes and mdat's unchanged payload start, so
        // they must be updated after newSampleSizes is final.
        updateChunkOffsets(updatedMoov, layout, newSampleSizes)

        target.parentFile?.mkdirs()
        RandomAccessFile(source, "r").use { raf ->
            FileOutputStream(target, false).use { output ->
                if (layout.moov.offset < layout.mdat.offset) {
                    rewriteLengthPrefixedMp4WithMoovBeforeMdat(
                        input = raf,
                        output = output,
                        sourceLength = source.length(),
                        layout = layout,
                        moovBytes = updatedMoov,
                        stripPrefixes = stripPrefixes,
                        newSampleSizes = newSampleSizes,
                        strippedBytes = shiftBytes
                    )
                } else {
                    rewriteLengthPrefixedMp4WithMdatBeforeMoov(
                        input = raf,
                        output = output,
                        sourceLength = source.length(),
                        layout = layout,
                        moovBytes = updatedMoov,
                        stripPrefixes = stripPrefixes,
                        newSampleSizes = newSampleSizes,
                        strippedBytes = shiftBytes
                    )
                }
                output.fd.sync()
            }
        }
    }

    private fun rewriteLengthPrefixedMp4WithMoovBeforeMdat(
        input: RandomAccessFile,
        output: FileOutputStream,
        sourceLength: Long,
        layout: Mp4SampleLayout,
        moovBytes: ByteArray,
        stripPrefixes: BooleanArray,
        newSampleSizes: List<Int>,
        strippedBytes: Int
    ) {
        // Copies everything before moov, the patched moov, the bytes between moov and mdat, the
        // rebuilt mdat, then the rest of the file, keeping the original box order.
        copyRange(input, output, 0L, layout.moov.offset)
        output.write(moovBytes)
        copyRange(input, output, layout.moov.end, layout.mdat.offset - layout.moov.end)
        writeRepairedMdat(input, output, layout, stripPrefixes, newSampleSizes, strippedBytes)
        copyRange(input, output, layout.mdat.end, sourceLength - layout.mdat.end)
    }

    private fun rewriteLengthPrefixedMp4WithMdatBeforeMoov(
        input: RandomAccessFile,
        output: FileOutputStream,
        sourceLength: Long,
        layout: Mp4SampleLayout,
        moovBytes: ByteArray,
        stripPrefixes: BooleanArray,
        newSampleSizes: List<Int>,
        strippedBytes: Int
    ) {
        // Same as the moov-first case with the two boxes swapped.
        copyRange(input, output, 0L, layout.mdat.offset)
        writeRepairedMdat(input, output, layout, stripPrefixes, newSampleSizes, strippedBytes)
        copyRange(input, output, layout.mdat.end, layout.moov.offset - layout.mdat.end)
        output.write(moovBytes)
        copyRange(input, output, layout.moov.end, sourceLength - layout.moov.end)
    }

    /**
     * The mdat header keeps its form: a large-size header gets a new 64-bit size, otherwise the
     * 32-bit size field is overwritten. The new size is the old one minus 4 bytes per stripped
     * sample. Samples are then written back to back in table order, each stripped one starting 4
     * bytes later.
     */
    private fun writeRepairedMdat(
        input: RandomAccessFile,
        output: FileOutputStream,
        layout: Mp4SampleLayout,
        stripPrefixes: BooleanArray,
        newSampleSizes: List<Int>,
        strippedBytes: Int
    ) {
        val header = ByteArray(layout.mdat.headerSize.toInt())
        input.seek(layout.mdat.offset)
        input.readFully(header)
        val newMdatSize = layout.mdat.size - strippedBytes
        if (readInt(header, 0) == 1) {
            writeLong(header, 8, newMdatSize)
        } else {
            writeInt(header, 0, newMdatSize.toInt())
        }
        output.write(header)

        val buffer = ByteArray(DEFAULT_COPY_BUFFER_SIZE)
        layout.sampleSizes.forEachIndexed { index, _ ->
            val sourceOffset = layout.sampleOffsets[index]
            val actualOffset = sourceOffset + if (stripPrefixes[index]) {
                OUTER_LENGTH_PREFIX_BYTES.toLong()
            } else {
                0L
            }
            copyRange(input, output, actualOffset, newSampleSizes[index].toLong(), buffer)
        }
    }

    /**
     * Writes a zero fixed size, the sample count, then one 32-bit size per sample, directly over
     * the existing table starting 12 bytes into the payload.
     */
    private fun updateStszSampleSizes(
        moovBytes: ByteArray,
        stszOffset: Int,
        stszHeaderSize: Int,
        sampleSizes: List<Int>
    ) {
        val fixedSizeOffset = stszOffset + stszHeaderSize
        writeInt(moovBytes, fixedSizeOffset + 4, 0)
        writeInt(moovBytes, fixedSizeOffset + 8, sampleSizes.size)
        sampleSizes.forEachIndexed { index, sampleSize ->
            writeInt(moovBytes, fixedSizeOffset + 12 + index * 4, sampleSize)
        }
    }

    /**
     * Offsets are matched by value: a chunk offset equal to an old sample start gets that sample's
     * new position. Entries that match no sample start are left unchanged.
     */
    private fun updateChunkOffsets(
        moovBytes: ByteArray,
        layout: Mp4SampleLayout,
        newSampleSizes: List<Int>
    ) {
        val stbl = findBoxInBytes(moovBytes, listOf("trak", "mdia", "minf", "stbl")) ?: return
        val co64 = findChildBoxInBytes(moovBytes, stbl, "co64")
        val box = co64 ?: findChildBoxInBytes(moovBytes, stbl, "stco") ?: return
        // writeRepairedMdat puts the samples back to back after the mdat header, in table order,
        // and mdat keeps its offset, so each chunk moves to where its first sample now starts.
        val newOffsets = HashMap<Long, Long>()
        var position = layout.mdat.payloadOffset
        layout.sampleOffsets.forEachIndexed { index, sampleOffset ->
            newOffsets.getOrPut(sampleOffset) { position }
            position += newSampleSizes[index].toLong()
        }
        val entrySize = if (co64 != null) 8 else 4
        readChunkOffsets(moovBytes, box, longOffset = co64 != null)?.forEachIndexed { index, chunkOffset ->
            val updated = newOffsets[chunkOffset] ?: return@forEachIndexed
            val entryOffset = box.payloadOffset.toInt() + 8 + index * entrySize
            if (co64 != null) writeLong(moovBytes, entryOffset, updated) else writeInt(moovBytes, entryOffset, updated.toInt())
        }
    }

    /**
     * Convenience form that allocates a fresh copy buffer for the single range.
     */
    private fun copyRange(
        input: RandomAccessFile,
        output: FileOutputStream,
        offset: Long,
        length: Long
    ) {
        copyRange(input, output, offset, length, ByteArray(DEFAULT_COPY_BUFFER_SIZE))
    }

    /**
     * readFully throws EOFException when the source is shorter than offset plus length, so a range
     * past the end fails the whole rewrite rather than writing a short file.
     */
    private fun copyRange(
        input: RandomAccessFile,
        output: FileOutputStream,
        offset: Long,
        length: Long,
        buffer: ByteArray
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
     * Scans top-level boxes for the first mdat and returns the start of its payload, or -1. An
     * mdat whose declared size is below its header or runs past the end is still accepted with
     * only a warning, because repair() reads its samples from the index, not from that size. Any
     * other box with such a size ends the scan with -1.
     */
    private fun findMdatPayloadOffset(file: File): Long = RandomAccessFile(file, "r").use { raf ->
        var offset = 0L
        val length = raf.length()
        while (offset + MP4_BOX_HEADER_SIZE <= length) {
            raf.seek(offset)
            val size32 = raf.readInt().toLong() and 0xffff_ffffL
            val typeBytes = ByteArray(4)
            raf.readFully(typeBytes)
            val type = String(typeBytes, Charsets.US_ASCII)
            val headerSize: Long
            val size = when (size32) {
                1L -> {
                    headerSize = 16L
                    if (offset + 16L > length) return -1L
                    raf.readLong()
                }
                0L -> {
                    headerSize = MP4_BOX_HEADER_SIZE
                    length - offset
                }
                else -> {
                    headerSize = MP4_BOX_HEADER_SIZE
                    size32
                }
            }
            if (type == "mdat") {
                val payloadOffset = offset + headerSize
                if (payloadOffset > length) return -1L
                if (size < headerSize || size > length - offset) {
                    Log.w(
                        TAG,
                        "MP4 mdat size invalid, use payload offset for repair: file=${file.absolutePath}, " +
                            "offset=$offset, boxSize=$size, length=$length"
                    )
                }
                return payloadOffset
            }
            if (size < headerSize || size > length - offset) return -1L
            offset += size
        }
        -1L
    }

    /**
     * The target is deleted first and a failed delete stops the replace. When rename fails, copy
     * then delete is tried and any exception there returns false.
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
     * Reads from a duplicate so the format's buffer position is not moved by the copy.
     */
    private fun copyBytes(source: ByteBuffer): ByteArray {
        val buffer = source.duplicate()
        return ByteArray(buffer.remaining()).also(buffer::get)
    }

    private fun readLong(data: ByteArray, offset: Int): Long {
        return ((data[offset].toLong() and 0xff) shl 56) or
            ((data[offset + 1].toLong() and 0xff) shl 48) or
            ((data[offset + 2].toLong() and 0xff) shl 40) or
            ((data[offset + 3].toLong() and 0xff) shl 32) or
            ((data[offset + 4].toLong() and 0xff) shl 24) or
            ((data[offset + 5].toLong() and 0xff) shl 16) or
            ((data[offset + 6].toLong() and 0xff) shl 8) or
            (data[offset + 7].toLong() and 0xff)
    }

    /**
     * Big-endian in-place writes into a byte array, the counterparts of readInt and readLong.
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
     * Writes the repair index while a recording runs. Only open() creates an instance, and it
     * writes the full header before the first sample. Each sample is a line appended through the
     * same stream, and periodic fsync runs on a coalescing background runner. After the first
     * write error the writer marks itself failed and ignores later samples, leaving the index
     * ending at its last written line, which collectRepairSamples reads as it would a truncated
     * index.
     */
    internal class IndexWriter private constructor(
        private val outputFile: File,
        private val indexFile: File,
        private val stream: FileOutputStream
    ) {
        /**
         * The policy is reset to the current time on creation, so intervals are measured from when
         * the writer was opened.
         */
        private val syncPolicy = RecordingDurabilityPolicy(SYNC_INTERVAL_MS, SYNC_BYTES).apply {
            reset(SystemClock.elapsedRealtime())
        }
        /**
         * Each requested run calls fsync on the index stream's descriptor; requests are handed to
         * CoalescingAsyncTaskRunner, and any error is only logged.
         */
        private val syncRunner = CoalescingAsyncTaskRunner(
            "mp4-repair-index-sync",
            { error ->
                Log.w(TAG, "Failed to sync MP4 repair index for ${outputFile.absolutePath}", error)
            }
        ) {
            val syncStartedAtNanos = SystemClock.elapsedRealtimeNanos()
            stream.fd.sync()
            val durationMs = (SystemClock.elapsedRealtimeNanos() - syncStartedAtNanos) / 1_000_000L
            if (durationMs >= SLOW_SYNC_MS) {
                Log.w(TAG, "MP4 repair index sync slow durationMs=$durationMs file=${indexFile.absolutePath}")
            }
        }

        private var failed = false

        /**
         * Samples of size zero or less are ignored, since parseSampleLine would reject them
         * anyway. Flags are reduced to the keyframe bit before being written, and a sync is
         * requested only when the policy's onSample returns true.
         */
        fun recordSample(ptsUs: Long, size: Int, flags: Int) {
            if (failed || size <= 0) return
            runCatching {
                val keyFrame = flags and MediaCodec.BUFFER_FLAG_KEY_FRAME
                writeLine("sample=$ptsUs,$size,$keyFrame")
                if (syncPolicy.onSample(size, keyFrame != 0, SystemClock.elapsedRealtime())) {
                    syncRunner.request()
                }
            }.onFailure { error ->
                failed = true
                Log.w(TAG, "Failed to write MP4 repair index for ${outputFile.absolutePath}: ${error.message}", error)
            }
        }

        /**
         * Waits up to 2 s for pending background syncs, then does a final sync and closes the
         * stream, ignoring errors. The index is deleted only when the caller asks.
         */
        fun close(deleteIndex: Boolean) {
            if (!syncRunner.closeAndAwait(ASYNC_SYNC_CLOSE_TIMEOUT_MS)) {
                Log.w(TAG, "Timed out while closing MP4 repair sync worker for ${outputFile.absolutePath}")
            }
            runCatching {
                stream.fd.sync()
                stream.close()
            }
            if (deleteIndex) {
                runCatching { indexFile.delete() }
            }
        }

        private fun writeLine(line: String) {
            stream.write(line.toByteArray(Charsets.UTF_8))
            stream.write('\n'.code)
        }

        /**
         * Order matters: the magic line first, then key=value fields, up to three csd buffers in
         * Base64, then the "samples" marker that ends header parsing. A missing mime is written as
         * AVC. A sync is requested right after the header.
         */
        private fun writeHeader(
            outputFile: File,
            partFile: File,
            format: MediaFormat,
            width: Int,
            height: Int,
            frameRate: Int,
            bitRate: Int
        ) {
            writeLine(MAGIC)
            writeLine("targetPath=${outputFile.absolutePath}")
            writeLine("partPath=${partFile.absolutePath}")
            writeLine("mime=${format.getString(MediaFormat.KEY_MIME) ?: MediaFormat.MIMETYPE_VIDEO_AVC}")
            writeLine("width=$width")
            writeLine("height=$height")
            writeLine("frameRate=$frameRate")
            writeLine("bitRate=$bitRate")
            for (index in 0..2) {
                val key = "csd-$index"
                val buffer = format.getByteBuffer(key) ?: continue
                val bytes = copyBytes(buffer)
                writeLine("$key=${Base64.encodeToString(bytes, Base64.NO_WRAP)}")
            }
            writeLine("samples")
            syncRunner.request()
        }

        companion object {
            /**
             * Creating the stream with append false truncates any existing index for this output.
             * Any failure is logged and gives null.
             */
            fun open(
                outputFile: File,
                partFile: File,
                format: MediaFormat,
                width: Int,
                height: Int,
                frameRate: Int,
                bitRate: Int
            ): IndexWriter? {
                return runCatching {
                    val indexFile = indexFileFor(outputFile)
                    indexFile.parentFile?.mkdirs()
                    val stream = FileOutputStream(indexFile, false)
                    IndexWriter(outputFile, indexFile, stream).also { writer ->
                        writer.writeHeader(
                            outputFile = outputFile,
                            partFile = partFile,
                            format = format,
                            width = width,
                            height = height,
                            frameRate = frameRate,
                            bitRate = bitRate
                        )
                    }
                }.onFailure { error ->
                    Log.w(TAG, "Failed to open MP4 repair index for ${outputFile.absolutePath}: ${error.message}", error)
                }.getOrNull()
            }
        }
    }

    private data class SampleEntry(
        val ptsUs: Long,
        val size: Int,
        val flags: Int
    )

    private data class RepairHeader(
        val mime: String,
        val width: Int,
        val height: Int,
        val frameRate: Int,
        val bitRate: Int,
        val csd: Map<String, ByteArray>
    ) {
        fun toMediaFormat(): MediaFormat {
            val format = MediaFormat.createVideoFormat(mime, width, height)
            if (frameRate > 0) {
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            }
            if (bitRate > 0) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            }
            csd.forEach { (key, value) -> format.setByteBuffer(key, ByteBuffer.wrap(value)) }
            return format
        }
    }

    /**
     * Offsets are absolute within the file when built by readBoxes and findMdatPayloadOffset, but
     * relative to the start of the moov bytes when built by findChildBoxInBytes.
     */
    private data class Mp4Box(
        val offset: Long,
        val size: Long,
        val headerSize: Long,
        val type: String
    ) {
        val end: Long get() = offset + size
        val payloadOffset: Long get() = offset + headerSize
    }

    /**
     * stszOffsetInMoov is relative to moov's first byte. sampleOffsets are absolute file
     * positions, in the same order as sampleSizes.
     */
    private data class Mp4SampleLayout(
        val mime: String,
        val mdat: Mp4Box,
        val moov: Mp4Box,
        val stszOffsetInMoov: Int,
        val stszHeaderSize: Int,
        val sampleSizes: List<Int>,
        val sampleOffsets: List<Long>
    )

    /**
     * sourceOffset is the absolute position in the source file of the payload actually copied,
     * already past any stripped outer prefix.
     */
    private data class Mp4RepairSample(
        val sourceOffset: Long,
        val size: Int,
        val ptsUs: Long,
        val flags: Int
    )

    private data class Mp4RepairSampleCollection(
        val samples: List<Mp4RepairSample>,
        val skippedLeading: Int,
        val skippedTail: Boolean,
        val skippedInvalid: Int,
        val strippedOuterLengthPrefix: Int
    )

    private data class RepairedSamplePayload(
        val offset: Int,
        val size: Int,
        val strippedOuterLengthPrefix: Boolean
    )

    private data class StscEntry(
        val firstChunk: Int,
        val samplesPerChunk: Int,
        val sampleDescriptionIndex: Int
    )

    private data class TimeToSampleEntry(
        val count: Int,
        val durationUs: Long
    )

    /**
     * Limits for sample checks: how many leading samples hasDecodableVideoSamples inspects, the
     * largest sample it reads, the outer prefix width, and how many leading samples are probed
     * before an in-place rewrite.
     */
    private const val DEFAULT_SAMPLE_VALIDATION_COUNT = 16
    private const val MAX_SAMPLE_VALIDATION_BYTES = 8 * 1024 * 1024
    private const val OUTER_LENGTH_PREFIX_BYTES = 4
    private const val LENGTH_PREFIX_PROBE_SAMPLE_COUNT = 8

}
