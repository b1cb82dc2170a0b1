/*
 * Fills an external Update folder with an APK of this package, a firmware file for model CRC90 and
 * an unrelated text file. It then opens UpdateActivity with the extras for a manual update that
 * scans after opening. The test waits up to 15 seconds for the scan to add radio buttons. It then
 * checks that exactly the APK and the firmware file are offered, in that order.
 */
package com.alratia.robot.ui.activitys

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.alratia.R
import com.alratia.robot.base.HmxApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.Properties

/** The update page opened as the settings' update page opens it (scan after open, firmware included). */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class UpdateActivityTest {
    @Test
    fun scansAFolderForAnApkAndAFirmwareFile() {
        val app = RuntimeEnvironment.getApplication()
        // an APK of this package (the build's linked resources: manifest versionCode 167) over an older installed one
        val testClasses = File(javaClass.getResource("UpdateActivityTest.class")!!.toURI()).parentFile.resolve("../../../../..")
        val resApk = Properties().apply { File(testClasses, "com/android/tools/test_config.properties").reader().use(::load) }
            .getProperty("android_resource_apk")
        // The installed versionCode is lowered to 100, so the copied APK at 167 counts as newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 100
        val folder = File(Environment.getExternalStorageDirectory(), "Update").apply { mkdirs() }
        File(resApk).copyTo(File(folder, "Android_NSP3CT_HMX_Suite_V1.8.1.apk"), true)
        // The file name carries model CRC90 and version 1.2.0, which match the crawlerModel extra
        // and are above the crawlerCurVersion 1.1.0 passed below.
        File(folder, "crawler-CRC90_1.2.0_Upgrade.bin").writeBytes(ByteArray(64))
        // This file is neither an APK nor firmware, so it must not be listed.
        File(folder, "notes.txt").writeText("not an update")

        val intent = Intent(app, UpdateActivity::class.java)
            .putExtra("manualSoftwareUpdate", true).putExtra("refreshDataAfterOpen", true)
            .putExtra("crawlerModel", "CRC90").putExtra("crawlerCurVersion", "1.1.0")
        val activity = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RadioGroup>(R.id.rgDevList)
        val end = System.currentTimeMillis() + 15_000
        // The list fills after setup returns. Each pass advances the main looper by 100 ms and
        // sleeps 50 ms of real time, until a RadioButton appears or 15 s pass.
        while (list.children.none { it is RadioButton } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val options = list.children.filterIsInstance<RadioButton>().map { it.text.toString() }.toList()
        // On a timeout the test fails with its own message, before the exact list comparison.
        if (options.isEmpty()) fail("no update offered")
        assertEquals(listOf("Android_NSP3CT_HMX_Suite_V1.8.1.apk", "crawler-CRC90_1.2.0_Upgrade.bin"), options)
    }
}
