/*
 * Waits for the copy job, if any, to finish before deleting each listed temporary package, so no
 * archive is removed mid-copy.
 */
package com.alratia.robot.ui.dialog.usb

import android.content.Context

import java.io.File

import kotlinx.coroutines.Job

internal suspend fun UsbCopyDialogFragment.dismissCleanup(
    copyJob: Job?,
    targetArchivePaths: List<String>,
    application: Context?,
) {
    // join also returns if the job was cancelled, and deletion proceeds either way.
    copyJob?.join()
    targetArchivePaths.forEach { archivePath ->
        cleanupTemporaryPackage(application!!, File(archivePath))
    }
}

internal suspend fun finishDismissCopy(
    transferJob: Job?,
    temporaryPackage: List<String>,
    fragment: UsbCopyDialogFragment,
    appContext: Context,
) = fragment.dismissCleanup(transferJob, temporaryPackage, appContext)
