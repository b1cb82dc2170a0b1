/*
 * Holds the measured size, padding, line height, borders and text styling of one table cell as
 * plain mutable fields with no behaviour of its own, so other code fills and reads them. Text
 * comes either as a single string or as a list of styled runs, and wrapped lines are kept in a
 * separate list.
 */
package com.garnelio.robot.reportlibrary.doc.core

class Cell {
    /**
     * 单元格索引
     */
    var index = 0

    /**
     * 单元格宽度
     */
    var width = 0f

    /**
     * 单元格高度
     */
    var height = 0f

    /**
     * 内容宽度
     */
    var contentWidth = 0f

    /**
     * 内容高度
     */
    var contentHeight = 0f

    /**
     * 单元格内边距
     */
    var margin = 0f

    /**
     * 行高
     */
    var lineHeight = 0f

    /**
     * 是否文本需要截断
     */
    var isTextTruncated = false

    /**
     * 边框
     */
    var borders: Map<String, CellBorder> = HashMap()

    /**
     * 文本
     */
    var text: String? = null

    /**
     * 文本样式列表
     */
    var textList: List<StyledText>? = null

    // 文字样式
    /**
     * 文字是否加粗
     */
    var isBold = false

    /**
     * 文字是否斜体
     */
    var isItalic = false

    /**
     * 字体大小
     */
    var fontSize = 0f

    /**
     * 字体名称
     */
    var fontName: String? = null

    /**
     * 换行文本列表
     */
    var wrapTextList: List<String>? = null
}
