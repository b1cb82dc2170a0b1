/*
 * Finds the first table cell in a Word document whose paragraphs contain a bookmark start with a
 * given name, and returns the table that holds it. The search walks tables in document order, then
 * each table's rows and cells, then each cell's paragraphs, and stops at the first exact match.
 * The match is kept with its zero-based row and cell indices. A table reader flattens rows into
 * trimmed cell text and prints them, and a result holder prints the status and rows.
 */
package com.garnelio.robot.reportlibrary.doc

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark

object EnhancedBookmarkTableReader {

    /**
     * Holds the matched bookmark with its table, row, cell and zero-based indices;
     * readCompleteTableData compares these indices to mark the bookmark's cell.
     */
    class BookmarkLocation(
        val table: XWPFTable,
        val row: XWPFTableRow,
        val rowIndex: Int,
        val cell: XWPFTableCell,
        val cellIndex: Int,
        val bookmark: CTBookmark
    )

    /**
     * 精确定位书签并读取其所在的完整表格
     * @param document Word文档对象
     * @param bookmarkName 要查找的书签名称
     * @return 包含书签所在位置的表格对象，找不到返回null
     */
    @JvmStatic
    fun readCompleteTableByBookmark(document: XWPFDocument, bookmarkName: String): XWPFTable? {
        /**
         * Yields null when no table has the bookmark; the row and cell details are dropped here.
         */
        return preciselyLocateBookmark(document, bookmarkName)
            ?.table
    }

    /**
     * 精确定位书签并返回其位置信息
     */
    private fun preciselyLocateBookmark(document: XWPFDocument, bookmarkName: String): BookmarkLocation? {
        val tables = document.tables

        // The first table containing the name wins, so a duplicate bookmark name in a later table
        // is never reached.
        for (table in tables) {
            //检查表格所有单元格中的书签
            val location = findBookmarkInTable(table, bookmarkName)
            if (location != null) {
                return location
            }
        }

        return null
    }

    /**
     * 在表格中查找书签位置
     */
    private fun findBookmarkInTable(table: XWPFTable, bookmarkName: String): BookmarkLocation? {
        // Any exception while walking the cells ends this table's search with null, so the caller
        // moves on to the next table instead of failing.
        try {
            for (rowIndex in 0 until table.getNumberOfRows()) {
                val row = table.getRow(rowIndex)
                for (cellIndex in row.getTableCells().indices) {
                    val cell = row.getCell(cellIndex)
                    // 检查单元格内的所有段落中的书签
                    val bookmark = findBookmarkInCell(cell, bookmarkName)
                    if (bookmark != null) {
                        return BookmarkLocation(table, row, rowIndex, cell, cellIndex, bookmark)
                    }
                }
            }
        } catch (e: Exception) {
            // 忽略单元格访问错误，继续查找
        }
        return null
    }

    /**
     * 在单元格中查找书签（检查所有段落）
     */
    private fun findBookmarkInCell(cell: XWPFTableCell, bookmarkName: String): CTBookmark? {
        for (paragraph in cell.getParagraphs()) {
            for (bookmark in paragraph.getCTP().getBookmarkStartList()) {
                // Matching is exact and case-sensitive.
                if (bookmarkName == bookmark.getName()) {
                    return bookmark
                }
            }
        }
        return null
    }

    /**
     * 读取完整的表格数据
     */
    private fun readCompleteTableData(
        table: XWPFTable,
        location: BookmarkLocation
    ): List<List<String>> {
        val tableData: MutableList<List<String>> = ArrayList()

        println("📊 读取表格数据，总行数: " + table.getNumberOfRows())

        for (rowIndex in 0 until table.getNumberOfRows()) {
            val row = table.getRow(rowIndex)
            val rowData: MutableList<String> = ArrayList()

            for (cellIndex in row.getTableCells().indices) {
                val cell = row.getCell(cellIndex)
                // Drops leading and trailing characters at or below a space, so "  A\t" becomes
                // "A".
                val cellText = cell.getText().trim { it <= ' ' }
                rowData.add(cellText)

                // 标记书签所在位置
                if (rowIndex == location.rowIndex && cellIndex == location.cellIndex) {
                    // Positions print one-based, so rowIndex 2 and cellIndex 0 print as row 3,
                    // column 1.
                    println("📍 书签位置: 行" + (rowIndex + 1) + " 列" + (cellIndex + 1))
                }
            }

            tableData.add(rowData)
            println("行 " + (rowIndex + 1) + ": " + rowData)
        }

        return tableData
    }

    class TableReadingResult(
        val isSuccess: Boolean,
        val message: String,
        val tableData: List<List<String>>?
    ) {
        fun printResult() {
            println("\n📋 读取结果:")
            println("成功: $isSuccess")
            println("消息: $message")

            // Rows print only when the read succeeded and data is present; otherwise only the
            // status and message appear.
            if (isSuccess && tableData != null) {
                println("数据行数: " + tableData.size)
                for (i in tableData.indices) {
                    println("行 " + (i + 1) + ": " + tableData.get(i))
                }
            }
        }
    }
}
