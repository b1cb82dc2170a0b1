/*
 * Names, commits, deletes and recovers the temporary, recovery and cache files that AVI and MP4
 * recording leave beside an output file. A lock-guarded set of normalized paths marks recordings
 * in progress. Deletion and recovery check that set and skip matching paths, so callers mark a
 * recording before writing and unmark it after. MP4 parts live in a hidden per-output cache
 * directory, and finalFileForPart maps a part back to the output path it should become.
 * scanAndRecover runs its passes in a fixed order: AVI parts, MP4 repair indexes, MP4 parts,
 * legacy logging, then in-place fixes of committed MP4 files.
 */
package com.alratia.easyplayer

import java.io.File

object EasyRecordingFileUtil {

    const val AVI_PART_SUFFIX = ".avi.part"

    const val MP4_PART_SUFFIX = ".mp4.part"

    const val AVI_RECOVER_SUFFIX = ".avi.recover"

    /**
     * Any ancestor directory with this name excludes an MP4 from the committed-file pass in
     * scanAndRecover.
     */
    private const val MP4_CACHE_DIR_NAME = ".recording_cache"

    private const val MP4_SEGMENT_SUFFIX = ".mp4.segment"

    private const val MP4_MERGE_PART_SUFFIX = ".merge.mp4.part"

    private const val MP4_REPAIR_PART_SUFFIX = ".repair.mp4.part"

    private const val MP4_SEGMENTS_SUFFIX = ".mp4.segments"

    /**
     * Matches any name ending in an underscore, exactly six digits and ".mp4.part", for example
     * "clip_000001.mp4.part". Outside a cache dir such parts are only logged, never repaired.
     */
    private val LEGACY_MP4_SEGMENT_PART_REGEX = Regex(""".+_[0-9]{6}\.mp4\.part$""")

    /**
     * Every read and write of activeRecordingPaths happens inside synchronized blocks on this
     * lock.
     */
    private val activeRecordingLock = Any()

    /**
     * Holds canonical paths, or absolute paths as a fallback, of the outputs, parts, indexes and
     * cache dirs of recordings in progress.
     */
    private val activeRecordingPaths = mutableSetOf<String>()

    /**
     * For "/rec/a.mp4" with extension "mp4", this gives "/rec/a.mp4.part". A file with no parent
     * resolves against ".".
     */
    fun partFileFor(outputFile: File, extension: String): File {
        val dir = outputFile.parentFile ?: File(".")
        return File(dir, "${outputFile.nameWithoutExtension}.$extension.part")
    }

    fun aviRecoverFileFor(outputFile: File): File {
        val dir = outputFile.parentFile ?: File(".")
        return File(dir, "${outputFile.nameWithoutExtension}$AVI_RECOVER_SUFFIX")
    }

    /**
     * An AVI part "/rec/a.avi.part" maps to "/rec/a.avi". An MP4 part inside a cache dir maps to
     * the output directory two levels up. Any other name is returned unchanged.
     */
    fun finalFileForPart(partFile: File): File {
        val name = partFile.name
        return when {
            name.endsWith(MP4_PART_SUFFIX) -> {
                val finalName = name.removeSuffix(".part")
                if (isMp4SegmentCacheDir(partFile.parentFile)) {
                    inferMp4OutputFileFromCachePart(partFile)
                } else {
                    File(partFile.parentFile ?: File("."), finalName)
                }
            }

            name.endsWith(AVI_PART_SUFFIX) -> File(partFile.parentFile ?: File("."), name.removeSuffix(".part"))
            else -> partFile
        }
    }

    /**
     * Returns false if the part is missing or an existing final file cannot be deleted. Otherwise
     * it returns renameTo's result. The target is deleted first because File.renameTo is
     * platform-dependent about replacing an existing file.
     */
    fun commitPart(partFile: File, finalFile: File): Boolean {
        if (!partFile.exists()) return false
        finalFile.parentFile?.mkdirs()
        if (finalFile.exists() && !finalFile.delete()) {
            return false
        }
        return partFile.renameTo(finalFile)
    }

    /**
     * Calling this creates the cache directory as a side effect.
     */
    fun mp4SinglePartFileFor(outputFile: File): File {
        return mp4PartFileForSegment(outputFile, 1)
    }

    /**
     * Reuses the segment file's name from AviSegmentRotationPolicy without its extension, adds
     * ".mp4.part", and places the result in the per-output cache dir. That dir is created if
     * absent.
     */
    fun mp4PartFileForSegment(outputFile: File, segmentIndex: Int): File {
        val segmentFile = segmentFileFor(outputFile, segmentIndex)
        val cacheDir = mp4SegmentCacheDirFor(outputFile)
        return File(cacheDir, "${segmentFile.nameWithoutExtension}$MP4_PART_SUFFIX")
    }

    /**
     * The index is named "<base>.mp4.repair" inside the cache dir, and this call creates the dir.
     */
    fun mp4RepairIndexFileFor(outputFile: File): File {
        val cacheDir = mp4SegmentCacheDirFor(outputFile)
        return File(cacheDir, "${outputFile.nameWithoutExtension}.mp4.repair")
    }

    /**
     * The cache dir path is computed with create = false, so marking creates nothing on disk.
     * Because the dir itself is marked, isActiveRecordingArtifact treats every file under it as
     * active.
     */
    fun markMp4RecordingActive(outputFile: File, partFile: File?, indexFile: File?) {
        synchronized(activeRecordingLock) {
            activeRecordingPaths.add(outputFile.normalizedPath())
            activeRecordingPaths.add(mp4SegmentCacheDirFor(outputFile, create = false).normalizedPath())
            partFile?.let { activeRecordingPaths.add(it.normalizedPath()) }
            indexFile?.let { activeRecordingPaths.add(it.normalizedPath()) }
        }
    }

    /**
     * Removes exactly four paths rebuilt from the output name. It does not take the part or index
     * that were passed to markMp4RecordingActive.
     */
    fun unmarkMp4RecordingActive(outputFile: File) {
        val cacheDir = mp4SegmentCacheDirFor(outputFile, create = false)
        val baseName = outputFile.nameWithoutExtension
        synchronized(activeRecordingLock) {
            activeRecordingPaths.remove(outputFile.normalizedPath())
            activeRecordingPaths.remove(cacheDir.normalizedPath())
            activeRecordingPaths.remove(File(cacheDir, "$baseName$MP4_PART_SUFFIX").normalizedPath())
            activeRecordingPaths.remove(File(cacheDir, "$baseName.mp4.repair").normalizedPath())
        }
    }

    /**
     * Only these three exact paths are marked, with no directory, so nothing beneath them counts
     * as active.
     */
    fun markAviRecordingActive(outputFile: File, partFile: File, recoverFile: File) {
        synchronized(activeRecordingLock) {
            activeRecordingPaths.add(outputFile.normalizedPath())
            activeRecordingPaths.add(partFile.normalizedPath())
            activeRecordingPaths.add(recoverFile.normalizedPath())
        }
    }

    /**
     * Removal matches by normalized path, so the same three files given to markAviRecordingActive
     * must be passed here.
     */
    fun unmarkAviRecordingActive(outputFile: File, partFile: File, recoverFile: File) {
        synchronized(activeRecordingLock) {
            activeRecordingPaths.remove(outputFile.normalizedPath())
            activeRecordingPaths.remove(partFile.normalizedPath())
            activeRecordingPaths.remove(recoverFile.normalizedPath())
        }
    }

    /**
     * Returns existing, non-empty ".mp4.part" files in priority order. The LinkedHashMap keyed by
     * absolute path keeps the first position of each file and drops later duplicates. The
     * mp4SinglePartFileFor call creates the cache dir if it is missing.
     */
    fun findMp4PartCandidates(outputFile: File, hintedPart: File?, indexFile: File?): List<File> {
        val outputDir = outputFile.parentFile ?: File(".")
        val baseName = outputFile.nameWithoutExtension
        val candidates = LinkedHashMap<String, File>()

        fun add(file: File?) {
            if (file == null || !file.exists() || !file.isFile || file.length() <= 0L) return
            val name = file.name
            if (name.endsWith(MP4_PART_SUFFIX))
                candidates[file.absolutePath] = file
        }

        // Adds the dir's non-empty parts, largest and then newest first; targetOnly keeps parts named after the output.
        fun scan(dir: File?, targetOnly: Boolean) {
            if (dir == null || !dir.exists() || !dir.isDirectory) return
            // listFiles returns null on an I/O error or for a non-directory, and the safe calls
            // then add nothing.
            dir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(MP4_PART_SUFFIX) }
                ?.filter { !targetOnly || it.name == "$baseName$MP4_PART_SUFFIX" || it.name.startsWith("${baseName}_") }
                ?.sortedWith(
                    compareByDescending<File> { it.length() }
                        .thenByDescending { it.lastModified() }
                )
                ?.forEach(::add)
        }

        add(hintedPart)
        add(mp4SinglePartFileFor(outputFile))
        add(partFileFor(outputFile, "mp4"))
        // Scan order is the hint's directory, the index's directory, the cache dir, then the
        // output directory. The cache dir path is built directly so it is not created. In the
        // output directory, targetOnly keeps "<base>.mp4.part" and names starting with "<base>_",
        // such as "a_000002.mp4.part" for base "a".
        scan(hintedPart?.parentFile, targetOnly = false)
        scan(indexFile?.parentFile, targetOnly = false)
        scan(File(File(outputDir, MP4_CACHE_DIR_NAME), baseName), targetOnly = false)
        scan(outputDir, targetOnly = true)
        return candidates.values.toList()
    }

    fun segmentFileFor(outputFile: File, segmentIndex: Int): File {
        return AviSegmentRotationPolicy.segmentFileFor(outputFile, segmentIndex)
    }

    /**
     * Refuses only when the output path itself is marked active, by exact match. Otherwise it
     * clears the MP4 cache and then deletes matching files in the output directory, including the
     * output file itself.
     */
    fun deleteArtifactsFor(outputFile: File) {
        if (isActiveRecordingOutput(outputFile)) {
            EasyLog.w("Skip deleting active recording artifacts: ${outputFile.absolutePath}")
            return
        }
        val dir = outputFile.parentFile ?: return
        val baseName = outputFile.nameWithoutExtension
        val isAvi = outputFile.extension.equals("avi", ignoreCase = true)
        // For AVI outputs this matches rotated names "<base>_NNNNNN.avi", optionally followed by
        // ".part" or ".recover", ignoring case. For other outputs it is null, so its clause is
        // false.
        val renamedAviRegex =
            if (isAvi) Regex("${Regex.escape(baseName)}_[0-9]{6}\\.avi(?:\\.part|\\.recover)?", RegexOption.IGNORE_CASE) else null
        deleteMp4CacheFor(outputFile)
        // Each delete is wrapped in runCatching, so one failure does not stop the rest.
        dir.listFiles()
            ?.filter { it.isFile }
            ?.filter {
                it.name == outputFile.name ||
                        it.name == "$baseName$MP4_PART_SUFFIX" ||
                        it.name == "$baseName$AVI_PART_SUFFIX" ||
                        it.name == "$baseName$AVI_RECOVER_SUFFIX" ||
                        renamedAviRegex?.matches(it.name) == true ||
                        EasyMp4RepairStore.isArtifactFor(it, outputFile)
            }
            ?.forEach { runCatching { it.delete() } }
    }

    /**
     * Does not consult the active set. mp4SegmentCacheDirFor is called with create = true, so the
     * dir and the ".nomedia" marker are created before the recursive delete.
     */
    fun deleteMp4CacheFor(outputFile: File) {
        val dir = outputFile.parentFile ?: File(".")
        val baseName = outputFile.nameWithoutExtension
        val cacheDir = mp4SegmentCacheDirFor(outputFile)
        if (cacheDir.exists()) {
            runCatching { cacheDir.deleteRecursively() }
        }
        cleanupSegmentCacheDirsFor(outputFile)
        EasyMp4RepairStore.deleteIndexFor(outputFile)
        // Loose files deleted include the segment list, the "<base>.mp4.part" file, the merge
        // part, and numbered files. For base "a", "a_000003.mp4.segment" and "a_000003.mp4" both
        // go.
        dir.listFiles()
            ?.filter { it.isFile }
            ?.filter {
                it.name == "$baseName$MP4_SEGMENTS_SUFFIX" ||
                        it.name == "$baseName$MP4_PART_SUFFIX" ||
                        it.name.matches(Regex("${Regex.escape(baseName)}_[0-9]{6}\\.mp4(\\.segment|\\.part)?")) ||
                        it.name.matches(Regex("${Regex.escape(baseName)}_[0-9]{6}\\.mp4")) ||
                        it.name == "$baseName$MP4_MERGE_PART_SUFFIX"
            }
            ?.forEach { runCatching { it.delete() } }
    }

    /**
     * Walks the whole tree under root and returns an empty list for a null or missing root. A part
     * is skipped when it or its recover file lies under an active path, or when its target is
     * active.
     */
    fun recoverAviRecordings(root: File?): List<File> {
        if (root == null || !root.exists()) return emptyList()
        return root.walkTopDown()
            .filter { it.isFile && it.name.endsWith(AVI_PART_SUFFIX) }
            .mapNotNull { part ->
                val target = finalFileForPart(part)
                val recover = aviRecoverFileFor(target)
                if (isActiveRecordingArtifact(part) || isActiveRecordingArtifact(recover) || isActiveRecordingOutput(target)) {
                    EasyLog.w("Skip active Easy AVI recovery: ${part.absolutePath}")
                    return@mapNotNull null
                }
                // A null result from EasyAviRecorder.recover leaves the part on disk for a later
                // attempt. Exceptions are caught here and logged.
                val result = runCatching { EasyAviRecorder.recover(part, recover) }
                result.onSuccess { recovered ->
                    if (recovered == null) {
                        EasyLog.w("Keep unrecovered Easy AVI part: ${part.absolutePath}, size=${part.length()}")
                    } else {
                        // onSuccess is inline, so this labelled return exits the mapNotNull lambda
                        // with the recovered file and skips the trailing null.
                        return@mapNotNull recovered
                    }
                }
                result.onFailure { error ->
                    EasyLog.w("Easy AVI recover failed: ${part.absolutePath}, $error")
                }
                null
            }
            .distinctBy { it.absolutePath }
            .toList()
    }

    /**
     * Each pass starts a fresh walkTopDown, so later passes see files that earlier passes created,
     * renamed or deleted.
     */
    fun scanAndRecover(root: File?): List<File> {
        if (root == null || !root.exists()) return emptyList()
        val recovered = recoverAviRecordings(root).toMutableList()
        root.walkTopDown()
            .filter { it.isFile && EasyMp4RepairStore.isRepairIndexFile(it) }
            .forEach { index ->
                if (isActiveRecordingArtifact(index)) {
                    EasyLog.w("Skip active MP4 repair index: ${index.absolutePath}")
                    return@forEach
                }
                runCatching {
                    val target = EasyMp4RepairStore.targetFileForIndex(index)
                    // A null target still attempts repair, but the repaired result is only added
                    // when the target is known.
                    if (target?.let(::isActiveRecordingOutput) == true) {
                        EasyLog.w("Skip active MP4 repair target: ${target.absolutePath}")
                    } else if (EasyMp4RepairStore.repairFromIndex(index)) {
                        target?.let { recovered.add(it) }
                    }
                }.onFailure { error ->
                    EasyLog.w("Easy MP4 recover failed: ${index.absolutePath}, $error")
                }
            }
        root.walkTopDown()
            .filter { it.isFile && it.name.endsWith(MP4_PART_SUFFIX) }
            .forEach { part ->
                if (isActiveRecordingArtifact(part)) {
                    EasyLog.w("Skip active MP4 part: ${part.absolutePath}")
                    return@forEach
                }
                runCatching {
                    if (part.name.endsWith(MP4_REPAIR_PART_SUFFIX)) {
                        // Leftover ".repair.mp4.part" files also end with ".mp4.part", so they
                        // reach this pass and are deleted outright.
                        part.delete()
                    } else if (isLegacySegmentArtifact(part)) {
                        EasyLog.w("Keep legacy MP4 artifact for manual recovery: ${part.absolutePath}")
                    } else if (EasyMp4RepairStore.isPlayableMp4(part)) {
                        // A playable part is renamed to its final name. Its repair index and its
                        // whole cache, including sibling segment dirs, are then removed.
                        val target = finalFileForPart(part)
                        if (commitPart(part, target)) {
                            EasyMp4RepairStore.deleteIndexFor(target)
                            cleanupMp4CacheFor(target)
                            recovered.add(target)
                        }
                    } else if (EasyMp4RepairStore.repair(part, finalFileForPart(part))) {
                        // finalFileForPart depends only on the part's path, so recomputing it
                        // yields the same target that repair wrote.
                        recovered.add(finalFileForPart(part))
                    } else {
                        EasyLog.w("Keep unrecovered MP4 part: ${part.absolutePath}, size=${part.length()}")
                    }
                }.onFailure { error ->
                    EasyLog.w("Easy MP4 part recover failed: ${part.absolutePath}, $error")
                }
            }
        // This pass only logs and leaves legacy files untouched.
        root.walkTopDown()
            .filter { it.isFile && isLegacySegmentArtifact(it) }
            .forEach {
                EasyLog.w("Keep legacy MP4 segment artifact: ${it.absolutePath}")
            }
        // Every ".mp4" outside a cache ancestor is checked, including files committed above. The
        // distinctBy at the end keeps one entry for a file that was both committed and
        // length-fixed.
        root.walkTopDown()
            .filter { it.isFile && it.extension.equals("mp4", ignoreCase = true) }
            .filterNot { isInsideMp4CacheDir(it) }
            .forEach { mp4 ->
                runCatching {
                    if (EasyMp4RepairStore.repairLengthPrefixedSamplesInPlace(mp4)) {
                        recovered.add(mp4)
                    }
                }.onFailure { error ->
                    EasyLog.w("Easy committed MP4 length-fix failed: ${mp4.absolutePath}, $error")
                }
            }
        return recovered.distinctBy { it.absolutePath }
    }

    // Cache layout: <output dir>/.recording_cache/<output name without extension>/
    private fun mp4SegmentCacheDirFor(outputFile: File, create: Boolean = true): File {
        // On Android the ".nomedia" file keeps media scanners from indexing the cache. A failure
        // to create it is ignored.
        val root = File(outputFile.parentFile ?: File("."), MP4_CACHE_DIR_NAME)
        if (create) {
            root.mkdirs()
            runCatching { File(root, ".nomedia").createNewFile() }
        }
        val dir = File(root, outputFile.nameWithoutExtension)
        if (create) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Checks only the parent directory's name, so any "<dir>/.recording_cache/<x>" counts as a
     * per-output cache dir.
     */
    private fun isMp4SegmentCacheDir(dir: File?): Boolean {
        return dir?.parentFile?.name == MP4_CACHE_DIR_NAME
    }

    private fun inferMp4OutputFileFromCachePart(part: File): File {
        val parent = part.parentFile ?: File(".")
        val name = part.name
        // For example, "/rec/.recording_cache/a/a.mp4.part" yields the output name "a.mp4" in
        // "/rec".
        val outputName = name.removeSuffix(MP4_PART_SUFFIX) + ".mp4"
        return when {
            isMp4SegmentCacheDir(parent) -> File(parent.parentFile?.parentFile ?: parent, outputName)
            else -> File(parent, outputName)
        }
    }

    /**
     * Files inside a per-output cache dir are never treated as legacy, even when their names match
     * these patterns.
     */
    private fun isLegacySegmentArtifact(file: File): Boolean {
        if (isMp4SegmentCacheDir(file.parentFile)) return false
        val name = file.name
        return name.endsWith(MP4_SEGMENTS_SUFFIX) ||
                name.endsWith(MP4_SEGMENT_SUFFIX) ||
                name.endsWith(MP4_MERGE_PART_SUFFIX) ||
                LEGACY_MP4_SEGMENT_PART_REGEX.matches(name)
    }

    /**
     * Walks every ancestor, not just the parent, so nested subdirectories of a cache dir also
     * count.
     */
    private fun isInsideMp4CacheDir(file: File): Boolean {
        var parent = file.parentFile
        while (parent != null) {
            if (parent.name == MP4_CACHE_DIR_NAME) return true
            parent = parent.parentFile
        }
        return false
    }

    /**
     * Exact path match only, unlike isActiveRecordingArtifact, so a file under an active directory
     * returns false here.
     */
    private fun isActiveRecordingOutput(outputFile: File): Boolean {
        val path = outputFile.normalizedPath()
        synchronized(activeRecordingLock) {
            return activeRecordingPaths.contains(path)
        }
    }

    // True for an active path itself or anything below an active directory.
    private fun isActiveRecordingArtifact(file: File): Boolean {
        val path = file.normalizedPath()
        synchronized(activeRecordingLock) {
            return activeRecordingPaths.any { active ->
                path == active || path.startsWith(active + File.separator)
            }
        }
    }

    private fun File.normalizedPath(): String {
        // The canonical path resolves ".." and symlinks. If that throws, the absolute path is
        // used, so marking and checking produce the same form for the same file.
        return runCatching { canonicalPath }.getOrElse { absolutePath }
    }

    /**
     * Builds the cache path without creating it, unlike deleteMp4CacheFor. It leaves loose files
     * and the repair index in place.
     */
    fun cleanupMp4CacheFor(outputFile: File) {
        val root = File(outputFile.parentFile ?: File("."), MP4_CACHE_DIR_NAME)
        val cacheDir = File(root, outputFile.nameWithoutExtension)
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
        }
        cleanupSegmentCacheDirsFor(outputFile)
    }

    private fun cleanupSegmentCacheDirsFor(outputFile: File) {
        val root = File(outputFile.parentFile ?: File("."), MP4_CACHE_DIR_NAME)
        val baseName = outputFile.nameWithoutExtension
        // For base "a" this matches sibling cache dirs such as "a_000001" under
        // ".recording_cache".
        val segmentDirRegex = Regex("${Regex.escape(baseName)}_[0-9]{6}")
        root.listFiles()
            ?.filter { it.isDirectory && it.name.matches(segmentDirRegex) }
            ?.forEach { runCatching { it.deleteRecursively() } }
    }
}
