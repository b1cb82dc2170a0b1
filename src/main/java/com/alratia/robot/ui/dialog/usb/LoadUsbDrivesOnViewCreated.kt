/*
 * Builds the dialog's drive list and passes it to showUsbDrives on the main thread. For each mount
 * path from getAllVolumes, it finds a matching StorageVolume for the label, reads the filesystem
 * type and decides whether the drive is available. Two arguments then control whether non-external
 * entries are dropped and whether internal storage is added.
 */
package com.alratia.robot.ui.dialog.usb

import android.os.Environment
import android.os.storage.StorageManager
import com.alratia.R
import com.alratia.robot.ui.fragments.setting.getVolumePath
import com.alratia.robot.utils.getAllVolumes
import com.alratia.robot.utils.isRk3588Device
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UsbCopyDialogFragment.scanUsbDrives(storageManager: StorageManager) {
    val storageVolumes = storageManager.storageVolumes
    val onlyAvailableExternal = requireArguments().getBoolean(
        "only_available_external",
        false
    )

    val flagList = requireActivity().getAllVolumes()
    val list = flagList.map { path ->
        val matchedVolume = storageVolumes.firstOrNull { volume ->
            val storageUri = volume.getVolumePath()
            LogPlus.e("发现磁盘卷===>" + path + "==>" + storageUri)
            // Volumes without a path are skipped. Otherwise, the first volume whose path is a
            // prefix of this mount path supplies the label.
            storageUri.isNotEmpty() && path.startsWith(storageUri)
        }
        // When no volume matches, the raw path is used as the display name.
        val name = matchedVolume?.getDescription(context) ?: path
        val fsType = getUsbFileSystemType(path)
        val supportedFs = isSupportedUsbFileSystem(fsType)
        LogPlus.e("发现U盘: path=$path, name=$name, fsType=$fsType, isSupportedFs=$supportedFs")
        // RK3588 only: require a supported filesystem; other platforms allow all
        val isAvailable = supportedFs || !isRk3588Device()
        UsbDrive(path, name, isAvailable, fsType)
    }
    val filteredList = list.filter { drive ->
        !onlyAvailableExternal || drive.isExternalDriveCandidate()
    }.toMutableList()

    val includeInternal = requireArguments().getBoolean("include_internal", false)
    // Internal storage goes first, at index 0. It is never added when only external drives are
    // requested.
    if (includeInternal && !onlyAvailableExternal) {
        filteredList.add(
            0,
            UsbDrive(
                Environment.getExternalStorageDirectory().absolutePath,
                getString(R.string.inStorage)
            )
        )
    }

    withContext(Dispatchers.Main) {
        showUsbDrives(onlyAvailableExternal, filteredList)
    }
}
