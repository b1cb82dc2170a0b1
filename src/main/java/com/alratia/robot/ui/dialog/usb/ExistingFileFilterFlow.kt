/*
 * Wraps an upstream file flow so that each collection routes its values through
 * ExistingFileFilterCollector. Only files not matched in existingFiles reach the caller.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤已存在文件的 Flow。
 */
class ExistingFileFilterFlow(
    private val flow: Flow<File>,
    private val model: UsbCopyViewModel,
    private val isMove: Boolean,
    private val existingFiles: Array<File>
) : Flow<File> {

    override suspend fun collect(collector: FlowCollector<File>) {
        // Nothing upstream runs until this is collected, and each collect call gets its own
        // filtering collector.
        flow.collect(
            ExistingFileFilterCollector(
                collector = collector,
                model = model,
                isMove = isMove,
                existingFiles = existingFiles
            )
        )
    }
}
