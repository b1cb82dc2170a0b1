/*
 * Builds and fills Word tables through Apache POI's XWPF model, working both on the wrapper
 * objects (XWPFTable, XWPFTableRow, XWPFTableCell) and on the CT XML beans beneath them. To insert
 * a table, the code finds the target table's position in the body and opens an XML cursor just
 * past it. To insert a row, it adds the row after a given row and, on request, runs a copy chain.
 * That chain copies the row style, then tops up the cell count, then for each cell clears it and
 * copies its properties, paragraphs, runs and merge attributes. The wrappers keep their own row
 * lists beside the XML, so one row path re-syncs them by reflection into XWPFTable. The batch
 * helper and the data-filling helper both start from insertRowAfter.
 */
package com.garnelio.robot.reportlibrary.doc

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc

/**
 * 表格工具类
 * 提供表格插入和复制的便捷方法
 */
object TableUtils {

    /**
     * 复制表格并插入到指定位置之后（使用增强版复制）
     * 处理完整的表格格式、合并单元格、字体等
     *
     * @param document 目标文档
     * @param targetTable 目标位置的表格
     * @return 新创建的表格
     */
    @JvmStatic
    fun copyAndInsertAfter(document: XWPFDocument?, targetTable: XWPFTable): XWPFTable {
        // 使用增强版复制类
        return com.garnelio.robot.reportlibrary.doc.AdvancedTableInserter.copyTableAfterTargetTable(
            document,
            targetTable
        )
    }

    /**
     * 在指定表格之后插入新表格
     *
     * @param document Word文档对象
     * @param targetTable 在哪个表格之后插入
     * @param rowCount 行数
     * @param colCount 列数
     * @return 新创建的表格
     */
    fun insertTableAfter(
        document: XWPFDocument,
        targetTable: XWPFTable?,
        rowCount: Int,
        colCount: Int
    ): XWPFTable {
        // 1. 找到targetTable在文档中的位置
        val position = document.getPosOfTable(targetTable)
        // getPosOfTable returns -1 when the table is not among the body elements, and then a full
        // rowCount×colCount table is built at the end instead; e.g. 3 and 2 give a 3×2 table.
        // Passing this check means the table was found, which the !! below relies on.
        if (position < 0) {
            // 如果找不到，就放在文档末尾
            return createTableAtEnd(document, rowCount, colCount)
        }

        // 2. 在targetTable之后创建新表格
        val cursor = targetTable!!.ctTbl.newCursor()
        // toEndToken moves the cursor to the closing tag of the target's <w:tbl>, and toNextToken
        // steps past it, so the new table lands right after the target rather than inside it.
        cursor.toEndToken()
        cursor.toNextToken()
        // insertNewTbl creates the table at the cursor position and registers it with the
        // document's table and body-element lists.
        val table = document.insertNewTbl(cursor)
        cursor.close()

        // 3. 确保表格有足够的行
        for (i in 0 until rowCount) {
            // Only the first pass reuses an existing row, so a table that starts with one row ends
            // with rowCount rows rather than rowCount+1; e.g. rowCount 3 gives row 0 plus two
            // created rows.
            val row = if (i == 0 && table.numberOfRows > 0) {
                table.getRow(0) // 使用第一行
            } else {
                // createRow sizes the new row from the first row's cell count, so once row 0 is
                // topped up, later rows often need no extra cells.
                table.createRow() // 创建新行
            }

            // 4. 确保每行有足够的单元格
            for (j in 0 until colCount) {
                // Cells are only added, never removed: a row already wider than colCount keeps its
                // extra cells.
                if (j >= row.tableCells.size) {
                    row.createCell()
                }
            }
        }

        return table
    }

    /**
     * 在指定表格之后插入新表格（简化版）
     *
     * @param document Word文档对象
     * @param targetTableIndex 目标表格的索引
     * @param newTable 要插入的新表格
     */
    private fun insertTableAfterTable(
        document: XWPFDocument,
        targetTableIndex: Int,
        newTable: XWPFTable
    ) {
        val tables = document.tables

        // 检查索引是否有效
        if (targetTableIndex >= tables.size) {
            println("目标表格索引超出范围")
            return
        }

        // 获取目标表格
        val targetTable = tables[targetTableIndex]

        // 从文档的body元素中找到目标表格的位置
        val bodyElements = document.bodyElements

        // -1 marks "not found". The search compares by identity (===), so only the exact wrapper
        // taken from document.tables counts.
        var targetPosition = -1
        for (i in bodyElements.indices) {
            val element = bodyElements[i]
            // Body elements mix paragraphs, tables and other blocks, so the index found here is a
            // body-element index; e.g. paragraph, table, paragraph, table with targetTableIndex 1
            // gives targetPosition 3.
            if (element is XWPFTable && element === targetTable) {
                targetPosition = i
                break
            }
        }

        // The insertion point is the body slot right after the target table.
        if (targetPosition != -1) {
            // 在目标表格的下一个位置插入
            insertTableAtPosition(document, targetPosition + 1, newTable)
        } else {
            // 如果找不到，先在文档末尾创建表格
            document.createTable()
            // 以新表格替换位置 targetPosition + 1 处的表格
            document.setTable(targetPosition + 1, newTable)
        }
    }

    /**
     * 在指定位置插入表格
     */
    private fun insertTableAtPosition(document: XWPFDocument, position: Int, newTable: XWPFTable) {
        // 在正确位置插入新表格
        try {
            // 获取文档的XML
            val ctBody = document.document.body
            // set() below copies the XML content of this CTTbl into the newly created body
            // element, so the body receives a copy rather than newTable's own bean.
            val ctTbl = newTable.ctTbl

            // 在指定位置插入表格元素
            ctBody.insertNewTbl(position).set(ctTbl)

        } catch (e: Exception) {
            // Failures are printed and swallowed, so the caller gets no signal when nothing was
            // inserted.
            e.printStackTrace()
        }
    }

    /**
     * 在文档末尾创建表格
     *
     * @param document Word文档对象
     * @param rows 行数
     * @param cols 列数
     * @return 新创建的表格
     */
    private fun createTableAtEnd(document: XWPFDocument, rows: Int, cols: Int): XWPFTable {
        return document.createTable(rows, cols)
    }

    /**
     * 在表格中插入新行（保持样式）
     *
     * @param table 目标表格
     * @param targetRow 在哪个行之后插入
     * @param copyContent 是否复制目标行的内容和样式
     * @return 新创建的行
     */
    @JvmStatic
    fun insertRowAfter(table: XWPFTable, targetRow: XWPFTableRow, copyContent: Boolean): XWPFTableRow {
        // If targetRow is not in table.rows, indexOf gives -1 and the new row goes to index 0, the
        // top of the table; a target at index 2 gives a new row at index 3.
        try {
            // 1. 使用XWPFTable提供的方法插入新行
            val rowIndex = table.rows.indexOf(targetRow) + 1

            // insertNewTableRow adds an empty row with no cells to both the XML and the rows list,
            // so cells only appear when copyContent triggers the copy chain.
            val newRow = table.insertNewTableRow(rowIndex)

            // 2. 如果需要，复制内容和样式
            if (copyContent) {
                copyRowContentAndStyle(targetRow, newRow)
            }

            // insertNewTableRow returns null for an index outside 0..rows.size; the !! turns that
            // into an exception, which the catch wraps with the insert message.
            return newRow!!
        } catch (e: Exception) {
            throw RuntimeException("插入行失败: ${e.message}", e)
        }
    }

    /**
     * 在指定行之后插入新行（简化版）
     *
     * @param table 目标表格
     * @param afterRow 在哪个行之后插入
     * @return 新创建的行
     */
    private fun insertRowAfterRow(table: XWPFTable, afterRow: XWPFTableRow): XWPFTableRow {
        // Any exception in this block switches to the fallback addRowAndMove.
        try {
            // 1. 获取目标行的CTRow
            val targetCtRow = afterRow.ctRow

            // 2. 复制目标行的CTRow
            val newCtRow = targetCtRow.copy() as CTRow

            // 3. 获取表格的CTTbl
            val ctTbl = table.ctTbl

            // 4. 在目标行之后插入一行
            table.insertNewTableRow(table.rows.indexOf(afterRow) + 1)

            // 5. 找到目标行的位置，取第4步在其后插入的新行
            val trList = ctTbl.trList
            var targetRowIndex = -1

            // Looks up the target's <w:tr> by identity. The row right after it in the XML is the
            // one step 4 just inserted.
            for (i in trList.indices) {
                if (ctTbl.getTrArray(i) === targetCtRow) {
                    targetRowIndex = i
                    break
                }
            }

            // When the target XML row is not found, a fresh <w:tr> is appended at the end instead.
            val newCtTr = if (targetRowIndex == -1) {
                // 如果找不到，添加到末尾
                ctTbl.addNewTr()
            } else {
                // E.g. a target at XML index 1 makes the new row the one at index 2.
                ctTbl.getTrArray(targetRowIndex + 1)
            }

            // 6. 取得表格行列表中的新行
            val newRow = table.getRow(newCtTr) ?: XWPFTableRow(newCtTr, table)

            // 7. 刷新表格
            refreshTableRows(table)

            return newRow
        } catch (e: Exception) {
            e.printStackTrace()
            // 如果失败，使用备用方法
            return addRowAndMove(table, afterRow)
        }
    }

    /**
     * 备用方法：添加行后移动
     */
    private fun addRowAndMove(table: XWPFTable, afterRow: XWPFTableRow): XWPFTableRow {
        // 1. 在表格末尾添加新行
        val newRow = table.createRow()

        // 2. 将新行移动到目标位置
        val targetIndex = table.rows.indexOf(afterRow)
        // Reordering only happens when afterRow is in the list and is not already directly before
        // the new last row.
        if (targetIndex != -1 && targetIndex + 1 < table.rows.size) {
            val rows = table.rows
            val insertIndex = targetIndex + 1
            val displacedRow = rows[insertIndex]

            // 交换位置
            rows[insertIndex] = newRow
            // E.g. rows A, B and the new N with afterRow A: insertIndex is 1, B is displaced to
            // the end, and the list becomes A, N, B.
            rows[rows.size - 1] = displacedRow
        }

        return newRow!!
    }

    /**
     * 复制行内容和样式
     *
     * @param sourceRow 源行
     * @param targetRow 目标行
     */
    fun copyRowContentAndStyle(sourceRow: XWPFTableRow?, targetRow: XWPFTableRow?) {
        // A null on either side makes the call a no-op.
        if (sourceRow == null || targetRow == null) return

        try {
            // 1. 复制行样式
            copyRowStyle(sourceRow, targetRow)

            // 2. 确保目标行有足够的单元格
            ensureCellCount(targetRow, sourceRow.tableCells.size)

            // 3. 复制每个单元格
            val sourceCells = sourceRow.tableCells
            val targetCells = targetRow.tableCells

            // The target was topped up to at least the source's cell count, so every source cell
            // is copied and extra target cells keep their content.
            for (i in 0 until minOf(sourceCells.size, targetCells.size)) {
                copyCellContentAndStyle(sourceCells[i], targetCells[i])
            }
        } catch (e: Exception) {
            // Failures from the row-style or cell-count steps are rethrown wrapped. Per-cell
            // failures are already caught inside copyCellContentAndStyle.
            throw RuntimeException("复制行内容失败: ${e.message}", e)
        }
    }

    /**
     * 复制行样式
     */
    private fun copyRowStyle(sourceRow: XWPFTableRow, targetRow: XWPFTableRow) {
        // 复制CTRow的样式
        val sourceCtRow = sourceRow.ctRow
        val targetCtRow = targetRow.ctRow

        if (sourceCtRow != null && targetCtRow != null) {
            // TableFullCopier receives the wrapper rows, not the CTRow beans checked above.
            TableFullCopier.copyRowStyles(sourceRow, targetRow);
        }
    }

    /**
     * 确保行有足够的单元格
     */
    private fun ensureCellCount(row: XWPFTableRow, requiredCount: Int) {
        // Each addNewTableCell appends one cell at the end of the row; e.g. 2 existing cells and
        // requiredCount 5 adds three.
        val currentCount = row.tableCells.size
        if (currentCount < requiredCount) {
            // 添加缺失的单元格
            var i = currentCount
            while (i < requiredCount) {
                row.addNewTableCell()
                i++
            }
        }
    }

    /**
     * 复制单元格内容和样式
     */
    private fun copyCellContentAndStyle(sourceCell: XWPFTableCell?, targetCell: XWPFTableCell?) {
        if (sourceCell == null || targetCell == null) return

        // The cell is cleared first so the copied paragraphs replace the old ones rather than
        // follow them. A failure is printed, and the remaining cells of the row still get copied.
        try {
            // 1. 清除目标单元格的现有内容
            clearCellContent(targetCell)

            // 2. 复制单元格样式
            copyCellStyle(sourceCell, targetCell)

            // 3. 复制段落内容
            copyParagraphs(sourceCell, targetCell)

            // 4. 复制合并属性
            copyMergeProperties(sourceCell, targetCell)
        } catch (e: Exception) {
            // 记录错误但不中断流程
            e.printStackTrace()
        }
    }

    /**
     * 清除单元格内容
     */
    private fun clearCellContent(cell: XWPFTableCell) {
        // 删除所有段落（从后往前删除，避免索引移位）
        val paragraphs = cell.paragraphs
        // Afterwards the cell holds no paragraph at all; copyParagraphs or insertRowWithData must
        // add paragraphs back.
        if (paragraphs != null) {
            for (i in paragraphs.indices.reversed()) {
                cell.removeParagraph(i)
            }
        }
    }

    /**
     * 复制单元格样式
     */
    private fun copyCellStyle(sourceCell: XWPFTableCell, targetCell: XWPFTableCell) {
        val sourceCtTc = sourceCell.ctTc
        val targetCtTc = targetCell.ctTc

        if (sourceCtTc == null || targetCtTc == null) return

        // 1. 复制单元格属性
        var targetTcPr = if (targetCtTc.isSetTcPr) {
            // The target's existing tcPr is kept, so target properties the source does not set
            // survive the copy.
            targetCtTc.tcPr
        } else {
            targetCtTc.addNewTcPr()
        }

        // 2. 复制源单元格的属性
        if (sourceCtTc.isSetTcPr) {
            val sourceTcPr = sourceCtTc.tcPr

            // 复制宽度
            if (sourceTcPr.isSetTcW) {
                val sourceTcW = sourceTcPr.tcW
                val targetTcW = targetTcPr.addNewTcW()
                // Only the width value and, when set, its unit type are carried over; e.g. a
                // source width of 2000 gives the target 2000 in the same unit.
                targetTcW.w = sourceTcW.w
                if (sourceTcW.isSetType) {
                    targetTcW.type = sourceTcW.type
                }
            }

            // 复制背景色
            if (sourceTcPr.isSetShd) {
                val sourceShd = sourceTcPr.shd
                val targetShd = targetTcPr.addNewShd()
                // set() copies the whole shading element, with fill and pattern attributes
                // together.
                targetShd.set(sourceShd)
            }

            // 复制边框设置
            if (sourceTcPr.isSetTcBorders) {
                val sourceTcBorders = sourceTcPr.tcBorders
                // An existing borders element is reused so that set() overwrites it in place.
                val targetTcBorders =
                    if (targetTcPr.tcBorders == null) targetTcPr.addNewTcBorders() else targetTcPr.tcBorders
                targetTcBorders.set(sourceTcBorders)
            }

            // 复制垂直对齐
            if (sourceTcPr.isSetVAlign) {
                val sourceVAlign = sourceTcPr.vAlign
                // Only the alignment value is carried over.
                targetTcPr.addNewVAlign().setVal(sourceVAlign.`val`)
            }

            // 复制单元格边距
            if (sourceTcPr.isSetTcMar) {
                val sourceTcMar = sourceTcPr.tcMar
                val targetTcMar = targetTcPr.addNewTcMar()
                // set() copies all margin sides at once.
                targetTcMar.set(sourceTcMar)
            }
        }
    }

    /**
     * 复制单元格宽度
     */
    private fun copyCellWidth(sourceCell: XWPFTableCell?, targetCtTc: CTTc) {
        if (sourceCell == null) return

        val sourceCtTc = sourceCell.ctTc
        // Without a source tcPr or width, the target CTTc is left untouched.
        if (sourceCtTc == null || !sourceCtTc.isSetTcPr) return

        val sourceTcPr = sourceCtTc.tcPr
        if (sourceTcPr.isSetTcW) {
            val srcTcW = sourceTcPr.tcW
            val targetTcPr = if (targetCtTc.isSetTcPr) {
                targetCtTc.tcPr
            } else {
                targetCtTc.addNewTcPr()
            }
            // Assigning through the setter copies the source width XML into the target and
            // replaces any width already there.
            targetTcPr.tcW = srcTcW
        }
    }

    /**
     * 复制段落内容
     */
    private fun copyParagraphs(sourceCell: XWPFTableCell, targetCell: XWPFTableCell) {
        // 获取源单元格的段落
        val sourceParagraphs = sourceCell.paragraphs

        // 为目标单元格添加段落
        for (sourcePara in sourceParagraphs) {
            // One target paragraph is appended per source paragraph, in the same order. A source
            // cell with no paragraphs leaves the cleared target with none.
            val targetPara = targetCell.addParagraph()

            // 复制段落样式
            copyParagraphStyle(sourcePara, targetPara)

            // 复制段落中的运行
            for (sourceRun in sourcePara.runs) {
                // Runs are re-created rather than moved, so the source cell stays unchanged.
                val targetRun = targetPara.createRun()
                copyRunContent(sourceRun, targetRun)
            }
        }
    }

    /**
     * 复制段落样式
     */
    private fun copyParagraphStyle(sourcePara: XWPFParagraph, targetPara: XWPFParagraph) {
        // Only alignment, spacing and indentation are carried over; other paragraph properties,
        // such as the style id, are not.
        if (sourcePara.ctp.isSetPPr) {
            val sourcePPr = sourcePara.ctp.pPr
            val targetPPr =
                if (targetPara.ctp.isSetPPr) targetPara.ctp.pPr else targetPara.ctp.addNewPPr()

            // 复制对齐方式
            if (sourcePPr.isSetJc) {
                targetPPr.setJc(sourcePPr.jc)
            }

            // 复制间距
            if (sourcePPr.isSetSpacing) {
                targetPPr.setSpacing(sourcePPr.spacing)
            }

            // 复制缩进
            if (sourcePPr.isSetInd) {
                targetPPr.setInd(sourcePPr.ind)
            }
        }
    }

    /**
     * 复制运行内容
     */
    private fun copyRunContent(sourceRun: XWPFRun, targetRun: XWPFRun) {
        // 复制文本
        val text = sourceRun.getText(0)
        // getText(0) reads the run's first text element only, so a run whose text is split over
        // several text elements yields just the first piece.
        if (text != null) {
            targetRun.setText(text)
        }

        // 复制格式
        targetRun.isBold = sourceRun.isBold
        targetRun.isItalic = sourceRun.isItalic
        targetRun.underline = sourceRun.underline
        targetRun.isStrikeThrough = sourceRun.isStrikeThrough

        // 复制字体
        if (sourceRun.fontFamily != null) {
            targetRun.fontFamily = sourceRun.fontFamily
        }

        // 复制字号
        if (sourceRun.fontSize > 0) {
            // The > 0 check copies only an explicitly set positive size.
            targetRun.fontSize = sourceRun.fontSize
        }

        // 复制颜色
        if (sourceRun.color != null) {
            targetRun.color = sourceRun.color
        }
    }

    /**
     * 复制合并属性
     */
    private fun copyMergeProperties(sourceCell: XWPFTableCell, targetCell: XWPFTableCell) {
        val sourceCtTc = sourceCell.ctTc
        val targetCtTc = targetCell.ctTc

        // When the source has no properties, the target is left as it is.
        if (sourceCtTc == null || !sourceCtTc.isSetTcPr) return

        val sourceTcPr = sourceCtTc.tcPr
        var targetTcPr = targetCtTc.tcPr
        if (targetTcPr == null) {
            targetTcPr = targetCtTc.addNewTcPr()
        }

        // 复制列跨度
        if (sourceTcPr.isSetGridSpan) {
            val sourceGridSpan = sourceTcPr.gridSpan
            // E.g. a source cell spanning 3 grid columns makes the target span 3 as well.
            targetTcPr.addNewGridSpan().`val` = sourceGridSpan.`val`
        }

        // 复制垂直合并
        if (sourceTcPr.isSetVMerge) {
            val sourceVMerge = sourceTcPr.vMerge
            val targetVMerge = targetTcPr.addNewVMerge()
            // In WordprocessingML a vMerge without a val means "continue", so copying the val only
            // when set keeps the restart/continue meaning identical.
            if (sourceVMerge.isSetVal()) {
                targetVMerge.setVal(sourceVMerge.`val`)
            }
        }

        // 复制水平合并
        if (sourceTcPr.isSetHMerge) {
            val sourceHMerge = sourceTcPr.hMerge
            val targetHMerge = targetTcPr.addNewHMerge()
            // Same rule as for vMerge: a missing val is preserved as missing.
            if (sourceHMerge.isSetVal()) {
                targetHMerge.setVal(sourceHMerge.`val`)
            }
        }
    }

    /**
     * 刷新表格行
     */
    private fun refreshTableRows(table: XWPFTable) {
        // 通过反射调用buildRows方法（如果存在）
        try {
            // getDeclaredMethod finds only a no-argument buildRows declared on XWPFTable itself.
            // If there is none, the exception is swallowed and the wrapper row list stays as it
            // was.
            val buildRowsMethod = XWPFTable::class.java.getDeclaredMethod("buildRows")
            // setAccessible lets a non-public method be invoked from this class.
            buildRowsMethod.isAccessible = true
            buildRowsMethod.invoke(table)
        } catch (e: Exception) {
            // 反射失败时忽略
        }
    }

    /**
     * 手动重建行列表
     */
    private fun rebuildRowsManually(table: XWPFTable) {
        try {
            // 获取表格的行列表
            val rows = table.rows
            // Every <w:tr> is re-wrapped in a new XWPFTableRow, so row objects held elsewhere no
            // longer match table.rows by identity.
            rows.clear()

            // 从CTTbl重新创建所有行
            val ctTbl = table.ctTbl
            val trList = ctTbl.trList
            for (ctTr in trList) {
                // 针对每个CTRow对象，创建一个新的XWPFTableRow对象
                rows.add(XWPFTableRow(ctTr, table))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 批量插入多行
     */
    fun insertMultipleRowsAfter(
        table: XWPFTable,
        targetRowIndex: Int,
        count: Int,
        copyContent: Boolean
    ): MutableList<XWPFTableRow> {
        val newRows = mutableListOf<XWPFTableRow>()

        // A count of zero or less returns an empty list without touching the table.
        if (count > 0) {
            // getRow returns null for an index outside the table, and the !! below then throws.
            var sourceRow = table.getRow(targetRowIndex)

            // 创建第一行
            val firstNewRow = insertRowAfter(table, sourceRow!!, copyContent)
            newRows.add(firstNewRow)

            // 创建后续行（基于前一行）
            for (i in 1 until count) {
                // Each later row goes after the previously added one, so the new rows stay
                // contiguous; e.g. targetRowIndex 2 and count 3 place them at 3, 4 and 5.
                val previousRow = newRows[newRows.size - 1]
                val currentIndex = table.rows.indexOf(previousRow)

                // 需要复制内容时以原目标行为模板，否则使用前一行
                val templateRow = if (copyContent) table.getRow(targetRowIndex) else previousRow
                val newRow = insertRowAfterRow(table, previousRow)

                // All inserts happen below targetRowIndex, so getRow(targetRowIndex) still returns
                // the original row and every copy uses the same template.
                if (copyContent) {
                    copyRowContentAndStyle(templateRow, newRow)
                }

                newRows.add(newRow)
            }
        }

        return newRows
    }

    /**
     * 插入行并设置数据
     */
    fun insertRowWithData(
        table: XWPFTable,
        targetRowIndex: Int,
        data: Array<String?>
    ): XWPFTableRow {
        // 获取参考行
        val referenceRow = table.getRow(targetRowIndex)

        // 插入新行
        val newRow = insertRowAfter(table, referenceRow!!, true)

        // 清除现有内容
        for (cell in newRow.tableCells) {
            // insertRowAfter was asked to copy, so the new row carries the reference row's cell
            // properties and merges. Clearing keeps those and drops only the copied paragraphs and
            // runs.
            clearCellContent(cell)
            // A cell needs at least one paragraph, even one left without data.
            cell.addParagraph()
        }

        // 设置新数据
        val cellCount = minOf(data.size, newRow.tableCells.size)
        // Extra values beyond the row's cells are ignored, and cells past data.size stay blank;
        // e.g. 4 values into 3 cells fill cells 0 to 2.
        for (i in 0 until cellCount) {
            // A null entry leaves its cell with only the blank paragraph added above.
            if (data[i] != null) {
                val cell = newRow.getCell(i)
                if (cell.paragraphs.isEmpty()) {
                    cell.addParagraph()
                }
                // setText writes into a new run in the cell's first paragraph. That paragraph was
                // freshly added, so the text carries no run or paragraph formatting from the
                // reference row.
                cell.setText(data[i])
            }
        }

        return newRow
    }

}
