package com.alratia.T100.control.twoControl

import com.alratia.T100.control.waitFor
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.robot.common.Constants
import com.alratia.robot.base.HmxApplication
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.devices.StandinSecondDevice
import standin.devices.TcpStandin

/** Two-device mode: commands reach the second device over TCP and its readings come back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class TwoDeviceStandinTest {
    /**
     * The preset distance of 1234 must come back as distanceNum.
     */
    private val device = StandinSecondDevice().apply { distance = 1234 }
    private val standin = TcpStandin(50001, device).start()

    @After
    fun stop() {
        TwoControlHelper.getInstance().release()
        standin.stop()
        // Clears the global two-device flag that the test finds set, so later tests do not run in
        // this mode.
        Constants.mIsTwoDev = false
    }

    @Test
    fun lightAndPtzReachSecondDeviceAndReadingsComeBack() {
        val live = GatorCablelInfoLiveData.getInstance()
        val helper = TwoControlHelper.getInstance()
        // once connected the helper sends light 0 (TwoControlHelper's connSuccess), so set it after that
        waitFor("connected") { device.commandCount > 0 }
        helper.setLight(40)
        waitFor("light at the device") { device.light == 40 }
        helper.setPtzDirectionControl(TwoControlHelper.DIRECTION_Up)
        waitFor("PTZ moving up") { device.ptzDirection == TwoControlHelper.DIRECTION_Up }
        waitFor("readings shown") {
            live.value?.distanceNum == 1234L && (live.value?.ptzTwoDataInfo?.pitchAngle ?: 0f) > 0f
        }
        assertEquals(80, live.value!!.batteryNum)
        assertEquals(true, Constants.mIsTwoDev)
    }
}
