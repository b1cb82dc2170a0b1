/*
 * Deletes the auto-created Android folder from mounted USB volumes, and separately removes empty
 * system-made folders from a USB root. Android cleanups are keyed by the volume UUID taken from
 * its root path and guarded by a per-UUID generation counter, so a request made before an
 * invalidation or cancellation is dropped. Cleanup jobs, copies run through withCopyProtection,
 * and the pre-eject cleanup all take the same mutex. The Android folder is removed by a checked
 * shell script run under a kill timeout, after the volume is confirmed through StorageManager as a
 * mounted public USB disk.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.storage.StorageManager
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object UsbBlankFolderCleaner {
    private const val TAG = "UsbBlankFolderCleaner"
    /**
     * Upper size limit for a leftover system file, 512 × 1024 = 524288 bytes; a larger file with a
     * listed name still counts as user data.
     */
    private const val MAX_SYSTEM_FILE_SIZE = 512L * 1024L
    /**
     * SupervisorJob keeps one failed or cancelled cleanup job from cancelling the scope or its
     * other jobs.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held by each cleanup job, by withCopyProtection and by cleanupBeforeEject, so deleting,
     * copying and ejecting never overlap.
     */
    private val operationMutex = Mutex()
    /**
     * Guards generations, pendingCleanups and protectedAndroidVolumes; every read and write of
     * these maps happens inside synchronized(requestLock).
     */
    private val requestLock = Any()
    /**
     * Per-UUID counter; each invalidation raises it, so any CleanupTarget holding an older value
     * is treated as stale.
     */
    private val generations = HashMap<String, Long>()
    /**
     * At most one queued job per UUID; a new request is ignored while the stored job is still
     * active.
     */
    private val pendingCleanups = HashMap<String, Job>()
    /**
     * UUIDs whose Android folder holds listed business files; cleanup requests for them return
     * early until invalidateVolume clears the entry.
     */
    private val protectedAndroidVolumes = HashSet<String>()
    /**
     * Accepts only a volume root, e.g. "/storage/ABCD-1234" or "/mnt/media_rw/ABCD-1234" captures
     * "ABCD-1234"; "/storage/ABCD-1234/Android" fails because the group excludes '/' and must
     * reach the end.
     */
    private val volumeRootPattern = Regex("^/(?:storage|mnt/media_rw)/([A-Za-z0-9-]+)$")

    /**
     * Snapshot of a volume UUID and its generation at capture time; it stays usable only while the
     * stored generation still equals this value.
     */
    data class CleanupTarget(
        val uuid: String,
        val generation: Long
    )

    /**
     * Root-level folder names, compared in lower case, that may be checked and deleted when blank;
     * names starting with ".trash-" are accepted too.
     */
    private val AUTO_CREATED_ROOT_FOLDERS = setOf(
        "android",
        "lost.dir",
        "system volume information",
        ".android_secure",
        ".trashes",
        ".spotlight-v100",
        ".fseventsd",
        "movies",
        "music",
        "pictures"
    )

    /**
     * Names allowed for folders nested inside a candidate folder; root-level names and ".trash-"
     * prefixes are also accepted there.
     */
    private val AUTO_CREATED_SUB_FOLDERS = setOf(
        ".thumbnails",
        "data",
        "",
        "files",
        "mqttconnection"
    )

    /**
     * Lower-case file names tolerated inside a blank folder, together with any ".tmp" file,
     * provided the size is within MAX_SYSTEM_FILE_SIZE.
     */
    private val AUTO_CREATED_SMALL_FILES = setOf(
        ".nomedia",
        ".ds_store",
        "thumbs.db",
        "desktop.ini",
        "wpsettings.dat",
        "indexervolumeguid",
        ".database_uuid"
    )

    /**
     * Returns null for a null path, for a path that is not a bare volume root, and for the
     * "emulated" and "self" entries. Otherwise it records generation 0 on a UUID's first capture
     * and returns the current value.
     */
    internal fun captureTarget(rootPath: String?): CleanupTarget? {
        if (!isRk3588Device() || rootPath == null) return null
        val uuid = volumeRootPattern
            .matchEntire(rootPath.trimEnd(*charArrayOf()))
            ?.groupValues
            ?.get(1)
            ?: return null
        if (
            uuid.equals("emulated", ignoreCase = true) ||
            uuid.equals("self", ignoreCase = true)
        ) {
            return null
        }
        // getOrPut both reads and may insert, so it must run under requestLock like every other
        // use of generations.
        return synchronized(requestLock) {
            CleanupTarget(uuid, generations.getOrPut(uuid) { 0L })
        }
    }

    /**
     * Makes every earlier CleanupTarget for the volume stale and cancels its queued job. With
     * clearProtection false, the business-file protection survives, as cleanupBeforeEject needs.
     */
    internal fun invalidateVolume(
        rootPath: String?,
        clearProtection: Boolean = true
    ) {
        val target = captureTarget(rootPath) ?: return
        synchronized(requestLock) {
            // Example: generation 0 becomes 1, so a request still holding generation 0 fails the
            // check in requestAndroidCleanup and in isCurrent.
            generations[target.uuid] = (generations[target.uuid] ?: 0L) + 1L
            if (clearProtection) {
                protectedAndroidVolumes.remove(target.uuid)
            }
            pendingCleanups.remove(target.uuid)?.cancel()
        }
    }

    /**
     * Raises the generation of every UUID in either map and cancels all queued jobs. Protection
     * flags are left unchanged.
     */
    internal fun cancelPendingCleanups() {
        if (!isRk3588Device()) return
        synchronized(requestLock) {
            (generations.keys + pendingCleanups.keys).toSet().forEach { uuid ->
                generations[uuid] = (generations[uuid] ?: 0L) + 1L
            }
            // The jobs are copied before the map is cleared so that each can still be cancelled
            // afterwards.
            val jobs = pendingCleanups.values.toList()
            pendingCleanups.clear()
            jobs.forEach { it.cancel() }
        }
    }

    /**
     * Queues a delayed deletion of the volume's Android folder. It does nothing for a null or
     * stale target, a protected volume, or a UUID whose queued job is still active. protectedPaths
     * mark the volume protected if any lies inside its Android folder.
     */
    internal fun requestAndroidCleanup(
        context: Context,
        target: CleanupTarget?,
        reason: String,
        delayMillis: Long = 400L,
        protectedPaths: List<String> = emptyList()
    ) {
        val safeTarget = target ?: return
        if (!isRk3588Device()) return
        val appContext = context.applicationContext
        synchronized(requestLock) {
            // Stale request: the volume was invalidated after this target was captured.
            if ((generations[safeTarget.uuid] ?: 0L) != safeTarget.generation) return
            // Candidate roots for the quick check done before launch; paths are only made absolute
            // and normalized here, with no symlink resolution.
            val protectedRoots = listOf(
                "/storage/${safeTarget.uuid}/${"Android"}",
                "${safeTarget.uuid}/${"Android"}"
            )
            // A business path under Android protects the volume permanently, even if an earlier
            // job is already queued, so that job is cancelled as well.
            if (protectedPaths.any { path ->
                    val normalized = File(path).absoluteFile.normalize().path
                    protectedRoots.any { normalized == it || normalized.startsWith("$it/") }
                }) {
                protectedAndroidVolumes.add(safeTarget.uuid)
                pendingCleanups.remove(safeTarget.uuid)?.cancel()
            }
            if (safeTarget.uuid in protectedAndroidVolumes) return
            // An active queued job already covers this volume; a finished job whose completion
            // handler has not yet run does not block a new one.
            pendingCleanups[safeTarget.uuid]?.takeIf(Job::isActive)?.let { return }

            // The delay happens before the mutex, so invalidation during the wait cancels the job
            // without holding up copies or ejects.
            val job = cleanupScope.launch {
                delay(delayMillis)
                operationMutex.withLock {
                    // The job may have been cancelled while it waited for the lock; this stops it
                    // before any filesystem work.
                    ensureActive()
                    if (!isCurrent(safeTarget)) return@withLock
                    try {
                        val usbRoot = resolveUsbRoot(appContext, safeTarget.uuid)
                        if (usbRoot == null) {
                            Log.w(
                                TAG,
                                "跳过未确认的可写USB卷: " +
                                    "uuid=${safeTarget.uuid}, reason=$reason"
                            )
                        } else {
                            // Second check, done under the lock, using canonical paths against the
                            // confirmed /mnt/media_rw root and the /storage view.
                            val androidRoots = listOf(
                                "$usbRoot/${"Android"}",
                                "/storage/${safeTarget.uuid}/${"Android"}"
                            )
                            val hasBusinessFile = protectedPaths.any { path ->
                                val normalized = File(path).canonicalPath
                                androidRoots.any {
                                    normalized == it || normalized.startsWith("$it/")
                                }
                            }
                            if (hasBusinessFile) {
                                synchronized(requestLock) {
                                    protectedAndroidVolumes.add(safeTarget.uuid)
                                }
                                Log.w(
                                    TAG,
                                    "业务文件位于 ${"Android"} 内，跳过清理: " +
                                        safeTarget.uuid
                                )
                            } else {
                                // Both cancellation and generation are checked again right before
                                // the script runs, since the canonicalPath calls above can take
                                // time.
                                ensureActive()
                                if (isCurrent(safeTarget)) {
                                    deleteAndroidWithSu(usbRoot, reason)
                                }
                            }
                        }
                    } catch (exception: CancellationException) {
                        throw exception
                    } catch (exception: Exception) {
                        Log.w(
                            TAG,
                            "${safeTarget.uuid}, reason=$reason",
                            exception
                        )
                    }
                }
            }
            // The job is stored while requestLock is still held, so a concurrent request sees it
            // and returns.
            pendingCleanups[safeTarget.uuid] = job
            // The entry is removed only if it still refers to this job, so a newer job stored for
            // the same UUID stays tracked.
            job.invokeOnCompletion {
                synchronized(requestLock) {
                    if (pendingCleanups[safeTarget.uuid] === job) {
                        pendingCleanups.remove(safeTarget.uuid)
                    }
                }
            }
        }
    }

    /**
     * On matching devices the action runs under operationMutex, so no cleanup job starts during it
     * and cleanupBeforeEject refuses to eject.
     */
    internal suspend fun withCopyProtection(action: suspend () -> Unit) {
        if (!isRk3588Device()) return action()
        operationMutex.withLock { action() }
    }

    /**
     * Returns false without ejecting when the mutex is busy, the Android deletion fails, or an
     * exception occurs. Otherwise it returns eject()'s result, which runs while the mutex is still
     * held.
     */
    internal fun cleanupBeforeEject(
        context: Context,
        volumePath: String,
        eject: () -> Boolean
    ): Boolean {
        if (!isRk3588Device()) return eject()
        // tryLock is used instead of waiting, so an eject during a copy or cleanup fails right
        // away and can be retried.
        if (!operationMutex.tryLock()) {
            Log.w(TAG, "正在拷贝或清理，暂不卸载: $volumePath")
            return false
        }
        try {
            val target = captureTarget(volumePath) ?: return eject()
            // Read before invalidation so that the decision uses the protection state as it was.
            val wasProtected = synchronized(requestLock) {
                target.uuid in protectedAndroidVolumes
            }
            // Cancels queued cleanups and makes them stale, because the deletion below replaces
            // them.
            invalidateVolume(volumePath, clearProtection = false)
            val usbRoot = resolveUsbRoot(context, target.uuid)
            // No confirmed USB root, or a protected volume, means nothing is deleted and the eject
            // goes ahead. Otherwise the deletion must succeed, with sync, before ejecting.
            if (
                usbRoot == null ||
                wasProtected ||
                deleteAndroidWithSu(usbRoot, "BEFORE_EJECT", flush = true)
            ) {
                return eject()
            }
            Log.w(TAG, "弹出前清理未完成，保留挂载以便重试: $volumePath")
            return false
        } catch (exception: Exception) {
            Log.w(TAG, "弹出前清理失败: $volumePath", exception)
            return false
        } finally {
            operationMutex.unlock()
        }
    }

    /**
     * True only while no invalidation has happened since the target was captured.
     */
    private fun isCurrent(target: CleanupTarget): Boolean = synchronized(requestLock) {
        (generations[target.uuid] ?: 0L) == target.generation
    }

    /**
     * Finds the one StorageManager volume whose fsUuid equals uuid through reflection on hidden
     * methods and fields. It returns its internal path only for a mounted public USB volume at
     * exactly /mnt/media_rw/<uuid>. Every mismatch returns null; reflection failures throw to the
     * caller.
     */
    private fun resolveUsbRoot(context: Context, uuid: String): String? {
        val manager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            ?: return null
        val volumes = StorageManager::class.java.getMethod("getVolumes")
            .invoke(manager) as? List<*>
            ?: return null
        val matches = volumes.filterNotNull().filter { volume ->
            val javaClass = volume.javaClass
            javaClass.getField("fsUuid").get(volume) == uuid
        }
        // Zero or several matches both give null, so an ambiguous UUID is never cleaned.
        val volume = matches.singleOrNull() ?: return null
        val javaClass = volume.javaClass
        val type = javaClass.getMethod("getType").invoke(volume) as? Int
        val state = javaClass.getMethod("getState").invoke(volume) as? Int
        // Hidden VolumeInfo constants: TYPE_PUBLIC = 0, STATE_MOUNTED = 2
        if (type != 0 || state != 2) return null
        val disk = javaClass.getMethod("getDisk").invoke(volume) ?: return null
        if (disk.javaClass.getMethod("isUsb").invoke(disk) != true) return null
        return (javaClass.getField("internalPath").get(volume) as? String)
            ?.trimEnd(*charArrayOf())
            ?.takeIf { it == "/mnt/media_rw/$uuid" }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '"'"', e.g. a'b becomes
     * 'a'"'"'b'.
     */
    private fun shellQuote(value: String): String =
        "'${value.replace("'", "'\"'\"'")}'"

    /**
     * Returns true only when the script exits 0: the Android folder was absent or was deleted
     * (plus sync when flush is set). A timeout or any nonzero exit gives false.
     */
    private fun deleteAndroidWithSu(
        root: String,
        reason: String,
        flush: Boolean = false
    ): Boolean {
        // The script exits 20 if not uid 0, and 21 if the root is not a real directory or resolves
        // elsewhere. It exits 22 if the root is not a mount point, 23 if Android is a symlink or
        // not a directory, and 24 if anything is mounted at or under it. It exits 25 or 26 if
        // removal fails or leaves anything, and 27 if sync fails.
        val script = """
            [ "$(id -u)" = 0 ] || exit 20
            root=${shellQuote(root)}
            [ -d "${'$'}root" ] && [ ! -L "${'$'}root" ] || exit 21
            [ "$(readlink -f "${'$'}root")" = "${'$'}root" ] || exit 21
            awk -v r="${'$'}root" '$2 == r { found=1 } END { exit !found }' /proc/mounts || exit 22
            target="${'$'}root/Android"
            [ ! -L "${'$'}target" ] || exit 23
            if [ ! -e "${'$'}target" ]; then ${if (flush) "sync || exit 27;" else ""} echo ABSENT; exit 0; fi
            [ -d "${'$'}target" ] || exit 23
            awk -v t="${'$'}target" '$2 == t || index($2,t "/") == 1 { found=1 } END { exit found ? 1 : 0 }' /proc/mounts || exit 24
            rm -rf -- "${'$'}target" || exit 25
            [ ! -e "${'$'}target" ] && [ ! -L "${'$'}target" ] || exit 26
            ${if (flush) "sync || exit 27" else ":"}
            echo DELETED
        """.trimIndent()

        // Filled by the reader thread and read here after it finishes; the synchronized blocks
        // keep the length check and append together.
        val output = StringBuffer()
        val daemon = ProcessBuilder("").redirectErrorStream(true).start()
        try {
            // Drains the merged stdout and stderr so the process cannot block on a full pipe. Read
            // errors are ignored because only the exit value decides the result.
            val captureThread = Thread({
                try {
                    daemon.inputStream.bufferedReader().use { reader ->
                        val buffer = CharArray(512)
                        while (true) {
                            val read = reader.read(buffer)
                            if (read < 0) break
                            synchronized(output) {
                                // Caps the captured text at 4096 characters; the rest is read and
                                // discarded.
                                val writable = minOf(read, 4096 - output.length)
                                if (writable > 0) output.append(buffer, 0, writable)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }, "usb-android-cleanup-output").apply {
                isDaemon = true
                start()
            }
            // Closing the writer after the single line ends the process's input. exec plus timeout
            // -s KILL 5 bounds the shell to five seconds.
            daemon.outputStream.bufferedWriter().use {
                it.write(
                    "exec /system/bin/timeout -s KILL 5 " +
                        "/system/bin/sh -c ${shellQuote(script)}\n"
                )
            }
            // Eight seconds leaves room beyond the five-second kill timeout; past that the call
            // gives up and returns false.
            if (!daemon.waitFor(8L, TimeUnit.SECONDS)) {
                Log.w(
                    TAG,
                    "$root, reason=$reason"
                )
                return false
            }
            // A short bounded join lets the reader finish before the output is logged, without
            // waiting on a stuck stream.
            captureThread.join(200L)
            Log.i(
                TAG,
                "U盘 Android 清理: root=$root, reason=$reason, " +
                    "exit=${daemon.exitValue()}, output=${output.toString()}"
            )
            return daemon.exitValue() == 0
        } finally {
            // Runs on every path, including the timeout, so the process never outlives this call.
            daemon.destroyForcibly()
        }
    }

    /**
     * 清理任务入口
     */
    fun cleanupMountedUsb(context: Context): Int {
        // The root path comes from UsbFileCopier; a null or empty result means nothing is cleaned
        // and 0 is returned.
        val usbRootPath = UsbFileCopier(context).findValidUsbMountPath()
        if (!usbRootPath.isNullOrEmpty()) {
            val deleteCount = cleanupBlankSystemFolders(usbRootPath)
            Log.d(TAG, "$usbRootPath, deleteCount=$deleteCount")
            return deleteCount
        } else {
            Log.w(TAG, "未找到可清理的U盘挂载路径")
            return 0
        }
    }

    /**
     * 清理U盘根目录下由系统自动创建的空目录。
     *
     * @param usbRootPath U盘挂载根路径，例如 /storage/ABCD-1234
     * @return 删除的目录数量
     */
    fun cleanupBlankSystemFolders(usbRootPath: String): Int {
        val root = File(usbRootPath)
        // A missing, non-directory or read-only root returns 0 before anything is listed.
        if (!root.exists() || !root.isDirectory || !root.canWrite()) {
            Log.w(TAG, "U盘根目录不可清理: $usbRootPath")
            return 0
        }

        return try {
            val rootCanonical = root.canonicalFile
            val children = rootCanonical.listFiles() ?: return 0
            var deletedCount = 0

            // Only directories directly under the root with allowed names are considered; files at
            // the root are never touched.
            children.forEach { child ->
                if (!child.isDirectory) return@forEach
                val childName = child.name
                if (!isAutoCreatedRootFolder(childName)) return@forEach

                // A folder is deleted only if its whole tree passes the blank check; a failed
                // deletion is logged and not counted.
                if (isBlankSystemFolder(child, rootCanonical)) {
                    if (deleteFileTree(child, rootCanonical)) {
                        deletedCount++
                        Log.d(TAG, child.absolutePath)
                    } else {
                        Log.d(
                            TAG,
                            "${rootCanonical.absolutePath},cleanupBlankSystemFolders: deleteFileTree  False ,${child.absolutePath}"
                        )
                    }
                } else {
                    Log.d(TAG, "跳过含有用户数据的目录: ${child.absolutePath}")
                }
            }

            deletedCount
        } catch (exception: Exception) {
            Log.e(TAG, usbRootPath, exception)
            0
        }
    }

    private fun isAutoCreatedRootFolder(name: String): Boolean {
        val normalizedName = name.lowercase(Locale.ROOT)
        return normalizedName in AUTO_CREATED_ROOT_FOLDERS ||
            normalizedName.startsWith(".trash-")
    }

    /**
     * A folder counts as blank when it lies strictly inside the root and every entry is an allowed
     * subfolder that is itself blank, or an allowed small file. An empty folder, or one whose
     * listing returns null, counts as blank. Any other entry type or an exception makes it
     * non-blank.
     */
    private fun isBlankSystemFolder(folder: File, rootCanonical: File): Boolean {
        return try {
            val folderCanonical = folder.canonicalFile
            if (!isChildOfRoot(folderCanonical, rootCanonical)) return false

            val children = folderCanonical.listFiles() ?: return true
            children.all { child ->
                when {
                    child.isDirectory -> {
                        isAutoCreatedChildFolder(child) && isBlankSystemFolder(child, rootCanonical)
                    }
                    child.isFile -> isAutoCreatedSmallFile(child)
                    else -> false
                }
            }
        } catch (exception: Exception) {
            Log.w(TAG, folder.absolutePath, exception)
            false
        }
    }

    private fun isAutoCreatedChildFolder(folder: File): Boolean {
        val normalizedName = folder.name.lowercase(Locale.ROOT)
        Log.d(TAG, "isAutoCreatedChildFolder: ${folder.name},${normalizedName in AUTO_CREATED_SUB_FOLDERS}")
        return normalizedName in AUTO_CREATED_SUB_FOLDERS ||
            normalizedName in AUTO_CREATED_ROOT_FOLDERS ||
            normalizedName.startsWith(".trash-")
    }

    /**
     * Example: "Thumbs.DB" of 1000 bytes qualifies; "cache.tmp" of 600000 bytes does not, since it
     * exceeds 524288.
     */
    private fun isAutoCreatedSmallFile(file: File): Boolean {
        val normalizedName = file.name.lowercase(Locale.ROOT)
        val isSystemFileName = normalizedName in AUTO_CREATED_SMALL_FILES ||
            normalizedName.endsWith(".tmp")
        Log.d(TAG, "isAutoCreatedSmallFile: ${file.name},${isSystemFileName} ,${normalizedName in AUTO_CREATED_SMALL_FILES}")
        return isSystemFileName && file.length() <= MAX_SYSTEM_FILE_SIZE
    }

    /**
     * True only for a strict descendant of the root, found by walking up the canonical parents;
     * the root itself returns false.
     */
    private fun isChildOfRoot(file: File, rootCanonical: File): Boolean {
        val fileCanonical = file.canonicalFile
        val rootResolved = rootCanonical.canonicalFile
        if (fileCanonical == rootResolved) return false

        var parent = fileCanonical.parentFile
        while (parent != null) {
            if (parent == rootResolved) return true
            parent = parent.parentFile
        }
        return false
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false without
     * deleting the rest. Each entry is checked against the root after canonicalization, so a
     * symlink resolving outside it is refused.
     */
    private fun deleteFileTree(file: File, rootCanonical: File): Boolean {
        return try {
            val fileCanonical = file.canonicalFile
            if (!isChildOfRoot(fileCanonical, rootCanonical)) {
                Log.w(
                    TAG,
                    "跳过非U盘根目录子项: file=${fileCanonical.absolutePath}, root=${rootCanonical.absolutePath}"
                )
                return false
            }

            if (fileCanonical.isDirectory) {
                val children = fileCanonical.listFiles()
                // A directory that cannot be listed is still passed to delete, which succeeds only
                // if it is already empty.
                if (children == null) {
                    Log.w(TAG, "目录不可读取，尝试直接删除: ${fileCanonical.absolutePath}")
                } else {
                    for (child in children) {
                        if (!deleteFileTree(child, rootCanonical)) {
                            Log.w(TAG, "子项删除失败: ${child.absolutePath}")
                            return false
                        }
                    }
                }
            }

            val deleted = fileCanonical.delete()
            if (!deleted && fileCanonical.exists()) {//删除失败原因
                val absolutePath = fileCanonical.absolutePath
                val isDirectory = fileCanonical.isDirectory
                val canWrite = fileCanonical.canWrite()
                val children = fileCanonical.listFiles()
                Log.w(TAG, "$absolutePath, isDirectory=$isDirectory, canWrite=$canWrite, childCount=${children?.size}")
            }
            // An entry that vanished during deletion also counts as deleted.
            deleted || !fileCanonical.exists()
        } catch (exception: Exception) {
            Log.w(TAG, file.absolutePath, exception)
            false
        }
    }

}
