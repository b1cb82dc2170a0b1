package com.alratia.robot.ui.fragments.report

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.FragmentDocxPoiPreviewBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File
import java.io.FileInputStream
import java.io.Writer
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.poi.xwpf.usermodel.IBodyElement
import org.apache.poi.xwpf.usermodel.LineSpacingRule
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.TableRowAlign
import org.apache.poi.xwpf.usermodel.TableWidthType
import org.apache.poi.xwpf.usermodel.UnderlinePatterns
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell

/**
 * Each preview run rebuilds its cache folder and HTML file from scratch, so nothing from an
 * earlier document is reused.
 */
class DocxPoiPreviewFragment : BaseBindingFragment<FragmentDocxPoiPreviewBinding>() {

    /**
     * Supplies docxPath; a blank value stops the preview before any file work starts.
     */
    val args: DocxPoiPreviewFragmentArgs by navArgs()

    override fun bindingInflate(): (
        LayoutInflater,
        ViewGroup?,
        Boolean
    ) -> FragmentDocxPoiPreviewBinding = FragmentDocxPoiPreviewBinding::inflate

    /**
     * Sets up the WebView before rendering starts, because the loaded page relies on JavaScript
     * and file access to paginate and to show its images.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Same colour as the #212121 page background written into the HTML, so the view shows no
        // colour change while the page loads.
        binding.webView.setBackgroundColor(Color.rgb(33, 33, 33))
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the spinner when the load finishes; the pagination script itself runs on
                // the page's load event.
                bindingSafe?.progress?.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true cancels the navigation, so only file: URLs load in place; a
                // tapped http hyperlink from the document is not opened.
                return request?.url?.scheme != "file"
            }
        }
        // Needed for the pagination script; without it the content would stay inside the hidden
        // doc-source div and the page would look empty.
        binding.webView.settings.javaScriptEnabled = true
        // Blocks network fetches, so the page can only use the local HTML and image files.
        binding.webView.settings.blockNetworkLoads = true
        binding.webView.settings.allowContentAccess = false
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.allowFileAccess = true

        // Keep the parent from stealing gestures while the page is being touched.
        binding.webView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> v.parent.requestDisallowInterceptTouchEvent(false)

                MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
            }

            // Returning false leaves the event unconsumed, so the WebView still scrolls and zooms
            // normally.
            false
        }

        // A blank path hides the spinner and shows the failure toast without starting the
        // background job.
        val docxPath = args.docxPath
        if (docxPath.isBlank()) {
            binding.progress.visibility = View.GONE
            toast(R.string.report_preview_failed, 3)
            return
        }

        renderDocx(docxPath)
    }

    /**
     * Shows the spinner, builds the HTML off the main thread, then either loads the file or
     * reports failure.
     */
    private fun renderDocx(filePath: String) {
        binding.progress.visibility = View.VISIBLE

        // Computed on the main thread because requireContext() must not be called after the view
        // may already be gone.
        val cacheRoot = File(requireContext().cacheDir, "docx_preview")

        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed; UI
        // access after the IO step goes through the nullable bindingSafe.
        viewLifecycleOwner.lifecycleScope.launch {
            val htmlFile = withContext(Dispatchers.IO) {
                runCatching {
                    buildDocxHtmlFile(filePath, cacheRoot)
                }.getOrElse {
                    LogPlus.e(TAG, "buildDocxHtml error", it)
                    null
                }
            }

            // Null covers a missing file, a name that does not end in .docx, and any exception
            // thrown while parsing or writing, which is logged first.
            if (htmlFile == null) {
                bindingSafe?.progress?.visibility = View.GONE
                toast(R.string.report_preview_failed, 3)
            } else {
                bindingSafe?.webView?.loadUrl("file://${htmlFile.absolutePath}")
            }
        }
    }

    /**
     * Returns the written preview.html, or null if the input is not an existing .docx. Any parse
     * or IO error is thrown and handled by the caller.
     */
    private fun buildDocxHtmlFile(filePath: String, cacheRoot: File): File? {
        val file = File(filePath)
        // The extension check ignores case, so report.DOCX passes, while a .doc file is rejected.
        if (!file.exists() || !file.name.lowercase(Locale.ROOT).endsWith(".docx")) {
            return null
        }

        // Wiping the folder removes images from an earlier preview; image names restart at pic_0
        // for each document.
        cacheRoot.deleteRecursively()
        cacheRoot.mkdirs()

        val htmlFile = File(cacheRoot, "preview.html")

        // The nested use blocks close the writer, the document and the input stream in reverse
        // order, even when rendering throws.
        FileInputStream(file).use { fis ->
            XWPFDocument(fis).use { document ->
                htmlFile.bufferedWriter(Charsets.UTF_8).use { writer ->
                    // Images are written next to the HTML file so they can be referenced by name.
                    val ctx = RenderCtx(
                        writer = writer,
                        doc = document,
                        imgDir = cacheRoot
                    )

                    // The stylesheet defines A4 page boxes of 210mm by 297mm, hides the template
                    // and source containers, and keeps paragraph whitespace via pre-wrap.
                    writer.write("<html><head>")
                    writer.write("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />")
                    writer.write("<style>")
                    writer.write("@page{size:A4;margin:18mm 16mm 18mm 16mm;}*{box-sizing:border-box;}html,body{margin:0;min-height:100%;background:#212121;}body{padding:0;color:#111;font-family:Arial,'Microsoft YaHei',sans-serif;font-size:12pt;line-height:1.35;}")
                    writer.write(".template,.doc-source{display:none;}.document-pages{display:flex;flex-direction:column;align-items:center;gap:18px;}.document-page{width:210mm;height:297mm;padding:14mm 16mm;background:#fff;box-shadow:0 2px 12px rgba(0,0,0,.45);overflow:hidden;display:flex;flex-direction:column;flex:none;}.page-content{flex:1;min-height:0;overflow:hidden;}.doc-header{flex:none;margin-bottom:5mm;color:#555;border-bottom:1px solid #ddd;padding-bottom:2mm;}.doc-footer{flex:none;margin-top:5mm;color:#666;border-top:1px solid #ddd;padding-top:2mm;}")
                    writer.write("p{margin:0 0 8pt;white-space:pre-wrap;overflow-wrap:anywhere;}")
                    writer.write("table{border-collapse:collapse;width:100%;max-width:100%;margin:8pt 0;table-layout:fixed;}td,th{border:1px solid #777;padding:4pt;vertical-align:top;overflow-wrap:anywhere;}td p,th p{margin-bottom:3pt;}")
                    writer.write("img{max-width:100%;height:auto;display:inline-block;vertical-align:middle;}")
                    writer.write("a{color:#2563eb;text-decoration:underline;}")
                    writer.write(".page-break{break-before:page;page-break-before:always;}")
                    writer.write("</style>")
                    writer.write("</head><body>")

                    // Only the first header and the first footer are used; they are written as
                    // hidden templates that the script copies into every page.
                    document.headerList.firstOrNull()?.let { header ->
                        writer.write("<div id=\"header-template\" class=\"template\">")
                        renderHeaderFooter(ctx, header)
                        writer.write("</div>")
                    }
                    // Body content goes into a hidden container whose direct children the script
                    // later moves onto pages one by one, so each paragraph and table must be a
                    // top-level child.
                    writer.write("<div id=\"doc-source\" class=\"doc-source\">")
                    renderBodyElements(ctx, document.bodyElements)
                    writer.write("</div>")
                    document.footerList.firstOrNull()?.let { footer ->
                        writer.write("<div id=\"footer-template\" class=\"template\">")
                        renderHeaderFooter(ctx, footer)
                        writer.write("</div>")
                    }
                    // The script must come after doc-source and the templates, because it looks
                    // them up by id.
                    writer.write(paginationScript)
                    writer.write("</body></html>")
                }
            }
        }

        return htmlFile
    }

    private fun renderHeaderFooter(ctx: RenderCtx, headerFooter: XWPFHeaderFooter) {
        renderBodyElements(ctx, headerFooter.bodyElements)
    }

    /**
     * Only paragraphs and tables are rendered; any other body element type is skipped without
     * output.
     */
    private fun renderBodyElements(ctx: RenderCtx, elements: List<IBodyElement>) {
        elements.forEach { element ->
            when (element) {
                is XWPFParagraph -> renderParagraph(ctx, element)
                is XWPFTable -> renderTable(ctx, element)
            }
        }
    }

    /**
     * Writes one <p> per paragraph. The page-break and keep-next classes are what the pagination
     * script reads to start a new page or to move a paragraph along with the one after it.
     */
    private fun renderParagraph(ctx: RenderCtx, paragraph: XWPFParagraph) {
        val classes = mutableListOf<String>()
        if (hasPageBreak(paragraph)) {
            classes += "page-break"
        }
        if (paragraph.isKeepNext) {
            classes += "keep-next"
        }
        ctx.writer.write("<p")
        if (classes.isNotEmpty()) {
            ctx.writer.write(" class=\"${classes.joinToString(" ")}\"")
        }
        ctx.writer.write(" style=\"${buildParagraphStyle(paragraph)}\">")

        // A paragraph holding a PAGE field is written as an empty page-number span, which the
        // script fills with the 1-based page index.
        if (hasPageNumberField(paragraph)) {
            ctx.writer.write("<span class=\"page-number\"></span>")
        } else {
            val runs = paragraph.runs
            // An empty paragraph gets a non-breaking space so the <p> still takes up one line of
            // height instead of collapsing.
            if (runs.isEmpty()) {
                ctx.writer.write("&#160;")
            }
            for (run in runs) {
                renderRun(ctx, run)
            }
        }

        ctx.writer.write("</p>")
    }

    /**
     * True when the paragraph has page-break-before set, or when any run holds a break whose type
     * reads "page"; line and column breaks do not count.
     */
    private fun hasPageBreak(paragraph: XWPFParagraph): Boolean {
        if (paragraph.isPageBreak) {
            return true
        }
        return paragraph.runs.any { run ->
            run.ctr.brList.any { br -> br.type?.toString().equals("page", ignoreCase = true) }
        }
    }

    /**
     * The regex matches either instrText element content or a fldSimple instr attribute that
     * begins with PAGE. For example, "PAGE \* MERGEFORMAT" matches, while "NUMPAGES" does not
     * because the text must start with PAGE.
     */
    private fun hasPageNumberField(paragraph: XWPFParagraph): Boolean {
        val xml = paragraph.ctp.xmlText()
        // A PAGE field instruction in the paragraph XML causes the whole paragraph to be replaced
        // by an empty page-number span. Its runs are not rendered, and the script fills in the number.
        return Regex("""(instrText[^>]*>|instr=")\s*PAGE\b""", RegexOption.IGNORE_CASE).containsMatchIn(xml)
    }

    /**
     * Maps alignment, spacing, indents and line spacing to inline CSS. BOTH and DISTRIBUTE both
     * become justify, and any other alignment falls back to left.
     */
    private fun buildParagraphStyle(paragraph: XWPFParagraph): String {
        val style = StringBuilder()
        when (paragraph.alignment) {
            ParagraphAlignment.CENTER -> style.append("text-align:center;")
            ParagraphAlignment.RIGHT -> style.append("text-align:right;")
            ParagraphAlignment.BOTH,
            ParagraphAlignment.DISTRIBUTE -> style.append("text-align:justify;")

            else -> style.append("text-align:left;")
        }

        // Twip values become points, for example a spacingBefore of 240 gives margin-top:12.0pt;
        // zero or negative values add no property.
        appendTwips(style, "margin-top", paragraph.spacingBefore)
        appendTwips(style, "margin-bottom", paragraph.spacingAfter)
        appendTwips(style, "margin-left", paragraph.indentationLeft)
        appendTwips(style, "margin-right", paragraph.indentationRight)
        // A hanging indent becomes a negative text-indent capped at the left indent. For example,
        // left 720 and hanging 360 give margin-left:36.0pt and text-indent:-18.0pt, so the first
        // line starts 18pt further left than the rest.
        if (paragraph.indentationHanging > 0 && paragraph.indentationLeft > 0) {
            style.append("text-indent:-${min(paragraph.indentationHanging, paragraph.indentationLeft) / 20.0}pt;")
        } else {
            appendTwips(style, "text-indent", paragraph.indentationFirstLine)
        }

        // With the AUTO rule the value is written without a unit, as a line multiple such as
        // line-height:1.5. Other rules get a pt unit, such as line-height:14.0pt.
        if (paragraph.spacingBetween > 0) {
            val unit = if (paragraph.spacingLineRule == LineSpacingRule.AUTO) "" else "pt"
            style.append("line-height:${paragraph.spacingBetween}$unit;")
        }

        return style.toString()
    }

    // Word measures these values in twips (1/20 pt).
    private fun appendTwips(style: StringBuilder, property: String, value: Int) {
        if (value > 0) {
            style.append("$property:${value / 20.0}pt;")
        }
    }

    /**
     * Writes the run's pictures first, then its text, so an image always comes before the text of
     * the same run.
     */
    private fun renderRun(ctx: RenderCtx, run: XWPFRun) {
        for (picture in run.embeddedPictures) {
            val pictureData = picture.pictureData ?: continue
            val bytes = pictureData.data ?: continue
            // The extension comes from POI's guess for the picture data, with png as the fallback
            // when the guess is blank.
            val ext = pictureData.suggestFileExtension()?.takeIf { it.isNotBlank() } ?: "png"
            // imgIndex lives in the shared context, so names stay unique across the header, body
            // and footer, for example pic_0.png and then pic_1.jpeg.
            val imgFile = File(ctx.imgDir, "pic_${ctx.imgIndex++}.$ext")
            imgFile.writeBytes(bytes)
            // EMU to CSS pixels.
            val style = runCatching {
                picture.ctPicture.spPr.xfrm.ext.let { size ->
                    "width:${size.cx / 9525.0}px;height:${size.cy / 9525.0}px;"
                }
            }.getOrDefault("")
            ctx.writer.write("<img style=\"")
            ctx.writer.write(style)
            ctx.writer.write("\" src=\"")
            ctx.writer.write(imgFile.name)
            ctx.writer.write("\" />")
        }

        // A run with only pictures and no text stops here, so no empty span is written.
        val text = getRunText(run)
        if (text.isEmpty()) {
            return
        }

        // Text is HTML-escaped before newlines become <br/>, so the inserted tags are not escaped
        // themselves.
        val escaped = TextUtils.htmlEncode(text).replace("\n", "<br/>")
        val style = buildRunStyle(run)
        // Only hyperlink runs whose relationship id resolves to a URL become anchors; other runs,
        // and links that do not resolve, become plain spans.
        val link = (run as? XWPFHyperlinkRun)
            ?.hyperlinkId
            ?.let { id -> ctx.doc.getHyperlinkByID(id)?.url }
        if (!link.isNullOrBlank()) {
            val href = TextUtils.htmlEncode(link)
            ctx.writer.write("<a style=\"")
            // The style is escaped because it sits inside a double-quoted attribute and may
            // contain quote characters from a font name.
            ctx.writer.write(TextUtils.htmlEncode(style))
            ctx.writer.write("\" href=\"")
            ctx.writer.write(href)
            ctx.writer.write("\">")
            ctx.writer.write(escaped)
            ctx.writer.write("</a>")
        } else {
            ctx.writer.write("<span style=\"")
            ctx.writer.write(TextUtils.htmlEncode(style))
            ctx.writer.write("\">")
            ctx.writer.write(escaped)
            ctx.writer.write("</span>")
        }
    }

    /**
     * Builds inline CSS from the run's own formatting only. Properties that are not set on the run
     * add nothing, so the text inherits the paragraph and body styles, such as the 12pt body font.
     */
    private fun buildRunStyle(run: XWPFRun): String {
        val style = StringBuilder()
        if (run.isBold) {
            style.append("font-weight:bold;")
        }
        if (run.isItalic) {
            style.append("font-style:italic;")
        }
        // Underline and strike-through must share one text-decoration declaration, because a
        // second declaration would replace the first; single underline with strike gives
        // "underline line-through".
        if (run.underline != UnderlinePatterns.NONE) {
            style.append(if (run.isStrikeThrough) "text-decoration:underline line-through;" else "text-decoration:underline;")
        }
        if (run.isStrikeThrough && run.underline == UnderlinePatterns.NONE) {
            style.append("text-decoration:line-through;")
        }
        // Fractional sizes are kept, so a size of 10.5 gives font-size:10.5pt.
        run.fontSizeAsDouble?.takeIf { it > 0 }?.let {
            style.append("font-size:${it}pt;")
        }
        run.fontFamily?.takeIf { it.isNotBlank() }?.let {
            style.append("font-family:'${cssValue(it)}';")
        }
        // Word stores colours as hex without a leading #, for example FF0000 becomes
        // color:#FF0000, while "auto" leaves the inherited colour.
        run.color?.takeIf { it.isNotBlank() && !it.equals("auto", true) }?.let {
            style.append("color:#$it;")
        }
        // Sub- and superscript also shrink the text to 75% of the size already in effect.
        when (run.verticalAlignment?.toString()?.lowercase(Locale.ROOT)) {
            "subscript" -> style.append("vertical-align:sub;font-size:75%;")
            "superscript" -> style.append("vertical-align:super;font-size:75%;")
        }
        return style.toString()
    }

    /**
     * Escapes single quotes so a font name containing an apostrophe does not end the quoted
     * font-family value early.
     */
    private fun cssValue(value: String): String {
        return value.replace("'", "\\'")
    }

    private fun getRunText(run: XWPFRun): String {
        return run.text() ?: ""
    }

    /**
     * Writes a table and recurses into each cell's body elements, so nested tables and paragraphs
     * render with the same code.
     */
    private fun renderTable(ctx: RenderCtx, table: XWPFTable) {
        val gridWidths = tableGridWidths(table)
        ctx.writer.write("<table style=\"")
        when (table.tableAlignment) {
            TableRowAlign.CENTER -> ctx.writer.write("margin-left:auto;margin-right:auto;")
            TableRowAlign.RIGHT -> ctx.writer.write("margin-left:auto;margin-right:0;")
            else -> Unit
        }
        // When the column grid is known, the table fills the width and the columns share it by
        // percentage. Otherwise the table width comes from tblW, where PCT is a percentage and DXA
        // is twips, for example 9000 giving 450.0pt.
        if (gridWidths.isNotEmpty()) {
            ctx.writer.write("width:100%;")
        } else when (table.widthType) {
            TableWidthType.PCT -> ctx.writer.write("width:${table.widthDecimal}%;")
            TableWidthType.DXA -> ctx.writer.write("width:${table.widthDecimal / 20.0}pt;")
            else -> ctx.writer.write("width:100%;")
        }
        ctx.writer.write("\">")
        if (gridWidths.isNotEmpty()) {
            // Each column gets its share of the grid total; widths of 2000, 3000 and 5000 out of
            // 10000 give 20%, 30% and 50%.
            val total = gridWidths.sum()
            ctx.writer.write("<colgroup>")
            gridWidths.forEach { width ->
                ctx.writer.write("<col style=\"width:${width / total * 100}%\" />")
            }
            ctx.writer.write("</colgroup>")
        }

        for (row in table.rows) {
            ctx.writer.write("<tr>")
            for (cell in row.tableCells) {
                val bgColor = cell.color
                // A horizontally merged cell becomes a colspan; a missing or unreadable gridSpan
                // counts as 1.
                val gridSpan = runCatching {
                    cell.ctTc.tcPr?.gridSpan?.`val`?.toInt() ?: 1
                }.getOrDefault(1)
                ctx.writer.write("<td")
                if (gridSpan > 1) {
                    ctx.writer.write(" colspan=\"$gridSpan\"")
                }
                ctx.writer.write(" style=\"")
                // Cell widths are written only when no column grid exists, so they never compete
                // with the colgroup percentages.
                appendCellStyle(ctx, cell, includeWidth = gridWidths.isEmpty())
                // A background is added unless the cell colour is blank or "auto"; the value is
                // escaped before it goes into the style attribute.
                if (!bgColor.isNullOrBlank() && !bgColor.equals("auto", true)) {
                    ctx.writer.write("background:#${TextUtils.htmlEncode(bgColor)};")
                }
                ctx.writer.write("\">")
                renderBodyElements(ctx, cell.bodyElements)
                ctx.writer.write("</td>")
            }
            ctx.writer.write("</tr>")
        }
        ctx.writer.write("</table>")
    }

    /**
     * Reads the column widths from tblGrid in twips. If there are no columns, or any column has a
     * missing or zero width, or reading throws, it returns an empty list and the caller falls back
     * to table and cell widths.
     */
    private fun tableGridWidths(table: XWPFTable): List<Double> {
        return runCatching {
            val widths = table.ctTbl.tblGrid?.gridColList
                .orEmpty()
                .map { it.w?.toString()?.toDoubleOrNull() ?: 0.0 }
            if (widths.isNotEmpty() && widths.all { it > 0.0 }) widths else emptyList()
        }.getOrDefault(emptyList())
    }

    /**
     * Writes into a style attribute the caller has already opened; TOP and unset vertical
     * alignments write nothing, because the stylesheet already aligns td content to the top.
     */
    private fun appendCellStyle(ctx: RenderCtx, cell: XWPFTableCell, includeWidth: Boolean) {
        if (includeWidth) when (cell.widthType) {
            TableWidthType.PCT -> ctx.writer.write("width:${cell.widthDecimal}%;")
            TableWidthType.DXA -> ctx.writer.write("width:${cell.widthDecimal / 20.0}pt;")
            else -> Unit
        }

        when (cell.verticalAlignment) {
            XWPFTableCell.XWPFVertAlign.CENTER -> {
                ctx.writer.write("vertical-align:middle;")
            }

            XWPFTableCell.XWPFVertAlign.BOTTOM -> {
                ctx.writer.write("vertical-align:bottom;")
            }

            else -> Unit
        }
    }

    private fun showHtml(html: String) {
        binding.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    private fun buildErrorHtml(message: String): String {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /></head>" +
            "<body style=\"margin:0;padding:12px;background:#111;color:#fff;font-size:16px;\">" +
            TextUtils.htmlEncode(message) +
            "</body></html>"
    }

    /**
     * Stops any load, clears the page and destroys the WebView so it stops holding the page and
     * its resources once the view is gone.
     */
    override fun onDestroyView() {
        binding.webView.stopLoading()
        binding.webView.loadUrl("about:blank")
        binding.webView.clearHistory()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroyView()
    }

    /**
     * Mutable state shared by one render pass: the output writer, the document used to resolve
     * hyperlinks, the image folder and the running image counter.
     */
    private class RenderCtx(
        val writer: Writer,
        val doc: XWPFDocument,
        val imgDir: File,
        var imgIndex: Int = 0
    )

    companion object {
        private const val TAG = "DocxPoiPreview"

        private const val ARG_FILE_PATH = "docxPath"

        /**
         * Stores the path under the key docxPath in the fragment's arguments.
         */
        fun newInstance(filePath: String): DocxPoiPreviewFragment {
            return DocxPoiPreviewFragment().apply {
                arguments = bundleOf(
                    ARG_FILE_PATH to filePath
                )
            }
        }

        /**
         * Runs once the page has finished loading. It moves each source child into the current
         * page and opens a new page when an element overflows or carries page-break. A trailing
         * run of keep-next paragraphs moves to the new page together with the element that
         * overflowed. Tables are split row by row, and each continued part repeats the first row.
         * A single element or row taller than a page stays alone, and that page is then stretched
         * to fit it. Finally each page gets its number, and the page column is zoomed so one whole
         * A4 page fits the window.
         */
        private val paginationScript = """
            <script>
            (function(){
              function paginate(){
                var source=document.getElementById('doc-source');
                if(!source){return;}
                var header=document.getElementById('header-template');
                var footer=document.getElementById('footer-template');
                var host=document.createElement('main');
                host.className='document-pages';
                source.parentNode.insertBefore(host,source);

                function newPage(){
                  var page=document.createElement('section');
                  page.className='document-page';
                  if(header){
                    var pageHeader=document.createElement('header');
                    pageHeader.className='doc-header';
                    pageHeader.innerHTML=header.innerHTML;
                    page.appendChild(pageHeader);
                  }
                  var content=document.createElement('div');
                  content.className='page-content';
                  page.appendChild(content);
                  if(footer){
                    var pageFooter=document.createElement('footer');
                    pageFooter.className='doc-footer';
                    pageFooter.innerHTML=footer.innerHTML;
                    page.appendChild(pageFooter);
                  }
                  host.appendChild(page);
                  return content;
                }

                function overflows(content){
                  return content.scrollHeight>content.clientHeight+1;
                }

                function tableShell(table){
                  var copy=table.cloneNode(false);
                  var colgroup=table.getElementsByTagName('colgroup')[0];
                  if(colgroup&&colgroup.parentNode!==table){colgroup=null;}
                  if(colgroup){copy.appendChild(colgroup.cloneNode(true));}
                  var body=document.createElement('tbody');
                  copy.appendChild(body);
                  return {table:copy,body:body};
                }

                function detachKeepChain(content){
                  var chain=[];
                  var previous=content.lastElementChild;
                  while(previous&&previous.classList.contains('keep-next')){
                    chain.unshift(previous);
                    content.removeChild(previous);
                    previous=content.lastElementChild;
                  }
                  return chain;
                }

                function appendAll(content,elements){
                  elements.forEach(function(element){content.appendChild(element);});
                }

                var content=newPage();
                var elements=Array.prototype.slice.call(source.children);
                elements.forEach(function(element){
                  if(element.classList.contains('page-break')&&content.children.length>0){
                    content=newPage();
                  }

                  var keepChain=detachKeepChain(content);
                  appendAll(content,keepChain);
                  content.appendChild(element);
                  if(!overflows(content)){return;}
                  content.removeChild(element);
                  keepChain.forEach(function(kept){
                    if(kept.parentNode===content){content.removeChild(kept);}
                  });
                  content=newPage();
                  appendAll(content,keepChain);

                  if(element.tagName!=='TABLE'){
                    content.appendChild(element);
                    return;
                  }

                  var rows=Array.prototype.slice.call(element.rows);
                  var shell=tableShell(element);
                  content.appendChild(shell.table);
                  rows.forEach(function(row,index){
                    shell.body.appendChild(row);
                    if(!overflows(content)||shell.body.rows.length===1){return;}
                    shell.body.removeChild(row);
                    content=newPage();
                    shell=tableShell(element);
                    content.appendChild(shell.table);
                    if(index>0&&rows.length>1){shell.body.appendChild(rows[0].cloneNode(true));}
                    shell.body.appendChild(row);
                  });
                });

                source.remove();
                if(header){header.remove();}
                if(footer){footer.remove();}
                var pages=Array.prototype.slice.call(host.querySelectorAll('.document-page'));
                pages.forEach(function(page,index){
                  var pageContent=page.querySelector('.page-content');
                  if(pageContent){
                    var overflow=pageContent.scrollHeight-pageContent.clientHeight;
                    if(overflow>1){page.style.height=(page.clientHeight+overflow)+'px';}
                  }
                  var pageNumbers=page.querySelectorAll('.page-number');
                  Array.prototype.forEach.call(pageNumbers,function(number){
                    number.textContent=String(index+1);
                  });
                });
                // 按完整 A4 页面适配预览窗口，保留纵向连续滚动，不通过改字号重新分页。
                var pageWidth=pages[0].offsetWidth;
                function fitPages(){
                  var width=document.documentElement.clientWidth;
                  var scale=Math.min(width/pageWidth,window.innerHeight/(pageWidth*297/210));
                  if(scale<=0){return;}
                  host.style.width=(width/scale)+'px';
                  host.style.zoom=String(scale);
                }
                fitPages();
                window.addEventListener('resize',fitPages);
              }
              if(document.readyState==='complete'){paginate();}
              else{window.addEventListener('load',paginate,{once:true});}
            })();
            </script>
            """.trimIndent()

    }

}
