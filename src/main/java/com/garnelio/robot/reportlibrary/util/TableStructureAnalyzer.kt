/*
 * Prints to standard output a diagnostic report on the Word table that holds a named bookmark. It
 * finds the bookmark's start element by name, then finds the first top-level table whose cell
 * paragraphs hold that same element. For that table it prints each row's cell count, whether the
 * row holds the bookmark and the trimmed cell texts. It then prints the 1-based row and column of
 * the first cell holding the bookmark. The document is only read, never changed, and nothing is
 * returned.
 */
package com.garnelio.robot.reportlibrary.util

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark

/**
 * 表格结构分析器
 */
object TableStructureAnalyzer {
    /**
     * Prints a ❌ line and returns early if no bookmark start has this name, or if the found start
     * is not inside any top-level table.
     */
    fun analyzeBookmarkTableStructure(document: XWPFDocument, bookmarkName: String) {
        println("=== 表格结构分析 ===")
        println("书签名: $bookmarkName")

        // 先找到书签，再找到包含书签的表格
        val bookmark = findBookmark(document, bookmarkName)
        if (bookmark == null) {
            println("❌ 未找到书签: $bookmarkName")
            return
        }

        // The search uses the CTBookmark object that findBookmark returned, tested with contains
        // on each paragraph's bookmark-start list, rather than the name again.
        val table = findTableContainingBookmark(document, bookmark)
        if (table == null) {
            println("❌ 书签不在表格中")
            return
        }

        // 分析表格结构
        analyzeTableStructure(table, bookmark)
    }

    private fun analyzeTableStructure(
        table: XWPFTable,
        bookmark: CTBookmark
    ) {
        println("\n📊 表格基本信息:")
        println("表格行数: ${table.numberOfRows}")

        println("\n📋 行详细分析:")
        for (i in 0..<table.rows.size) {
            val row = table.rows[i]
            println("行 $i: ${getRowAnalysis(row, bookmark)}")
        }

        println("\n🔍 书签位置分析:")
        locateBookmarkInTable(table, bookmark)
    }

    private fun getRowAnalysis(row: XWPFTableRow, bookmark: CTBookmark): String {
        val sb = StringBuilder()
        sb.append("单元格数: ").append(row.tableCells.size)

        // 检查这行是否包含书签
        val containsBookmark = row.tableCells.any { cell -> containsBookmarkInCell(cell, bookmark) }
        sb.append(if (containsBookmark) " | ✅ 包含书签" else " | ❌ 不包含书签")

        // 分析行内容
        val rowContent = mutableListOf<String>()
        for (cell in row.tableCells) {
            val cellText = cell.getText()
            // trim { it <= ' ' } strips every leading and trailing character at or below the space
            // code, so control characters go too.
            rowContent.add("\"" + cellText.trim { it <= ' ' } + "\"")
        }
        sb.append(" | 内容: ")
            .append(rowContent.joinToString(", "))

        return sb.toString()
    }

    private fun locateBookmarkInTable(
        table: XWPFTable,
        bookmark: CTBookmark
    ) {
        for (rowIndex in 0..<table.numberOfRows) {
            val row = table.getRow(rowIndex)
            for (cellIndex in 0..<row.tableCells.size) {
                val cell = row.getCell(cellIndex)
                if (containsBookmarkInCell(cell, bookmark)) {
                    // Indexes are printed 1-based, so rowIndex 0 and cellIndex 2 show as row 1,
                    // column 3. Only the first matching cell in row-major order is reported.
                    println("✅ 书签位于: 第" + (rowIndex + 1) + "行, 第" + (cellIndex + 1) + "列")
                    val cellText = cell.getText()
                    println("   单元格内容: \"" + cellText.trim { it <= ' ' } + "\"")
                    return
                }
            }
        }
        println("❌ 无法在表格中找到书签具体位置")
    }

    private fun findTableContainingBookmark(
        document: XWPFDocument,
        bookmark: CTBookmark
    ): XWPFTable? {
        // document.tables holds only body-level tables, so a table nested inside a cell is not
        // searched here.
        for (table in document.tables) {
            if (containsBookmarkInTable(table, bookmark)) {
                return table
            }
        }
        return null
    }

    private fun containsBookmarkInTable(
        table: XWPFTable,
        bookmark: CTBookmark
    ): Boolean {
        for (row in table.rows) {
            for (cell in row.tableCells) {
                if (containsBookmarkInCell(cell, bookmark)) return true
            }
        }
        return false
    }

    private fun containsBookmarkInCell(
        cell: XWPFTableCell,
        bookmark: CTBookmark
    ): Boolean {
        for (paragraph in cell.paragraphs) {
            // A cell counts only if a bookmark start sits in one of its paragraphs. A bookmark
            // that starts outside the cell and ends inside it is not detected.
            if (paragraph.ctp.bookmarkStartList.contains(bookmark)) return true
        }
        return false
    }

    private fun findBookmark(
        document: XWPFDocument,
        bookmarkName: String
    ): CTBookmark? {
        // 搜索普通段落
        for (paragraph in document.paragraphs) {
            // Body paragraphs are searched before table cells. So when the same name appears in
            // both, the body-paragraph bookmark wins, and within each pass the first match in
            // document order is returned.
            for (bookmark in paragraph.ctp.bookmarkStartList) {
                if (bookmarkName == bookmark.name) return bookmark
            }
        }

        // 搜索表格
        for (table in document.tables) {
            for (row in table.rows) {
                for (cell in row.tableCells) {
                    for (paragraph in cell.paragraphs) {
                        for (bookmark in paragraph.ctp.bookmarkStartList) {
                            if (bookmarkName == bookmark.name) return bookmark
                        }
                    }
                }
            }
        }

        return null
    }
}
