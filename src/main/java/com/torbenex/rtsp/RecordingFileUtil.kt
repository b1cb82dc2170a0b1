/*
 * Maps recording output files to their in-progress part, recover and MP4 cache paths, and later
 * turns leftovers back into finished files. A writer gets a part path, writes to it, and
 * commitPart renames it onto the final name. AVI parts sit next to the output, while MP4 parts
 * live under <output dir>/.recording_cache/<base name>/. scanAndRecover walks a root in a fixed
 * order: AVI parts, MP4 repair indexes, MP4 parts, legacy artifacts, then committed MP4 files
 * outside the cache. The cleanup functions remove cache dirs and sibling files by name pattern.
 */
package com.torbenex.rtsp

import android.util.Log
import java.io.File

object RecordingFileUtil {
    private const val TAG = "RecordingFileUtil"
    const val AVI_PART_SUFFIX = ".avi.part"
    const val AVI_RECOVER_SUFFIX = ".avi.recover"
    const val MP4_PART_SUFFIX = ".mp4.part"
    private const val MP4_SEGMENTS_SUFFIX = ".mp4.segments"
    private const val MP4_SEGMENT_SUFFIX = ".mp4.segment"
    private const val MP4_MERGE_PART_SUFFIX = ".merge.mp4.part"
    private const val MP4_REPAIR_PART_SUFFIX = ".repair.mp4.part"
    private const val MP4_CACHE_DIR_NAME = ".recording_cache"
    /**
     * Segment numbers are zero-padded to this width, so segment 12 becomes _000012. The regexes in
     * this object hard-code the same six digits.
     */
    private const val SEGMENT_INDEX_WIDTH = 6
    /**
     * Matches older segment parts such as clip_000002.mp4.part. isLegacySegmentArtifact applies it
     * only to files outside a cache dir.
     */
    private val LEGACY_MP4_SEGMENT_PART_REGEX = Regex(".+_[0-9]{6}\\.mp4\\.part$")

    /**
     * Drops the output's extension and appends the given one, so clip.avi with "mp4" gives
     * clip.mp4.part in the same directory. A path with no parent resolves against ".".
     */
    fun partFileFor(outputFile: File, extension: String): File {
        val parent = outputFile.parentFile ?: File(".")
        return File(parent, outputFile.nameWithoutExtension + ".$extension.part")
    }

    /**
     * Always uses the AVI suffix, whatever the output's extension: clip.mp4 gives
     * clip.avi.recover.
     */
    fun recoverFileFor(outputFile: File): File {
        val parent = outputFile.parentFile ?: File(".")
        return File(parent, outputFile.nameWithoutExtension + AVI_RECOVER_SUFFIX)
    }

    /**
     * Reverses the part naming. AVI parts lose ".part", MP4 parts in a cache dir map two levels
     * up, and any other name is returned unchanged, so callers get the part itself back.
     */
    fun finalFileForPart(partFile: File): File {
        val name = partFile.name
        return when {
            name.endsWith(AVI_PART_SUFFIX) -> {
                val parent = partFile.parentFile ?: File(".")
                File(parent, name.removeSuffix(".part"))
            }
            name.endsWith(MP4_PART_SUFFIX) -> {
                val finalName = name.removeSuffix(".part")
                // finalName only serves parts outside a cache dir. Inside one, the output path is
                // rebuilt from the cache layout.
                if (isMp4SegmentCacheDir(partFile.parentFile)) {
                    inferMp4OutputFileFromCachePart(partFile)
                } else {
                    val parent = partFile.parentFile ?: File(".")
                    File(parent, finalName)
                }
            }
            else -> partFile
        }
    }

    /**
     * Returns false without touching anything when the part is missing. An existing final file is
     * deleted first so the rename never has to overwrite. The delete result is unchecked, so a
     * failed delete surfaces as a false rename.
     */
    fun commitPart(partFile: File, finalFile: File): Boolean {
        if (!partFile.exists()) return false
        finalFile.parentFile?.mkdirs()
        if (finalFile.exists()) finalFile.delete()
        return partFile.renameTo(finalFile)
    }

    /**
     * segmentFileFor maps segment 1 to the output itself, so clip.mp4 gives
     * .recording_cache/clip/clip.mp4.part.
     */
    fun mp4SinglePartFileFor(outputFile: File): File {
        return mp4PartFileForSegment(outputFile, 1)
    }

    /**
     * For clip.mp4 and segment 3, this gives .recording_cache/clip/clip_000003.mp4.part. Every
     * segment shares the one cache dir named after the base name, and calling this creates that
     * dir.
     */
    fun mp4PartFileForSegment(outputFile: File, segmentIndex: Int): File {
        val segmentOutput = segmentFileFor(outputFile, segmentIndex)
        val cacheDir = mp4SegmentCacheDirFor(outputFile)
        return File(cacheDir, "${segmentOutput.nameWithoutExtension}$MP4_PART_SUFFIX")
    }

    /**
     * Creates the cache dir as a side effect, just as the part-path helpers do.
     */
    fun mp4RepairIndexFileFor(outputFile: File): File {
        return File(mp4SegmentCacheDirFor(outputFile), outputFile.nameWithoutExtension + ".mp4.repair")
    }

    /**
     * Collects non-empty MP4 parts that may belong to outputFile, keyed by absolute path so a
     * repeat keeps its first position. Direct guesses come first: the hint, the single cache part,
     * then the part beside the output. Directory scans follow, each ordered largest then newest.
     * The single-part lookup creates the cache dir.
     */
    fun findMp4PartCandidates(outputFile: File, hintedPart: File?, indexFile: File?): List<File> {
        val outputDir = outputFile.parentFile ?: File(".")
        val baseName = outputFile.nameWithoutExtension
        val candidates = LinkedHashMap<String, File>()

        fun add(file: File?) {
            if (file != null && file.exists() && file.isFile && file.length() > 0 && file.name.endsWith(MP4_PART_SUFFIX)) {
                candidates[file.absolutePath] = file
            }
        }

        // singleOnly is used for the shared output directory. There it keeps only base.mp4.part or
        // names starting with "base_", so other recordings' parts are skipped.
        fun scanCacheDir(dir: File?, singleOnly: Boolean) {
            if (dir == null || !dir.exists() || !dir.isDirectory) return
            dir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(MP4_PART_SUFFIX) }
                ?.filter { !singleOnly || it.name == "$baseName$MP4_PART_SUFFIX" || it.name.startsWith("${baseName}_") }
                ?.sortedWith(compareByDescending<File> { it.length() }.thenByDescending { it.lastModified() })
                ?.forEach { add(it) }
        }

        add(hintedPart)
        add(mp4SinglePartFileFor(outputFile))
        add(partFileFor(outputFile, "mp4"))
        scanCacheDir(hintedPart?.parentFile, singleOnly = false)
        scanCacheDir(indexFile?.parentFile, singleOnly = false)
        scanCacheDir(File(File(outputDir, MP4_CACHE_DIR_NAME), baseName), singleOnly = false)
        scanCacheDir(outputDir, singleOnly = true)
        return candidates.values.toList()
    }

    /**
     * Non-finite or non-positive sizes give 0. Otherwise the size is GiB times 2^30, so 1.5 gives
     * 1610612736. The result is clamped to the Long range and to at least 1, so a tiny positive
     * size such as 1e-12 never rounds to 0.
     */
    fun segmentSizeBytes(segmentSizeGb: Double): Long {
        if (segmentSizeGb.isInfinite() || segmentSizeGb.isNaN() || segmentSizeGb <= 0.0) return 0L
        val raw = segmentSizeGb * 1024.0 * 1024.0 * 1024.0
        return raw.coerceAtMost(Long.MAX_VALUE.toDouble()).toLong().coerceAtLeast(1L)
    }

    /**
     * Any index up to 1, including 0 or negatives, returns the output unchanged. clip.mp4 with
     * index 2 gives clip_000002.mp4, and an extensionless output gets no dot. padStart never
     * truncates, so indexes past 999999 simply get more digits.
     */
    fun segmentFileFor(outputFile: File, segmentIndex: Int): File {
        if (segmentIndex <= 1) return outputFile
        val parent = outputFile.parentFile ?: File(".")
        val extension = outputFile.extension.takeIf { it.isNotBlank() }?.let { ".$it" }.orEmpty()
        val suffix = segmentIndex.toString().padStart(SEGMENT_INDEX_WIDTH, '0')
        return File(parent, "${outputFile.nameWithoutExtension}_$suffix$extension")
    }

    /**
     * Removes all MP4 cache state for one output, parts included, which cleanupMp4CacheFor refuses
     * to do. Delete failures are swallowed.
     */
    fun deleteMp4CacheFor(outputFile: File) {
        val outputDir = outputFile.parentFile ?: File(".")
        val baseName = outputFile.nameWithoutExtension
        val cacheDir = mp4SegmentCacheDirFor(outputFile)
        if (cacheDir.exists()) runCatching { cacheDir.deleteRecursively() }
        cleanupSegmentCacheDirsFor(outputFile)
        Mp4FileRepairer.deleteIndexFor(outputFile)
        // This scan next to the output catches the older layout: the segments list, the merge
        // part, and numbered segment files, including finished ones such as clip_000002.mp4.
        outputDir.listFiles()
            ?.filter { file ->
                file.isFile && (
                    file.name == "$baseName$MP4_SEGMENTS_SUFFIX" ||
                        file.name == "$baseName$MP4_PART_SUFFIX" ||
                        file.name.matches(Regex(Regex.escape(baseName) + "_[0-9]{6}\\.mp4(\\.segment|\\.part)?")) ||
                        file.name.matches(Regex(Regex.escape(baseName) + "_[0-9]{6}\\.mp4")) ||
                        file.name == "$baseName$MP4_MERGE_PART_SUFFIX"
                    )
            }
            ?.forEach { runCatching { it.delete() } }
    }

    /**
     * Deletes the output itself, its ".part", the AVI recover file, and every numbered sibling
     * with the same extension and an optional .part or .recover. For clip.avi this matches
     * clip_000004.avi.part.
     */
    fun deleteSegmentFilesFor(outputFile: File) {
        val outputDir = outputFile.parentFile ?: File(".")
        val baseName = outputFile.nameWithoutExtension
        val extension = outputFile.extension.takeIf { it.isNotBlank() }?.let { ".$it" }.orEmpty()
        val pattern = Regex(Regex.escape(baseName) + "_[0-9]{6}" + Regex.escape(extension) + "(\\.part|\\.recover)?")
        outputDir.listFiles()
            ?.filter { file ->
                file.isFile && (
                    file.name == outputFile.name ||
                        file.name == outputFile.name + ".part" ||
                        file.name == baseName + AVI_RECOVER_SUFFIX ||
                        pattern.matches(file.name)
                    )
            }
            ?.forEach { runCatching { it.delete() } }
    }

    /**
     * A null or missing root gives an empty list. Each file is handled inside runCatching, so one
     * failure does not stop the walk.
     */
    fun scanAndRecover(root: File?): List<File> {
        if (root == null || !root.exists()) return emptyList()
        val recovered = mutableListOf<File>()

        root.walkTopDown()
            .filter { it.isFile && it.name.endsWith(AVI_PART_SUFFIX) }
            .forEach { part ->
                runCatching {
                    val outputFile = finalFileForPart(part)
                    // A non-null result from AviRawRecorder.recover, which writes to the
                    // .avi.recover path, is counted as recovered.
                    val repaired = AviRawRecorder.recover(part, recoverFileFor(outputFile))
                    if (repaired != null) recovered += repaired
                }
            }

        root.walkTopDown()
            .filter { Mp4FileRepairer.isRepairIndexFile(it) }
            .forEach { indexFile ->
                runCatching {
                    val targetFile = Mp4FileRepairer.targetFileForIndex(indexFile)
                    if (Mp4FileRepairer.repairFromIndex(indexFile)) {
                        Log.i(TAG, "Recovered single-file MP4 from repair index: ${indexFile.absolutePath}")
                        // A repair can succeed without a list entry when the index yields no
                        // target.
                        if (targetFile != null) recovered += targetFile
                    }
                }.onFailure {
                    Log.w(TAG, "Failed to recover single-file MP4 from ${indexFile.absolutePath}", it)
                }
            }

        // MP4 part/cache 는 복구 성공 전까지 삭제하지 않는다.
        root.walkTopDown()
            .filter { it.isFile && it.name.endsWith(MP4_PART_SUFFIX) }
            .forEach { part ->
                runCatching {
                    when {
                        // Repair temp parts are discarded rather than committed or repaired.
                        part.name.endsWith(MP4_REPAIR_PART_SUFFIX) -> {
                            part.delete()
                        }
                        part.isLegacySegmentArtifact() -> {
                            Log.w(TAG, "Keep legacy MP4 artifact for manual recovery: ${part.absolutePath}")
                        }
                        // A playable part is only renamed. Its index and cache are then cleaned,
                        // and the cache dir survives while other segment parts remain.
                        Mp4FileRepairer.isPlayableMp4(part) -> {
                            val outputFile = finalFileForPart(part)
                            if (commitPart(part, outputFile)) {
                                Mp4FileRepairer.deleteIndexFor(outputFile)
                                cleanupMp4CacheFor(outputFile)
                                recovered += outputFile
                            }
                        }
                        else -> {
                            // Otherwise the part is rebuilt into the output. On failure it stays
                            // in place for a later scan.
                            val outputFile = finalFileForPart(part)
                            if (Mp4FileRepairer.repair(part, outputFile)) {
                                recovered += outputFile
                            } else {
                                Log.w(TAG, "Keep unrecovered MP4 part: ${part.absolutePath}, size=${part.length()}")
                            }
                        }
                    }
                }
            }

        // legacy segment artifact 는 삭제하지 않고 로그만 남긴다.
        root.walkTopDown()
            .filter { file ->
                file.isFile && file.isLegacySegmentArtifact()
            }
            .forEach { artifact ->
                runCatching {
                    // Legacy artifacts are only logged here, never moved or deleted.
                    Log.w(TAG, "Keep legacy MP4 segment artifact: ${artifact.absolutePath}")
                }
            }

        // cache 밖의 완료된 MP4 파일은 length-prefixed sample 을 제자리에서 복구한다.
        root.walkTopDown()
            .filter { it.isFile && it.extension.equals("mp4", ignoreCase = true) }
            .filterNot { it.isInsideMp4CacheDir() }
            .forEach { file ->
                runCatching {
                    // Runs after the part pass, so files committed there are visited again and may
                    // be added twice. The distinctBy below keeps the first entry.
                    if (Mp4FileRepairer.repairLengthPrefixedSamplesInPlace(file)) {
                        recovered += file
                    }
                }.onFailure {
                    Log.w(TAG, "Failed to repair committed MP4 ${file.absolutePath}", it)
                }
            }

        return recovered.distinctBy { it.absolutePath }
    }

    /**
     * Each call creates the cache root, its .nomedia marker (which tells Android's media scanner
     * to skip the folder) and the per-output dir. Creation failures are ignored.
     */
    private fun mp4SegmentCacheDirFor(outputFile: File): File {
        val outputDir = outputFile.parentFile ?: File(".")
        val root = File(outputDir, MP4_CACHE_DIR_NAME)
        root.mkdirs()
        runCatching { File(root, ".nomedia").createNewFile() }
        return File(root, outputFile.nameWithoutExtension).apply { mkdirs() }
    }

    /**
     * Only the parent of dir is checked, so any directory directly under a .recording_cache dir
     * counts, whatever its name. A null dir gives false.
     */
    private fun isMp4SegmentCacheDir(dir: File?): Boolean {
        return dir?.parentFile?.name == MP4_CACHE_DIR_NAME
    }

    /**
     * /rec/.recording_cache/clip/clip_000002.mp4.part becomes /rec/clip_000002.mp4. A part outside
     * a cache dir keeps its own directory.
     */
    private fun inferMp4OutputFileFromCachePart(partFile: File): File {
        val baseDir = partFile.parentFile ?: File(".")
        val finalName = partFile.name.removeSuffix(MP4_PART_SUFFIX) + ".mp4"
        return when {
            isMp4SegmentCacheDir(baseDir) -> {
                // <output dir>/.recording_cache/<base>/<name>.mp4.part -> <output dir>/<name>.mp4
                val outputDir = baseDir.parentFile?.parentFile ?: baseDir
                File(outputDir, finalName)
            }
            else -> File(baseDir, finalName)
        }
    }

    /**
     * Files inside a cache dir never count as legacy, even if their names match.
     */
    private fun File.isLegacySegmentArtifact(): Boolean {
        if (isMp4SegmentCacheDir(parentFile)) return false
        return name.endsWith(MP4_SEGMENTS_SUFFIX) ||
            name.endsWith(MP4_SEGMENT_SUFFIX) ||
            name.endsWith(MP4_MERGE_PART_SUFFIX) ||
            name.matches(LEGACY_MP4_SEGMENT_PART_REGEX)
    }

    /**
     * Builds the path directly, so unlike mp4SegmentCacheDirFor it never creates the dir. A cache
     * dir that still holds parts of other segments is kept, with their indexes, until they are
     * recovered.
     */
    fun cleanupMp4CacheFor(outputFile: File) {
        val outputDir = outputFile.parentFile ?: File(".")
        val cacheDir = File(File(outputDir, MP4_CACHE_DIR_NAME), outputFile.nameWithoutExtension)
        // A missing cache dir makes listFiles return null, so this check fails and the deletions
        // below find nothing.
        if (cacheDir.listFiles()?.any { it.isFile && it.name.endsWith(MP4_PART_SUFFIX) } == true) return
        if (cacheDir.exists()) cacheDir.deleteRecursively()
        cleanupSegmentCacheDirsFor(outputFile)
    }

    /**
     * Walks every ancestor, so a file at any depth under a .recording_cache dir counts, unlike
     * isMp4SegmentCacheDir.
     */
    private fun File.isInsideMp4CacheDir(): Boolean {
        var current: File? = this.parentFile
        while (current != null) {
            if (current.name == MP4_CACHE_DIR_NAME) return true
            current = current.parentFile
        }
        return false
    }

    /**
     * Deletes per-segment cache dirs such as clip_000002 under the cache root. The dir named
     * exactly after the base is not matched.
     */
    private fun cleanupSegmentCacheDirsFor(outputFile: File) {
        val cacheRoot = File(outputFile.parentFile ?: File("."), MP4_CACHE_DIR_NAME)
        val base = outputFile.nameWithoutExtension
        val segmentDirRegex = Regex(Regex.escape(base) + "_[0-9]{6}")
        cacheRoot.listFiles()
            ?.filter { it.isDirectory && segmentDirRegex.matches(it.name) }
            ?.forEach { runCatching { it.deleteRecursively() } }
    }
}
