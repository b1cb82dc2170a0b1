/*
 * Renders a .docx, read with Apache POI, into a PDF using Android's PdfDocument, StaticLayout and
 * Canvas. renderTo splits the body into sections and lays everything out once to learn on which
 * displayed page each bookmark first lands. It then rewrites the cached text of PAGEREF simple
 * fields with those numbers, lays the document out again and writes the second PdfDocument to
 * disk. Paragraphs and tables become Block objects measured at a fixed width and stacked downward
 * by a RenderContext. That context tracks the y cursor, page breaks, section geometry and page
 * numbering, and it draws the page frame and footer number as each page closes.
 */
package com.garnelio.robot.reportlibrary.pdf

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.util.function.IntConsumer
import kotlin.math.roundToInt
import org.apache.poi.xwpf.usermodel.IBodyElement
import org.apache.poi.xwpf.usermodel.TableRowAlign
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFStyles
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDocGrid
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STSectionMark
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth

/**
 * Resolution used when decoding images: ImageBlock asks for the largest power-of-two shrink that
 * still leaves at least this many pixels per inch at the drawn size.
 */
private const val PDF_IMAGE_DPI = 200f

/**
 * 用 Android 自带的 [PdfDocument] + [StaticLayout] 把 docx 渲染成 PDF。
 *
 * 支持：分节（页面尺寸/页边距/页面框线/文档网格/页码重启）、段落（对齐、间距、缩进、分页符、
 * 混合字号/加粗/斜体/颜色、右对齐制表位与点线引导）、表格（网格列宽、单元格宽度、逐格折行、
 * 单元格/行/表级边框、纵向合并、单格过高整行跨页）、内嵌图片（含旋转）、页脚页码与目录页码回填。
 */
class DocxPdfRenderer {

    /**
     * Style table of the document being rendered. It is set at the start of renderTo and
     * bakePageRefsInto and cleared in their finally blocks. styleChain reads it and returns
     * nothing while it is null.
     */
    private var styles: XWPFStyles? = null

    private val log: Logger = LoggerFactory.getLogger(DocxPdfRenderer::class.java)

    // 默认字号 / 框线宽度；单元格内文字左右留白（页面与单元格版心的几何数学见 DocxGeometry）。
    private val defaultFontSizePt = 10.5f
    /**
     * Stroke width for table borders that no border element defines; also the inset and base
     * thickness of the white line that hides borders above vertically merged cells.
     */
    private val borderWidthPt = 0.5f
    /**
     * Applied on both sides of each cell, so a cell's text width is its width minus 10.8pt.
     */
    private val cellPaddingPt = 5.4f  // ≈0.075 英寸

    // 不能折行而必须缩到列宽时的最小缩放比；低于它放弃缩放、按常规折行，
    // 避免把单行文字缩成不可读。
    private val minNoWrapScale = 0.6f

    /**
     * Returned when a paragraph has no spacing element or reading it fails: no space before or
     * after, single line spacing and no exact height.
     */
    private val noSpacing = ParaSpacing(0f, 0f, 1f, null)

    /**
     * 把 [docxFile] 渲染成 PDF 写到 [pdfFile]，返回 [pdfFile]。
     * @param onProgress 进度回调 0..100（渲染完成 100）。
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun renderTo(docxFile: String, pdfFile: String, onProgress: IntConsumer? = null): String {
        // The stream closes once POI has parsed the package; the document itself is closed in the
        // outer finally.
        val doc = FileInputStream(docxFile).use { fis -> XWPFDocument(fis) }
        try {
            // A document without a styles part leaves styles null, so alignment and snap-to-grid
            // come only from direct paragraph properties.
            styles = runCatching { doc.styles }.getOrNull()
            val sections = parseSections(doc)

            // 两遍排版以支持目录页码：第一遍记录每个书签落在哪一页；然后把 PAGEREF 域的缓存页码
            // 就地回填进文档；第二遍用真实页码重排并写出 PDF。进度前 50 给第一遍、其后 48 给第二遍。
            val bookmarkPages = HashMap<String, Int>()
            // Coerced to at least 1 so an empty body does not divide by zero; e.g. with 10
            // elements, the fifth one in pass 1 reports 25, and pass 2 reports 50 to 98.
            val totalElements = sections.sumOf { it.elements.size }.coerceAtLeast(1)
            var done = 0
            // The pass 1 output is discarded; only the page count and the bookmark map it fills
            // are used.
            val pass1 = PdfDocument()
            val pageCount = try {
                renderDocument(pass1, sections, bookmarkPages) {
                    done++; onProgress?.accept(done * 50 / totalElements)
                }
            } finally {
                pass1.close()
            }
            log.info("PDF 预排版完成:{} 页,定位书签 {} 个", pageCount, bookmarkPages.size)

            // Rewrites PAGEREF text in the XML that the sections' paragraphs wrap, so pass 2 reads
            // the updated text. bookmarkPages keeps its pass-1 values because recordBookmarks
            // never overwrites an existing name.
            resolvePageRefs(doc, bookmarkPages)

            done = 0
            val pass2 = PdfDocument()
            try {
                renderDocument(pass2, sections, bookmarkPages) {
                    done++; onProgress?.accept(50 + done * 48 / totalElements)
                }
                // A path with no parent directory skips this step; otherwise missing directories
                // are created, and a failure throws IllegalStateException.
                File(pdfFile).parentFile?.let {
                    check(it.mkdirs() || it.isDirectory) { "创建目录失败: $it" }
                }
                // writeTo has to run before close(), because a closed PdfDocument cannot be
                // written.
                FileOutputStream(pdfFile).use { out -> pass2.writeTo(out) }
            } finally {
                pass2.close()
            }
            // 100 is reported only after the file is written; pass 2 itself stops at 98.
            onProgress?.accept(100)
            return pdfFile
        } finally {
            styles = null
            doc.close()
        }
    }

    /**
     * 把 docx 里 TOC 条目的 PAGEREF 域缓存页码就地回填并写回 docx:跑一遍与 [renderTo] 第一遍
     * 完全一致的排版收集书签页码,然后回填写盘。
     */
    @Throws(IOException::class)
    fun bakePageRefsInto(docxFile: String) {
        val doc = FileInputStream(docxFile).use { fis -> XWPFDocument(fis) }
        try {
            styles = runCatching { doc.styles }.getOrNull()
            val sections = parseSections(doc)
            val bookmarkPages = HashMap<String, Int>()
            val pass1 = PdfDocument()
            try {
                // Same layout as pass 1 of renderTo, without progress, so the baked numbers match
                // what renderTo would compute.
                renderDocument(pass1, sections, bookmarkPages)
            } finally {
                pass1.close()
            }
            resolvePageRefs(doc, bookmarkPages)
            // Overwrites the source .docx in place with the updated PAGEREF text.
            FileOutputStream(docxFile).use { doc.write(it) }
            log.info("docx 目录页码回填完成")
        } finally {
            styles = null
            doc.close()
        }
    }

    /**
     * 排版 [sections] 到 [pdf]，把每个书签首次落页写入 [bookmarkPages]（首次定位胜出）。
     * 返回排版出的 PDF 页数。[onElement] 每排完一个表格/段落触发一次。
     */
    private fun renderDocument(
        pdf: PdfDocument,
        sections: List<SectionBlock>,
        bookmarkPages: MutableMap<String, Int>,
        onElement: (() -> Unit)? = null,
    ): Int {
        // 页面框线按整份文档统一计算，套到所有页面。
        val ctx = RenderContext(pdf, bookmarkPages, globalFrame(sections))
        // Sections are drawn in document order into one RenderContext, so the cursor, page
        // numbering and page state carry across section boundaries.
        for (block in sections) {
            ctx.beginSection(block.spec)
            for (element in block.elements) {
                when (element) {
                    is XWPFParagraph -> drawParagraph(ctx, element)
                    is XWPFTable -> drawTable(ctx, element)
                }
                // Called for every body element, including ones that are neither paragraphs nor
                // tables, so the count matches the total used for progress.
                onElement?.invoke()
            }
        }
        ctx.finish()
        // pdfPageNo counts physical pages started, not displayed page numbers.
        return ctx.pdfPageNo
    }

    /** 整份 docx 的统一页面框线：各边取 (页边距 − 框距) 的最小值，边线取首个定义了该边的节。 */
    private fun globalFrame(sections: List<SectionBlock>): FrameSpec? {
        // Only sections that define page borders take part; if none do, no frame is drawn.
        val all = sections.mapNotNull { s -> s.spec.borders?.let { s.spec.page to it } }
        if (all.isEmpty()) return null
        // Takes the smallest margin-minus-space over the sections that define that side, or 0 when
        // none does; e.g. margins 72 and 60 with space 24 give 48 and 36, so the result is 36.
        fun minDist(fn: (Pair<PageBox, PageBorders>) -> Float?): Float =
            all.mapNotNull(fn).minOrNull() ?: 0f
        return FrameSpec(
            leftDistPt = minDist { (page, b) -> b.left?.let { page.marginLeftPt - it.spacePt } },
            topDistPt = minDist { (page, b) -> b.top?.let { page.marginTopPt - it.spacePt } },
            rightDistPt = minDist { (page, b) -> b.right?.let { page.marginRightPt - it.spacePt } },
            bottomDistPt = minDist { (page, b) -> b.bottom?.let { page.marginBottomPt - it.spacePt } },
            top = all.firstNotNullOfOrNull { it.second.top },
            left = all.firstNotNullOfOrNull { it.second.left },
            bottom = all.firstNotNullOfOrNull { it.second.bottom },
            right = all.firstNotNullOfOrNull { it.second.right },
        )
    }

    /** 全文统一页面框线：各边到页面边缘的距离 + 边线 */
    private class FrameSpec(
        val leftDistPt: Float, val topDistPt: Float,
        val rightDistPt: Float, val bottomDistPt: Float,
        val top: BorderSide?, val left: BorderSide?,
        val bottom: BorderSide?, val right: BorderSide?,
    )

    /** 排版游标与分页/分节状态 */
    private inner class RenderContext(
        val pdf: PdfDocument,
        val bookmarkPages: MutableMap<String, Int>,
        private val frame: FrameSpec?,
    ) {
        /**
         * Replaced by newPage; usable only after the first beginSection call.
         */
        lateinit var canvas: android.graphics.Canvas

        /** 当前绘制纵坐标(pt) */
        var y = 0f

        /** 已开始的 PDF 页码(从 1;0 表示尚未开页) */
        var pdfPageNo = 0

        /** 显示页码：普通页累加，w:pgNumType 重启处取设定值 */
        var displayPageNo = 0

        /**
         * Restart value from the latest section that set a pgNumType start. It waits for the next
         * page, or is applied at once when a section continues on the current page.
         */
        private var pendingRestart: Int? = null
        /**
         * The page currently open in pdf; closeCurrentPage calls finishPage on it.
         */
        lateinit var current: PdfDocument.Page

        /** 当前页是否已有内容 */
        var pageHasContent = false

        /**
         * Geometry of the open page. It changes only in newPage, so a continuous section with a
         * different paper size keeps the old geometry until the next page.
         */
        private lateinit var pageSpec: SectionSpec
        /**
         * Settings of the section being laid out; grid pitch and page borders come from here even
         * while pageSpec still belongs to an earlier section.
         */
        private lateinit var sectionSpec: SectionSpec

        /** 当前页的页面几何 */
        val page: PageBox
            get() = pageSpec.page

        /** 当前节文档网格栅距 0=无网格 */
        val gridPitchPt: Float
            get() = sectionSpec.gridPitchPt

        /** 当前节页面框线(无则 null) */
        val sectionBorders: PageBorders?
            get() = sectionSpec.borders

        /**
         * Must be called before any drawing; the first call opens page 1.
         */
        fun beginSection(spec: SectionSpec) {
            sectionSpec = spec
            spec.restartAt?.let { pendingRestart = it }
            if (pdfPageNo == 0) {
                newPage()
                return
            }
            // A non-continuous section starts a new page only when the current page already has
            // content, so a section that begins on an empty page leaves no blank page.
            if (!spec.continuous && pageHasContent) {
                newPage()
                return
            }
            // 连续分节（或当前页仍空）：沿用当前页；页面尺寸不同时沿用当前页的几何，新几何到下一页才生效
            if (spec.page.widthPx() == page.widthPx() && spec.page.heightPx() == page.heightPx()) pageSpec = spec
            // A restart on a continuous section renumbers the page already in progress.
            pendingRestart?.let { displayPageNo = it }
            pendingRestart = null
            // On an empty page the cursor resets to the top margin, which moves it if the geometry
            // changed.
            if (!pageHasContent) y = page.contentTopPt
        }

        fun newPage() {
            // The closing page's decorations use its own pageSpec and displayPageNo, so the page
            // is closed before those are updated.
            if (pdfPageNo > 0) closeCurrentPage()
            pdfPageNo++
            displayPageNo = pendingRestart ?: (displayPageNo + 1)
            pendingRestart = null
            // New section geometry takes effect here, on the first page the section owns.
            pageSpec = sectionSpec
            // PdfDocument pages are measured in points (1/72 inch), so the rounded-up point sizes
            // serve directly as the page size.
            val info = PdfDocument.PageInfo.Builder(
                page.widthPx(), page.heightPx(), pdfPageNo,
            ).create()
            current = pdf.startPage(info)
            canvas = current.canvas
            y = page.contentTopPt
            pageHasContent = false
        }

        fun finish() {
            // Closes the last open page so that its frame and page number are drawn.
            if (pdfPageNo > 0) closeCurrentPage()
        }

        /** 剩余不足 [heightPt] 且不在页顶则换页 */
        fun ensureSpace(heightPt: Float) {
            // At the page top no break happens, so a block taller than the content area is drawn
            // overflowing instead of looping on new pages.
            if (y + heightPt > page.contentBottomPt && y > page.contentTopPt) {
                newPage()
            }
        }

        /**
         * Allows 0.1pt for float drift; used to drop space-before at the top of a page.
         */
        fun atPageTop(): Boolean = y <= page.contentTopPt + 0.1f

        /** 段前/段后等纯空白占位（顶到版心底部即止，不换页） */
        fun advanceBlank(heightPt: Float) {
            // Clamped to the content bottom, so spacing never forces a page break; the next
            // ensureSpace decides that.
            y = (y + heightPt).coerceAtMost(page.contentBottomPt)
        }

        /** 记录段落携带的书签首次落页 */
        fun recordBookmarks(paragraph: XWPFParagraph) {
            runCatching {
                for (bm in paragraph.ctp.bookmarkStartList) {
                    val name = bm.name ?: continue
                    // Stores the displayed page number, including restarts, and keeps the first
                    // page found for each name; failures reading the XML are ignored.
                    if (name !in bookmarkPages) bookmarkPages[name] = displayPageNo
                }
            }
        }

        /** 收页前画页面框线与页码 */
        private fun closeCurrentPage() {
            // Drawn before finishPage so the lines and number land on this page's canvas.
            drawPageDecorations()
            pdf.finishPage(current)
        }

        private fun drawPageDecorations() {
            val pg = page
            // The document-wide frame is drawn on every page, whether or not the page's own
            // section defines borders.
            frame?.let { f ->
                val x0 = f.leftDistPt
                val x1 = pg.widthPt - f.rightDistPt
                val y0 = f.topDistPt
                val y1 = pg.heightPt - f.bottomDistPt
                f.top?.let { canvas.drawLine(x0, y0, x1, y0, strokePaint(it.widthPt)) }
                f.bottom?.let { canvas.drawLine(x0, y1, x1, y1, strokePaint(it.widthPt)) }
                f.left?.let { canvas.drawLine(x0, y0, x0, y1, strokePaint(it.widthPt)) }
                f.right?.let { canvas.drawLine(x1, y0, x1, y1, strokePaint(it.widthPt)) }
            }
            // Shown only when the section spec owning this page's geometry has a PAGE field in its
            // default footer.
            if (pageSpec.showsPageNumber) {
                val p = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = defaultFontSizePt
                    color = Color.BLACK
                    typeface = Typeface.DEFAULT_BOLD
                }
                val text = displayPageNo.toString()
                // Right-aligned to the right margin. The baseline sits footerMarginPt above the
                // page bottom plus one font size, e.g. 841.89 − 35 + 10.5 = 817.39 on A4.
                val x = pg.widthPt - pg.marginRightPt - p.measureText(text)
                canvas.drawText(text, x, pg.heightPt - pg.footerMarginPt + defaultFontSizePt, p)
            }
        }
    }

    // region 节模型(带 sectPr 的段落即为节尾;正文末尾 body/sectPr 为最后一节)

    /** 一节的正文元素 + 节设置 */
    private class SectionBlock(val elements: List<IBodyElement>, val spec: SectionSpec)

    /** 节设置：页面几何、是否连续分节、页码重启值、页脚是否含页码域、页面框线、文档网格栅距 */
    private class SectionSpec(
        val page: PageBox,
        val continuous: Boolean,
        val restartAt: Int?,
        val showsPageNumber: Boolean,
        val borders: PageBorders?,
        val gridPitchPt: Float,
    )

    /** 页面框线一边：线宽 + 与正文的距离(pt) */
    private class BorderSide(val widthPt: Float, val spacePt: Float)

    private class PageBorders(
        val top: BorderSide?,
        val left: BorderSide?,
        val bottom: BorderSide?,
        val right: BorderSide?,
    )

    /**
     * Each paragraph carrying a sectPr closes a section that includes that paragraph. Whatever
     * follows forms the last section, read from the body-level sectPr, so the list always has at
     * least one entry, possibly with no elements.
     */
    private fun parseSections(doc: XWPFDocument): List<SectionBlock> {
        val sections = ArrayList<SectionBlock>()
        var current = ArrayList<IBodyElement>()
        var spec: SectionSpec? = null
        for (element in doc.bodyElements) {
            current.add(element)
            val sectPr = (element as? XWPFParagraph)?.ctp?.pPr?.sectPr ?: continue
            // Each section is read with the previous spec as its fallback.
            spec = readSection(doc, sectPr, spec)
            sections.add(SectionBlock(current, spec))
            current = ArrayList()
        }
        /**
         * A missing or unreadable body sectPr makes the last section reuse the previous spec, or
         * the A4 defaults.
         */
        val bodySectPr = runCatching { doc.document.body.sectPr }.getOrNull()
        sections.add(SectionBlock(current, readSection(doc, bodySectPr, spec)))
        return sections
    }

    /** 读一节设置；缺失项沿用上一节，无上一节时回退 A4 */
    private fun readSection(doc: XWPFDocument, sectPr: CTSectPr?, prev: SectionSpec?): SectionSpec {
        if (sectPr == null) {
            return prev ?: SectionSpec(DocxGeometry.A4, false, null, false, null, 0f)
        }
        return runCatching {
            // A page size and margin set that fails PageBox's checks throws inside runCatching,
            // and the whole section then falls back to prev.
            val page = readPageBox(sectPr) ?: prev?.page ?: DocxGeometry.A4
            // Only the CONTINUOUS type keeps the current page; a missing type or any other value
            // starts a new page when the current one has content.
            val continuous = sectPr.type?.`val` == STSectionMark.CONTINUOUS
            val restartAt = sectPr.pgNumType?.let { asInt(it.start) }
            val footerRefs = sectPr.footerReferenceList
            // Page-number visibility is inherited when this section has no default footer
            // reference. Page borders and grid pitch are read from this sectPr alone and are not
            // inherited.
            val showsPageNumber = if (footerRefs != null) {
                val ref = footerRefs.firstOrNull { it.type == STHdrFtr.DEFAULT }
                if (ref != null) footerHasPageField(doc, ref.id) else prev?.showsPageNumber ?: false
            } else {
                prev?.showsPageNumber ?: false
            }
            SectionSpec(page, continuous, restartAt, showsPageNumber, readBorders(sectPr), readGridPitch(sectPr))
        }.getOrElse { e ->
            log.warn("解析 sectPr 失败,沿用上一节设置: {}", e.message)
            prev ?: SectionSpec(DocxGeometry.A4, false, null, false, null, 0f)
        }
    }

    /** pgSz + pgMar → 页面几何；页边距缺省 1440 twips，页脚距缺省 700 twips */
    private fun readPageBox(sectPr: CTSectPr): PageBox? {
        // A missing pgSz, pgMar or paper dimension returns null, so the caller inherits the
        // previous page; e.g. w=11906 twips becomes 595.3pt, and the 1440-twip default margin
        // becomes 72pt.
        val pgSz = sectPr.pgSz ?: return null
        val pgMar = sectPr.pgMar ?: return null
        val widthPt = DocxGeometry.twipsToPoints(asInt(pgSz.w) ?: return null)
        val heightPt = DocxGeometry.twipsToPoints(asInt(pgSz.h) ?: return null)
        return PageBox(
            widthPt,
            heightPt,
            DocxGeometry.twipsToPoints(asInt(pgMar.left) ?: 1440),
            DocxGeometry.twipsToPoints(asInt(pgMar.right) ?: 1440),
            DocxGeometry.twipsToPoints(asInt(pgMar.top) ?: 1440),
            DocxGeometry.twipsToPoints(asInt(pgMar.bottom) ?: 1440),
            DocxGeometry.twipsToPoints(asInt(pgMar.footer) ?: 700),
        )
    }

    /** 默认页脚里是否含 PAGE 域 */
    private fun footerHasPageField(doc: XWPFDocument, relId: String?): Boolean {
        if (relId.isNullOrEmpty()) return false
        return runCatching {
            // A relation id that is not a header or footer counts as having no page field.
            val footer = doc.getRelationById(relId) as? XWPFHeaderFooter ?: return false
            // Matches the word PAGE inside a w:instrText element, so PAGEREF and NUMPAGES do not
            // match, and a PAGE field stored only as a simple field is not found.
            Regex("<w:instrText[^>]*>[^<]*\\bPAGE\\b").containsMatchIn(footer._getHdrFtr().xmlText())
        }.getOrDefault(false)
    }

    private fun readBorders(sectPr: CTSectPr): PageBorders? {
        val pgBorders = sectPr.pgBorders ?: return null
        // 线宽 w:sz 为 1/8 pt（缺省 8），w:space 为 pt
        fun side(border: CTBorder?): BorderSide? {
            // None and nil borders count as absent, so that side is neither drawn nor used by
            // globalFrame.
            if (border == null || border.`val` == STBorder.NONE || border.`val` == STBorder.NIL) return null
            // sz is in eighths of a point: sz=4 gives 0.5pt, a missing sz gives 1pt, and the width
            // never goes below 0.25pt.
            return BorderSide(
                ((asInt(border.sz) ?: 8) / 8f).coerceAtLeast(0.25f),
                (asInt(border.space) ?: 0).toFloat(),
            )
        }
        return runCatching {
            PageBorders(side(pgBorders.top), side(pgBorders.left), side(pgBorders.bottom), side(pgBorders.right))
        }.getOrNull()
    }

    /** 文档网格栅距(pt)：仅 lines / linesAndChars 网格生效 */
    private fun readGridPitch(sectPr: CTSectPr): Float =
        runCatching {
            // Only line-based grids return a pitch; e.g. linePitch 312 twips gives 15.6pt, and 0
            // means layoutText keeps natural line heights.
            val grid = sectPr.docGrid ?: return 0f
            val type = grid.type
            if (type != STDocGrid.LINES && type != STDocGrid.LINES_AND_CHARS) return 0f
            val pitch = asInt(grid.linePitch) ?: 0
            if (pitch > 0) DocxGeometry.twipsToPoints(pitch) else 0f
        }.getOrDefault(0f)

    /**
     * Accepts the numeric value types the OOXML getters return. Other values are trimmed and
     * parsed as text, and anything non-numeric gives null so that callers use their default.
     */
    private fun asInt(value: Any?): Int? = when (value) {
        null -> null
        is BigInteger -> value.toInt()
        is Number -> value.toInt()
        else -> value.toString().trim().toIntOrNull()
    }

    /** 正文或单元格内的一个图片块：按段落对齐方式在容器宽度内水平定位，可绕中心旋转 */
    private class ImageBlock(
        private val bytes: ByteArray,
        private val widthPt: Float,
        override val heightPt: Float,
        private val containerWidthPt: Float,
        private val alignment: Layout.Alignment,
        private val rotationDeg: Int = 0,
        private val preserveOriginalResolution: Boolean = false,
    ) : Block {

        override fun draw(canvas: Canvas, x: Float, y: Float) {
            // Reads only the pixel size, which decides the sample size; if decoding fails,
            // outWidth stays non-positive and the sample size falls back to 1.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds) }
            // The decoded bitmap is in its unrotated orientation, so for 90° and 270° the draw
            // size is swapped before the sample size is chosen.
            val rotated = rotationDeg == 90 || rotationDeg == 270
            val targetW = if (rotated) heightPt else widthPt
            val targetH = if (rotated) widthPt else heightPt
            val sampleSize = DocxGeometry.imageSampleSize(
                bounds.outWidth, bounds.outHeight, targetW, targetH, PDF_IMAGE_DPI, preserveOriginalResolution,
            )
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // Undecodable bytes draw nothing, but the caller has already reserved the block's
            // height.
            val bitmap = runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) }.getOrNull()
                ?: return
            // Horizontal placement follows the paragraph alignment within the container; an image
            // wider than the container is pinned to the left edge.
            val offset = when (alignment) {
                Layout.Alignment.ALIGN_CENTER -> (containerWidthPt - widthPt) / 2f
                Layout.Alignment.ALIGN_OPPOSITE -> containerWidthPt - widthPt
                else -> 0f
            }.coerceAtLeast(0f)
            val left = x + offset
            val dst = RectF(left, y, left + widthPt, y + heightPt)
            if (rotationDeg == 0) {
                canvas.drawBitmap(bitmap, null, dst, null)
            } else {
                // 旋转前的绘制框：90°/270° 时宽高对调，旋转后正好落在 dst 内
                val drawW = if (rotated) heightPt else widthPt
                val drawH = if (rotated) widthPt else heightPt
                val cx = dst.centerX()
                val cy = dst.centerY()
                canvas.save()
                // Rotating about the centre of dst keeps the rotated image inside dst; e.g. for a
                // 100×50 dst at 90°, a 50×100 box is drawn that turns into 100×50.
                canvas.rotate(rotationDeg.toFloat(), cx, cy)
                canvas.drawBitmap(
                    bitmap, null,
                    RectF(cx - drawW / 2f, cy - drawH / 2f, cx + drawW / 2f, cy + drawH / 2f),
                    null,
                )
                canvas.restore()
            }
            // Recycled right after drawing; each draw call decodes its own bitmap.
            bitmap.recycle()
        }
    }

    /** 已排版的文本：StaticLayout + 占用高度(pt) */
    private class Laid(val layout: StaticLayout, val heightPt: Float)

    /** "左文 + 制表符 + 右端对齐右文" 行块：点线引导用 TextPaint 直画 */
    private class TabLineBlock(
        private val leftLaid: Laid,
        private val rightLaid: Laid,
        private val tabPosPt: Float,  // 右文右端位置(相对块左侧 x)
        private val dotLeader: Boolean,
        private val dotPaint: TextPaint,
    ) : Block {
        /**
         * Takes the taller side, so a wrapped left text raises the row height.
         */
        override val heightPt: Float = maxOf(leftLaid.heightPt, rightLaid.heightPt)

        override fun draw(canvas: Canvas, x: Float, y: Float) {
            val left = leftLaid.layout
            val right = rightLaid.layout
            canvas.save()
            canvas.translate(x, y)
            left.draw(canvas)
            canvas.restore()
            val lastLine = left.lineCount - 1
            // Moves the right text down so its first baseline sits on the left text's last
            // baseline; it is never moved up.
            val baseSkew = (left.getLineBaseline(lastLine) - right.getLineBaseline(0)).coerceAtLeast(0)
            // tabPosPt marks the right edge, so the right text starts its first-line width before
            // that point.
            val rightStart = x + tabPosPt - right.getLineWidth(0)
            canvas.save()
            canvas.translate(rightStart, y + baseSkew)
            right.draw(canvas)
            canvas.restore()
            if (dotLeader) {
                // Leaders run from 2pt after the left text's last line to 2pt before the right
                // text; e.g. a 280pt gap with a 3pt dot gives 93 dots.
                val leftEnd = x + left.getLineWidth(lastLine) + 2f
                val rightBegin = rightStart - 2f
                val gap = dotPaint.measureText(".")  // 单个点号宽度
                if (rightBegin > leftEnd && gap > 0f) {
                    val n = ((rightBegin - leftEnd) / gap).toInt()
                    if (n > 0) {
                        // Dots sit on the left text's last baseline, the same baseline the right
                        // text was aligned to.
                        canvas.drawText(".".repeat(n), leftEnd, y + left.getLineBaseline(lastLine), dotPaint)
                    }
                }
            }
        }
    }

    /**
     * Draws a laid-out paragraph with its top-left corner at (x, y); its height is the Laid
     * height, which includes any added line spacing.
     */
    private class TextBlock(private val laid: Laid) : Block {
        override val heightPt: Float = laid.heightPt

        override fun draw(canvas: Canvas, x: Float, y: Float) {
            canvas.save()
            canvas.translate(x, y)
            laid.layout.draw(canvas)
            canvas.restore()
        }
    }

    /** 单元格内一个块 + 其 x/y 偏移 */
    private class CellEntry(val block: Block, val dxPt: Float, val dyPt: Float)

    /** 已测量的表格单元格 */
    private class MeasuredCell(
        val heightPt: Float,
        val entries: List<CellEntry>,
        val centerVertically: Boolean,
    )

    /**
     * Table placement: left x on the page, final width, and the grid column widths stretched to
     * that width.
     */
    private class TableGeometry(
        val xPt: Float,
        val widthPt: Float,
        val colWidths: FloatArray,
    )

    // endregion

    // region 段落解析:对齐/间距/缩进/制表位/run 样式

    private fun strokePaint(widthPt: Float): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = widthPt
            color = Color.BLACK
        }

    /**
     * Lays one paragraph out into blocks, then draws them in turn, breaking pages between blocks
     * but never inside one.
     */
    private fun drawParagraph(ctx: RenderContext, paragraph: XWPFParagraph) {
        // A page-break-before paragraph breaks only when the page already has content.
        if (paragraph.isPageBreak && ctx.pageHasContent) ctx.newPage()

        val spacing = readSpacing(paragraph)
        // The section grid applies only when snapToGrid resolves to on.
        val gridPitch = if (resolveSnapToGrid(paragraph)) ctx.gridPitchPt else 0f
        val indentPt = indentPt(paragraph)
        // Only the left indent narrows the text, and the text width is kept at 1pt or more.
        val contentWidth = (ctx.page.contentWidthPt - indentPt).coerceAtLeast(1f)
        // Images are capped at the content height so that any one of them fits on an empty page.
        val blocks = buildBlocks(paragraph, contentWidth, ctx.page.contentHeightPt, spacing, gridPitch)
        if (blocks.isEmpty()) {
            // 空段：书签记到当前页
            ctx.recordBookmarks(paragraph)
            // An empty paragraph still takes one line of height, clamped at the page bottom.
            ctx.advanceBlank(emptyLineHeightPt(paragraph, spacing, gridPitch))
        } else {
            // Space before is dropped at the top of a page.
            if (spacing.beforePt > 0f && !ctx.atPageTop()) ctx.advanceBlank(spacing.beforePt)
            var bookmarked = false
            for (block in blocks) {
                ctx.ensureSpace(block.heightPt)
                if (!bookmarked) {
                    // Recorded after the first ensureSpace, so a bookmark follows its text onto
                    // the next page.
                    ctx.recordBookmarks(paragraph)
                    bookmarked = true
                }
                // Blocks are drawn at the indented left margin; positioning inside a block, such
                // as alignment and tabs, is handled by the block itself.
                block.draw(ctx.canvas, ctx.page.marginLeftPt + indentPt, ctx.y)
                ctx.y += block.heightPt
                ctx.pageHasContent = true
            }
            if (spacing.afterPt > 0f) ctx.advanceBlank(spacing.afterPt)
        }
        // 段内分页符：本段内容画完后换页（当前页尚无内容时不换页）
        if (hasExplicitPageBreak(paragraph) && ctx.pageHasContent) ctx.newPage()
    }

    /** 段内是否含 w:br type="page" 显式分页符 */
    private fun hasExplicitPageBreak(paragraph: XWPFParagraph): Boolean =
        runCatching {
            paragraph.runs.any { run ->
                run.ctr.getBrList().any { it.type == STBrType.PAGE }
            }
        }.getOrDefault(false)

    /**
     * 段落 runs → 带 run 样式的 Spannable。
     *
     * 手动换行符由 run.text() 输出为 "\n"，StaticLayout 按硬换行断行；
     * w:br type="page" 对应的 "\n" 移除（分页由 [hasExplicitPageBreak] 单独处理，避免多排一空行）。
     * [applyRunStyle] 把 bold/italic、字号(AbsoluteSizeSpan)、颜色套到对应文字上。
     */
    private fun buildSpanned(paragraph: XWPFParagraph): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        for (run in paragraph.runs) {
            var text = run.text() ?: continue
            // 每个分页符去掉一个 "\n"
            val pageBreakCount =
                runCatching { run.ctr.getBrList().count { it.type == STBrType.PAGE } }.getOrDefault(0)
            // Removes the first newline once for each page break in this run; e.g. a run with text
            // a\n\nb and one page break becomes a\nb.
            repeat(pageBreakCount) { text = text.replaceFirst("\n", "") }
            // A run left empty gets no spans, so styles never attach to zero-length ranges.
            if (text.isEmpty()) continue
            val start = sb.length
            sb.append(text)
            applyRunStyle(sb, run, start, sb.length)
        }
        return sb
    }

    /** 把 run 的加粗/斜体/字号/颜色包成 span 套在 [start,end) */
    private fun applyRunStyle(sb: SpannableStringBuilder, run: XWPFRun, start: Int, end: Int) {
        if (start >= end) return
        // Bold and italic combine into one StyleSpan; other run properties such as underline or
        // font family are not applied.
        val bold = run.isBold
        val italic = run.isItalic
        when {
            bold && italic -> sb.setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            bold -> sb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            italic -> sb.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        runCatching { run.fontSizeAsDouble }.getOrNull()?.takeIf { it > 0 }?.let {
            // Font sizes are rounded to whole units because AbsoluteSizeSpan takes an int; e.g.
            // 10.5pt becomes 11.
            sb.setSpan(AbsoluteSizeSpan(Math.round(it.toFloat())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        parseColor(run.color)?.let {
            sb.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** 把 "RRGGBB" / "#RRGGBB" 转成 ARGB int；"auto"/空/非法回 null（用默认色） */
    private fun parseColor(hex: String?): Int? {
        if (hex.isNullOrBlank() || hex.equals("auto", true)) return null
        return runCatching {
            // A leading # is added when missing; strings that Color.parseColor rejects become
            // null, which leaves the default black.
            Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
        }.getOrNull()
    }

    /**
     * 不允许折行的文本：超出宽度时按比例整体缩小字号，使其一行放下(最低缩到 [minNoWrapScale])。
     */
    private fun shrinkToFit(
        text: CharSequence,
        paint: TextPaint,
        contentWidthPt: Float,
    ): CharSequence {
        if (contentWidthPt <= 0f || text.isEmpty()) return text
        // Width of the styled text on a single unbroken line.
        val width = Layout.getDesiredWidth(text, paint)
        if (width <= contentWidthPt) return text
        // e.g. 200pt of text into 150pt gives 0.75 × 0.98 = 0.735; text that would need less than
        // 0.6 is left to wrap normally.
        val scale = (contentWidthPt / width) * 0.98f  // 留 2% 余量防边界抖动折行
        if (scale < minNoWrapScale) return text  // 缩太多不可读,放弃
        // Changes the paint passed in, so text without an explicit size span shrinks too.
        paint.textSize *= scale
        // 显式字号 span 同步等比缩小,否则真实折行会按原字号量出多行
        val sb = SpannableStringBuilder(text)
        sb.getSpans(0, sb.length, AbsoluteSizeSpan::class.java).forEach { span ->
            val s = sb.getSpanStart(span)
            val e = sb.getSpanEnd(span)
            val flags = sb.getSpanFlags(span)
            // Spans are replaced rather than edited, keeping their range and flags; e.g. a 12pt
            // span at scale 0.735 becomes 9.
            sb.removeSpan(span)
            sb.setSpan(
                AbsoluteSizeSpan((span.size * scale).roundToInt().coerceAtLeast(1)),
                s, e, flags,
            )
        }
        return sb
    }

    /** 非空且不含空白字符(单个不可断词) */
    private fun isSingleToken(text: CharSequence): Boolean =
        text.isNotEmpty() && text.none { it.isWhitespace() }

    /** 段落显式设置了 wordWrap 且为关闭 */
    private fun isNoCharWrap(paragraph: XWPFParagraph): Boolean = runCatching {
        // Only an explicit wordWrap setting that is off counts; no pPr or no wordWrap means
        // wrapping is allowed.
        val p = paragraph.ctp.pPr ?: return@runCatching false
        p.isSetWordWrap() && !paragraph.isWordWrapped
    }.getOrDefault(false)

    /**
     * 把样式化段落串排成 [StaticLayout]（在给定宽度内换行，左/居中/右对齐）。
     * [lineMult] 为 auto 行距倍数。当 [gridPitchPt]>0（文档网格）时把行高向上取整到
     * 网格栅距的整数倍。
     */
    private fun layoutText(
        sequence: CharSequence,
        widthPt: Float,
        align: Layout.Alignment,
        lineMult: Float = 1f,
        gridPitchPt: Float = 0f,
        noCharWrap: Boolean = false,
    ): Laid {
        // Base size and colour for text without spans; spans from buildSpanned override them.
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = defaultFontSizePt
            color = Color.BLACK
        }
        // Shrinking happens before layout, so both layouts below measure the same reduced text.
        val text = if (noCharWrap) shrinkToFit(sequence, paint, widthPt) else sequence
        fun build(extra: Float): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, widthPt.toInt().coerceAtLeast(1))
                .setAlignment(align)
                .setLineSpacing(extra, 1f)
                .setIncludePad(false)
                .build()
        // 先按自然行距排一次，量出最高行高
        val probe = build(0f)
        var natural = 0f
        // The tallest line sets the target, and the same extra spacing is added to every line.
        for (i in 0 until probe.lineCount) {
            natural = maxOf(natural, (probe.getLineBottom(i) - probe.getLineTop(i)).toFloat())
        }
        // An empty layout or zero-height lines skip the spacing adjustment.
        if (natural <= 0f) return Laid(probe, probe.height.toFloat())
        val target = when {
            // e.g. a 14pt line with multiplier 1.5 gives 21pt; with a 15.6pt grid and multiplier
            // 1, it rounds up to 15.6pt.
            gridPitchPt > 0f -> kotlin.math.ceil((lineMult * natural / gridPitchPt).toDouble()).toFloat() * gridPitchPt
            else -> lineMult * natural
        }
        val extra = target - natural
        // An extra below 0.01pt, as with a multiplier under 1, keeps the natural layout, so lines
        // are never squeezed.
        if (extra <= 0.01f) return Laid(probe, probe.height.toFloat())
        val layout = build(extra)
        // One extra is added to the reported height on top of the layout's own height.
        return Laid(layout, layout.height + extra)
    }

    /** 段前/段后留白(pt) + 行距倍数 + 固定行高(exact 行距时非空) */
    private class ParaSpacing(val beforePt: Float, val afterPt: Float, val lineMult: Float, val exactPt: Float?)

    /** 读段前/段后间距、auto 行距倍数与 exact 固定行高 */
    private fun readSpacing(paragraph: XWPFParagraph): ParaSpacing =
        runCatching {
            val pPr = paragraph.ctp.pPr ?: return noSpacing
            val sp = pPr.spacing ?: return noSpacing
            val line = asInt(sp.line) ?: 0
            val lineRule = sp.lineRule
            /**
             * line is in 240ths of a line for auto spacing and in twips for exact spacing: 360
             * auto gives 1.5, and 300 exact gives 15pt. Only emptyLineHeightPt reads exactPt. Text
             * with an exact, atLeast or other non-auto rule is laid out with multiplier 1.
             */
            ParaSpacing(
                beforePt = asInt(sp.before)?.let { DocxGeometry.twipsToPoints(it) } ?: 0f,
                afterPt = asInt(sp.after)?.let { DocxGeometry.twipsToPoints(it) } ?: 0f,
                lineMult = if (line > 0 && (lineRule == null || lineRule == STLineSpacingRule.AUTO)) line / 240f else 1f,
                exactPt = if (line > 0 && lineRule == STLineSpacingRule.EXACT) line / 20f else null,
            )
        }.getOrDefault(noSpacing)

    /** 空段高度:固定行距取其值;否则首个有效字号×1.2×倍数(有网格时向上取整到栅距)。 */
    private fun emptyLineHeightPt(paragraph: XWPFParagraph, spacing: ParaSpacing, gridPitchPt: Float): Float {
        spacing.exactPt?.let { return it }
        val fontPt = paragraph.runs.firstNotNullOfOrNull { r ->
            runCatching { r.fontSizeAsDouble }.getOrNull()?.takeIf { it > 0 }
        }?.toFloat() ?: defaultFontSizePt
        // e.g. a 12pt run with multiplier 1 gives 14.4pt, and with a 15.6pt grid it rounds up to
        // 15.6pt; with no sized run, the 10.5pt default is used.
        val base = fontPt * 1.2f * spacing.lineMult
        return when {
            gridPitchPt > 0f -> kotlin.math.ceil((base / gridPitchPt).toDouble()).toFloat() * gridPitchPt
            else -> base
        }
    }

    /** 段左缩进(pt): 优先 pPr/ind/@left(twips),回退字符缩进(百分之一字符 x 默认字号) */
    private fun indentPt(paragraph: XWPFParagraph): Float {
        val left = runCatching { paragraph.indentationLeft }.getOrDefault(-1)
        // Positive twips win, e.g. 720 gives 36pt. Otherwise chars are hundredths of a character,
        // e.g. 200 gives 2 × 10.5 = 21pt. Zero or negative values mean no indent, and right or
        // hanging indents are not read.
        if (left > 0) return DocxGeometry.twipsToPoints(left)
        val chars = runCatching { paragraph.indentationLeftChars }.getOrDefault(-1)
        if (chars > 0) return chars / 100f * defaultFontSizePt
        return 0f
    }

    /**
     * 取段内首个右对齐制表位(tabs/tab/@pos)：位置 + 是否带 dot 前导符。
     */
    private fun rightTabStop(paragraph: XWPFParagraph): RightTab? =
        runCatching {
            val tabs = paragraph.ctp.pPr?.tabs ?: return null
            // Only the first right-aligned stop is used; a stop without a position means no tab
            // line.
            val stop = tabs.tabList?.firstOrNull { it.`val` == STTabJc.RIGHT } ?: return null
            RightTab(
                posPt = DocxGeometry.twipsToPoints(asInt(stop.pos) ?: return null),
                dotLeader = stop.leader == STTabTlc.DOT,
            )
        }.getOrNull()

    private class RightTab(val posPt: Float, val dotLeader: Boolean)

    /**
     * 段落按正文宽折成文字块 + 图片块列表。含制表符且存在右对齐制表位时走 [buildTabLine]
     * 排行（左文 + 右端文字）。
     */
    private fun buildBlocks(
        paragraph: XWPFParagraph,
        widthPt: Float,
        maxImageHeightPt: Float,
        spacing: ParaSpacing = noSpacing,
        gridPitchPt: Float = 0f,
        inTableCell: Boolean = false,
    ): List<Block> {
        val blocks = ArrayList<Block>()
        // Alignment is resolved once and used both for the text and for image placement.
        val align = resolveAlignment(paragraph)
        val spanned = buildSpanned(paragraph)
        if (spanned.isNotEmpty()) {
            val tab = rightTabStop(paragraph)
            val tabPos = spanned.indexOf('\t')
            // The tab-line layout needs both a right tab stop and a tab character; otherwise the
            // tab stays inside ordinary text.
            val textBlock = if (tab != null && tabPos >= 0) {
                buildTabLine(spanned, tabPos, widthPt, tab, spacing.lineMult, gridPitchPt)
            } else {
                TextBlock(layoutText(
                    spanned, widthPt, align, spacing.lineMult, gridPitchPt,
                    // 单元格内不含空白的单个词不折行，改为缩小字号
                    noCharWrap = isNoCharWrap(paragraph) || (inTableCell && isSingleToken(spanned)),
                ))
            }
            blocks.add(textBlock)
        }
        // Pictures are appended after the text block in run order, wherever they sit in the text.
        val pictures = paragraph.runs.flatMap { it.embeddedPictures ?: emptyList() }
        for (picture in pictures) {
            val data = picture.pictureData?.data
            if (data == null || data.isEmpty()) continue
            // 优先读 xfrm ext 的 EMU（文档中的显示尺寸）;缺失时退回图片原始像素尺寸
            var srcWidthPt = com.garnelio.robot.reportlibrary.pdf.DocxGeometry.emuToPoints(picture.ctPicture?.spPr?.xfrm?.ext?.cx ?: 0L)
            var srcHeightPt = com.garnelio.robot.reportlibrary.pdf.DocxGeometry.emuToPoints(picture.ctPicture?.spPr?.xfrm?.ext?.cy ?: 0L)
            // Without xfrm extents, the pixel size is used as points, one pixel per point.
            if (srcWidthPt <= 0f || srcHeightPt <= 0f) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
                srcWidthPt = bounds.outWidth.toFloat()
                srcHeightPt = bounds.outHeight.toFloat()
            }
            // 图片旋转（xfrm@rot，60000 分度）：90°/270° 时显示的宽高对调，按对调后的尺寸
            // 适配容器，绘制时再以图片中心旋转 rot 度。
            val rot = runCatching {
                // rot is in 60000ths of a degree, normalised into 0–359; e.g. 5400000 gives 90 and
                // −5400000 gives 270. Angles other than 90 and 270 are drawn rotated without
                // swapping the box.
                picture.ctPicture?.spPr?.xfrm?.rot?.let { ((it / 60000) % 360 + 360) % 360 } ?: 0
            }.getOrDefault(0)
            val rotated = rot == 90 || rot == 270
            val (displayW, displayH) = if (rotated) srcHeightPt to srcWidthPt else srcWidthPt to srcHeightPt
            // maxImageHeightPt is the page content height for body text and Float.MAX_VALUE in
            // cells, where only the width limits the image.
            val (w, h) = com.garnelio.robot.reportlibrary.pdf.DocxGeometry.fitImage(displayW, displayH, widthPt, maxImageHeightPt)
            if (w > 0f && h > 0f) {
                val descr = runCatching { picture.ctPicture?.nvPicPr?.cNvPr?.descr }.getOrNull()
                // The marker check compares the picture description; a failed read counts as no
                // marker.
                val preserveOriginalResolution =
                    com.garnelio.robot.reportlibrary.pdf.DocxGeometry.shouldPreserveOriginalImageResolution(descr)
                blocks.add(ImageBlock(
                    bytes = data, widthPt = w, heightPt = h,
                    containerWidthPt = widthPt, alignment = align, rotationDeg = rot,
                    preserveOriginalResolution = preserveOriginalResolution,
                ))
            }
        }
        return blocks
    }

    /** 把 [spanned] 在 [tabPos] 处拆成 左文/右文 两段各自排版，组成右端对齐的一行。 */
    private fun buildTabLine(
        spanned: SpannableStringBuilder, tabPos: Int, widthPt: Float, tab: RightTab,
        lineMult: Float, gridPitchPt: Float,
    ): Block {
        // Only the first tab splits the line; any later tab stays in the right text.
        val left = SpannableStringBuilder(spanned, 0, tabPos)
        val right = SpannableStringBuilder(spanned, tabPos + 1, spanned.length)
        val leftLaid = layoutText(left, widthPt, Layout.Alignment.ALIGN_NORMAL, lineMult, gridPitchPt)
        // The 10000pt width keeps the right text on one line; it ignores the paragraph's line
        // spacing and grid.
        val rightLaid = layoutText(right, 10_000f, Layout.Alignment.ALIGN_NORMAL)
        // 点引导字号：取右文里最后一个 AbsoluteSizeSpan，否则默认字号
        val dotPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = right.getSpans(0, right.length, AbsoluteSizeSpan::class.java)
                .lastOrNull()?.size?.toFloat() ?: defaultFontSizePt
            color = Color.BLACK
        }
        // A stop beyond the content width is pulled back to its right edge.
        return TabLineBlock(leftLaid, rightLaid, tab.posPt.coerceAtMost(widthPt), tab.dotLeader, dotPaint)
    }

    // endregion

    // region 表格

    /** 表格宽度(tblW 或网格总宽，限于版心宽 + 左右页面框距)、按表格对齐算出的左侧 x、各列宽。 */
    private fun tableGeometry(ctx: RenderContext, table: XWPFTable): TableGeometry {
        val contentWidth = ctx.page.contentWidthPt
        val grid = readGrid(table)
        val gridTotal = grid.sumOf { it.coerceAtLeast(0) }
        var tblWidthPt = DocxGeometry.twipsToPoints(gridTotal)
        val tblW = runCatching { table.ctTbl.tblPr?.tblW }.getOrNull()
        val tblWType = runCatching { tblW?.type }.getOrNull()
        val tblWValue = asInt(tblW?.w) ?: 0
        // Width precedence: a dxa tblW in twips, then a pct tblW in fiftieths of a percent of the
        // content width (e.g. 2500 gives half), then the grid total, then the full content width.
        if (tblWType == STTblWidth.DXA && tblWValue > 0) {
            tblWidthPt = DocxGeometry.twipsToPoints(tblWValue)
        } else if (tblWType == STTblWidth.PCT && tblWValue > 0) {
            tblWidthPt = (tblWValue / 5000f) * contentWidth
        } else if (tblWidthPt <= 0f) {
            tblWidthPt = contentWidth
        }
        val borders = ctx.sectionBorders
        // A table may reach into the page-border spacing on both sides, but no further.
        val pageWidthPt = contentWidth + (borders?.left?.spacePt ?: 0f) + (borders?.right?.spacePt ?: 0f)
        val widthPt = tblWidthPt.coerceAtMost(pageWidthPt)
        var offset = 0f
        when (runCatching { table.tableAlignment }.getOrNull()) {
            // Offsets are measured from the left margin and can be negative; e.g. a 475.28pt table
            // centred in 451.28pt of content starts 12pt left of the margin.
            TableRowAlign.CENTER -> offset = (contentWidth - widthPt) / 2f
            TableRowAlign.RIGHT -> offset = contentWidth - widthPt
            else -> Unit
        }
        // Grid columns are stretched or shrunk to the final width, or split evenly when the grid
        // has no positive widths.
        return TableGeometry(ctx.page.marginLeftPt + offset, widthPt, DocxGeometry.columnWidths(grid, widthPt))
    }

    /** 单元格宽度:优先自身 tcW(dxa/pct),否则按 gridSpan 累加网格列宽。 */
    private fun resolveCellWidth(cell: XWPFTableCell, startCol: Int, geo: TableGeometry): Float {
        val tcWidth = runCatching { cell.ctTc.tcPr?.tcW }.getOrNull()
        val tcType = runCatching { tcWidth?.type }.getOrNull()
        val tcValue = asInt(tcWidth?.w) ?: 0
        return when {
            tcType == STTblWidth.DXA && tcValue > 0 -> DocxGeometry.twipsToPoints(tcValue)
            // Percent cell widths are relative to the table width, e.g. 2500 of a 400pt table is
            // 200pt; without a tcW, the cell spans its gridSpan columns from startCol.
            tcType == STTblWidth.PCT && tcValue > 0 -> (tcValue / 5000f) * geo.widthPt
            else -> cellSpanWidth(cell, startCol, geo.colWidths)
        }
    }

    /**
     * 取 [candidates] 中首个非 null 边框的线宽(nil/none → null,不画);
     * 全部为 null 时用默认线宽。
     */
    private fun pickBorder(candidates: Array<CTBorder?>): Float? {
        for (candidate in candidates) {
            val border = candidate ?: continue
            val kind = runCatching { border.`val` }.getOrNull()
            // The first candidate present decides, even when it says none, so a cell-level nil
            // hides a table border. sz=12 gives 1.5pt, a missing sz gives 0.5pt, and with no
            // candidate at all the default 0.5pt is drawn.
            return if (kind == STBorder.NIL || kind == STBorder.NONE) null
            else ((asInt(border.sz) ?: 4) / 8f).coerceAtLeast(0.25f)
        }
        return borderWidthPt
    }

    /** 单格且高于整页版心的行：逐块排版并跨页，每页画一段边框(顶边只在首段、底边只在末段)。 */
    private fun drawTallSingleCellRow(
        ctx: RenderContext,
        xPt: Float,
        widthPt: Float,
        cell: MeasuredCell,
        topBorder: Float?,
        bottomBorder: Float?,
        leftBorder: Float?,
        rightBorder: Float?,
    ) {
        var segStartY = ctx.y
        var drawTop = true
        var consumed = 0f
        for (entry in cell.entries) {
            // advance keeps the gap between entries, such as paragraph spacing, by comparing each
            // entry's offset with where the previous entry ended.
            val advance = (entry.dyPt - consumed).coerceAtLeast(0f)
            consumed = entry.dyPt + entry.block.heightPt
            var y = ctx.y + advance
            // When an entry does not fit, the current segment's borders are closed at the content
            // bottom, and the entry starts the next page without its gap.
            if (y + entry.block.heightPt > ctx.page.contentBottomPt && ctx.y > ctx.page.contentTopPt) {
                drawSegment(
                    drawTop, topBorder, leftBorder, rightBorder, bottomBorder,
                    ctx, xPt, segStartY, widthPt, ctx.page.contentBottomPt, isLast = false,
                )
                drawTop = false
                ctx.newPage()
                segStartY = ctx.y
                y = ctx.y
            }
            // Vertical centring is not applied here; entries are drawn from the top down.
            entry.block.draw(ctx.canvas, xPt + cellPaddingPt + entry.dxPt, y)
            ctx.y = y + entry.block.heightPt
            ctx.pageHasContent = true
        }
        // The final segment ends at the last entry's bottom, which is also where the row ends.
        drawSegment(
            drawTop, topBorder, leftBorder, rightBorder, bottomBorder,
            ctx, xPt, segStartY, widthPt, ctx.y, isLast = true,
        )
    }

    /**
     * Draws one page's share of a split cell: the top edge only on the first share, the bottom
     * only on the last, and the sides on every share.
     */
    private fun drawSegment(
        isFirst: Boolean,
        topBorder: Float?, leftBorder: Float?, rightBorder: Float?, bottomBorder: Float?,
        ctx: RenderContext,
        xPt: Float, startY: Float, widthPt: Float, endY: Float, isLast: Boolean,
    ) {
        if (isFirst && topBorder != null) {
            ctx.canvas.drawLine(xPt, startY, xPt + widthPt, startY, strokePaint(topBorder))
        }
        leftBorder?.let { ctx.canvas.drawLine(xPt, startY, xPt, endY, strokePaint(it)) }
        rightBorder?.let { ctx.canvas.drawLine(xPt + widthPt, startY, xPt + widthPt, endY, strokePaint(it)) }
        if (isLast && bottomBorder != null) {
            ctx.canvas.drawLine(xPt, endY, xPt + widthPt, endY, strokePaint(bottomBorder))
        }
    }

    /**
     * Measures every row before drawing any, so row heights and the keep-together check are known
     * first. It then draws row by row and breaks pages only between rows, except for an over-tall
     * single-cell row.
     */
    private fun drawTable(ctx: RenderContext, table: XWPFTable) {
        val geo = tableGeometry(ctx, table)
        // A table with no width draws nothing.
        if (geo.widthPt <= 0f) return
        val tblBorders = runCatching { table.ctTbl.tblPr?.tblBorders }.getOrNull()

        val rows = table.rows
        // 先量出每行所有单元格及行高(行内最高单元格,受 trHeight 约束),再绘制。
        // 单元格宽度之和超出表宽时整行等比缩小。
        val measuredRows = rows.map { row ->
            val cells = row.tableCells
            val widths = ArrayList<Float>()
            var col = 0
            for (cell in cells) {
                widths.add(resolveCellWidth(cell, col, geo))
                // The column index advances by gridSpan, so later cells look up the correct grid
                // columns.
                col += gridSpan(cell)
            }
            val naturalTotal = widths.sum()
            // e.g. natural widths summing to 500pt in a 400pt table are all scaled by 0.8.
            val scale = if (naturalTotal > geo.widthPt && naturalTotal > 0f) geo.widthPt / naturalTotal else 1f
            val measured = ArrayList<Pair<MeasuredCell, Float>>()
            widths.forEachIndexed { idx, natural ->
                val w = natural * scale
                // Each cell is measured at its final, scaled width.
                measured.add(measureCell(ctx, cells[idx], w) to w)
            }
            val contentHeight = measured.maxOfOrNull { it.first.heightPt } ?: 0f
            val ruleHeight = DocxGeometry.twipsToPoints(row.height.coerceAtLeast(0))
            val exactRule = runCatching {
                row.ctRow.trPr?.trHeightList?.firstOrNull()?.hRule == STHeightRule.EXACT
            }.getOrDefault(false)
            // An exact trHeight fixes the row height even when the content is taller. Otherwise
            // the row is at least the rule height and at least 6pt; e.g. 14pt of content with a
            // 400-twip rule gives 20pt.
            val height = if (exactRule && ruleHeight > 0f) ruleHeight
                else contentHeight.coerceAtLeast(ruleHeight).coerceAtLeast(6f)
            measured to height
        }

        // 除末行外每个单元格的末段都是"与下段同页"时，整表放得下就先整体移到下一页
        val cantSplit = rows.size > 1 && rows.dropLast(1).all { r ->
            val cs = r.tableCells
            // An empty row, or a missing keepNext on any cell's last paragraph in the upper rows,
            // turns this off.
            cs.isNotEmpty() && cs.all { it.paragraphs.lastOrNull()?.isKeepNext == true }
        }
        if (cantSplit) {
            val total = measuredRows.sumOf { it.second.toDouble() }.toFloat()
            // Tables taller than a page are not moved, since moving would not make them fit.
            if (total <= ctx.page.contentHeightPt) ctx.ensureSpace(total)
        }

        for ((rowIdx, row) in rows.withIndex()) {
            val pairs = measuredRows[rowIdx].first
            val rowHeight = measuredRows[rowIdx].second
            val cells = row.tableCells
            if (cells.isEmpty()) continue
            // 行级表格边框覆盖(tblPrEx)
            val rowBorders = runCatching { row.ctRow.tblPrEx?.tblBorders }.getOrNull()

            // 单格且高于整页版心的行:逐块跨页绘制
            if (cells.size == 1 && rowHeight > ctx.page.contentHeightPt) {
                // Bookmarks in a tall cell record the page where the row starts.
                cells[0].paragraphs.forEach { ctx.recordBookmarks(it) }
                val tcBorders = runCatching { cells[0].ctTc.tcPr?.tcBorders }.getOrNull()
                drawTallSingleCellRow(
                    ctx, geo.xPt, pairs[0].second, pairs[0].first,
                    topBorder = pickBorder(arrayOf(
                        tcBorders?.top,
                        if (rowIdx == 0) rowBorders?.top ?: tblBorders?.top else rowBorders?.insideH ?: tblBorders?.insideH,
                    )),
                    bottomBorder = pickBorder(arrayOf(
                        tcBorders?.bottom,
                        if (rowIdx == rows.size - 1) rowBorders?.bottom ?: tblBorders?.bottom else rowBorders?.insideH ?: tblBorders?.insideH,
                    )),
                    leftBorder = pickBorder(arrayOf(tcBorders?.left, rowBorders?.left ?: tblBorders?.left)),
                    rightBorder = pickBorder(arrayOf(tcBorders?.right, rowBorders?.right ?: tblBorders?.right)),
                )
                continue
            }

            ctx.ensureSpace(rowHeight)  // 整行换页,不拆行
            // 记录书签(换页后、绘制前)
            for (c in cells) for (p in c.paragraphs) ctx.recordBookmarks(p)

            val rowTop = ctx.y
            var x = geo.xPt
            cells.forEachIndexed { i, cell ->
                val w = pairs[i].second
                // 单元格自身框线(tcPr/tcBorders)优先于行/表级
                val tcBorders = runCatching { cell.ctTc.tcPr?.tcBorders }.getOrNull()
                // Continuation cells of a vertical merge get no top border and no content.
                val merged = isVMergeContinue(cell)
                // Top and bottom use the table's outer edges on the first and last rows and
                // insideH between rows; a row-level tblPrEx setting wins over the table-level one.
                var top = pickBorder(arrayOf(
                    tcBorders?.top,
                    if (rowIdx == 0) rowBorders?.top ?: tblBorders?.top else rowBorders?.insideH ?: tblBorders?.insideH,
                ))
                val bottom = pickBorder(arrayOf(
                    tcBorders?.bottom,
                    if (rowIdx == rows.size - 1) rowBorders?.bottom ?: tblBorders?.bottom else rowBorders?.insideH ?: tblBorders?.insideH,
                ))
                // Left and right use the outer edges on the first and last cells and insideV
                // between cells.
                val left = pickBorder(arrayOf(tcBorders?.left,
                    if (i == 0) rowBorders?.left ?: tblBorders?.left else rowBorders?.insideV ?: tblBorders?.insideV))
                val right = pickBorder(arrayOf(tcBorders?.right,
                    if (i == cells.size - 1) rowBorders?.right ?: tblBorders?.right else rowBorders?.insideV ?: tblBorders?.insideV))
                if (merged) {
                    // A white 1.5pt line, inset 0.5pt at each end, hides the bottom border the row
                    // above already drew.
                    ctx.canvas.drawLine(x + borderWidthPt, rowTop, x + w - borderWidthPt, rowTop,
                        Paint().apply { color = Color.WHITE; strokeWidth = borderWidthPt * 3 })
                    top = null  // 纵向合并延续段:用白线盖掉上一行的底边,且不画顶边
                }
                top?.let { ctx.canvas.drawLine(x, rowTop, x + w, rowTop, strokePaint(it)) }
                bottom?.let { ctx.canvas.drawLine(x, rowTop + rowHeight, x + w, rowTop + rowHeight, strokePaint(it)) }
                // Adjacent cells each draw their shared edge at the same x.
                left?.let { ctx.canvas.drawLine(x, rowTop, x, rowTop + rowHeight, strokePaint(it)) }
                right?.let { ctx.canvas.drawLine(x + w, rowTop, x + w, rowTop + rowHeight, strokePaint(it)) }
                if (!merged) {
                    // The row height is used only to centre content vertically.
                    drawCellContent(ctx, pairs[i].first, x, rowTop, rowHeight)
                }
                x += w
            }
            // The cursor moves by the row height, not by any cell's content height.
            ctx.y = rowTop + rowHeight
            ctx.pageHasContent = true
        }
    }

    /** 单元格 gridSpan(合并列数),默认 1 */
    private fun gridSpan(cell: XWPFTableCell): Int =
        runCatching {
            val span = cell.ctTc.tcPr?.gridSpan?.`val`
            asInt(span) ?: 1
        }.getOrDefault(1).coerceAtLeast(1)

    /** 纵向合并延续段判定（vMerge 无 val 或 val="continue"）→ 跳过其顶边框+正文 */
    private fun isVMergeContinue(cell: XWPFTableCell): Boolean =
        runCatching {
            val vMerge = cell.ctTc.tcPr?.vMerge ?: return@runCatching false
            val value = vMerge.`val`?.toString()
            // vMerge="restart" starts a merge and is drawn normally.
            value == null || value.equals("continue", ignoreCase = true)
        }.getOrDefault(false)

    /** 从 [startCol] 起按 gridSpan 累加列宽 */
    private fun cellSpanWidth(cell: XWPFTableCell, startCol: Int, colWidths: FloatArray): Float {
        if (startCol >= colWidths.size) return 0f
        var w = 0f
        // A span running past the grid is cut at the last column; a start beyond the grid gives
        // width 0.
        val end = minOf(startCol + gridSpan(cell), colWidths.size)
        for (k in startCol until end) w += colWidths[k]
        return w
    }

    /** 表格网格列宽(twips);无 tblGrid 时为空列表 */
    private fun readGrid(table: XWPFTable): List<Int> =
        runCatching {
            // A gridCol without w counts as 0 twips.
            table.ctTbl.tblGrid?.gridColList?.map { asInt(it.w) ?: 0 } ?: emptyList()
        }.getOrElse {
            // 读取失败：按首行单元格数给出宽度为 0 的列
            List(table.rows.firstOrNull()?.tableCells?.size ?: 0) { 0 }
        }

    /** 排版(不绘制)一个单元格，返回其文字块 + 总高 */
    private fun measureCell(ctx: RenderContext, cell: XWPFTableCell, widthPt: Float): MeasuredCell {
        // e.g. a 100pt cell leaves 89.2pt for text after 5.4pt padding on each side.
        val innerWidth = (widthPt - cellPaddingPt * 2).coerceAtLeast(1f)
        val entries = ArrayList<CellEntry>()
        var y = 0f  // 单元格内容自顶向下累加（段前段后留白计入 dyPt）
        for (p in cell.paragraphs) {
            val spacing = readSpacing(p)
            val gridPitch = if (resolveSnapToGrid(p)) ctx.gridPitchPt else 0f
            val indent = indentPt(p)
            // Cell paragraphs have no image height limit and have buildBlocks shrink single
            // unbroken words instead of wrapping them.
            val blocks = buildBlocks(p, (innerWidth - indent).coerceAtLeast(1f), Float.MAX_VALUE, spacing, gridPitch, inTableCell = true)
            val extra = if (blocks.isEmpty()) {
                emptyLineHeightPt(p, spacing, gridPitch)   // 空段占一行高度
            } else {
                // Space before is added even for the first paragraph; dyPt records each block's
                // top within the cell.
                y += spacing.beforePt
                for (b in blocks) {
                    entries.add(CellEntry(b, indent, y))
                    y += b.heightPt
                }
                spacing.afterPt
            }
            y += extra
        }
        val centered = runCatching { cell.verticalAlignment == XWPFTableCell.XWPFVertAlign.CENTER }.getOrDefault(false)
        // The height covers paragraphs and their spacing only; padding is horizontal.
        return MeasuredCell(y, entries, centered)
    }

    /** 把单元格内容绘制到 (cellX, rowTop)，垂直居中时按 rowHeight 计算偏移 */
    private fun drawCellContent(ctx: RenderContext, cell: MeasuredCell, cellX: Float, rowTop: Float, rowHeight: Float) {
        // e.g. 20pt of content in a 40pt row moves down 10pt; taller content is not moved up.
        val yShift = if (cell.centerVertically) {
            ((rowHeight - cell.heightPt) / 2f).coerceAtLeast(0f)
        } else 0f
        for (e in cell.entries) {
            e.block.draw(ctx.canvas, cellX + cellPaddingPt + e.dxPt, rowTop + yShift + e.dyPt)
        }
    }

    // endregion

    /**
     * 把文档内所有 PAGEREF 简单域的缓存页码就地替换为排版出的页码（写回原 XML），
     * 供落盘 docx 与随后的第二遍排版共同使用。
     */
    private fun resolvePageRefs(doc: XWPFDocument, bookmarkPages: Map<String, Int>) {
        var resolved = 0
        var unresolved = 0
        walkParagraphs(doc.bodyElements) { paragraph ->
            for (field in paragraph.ctp.fldSimpleList) {
                // Only simple fields (w:fldSimple) are updated; PAGEREF fields built from separate
                // field characters are not visited.
                val bookmark = PageRefFields.bookmark(field.instr) ?: continue
                val pageNo = bookmarkPages[bookmark]
                if (pageNo == null) {
                    unresolved++  // 查不到：保留缓存值（占位）
                    continue
                }
                // The number replaces the text of the field's first run, and a run and text
                // element are created if the field has none.
                val run = if (field.sizeOfRArray() > 0) field.getRArray(0) else field.addNewR()
                (if (run.sizeOfTArray() > 0) run.getTArray(0) else run.addNewT())
                    .setStringValue(pageNo.toString())
                resolved++
            }
        }
        if (unresolved > 0) log.warn("有 {} 个 PAGEREF 找不到书签,页码保持占位值", unresolved)
        log.info("目录页码回填 {} 个", resolved)
    }

    /** 递归遍历段落（含表格单元格/嵌套表），供 PAGEREF 回填 */
    private fun walkParagraphs(elements: List<IBodyElement>, action: (XWPFParagraph) -> Unit) {
        // Recurses into table cells, including nested tables; other element kinds are skipped.
        for (e in elements) {
            when (e) {
                is XWPFParagraph -> action(e)
                is XWPFTable -> for (row in e.rows) for (cell in row.tableCells) walkParagraphs(cell.bodyElements, action)
                else -> Unit
            }
        }
    }

    // region 样式链解析

    /** 从 [styleId] 起沿 basedOn 收集样式链(最多 8 层) */
    private fun styleChain(styleId: String?): List<CTStyle> {
        val styles = this.styles ?: return emptyList()
        val chain = ArrayList<CTStyle>()
        var id = styleId
        var depth = 0
        // The depth cap of 8 also ends basedOn cycles, and a missing style stops the chain.
        while (!id.isNullOrEmpty() && depth++ < 8) {
            val style = runCatching { styles.getStyle(id)?.ctStyle }.getOrNull() ?: break
            chain.add(style)
            id = runCatching { style.basedOn?.`val` }.getOrNull()
        }
        return chain
    }

    private fun resolveAlignment(paragraph: XWPFParagraph): Layout.Alignment {
        var jc = runCatching { paragraph.ctp.pPr?.jc?.`val` }.getOrNull()
        if (jc == null) {
            val styleId = runCatching { paragraph.styleID }.getOrNull()
            jc = styleChain(styleId).firstNotNullOfOrNull { runCatching { it.pPr?.jc?.`val` }.getOrNull() }
        }
        // Only center and right are mapped; justified, left and any other value give normal
        // alignment.
        return when (jc) {
            STJc.CENTER -> Layout.Alignment.ALIGN_CENTER
            STJc.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
    }

    /**
     * snapToGrid 解析:直设优先,否则沿样式链继承;全链未设 = 开。
     */
    private fun resolveSnapToGrid(paragraph: XWPFParagraph): Boolean {
        // A direct setting wins, even when it is off; styles decide only when the paragraph sets
        // nothing.
        parseOnOff(runCatching { paragraph.ctp.pPr?.snapToGrid }.getOrNull())?.let { return it }
        val styleId = runCatching { paragraph.styleID }.getOrNull()
        return styleChain(styleId)
            .firstNotNullOfOrNull { parseOnOff(runCatching { it.pPr?.snapToGrid }.getOrNull()) } ?: true
    }

    /** CT_OnOff:元素缺失 → null;val 为 0/off/false → 关;无 val 或其他值 → 开。 */
    private fun parseOnOff(onOff: CTOnOff?): Boolean? {
        onOff ?: return null
        val v = runCatching { onOff.`val` }.getOrNull() ?: return true
        return when (v.toString().trim().lowercase()) {
            "0", "off", "false" -> false
            else -> true
        }
    }

    // endregion

    private interface Block {
        /**
         * Draws with the block's top-left at (x, y); callers then move their cursor down by
         * heightPt.
         */
        fun draw(canvas: android.graphics.Canvas, x: Float, y: Float)
        val heightPt: Float
    }
}
