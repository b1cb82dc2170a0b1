/*
 * Navigation host whose graph id is passed in through its arguments. On every back stack change it
 * logs the destination and sets the shared UserEnabledLiveData to whether the current destination
 * is hmxProjectFragment.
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

class BottomFragment : NavHostFragment() {

    companion object{

        @JvmStatic
        fun newInstance(navId: Int) = BottomFragment().apply {
            // Stores the graph id under the argument key that NavHostFragment reads when it builds
            // its controller.
            arguments = bundleOf("android-support-nav:fragment:graphId" to navId)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Making the root view clickable means it consumes touches that reach it, so they do not
        // pass to views behind it.
        view.tag = 2
        view.isClickable = true
        // Collection is bound to the view lifecycle scope, so it stops when the view is destroyed
        // and restarts with a new view.
        navController.currentBackStackEntryFlow.onEach {
            val label = it.destination.label
            val resName = resources.getResourceName(it.destination.id)
            LogPlus.e("当前栈：${label},,,${resName}")
            // Only enabled while the project page is the current destination
            UserEnabledLiveData.get().value = it.destination.id == R.id.hmxProjectFragment
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

}
