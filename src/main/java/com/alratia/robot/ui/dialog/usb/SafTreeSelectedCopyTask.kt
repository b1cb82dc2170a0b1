package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.robot.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Invoked after the user selects a SAF directory via the system picker.
 *
 * If a pending folder creation exists, creates it inside the SAF write
 * directory of [createParent] and emits [UsbCopyViewModel.folderCreated].
 * Otherwise, resolves [target] as a copy target and dispatches a copy via
 * [UsbCopyViewModel.copyWithSaf].
 *
 * @param createName Name of a folder to create inside [createParent] (or null).
 * @param createParent Parent path for the folder creation.
 * @param viewModel The owning ViewModel.
 * @param target The destination directory path.
 * @param onFinish Callback invoked after the copy/move completes (or null).
 * @param sources Source paths of items to copy/move.
 * @param isMove true for move operations.
 */
class SafTreeSelectedCopyTask(
    private val createName: String?,
    private val createParent: String,
    private val viewModel: UsbCopyViewModel,
    private val target: String,
    private val onFinish: ((Boolean) -> Unit)?,
    private val sources: List<String>,
    private val isMove: Boolean
) {

    suspend fun run() {
        // A null name or blank parent means no folder creation is pending, so the selection is
        // treated as a copy target.
        if (createName != null && createParent.isNotBlank()) {
            val safDir = viewModel.resolveSafWriteDir(createParent)
            // If safDir is null, child stays null and the toast is shown.
            var child = safDir?.findFile(createName)?.takeIf { file -> file.isDirectory }
            if (child == null) {
                child = safDir?.createDirectory(createName)
            }
            withContext(Dispatchers.Main) {
                if (child != null) {
                    val basePath = viewModel.safWriteBasePath(createParent)
                    val newFile = File(basePath ?: createParent, createName)
                    val absolutePath = newFile.absolutePath
                    // currFloder is updated before folderCreated is emitted. tryEmit does not
                    // suspend and returns false if the value cannot be delivered or buffered.
                    viewModel.currFloder.value = absolutePath
                    viewModel._folderCreated.tryEmit(absolutePath)
                } else {
                    toast(R.string.aaaUsbDiskCanNotWrite, 3)
                }
            }
            return
        }

        val safTarget = viewModel.resolveSafWriteDir(target)
        if (safTarget == null) {
            toast(R.string.aaaDirCanNotWrite, 3)
            // The copy state is closed and onFinish receives false, so no copy is left marked as
            // running.
            viewModel.finishCopyState()
            onFinish?.invoke(false)
            return
        }

        // postValue delivers on the main thread, so this works from any thread.
        viewModel.copyed.postValue(true)
        viewModel.copyWithSaf(safTarget, sources, isMove, onFinish)
    }
}
