package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.doc.EnhancedBookmarkTableReader
import com.garnelio.robot.reportlibrary.model.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.EssentialBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import java.io.File
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth

object AndroidTemplateFactory {

    private fun fillDefectTable(
        document: XWPFDocument,
        table: XWPFTable,
        defectImageBOList: List<DefectImageBO>?,
        photoNoMap: Map<String, String>
    ) {
        if (CollectionUtils.isNotEmpty(defectImageBOList)) {
            // One copy of the template table per defect image, matched by index in list order.
            val tables = copyTable(table, defectImageBOList!!.size, document)
            for (i in defectImageBOList.indices) {
                val currentTable = tables[i]
                val currentDefectImage = defectImageBOList[i]

                val photos: List<ReportPhotoAsset> = getReportPhotos(currentDefectImage)
                val row0 = currentTable.getRow(0)
                val cell0 = row0.getCell(0)

                // The cell is cleared even when there are no photos, so no template content is
                // left in the photo slot.
                clearCellParagraphs(cell0)
                if (photos.isNotEmpty()) {
                    val paths = photos.map { it.path }
                    val inserted = DocHelper.insertImageToCell(
                        cell = cell0,
                        imagePaths = paths.toMutableList(),
                        width = photoBlockWidthPoints(document, currentTable),
                        height = 400,
                        preserveAspectRatio = true
                    )
                    // Spacing is only adjusted when at least one image was actually placed.
                    if (inserted) {
                        configurePhotoImageSpacing(cell0)
                    }
                }

                val photoNoReplace: MutableMap<String, String> = HashMap()
                // An image with no photo number gets an empty string, so the placeholder is still
                // removed.
                val photoNo = photoNoMap[currentDefectImage.id] ?: ""
                // The key is the literal placeholder text "${photoNo}". The dollar sign is escaped
                // so Kotlin does not interpolate it.
                photoNoReplace["\${photoNo}"] = photoNo
                val row1 = currentTable.getRow(1)
                DocHelper.preciseReplaceInRow(row1, photoNoReplace)
                // The caption is built after the replacement, from the text of every cell in the
                // row.
                val caption = row1.tableCells.joinToString(" ") { it.text }.trim()
                val expectedPhotoFileNames = photos.map { it.fileName }
                replacePhotoCaptionCell(
                    row1.getCell(0),
                    photoCaptionText(caption, expectedPhotoFileNames)
                )

                val defectList = currentDefectImage.defectList
                // The template defect row is at index 3 and is copied once per defect. Rows 0 and
                // 1 hold the photo and the caption.
                val row2 = currentTable.getRow(3)
                if (CollectionUtils.isNotEmpty(defectList)) {
                    val rows = copyRow(currentTable, row2, defectList!!.size)
                    for (j in defectList.indices) {
                        val defect = defectList[j]
                        val currentRow = rows[j]
                        val defectMap = DocHelper.getDefectMap(defect)
                        DocHelper.preciseReplaceInRow(currentRow, defectMap)
                    }
                }
                configurePhotoGroup(document, currentTable)
            }
        } else {
            // A failure to clear the photo cell is ignored so that the placeholders below are
            // still blanked.
            try {
                val firstRow = table.getRow(0)
                val firstCell = firstRow.getCell(0)
                clearCellParagraphs(firstCell)
            } catch (ignored: Exception) {
            }

            val photoNoReplaceMap: MutableMap<String, String> = HashMap()
            photoNoReplaceMap["\${photoNo}"] = ""

            val betweenDividerRow = table.getRow(1)
            DocHelper.preciseReplaceInRow(betweenDividerRow, photoNoReplaceMap)
            addSpaceAfterRow(betweenDividerRow)

            val defectRow = table.getRow(3)
            // An empty DefectInfoBO yields a map that blanks the defect placeholders.
            val defectMap = DocHelper.getDefectMap(DefectInfoBO())
            DocHelper.preciseReplaceInRow(defectRow, defectMap)
        }
    }

    /**
     * 20 * 10 = 200 twips, which is 10 pt.
     */
    private fun addSpaceAfterRow(row: XWPFTableRow, spaceTwips: Int = 20 * 10) {
        for (cell in row.tableCells) {
            for (paragraph in cell.paragraphs) {
                paragraph.spacingAfter = spaceTwips
            }
        }
    }

    fun replaceSlopeTablePlaceholder(table: XWPFTable, map: Map<String, String>) {
        val row = table.getRow(0)
        DocHelper.preciseReplaceInRow(row, map)
    }

    private fun getReportPhotos(defectImageBO: DefectImageBO): MutableList<ReportPhotoAsset> {
        val photos: MutableList<ReportPhotoAsset> = ArrayList()

        val fileStorage = defectImageBO.fileStorage
        addExistingReportPhoto(
            photos = photos,
            imagePath = fileStorage?.fileUrl,
            imageName = defectImageBO.imageName,
            storedFileName = fileStorage?.fileName
        )

        // The main image comes first, then the attachments in list order. A null attachment list
        // adds nothing.
        for (defectImageAttachBO in (defectImageBO.defectImageAttachBOList ?: emptyList<DefectImageAttachBO>())) {
            val attachFileStorage = defectImageAttachBO.fileStorage
            addExistingReportPhoto(
                photos = photos,
                imagePath = attachFileStorage?.fileUrl,
                imageName = defectImageAttachBO.imageName,
                storedFileName = attachFileStorage?.fileName
            )
        }
        return photos
    }

    private fun addExistingReportPhoto(
        photos: MutableList<ReportPhotoAsset>,
        imagePath: String?,
        imageName: String?,
        storedFileName: String?
    ) {
        // A null or blank path is skipped, and so is a path whose file is not on disk, without any
        // error.
        val path = imagePath?.takeIf { it.isNotBlank() } ?: return
        if (File(path).exists()) {
            photos.add(
                ReportPhotoAsset(
                    path = path,
                    fileName = reportPhotoFileName(imageName, storedFileName, path)
                )
            )
        }
    }

    private fun clearCellParagraphs(cell: XWPFTableCell?) {
        if (cell == null) return
        // Every paragraph is removed, then one empty paragraph is added back, because a Word table
        // cell must contain at least one paragraph.
        while (cell.paragraphs.isNotEmpty()) {
            cell.removeParagraph(0)
        }
        cell.addParagraph()
    }

    private fun editEssentialOverview(
        document: XWPFDocument,
        extraData: ReportExtraDataBO,
        essentialBO: EssentialBO?,
        photoNoMap: Map<String, String>
    ) {
        val abstractTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(
            document, "TABLE_PARTIAL_ABSTRACT"
        )
        if (abstractTable != null && essentialBO != null) {
            // Throws if lengthFormatter() returns null. The section map below is given the value
            // without this check.
            val replaceMap = DocHelper.getEssentialMap(essentialBO, extraData.lengthFormatter()!!)
            DocHelper.preciseReplaceInTable(abstractTable, replaceMap)

            val overviewTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(
                document, "Essential_Overview"
            )
            if (overviewTable != null && CollectionUtils.isNotEmpty(essentialBO.inspectedSectionList)) {
                val sections = essentialBO.inspectedSectionList!!
                val overviewTables = copyTable(overviewTable, sections.size, document)
                for (i in sections.indices) {
                    val currentTable = overviewTables[i]
                    val inspectedSection = sections[i]
                    val inspectedSectionMap =
                        DocHelper.getEssentialInspectedSectionMap(
                            inspectedSection,
                            extraData.dictDataList,
                            extraData.lang,
                            extraData.lengthFormatter()
                        )
                    DocHelper.preciseReplaceInTable(currentTable, inspectedSectionMap)

                    ensureVideoColumnWidth(currentTable)

                    // The row at index 5 is the defect template row. It is either copied once per
                    // defect or filled with blanks.
                    val defectRow = currentTable.getRow(5)
                    if (CollectionUtils.isNotEmpty(inspectedSection.defectList)) {
                        val defectList = orderDefectsForEssentialOverview(inspectedSection.defectList!!)
                        // The copies come back in document order and are matched to the sorted
                        // defects by index, so the table follows the sorted order.
                        val rows = copyOverviewRowsInDocumentOrder(currentTable, defectRow, defectList.size)
                        for (j in rows.indices) {
                            val currentRow = rows[j]
                            val defect = defectList[j]
                            val defectMap =
                                DocHelper.getEssentialDefectMap(
                                    defect,
                                    extraData.defectCodeList,
                                    photoNoMap,
                                    extraData.lang,
                                    extraData.lengthFormatter()!!
                                )
                            DocHelper.preciseReplaceInRow(currentRow, defectMap)
                            // A row with no cells passes null here.
                            DocHelper.preventMidWordBreak(currentRow.tableCells.lastOrNull())
                        }
                    } else {
                        val defectMap =
                            DocHelper.getEssentialDefectMap(
                                DefectInfoBO(),
                                extraData.defectCodeList,
                                photoNoMap,
                                extraData.lang,
                                extraData.lengthFormatter()!!
                            )
                        DocHelper.preciseReplaceInRow(defectRow, defectMap)
                    }
                }
            }
        }
    }

    /**
     * Orders defects for the Essential Overview section by location code, with defects
     * lacking a code placed last.
     */
    internal fun orderDefectsForEssentialOverview(defects: List<DefectInfoBO>): List<DefectInfoBO> {
        // sortedWith is stable, so defects with equal codes keep their input order. String order
        // is lexicographic, so "A10" sorts before "A2".
        return defects.sortedWith(compareBy(nullsLast(naturalOrder<String>())) { it.locationCode })
    }

    /**
     * In six-column rows, widens the column at index 5 to at least 1100 twips by taking width
     * from the column at index 3, provided that column keeps at least 1500 twips.
     */
    @JvmStatic
    internal fun ensureVideoColumnWidth(table: XWPFTable) {
        // Without a known table width in twips, leave the table untouched.
        val tableTwips = tableWidthTwips(table) ?: return

        for (row in table.rows) {
            val cells = row.tableCells
            if (cells.size != 6) continue // only six-column rows
            val loc = cells[5]
            val action = cells[3]
            val locW = cellWidthTwips(loc, tableTwips) ?: continue
            val actionW = cellWidthTwips(action, tableTwips) ?: continue
            val need = 1100 - locW // shift enough to reach >= 1100 twips
            if (need <= 0) continue
            // Keep at least 1500 twips on the donor column.
            if (actionW - need < 1500) continue
            // Example: locW 800 and actionW 2000 give need 300, so the target ends at 1100 and the
            // donor at 1700. With actionW 1700 the donor would drop to 1400, so the row is
            // skipped.
            shiftWidth(loc, action, need, tableTwips)
        }
    }

    /** Move [twips] from [donor] to [target]. Preserves the sum; exact for a %-width table. */
    private fun shiftWidth(target: XWPFTableCell, donor: XWPFTableCell, twips: Int, tableTwips: Int) {
        val targetPct = rawPctWidth(target)
        val donorPct = rawPctWidth(donor)
        if (targetPct != null && donorPct != null) {
            // %-unit table: convert the twip shift to 50ths-of-a-percent of the table width so the
            // column sum is preserved. Ceil so the target column reaches >= twips.
            val delta = ceil(twips.toDouble() / tableTwips * 5000).toInt()
            setPctWidth(target, targetPct + delta)
            setPctWidth(donor, donorPct - delta)
        } else {
            // Reached when either cell is not %-typed, including a mix of one %-typed and one dxa
            // cell. If either width cannot be resolved, neither cell is changed.
            val targetWidth = cellWidthTwips(target, tableTwips)
            val donorWidth = cellWidthTwips(donor, tableTwips)
            if (targetWidth != null && donorWidth != null) {
                target.width = (targetWidth + twips).toString()
                donor.width = (donorWidth - twips).toString()
            }
        }
    }

    /** Raw 50ths-of-a-percent width for a %-typed cell, or null for a dxa/auto/unset cell. */
    private fun rawPctWidth(cell: XWPFTableCell): Int? {
        return try {
            val tcW = cell.ctTc.tcPr?.tcW ?: return null
            if (tcW.type != STTblWidth.PCT) return null
            // A width value that is not numeric gives null.
            tcW.w?.toString()?.toIntOrNull()
        } catch (_: Throwable) {
            null
        }
    }

    /** Write a given 50ths-of-a-percent value into a %-typed cell. */
    private fun setPctWidth(cell: XWPFTableCell, pct: Int) {
        // Converts fiftieths to a percent string, e.g. 167 becomes "3.34%". The floor of 1 stops a
        // donor from being written as zero or negative.
        cell.width = "${pct.coerceAtLeast(1) / 50.0}%"
    }

    /**
     * Resolve the full table width in twips. Prefer an explicit dxa tblW; else sum the grid
     * columns. Returns null when unknown (non-dxa and no grid), so callers skip the shift.
     */
    private fun tableWidthTwips(table: XWPFTable): Int? {
        return try {
            val tblPr = table.ctTbl.tblPr
            val fromTblW = tblPr?.tblW
                ?.takeIf { it.type == STTblWidth.DXA }
                ?.w?.toString()?.toIntOrNull()
                ?.takeIf { it > 0 }
            // Grid columns with a missing or non-numeric width count as 0. A total of 0 becomes
            // null.
            fromTblW ?: table.ctTbl.tblGrid?.gridColList?.sumOf { it.w?.toString()?.toIntOrNull() ?: 0 }
                ?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }

}
