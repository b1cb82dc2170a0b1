/*
 * Copies a list of readable files onto a removable volume, which it finds through the app's
 * external files directories, and keeps each file's relative folder layout under a target
 * subfolder. copyFilesToUsbWithCallbacks is the entry point: it takes a mutex, resolves and
 * write-tests the volume root, filters the sources, then launches an IO job running
 * copyFilesWithProgress and waits for it. Each file gets its destination from calculateDestFile
 * and getRelativePath and is written by copyFileWithRetry, which wraps a timed, buffered stream
 * copy. The atomic pause, cancel and copying flags and the two byte counters are shared between
 * that job and the public control and query methods, so those methods can be called from other
 * threads during a copy.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.StatFs
import android.util.Log
import androidx.core.content.ContextCompat
import com.alratia.R
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * USB文件拷贝工具类，用于将文件从内部存储拷贝到U盘
 */
class UsbFileCopier(private val context: Context) {

    /**
     * BUFFER_SIZE is the bytes per read. Progress is reported once at least 65536 bytes have built
     * up, which is every 8 full buffers. The 120000 ms timeout covers one whole attempt at one
     * file, including any time spent paused. MAX_RETRY_ATTEMPTS is the total number of attempts
     * per file.
     */
    companion object {
        private const val TAG = "UsbFileCopier"
        private const val BUFFER_SIZE = 8192
        private const val PROGRESS_UPDATE_THRESHOLD = 65536L
        private const val FILE_COPY_TIMEOUT_MS = 120000L
        private const val MAX_CONCURRENT_COPIES = 1
        private const val MAX_RETRY_ATTEMPTS = 2

        /**
         * Order matters because the first matching prefix wins. "/storage/emulated/0/" must come
         * before "/storage/emulated/" so that the user segment "0/" is stripped as well.
         */
        private val INTERNAL_STORAGE_PREFIXES = listOf(
            "/storage/emulated/0/",
            "/storage/emulated/",
            "/sdcard/",
            "/mnt/sdcard/"
        )
    }

    // 暂停/取消状态
    private val isPaused = AtomicBoolean(false)
    /**
     * Set by cancelCopy and cleared at the start of each copy call. The copy checks it between
     * files and before every buffer read.
     */
    private val isCancelled = AtomicBoolean(false)
    private val isCopying = AtomicBoolean(false)
    /**
     * Held for the whole of copyFilesToUsbWithCallbacks, including the join. A second call fails
     * through tryLock instead of waiting.
     */
    private val copyMutex = Mutex()
    private var currentCopyJob: Job? = null
    /**
     * totalFilesBytes is the sum of the source sizes. copiedFilesBytes grows with every progress
     * increment and is reduced again when an attempt fails.
     */
    internal val totalFilesBytes = AtomicLong(0)
    internal val copiedFilesBytes = AtomicLong(0)
    /**
     * Set when a copy starts and cleared in the job's finally block. The copy path itself uses the
     * parameter passed down, not this field.
     */
    private var baseSourcePath: String? = null

    data class CopyStatus(
        val isCopying: Boolean,
        val isPaused: Boolean,
        val isCancelled: Boolean
    )

    /**
     * 暂停拷贝
     */
    fun pauseCopy() {
        /**
         * Only sets the flag. The running copy stops at its next buffer-read boundary inside
         * checkPauseAndCancel, while the per-file timeout keeps counting.
         */
        isPaused.set(true)
        Log.d(TAG, "拷贝已暂停")
    }

    /**
     * 恢复拷贝
     */
    fun resumeCopy() {
        isPaused.set(false)
        Log.d(TAG, "拷贝已恢复")
    }

    /**
     * 取消拷贝
     */
    fun cancelCopy() {
        // isCopying is cleared at once, before the job has unwound. Cancelling the job makes its
        // next suspension point throw, and copyFileWithRetry rethrows that exception instead of
        // retrying.
        isCancelled.set(true)
        isCopying.set(false)
        currentCopyJob?.cancel()
        Log.d(TAG, "拷贝已取消")
    }

    /**
     * 检查暂停/取消状态
     */
    internal suspend fun checkPauseAndCancel() {
        // The flag is checked both before and after the wait, so a cancel raised while paused ends
        // the wait within about 100 ms. The thrown exception then leaves the read loop.
        if (isCancelled.get()) {
            // In Kotlin on the JVM, java.util.concurrent.CancellationException is the same type
            // that coroutines use for cancellation. copyFileWithRetry and copyFilesWithProgress
            // therefore rethrow it instead of treating it as a file failure.
            throw CancellationException(context.getString(R.string.aaaCancelCopy))
        }

        while (isPaused.get() && !isCancelled.get()) {
            delay(100)
        }

        if (isCancelled.get()) {
            throw CancellationException(context.getString(R.string.aaaCancelCopy))
        }
    }

    /**
     * 获取有效的U盘挂载路径
     */
    internal fun findValidUsbMountPath(): String? {
        // Returns one app-specific directory per storage volume. An entry can be null when its
        // volume is unavailable, which is why each entry is unwrapped with let.
        val externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null)

        if (externalFilesDirs.isEmpty()) {
            return null
        }

        for (extDir in externalFilesDirs) {
            extDir?.let { dir ->
                val path = dir.absolutePath
                Log.d(TAG, "检查存储路径: $path")

                // 2. 排除明显的内部存储
                if (!path.contains("/emulated/")) {
                    val file = File(path)
                    // Volumes whose reported total space is above this fixed limit are only logged
                    // and skipped.
                    if (file.totalSpace > 999959600000L) {
                        Log.d(TAG, "findValidUsbMountPath:$path, ${file.totalSpace}")
                    } else {
                        // 3. 获取挂载点
                        val mountPoint = getMountPoint(dir)
                        mountPoint?.let { mp ->
                            Log.d(TAG, "找到挂载点: $mp")
                            // 4. 检查挂载点是否可写
                            // 尝试获取 U盘 存储根路径
                            if (mp.contains("/Android/data/")) {
                                // Cuts the path just before "Android/data/" and keeps the trailing
                                // slash. For example, "/storage/1A2B-3C4D/Android/data/pkg"
                                // becomes "/storage/1A2B-3C4D/". That volume root is preferred
                                // over the deeper mount point.
                                val filesPos = mp.indexOf("Android/data/")
                                val rootStoragePath = mp.substring(0, filesPos)
                                if (File(rootStoragePath).exists()) {
                                    if (File(rootStoragePath).canWrite()) {
                                        Log.d(
                                            TAG,
                                            "挂载点可访问且可写 " + rootStoragePath
                                        )
                                        return rootStoragePath // 可用路径
                                    }
                                }
                            }

                            // Falls back to the mount point itself when the root does not exist or
                            // is not writable.
                            if (File(mp).exists()) {
                                if (File(mp).canWrite()) {
                                    Log.d(TAG, "挂载点可访问且可写")
                                    return mp // 可用路径
                                }
                            }
                            // The loop then moves on to the next volume, so a later directory can
                            // still succeed.
                            Log.d(TAG, "挂载点不可访问或不可写")
                        }
                    }
                }
            }
        }

        // Reached when the array has only null entries, only internal or oversized volumes, or no
        // writable mount point.
        Log.d(TAG, "未找到有效的外置存储路径")
        return null
    }

    /**
     * 获取挂载路径
     */
    private fun getMountPoint(dir: File): String? {
        // The walk starts at the parent of dir, so dir itself is never tested, and it climbs at
        // most 5 levels. Rules are tried in order: the xxxx-xxxx volume id under /storage,
        // anything under /mnt/media_rw, then any /storage path without "emulated". For
        // ".../Android/data/pkg/files", the first parent ".../Android/data/pkg" already matches
        // the third rule.
        var current: File? = dir
        var depth = 0
        while (current?.parentFile != null && depth < 5) {
            current = current.parentFile ?: break
            val path = current.absolutePath

            // 检查各种USB挂载模式
            when {
                path.matches(Regex("/storage/[A-Z0-9]{4}-[A-Z0-9]{4}")) -> return path // 标准FAT32 UUID
                path.matches(Regex("/mnt/media_rw/[A-Z0-9-]+")) -> return path
                path.startsWith("/storage/") && !path.contains("emulated") -> return path
            }
            depth++
        }
        return null
    }

    /**
     * 检查U盘是否可写
     * 返回一个Boolean，代表是否可写入
     */
    internal fun isUsbWritable(path: String): Boolean {
        // Each check returns false on the first problem. The outer catch turns any exception,
        // including one from StatFs, into false.
        try {
            val testDir = File(path)

            // 1. 检查目录是否存在和可访问
            if (!testDir.exists() || !testDir.isDirectory || !testDir.canWrite()) {
                Log.w(TAG, "U盘目录不存在或不可写: $path")
                return false
            }

            // 2. 可用空间检查
            val stat = StatFs(path)
            val availableBytes = stat.availableBytes
            Log.d(TAG, "U盘可用空间: ${availableBytes / (1024 * 1024)} MB")
            // The threshold is 10 × 1024 × 1024 = 10485760 bytes of space available to the app.
            if (availableBytes < 10 * 1024 * 1024) { // 小于10MB
                Log.w(TAG, "U盘空间不足")
                return false
            }

            // 3. 尝试创建临时文件 (更可靠的写入测试)
            val testFile =
                File(testDir, ".write_test_${System.currentTimeMillis()}.tmp")
            // The file name carries a millisecond timestamp. createNewFile returns false if the
            // name already exists, and that counts as not writable.
            try {
                // 尝试创建文件
                val created = testFile.createNewFile()
                if (!created) {
                    Log.w(TAG, "无法在U盘创建测试文件: $path")
                    return false
                }
                // 尝试写入一点数据
                testFile.writeText("test")
                // 立即删除测试文件
                testFile.delete()
                Log.d(TAG, "U盘写入测试成功: $path")
                return true
            } catch (e: Exception) {
                Log.e(TAG, "U盘写入测试失败: $path", e)
                return false
            }
        } catch (e: Exception) {
            Log.e(TAG, "检查U盘可写性时出错: $path", e)
            return false
        }
    }

    /**
     * 拷贝文件到U盘（带进度回调和同步控制）
     */
    suspend fun copyFilesToUsbWithCallbacks(
        sourceFilePaths: List<String>,
        targetSubPath: String,
        baseSourcePath: String? = null,
        onProgress: suspend (copiedBytes: Long, totalBytes: Long, percentage: Int, currentFile: String?) -> Unit,
        onComplete: suspend (success: Boolean, message: String) -> Unit
    ) {
        // 使用互斥锁防止重复拷贝
        if (!copyMutex.tryLock()) {
            // tryLock fails while another call holds the mutex. This return happens before the try
            // block, so the finally unlock below is not run for a lock this call never took.
            Log.w(TAG, "已有拷贝任务正在进行")
            onComplete(false, context.getString(R.string.aaaCopyTaskRunning))
            return
        }

        try {
            // 防止重复拷贝
            if (isCopying.get()) {
                onComplete(false, context.getString(R.string.aaaCopyTaskRunning))
                return
            }

            // The flags are reset for every new run, so a pause or cancel left over from an
            // earlier run does not stop this one. The zeroed counters make getCurrentProgress
            // report 0% until totals are known.
            isCopying.set(true)
            isCancelled.set(false)
            isPaused.set(false)
            totalFilesBytes.set(0)
            copiedFilesBytes.set(0)
            this.baseSourcePath = baseSourcePath

            val usbPath = findValidUsbMountPath()
            if (usbPath == null) {
                Log.e(TAG, "未找到有效的U盘挂载点")
                onComplete(false, context.getString(R.string.aaaNoFindUsbDisk))
                return
            }
            Log.d(TAG, "使用U盘路径: $usbPath")

            if (!isUsbWritable(usbPath)) {
                onComplete(false, context.getString(R.string.aaaUsbDiskCanNotWrite))
                return
            }

            // When usbPath is the volume root it already ends in "/", so the string contains a
            // double slash. File normalises duplicate separators.
            val targetDir = File(usbPath + "/" + targetSubPath)
            // The result of mkdirs is ignored. The exists and canWrite check that follows decides
            // whether to go on.
            targetDir.mkdirs()
            if (!targetDir.exists() || !targetDir.canWrite()) {
                Log.e(TAG, "无法创建或写入目标目录: $targetDir")
                onComplete(false, context.getString(R.string.aaaDirCanNotWrite))
                return
            }

            // Keeps the input order. Dropped paths are only logged and are not counted as failures
            // in the final message.
            val validFiles = sourceFilePaths.filter { path ->
                val file = File(path)
                val isValid = file.exists() && file.isFile && file.canRead()
                if (!isValid) {
                    Log.w(TAG, "跳过无效文件: $path")
                }
                isValid
            }

            if (validFiles.isEmpty()) {
                onComplete(false, context.getString(R.string.aaaNoCopyFile))
                return
            }

            Log.d(TAG, "开始拷贝 ${validFiles.size} 个文件")

            // 在协程中执行拷贝
            currentCopyJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    copyFilesWithProgress(
                        sourcePaths = validFiles,
                        targetDir = targetDir,
                        baseSourcePath = baseSourcePath,
                        targetSubPath = targetSubPath, // 传递目标子路径
                        onProgress = onProgress,
                        onComplete = onComplete
                    )
                } catch (e: Exception) {
                    // Also catches the cancellation exception raised on cancel. That outcome is
                    // reported with the error text plus the exception message.
                    Log.e(TAG, "拷贝过程中发生异常", e)
                    onComplete(false, context.getString(R.string.aaaCopyError) + e.message)
                } finally {
                    // Runs however the job ends. It clears the busy flag before join returns in
                    // the caller.
                    isCopying.set(false)
                    this@UsbFileCopier.baseSourcePath = null
                }
            }

            // 等待拷贝完成
            currentCopyJob?.join()

        } finally {
            // Runs only after the join, so the mutex covers the whole copy, early failures
            // included.
            copyMutex.unlock()
        }
    }

    /**
     * 计算总文件大小
     */
    private fun calculateTotalBytes(filePaths: List<String>): Long {
        // Missing files, non-files and files that throw count as 0. The sizes are read now, so a
        // file that changes later can push the copied bytes past the total; the percent is clamped
        // to 100 where it is computed.
        return filePaths.sumOf { path ->
            try {
                val file = File(path)
                if (file.exists() && file.isFile) file.length() else 0L
            } catch (e: Exception) {
                Log.w(TAG, "计算文件大小失败: $path", e)
                0L
            }
        }
    }

    // 计算源文件在目标目录下的相对路径
    private fun getRelativePath(
        filePath: String,
        baseSourcePath: String?,
        targetSubPath: String
    ): String? {
        // Strategies are tried in order: text after targetSubPath, then text after baseSourcePath,
        // then a storage prefix, then the parent-based fallback. With targetSubPath "Logs",
        // "/storage/emulated/0/Logs/a/b.txt" gives "/a/b.txt". File(targetDir, "/a/b.txt")
        // resolves under targetDir, giving targetDir/a/b.txt.
        if (filePath.contains(targetSubPath)) {
            val absPath = File(filePath).absolutePath
            val targetPathIndex = absPath.indexOf(targetSubPath)
            return absPath.substring(targetPathIndex + targetSubPath.length)
        } else if (!baseSourcePath.isNullOrEmpty() && filePath.contains(baseSourcePath)) {
            val absPath = File(filePath).absolutePath
            val targetPathIndex = absPath.indexOf(baseSourcePath)
            return absPath.substring(targetPathIndex + baseSourcePath.length)
        } else {
            // "/sdcard/Music/s.mp3" gives "Music/s.mp3". The whole folder chain after the prefix
            // is kept.
            for (prefix in INTERNAL_STORAGE_PREFIXES) {
                if (filePath.startsWith(prefix)) {
                    return filePath.substring(prefix.length)
                }
            }

            // Builds the relative folder from the parent and appends the file name. It returns
            // null when the parent matches none of the rules.
            val parentPath = File(filePath).parent ?: return null
            return getRelativePathFromParent(parentPath)?.let { File(it, File(filePath).name).path }
        }
    }

    /**
     * "/storage/X/Android/data/pkg/files" keeps "Android/data/pkg/files", and obb paths are
     * handled the same way. Both markers need an index above 0, so they cannot start the path.
     * "/storage/ABCD-1234/Docs" gives "ABCD-1234/Docs". A path with none of these markers gives
     * null.
     */
    private fun getRelativePathFromParent(parentPath: String): String? {
        for (prefix in INTERNAL_STORAGE_PREFIXES) {
            if (parentPath.startsWith(prefix)) {
                return parentPath.substring(prefix.length)
            }
        }

        val androidDataIndex = parentPath.indexOf("/Android/data/")
        if (androidDataIndex > 0) {
            return parentPath.substring(androidDataIndex + 1)
        }

        val obbPathIndex = parentPath.indexOf("/Android/obb/")
        if (obbPathIndex > 0) {
            return parentPath.substring(obbPathIndex + 1)
        }

        val storageIndex = parentPath.indexOf("/storage/")
        if (storageIndex >= 0) {
            val pathAfterStorage = parentPath.substring(storageIndex + "/storage/".length)
            return pathAfterStorage
                .removePrefix("emulated/0/")
                .removePrefix("emulated/")
        }
        return null
    }

    /**
     * 带进度跟踪的文件拷贝
     */
    private suspend fun copyFilesWithProgress(
        sourcePaths: List<String>,
        targetDir: File,
        baseSourcePath: String?,
        targetSubPath: String,
        onProgress: suspend (Long, Long, Int, String?) -> Unit,
        onComplete: suspend (Boolean, String) -> Unit
    ) {
        // 1. 初始化
        totalFilesBytes.set(calculateTotalBytes(sourcePaths))

        // An all-empty set ends as a failure before any progress is reported.
        if (totalFilesBytes.get() == 0L) {
            val message = context.getString(R.string.aaaAllFileZero)
            onComplete(false, message)
            return
        }
        val totalFiles = totalFilesBytes.get()

        LogPlus.d(TAG, "总文件大小: ${totalFiles / 1024 / 1024} MB")

        val failedFiles = mutableListOf<String>()
        // Counts both copied files and files skipped as already present.
        val successCount = AtomicLong(0)

        var startTime = System.currentTimeMillis()

        // Sends 0 of the total before the loop starts. The loop then visits paths longest first,
        // and equal lengths keep their input order because the sort is stable.
        onProgress(0L, totalFilesBytes.get(), 0, null)

        // 2. 按路径长度降序排序
        val sortedSourcePaths = sourcePaths.sortedByDescending { it.length }

        /** 3. 逐个拷贝文件 */
        sortedSourcePaths.forEach { sourceFilePath ->

            try {
                // Checked between files. This return leaves the whole function from inside the
                // inline forEach, so the final progress report is skipped.
                if (isCancelled.get()) {
                    Log.d(TAG, "用户取消拷贝")
                    onComplete(false, context.getString(R.string.aaaCancelCopy))
                    return
                }

                val sourceFile = File(sourceFilePath)

                // 计算目标文件路径
                val destFile = calculateDestFile(
                    sourceFile,
                    targetDir,
                    baseSourcePath,
                    targetSubPath
                )

                // Null only when calculateDestFile caught an exception. The file then counts as
                // failed.
                if (destFile == null) {
                    Log.e(TAG, "无法计算目标文件路径，跳过: ${sourceFile.absolutePath}")
                    failedFiles.add(sourceFilePath)
                    return@forEach
                }

                val fileSize = sourceFile.length()
                val fileName = sourceFile.name

                Log.d(TAG, "开始拷贝文件: $fileName (${fileSize / 1024} KB)")
                Log.d(TAG, "目标路径: ${destFile.absolutePath}")

                if (destFile.exists()) {
                    // Equal length is taken to mean the file is already copied. Its bytes are
                    // still added, so with a total of 300 and this file at 100 the bar moves to
                    // 33%.
                    if (destFile.length() == sourceFile.length()) {
                        Log.d(TAG, "文件已存在且大小相同，跳过: ${sourceFile.name}")
                        copiedFilesBytes.addAndGet(sourceFile.length())
                        successCount.incrementAndGet()
                        val copiedBytes = copiedFilesBytes.get()
                        val percent = if (totalFilesBytes.get() > 0) {
                            ((copiedBytes * 100) / totalFilesBytes.get()).toInt().coerceIn(0, 100)
                        } else {
                            0
                        }
                        onProgress(copiedBytes, totalFilesBytes.get(), percent, null)
                        return@forEach
                    } else {
                        Log.d(TAG, "文件已存在但大小不同，重新拷贝: ${sourceFile.name}")
                        // A different size means the file is copied again. The output stream would
                        // overwrite it anyway, because it opens in truncating mode.
                        destFile.delete()
                    }
                }

                // The lambda receives chunks of at least 65536 bytes, or the final remainder. With
                // 1048576 of 4194304 bytes copied it reports 25 and the current file name.
                val copySuccess =
                    copyFileWithRetry(sourceFile, destFile) { bytesCopied ->
                        copiedFilesBytes.addAndGet(bytesCopied)
                        startTime = System.currentTimeMillis()
                        val copiedBytes = copiedFilesBytes.get()
                        val totalBytes = totalFilesBytes.get()
                        val percent = if (totalBytes > 0) {
                            ((copiedBytes * 100) / totalBytes).toInt().coerceIn(0, 100)
                        } else {
                            0
                        }
                        onProgress(copiedBytes, totalBytes, percent, fileName)
                    }

                if (copySuccess) {
                    successCount.incrementAndGet()
                    Log.d(TAG, "文件拷贝成功: $fileName")
                    val copiedBytes = copiedFilesBytes.get()
                    val totalBytes = totalFilesBytes.get()
                    val percent = if (totalBytes > 0) {
                        ((copiedBytes * 100) / totalFilesBytes.get()).toInt().coerceIn(0, 100)
                    } else {
                        0
                    }
                    onProgress(copiedBytes, totalFilesBytes.get(), percent, null)
                } else {
                    // Only a failure after all retries reaches here. Its bytes were already
                    // subtracted in copyFileWithRetry.
                    failedFiles.add(sourceFilePath)
                    Log.e(TAG, "文件拷贝失败: $fileName")
                }
                // A short gap between files. It is also a point where job cancellation takes
                // effect.
                delay(50)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other error marks only this file as failed, and the loop continues.
                Log.e(TAG, "拷贝文件异常: $sourceFilePath", e)
                failedFiles.add(sourceFilePath)
            }
        }

        // 报告最终进度
        val finalCopied = copiedFilesBytes.get()
        // Can end below 100 when files failed, because their bytes were rolled back.
        val finalPercent = if (totalFilesBytes.get() > 0) {
            ((finalCopied * 100) / totalFilesBytes.get()).toInt().coerceIn(0, 100)
        } else {
            0
        }
        onProgress(finalCopied, totalFilesBytes.get(), finalPercent, null)

        // 4. 完成回调
        val success = failedFiles.isEmpty()
        // sourcePaths here holds only the files that passed the validity filter, so the counts
        // refer to those.
        val message = if (success) {
            context.getString(R.string.aaaCopyFinish, successCount.get())
        } else {
            context.getString(
                R.string.aaaCopyFailed,
                successCount.get(),
                sourcePaths.size,
                failedFiles.size
            )
        }

        Log.d(TAG, message)
        onComplete(success, message)
    }

    // 计算目标文件路径
    private fun calculateDestFile(
        sourceFile: File,
        targetDir: File,
        baseSourcePath: String?,
        targetSubPath: String
    ): File? {
        try {
            val sourceAbsolutePath = sourceFile.absolutePath
            // 1. 计算相对路径
            val relativePath =
                getRelativePath(sourceAbsolutePath, baseSourcePath, targetSubPath)

            if (relativePath != null) {
                // 2. 构造目标文件路径 (包括相对路径中的所有子目录)
                val destFile = File(targetDir, relativePath)
                Log.d(TAG, "calculateDestFile: 目标文件路径：${destFile.absoluteFile}")

                // 3. 确保目标文件的父目录存在
                destFile.parentFile?.apply { mkdirs() }
                // The parent folders are created before the return, so opening the output stream
                // later finds its directory.
                return destFile
            } else {
                // 如果无法确定相对路径，则使用文件名 (兜底方案)
                Log.w(TAG, "无法计算相对路径，使用文件名: ${sourceFile.name}")
                // Places the file directly in targetDir, which already exists, so no folder needs
                // creating.
                return File(targetDir, sourceFile.name)
            }
        } catch (e: Exception) {
            Log.e(TAG, "计算目标文件路径失败: ${sourceFile.absolutePath}", e)
            return null
        }
    }


    /**
     * 带重试的文件拷贝
     */
    private suspend fun copyFileWithRetry(
        source: File,
        dest: File,
        onProgressIncrement: suspend (Long) -> Unit
    ): Boolean {
        // Attempt 0 runs at once. If it fails, attempts becomes 1, the loop waits 1000 ms and
        // tries again. If that also fails, attempts becomes 2, which reaches the limit and returns
        // false, so there are two attempts in total.
        var attempts = 0

        while (attempts <= MAX_RETRY_ATTEMPTS) {

            if (attempts > 0) {
                Log.d(TAG, "重试拷贝文件: ${source.name} (第 ${attempts + 1} 次)")
                delay(1000L * attempts)
            }

            // Tracks only this attempt's reported bytes, so a failure can remove exactly those
            // bytes from the shared counter. A retry then does not count them twice.
            var attemptBytes = 0L
            try {
                copyFileWithProgressAndTimeout(source, dest) { bytes ->
                    attemptBytes += bytes
                    onProgressIncrement(bytes)
                }
                return true // 拷贝成功，退出循环并返回 true

            } catch (e: Exception) {
                // TimeoutCancellationException is a subtype of CancellationException. Excluding it
                // lets a timed-out attempt be retried, while a cancel still propagates.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // 捕获拷贝失败的异常
                attempts++
                copiedFilesBytes.addAndGet(-attemptBytes)

                Log.w(TAG, "拷贝文件失败 (第 $attempts 次尝试): ${source.name}", e)

                // 拷贝失败，清理文件
                if (dest.exists()) {
                    try {
                        dest.delete()
                    } catch (ignored: Exception) {
                    }
                }

                // 如果达到最大重试次数，则退出循环
                if (attempts >= MAX_RETRY_ATTEMPTS) {
                    Log.e(TAG, "文件拷贝重试次数用尽: ${source.name}", e)
                    return false
                }

            }
        }

        // Reached only if the loop ends without returning, which the check above prevents for
        // these constants.
        return false
    }

    /**
     * 带进度报告和超时控制的拷贝
     */
    private suspend fun copyFileWithProgressAndTimeout(
        source: File,
        dest: File,
        onProgressIncrement: suspend (Long) -> Unit
    ): Int {
        // 切换到 IO Dispatchers 进行文件操作，并添加超时控制
        return withContext(Dispatchers.IO) {
            // Throws TimeoutCancellationException when one attempt runs past 120 s. The use blocks
            // close both streams on that path as well.
            withTimeout(FILE_COPY_TIMEOUT_MS) {
                var totalCopied = 0L
                var pendingBytes = 0L
                source.inputStream().use { input ->
                    dest.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            // Called before every read, so pausing or cancelling takes effect at
                            // buffer boundaries.
                            checkPauseAndCancel()
                            val read = input.read(buffer)
                            if (read == -1) {
                                break
                            }
                            output.write(buffer, 0, read)
                            totalCopied += read
                            pendingBytes += read
                            // 累积到一定字节数再上报进度
                            if (pendingBytes >= PROGRESS_UPDATE_THRESHOLD) {
                                onProgressIncrement(pendingBytes)
                                pendingBytes = 0L
                            }
                        }
                        // Sends the remainder below the threshold, so the increments for a file
                        // add up to its full size.
                        if (pendingBytes > 0) {
                            onProgressIncrement(pendingBytes)
                        }
                    }
                }
                // The byte count is capped at Int.MAX_VALUE before conversion. copyFileWithRetry
                // does not use the returned value.
                totalCopied.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            }
        }
    }


    /**
     * 获取当前拷贝状态
     */
    fun isCopying(): Boolean {
        return isCopying.get()
    }

    /**
     * 获取当前拷贝进度
     */
    fun getCurrentProgress(): ProgressInfo {
        // The two counters are read one after the other. With a total of 0 the percent is 0 rather
        // than a division by zero.
        val copied = copiedFilesBytes.get()
        val total = totalFilesBytes.get()
        val percent = if (total > 0) ((copied * 100) / total).toInt().coerceIn(0, 100) else 0
        return ProgressInfo(copied, total, percent)
    }

    data class ProgressInfo(
        val copiedBytes: Long,
        val totalBytes: Long,
        val percent: Int
    )
}
