/*
 * Builds the rows of the storage settings screen from the paths FileUtil reports and publishes
 * them through storageDirectories. getAllStorageDirectories scans on Dispatchers.IO and first
 * emits rows with detailsLoading set. It then runs one child coroutine per row to fill in that
 * row's folder sizes. selectionVersion lets a scan keep a selection the user made while it was
 * running.
 */
package com.alratia.robot.ui.fragments.setting

import android.content.Context
import android.os.storage.StorageManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.StorageData
import com.alratia.robot.model.StorageStatusLivedata
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FolderUtil
import com.alratia.robot.utils.storage.StorageFileSystemTypeResolver
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class StorageSettingViewModel : ViewModel() {

    /**
     * Incremented on every manual selection; a scan compares it with the value it captured at
     * start.
     */
    private var selectionVersion = 0
    var storageJob: Job? = null
    val storageStatus = StorageStatusLivedata.get()
    val storageDirectories = MutableLiveData<List<StorageData>>()

    /**
     * Checks only the row whose path matches; an unknown path unchecks all rows, and a null list
     * stays null.
     */
    fun updateStorageSelection(path: String) {
        selectionVersion++
        storageDirectories.value = storageDirectories.value
            ?.map { it.copy(checked = it.path == path) }
            ?.toMutableList()
    }

    fun getAllStorageDirectories() {
        // Cancelling the previous scan also cancels its per-row size coroutines, because they are
        // its children, so stale results cannot overwrite a newer list.
        storageJob?.cancel()
        storageJob = viewModelScope.launch {
            val version = selectionVersion
            val result = withContext(Dispatchers.IO) {
                val context = BaseApplication.context()
                val storageManager =
                    context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val storageVolumes =
                    storageManager.storageVolumes  // 用于获取外部存储设备的列表（包括内部存储、外部 SD 卡等）。

                // 获取realPathList
                val innerSDPath = safeCanonical(FileUtil.getSDPath())
                val rooted = DeviceUtils.isDeviceRooted()
                // Blank entries are dropped and trailing slashes removed before deduplication, so
                // "/a/" and "/a" count once; the internal SD path is excluded.
                val realPathList = FileUtil.getRealExtSDCardPath(context, true)
                    .asSequence()
                    .mapNotNull { it?.trim()?.takeIf(String::isNotBlank) }
                    .map { it.trimEnd('/') }
                    .distinct()
                    .map(::File)
                    .filterNot { isSamePath(it.absolutePath, innerSDPath) }
                    .toList()

                // 获取当前选中的根路径
                val saveRoot = safeCanonical(FileUtil.getMediaSavePath())
                LogPlus.e("${storageVolumes.map { it.getVolumePath() }},,,${realPathList.map { it.absolutePath }}$saveRoot")
                // 创建一个可变列表来存储存储信息
                val storageInfo = mutableListOf<StorageData>()
                for (realPath in realPathList) {
                    // 对于每个路径，获取总存储空间
                    val totalSpace = FolderUtil.getSystemTotalMemory(realPath)
                    // 获取可用空间(根据实际选择的路径来拿)
                    val freeSpace = FolderUtil.getFolderFreeSpace(realPath)
                    // 获取实际的存储
                    val storageVolume = storageVolumes.find {
                        isSamePath(it.getVolumePath(), realPath.absolutePath)
                    }
                    val finalPath = realPath.absolutePath
                    val isInternal = isSamePath(finalPath, innerSDPath)
                    val description = storageVolume?.getDescription(context)
                        ?: if (isInternal) "INTERNAL" else realPath.name
                    val inRoot = isUnderRoot(saveRoot, realPath)
                    // With a matching volume, it counts only when that volume is not removable;
                    // without one, only the internal path counts.
                    val trustedStorage = if (storageVolume != null) {
                        !storageVolume.isRemovable
                    } else {
                        isInternal
                    }
                    // Needs more than 0.1 total, plus either a non-removable volume or at least
                    // 256; e.g. a removable 128 fails and a removable 300 passes.
                    val selectable = totalSpace > 0.1f &&
                            (trustedStorage || totalSpace >= 256f) &&
                            if (isInternal) {
                                storageVolume?.isPrimary == true ||
                                        "Expand".equals(description, true) ||
                                        totalSpace > 500f
                            } else {
                                true
                            }
                    //可移除(只有拓展坞挂在可移除下面且ROOT才显示)
                    val removable = (storageVolume?.isRemovable ?: !isInternal) &&
                            rooted &&
                            (totalSpace <= 400f || !description.startsWith("Expand", true))

                    // checked is true when the media save root is this path or lies under it.
                    storageInfo.add(
                        StorageData(
                            path = finalPath,
                            totalSize = totalSpace,
                            folderFreeSpace = freeSpace, //文件总空间-实际占用空间
                            name = description,
                            checked = inRoot,
                            canSelect = selectable,
                            canEject = removable,
                            fileSystemType = StorageFileSystemTypeResolver.resolveDisplayName(realPath),
                            detailsLoading = true
                        )
                    )
                }
                storageInfo.toMutableList()
            }

            // If the user picked a row during the scan, the new rows copy the check mark from the
            // list currently shown instead of the save root.
            if (version != selectionVersion) {
                val currentPath = storageDirectories.value?.firstOrNull { it.checked }?.path
                result.forEach { it.checked = it.path == currentPath }
            }
            storageDirectories.value = result

            result.forEach { item ->
                launch {
                    val (systemSize, mediaSize) = withContext(Dispatchers.IO) {
                        FolderUtil.getFolderMediaSizes(File(item.path))
                    }
                    // Maps over the latest list rather than result, so selection changes and other
                    // rows' finished sizes survive.
                    storageDirectories.value = storageDirectories.value?.map {
                        if (it.path == item.path) {
                            // The remainder is truncated to two decimals and floored at zero; e.g.
                            // 100 - 20.5 - 30.25 - 40.123 = 9.127 becomes 9.12.
                            val updatedRemainingSpace =
                                (((it.totalSize - systemSize - mediaSize - it.folderFreeSpace) * 100).toInt() / 100f)
                                    .coerceAtLeast(0f)
                            it.copy(
                                systemSize = updatedRemainingSpace,
                                folderVideoSize = systemSize,
                                folderJpgSize = mediaSize,
                                detailsLoading = false
                            )
                        } else {
                            it
                        }
                    }?.toMutableList()
                }
            }
        }
    }

    /**
     * If canonicalisation throws, falls back to the raw path without trailing slashes.
     */
    internal fun safeCanonical(path: String): String =
        runCatching { File(path).canonicalPath }.getOrElse { path.trimEnd('/') }

    // 保存根路径是否就是该目录或位于该目录之下
    internal fun isUnderRoot(saveRoot: String, dir: File): Boolean {
        val dirPath = safeCanonical(dir.absolutePath)
        // The "/" in the prefix keeps /storage/AB from matching /storage/ABC/Movies.
        return saveRoot == dirPath || saveRoot.startsWith("$dirPath/")
    }

    /**
     * Compares canonical forms ignoring case.
     */
    internal fun isSamePath(path1: String, path2: String): Boolean =
        safeCanonical(path1).equals(safeCanonical(path2), true)

}
