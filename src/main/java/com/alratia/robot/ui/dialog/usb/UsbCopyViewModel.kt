/*
 * Copies files from local paths into a chosen directory on a USB drive and reports progress,
 * status and results through LiveData, SharedFlows and callbacks. copyEvent checks free space and
 * probes whether the target can be written through java.io. If it can, startFileCopy runs copyFile
 * on each file; otherwise the copy goes through a Storage Access Framework tree via copyWithSaf.
 * When no persisted tree grant covers the target, the request is parked in the pending fields and
 * safRequest is emitted, and the screen must call onSafTreeSelected with the picked tree to
 * resume. createFolder uses the same picker round-trip, and copies are fsynced and on NTFS targets
 * can be re-read and compared by SHA-256.
 */
package com.alratia.robot.ui.dialog.usb

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.SystemClock
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.UsbBlankFolderCleaner
import com.alratia.robot.utils.mediaScan
import com.alratia.robot.utils.storage.UsbExportFileSystemPolicy
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copy state spans several coroutines: copyRunning is claimed in copyEvent and released by
 * finishCopyState, while the pending fields carry a request across the SAF picker round-trip.
 */
class UsbCopyViewModel : ViewModel() {
    /**
     * Name of the first source file while copying, or an error text after a failure in
     * startFileCopy.
     */
    val message = MutableLiveData("")
    /**
     * First is progress so far in KB, second is the step total computed in copyEvent; during
     * verification the pair is overwritten with the fixed 98 to 100.
     */
    val progressInfo = MutableLiveData<Pair<Int, Int>>()
    /**
     * Localized "verifying i of n" text during hash checks; cleared by copyEvent and
     * finishCopyState.
     */
    val verificationStatus = MutableLiveData("")
    /**
     * True from the start of copyEvent until finishCopyState posts false.
     */
    val copyed = MutableLiveData<Boolean>(false)
    /**
     * Job of the running copy or SAF continuation; cancelCopy cancels it and the strict-mode check
     * in copyEvent reads its isActive.
     */
    var copyJob: Job? = null
    val currFloder = MutableLiveData("")
    val rootFloder = MutableLiveData("")
    val selectedUsbSupported = MutableLiveData(true)
    /**
     * Read once at the start of copyEvent; its path decides whether the target counts as NTFS and
     * which cleanup target is captured.
     */
    var selectedUsbDrive: UsbDrive? = null
    /**
     * When true, an existing target file with the same name aborts the copy instead of being
     * replaced or skipped, the SAF path also aborts on a source that is not a regular file, and a
     * still-active copyJob blocks a new copyEvent.
     */
    var strictCopy = false
    /**
     * Folder name waiting for a SAF grant; set by createFolder, consumed by onSafTreeSelected.
     */
    private var pendingCreateFolder: String? = null
    // 导出根目录下的相对子路径，空串表示直接使用卷根
    var pendingSubPath: String = ""
    /**
     * Guards against overlapping copies: compareAndSet in copyEvent claims it, finishCopyState
     * releases it, and the copy coroutine stops before writing if it was released meanwhile, for
     * example by cancelCopy.
     */
    private val copyRunning = AtomicBoolean(false)
    /**
     * Set by syncCopyFile when fsync on an NTFS target returns EPERM and reset only by copyEvent;
     * while set, copyWithSaf verifies copies by hash and deletes unverified ones, and
     * showCopyFinished shows a different message.
     */
    var copySyncUnconfirmed = false
        private set
    /**
     * Computed per copyEvent; enables the EPERM tolerance in syncCopyFile, the hash check in
     * startFileCopy and re-copying of same-size files when moving in copyWithSaf.
     */
    private var copyTargetIsNtfs = false

    /**
     * Carries the picker's starting location to the UI and may carry null when the volume is
     * unknown. With no replay, an emit while nobody is collecting is dropped, so the UI has to be
     * subscribed before a copy or folder creation starts.
     */
    private val _safRequest = MutableSharedFlow<Uri?>(extraBufferCapacity = 1)
    val safRequest: SharedFlow<Uri?> = _safRequest.asSharedFlow()
    /**
     * Emits the absolute path of a newly created folder from both the direct and the SAF branch of
     * createFolder.
     */
    private val _folderCreated = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val folderCreated: SharedFlow<String> = _folderCreated.asSharedFlow()

    /**
     * Copy request parked while the SAF picker is open; onSafTreeSelected reads and clears these
     * before acting on them.
     */
    private var pendingSources: List<String> = emptyList()
    private var pendingOnFinish: ((Boolean) -> Unit)? = null
    private var pendingTargetPath: String = ""
    private var pendingIsMove: Boolean = false
    private var pendingCreateParent: String = ""
    /**
     * Callback for a parked folder creation; onSafTreeSelected takes it and clears it.
     */
    private var pendingCreateCallback: ((String) -> Unit)? = null


    /**
     * Starts a copy of sourceList into currFloder and returns at once; the work runs on
     * Dispatchers.IO, so onCallBack is invoked from a background thread. verificationStatus is
     * written with setValue, so this has to be called on the main thread.
     */
    fun copyEvent(
        sourceList: List<String>,
        isMove: Boolean = false,
        onCallBack: ((Boolean) -> Unit)? = null
    ) {
        if (sourceList.isEmpty()) {
            toast(R.string.aaaNoCopyFile, 3)
            return
        }
        // 严格模式下，上一次拷贝任务仍在运行时不允许再次发起
        if (strictCopy && (copyJob?.isActive == true)) {
            toast(R.string.aaaCopyTaskRunning, 3)
            return
        }
        // The atomic claim covers two calls close together; the strict check above only sees a job
        // that has already been launched.
        if (!copyRunning.compareAndSet(false, true)) {
            toast(R.string.aaaCopyTaskRunning, 3)
            return
        }

        copyed.postValue(true)
        val selectedUsb = selectedUsbDrive
        // Captured before launching so the cleanup after success refers to the drive selected when
        // the copy began, even if selectedUsbDrive changes meanwhile.
        val mediaTarget = UsbBlankFolderCleaner.captureTarget(selectedUsb?.path)
        // Each copy starts with the sync state confirmed; syncCopyFile may set it again.
        copySyncUnconfirmed = false
        verificationStatus.value = ""
        copyJob = viewModelScope.launch(Dispatchers.IO) {
            // The target directory is read on the IO thread, where LiveData.getValue returns the
            // last value set.
            val targetPath = currFloder.value
            // A blank target ends the run without touching any file; the caller's callback is used
            // directly, so no cleanup is requested.
            if (targetPath.isNullOrBlank()) {
                finishCopyState()
                onCallBack?.invoke(false)
                return@launch
            }
            val targetFile = File(targetPath)
            // Wraps the caller's callback so only a successful copy calls
            // UsbBlankFolderCleaner.requestAndroidCleanup, passing the sources and the target as
            // protected paths.
            val finalCallback: (Boolean) -> Unit = { ok ->
                if (ok) {
                    val context = BaseApplication.context()
                    UsbBlankFolderCleaner.requestAndroidCleanup(
                        context = context,
                        target = mediaTarget,
                        reason = "COPY_FINISHED",
                        protectedPaths = sourceList + targetPath
                    )
                }
                onCallBack?.invoke(ok)
            }

            // 判定目标是否位于所选 U 盘（及其子目录）上，且该 U 盘为 NTFS
            val usbPathN = selectedUsb?.path?.let { File(it).absolutePath.trimEnd(*charArrayOf()) }
            val usbType = selectedUsb?.fileSystemType ?: ""
            // The target counts as on the drive when it equals the drive path or lies below it at
            // a slash boundary, so /mnt/usb1 does not match /mnt/usb10/x; the result also needs
            // the policy flag and a check on the drive's reported type.
            copyTargetIsNtfs = if (UsbExportFileSystemPolicy.supportsNtfs && usbPathN != null) {
                val inExport = targetFile.absolutePath == usbPathN ||
                    targetFile.absolutePath.startsWith("$usbPathN/")
                inExport && (usbType.equals("", ignoreCase = true) || usbType.equals("", ignoreCase = true))
            } else {
                false
            }

            // File.length returns 0 for a missing file, so missing sources add nothing to the
            // total.
            val totalSizeBytes: Long = sourceList.sumOf { File(it).length() }
            val totalKB = totalSizeBytes / 1024
            LogPlus.e("准备拷贝的总大小: ${totalKB / 1024}" + "")
            // 粗略的空间校验：目标 U 盘可用空间需大于文件总大小（另留 10MB）
            val usableSpace: Long = try {
                StatFs(targetPath).availableBytes
            } catch (e: Exception) {
                // 无法获取可用空间时不阻断拷贝流程
                LogPlus.e("获取 U 盘可用空间失败,跳过空间校验: ${e.message}")
                Long.MAX_VALUE
            }
            // Only a positive free space below the total plus 10 MB blocks the copy: for 50 MB of
            // files, 55 MB free is rejected because 55 < 60. A report of 0 and the Long.MAX_VALUE
            // fallback both fall outside the range and let the copy proceed.
            if (usableSpace in 1..<(totalSizeBytes + 10 * 1024 * 1024)) {
                toast(R.string.aaaDirCanNotWrite, 3)
                finishCopyState()
                onCallBack?.invoke(false)
                return@launch
            }

            // 进度以 KB 为单位；总量放大到 100/98 倍，拷贝完成时约为 98%，余下留给校验阶段
            val totalChunks = totalKB.toInt()
            // Ceiling of totalKB * 100 / 98: 980 KB gives (98000 + 97) / 98 = 1000 steps, so a
            // finished copy shows 980/1000 = 98%; 1000 KB gives 1021.
            val progressSteps = if (totalChunks > 0) {
                // 向上取整
                ((totalChunks.toLong() * 100 + 97) / 98).toInt()
            } else {
                0
            }
            progressInfo.postValue(Pair(0, progressSteps))

            // canReallyWrite creates the target directory if it is missing, so this check can
            // leave a new empty directory behind even when the copy then goes through SAF.
            if (canReallyWrite(targetFile)) {
                // cancelCopy may have released copyRunning while the probe ran; then nothing is
                // written.
                if (copyRunning.get().not()) return@launch
                startFileCopy(targetFile, sourceList, isMove, finalCallback)
            } else {
                LogPlus.w("$targetPath 不可直接写入,降级走 SAF")
                val treeDoc = resolveSafWriteDir(targetPath)
                if (treeDoc != null) {
                    if (copyRunning.get().not()) return@launch
                    copyWithSaf(treeDoc, sourceList, isMove, finalCallback)
                } else {
                    // Throws if the job was cancelled, so no request is parked for a cancelled
                    // copy.
                    ensureActive()
                    if (copyRunning.get().not()) return@launch
                    // copyRunning stays claimed while the picker is open; onSafTreeSelected or
                    // cancelCopy releases it.
                    pendingSources = sourceList
                    pendingOnFinish = finalCallback
                    pendingTargetPath = targetPath
                    pendingIsMove = isMove
                    // The picker starts at the target directory if it exists, otherwise at its
                    // volume root.
                    _safRequest.emit(buildInitialTreeUri(safPermissionHintPath(targetPath) ?: targetPath))
                }
            }
        }
    }

    /**
     * Cancels the running job, which surfaces as CancellationException inside the copy loops,
     * drops any parked copy or folder request, and releases the copy state at once instead of
     * waiting for the job to end.
     */
    fun cancelCopy() {
        copyJob?.cancel("User cancelled")
        pendingSources = emptyList()
        pendingOnFinish = null
        pendingTargetPath = ""
        pendingIsMove = false
        pendingCreateFolder = null
        pendingCreateParent = ""
        finishCopyState()
    }

    /**
     * Uses postValue so it can run from IO coroutines; copyRunning is released immediately, while
     * copyed and verificationStatus update later on the main thread.
     */
    private fun finishCopyState() {
        copyRunning.set(false)
        copyed.postValue(false)
        verificationStatus.postValue("")
    }

    /** 在当前目录下新建文件夹；SAF 权限不足时发 safRequest，选目录后由 activity 调 onSafTreeSelected 回来续跑 */
    fun createFolder(folderName: String, onCreated: ((String) -> Unit)? = null) {
        // Tries java.io first and falls back to a SAF grant only when the parent exists but is not
        // writable; the callback and folderCreated run on the IO thread.
        val name = folderName.trim()
        val parent = currFloder.value ?: ""
        if (name.isBlank() || parent.isBlank()) {
            toast(R.string.aaaenter_folder_name, 3)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val parentFile = File(parent)
            val folder = File(parentFile, name)
            // File.exists is also true for a plain file, so a file with that name blocks the
            // folder too.
            if (folder.exists()) {
                toast(R.string.aaaFolder_already_exists)
                return@launch
            }
            if (folder.mkdirs()) {
                toast(R.string.aaaFolder_created_success, 1)
                _folderCreated.emit(folder.absolutePath)
                onCreated?.invoke(folder.absolutePath)
                return@launch
            }

            // mkdirs 返回 false 不代表一定是权限问题：可能是父目录本身不存在、
            // 父目录不可写、磁盘满等。按父目录是否已存在/可写区分，避免误触发 SAF 弹窗。
            if (parentFile.exists().not()) {
                toast(R.string.aaaCreate_folder_failed, 3)
                return@launch
            }
            if (parentFile.canWrite().not()) {
                // 父目录不可直接写入，走 SAF 让用户授权后写入
                pendingCreateFolder = name
                // Parked for onSafTreeSelected, which checks the chosen tree against this parent
                // path before creating the folder through it.
                pendingCreateParent = parent
                pendingCreateCallback = onCreated
                _safRequest.emit(buildInitialTreeUri(safPermissionHintPath(parent) ?: parent))
                return@launch
            }

            // 父目录存在且可写，但 mkdirs 仍失败，提示创建失败
            toast(R.string.aaaCreate_folder_failed, 3)
        }
    }

    /**
     * Copies each regular file straight into targetFile with java.io, then re-reads every copy for
     * a hash check on NTFS targets. A failure stops the remaining files; copies already made stay
     * in place and only the failing file is deleted by copyFile.
     */
    private suspend fun startFileCopy(
        targetFile: File,
        sourceList: List<String>,
        isMove: Boolean,
        onCallBack: ((Boolean) -> Unit)?
    ) {
        // 拷贝过程在 UsbBlankFolderCleaner 的拷贝保护下执行
        UsbBlankFolderCleaner.withCopyProtection {
            // sourceList is never empty here because copyEvent returns early on an empty list.
            message.postValue(sourceList[0].substringAfterLast("/"))

            for (file in sourceList) {
                val childFile = File(file)
                if (childFile.isDirectory) {
                    // 跳过文件夹,只复制文件
                    continue
                }
                // Files keep their names and land directly in targetFile; two sources with the
                // same name write the same target, the later replacing the earlier unless
                // strictCopy makes createNewFile fail.
                val copyfile = File("${targetFile}/${childFile.name}")

                try {
                    // 使用 FileChannel.transferFrom 实现文件复制
                    copyFile(childFile, copyfile)
                } catch (e: Exception) {
                    // Cancellation is rethrown rather than reported, so no failure toast or
                    // callback fires for it.
                    if (e is CancellationException) throw e
                    LogPlus.e(
                        "writeFile error: ${childFile.name} -> ${targetFile.name}\n" +
                            "message=${e.message}"
                    )
                    e.printStackTrace()
                    message.postValue("Error: ${e.message}")
                    toast(R.string.aaaCopyMoveFail, 3)
                    finishCopyState()
                    onCallBack?.invoke(false)
                    return@withCopyProtection
                }
            }

            if (copyTargetIsNtfs) {
                // NTFS 目标逐个文件做 SHA-256 复验
                try {
                    // Progress uses the index in sourceList, so skipped directories still count
                    // toward the total shown.
                    sourceList.forEachIndexed { index, path ->
                        val source = File(path)
                        if (source.isDirectory) return@forEachIndexed
                        showVerificationProgress(index + 1, sourceList.size)
                        // A missing copy raises FileNotFoundException, an IOException, so it lands
                        // in the failure branch below.
                        verifyCopy(source, FileInputStream(File(targetFile, source.name)))
                    }
                } catch (e: IOException) {
                    LogPlus.e("verify error: ${e.message}")
                    message.postValue("Error: ${e.message}")
                    toast(R.string.aaaCopyMoveFail, 3)
                    finishCopyState()
                    onCallBack?.invoke(false)
                    return@withCopyProtection
                }
            }
            // The count passed on is sourceList.size, directories included.
            showCopyFinished(isMove, sourceList.size)
            finishCopyState()
            onCallBack?.invoke(true)
        }
    }

    /**
     * Resumes a copy or folder creation that was parked for the SAF picker; treeUri is null when
     * the user backed out. All pending fields are snapshotted and cleared first, so a repeated
     * call finds nothing pending and only releases the copy state.
     */
    fun onSafTreeSelected(treeUri: Uri?) {
        val sources = pendingSources
        val onFinish = pendingOnFinish
        val targetPath = pendingTargetPath
        val isMove = pendingIsMove
        val createFolder = pendingCreateFolder
        val createParent = pendingCreateParent
        val createCallback = pendingCreateCallback
        pendingCreateCallback = null
        pendingSources = emptyList()
        pendingOnFinish = null
        pendingTargetPath = ""
        pendingIsMove = false
        pendingCreateFolder = null
        pendingCreateParent = ""
        val hasPendingCopy = sources.isNotEmpty() && onFinish != null && targetPath.isNotBlank()
        val hasPendingCreate = createFolder != null && createParent.isNotBlank()
        // Nothing was parked, for example after cancelCopy, so only the copy state is released.
        if (hasPendingCopy.not() && hasPendingCreate.not()) {
            finishCopyState()
            return
        }
        // 用户取消选择：只复位状态
        if (treeUri == null) {
            toast(R.string.aaaCancelCopy)
            finishCopyState()
            // onFinish is null for a parked folder creation, so that case only gets the toast.
            onFinish?.invoke(false)
            return
        }
        val context = BaseApplication.context()
        // 选中的树必须与目标路径同卷，且为卷根或目标路径的祖先，否则视为授权不足
        val validateBase = targetPath.ifBlank { createParent }
        // A parked copy takes precedence over a parked folder when validating, and also in the
        // coroutine below, which only creates the folder when no sources are pending.
        if (isAllowedSafSelection(treeUri, validateBase).not()) {
            toast(R.string.aaaDirCanNotWrite, 3)
            finishCopyState()
            onFinish?.invoke(false)
            return
        }
        // 申请持久权限:用户选过一次目录后,以后可直接复用该 treeUri
        runCatching {
            // A failure to persist is ignored; the SAF lookups below read only persisted grants,
            // so without it the continuation reports the directory as not writable.
            context.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        copyJob = viewModelScope.launch(Dispatchers.IO) {
            // Resolves the parent through the grant just persisted and reports the java.io path of
            // the new folder, not its document URI.
            if (createFolder != null && createParent.isNotBlank() && sources.isEmpty()) {
                val dest = resolveSafWriteDir(createParent)
                if (dest == null) {
                    toast(R.string.aaaDirCanNotWrite)
                    return@launch
                }
                val newDir = dest.createDirectory(createFolder)
                if (newDir == null) {
                    toast(R.string.aaaCreate_folder_failed)
                    return@launch
                }
                toast(R.string.aaaFolder_created_success, 1)
                _folderCreated.emit(File(createParent, createFolder).absolutePath)
                createCallback?.invoke(File(createParent, createFolder).absolutePath)
                return@launch
            }
            // The directory returned can differ from targetPath when the target lies outside the
            // export base; see safWriteBasePath.
            val writeDir = resolveSafWriteDir(targetPath)
            if (writeDir == null) {
                toast(R.string.aaaDirCanNotWrite)
                finishCopyState()
                onFinish?.invoke(false)
                return@launch
            }
            copyWithSaf(writeDir, sources, isMove, onFinish)
        }
    }

    /**
     * 用 SAF（DocumentFile + ContentResolver.openFileDescriptor）把源文件复制到目标目录 [destDir]。
     */

    internal suspend fun copyWithSaf(
        destDir: DocumentFile,
        sources: List<String>,
        isMove: Boolean,
        onCallBack: ((state: Boolean) -> Unit)?,
    ) {
        // Copies each regular source into destDir through a descriptor from the content resolver,
        // skips files already present with the same size, fsyncs each copy, and reads every copy
        // back for a hash check when an fsync went unconfirmed. The finally block removes partial
        // or unverified copies and releases the copy state before any callback runs.
        val context = BaseApplication.context()
        // Cancellation is checked against this job per file and per reported chunk, because
        // copyStream itself never suspends.
        val coroutineJob = coroutineContext[Job]
        // Completed pairs in order; verification walks this list and verifiedCount marks where
        // deletion of unverified copies starts.
        val copiedFiles = ArrayList<Pair<File, DocumentFile>>()
        // Holds the document being written so finally can delete it if that file fails; set back
        // to null once the file is complete.
        var targetFile: DocumentFile? = null
        var verifiedCount = 0
        var copySucceeded = false
        try {
            for (path in sources) {
                coroutineJob?.ensureActive()
                val src = File(path)
                if (src.isDirectory) {
                    // 跳过文件夹,只复制文件
                    continue
                }
                // Directories were skipped above, so in strict mode this catches a missing or
                // non-regular source; otherwise a missing source is skipped silently below.
                if (strictCopy && !src.isFile) {
                    throw IOException("Missing package: ${src.name}")
                }
                if (!src.exists()) {
                    continue
                }
                val existing = destDir.findFile(src.name)
                if (strictCopy && existing != null) {
                    throw IOException("Package already exists: ${src.name}")
                }
                // 已存在且大小一致则跳过（NTFS 上移动时除外）
                if (existing?.length() == src.length() && !(copyTargetIsNtfs && isMove)) {
                    // Reached when the existing document has the source's length (a null existing
                    // compares as null, which never matches); the skipped file still advances
                    // progress by its size in KB.
                    progressInfo.value?.let {
                        progressInfo.postValue(it.copy(first = it.first + (src.length() / 1024).toInt()))
                    }
                    continue
                }
                // 有同名文件则先删除
                existing?.delete()
                // 创建目标文件
                val target = destDir.createFile("application/octet-stream", src.name)
                    ?: throw IOException("createFile 失败: ${src.name}")
                targetFile = target
                // Opened in "w" mode for writing; a null descriptor is turned into an IOException.
                val writeFd = context.contentResolver.openFileDescriptor(target.uri, "w")
                    ?: throw IOException("openFileDescriptor 为 null: ${src.name}")
                // AutoCloseOutputStream closes the descriptor when use ends, after syncCopyFile
                // has used it. copyStream reports KB counts that are added to the first progress
                // value, and ensureActive in the callback turns a cancel into an exception out of
                // copyStream.
                ParcelFileDescriptor.AutoCloseOutputStream(writeFd).use { out ->
                    val written = copyStream(FileInputStream(src), out) { bytesWritten ->
                        coroutineJob?.ensureActive()
                        progressInfo.value?.let {
                            progressInfo.postValue(
                                it.copy(
                                    first = it.first + bytesWritten.toInt()
                                )
                            )
                        }
                    }
                    // A short copy counts as a failure even when no read error occurred.
                    if (written != src.length()) {
                        throw IOException("Incomplete copy: ${src.name}")
                    }
                    syncCopyFile(writeFd.fileDescriptor, target.uri.toString(), written)
                }
                copiedFiles += src to target
                targetFile = null
            }
            // Runs only when an NTFS fsync returned EPERM; the hash check stands in for the
            // missing sync confirmation.
            if (copySyncUnconfirmed) {
                copiedFiles.forEachIndexed { index, (source, copy) ->
                    showVerificationProgress(index + 1, copiedFiles.size)
                    val input = context.contentResolver.openInputStream(copy.uri)
                        ?: throw IOException("Cannot read copied file: ${source.name}")
                    verifyCopy(source, input)
                    verifiedCount++
                }
            }
            // 进度置为满格
            progressInfo.value?.let {
                // Jumps to the total so KB rounding loss does not leave the bar short; after
                // verification this turns 98/100 into 100/100.
                progressInfo.postValue(it.copy(first = it.second))
            }
            copySucceeded = true
        } catch (e: CancellationException) {
            // 取消任务
            finishCopyState()
            throw e
        } catch (e: Throwable) {
            // Any other error, including a failed hash check, becomes a false result; only strict
            // mode shows its message.
            LogPlus.e("saf copy error: ${e.message}")
            if (strictCopy) {
                toast(e.message.orEmpty(), 3)
            }
        } finally {
            // Removes a half-written document left by a failure or cancellation mid-file.
            runCatching { targetFile?.delete() }
            // Example: three copies, verification fails on the second, verifiedCount is 1, so the
            // second and third copies are deleted and the first is kept.
            if (copySyncUnconfirmed) {
                // 同步未确认：删除尚未校验的副本
                copiedFiles.drop(verifiedCount).forEach { (_, copy) ->
                    runCatching { copy.delete() }
                }
            }
            finishCopyState()
        }
        // The success message counts all sources, including skipped ones.
        if (copySucceeded) {
            showCopyFinished(isMove, sources.size)
            onCallBack?.invoke(true)
            return
        }
        onCallBack?.invoke(false)
    }

    /**
     * Flushes, syncs and closes each stream in turn; a failed sync is logged and the stream is
     * still closed, close errors are ignored, and the list is emptied afterwards.
     */
    private fun fsyncAndCloseFos(pending: MutableList<FileOutputStream>) {
        for (fos in pending) {
            try {
                fos.flush()
                fos.fd.sync()
            } catch (e: Exception) {
                LogPlus.e(e.message + "")
            }
            try {
                fos.close()
            } catch (e: Exception) {
                // ignore
            }
        }
        pending.clear()
    }

    /**
     * 流式拷贝：逐块 read/write，每累计 1MB 通过 [onChunk] 上报一次进度（KB）。
     * 结束后关闭输入流，返回总拷贝字节数。
     */
    private fun copyStream(
        inputStream: InputStream,
        outputStream: OutputStream,
        onChunk: (Int) -> Unit
    ): Long {
        var totalWritten = 0L
        var uncommittedBytes = 0L
        // Only the input is closed here; the caller owns outputStream.
        inputStream.use { input ->
            val buffer = ByteArray(1024 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                outputStream.write(buffer, 0, read)
                totalWritten += read
                uncommittedBytes += read

                // When each read fills the 1 MB buffer, a 2.5 MB file reports 1024, 1024, then 512
                // for the tail. Bytes below a whole KB are dropped by the division, so a 500-byte
                // file reports 0.
                if (uncommittedBytes >= 1024 * 1024) {
                    onChunk((uncommittedBytes / 1024).toInt())
                    uncommittedBytes = 0L
                }
            }

            if (uncommittedBytes > 0) {
                onChunk((uncommittedBytes / 1024).toInt())
            }
            outputStream.flush()
        }
        return totalWritten
    }

    /**
     * Any exception from mkdirs or the probe means not writable; a missing directory is created
     * first so the probe has somewhere to go, and the timestamp in the probe name avoids clashing
     * with an earlier leftover.
     */
    private fun canReallyWrite(dir: File): Boolean {
        return try {
            // 不只看 exists/canWrite，能真正创建一个临时文件才算可写
            if (dir.exists().not()) dir.mkdirs()
            val probe = File(dir, ".bw_wtest_${System.currentTimeMillis()}")
            val created = probe.createNewFile()
            if (created) probe.delete()
            created
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Copies one file with FileChannel.transferFrom in chunks of at most 8 MB, fsyncing every 16
     * MB and at the end, and feeding throttled KB progress into progressInfo. Any throwable,
     * cancellation included, closes both sides, deletes the partial target and is rethrown.
     */
    private suspend fun copyFile(
        sourceFile: File,
        targetFile: File,
    ) {
        // createNewFile both checks and reserves the name in strict mode; FileOutputStream then
        // writes into that empty file.
        if (strictCopy && !targetFile.createNewFile()) {
            throw IOException("Package already exists: ${targetFile.name}")
        }
        // Label of the current step, written into the error log when an IOException escapes.
        var operation = ""
        var fileInput: FileInputStream? = null
        var fileInputChannel: FileChannel? = null

        var copyfileOutput: FileOutputStream? = null
        var copyfileOutputChannel: FileChannel? = null

        try {
            // 输入流：从原文件中获取
            fileInput = FileInputStream(sourceFile)
            fileInputChannel = fileInput.channel

            operation = "打开目标文件"
            // 输出流：输出到目标文件中
            copyfileOutput = FileOutputStream(targetFile)
            copyfileOutputChannel = copyfileOutput.channel
            operation = "读取源文件大小"
            val sourceSize = fileInputChannel.size()

            var totalCopied = 0L
            var lastUpdateTime = 0L
            var accumulatedKB = 0
            var unsyncedBytes = 0L

            // 使用 transferFrom 分块复制，每块最多 8MB
            val maxChunkSize = 8 * 1024 * 1024 // 8MB
            while (totalCopied < sourceSize) {
                // transferFrom does not suspend, so cancellation is only noticed between chunks.
                coroutineContext.ensureActive()
                // Example: a 20 MB file copies as 8 MB, 8 MB, then 4 MB.
                val count = minOf(maxChunkSize.toLong(), sourceSize - totalCopied)
                operation = "transferFrom(position=$totalCopied, count=$count)"
                val traceOperation = "transferFrom(count=$count)"
                val copied = traceCopyIo(traceOperation, targetFile.absolutePath, totalCopied) {
                    copyfileOutputChannel.transferFrom(
                        fileInputChannel,
                        totalCopied,
                        count
                    )
                }
                // A zero return would otherwise loop forever; the size check after the loop turns
                // the short copy into an IOException.
                if (copied <= 0) break // 防止死循环

                totalCopied += copied
                // Each chunk's remainder below 1 KB is dropped here.
                accumulatedKB += (copied / 1024).toInt()

                // 每累计写入 16MB fsync 一次
                unsyncedBytes += copied
                // With 8 MB chunks this syncs after every second chunk; the 20 MB example syncs at
                // 16 MB and again at the end.
                if (unsyncedBytes >= 16 * 1024 * 1024) {
                    operation = "" + totalCopied
                    syncCopyFile(copyfileOutput.fd, targetFile.absolutePath, totalCopied)
                    unsyncedBytes = 0L
                }

                // 节流：至少间隔 150ms 才更新一次进度，避免过于频繁地刷新 UI
                val now = System.currentTimeMillis()
                // lastUpdateTime starts at 0, so the first chunk always reports.
                if (now - lastUpdateTime >= 150) {
                    progressInfo.value?.let { currentTotal ->
                        progressInfo.postValue(currentTotal.copy(first = currentTotal.first + accumulatedKB))
                    }
                    lastUpdateTime = now
                    accumulatedKB = 0 // 归零
                }
            }

            operation = "校验复制大小(position=$totalCopied, size=$sourceSize)"
            // Both the counted bytes and the length on disk must equal the source size.
            if (totalCopied != sourceSize || targetFile.length() != sourceSize) {
                throw IOException("Incomplete copy: ${sourceFile.name}")
            }

            // 补报剩余未上报的进度
            if (accumulatedKB > 0) {
                progressInfo.value?.let { currentTotal ->
                    progressInfo.postValue(currentTotal.copy(first = currentTotal.first + accumulatedKB))
                }
            }

            // 每个文件结束时再 fsync 一次
            operation = ""
            syncCopyFile(copyfileOutput.fd, targetFile.absolutePath, totalCopied)

            operation = "关闭目标文件"
            // Closing through traceCopyIo logs how long the close took; a failure here goes
            // through the catch below like any other.
            traceCopyIo("close", targetFile.absolutePath, totalCopied) {
                copyfileOutput.close()
            }
        } catch (e: Throwable) {
            // Only IOExceptions are logged, but every throwable, including the
            // CancellationException from ensureActive, still removes the partial target before it
            // propagates.
            if (e is IOException) {
                Log.e(
                    "UsbCopyViewModel",
                    "$operation, source=${sourceFile.absolutePath}, target=${targetFile.absolutePath}, ${e.message}",
                    e
                )
            }
            try {
                fileInputChannel?.close()
                fileInput?.close()
            } catch (ignored: Exception) {
                // ignore
            }

            // 删除输出文件（如果存在）
            try {
                copyfileOutputChannel?.close()
                copyfileOutput?.close()
                if (targetFile.exists()) {
                    targetFile.delete()
                }
            } catch (ignored: Exception) {
                // ignore
            }

            throw e
        }
        // These streams were already closed on success; a second close of a closed stream has no
        // effect.
        try {
            fileInputChannel?.close()
            fileInput.close()
        } catch (ignored: Exception) {
            // ignore
        }
        try {
            copyfileOutputChannel?.close()
            copyfileOutput.close()
        } catch (ignored: Exception) {
            // ignore
        }
        // mediaScan is only reached after a complete, synced copy.
        mediaScan(targetFile)
    }

    /**
     * Wraps one blocking I/O call with BEGIN/END debug logs and its elapsed time; returned=false
     * in the END line means the block threw, and the exception still propagates to the caller.
     */
    private inline fun <T> traceCopyIo(
        operation: String,
        target: String,
        position: Long,
        block: () -> T
    ): T {
        val details = "stage=$operation, target=$target, position=$position"
        Log.d("UsbCopyTiming", "BEGIN $details")
        val start = SystemClock.elapsedRealtime()
        var completed = false
        try {
            return block().also { completed = true }
        } finally {
            val elapsed = SystemClock.elapsedRealtime() - start
            Log.d(
                "UsbCopyTiming",
                "END $details, elapsedMs=$elapsed, returned=$completed"
            )
        }
    }

    /**
     * On NTFS targets EPERM only marks the copy as unconfirmed and logs the first occurrence; any
     * other errno, or EPERM elsewhere, is rethrown as IOException so the copy fails.
     */
    private fun syncCopyFile(fd: FileDescriptor, targetPath: String, position: Long) {
        try {
            traceCopyIo("fsync", targetPath, position) {
                Os.fsync(fd)
            }
        } catch (e: ErrnoException) {
            // NTFS 目标上 fsync 返回 EPERM 时不算失败，只记为落盘未确认
            if (copyTargetIsNtfs && e.errno == OsConstants.EPERM) {
                if (copySyncUnconfirmed.not()) {
                    Log.w("UsbCopyViewModel", "", e)
                }
                copySyncUnconfirmed = true
            } else {
                throw IOException(e)
            }
        }
    }

    /**
     * Switches to Main because setValue is only allowed there; progress stays fixed at 98 to 100
     * for the whole verification phase.
     */
    private suspend fun showVerificationProgress(fileIndex: Int, totalFiles: Int) {
        withContext(Dispatchers.Main) {
            progressInfo.value = 98 to 100
            verificationStatus.value = BaseApplication.context().getString(
                R.string.aaaCopyVerifying,
                fileIndex,
                totalFiles
            )
        }
    }

    /**
     * Hashes the copy first, then the source, both with SHA-256 over 1 MB reads and a cancellation
     * check per read; use closes each stream. If reading the copy fails, the source is never
     * opened, and unequal digests throw IOException.
     */
    private suspend fun verifyCopy(source: File, copiedInput: InputStream) {
        suspend fun digest(stream: InputStream): ByteArray {
            return stream.use { input ->
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(1024 * 1024)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    messageDigest.update(buffer, 0, read)
                }
                messageDigest.digest()
            }
        }

        val copiedHash = digest(copiedInput)
        val sourceHash = digest(FileInputStream(source))
        if (!copiedHash.contentEquals(sourceHash)) {
            throw IOException("Copy verification failed: ${source.name}")
        }
    }

    /**
     * An unconfirmed sync replaces the success message with its own; otherwise isMove only picks
     * between the move and copy texts, with count formatted in.
     */
    private fun showCopyFinished(isMove: Boolean, count: Int) {
        if (copySyncUnconfirmed) {
            toast(R.string.aaaCopySyncUnconfirmed, 2)
            return
        }
        val messageRes = if (isMove) R.string.aaaMoveFinish else R.string.aaaCopyFinish
        toast(BaseApplication.context().getString(messageRes, count), 1)
    }

    // ====== SAF 相关 ======

    /** 存储卷的挂载目录；Android 11 以下通过反射调用 getPath() */
    private fun storageVolumeDir(v: StorageVolume): String? {
        // StorageVolume.getDirectory exists from API 30; before that a reflective getPath call is
        // tried and any failure yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return v.directory?.absolutePath
        }
        return runCatching {
            v.javaClass.getMethod("getPath").invoke(v) as? String
        }.getOrNull()
    }

    /** 查找 path 所在的存储卷，每次现取 */
    private fun volumeOf(path: String): StorageVolume? {
        val sm = BaseApplication.context()
            .getSystemService(Context.STORAGE_SERVICE) as? StorageManager ?: return null
        // First path segment after /storage/, used to match a volume by UUID or directory name
        // when its mount path does not prefix the path; /storage/ABCD-1234/Backup gives ABCD-1234.
        val managedRoot = path.trimEnd(*charArrayOf())
            .removePrefix("")
            .removePrefix("/storage/")
            .substringBefore('/')
        // The first matching volume wins; the mount-path test uses a slash boundary, while the
        // UUID and name tests ignore case.
        return sm.storageVolumes.firstOrNull { vol ->
            val volRoot = storageVolumeDir(vol)
            (volRoot != null && (path == volRoot || path.startsWith("$volRoot/"))) ||
                (managedRoot.isNotEmpty() && (
                    vol.uuid.equals(managedRoot, ignoreCase = true) ||
                        storageVolumeDir(vol)?.let { File(it).name.equals(managedRoot, ignoreCase = true) } == true
                    ))
        }
    }

    /** path 在卷内的相对路径（即 treeDocId 中 ':' 之后的部分） */
    private fun relInVolume(path: String, vol: StorageVolume): String {
        // Example: for a volume mounted at /storage/ABCD-1234, /storage/ABCD-1234/Backup/Day1
        // gives Backup/Day1 and the mount path itself gives an empty result.
        val name = storageVolumeDir(vol)?.let { File(it).name } ?: vol.uuid
        if (name != null) {
            for (prefix in listOf("" + name, "/storage/$name")) {
                if (path == prefix) return ""
                if (path.startsWith("$prefix/")) {
                    return path.removePrefix("$prefix/").trim(*charArrayOf())
                }
            }
        }
        // Fallback when no prefix matched: strip the mount path itself; a volume without a
        // directory gives an empty result.
        val volRoot = storageVolumeDir(vol) ?: return ""
        return path.removePrefix(volRoot).trim(*charArrayOf())
    }

    /**
     * Returns the prefix the path was matched under, so later startsWith checks keep the caller's
     * spelling of the path; falls back to the volume directory, and gives null when no volume
     * holds the path.
     */
    private fun volumeRootOf(path: String): String? {
        val vol = volumeOf(path) ?: return null
        val rootName = storageVolumeDir(vol)?.let { File(it).name }
            ?: vol.uuid
            ?: return storageVolumeDir(vol)
        for (prefix in listOf("" + rootName, "/storage/$rootName")) {
            if (path == prefix || path.startsWith("$prefix/")) {
                return prefix
            }
        }
        return storageVolumeDir(vol)
    }

    /**
     * Joins the volume root with the normalized pendingSubPath; null when the path is on no known
     * volume.
     */
    private fun safExportBasePath(path: String): String? {
        val root = volumeRootOf(path) ?: return null
        val subPath = normalizeExportSubPath(pendingSubPath)
        return root + "/" + subPath
    }

    /**
     * Only the picker's starting point: an existing target directory, else its volume root.
     */
    private fun safPermissionHintPath(targetPath: String): String? {
        val root = volumeRootOf(targetPath) ?: return null
        val target = File(targetPath)
        return if (target.exists() && target.isDirectory) target.absolutePath else root
    }

    /**
     * First looks for a granted tree covering root plus subPath directly; if none, takes a tree
     * covering the volume root and creates the subPath directories inside it. Null when neither
     * exists or a directory cannot be created.
     */
    private fun resolveSafExportDir(path: String): DocumentFile? {
        val root = volumeRootOf(path) ?: return null
        val normalizedSubPath = normalizeExportSubPath(pendingSubPath)
        val treeDoc = resolveTreeDocFor(if (normalizedSubPath.isBlank()) root else "$root/$normalizedSubPath")
            ?: resolveTreeDocFor(root)?.let { ensureSafChildDirs(it, normalizedSubPath) }
            ?: return null
        return treeDoc
    }

    /**
     * Returns rootDir itself when relPath has no names, and null as soon as one directory cannot
     * be created.
     */
    private fun ensureSafChildDirs(rootDir: DocumentFile, relPath: String): DocumentFile? {
        var current = rootDir
        relPath.split(*charArrayOf()).filter { it.isNotBlank() }.forEach { dirName ->
            val existing = current.findFile(dirName)
            current = if (existing?.isDirectory == true) existing else current.createDirectory(dirName)
                ?: return null
        }
        return current
    }

    /**
     * Keeps writes inside the export base: a target equal to or below the base is returned
     * unchanged, anything else is redirected to the base. Example: with pendingSubPath Export,
     * target /storage/ABCD-1234/Other writes into /storage/ABCD-1234/Export.
     */
    private fun safWriteBasePath(targetPath: String): String?
    {
        val baseAllowed = safExportBasePath(targetPath) ?: return null
        if (targetPath != baseAllowed && !targetPath.startsWith("$baseAllowed/")) {
            return baseAllowed
        }
        return targetPath
    }

    /**
     * 校验用户在 SAF 文件夹选择器中选出的树是否覆盖目标路径：
     * 必须与目标路径同卷，且 tree 根为卷根、目标路径本身或其祖先目录。
     */
    private fun isAllowedSafSelection(treeUri: Uri, targetPath: String): Boolean {
        val vol = volumeOf(targetPath) ?: return false
        // Tree document ids start with "primary" for the primary volume and with the UUID
        // otherwise; a volume without a UUID cannot be checked and is rejected.
        val volId = (if (vol.isPrimary) "primary" else vol.uuid) ?: return false
        val docId = runCatching { DocumentsContract.getTreeDocumentId(treeUri) }.getOrNull()
            ?: return false
        if (docId.substringBefore(':').equals(volId, ignoreCase = true).not()) return false
        val allowedRel = docId.substringAfter(':', "").trim(*charArrayOf())
        // Example: tree ABCD-1234:Export allows targets Export and Export/Logs but not Exports,
        // because the prefix must end at a slash.
        val targetRel = relInVolume(targetPath, vol)
        // allowedRel 为空 → 选中的是整个卷；
        // 否则要求 allowedRel 是 targetRel 的祖先（targetRel 以 allowedRel/ 开头，或正好相等）
        return allowedRel.isEmpty() || allowedRel.equals(targetRel, ignoreCase = true) ||
            (targetRel.isNotEmpty() && targetRel.startsWith("$allowedRel/", ignoreCase = true))
    }

    /**
     * Turns targetPath into a writable DocumentFile: resolve the export base through a persisted
     * grant, then walk down to the actual write path, creating missing directories. Null when the
     * path is on no known volume, no grant covers the base, or a directory cannot be created.
     */
    private fun resolveSafWriteDir(targetPath: String): DocumentFile? {
        val baseAllowedPath = safExportBasePath(targetPath) ?: return null
        var treeDoc = resolveSafExportDir(targetPath) ?: return null
        val writePath = safWriteBasePath(targetPath) ?: return treeDoc
        // A target outside the base was redirected to the base, so the export directory itself is
        // the destination.
        if (writePath == baseAllowedPath) return treeDoc
        writePath.removePrefix("$baseAllowedPath/").trim(*charArrayOf())
            .split(*charArrayOf())
            .filter { it.isNotBlank() }
            .forEach { dirName ->
                val existing = treeDoc.findFile(dirName)
                treeDoc = if (existing?.isDirectory == true) {
                    existing
                } else {
                    treeDoc.createDirectory(dirName) ?: return null
                }
            }
        return treeDoc
    }

    /**
     * 构建 SAF 目录选择器的初始位置 URI：docId 为 `$volId:` 或 `$volId:$rel`。
     * 无法识别所在卷时返回 null。
     */
    private fun buildInitialTreeUri(path: String): Uri? {
        val vol = volumeOf(path) ?: return null
        val volId = (if (vol.isPrimary) "primary" else vol.uuid) ?: return null
        val rel = relInVolume(path, vol)
        val docId = if (rel.isEmpty()) "$volId:" else "$volId:$rel"
        return runCatching {
            // Builds a document URI under the external storage provider authority; a failure
            // becomes null, which is still emitted to safRequest.
            DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", docId
            )
        }.getOrNull()
    }

    /** 在已持久化的可读写 SAF 授权中查找覆盖 path 的树，返回（必要时创建）path 对应的可写目录 */
    private fun resolveTreeDocFor(path: String): DocumentFile? {
        val context = BaseApplication.context()

        // Grants are tried in the order the resolver returns them; the first one that covers the
        // path and yields a writable directory is used.
        for (perm in context.contentResolver.persistedUriPermissions) {
            // Only grants carrying both read and write access are considered.
            if (!perm.isReadPermission || !perm.isWritePermission) continue
            val grantedUri = perm.uri
            val grantedDoc = runCatching {
                DocumentsContract.getTreeDocumentId(grantedUri)
            }.getOrNull() ?: continue
            val grantedVol = grantedDoc.substringBefore(':')
            val volRoot = listOf(
                "/storage/$grantedVol", "" + grantedVol
            ).firstOrNull { path == it || path.startsWith("$it/") } ?: continue
            var rel = path.removePrefix(volRoot).trim(*charArrayOf())
            val grantedRel = grantedDoc.substringAfter(':', "").trim(*charArrayOf())

            // 授权树根必须是卷根、目标路径本身或其祖先目录
            if (grantedRel.isNotEmpty() && rel != grantedRel && !rel.startsWith("$grantedRel/")) continue
            val root = runCatching { DocumentFile.fromTreeUri(context, grantedUri) }.getOrNull()
            if (root == null || !root.canWrite()) continue
            if (grantedRel.isNotEmpty()) {
                rel = rel.removePrefix(grantedRel).trim(*charArrayOf())
            }
            val dir = ensureSafChildDirs(root, rel)
            if (dir != null && dir.canWrite()) {
                return dir
            }
        }

        return null
    }

    companion object {
        private const val EXPORT_ROOT_DIR_NAME = ""

        /** SAF 拷贝时只 write 不刷盘，累计达到此数量的文件再统一落盘 */
        private const val FSYNC_BATCH = 64

        /**
         * Turns backslashes into slashes, splits, filters out blank segments and rejoins with "/";
         * null or blank input gives an empty string, which resolveSafExportDir treats as the
         * volume root.
         */
        fun normalizeExportSubPath(path: String?): String {
            val normalized = (path ?: "").replace('\\', '/').trim(*charArrayOf())
            if (normalized.isBlank()) {
                return ""
            }
            return normalized
                .split(*charArrayOf())
                .filter { it.isNotBlank() }
                .joinToString("/")
        }
    }
}
