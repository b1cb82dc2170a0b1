/*
 * Deletes a prepared temporary package through the application context, and does nothing when no
 * archive exists.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.robot.base.BaseApplication

import java.io.File

internal fun UsbCopyDialogFragment.cleanupArchive(archive: File?) {
    if (archive == null) return
    val application = BaseApplication.context()
    cleanupTemporaryPackage(application, archive)
}
