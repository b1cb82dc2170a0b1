package com.alratia.robot.ui.dialog.usb

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Copies each source file into targetFile unless a file with the same name and size is already
 * there. With isMove it then deletes the copied sources. onCallBack gets false on any error.
 */
suspend fun startFileCopy(
    targetFile: File,
    model: UsbCopyViewModel,
    sourceList: List<String>,
    isMove: Boolean,
    onCallBack: (Boolean) -> Unit,
) {
    // Plain files already present in the target directory
    val targetChildren = targetFile.listFiles { file -> file.isFile } ?: emptyArray()
    val copiedFiles = ArrayList<File>()
    var movedCount = 0
    model.copyed.postValue(true)
    sourceList.asFlow()
        .map { File(it) }
        .filter { file ->
            // Skip files that already exist in the target directory
            targetChildren.none { it.name == file.name && it.length() == file.length() }
        }
        .onEach { file ->
            file.copyTo(File(targetFile, file.name), overwrite = true)
            copiedFiles.add(file)
        }
        .onCompletion { cause ->
            if (cause == null) {
                if (isMove) {
                    // Deletion starts only after every copy has finished, so a failing copy leaves
                    // all sources in place. Skipped duplicates are never deleted.
                    copiedFiles.forEach { if (it.delete()) movedCount++ }
                }
                model.copyed.postValue(false)
                onCallBack(!isMove || movedCount == copiedFiles.size)
            }
        }
        .catch { ex ->
            ex.printStackTrace()
            model.copyed.postValue(false)
            onCallBack(false)
        }
        .flowOn(Dispatchers.IO)
        .collect()
}
