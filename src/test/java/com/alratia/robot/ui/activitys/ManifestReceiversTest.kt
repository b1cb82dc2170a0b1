/*
 * Sends system broadcasts to the application under Robolectric and checks what the manifest's
 * receivers did with them. USB detach and attach set the shared storage state. A package-replaced
 * broadcast must remove the APK files from the update_apk cache and leave other files there.
 * broadcast() idles the main looper after sending, because the receivers run on it before the
 * assertions read their effects.
 */
package com.alratia.robot.ui.activitys

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.model.StorageStatusLivedata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.Properties

/** The receivers the manifest declares, reached by the system's broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class ManifestReceiversTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun usbDetachAndAttachSetTheStorageState() {
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // Detach comes first, so the final true can come only from the attach broadcast.
        assertEquals(false, StorageStatusLivedata.get().value)
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        assertEquals(true, StorageStatusLivedata.get().value)
    }

    @Test
    fun packageReplacedCleansTheUpdateApkCache() {
        val cache = File(app.cacheDir, "update_apk").apply { mkdirs() }
        // a copy of this package at the installed version (the build's linked resources, versionCode 167)
        val testClasses = File(javaClass.getResource("ManifestReceiversTest.class")!!.toURI()).parentFile.resolve("../../../../..")
        val resApk = Properties().apply { File(testClasses, "com/android/tools/test_config.properties").reader().use(::load) }
            .getProperty("android_resource_apk")
        // The name carries the package and versionCode 167, the same as the installed version. A
        // file that is not really an APK and a non-APK file are placed beside it.
        val installed = File(resApk).copyTo(File(cache, "com.nsp3ct.CctvRobot_167.apk"), true)
        val broken = File(cache, "broken.apk").apply { writeText("not an apk") }
        val other = File(cache, "notes.txt").apply { writeText("kept") }
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED)
        assertFalse(installed.exists())
        assertFalse(broken.exists())
        // Only the .apk files go; notes.txt must survive.
        assertTrue(other.exists())
    }
}
