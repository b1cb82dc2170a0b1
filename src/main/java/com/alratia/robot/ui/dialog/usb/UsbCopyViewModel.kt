package com.alratia.robot.ui.dialog.usb

import android.os.ParcelFileDescriptor
import androidx.documentfile.provider.DocumentFile
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * 用 SAF（DocumentFile + ContentResolver.openFileDescriptor）把源文件复制到目标目录 [destDir]。
 */

internal suspend fun UsbCopyViewModel.copyWithSaf(
    destDir: DocumentFile,
    sources: List<String>,
    isMove: Boolean,
    onCallBack: ((state: Boolean) -> Unit)?,
) {
    val context = BaseApplication.context()
    val coroutineJob = coroutineContext[Job]
    val copiedFiles = ArrayList<Pair<File, DocumentFile>>()
    var targetFile: DocumentFile? = null
    var verifiedCount = 0
    var copySucceeded = false
    try {
        for (path in sources) {
            coroutineJob?.ensureActive()
            val src = File(path)
            // In strict mode one missing source aborts the whole batch instead of being skipped
            // below.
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
                progressInfo.value?.let {
                    // A skipped file still advances progress by its size divided by 1024, e.g.
                    // 3145728 bytes adds 3072.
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
            val writeFd = context.contentResolver.openFileDescriptor(target.uri, "w")
                ?: throw IOException("openFileDescriptor 为 null: ${src.name}")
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
                // A short write counts as a failure, and finally deletes the partial target.
                if (written != src.length()) {
                    throw IOException("Incomplete copy: ${src.name}")
                }
                syncCopyFile(writeFd.fileDescriptor, target.uri.toString(), written)
            }
            copiedFiles += src to target
            // Cleared only after the copy is fully written, so the finally block keeps this file
            // and deletes just an unfinished target.
            targetFile = null
        }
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
            progressInfo.postValue(it.copy(first = it.second))
        }
        copySucceeded = true
    } catch (e: CancellationException) {
        // 取消任务
        finishCopyState()
        // Rethrown so the caller's coroutine still sees the cancellation; finally also runs
        // finishCopyState.
        throw e
    } catch (e: Throwable) {
        // Other errors are not rethrown; the caller learns of them only through onCallBack(false).
        LogPlus.e("saf copy error: ${e.message}")
        if (strictCopy) {
            toast(e.message.orEmpty(), 3)
        }
    } finally {
        runCatching { targetFile?.delete() }
        // Copies from index verifiedCount on were never checked, so they are removed; after full
        // verification nothing is dropped.
        if (copySyncUnconfirmed) {
            // 同步未确认：删除尚未校验的副本
            copiedFiles.drop(verifiedCount).forEach { (_, copy) ->
                runCatching { copy.delete() }
            }
        }
        finishCopyState()
    }
    // Reported only after cleanup in finally has run.
    if (copySucceeded) {
        showCopyFinished(isMove, sources.size)
        onCallBack?.invoke(true)
        return
    }
    onCallBack?.invoke(false)

}
