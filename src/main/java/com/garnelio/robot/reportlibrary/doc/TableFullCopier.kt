/*
 * Copies Word tables through Apache POI's XWPF model, either into a new table inserted after the
 * source in the same document or onto a table the caller already has. copyCompleteTable first
 * scans the source into a TableStructureInfo holding the grid size, a physical-cell map, covered
 * columns and merge ranges. It then builds a table with the same row and cell counts, writes
 * gridSpan and vMerge markers, and runs the property, content, row-style, cell-style and
 * paragraph-format passes in that order. copyTable runs only those later passes, pairing rows and
 * cells by index and skipping pairs missing on either side. deepCopyTableByXML instead clones the
 * whole CTTbl XML into a detached wrapper.
 */
package com.garnelio.robot.reportlibrary.doc

import java.math.BigInteger
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge

/**
 * A stateless singleton: no field is shared between calls, so every method works only on the
 * tables and document passed in.
 */
object TableFullCopier {

    /**
     * 完整复制表格，包括结构、内容、合并信息和样式
     */
    fun copyCompleteTable(document: XWPFDocument, sourceTable: XWPFTable?): XWPFTable? {
        // A null source returns null before the document is touched.
        if (sourceTable == null) return null
        // Holds the new table once it exists, so the catch block knows whether there is anything
        // to take back out of the document.
        var builtTable: XWPFTable? = null
        return try {
            // 1. 先解析源表格的完整结构信息
            val structureInfo = analyzeTableStructure(sourceTable)
            // 2. 创建空表格并应用结构
            val targetTable = createTableWithStructure(document, sourceTable, structureInfo)
            // Set only after createTableWithStructure returns, so any exception from the later
            // passes leads to the inserted table being removed again.
            builtTable = targetTable
            // 3. 复制表格属性
            copyTableProperties(sourceTable, targetTable)
            // 4. 复制内容
            copyTableContent(sourceTable, targetTable)
            // 5. 复制样式
            copyTableRowStyles(sourceTable, targetTable)
            // Cell styles are copied after the content, and copyParagraphFormats runs last; it
            // re-applies paragraph and run properties onto the paragraphs that copyTableContent
            // rebuilt.
            copyCellStylesWithMerges(sourceTable, targetTable)
            copyParagraphFormats(sourceTable, targetTable)

            targetTable
        } catch (e: Exception) {
            // Any exception is printed and null is returned. If it happens after step 2, the new
            // table has already been inserted into the document and is removed again.
            e.printStackTrace()
            // getPosOfTable gives the table's index among all body elements, which is the index
            // removeBodyElement expects.
            builtTable?.let { document.removeBodyElement(document.getPosOfTable(it)) }
            null
        }
    }

    /**
     * Applies the copy passes to an existing target without creating rows, cells or merges; no
     * gridSpan or vMerge is written here, and copyMerged does that separately.
     */
    fun copyTable(sourceTable: XWPFTable?, targetTable: XWPFTable): XWPFTable {

        // With no source, the target comes back unchanged.
        if (sourceTable == null) return targetTable
        return try {
            copyTableProperties(sourceTable, targetTable)
            copyTableContent(sourceTable, targetTable)
            copyTableRowStyles(sourceTable, targetTable)
            copyCellStylesWithMerges(sourceTable, targetTable)
            copyParagraphFormats(sourceTable, targetTable)
            targetTable
        } catch (e: Exception) {
            e.printStackTrace()
            // After a failure the target is still returned, carrying whatever the passes had
            // already written.
            targetTable
        }
    }

    /**
     * 合并单元格
     */
    fun copyMerged(sourceTable: XWPFTable, targetTable: XWPFTable)  {
        // 解析原表格的合并信息
        val structureInfo = analyzeTableStructure(sourceTable)

        // 应用合并设置
        for (mergeInfo in structureInfo.mergeInfoList) {
            // Ranges from analyzeTableStructure are always single-row or single-column, so exactly
            // one branch matches each entry. A cell with both a gridSpan and a vMerge restart
            // produces two entries.
            if (mergeInfo.startRow == mergeInfo.endRow) {
                // 水平合并
                mergeCellsHorizontal(targetTable, mergeInfo.startRow, mergeInfo.startCol, mergeInfo.endCol)
            } else if (mergeInfo.startCol == mergeInfo.endCol) {
                // 垂直合并
                mergeCellsVertical(targetTable, mergeInfo.startCol, mergeInfo.startRow, mergeInfo.endRow)
            }
        }
    }

    /**
     * 深度分析表格结构，收集所有合并信息
     */
    private fun analyzeTableStructure(table: XWPFTable): TableStructureInfo {
        // Fresh holder; its arrays are sized only after the row count and the widest row are
        // known.
        val info = TableStructureInfo()
        val rows = table.rows

        info.rowCount = rows.size
        // colCount is the widest row counted in grid columns, each cell adding its gridSpan. Spans
        // are clamped to it below.
        info.colCount = rows.maxOfOrNull { row -> row.tableCells.sumOf { it.ctTc?.tcPr?.gridSpan?.`val`?.toInt() ?: 1 } } ?: 0
        // cellMap[row][logical column] holds the physical cell index placed there, and unfilled
        // slots stay 0. isMerged marks columns covered by a span starting further left in the same
        // row.
        info.cellMap = Array(info.rowCount) { IntArray(info.colCount) }
        info.isMerged = Array(info.rowCount) { BooleanArray(info.colCount) }

        for (rowIdx in rows.indices) {
            val row = rows[rowIdx]
            val cells = row.tableCells
            // logicalCol counts grid columns used so far in this row, which differs from the
            // physical cell index once a span appears.
            var logicalCol = 0
            for (cellIdx in cells.indices) {
                val ctTc = cells[cellIdx].ctTc
                // 无单元格属性的单元格同样占用一个逻辑列
                val tcPr = ctTc?.tcPr
                // Skips columns already covered by a span. For a row of spans [2, 1] with colCount
                // 3, cell 0 takes column 0 and marks column 1, so cell 1 lands on column 2. Once
                // the row's columns are used up, the remaining cells are dropped.
                while (logicalCol < info.colCount && info.isMerged[rowIdx][logicalCol]) logicalCol++
                if (logicalCol >= info.colCount) break
                // Records which physical cell starts at this logical column.
                info.cellMap[rowIdx][logicalCol] = cellIdx

                // 水平合并
                if (tcPr != null && tcPr.isSetGridSpan && tcPr.gridSpan != null) {
                    val span = tcPr.gridSpan.`val`.toInt()
                    if (span > 1) {
                        // The end is clamped to the grid. For example, span 3 starting at column 2
                        // with colCount 4 gives min(4, 3) = 3.
                        val endCol = Math.min(logicalCol + span - 1, info.colCount - 1)
                        info.mergeInfoList.add(TableStructureInfo.CellMergeInfo(rowIdx, logicalCol, rowIdx, endCol))
                        for (mergeCol in logicalCol + 1..endCol)
                            info.isMerged[rowIdx][mergeCol] = true
                    }
                }
                // 垂直合并
                if (tcPr != null && tcPr.isSetVMerge) {
                    val vMerge = tcPr.vMerge
                    // Only a restart opens a vertical range; the continue cells below are found by
                    // findVerticalMergeEnd rather than being recorded themselves. logicalCol is
                    // passed as the column.
                    if (vMerge.isSetVal && "restart" == vMerge.`val`.toString()) {
                        val endRow = findVerticalMergeEnd(table, rowIdx, logicalCol)
                        // endRow equals rowIdx when the next row does not continue, and then no
                        // range is recorded.
                        if (endRow > rowIdx) {
                            info.mergeInfoList.add(
                                    TableStructureInfo.CellMergeInfo(rowIdx, logicalCol, endRow, logicalCol)
                            )
                            // The continuation cells below are physically present and take this
                            // logical column in their own rows.
                        }
                    }
                }
                // Advances by one; columns covered by this cell's span are stepped over by the
                // skip loop when the next cell is read.
                logicalCol += 1
            }
        }
        return info
    }

    /**
     * This returns the last row whose cell at physical index col carries a vMerge "continue",
     * written or implied by a missing val. For example, with restart in row 2, continue in rows 3
     * and 4, and row 5 plain, it returns 4. It returns startRow when row startRow + 1 does not
     * continue. A row too short to have that cell ends the run.
     */
    private fun findVerticalMergeEnd(table: XWPFTable, startRow: Int, col: Int): Int {
        var currentRow = startRow + 1
        while (currentRow < table.numberOfRows) {
            val row = table.getRow(currentRow)
            if (col < row.tableCells.size) {
                val cell = row.getCell(col)
                val tcPr = cell?.ctTc?.tcPr
                if (tcPr != null && tcPr.isSetVMerge) {
                    val vMerge = tcPr.vMerge
                    if (!vMerge.isSetVal || "continue" == vMerge.`val`.toString()) {
                        currentRow++
                        continue
                    }
                }
            }
            // Reached when the row's cell has no vMerge or has a restart, so the run ended in the
            // previous row.
            return currentRow - 1
        }
        // Every row down to the last one continued the merge.
        return table.numberOfRows - 1
    }

    /**
     * Result of analyzeTableStructure, filled once per call and read only by the merge loops.
     */
    private class TableStructureInfo {
        var rowCount = 0
        var colCount = 0
        var cellMap = arrayOf<IntArray>()
        var isMerged = arrayOf<BooleanArray>()
        var mergeInfoList: MutableList<CellMergeInfo> = ArrayList()
        /**
         * Inclusive bounds; rows are row indices, and columns are logical grid columns as computed
         * in analyzeTableStructure.
         */
        class CellMergeInfo(var startRow: Int, var startCol: Int, var endRow: Int, var endCol: Int)
    }

    /**
     * 创建表格并应用结构
     */
    private fun createTableWithStructure(
            document: XWPFDocument,
            sourceTable: XWPFTable,
            structureInfo: TableStructureInfo
    ): XWPFTable {
        val ctBody = document.document.body
        val bodyElements = document.bodyElements
        // If the source is not among the document's tables, indexOf gives -1, which becomes 0, so
        // the new table goes at table position 1.
        var sourceIndex = document.tables.indexOf(sourceTable)
        // If the source is not in document.tables, indexOf gives -1, which becomes 0.
        if (sourceIndex < 0) sourceIndex = 0
        if (sourceIndex > bodyElements.size) sourceIndex = bodyElements.size
        // insertPos counts among the body's tbl elements. For example, if the source is the
        // document's third table (index 2), insertPos is 3.
        val insertPos = sourceIndex + 1
        // The new tbl lands before the table that followed, so it takes that table's body position,
        // or the end of the body when none follows.
        val bodyPos = document.tables.getOrNull(insertPos)?.let { bodyElements.indexOf(it) } ?: bodyElements.size

        // Creates the raw tbl element at that position among the body's tbl children, ahead of the
        // table that followed.
        val ctTable = ctBody.insertNewTbl(insertPos)
        // The wrapper gets the source table's body as its parent.
        val newTable = XWPFTable(ctTable, sourceTable.body)
        for ((rIdx, sRow) in sourceTable.rows.withIndex()) {
            // getRow is tried first, so any row the wrapper already holds is reused instead of
            // being duplicated.
            val tRow = newTable.getRow(rIdx) ?: newTable.insertNewTableRow(rIdx)
            // Pads each row to the source row's physical cell count. Spans are expressed
            // afterwards through gridSpan, not by dropping cells.
            while (tRow.tableCells.size < sRow.tableCells.size) tRow.addNewTableCell()
        }
        // This registers the wrapper in the document's element lists.
        document.insertTable(bodyPos, newTable)

        // 应用合并设置
        for (mergeInfo in structureInfo.mergeInfoList) {
            // Merge markers are written only after all rows and cells exist, because both merge
            // helpers look cells up by row and cell index.
            if (mergeInfo.startRow == mergeInfo.endRow) {
                mergeCellsHorizontal(newTable, mergeInfo.startRow, mergeInfo.startCol, mergeInfo.endCol)
            } else if (mergeInfo.startCol == mergeInfo.endCol) {
                mergeCellsVertical(newTable, mergeInfo.startCol, mergeInfo.startRow, mergeInfo.endRow)
            }
        }
        return newTable
    }

    /**
     * 水平合并单元格
     */
    private fun mergeCellsHorizontal(table: XWPFTable, row: Int, startCol: Int, endCol: Int) {
        // A range of one column or a row past the end is a no-op.
        if (row >= table.numberOfRows || startCol >= endCol) return
        // getCell treats startCol as a physical cell index and returns null past the row's end,
        // which ends the call.
        val cell = table.getRow(row)?.getCell(startCol) ?: return
        val tcPr = getOrCreateTcPr(cell)
        val gridSpan: CTDecimalNumber = CTDecimalNumber.Factory.newInstance()
        // The span is the inclusive width; startCol 1 to endCol 3 gives gridSpan 3. The covered
        // cells stay in the row.
        gridSpan.`val` = BigInteger.valueOf((endCol - startCol + 1).toLong())
        tcPr.gridSpan = gridSpan
    }

    /**
     * 垂直合并单元格
     */
    private fun mergeCellsVertical(table: XWPFTable, col: Int, startRow: Int, endRow: Int) {
        // A range with no row below the start, or a negative column, writes nothing.
        if (col < 0 || startRow >= endRow) return

        // 设置起始单元格
        val startCell = table.getRow(startRow)?.getCell(col) ?: return
        val startTcPr = getOrCreateTcPr(startCell)
        val startVMerge: CTVMerge = CTVMerge.Factory.newInstance()
        // The top cell gets restart, which opens the vertical merge.
        startVMerge.`val` = STMerge.RESTART
        startTcPr.vMerge = startVMerge

        // 设置后续单元格
        for (row in startRow + 1..endRow) {
            // Rows or cells missing at this index are skipped, and the remaining rows are still
            // marked.
            val cell = table.getRow(row)?.getCell(col) ?: continue
            val tcPr = getOrCreateTcPr(cell)
            val vMerge: CTVMerge = CTVMerge.Factory.newInstance()
            // Every row below the start up to endRow is marked continue, which joins it to the
            // cell above.
            vMerge.`val` = STMerge.CONTINUE
            tcPr.vMerge = vMerge
        }
    }

    private fun getOrCreateTcPr(cell: XWPFTableCell): CTTcPr {
        val ctTc = cell.ctTc
        // An existing tcPr is reused, so a gridSpan or vMerge written earlier survives later style
        // passes.
        return if (ctTc.tcPr != null) ctTc.tcPr else ctTc.addNewTcPr()
    }

    /**
     * 复制表格属性
     */
    private fun copyTableProperties(source: XWPFTable, target: XWPFTable) {
        val sourceCtTbl = source.ctTbl
        val targetCtTbl = target.ctTbl

        // Only the table width, justification, style, borders and layout are carried over; any
        // other tblPr children of the target are left as they were.
        if (sourceCtTbl != null && targetCtTbl != null) {
            // 复制表格属性
            if (sourceCtTbl.tblPr != null) {
                val sourceTblPr = sourceCtTbl.tblPr
                val targetTblPr = if (targetCtTbl.tblPr != null) targetCtTbl.tblPr else targetCtTbl.addNewTblPr()

                if (sourceTblPr.isSetTblW) {
                    targetTblPr.tblW = sourceTblPr.tblW
                }
                if (sourceTblPr.isSetJc) {
                    targetTblPr.jc = sourceTblPr.jc
                }
                if (sourceTblPr.isSetTblStyle) {
                    targetTblPr.tblStyle = sourceTblPr.tblStyle
                }
                if (sourceTblPr.isSetTblBorders) {
                    val targetBorders = targetTblPr.tblBorders ?: targetTblPr.addNewTblBorders()
                    // set replaces the target border element's whole content with the source's.
                    targetBorders.set(sourceTblPr.tblBorders)
                }
                if (sourceTblPr.isSetTblLayout) {
                    targetTblPr.tblLayout = sourceTblPr.tblLayout
                }
            }

            // 复制网格结构
            if (sourceCtTbl.tblGrid != null) {
                val sourceGrid = sourceCtTbl.tblGrid
                // The target grid's existing columns are cleared first, so it ends with exactly
                // the source's column count.
                val targetGrid = if (targetCtTbl.tblGrid != null) targetCtTbl.tblGrid else targetCtTbl.addNewTblGrid()

                // 清除目标网格
                targetGrid.setGridColArray(null)

                // 复制网格列
                for (sourceCol in sourceGrid.gridColList) {
                    // Only each column's width is copied, in source order.
                    val targetCol = targetGrid.addNewGridCol()
                    targetCol.w = sourceCol.w
                }
            }
        }
    }

    /**
     * 复制表格内容，同步段落结构和格式
     */
    private fun copyTableContent(source: XWPFTable, target: XWPFTable) {
        for ((sRowIdx, sRow) in source.rows.withIndex()) {
            // Source rows or cells with no counterpart in the target are skipped.
            val tRow = target.rows.getOrNull(sRowIdx) ?: continue
            for ((sCellIdx, sCell) in sRow.tableCells.withIndex()) {
                val tCell = tRow.tableCells.getOrNull(sCellIdx) ?: continue
                // 先清除目标单元格所有原有段落
                for (idx in tCell.paragraphs.size - 1 downTo 0)
                    tCell.removeParagraph(idx)
                // 复制源单元格全部段落结构和内容（包括空段）
                var diff = sCell.paragraphs.size
                // After the clearing, diff is the source's paragraph count. A source cell with 3
                // paragraphs, empty ones included, gets 3 new target paragraphs.
                if (tCell.paragraphs != null) {
                    diff = sCell.paragraphs.size - tCell.paragraphs.size
                }
                while (diff > 0) {
                    tCell.addParagraph()
                    diff--
                }

                for ((sParaIdx, sPara) in sCell.paragraphs.withIndex()) {
                    // Source and target paragraphs are paired by position after the padding.
                    val tPara = tCell.paragraphs[sParaIdx]
                    copyParagraph(sPara, tPara)
                }
            }
        }
    }

    // 段落内容及样式深度同步
    private fun copyParagraph(source: XWPFParagraph, target: XWPFParagraph) {
        val sourceText = source.text
        // When the source has no runs list, its whole text goes into one new run.
        if (source.runs == null) {
            target.createRun().setText(sourceText)
        }
        // 复制段落属性
        if (source.ctp != null && source.ctp.isSetPPr) {
            // copy() gives the target its own paragraph properties, detached from the source
            // element.
            target.ctp.setPPr(source.ctp.pPr.copy() as CTPPr)
        }
        // 复制 run 属性
        if (source.runs != null) {
            // Target runs are padded to the source's count so every source run has a partner at
            // the same index.
            var diff = source.runs.size
            if (target.runs != null) {
                diff = source.runs.size - target.runs.size
            }
            while (diff > 0) {
                target.createRun()
                diff--
            }
            for ((sRunIdx, sRun) in source.runs.withIndex()) {
                val tRun = target.runs[sRunIdx]
                // Copies the text and run properties of each run pair.
                copyRunStyle(sRun, tRun)
            }
        }
    }

    private fun copyRunStyle(source: XWPFRun, target: XWPFRun) {
        // Only the text at position 0 of the run is copied; a source run with no text leaves the
        // target's text as it was.
        val text = source.getText(0)
        if (text != null) {
            target.setText(text, 0)
        }
        // The run properties are replaced by a detached copy when the source has any.
        if (source.ctr.isSetRPr) {
            target.ctr.setRPr(source.ctr.rPr.copy() as CTRPr)
        }
    }

    /**
     * 复制表格行样式
     */
    private fun copyTableRowStyles(source: XWPFTable, target: XWPFTable) {
        val sourceRows = source.rows
        val targetRows = target.rows

        // Rows beyond the shorter table are left untouched.
        val minRows = Math.min(sourceRows.size, targetRows.size)

        for (i in 0 until minRows) {
            val sourceRow = sourceRows[i]
            val targetRow = targetRows[i]

            copyRowStyles(sourceRow, targetRow)
        }
    }

    /**
     * 复制行样式
     */
    fun copyRowStyles(sourceRow: XWPFTableRow, targetRow: XWPFTableRow) {
        val sourceCtRow = sourceRow.ctRow
        val targetCtRow = targetRow.ctRow

        if (sourceCtRow != null && sourceCtRow.isSetTrPr) {
            val sourceTrPr = sourceCtRow.trPr
            // A trPr is created on the target only when the source row has one.
            val targetTrPr = if (targetCtRow.isSetTrPr) targetCtRow.trPr else targetCtRow.addNewTrPr()

            // 复制行高
            if (sourceTrPr.trHeightArray != null) {
                // Height, header repeat and no-split each replace the target's whole list of that
                // element; other row properties stay as they were.
                targetTrPr.setTrHeightArray(sourceTrPr.trHeightArray)
            }

            // 复制表头重复属性
            if (sourceTrPr.tblHeaderArray != null) {
                targetTrPr.setTblHeaderArray(sourceTrPr.tblHeaderArray)
            }

            // 复制行拆分属性
            if (sourceTrPr.cantSplitArray != null) {
                targetTrPr.setCantSplitArray(sourceTrPr.cantSplitArray)
            }
        }
    }

    private fun copyCellStylesWithMerges(sourceTable: XWPFTable, targetTable: XWPFTable) {
        // 复制单元格样式
        val sourceRows = sourceTable.rows
        val targetRows = targetTable.rows
        // Rows and then cells are paired by index up to the shorter side. Despite the method's
        // name, none of the helpers copies gridSpan or vMerge.
        val minRows = Math.min(sourceRows.size, targetRows.size)
        for (i in 0 until minRows) {
            val sourceRow = sourceRows[i]
            val targetRow = targetRows[i]
            val sourceCells = sourceRow.tableCells
            val targetCells = targetRow.tableCells
            val minCells = Math.min(sourceCells.size, targetCells.size)
            for (j in 0 until minCells) {
                val sourceCell = sourceCells[j]
                val targetCell = targetCells[j]
                // Each helper writes a different tcPr child, and each one creates the target tcPr
                // only when the source cell has one.
                copyCellProperties(sourceCell, targetCell)
                copyCellBorders(sourceCell, targetCell)
                copyCellShading(sourceCell, targetCell)
                copyCellMargins(sourceCell, targetCell)
                copyCellVerticalAlignment(sourceCell, targetCell)
            }
        }
    }

    /**
     * 应用合并单元格属性
     */
    private fun applyMergeCellProperties(
            sourceCell: XWPFTableCell,
            targetCell: XWPFTableCell,
            rowIdx: Int,
            colIdx: Int,
            structureInfo: TableStructureInfo
    ) {
        // Copies a gridSpan above 1 and any vMerge from the source cell to the target cell.
        val ctTc = sourceCell.ctTc
        if (ctTc != null && ctTc.isSetTcPr) {
            val tcPr = ctTc.tcPr
            if (tcPr.isSetGridSpan && tcPr.gridSpan != null) {
                // The span value is written unchanged; for example, a source span of 2 becomes a
                // target gridSpan of 2.
                val gridSpan = tcPr.gridSpan.`val`.toInt()
                if (gridSpan > 1) {
                    val targetTcPr = getOrCreateTcPr(targetCell)
                    val ctGridSpan: CTDecimalNumber = CTDecimalNumber.Factory.newInstance()
                    ctGridSpan.`val` = BigInteger.valueOf(gridSpan.toLong())
                    targetTcPr.gridSpan = ctGridSpan
                }
            }
            if (tcPr.isSetVMerge) {
                val vMerge = tcPr.vMerge
                val targetTcPr = getOrCreateTcPr(targetCell)
                val ctVMerge: CTVMerge = CTVMerge.Factory.newInstance()
                // A vMerge without a val means continue, so it is written out as an explicit
                // CONTINUE.
                if (vMerge.isSetVal) {
                    ctVMerge.`val` = vMerge.`val`
                } else {
                    ctVMerge.`val` = STMerge.CONTINUE
                }
                targetTcPr.vMerge = ctVMerge
            }
        }
    }

    /**
     * 复制单元格属性
     */
    fun copyCellProperties(source: XWPFTableCell, target: XWPFTableCell) {
        val ctTc = source.ctTc
        val targetCtTc = target.ctTc
        // Only the cell width and text direction are copied, and only when the source cell has
        // properties.
        if (ctTc != null && ctTc.isSetTcPr) {
            val tcPr = ctTc.tcPr
            val targetTcPr = getOrCreateTcPr(target)
            if (tcPr.isSetTcW) {
                targetTcPr.tcW = tcPr.tcW
            }
            if (tcPr.isSetTextDirection) {
                targetTcPr.setTextDirection(tcPr.textDirection)
            }
        }
    }

    /**
     * 复制边框样式
     */
    private fun copyCellBorders(source: XWPFTableCell, target: XWPFTableCell) {
        val ctTc = source.ctTc

        if (ctTc != null && ctTc.isSetTcPr) {
            val sourceTcPr = ctTc.tcPr
            val targetTcPr = getOrCreateTcPr(target)

            if (sourceTcPr.isSetTcBorders) {
                val sourceTcBorders = sourceTcPr.tcBorders
                val targetTcBorders =
                        if (targetTcPr.tcBorders != null) targetTcPr.tcBorders
                        else targetTcPr.addNewTcBorders()
                // The target's cell borders become the source's, replacing any borders it had.
                targetTcBorders.set(sourceTcBorders)
            }
        }
    }

    /**
     * 复制底纹/背景色
     */
    private fun copyCellShading(source: XWPFTableCell, target: XWPFTableCell) {
        val ctTc = source.ctTc
        if (ctTc != null && ctTc.isSetTcPr) {
            val sourceTcPr = ctTc.tcPr
            val targetTcPr = getOrCreateTcPr(target)
            if (sourceTcPr.isSetShd) {
                val sourceShd = sourceTcPr.shd
                val targetShd = if (targetTcPr.shd != null) targetTcPr.shd else targetTcPr.addNewShd()
                // The shading element is overwritten with the source's fill and pattern.
                targetShd.set(sourceShd)
            }
        }
    }

    /**
     * 复制单元格边距
     */
    private fun copyCellMargins(source: XWPFTableCell, target: XWPFTableCell) {
        val ctTc = source.ctTc
        if (ctTc != null && ctTc.isSetTcPr) {
            val sourceTcPr = ctTc.tcPr
            val targetTcPr = getOrCreateTcPr(target)
            if (sourceTcPr.isSetTcMar) {
                val sourceMar = sourceTcPr.tcMar
                val targetMar =
                        if (targetTcPr.tcMar != null) targetTcPr.tcMar else targetTcPr.addNewTcMar()
                // All four cell margins are replaced by the source's margin element.
                targetMar.set(sourceMar)
            }
        }
    }

    /**
     * 复制单元格垂直对齐
     */
    private fun copyCellVerticalAlignment(source: XWPFTableCell, target: XWPFTableCell) {
        val ctTc = source.ctTc
        if (ctTc != null && ctTc.isSetTcPr) {
            val sourceTcPr = ctTc.tcPr
            val targetTcPr = getOrCreateTcPr(target)
            if (sourceTcPr.isSetVAlign) {
                val sourceVAlign = sourceTcPr.vAlign
                val targetVAlign = if (targetTcPr.isSetVAlign) targetTcPr.vAlign else targetTcPr.addNewVAlign()
                // Only the alignment value is copied into the target's vAlign element.
                targetVAlign.`val` = sourceVAlign.`val`
            }
        }
    }

    /**
     * 复制段落级别的格式
     */
    private fun copyParagraphFormats(source: XWPFTable, target: XWPFTable) {
        val sourceRows = source.rows
        val targetRows = target.rows
        // Pairs rows and then cells by index, as in copyCellStylesWithMerges, and passes each pair
        // on.
        val minRows = Math.min(sourceRows.size, targetRows.size)
        for (i in 0 until minRows) {
            val sourceRow = sourceRows[i]
            val targetRow = targetRows[i]
            val sourceCells = sourceRow.tableCells
            val targetCells = targetRow.tableCells
            val minCells = Math.min(sourceCells.size, targetCells.size)
            for (j in 0 until minCells) {
                val sourceCell = sourceCells[j]
                val targetCell = targetCells[j]
                copyCellTextProperties(sourceCell, targetCell)
            }
        }
    }

    /**
     * 复制文本格式属性
     */
    fun copyCellTextProperties(sourceCell: XWPFTableCell, targetCell: XWPFTableCell) {
        val sourceParagraphs = sourceCell.paragraphs
        val targetParagraphs = targetCell.paragraphs
        // Paragraphs past the shorter cell's count are left alone; no paragraphs are added here.
        val minParagraphs = Math.min(sourceParagraphs.size, targetParagraphs.size)
        for (k in 0 until minParagraphs) {
            val sourceParagraph = sourceParagraphs[k]
            val targetParagraph = targetParagraphs[k]
            // The target's paragraph properties are replaced with a detached copy of the source's.
            if (sourceParagraph.ctp != null && sourceParagraph.ctp.isSetPPr) {
                val sourcePPr = sourceParagraph.ctp.pPr
                targetParagraph.ctp.setPPr(sourcePPr.copy() as CTPPr)
            }
            val sourceRuns = sourceParagraph.runs
            var targetRuns = targetParagraph.runs
            // Pads target runs to the source count. The list is re-read after each createRun so
            // the pairing loop sees the new runs.
            var diff = sourceRuns.size - targetRuns.size
            while (diff > 0) {
                targetParagraph.createRun()
                targetRuns = targetParagraph.runs
                diff--
            }
            val minRuns = Math.min(sourceRuns.size, targetRuns.size)
            for (r in 0 until minRuns) {
                val sourceRun = sourceRuns[r]
                val targetRun = targetRuns[r]
                // Only run properties are copied; the text written by copyTableContent is not
                // touched.
                copyRunStyleOnly(sourceRun, targetRun)
            }
        }
    }

    /**
     * 复制 Run 的样式属性
     */
    private fun copyRunStyleOnly(source: XWPFRun, target: XWPFRun) {
        // A source run without rPr leaves the target's run properties as they were.
        if (source.ctr.isSetRPr) {
            target.ctr.setRPr(source.ctr.rPr.copy() as CTRPr)
        }
    }

    /**
     * 使用XML深度克隆方式完整复制表格（包括所有格式和结构）
     */
    fun deepCopyTableByXML(document: XWPFDocument?, sourceTable: XWPFTable): XWPFTable? {
        return try {
            val sourceCtTbl = sourceTable.ctTbl
            // A new detached CTTbl that will receive the source's XML.
            val targetCtTbl = CTTbl.Factory.newInstance()

            val sourceCursor = sourceCtTbl.newCursor()
            val targetCursor = targetCtTbl.newCursor()
            sourceCursor.toStartDoc()
            targetCursor.toStartDoc()
            // 创建表格元素
            targetCursor.toEndToken()
            // Opens a w:tbl element in the WordprocessingML main namespace at the end of the empty
            // target.
            targetCursor.beginElement("tbl", "http://schemas.openxmlformats.org/wordprocessingml/2006/main")

            // set replaces the target's content with the source table's XML, so the result carries
            // its rows, cells and properties.
            targetCtTbl.set(sourceCtTbl)

            // Both cursors are released once the copy is done.
            sourceCursor.dispose()
            targetCursor.dispose()

            // 创建新表格
            XWPFTable(targetCtTbl, document)

        } catch (e: Exception) {
            // Any exception is printed and null is returned. On success, the wrapper is returned
            // without being placed in the document's body.
            e.printStackTrace()
            null
        }
    }
}
