/*
 * Supplies a ViewPager2 with three pages. Positions 0 and 1 each get their own MainTwoFragment,
 * and position 2 gets a BottomFragment built with the bottom navigation graph.
 */
package com.alratia.robot.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alratia.R
import com.alratia.robot.ui.fragments.BottomFragment
import com.alratia.robot.ui.fragments.MainTwoFragment

/**
 * 主页面ViewPager适配器
 * 管理三个页面，第三页为底部导航，其余为主页面
 */
class MainTwoPagerAdapter(
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {
    
    override fun getItemCount(): Int = 3
    
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // Position 0 reaches the else branch and gets the same kind of page as position 1.
            1 -> MainTwoFragment.newInstance()
            2 -> BottomFragment.newInstance(R.navigation.bottom_navigation)
            else -> MainTwoFragment.newInstance()
        }
    }
}
