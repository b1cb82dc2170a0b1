package com.alratia.robot.ui.fragments

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.ImageReader
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.model.MessageAlarmCountLiveData
import com.alratia.robot.model.OutInterface
import com.alratia.robot.model.SecondScreenStreamLiveData
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.robot.ui.adapters.SpecialistAdapter
import com.alratia.robot.ui.dialog.HmxMainHelpDialog
import com.alratia.robot.ui.dialog.ScreenLockDialog
import com.alratia.robot.ui.fragments.playFragment.GarnelioOsdPlayerFragment
import com.alratia.robot.ui.fragments.setting.MediaSettingFragment
import com.alratia.robot.ui.fragments.setting.ServiceSettingFragment
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.InspectionStorage
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.SlopeCsv
import com.torbenex.rtsp.AviRawRecorder
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.VideoCodec
import com.torbenex.testutil.NativeBridgeRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import standin.devices.StandinCrawler
import standin.devices.StandinDevice
import standin.devices.UdpStandin
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Jobs a user reaches from the main screen (HmxNewMainActivity) with the stand-in T1 crawler on loopback:
 * alarms and device status with limits, help overlays, screen lock, live preview and record (in the format chosen on
 * the media page) behind the player's package check, a recording's slope and its stop, a cut-off recording rebuilt,
 * the crawler motor current read back, factory reset, the camera-choose popup's play mode and camera, the
 * second-screen stream's readiness.
 * NativeBridgeRunner lets the player reach the stand-in native library, whose package check always refuses.
 */
@RunWith(NativeBridgeRunner::class)
@Config(application = HmxApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenJobsTest {
    private val crawler = StandinCrawler(StandinCrawler.Protocol.T1)
    /** Crawler roll and pitch the stand-in reports, in tenths of a degree (written into its chassis sub-frame 0x02). */
    @Volatile private var roll = 0
    @Volatile private var pitch = 0
    /** Crawler motor current limit the stand-in reports, in mA (chassis sub-frame 0x02): 5200 from the first frame on, so the read on connecting finds no earlier value. */
    @Volatile private var motorCurrent = 5200
    private var standin: UdpStandin? = null
    private var camera: HttpServer? = null
    private lateinit var screen: ActivityController<HmxNewMainActivity>
    private lateinit var activity: HmxNewMainActivity
    @get:Rule val folder = TemporaryFolder()

    @Before
    fun start() {
        // The emptied preference keys of SharePreferenceUtils are all one key, where BaseApplication stores a Boolean
        // (setCloudOnlineModel) that the front player's Int reads can't take: each test starts with it unset (see report).
        BaseApplication.getSharedPreferences().edit().remove(SharePreferenceUtils::class.java.name).commit()
        listOf(T100CrawlInfoLiveData.getInstance(), MessageAlarmCountLiveData.getInstance()).forEach(::unstick)
        // singleClick's last click time is static and the virtual clock starts again with each test
        Class.forName("com.alratia.robot.utils.ExtsKt").getDeclaredField("lastSingleClickTime").apply { isAccessible = true }.setLong(null, 0L)
        standin = UdpStandin(20108, object : StandinDevice by crawler {
            override fun answer(command: ByteArray, senderIp: String) = crawler.answer(command, senderIp).onEach { withPose(it) }
        }).start()
        connectCrawler()
        screen = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup()
        activity = screen.get()
    }

    @After
    fun stop() {
        if (::screen.isInitialized) screen.pause().stop().destroy()
        standin?.stop()
        camera?.stop(0)
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
    }

    /** The main page's image-and-text control (record stop) as a layout sets its image's size, margin and padding. */
    @Test
    fun compositeImageTextTakesItsImageAttributes() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.imgWidth, "30px").addAttribute(R.attr.imgHeight, "24px")
            .addAttribute(R.attr.imgMarginLeft, "5px").addAttribute(R.attr.imgPadTop, "3px").build()
        val image = com.alratia.robot.ui.views.CompositeImageText2(activity, attrs).findViewById<View>(R.id.compositeImageText_img)
        val params = image.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(30, 24, 5, 3), listOf(params.width, params.height, params.leftMargin, image.paddingTop))
    }

    @Test
    fun rollAlarmShowsInMessagesAndDeviceStatusAgainstItsLimit() {
        roll = 400 // 40.0°, over the default overturn limit of 15°
        val warning = activity.findViewById<View>(R.id.img2btnWarning)
        waitFor("warning on the main page") { warning.visibility == View.VISIBLE }

        val menu = openQuickMenu()
        tap(menu.requireView().findViewById(R.id.rbQmenuMessage))
        val messages = page<QMenuMessageFragment>(menu.childFragmentManager).requireView().findViewById<RecyclerView>(R.id.recyMessage)
        waitFor("roll alarm listed") { texts(messages).contains(activity.getString(R.string.aaaCrawlerRollAngle)) }
        assertTrue(texts(messages).contains("40.0°"))

        tap(menu.requireView().findViewById(R.id.rbQmenuDevStatus))
        val status = page<QMenuDevStatusFragment>(menu.childFragmentManager).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val rollRow = { (status.adapter as SpecialistAdapter).list?.indexOfFirst { it.dataStyle == activity.getString(R.string.aaaCrawlerRollAngle) } ?: -1 }
        waitFor("roll row") { rollRow() >= 0 && status.findViewHolderForAdapterPosition(rollRow()) != null }
        val info = (status.adapter as SpecialistAdapter).list[rollRow()]
        assertEquals(-15f, info.minValue)
        assertEquals(15f, info.maxValue)
        val value = status.findViewHolderForAdapterPosition(rollRow())!!.itemView.findViewById<TextView>(R.id.tv_currentValue_Specialist)
        assertEquals("40.0°", value.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorAlarm), value.currentTextColor)

        roll = 100 // 10.0°: back inside the limit, the alarm clears
        waitFor("alarm cleared") { warning.visibility == View.GONE }
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi") // the start command's size: the page and its labels fit the window
    fun helpOverlaysAndScreenLock() {
        val main = activity.supportFragmentManager.fragments.first { it is MainFragment }
        // the main page's controls show, each with a size and a place of its own
        idle(600)
        val controls = views(main.requireView()).filter { it !is ViewGroup && it.isShown && it.isClickable }
        assertTrue(controls.size > 10 && controls.all { it.width > 0 && it.height > 0 })
        assertEquals(controls.size, controls.map { IntArray(2).apply { it.getLocationInWindow(this) }.toList() }.distinct().size)
        tap(activity.findViewById(R.id.img2btnHelp))
        val help = dialog("HmxMainHelpDialog", main.childFragmentManager) as HmxMainHelpDialog
        tap(help.dialog!!.findViewById(R.id.img2btnCancelDialog))
        waitFor("main help closed") { main.childFragmentManager.findFragmentByTag("HmxMainHelpDialog") == null }

        val menu = openQuickMenu()
        val functions = page<QMenuFunctionsFragment>(menu.childFragmentManager)
        tap(menu.requireView().findViewById(R.id.tv2btnHelp))
        waitFor("quick menu help labels") { texts(functions.requireView()).contains(activity.getString(R.string.quick_menu_help_macro_rotate)) }
        // each top button's label shows below it, as wide as 65% of the button and at least a line of its text across, inside
        // the window (the layout leaves room down to macros_tv)
        val topLabels = listOf(R.id.img2btnLaserSwitch to R.string.laserControl, R.id.img2btnWhiteBalance to R.string.autoWhiteBalance,
            R.id.img2btnCableDrumClutch to R.string.crawlerBrake, R.id.img2btnOverTurnAlarm to R.string.rollSafety,
            R.id.img2btnRetractAutoStop to R.string.retractAutoStop, R.id.img2btnScreenHeadChange to R.string.invertedControlMode,
            R.id.img2btnScreenLock to R.string.touchLock, R.id.img2btnControlAuthor to R.string.deviceControlSwitch,
            R.id.img2btnCrawlerConnect to R.string.crawlerConnectSwitch)
        waitFor("top buttons' labels") {
            topLabels.all { (button, word) ->
                val width = functions.requireView().findViewById<View>(button).width
                val label = views(functions.requireView()).filterIsInstance<TextView>().singleOrNull { it.text.toString() == activity.getString(word) && it.isShown }
                val at = IntArray(2).apply { (label?.parent as? View)?.getLocationInWindow(this) }
                val bounds = Rect().apply { label?.getHitRect(this); offset(at[0], at[1]) }
                width > 0 && label != null && label.height == (width * 0.65f).toInt() && label.height >= label.lineHeight &&
                    Rect(0, 0, activity.window.decorView.width, activity.window.decorView.height).contains(bounds)
            }
        }
        // the code sizes the nine top buttons alike
        assertEquals(1, topLabels.map { functions.requireView().findViewById<View>(it.first).width }.distinct().size)
        assertEquals(View.VISIBLE, menu.requireView().findViewById<View>(R.id.btnExitHelp).visibility)
        tap(menu.requireView().findViewById(R.id.btnExitHelp))
        waitFor("help labels hidden") { !texts(functions.requireView()).contains(activity.getString(R.string.quick_menu_help_macro_rotate)) }

        AllCrawlerControlHelper.getInstance().setCrawlSpeed(10, 20)
        AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Up)
        waitFor("crawler driving") { crawler.moveY > 128 }
        tap(functions.requireView().findViewById(R.id.img2btnScreenLock))
        val lock = dialog("ScreenLockDialog", functions.childFragmentManager) as ScreenLockDialog
        waitFor("crawler stopped") { crawler.moveX == 128 && crawler.moveY == 128 }
        val time = lock.dialog!!.findViewById<TextView>(R.id.tvTime)
        waitFor("lock counts down") { time.text.toString() == "18" }
    }

    @Test
    @Config(shadows = [SurfaceViewWithSurface::class])
    fun livePreviewAndAviRecordingStopAtThePlayersPackageCheck() {
        // Robolectric leaves EGL14's "no display/context/surface" handles null: placeholder handles, as RtspPackageGuardTest does.
        for ((field, type) in listOf("EGL_NO_DISPLAY" to EGLDisplay::class.java, "EGL_NO_CONTEXT" to EGLContext::class.java,
            "EGL_NO_SURFACE" to EGLSurface::class.java)) {
            EGL14::class.java.getField(field).set(null, type.getDeclaredConstructor(Long::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(0L))
        }
        startCamera()
        val container = activity.findViewById<ViewGroup>(R.id.fl_frontCameraFragementContainer)
        waitFor("front player shown") { surfaces(container).isNotEmpty() }
        surfaces(container).forEach { v -> (v.holder as ShadowSurfaceView.FakeSurfaceHolder).let { h -> h.callbacks.toList().forEach { it.surfaceCreated(h) } } }
        waitFor("live preview refused at the package check") {
            ShadowLog.getLogsForTag("GarnelioOsdPlayer").any { (it.throwable as? SecurityException)?.message?.startsWith("RTSP player package is not authorized") == true }
        }

        // AVI chosen on the media page, then back on the main page
        val media = openSettingsPage<MediaSettingFragment>(R.id.rbtnMedia)
        tap(media.requireView().findViewById(R.id.tvSpVideo))
        media.requireView().findViewById<Spinner>(R.id.tvSpVideo).setSelection(1) // AVI picked in the opened list
        activity.findViewById<ViewPager2>(R.id.mainVp).currentItem = 1
        tap(activity.findViewById(R.id.img2btnRecord))
        waitFor("record refused") { latestToast() == activity.getString(R.string.hostNotConnect) }
        // the fourth press goes on without the preview: the next recording's path reaches the player and is refused
        repeat(3) { tap(activity.findViewById(R.id.img2btnRecord)) }
        waitFor("the .avi recording refused") {
            ShadowLog.getLogsForTag("VideoPreviewLifecycle").any { it.msg.startsWith("record start rejected") && it.msg.endsWith(".avi") }
        }
    }

    @Test
    fun motorCurrentDialogShowsTheCrawlersValue() {
        waitFor("5200 mA read on connecting") { HmiSharePreferenceUtils.getCrawlerMaxMotor() == 5200 }
        motorCurrent = 6100 // the crawler's value changes
        val service = openSettingsPage<ServiceSettingFragment>(R.id.rbtnService)
        tap(service.requireView().findViewById(R.id.btnCurrentMotor))
        val motor = dialog("crawlerMotorDialog", service.parentFragmentManager)
        val value = (motor.view ?: motor.dialog!!.window!!.decorView).findViewById<TextView>(R.id.tvMaxMotor)
        waitFor("the crawler's value shown") { value.text.toString() == "6100 mA" }
    }

    @Test
    fun handControllerTwistTurnsTheCrawlerWithoutDrivingIt() {
        // the right TrukHmi hand controller (product 99) is plugged in; its stick is twisted half way right (axis Z)
        shadowOf(activity.getSystemService(InputManager::class.java)).addInputDevice(
            InputDeviceBuilder.newBuilder().setId(7).setName("TrukHmi right").setProductId(99).setSources(InputDevice.SOURCE_JOYSTICK).build())
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_Z, 0.5f) }
        val props = MotionEvent.PointerProperties().apply { id = 0 }
        val t = SystemClock.uptimeMillis()
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, arrayOf(props), arrayOf(coords),
            0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0))
        waitFor("crawler moving") { crawler.moveX != 128 || crawler.moveY != 128 }
        assertEquals(128, crawler.moveY) // neither forward nor backward
        assertTrue(crawler.moveX > 128) // turning right
    }

    @Test
    @Config(shadows = [NoRestart::class], instrumentedPackages = ["com.alratia.robot.utils.HmxAbroadSharepreferenceUtil"])
    fun factoryResetDeletesWorkFoldersAndResetsSettings() {
        val root = folder.newFolder("storage")
        ShadowEnvironment.setExternalStorageDirectory(root.toPath())
        val work = listOf(File(root, "Documents/NSP3CT/p.db"), File(root, "Project/a.txt"), File(root, "Log/l.txt"), File(root, "obj/app/n.txt"))
        val kept = File(root, "Music/m.mp3")
        (work + kept).forEach { it.parentFile.mkdirs(); it.writeText("x") }
        OutInterface.NEUTRAL_SAVE_PATH = File(root, "obj/app/").path + "/" // the app's own folder on the device
        OutInterface.NEUTRAL_CACHE_PATH = OutInterface.NEUTRAL_SAVE_PATH
        HmiSharePreferenceUtils.setCrawlerMaxMotor(6000)

        val service = openSettingsPage<ServiceSettingFragment>(R.id.rbtnService)
        tap(service.requireView().findViewById(R.id.btnFactoryReset))
        val reset = dialog("RemindChooseDialog", service.childFragmentManager).requireView()
        reset.findViewById<CheckBox>(R.id.cBoxResetSettings).isChecked = true
        reset.findViewById<CheckBox>(R.id.cBoxDeleteAllData).isChecked = true
        tap(reset.findViewById(R.id.tv2Btn_sureRemind))
        tap(dialog("RemindYesOrNoDialog", activity.supportFragmentManager).requireView().findViewById(R.id.tv2Btn_sureRemind))

        waitFor("restart requested") { NoRestart.requests.isNotEmpty() }
        assertEquals(listOf(true), NoRestart.requests) // restart clearing the app's data
        assertTrue(work.none { it.exists() } && !File(root, "obj").exists())
        assertTrue(kept.exists())
        assertEquals(10, HmiSharePreferenceUtils.getCrawlerMaxMotor())
    }

    @Test
    @Config(shadows = [SurfaceViewWithSurface::class])
    fun recordingStoresTheCrawlersSlopeAndTheStopDialogEndsIt() {
        pitch = 35 // the crawler stands 3.5° nose up
        waitFor("crawler pitch") { T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.posePitch == 3.5f }
        val video = beginRecording()

        // the inclination page (quick menu, measure button 10) draws the recording's slope as it is stored
        val menu = openQuickMenu()
        val functions = page<QMenuFunctionsFragment>(menu.childFragmentManager)
        val buttons = functions.requireView().findViewById<RecyclerView>(R.id.cameraCtrlRv)
        val position = functions.ctrAdapter.data.indexOfFirst { it.first == 10 }
        buttons.scrollToPosition(position)
        waitFor("inclination button") { buttons.findViewHolderForAdapterPosition(position) != null }
        tap(buttons.findViewHolderForAdapterPosition(position)!!.itemView)
        val chart = dialog("InclinationMeasurementFragment", main().childFragmentManager).requireView().findViewById<PipelineGradientView>(R.id.gradientView)
        waitFor("slope drawn") { chart.points.isNotEmpty() }

        // "End record, stop and save": the player takes the stop, the slope samples go to their CSV beside the video
        activity.findViewById<ViewPager2>(R.id.mainVp).currentItem = 1
        tap(activity.findViewById(R.id.img2btnRecordStop))
        tap(dialog("RemindChooseDialog", main().childFragmentManager).requireView().findViewById(R.id.tv2Btn_sureRemind))
        waitFor("player asked to stop") { ShadowLog.getLogsForTag("recordByMp4").any { it.msg.endsWith("null") } }
        val csv = SlopeCsv.fileFor(video)
        waitFor("slope CSV") { csv.isFile }
        val samples = csv.readLines().drop(1).map { it.split(',') }
        assertTrue(samples.isNotEmpty() && samples.all { it[7] == "3.5" }) // crawlPitchAngle
    }

    @Test
    fun recordingCutOffByACrashIsRebuiltWhenTheMainScreenStarts() {
        screen.pause().stop().destroy() // the app goes down in the middle of an AVI recording...
        val avi = File(InspectionStorage.mediaDirectory(null, true), "cut.avi")
        AviRawRecorder(avi, VideoCodec.H264, 640, 360, 25).apply {
            start()
            repeat(3) { write(EncodedVideoFrame(byteArrayOf(0, 0, 0, 1, 0x65, 1, 2, 3), it * 40_000L, true, VideoCodec.H264)) }
        }
        val part = File(avi.path + ".part")
        assertTrue(part.isFile && !avi.exists())
        screen = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup() // ...and starts again
        waitFor("recording rebuilt") { avi.isFile && !part.exists() }
        assertTrue(avi.readBytes().let { String(it, 0, 4) == "RIFF" && String(it).contains("idx1") })
    }

    @Test
    fun cameraChoosePopupKeepsPlayModeAndCamera() {
        val button = activity.findViewById<View>(R.id.img2btnCameraChoose)
        tap(button)
        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        val (front, rear) = listOf(R.id.img2btnCamFront, R.id.img2btnCamRear).map { popup.contentView.findViewById<View>(it) }
        tap(popup.contentView.findViewById(R.id.img2btnCamInCamModel))
        tap(rear)
        tap(button) // the second tap closes it
        assertFalse(popup.isShowing)
        Thread.sleep(350) // it opens again only over 300 ms after closing, by the wall clock the app reads
        tap(button)
        assertTrue(popup.isShowing)
        assertTrue(front.isShown && rear.isShown && shows(rear, R.drawable.btn_cam_back_choose) && shows(front, R.drawable.btn_cam_front_unchoose))
        tap(popup.contentView.findViewById(R.id.img2btnFullScreenModel))
        assertEquals(listOf(View.GONE, View.GONE), listOf(front.visibility, rear.visibility))
    }

    @Test
    fun huanyuCameraWhoseCapabilityQueryFailsIsStillRecognised() {
        // a Huanyu camera on loopback: it answers the system info, but its encoder capability query breaks off
        camera = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
            createContext("/cgi-bin/magicBox.cgi") { ex ->
                val body = "deviceType=IPC\nsoftPlatform=Huanyu".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            createContext("/cgi-bin/encode.cgi") { ex -> ex.close() }
            start()
        }
        waitFor("camera recognised as Huanyu") { BaseApplication.context().isbIsCameraHk() == 10 }
    }

    /** A held lift button whose touch is cancelled (the popup closes, a parent takes the touch) stops the lift. */
    @Test
    fun liftStopsWhenTheHeldButtonsTouchIsCancelled() {
        tap(activity.findViewById(R.id.img2btnLift))
        val up = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.img2btnLiftUp)
        val t = SystemClock.uptimeMillis()
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        waitFor("lift going up") { crawler.liftAction == ControlArgs.liftCrane_Up }
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        waitFor("lift stopped") { crawler.liftAction == ControlArgs.liftCrane_Stop }
    }

    /** A second-screen request made before the main thread delivers the push's readiness keeps the stream ready. */
    @Test
    fun secondScreenRequestRightAfterTheStreamIsReadyKeepsItReady() {
        SecondScreenStreamLiveData.markStreamReady()
        SecondScreenStreamLiveData.requestOsdStream(true)
        idle(0)
        assertTrue(SecondScreenStreamLiveData.getInstance().value!!.streamReady)
        SecondScreenStreamLiveData.requestOsdStream(false) // the players of the later tests start unasked
    }

    /** The art [v] shows is the drawable [art] (the code's images are plain squares of colours of their own). */
    private fun shows(v: View, art: Int) = (v.background as BitmapDrawable).bitmap.sameAs((ContextCompat.getDrawable(activity, art) as BitmapDrawable).bitmap)

    private fun main() = activity.supportFragmentManager.fragments.first { it is MainFragment }

    /** Stand-in PTZ camera, with the Garnelio engine as chosen on the Service settings page (its restart is left out). */
    private fun startCamera() {
        SharePreferenceUtils.setRtspPlayerEngine(SharePreferenceUtils.PLAYER_ENGINE_GARNELIO)
        // its HTTP device-info page on loopback, which the camera check reads
        camera = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0).apply {
            createContext("/") { ex ->
                val body = "<DeviceInfo><Model><string>STANDIN</string></Model></DeviceInfo>".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    /**
     * A recording started with the record button. Preview and recording stop at the player's package check; behind it
     * the player reports to its listener what it reports there: the picture's size once the preview plays, then the
     * recording begun at the path the start asked for. Returns that path.
     */
    private fun beginRecording(): String {
        // the storage it records to, 2 GB free: the recording's storage watch reads it (StatFs) and stops below 100 MB
        ShadowStatFs.registerStats(FileUtil.getMediaStorageRoot(), 1_000_000, 500_000, 500_000)
        startCamera()
        waitFor("front player") { main().childFragmentManager.fragments.any { it is GarnelioOsdPlayerFragment } }
        val player = main().childFragmentManager.fragments.first { it is GarnelioOsdPlayerFragment }
        val listener = GarnelioOsdPlayerFragment::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(player) as GarnelioOsdPlayerFragment.Listener
        listener.getVideoResolution(1280, 720)
        tap(activity.findViewById(R.id.img2btnRecord))
        val start = { ShadowLog.getLogsForTag("VideoPreviewLifecycle").lastOrNull { it.msg.startsWith("record distance: player start request") } }
        waitFor("recording asked of the player") { start() != null }
        val path = start()!!.msg.substringAfter("path=")
        listener.startRecord(path)
        waitFor("recording") { VideoPreviewStateLiveData.getInstance().value?.recordState == 0 }
        return path
    }

    /** The host can't restart an Android app (the code runs su, pm clear and am start): the request is recorded instead. */
    @Implements(className = "com.alratia.robot.utils.HmxAbroadSharepreferenceUtil\$Companion", isInAndroidSdk = false)
    class NoRestart {
        companion object { val requests = CopyOnWriteArrayList<Boolean>() }

        @Implementation
        fun restartAfterFactoryReset(clearAppData: Boolean) { requests.add(clearAppData) }
    }

    /** The compositor's part, which Robolectric leaves out: the SurfaceView's holder hands out a valid Surface. */
    @Implements(SurfaceView::class)
    class SurfaceViewWithSurface : ShadowSurfaceView() {
        private val fakeHolder = object : ShadowSurfaceView.FakeSurfaceHolder() {
            private val validSurface by lazy { ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2).surface }
            override fun getSurface(): Surface = validSurface
        }

        @Implementation
        public override fun getHolder(): SurfaceHolder = fakeHolder
    }

    private fun surfaces(v: View): List<SurfaceView> = when (v) {
        is SurfaceView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { surfaces(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openQuickMenu(): QuickMenuFragment {
        activity.findViewById<ViewPager2>(R.id.mainVp).currentItem = 0 // the user swipes to the top page
        waitFor("quick menu") {
            val top = activity.supportFragmentManager.fragments.firstOrNull { it is TopFragment }
            (top?.childFragmentManager?.primaryNavigationFragment as? QuickMenuFragment)?.view != null
        }
        return activity.supportFragmentManager.fragments.first { it is TopFragment }.childFragmentManager.primaryNavigationFragment as QuickMenuFragment
    }

    /** The settings page behind [radio], reached from the quick menu's settings button. */
    private inline fun <reified T : Fragment> openSettingsPage(radio: Int): T {
        val menu = openQuickMenu()
        tap(menu.requireView().findViewById(R.id.tv2btnSetting))
        val top = activity.supportFragmentManager.fragments.first { it is TopFragment }
        waitFor("settings") { (top.childFragmentManager.primaryNavigationFragment as? SettingMenuFragment)?.view != null }
        val settings = top.childFragmentManager.primaryNavigationFragment as SettingMenuFragment
        tap(settings.requireView().findViewById(radio))
        return page<T>(settings.childFragmentManager)
    }

    /**
     * Writes [pitch], [roll] and [motorCurrent] into the T1 status frame's chassis sub-frame [FF, 02, len, payload]:
     * pitch at payload 1..2, roll at 3..4, the motor current limit at 27..28, high byte first.
     */
    private fun withPose(frame: ByteArray) {
        var i = 6
        while (i + 2 < frame.size) {
            if (frame[i] == 0xFF.toByte() && frame[i + 1] == 0x02.toByte()) {
                frame[i + 4] = (pitch shr 8).toByte()
                frame[i + 5] = pitch.toByte()
                frame[i + 6] = (roll shr 8).toByte()
                frame[i + 7] = roll.toByte()
                frame[i + 30] = (motorCurrent shr 8).toByte()
                frame[i + 31] = motorCurrent.toByte()
                return
            }
            i += 3 + (frame[i + 2].toInt() and 0xFF)
        }
    }

    private fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private inline fun <reified T : Fragment> page(fm: FragmentManager): T {
        waitFor(T::class.java.simpleName) { fm.fragments.any { it is T && it.view != null } }
        return fm.fragments.first { it is T } as T
    }

    private fun dialog(tag: String, fm: FragmentManager): DialogFragment {
        waitFor(tag) { (fm.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return fm.findFragmentByTag(tag) as DialogFragment
    }

    /** A user's taps are more than the app's 500 ms single-click interval apart. */
    private fun tap(v: View) {
        idle(600)
        v.performClick()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Robolectric drops the main looper's queue after each test, and with it a value a LiveData singleton had posted:
     * that LiveData then never posts again (its pending value stays set). Delivering the pending value mends it.
     */
    private fun unstick(live: LiveData<*>) {
        val field = { name: String -> LiveData::class.java.getDeclaredField(name).apply { isAccessible = true } }
        if (field("mPendingData").get(live) !== field("NOT_SET").get(null)) (field("mPostValueRunnable").get(live) as Runnable).run()
    }

    /** Detection of the stand-in T1 crawler; reconnects while another test run on this machine holds the app's local UDP ports. */
    private fun connectCrawler() {
        val end = System.currentTimeMillis() + 60_000
        do {
            check(System.currentTimeMillis() < end) { "T1 crawler not detected" }
            AllCrawlerControlHelper.getInstance().restartNetworkConnections() // clears the protocol, detection starts again
        } while (runCatching { waitFor("T1 crawler detected") { T100CrawlInfoLiveData.getInstance().value?.protocolType == 1 } }.isFailure)
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(20)
            Thread.sleep(10)
        }
    }
}
