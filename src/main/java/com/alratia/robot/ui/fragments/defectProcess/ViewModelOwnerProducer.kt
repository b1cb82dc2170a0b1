/*
 * Adapts another owner producer as a Function0; each invoke calls ownerProducer again, with no
 * caching done here.
 */
package com.alratia.robot.ui.fragments.defectProcess

import androidx.lifecycle.ViewModelStoreOwner

/**
 * ViewModel所有者生产者
 * 为ViewModel委托提供ViewModelStoreOwner的延迟获取能力
 */
class ViewModelOwnerProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
