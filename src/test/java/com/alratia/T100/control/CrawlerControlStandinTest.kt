package com.alratia.T100.control

import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.base.HmxApplication
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters
import standin.devices.StandinCrawler
import standin.devices.StandinCrawler.Protocol
import standin.devices.UdpStandin

/** Protocol detection, then drive, clutch, PTZ and light commands against the stand-in crawler. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class CrawlerControlStandinTest(private val protocol: Protocol, private val port: Int, private val type: Int) {
    companion object {
        /**
         * Each row is protocol, port and expected protocolType; T1 and L2 share port 20108, and
         * Garnelio uses 20110.
         */
        @JvmStatic
        @Parameters(name = "{0}")
        fun params() = listOf(arrayOf<Any>(Protocol.T1, 20108, 1), arrayOf<Any>(Protocol.L2, 20108, 0),
            arrayOf<Any>(Protocol.GARNELIO, 20110, 2))
    }

    /**
     * Nullable because connectCrawler creates it inside the test, so teardown skips it when a test
     * fails before connecting.
     */
    private var standin: UdpStandin? = null

    /** Starts the stand-in crawler and waits until the control helper has detected its protocol. */
    private fun connectCrawler(): StandinCrawler {
        val crawler = StandinCrawler(protocol)
        standin = UdpStandin(port, crawler).start()
        val live = T100CrawlInfoLiveData.getInstance()
        val helper = AllCrawlerControlHelper.getInstance()
        helper.restartNetworkConnections()
        // the restart clears protocolType; mConnectInitLivedata may hold what an earlier test in this sandbox found
        waitFor("protocol $protocol detected") { live.value?.protocolType == type && helper.mConnectInitLivedata.value == type }
        return crawler
    }

    @After
    fun stop() {
        standin?.stop()
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
        // driving started the cable helpers too (CrawlerRunningUitl): end their detection, pause their links
        AllCableControlHelper.getInstance().release()
        AllCableControlHelper.getInstance().suspendNetworkConnections()
    }

    @Test
    fun detectsProtocolAndCommandsReachCrawler() {
        val crawler = connectCrawler()
        val live = T100CrawlInfoLiveData.getInstance()
        val helper = AllCrawlerControlHelper.getInstance()

        helper.setCrawlSpeed(10, 20)
        // L2 drives only with the clutch engaged (L2CrawlerControlHelper.setCrawlAction)
        helper.setClutch(if (protocol == Protocol.L2) ControlArgs.clutch_He else ControlArgs.clutch_Li)
        helper.setCrawlAction(ControlArgs.action_Up)
        helper.setPtzAction(ControlArgs.ptz_Top)
        helper.setPtzLight(60)
        waitFor("commands at the crawler") {
            crawler.ptzAction == ControlArgs.ptz_Top && crawler.ptzLight > 0 && crawler.wheelLaps > 2 &&
                (protocol == Protocol.L2 || crawler.clutch == ControlArgs.clutch_Li)
        }
        val info = live.value!!
        assertTrue(info.crawlStateOnline)
        when (protocol) {
            Protocol.L2 -> {
                // L2 is checked by direction and speed instead of joystick axes.
                assertTrue(crawler.direction != 0 && crawler.speed != 0)
                waitFor("PTZ state shown") { live.value!!.ptzInfo?.ptzPosState == ControlArgs.ptz_Top }
            }
            else -> {
                // 128 is the X centre, and Up pushes Y above it.
                assertEquals(128, crawler.moveX)
                assertTrue(crawler.moveY > 128)
                // The echoed set state must agree with the clutch sent and the Y value the crawler
                // holds, and the base plate must report laps.
                waitFor("set state shown") {
                    info.crawlSetStateInfo?.crawlCluthState == ControlArgs.clutch_Li &&
                        info.crawlSetStateInfo?.crawlActionY == crawler.moveY &&
                        (info.basePlateInfo?.wheelLaps ?: 0L) > 0L
                }
                // Only the T1 set state is checked for the PTZ action.
                if (protocol == Protocol.T1) assertEquals(ControlArgs.ptz_Top, info.crawlSetStateInfo?.ptzAction)
                // The light level echoed in the set state must equal the one the crawler holds.
                assertEquals(crawler.ptzLight, info.crawlSetStateInfo?.lightPtzPowerCur)
            }
        }
    }

    @Test
    fun autoMoveReleaseAfterTurnStopsCrawler() {
        val crawler = connectCrawler()
        val helper = AllCrawlerControlHelper.getInstance()
        helper.setCrawlSpeed(10, 20)
        helper.setCrawlerAutoMove(true)
        // Auto move is read back from the helper's flag before any joystick input is sent.
        waitFor("auto move on") { helper.isCrawlerAutoMove }
        try {
            // joystick full left, then released: no Up/Down was pushed, so the release must be a plain stop
            helper.setCrawlActionInXy(0, 128)
            waitFor("left turn posted") { helper.curCrawlerActionLiveData.value == ControlArgs.action_Left }
            if (protocol != Protocol.L2) waitFor("left turn at the crawler") { crawler.moveX < 128 }
            helper.setCrawlActionInXy(128, 128)
            waitFor("stop posted") { helper.curCrawlerActionLiveData.value == ControlArgs.action_Stop }
            // Stop must bring both axes back to 128 at the crawler.
            if (protocol != Protocol.L2) waitFor("crawler centred") { crawler.moveX == 128 && crawler.moveY == 128 }
        } finally {
            // Without this, auto move would stay on in the singleton helper after a failed wait
            // and carry into the next test.
            helper.setCrawlerAutoMove(false)
            waitFor("auto move off") { !helper.isCrawlerAutoMove }
        }
    }
}
