/*
 * Launches the main activity under Robolectric and checks its view pager. The pager must hold
 * three pages and must open on the middle one.
 */
package com.alratia.robot.ui.activitys

import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.robot.base.HmxApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class MainScreenLaunchTest {
    @Test
    fun mainScreenShowsTopMainAndBottomPages() {
        val activity = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.mainVp)
        assertEquals(3, pager.adapter!!.itemCount)
        // Index 1 of pages 0 to 2 is the middle page, which is the main page between the top and
        // bottom pages.
        assertEquals(1, pager.currentItem)
    }
}
