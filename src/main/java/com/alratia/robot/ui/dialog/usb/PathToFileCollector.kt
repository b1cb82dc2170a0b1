/*
 * Turns each upstream path string into a File and emits it downstream in the same order.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File
import kotlinx.coroutines.flow.FlowCollector

/**
 * 流式转换的收集器，用于 map { File(it) }。
 */
class PathToFileCollector(
    private val collector: FlowCollector<File>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val path = value
        collector.emit(File(path))
    }
}
