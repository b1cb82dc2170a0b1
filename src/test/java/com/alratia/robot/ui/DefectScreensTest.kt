package com.alratia.robot.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.databinding.ObservableField
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateInfo
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.robot.ui.dialog.DefectProcessDialogFragment
import com.alratia.robot.ui.fragments.BottomFragment
import com.alratia.robot.ui.fragments.HmxPipelineFragment
import com.alratia.robot.ui.fragments.HmxProjectFragment
import com.alratia.robot.ui.fragments.MainFragment
import com.alratia.robot.ui.fragments.ProjectEditFragment
import com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListFragment
import com.alratia.robot.ui.fragments.defectProcess.DefectPictureFragment
import com.alratia.robot.ui.fragments.defectProcess.DefectPositionFragment
import com.alratia.robot.ui.fragments.defectProcess.DefectSelectFragment
import com.alratia.robot.ui.fragments.defectProcess.InputCommentFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.databasePath
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Defects of the current section, added from the main screen's add-event button; the main screen's recording as the
 * defect dialog and the project pages ask for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class DefectScreensTest {
    private lateinit var main: MainFragment
    private lateinit var screen: org.robolectric.android.controller.ActivityController<HmxNewMainActivity>

    @org.junit.After
    fun close() {
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun mainScreen() {
        MainDevOperatorLivedata.getInstance()
        MainCaptureDoneLiveData.instance
        LibraryFactory.init(RuntimeEnvironment.getApplication().databasePath())
        screen = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup()
        val activity = screen.get()
        waitFor("main page") {
            activity.supportFragmentManager.fragments.any { it is MainFragment && it.view != null }
        }
        main = activity.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** A project of [standard] with one saved section, made current as the project page makes it. */
    private fun currentProject(standard: String): Project {
        val id = ReportLibraryProjectStore.saveProject(
            Project(projectName = ObservableField("Main Street"), standard = standard, language = "en").apply {
                projectFrom = LibraryFactory.getAddProjectForm(standard, "en")
            })!!
        val project = ReportLibraryProjectStore.getProject(id)!!
        val section = Section(pid = project.pid, sectionName = ObservableField("MH1-MH2"), usedStandard = standard,
            unitSelect = project.unitSelect, defectList = mutableListOf())
        check(ReportLibraryProjectStore.saveSection(section, "en"))
        project.currSection = section
        ProjectLiveData.get().value = project
        return project
    }

    /** The wizard page shown now in the defect dialog's NavHost, once it is [T]. */
    private inline fun <reified T : Fragment> page(dialog: DialogFragment): T {
        val host = dialog.childFragmentManager.findFragmentById(R.id.nav_host_defect_fragment) as NavHostFragment
        waitFor(T::class.java.simpleName) { (host.childFragmentManager.primaryNavigationFragment as? T)?.view != null }
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun wizardAddsCodeClockCommentAndPicture() {
        val project = currentProject("Simple Project")
        main.requireView().findViewById<View>(R.id.img2btnAddEvent).performClick()
        waitFor("defect dialog") { main.childFragmentManager.fragments.any { it is DefectProcessDialogFragment && it.view != null } }
        val dialog = main.childFragmentManager.fragments.first { it is DefectProcessDialogFragment } as DialogFragment

        // the code grid: the last entry is the free-text code, whose text becomes the code
        val select = page<DefectSelectFragment>(dialog)
        waitFor("code grid") { select.adapter.data.size == 15 }
        select.adapter.onItemClickListener!!(select.adapter.data[14], 14) // a tap on the grid's last cell
        page<InputCommentFragment>(dialog).apply { model.commentText.value = "Root intrusion" }.click(R.id.tv2btnOK)

        // the clock position typed as four digits; the dial takes it up after a second
        page<DefectPositionFragment>(dialog).apply {
            model.commentText.value = "0309"
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        }.click(R.id.tv2btnOK)
        page<InputCommentFragment>(dialog).apply { model.commentText.value = "near joint" }.click(R.id.tv2btnOK)

        // the picture page asks the main screen for a picture; the camera's capture arrives
        val picture = page<DefectPictureFragment>(dialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val jpg = File(RuntimeEnvironment.getApplication().filesDir, "defect.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        MainCaptureDoneLiveData.captureDone(jpg.path)
        waitFor("picture shown") { picture.model.defectItem.value?.photoPath == jpg.path }
        picture.click(R.id.tv2btnOK)

        waitFor("defect stored") { ReportLibraryProjectStore.getSections(project).single().defectList.isNotEmpty() }
        val defect = ReportLibraryProjectStore.getSections(project).single().defectList.single()
        assertEquals(listOf("Root intrusion", "0309", "near joint", jpg.path),
            listOf(defect.mainCode, defect.position, defect.comment, defect.photoPath))
    }

    /** A defect type edited on its configuration page comes back to the type list, which stores it in the template. */
    @Test
    fun editedDefectTypeIsStoredInTheTemplate() {
        val list = DefectTypeListFragment()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        waitFor("defect types") { list.adapter.data.size == 14 }
        val edited = list.adapter.data[0].copy(description = "Root intrusion")
        list.parentFragmentManager.setFragmentResult("MODIFY", androidx.core.os.bundleOf("codeInfo" to edited))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(HmiSharePreferenceUtils.getDamagedTemplate().contains("Root intrusion"))
    }

    @Test
    fun defectDialogPausesTheRecordingAndResumesItWhenClosed() {
        currentProject("Simple Project")
        HmiSharePreferenceUtils.setSwitchAutoPause(true) // the settings' "pause recording while adding a defect"
        // a recording under way: the record state its begin sets (the player reports it behind its licence check)
        val state = VideoPreviewStateLiveData.getInstance().apply { setRecordStateChange(VideoPreviewStateInfo.RecordArgs.Recording) }
        main.requireView().findViewById<View>(R.id.img2btnAddEvent).performClick()
        waitFor("defect dialog") { main.childFragmentManager.fragments.any { it is DefectProcessDialogFragment && it.view != null } }
        waitFor("recording paused") { state.value?.recordState == VideoPreviewStateInfo.RecordArgs.RecordPause }
        (main.childFragmentManager.fragments.first { it is DefectProcessDialogFragment } as DialogFragment).requireDialog().onBackPressed()
        waitFor("recording resumed") { state.value?.recordState == VideoPreviewStateInfo.RecordArgs.Recording }
        state.setRecordStateChange(VideoPreviewStateInfo.RecordArgs.RecordEnd) // the state outlives the test
    }

    /** A section opened from the project pages asks the main screen to record: its record start is reached (and stops
     * there, as in a run: no preview behind the player's package check, the host is not ready). */
    @Test
    fun sectionOpenedOnTheProjectPagesReachesTheRecordStart() {
        currentProject("Simple Project")
        val activity = screen.get()
        activity.findViewById<ViewPager2>(R.id.mainVp).currentItem = 2 // the user swipes to the project pages
        val bottom = activity.supportFragmentManager.fragments.first { it is BottomFragment } as BottomFragment
        val projectPage = { (bottom.childFragmentManager.primaryNavigationFragment as? HmxProjectFragment)
            ?.childFragmentManager?.fragments?.filterIsInstance<ProjectEditFragment>()?.firstOrNull { it.view != null } }
        waitFor("project page with the project's details") { projectPage()?.model?.projectInfo?.value?.projectFrom != null }
        tapAction(projectPage()!!, R.string.aaaProjectEdit)
        waitFor("pipeline page") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxPipelineFragment)?.view != null }
        val pipeline = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        waitFor("the section, still current") { pipeline.model.projectInfo.value?.currSection?.selected?.get() == true }
        clickables(pipeline.requireView()).let { it[it.size - 3] }.tap() // add, open, save, delete; no video yet: asks to start recording
        val ask = "pipelineRecordingConfirmDialog"
        waitFor(ask) { (pipeline.childFragmentManager.findFragmentByTag(ask) as? DialogFragment)?.view != null }
        pipeline.childFragmentManager.findFragmentByTag(ask)!!.requireView().findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
        val toast = { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString() }
        waitFor("record start reached") { toast() == activity.getString(R.string.hostNotConnect) }
        assertFalse(MainDevOperatorLivedata.getInstance().value!!.recordStartOperator) // taken once
    }
}
