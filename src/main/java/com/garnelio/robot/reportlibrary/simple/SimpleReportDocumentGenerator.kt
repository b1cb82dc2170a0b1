/*
 * Builds a pipe-inspection report as a Word document with Apache POI and, when the target ends in
 * ".pdf", also asks SimpleReportPdfRenderer for a PDF. `generate` picks the output path and
 * reports progress, then `writeDocx` assembles the body in a fixed order: page setup with header
 * and footer, cover, contents, project information, then each section's overview, defect cards and
 * slope image. The `ReportPageSelection` decides which of these parts are written. The contents
 * page does not read the laid-out document; it predicts page numbers from the same selection flags
 * and page counts that `addSection` produces, so the two must change together. Page breaks are
 * keyed off whether the body already has content, which keeps the first written page from starting
 * blank.
 */
package com.garnelio.robot.reportlibrary.simple

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.report.ReportPageSelection
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt
import org.apache.poi.util.Units
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.TableWidthType
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth
import java.math.BigInteger

/**
 * Produces report files from `SimpleReportDocumentData`, formatting lengths in the chosen unit
 * system; one instance can be reused for several reports because it keeps no per-report state.
 */
class SimpleReportDocumentGenerator
@JvmOverloads constructor(
  templatePath: String = BUILT_IN_LAYOUT,
  private val unitSystem: UnitSystem = UnitSystem.METRIC,
) {
  // Formats numeric distance and dimension values; `distance` and `dimension` fall back to the raw
  // text plus the symbols below when a value is not numeric.
  private val lengthFormatter = LengthFormatter.of(unitSystem)
  private val distanceUnit = unitSystem.distanceUnit().symbol()
  private val dimensionUnit = unitSystem.dimensionUnit().symbol()

  // Returns the absolute path of the file actually produced, which for a PDF target may be the
  // intermediate .docx instead of the PDF.
  fun generate(
    data: SimpleReportDocumentData,
    targetFile: String,
    lang: String = "en",
    progress: ReportProgressListener? = null,
    logoBitmap: Bitmap? = null,
    slogan: String? = null,
    includedPages: Set<String>? = null,
  ): String {
    notify(progress, 0, "prepare")
    val target = File(targetFile)
    target.parentFile?.mkdirs()
    // For a PDF, a .docx with the same base name is written next to it first, with no listener, so
    // progress jumps from 0 straight to 40.
    if (target.extension.equals("pdf", ignoreCase = true)) {
      val docx = File(target.parentFile, "${target.nameWithoutExtension}.docx")
      val pageSelection = ReportPageSelection(includedPages)
      writeDocx(data, docx, lang, logoBitmap, slogan, null, pageSelection)
      notify(progress, 40, "save")
      return try {
        SimpleReportPdfRenderer(unitSystem).generate(
          data,
          target.absolutePath,
          lang,
          object : ReportProgressListener {
            override fun onProgress(percent: Int, stage: String) {
              // Maps the renderer's 0–100 onto 40–100; for example, a renderer report of 50
              // becomes 40 + 50 * 60 / 100 = 70.
              notify(progress, 40 + (percent.coerceIn(0, 100) * 60 / 100), stage ?: "pdf")
            }
          },
          logoBitmap = logoBitmap,
          slogan = slogan,
          includedPages = includedPages,
        )
      } catch (exception: Exception) {
        // With an explicit page selection a rendering failure propagates; with the default
        // selection the already written .docx path is returned instead.
        if (includedPages != null) {
          throw exception
        }
        notify(progress, 100, "done")
        docx.absolutePath
      }
    }
    // Any other extension is written directly as a Word document, with progress reported from
    // inside `writeDocx`.
    return writeDocx(
      data,
      target,
      lang,
      logoBitmap,
      slogan,
      progress,
      ReportPageSelection(includedPages),
    )
  }

  // Assembles and saves the document, returning the target's absolute path; throws if the
  // directory cannot be created or nothing was selected.
  @Suppress("LoopWithTooManyJumpStatements")
  private fun writeDocx(
    data: SimpleReportDocumentData,
    target: File,
    lang: String,
    logoBitmap: Bitmap?,
    slogan: String?,
    progress: ReportProgressListener?,
    pageSelection: ReportPageSelection,
  ): String {
    target.parentFile?.let { directory ->
      if (!directory.isDirectory && !directory.mkdirs()) {
        // `mkdirs` returning false with the directory still absent means it cannot be created, so
        // this fails before any writing.
        throw IllegalStateException("Failed to create simple report directory: $directory")
      }
    }
    XWPFDocument().use { document ->
      configureDocument(document, data.project, logoBitmap)
      // `configureDocument` always gives the first page its own empty header and footer; without a
      // cover page that flag is removed so the first content page shows the normal header and
      // footer.
      if (!pageSelection.report) document.document.body.sectPr.unsetTitlePg()
      if (pageSelection.report) {
        addCover(document, data.project, lang, logoBitmap = logoBitmap, slogan = slogan)
      }
      if (pageSelection.contents) addDirectory(document, data, lang, pageSelection)
      if (pageSelection.project) addProjectOverview(document, data.project, lang)
      data.sections.forEachIndexed { index, section ->
        notify(progress, 15 + index * 65 / data.sections.size.coerceAtLeast(1), "detail")
        addSection(document, section, index + 1, lang, pageSelection)
      }
      // Headers and footers are not body elements, so an empty selection is rejected here before
      // any file is created.
      if (document.bodyElements.isEmpty()) throw IllegalArgumentException("No content for selected report pages")
      // Marks fields for refresh on open, so the PAGE and NUMPAGES placeholders written by
      // `addPageField` are replaced with real numbers.
      document.enforceUpdateFields()
      FileOutputStream(target).use(document::write)
    }
    // In the PDF branch the listener is null, so these two updates are not seen there.
    notify(progress, 85, "save")
    notify(progress, 100, "done")
    return target.absolutePath
  }

  // Lays out the title page as a vertical stack of spacers and centered lines; the logo and slogan
  // lines are left out when absent.
  private fun addCover(
    document: XWPFDocument,
    project: Project,
    lang: String,
    logoBitmap: Bitmap?,
    slogan: String?,
  ) {
    spacer(document, 78)
    centeredLine(
      document,
      label("simple.report.title", lang, "Inspection Report"),
      48,
      bold = true,
    )
    spacer(document, 24)
    // Recycled bitmaps are skipped because their pixels can no longer be encoded to PNG.
    logoBitmap?.takeIf { !it.isRecycled }?.let { logo ->
      document.createParagraph().apply {
        alignment = ParagraphAlignment.CENTER
        setSpacingAfter(100)
      }.createRun().addBitmap(logo, "company-logo.png", 186, 213)
    }
    // A slogan that is only whitespace produces no line.
    slogan?.trim()?.takeIf(String::isNotEmpty)?.let { value ->
      centeredLine(document, value, 16, bold = true)
    }
    spacer(document, 18)
    // The label and its value go on separate centered lines, the value larger and bold.
    centeredLine(document, "${label("simple.report.project.label", lang, "Project")}: ", 16)
    centeredLine(document, project.projectName ?: "", 24, bold = true)
    spacer(document, 8)
    centeredLine(document, "${label("simple.project.date", lang, "Date")}: ", 16)
    centeredLine(document, projectDate(project), 24, bold = true)
  }

  // Sets A4 paper and margins, then builds the empty first-page header and footer, a default
  // header holding the project name and logo, and a default footer with "page of pages".
  private fun configureDocument(
    document: XWPFDocument,
    project: Project,
    logoBitmap: Bitmap?,
  ) {
    val body = document.document.body
    val sectPr = body.sectPr ?: body.addNewSectPr()
    val pageSize = sectPr.pgSz ?: sectPr.addNewPgSz()
    pageSize.w = BigInteger.valueOf(A4_WIDTH_TWIPS)
    pageSize.h = BigInteger.valueOf(A4_HEIGHT_TWIPS)
    val pageMargins = sectPr.pgMar ?: sectPr.addNewPgMar()
    // 1,440 twips is one inch on every side.
    pageMargins.top = BigInteger.valueOf(PAGE_MARGIN_TWIPS)
    pageMargins.right = BigInteger.valueOf(PAGE_MARGIN_TWIPS)
    pageMargins.bottom = BigInteger.valueOf(PAGE_MARGIN_TWIPS)
    pageMargins.left = BigInteger.valueOf(PAGE_MARGIN_TWIPS)
    pageMargins.header = BigInteger.valueOf(HEADER_FOOTER_MARGIN_TWIPS)
    pageMargins.footer = BigInteger.valueOf(HEADER_FOOTER_MARGIN_TWIPS)
    // Turns on a distinct first page, which is what the FIRST header and footer created below
    // apply to.
    sectPr.addNewTitlePg()
    val headerFooterPolicy = XWPFHeaderFooterPolicy(document, sectPr)
    headerFooterPolicy.createHeader(XWPFHeaderFooterPolicy.FIRST)
    headerFooterPolicy.createFooter(XWPFHeaderFooterPolicy.FIRST)
    val header = headerFooterPolicy.createHeader(XWPFHeaderFooterPolicy.DEFAULT)
    // Drop the header's existing paragraphs so the table is its only content.
    header.paragraphs.toList().forEach(header::removeParagraph)
    header.createTable(1, 2).apply {
      // The two widths add up to 9,026 twips, which is the A4 width of 11,906 minus two 1,440
      // margins, so the header table spans the text area exactly; white borders keep it invisible.
      configureTable(this, intArrayOf(7_360, 1_666), "FFFFFF")
      setCellMargins(0, 0, 0, 0)
      getRow(0).getCell(0).apply {
        verticalAlignment = XWPFTableCell.XWPFVertAlign.TOP
        paragraphs.first().apply {
          spacingBefore = 0
          spacingAfter = 0
          addText(project.projectName ?: "", 12, color = "666666")
        }
      }
      getRow(0).getCell(1).apply {
        verticalAlignment = XWPFTableCell.XWPFVertAlign.CENTER
        paragraphs.first().apply {
          alignment = ParagraphAlignment.RIGHT
          spacingBefore = 0
          spacingAfter = 0
          // The header logo is scaled to fit a 48×48 box while keeping its aspect ratio.
          logoBitmap?.takeIf { !it.isRecycled }?.let { logo ->
            createRun().addBitmapFitted(logo, "company-logo-header.png", 48, 48)
          }
        }
      }
    }

    val footer = headerFooterPolicy.createFooter(XWPFHeaderFooterPolicy.DEFAULT)
    (footer.paragraphs.firstOrNull() ?: footer.createParagraph()).apply {
      alignment = ParagraphAlignment.RIGHT
      addPageField("PAGE")
      addText(" of ", 10, color = "999999")
      addPageField("NUMPAGES")
    }
  }

  // Appends a simple field such as PAGE or NUMPAGES styled like the surrounding grey text; its
  // stored result is only a placeholder until the fields are updated.
  private fun XWPFParagraph.addPageField(instruction: String) {
    val field = ctp.addNewFldSimple()
    field.instr = " $instruction "
    field.addNewR().let { run ->
      run.addNewRPr().apply {
        addNewColor().`val` = "999999"
        // OOXML font sizes are in half-points, so 10 * 2 = 20 means 10 pt.
        addNewSz().`val` = BigInteger.valueOf(10L * 2)
        addNewSzCs().`val` = BigInteger.valueOf(10L * 2)
      }
      run.addNewT().stringValue = "1"
    }
  }

  // Writes the contents page with page numbers computed from the selection: cover on page 1 when
  // present, contents next, project information after it, then each section's pages.
  private fun addDirectory(
    document: XWPFDocument,
    data: SimpleReportDocumentData,
    lang: String,
    pageSelection: ReportPageSelection,
  ) {
    reportHeading(document, "1. ${label("simple.report.directory", lang, "Contents")}", 1, pageBreakBefore = true)
    // The contents page itself sits on page 2 after a cover, otherwise on page 1.
    tocLine(document, "1. ${label("simple.report.directory", lang, "Contents")}", if (pageSelection.report) 2 else 1)
    if (pageSelection.project) {
      tocLine(
        document,
        "2. ${label("simple.report.project.information", lang, "Project information")}",
        if (pageSelection.report) 3 else 2,
      )
    }
    // First section page: with cover and project page, 1 + 2 + 1 = 4; without a cover, 0 + 2 + 1 =
    // 3.
    var nextSummaryPage =
      (if (pageSelection.report) 1 else 0) + 2 + if (pageSelection.project) 1 else 0
    data.sections.forEachIndexed { index, section ->
      val number = index + 3
      val name = sectionName(section, index + 1)
      // The overview takes two pages (details plus the pipeline image after a page break), photos
      // take one page per two defects, and the slope image takes one page; for example, five
      // defects with everything selected gives 2 + 3 + 1 = 6.
      val pageCount =
        (if (pageSelection.overview) 2 else 0) +
          (if (pageSelection.photos) detailPageCount(section) else 0) +
          (if (pageSelection.slope && section.slopeImagePath?.let { File(it).isFile } == true) 1 else 0)
      // Sections with nothing to show get no entry, but their number is still used, so later
      // sections keep the numbers `addSection` gives them.
      if (pageCount == 0) return@forEachIndexed
      tocLine(document, "$number. $name", nextSummaryPage)
      var nextSubPage = nextSummaryPage
      if (pageSelection.overview) {
        tocLine(document, "$number.1. ${label("simple.report.summary", lang, "Overview")}", nextSubPage, indent = 360)
        nextSubPage += 2
      }
      if (pageSelection.photos && section.defects.isNotEmpty()) {
        tocLine(
          document,
          "$number.2. ${label("simple.report.pictures.details", lang, "Pictures and details")}",
          nextSubPage,
          indent = 360,
        )
        nextSubPage += detailPageCount(section)
      }
      if (pageSelection.slope && section.slopeImagePath?.let { File(it).isFile } == true) {
        tocLine(
          document,
          "$number.3. ${label("simple.report.slope", lang, "Slope measured")}",
          nextSubPage,
          indent = 360,
        )
        nextSubPage += 1
      }
      // The next section starts where this one's subpages ended.
      nextSummaryPage = nextSubPage
    }
  }

  // Writes the project information page: the project name line, a two-column detail table and the
  // notes line.
  private fun addProjectOverview(
    document: XWPFDocument,
    project: Project,
    lang: String,
  ) {
    reportHeading(document, "2. ${label("simple.report.project.information", lang, "Project information")}", 1, pageBreakBefore = true)
    labeledLine(document, label("simple.project.name", lang, "Project name"), project.projectName, 18)
    spacer(document, 14)
    // Entries fill the table row by row, two per row, so the blank pairs push Customer and
    // Customer address onto rows of their own: Inspector|Date, Customer|blank, Customer
    // address|blank, Postal code|City.
    twoColumnDetails(document, listOf(
      label("simple.project.inspector", lang, "Inspector") to project.inspector,
      label("simple.project.date", lang, "Date") to projectDate(project),
      label("simple.project.customer", lang, "Customer") to project.clientOrganization,
      "" to null,
      label("simple.project.address", lang, "Customer address") to
        listOfNotNull(project.clientAddress, project.addressDetail).joinToString(" "),
      "" to null,
      label("simple.project.postal.code", lang, "Postal code") to project.clientPostalCode,
      label("simple.project.city", lang, "City") to project.clientCity,
    ))
    labeledLine(document, label("simple.project.note", lang, "Notes"), project.note, 17)
  }

  // Writes one inspection section: the summary page and pipeline overview, the defect cards two
  // per page, and the rotated slope image, each only when selected.
  private fun addSection(
    document: XWPFDocument,
    section: SimpleReportDocumentSection,
    number: Int,
    lang: String,
    pageSelection: ReportPageSelection,
  ) {
    // Offset by two because 1 and 2 are reserved for the contents and project information
    // headings.
    val sectionNumber = number + 2
    val sectionName = sectionName(section, number)
    if (pageSelection.overview) {
      reportHeading(document, "$sectionNumber. $sectionName", 1, pageBreakBefore = true)
      reportHeading(document, "$sectionNumber.1. ${label("simple.report.summary", lang, "Overview")}", 2, indent = 360)
      // Twelve entries give six rows; the blanks keep Location and Direction alone on their rows
      // and put Width in the right column under Height.
      twoColumnDetails(document, listOf(
        label("simple.section.date", lang, "Date") to text(section.values, "inspectionDate"),
        label("simple.section.time", lang, "Time") to text(section.values, "inspectionTime"),
        label("simple.section.location", lang, "Location") to text(section.values, "location"),
        "" to null,
        label("simple.section.direction", lang, "Direction") to text(section.values, "inspectionDirection"),
        "" to null,
        label("simple.section.material", lang, "Material") to text(section.values, "material"),
        label("simple.section.length", lang, "Length") to distance(section.values, "length"),
        label("simple.section.shape", lang, "Shape") to text(section.values, "pipeShape"),
        label("simple.section.height", lang, "Height") to dimension(section.values, "height"),
        "" to null,
        label("simple.section.width", lang, "Width") to dimension(section.values, "width"),
      ))
      labeledLine(document, label("simple.section.comment", lang, "Notes"), text(section.values, "generalRemark"), 17)
      labeledLine(document, label("simple.section.video.file", lang, "Video file"), text(section.values, "videoFileName"), 11)
      addPipelineOverview(document, section, lang)
    }
    if (pageSelection.photos) {
      // Only the first card of each pair starts a new page, which gives the two-per-page layout
      // that `detailPageCount` assumes.
      section.defects.chunked(2).forEach { page ->
        page.forEachIndexed { index, defect ->
          defectCard(document, defect, index, lang, index == 0)
        }
      }
    }
    if (pageSelection.slope) {
      // Uses the same file-exists check as the contents page, so the listed and written slope
      // pages stay in step.
      section.slopeImagePath?.takeIf { File(it).isFile }?.let { slope ->
        reportHeading(document, "$sectionNumber.3. ${label("simple.report.slope", lang, "Slope measured")}", 2, pageBreakBefore = true)
        addRotatedSlopeImage(document, slope)
      }
    }
  }

  // Inserts the rendered pipeline overview image on its own page, or a text table when no image is
  // produced.
  private fun addPipelineOverview(
    document: XWPFDocument,
    section: SimpleReportDocumentSection,
    lang: String,
  ) {
    val overview =
      SimpleReportPdfRenderer(unitSystem).createPipeOverviewBitmap(section, lang)
    if (overview == null) {
      // Fall back to a text listing when no overview bitmap is available.
      addPipelineOverviewTextFallback(
        document,
        section,
        lang,
        pageBreakBefore = true,
      )
      return
    }
    try {
      // Scales to 600 px wide and keeps the aspect ratio; a 1200×1800 bitmap becomes 600×900.
      val height =
        (overview.height * PIPE_OVERVIEW_DOCX_WIDTH_PX.toFloat() / overview.width).roundToInt()
      document.createParagraph().apply {
        isPageBreak = true
        alignment = ParagraphAlignment.CENTER
        spacingBefore = 0
        spacingAfter = 0
      }.createRun().addBitmap(
        overview,
        "pipe-overview.png",
        PIPE_OVERVIEW_DOCX_WIDTH_PX,
        height,
      )
    } finally {
      // The bitmap is recycled even when encoding or insertion throws.
      overview.recycle()
    }
  }

  // Lists each defect as a "|"-separated line of position, title, video time and photo file name,
  // under a bold header line.
  private fun addPipelineOverviewTextFallback(
    document: XWPFDocument,
    section: SimpleReportDocumentSection,
    lang: String,
    pageBreakBefore: Boolean,
  ) {
    val headers =
      listOf(
        unitLabel("simple.report.position", lang, "Position", distanceUnit),
        label("simple.report.observation", lang, "Observation"),
        label("simple.defect.video.time", lang, "Video time"),
        label("simple.defect.photo", lang, "Photo"),
      )
    document.createParagraph().apply {
      // `createParagraph` has already added this paragraph, so more than one body element means
      // earlier content exists and a break will not leave a blank first page.
      isPageBreak = pageBreakBefore && document.bodyElements.size > 1
      setSpacingAfter(120)
      addText(headers.joinToString(" | "), 10, bold = true)
    }
    section.defects.forEach { defect ->
      document.createParagraph().apply {
        setSpacingAfter(60)
        addText(
          listOf(
            distance(defect),
            defectTitle(defect),
            text(defect, "videoTime").orEmpty(),
            text(defect, "imagePath")?.let { File(it).nameWithoutExtension }.orEmpty(),
          ).joinToString(" | "),
          9,
        )
      }
    }
  }

  // Decodes the slope image, rotates it 90° clockwise and scales it into a 590×790 px box before
  // inserting it centered.
  private fun addRotatedSlopeImage(
    document: XWPFDocument,
    imagePath: String,
  ) {
    val original =
      BitmapFactory.decodeFile(imagePath)
        ?: throw IllegalStateException("Failed to decode slope image: $imagePath")
    val rotated =
      try {
        Bitmap.createBitmap(
          original,
          0,
          0,
          original.width,
          original.height,
          Matrix().apply { postRotate(90f) },
          true,
        )
      } finally {
        // The decoded original is freed as soon as the rotated copy exists, or when rotation
        // fails.
        original.recycle()
      }
    try {
      // Uses the smaller ratio so both sides fit, scaling up as well as down; a rotated 1000×2000
      // image gives min(0.59, 0.395) = 0.395, which is 395×790.
      val scale =
        minOf(
          SLOPE_IMAGE_MAX_WIDTH_PX / rotated.width.toFloat(),
          SLOPE_IMAGE_MAX_HEIGHT_PX / rotated.height.toFloat(),
        )
      val width = (rotated.width * scale).roundToInt()
      val height = (rotated.height * scale).roundToInt()
      document.createParagraph().apply {
        alignment = ParagraphAlignment.CENTER
        spacingBefore = 0
        spacingAfter = 0
      }.createRun().addBitmap(rotated, "slope-rotated.png", width, height)
    } finally {
      rotated.recycle()
    }
  }

  // Writes one defect: a bold "position,title" line, a two-cell table with the photo and a
  // clock-position diagram, and the notes line.
  private fun defectCard(
    document: XWPFDocument,
    values: Map<String, Any?>,
    indexOnPage: Int,
    lang: String,
    pageBreakBefore: Boolean,
  ) {
    val title = "${distance(values)},${defectTitle(values)}"
    document.createParagraph().apply {
      isPageBreak = pageBreakBefore && document.bodyElements.size > 1
      if (indexOnPage > 0) spacingBefore = 260
      setSpacingAfter(90)
      // Keeps the title on the same page as the table that follows it.
      setKeepNext(true)
      addText(title, 18, bold = true)
    }
    val photo = text(values, "imagePath")?.takeIf { File(it).isFile }
    val table = document.createTable(1, 2)
    configureTable(table, intArrayOf(6_500, 2_200), "FFFFFF")
    val photoCell = table.getRow(0).getCell(0)
    val positionCell = table.getRow(0).getCell(1)
    photoCell.verticalAlignment = XWPFTableCell.XWPFVertAlign.CENTER
    positionCell.verticalAlignment = XWPFTableCell.XWPFVertAlign.CENTER
    photoCell.paragraphs.first().apply {
      alignment = ParagraphAlignment.LEFT
      setSpacingAfter(0)
      // A missing or unreadable path gives a grey cell with a centered "Photo unavailable" text in
      // place of the picture.
      if (photo != null) addImage(this, photo, 390, 215) else {
        photoCell.setColor("EEEEEE")
        alignment = ParagraphAlignment.CENTER
        addText(label("simple.report.photo.unavailable", lang, "Photo unavailable"), 11)
      }
    }
    positionCell.paragraphs.first().apply {
      alignment = ParagraphAlignment.CENTER
      setSpacingAfter(0)
      // The diagram is drawn at 240 px and placed at 105×105, so it is downscaled for sharper
      // output.
      val diagram =
        CircumferentialDiagramDrawer.createBitmap(
          CLOCK_DIAGRAM_SIZE_PX,
          text(values, "circumferentialLocationFirst"),
          text(values, "circumferentialLocationSecond"),
        )
      try {
        createRun().addBitmap(diagram, "circumferential-position.png", 105, 105)
      } finally {
        diagram.recycle()
      }
    }
    labeledLine(document, label("simple.defect.comment", lang, "Notes"), text(values, "remark"), 13)
  }

  // Lays out label/value pairs in a four-column table, two pairs per row; an odd count leaves the
  // last row's right half empty.
  private fun twoColumnDetails(
    document: XWPFDocument,
    entries: List<Pair<String, String?>>,
  ) {
    // Rounds up: 12 entries make 6 rows and 7 make 4.
    val rowCount = (entries.size + 1) / 2
    val table = document.createTable(rowCount, 4)
    configureTable(table, intArrayOf(1_900, 2_550, 1_800, 2_650), "FFFFFF")
    entries.forEachIndexed { index, (label, value) ->
      val row = table.getRow(index / 2)
      // Even entries go to columns 0–1 and odd entries to columns 2–3; blank labels get no
      // trailing colon.
      row.getCell(index % 2 * 2).text = if (label.isBlank()) "" else "$label:"
      row.getCell(index % 2 * 2 + 1).text = value ?: ""
    }
    // Styling must follow the text assignment because `styleCell` only restyles runs that already
    // exist; label columns are bold.
    table.rows.forEach { row ->
      row.tableCells.forEachIndexed { cellIndex, cell ->
        styleCell(
          cell,
          bold = cellIndex % 2 == 0,
          size = 12,
          fill = "FFFFFF",
        )
      }
    }
    // The empty paragraph after the table separates it from the next block.
    document.createParagraph().setSpacingAfter(40)
  }

  // Writes "label: value" as a bold run and a plain run; a null value leaves only the label.
  private fun labeledLine(document: XWPFDocument, label: String, value: String?, size: Int) {
    val paragraph = document.createParagraph()
    paragraph.setSpacingAfter(110)
    paragraph.addText("$label: ", size, bold = true)
    paragraph.addText(value ?: "", size)
  }

  // Writes one contents entry; the right-aligned tab at 8,800 twips with a dot leader pushes the
  // page number to the right edge.
  private fun tocLine(
    document: XWPFDocument,
    title: String,
    page: Int,
    indent: Int = 0,
  ) {
    document.createParagraph().apply {
      indentationLeft = indent
      setSpacingAfter(110)
      val tabs = ctp.pPr.addNewTabs()
      val rightTab = tabs.addNewTab()
      rightTab.setVal(STTabJc.RIGHT)
      rightTab.setLeader(STTabTlc.DOT)
      rightTab.setPos(BigInteger.valueOf(8_800))
      addText(title, 13)
      addText("\t$page", 13)
    }
  }

  // Level 1 headings use 30 pt and other levels 24 pt, both bold in the accent color, and stay
  // with the next paragraph.
  private fun reportHeading(
    document: XWPFDocument,
    text: String,
    level: Int,
    indent: Int = 0,
    pageBreakBefore: Boolean = false,
  ) {
    document.createParagraph().apply {
      // The break is only added when earlier body content exists, so the first heading in a
      // document does not produce a blank page.
      isPageBreak = pageBreakBefore && document.bodyElements.size > 1
      indentationLeft = indent
      spacingBefore = if (level == 1) 100 else 80
      spacingAfter = if (level == 1) 220 else 170
      setKeepNext(true)
      addText(text, if (level == 1) 30 else 24, bold = true, color = ACCENT)
    }
  }

  // Writes one centered paragraph of styled text with a small gap below.
  private fun centeredLine(
    document: XWPFDocument,
    text: String,
    size: Int,
    bold: Boolean = false,
    italic: Boolean = false,
  ) {
    document.createParagraph().apply {
      alignment = ParagraphAlignment.CENTER
      setSpacingAfter(80)
      addText(text, size, bold, italic)
    }
  }

  // Gives a table fixed column widths in twips and single-line borders in one color; cells beyond
  // the given widths reuse the last width.
  private fun configureTable(
    table: XWPFTable,
    widths: IntArray,
    borderColor: String,
  ) {
    val totalWidth = widths.sum()
    table.width = totalWidth
    table.setWidthType(TableWidthType.DXA)
    // Fixed layout makes Word keep the given widths instead of resizing columns to fit their
    // content.
    table.ctTbl.tblPr.addNewTblLayout().type = STTblLayoutType.FIXED
    // The `let` block evaluates to Unit, not null, so a new grid is only added when the table had
    // none; an existing grid is emptied and rebuilt.
    table.ctTbl.tblGrid?.let {
      while (it.sizeOfGridColArray() > 0) it.removeGridCol(0)
    } ?: table.ctTbl.addNewTblGrid()
    widths.forEach { width ->
      table.ctTbl.tblGrid.addNewGridCol().w = BigInteger.valueOf(width.toLong())
    }
    table.rows.forEach { row ->
      row.tableCells.forEachIndexed { index, cell ->
        val width = widths[index.coerceAtMost(widths.lastIndex)]
        val cellProperties = cell.ctTc.tcPr ?: cell.ctTc.addNewTcPr()
        val cellWidth = cellProperties.tcW ?: cellProperties.addNewTcW()
        cellWidth.w = BigInteger.valueOf(width.toLong())
        cellWidth.type = STTblWidth.DXA
      }
    }
    val borders = table.ctTbl.tblPr.addNewTblBorders()
    listOf(
      borders.addNewTop(),
      borders.addNewBottom(),
      borders.addNewLeft(),
      borders.addNewRight(),
      borders.addNewInsideH(),
      borders.addNewInsideV(),
    ).forEach { border ->
      border.`val` = STBorder.SINGLE
      border.color = borderColor
      // Border size is in eighths of a point, so 2 is a quarter-point line.
      border.sz = BigInteger.valueOf(2)
    }
  }

  // Applies fill, vertical centering, paragraph spacing and run style to a cell's existing
  // paragraphs and runs.
  private fun styleCell(
    cell: XWPFTableCell,
    bold: Boolean = false,
    size: Int,
    fill: String,
    alignment: ParagraphAlignment = ParagraphAlignment.LEFT,
  ) {
    cell.setColor(fill)
    cell.verticalAlignment = XWPFTableCell.XWPFVertAlign.CENTER
    cell.paragraphs.forEach { paragraph ->
      paragraph.alignment = alignment
      paragraph.spacingBefore = 35
      paragraph.spacingAfter = 35
      paragraph.runs.forEach { run -> run.styleRun(size, bold, false, TEXT) }
    }
  }

  // Each call adds a new run, so a paragraph can mix bold and plain text.
  private fun XWPFParagraph.addText(
    text: String,
    size: Int,
    bold: Boolean = false,
    italic: Boolean = false,
    color: String = TEXT,
  ): XWPFRun = createRun().apply {
    setText(text)
    styleRun(size, bold, italic, color)
  }

  // Sets Arial for Latin text and a separate East Asian font, so Chinese and Japanese labels
  // render with a fitting face.
  private fun XWPFRun.styleRun(
    size: Int,
    bold: Boolean,
    italic: Boolean,
    color: String,
  ) {
    fontFamily = LATIN_FONT
    fontSize = size
    isBold = bold
    isItalic = italic
    setColor(color)
    // Relies on the `fontFamily` setter above having created the run's font entry, which this line
    // reads back to set the per-script fonts.
    ctr.rPr.getRFontsArray(0).apply {
      ascii = LATIN_FONT
      hAnsi = LATIN_FONT
      eastAsia = CJK_FONT
    }
  }

  // Adds vertical space of the given number of points; 78 points becomes 1,560 twips before a 1 pt
  // blank run.
  private fun spacer(document: XWPFDocument, points: Int) {
    document.createParagraph().apply {
      spacingBefore = points * 20
      spacingAfter = 0
    }.createRun().apply {
      setText(" ")
      fontSize = 1
    }
  }

  private fun addImage(
    document: XWPFDocument,
    path: String,
    widthPx: Int,
    heightPx: Int,
  ) {
    document.createParagraph().apply { alignment = ParagraphAlignment.CENTER }
      .let { addImage(it, path, widthPx, heightPx) }
  }

  // Inserts an image file as a picture run, with the pixel sizes converted to EMUs and the format
  // chosen from the extension.
  private fun addImage(
    paragraph: XWPFParagraph,
    path: String,
    widthPx: Int,
    heightPx: Int,
  ) {
    FileInputStream(path).use { input ->
      paragraph.createRun().addPicture(
        input,
        pictureType(path),
        File(path).name,
        Units.pixelToEMU(widthPx),
        Units.pixelToEMU(heightPx),
      )
    }
  }

  // Encodes the bitmap losslessly to PNG in memory and inserts it at the given pixel size; a
  // failed encode throws IllegalStateException.
  private fun XWPFRun.addBitmap(bitmap: Bitmap, name: String, widthPx: Int, heightPx: Int) {
    val bytes = ByteArrayOutputStream().use { output ->
      check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
        "Failed to encode simple report bitmap: $name"
      }
      output.toByteArray()
    }
    ByteArrayInputStream(bytes).use { input ->
      addPicture(
        input,
        XWPFDocument.PICTURE_TYPE_PNG,
        name,
        Units.pixelToEMU(widthPx),
        Units.pixelToEMU(heightPx),
      )
    }
  }

  // Fits the bitmap inside the box keeping its aspect ratio; 200×100 into 48×48 gives scale 0.24,
  // so 48×24.
  private fun XWPFRun.addBitmapFitted(
    bitmap: Bitmap,
    name: String,
    maxWidthPx: Int,
    maxHeightPx: Int,
  ) {
    val scale =
      minOf(maxWidthPx / bitmap.width.toFloat(), maxHeightPx / bitmap.height.toFloat())
    addBitmap(
      bitmap,
      name,
      (bitmap.width * scale).roundToInt().coerceAtLeast(1),
      (bitmap.height * scale).roundToInt().coerceAtLeast(1),
    )
  }

  // Any extension other than JPEG, GIF or BMP is inserted as PNG.
  private fun pictureType(path: String): Int =
    when (File(path).extension.lowercase(Locale.ROOT)) {
      "jpg",
      "jpeg",
      -> XWPFDocument.PICTURE_TYPE_JPEG
      "gif" -> XWPFDocument.PICTURE_TYPE_GIF
      "bmp" -> XWPFDocument.PICTURE_TYPE_BMP
      else -> XWPFDocument.PICTURE_TYPE_PNG
    }

  // Uses the section's length reference when present, otherwise "#" and the one-based number.
  private fun sectionName(section: SimpleReportDocumentSection, index: Int): String =
    text(section.values, "pipeLengthRef") ?: "#$index"

  // Two defects per page, rounded up: 3 defects need 2 pages and none need 0.
  private fun detailPageCount(section: SimpleReportDocumentSection): Int =
    (section.defects.size + 1) / 2

  // Prefers free text, then the main code, then a fixed English word.
  private fun defectTitle(values: Map<String, Any?>): String =
    text(values, "freeText")
      ?: text(values, "mainCode")
      ?: "Observation"

  // A missing position shows as "-".
  private fun distance(values: Map<String, Any?>): String = distance(values, "position") ?: "-"

  // Formats the date as day.month.four-digit year, or gives an empty string when there is no date.
  private fun projectDate(project: Project): String =
    project.projectDate?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) ?: ""

  // A resolved text equal to the key is treated as missing, so the English fallback is used.
  private fun label(key: String, lang: String, fallback: String): String =
    SimpleReportLabels.resolve(key, lang)?.takeIf { it != key } ?: fallback

  // Numeric values go through the unit formatter; other text is kept and given the distance unit
  // symbol.
  private fun distance(values: Map<String, Any?>, key: String): String? =
    text(values, key)?.let { raw ->
      raw.toBigDecimalOrNull()?.let(lengthFormatter.withSymbol()::distance) ?: "$raw $distanceUnit"
    }

  private fun dimension(values: Map<String, Any?>, key: String): String? =
    text(values, key)?.let { raw ->
      raw.toBigDecimalOrNull()?.let(lengthFormatter.withSymbol()::dimension)
        ?: "$raw $dimensionUnit"
    }

  // Removes a trailing unit in round or square brackets (full-width ones included) and appends the
  // active unit, so "Position (m)" with feet becomes "Position [ft]".
  private fun unitLabel(
    key: String,
    lang: String,
    fallback: String,
    unit: String,
  ): String =
    "${
      label(key, lang, fallback).replace(UNIT_SUFFIX, "").trim()
    } [$unit]"

  // Null, empty and whitespace-only values all count as missing.
  private fun text(values: Map<String, Any?>, key: String): String? =
    values[key]?.toString()?.takeIf(String::isNotBlank)

  private fun notify(
    progress: ReportProgressListener?,
    percent: Int,
    stage: String,
  ) {
    // Exceptions from the listener are swallowed so a failing callback cannot stop report
    // generation.
    runCatching { progress?.onProgress(percent, stage) }
  }

  private companion object {
    const val BUILT_IN_LAYOUT = "built-in"
    /**
     * One inch in twips; the header and footer margins are half of that.
     */
    const val PAGE_MARGIN_TWIPS = 1_440L
    const val HEADER_FOOTER_MARGIN_TWIPS = 720L
    const val LATIN_FONT = "Arial"
    /**
     * Width of the pipeline overview image; its height follows from the bitmap's aspect ratio.
     */
    const val PIPE_OVERVIEW_DOCX_WIDTH_PX = 600
    // A4 page size in twips (twentieths of a point).
    const val A4_WIDTH_TWIPS = 11_906L
    const val A4_HEIGHT_TWIPS = 16_838L
    /**
     * Box the rotated slope image is scaled to fit inside.
     */
    const val SLOPE_IMAGE_MAX_WIDTH_PX = 590
    const val SLOPE_IMAGE_MAX_HEIGHT_PX = 790
    const val CLOCK_DIAGRAM_SIZE_PX = 240

    const val CJK_FONT = "Microsoft YaHei"
    const val ACCENT = "0078A8"
    const val TEXT = "000000"
    /**
     * Matches a trailing "(mm)", "[m]", "（ft）", "［in］" and the like, in any letter case, along
     * with the spaces around it.
     */
    val UNIT_SUFFIX =
      Regex("""\s*(?:\((?:mm|m|ft|in)\)|\[(?:mm|m|ft|in)\]|（(?:mm|m|ft|in)）|［(?:mm|m|ft|in)］)\s*$""", RegexOption.IGNORE_CASE)
  }
}
