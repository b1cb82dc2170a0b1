/*
 * Finds update packages on device storage: app APKs, per-module firmware .bin files and a
 * versioned firmware ZIP archive. Candidate directories come from fixed roots, app external-file
 * roots, storage-manager volumes and caller extras. They are walked breadth-first to a depth
 * limit, keeping only filenames that look like updates. APKs are judged against the installed
 * package's version, loose bins are categorised by name, and the newest matching firmware ZIP is
 * unpacked into a hash-named cache folder. APK metadata is read from a temporary copy made under a
 * shared lock, and marking a volume as ejecting makes copies from it stop, even part-way through.
 */
package com.alratia.robot.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.model.CameraInfoLiveData
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.CRC32
import java.util.zip.ZipFile
import kotlin.concurrent.withLock

/**
 * Singleton; the read lock and the ejecting-volume set below are shared by every caller and
 * thread.
 */
object ApkUpdateScanner {

    private const val TAG = "ApkUpdateScanner"

    /**
     * Held only while an APK is being copied into the cache; prepareVolumeEject takes and drops it
     * just to wait until an in-flight copy has finished.
     */
    private val apkReadLock = ReentrantLock()

    /**
     * Concurrent set of volume keys (see volumeKey) whose reads must stop; withCachedApk checks it
     * before, during and after each copy, so it can change from another thread mid-copy.
     */
    private val ejectingVolumes: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Must match the whole file name; e.g. NSP3CT_Firmware_Upgrade_V1.10.2.zip yields groups 1, 10
     * and 2, which are compared as numbers, so V1.10.2 ranks above V1.9.9.
     */
    private val firmwarePackageNamePattern =
        Regex("""NSP3CT_Firmware_Upgrade_V([0-9]+)\.([0-9]+)\.([0-9]+)\.zip""")

    /**
     * Maps the cable kind in the live data to a filename prefix; DRUMA300 shares the DRC300
     * prefix, and a missing value or any other kind returns the placeholder.
     */
    fun getCableDrumPrefixStr(): String {
        val b = GatorCablelInfoLiveData.getInstance()?.value
        return (when {
            b?.cableKind == CableTypeEmun.DRC100 -> "Cable-DRC100"
            b?.cableKind == CableTypeEmun.DRC200 -> "Cable-DRC200"
            b?.cableKind == CableTypeEmun.DRC300 -> "Cable-DRC300"
            b?.cableKind == CableTypeEmun.DRC600 -> "Cable-DRC600"
            b?.cableKind == CableTypeEmun.DRUMA300 -> "Cable-DRC300"
            else -> "xxxxxxxxxxxx"
        })
    }

    /**
     * deviceKind 10 and 11 map to the two crawler prefixes; a missing value or any other kind
     * returns the placeholder.
     */
    fun getCrawlerPrefixStr(): String {
        val b = T100CrawlInfoLiveData.getInstance()?.value
        return (when {
            b?.crawlInfo?.deviceKind == 10 -> "crawler-CRC90"
            b?.crawlInfo?.deviceKind == 11 -> "crawler-CRC130"
            else -> "xxxxxxxxxxxx"
        })
    }

    /**
     * typeNum 8 maps to C50 and 1 to C90; a missing value or any other number returns the
     * placeholder.
     */
    fun getCameraPrefixStr(): String {
        val b = CameraInfoLiveData.getInstance()?.value
        return (when{
            b?.typeNum == 8 -> "Camera-C50"
            b?.typeNum == 1 -> "Camera-C90"
            else -> "xxxxxxxxxxxx"
        })
    }

    private var BIN_PREFIX_WHITELIST: List<String> = listOf(
        "",
        "",""
        ,"",""
        ,"",""
        ,"",""
    )

    /**
     * Returns the segment right after a known mount prefix. For example,
     * "/storage/1234-ABCD/Update/a.apk" gives "1234-ABCD" and "/storage/emulated/0/x" gives
     * "emulated". Paths under other prefixes, such as "/sdcard/x", give null, so they can never be
     * treated as ejecting.
     */
    private fun volumeKey(path: String): String? =
        Regex("""^/(?:storage|mnt/media_rw|mnt/runtime/(?:default|read|write|full))/([^/]+)(?:/|$)""")
            .find(path)?.groupValues?.get(1)

    /**
     * Paths with no volume key are ignored; once added, new APK copies from that volume are
     * refused and running ones stop at the next buffer.
     */
    fun pauseVolume(volumePath: String) {
        volumeKey(volumePath)?.let(ejectingVolumes::add)
    }

    fun resumeVolume(volumePath: String) {
        volumeKey(volumePath)?.let(ejectingVolumes::remove)
    }

    /**
     * Returns false for an unrecognised path. Otherwise it marks the volume as ejecting and waits
     * up to 5 s for the read lock, releasing it at once. True means no copy was holding the lock
     * at that point. The volume stays paused whatever the result, so the caller must call
     * resumeVolume to allow reads again. An interrupt restores the thread's flag and returns
     * false.
     */
    fun prepareVolumeEject(volumePath: String): Boolean {
        if (volumeKey(volumePath) == null) return false
        pauseVolume(volumePath)
        return try {
            apkReadLock.tryLock(5, TimeUnit.SECONDS).also { acquired ->
                if (acquired) apkReadLock.unlock()
            }
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
            false
        }
    }

    /**
     * Roots that do not exist are skipped later, and aliases that resolve to the same canonical
     * path are collapsed by buildCandidateDirs.
     */
    private val DEFAULT_ROOT_DIRS = listOf(
        "/sdcard",
        "/storage/emulated/0",
        "/storage",
        "",
        ""
    )

    /**
     * Looked up directly under each root before the root itself; both spellings are listed because
     * the File lookups may be case-sensitive.
     */
    private val DEFAULT_SUB_DIR_HINTS = listOf(
        "Update",
        "upgrade",
        "apk",
        "APK",
        "download",
        "Download"
    )

    const val APK_NAME_PREFIX = "Android_NSP3CT_HMX_Suite"

    /**
     * Returns only the HMX candidate; null when the app is not installed under targetPackageName
     * or no matching APK is newer than it.
     */
    fun findNewerApk(
        context: Context,
        targetPackageName: String = context.packageName,
        extraDirs: List<String> = emptyList(),
        maxDepth: Int = 4
    ): ApkCandidate? {
        return findSoftwareApkCandidates(context, targetPackageName, extraDirs, maxDepth).hmx
    }

    fun findSoftwareApkCandidates(
        context: Context,
        targetPackageName: String = context.packageName,
        extraDirs: List<String> = emptyList(),
        maxDepth: Int = 4
    ): SoftwareApkCandidates {
        // maxDepth counts directory levels below each candidate dir; files at that deepest level
        // are still collected.
        val files = collectUpdateFiles(buildCandidateDirs(context, extraDirs), maxDepth)
        return findSoftwareApkCandidatesInternal(context, targetPackageName, files)
    }

    /**
     * Builds the file index once and reuses it for both the APK and firmware lookups, so storage
     * is listed a single time; the three phase timings are logged.
     */
    fun findSoftwareUpdateCandidates(
        context: Context,
        includeFirmwareBins: Boolean
    ): SoftwareUpdateCandidates {
        val indexStart = android.os.SystemClock.elapsedRealtime()
        val files = collectUpdateFiles(buildCandidateDirs(context, emptyList()), maxDepth = 4)
        val indexEnd = android.os.SystemClock.elapsedRealtime()
        val apks = findSoftwareApkCandidatesInternal(context, context.packageName, files)
        val apksEnd = android.os.SystemClock.elapsedRealtime()
        val firmware = if (includeFirmwareBins) findSubModuleBinsFromFiles(context, files) else emptyList()
        Log.d(TAG, "findSoftwareUpdateCandidates: files=${files.size}, indexMs=${indexEnd - indexStart}, apkMs=${apksEnd - indexEnd}, firmwareMs=${android.os.SystemClock.elapsedRealtime() - apksEnd}")
        return SoftwareUpdateCandidates(apks, firmware)
    }

    fun findBinFiles(
        context: Context,
        prefix:String,
        curVersion:String?,
        extraDirs: List<String> = emptyList(),
        maxDepth: Int = 4,
        binIgnoreCase: Boolean = false
    ) : BinCandidate? {
        // Walks the directories with scanFiles rather than the filtered index, so every
        // *Upgrade.bin file below them is considered.
        return findBinFilesInternal(
            buildCandidateDirs(context, extraDirs),
            maxDepth,
            binIgnoreCase,
            prefix,
            curVersion
        )
    }

    /**
     * 在候选目录中查找以 basePrefixName 开头的 Upgrade.bin 文件，返回通过 checkBinVersionNeedUpdate 检查的候选文件。
     * 若没有则返回 null。
     */
    private fun findBinFilesInternal(
        candidateDirs: List<File>,
        maxDepth: Int,
        binIgnoreCase: Boolean,
        basePrefixName: String,
        curVersion:String?
    ): BinCandidate? {
        // Kept across all candidate directories; a file reachable through two directories is
        // simply evaluated twice.
        var best: BinCandidate? = null

        for (dir in candidateDirs) {
            scanFiles(dir, maxDepth) { file ->
                if (!file.isFile) return@scanFiles

                // Both names are lowercased here, so the prefix test matches regardless of
                // binIgnoreCase.
                val fileNameLower = file.name.lowercase()
                val basePrefixNameLower = basePrefixName.lowercase()

                if (!file.name.endsWith("Upgrade.bin",true)){
                    return@scanFiles
                }

                val prefix =
                    matchBinPrefix(
                        fileName = fileNameLower,
                        ignoreCase = binIgnoreCase,
                        basePrefixName = basePrefixNameLower
                    ) ?: return@scanFiles

                val version = getFileVersion(basePrefixNameLower,fileNameLower)

                // True only when the file's major version equals curVersion's major; see
                // checkBinVersionNeedUpdate.
                val updateFlag = checkBinVersionNeedUpdate(version, curVersion)

                Log.d("", "findBinFilesInternal: $version")

                // Only versions that passed the three-part check reach here, so indexes 0 to 2
                // exist. With parts compared as numbers, "1.2.10" beats "1.2.9" because 10 > 9. A
                // non-numeric part becomes null and ranks below any number. An equal version keeps
                // the file found first.
                if (updateFlag){
                    // 已有候选时，再与候选文件的版本比较
                    if (best == null || compareValuesBy(version, best!!.version, { it.split(".")[0].toBigIntegerOrNull() },
                            { it.split(".")[1].toBigIntegerOrNull() }, { it.split(".")[2].toBigIntegerOrNull() }) > 0) {
                        best = BinCandidate(
                            binPath = file.absolutePath,
                            fileName = file.name,
                            prefix = prefix,
                            fileSize = file.length(),
                            lastModified = file.lastModified(),
                            version = version
                        )
                    }
                }

            }
        }

        return best
    }

    /**
     * Shares findSubModuleBinsFromFiles with findSoftwareUpdateCandidates, after building its own
     * file index.
     */
    fun findAllSubModuleBinFiles(
        context: Context,
        extraDirs: List<String> = emptyList(),
        maxDepth: Int = 4,
        binIgnoreCase: Boolean = false
    ): List<BinCandidate> {
        return findSubModuleBinsFromFiles(context, collectUpdateFiles(buildCandidateDirs(context, extraDirs), maxDepth))
    }

    private fun findSubModuleBinsFromFiles(context: Context, files: List<File>): List<BinCandidate> {
        // Picks the single newest firmware archive by its three V numbers, then by modification
        // time, and extracts only that one. The !! calls cannot fail because the filter used the
        // same pattern. A failed extraction returns null, which becomes an empty list.
        val zip = files.filter { firmwarePackageNamePattern.matches(it.name) }.maxWithOrNull(
            compareBy<File> {
                firmwarePackageNamePattern.matchEntire(it.name)!!.groupValues[1].toBigInteger()
            }.thenBy {
                firmwarePackageNamePattern.matchEntire(it.name)!!.groupValues[2].toBigInteger()
            }.thenBy {
                firmwarePackageNamePattern.matchEntire(it.name)!!.groupValues[3].toBigInteger()
            }.thenBy { it.lastModified() }
        )?.let { extractFirmwarePackage(context, it) } ?: emptyList()
        // Loose bins from the index come first, then bins from the extracted archive; when
        // canonical paths coincide, the first is kept.
        val candidates = findAllSubModuleBinFilesInternal(files) + findAllSubModuleBinFilesInternal(zip)
        return candidates.distinctBy { getFileUniqueKey(File(it.binPath)) }
    }

    /**
     * Synchronised so two callers never write the same cache folder at once.
     */
    @Synchronized
    private fun extractFirmwarePackage(context: Context, archive: File): List<File>? {
        // Cache identity comes from the archive's path, size and modification time, so changing
        // any of them leads to a different cache folder.
        val identity = "single-level-upgrade-v2|${getFileUniqueKey(archive)}|${archive.length()}|${archive.lastModified()}"
        val sha256 = MessageDigest.getInstance("SHA-256").digest(identity.toByteArray())
            .joinToString("") { "".format(it) }
        val root = File(context.cacheDir, "firmware_packages/$sha256")
        val complete = File(root, ".complete")
        return try {
            // Cache hit only when the marker lists at least one entry and every listed file still
            // lies inside root with the recorded size. The recorded files are then returned
            // without opening the ZIP. Each marker line is "size<TAB>relative path".
            val cachedLines = if (complete.isFile) complete.readLines() else emptyList()
            if (cachedLines.isNotEmpty() && cachedLines.all { line ->
                val parts = line.split(*charArrayOf(), limit = 2)
                val file = File(root, parts.last()).canonicalFile
                parts.size == 2 && file.path.startsWith(root.canonicalPath + File.separator) &&
                    file.isFile && file.length() == parts[0].toLongOrNull()
            }) return cachedLines.map { File(root, it.substringAfter('\t')) }
            // Stale or partial contents are wiped before extracting again; if deletion fails, the
            // exception is caught below and null is returned.
            require(!root.exists() || root.deleteRecursively()) { "Cannot reset firmware cache" }
            root.mkdirs()
            val entries = mutableListOf<String>()
            var total = 0L
            var count = 0
            ZipFile(archive).use { zip ->
                for (entry in zip.entries()) {
                    // Caps the entry count at 4096; exceeding it aborts the whole extraction.
                    require(++count <= 4096) { "Too many firmware package entries" }
                    val parts = entry.name.replace('\\', '/').removeSuffix("/").split(*charArrayOf())
                    val target = File(root, entry.name.replace('\\', '/')).canonicalFile
                    // The entry's canonical target must stay under root, so a name such as "../x"
                    // throws and fails the whole archive.
                    require(target.path.startsWith(root.canonicalPath + File.separator)) { "Invalid ZIP entry path" }
                    val kind = parts.first()
                    // The name is split into parts. The first part must be one of the listed
                    // kinds, directories must have exactly one part and files two, and no part may
                    // be empty, "." or "..". Any entry breaking these rules aborts the whole
                    // archive, not just that entry.
                    val validPackageEntry = listOf("CableCar", "Crawler", "Camera", "", "TWO").contains(kind) &&
                        parts.size == (if (entry.isDirectory) 1 else 2) &&
                        parts.all { it.isNotEmpty() && it != "." && it != ".." }
                    require(validPackageEntry) { "Invalid firmware directory" }
                    if (entry.isDirectory) continue
                    // Only files ending in Upgrade.bin (any case) are written; entries under TWO
                    // pass validation but are never extracted.
                    if (!target.name.endsWith("Upgrade.bin", true) || kind == "" || kind == "TWO") continue
                    // Tabs and newlines are refused because the marker file uses them as field and
                    // line separators.
                    require(!entry.name.contains('\n') && !entry.name.contains('\t')) { "Invalid firmware filename" }
                    target.parentFile?.mkdirs()
                    val crc = CRC32()
                    var extracted = 0L
                    zip.getInputStream(entry).use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                extracted += read
                                total += read
                                // The 512 MiB cap applies to the total bytes written across all
                                // entries, checked after every buffer.
                                require(total <= 512L * 1024 * 1024) { "Firmware package too large" }
                                crc.update(buffer, 0, read)
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                    // Written length and CRC32 must equal the values stored in the ZIP for this
                    // entry.
                    require(extracted == entry.size && crc.value == entry.crc) { "Corrupt firmware entry" }
                    val relative = target.relativeTo(root).path
                    // Rejects two entries that map to the same relative path, for example names
                    // differing only by backslash versus slash.
                    require(entries.none { it.substringAfter('\t') == relative }) { "Duplicate firmware entry" }
                    entries += "$extracted\t$relative"
                }
            }
            require(entries.isNotEmpty()) { "No firmware in package" }
            // The marker is written last, so it exists only after a complete extraction, and the
            // fast path above relies on it.
            complete.writeText(entries.joinToString("\n"))
            entries.map { File(root, it.substringAfter('\t')) }
        } catch (e: Exception) {
            // Removing the marker forces a fresh extraction on the next call; null tells callers
            // there are no extracted bins.
            complete.delete()
            Log.w(TAG, "Cannot extract firmware package: ${archive.name}", e)
            null
        }
    }

    /**
     * Order matters: fixed roots, external-files roots cut before /Android/data (so
     * "/storage/1234-ABCD/Android/data/pkg/files" becomes "/storage/1234-ABCD"), primary storage,
     * mounted volumes, then extras. The linked set keeps that order and drops exact repeats.
     */
    private fun buildCandidateDirs(context: Context, extraDirs: List<String>): List<File> {
        val rootPaths = linkedSetOf<String>()
        rootPaths.addAll(DEFAULT_ROOT_DIRS)
        context.getExternalFilesDirs(null).mapNotNull { it?.absolutePath }.forEach { path ->
            rootPaths.add(path.substringBefore("/Android/data").trimEnd(*charArrayOf()))
        }
        // Any failure reading primary storage here is ignored, and the other roots are still used.
        runCatching {
            rootPaths.add(Environment.getExternalStorageDirectory().absolutePath.trimEnd(*charArrayOf()))
        }
        rootPaths.addAll(getMountedStorageRoots(context))
        rootPaths.addAll(extraDirs.map { it.trimEnd(*charArrayOf()) })

        val dirs = mutableListOf<File>()
        for (path in rootPaths.toList()) {
            val root = File(path)
            if (!root.exists() || !root.isDirectory) continue
            // Hint subfolders are added before their root, so collectUpdateFiles expands them
            // first with full depth.
            for (hint in DEFAULT_SUB_DIR_HINTS) {
                val sub = File(root, hint)
                if (sub.exists() && sub.isDirectory) dirs.add(sub)
            }
            dirs.add(root)
            // Only the /storage mount root is expanded one level into its volumes.
            if (path != "/storage" && path != "") continue

            // 挂载根目录下的各个存储卷也作为候选目录
            val volumes = runCatching { root.listFiles() }.getOrNull() ?: emptyArray()
            // "emulated" and "self" are skipped; the primary storage is already covered by its own
            // root.
            val volumeDirs = volumes.filter { it.isDirectory && !listOf("emulated", "self").contains(it.name) }
            for (volume in volumeDirs) {
                for (hint in DEFAULT_SUB_DIR_HINTS) {
                    val sub = File(volume, hint)
                    if (sub.exists() && sub.isDirectory) dirs.add(sub)
                }
                dirs.add(volume)
            }
        }
        // Aliases with the same canonical path are collapsed, keeping the first occurrence and its
        // position.
        return dirs.distinctBy { getFileUniqueKey(it) }
    }

    /**
     * On API 30+, uses the public volume directories, dropping volumes without one. Older releases
     * call the hidden getVolumePaths by reflection. Any failure is logged and returns whatever
     * roots were collected before it.
     */
    private fun getMountedStorageRoots(context: Context): List<String> {
        val roots = linkedSetOf<String>()
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            ?: return emptyList()
        runCatching {
            if (Build.VERSION.SDK_INT >= 30) {
                storageManager.storageVolumes.mapNotNull { it.directory?.absolutePath }.forEach { path ->
                    roots.add(path.trimEnd(*charArrayOf()))
                }
            } else {
                // 旧系统通过反射读取挂载路径
                val method = StorageManager::class.java.getMethod("getVolumePaths")
                method.isAccessible = true
                (method.invoke(storageManager) as? Array<*>)?.filterIsInstance<String>()?.forEach { path ->
                    roots.add(path.trimEnd(*charArrayOf()))
                }
            }
        }.onFailure { e ->
            Log.w(TAG, "getMountedStorageRoots: failed", e)
        }
        return roots.toList()
    }

    fun getBinCategory(fileName: String): String? {
        // Needs the upgrade.bin suffix (any case) and exactly one category word.
        // "Camera_Cable_1.0.0_Upgrade.bin" matches two and gives null, as does a name matching
        // none.
        if (!fileName.endsWith("upgrade.bin", ignoreCase = true)) return null
        return listOf("Camera", "Cable", "crawler").filter { category -> fileName.contains(category, ignoreCase = true) }.singleOrNull()
    }

    fun getBinVersion(fileName: String): String = Regex("(?i)(?<![0-9.])([0-9]+\\.[0-9]+\\.[0-9]+)[-_]?upgrade\\.bin$")
        .find(fileName)?.groupValues?.get(1).orEmpty()

    /**
     * Keeps the first file per canonical path, then sorts by category case-insensitively, newest
     * first within a category, then by name.
     */
    private fun findAllSubModuleBinFilesInternal(files: List<File>): List<BinCandidate> {
        val results = linkedMapOf<String, BinCandidate>()
        for (file in files) {
            if (!file.isFile) continue
            val fileName = file.name
            val category = getBinCategory(fileName) ?: continue
            val candidate = BinCandidate(
                binPath = file.absolutePath,
                fileName = fileName,
                prefix = category,
                fileSize = file.length(),
                lastModified = file.lastModified(),
                version = getBinVersion(fileName)
            )
            results.putIfAbsent(getFileUniqueKey(file), candidate)
        }
        return results.values.sortedWith(
            compareBy<BinCandidate> { it.prefix.lowercase() }
                .thenByDescending { it.lastModified }
                .thenBy { it.fileName.lowercase() }
        )
    }

    /**
     * 检查模块Bin固件版本
     * @param fileVersion       文件上面命名中的版本号(eg:1.0.0)
     * @param curVersion        模块写入的版本号(eg:1.0.0)
     *
     * 两个版本号都是3位且主版本号相同时返回True，否则返回False。
     */
    fun checkBinVersionNeedUpdate(
        fileVersion:String,             // 文件版本号(文件命名中的版本号)
        curVersion:String?              // 当前版本号(逻辑板当前版本号)
    ):Boolean{
        // Examples: file "1.3.0" with current "1.5.0" returns true because the majors match. File
        // "2.0.0" with current "1.9.9" returns false. A non-numeric major throws, which the catch
        // turns into false.
        val vArr = fileVersion.split(".")
        if (vArr.size != 3) {
            // 文件命名不合法  版本号必须3位
            return false
        }
        if (curVersion == null){
            // 当前版本号不合法
            return false
        }
        if (!curVersion.contains(".")){
            // 当前版本号不合法,没有.符号
            return false
        }
        val curvArr = curVersion.replace("","").split(".")
        if (curvArr.size != 3) {
            // 当前版本号不合法  版本号必须3位
            return false
        }
        return try {
            // 只比较主版本号是否相同
            vArr[0].toInt() == curvArr[0].toInt()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the given prefix itself, not the file's own spelling of it.
     */
    private fun matchBinPrefix(fileName: String, ignoreCase: Boolean,basePrefixName:String): String? {
        if (fileName.startsWith(basePrefixName,ignoreCase)){
            return basePrefixName
        }else return null
    }

    private fun matchAnyBinPrefix(fileName: String, ignoreCase: Boolean): String? {
        for (p in BIN_PREFIX_WHITELIST) {
            val needle = p.lowercase()
            if (fileName.contains(needle, ignoreCase = ignoreCase)) return p
        }
        return null
    }

    /**
     * The canonical path is used as identity so aliases and symlinks collapse. It falls back to
     * the absolute path when canonicalisation throws, and backslashes are normalised to slashes.
     */
    private fun getFileUniqueKey(file: File): String {
        val canonical = runCatching { file.canonicalPath }.getOrDefault(file.absolutePath)
        return canonical.replace("\\", "/")
    }

    /**
     * Breadth-first walk per root, sharing a listing cache and a best-remaining-depth record
     * across roots. A directory already expanded with at least as much depth left is skipped.
     * Example with maxDepth 4: Download, expanded first as its own root, has 4 levels left.
     * Reached again from /storage/emulated/0 at depth 1 with 3 left, it is skipped and not listed
     * twice.
     */
    private fun collectUpdateFiles(candidateDirs: List<File>, maxDepth: Int): List<File> {
        val files = linkedMapOf<String, File>()
        val childrenCache = HashMap<String, List<File>>()
        val expandedDepths = HashMap<String, Int>()
        val excludedDirNames = setOf(
            "android", "data", "", "lost+found", "proc", "", "dev"
        )

        for (root in candidateDirs) {
            if (!root.exists() || !root.isDirectory) continue

            val queue = ArrayDeque<Pair<File, Int>>()
            queue.add(root to 0)

            while (queue.isNotEmpty()) {
                val (dir, depth) = queue.removeFirst()
                val key = getFileUniqueKey(dir)
                val remainingDepth = maxDepth - depth
                val expandedDepth = expandedDepths[key]
                if (expandedDepth != null && expandedDepth >= remainingDepth) continue
                // 只保留未排除的子目录和可能是更新包的文件
                val entries = childrenCache[key] ?: runCatching {
                    dir.listFiles()?.filter { entry ->
                        when {
                            entry.isDirectory -> entry.name.lowercase() !in excludedDirNames
                            entry.isFile -> ApkUpdatePolicy.classifyFileName(entry.name) != null ||
                                firmwarePackageNamePattern.matches(entry.name) ||
                                getBinCategory(entry.name) != null
                            else -> false
                        }
                    }
                }.getOrNull()?.also { childrenCache[key] = it } ?: continue
                expandedDepths[key] = remainingDepth
                entries.forEach { entry ->
                    when {
                        entry.isFile -> files.putIfAbsent(getFileUniqueKey(entry), entry)
                        // Subdirectories are queued only while depth < maxDepth, so directories at
                        // the limit are listed but not descended into.
                        entry.isDirectory && depth < maxDepth -> queue.add(entry to depth + 1)
                    }
                }
            }
        }
        // Files come back in discovery order, unique by canonical path.
        return files.values.toList()
    }

    /**
     * 按层扫描目录：
     * - 扫描深度受 maxDepth 限制
     * - 文件过滤在上层完成（上层回调里才 filter）
     */
    private fun scanFiles(
        dir: File,
        maxDepth: Int,
        onFile: (File) -> Unit
    ) {
        if (!dir.exists() || !dir.isDirectory) return

        val queue = ArrayDeque<Pair<File, Int>>()
        queue.add(dir to 0)

        while (queue.isNotEmpty()) {
            val (current, depth) = queue.removeFirst()
            val children = runCatching { current.listFiles() }.getOrNull() ?: continue

            for (c in children) {
                if (c.isFile) {
                    onFile(c)
                } else if (c.isDirectory) {
                    // 限制扫描深度
                    if (depth >= maxDepth) continue

                    val lower = c.name.lowercase()
                    // 跳过常见的系统目录
                    if (lower == "android" || lower == "data" || lower == "" ||
                        lower == "lost+found" || lower == "proc" || lower == "" || lower == "dev"
                    ) continue

                    queue.add(c to depth + 1)
                }
            }
        }
    }

    /**
     * Tie-break order: versionCode, then versionName through VersionCheckUtil, then modification
     * time, then file size. For example, versionCode 12 beats 10 whatever the names. When every
     * test ties, the existing candidate is kept.
     */
    private fun chooseBetter(old: ApkCandidate?, newOne: ApkCandidate): ApkCandidate {
        if (old == null) return newOne
        if (newOne.versionCode > old.versionCode) return newOne
        if (newOne.versionCode < old.versionCode) return old
        if (isNewerApkVersionName(newOne.versionName, old.versionName)) return newOne
        if (isNewerApkVersionName(old.versionName, newOne.versionName)) return old
        if (newOne.lastModified > old.lastModified) return newOne
        if (newOne.lastModified < old.lastModified) return old
        return if (newOne.fileSize > old.fileSize) newOne else old
    }

    private fun findSoftwareApkCandidatesInternal(
        context: Context,
        targetPackageName: String,
        files: List<File>
    ): SoftwareApkCandidates {
        val pm = context.packageManager
        // The installed package is read once; if it is missing, no HMX candidate can be chosen.
        val installed = getInstalledPkgInfo(pm, targetPackageName)
        val installedVc = installed?.versionCodeCompat()
        val installedVn = installed?.versionName.orEmpty()
        val versionCheckUtil = VersionCheckUtil()
        var hmx: ApkCandidate? = null
        var inputMethod: ApkCandidate? = null
        for (f in files) {
            if (!f.isFile) continue
            val apkType = ApkUpdatePolicy.classifyFileName(f.name) ?: continue
            // Skips APKs whose metadata cannot be read, for example when their volume is ejecting,
            // the copy size differs or parsing fails.
            val pi = getApkPackageInfo(context, f) ?: continue

            val vc = pi.versionCodeCompat()
            val vn = pi.versionName.orEmpty()
            val candidate = ApkCandidate(
                apkPath = f.absolutePath,
                fileName = f.name,
                packageName = pi.packageName,
                versionName = vn,
                versionCode = vc,
                fileSize = f.length(),
                lastModified = f.lastModified()
            )
            when (apkType) {
                SoftwareApkType.HMX -> {
                    // Here `continue` moves to the next file in the loop.
                    if (pi.packageName != targetPackageName) continue
                    if (installedVc == null) continue
                    if (checkApkNeedUpdate(versionCheckUtil, vc, vn, installedVc, installedVn)) {
                        hmx = chooseBetter(hmx, candidate)
                    }
                }
                SoftwareApkType.INPUT_METHOD -> {
                    // An input-method APK is checked against the installed version of its own
                    // package, not of targetPackageName.
                    val targetInstalledVc = getInstalledPkgInfo(pm, pi.packageName)?.versionCodeCompat()
                    if (ApkUpdatePolicy.shouldOfferInputMethod(vc, targetInstalledVc)) {
                        inputMethod = chooseBetter(inputMethod, candidate)
                    }
                }
            }
        }
        return SoftwareApkCandidates(hmx, inputMethod)
    }

    private fun checkApkNeedUpdate(
        versionCheckUtil: VersionCheckUtil,
        apkVersionCode: Long,
        apkVersionName: String,
        installedVersionCode: Long,
        installedVersionName: String
    ): Boolean {
        // versionCode decides first, so 31 over 30 is true. The names are compared only on equal
        // codes, and an empty name or a thrown exception means false.
        if (apkVersionCode > installedVersionCode) return true
        if (apkVersionCode < installedVersionCode) return false
        if (apkVersionName.isEmpty() || installedVersionName.isEmpty()) return false
        return runCatching {
            versionCheckUtil.checkVersionIsNeedUpdate(apkVersionName, installedVersionName)
        }.getOrDefault(false)
    }

    /**
     * Same rule as checkApkNeedUpdate's name step; chooseBetter calls it in both directions to
     * detect a tie.
     */
    private fun isNewerApkVersionName(newVersionName: String, oldVersionName: String): Boolean {
        if (newVersionName.isEmpty() || oldVersionName.isEmpty()) return false
        return runCatching {
            val versionCheckUtil = VersionCheckUtil()
            versionCheckUtil.checkVersionIsNeedUpdate(newVersionName, oldVersionName)
        }.getOrDefault(false)
    }

    /**
     * On API 33+, uses the flags overload; a missing package or any thrown exception returns null.
     */
    private fun getInstalledPkgInfo(pm: PackageManager, pkg: String): android.content.pm.PackageInfo? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= 33) {
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(pkg, 0)
            }
        }.getOrNull()
    }

    fun getApkInfo(context: Context, apk:File): AppUtils.AppInfo? =
        withCachedApk(context, apk) { AppUtils.getApkInfo(it) }

    /** Copies the APK into a cache file under the shared read lock, then reads the package info from that copy. */
    private fun getApkPackageInfo(context: Context, apk: File): android.content.pm.PackageInfo? =
        withCachedApk(context, apk) { context.packageManager.getPackageArchiveInfo(it.absolutePath, 0) }

    /**
     * Copies the APK to a temp file in cacheDir and runs readInfo on the copy. Returns null for an
     * empty or missing file, an ejecting volume, or a copy whose length differs from the size read
     * beforehand. The temp file is deleted in every case.
     */
    private fun <T> withCachedApk(context: Context, apk: File, readInfo: (File) -> T?): T? {
        var cache: File? = null
        return try {
            val volume = volumeKey(apk.absolutePath)
            if (volume.isEjecting()) return null
            val originalSize = apk.length()
            if (originalSize <= 0) return null
            var cachedSize = 0L
            cache = File.createTempFile("apk-info-", ".apk", context.cacheDir)
            apkReadLock.withLock {
                // Checked again after taking the lock, since the volume may have been paused while
                // this thread waited.
                if (volume.isEjecting()) return null
                apk.inputStream().use { input ->
                    cache.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        // Stops between buffers once the volume starts ejecting; the size check
                        // below then rejects the partial copy.
                        while (!volume.isEjecting()) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            cachedSize += count
                        }
                    }
                }
            }
            if (volume.isEjecting() || cachedSize != originalSize) return null
            readInfo(cache)
        } catch (e: Exception) {
            Log.w(
                TAG,
                "APK metadata scan failed: ${apk.absolutePath}",
                e
            )
            null
        } finally {
            cache?.let {
                if (!it.delete()) Log.w(TAG, "Failed to remove APK metadata cache: ${it.name}")
            }
        }
    }

    /**
     * A null key, meaning a path outside the recognised mount prefixes, is never ejecting.
     */
    private fun String?.isEjecting() = this != null && this in ejectingVolumes

    /**
     * On API 28+, longVersionCode also carries the major version in its upper bits; older releases
     * expose only the int versionCode.
     */
    private fun android.content.pm.PackageInfo.versionCodeCompat(): Long =
        if (Build.VERSION.SDK_INT >= 28) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()
}
