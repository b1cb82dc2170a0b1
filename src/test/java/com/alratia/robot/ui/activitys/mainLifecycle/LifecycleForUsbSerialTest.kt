package com.alratia.robot.ui.activitys.mainLifecycle

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.model.UsbSerialSendLiveData
import com.alratia.robot.utils.UsbSerialHelper
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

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

    /** A USB device with one interface of the given class (communications: a CDC serial device) and its bulk in and out endpoints. */
    private fun usbDevice(vendorId: Int, productId: Int, interfaceClass: Int = UsbConstants.USB_CLASS_COMM, address: Int = 2): UsbDevice {
        val configuration = UsbConfiguration(1, "serial", 0, 50)
        val serial = UsbInterface(0, 0, "serial", interfaceClass, 0, 0)
        serial.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        configuration.setInterfaces(arrayOf(serial))
        return UsbDevice.Builder("/dev/bus/usb/001/00$address", vendorId, productId, 0, 0, 0, "maker", "controller", "1.0",
            arrayOf(configuration), "$address", false, false, false, false, false).build(IUsbSerialReader.Default())
    }

    private fun permissionRequests() = ShadowLog.getLogsForTag("UsbSerialHelper").count { it.msg.startsWith("请求 USB 权限") }

    private fun waitForPermissionRequests(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (permissionRequests() < count && System.currentTimeMillis() < end) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count, permissionRequests())
    }

    private fun plug(device: UsbDevice) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, false)

    /** Opens a screen with the USB lifecycle on it and waits for its one permission request for the plugged device. */
    private fun openScreenAskingPermission(): ActivityController<FragmentActivity> {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val before = permissionRequests()
        LifecycleForUsbSerial(screen.get(), null, screen.get().supportFragmentManager, HmxMainViewModel())
        waitForPermissionRequests(before + 1)
        return screen
    }

    @Test
    fun deniedUsbPermissionIsNotAskedAgainByTheHealthCheck() {
        val app = RuntimeEnvironment.getApplication()
        val device = usbDevice(0x2E8A, 0x000A)
        plug(device)
        val screen = openScreenAskingPermission()
        val asked = permissionRequests()

        // The user denies; the phased scans and one health check (every 3 s) follow.
        app.sendBroadcast(Intent("com.alratia.robot.utils.USB_PERMISSION").setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(asked, permissionRequests())
        screen.destroy()
    }

    @Test
    fun addedProductsAreProbedBesideTheDefaultChips() {
        plug(usbDevice(0x2E8A, 0x000A))
        plug(usbDevice(0x1A86, 0x0001, UsbConstants.USB_CLASS_VENDOR_SPEC, address = 3))

        val helper = UsbSerialHelper.getInstance(RuntimeEnvironment.getApplication())
        helper.addCustomProduct(0x1A86, 0x0001, CdcAcmSerialDriver::class.java)
        helper.addCustomProduct(0x1A86, 0x0002, CdcAcmSerialDriver::class.java)

        assertEquals(setOf(0x2E8A to 0x000A, 0x1A86 to 0x0001), helper.listAvailableDevices().map { it.vendorId to it.productId }.toSet())
        helper.release() // the added products stay with this helper only
    }

    @Test
    fun releasedHelperScansAgainOnTheNextStart() {
        plug(usbDevice(0x2E8A, 0x000A))
        UsbSerialHelper.getInstance(RuntimeEnvironment.getApplication()).release()

        openScreenAskingPermission().destroy()
    }
}
