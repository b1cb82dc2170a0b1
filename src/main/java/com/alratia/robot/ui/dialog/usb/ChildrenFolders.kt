/*
 * Lists the absolute paths of the direct subdirectories under a given path.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File

internal fun listFolders(safePath: String): List<String> {
    // listFiles returns null for a non-directory or a read error, which yields an empty list.
    val fileList = File(safePath).listFiles { file -> file.isDirectory } ?: return emptyList()
    val fList = ArrayList<String>(fileList.size)
    for (file in fileList) {
        fList.add(file.absolutePath)
    }
    return fList
}
