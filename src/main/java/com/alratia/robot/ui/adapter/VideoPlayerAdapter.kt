/*
 * Hands ViewPager2 one video page fragment per string in data, and passes the current screenState
 * to each page as it is created.
 */
package com.alratia.robot.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.alratia.robot.ui.fragments.video.ExoPlayerFragment

class VideoPlayerAdapter(fm: Fragment, val data: MutableList<String>) : FragmentStateAdapter(fm) {

    /**
     * The setter gets its own JVM name so that it does not clash with the explicit setScreenState
     * method, which would otherwise have the same JVM signature.
     */
    @set:JvmName("updateScreenState")
    var screenState = false

    fun setScreenState(state: Boolean) {
        screenState = state
    }

    override fun getItemCount(): Int = data.size

    /**
     * screenState is read only when a page is created, so pages that already exist keep the value
     * they were built with.
     */
    override fun createFragment(position: Int): ExoPlayerFragment {
        return ExoPlayerFragment.newInstance(data[position], screenState)
    }

    fun setNewData(newList: List<String>) {
        data.clear()
        data.addAll(newList)
    }
}
