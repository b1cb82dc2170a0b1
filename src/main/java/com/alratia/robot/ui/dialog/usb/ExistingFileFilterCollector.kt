/*
 * Passes a file downstream unless it already seems to be present at the target.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤已存在文件的收集器。
 */
class ExistingFileFilterCollector(
    private val collector: FlowCollector<File>,
    private val model: UsbCopyViewModel,
    private val isMove: Boolean,
    private val existingFiles: Array<File>
) : FlowCollector<File> {

    override suspend fun emit(value: File) {
        val file = value
        // In strict mode, or when moving onto NTFS, no file is skipped. A path that is not a
        // regular file stops the flow with an IOException.
        val exists = if (model.strictCopy || (model.copyTargetIsNtfs && isMove)) {
            if (!file.isFile) throw IOException("Missing package: ${file.name}")
            false
        } else {
            // A file counts as present only when an entry with the same name has an equal length.
            // With no match, null never equals the length, so the file is emitted.
            existingFiles.find { it.name == file.name }?.length() == file.length()
        }

        if (!exists) {
            collector.emit(file)
        }
    }
}
