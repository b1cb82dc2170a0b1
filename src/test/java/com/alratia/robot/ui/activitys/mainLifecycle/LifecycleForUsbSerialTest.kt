package com.alratia.robot.ui.activitys.mainLifecycle

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.model.UsbSerialSendLiveData
import com.alratia.robot.utils.UsbSerialHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Handheld USB-serial controller: a frame received is parsed and turned into cable actions and LED answers. */
@RunWith(RobolectricTestRunner::class)
// The app's start (BaseApplication) makes the LiveData singletons on the main thread; the control helpers'
// threads would make them without a value, and later tests in this sandbox share them.
@Config(application = BaseApplication::class)
class LifecycleForUsbSerialTest {
    /** The controller's actions started the crawler and cable helpers: stop their detection and links. */
    @After
    fun stop() {
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
        AllCableControlHelper.getInstance().release()
        AllCableControlHelper.getInstance().suspendNetworkConnections()
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun controllerFrameBecomesCableActions() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = screen.get()
        val usb = LifecycleForUsbSerial(activity, null, activity.supportFragmentManager, HmxMainViewModel())
        val autoBefore = AllCrawlerControlHelper.getInstance().isCableAutoTake

        // Right controller (address 1), one block: button 0 pressed, button 1 held for take-up (3).
        usb.onReceive(UsbSerialHelper.DeviceInfo(7, "controller", 0, 0, 1), bytes(0xFB, 0xBF, 1, 1, 0xFF, 0x10, 4, 1, 3, 0, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(!autoBefore, AllCrawlerControlHelper.getInstance().isCableAutoTake)
        assertEquals(ControlArgs.cable_Wire_Take, AllCableControlHelper.getInstance().wireActionLiveData.value)
        val leds = UsbSerialSendLiveData.getInstance().value!!.rightController.buttons
        assertEquals(!autoBefore, leds[0].isLedOn)
        assertTrue(leds[1].isLedOn)
        screen.destroy()
    }
}
