package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.robot.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Creates a new folder [name] inside [parentPath] and passes the absolute
 * path of the created folder to [onCreated].
 *
 * If [parentPath] is directly writable, creates the folder via [File.mkdirs];
 * otherwise creates it through the resolved SAF write directory.
 *
 * If no SAF write directory is available, remembers the pending creation and
 * triggers the SAF permission flow.
 *
 * @param parentPath Absolute path of the parent directory.
 * @param viewModel The owning ViewModel (used to resolve SAF state).
 * @param name The folder name to create.
 * @param onCreated Callback receiving the created folder path (or null).
 */
class CreateFolderTask(
    private val parentPath: String,
    private val viewModel: UsbCopyViewModel,
    private val name: String,
    private val onCreated: ((String) -> Unit)?
) {

    suspend fun run() {
        val parent = File(parentPath)
        if (viewModel.canReallyWrite(parent)) {
            val target = File(parent, name)
            // mkdirs() returns false when the folder already exists, so an existing directory also
            // counts as success.
            val ok = target.mkdirs() || target.isDirectory
            // The callback and the toast both run on the main thread.
            withContext(Dispatchers.Main) {
                if (ok) {
                    onCreated?.invoke(target.absolutePath)
                } else {
                    toast(R.string.aaaUsbDiskCanNotWrite, 3)
                }
            }
            // Once the parent is directly writable, the SAF route is never tried, even if mkdirs
            // failed.
            return
        }

        // Try to create via DocumentFile (no directory picker for the created folder name)
        val safDir = viewModel.resolveSafWriteDir(parentPath)
        if (safDir != null) {
            // An existing directory with this name is reused. A non-directory file with this name
            // is ignored, and creation is attempted.
            var child = safDir.findFile(name)?.takeIf { file -> file.isDirectory }
            if (child == null) {
                child = safDir.createDirectory(name)
            }
            withContext(Dispatchers.Main) {
                if (child != null) {
                    val basePath = viewModel.safWriteBasePath(parentPath)
                    // The reported path is a file-system path built from the SAF base path,
                    // falling back to parentPath. It is not the document URI.
                    val newFile = File(basePath ?: parentPath, name)
                    onCreated?.invoke(newFile.absolutePath)
                } else {
                    toast(R.string.aaaUsbDiskCanNotWrite, 3)
                }
            }
            return
        }
        // No SAF access — remember the pending folder, request SAF permission for parent
        viewModel.pendingCreateFolder = name
        viewModel.pendingCreateParent = parentPath
        val safHint = viewModel.safPermissionHintPath(parentPath) ?: parentPath
        val target = viewModel.buildInitialTreeUri(safHint)
        viewModel._safRequest.emit(target)
    }
}
