/*
 * Supplies CreationExtras for a view model lookup: a caller-given producer wins; otherwise the
 * owner's default extras are used, or empty extras if the owner has none.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class UsbCopyDialogFragmentCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke()
            ?: run {
                // The owner is resolved only on this fallback path, so the lazy is left untouched
                // when extrasProducer supplies the extras.
                val owner = ownerDelegate.value
                if (owner is HasDefaultViewModelProviderFactory)
                    owner.defaultViewModelCreationExtras
                else
                    CreationExtras.Empty
            }
}
