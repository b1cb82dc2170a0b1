/*
 * Scans the device's external storage roots for media files whose extensions are in the current
 * list, groups them by subfolder path and publishes the flattened, filtered result through
 * LiveData. loadFolders cancels any earlier scan, takes a mutex, walks the directories on the IO
 * dispatcher, applies the FileListOptions filter for the search key and then posts the result and
 * a completion flag on the main thread. deleteEvent deletes files on IO, removes parent folders
 * left empty and then starts a fresh loadFolders.
 */
package com.alratia.robot.ui.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.FolderGroup
import com.alratia.robot.model.FolderItem
import com.alratia.robot.utils.FileListOptions
import com.alratia.robot.utils.FileUtil
import com.licheedev.myutils.LogPlus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 ** Desc:   图库
 */
class HmxGalleryViewModel : ViewModel() {

    /**
     * The first value is true when the extension list has ".mp4" or ".avi" in any letter case; the
     * second is the scanned list after FileListOptions filtering.
     */
    val folders: MutableLiveData<Pair<Boolean, List<FolderItem>>> = MutableLiveData()
    val count=MutableLiveData<Int>()
    /**
     * Set to true after a scan succeeds or fails with a non-cancellation error; nothing in this
     * class sets it back to false.
     */
    val completed: MutableLiveData<Boolean> = MutableLiveData(false)
    val show: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Matched exactly against a lowercased "." plus file suffix, so entries must be lowercase and
     * start with a dot.
     */
    val extenions = MutableLiveData<List<String>>(listOf(".jpg", ".png"))
    val selectPath = MutableLiveData<Boolean>(false)  //选择路径事件
    val searchKey = MutableLiveData<String>("") //搜索key

    // 扫描互斥：同一时间只有一次扫描在执行，后来的调用等待前一次释放
    private val scanMutex = Mutex()
    /**
     * Holds the most recent scan so the next call can cancel it before launching another.
     */
    private var loadJob: Job? = null


    /** 协程版：在 IO 线程扫描，避免在主线程调用 File 等阻塞操作 */
    fun loadFolders(path: String) {
        // Extensions and search key are read once, before launch, so later LiveData changes do not
        // affect a scan already running.
        val exts = extenions.value ?: listOf(".jpg", ".png")
        val key = searchKey.value ?: ""
        // This match is exact and case-sensitive: [".mp4"] gives "videos", while [".jpg", ".png"]
        // gives "photos".
        val fileType = if (exts.any { it == ".mp4" || it == ".avi" }) "videos" else "photos"
        val opts = FileListOptions.load(fileType)
        LogPlus.w("dsfsdfsdfsfsdfsd", "loadFolders: $exts,$path, key=$key")

        // 取消上一轮仍在跑的任务，避免并发/过期结果覆盖
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val items = scanMutex.withLock {
                    withContext(Dispatchers.IO) {
                        // Captures the IO coroutine's context so the plain traversal callback can
                        // throw CancellationException through ensureActive when this job is
                        // cancelled.
                        val context = coroutineContext

                        // 支持多个扫描根目录
                        val basePath = FileUtil.getRealExtSDCardPath(BaseApplication.context())


                        val sorted = scanMp4FilesBySubfolderSorted(
                            rootPaths = basePath,
                            extensions = exts
                        ) {
                            context.ensureActive()
                        }

                        val allFolders = ArrayList<FolderItem>().apply {
                            sorted.forEach { group ->
                                addAll(group.folders)
                            }
                        }
                        opts.applyTo(allFolders, key)
                    }
                }
                val isVideo = exts.any { it.equals(".mp4", ignoreCase = true) || it.equals(".avi", ignoreCase = true) }
                folders.value = Pair(isVideo, items)
                completed.value = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogPlus.e("图库扫描失败", e)
                completed.value = true
            }
        }
    }


    /**
     * 递归遍历，返回最终的 List<FolderGroup>。
     *
     *  - only folders containing matching files create date groups
     *  - "-" joined subfolder path is used as key for date groups
     *  - files in root directory (no dir) are grouped under "0"
     */
    fun scanMp4FilesBySubfolderSorted(rootPath: String, extensions: List<String>): List<FolderGroup> {
        // Wraps the single root in a list and delegates to the multi-root overload.
        return scanMp4FilesBySubfolderSorted(listOf(rootPath), extensions)
    }

    /** 未传 checkActive 时使用空实现 */
    fun scanMp4FilesBySubfolderSorted(rootPaths: List<String>, extensions: List<String>): List<FolderGroup> {
        // Passes a no-op check, so this scan cannot be interrupted part way.
        return scanMp4FilesBySubfolderSorted(rootPaths, extensions) { }
    }

    /**
     * 递归遍历，返回最终的 List<FolderGroup>。
     *
     * 支持取消：调用方可在协程上下文中传入 checkActive（可取消的轻量检查）。
     *
     * 输出规则：
     * - 文件夹日期分组：key 为空时用 "0"
     * - 组内文件按 lastModified 逆序
     * - 组间按组内最新时间降序，非日期分组（"0"）最后
     */
    internal fun scanMp4FilesBySubfolderSorted(
        rootPaths: List<String>,
        extensions: List<String>,
        checkActive: () -> Unit
    ): List<FolderGroup> {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and cannot
        // be shared between threads.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        val dateMap = LinkedHashMap<String, MutableList<FolderItem>>()
        // Holds canonical paths already walked, so a directory reached twice, through a link or
        // overlapping roots, is scanned only once.
        val visited = LinkedHashSet<String>()

        fun traverse(dir: File, currPath: String) {
            checkActive()

            // A directory whose canonical path cannot be resolved is skipped entirely.
            val canon = runCatching { dir.canonicalPath }.getOrNull() ?: return
            if (!visited.add(canon)) return

            // listFiles returns null for unreadable directories; those are skipped.
            val files = dir.listFiles() ?: return
            for (f in files) {
                checkActive()

                if (f.isDirectory) {
                    // 递归这个子文件夹
                    traverse(f, if (currPath.isEmpty()) f.name else "$currPath-${f.name}")
                    continue
                }

                if (f.isFile) {
                    // "IMG_1.JPG" gives ".jpg"; a name with no dot yields "." plus the whole path,
                    // which normally matches nothing.
                    val ext = ("." + f.absolutePath.substringAfterLast(".")).lowercase(Locale.ROOT)
                    if (extensions.contains(ext)) {
                        val lastModified = f.lastModified()
                        val date = dateFormat.format(Date(lastModified))
                        val fileItem = FolderItem(f.name, f.absolutePath, f.lastModified(), date)

                        // 规则：包含匹配文件的文件夹都会有日期分组
                        // 根目录文件（currPath 为空）用 "0" 作为特殊分组标记
                        val key = currPath.ifEmpty { "0" }
                        // Files directly in a root share the "0" key, so groups are created only
                        // for folders that hold a match.
                        dateMap.getOrPut(key) { mutableListOf() }.add(fileItem)
                    }
                }
            }

        }

        for (root in rootPaths) {
            val f = File(root)
            if (f.exists() && f.isDirectory) traverse(f, "")
        }

        // Files inside each group are ordered newest first by lastModified.
        val list: MutableList<FolderGroup> = dateMap.map { (date, items) ->
            FolderGroup(date, items.sortedByDescending { it.lastModified })
        }.toMutableList()

        // 日期分组（非 "0"）优先。对这些分组按组内最大 lastModified 从新到旧排序；
        // 最后若存在 date == "0"（根目录特殊分组），把它放到末尾。
        val dateGroups = list.filter { it.date != "0" }
        val nullGroup = list.firstOrNull { it.date == "0" }

        // Groups are ordered by their newest file; every group has at least one file, so the 0L
        // fallback is never reached.
        val sortedMediaGroups = dateGroups.sortedByDescending { grp ->
            grp.folders.maxOfOrNull { it.lastModified } ?: 0L
        }

        val result = ArrayList<FolderGroup>(
            sortedMediaGroups.size + (if (nullGroup != null) 1 else 0)
        )
        result.addAll(sortedMediaGroups)
        // The root-level "0" group, if any, is always placed last.
        nullGroup?.let { result.add(it) }

        return result.toMutableList()
    }

    fun deleteEvent(folderItems: List<FolderItem>) {
        // Only items whose date is null or empty are deleted; each deletion runs on IO because of
        // the flowOn below.
        folderItems.asFlow().filter { it.date.isNullOrEmpty() }.onEach { item ->
            val file=File(item.path)
            file.delete()
            // 删除事件所在的目录
            val parentDir=file.parentFile
            if (parentDir!=null){
                // After the file is removed, the parent directory is deleted only if it is now
                // empty; higher ancestors are left as they are.
                val files=file.parentFile?.listFiles()
                // 如果目录为空，删除目录
                if (files != null) { //判断数组是否为 null
                    if (files.isEmpty()) { //删除文件夹
                        file.parentFile?.delete()
                    }
                }
            }

        }.onCompletion {
            LogPlus.e("我来删除文件===>")
            // onCompletion sits upstream of flowOn and runs on IO, so it switches to Main because
            // loadFolders reads LiveData values and replaces loadJob.
            withContext(Dispatchers.Main){
                loadFolders(FileUtil.getFileSavePath() + "Project/")
            }
        }.flowOn(Dispatchers.IO).launchIn(viewModelScope)
    }



}
