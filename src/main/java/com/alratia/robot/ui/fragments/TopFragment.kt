/*
 * Hosts a navigation graph chosen by the caller and watches its back stack. Each time the top
 * entry changes, it logs that destination and tells UserEnabledLiveData whether the top is
 * quickMenuFragment.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.alratia.R
import com.alratia.robot.ui.helper.UserEnabledLiveData
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TopFragment : NavHostFragment() {
    companion object {
        @JvmStatic
        fun newInstance(navId: Int) =
            TopFragment().apply {
                // NavHostFragment reads its graph from this argument key, so no setGraph call is
                // needed.
                arguments =
                    bundleOf(Pair("android-support-nav:fragment:graphId", navId))
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.tag = 0
        // A clickable root consumes touches so they do not reach views beneath it.
        view.isClickable=true

        // 监听 NavController 栈的变化
        navController.currentBackStackEntryFlow.onEach { backStackEntry ->
            // backStackEntry 表示当前处于栈顶的 BackStackEntry
            val currentFragmentName=backStackEntry.destination.label // 获取当前目的地的标签或名称
            val resourceName=resources.getResourceName(backStackEntry.destination.id)
            LogPlus.e("当前栈：$currentFragmentName,,,$resourceName" )

            // This is true only while quickMenuFragment is on top. lifecycleScope runs on the main
            // thread, so value can be set directly.
            UserEnabledLiveData.get().value=backStackEntry.destination.id==R.id.quickMenuFragment
        }.launchIn(lifecycleScope)
        // 启动收集操作


    }

}
