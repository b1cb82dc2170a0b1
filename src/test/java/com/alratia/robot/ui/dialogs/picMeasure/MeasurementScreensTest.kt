package com.alratia.robot.ui.dialogs.picMeasure

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateInfo
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.cameralibrary.MyOsdDbHelper
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.robot.ui.fragments.MainFragment
import com.alratia.robot.ui.fragments.QMenuFunctionsFragment
import com.alratia.robot.ui.fragments.QuickMenuFragment
import com.alratia.robot.ui.fragments.TopFragment
import com.alratia.robot.ui.views.WaterLevelView
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.SharePreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Pipe diameter, water level and inclination, opened from the quick menu's measure buttons on the main screen.
 * The camera picture comes from behind the player's licence check (its stand-in refuses): the test writes the
 * picture the player would and reports it done, as the player's capture callback does.
 * Default graphics mode on purpose: the native measurer stand-in loads in one class loader per JVM, so this
 * class keeps OsdDbTest's Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class MeasurementScreensTest {
    private lateinit var activity: HmxNewMainActivity
    private lateinit var main: MainFragment
    private lateinit var measure: MeasurePipeDiameterViewModel

    @Before
    fun mainScreen() {
        // singleClick's last click time is static and the virtual clock starts again with each test
        Class.forName("com.alratia.robot.utils.ExtsKt").getDeclaredField("lastSingleClickTime").apply { isAccessible = true }.setLong(null, 0L)
        HmxConstant.OSD_FREE_TEXT = ""
        activity = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup().get()
        waitFor("main page") { activity.supportFragmentManager.fragments.any { it is MainFragment && it.view != null } }
        main = activity.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        measure = ViewModelProvider(activity)[MeasurePipeDiameterViewModel::class.java]
        // the camera: a 1280 x 720 picture with a horizontal laser line, at the path asked for
        measure.mMainAcCapturePathLiveData.observe(activity) { path ->
            if (path.isNullOrEmpty()) return@observe
            val picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
            Canvas(picture).apply { drawColor(Color.DKGRAY); drawRect(0f, 355f, 1280f, 365f, android.graphics.Paint().apply { color = Color.RED }) }
            File(path).apply { parentFile!!.mkdirs() }.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            MainCaptureDoneLiveData.captureDone(path)
        }
    }

    /** A tap on the quick menu's measure button [type] (Top page), as a user does. */
    private fun tapMeasureButton(type: Int) {
        val top = activity.supportFragmentManager.fragments.first { it is TopFragment } as TopFragment
        waitFor("quick menu") {
            (top.childFragmentManager.primaryNavigationFragment as? QuickMenuFragment)?.childFragmentManager?.fragments
                ?.any { it is QMenuFunctionsFragment && it.view != null } == true
        }
        val menu = top.childFragmentManager.primaryNavigationFragment as QuickMenuFragment
        val functions = menu.childFragmentManager.fragments.first { it is QMenuFunctionsFragment } as QMenuFunctionsFragment
        val list = functions.requireView().findViewById<RecyclerView>(R.id.cameraCtrlRv)
        val position = functions.ctrAdapter.data.indexOfFirst { it.first == type }
        list.scrollToPosition(position)
        waitFor("button $type") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private inline fun <reified T : DialogFragment> dialog(tag: String): T {
        waitFor(tag) { (main.childFragmentManager.findFragmentByTag(tag) as? T)?.view != null }
        return main.childFragmentManager.findFragmentByTag(tag) as T
    }

    private fun waitFor(what: String, seconds: Long = 15, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().run { submit(block).get().also { shutdown() } }

    @Test
    fun pipeDiameterIsMeasuredFromThreePicturesShownOnTheOsdAndStored() {
        waitFor("camera calibration copied from the assets") { File(MeasureConstant.getYamlPath()).length() > 0 }
        // the PTZ head: each right turn the measurement orders brings it to its next stop (120°, then 240°), and its
        // roll reading comes back in the crawler status (the stand-in crawler's link is not detected under the
        // main screen yet, so the reading is put where the T1 parser puts it)
        val status = T100CrawlInfoLiveData.getInstance()
        var toTop = 0
        measure.mMainAcActionLiveData.observe(activity) { action ->
            if (action == MeasurePipeDiameterViewModel.key_Ptz_MoveRight) status.value = status.value!!.apply { ptzInfo.rollAngle += 120f }
            if (action == MeasurePipeDiameterViewModel.key_Ptz_ToTop) toTop++
        }
        tapMeasureButton(8)
        val diameter = dialog<DialogFragment>("HmxNewPipeDiameterMeasureFragment")
        waitFor("measured", 60) { measure.mMeasureEndStrLiveData.value != null }
        val expected = "Diameter measurement:" + String.format(Locale.US, "%.2f", 2.0 * SharePreferenceUtils.getLaserDistance()) + "mm"
        assertEquals(expected, measure.mMeasureEndStrLiveData.value)
        assertEquals(1, toTop) // "to top" before the first picture only; at 120° the head stops
        assertTrue(File(measure.mMeasureEndPicPathLiveData.value!!).length() > 0) // the three pictures side by side
        waitFor("stored") { io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.getAll() }.any { it.pictureName == measure.mMeasureEndPicPathLiveData.value } }
        val stored = io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.getAll() }.last { it.pictureName == measure.mMeasureEndPicPathLiveData.value }
        assertEquals(2f * SharePreferenceUtils.getLaserDistance(), stored.results)
        assertEquals(PipeMeasureTypeEmun.pipeDiameterMeasurementCode, stored.measureTypeCode)
        io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.deleteLogInfo(stored.time) } // the app's database outlives the test

        diameter.requireView().findViewById<View>(R.id.img2btnClickMeasureOk).performClick()
        assertEquals(expected, HmxConstant.OSD_FREE_TEXT)
    }

    @Test
    fun cancellingTheNextDiameterMeasurementKeepsTheKeptResultPicture() {
        waitFor("camera calibration copied from the assets") { File(MeasureConstant.getYamlPath()).length() > 0 }
        // the PTZ head as above; "to top" brings it back to 0°
        val status = T100CrawlInfoLiveData.getInstance()
        measure.mMainAcActionLiveData.observe(activity) { action ->
            if (action == MeasurePipeDiameterViewModel.key_Ptz_ToTop) status.value = status.value!!.apply { ptzInfo.rollAngle = 0f }
            if (action == MeasurePipeDiameterViewModel.key_Ptz_MoveRight) status.value = status.value!!.apply { ptzInfo.rollAngle += 120f }
        }
        tapMeasureButton(8)
        val first = dialog<DialogFragment>("HmxNewPipeDiameterMeasureFragment")
        waitFor("measured", 60) { !measure.mMeasureEndPicPathLiveData.value.isNullOrEmpty() }
        val kept = measure.mMeasureEndPicPathLiveData.value!!
        waitFor("stored") { io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.getAll() }.any { it.pictureName == kept } }
        val stored = io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.getAll() }.last { it.pictureName == kept }
        io { MyOsdDbHelper.getInstance().pipeMeasureInfoDao.deleteLogInfo(stored.time) } // the app's database outlives the test
        first.requireView().findViewById<View>(R.id.img2btnClickMeasureOk).performClick()
        waitFor("first dialog closed") { main.childFragmentManager.findFragmentByTag("HmxNewPipeDiameterMeasureFragment") == null }

        // the next measurement, cancelled at once, before it has a picture of its own
        tapMeasureButton(8)
        val next = dialog<DialogFragment>("HmxNewPipeDiameterMeasureFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // singleClick takes no tap within 500 ms of the OK
        next.requireView().findViewById<View>(R.id.img2btnClickMeasureCancel).performClick()
        waitFor("next dialog closed") { main.childFragmentManager.findFragmentByTag("HmxNewPipeDiameterMeasureFragment") == null }
        status.value = status.value!!.apply { ptzInfo.rollAngle = 0f } // the head back at the top for the next test
        assertTrue(File(kept).length() > 0)
    }

    @Test
    fun waterLevelMarkedOnThePictureIsShownOnTheOsd() {
        tapMeasureButton(9)
        val water = dialog<DialogFragment>("WaterLevelMeasurementFragment")
        val view = water.requireView().findViewById<WaterLevelView>(R.id.waterLevelView)
        // the view takes the picture's 16:9 shape once the picture is in
        waitFor("picture shown") { view.width > 0 && Math.abs(view.width * 9 - view.height * 16) < 32 }
        // water line, then two more points of the pipe wall: a circle around the middle, water at a quarter of its height
        val cx = view.width / 2f; val cy = view.height / 2f; val r = view.height / 4f
        for ((x, y) in listOf(cx - r * 0.866f to cy + r / 2, cx to cy - r, cx + r to cy)) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        assertEquals(25, view.waterLevelPercent)
        water.requireView().findViewById<View>(R.id.img2btnClickMeasureOk).performClick()
        waitFor("result on the OSD") { HmxConstant.OSD_FREE_TEXT.isNotEmpty() }
        assertEquals("Water level 25", HmxConstant.OSD_FREE_TEXT)
        assertTrue(File(measure.mMeasureEndPicPathLiveData.value!!).length() > 0) // the marked picture
    }

    /** Only a recording has a slope to show (MainScreenJobsTest draws one, its samples stored from the crawler). */
    @Test
    fun inclinationIsRefusedWhileNotRecording() {
        VideoPreviewStateLiveData.getInstance().setRecordStateChange(VideoPreviewStateInfo.RecordArgs.RecordEnd)
        tapMeasureButton(10)
        waitFor("refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.start_video_recording), ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_tv).text)
        assertNull(main.childFragmentManager.findFragmentByTag("InclinationMeasurementFragment"))
    }
}
