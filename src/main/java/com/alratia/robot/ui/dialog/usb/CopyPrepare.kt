/*
 * Runs a preparation step, then records the chosen folder and drive and starts the copy with the
 * resulting archive as the only CopyList entry. If preparation throws, packageClosed is true, or
 * startCopy fails, the archive is deleted on the IO dispatcher under NonCancellable, so cleanup
 * still finishes while the coroutine is being cancelled.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.robot.utils.toast

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun UsbCopyDialogFragment.copyPrepare(
    prepare: suspend () -> File?,
    dix: String?,
    item: UsbDrive?,
) {
    var archive: File? = null
    // Once the copy has started, the archive is kept for it instead of being removed here.
    var handedOff = false
    try {
        archive = prepare()
        if (packageClosed) return
        model.currFloder.value = dix
        model.selectedUsbDrive = item
        val args = requireArguments()
        // A null archive throws here and ends up as a failure toast.
        args.putStringArrayList("CopyList", arrayListOf(requireNotNull(archive).absolutePath))
        startCopy()
        handedOff = true
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of showing a toast.
        throw e
    } catch (e: Exception) {
        toast(e.message ?: getString(R.string.aaaFailed_report), 3)
    } finally {
        if (!handedOff) cleanupArchiveInBackground(archive)
    }
}

private suspend fun UsbCopyDialogFragment.cleanupArchiveInBackground(archive: File?) {
    withContext(Dispatchers.IO + NonCancellable) {
        cleanupArchive(archive)
    }
}

internal suspend fun runPackagePreparation(
    preparePackage: suspend () -> File?,
    fragment: UsbCopyDialogFragment,
    destinationPath: String?,
    destinationDrive: UsbDrive?,
) = fragment.copyPrepare(preparePackage, destinationPath, destinationDrive)
