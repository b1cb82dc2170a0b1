package com.alratia.robot.ui.dialog.usb

internal suspend fun UsbCopyDialogFragment.onCopyFinished() {
    // dismiss() commits a fragment transaction and throws if state was already saved.
    dismiss()
}
