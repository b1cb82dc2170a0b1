/*
 * Measures the robot's media folders and lists media files by day. A size query walks the
 * directory tree once and adds avi/mp4 bytes and jpg/jpeg bytes into a shared two-slot array. The
 * suspend variant checks for cancellation at each directory and each entry. Free and total space
 * come from StatFs, on a path that resolveStatPath may swap for an app-specific directory. Each
 * size goes through bytesToGB, and caught failures give 0f or an empty list.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.Build
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.util.Log
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.FolderGroup
import com.alratia.robot.model.FolderItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class FolderUtil {
    companion object {
        /**
         * 计算指定文件夹下的视频大小
         * @param directory 需要计算的文件夹
         * @return float 返回视频总大小，单位是 GB
         */
        fun getFolderVideoSize(directory: File): Float = scanMediaSizes(directory).first

        /**
         * 计算指定文件夹下的照片大小
         * @param directory 需要计算的文件夹
         * @return float 返回照片总大小，单位是 GB
         */
        fun getFolderJpgSize(directory: File): Float = scanMediaSizes(directory).second

        /**
         * 在调用者的协程作用域中递归扫描媒体文件大小，响应取消。
         * @return Pair<视频总大小 GB, 图片总大小 GB>
         */
        suspend fun getFolderMediaSizes(directory: File): Pair<Float, Float> {
            // coroutineContext can only be read inside a suspend function, so it is captured here
            // for the non-suspend lambda. ensureActive then throws CancellationException out of
            // the scan and discards the partial totals.
            val context = coroutineContext
            return scanMediaSizes(directory) { context.ensureActive() }
        }

        /**
         * The default checkActive does nothing, so the non-suspend getters cannot be cancelled.
         * Each of them walks the whole tree but keeps only one total.
         */
        private fun scanMediaSizes(
            directory: File,
            checkActive: () -> Unit = {},
        ): Pair<Float, Float> {
            // totals[0] = 视频字节数, totals[1] = 图片字节数
            val totals = LongArray(2)
            scanFiles(checkActive, totals, directory)
            return Pair(bytesToGB(totals[0]), bytesToGB(totals[1]))
        }

        /**
         * This is a depth-first recursion that adds into totals in place. listFiles returns null
         * for a non-directory or an unreadable path, which adds nothing. A SecurityException ends
         * only this directory's loop, and bytes already counted are kept. Matching uses the
         * lowercased extension, so CLIP.MP4 counts as video, while mov or png files count nowhere.
         */
        private fun scanFiles(checkActive: () -> Unit, totals: LongArray, file: File) {
            checkActive()
            try {
                file.listFiles()?.forEach { item ->
                    checkActive()
                    when {
                        item.isDirectory -> scanFiles(checkActive, totals, item)
                        item.isFile -> {
                            when (item.extension.lowercase()) {
                                "avi", "mp4" -> totals[0] += item.length()
                                "jpg", "jpeg" -> totals[1] += item.length()
                            }
                        }
                    }
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }

        /**
         * 获取指定文件夹的剩余空间
         * @param directory 需要查询的文件夹
         * @return float 剩余空间，单位是 GB
         */
        fun getFolderFreeSpace(directory: File): Float {
            // Reports availableBytes for the volume that holds the resolved path. If StatFs throws
            // on a bad path, the catch returns 0f.
            return try {
                val path = resolveStatPath(directory)
                val stat = StatFs(path)
                bytesToGB(stat.availableBytes)
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
        /**
         * 获取指定文件夹所在存储的总空间
         * @param directory 需要查询的文件夹
         * @return float 总空间，单位是 GB
         */
        fun getSystemTotalMemory(directory: File): Float {
            // Works like getFolderFreeSpace but uses totalBytes, the capacity of the whole volume.
            return try {
                Log.e("TAG", "getSystemTotalMemory: getFolderJpgSize directory = " + directory.absolutePath + " ", )
                val path = resolveStatPath(directory)
                val stat = StatFs(path)
                bytesToGB(stat.totalBytes)
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }

        /**
         * If totalSpace is positive, the raw path is used as it is. Otherwise each app-specific
         * external files or media directory is cut at "/Android" and compared with the raw path,
         * ignoring case, and the first match that exists wins. For example, raw /storage/X matches
         * the candidate /storage/x/Android/data/app/files, and the candidate is returned. With no
         * match, the raw path is returned.
         */
        private fun resolveStatPath(directory: File): String {
            val rawPath = directory.absolutePath
            try {
                if (directory.totalSpace > 0L) return rawPath
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val containerRoot = rawPath.trimEnd(*charArrayOf())
            val ctx = BaseApplication.context()
            val candidates = mutableListOf<File>()
            ctx.getExternalFilesDirs(null)?.forEach { d -> d?.let { candidates.add(it) } }
            ctx.externalMediaDirs?.forEach { d -> d?.let { candidates.add(it) } }
            val match = candidates.firstOrNull { dir ->
                val apnRoot = dir.absolutePath.split("/Android")[0].trimEnd(*charArrayOf())
                apnRoot.equals(containerRoot, ignoreCase = true) && dir.exists()
            }
            return match?.absolutePath ?: rawPath
        }

        /**
         * 获取手机内部存储总大小（主存储 / 内置闪存，不含 SD 卡 / USB OTG 等外部卡）
         * @param context 应用上下文
         * @return float 内部存储总大小，单位是 GB
         */
        fun getSystemUsedStorage(context: Context): Float {
            // Adds up totalBytes of the volumes flagged primary, which gives internal capacity.
            // From API 30 on, getDirectory may return null, and that volume is then skipped. Older
            // releases call getPath by reflection. Any exception returns 0f for the whole call.
            return try {
                val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val volumes = storageManager.getStorageVolumes()
                var total = 0L
                for (volume in volumes) {
                    if (volume.isPrimary) {
                        val dir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            volume.getDirectory()
                        } else {
                            val path = StorageVolume::class.java.getMethod("getPath").invoke(volume) as String
                            File(path)
                        }
                        if (dir != null) {
                            val stat = StatFs(dir.path)
                            total += stat.totalBytes
                        }
                    }
                }
                bytesToGB(total)
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }

        /**
         * Appends each file whose name ends with any entry in extensions, ignoring case. An empty
         * list matches nothing, and a SecurityException drops only the directory being listed.
         */
        private fun findFilesRecursively(directory: File, extensions: List<String>, result: MutableList<File>) {
            try {
                if (directory.exists() && directory.isDirectory) {
                    directory.listFiles()?.forEach { file ->
                        if (file.isDirectory) {
                            findFilesRecursively(file, extensions, result)
                        } else if (file.isFile) {
                            if (extensions.any { ext ->
                                    file.name.endsWith(ext, ignoreCase = true)
                                }) {
                                result.add(file)
                            }
                        }
                    }
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns an empty list for a missing root or a non-directory. Files are sorted newest
         * first before grouping, and the LinkedHashMap keeps that order, so each day's items are
         * also newest first.
         */
        fun getFolderGroups(path: String, extensions: List<String>): List<FolderGroup> {
            val rootDir = File(path)
            if (!rootDir.exists() || !rootDir.isDirectory) return emptyList()

            val allFiles = mutableListOf<File>()
            findFilesRecursively(rootDir, extensions, allFiles)

            allFiles.sortByDescending { it.lastModified() }

            // The format uses the default time zone, so the day key depends on the device's zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val groupMap = LinkedHashMap<String, MutableList<FolderItem>>()

            for (file in allFiles) {
                val date = dateFormat.format(Date(file.lastModified()))
                val item = FolderItem(
                    name = file.name,
                    path = file.absolutePath,
                    lastModified = file.lastModified(),
                    dateString = date
                )
                groupMap.getOrPut(date) { mutableListOf() }.add(item)
            }

            // Text order matches date order here because yyyy-MM-dd fields are zero-padded.
            return groupMap.map { (date, items) ->
                FolderGroup(date, items)
            }.sortedByDescending { it.date }
        }

        /**
         * 将字节转换为GB单位
         * @param bytes 字节数
         * @return float GB单位的数值
         */
        fun bytesToGB(bytes: Long): Float {
            // Divides by 1e9 for decimal GB, then truncates to two decimals. For example,
            // 1,234,567,890 bytes becomes 1.2345679, then 123.45679, then toInt gives 123, so the
            // result is 1.23. The value is never rounded up.
            return ((bytes / 1e9f * 100).toInt()) / 100f
        }
    }
}
