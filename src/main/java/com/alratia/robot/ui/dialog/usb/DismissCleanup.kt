package com.alratia.robot.ui.dialog.usb

import com.alratia.robot.base.BaseApplication

import java.io.File

import kotlinx.coroutines.Job

internal suspend fun UsbCopyDialogFragment.dismissCleanup(
    copyJob: Job?,
    targetArchivePaths: List<String>,
    application: BaseApplication?,
) {
    // Waits for the copy to finish so its archives are not deleted while in use.
    copyJob?.join()
    targetArchivePaths.forEach { archivePath ->
        cleanupTemporaryPackage(application!!, File(archivePath))
    }
}
