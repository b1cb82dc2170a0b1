/*
 * One run of text with its own formatting flags, colour, size, font, list marker and hyperlink;
 * colour defaults to black and size to 12.
 */
package com.garnelio.robot.reportlibrary.doc.core

class StyledText(text: String?) {
    var text: String? = null
    var isBold = false
    var isItalic = false
    var isUnderline = false
    var isStrikethrough = false
    var isSuperscript = false
    var isSubscript = false
    var color: Color? = Color.BLACK
    var fontSize = 12f
    var fontName: String? = "Roboto"
    var listMarker: String? = null // 列表标记（如"1."、"a."、"&#8226;"等）
    var hyperlink: String? = null // 超链接URL

    init {
        this.text = text
    }
}
