package com.alratia.robot.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.allViews
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.alratia.R
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.dialog.StandardSelectDialogFragment
import com.alratia.robot.ui.dialog.InspectionImportDialog
import com.alratia.robot.ui.fragments.BottomFragment
import com.alratia.robot.ui.fragments.HmxPipelineFragment
import com.alratia.robot.ui.fragments.HmxProjectFragment
import com.alratia.robot.ui.fragments.HmxReportFragment
import com.alratia.robot.ui.fragments.defect.HmxLocalDefectFragment
import com.alratia.robot.ui.fragments.defect.HmxLocalDefectViewModel
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.model.DefectItem
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.alratia.robot.ui.fragments.HmxGalleryFragment
import com.alratia.robot.ui.fragments.report.DocxPoiPreviewFragment
import com.alratia.robot.ui.adapter.BaseDataBoundAdapter
import com.alratia.robot.model.FolderItem
import androidx.recyclerview.widget.RecyclerView
import org.apache.poi.xwpf.usermodel.XWPFDocument
import com.alratia.robot.ui.fragments.ProjectEditFragment
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.InspectionPackageExporter
import com.alratia.robot.common.HmiUipAppConstants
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
    private lateinit var screen: org.robolectric.android.controller.ActivityController<AppCompatActivity>

    /** The screen closes as the app does, so nothing of it (players, compositions) runs into the next test. */
    @org.junit.After
    fun close() {
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun host() {
        ProjectLiveData.get().value = null
        MainDevOperatorLivedata.getInstance() // made by the main screen before any page asks to record
        // a fresh process: the buttons' shared last-tap time starts at 0 (the test clock restarts for each test)
        Class.forName("com.alratia.robot.utils.ExtsKt").getDeclaredField("lastSingleClickTime").apply { isAccessible = true }.setLong(null, 0L)
        LibraryFactory.init(RuntimeEnvironment.getApplication().databasePath()) // the fresh sandbox workspace
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.setTheme(R.style.AppTheme)
        bottom = BottomFragment.newInstance(R.navigation.bottom_navigation)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, bottom).commitNow()
        waitFor("project page") { editFragment() != null }
    }

    private fun waitFor(what: String, millis: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun editFragment(): ProjectEditFragment? =
        (bottom.childFragmentManager.primaryNavigationFragment as? HmxProjectFragment)
            ?.childFragmentManager?.fragments?.filterIsInstance<ProjectEditFragment>()?.firstOrNull { it.view != null }

    private fun clickSure(fm: FragmentManager, tag: String) {
        waitFor(tag) { (fm.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        fm.findFragmentByTag(tag)!!.requireView().findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
    }

    private fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    /** A tap on the box of the list row showing [name] (the box's node follows its row's). */
    private fun tapRowBox(root: View, name: String) = clickables(root).let { it[it.indexOfFirst { n -> name in n.texts() } + 1] }.tap()

    /** [text] typed into the field under [label] on [root], once the page shows its current item. */
    private fun type(root: View, label: String, text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the page's details load anew for a new item
        val field = { nodes(root).dropWhile { n -> n.texts().none { it.startsWith(label) } }.firstOrNull { SemanticsActions.SetText in it.config } }
        waitFor(label) { field() != null }
        field()!!.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
    }

    /** Add through the standard picker, name it in the details form, save: the project is in the library. */
    private fun addProject(name: String): ProjectEditFragment {
        val page = editFragment()!!
        waitFor("project list") { page.model.projectList.value != null }
        tapAction(page, R.string.xxaProjectHeadline)
        waitFor("standard select") {
            (bottom.childFragmentManager.fragments.firstOrNull { it is StandardSelectDialogFragment }?.view
                ?.findViewById<ComposeView>(R.id.composeView)?.childCount ?: 0) > 0
        }
        val picker = bottom.childFragmentManager.fragments.first { it is StandardSelectDialogFragment }.requireView()
        waitFor("standards loaded") { clickables(picker).isNotEmpty() }
        clickables(picker).last().tap() // the picker's confirm box
        waitFor("new project") { page.model.projectInfo.value?.pid == 0L && page.model.projectInfo.value?.projectFrom != null }
        val unsaved = page.model.projectInfo.value
        type(page.requireView(), "Project name", name)
        page.model.saveCurrentProject()
        waitFor("project saved") { page.model.projectInfo.value.let { it !== unsaved && (it?.pid ?: 0L) > 0L } }
        assertTrue(LibraryFactory.getProjectList(name)!!.any { it.projectName == name })
        assertTrue(page.model.projectList.value!!.any { it.projectName.get() == name })
        return page
    }

    @Test
    fun projectAddEditDelete() {
        val page = addProject("Line 1")
        val project = page.model.projectInfo.value!!
        assertTrue(project.standard, project.standard.isNotEmpty())
        type(page.requireView(), "Project name", "Line 2")
        page.model.saveCurrentProject()
        waitFor("rename") { page.model.projectInfo.value !== project && LibraryFactory.getProjectById(project.pid.toString(), "en")?.projectName == "Line 2" }

        tapRowBox(page.requireView(), "Line 2")
        tapAction(page, R.string.aaaDelete)
        clickSure(page.parentFragmentManager, "projectDeleteDialog")
        waitFor("project deleted") { LibraryFactory.getProjectList("Line")!!.isEmpty() }
    }

    /** West of UTC the date picker's pick (a UTC midnight) is still the day tapped. */
    @Test
    fun projectDatePickedWestOfUtc() {
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"))
        try {
            val view = addProject("Dated").requireView()
            nodes(view).dropWhile { n -> n.texts().none { it.startsWith("Project date") } }.first { SemanticsActions.OnClick in it.config }.tap()
            val picker = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
            val day15 = { picker()?.let(::clickables)?.firstOrNull { n -> n.texts().any { Regex("\\b15\\b").containsMatchIn(it) } } }
            waitFor("date picker") { day15() != null }
            day15()!!.tap()
            clickables(picker()!!).first { "确认" in it.texts() }.tap()
            waitFor("date picker closed") { picker() == null }
            val shown = nodes(view).map { it.config.getOrElse(SemanticsProperties.EditableText) { androidx.compose.ui.text.AnnotatedString("") }.text }
            assertTrue(shown.toString(), shown.any { it.endsWith("-15") })
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }

    /** On the pipeline page: add a section, name it, open it (asks to record, sure): back on the project page. */
    private fun addSection(page: ProjectEditFragment, name: String): ProjectEditFragment {
        val project = page.model.projectInfo.value!!
        tapAction(page, R.string.aaaProjectEdit)
        waitFor("pipeline page") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxPipelineFragment)?.view != null }
        val pipeline = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the add button ignores taps within 1 s
        clickables(pipeline.requireView()).let { it[it.size - 4] }.tap() // add, open, save, delete
        waitFor("new section's details") { (pipeline.model.projectInfo.value?.currSection?.videoId ?: 0L) > 0L }
        type(pipeline.requireView(), "Pipeline length reference", name) // the section's name
        clickables(pipeline.requireView()).let { it[it.size - 3] }.tap() // open; no video yet: asks to start recording
        clickSure(pipeline.childFragmentManager, pipeline.childFragmentManager.fragments.last().tag!!)
        waitFor("back on the project page, recording asked") {
            bottom.navController.currentDestination?.id == R.id.hmxProjectFragment &&
                MainDevOperatorLivedata.getInstance().value?.recordStartOperator == true
        }
        waitFor("project page shown again") { editFragment()?.model?.projectInfo?.value?.pid == project.pid }
        return editFragment()!!
    }

    @Test
    fun sectionAddOpenDelete() {
        var page = addProject("Sections")
        val project = page.model.projectInfo.value!!
        page = addSection(page, "MH1-MH2")
        val titles = LibraryFactory.getTitleInfoList(project.standard, project.pid.toString(), project.language)
        assertEquals(listOf("MH1-MH2"), titles.map { it.pipeLengthRef })

        tapAction(page, R.string.aaaProjectEdit)
        waitFor("pipeline page again") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxPipelineFragment)?.view != null }
        val again = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        waitFor("sections loaded") { !again.model.sectionList.value.isNullOrEmpty() }
        // a second section (a copy of the current one) from the add button; one tap selects the earlier one again
        val view = again.requireView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the add button ignores taps within 1 s
        clickables(view).let { it[it.size - 4] }.tap() // add, open, save, delete
        waitFor("second section") { again.model.sectionList.value!!.size == 2 }
        clickables(view).first { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { t -> t.text == "MH1-MH2" } }.tap()
        val earlier = again.model.sectionList.value!!.first { it.sectionName.get() == "MH1-MH2" }
        assertTrue(earlier.selected.get())
        assertEquals(earlier, again.model.projectInfo.value!!.currSection)
        listOf(7, 5).forEach { clickables(view).let { nodes -> nodes[nodes.size - it] }.tap() } // both rows' boxes
        clickables(view).last().tap() // delete
        clickSure(again.childFragmentManager, "pipelineDeleteDialog")
        waitFor("section deleted") {
            LibraryFactory.getTitleInfoList(project.standard, project.pid.toString(), project.language).isEmpty()
        }
    }

    @Test
    fun reportAndXmlFromProjectPage() {
        val page = addSection(addProject("Reports"), "MH1-MH2")
        val reportDir = File(FileUtil.getFileSavePath())
        val before = reportDir.walk().filter { it.isFile }.toSet()
        tapAction(page, R.string.aaaCollapse, 1)
        val fm = page.parentFragmentManager
        waitFor("pdf options") { fm.findFragmentByTag("PdfExportOptions")?.view != null }
        fm.findFragmentByTag("PdfExportOptions")!!.requireView().findViewById<View>(R.id.btnCreate).performClick()
        waitFor("report written") { reportDir.walk().any { it.isFile && it !in before && it.length() > 0 } }
        val report = reportDir.walk().first { it.isFile && it !in before }
        val text = XWPFDocument(report.inputStream()).use { doc -> org.apache.poi.xwpf.extractor.XWPFWordExtractor(doc).text }
        assertTrue(report.name, report.name.endsWith(".docx") && listOf("Reports", "MH1-MH2").all { it in text })

        tapAction(page, R.string.aaaCollapse, 2)
        waitFor("export select") { fm.fragments.any { it.javaClass.simpleName == "ExportSelectDialog" && it.view != null } }
        val export = fm.fragments.first { it.javaClass.simpleName == "ExportSelectDialog" }.requireView()
        export.findViewById<android.widget.CheckBox>(R.id.cBoxPackage).isChecked = false
        export.findViewById<android.widget.CheckBox>(R.id.cBoxReport).isChecked = false
        export.findViewById<android.widget.CheckBox>(R.id.cBoxXml).isChecked = true
        export.findViewById<View>(R.id.tv2Btn_sureRemind).performClick()
        waitFor("xml exported") { reportDir.walk().any { it.isFile && it.name.endsWith(".xml") && it.parentFile!!.name.endsWith("_XML_Report") } }
    }

    /** A USB drive: a mounted storage volume on a folder of the sandbox. */
    private fun plugUsbDrive(): File {
        val app = RuntimeEnvironment.getApplication()
        val drive = File(app.filesDir.parentFile, "usbdrive").apply { mkdirs() }
        shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
            org.robolectric.shadows.StorageVolumeBuilder("usb", drive, "USB", android.os.Process.myUserHandle(), "mounted").build())
        return drive
    }

    @Test
    fun inspectionPackageToUsbAndBack() {
        val drive = plugUsbDrive()
        val page = addSection(addProject("Exported"), "MH1-MH2")
        // the package as the project page packs it (its USB copy dialog cannot open in this build: see the report)
        val project = page.model.projectInfo.value!!
        val report = File(RuntimeEnvironment.getApplication().filesDir, "report.docx").apply { writeText("report") }
        kotlinx.coroutines.runBlocking {
            InspectionPackageExporter.export(RuntimeEnvironment.getApplication(), project, HmiUipAppConstants.getDbHelper(),
                listOf(report), null, {}) { _, _ -> }
        }.let { it.copyTo(File(drive, it.name + ".zip")); it.delete() } // the name's blanked extension put back
        val fm = page.parentFragmentManager

        // the project goes; the import dialog finds the package on the drive and brings it back
        tapRowBox(page.requireView(), "Exported")
        tapAction(page, R.string.aaaDelete)
        clickSure(fm, "projectDeleteDialog")
        waitFor("project deleted") { LibraryFactory.getProjectList("Exported")!!.isEmpty() }
        tapAction(page, R.string.aaaInspectionImport)
        // listed once the USB scan has ended (its end redraws the list and clears any check made before)
        waitFor("package found") { (fm.findFragmentByTag("InspectionImport") as? InspectionImportDialog)?.view
            ?.findViewById<android.widget.ListView>(R.id.listCandidates)?.adapter?.count == 1 }
        val import = fm.findFragmentByTag("InspectionImport")!!.requireView()
        import.findViewById<android.widget.ListView>(R.id.listCandidates).setItemChecked(0, true)
        import.findViewById<View>(R.id.btnImport).performClick()
        // if the library still knows the project's id it asks: the user overwrites it
        val imported = { LibraryFactory.getProjectList("Exported")!!.size == 1 }
        val asked = { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }
        waitFor("imported or asked", 45_000) { imported() || asked()?.listView != null }
        if (!imported()) {
            asked()!!.listView.performItemClick(null, 2, 2)
            waitFor("overwrite confirm") { asked()?.getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null }
            asked()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor("project imported") { LibraryFactory.getProjectList("Exported")!!.size == 1 }
        val back = LibraryFactory.getProjectList("Exported")!!.single()
        assertEquals(listOf("MH1-MH2"), LibraryFactory.getTitleInfoList(back.standard, back.id, back.language).map { it.pipeLengthRef })
    }

    /** The page [T] of the project page's pager, once shown after a tap on its title [tab]. */
    private inline fun <reified T : Fragment> projectTab(tab: Int): T {
        val project = bottom.childFragmentManager.primaryNavigationFragment as HmxProjectFragment
        project.requireView().findViewById<View>(tab).performClick()
        waitFor(T::class.java.simpleName) { project.childFragmentManager.fragments.any { it is T && it.isResumed } }
        return project.childFragmentManager.fragments.first { it is T } as T
    }

    /** The row [list] shows for the file [path], once laid out. */
    private fun rowOf(list: RecyclerView, path: String): View {
        val at = { (list.adapter as BaseDataBoundAdapter<*, *>).data.indexOfFirst { (it as FolderItem).path == path } }
        waitFor("row of $path") { list.findViewHolderForAdapterPosition(at()) != null }
        return list.findViewHolderForAdapterPosition(at())!!.itemView
    }

    @Test
    fun reportFilesPreviewAndDelete() {
        val docx = File(FileUtil.getFileSavePath(), "Report/Line 1.docx").apply {
            parentFile!!.mkdirs()
            XWPFDocument().use { doc -> doc.createParagraph().createRun().setText("Line 1"); outputStream().use(doc::write) }
        }
        val reports = projectTab<HmxReportFragment>(R.id.tvReportTitle)
        waitFor("report listed") { reports.model.folderGroups.value?.any { it.path == docx.path } == true }
        val list = reports.requireView().findViewById<RecyclerView>(R.id.galleryRecyclerView)
        rowOf(list, docx.path).performClick() // a tap on the row: the preview
        val preview = reports.childFragmentManager.findFragmentById(R.id.report_pre_navigtion_container) as NavHostFragment
        waitFor("docx preview") {
            (preview.childFragmentManager.primaryNavigationFragment as? DocxPoiPreviewFragment)?.view != null
        }
        rowOf(list, docx.path).findViewById<View>(R.id.customCheckbox).performClick() // the row's box
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the buttons ignore taps within 0.5 s of the last one
        reports.requireView().findViewById<View>(R.id.tv2btnDelete).performClick()
        clickSure(reports.childFragmentManager, "reportDeleteDialog")
        waitFor("report deleted, preview blank") {
            !docx.exists() && preview.navController.currentDestination?.id == R.id.blankFragment
        }
    }

    @Test
    fun galleryPictureShownAndDeleted() {
        val jpg = File(FileUtil.getFileSavePath(), "Project/Line 1/MH1-MH2/defect.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val gallery = projectTab<HmxGalleryFragment>(R.id.tvGalleryTitle)
        waitFor("picture listed") { gallery.model.folders.value?.second?.any { it.path == jpg.path } == true }
        val list = gallery.requireView().findViewById<RecyclerView>(R.id.galleryRecyclerView)
        rowOf(list, jpg.path).performClick() // a tap: shown large
        val pager = gallery.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.videoReplayVp)
        assertEquals(jpg.path, gallery.pictureAdapter.data[pager.currentItem])
        rowOf(list, jpg.path).findViewById<View>(R.id.customCheckbox).performClick() // the row's box
        gallery.requireView().findViewById<View>(R.id.tv2btnDelete).performClick()
        clickSure(gallery.childFragmentManager, "RemindYesOrNoDialog")
        waitFor("picture deleted") { !jpg.exists() }
    }

    @Test
    fun defectOfRecordedSectionOpenedAndDeleted() {
        val page = addSection(addProject("Defects"), "MH1-MH2")
        val project = page.model.projectInfo.value!!
        val section = ReportLibraryProjectStore.getSections(project).single()
        // the recording ends and an EN defect is stored without a form, as the main screen does them
        val video = File(RuntimeEnvironment.getApplication().filesDir, "MH1-MH2.mp4").apply { writeBytes(ByteArray(16)) }
        val jpg = File(RuntimeEnvironment.getApplication().filesDir, "BAB.jpg").apply { writeBytes(ByteArray(16)) }
        assertTrue(ReportLibraryProjectStore.completeRecording(project, section, video.path, 12.5, 30))
        assertTrue(ReportLibraryProjectStore.saveDefect(project, section, DefectItem(mainCode = "BAB", comment = "crack", photoPath = jpg.path)))

        // the section, recorded now, opens its defect page
        tapAction(page, R.string.aaaProjectEdit)
        waitFor("pipeline page") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxPipelineFragment)?.view != null }
        val pipeline = bottom.childFragmentManager.primaryNavigationFragment as HmxPipelineFragment
        waitFor("recorded section") { pipeline.model.projectInfo.value?.currSection?.videoPath?.isNotEmpty() == true }
        clickables(pipeline.requireView()).let { it[it.size - 3] }.tap() // open
        waitFor("defect page") { (bottom.childFragmentManager.primaryNavigationFragment as? HmxLocalDefectFragment)?.view != null }
        val defectPage = bottom.childFragmentManager.primaryNavigationFragment as HmxLocalDefectFragment
        val defects = androidx.lifecycle.ViewModelProvider(defectPage)[HmxLocalDefectViewModel::class.java] // read for the checks
        waitFor("defect listed") { defects.defectList.size == 1 }
        // the page's player has taken in its failed load of these 16 bytes before the page goes: stopped while it still
        // reports loading, media3 1.5.1's ForwardingSimpleBasePlayer throws (androidx/media#2133)
        val player = { bottom.childFragmentManager.primaryNavigationFragment!!.requireView().allViews.firstNotNullOfOrNull { (it as? androidx.media3.ui.PlayerView)?.player } }
        waitFor("video load failed") { player()?.playerError != null }
        clickables(defectPage.requireView())[0].tap() // a tap on the row: its edit form
        assertEquals("BAB", FormUtil.value(defects.viewStates.editDefectForm!!.formList!!.first(), "mainCode"))
        clickables(defectPage.requireView())[1].tap() // the row's box
        clickables(defectPage.requireView()).last().tap() // delete; it asks
        val ask = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
        waitFor("delete asked") { ask()?.let(::clickables)?.isNotEmpty() == true }
        clickables(ask()!!).first { defectPage.getString(R.string.common_yes) in it.texts() }.tap()
        waitFor("defect deleted") { LibraryFactory.getDefectInfoList(project.standard, section.videoId.toString(), "en").isEmpty() }
    }
}

/** The semantics nodes of the Compose view in [root] as laid out now (a list's new rows are laid out only when drawn). */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal fun nodes(root: View) = root.allViews.filterIsInstance<ViewRootForTest>().first().run {
    measureAndLayoutForTest()
    semanticsOwner.getAllSemanticsNodes(true)
}

internal fun clickables(root: View) = nodes(root).filter { SemanticsActions.OnClick in it.config }

internal fun SemanticsNode.tap() = config[SemanticsActions.OnClick].action!!.invoke()

/** A tap on the project page's button [after] places after the one described [label] (Report and Export carry no description). */
internal fun tapAction(page: ProjectEditFragment, label: Int, after: Int = 0) {
    val buttons = clickables(page.requireView())
    buttons[buttons.indexOfFirst { page.getString(label) in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } } + after].tap()
}
