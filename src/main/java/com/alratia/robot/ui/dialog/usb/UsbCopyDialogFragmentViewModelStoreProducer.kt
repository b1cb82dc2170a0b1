/*
 * Returns the lazily resolved owner's ViewModelStore, so view models are kept in that owner's
 * store.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class UsbCopyDialogFragmentViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
