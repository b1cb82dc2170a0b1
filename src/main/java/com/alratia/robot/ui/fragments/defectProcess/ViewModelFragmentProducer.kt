/*
 * Wraps a fragment as a no-argument function that returns the same instance on every call.
 */
package com.alratia.robot.ui.fragments.defectProcess

import androidx.fragment.app.Fragment

/**
 * ViewModel Fragment 生产者
 * 为ViewModel委托提供宿主Fragment实例的延迟获取能力
 */
class ViewModelFragmentProducer(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
