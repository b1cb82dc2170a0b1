/*
 * Scans report folders for files with the given extensions off the main thread and publishes a
 * filtered flat list. loadFolders takes the search key and list options at call time, cancels any
 * earlier load, then runs loadFoldersInBackground on the IO dispatcher under a mutex so that two
 * scans never run at once. The helper scans each compatible root, merges the groups by date and
 * applies the options filter. The result goes to folderGroups, and failures other than
 * cancellation are only logged.
 */
package com.alratia.robot.ui.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alratia.robot.model.FolderGroup
import com.alratia.robot.model.FolderItem
import com.alratia.robot.utils.FileListOptions
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FolderUtil
import com.licheedev.myutils.LogPlus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 文件夹列表 ViewModel
 */
class HmxReportViewModel : ViewModel() {

    val currPath: MutableLiveData<String> = MutableLiveData("")
    val pageInfo: MutableLiveData<String> = MutableLiveData("0/0")
    val searchKey: MutableLiveData<String> = MutableLiveData("")
    val folderGroups: MutableLiveData<List<FolderItem>> = MutableLiveData()

    private var loadJob: Job? = null
    private val scanMutex = Mutex()


    fun loadFolders(
        path: String = FileUtil.getFileSavePath() + "Report/",
        extensions: List<String> = listOf(".pdf", ".docx")
    ) {

        // The key is read once here, so editing searchKey while a scan is running does not affect
        // that scan.
        val key = searchKey.value ?: ""
        val options = FileListOptions.load("reports")
        // Only the newest request should publish a result. A cancelled scan can still hold the
        // mutex until its blocking IO returns.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val foldersToDisplay = scanMutex.withLock {
                    withContext(Dispatchers.IO) {
                        loadFoldersInBackground(path, extensions, key, options)
                    }
                }
                folderGroups.value = foldersToDisplay
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogPlus.e("报告扫描失败", e)
            }
        }
    }

    private fun loadFoldersInBackground(
        path: String,
        extensions: List<String>,
        key: String,
        options: FileListOptions
    ): List<FolderItem> {
        val roots = FileUtil.toCompatibleScanPaths(path)
        val allGroups = ArrayList<FolderGroup>()
        for (root in roots) {
            allGroups += FolderUtil.getFolderGroups(root, extensions)
        }
        // Groups from different roots with the same date merge. For example, 2 folders and 3
        // folders dated the same become one group of 5, sorted newest first.
        val mergedGroups = allGroups
            .groupBy { it.date }
            .map { (date, groups) ->
                FolderGroup(date, groups.flatMap { it.folders }.sortedByDescending { it.lastModified })
            }
            .sortedByDescending { it.date }
        val allItems = mergedGroups.flatMap { it.folders }
        val filtered = options.applyTo(allItems, key)
        // The counts are taken before filtering.
        LogPlus.e("loadFolders: groupCount=${mergedGroups.size}, itemCount=${mergedGroups.sumOf { it.folders.size }}")
        return filtered
    }
}
