/*
 * Cuts a Word report down to chosen page groups and tidies what is left. reloadForPageSelection
 * writes the document to a temporary .docx in the target's directory, closes the original and
 * returns a freshly parsed copy. selectReportPages then scans the body, where bookmarks in certain
 * tables switch which flag governs the following elements. It removes the unselected elements,
 * then removes leading and repeated page breaks and page-number settings. Finally it trims
 * trailing blank paragraphs and fails if nothing visible remains.
 */
package com.garnelio.robot.reportlibrary.report

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType

/**
 * Only a paragraph with no text, no pictures and at least one page-type break counts, so breaks
 * carrying content are treated as ordinary elements.
 */
private fun XWPFParagraph.isSelectionPageBreak(): Boolean =
    text.isBlank() &&
        runs.none { it.embeddedPictures.isNotEmpty() } &&
        runs.any { run ->
            run.ctr.brList.any { it.type == STBrType.PAGE }
        }

@Throws(IOException::class)
internal fun reloadForPageSelection(document: XWPFDocument, target: File): XWPFDocument {
    val targetPdf = target.absoluteFile
    val parent = requireNotNull(targetPdf.parentFile)
    check(parent.isDirectory || parent.mkdirs()) { "Cannot create PDF directory" }
    // The temporary file is created beside the target, so the directory check above must pass
    // first.
    val temporaryDocx = File.createTempFile("pdf-selection-", ".docx", parent)
    // The nested finally closes the original even if writing or parsing fails, and deletes the
    // temporary file even if closing throws.
    return try {
        FileOutputStream(temporaryDocx).use(document::write)
        FileInputStream(temporaryDocx).use(::XWPFDocument)
    } finally {
        try {
            document.close()
        } finally {
            temporaryDocx.delete()
        }
    }
}

internal fun selectReportPages(document: XWPFDocument, selection: ReportPageSelection) {
    // A plain substring match on the table's raw XML, so any attribute named exactly so matches,
    // not only bookmarks.
    fun XWPFTable.hasBookmark(name: String): Boolean =
        ctTbl.xmlText().contains("name=\"$name\"")

    val bodyElements = document.bodyElements.toList()
    // Group 1 holds the suffix or is empty: TOC_REF_12_2 yields "2" (photos), while TOC_REF_7
    // yields "" (overview).
    val bookmarkPattern = Regex("name=\"TOC_REF_[0-9]+(?:_([123]))?\"")
    // Elements before the first recognised table follow the report flag.
    var include = selection.report
    val bodyElementsToRemove = mutableListOf<Int>()
    bodyElements.forEachIndexed { index, element ->
        if (element is XWPFTable) {
            // A table directly followed by a Section_Information table also starts the overview
            // group.
            val nextTable = bodyElements.getOrNull(index + 1) as? XWPFTable
            val bookmarks = bookmarkPattern.findAll(element.ctTbl.xmlText())
                .map { it.groupValues[1] }
                .toSet()
            // The first matching branch wins, and unrecognised tables keep the current flag, so a
            // group runs until the next recognised table.
            include = when {
                "2" in bookmarks -> selection.photos
                "3" in bookmarks -> selection.slope
                "1" in bookmarks || "" in bookmarks -> selection.overview
                element.hasBookmark("CONTENT_LIST") -> selection.contents
                element.hasBookmark("Project_Information") -> selection.project
                element.hasBookmark("Section_Information") ||
                    nextTable?.hasBookmark("Section_Information") == true ||
                    element.hasBookmark("TABLE_PARTIAL_ABSTRACT") ||
                    element.hasBookmark("Essential_Overview") ||
                    element.hasBookmark("Header_Information") ||
                    element.hasBookmark("Coding_Information") -> selection.overview
                element.hasBookmark("Photographs_Page") ||
                    element.hasBookmark("Photographs_Illustration") -> selection.photos
                element.hasBookmark("CUT_SLOPE_IMAGE_TABLE") -> selection.slope
                else -> include
            }
        }
        // Page-break paragraphs survive even in excluded stretches, and the second pass thins them
        // out.
        if (!include && !((element as? XWPFParagraph)?.isSelectionPageBreak() == true)) {
            bodyElementsToRemove += index
        }
    }
    // Removing from the highest index down keeps the lower collected indices valid.
    bodyElementsToRemove.asReversed().forEach(document::removeBodyElement)

    val removeLeadingPageBreaks = mutableListOf<Int>()
    var seenVisibleContent = false
    var seenPageBreak = false
    document.bodyElements.forEachIndexed { index, element ->
        val paragraph = element as? XWPFParagraph
        // Tables are never blank, so they count as visible content.
        val blank = paragraph?.text?.isBlank() == true &&
            paragraph.runs.none { it.embeddedPictures.isNotEmpty() }
        val pageBreak = paragraph?.isSelectionPageBreak() == true
        // For break, text, break, blank, break, only the last break is removed, because only a
        // blank lies between it and the previous one.
        if (pageBreak && (!seenVisibleContent || seenPageBreak)) {
            removeLeadingPageBreaks += index
        }
        if (pageBreak) {
            seenPageBreak = true
        } else if (!blank) {
            seenPageBreak = false
            seenVisibleContent = true
        }
        // Clear the section's page numbering settings.
        paragraph?.ctp?.pPr?.sectPr?.let { section ->
            if (section.isSetPgNumType) section.unsetPgNumType()
        }
    }
    // Reverse order again keeps the collected indices valid.
    removeLeadingPageBreaks.asReversed().forEach(document::removeBodyElement)

    // Stops at a table or at a paragraph with text or pictures.
    while (true) {
        val lastElement = document.bodyElements
            .lastOrNull() as? XWPFParagraph ?: break
        if (lastElement.text.isNotBlank() ||
            lastElement.runs.any { it.embeddedPictures.isNotEmpty() }
        ) break
        val section = lastElement.ctp.pPr?.sectPr
        // Move the trailing section properties to the body before dropping the empty paragraph.
        if (section != null) document.document.body.sectPr = section
        document.removeBodyElement(document.bodyElements.lastIndex)
    }
    // The body-level section loses its page-number settings as well, including one moved here by
    // the loop.
    document.document.body.sectPr?.takeIf { it.isSetPgNumType }
        ?.unsetPgNumType()

    // Checked only after the document has been modified, using the flag from the second pass.
    require(seenVisibleContent) { "No content is available for the selected PDF pages" }
}
