package com.alratia.robot

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Process
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.alratia.robot.base.HmxApplication
import org.robolectric.shadows.ShadowEnvironment
import standin.devices.StandinCrawler
import standin.devices.UdpStandin
import java.io.File
import java.time.Duration

/**
 * The start command (not a test: surefire runs it only when named, see README):
 * starts the stand-in T1 crawler on 127.0.0.1:20108 (the fixed device addresses point at this machine),
 * starts the program from its launcher under Robolectric with the permissions granted as a user grants them,
 * follows each activity it starts, and writes a PNG of each screen reached to <build dir>/screens/
 * (or -Dscreens.dir). It renders at the size of the screen the app is made for: 1920×1080 landscape at
 * mdpi (the dialogs take shares of a 1920×1080 screen, the Compose pages are laid out for 1920dp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HmxApplication::class, qualifiers = "w1920dp-h1080dp-land-mdpi")
class StartApp {
    private val crawler = UdpStandin(20108, StandinCrawler(StandinCrawler.Protocol.T1)).start()

    @After
    fun stop() = crawler.stop()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // <build dir>/test-classes/com/alratia/robot/StartApp.class -> <build dir>
        val buildDir = File(StartApp::class.java.getResource("StartApp.class")!!.toURI()).parentFile.resolve("../../../../").canonicalFile
        val out = File(System.getProperty("screens.dir", File(buildDir, "screens").path)).apply { mkdirs() }
        val pm = context.packageManager
        grantAsAUser()
        ShadowEnvironment.addExternalDir("sdcard")
        var intent: Intent? = pm.getLaunchIntentForPackage(context.packageName)
        var n = 0
        while (intent != null && n < 6) {
            val name = pm.getActivityInfo(intent.component!!, 0).let { it.targetActivity ?: it.name }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // the program's own threads (database, protocol detection) post back to the main thread
            val end = System.currentTimeMillis() + 15_000
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(100)
            } while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "${++n}-${cls.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen $n: $name")
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}

/** The permissions, special access (write settings, all files) and package installs the app asks for, granted as a user grants them. */
internal fun grantAsAUser() {
    val app = RuntimeEnvironment.getApplication()
    val pm = app.packageManager
    shadowOf(app).grantPermissions(*pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    shadowOf(pm).setCanRequestPackageInstalls(true)
    val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
    for (op in listOf(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE)) {
        appOps.setMode(op, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }
}
