/*
 * Builds WelcomeActivity under Robolectric, once without and once with the user's permissions
 * granted. Without them, the WifiListDialog fragment must appear and no activity may start. With
 * them, the activity must go on to start HmxNewMainActivity. An external "sdcard" directory is
 * registered before each test.
 */
package com.alratia.robot.ui.activitys

import android.os.Looper
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.grantAsAUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/** Welcome's permission step, then its database step and the start of the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class WelcomeActivityTest {
    @Before
    fun externalStorage() {
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @Test
    fun deniedPermissionsStopAtTheRefusalDialog() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(welcome.supportFragmentManager.findFragmentByTag("WifiListDialog"))
        // peek reads the next started intent without consuming it, and null means no screen was
        // requested.
        assertNull(shadowOf(welcome).peekNextStartedActivity())
    }

    @Test
    fun grantedPermissionsOpenTheDatabaseAndStartTheMainScreen() {
        // The grant comes before the activity is built, so its permission step passes from the
        // start.
        grantAsAUser()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15_000
        // The start follows asynchronous work, so each pass advances the looper 200 ms and sleeps
        // 100 ms, for up to 15 s. The assertion below then consumes the intent.
        while (shadowOf(welcome).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(100)
        }
        // the main screen is started only once ProjectDatabase has opened
        assertEquals(HmxNewMainActivity::class.java.name, shadowOf(welcome).nextStartedActivity?.component?.className)
    }
}
