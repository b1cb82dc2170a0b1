package com.alratia.robot.ui.dialog.usb

internal suspend fun UsbCopyDialogFragment.onCopyFinished() {
    // The copy may finish after state was saved, where dismiss() would throw.
    dismissAllowingStateLoss()
}
