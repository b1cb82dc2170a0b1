package com.alratia.robot.ui.dialog.usb

import java.io.File

/**
 * Copies [source] into [targetFile], then records the (source, target) pair
 * into [copiedFiles].
 */
class FileCopyStep(
    private val targetFile: File,
    private val viewModel: UsbCopyViewModel,
    private val copiedFiles: MutableList<Pair<File, File>>
) {

    suspend operator fun invoke(source: File) {
        // The source keeps its name, e.g. /a/b.txt with targetFile /usb/d gives /usb/d/b.txt.
        val target = File(targetFile, source.name)
        viewModel.copyFile(source, target)
        // The pair is recorded only after copyFile returns.
        copiedFiles.add(source to target)
    }
}
