package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.doc.AdvancedTableInserter
import com.garnelio.robot.reportlibrary.doc.EnhancedBookmarkTableReader
import com.garnelio.robot.reportlibrary.doc.TableUtils
import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.SectionInfoBO
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Locale
import java.util.stream.Collectors
import org.apache.poi.xwpf.usermodel.BreakType
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth

object AndroidTemplateFactory {

    // ── Internal helpers ──────────────────────────────────────────────

    /**
     * Cell width in twips; percentage widths are converted using the table width.
     */
    private fun cellWidthTwips(cell: XWPFTableCell, tableWidth: Int): Int? {
        // A missing width, or one that cannot be read as an integer, gives null rather than a
        // guessed width.
        val width = runCatching { cell.ctTc.tcPr?.tcW }.getOrNull() ?: return null
        val value = runCatching { width.w?.toString()?.toIntOrNull() }.getOrNull() ?: return null
        return when (runCatching { width.type }.getOrNull()) {
            // A width with no type is taken as twips. AUTO, NIL and any other type give null.
            // Example: PCT 2500 in a 9000-twip table gives 4500 twips.
            STTblWidth.DXA, null -> value
            // Percentage widths are stored in fiftieths of a percent (5000 = 100%)
            STTblWidth.PCT -> (value / 5000.0 * tableWidth).toInt()
            else -> null
        }
    }

    /**
     * Null and empty input come back unchanged. Only the first character is lowercased, using the
     * default locale, so "Pipe" becomes "pipe".
     */
    private fun uncapitalize(str: String?): String? {
        if (!str.isNullOrEmpty()) {
            return str.substring(0, 1).lowercase(Locale.getDefault()) + str.substring(1)
        }
        return str
    }


    private fun editSectionInfoBlock(document: XWPFDocument, extraData: ReportExtraDataBO, sectionInfoBO: SectionInfoBO, sectionMaterialMap: Map<InspectedSectionBO, String>?) {
        val sectionInfoTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Section_Information")
        val sectionInformation = sectionInfoBO.sectionList
        var totalPipeLength = BigDecimal.ZERO
        var totalInspectionLength = BigDecimal.ZERO
        // If the bookmarked table or the section list is missing, nothing is filled, including the
        // header totals.
        if (sectionInfoTable != null && CollectionUtils.isNotEmpty(sectionInformation)) {
            // groupingBy without a map factory collects into a HashMap, so the order of the
            // groups, and of the tables, follows key hashing rather than input order.
            val sectionMap = groupInspectedSectionBO(sectionInformation!!)
            // One table per group. The bookmarked table is the first, and each copy is inserted
            // after the previous one, so list index matches document order.
            val sectionInfoTables = copyTable(sectionInfoTable, sectionMap.size, document)
            var i = 0
            for ((_, value) in sectionMap) {
                val sectionInfoTable1 = sectionInfoTables[i++]
                val sectionInformationGroup: List<InspectedSectionBO> = value
                if (sectionInformationGroup != null) {
                    // The layout assumes row 0 is the group header, row 2 is the data row template
                    // and the last row is the footer.
                    val headRow = sectionInfoTable1.getRow(2)!!
                    // Each copy is inserted after the same template row, so the list order of the
                    // copies need not match their order in the document.
                    val sectionRowList = copyRow(sectionInfoTable1, headRow, sectionInformationGroup.size)
                    var groupTotalPipeLength = BigDecimal.ZERO
                    var groupTotalInspectionLength = BigDecimal.ZERO
                    var groupPipeWidth: BigDecimal? = null
                    var groupPipeShape: String? = null
                    for (j in sectionInformationGroup.indices) {
                        val sectionInformation1 = sectionInformationGroup[j]
                        // Accumulate group statistics (pipe shape, width, section length, inspection length)
                        if (sectionInformation1.width != null) {
                            // The last non-null width in the group wins. The header, filled at j
                            // == 0, only sees the first section's width.
                            groupPipeWidth = sectionInformation1.width
                        }
                        val groupPipeLength = sectionPipeLength(sectionInformation1)
                        if (groupPipeLength != null) {
                            groupTotalPipeLength = groupTotalPipeLength.add(groupPipeLength)
                        }
                        if (sectionInformation1.inspectedLength != null) {
                            groupTotalInspectionLength = groupTotalInspectionLength.add(sectionInformation1.inspectedLength!!)
                        }
                        // The shape is overwritten unconditionally, so the footer shows the last
                        // section's shape even when it is null.
                        groupPipeShape = sectionInformation1.shape

                        if (j == 0) {
                            // Table header row
                            val sectionHeadRow = sectionInfoTable1.getRow(0)
                            val headerMap = HashMap<String, String>()
                            val sectionFirstNum = sectionInformation1.shape ?: ""
                            val sectionFirst: String = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, sectionFirstNum, "pipe_shape", extraData.lang) // Pipe shape
                            // A blank or null language falls back to "en" for label lookup only.
                            // Dictionary lookups still receive extraData.lang as is.
                            val labelLang = extraData.lang?.ifBlank { null } ?: "en"
                            val sectionPrefix = TranslationStore.labelReplacements(labelLang)["\${label.pipe_prefix}"] ?: ""
                            // Read before the row is replaced below, while the cells still hold
                            // their template text.
                            val sectionShapeZh = sectionHeadRow.tableCells.joinToString(" ") { cell -> cell.text }
                            headerMap["\${label.pipe_prefix}"] = sectionPrefix
                            headerMap["\${PIPE_SHAPE}"] = sectionGroupShapeText(sectionShapeZh, sectionPrefix, sectionFirst)
                            headerMap["\${PIPE_WIDTH}"] = extraData.lengthFormatter()!!.dimension(groupPipeWidth) ?: "" // Pipe width
                            headerMap["\${DIM_UNIT}"] = extraData.lengthFormatter()!!.system().dimensionUnit().symbol()
                            DocHelper.preciseReplaceInRow(sectionHeadRow, headerMap)
                        }
                        // Table data row
                        val sectionRow = sectionRowList[j]
                        // The number is taken from the row's actual position, not from j, so
                        // numbering follows document order. The template row at index 2 gives
                        // number 1.
                        var sectionInfoNo = sectionInfoTable1.rows.indexOf(sectionRow) - 1
                        val sectionContentMap = sectionOverviewMap(sectionInfoNo, sectionInformation1, extraData.dictDataList, extraData.lang, extraData.lengthFormatter()!!)
                        // Material value
                        val materialNum = sectionMaterialMap?.get(sectionInformation1)
                        // A blank or absent material keeps whatever value the section map already
                        // produced.
                        if (materialNum != null && BStringUtils.isNotBlank(materialNum)) {
                            sectionContentMap["\${MATERIAL}"] = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, materialNum, "material", extraData.lang)
                        }

                        DocHelper.preciseReplaceInRow(sectionRow, sectionContentMap)
                    }
                    // Last row data statistics (pipe shape, width, count, length, inspection length)
                    val sectionFootRow = sectionInfoTable1.getRow(sectionInfoTable1.rows.size - 1)
                    if (sectionFootRow != null) {
                        val footerMap = HashMap<String, String>()
                        val sectionType3: String = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, groupPipeShape ?: "", "pipe_shape", extraData.lang) // Pipe shape
                        footerMap["\${PIPE_SHAPE}"] = sectionType3
                        footerMap["\${PIPE_WIDTH}"] = extraData.lengthFormatter()!!.dimension(groupPipeWidth) ?: "" // Pipe width
                        footerMap["\${GROUP_TOTAL}"] = sectionInformationGroup.size.toString()
                        footerMap["\${PIPE_LEN}"] = extraData.lengthFormatter()!!.distance(groupTotalPipeLength) ?: "" // Pipe length
                        footerMap["\${INSP_LEN}"] = extraData.lengthFormatter()!!.distance(groupTotalInspectionLength) ?: "" // Inspected length
                        DocHelper.preciseReplaceInRow(sectionFootRow, footerMap)
                    }
                    totalPipeLength = totalPipeLength.add(groupTotalPipeLength)
                    totalInspectionLength = totalInspectionLength.add(groupTotalInspectionLength)
                }
            }
            // Header statistics
            val headerTotalMap = HashMap<String, String>()
            // Counts every section across all groups, not one group.
            headerTotalMap["\${SECTION_NUM}"] = sectionInformation.size.toString() // Total number of sections
            headerTotalMap["\${TOTAL_LENGTH}"] = extraData.lengthFormatter()!!.distance(sectionInfoBO.totalLength) ?: "" // Total pipe length
            headerTotalMap["\${TOTAL_INSP_LEN}"] = extraData.lengthFormatter()!!.distance(sectionInfoBO.totalInspectedLength) ?: "" // Total inspected length
            // Runs after the tables so that only the remaining document-wide totals are replaced.
            DocHelper.preciseReplace(document, headerTotalMap)
        }
    }

    @JvmStatic
    internal fun sectionOverviewMap(
        no: Int,
        section: InspectedSectionBO,
        dictDataList: List<DictData>?,
        lang: String?,
        lengthFormatter: LengthFormatter,
    ): HashMap<String, String> = DocHelper.getSectionMap(no, section, dictDataList, lang, lengthFormatter)

    /**
     * Section pipe length used in the section information table.
     */
    internal fun sectionPipeLength(section: InspectedSectionBO): BigDecimal? =
        section.anticipatedInspectionLength ?: section.pipeLength

    /**
     * Replace placeholders in all tables of the document that contain project info placeholders
     */
    private fun replaceProjectInfoInTables(document: XWPFDocument, projectInfoMap: Map<String, String>) {
        val tables = document.tables
        for (table in tables) {
            // Check whether the table contains project info placeholders
            if (containsAnyProjectPlaceholder(table, projectInfoMap.keys as MutableSet<String>)) {
                DocHelper.preciseReplaceInTable(table, projectInfoMap)
            }
        }
    }

    private fun containsAnyProjectPlaceholder(table: XWPFTable, placeholders: MutableSet<String>): Boolean {
        val tableText = table.text
        if (tableText != null && tableText.isNotEmpty()) {
            for (placeholder in placeholders) {
                if (tableText.contains(placeholder)) {
                    return true
                }
            }
        }
        return false
    }

    // ── copyTable / copyRow ──────────────────────────────────────────

    private fun copyTable(table: XWPFTable?, num: Int, targetDoc: XWPFDocument): List<XWPFTable> {
        val tables = ArrayList<XWPFTable>()
        // The source table must not be null. A num of 1 or less returns just the original.
        tables.add(table!!)
        if (num > 1) {
            for (i in 1..<num) {
                val copyTable = TableUtils.copyAndInsertAfter(targetDoc, tables[tables.size - 1])
                tables.add(copyTable)
            }
        }
        return tables
    }

    private fun copyRow(table: XWPFTable, row: XWPFTableRow, num: Int): List<XWPFTableRow> {
        val rows = java.util.ArrayList<XWPFTableRow>()
        rows.add(row)
        if (num > 1) {
            for (i in 1..<num) {
                // Always inserts directly after the template row, not after the previous copy.
                val copyRow = TableUtils.insertRowAfter(table, row, true)
                rows.add(copyRow)
            }
        }
        return rows
    }

    /**
     * Each copy is inserted after the last one added, so list index equals document order. A count
     * of 1 or less yields only the template row.
     */
    internal fun copyOverviewRowsInDocumentOrder(
        table: XWPFTable,
        templateRow: XWPFTableRow,
        count: Int,
    ): List<XWPFTableRow> = buildList {
        add(templateRow)
        repeat(count - 1) {
            add(TableUtils.insertRowAfter(table, last(), true))
        }
    }

    private fun groupInspectedSectionBO(list: List<InspectedSectionBO>): MutableMap<String, List<InspectedSectionBO>> {
        val groupMap: MutableMap<String, List<InspectedSectionBO>> = list.stream()
            .collect(Collectors.groupingBy(
                { groupKey(it) }
            ))

        return groupMap
    }

    /**
     * Copy the defect detail tables so that there is one set per defect detail
     */
    private fun drawDefectDetailBlock(document: XWPFDocument, num: Int): MutableList<DefectDetailTemplate> {
        val detailTemplates = ArrayList<DefectDetailTemplate>()

        // Tables copied for defect details
        val headerTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Header_Information")
        val codeTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Coding_Information")
        val photoTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Photographs_Page")
        val defectTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Photographs_Illustration")
        val slopeTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CUT_SLOPE_IMAGE_TABLE")

        // The original tables form the first set
        run {
            val defectDetailTemplate = DefectDetailTemplate(
                headerTable,
                codeTable,
                photoTable,
                defectTable,
                slopeTable
            )
            detailTemplates.add(defectDetailTemplate)
        }
        if (num > 1) {
            // Runs num - 1 times. The loop variable is only a counter.
            for (i in num downTo 2) {
                // Each extra set starts on a new page, even when the header table is absent.
                addNewPageAtEnd(document) // Add a new page at the end of the document
                val defectDetailTemplate = DefectDetailTemplate()
                if (headerTable != null) {
                    defectDetailTemplate.headerTable = AdvancedTableInserter.createTableAtEndAndCopy(document, headerTable)
                }
                if (codeTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.codeTable = AdvancedTableInserter.createTableAtEndAndCopy(document, codeTable)
                }
                if (photoTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.photoPageTable = AdvancedTableInserter.createTableAtEndAndCopy(document, photoTable)
                }
                if (defectTable != null) {
                    // The defect table follows the photo table on the same page, separated only by
                    // a thin spacer instead of a page break.
                    addNewLine(document) // Add a thin spacer line at the end of the document
                    defectDetailTemplate.defectTable = AdvancedTableInserter.createTableAtEndAndCopy(document, defectTable)
                }
                if (slopeTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.slopeTable = AdvancedTableInserter.createTableAtEndAndCopy(document, slopeTable)
                }
                detailTemplates.add(defectDetailTemplate)
            }
        }


        return detailTemplates
    }

    /**
     * Add a new line, 50 unit distance
     *
     * @param document Document object
     */
    fun addNewLine(document: XWPFDocument): XWPFParagraph {
        val newLine = document.createParagraph()

        // Get or set paragraph properties
        val ppr: CTPPr = if (newLine.ctp.isSetPPr) newLine.ctp.pPr else newLine.ctp.addNewPPr()
        // Line spacing
        val spacing: CTSpacing = if (ppr.isSetSpacing) ppr.spacing else ppr.addNewSpacing()
        // With the EXACT rule, the line value is in twentieths of a point, so 50 gives a fixed
        // height of 2.5 pt regardless of font size.
        spacing.lineRule = STLineSpacingRule.EXACT
        spacing.line = BigInteger("50")

        return newLine
    }

    /**
     * Add a new page (place the XWPFParagraph object at the end of the document)
     *
     * @param document Document
     */
    fun addNewPageAtEnd(document: XWPFDocument): XWPFParagraph {
        // The break sits in its own new paragraph at the document end, so content created
        // afterwards begins on the next page.
        val newPage = document.createParagraph()
        var breakRun = newPage.createRun()
        breakRun.addBreak(BreakType.PAGE)
        return newPage
    }

    /**
     * Report section title, falling back to the message resources when no translation is stored
     */
    private fun getDocxTitle(no: Int, lang: String): String? {
        // A null or empty stored title falls back to the message key "docx.section" plus the
        // number, e.g. "docx.section3" for 3.
        val title = TranslationStore.sectionTitle(lang, no)
        if (!title.isNullOrEmpty()) {
            return title
        }
        return I18nUtil.getMessage("docx.section$no", lang)
    }
}
