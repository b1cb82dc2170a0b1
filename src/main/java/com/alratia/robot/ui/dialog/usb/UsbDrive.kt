/*
 * Describes one USB drive: its path, name, file system details and an observable selection flag.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.databinding.ObservableBoolean

data class UsbDrive(
    val path: String,
    val name: String = "",
    val isFat32Supported: Boolean = true,
    val fileSystemType: String = "",
    val checked: ObservableBoolean = ObservableBoolean(false)
)
