/*
 * Chooses the factory used to build view models when invoked, first resolving the lazy owner, so
 * the owner is only created once a factory is actually requested.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// 优先使用 owner 的默认工厂，否则使用 Fragment 的默认工厂
private class UsbCopyDialogFragmentViewModelFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // The as? cast yields null for owners lacking a default factory, which sends the elvis
        // below to the fragment's factory.
        val ownerFactory = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        return ownerFactory ?: fragment.defaultViewModelProviderFactory
    }
}
