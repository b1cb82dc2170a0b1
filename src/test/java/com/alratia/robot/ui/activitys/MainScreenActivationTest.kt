package com.alratia.robot.ui.activitys

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.ui.fragments.MainFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.devices.StandinCrawler
import standin.devices.UdpStandin
import java.time.Duration

/** The activation code entered on the main screen, sent to the (always refusing) stand-in T1 crawler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class MainScreenActivationTest {
    private val crawler = StandinCrawler(StandinCrawler.Protocol.T1)
    private val standin = UdpStandin(20108, crawler).start()

    @After
    fun stop() {
        standin.stop()
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (cond()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    @Test
    fun activationCodeReachesTheCrawlerAndItsRefusalComesBack() {
        // the crawler helpers are singletons that outlive an earlier test's application: detect afresh, as at start
        AllCrawlerControlHelper.getInstance().restartNetworkConnections()
        val main = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup().get()
        val live = T100CrawlInfoLiveData.getInstance()
        waitFor("crawler detected") { live.value?.protocolType == 1 && live.value?.garnelioBaseInfo?.devUid != null }
        val page = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        page.requireView().findViewById<View>(R.id.tvRegistAlaram).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val root = (page.childFragmentManager.findFragmentByTag("RemindChooseDialog") as DialogFragment).dialog!!.window!!.decorView
        // the dialog names the device by the UID the crawler reported
        assertTrue(root.findViewById<TextView>(R.id.tv_remindTitle).text.contains(live.value!!.garnelioBaseInfo!!.devUid!!))
        root.findViewById<EditText>(R.id.edt_remindMessage).setText("120345067089102030405060")
        root.findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
        waitFor("code at the crawler") { crawler.registrationCode?.toList() == listOf<Byte>(12, 3, 45, 6, 70, 89, 10, 20, 30, 40, 50, 60) }
        // the stand-in refuses every code; its answer (error 2) lands in the crawler state (no view of the code shows it)
        waitFor("refusal in the crawler state") { live.value?.garnelioControlHeadInfo?.registerError == 2 }
    }
}
