package com.alratia.T100.control

import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.control.protocolForT1Cable.T1CableControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvLiveData
import com.alratia.robot.base.HmxApplication
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.devices.StandinDrc300
import standin.devices.StandinGatorCable
import standin.devices.StandinT1Cable
import standin.devices.TcpStandin
import standin.devices.UdpStandin

/** Cable drum commands reach the stand-in drums and their readings come back into the cable LiveData. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class CableDrumStandinTest {
    private val stops = mutableListOf<() -> Unit>()

    @After
    fun stop() = stops.reversed().forEach { it() }

    @Test
    fun t1CablePaysOutAndMeterCountShows() {
        val drum = StandinT1Cable()
        UdpStandin(20108, drum).start().also { stops += it::stop }
        val live = T100CablelInfoLiveData.getInstance()
        val helper = T1CableControlHelper.getInstance().also { stops += it::release }
        helper.restartConnection()
        helper.setWireSpeed(300)
        helper.setWireAction(ControlArgs.cable_Wire_Put)
        // The put action arrives at the drum as 2, and a distance of at least 50 shows the drum
        // kept paying out at speed 300.
        waitFor("drum paying out") { drum.wireAction == 2 && drum.wireSpeed == 300 && drum.distance >= 50 }
        // This checks the reply path, not only the send path; a null value or field counts as 0
        // until the first reply is parsed.
        waitFor("meter count shown") { (live.value?.distanceNum ?: 0L) > 0L }
        assertTrue(live.value!!.cableOnline)
        assertEquals(80, live.value!!.batteryNum)
    }

    @Test
    fun gatorAnswersOverTcpThenUdp() {
        val drum = StandinGatorCable()
        val tcp = TcpStandin(50001, drum).start().also { stops += it::stop }
        val live = GatorCablelInfoLiveData.getInstance()
        val helper = GatorCableControlHelper.getInstance().also { stops += it::release }
        helper.restartConnection()
        helper.setWireAction(ControlArgs.cable_Wire_Put)
        waitFor("TCP drum paying out") { drum.wireAction == 2 && drum.distance >= 30 }
        waitFor("meter counter shown (TCP)") { (live.value?.meterCounterInfo?.curValue ?: 0) >= 30 }

        // The same drum object sits behind both transports, so its distance carries over from the
        // TCP phase into the UDP phase.
        tcp.stop()
        val udp = UdpStandin(50001, drum).start().also { stops += it::stop }
        helper.restartConnection()
        // a lost link sets the stop command (resetProtocolForReconnect): pay out again once UDP answers
        waitFor("UDP drum answering") { udp.received.size > 3 }
        helper.setWireAction(ControlArgs.cable_Wire_Put)
        val before = drum.distance
        // The counter must climb more than 20 past the distance at the resend, so a value left
        // over from the TCP phase cannot satisfy this wait.
        waitFor("meter counter shown (UDP)") { (live.value?.meterCounterInfo?.curValue ?: 0) > before + 20 }
    }

    @Test
    fun drc300GetsDistanceAndItsReadingsShow() {
        val screen = StandinDrc300()
        UdpStandin(50002, screen).start().also { stops += it::stop }
        val helper = Drc300CableScreenControlHelper.getInstance()
        helper.startConn()
        stops += helper::release
        helper.sendCableDistance(12345)
        // The distance is read back from what the screen decoded, and no frame it received may
        // have failed its CRC check.
        waitFor("distance at the screen") { screen.distance == 12345L }
        assertEquals(0, screen.badCrcCount)
        waitFor("screen readings shown") { Drc300ScreenRecvLiveData.getInstance().value?.online == true }
        // The screen's charge value is expected in the cableTorque field.
        assertEquals(screen.charge, Drc300ScreenRecvLiveData.getInstance().value!!.cableTorque)
        assertFalse(Drc300ScreenRecvLiveData.getInstance().value!!.powerClose) // remote linked: no shutdown
    }
}
