/*
 * Fills the drive list and preselects the first drive, checking its root folder; with the
 * external-only flag and no drives, only a toast appears.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.robot.utils.toast

internal fun UsbCopyDialogFragment.showUsbDrives(onlyAvailableExternal: Boolean, usbDrives: List<UsbDrive>) {
    if (onlyAvailableExternal && usbDrives.isEmpty()) {
        toast(R.string.aaaNoFindUsbDisk, 3)
        return
    }
    nameAdapter.setNewData(usbDrives)
    usbDrives.firstOrNull()?.let { item ->
        item.checked.set(true)
        checkRootFolder(item)
    }
}
