package com.alratia.robot.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.alratia.R
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.dialog.StandardSelectDialogFragment
import com.alratia.robot.ui.fragments.BottomFragment
import com.alratia.robot.ui.fragments.HmxPipelineFragment
import com.alratia.robot.ui.fragments.HmxProjectFragment
import com.alratia.robot.ui.fragments.ProjectEditFragment
import com.alratia.robot.ui.fragments.fmLifecycle.LifecyclePipelineUi
import com.alratia.robot.ui.fragments.fmLifecycle.LifecycleProjectUi
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.databasePath
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The project page, its sections and its reports, reached through BottomFragment's NavHost as the main screen hosts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProjectScreensTest {
    private lateinit var bottom: BottomFragment

    @Before
    fun host() {
        System.setProperty("device.host", "127.0.0.1")
        ProjectLiveData.get().value = null
        LibraryFactory.init(RuntimeEnvironment.getApplication().databasePath()) // the fresh sandbox workspace
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        bottom = BottomFragment.newInstance(R.navigation.bottom_navigation)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, bottom).commitNow()
        waitFor("project page") { editFragment() != null }
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun editFragment(): ProjectEditFragment? =
        (bottom.childFragmentManager.primaryNavigationFragment as? HmxProjectFragment)
            ?.childFragmentManager?.fragments?.filterIsInstance<ProjectEditFragment>()?.firstOrNull { it.view != null }

    private inline fun <reified T> Fragment.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private fun clickSure(fm: FragmentManager, tag: String) {
        waitFor(tag) { (fm.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        fm.findFragmentByTag(tag)!!.requireView().findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
    }

    /** Compose click on the last clickable node of [view] (the confirm box of the standard picker). */
    private fun clickLastClickable(view: ComposeView) {
        val owner = (view.getChildAt(0) as ViewRootForTest).semanticsOwner
        owner.getAllSemanticsNodes(true).last { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Add through the standard picker, name it in the details form, save: the project is in the library. */
    private fun addProject(name: String): ProjectEditFragment {
        val page = editFragment()!!
        val ui = page.field<LifecycleProjectUi>("lifecycleProjectUi")
        waitFor("project list") { page.model.projectList.value != null }
        ui.onAddClick()
        waitFor("standard select") {
            (bottom.childFragmentManager.fragments.firstOrNull { it is StandardSelectDialogFragment }?.view
                ?.findViewById<ComposeView>(R.id.composeView)?.childCount ?: 0) > 0
        }
        val picker = bottom.childFragmentManager.fragments.first { it is StandardSelectDialogFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        clickLastClickable(picker.requireView().findViewById(R.id.composeView))
        waitFor("new project") { page.model.projectInfo.value?.pid == 0L && page.model.projectInfo.value?.projectFrom != null }
        val details = page.field<Lazy<SimpleProjectViewModel>>("detailsModel\$delegate").value
        details.setProjectName(name)
        page.model.saveCurrentProject()
        waitFor("project saved") { (page.model.projectInfo.value?.pid ?: 0L) > 0L }
        assertTrue(LibraryFactory.getProjectList(name)!!.any { it.projectName == name })
        assertTrue(page.model.projectList.value!!.any { it.projectName.get() == name })
        return page
    }

    @Test
    fun projectAddEditDelete() {
        val page = addProject("Line 1")
        val project = page.model.projectInfo.value!!
        assertTrue(project.standard, project.standard.isNotEmpty())
        page.field<Lazy<SimpleProjectViewModel>>("detailsModel\$delegate").value.setProjectName("Line 2")
        page.model.saveCurrentProject()
        waitFor("rename") { LibraryFactory.getProjectById(project.pid.toString(), "en")?.projectName == "Line 2" }

        project.checked.set(true)
        page.field<LifecycleProjectUi>("lifecycleProjectUi").onDeleteClick()
        clickSure(page.parentFragmentManager, "projectDeleteDialog")
        waitFor("project deleted") { LibraryFactory.getProjectList("Line")!!.isEmpty() }
    }

    @Test
    fun sectionAddOpenDelete() {
        val page = addProject("Sections")
        val project = page.model.projectInfo.value!!
        page.field<LifecycleProjectUi>("lifecycleProjectUi").onOpenClick()
        waitFor("pipeline page") { bottom.childFragmentManager.primaryNavigationFragment is HmxPipelineFragment }
        val pipeline = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        waitFor("pipeline view") { pipeline.view != null }
        val ui = pipeline.field<LifecyclePipelineUi>("lifecyclePipelineUi")

        ui.onAddClick()
        val section = project.currSection!!
        section.sectionName.set("MH1-MH2")
        ui.onOpenClick() // no video yet: asks to start recording
        clickSure(pipeline.childFragmentManager, pipeline.childFragmentManager.fragments.last().tag!!)
        waitFor("back on the project page, recording asked") {
            bottom.navController.currentDestination?.id == R.id.hmxProjectFragment &&
                MainDevOperatorLivedata.getInstance().value?.recordStartOperator == true
        }
        val titles = LibraryFactory.getTitleInfoList(project.standard, project.pid.toString(), project.language)
        assertEquals(listOf("MH1-MH2"), titles.map { it.pipeLengthRef })

        page.field<LifecycleProjectUi>("lifecycleProjectUi").onOpenClick()
        waitFor("pipeline page again") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxPipelineFragment)?.view != null }
        val again = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        waitFor("sections loaded") { !again.model.sectionList.value.isNullOrEmpty() }
        again.model.sectionList.value!!.single().checked.set(true)
        again.field<LifecyclePipelineUi>("lifecyclePipelineUi").onDeleteClick()
        clickSure(again.childFragmentManager, "pipelineDeleteDialog")
        waitFor("section deleted") {
            LibraryFactory.getTitleInfoList(project.standard, project.pid.toString(), project.language).isEmpty()
        }
    }

    @Test
    fun reportAndXmlFromProjectPage() {
        val page = addProject("Reports")
        val ui = page.field<LifecycleProjectUi>("lifecycleProjectUi")
        val reportDir = File(FileUtil.getFileSavePath())
        val before = reportDir.walk().filter { it.isFile }.toSet()
        ui.onReportClick()
        val fm = page.parentFragmentManager
        waitFor("pdf options") { fm.findFragmentByTag("PdfExportOptions")?.view != null }
        fm.findFragmentByTag("PdfExportOptions")!!.requireView().findViewById<View>(R.id.btnCreate).performClick()
        waitFor("report written") { reportDir.walk().any { it.isFile && it !in before && it.length() > 0 } }
        val report = reportDir.walk().first { it.isFile && it !in before }
        println("report: $report")
        assertTrue(report.name, report.name.endsWith(".pdf") || report.name.endsWith(".docx"))

        ui.onExportClick()
        waitFor("export select") { fm.fragments.any { it.javaClass.simpleName == "ExportSelectDialog" && it.view != null } }
        val export = fm.fragments.first { it.javaClass.simpleName == "ExportSelectDialog" }.requireView()
        export.findViewById<android.widget.CheckBox>(R.id.cBoxPackage).isChecked = false
        export.findViewById<android.widget.CheckBox>(R.id.cBoxReport).isChecked = false
        export.findViewById<android.widget.CheckBox>(R.id.cBoxXml).isChecked = true
        export.findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
        waitFor("xml exported") { reportDir.walk().any { it.isFile && it.name.endsWith(".xml") && it.parentFile!!.name.endsWith("_XML_Report") } }
    }
}
