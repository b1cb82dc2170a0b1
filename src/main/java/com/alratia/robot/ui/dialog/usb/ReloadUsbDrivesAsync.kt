/*
 * Rescans drives like the initial load, but applies the result directly to the dialog. It
 * remembers which drive was checked, rebuilds the drive adapter on the main thread, re-checks that
 * drive or the first one, and opens its root through checkRootFolder. If only external drives are
 * wanted and none remain, it clears both adapters and the model's folder state instead.
 */
package com.alratia.robot.ui.dialog.usb

import android.os.Environment
import android.os.storage.StorageManager
import com.alratia.R
import com.alratia.robot.ui.fragments.setting.getVolumePath
import com.alratia.robot.utils.getAllVolumes
import com.alratia.robot.utils.isRk3588Device
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UsbCopyDialogFragment.scanUsbDrivesAndDismiss(
    storageManager: StorageManager,
    dismissIfEmpty: Boolean
) {
    val storageVolumes = storageManager.storageVolumes
    val onlyAvailableExternal = requireArguments().getBoolean(
        "only_available_external",
        false
    )
    // The rescan creates new UsbDrive objects, so the earlier selection can only be recovered by
    // its path, captured here.
    val currentSelectedPath = nameAdapter.data.firstOrNull { it.checked.get() }?.path

    val flagList = requireActivity().getAllVolumes()
    val list = flagList.map { path ->
        val matchedVolume = storageVolumes.firstOrNull { volume ->
            val storageUri = volume.getVolumePath()
            LogPlus.e("\u9359\u6220\u5e47\u7ebe\u4f7a\u6d0f\u9357?==>" + path + "==>" + storageUri)
            storageUri.isNotEmpty() && path.startsWith(storageUri)
        }
        val name = matchedVolume?.getDescription(context) ?: path
        val fsType = getUsbFileSystemType(path)
        val supportedFs = isSupportedUsbFileSystem(fsType)
        LogPlus.e("\u9359\u6220\u5e47U\u9429? path=$path, name=$name, fsType=$fsType, isSupportedFs=$supportedFs")
        // On RK3588 devices an unsupported filesystem marks the drive unavailable. On other
        // devices every drive stays available.
        val isAvailable = supportedFs || !isRk3588Device()
        UsbDrive(path, name, isAvailable, fsType)
    }.filter { drive ->
        !onlyAvailableExternal || drive.isExternalDriveCandidate()
    }.toMutableList()

    if (requireArguments().getBoolean("include_internal", false) && !onlyAvailableExternal) {
        list.add(
            0,
            UsbDrive(
                Environment.getExternalStorageDirectory().absolutePath,
                getString(R.string.inStorage)
            )
        )
    }

    withContext(Dispatchers.Main) {
        if (onlyAvailableExternal && list.isEmpty()) {
            nameAdapter.setNewData(mutableListOf<UsbDrive>())
            folderAdapter.setNewData(mutableListOf())
            model.currFloder.value = ""
            model.rootFloder.value = ""
            model.selectedUsbDrive = null
            // dismissIfEmpty only decides whether the user is told that no drive was found.
            if (dismissIfEmpty) {
                toast(R.string.aaaNoFindUsbDisk,3)
            }
        } else {
            nameAdapter.setNewData(list)
            // Keep the previously selected drive, otherwise fall back to the first one
            val selectedDrive = list.firstOrNull { it.path == currentSelectedPath }
                ?: list.firstOrNull()
            selectedDrive?.let { drive ->
                drive.checked.set(true)
                checkRootFolder(drive)
            }
        }
    }
}
