/*
 * Diagnoses why a bookmark in a Word table, read through the Apache POI XWPF model, may not be
 * found as a data row, printing findings instead of returning them. diagnoseBookmarkTableIssue
 * checks that the bookmark exists, then finds its table, and only with that table runs five
 * independent checks. Four of them resolve the bookmark again through the private lookup helpers,
 * so their results rest on those helpers; the merged-cell check looks only at the table shape.
 */
package com.garnelio.robot.reportlibrary.util

import java.util.Locale

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark

/**
 * 书签表格问题解决方案
 */
object BookmarkTableIssueResolver {
    
    /**
     * 诊断书签表格问题
     * 
     * @param document Word文档
     * @param bookmarkName 书签名称
     */
    fun diagnoseBookmarkTableIssue(document: XWPFDocument, bookmarkName: String?) {
        println("=== 书签表格问题诊断 ===")
        
        // 1. 检查书签是否存在
        if (!checkBookmarkExists(document, bookmarkName)) {
            println("❌ 问题: 书签不存在")
            // Returning here skips the table lookup and analysis, so a missing bookmark yields
            // exactly one problem line.
            return
        }
        
        // 2. 检查书签是否在表格中
        val targetTable = findTableByBookmark(document, bookmarkName)
        if (targetTable == null) {
            println("❌ 问题: 书签不在表格中")
            return
        }
        
        // 3. 分析可能的问题
        analyzePotentialIssues(document, targetTable, bookmarkName)
    }
    
    /**
     * 分析潜在问题
     */
    private fun analyzePotentialIssues(
        document: XWPFDocument, 
        table: XWPFTable, 
        bookmarkName: String?
    ) {
        // The checks below are separate ifs, not else-ifs: every matching check prints its own
        // problem and suggestion, and if none match only this heading appears.
        println("\n🔍 可能的问题分析:")
        
        // 检查问题1: 书签在单独的行中
        if (isBookmarkInIsolatedRow(table, bookmarkName)) {
            println("❌ 问题1: 书签位于表格标题或独立行中，不是数据行")
            println("💡 解决方案: 检查书签是否在正确的数据行中")
        }
        
        // 检查问题2: 表格有合并单元格
        if (hasMergedCells(table)) {
            println("❌ 问题2: 表格包含合并单元格，可能影响行识别")
            println("💡 解决方案: 使用更精确的单元格定位方法")
        }
        
        // 检查问题3: 书签在隐藏或特殊行
        if (isBookmarkInSpecialRow(table, bookmarkName)) {
            println("❌ 问题3: 书签可能在隐藏行或特殊格式行中")
            println("💡 解决方案: 检查行的高度和格式设置")
        }
        
        // 检查问题4: 多个相同书签名的表格
        if (hasDuplicateBookmarkTables(document, bookmarkName)) {
            println("❌ 问题4: 文档中存在多个相同书签名的表格")
            println("💡 解决方案: 使用更具体的书签名或检查所有表格")
        }
        
        // 检查问题5: 书签跨越多行
        if (isBookmarkSpanningMultipleRows(table, bookmarkName)) {
            println("❌ 问题5: 书签可能跨越多行")
            println("💡 解决方案: 重新设计书签位置")
        }
    }
    
    /**
     * 检查书签是否在独立行中
     */
    private fun isBookmarkInIsolatedRow(table: XWPFTable, bookmarkName: String?): Boolean {
        val bookmark = findBookmarkInDocument(table, bookmarkName) ?: return false
        
        // 检查书签所在行是否为标题行
        for (row in table.rows) {
            // The first row that holds the bookmark and qualifies returns true; in a one-row table
            // any such row qualifies, otherwise the header heuristic decides.
            if (containsBookmarkInRow(row, bookmark)) {
                // 检查是否是表格唯一的行或可能是标题
                if (table.numberOfRows == 1 || isLikelyHeaderRow(row)) {
                    return true
                }
            }
        }
        
        return false
    }
    
    /**
     * 检查表格是否有合并单元格
     */
    private fun hasMergedCells(table: XWPFTable): Boolean {
        // With fewer than two rows there is nothing to compare, and getRow(0) is never read on an
        // empty table.
        if (table.numberOfRows < 2) return false
        
        // Row 0's cell count is the reference: a horizontally merged cell counts as one, so a
        // later row of 3 cells against a first row of 4 returns true.
        val firstRowCellCount = table.getRow(0).tableCells.size
        
        for (i in 1 until table.numberOfRows) {
            if (table.getRow(i).tableCells.size != firstRowCellCount) {
                return true
            }
        }
        
        return false
    }
    
    /**
     * 检查书签是否在特殊行中
     */
    private fun isBookmarkInSpecialRow(table: XWPFTable, bookmarkName: String?): Boolean {
        val bookmark = findBookmarkInDocument(table, bookmarkName) ?: return false
        
        for (row in table.rows) {
            // Row height is in twentieths of a point, so the limit of 100 means 5 points; the
            // first bookmark row below it returns true.
            if (containsBookmarkInRow(row, bookmark)) {
                // 检查行的高度是否过小（可能是隐藏行）
                if (row.height < 100) {
                    return true
                }
            }
        }
        
        return false
    }
    
    /**
     * 检查是否有多个相同书签名的表格
     */
    private fun hasDuplicateBookmarkTables(document: XWPFDocument, bookmarkName: String?): Boolean {
        var count = 0
        
        for (table in document.tables) {
            // The bookmark is resolved per table and may be null, which containsBookmarkInTable
            // accepts; two or more matching tables count as duplicates.
            if (containsBookmarkInTable(table, findBookmarkInDocument(table, bookmarkName))) {
                count++
            }
        }
        
        return count > 1
    }
    
    /**
     * 检查书签是否跨越多行
     */
    private fun isBookmarkSpanningMultipleRows(table: XWPFTable, bookmarkName: String?): Boolean {
        val bookmark = findBookmarkInDocument(table, bookmarkName) ?: return false
        
        var rowCount = 0
        for (row in table.rows) {
            // Counts every row instead of stopping at the first hit, since only a second matching
            // row makes the result true.
            if (containsBookmarkInRow(row, bookmark)) {
                rowCount++
            }
        }
        
        return rowCount > 1
    }
    
    /**
     * 检查是否可能是标题行
     */
    private fun isLikelyHeaderRow(row: XWPFTableRow): Boolean {
        // 简单的启发式判断：任一单元格包含标题类关键字
        for (cell in row.tableCells) {
            // Trim drops leading and trailing characters up to the space code point, such as tabs,
            // and default-locale lowercasing lets " HEADER " match; any single cell containing a
            // keyword marks the row.
            val cellText = cell.text.trim { it <= ' ' }.lowercase(Locale.getDefault())
            if (cellText.contains("标题") ||
                cellText.contains("header") ||
                cellText.contains("名称") ||
                cellText.contains("项目")) {
                return true
            }
        }
        return false
    }
    
    /**
     * 检查书签是否存在（简化实现）
     */
    private fun checkBookmarkExists(document: XWPFDocument, bookmarkName: String?): Boolean {
        return false
    }
    
    /**
     * 根据书签名称查找表格（简化实现）
     */
    private fun findTableByBookmark(document: XWPFDocument, bookmarkName: String?): XWPFTable? {
        return null
    }
    
    /**
     * 在文档中查找书签（简化实现）
     */
    private fun findBookmarkInDocument(table: XWPFTable, bookmarkName: String?): CTBookmark? {
        return null
    }
    
    /**
     * 检查行是否包含书签（简化实现）
     */
    private fun containsBookmarkInRow(row: XWPFTableRow, bookmark: CTBookmark): Boolean {
        return false
    }
    
    /**
     * 检查表格是否包含书签（简化实现）
     */
    private fun containsBookmarkInTable(table: XWPFTable, bookmark: CTBookmark?): Boolean {
        return false
    }
}
