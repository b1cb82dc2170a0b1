/*
 * Supplies CreationExtras for a ViewModel, preferring the explicit producer and otherwise falling
 * back to the owner's default extras.
 */
package com.alratia.robot.ui.fragments.defectProcess

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * ViewModel创建扩展生产者
 * 为ViewModel委托提供CreationExtras的延迟产生能力
 */
class ViewModelCreationExtrasProducer(
    private val extrasProducer: Function0<CreationExtras>?,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val factory = extrasProducer?.invoke()
        // A non-null result from extrasProducer is returned at once, so the Lazy owner is not read
        // in that case.
        if (factory != null) return factory
        val hasDefaultViewModelProviderFactory = owner.value as? HasDefaultViewModelProviderFactory
        // Owners that do not implement HasDefaultViewModelProviderFactory get
        // CreationExtras.Empty.
        return hasDefaultViewModelProviderFactory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
