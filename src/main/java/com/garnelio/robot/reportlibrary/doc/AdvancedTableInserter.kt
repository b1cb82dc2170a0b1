/*
 * Creates Word tables with Apache POI next to existing paragraphs or tables, or at the end of the
 * body. Before TableFullCopier.copyTable runs, each new table gets the source table's rows and
 * cells, horizontal spans and vertical merges. The cursor-based methods place an XmlCursor just
 * past an existing element and let an IBody insert the table there. They then build the structure
 * with initTableRowAndCell, which pads rows to the grid width and collapses spanned cells through
 * applyCellMerging and checkCells, and copy content last. A second path, smartInsertTable, turns a
 * reference element into a body index, writes a bare tbl element there, seeds it with one row,
 * wraps any unwrapped tables in refreshDocument and finds the new wrapper by CTTbl identity. No
 * state is kept between calls: every change goes into the passed document or tables.
 */
package com.garnelio.robot.reportlibrary.doc

import kotlin.jvm.JvmStatic
import org.apache.poi.xwpf.usermodel.IBody
import org.apache.poi.xwpf.usermodel.IBodyElement
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.apache.xmlbeans.XmlCursor
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJcTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLayoutType
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule

/**
 * Holds no fields; each method works only on the documents and tables passed to it.
 */
object AdvancedTableInserter {
    fun copyTableAfterTargetTable(
        document: XWPFDocument?,
        sourceTable: XWPFTable
    ): XWPFTable {
        // The cursor starts on the source tbl element, toEndToken moves it to the closing token
        // and toNextToken steps past it, so the insertion point is directly after the source table
        // in the same parent.
        val cursor = sourceTable.getCTTbl().newCursor()
        cursor.toEndToken()
        cursor.toNextToken()

        // Without a document, the table is inserted into whatever IBody owns the source table,
        // such as a table cell.
        val newTable = (document ?: sourceTable.body)
            .insertNewTbl(cursor)
        // Structure is built first, so TableFullCopier.copyTable receives a target whose row count
        // and per-row cell count already follow the source.
        initTableRowAndCell(sourceTable, newTable)
        TableFullCopier.copyTable(sourceTable, newTable)
        cursor.close()
        return newTable
    }

    /**
     * Counts grid columns rather than cell elements: each cell adds its gridSpan, or 1 without
     * one, and the widest row wins. Example: a row with a gridSpan-3 cell and a plain cell counts
     * 4. A table with no rows gives 0.
     */
    private fun getMaxColumns(table: XWPFTable): Int {
        var maxColumns = 0
        for (row in table.getRows()) {
            var rowColumns = 0
            for (cell in row.getTableCells()) {
                val ctTc = cell.ctTc
                rowColumns += if (ctTc.getTcPr() != null && ctTc.getTcPr()
                        .gridSpan != null
                ) ctTc.getTcPr().gridSpan.`val`.toInt() else 1
            }
            maxColumns = Math.max(maxColumns, rowColumns)
        }
        return maxColumns
    }

    /**
     * 在目标表格之后插入新的空表格
     * @param sourceTable 目标表格
     * @param copyTable 提供新表格所属文档主体的表格
     * @return 新插入的表格
     */
    fun insertTableAfterTargetTable(
        sourceTable: XWPFTable,
        copyTable: XWPFTable
    ): XWPFTable {
        // Unlike the copy methods, this writes a bare w:tbl element through the cursor and wraps
        // it directly; nothing is copied, and this method adds the wrapper to no document list.
        val cursor = sourceTable.getCTTbl().newCursor()
        // 1. 定位到目标表格末尾
        // 将游标移到表格内容末尾
        if (cursor.toNextToken() != XmlCursor.TokenType.END) {
            cursor.toPrevToken()
        }
        // 将游标移到表格的结束标签后
        cursor.toEndToken()
        cursor.toNextToken()
        // 2. 插入表格
        val ns = "http://schemas.openxmlformats.org/wordprocessingml/2006/main"
        // 在游标位置插入新表格
        cursor.beginElement("tbl", ns)
        // beginElement leaves the cursor inside the new empty element; toParent moves it onto that
        // element, so cursor.object yields the new CTTbl.
        cursor.toParent() // 回到body层级

        // 3. 获取新插入的表格（强制类型转换）
        val newTbl = cursor.`object` as CTTbl
        // copyTable only supplies the IBody for the wrapper; none of its rows or properties are
        // read.
        val newTable = XWPFTable(newTbl, copyTable.getBody())

        // 4. 清理资源
        cursor.close()
        return newTable
    }

    /**
     * 在指定段落后复制源表格
     * @param document 当前文档
     * @param paragraph 目标段落
     * @param sourceTable 源表格
     * @return 新插入的表格
     */
    fun copyTableAfterTargetParagraph(
        document: XWPFDocument, paragraph: XWPFParagraph,
        sourceTable: XWPFTable
    ): XWPFTable {
        // Same cursor pattern as copyTableAfterTargetTable, anchored on the paragraph's closing
        // tag, so the new table lands right after the paragraph in the document body.
        val cursor = paragraph.getCTP().newCursor()
        // 将游标移到段落的结束标签后
        cursor.toEndToken()
        cursor.toNextToken()

        // 插入新表格

        // 获取新表格并初始化
        val newTable = document.insertNewTbl(cursor)
        initTableRowAndCell(sourceTable, newTable)

        // 复制源表格样式
        TableFullCopier.copyTable(sourceTable, newTable)
        cursor.close()
        return newTable
    }

    /**
     * 创建新表格并复制源表格样式
     */
    @JvmStatic
    fun createTableAtEndAndCopy(
        document: XWPFDocument,
        sourceTable: XWPFTable
    ): XWPFTable {
        // 在文档末尾创建新表格
        val newTable = document.createTable()
        // 复制源表格的所有内容
        initTableRowAndCell(sourceTable, newTable)
        // Same order as the cursor-based variants: the structure from initTableRowAndCell must
        // exist before TableFullCopier.copyTable runs on the appended table.
        TableFullCopier.copyTable(sourceTable, newTable)
        return newTable
    }

    /**
     * Removes the row and column band sizes from the table properties, then hands every row to
     * clearRowHeight. A table without tblPr goes straight to the row loop.
     */
    private fun clearInheritedRowHeights(table: XWPFTable) {
        // 清除表格级行高设置
        val tblPr = table.getCTTbl().tblPr
        if (tblPr != null) {
            if (tblPr.isSetTblStyleRowBandSize()) {
                tblPr.unsetTblStyleRowBandSize()
            }
            if (tblPr.isSetTblStyleColBandSize()) {
                tblPr.unsetTblStyleColBandSize()
            }
        }

        // 清除每行的独立行高设置
        for (row in table.getRows()) {
            clearRowHeight(row)
        }
    }

    /**
     * A row whose ctRow is null is left untouched; otherwise a trHeight with rule AUTO is added to
     * the trPr held in trPr.
     */
    private fun clearRowHeight(row: XWPFTableRow) {
        val ctRow = row.ctRow
        if (ctRow != null) {
            var trPr = ctRow.trPr

            // A row without properties first gets an empty trPr, so the AUTO height below has an
            // element to attach to.
            if (trPr == null) {
                trPr = ctRow.addNewTrPr()
            }

            // 完全移除自定义行高
            if (trPr.getTrHeightArray() != null) {
                // 重置行属性，移除所有trHeight元素
                ctRow.trPr = CTTrPr.Factory.newInstance()
                trPr = ctRow.addNewTrPr()
            }

            // 设置为自动计算
            trPr.addNewTrHeight().setHRule(STHeightRule.AUTO)
        }
    }

    /**
     * 打印表格行样式
     */
    fun printTableRowStyles(source: XWPFTable) {
        // Debug dump to stdout. For each row it prints the index and the first height value when a
        // trHeight exists, then every cell's text followed by a comma, and ends the row with a
        // newline.
        for ((rowIndex, row) in source.getRows().withIndex()) {
            val ctRow = row.ctRow
            if (ctRow != null && ctRow.isSetTrPr) {
                val ctTrPr = ctRow.trPr
                if (!ctTrPr.getTrHeightArray().isNullOrEmpty()) {
                    println("${rowIndex}:${ctTrPr.getTrHeightArray()[0].`val`}:")
                }
            }

            for (cell in row.getTableCells()) {
                val cellText = cell.text + ","
                print(cellText)
            }

            println()
        }
    }

    /**
     * Debug dump of every cell paragraph: prints its style id, then, for each run with text, the
     * first text fragment and its kerning on one line.
     */
    fun printParagraph(table: XWPFTable) {
        for (row in table.getRows()) {
            for (cell in row.getTableCells()) {
                for (p in cell.getParagraphs()) {
                    print(p.getStyle())
                    val runs = p.getRuns() ?: return
                    for (run in runs) {
                        val text = run.getText(0)
                        if (text != null) {
                            println("," + text + "," + run.getKerning())
                        }
                    }
                }
            }
        }
    }

    /**
     * Only an explicit outline level in the paragraph's own pPr counts; a level that comes through
     * a style is not read here. Example: outlineLvl 2 gives true, 9 gives false, and no pPr gives
     * false.
     */
    private fun isHeadingByOutlineLevel(paragraph: XWPFParagraph): Boolean {
        val ctp = paragraph.getCTP()
        if (ctp.pPr != null) {
            val outlineLevel = ctp.pPr.outlineLvl
            if (outlineLevel != null && outlineLevel.`val` != null) {
                val level = outlineLevel.`val`.toInt()
                // 大纲级别从0到8对应标题1到9
                return level >= 0 && level <= 8
            }
        }
        return false
    }

    /**
     * 核心方法：复制表格内容和结构到目标表格
     */
    private fun copyTableContent(
        sourceTable: XWPFTable,
        targetTable: XWPFTable
    ) {
        // 1. 复制表格级属性
        copyTableProperties(sourceTable, targetTable)

        // 2. 复制列定义
        copyTableColumns(sourceTable, targetTable)

        // 3. 清理可能存在的行
        while (targetTable.getRows().size > 0) {
            // When the source has no rows, copyTableColumns returns early and leaves the target's
            // rows in place, so this loop is what empties the target in that case.
            targetTable.removeRow(0)
        }

        // 4. 复制所有行
        for (sourceRow in sourceTable.getRows()) {
            // One target row is made per source row, in order; the cells createRow adds are
            // removed below, so the row is empty when it reaches TableFullCopier.copyRowStyles.
            val targetRow = targetTable.createRow()
            // 清理新创建行的默认单元格
            val defaultCellCount: Int = targetRow.getTableCells().size
            // The count is read once before removing, and index 0 is always removed, so shrinking
            // the list never shifts an index still to be used.
            for (i in 0 until defaultCellCount) {
                targetRow.removeCell(0)
            }

            // 复制行样式
            TableFullCopier.copyRowStyles(sourceRow, targetRow)
        }
    }

    /**
     * 复制表格属性（样式、宽度等）
     */
    private fun copyTableProperties(
        sourceTable: XWPFTable,
        targetTable: XWPFTable
    ) {
        // 复制表格级属性
        if (sourceTable.getCTTbl().tblPr != null) {
            // Only the listed tblPr children are copied; a property absent in the source keeps its
            // current value in the target instead of being cleared.
            val sourcePr = sourceTable.getCTTbl().tblPr
            var targetPr = targetTable.getCTTbl().tblPr
            if (targetPr == null) {
                targetPr = targetTable.getCTTbl().addNewTblPr()
            }

            if (sourcePr.tblStyle != null) {
                // copy() produces an independent XML copy, so the two tables do not share property
                // objects.
                targetPr.tblStyle = sourcePr.tblStyle.copy() as CTString?
            }
            if (sourcePr.tblW != null) {
                targetPr.tblW = sourcePr.tblW.copy() as CTTblWidth?
            }
            if (sourcePr.jc != null) {
                targetPr.jc = sourcePr.jc.copy() as CTJcTable?
            }
            if (sourcePr.tblBorders != null) {
                targetPr.tblBorders = sourcePr.tblBorders.copy() as CTTblBorders?
            }
            if (sourcePr.shd != null) {
                targetPr.shd = sourcePr.shd.copy() as CTShd?
            }
            if (sourcePr.tblCellSpacing != null) {
                targetPr.tblCellSpacing = sourcePr.tblCellSpacing.copy() as CTTblWidth?
            }

            // 可选属性
            if (sourcePr.tblLayout != null) {
                // Layout and indent are copied by creating a new instance and set()-ing the source
                // content into it before assignment.
                val layout = CTTblLayoutType.Factory.newInstance()
                layout.set(sourcePr.tblLayout)
                targetPr.tblLayout = layout
            }
            if (sourcePr.tblInd != null) {
                val ind = CTTblWidth.Factory.newInstance()
                ind.set(sourcePr.tblInd)
                targetPr.tblInd = ind
            }
        }

        if (sourceTable.getCTTbl().tblGrid != null) {
            // The column grid (gridCol widths) is replaced as a whole when the source has one;
            // otherwise the target keeps its own grid.
            targetTable.getCTTbl().tblGrid = sourceTable.getCTTbl()
                .tblGrid
                .copy() as CTTblGrid?
        }
    }

    /**
     * 复制列定义（根据源表格的列数创建目标表格的列）
     */
    private fun copyTableColumns(
        sourceTable: XWPFTable,
        targetTable: XWPFTable
    ) {
        // A source with no rows leaves the target untouched.
        if (sourceTable.getRows().isEmpty()) return

        // 获取第一行的列定义作为列模板
        val firstRow = sourceTable.getRow(0)
        // Only the first source row serves as the template. The base row built from it is removed
        // at the end, so the target finishes with no rows.
        val sourceCells = firstRow.getTableCells()

        // 清除目标表格的现有结构
        while (targetTable.getRows().size > 0) {
            targetTable.removeRow(0)
        }

        // 创建一个基础行来定义列结构
        val baseRow = targetTable.createRow()
        // createRow may add default cells; removing them all makes the base row hold exactly one
        // cell per first-row source cell.
        while (baseRow.getTableCells().size > 0) {
            baseRow.removeCell(0)
        }

        // 深度复制列定义（包括宽度、合并等属性）
        for (sourceCell in sourceCells) {
            // Each new cell receives a copy of the matching source cell's tcPr and its width.
            val newCell = baseRow.addNewTableCell()
            AdvancedTableInserter.deepCloneCellProperties(
                sourceCell,
                newCell
            )
        }

        // 移除基础行，只保留列结构
        targetTable.removeRow(0)
    }

    /**
     * 深度复制单元格属性（包括宽度、合并等）
     */
    fun deepCloneCellProperties(
        sourceCell: XWPFTableCell,
        targetCell: XWPFTableCell
    ) {
        // 复制单元格属性
        if (sourceCell.getCTTc().tcPr != null) {
            // Replaces the target's whole tcPr, including any gridSpan and vMerge, with a copy;
            // when the source has no tcPr, the target keeps its own. The width is then set from
            // sourceCell.width in either case.
            targetCell.getCTTc().tcPr = sourceCell.getCTTc()
                .tcPr
                .copy() as CTTcPr?
        }

        // 确保宽度属性被正确复制
        targetCell.setWidth(sourceCell.width.toString())
    }


    /**
     * 初始化目标表格的行和单元格结构
     * @param sourceTable 源表格
     * @param targetTable 新创建的目标表格
     */
    fun initTableRowAndCell(
        sourceTable: XWPFTable,
        targetTable: XWPFTable
    ) {
        // 获取源表格和目标表格基本信息
        val sourceRowNums: Int = sourceTable.getNumberOfRows()
        // The column count comes from grid columns, so rows are padded to the full grid width
        // here, and applyCellMerging later removes the cells covered by spans.
        val maxCellNum = getMaxColumns(sourceTable)

        // 补足缺少的行
        val addRows = sourceRowNums - targetTable.getNumberOfRows()
        // addRows is negative when the target already has more rows; the loop then runs zero times
        // and the extra rows stay.
        for (i in 0 until addRows) {
            targetTable.createRow()
        }

        // 补足每行缺少的单元格
        for (row in targetTable.getRows()) {
            // A negative addCols (row already wider than the grid) adds nothing.
            val addCols = maxCellNum - row.getTableCells().size
            for (i in 0 until addCols) {
                row.createCell()
            }
        }

        // 复制单元格合并关系
        applyCellMerging(sourceTable, targetTable)
    }

    /**
     * 应用单元格合并关系（水平和垂直合并）
     */
    private fun applyCellMerging(
        sourceTable: XWPFTable,
        targetTable: XWPFTable
    ) {
        // 获取源表格和目标表格基本信息
        val sourceRowNums = sourceTable.getRows().size
        val targetRowNums = targetTable.getRows().size
        // Only rows present in both tables are processed; extra target rows get no merge data.
        val rowNums = Math.min(sourceRowNums, targetRowNums)

        // 遍历每一行
        for (i in 0 until rowNums) {
            val sourceRow = sourceTable.getRow(i)
            val targetRow = targetTable.getRow(i)

            // 遍历每一列
            val sourceCellNums: Int = sourceRow.getTableCells().size
            val targetCellNums: Int = targetRow.getTableCells().size
            val cellNums: Int = Math.min(sourceCellNums, targetCellNums)

            for (j in 0 until cellNums) {
                val sourceCell = sourceRow.getCell(j)
                val targetCell = targetRow.getCell(j)

                // 获取源单元格的合并信息
                val spancount = applyHorizontalMerging(sourceCell, targetCell)
                // A span of n keeps its own cell and deletes the n-1 cells to its right, so padded
                // grid cells become one spanning cell. Example: source row [gridSpan 2, plain,
                // plain] was padded to 4 target cells; at j=0 one cell at index 1 is removed,
                // leaving 3. A span of 1, or no span, removes nothing.
                if (spancount > 0) {
                    for (k in 0 until spancount - 1) {
                        targetRow.removeCell(j + 1)
                    }
                }
                // After each cell, checkCells forces the target row's cell-element count to match
                // the source row's, adding cells at the end or dropping trailing ones.
                checkCells(sourceRow, targetRow)

                // Vertical merge marks are copied cell by cell; merges across rows need no cell
                // removal because each row keeps its own cell element.
                applyVerticalMerging(sourceCell, targetCell)
            }
        }
    }

    /**
     * Aligns cell-element counts. Example: source 3 and target 5 removes indexes 4 and 3; source 5
     * and target 3 appends 2 cells.
     */
    private fun checkCells(sourceRow: XWPFTableRow, targetRow: XWPFTableRow) {
        val sourceCellNum: Int = sourceRow.getTableCells().size
        val targetCellNum: Int = targetRow.getTableCells().size
        if (sourceCellNum != targetCellNum) {
            if (sourceCellNum > targetCellNum) {
                for (i in 0 until (sourceCellNum - targetCellNum)) {
                    targetRow.createCell()
                }
            } else {
                // Removing from the highest index down keeps lower indexes valid; the lowest index
                // removed equals sourceCellNum.
                for (cellIndex in targetCellNum - 1 downTo sourceCellNum - 1 + 1) {
                    targetRow.removeCell(cellIndex)
                }
            }
        }
    }

    /**
     * 应用水平合并（列合并）
     */
    private fun applyHorizontalMerging(
        sourceCell: XWPFTableCell,
        targetCell: XWPFTableCell
    ): Int {

        // Returns the copied gridSpan value, or 0 when the source cell has none; the caller uses
        // it to decide how many neighbouring cells to remove.
        val sourceCTQty = sourceCell.getCTTc()
        val cTQty = targetCell.getCTTc()

        // 检查源单元格是否有水平合并
        if (sourceCTQty.tcPr != null && sourceCTQty.tcPr.gridSpan != null) {
            // 确保目标单元格有tcPr
            if (cTQty.tcPr == null) {
                // A missing tcPr is created so the gridSpan element can be attached.
                cTQty.addNewTcPr()
            }

            // 复制gridSpan属性
            val gridSpanValue =
                sourceCTQty.tcPr.gridSpan.getVal().toInt()
            cTQty.tcPr.addNewGridSpan().setVal(sourceCTQty.tcPr.gridSpan.getVal())
            return gridSpanValue
        }
        return 0
    }

    /**
     * 应用垂直合并（行合并）
     */
    private fun applyVerticalMerging(
        sourceCell: XWPFTableCell,
        targetCell: XWPFTableCell
    ) {
        // 获取源单元格和目标单元格的CTTc
        val sourceCTQty = sourceCell.getCTTc()
        // Copies the source vMerge value onto a new vMerge element in the target, so each cell's
        // restart or continue mark carries over and merges across rows line up cell by cell.
        val cTQty = targetCell.getCTTc()

        // 检查源单元格是否有垂直合并
        if (sourceCTQty.tcPr != null && sourceCTQty.tcPr.vMerge != null) {
            // 确保目标单元格有tcPr
            if (cTQty.tcPr == null) {
                cTQty.addNewTcPr()
            }

            // 复制vMerge属性
            cTQty.tcPr.addNewVMerge().setVal(sourceCTQty.tcPr.vMerge.getVal())
        }
    }


    //=== 枚举：定义插入位置类型 ===
    enum class PositionType {
        AT_POSITION,          // 在指定位置（正文元素索引）
        BEFORE_PARAGRAPH,     // 在指定段落之前
        AFTER_PARAGRAPH,      // 在指定段落之后
        BEFORE_TABLE,         // 在指定表格之前
        AFTER_TABLE          // 在指定表格之后
    }


    /**
     * 在指定位置插入表格
     *
     * @param document   目标文档
     * @param positionType 位置类型
     * @param reference 参考元素（段落或表格）
     * @param position  位置索引（当positionType=AT_POSITION时使用）
     * @return 插入的新表格
     */
    fun smartInsertTable(
        document: XWPFDocument,
        positionType: PositionType,
        reference: IBodyElement?,
        position: Int
    ): XWPFTable? {
        // Dispatches on positionType. A reference of the wrong kind fails require with
        // IllegalArgumentException, which the catch turns into a printed stack trace and a null
        // result, as with any other failure.
        return try {
            when (positionType) {
                // position is read only here; reference is ignored for AT_POSITION.
                PositionType.AT_POSITION -> insertAtPosition(document, position)
                PositionType.BEFORE_PARAGRAPH -> {
                    require(reference is XWPFParagraph) { "参考元素必须是段落" }
                    // Every reference-based case resolves to a body-element index and then goes
                    // through insertAtPosition.
                    insertBeforeParagraph(document, reference as XWPFParagraph)
                }
                PositionType.AFTER_PARAGRAPH -> {
                    require(reference is XWPFParagraph) { "参考元素必须是段落" }
                    insertAfterParagraph(document, reference as XWPFParagraph)
                }
                PositionType.BEFORE_TABLE -> {
                    require(reference is XWPFTable) { "参考元素必须是表格" }
                    insertBeforeTable(document, reference as XWPFTable)
                }
                PositionType.AFTER_TABLE -> {
                    require(reference is XWPFTable) { "参考元素必须是表格" }
                    insertAfterTable(document, reference as XWPFTable)
                }
                else -> throw IllegalArgumentException("不支持的位置类型")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 在指定位置插入表格
     */
    private fun insertAtPosition(document: XWPFDocument, position: Int): XWPFTable? {
        // Clamps the index, writes a raw tbl element there, seeds it with one row, registers
        // wrappers, then looks the wrapper up by identity. Returns null if that lookup fails or
        // anything throws.
        return try {
            val body = document.document.body
            val elements = document.bodyElements

            // 限制位置范围
            var pos = position
            // Out-of-range indexes are clamped rather than rejected: -3 becomes 0, and size+5
            // becomes size, which appends.
            if (pos < 0) pos = 0
            if (pos > elements.size) pos = elements.size
            // 插入表格
            val newTbl = insertNewTblAt(document, pos)

            // 初始化表格结构
            initializeTableStructure(newTbl)

            // 刷新文档并返回
            refreshDocument(document)
            // The CTTbl object identity is what links the raw element to the wrapper created in
            // refreshDocument.
            findNewlyInsertedTable(document, newTbl)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Inserts before the first paragraph or table at or after pos: beginElement at an element's
     * start places the new element just before it. Example: with elements [P, T, SDT, P] and pos
     * 2, the content control is skipped and the table goes before the last paragraph.
     */
    private fun insertNewTblAt(document: XWPFDocument, pos: Int): CTTbl {
        val elements = document.bodyElements
        for (i in pos until elements.size) {
            val cursor = when (val element = elements[i]) {
                is XWPFParagraph -> element.getCTP().newCursor()
                is XWPFTable -> element.getCTTbl().newCursor()
                else -> continue
            }
            cursor.beginElement("tbl", "http://schemas.openxmlformats.org/wordprocessingml/2006/main")
            // toParent moves onto the new element, so cursor.object is the new CTTbl.
            cursor.toParent()
            val newTbl = cursor.`object` as CTTbl
            cursor.close()
            return newTbl
        }
        // With no paragraph or table at or after pos, including pos equal to the size, the table
        // is appended to the body with addNewTbl.
        return document.document.body.addNewTbl()
    }

    /**
     * 在指定段落之前插入表格
     */
    private fun insertBeforeParagraph(
        document: XWPFDocument,
        paragraph: XWPFParagraph
    ): XWPFTable? {
        return try {
            // A paragraph not found by identity (-1) falls back to index 0, the start of the body.
            val position = findElementPosition(document, paragraph)
            if (position == -1) {
                // 参考段落不存在，插入到文档开头
                insertAtPosition(document, 0)
            } else {
                // 在段落位置插入
                insertAtPosition(document, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 在指定段落之后插入表格
     */
    fun insertAfterParagraph(
        document: XWPFDocument,
        paragraph: XWPFParagraph
    ): XWPFTable? {
        return try {
            // A paragraph found at i leads to an insert at i+1; one not found leads to an append
            // at the end.
            var position = findElementPosition(document, paragraph)
            if (position == -1) {
                // 参考段落不存在，插入到文档末尾
                insertAtPosition(document, document.bodyElements.size)
            } else {
                // 在段落之后插入
                insertAtPosition(document, ++position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception the fallback appends a plain table through createTable on the
            // paragraph's own document instead of returning null, unlike the other insert helpers.
            paragraph.document.createTable()
        }
    }

    /**
     * 在指定表格之前插入表格
     */
    private fun insertBeforeTable(document: XWPFDocument, table: XWPFTable): XWPFTable? {
        return try {
            // Same anchoring and fallback rules as insertBeforeParagraph, with a table as the
            // reference.
            val position = findElementPosition(document, table)
            if (position == -1) {
                // 参考表格不存在，插入到文档开头
                insertAtPosition(document, 0)
            } else {
                // 在表格位置插入
                insertAtPosition(document, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 在指定表格之后插入表格
     */
    private fun insertAfterTable(document: XWPFDocument, table: XWPFTable): XWPFTable? {
        return try {
            // Same rules as insertAfterParagraph, but an exception returns null.
            var position = findElementPosition(document, table)
            if (position == -1) {
                // 参考表格不存在，插入到文档末尾
                insertAtPosition(document, document.bodyElements.size)
            } else {
                // 在表格之后插入（位置+1）
                insertAtPosition(document, ++position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 查找元素在文档中的位置
     *
     * @param element  要查找的元素（段落或表格）
     * @return 元素的位置索引，未找到返回-1
     */
    private fun findElementPosition(document: XWPFDocument, element: IBodyElement): Int {
        // Compares by reference (===), so only the exact wrapper instance held in bodyElements
        // matches; a table from another document or a new wrapper around the same XML returns -1.
        val elements = document.bodyElements
        for (i in elements.indices) {
            if (elements[i] === element) {
                return i
            }
        }
        return -1
    }

    /**
     * 初始化新表格的基本结构
     */
    private fun initializeTableStructure(tbl: CTTbl) {
        // Works on the raw CTTbl before any XWPFTable wrapper exists, so the wrapper built later
        // in refreshDocument is created over a table that already has one row with two cells, each
        // with one paragraph and run. Errors are printed and swallowed, keeping whatever was
        // already added.
        try {
            // 添加标题行
            val headerRow = tbl.addNewTr()

            // 添加单元格和内容
            headerRow.addNewTc().addNewP().addNewR().addNewT().setStringValue("新表格")
            headerRow.addNewTc().addNewP().addNewR().addNewT().setStringValue("内容")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 刷新文档，确保表格列表同步
     */
    private fun refreshDocument(document: XWPFDocument) {
        try {
            val body = document.document.body
            // This adds a wrapper for every tbl in the body that has none, so the new CTTbl
            // gets a wrapper that findNewlyInsertedTable can match.
            val cacheTables: List<XWPFTable> = document.tables
            // 登记尚未加载的表格
            for (tbl in body.tblList) {
                // The identity check against existing wrappers means only CTTbl elements without
                // one get a new XWPFTable.
                if (cacheTables.none { it.getCTTbl() === tbl }) {
                    // The XML position counts the paragraph, table and content-control siblings
                    // before the table, and is capped at the current bodyElements size because the
                    // new table is not in that list yet. Example: body [P, P, new tbl, tbl] gives
                    // index 2.
                    val index = minOf(bodyIndexOf(body, tbl), document.bodyElements.size)
                    // insertTable puts the wrapper at that index in bodyElements and also into the
                    // document's table list.
                    document.insertTable(index, XWPFTable(tbl, document as IBody))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks the body's direct children in document order, counting only paragraphs, tables and
     * block content controls before target; other children, such as section properties, are not
     * counted. If target is never met, the count of all such children is returned.
     */
    private fun bodyIndexOf(body: CTBody, target: CTTbl): Int {
        val cursor = body.newCursor()
        var index = 0
        var found = cursor.toFirstChild()
        while (found && cursor.`object` !== target) {
            val obj = cursor.`object`
            if (obj is CTP || obj is CTTbl || obj is CTSdtBlock) index++
            found = cursor.toNextSibling()
        }
        cursor.close()
        return index
    }

    /**
     * 查找新插入的表格对象
     */
    private fun findNewlyInsertedTable(document: XWPFDocument, targetTbl: CTTbl): XWPFTable? {
        // Identity lookup in document.tables; null when refreshDocument registered no wrapper for
        // targetTbl.
        for (table in document.tables) {
            if (table.getCTTbl() === targetTbl) {
                return table
            }
        }
        return null
    }
}
