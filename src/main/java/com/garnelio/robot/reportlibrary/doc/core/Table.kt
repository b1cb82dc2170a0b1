/*
 * Plain mutable holder for a table's rows, size, default row height, borders map and a width type
 * taken from the WordprocessingML schema enum STTblWidth.
 */
package com.garnelio.robot.reportlibrary.doc.core

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth

class Table {
    var rowList: List<Row> = ArrayList()

    /**
     * 表格宽度
     */
    var width = 0f

    /**
     * 表格高度
     */
    var height = 0f

    /**
     * 默认行高
     */
    var defaultRowHeight = 0f

    /**
     * 边框
     */
    var borders: Map<String, CellBorder> = HashMap()

    /**
     * 宽度类型
     */
    var widthType: STTblWidth.Enum? = null
}
