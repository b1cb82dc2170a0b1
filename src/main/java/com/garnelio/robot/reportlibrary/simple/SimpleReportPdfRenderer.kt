/*
 * Renders a simple inspection report into a multi-page PDF with Android's PdfDocument, drawing
 * every page by hand on a Canvas at fixed coordinates. generate first works out the page layout:
 * it builds the contents entries twice so their page numbers can include the number of contents
 * pages, then computes the expected total that each footer prints and that the final check
 * compares against. Each page then passes through one local helper that frames it, calls a single
 * draw function (cover, contents, project information, section overview, pipe overview, defect
 * photos or slope image) and reports progress. The draw functions share small text, paragraph and
 * bitmap helpers. The page selection flags must be tested identically in the counting code and the
 * drawing code, or the counts stop matching.
 */
package com.garnelio.robot.reportlibrary.simple

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.bo.PipeImageBO
import com.garnelio.robot.reportlibrary.model.enums.InspectionDirectionEnum
import com.garnelio.robot.reportlibrary.pdf.DocxGeometry
import com.garnelio.robot.reportlibrary.report.PipeDiagramDrawer
import com.garnelio.robot.reportlibrary.report.ReportPageSelection
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.BStringUtils
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The unit system is fixed at construction, so one instance always formats lengths and appends
 * unit symbols the same way for every report it renders.
 */
class SimpleReportPdfRenderer(unitSystem: UnitSystem = UnitSystem.METRIC) {
    /**
     * Used by the distance and dimension extensions only when a raw value parses as a number.
     */
    private val lengthFormatter = LengthFormatter.of(unitSystem)
    /**
     * Appended to distance values that do not parse as numbers, and shown in the position column
     * header of the pipe overview.
     */
    private val distanceUnit = unitSystem.distanceUnit().symbol()
    /**
     * Appended to height and width values that do not parse as numbers.
     */
    private val dimensionUnit = unitSystem.dimensionUnit().symbol()

    /**
     * Reuses drawPipeOverview to export only the pipe overview area of a page as an image. Any
     * exception during allocation or drawing becomes null through runCatching. The returned bitmap
     * is not recycled here.
     */
    internal fun createPipeOverviewBitmap(
        section: SimpleReportDocumentSection,
        lang: String,
    ): Bitmap? =
        runCatching {
            // Width is 1140 - 50 = 1090 and height is 1510 - 190 = 1320, which is the export
            // window in page coordinates.
            val bitmap =
                Bitmap.createBitmap(
                    PIPE_OVERVIEW_EXPORT_WIDTH,
                    PIPE_OVERVIEW_EXPORT_BOTTOM - PIPE_OVERVIEW_EXPORT_TOP,
                    Bitmap.Config.ARGB_8888,
                )
            val canvas = Canvas(bitmap)
            // A new ARGB_8888 bitmap starts fully transparent, so it is filled white to match the
            // look of a PDF page.
            canvas.drawColor(Color.WHITE)
            // Shift so that only the pipe overview area of the page ends up in the bitmap.
            canvas.translate(-PIPE_OVERVIEW_EXPORT_LEFT.toFloat(), -PIPE_OVERVIEW_EXPORT_TOP.toFloat())
            // drawPipeOverview works in page coordinates. After the translate, page point (50,
            // 190) maps to the bitmap origin, so the header row at page y 235 appears at bitmap y
            // 45.
            drawPipeOverview(canvas, section, lang)
            bitmap
        }.getOrNull()

    /**
     * Writes the PDF to targetFile and returns its absolute path. It throws IllegalStateException
     * when the parent directory cannot be created or when the page counts disagree. It throws
     * IllegalArgumentException when the selection produces no pages. Exceptions raised by the
     * progress listener are swallowed.
     */
    @Suppress("unused")
    fun generate(
        data: SimpleReportDocumentData,
        targetFile: String,
        lang: String = "en",
        progress: ReportProgressListener? = null,
        logoBitmap: Bitmap? = null,
        slogan: String? = null,
        includedPages: Set<String>? = null,
    ): String {
        val file = File(targetFile)
        // A bare file name has no parent, so no directory is created. An existing directory skips
        // mkdirs.
        file.parentFile?.let { dir ->
            if (!dir.isDirectory && !dir.mkdirs()) {
                throw IllegalStateException("Failed to create simple report directory: $dir")
            }
        }

        val pageSelection = ReportPageSelection(includedPages)
        // The TOC page count is needed to number the entries, so it is resolved in two passes.
        val initialTocPages = tocEntries(data, lang, 1, pageSelection)
        // With contents deselected there are no contents pages, and every later page number starts
        // one page earlier.
        val tocPageCount = if (pageSelection.contents) paginateTocEntries(initialTocPages).size else 0
        // The second pass uses the real count, so every entry after the contents shifts by
        // tocPageCount pages.
        val tocPages =
            if (pageSelection.contents) {
                paginateTocEntries(
                    tocEntries(data, lang, tocPageCount, pageSelection),
                )
            } else {
                emptyList()
            }
        // The two passes differ only in page numbers, which pagination ignores. The check stops
        // rendering before any page is drawn if the counts ever disagree.
        if (tocPages.size != tocPageCount) {
            throw IllegalStateException("Simple report TOC page count changed after resolving page numbers")
        }
        // Every framed page prints this total in its footer, so it has to be known before the
        // first page is started.
        val totalPages = totalPages(data, tocPageCount, pageSelection)
        require(totalPages > 0) { "No content is available for the selected PDF pages" }
        val document = PdfDocument()
        // Incremented by page(). PdfDocument page numbers therefore start at 1 and match the
        // numbers in the contents.
        var pageNumber = 0
        // The finally block closes the PdfDocument on both success and failure.
        try {
            notify(progress, 0, "prepare")

            // Every page goes through the same order: start the page, fill it white, optionally
            // draw the header and footer, draw the content, draw the corner marks on top, then
            // finish the page. Progress is 5 + pageNumber * 90 / totalPages in integer math. For
            // example, page 3 of 10 reports 32 and the last page reports 95; the final 100 comes
            // after the write.
            fun page(
                frameProject: Boolean = true,
                block: (Canvas, Int) -> Unit,
            ) {
                pageNumber++
                val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()
                val page = document.startPage(pageInfo)
                page.canvas.drawColor(Color.WHITE)
                // The cover and the slope page pass false. They carry no header or footer but
                // still count toward the page numbers.
                if (frameProject) drawFurniture(page.canvas, data.project.projectName.orEmpty(), pageNumber, totalPages, logoBitmap)
                block(page.canvas, pageNumber)
                drawCornerMarks(page.canvas)
                document.finishPage(page)
                notify(progress, 5 + pageNumber * 90 / totalPages.coerceAtLeast(1), "pdf")
            }

            // The pages are emitted in the same order that tocEntries and totalPages assume:
            // cover, contents, project information, then each section.
            if (pageSelection.report) {
                page(frameProject = false) { canvas, _ -> drawCover(canvas, data.project, lang, logoBitmap, slogan) }
            }
            tocPages.forEach { pageEntries -> page { canvas, _ -> drawContents(canvas, pageEntries, lang) } }
            if (pageSelection.project) page { canvas, _ -> drawProjectInformation(canvas, data.project, lang) }

            // Each section emits its summary page, its pipe overview page, its defect pages and an
            // optional slope page. The section number is index + 1.
            data.sections.forEachIndexed { index, section ->
                if (pageSelection.overview) page { canvas, _ -> drawSectionOverview(canvas, section, index + 1, lang) }
                if (pageSelection.overview) page { canvas, _ -> drawPipeOverview(canvas, section, lang) }
                val defects =
                    if (pageSelection.photos) {
                        // Defects are split into groups of at most two. For example, five defects
                        // give three pages, and the last page holds one defect.
                        section.defects.chunked(DEFECTS_PER_PAGE)
                    } else {
                        emptyList()
                    }
                defects.forEach { pair -> page { canvas, _ -> drawDefectPage(canvas, pair, lang) } }
                // The slope page appears only when the path names an existing file at this moment.
                // sectionPageCount and tocEntries apply the same file test when counting.
                section.slopeImagePath?.takeIf { pageSelection.slope && File(it).isFile }?.let { path ->
                    page(frameProject = false) { canvas, _ -> drawSlopePage(canvas, path) }
                }
            }

            // Runs before the output file is opened, so a mismatch throws IllegalStateException
            // without writing anything.
            check(pageNumber == totalPages) { "Simple report page count mismatch: expected $totalPages, rendered $pageNumber" }
            FileOutputStream(file).use { document.writeTo(it) }
            notify(progress, 100, "done")
            return file.absolutePath
        } finally {
            document.close()
        }
    }

    /**
     * Lays out the cover at fixed vertical positions, centred across the full page width. The logo
     * box is 268 wide and 307 tall. A trimmed slogan that is empty is not drawn; any other slogan
     * shrinks until it fits the content width.
     */
    private fun drawCover(
        canvas: Canvas,
        project: Project,
        lang: String,
        logoBitmap: Bitmap?,
        slogan: String?,
    ) {
        drawCentered(canvas, templateLabel("simple.report.title", lang, "Inspection Report"), 520f, textPaint(96f, true))
        drawLogo(canvas, RectF(461f, 650f, 729f, 957f), logoBitmap)
        slogan?.trim()?.takeIf { it.isNotEmpty() }?.let {
            drawCenteredSingleLineFitted(canvas, it, 1025f, CONTENT_WIDTH, textPaint(32f, true))
        }
        drawCentered(canvas, "${label("simple.report.project.label", lang, "Project")}:", 1100f, textPaint(32f))
        drawCentered(canvas, project.projectName.orEmpty(), 1215f, textPaint(48f, true))
        drawCentered(canvas, "${label("simple.project.date", lang, "Date")}:", 1350f, textPaint(32f))
        drawCentered(canvas, projectDate(project), 1465f, textPaint(48f, true))
    }

    /**
     * Draws one contents page. The heading repeats on every contents page. Lines advance by each
     * entry's own lineAdvance, the same steps paginateTocEntries used, so the lines stay within
     * the range it allowed.
     */
    private fun drawContents(
        canvas: Canvas,
        entries: List<TocEntry>,
        lang: String,
    ) {
        drawText(
            canvas,
            "1. ${templateLabel("simple.report.directory", lang, "Table of Contents")}",
            CONTENT_LEFT,
            230f,
            textPaint(44f, color = ACCENT),
        )
        var y = TOC_FIRST_LINE_Y
        entries.forEach { entry ->
            drawTocLine(canvas, entry.title, entry.page, y, entry.indent)
            y += entry.lineAdvance
        }
    }

    /**
     * Builds the contents lines together with the page on which each part starts, following
     * generate's page order. For example, with cover, one contents page and project information:
     * contents is page 2, project information page 3, the first section's overview page 4, and its
     * first defect page 6.
     */
    private fun tocEntries(
        data: SimpleReportDocumentData,
        lang: String,
        tocPageCount: Int,
        selection: ReportPageSelection,
    ): List<TocEntry> {
        val entries = mutableListOf<TocEntry>()
        var page = if (selection.report) 2 else 1
        if (selection.contents) {
            entries.add(
                TocEntry(
                    "1. ${templateLabel("simple.report.directory", lang, "Table of Contents")}",
                    page,
                    lineAdvance = TOC_HEADER_LINE_STEP,
                ),
            )
            // The contents occupy tocPageCount pages, which is why generate must know that count
            // before the numbers are final.
            page += tocPageCount
        }
        if (selection.project) {
            entries.add(
                TocEntry(
                    "2. ${templateLabel("simple.report.project.information", lang, "Project Information")}",
                    page,
                    lineAdvance = TOC_HEADER_LINE_STEP,
                ),
            )
            page += 1
        }
        data.sections.forEachIndexed { index, section ->
            val sectionNumber = index + 1
            // A section with no selected pages gets no entry, but it still uses up its major
            // number because major is derived from the index.
            if (sectionPageCount(section, selection) == 0) return@forEachIndexed
            // Numbers 1 and 2 are reserved for the contents and project information even when
            // those are deselected. drawSectionOverview computes the same value as number + 2.
            val major = index + 3
            entries.add(TocEntry("$major. ${sectionName(section, sectionNumber)}", page))
            if (selection.overview) {
                // A single overview entry covers two pages, the summary and the pipe overview,
                // hence the step of 2.
                entries.add(TocEntry("$major.1. ${label("simple.report.summary", lang, "Overview")}", page, TOC_CHILD_INDENT))
                page += 2
            }
            if (selection.photos && section.defects.isNotEmpty()) {
                entries.add(
                    TocEntry(
                        "$major.2. ${templateLabel("simple.report.pictures.details", lang, "Pictures and Details")}",
                        page,
                        TOC_CHILD_INDENT,
                    ),
                )
                // Matches the number of chunked defect pages that generate emits for this section.
                page += detailPageCount(section)
            }
            if (selection.slope && section.slopeImagePath?.let { File(it).isFile } == true) {
                entries.add(TocEntry("$major.3. ${label("simple.report.slope", lang, "Slope Measured")}", page, TOC_CHILD_INDENT))
                page++
            }
        }
        return entries
    }

    /**
     * Splits entries greedily into pages. An entry goes on the current page unless the running top
     * has already passed TOC_LAST_LINE_Y. With the 62 step from 310, entries fall at 310, 372, …
     * 1488, which is 20 per page; after 20 entries the running top reaches 1550 and the next entry
     * starts a new page.
     */
    private fun paginateTocEntries(entries: List<TocEntry>): List<List<TocEntry>> {
        // An empty list still yields one empty page, so a selected contents section always counts
        // as at least one page.
        if (entries.isEmpty()) return listOf(emptyList())
        val pages = mutableListOf<List<TocEntry>>()
        var current = mutableListOf<TocEntry>()
        var lineTop = TOC_FIRST_LINE_Y
        entries.forEach { entry ->
            if (current.isNotEmpty() && lineTop > TOC_LAST_LINE_Y) {
                pages.add(current)
                current = mutableListOf()
                lineTop = TOC_FIRST_LINE_Y
            }
            current.add(entry)
            lineTop += entry.lineAdvance
        }
        pages.add(current)
        return pages
    }

    /**
     * Lays out the project page. The address and customer paragraphs can wrap onto several lines,
     * so the y returned by each block moves everything below it down. The address joins the
     * non-null address parts with a space.
     */
    private fun drawProjectInformation(
        canvas: Canvas,
        project: Project,
        lang: String,
    ) {
        drawHeading(canvas, "2. ${templateLabel("simple.report.project.information", lang, "Project Information")}", 230f, 44f)
        drawLabeledParagraph(canvas, label("simple.project.name", lang, "Project Name"), project.projectName, 365f)
        drawTwoColumnLine(
            canvas,
            label("simple.project.inspector", lang, "Inspector"),
            project.inspector,
            label("simple.project.date", lang, "Date"),
            projectDate(project),
            465f,
        )
        var y =
            drawLabeledParagraph(
                canvas,
                label("simple.project.customer", lang, "Customer Name"),
                project.clientOrganization,
                555f,
            ) + 16f
        y =
            drawLabeledParagraph(
                canvas,
                templateLabel("simple.project.address", lang, "Customer Address"),
                listOfNotNull(project.clientAddress, project.addressDetail).joinToString(" "),
                y,
            ) + 16f
        // The ZIP and city row uses narrower columns: the left value sits at least 135 past the
        // left margin, and the right label sits at x 500 with its value at least 90 beyond it.
        drawTwoColumnLine(
            canvas,
            templateLabel("simple.project.postal.code", lang, "ZIP"),
            project.clientPostalCode,
            label("simple.project.city", lang, "City"),
            project.clientCity,
            y,
            135f,
            500f,
            90f,
        )
        // The comment label sits 90 below the ZIP row. The note paragraph starts with its top 18
        // below that label's baseline.
        drawText(canvas, "${label("simple.project.note", lang, "Comment")}:", CONTENT_LEFT, y + 90f, textPaint(24f))
        drawParagraph(canvas, project.note.orEmpty(), CONTENT_LEFT, y + 108f, CONTENT_WIDTH, textPaint(24f, true))
    }

    /**
     * number is the 1-based section index, so the heading number + 2 matches the major number used
     * in tocEntries. Location and direction can wrap and push the rest down; the following rows
     * then step by a fixed 62.
     */
    private fun drawSectionOverview(
        canvas: Canvas,
        section: SimpleReportDocumentSection,
        number: Int,
        lang: String,
    ) {
        drawHeading(canvas, "${number + 2}. ${sectionName(section, number)}", 230f, 44f)
        drawHeading(
            canvas,
            "${number + 2}.1. ${label("simple.report.summary", lang, "Overview")}",
            330f,
            44f,
            x = CONTENT_LEFT + 45f,
        )
        drawTwoColumnLine(
            canvas,
            label("simple.section.date", lang, "Date"),
            section.values.text("inspectionDate"),
            label("simple.section.time", lang, "Time"),
            section.values.text("inspectionTime"),
            420f,
        )
        val x = CONTENT_LEFT
        var y =
            drawLabeledParagraph(
                canvas,
                label("simple.section.location", lang, "Location"),
                section.values.text("location"),
                482f,
            ) + 10f
        y =
            drawLabeledParagraph(
                canvas,
                label("simple.section.direction", lang, "Direction"),
                section.values.text("inspectionDirection"),
                y,
            ) + 10f
        drawTwoColumnLine(
            canvas,
            label("simple.section.material", lang, "Material"),
            section.values.text("material"),
            label("simple.section.length", lang, "Length"),
            section.values.distance("length"),
            y,
        )
        y += 62f
        drawTwoColumnLine(
            canvas,
            label("simple.section.shape", lang, "Shape"),
            section.values.text("pipeShape"),
            label("simple.section.height", lang, "Height"),
            section.values.dimension("height"),
            y,
        )
        y += 62f
        // An empty left label skips the whole left column, so Width sits alone in the right column
        // under Height.
        drawTwoColumnLine(
            canvas,
            "",
            null,
            label("simple.section.width", lang, "Width"),
            section.values.dimension("width"),
            y,
        )
        drawText(canvas, "${label("simple.section.comment", lang, "Comment")}:", x, y + 95f, textPaint(24f))
        // The remark paragraph's top lies 24 below the comment label's baseline. drawParagraph
        // returns its height, and 35 more is added before the video file label.
        y += 119f
        y += drawParagraph(canvas, section.values.text("generalRemark").orEmpty(), x, y, CONTENT_WIDTH, textPaint(24f, true)) + 35f
        drawText(canvas, "${label("simple.section.video.file", lang, "Video File name")}:", x, y, textPaint(24f))
        drawParagraph(canvas, section.values.text("videoFileName").orEmpty(), x, y + 22f, CONTENT_WIDTH, textPaint(22f))
    }

    /**
     * Draws the pipe overview page: a header row with four columns at the tableMarks x positions,
     * a pipe diagram image at x 70, y 260, and one row per defect. Each row is joined by a bent
     * guide line to the defect's position along the pipe.
     */
    private fun drawPipeOverview(
        canvas: Canvas,
        section: SimpleReportDocumentSection,
        lang: String,
    ) {
        val tableRight = CONTENT_LEFT + CONTENT_WIDTH
        val tableMarks = floatArrayOf(210f, 350f, 610f, 770f)
        val headerY = 235f
        val headerPaint = textPaint(23f)
        // The position header starts at 210 - 50 = 160, left of the position column. Its label is
        // rebuilt with the current distance unit.
        drawText(canvas, unitLabel("simple.report.position", lang, "Location", distanceUnit), tableMarks[0] - 20f - 30f, headerY, headerPaint)
        drawSingleLineFitted(canvas, label("simple.report.observation", lang, "Observation"), tableMarks[1], headerY, tableMarks[2] - tableMarks[1] - PIPE_OVERVIEW_HEADER_GAP, headerPaint)
        drawSingleLineFitted(canvas, label("simple.defect.video.time", lang, "Video time"), tableMarks[2], headerY, tableMarks[3] - tableMarks[2] - PIPE_OVERVIEW_HEADER_GAP, headerPaint)
        drawSingleLineFitted(canvas, label("simple.defect.photo", lang, "Photo"), tableMarks[3], headerY, tableRight - tableMarks[3], headerPaint)

        val diagramWidth = 170
        val diagramHeight = 1230
        // PipeDiagramDrawer returns encoded image bytes, or null. When the bytes are null or do
        // not decode, no diagram is drawn.
        val bytes =
            PipeDiagramDrawer.drawPipeOverview(
                pipeImageData(section),
                diagramWidth,
                diagramHeight,
                sectionLength(section),
            )
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { bitmap ->
            canvas.drawBitmap(bitmap, PIPE_OVERVIEW_LEFT, 260f, null)
            // The decoded diagram is recycled immediately after it is drawn onto the page.
            bitmap.recycle()
        }
        // Markers map onto the range y 300 to 300 + 1150 = 1450.
        val pipeHeight = diagramHeight - 80f
        // The raw length text is used here, not the formatted distance. A missing, non-numeric or
        // non-positive length falls back to 1, which avoids dividing by zero.
        val length = section.values.text("length")?.toFloatOrNull()?.takeIf { it > 0f } ?: 1f
        val labelPaint = textPaint(20f)
        if (section.defects.isEmpty()) {
            drawText(canvas, label("simple.report.no.defects", lang, "No observations recorded."), tableMarks[0], 315f, textPaint(25f))
            return
        }
        var rowTop = 315f
        // Rows stay 58 apart, or closer when that many rows would not fit from 315 down to the
        // last marker position (300 + pipeHeight).
        val rowStep = minOf(58f, (300f + pipeHeight - rowTop) / (section.defects.size - 1).coerceAtLeast(1))
        section.defects.forEachIndexed { index, defect ->
            val positionY = 300f + ((defect.text("position")?.toFloatOrNull() ?: 0f) / length).coerceIn(0f, 1f) * pipeHeight
            // A row sits at its own marker or at least rowStep below the previous row, but no lower
            // than leaves room for the rows after it above the last marker position, so it may sit
            // above its marker. When a row is moved, the guide line bends from the marker to the row.
            val y = maxOf(rowTop, positionY).coerceAtMost(300f + pipeHeight - (section.defects.size - 1 - index) * rowStep)
            val guide = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = GUIDE; strokeWidth = 2f; style = Paint.Style.STROKE }
            // The guide runs diagonally from (170, positionY) to (190, elbowY), then horizontally
            // to 18 left of the observation column. The elbow sits 7 below the row's baseline.
            val elbowY = y + 7f
            val guideEnd = tableMarks[1] - 18f
            canvas.drawLine(170f, positionY, 190f, elbowY, guide)
            canvas.drawLine(190f, elbowY, guideEnd, elbowY, guide)
            drawText(canvas, distance(defect), tableMarks[0], y, labelPaint)
            drawSingleLineFitted(canvas, defectTitle(defect), tableMarks[1], y, tableMarks[2] - tableMarks[1] - 20f, labelPaint)
            drawSingleLineFitted(canvas, videoTime(defect), tableMarks[2], y, tableMarks[3] - tableMarks[2] - 20f, labelPaint)
            // The photo column shows the image file name without its extension. The name wraps
            // onto two lines and its text size can shrink down to 12.
            drawTwoLineFitted(canvas, defect.text("imagePath")?.let { File(it).nameWithoutExtension }.orEmpty(), tableMarks[3], y, tableRight - tableMarks[3], labelPaint, 12f)
            rowTop = y + rowStep
        }
    }

    /**
     * Draws up to two defects. Each block has a title line, a 620 by 350 photo box, a
     * circumferential diagram to the right of the photo, and a comment paragraph below. When the
     * image path is missing or is not a file, a grey box with a notice is drawn in place of the
     * photo.
     */
    private fun drawDefectPage(
        canvas: Canvas,
        defects: List<Map<String, Any?>>,
        lang: String,
    ) {
        drawText(
            canvas,
            templateLabel("simple.report.pictures.details", lang, "Pictures and Details"),
            CONTENT_LEFT + 45f,
            225f,
            textPaint(44f, color = ACCENT),
        )
        defects.forEachIndexed { slot, defect ->
            val top = if (slot == 0) 320f else 970f
            drawText(canvas, "${distance(defect)},${defectTitle(defect)}", CONTENT_LEFT, top, textPaint(28f, true))
            val imageTop = top + 45f
            val imageRect = RectF(CONTENT_LEFT, imageTop, CONTENT_LEFT + 620f, imageTop + 350f)
            defect.text("imagePath")?.takeIf { File(it).isFile }?.let { drawBitmapFitted(canvas, it, imageRect) }
                ?: run {
                    canvas.drawRect(imageRect, Paint().apply { color = 0xffeeeeee.toInt() })
                    drawCenteredInRect(canvas, label("simple.report.photo.unavailable", lang, "Photo unavailable"), imageRect, textPaint(24f, color = 0xff666666.toInt()))
                }
            // The centre is 145 + 757.5 = 902.5 across and imageTop + 162.5 down. With radius
            // 123.75, the diagram spans x 778.75 to 1026.25, right of the photo box, which ends at
            // 765.
            val clockCenterX = CONTENT_LEFT + POSITION_CLOCK_CENTER_X_OFFSET
            val clockCenterY = POSITION_CLOCK_CENTER_Y_OFFSET + imageTop
            val clockRadius = POSITION_CLOCK_SIZE / 2f
            CircumferentialDiagramDrawer.draw(
                canvas,
                RectF(clockCenterX - clockRadius, clockCenterY - clockRadius, clockCenterX + clockRadius, clockCenterY + clockRadius),
                defect.text("circumferentialLocationFirst"),
                defect.text("circumferentialLocationSecond"),
            )
            drawText(canvas, "${label("simple.defect.comment", lang, "Comment")}:", CONTENT_LEFT, imageRect.bottom + 60f, textPaint(24f))
            drawParagraph(canvas, defect.text("remark").orEmpty(), CONTENT_LEFT, imageRect.bottom + 80f, CONTENT_WIDTH, textPaint(22f))
        }
    }

    /**
     * Draws the slope image rotated by 90° about the page centre. The decode target swaps page
     * width and height because of the rotation. The scale leaves 50 on each side after rotation.
     * For example, a 2000 by 1000 image scales by min(1584 / 2000, 1090 / 1000) = 0.792 and is
     * drawn 1584 by 792; after rotation it covers y 50 to 1634.
     */
    private fun drawSlopePage(
        canvas: Canvas,
        path: String,
    ) {
        // If the image fails to decode, the page is left blank apart from the corner marks.
        val bitmap = decodeSampled(path, PAGE_HEIGHT.toFloat(), PAGE_WIDTH.toFloat()) ?: return
        val scale = minOf((PAGE_HEIGHT - 100f) / bitmap.width, (PAGE_WIDTH - 100f) / bitmap.height)
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        canvas.save()
        // The slope image is drawn in landscape, rotated around the page centre.
        canvas.rotate(90f, PAGE_WIDTH / 2f, PAGE_HEIGHT / 2f)
        canvas.drawBitmap(
            bitmap,
            null,
            RectF(PAGE_WIDTH / 2f - drawWidth / 2f, PAGE_HEIGHT / 2f - drawHeight / 2f, PAGE_WIDTH / 2f + drawWidth / 2f, PAGE_HEIGHT / 2f + drawHeight / 2f),
            null,
        )
        // Restoring before returning means the corner marks drawn afterwards by page() are not
        // rotated.
        canvas.restore()
        bitmap.recycle()
    }

    /**
     * Draws the header and footer: the project name at the top left, the logo aligned to the
     * bottom right of a box ending at the content's right edge, and a right-aligned "page of
     * total" footer at y 1620. The word "of" is fixed and is not localised.
     */
    private fun drawFurniture(
        canvas: Canvas,
        projectName: String,
        page: Int,
        totalPages: Int,
        logoBitmap: Bitmap?,
    ) {
        val contentRight = CONTENT_LEFT + CONTENT_WIDTH
        drawText(canvas, projectName, CONTENT_LEFT, 101f, textPaint(22f))
        drawLogo(canvas, RectF(997f, 53f, contentRight, 101f), logoBitmap, alignRight = true, alignBottom = true)
        val pageLabel = "$page of $totalPages"
        val paint = textPaint(22f)
        drawText(canvas, pageLabel, contentRight - paint.measureText(pageLabel), 1620f, paint)
    }

    /**
     * Draws an L-shaped mark at each corner of the content rectangle, from (145, 145) to (1045,
     * 1505), with each arm 36 long and pointing outward.
     */
    private fun drawCornerMarks(canvas: Canvas) {
        val contentRight = CONTENT_LEFT + CONTENT_WIDTH
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = CORNER_MARK; strokeWidth = 1.5f; style = Paint.Style.STROKE }
        canvas.drawLine(CONTENT_LEFT - CORNER_MARK_LENGTH, CONTENT_TOP, CONTENT_LEFT, CONTENT_TOP, paint)
        canvas.drawLine(CONTENT_LEFT, CONTENT_TOP - CORNER_MARK_LENGTH, CONTENT_LEFT, CONTENT_TOP, paint)
        canvas.drawLine(contentRight, CONTENT_TOP, contentRight + CORNER_MARK_LENGTH, CONTENT_TOP, paint)
        canvas.drawLine(contentRight, CONTENT_TOP - CORNER_MARK_LENGTH, contentRight, CONTENT_TOP, paint)
        canvas.drawLine(CONTENT_LEFT - CORNER_MARK_LENGTH, CONTENT_BOTTOM, CONTENT_LEFT, CONTENT_BOTTOM, paint)
        canvas.drawLine(CONTENT_LEFT, CONTENT_BOTTOM, CONTENT_LEFT, CONTENT_BOTTOM + CORNER_MARK_LENGTH, paint)
        canvas.drawLine(contentRight, CONTENT_BOTTOM, contentRight + CORNER_MARK_LENGTH, CONTENT_BOTTOM, paint)
        canvas.drawLine(contentRight, CONTENT_BOTTOM, contentRight, CONTENT_BOTTOM + CORNER_MARK_LENGTH, paint)
    }

    private fun drawHeading(
        canvas: Canvas,
        text: String,
        y: Float,
        size: Float,
        x: Float = CONTENT_LEFT,
    ) {
        drawText(canvas, text, x, y, textPaint(size, true, color = ACCENT))
    }

    /**
     * The title starts at the indent and the page number is right-aligned to the content edge.
     * Dots fill the gap between them, leaving 8 after the title and 14 before the number. When
     * that gap is not positive, no dots are drawn.
     */
    private fun drawTocLine(
        canvas: Canvas,
        title: String,
        page: Int,
        y: Float,
        indent: Float = 0f,
    ) {
        val paint = textPaint(22f)
        val x = CONTENT_LEFT + indent
        val pageText = page.toString()
        val pageX = CONTENT_LEFT + CONTENT_WIDTH - paint.measureText(pageText)
        drawText(canvas, title, x, y, paint)
        val leaderLeft = x + paint.measureText(title) + 8f
        val leaderRight = pageX - 14f
        if (leaderRight > leaderLeft) {
            // The dot count is the gap divided by the width of one dot, rounded. For example, a
            // 300 gap with a 6-wide dot gives 50 dots. Dividing by at least 1 guards against a
            // zero-width dot.
            val dots = ((leaderRight - leaderLeft) / paint.measureText(".").coerceAtLeast(1f)).roundToInt().coerceAtLeast(1)
            drawText(canvas, ".".repeat(dots), leaderLeft, y, paint)
        }
        drawText(canvas, pageText, pageX, y, paint)
    }

    /**
     * Each value starts at whichever is further right: its fixed offset, or the label width plus
     * 12. This lets a long label push its value right instead of overlapping it. For example, with
     * the defaults the left value sits at 350, but a label measuring 230 moves it to 387; the
     * right value sits at 865 or later.
     */
    private fun drawTwoColumnLine(
        canvas: Canvas,
        leftLabel: String,
        leftValue: String?,
        rightLabel: String,
        rightValue: String?,
        y: Float,
        leftValueOffset: Float = 205f,
        rightX: Float = 700f,
        rightValueOffset: Float = 165f,
    ) {
        val paint = textPaint(22f)
        // A blank left label skips the left value too, even when that value is set.
        if (leftLabel.isNotBlank()) {
            val leftLabelText = "$leftLabel:"
            val leftValueX = maxOf(leftValueOffset + CONTENT_LEFT, paint.measureText(leftLabelText) + CONTENT_LEFT + LABEL_VALUE_GAP)
            drawText(canvas, leftLabelText, CONTENT_LEFT, y, paint)
            drawText(canvas, leftValue.orEmpty(), leftValueX, y, paint)
        }
        val rightLabelText = "$rightLabel:"
        val rightValueX = maxOf(rightX + rightValueOffset, rightX + paint.measureText(rightLabelText) + LABEL_VALUE_GAP)
        drawText(canvas, rightLabelText, rightX, y, paint)
        drawText(canvas, rightValue.orEmpty(), rightValueX, y, paint)
    }

    /**
     * y is the label's baseline. The value wraps within the width left after the label. Starting
     * the paragraph at y - textSize roughly lines its first line up with the label. Returns the
     * next y: the paragraph height, but at least 28. An empty value returns 22 * 1.15 = 25.3, so
     * the result is y + 28.
     */
    private fun drawLabeledParagraph(
        canvas: Canvas,
        label: String,
        value: String?,
        y: Float,
    ): Float {
        val paint = textPaint(22f)
        val prefix = "$label: "
        drawText(canvas, prefix, CONTENT_LEFT, y, paint)
        val valueX = paint.measureText(prefix) + CONTENT_LEFT
        return y + max(28f, drawParagraph(canvas, value.orEmpty(), valueX, y - paint.textSize, CONTENT_LEFT + CONTENT_WIDTH - valueX, paint))
    }

    /**
     * y is the top of the text block, not a baseline. Empty text draws nothing and reserves 1.15
     * times the text size. The width is kept at 1 or more for StaticLayout, and lineSpacing adds 7
     * per line. Returns the height of the drawn layout.
     */
    private fun drawParagraph(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        width: Float,
        paint: TextPaint,
        lineSpacing: Float = 7f,
    ): Float {
        if (text.isEmpty()) return paint.textSize * 1.15f
        val layout =
            StaticLayout.Builder
                .obtain(text, 0, text.length, paint, width.roundToInt().coerceAtLeast(1))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .setLineSpacing(lineSpacing, 1f)
                .build()
        canvas.save()
        canvas.translate(x, y)
        layout.draw(canvas)
        canvas.restore()
        return layout.height.toFloat()
    }

    /**
     * Shrinks a copy of the paint by 1 at a time until the text fits or reaches the minimum, so
     * the caller's paint is left unchanged. At the minimum the text can still be wider than the
     * width.
     */
    private fun drawSingleLineFitted(
        canvas: Canvas,
        value: String,
        x: Float,
        y: Float,
        width: Float,
        paint: TextPaint,
        minimum: Float = 15f,
    ) {
        val fitted = TextPaint(paint)
        while (fitted.measureText(value) > width && fitted.textSize > minimum) fitted.textSize -= 1f
        drawText(canvas, value, x, y, fitted)
    }

    /**
     * Shrinks the text until it fits on one line or splits into two lines that both fit. If it
     * still does not fit at the minimum, it draws a single line at that size. The second line's
     * offset uses 1.25 times the starting size.
     */
    private fun drawTwoLineFitted(
        canvas: Canvas,
        value: String,
        x: Float,
        y: Float,
        width: Float,
        paint: TextPaint,
        minimum: Float = 12f,
    ) {
        val fitted = TextPaint(paint)
        val lineHeight = fitted.textSize * 1.25f
        var lines = splitIntoTwoLines(value, fitted, width)
        while (lines == null && fitted.textSize > minimum) {
            fitted.textSize -= 1f
            lines = splitIntoTwoLines(value, fitted, width)
        }
        if (lines == null) {
            drawSingleLineFitted(canvas, value, x, y, width, fitted, minimum)
            return
        }
        drawText(canvas, lines.first, x, y, fitted)
        if (lines.second.isNotEmpty()) drawText(canvas, lines.second, x, y + lineHeight, fitted)
    }

    /**
     * Returns the whole value with an empty second line when it fits. Otherwise it tries every
     * character index and keeps the rightmost split where both trimmed halves fit, so the first
     * line is as long as possible; splits can fall inside a word. Returns null when no split fits.
     */
    private fun splitIntoTwoLines(
        value: String,
        paint: TextPaint,
        width: Float,
    ): Pair<String, String>? {
        if (paint.measureText(value) <= width) return value to ""
        var first = ""
        var second = ""
        for (index in 1 until value.length) {
            val leftPart = value.substring(0, index).trimEnd()
            val rightPart = value.substring(index).trimStart()
            if (paint.measureText(leftPart) <= width && paint.measureText(rightPart) <= width) {
                first = leftPart
                second = rightPart
            }
        }
        return if (second.isNotEmpty()) first to second else null
    }

    /**
     * The size never drops below 15. The text is centred across the full page width, not within
     * maxWidth.
     */
    private fun drawCenteredSingleLineFitted(
        canvas: Canvas,
        value: String,
        y: Float,
        maxWidth: Float,
        paint: TextPaint,
    ) {
        val fitted = TextPaint(paint)
        while (fitted.measureText(value) > maxWidth && fitted.textSize > 15f) fitted.textSize -= 1f
        drawText(canvas, value, (PAGE_WIDTH - fitted.measureText(value)) / 2f, y, fitted)
    }

    private fun drawCentered(
        canvas: Canvas,
        text: String,
        y: Float,
        paint: TextPaint,
    ) {
        drawText(canvas, text, (PAGE_WIDTH - paint.measureText(text)) / 2f, y, paint)
    }

    private fun drawCenteredInRect(
        canvas: Canvas,
        text: String,
        rect: RectF,
        paint: TextPaint,
    ) {
        // ascent is negative, so subtracting half of ascent + descent places the baseline where
        // the glyphs' vertical middle lands on the rectangle's centre.
        drawText(
            canvas,
            text,
            rect.centerX() - paint.measureText(text) / 2f,
            rect.centerY() - (paint.ascent() + paint.descent()) / 2f,
            paint,
        )
    }

    private fun drawText(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: TextPaint,
    ) {
        canvas.drawText(text, x, y, paint)
    }

    /**
     * Decodes the file at a size suited to the box, then scales it with its aspect ratio kept. The
     * image is aligned left and centred vertically in the box. A file that fails to decode draws
     * nothing, and the decoded bitmap is recycled after drawing.
     */
    private fun drawBitmapFitted(
        canvas: Canvas,
        path: String,
        destination: RectF,
    ) {
        val bitmap = decodeSampled(path, destination.width(), destination.height()) ?: return
        val scale = minOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        canvas.drawBitmap(
            bitmap,
            null,
            RectF(
                destination.left,
                destination.top + (destination.height() - drawHeight) / 2f,
                destination.left + drawWidth,
                destination.top + (destination.height() + drawHeight) / 2f,
            ),
            null,
        )
        bitmap.recycle()
    }

    /**
     * The logo bitmap belongs to the caller. A recycled logo is skipped, and this method never
     * recycles it. The logo is scaled with its aspect ratio kept, then centred or pushed to the
     * right and bottom edges of the destination as requested.
     */
    private fun drawLogo(
        canvas: Canvas,
        destination: RectF,
        suppliedBitmap: Bitmap?,
        alignRight: Boolean = false,
        alignBottom: Boolean = false,
    ) {
        val bitmap = suppliedBitmap?.takeUnless { it.isRecycled } ?: return
        val scale = minOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        val drawLeft = if (alignRight) destination.right - drawWidth else destination.centerX() - drawWidth / 2f
        val drawTop = if (alignBottom) destination.bottom - drawHeight else destination.centerY() - drawHeight / 2f
        canvas.drawBitmap(
            bitmap,
            null,
            RectF(drawLeft, drawTop, drawLeft + drawWidth, drawTop + drawHeight),
            null,
        )
    }

    /**
     * First reads only the image bounds, then decodes with the sample size that
     * DocxGeometry.imageSampleSize picks for the target draw size. This limits memory use for
     * large photos. Returns null when BitmapFactory cannot decode the file.
     */
    private fun decodeSampled(
        path: String,
        drawWidth: Float,
        drawHeight: Float,
    ): android.graphics.Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val sample = DocxGeometry.imageSampleSize(bounds.outWidth, bounds.outHeight, drawWidth, drawHeight, 200f)
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /**
     * Builds a new anti-aliased paint on every call. The bold and italic flags map onto the
     * matching Typeface style.
     */
    private fun textPaint(
        size: Float,
        bold: Boolean = false,
        italic: Boolean = false,
        color: Int = Color.BLACK,
    ) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        this.color = color
        typeface =
            Typeface.create(
                Typeface.DEFAULT,
                when {
                    bold && italic -> Typeface.BOLD_ITALIC
                    bold -> Typeface.BOLD
                    italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                },
            )
    }

    /**
     * Must count exactly the pages generate emits, in the same cases: cover, project information,
     * contents pages, then each section's pages.
     */
    private fun totalPages(
        data: SimpleReportDocumentData,
        tocPageCount: Int,
        selection: ReportPageSelection,
    ): Int =
        (if (selection.report) 1 else 0) + (if (selection.project) 1 else 0) + tocPageCount +
            data.sections.sumOf { sectionPageCount(it, selection) }

    /**
     * For example, with overview, photos and slope all selected, a section with three defects and
     * an existing slope file counts 2 + 2 + 1 = 5 pages.
     */
    private fun sectionPageCount(
        section: SimpleReportDocumentSection,
        selection: ReportPageSelection,
    ): Int =
        (if (selection.overview) 2 else 0) + (if (selection.photos) detailPageCount(section) else 0) +
            if (selection.slope && section.slopeImagePath?.let { File(it).isFile } == true) 1 else 0

    /**
     * Rounds up: 0 defects give 0 pages, 3 give 2 pages and 4 give 2 pages.
     */
    private fun detailPageCount(section: SimpleReportDocumentSection): Int = ceil(section.defects.size / DEFECTS_PER_PAGE.toDouble()).toInt()

    private fun sectionName(
        section: SimpleReportDocumentSection,
        number: Int,
    ): String = section.values.text("pipeLengthRef") ?: "#$number"

    /**
     * Passed to the diagram drawer as a formatted distance. "-" is used when no length is set.
     */
    private fun sectionLength(section: SimpleReportDocumentSection): String = section.values.distance("length") ?: "-"

    /**
     * Maps section values onto the diagram input. A non-numeric length becomes zero. The direction
     * accepts "IN_FLOW" or "AGAINST_FLOW" as well as each enum entry's value or dicVal, and always
     * stores the dicVal form. Anything else, including a missing value, becomes NOT_KNOWN.
     */
    private fun pipeImageData(section: SimpleReportDocumentSection): PipeImageBO =
        PipeImageBO().also {
            it.startingMh = section.values.text("startNodeRef")
            it.endingMh = section.values.text("nodeRefTwo")
            it.pipeLength = section.values.text("length")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            it.inspectionDirection =
                when (section.values.text("inspectionDirection")) {
                    "IN_FLOW", InspectionDirectionEnum.DOWN.value, InspectionDirectionEnum.DOWN.dicVal ->
                        InspectionDirectionEnum.DOWN.dicVal
                    "AGAINST_FLOW", InspectionDirectionEnum.UP.value, InspectionDirectionEnum.UP.dicVal ->
                        InspectionDirectionEnum.UP.dicVal
                    else -> InspectionDirectionEnum.NOT_KNOWN.dicVal
                }
        }

    private fun defectTitle(values: Map<String, Any?>) = values.text("freeText") ?: values.text("mainCode") ?: "Observation"

    private fun distance(values: Map<String, Any?>) = values.distance("position") ?: "-"

    /**
     * A plain number is taken as seconds. Otherwise "mm:ss" or "hh:mm:ss" is converted to seconds;
     * for example, "2:05" gives 125 and "1:02:03" gives 3723. An empty value, any other shape or
     * any non-numeric part returns "00:00:00".
     */
    private fun videoTime(values: Map<String, Any?>): String {
        val raw = values.text("videoTime")?.trim().orEmpty()
        val bigDecimalSeconds = raw.toBigDecimalOrNull()
        if (bigDecimalSeconds != null) {
            return BStringUtils.formatVideoTime(bigDecimalSeconds) ?: ""
        }
        // Otherwise accept "mm:ss" or "hh:mm:ss".
        val parts = raw.split(':')
        val totalSeconds =
            when (parts.size) {
                2 -> parts[0].toLongOrNull()?.times(60)?.plus(parts[1].toLongOrNull() ?: return "00:00:00")
                3 -> parts[0].toLongOrNull()?.times(3600)?.plus(parts[1].toLongOrNull()?.times(60) ?: return "00:00:00")?.plus(parts[2].toLongOrNull() ?: return "00:00:00")
                else -> null
            } ?: return "00:00:00"
        return BStringUtils.formatVideoTime(BigDecimal.valueOf(totalSeconds)) ?: ""
    }

    /**
     * Empty when the project has no date.
     */
    private fun projectDate(project: Project) = project.projectDate?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")).orEmpty()

    /**
     * A lookup that returns the key itself counts as "not found" and falls back to the English
     * text.
     */
    private fun label(
        key: String,
        lang: String,
        english: String,
    ) = SimpleReportLabels.resolve(key, lang).takeUnless { it == key } ?: english

    /**
     * English codes such as "en", "en-US" or "EN_gb" always use the fixed English text and skip
     * the lookup. Every other language goes through label.
     */
    private fun templateLabel(
        key: String,
        lang: String,
        english: String,
    ): String = if (lang.lowercase(Locale.ROOT).substringBefore('-').substringBefore('_') == "en") english else label(key, lang, english)

    /**
     * Missing or blank values give null. Numeric values go through the formatter, and other text
     * is kept with a space and the distance unit symbol appended.
     */
    private fun Map<String, Any?>.distance(key: String): String? =
        text(key)?.let { raw ->
            raw.toBigDecimalOrNull()?.let { lengthFormatter.withSymbol().distance(it) }
                ?: "$raw $distanceUnit"
        }

    private fun Map<String, Any?>.dimension(key: String): String? =
        text(key)?.let { raw ->
            raw.toBigDecimalOrNull()?.let { lengthFormatter.withSymbol().dimension(it) }
                ?: "$raw $dimensionUnit"
        }

    /**
     * Strips a trailing unit in round or square brackets, in ASCII or full-width form, then
     * appends the current unit in square brackets. For example, "Location (m)" becomes "Location
     * [ft]" when the symbol is ft.
     */
    private fun unitLabel(
        key: String,
        lang: String,
        english: String,
        unit: String,
    ): String {
        val label = label(key, lang, english).replace(UNIT_SUFFIX, "").trim()
        return "$label [$unit]"
    }

    /**
     * Any value is converted to a string. Whitespace-only values count as missing.
     */
    private fun Map<String, Any?>.text(key: String) = this[key]?.toString()?.takeIf { it.isNotBlank() }

    private fun notify(
        listener: ReportProgressListener?,
        percent: Int,
        stage: String,
    ) {
        // Exceptions thrown by the listener are swallowed, so a failing listener never aborts
        // rendering.
        runCatching { listener?.onProgress(percent, stage) }
    }

    /**
     * All positions below are in PdfDocument page units, measured from the top-left of the page.
     */
    private companion object {
        const val PAGE_WIDTH = 1190
        const val PAGE_HEIGHT = 1684
        const val CONTENT_LEFT = 145f
        const val CONTENT_TOP = 145f
        const val CONTENT_RIGHT_MARGIN = 145f
        /**
         * 1684 - 179 = 1505, the bottom edge used by the corner marks.
         */
        const val CONTENT_BOTTOM = PAGE_HEIGHT - 179f
        /**
         * 1190 - 145 - 145 = 900, so the content's right edge is at 1045.
         */
        const val CONTENT_WIDTH = PAGE_WIDTH - CONTENT_RIGHT_MARGIN - CONTENT_LEFT
        const val DEFECTS_PER_PAGE = 2
        const val TOC_FIRST_LINE_Y = 310f
        /**
         * An entry whose top is at or above this value still goes on the current page.
         */
        const val TOC_LAST_LINE_Y = 1499f
        /**
         * Used for the contents and project information lines, which get slightly more space than
         * section lines.
         */
        const val TOC_HEADER_LINE_STEP = 66f
        const val TOC_SECTION_LINE_STEP = 62f
        const val TOC_CHILD_INDENT = 70f
        const val LABEL_VALUE_GAP = 12f
        const val POSITION_CLOCK_SIZE = 247.5f
        const val POSITION_CLOCK_CENTER_Y_OFFSET = 162.5f
        const val POSITION_CLOCK_CENTER_X_OFFSET = 757.5f
        const val PIPE_OVERVIEW_LEFT = 70f
        const val PIPE_OVERVIEW_PIPE_X = 60f
        const val PIPE_OVERVIEW_PIPE_WIDTH = 40f
        const val PIPE_OVERVIEW_HEADER_GAP = 20f
        const val PIPE_OVERVIEW_POSITION_HEADER_OFFSET = 20f
        const val PIPE_OVERVIEW_EXPORT_LEFT = 50
        const val PIPE_OVERVIEW_EXPORT_RIGHT = 1140
        const val PIPE_OVERVIEW_EXPORT_TOP = 190
        const val PIPE_OVERVIEW_EXPORT_BOTTOM = 1510
        /**
         * 1140 - 50 = 1090.
         */
        const val PIPE_OVERVIEW_EXPORT_WIDTH = PIPE_OVERVIEW_EXPORT_RIGHT - PIPE_OVERVIEW_EXPORT_LEFT
        const val CORNER_MARK = 0xffb8b8b8.toInt()
        const val CORNER_MARK_LENGTH = 36f
        const val GUIDE = 0xff8f8f8f.toInt()
        const val ACCENT = 0xff003b5c.toInt()
        /**
         * Matches an optional space followed by a trailing unit of mm, m, ft or in, in round or
         * square brackets, in either ASCII or full-width form, ignoring case.
         */
        val UNIT_SUFFIX = Regex("""\s*(?:\((?:mm|m|ft|in)\)|\[(?:mm|m|ft|in)\]|（(?:mm|m|ft|in)）|［(?:mm|m|ft|in)］)\s*$""", RegexOption.IGNORE_CASE)

        /**
         * indent shifts the title right. lineAdvance is the distance to the next line, and both
         * paginateTocEntries and drawContents use it, so pagination and drawing stay aligned.
         */
        data class TocEntry(
            val title: String,
            val page: Int,
            val indent: Float = 0f,
            val lineAdvance: Float = TOC_SECTION_LINE_STEP,
        )
    }
}
