/*
 * Returns the producer's result cast to ViewModelStoreOwner. Any other result makes the cast
 * throw.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelsOwnerProvider(private val ownerProducer: () -> Any?) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
