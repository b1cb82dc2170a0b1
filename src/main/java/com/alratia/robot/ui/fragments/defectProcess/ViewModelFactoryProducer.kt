/*
 * Picks the ViewModelProvider.Factory for a ViewModel: the owner's default factory when it has
 * one, else the fragment's default factory.
 */
package com.alratia.robot.ui.fragments.defectProcess

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * ViewModel工厂生产者
 * 为ViewModel委托提供ViewModelProvider.Factory的延迟获取能力
 */
class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value initializes the Lazy owner on its first read.
        val factory = owner.value as? HasDefaultViewModelProviderFactory
        // The fragment's factory is used whenever the owner is not a
        // HasDefaultViewModelProviderFactory.
        return factory?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
