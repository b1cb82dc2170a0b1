/*
 * Returns the owner's ViewModelStore, reading owner.value on each call, which initializes the Lazy
 * owner the first time it is read.
 */
package com.alratia.robot.ui.fragments.defectProcess

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * ViewModel存储生产者
 * 为ViewModel委托提供ViewModelStore的延迟获取能力
 */
class ViewModelStoreProducer(
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
