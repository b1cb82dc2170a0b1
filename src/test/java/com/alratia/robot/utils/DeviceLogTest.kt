package com.alratia.robot.utils

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.waitFor
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.grantAsAUser
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.robot.ui.activitys.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import standin.devices.StandinCrawler
import standin.devices.StandinDevice
import standin.devices.StandinT1Cable
import standin.devices.UdpStandin

/**
 * The device log the welcome screen starts (HmxLogUtil): once the stand-in cable drum and T1 crawler are online
 * under the main screen, a row a second with the crawler's readings. Its own class: the log keeps the folder of
 * the first test that starts it, and each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class DeviceLogTest {
    private val crawler = StandinCrawler(StandinCrawler.Protocol.T1)
    private val standin = UdpStandin(20108, StandinT1Cable(), object : StandinDevice by crawler {
        override fun answer(command: ByteArray, senderIp: String) = crawler.answer(command, senderIp).onEach { withPressures(it) }
    })
    private var screen: ActivityController<HmxNewMainActivity>? = null

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        standin.stop()
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
    }

    @Test
    fun rowsCarryTheChassisAndCameraHeadPressures() {
        ShadowEnvironment.addExternalDir("sdcard")
        grantAsAUser()
        standin.start()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("the main screen started", 30_000) { shadowOf(welcome).peekNextStartedActivity() != null }
        // the crawler helpers are singletons that outlive an earlier test's application: detect afresh, as at start
        AllCrawlerControlHelper.getInstance().restartNetworkConnections()
        screen = Robolectric.buildActivity(HmxNewMainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()

        val rows = {
            DiagnosticLogs.publicDeviceDirectory().listFiles()?.filter(DiagnosticLogs::isDeviceLog)
                ?.flatMap { it.readLines() }?.map { it.split("\t") }.orEmpty()
        }
        waitFor("a row with the chassis pressures", 30_000) { rows().any { it.size > 7 && it[4] == "0.5" } }
        // date, time, distance, distance text, then the chassis pressures and the camera head's
        assertEquals(listOf("0.5", "0.6", "0.7", "0.8"), rows().last { it.size > 7 && it[4] == "0.5" }.subList(4, 8))
    }

    /** Pressures the stand-in reports (raw / 100 - 1 bar): chassis sub-frame 0x02 at 24 and 30, camera head 0x04 at 5 and 30. */
    private fun withPressures(frame: ByteArray) {
        var i = 6
        while (i + 2 < frame.size) {
            // the parser's position is the length byte: payload byte n is at position + n
            val at = i + 2
            if (frame[i] == 0xFF.toByte() && frame[i + 1] == 0x02.toByte()) { frame[at + 24] = 150.toByte(); frame[at + 30] = 160.toByte() }
            if (frame[i] == 0xFF.toByte() && frame[i + 1] == 0x04.toByte()) { frame[at + 5] = 170.toByte(); frame[at + 30] = 180.toByte() }
            i += 3 + (frame[i + 2].toInt() and 0xFF)
        }
    }
}
