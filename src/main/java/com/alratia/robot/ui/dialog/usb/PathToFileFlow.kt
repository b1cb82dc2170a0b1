/*
 * Adapts a flow of path strings into a flow of File values. Each collection goes through a new
 * PathToFileCollector.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将路径 Flow 转换为 File Flow 的流实现，用于 map { File(it) }。
 */
class PathToFileFlow(private val flow: Flow<String>) : Flow<File> {
    
    override suspend fun collect(collector: FlowCollector<File>) {
        val pathCollector = PathToFileCollector(collector)
        flow.collect(pathCollector)
    }
}
