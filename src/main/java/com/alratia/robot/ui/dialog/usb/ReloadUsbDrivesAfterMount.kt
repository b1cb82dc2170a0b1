/*
 * Waits 1.5 s after a mount and 0.3 s otherwise, then rescans drives if the fragment is still
 * added.
 */
package com.alratia.robot.ui.dialog.usb

import kotlinx.coroutines.delay

internal suspend fun UsbCopyDialogFragment.reloadOnStorageChange(mounted: Boolean?) {
    // 稍作延迟后重新扫描一次可用磁盘卷。
    delay(if (mounted == true) 1500L else 300L)
    if (!isAdded) return
    reloadUsbDrives(false)
}
