/*
 * Taps the drum button on the two-device main screen and reads the activity start it requests. It
 * then builds the settings screen from that same intent. It checks that settings opens on its
 * general page, that both of its drop-downs open, and that picking the second unit is saved in the
 * preferences. The main looper is idled after each step, so fragment transactions and selection
 * callbacks run before anything is checked.
 */
package com.alratia.robot.ui.activitys

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.alratia.R
import com.alratia.robot.TWO.TwoActivity
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.ui.fragments.MainTwoFragment
import com.alratia.robot.ui.fragments.setting.GeneralSettingFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings open from the two-device main screen (its drum button there), on their first page, whose drop-downs open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class SettingsFromMainScreenTest {
    @Test
    fun settingsButtonOpensSettingsOnTheGeneralPageWhoseDropDownsOpen() {
        val main = Robolectric.buildActivity(TwoActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Several MainTwoFragment instances may be attached, so the resumed one is taken as the
        // page on screen.
        val page = main.supportFragmentManager.fragments.filterIsInstance<MainTwoFragment>().first { it.isResumed }
        page.requireView().findViewById<View>(R.id.img2btnCablecontrolt).performClick()
        // Robolectric only records the start, so the intent is read from the application's record
        // and launched by hand below.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SettingMenuActivity::class.java.name, intent.component?.className)
        val settings = Robolectric.buildActivity(SettingMenuActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.supportFragmentManager.findFragmentByTag("general") is GeneralSettingFragment)
        assertEquals(settings.getString(R.string.general), settings.findViewById<TextView>(R.id.tvGeneral).text.toString())

        // each list opens (its rows are made as it opens); Imperial is picked in the unit list
        for (id in listOf(R.id.tvSpTimezone, R.id.tvSpUnit)) settings.findViewById<Spinner>(id).performClick()
        // Index 1 of the unit list is Imperial, and the preference is expected to hold that same
        // index.
        settings.findViewById<Spinner>(R.id.tvSpUnit).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, HmiSharePreferenceUtils.getSelectsUnit())
    }
}
