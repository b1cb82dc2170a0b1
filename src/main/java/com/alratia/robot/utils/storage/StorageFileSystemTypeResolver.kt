/*
 * Works out a display name for the file system that holds a given path. It reads the process mount
 * table, parses each line into a mount point and a type, and picks the most specific mount that
 * contains the path. If that mount is a FUSE-style wrapper, it looks up the real mount behind it
 * instead. If the tables give no name, it falls back to reflection on StorageManager's volume
 * list, matching the UUID taken from the path segment after /storage/. Types are lower-cased for
 * matching and upper-cased for display.
 */
package com.alratia.robot.utils.storage

import android.content.Context
import android.os.storage.StorageManager
import com.alratia.robot.base.BaseApplication
import java.io.File
import java.util.Locale

internal object StorageFileSystemTypeResolver {
    fun resolveDisplayName(path: File): String {
        val mountInfoLines = readLines("/proc/self/mountinfo")
        // /proc/mounts is read only when mountinfo gives no lines, and the parser prefers
        // mountinfo entries whenever any parse.
        val mountLines = if (mountInfoLines.isEmpty()) readLines("/proc/mounts") else emptyList()
        return resolveDisplayName(path.absolutePath, mountInfoLines, mountLines).ifEmpty {
            resolveVolumeFileSystem(path).toDisplayName()
        }
    }

    private fun resolveVolumeFileSystem(path: File): String {
        val normalizedPath = normalizePath(path.absolutePath)
        val uuid = when {
            normalizedPath.startsWith(STORAGE_PREFIX) ->
                normalizedPath.removePrefix(STORAGE_PREFIX).substringBefore('/')

            normalizedPath.startsWith("") ->
                normalizedPath.removePrefix("").substringBefore('/')

            else -> return ""
        }
        // These segments name no volume UUID, so no volume lookup is tried for them.
        if (uuid.isBlank() || uuid == "emulated" || uuid == "self") {
            return ""
        }
        // Any failure in reflection, a missing field or a cast gives the default result instead of
        // throwing.
        return runCatching {
            val storageManager =
                BaseApplication.context().getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // getVolumes() and the volume fields are hidden API, so they are reached via reflection.
            StorageManager::class.java.getMethod("getVolumes")
                .invoke(storageManager)
                .let { it as? List<*> }
                .orEmpty()
                .filterNotNull()
                .firstOrNull { volume ->
                    (volume.javaClass.getField("fsUuid").get(volume) as? String)
                        .equals(uuid, ignoreCase = true)
                }
                ?.let { volume -> volume.javaClass.getField("fsType").get(volume) as? String }
                .orEmpty()
        }.getOrDefault("")
    }

    /**
     * Takes the table lines as arguments, so the parsing and matching can run without reading
     * /proc.
     */
    internal fun resolveDisplayName(
        path: String,
        mountInfoLines: List<String>,
        mountLines: List<String>,
    ): String {
        val entries = parseMountInfo(mountInfoLines)
            .ifEmpty { parseMounts(mountLines) }
        val normalizedPath = normalizePath(path)
        // Example: for /storage/emulated/0/a with mounts at / and /storage/emulated, the longer
        // /storage/emulated is chosen.
        val matchedEntry = findEntryForPath(normalizedPath, entries) ?: return ""
        val realFileSystem = resolveRealFileSystem(normalizedPath, matchedEntry, entries) ?: return ""
        return realFileSystem.toDisplayName()
    }

    private fun resolveRealFileSystem(
        path: String,
        matchedEntry: MountEntry,
        mountEntries: List<MountEntry>,
    ): String? {
        if (!matchedEntry.isWrapperFileSystem) {
            return matchedEntry.fileSystemType
        }
        // Emulated storage is backed by the data partition.
        if (path == EMULATED_STORAGE_PATH || path.startsWith(EMULATED_STORAGE_PATH_PREFIX)) {
            return findEntryForPath(DATA_MEDIA_PATH, mountEntries, includeWrappers = false)
                ?.fileSystemType
        }
        // Otherwise look for the real mount whose last path segment (the volume id) matches.
        val uuid = matchedEntry.mountPoint.substringAfterLast('/').ifBlank { return null }
        return mountEntries.asSequence()
            .filterNot { it.isWrapperFileSystem }
            .filter { it.mountPoint.substringAfterLast('/').equals(uuid, ignoreCase = true) }
            .maxByOrNull { it.mountPoint.length }
            ?.fileSystemType
    }

    private fun findEntryForPath(
        path: String,
        entries: List<MountEntry>,
        includeWrappers: Boolean = true,
    ): MountEntry? {
        // The longest matching mount point is the most specific mount that contains the path.
        return entries.asSequence()
            .filter { includeWrappers || !it.isWrapperFileSystem }
            .filter { isPathUnderMount(path, it.mountPoint) }
            .maxByOrNull { it.mountPoint.length }
    }

    private fun parseMountInfo(lines: List<String>): List<MountEntry> {
        return lines.mapNotNull { line ->
            val separator = line.indexOf(" - ")
            // Lines without the separator, or that start with it, are dropped.
            if (separator <= 0) return@mapNotNull null
            val prefix = line.substring(0, separator).split(*charArrayOf())
            val suffix = line.substring(separator + 3).split(*charArrayOf())
            // In mountinfo, the fifth field before the separator is the mount point, and the first
            // field after it is the file system type.
            val mountPoint = prefix.getOrNull(4)?.decodeProcPath() ?: return@mapNotNull null
            val fileSystemType = suffix.firstOrNull()?.takeIf(String::isNotBlank)
                ?: return@mapNotNull null
            MountEntry(normalizePath(mountPoint), fileSystemType.lowercase(Locale.US))
        }
    }

    private fun parseMounts(lines: List<String>): List<MountEntry> {
        return lines.mapNotNull { line ->
            val fields = line.trim().split(FIELD_SEPARATOR)
            // /proc/mounts lines list the device, mount point and type first, hence indexes 1 and
            // 2.
            val mountPoint = fields.getOrNull(1)?.decodeProcPath() ?: return@mapNotNull null
            val fileSystemType = fields.getOrNull(2)?.takeIf(String::isNotBlank)
                ?: return@mapNotNull null
            MountEntry(normalizePath(mountPoint), fileSystemType.lowercase(Locale.US))
        }
    }

    private fun readLines(path: String): List<String> {
        // A missing or unreadable file gives no lines rather than an exception.
        return runCatching { File(path).readLines() }.getOrDefault(emptyList())
    }

    private fun isPathUnderMount(path: String, mountPoint: String): Boolean {
        // Root contains every absolute path. Other mounts need an exact match or a following
        // slash, so /storage/ab is not treated as under /storage/a.
        return if (mountPoint == "/") {
            path.startsWith('/')
        } else {
            path == mountPoint || path.startsWith("$mountPoint/")
        }
    }

    private fun normalizePath(path: String): String {
        return path.trim().trimEnd(*charArrayOf()).ifEmpty { "/" }
    }

    // Undoes the octal escapes used in /proc mount tables.
    private fun String.decodeProcPath(): String {
        return replace("\\040", " ")
            .replace("\\011", "\t")
            .replace("\\012", "\n")
            .replace("\\134", "\\")
    }

    /**
     * Types in the FAT set, the wrapper set or the two listed values map to fixed results. Any
     * other type is shown upper-cased, e.g. ext4 becomes EXT4.
     */
    private fun String.toDisplayName(): String {
        val normalized = lowercase(Locale.US)
        return when {
            normalized in FAT32_FILE_SYSTEM_TYPES -> ""
            normalized == "" || normalized == "" -> ""
            normalized in wrapperFileSystems -> ""
            else -> uppercase(Locale.US)
        }
    }

    /**
     * Lower-cases again, so the check holds even for entries built without the parsers.
     */
    private val MountEntry.isWrapperFileSystem: Boolean
        get() = fileSystemType.lowercase(Locale.US) in wrapperFileSystems

    private data class MountEntry(
        val mountPoint: String,
        val fileSystemType: String,
    )

    /**
     * These types wrap another file system, so their own type does not describe the backing
     * storage.
     */
    private val wrapperFileSystems = setOf("fuse", "fuseblk", "sdcardfs", "esdfs")
    private val FAT32_FILE_SYSTEM_TYPES = setOf("vfat", "", "msdos")
    private const val EMULATED_STORAGE_PATH = "/storage/emulated"
    private const val EMULATED_STORAGE_PATH_PREFIX = "$EMULATED_STORAGE_PATH/"
    private const val STORAGE_PREFIX = "/storage/"
    private const val DATA_MEDIA_PATH = "/data/media/0"
    private val FIELD_SEPARATOR = Regex("")
}
