package com.alratia.robot.ui.dialog.usb

private suspend fun UsbCopyDialogFragment.dismissAfterStartCopy() {
    // dismiss() commits a fragment transaction and throws if state was already saved.
    dismiss()
}
