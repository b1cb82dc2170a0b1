/*
 * Lays out photo groups in a Word report built with Apache POI. It works out how wide a photo may
 * be inside its table and spaces the image paragraphs. It draws a box around the photo table and
 * keeps the group together on one page. It also builds the caption text and rewrites the caption
 * cell. photoBlockWidthPoints reads the page size and margins from the section that follows the
 * table, so the table should already sit in the document body. configurePhotoGroup adds a spacer
 * paragraph before the table, then edits each row and cell.
 */
package com.garnelio.robot.reportlibrary.report

import java.io.File
import java.math.BigInteger
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule

private const val CAPTION_FONT_SIZE_POINTS = 8
private const val CAPTION_VERTICAL_PADDING_TWIPS = 100
const val PHOTO_BLOCK_MAX_HEIGHT_POINTS = 400

// One centimetre expressed in points.
private const val PHOTO_SIDE_GAP_POINTS = 28.346456692913385
const val PHOTO_TOP_SPACING_TWIPS = 200

internal fun photoBlockWidthPoints(
    document: XWPFDocument,
    table: XWPFTable,
): Int {
    // In WordprocessingML, a section's properties sit on the paragraph that ends it, or on the
    // body for the last section. So the first paragraph after the table that carries sectPr
    // governs it. If the table is not in bodyElements, indexOf returns -1 and the search starts at
    // the first element.
    val sectPr =
        document.bodyElements
            .drop(document.bodyElements.indexOf(table) + 1)
            .filterIsInstance<XWPFParagraph>()
            .firstNotNullOfOrNull { paragraph -> paragraph.ctp.pPr?.sectPr }
            ?: document.document.body.sectPr
    // Any missing attribute falls back to a default. With all three defaults, the content width is
    // (11906 - 1440 - 1440) / 20 = 451.3 points.
    val pageWidthTwips = sectPr?.pgSz?.w?.toString()?.toDoubleOrNull() ?: 11906.0
    val leftMarginTwips = sectPr?.pgMar?.left?.toString()?.toDoubleOrNull() ?: 1440.0
    val rightMarginTwips = sectPr?.pgMar?.right?.toString()?.toDoubleOrNull() ?: 1440.0
    val contentWidthPoints = (pageWidthTwips - leftMarginTwips - rightMarginTwips) / 20.0
    // Grid column widths are in twips, and dividing by 20 gives points. A missing grid, or one
    // whose widths sum to zero, falls back to the content width.
    val tableWidthPoints =
        table.ctTbl.tblGrid
            ?.gridColList
            ?.sumOf { gridColumn -> gridColumn.w?.toString()?.toDoubleOrNull() ?: 0.0 }
            ?.takeIf { widthTwips -> widthTwips > 0.0 }
            ?.let { widthTwips -> widthTwips / 20.0 }
            ?: contentWidthPoints

    // Takes the narrower of table and content width and leaves a 1 cm gap on each side. For
    // example, 451.3 - 56.69 = 394.6, which truncates to 394. The result is never below 1.
    return (kotlin.math.min(
        tableWidthPoints,
        contentWidthPoints,
    ) - PHOTO_SIDE_GAP_POINTS * 2.0)
        .toInt()
        .coerceAtLeast(1)
}

internal fun configurePhotoImageSpacing(cell: XWPFTableCell) {
    cell.paragraphs.forEach { paragraph ->
        configureReportImageParagraph(paragraph, PHOTO_TOP_SPACING_TWIPS)
    }
}

internal fun configurePhotoGroup(
    document: XWPFDocument,
    table: XWPFTable,
) {
    (table.ctTbl.tblPr)
        ?.takeIf { tableProperties -> tableProperties.isSetTblpPr }
        ?.unsetTblpPr()

    // The cursor sits at the table's start, so the spacer lands directly before the table.
    // keepNext ties the spacer to the table's first row.
    table.ctTbl.newCursor().use { cursor ->
        val spacerParagraph = document.insertNewParagraph(cursor)
        spacerParagraph.spacingBefore = 0
        spacerParagraph.spacingAfter = 0
        spacerParagraph.setKeepNext(true)

        val spacerProperties = spacerParagraph.ctp.pPr
        // Snap-to-grid is turned off so the exact 227-twip line height is not adjusted to the
        // document grid.
        spacerProperties.addNewSnapToGrid().`val` = false
        spacerProperties.spacing.apply {
            lineRule = STLineSpacingRule.EXACT
            line = BigInteger.valueOf(227L)
        }
    }

    // No row may split across pages. Paragraphs in every row but the last keep with the next one,
    // so the group tends to stay on a single page.
    table.rows.forEachIndexed { rowIndex, row ->
        row.setCantSplitRow(true)

        row.tableCells.forEachIndexed { cellIndex, cell ->
            cell.paragraphs.forEach { paragraph -> paragraph.setKeepNext(rowIndex < table.rows.lastIndex) }

            val cellProperties =
                cell.ctTc.tcPr ?: cell.ctTc.addNewTcPr()
            val borders = cellProperties.tcBorders ?: cellProperties.addNewTcBorders()

            // Only outer edges get a border: top for the first row, bottom for the last row, left
            // for the first cell and right for the last cell. Inner edges keep whatever they had.
            // A one-cell table gets all four sides.
            buildList {
                if (rowIndex == 0) {
                    add(borders.top ?: borders.addNewTop())
                }

                if (rowIndex == table.rows.lastIndex) {
                    add(borders.bottom ?: borders.addNewBottom())
                }

                if (cellIndex == 0) {
                    add(borders.left ?: borders.addNewLeft())
                }

                if (cellIndex == row.tableCells.lastIndex) {
                    add(borders.right ?: borders.addNewRight())
                }
            }.forEach { border ->
                border.`val` = STBorder.SINGLE
                // Border size is in eighths of a point, so 8 gives a 1-point line.
                border.sz = BigInteger.valueOf(8L)
                border.setColor("auto")
            }
        }
    }
}

/**
 * Returns the first non-blank of the three names, or "" if all are blank. For example, imageName "
 * " with storedFileName "a.jpg" gives "a.jpg".
 */
internal fun reportPhotoFileName(
    imageName: String?,
    storedFileName: String?,
    path: String,
): String =
    sequenceOf(
        imageName,
        storedFileName,
        File(path).name,
    ).firstOrNull { name -> !name.isNullOrBlank() }
        .orEmpty()

internal fun photoCaptionText(
    photoLabel: String,
    fileNames: List<String>,
): String {
    // For example, "Photo 1" with [" a.jpg ", "", "b.jpg"] gives "Photo 1: a.jpg | b.jpg". If
    // every name is blank, the label comes back alone.
    val cleanedFileNames = fileNames.map { it.trim() }.filter { it.isNotEmpty() }
    if (cleanedFileNames.isEmpty()) return photoLabel

    return "${photoLabel}: ${cleanedFileNames.joinToString(separator = " | ")}"
}

internal fun replacePhotoCaptionCell(
    cell: XWPFTableCell,
    caption: String,
) {
    // Reduce the cell to a single paragraph without runs, then rebuild the
    // caption with explicit run formatting.
    while (cell.tables.isNotEmpty()) {
        // Removing index 0 until the list is empty works even as the list shrinks.
        cell.removeTable(0)
    }
    while (cell.paragraphs.size > 1) {
        cell.removeParagraph(cell.paragraphs.lastIndex)
    }

    // The first paragraph is reused, so any paragraph properties not set below stay as they were.
    val paragraph = cell.paragraphs.firstOrNull() ?: cell.addParagraph()
    while (paragraph.runs.isNotEmpty()) {
        paragraph.removeRun(0)
    }
    paragraph.alignment = ParagraphAlignment.CENTER
    // 100 twips is 5 points above and below the caption.
    paragraph.spacingBefore = CAPTION_VERTICAL_PADDING_TWIPS
    paragraph.spacingAfter = CAPTION_VERTICAL_PADDING_TWIPS
    paragraph
        .createRun()
        .apply {
            fontFamily = "Roboto"
            fontSize = CAPTION_FONT_SIZE_POINTS
            isBold = true
            setText(caption)
        }
}
