/*
 * Picks a recording segment size from the file system that holds the recording's directory.
 * MountInfoReader reads /proc/self/mountinfo, or /proc/mounts when that yields no entries, takes
 * the deepest mount containing the path and, for wrapper mounts, uses the backing mount's type.
 * Types in NO_SEGMENT_FILE_SYSTEMS get 0, meaning no segmenting; every other type, including an
 * unknown one, gets DEFAULT_SEGMENT_SIZE_GB. Each size lookup rereads the mount tables.
 */
package com.alratia.robot.utils.storage

import android.util.Log
import java.io.File
import kotlin.math.roundToInt

object RecordingSegmentPolicy {
    private const val TAG = "RecordingSegmentPolicy"
    /**
     * The default converts to 3.8 × 1024 = 3891.2, so 3891 MB, or 4080218931 bytes.
     */
    private const val DEFAULT_SEGMENT_SIZE_GB = 3.8
    private const val BYTES_PER_GB = 1024L * 1024L * 1024L
    private const val MB_PER_GB = 1024.0
    private val NO_SEGMENT_FILE_SYSTEMS =
        setOf(
            "",
            "",
            "",
        )
    private val WRAPPER_FILE_SYSTEMS =
        setOf("fuse", "sdcardfs", "fuseblk")

    private data class MountEntry(
        val mountPoint: String,
        val fileSystemType: String,
    )

    fun segmentSizeGbFor(recordFile: File): Double {
        // A file with no parent is looked up by its own path.
        val targetDir = recordFile.parentFile ?: recordFile
        // Lowercased so the set checks ignore case; null when no mount matches or the tables are
        // unreadable, and a null type is not in the set, so it falls through to the default size.
        val fsType = MountInfoReader.findFileSystemType(targetDir)?.lowercase()
        Log.d(TAG, "------------segmentSizeGbFor-------------: $fsType")

        val segmentSizeGb =
            if (fsType in NO_SEGMENT_FILE_SYSTEMS) {
                0.0
            } else {
                DEFAULT_SEGMENT_SIZE_GB
            }

        Log.i(
            TAG,
            "record path=${targetDir.absolutePath}${fsType ?: "unknown"}, segmentSizeGb=$segmentSizeGb",
        )

        return segmentSizeGb
    }

    fun segmentSizeBytesFor(recordFile: File): Long = segmentSizeGbToBytes(segmentSizeGbFor(recordFile))

    fun recorderFileMaxSizeMbFor(
        recordFile: File,
        noSegmentFallbackMb: Int,
    ): Int {
        val segmentSizeGb = segmentSizeGbFor(recordFile)
        return if (segmentSizeGb <= 0.0) {
            // Segmenting is off here, so the caller's fallback is used, clamped so 0 or a negative
            // value becomes 1.
            noSegmentFallbackMb.coerceAtLeast(1)
        } else {
            segmentSizeGbToMb(segmentSizeGb)
        }
    }

    /**
     * toLong truncates; a tiny positive size still gives at least 1 byte rather than 0.
     */
    fun segmentSizeGbToBytes(segmentSizeGb: Double): Long =
        if (segmentSizeGb <= 0.0) {
            0L
        } else {
            (segmentSizeGb * BYTES_PER_GB).toLong().coerceAtLeast(1L)
        }

    /**
     * roundToInt rounds to nearest, so 0.0001 GB gives 0.1024 MB, rounds to 0 and is raised to 1.
     */
    fun segmentSizeGbToMb(segmentSizeGb: Double): Int =
        if (segmentSizeGb <= 0.0) {
            0
        } else {
            (segmentSizeGb * MB_PER_GB).roundToInt().coerceAtLeast(1)
        }

    private object MountInfoReader {
        fun findFileSystemType(path: File): String? {
            // Canonical form resolves symlinks so the path compares against real mount points; on
            // failure the absolute path is used.
            val canonicalPath = canonicalPath(path)
            val entries = readMountInfo().ifEmpty { readMounts() }

            // The deepest mount point containing the path wins.
            val matched =
                entries
                    .filter { entry -> isPathUnderMount(canonicalPath, entry.mountPoint) }
                    .maxByOrNull { it.mountPoint.length }
                    ?: return null

            return resolveWrappedFileSystem(matched, entries)?.fileSystemType ?: matched.fileSystemType
        }

        // For wrapper mounts (FUSE and similar), looks for the backing mount whose path ends with the same last component.
        private fun resolveWrappedFileSystem(
            matched: MountEntry,
            entries: List<MountEntry>,
        ): MountEntry? {
            // Returning null makes the caller keep the matched mount's own type.
            if (matched.fileSystemType.lowercase() !in WRAPPER_FILE_SYSTEMS) {
                return null
            }

            // A wrapper mounted at / has an empty last component and gets no backing lookup.
            val relativePath =
                matched.mountPoint.substringAfterLast('/').takeIf { it.isNotBlank() }
                    ?: return null

            // Only non-wrapper mounts qualify, so a wrapper never resolves to another wrapper; the
            // longest matching mount point wins, and none gives null.
            return entries
                .filter { entry -> entry.fileSystemType.lowercase() !in WRAPPER_FILE_SYSTEMS }
                .filter { entry ->
                    entry.mountPoint.endsWith("/$relativePath") ||
                        entry.mountPoint == relativePath
                }
                .maxByOrNull { it.mountPoint.length }
        }

        // Fields before " - " hold the mount point at index 4; the file system type follows the separator.
        private fun readMountInfo(): List<MountEntry> =
            runCatching {
                File("/proc/self/mountinfo")
                    .readLines()
                    .mapNotNull { line ->
                        val separatorIndex = line.indexOf(" - ")
                        // Lines with no separator, or with it at the very start, are skipped.
                        if (separatorIndex <= 0) {
                            return@mapNotNull null
                        }

                        val before = line.substring(0, separatorIndex).split(*charArrayOf())
                        val after = line.substring(separatorIndex + 3).split(*charArrayOf())
                        // A line with fewer than five fields before the separator yields null here
                        // and is dropped.
                        val mountPoint = before.getOrNull(4)?.unescapeProcPath()
                        val fsType = after.getOrNull(0)?.takeIf { it.isNotBlank() }
                        if (mountPoint == null || fsType == null) {
                            null
                        } else {
                            MountEntry(normalizePath(mountPoint), fsType)
                        }
                    }
            }.onFailure {
                // An unreadable file gives an empty list, which makes findFileSystemType fall back
                // to /proc/mounts.
                Log.w(TAG, "read /proc/self/mountinfo failed: ${it.message}")
            }.getOrDefault(emptyList())

        private fun readMounts(): List<MountEntry> =
            runCatching {
                File("/proc/mounts")
                    .readLines()
                    .mapNotNull { line ->
                        val tokens = line.split(*charArrayOf())
                        // In /proc/mounts the mount point is field 1 and the type field 2; shorter
                        // lines are dropped.
                        val mountPoint = tokens.getOrNull(1)?.unescapeProcPath() ?: return@mapNotNull null
                        val fsType = tokens.getOrNull(2)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                        MountEntry(normalizePath(mountPoint), fsType)
                    }
            }.onFailure {
                // If both tables come back empty, no mount matches and the type is null.
                Log.w(TAG, "read /proc/mounts failed: ${it.message}")
            }.getOrDefault(emptyList())

        private fun isPathUnderMount(
            path: String,
            mountPoint: String,
        ): Boolean {
            if (mountPoint == "/") {
                // The root mount contains every absolute path, so it matches as a last resort when
                // nothing deeper does.
                return path.startsWith("/")
            }

            // Requiring a slash after the prefix keeps /mnt/sd from matching /mnt/sdcard.
            return path == mountPoint || path.startsWith("$mountPoint/")
        }

        private fun canonicalPath(file: File): String {
            val path =
                runCatching { file.canonicalPath }
                    .getOrDefault(file.absolutePath)
            return normalizePath(path)
        }

        private fun normalizePath(path: String): String {
            // Root is returned unchanged.
            if (path == "/") {
                return path
            }
            return path.trimEnd(*charArrayOf())
        }

        // Undoes the octal escapes the kernel uses in mount paths.
        private fun String.unescapeProcPath(): String =
            replace("\\040", " ")
                .replace("\\011", "\t")
                .replace("\\012", "\n")
                .replace("\\134", "\\")
    }
}
