/*
 * Drives the report library end to end through LibraryFactory. Each test starts from a fresh
 * workspace, and small helpers build projects, pipeline sections and defects through the library's
 * own forms. Reports are then checked by reading the .docx back with Apache POI, and the
 * export/import test copies the exported media into a second, empty workspace. A few tests
 * exercise TableUtils and XmlProcessor directly on blank documents.
 */
package com.garnelio.robot.reportlibrary

import android.app.Application
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.doc.TableUtils
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.mapper.SqlMapper
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garnelio.robot.reportlibrary.model.param.UpdateVideo
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import com.garnelio.robot.reportlibrary.xml.XmlProcessor
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.StringWriter
import java.math.BigDecimal
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.stream.XMLOutputFactory

/** The report library's jobs through LibraryFactory on a fresh workspace. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportLibraryJobsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var workspace: File

    @Before
    fun init() {
        // A new folder per call. inspectionExportThenImportIntoEmptyWorkspace calls init again to
        // move to an empty workspace while the old one stays on disk.
        workspace = tmp.newFolder()
        LibraryFactory.init(workspace.absolutePath)
    }

    /**
     * Fills the add-project form the way the project screen does and returns the saved id. The
     * non-null assertions fail the test if the standard has no form or the save returns nothing.
     */
    private fun newProject(standard: String, name: String): String {
        val form = LibraryFactory.getAddProjectForm(standard, "en")!!
        FormUtil.set(form, "projectName", name)
        FormUtil.set(form, "standard", standard)
        FormUtil.set(form, "language", "en")
        return LibraryFactory.saveOrUpdateProject(form, "en")!!.id!!
    }

    @Test
    fun initStandardTreeAndLanguages() {
        assertTrue(File(workspace, "bmw/database/library_db.db").isFile)
        // Initialising again over a database that already has its tables and standards must not
        // throw.
        LibraryFactory.init(workspace.absolutePath) // an existing database passes the check
        val names = LibraryFactory.getStandardTree("en").map { it!!.name }
        assertTrue(names.toString(), names.containsAll(listOf("EN13508-2", "EN13508-2-pl", "Simple Project")))
        val langs = LibraryFactory.getLanguageList("EN13508-2", "en")!!.map { it.dictValue }
        assertTrue(langs.toString(), "en" in langs)
        // A database with tables but no standard dictionary is refused, not initialised over.
        SqlSessionQuery().query { it.getMapper(SqlMapper::class.java).executeSql("DELETE FROM dict_data WHERE type_code = 'standard'") }
        assertThrows(java.io.IOException::class.java) { LibraryFactory.init(workspace.absolutePath) }
    }

    @Test
    fun projectAddEditListDelete() {
        for (standard in listOf("EN13508-2", "EN13508-2-pl", "Simple Project")) {
            val id = newProject(standard, "P-$standard")
            val edit = LibraryFactory.getEditProjectForm(standard, id, "en")!!
            FormUtil.set(edit, "projectName", "Q-$standard")
            LibraryFactory.saveOrUpdateProject(edit, "en")
            assertEquals("Q-$standard", LibraryFactory.getProjectById(id, "en")!!.projectName)
            assertTrue(LibraryFactory.getProjectList("Q-")!!.any { it.id == id })
            LibraryFactory.deleteProjectById(id, "en")
            assertTrue(LibraryFactory.getProjectList("Q-")!!.none { it.id == id })
        }
    }

    /**
     * A property initialised at construction, so its place after the helpers does not matter.
     */
    private val standards = listOf("EN13508-2", "EN13508-2-pl", "Simple Project")

    /**
     * Uses the form's own videoId when it has one, otherwise a new snowflake id. When
     * saveInspection returns null, the id put into the form is returned instead. pipeLengthRef
     * carries the name the tests later search for.
     */
    private fun newSection(standard: String, projectId: String, name: String): String {
        val forms = LibraryFactory.getTitleInfoForm(standard, LoadFormParams().apply {
            this.projectId = projectId; this.standard = standard; lang = "en"; inspectionType = "pipeline"
        })!!
        val videoId = FormUtil.value(forms, "videoId") ?: SnowflakeManager.nextIdStr()!!
        FormUtil.set(forms, "projectId", projectId)
        FormUtil.set(forms, "videoId", videoId)
        FormUtil.set(forms, "pipeLengthRef", name)
        return LibraryFactory.saveInspection(standard, videoId, "pipeline", forms, "en") ?: videoId
    }

    /**
     * Writes a real 32×24 PNG. The class runs in native graphics mode, so these pixels, and the
     * report pictures decoded later, are real.
     */
    private fun png(name: String): String = File(tmp.root, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.absolutePath

    /**
     * The first two letters of the code are passed as its group, so "BAB" goes under "BA". Each
     * call saves one image with one form.
     */
    private fun addDefect(standard: String, videoId: String, code: String): Form {
        val form = LibraryFactory.getAddDefectForm(standard, videoId, code.take(2), code, null, null, "pipeline", "en")!!
        FormUtil.set(form, "mainCode", code)
        FormUtil.set(form, "position", "1.5")
        FormUtil.set(form, "remark", "first")
        // The nanosecond timestamp keeps file names apart when the helper runs many times in a
        // row, as in the 24-defect test.
        val image = png("d${System.nanoTime()}.png")
        FormUtil.set(form, "imagePath", image)
        LibraryFactory.saveOrUpdateDefectInfo(standard, "pipeline", listOf(image), listOf(form), "en")
        return form
    }

    @Test
    fun sectionFormSaveListDelete() {
        for (standard in standards) {
            val projectId = newProject(standard, "S-$standard")
            val videoId = newSection(standard, projectId, "MH1-MH2")
            val titles = LibraryFactory.getTitleInfoList(standard, projectId, "en")
            // The section is found by the name given to newSection, through the pipeLengthRef
            // field.
            assertTrue(standard, titles.any { it.pipeLengthRef == "MH1-MH2" })
            LibraryFactory.deleteTitleInfoByVideoId(standard, videoId, "en")
            assertTrue(standard, LibraryFactory.getTitleInfoList(standard, projectId, "en").isEmpty())
        }
    }

    @Test
    fun sectionFormWithVideoPathMakesVideo() {
        val standard = "EN13508-2-pl"
        val projectId = newProject(standard, "V-$standard")
        val video = File(tmp.root, "v.mp4").apply { writeBytes(ByteArray(10)) }
        val forms = LibraryFactory.getTitleInfoForm(standard, LoadFormParams().apply {
            this.projectId = projectId; this.standard = standard; lang = "en"; inspectionType = "pipeline"; videoPath = video.absolutePath
        })!!
        // No save happens here. Asking for the form with a videoPath is already enough for the
        // video record to carry that path as its fileUrl.
        val videoId = FormUtil.value(forms, "videoId")
        assertEquals(video.absolutePath, LibraryFactory.getVideoById(videoId, "en")?.fileUrl)
    }

    @Test
    fun defectAddEditListDelete() {
        for (standard in standards) {
            val projectId = newProject(standard, "D-$standard")
            val videoId = newSection(standard, projectId, "A-B")
            addDefect(standard, videoId, "BAB")
            // single asserts that the one defect produced exactly one image, whose file must exist
            // on disk.
            val image = LibraryFactory.getDefectInfoList(standard, videoId, "en").single()
            assertTrue(standard, File(image.fileUrl!!).isFile)
            val edit = LibraryFactory.getEditDefectForm(standard, EditDefectFormQuery().apply { defectImageId = image.id; inspectionType = "pipeline"; lang = "en" })!!
            FormUtil.set(edit.formList, "remark", "edited")
            LibraryFactory.saveOrUpdateDefectInfo(standard, "pipeline", edit, "en")
            // The edit form is loaded again to show that the remark was saved, not just changed in
            // memory.
            val again = LibraryFactory.getEditDefectForm(standard, EditDefectFormQuery().apply { defectImageId = image.id; inspectionType = "pipeline"; lang = "en" })!!
            assertEquals(standard, "edited", FormUtil.value(again.formList, "remark"))
            LibraryFactory.deleteDefectByImageId(standard, image.id, "en")
            assertTrue(standard, LibraryFactory.getDefectInfoList(standard, videoId, "en").isEmpty())
        }
    }

    @Test
    fun recordingCompleted() {
        val projectId = newProject("EN13508-2", "R")
        val videoId = newSection("EN13508-2", projectId, "R1")
        val video = File(tmp.root, "rec.mp4").apply { writeBytes(ByteArray(100)) }
        // The video record of the section takes the finished recording's path.
        LibraryFactory.recordingCompleted(UpdateVideo().apply {
            this.videoId = videoId; videoName = video.name; filePath = video.absolutePath; fileType = "mp4"
            fileSize = 100; duration = 12; inspectionLength = BigDecimal("12.5")
        }, "en")
        assertEquals(video.absolutePath, LibraryFactory.getVideoById(videoId, "en")!!.fileUrl)
    }

    private fun reportProject(standard: String): String {
        val projectId = newProject(standard, "Report-$standard")
        val videoId = newSection(standard, projectId, "N1-N2")
        addDefect(standard, videoId, "BAB")
        return projectId
    }

    /**
     * The Simple Project standard is asked for with a null tid, and the others with tid 1. The
     * returned path can differ from the target, as reportPdf shows.
     */
    private fun report(standard: String, projectId: String, name: String): File {
        val target = File(tmp.root, name)
        val path = LibraryFactory.generateReportForProject(standard, GenerateReportQuery().apply {
            targetFile = target.absolutePath; this.projectId = projectId; tid = if (standard == "Simple Project") null else 1; lang = "en"
        })
        return File(path!!)
    }

    @Test
    fun reportDocx() {
        for (standard in standards) {
            // The underscore keeps the Simple Project file name free of spaces.
            val file = report(standard, reportProject(standard), "r-${standard.replace(' ', '_')}.docx")
            val text = XWPFDocument(file.inputStream()).use { XWPFWordExtractor(it).text }
            assertTrue(text, text.contains("Report-$standard") && text.contains("BAB"))
        }
    }

    @Test
    fun reportRowsFollowTheOrderOfEntry() {
        val standard = "EN13508-2"
        val projectId = newProject(standard, "Order")
        val videoId = newSection(standard, projectId, "N1-N2")
        newSection(standard, projectId, "N2-N3")
        newSection(standard, projectId, "N3-N4")
        val image = png("order.png")
        // Three defects on the same section and image are saved in one call, and their remarks
        // mark the order of entry.
        val forms = listOf("r-one", "r-two", "r-three").map { remark ->
            LibraryFactory.getAddDefectForm(standard, videoId, "BA", "BAB", null, null, "pipeline", "en")!!.also {
                FormUtil.set(it, "mainCode", "BAB")
                FormUtil.set(it, "position", "1.5")
                FormUtil.set(it, "remark", remark)
                FormUtil.set(it, "imagePath", image)
            }
        }
        LibraryFactory.saveOrUpdateDefectInfo(standard, "pipeline", listOf(image), forms, "en")
        val file = report(standard, projectId, "order.docx")
        XWPFDocument(file.inputStream()).use { doc ->
            for (names in listOf(listOf("N1-N2", "N2-N3", "N3-N4"), listOf("r-one", "r-two", "r-three"))) {
                // For each group of names, every table that holds all three must list them in
                // entry order. Sorting by first position in the text gives the order of
                // appearance, and it must equal the given list. For example, "N2-N3…N1-N2…N3-N4"
                // would sort to N2-N3 first and fail.
                val tables = doc.tables.map { it.text }.filter { text -> names.all { it in text } }
                assertTrue(names.toString(), tables.isNotEmpty())
                tables.forEach { text -> assertEquals(text, names, names.sortedBy { text.indexOf(it) }) }
            }
        }
    }

    @Test
    fun reportPdf() {
        for (standard in standards) {
            val file = report(standard, reportProject(standard), "r-${standard.replace(' ', '_')}.pdf")
            // Robolectric's PdfDocument has no native document (startPage throws "document is
            // closed"), so the PDF step fails and the library delivers the .docx beside it.
            assertTrue(standard + " " + file, file.name.endsWith(".docx"))
            XWPFDocument(file.inputStream()).use { assertTrue(standard, it.paragraphs.isNotEmpty()) }
        }
    }

    @Test
    fun xmlExport() {
        for (standard in listOf("EN13508-2", "EN13508-2-pl")) {
            val projectId = reportProject(standard)
            val target = File(tmp.root, "x-$standard.xml")
            val path = LibraryFactory.exportStandardXmlByProjectId(standard, projectId, target.absolutePath, "en")
            val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(path))
            // The root element of the exported file must be DATA, and it must contain at least one
            // AAA element.
            assertEquals(standard, "DATA", doc.documentElement.tagName)
            assertTrue(standard, doc.getElementsByTagName("AAA").length > 0)
        }
    }

    @Test
    fun xmlExportByVideoId() {
        for (standard in listOf("EN13508-2", "EN13508-2-pl")) {
            val videoId = newSection(standard, newProject(standard, "XV-$standard"), "V1")
            val path = LibraryFactory.exportXmlByVideoId(standard, File(tmp.root, "v-$standard.xml").absolutePath, videoId, "en")
            // The exported text must contain the section's video id.
            assertTrue(standard, File(path!!).readText().contains(videoId))
        }
    }

    @Test
    fun pipeOverviewKeepsEveryRowOnThePage() {
        val projectId = newProject("Simple Project", "Rows")
        val videoId = newSection("Simple Project", projectId, "N1-N2")
        // 24 defects on one section give the overview picture 24 rows.
        repeat(24) { addDefect("Simple Project", videoId, "BAB") }
        val pictures = XWPFDocument(report("Simple Project", projectId, "rows.docx").inputStream()).use { doc -> doc.allPictures.map { it.data } }
        // The overview is the only picture 1090 pixels wide, and single fails the test if there is
        // none or more than one.
        val overview = pictures.map { BitmapFactory.decodeByteArray(it, 0, it.size) }.single { it.width == 1090 }
        // Each row's grey guide line crosses x = 325 of the page, x = 275 of the overview picture.
        val guide = 0xff8f8f8f.toInt()
        // Counts the rows where the guide colour starts at x = 275, meaning the pixel above is
        // different. This counts each guide line once, whatever its thickness. Starting at 1 keeps
        // it - 1 inside the picture.
        assertEquals(24, (1 until overview.height).count { overview.getPixel(275, it) == guide && overview.getPixel(275, it - 1) != guide })
    }

    @Test
    fun inspectionExportThenImportIntoEmptyWorkspace() {
        for (standard in standards) {
            val projectId = reportProject(standard)
            val export = LibraryFactory.exportInspectionData(projectId)
            val media = tmp.newFolder()
            // Each exported file is copied under its relative path, as the media folder that the
            // import reads expects.
            export.files.forEach { (rel, file) -> file.copyTo(File(media, rel)) }
            // Switches LibraryFactory to an empty workspace, so the import cannot find the
            // exported project already there.
            init()
            // inspectInspectionData reads the project name from the manifest alone, before
            // anything is imported.
            assertEquals("Report-$standard", LibraryFactory.inspectInspectionData(export.manifest).name)
            val result = LibraryFactory.importInspectionData(export.manifest, media, InspectionConflict.SKIP)
            assertEquals("Report-$standard", LibraryFactory.getProjectById(result.projectId, "en")!!.projectName)
            // The imported project holds the one section that reportProject created.
            assertEquals(1, LibraryFactory.getTitleInfoList(standard, result.projectId, "en").size)
        }
    }

    @Test
    fun tableInsertedAfterATableKeepsTheNextTable() {
        XWPFDocument().use { doc ->
            doc.createParagraph()
            val (first, next) = List(2) { doc.createTable() }
            val table = TableUtils.insertTableAfter(doc, first, 1, 1)
            // The new table must sit between the two, with the second table still in the list
            // after it.
            assertEquals(listOf(first, table, next), doc.tables)
        }
    }

    @Test
    fun multipleRowsInsertedOnceEach() {
        XWPFDocument().use { doc ->
            val table = doc.createTable(1, 2)
            val rows = TableUtils.insertMultipleRowsAfter(table, 0, 2, true)
            assertEquals(listOf(table.getRow(0)) + rows, table.rows)
            // The underlying XML must hold exactly three rows, so each inserted row is written
            // once and not twice.
            assertEquals(3, table.ctTbl.sizeOfTrArray())
        }
    }

    @Test
    fun rowWithDataKeepsAParagraphInEveryCell() {
        XWPFDocument().use { doc ->
            val row = TableUtils.insertRowWithData(doc.createTable(1, 3), 0, arrayOf("a", null))
            assertTrue(row.tableCells.all { it.ctTc.sizeOfPArray() > 0 })
        }
    }

    @Test
    fun simpleReportRunsAndParagraphsHaveOneProperties() {
        val file = report("Simple Project", reportProject("Simple Project"), "rpr.docx")
        XWPFDocument(file.inputStream()).use { doc ->
            val runs = doc.paragraphs.flatMap { it.runs }.map { it.ctr.domNode.childNodes }
            // No run may carry more than one rPr element, and no paragraph more than one pPr
            // element.
            assertTrue(runs.isNotEmpty() && runs.all { n -> (0 until n.length).count { n.item(it).localName == "rPr" } <= 1 })
            val paragraphs = doc.paragraphs.map { it.ctp.domNode.childNodes }
            assertTrue(paragraphs.all { n -> (0 until n.length).count { n.item(it).localName == "pPr" } <= 1 })
        }
    }

    @Test
    fun simpleReportPicturesFitTheirCells() {
        XWPFDocument(report("Simple Project", reportProject("Simple Project"), "fit.docx").inputStream()).use { doc ->
            val cells = doc.tables.flatMap { it.rows }.flatMap { it.tableCells }
            val fits = cells.flatMap { cell ->
                cell.paragraphs.flatMap { it.runs }.flatMap { it.embeddedPictures }.map { it.ctPicture.spPr.xfrm.ext.cx to cell.width * 635L }
            }
            // At least two pictures must be found in cells, so the check cannot pass on an empty
            // report.
            assertTrue(fits.toString(), fits.size >= 2 && fits.all { (cx, width) -> cx <= width })
        }
    }

    @Test
    fun xmlProcessorWritesTheGivenObjectToAStreamWriter() {
        val out = StringWriter()
        // A plain map is written as the object; the test only requires its value to appear in the
        // output.
        XmlProcessor().writeToFile(mapOf("name" to "N1-N2"), XMLOutputFactory.newInstance().createXMLStreamWriter(out))
        assertTrue(out.toString(), "N1-N2" in out.toString())
    }
}
