/*
 * Builds the target folder on a drive, creating any missing directories, and returns its absolute
 * path.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File

internal fun resolveEndPath(drive: UsbDrive, targetSubPath: String): String {
    val target = File(drive.path, targetSubPath)
    target.mkdirs()
    return target.absoluteFile.absolutePath
}
