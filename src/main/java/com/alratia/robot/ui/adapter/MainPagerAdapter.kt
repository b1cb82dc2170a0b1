/*
 * Supplies a ViewPager2 with three pages. The top and bottom pages are each built with a
 * navigation graph resource, and the main page sits in the middle. Positions outside 0..2 fall
 * back to the main page.
 */
package com.alratia.robot.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alratia.R
import com.alratia.robot.ui.fragments.BottomFragment
import com.alratia.robot.ui.fragments.MainFragment
import com.alratia.robot.ui.fragments.TopFragment

/**
 * 主页面ViewPager适配器
 * 管理三个Fragment：上、中、下
 */
class MainPagerAdapter(
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {
    
    /**
     * Must stay equal to the number of positions createFragment handles explicitly.
     */
    override fun getItemCount(): Int = 3
    
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> TopFragment.newInstance(R.navigation.top_navigation)
            1 -> MainFragment.newInstance()
            2 -> BottomFragment.newInstance(R.navigation.bottom_navigation)
            else -> MainFragment.newInstance()
        }
    }
}
