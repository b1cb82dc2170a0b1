/*
 * Measures and breaks up text from Word documents read through Apache POI. Widths come from
 * calculateRunWidth, which multiplies a per-character ratio by the point size and then by 20;
 * calculateTextWidth, getParagraphLineCount and getParagraphTextHeight build on it to estimate a
 * paragraph's line count and height. wrapCellText and wrapText split text into line strings from
 * Segmenter pieces, with the segmenting language picked by a CJK check. getStyledParagraphText
 * turns a paragraph's runs into StyledText items, adding a list-marker item and page-break
 * sentinel items. The object holds no fields, so its functions can be called in any order.
 */
package com.garnelio.robot.reportlibrary.doc

import com.garnelio.robot.reportlibrary.doc.core.Cell
import com.garnelio.robot.reportlibrary.doc.core.Color
import com.garnelio.robot.reportlibrary.doc.core.StyledText
import org.apache.poi.xwpf.usermodel.UnderlinePatterns
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule
import java.math.BigInteger
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlin.math.max

object DocHelper {
    
    /**
     * 计算并分割单元格文字
     * @param cell 目标单元格
     * @param fontName 字体名称
     */
    fun wrapCellText(
        cell: Cell,
        fontName: String?
    ) {
        // Lays the text out in lines only when contentWidth exceeds the cell width less 5 on each
        // side; otherwise it just clears isTextTruncated. On overflow it stores the lines in
        // wrapTextList, sets isTextTruncated and rewrites height from its current value, so each
        // call works from whatever height the previous call left.
        val contentWidth = cell.contentWidth
        val margin = 50f
        val horizontalMargin = 5f
        // Per-line height is the cell height less 50 above and below: 300 gives 200, and three
        // wrapped lines then set height to 600.
        val height = cell.height - 2 * margin
        val text = cell.text ?: ""
        // Mean width per character of the whole text, used as slack below: a line is closed once
        // its text plus this piece plus two such widths would pass availableWidth.
        val averageCharWidth = contentWidth / text.length
        cell.lineHeight
        val availableWidth = cell.width - 2 * horizontalMargin
        
        if (contentWidth > availableWidth) {
            // A font size of 0 or less falls back to 12 pt for measuring pieces.
            val fontSize = if (cell.fontSize > 0) cell.fontSize else 12f
            val lang = getLanguage(text)
            // Segmenter runs in Chinese mode when any CJK ideograph occurs, else in English mode;
            // null pieces are dropped.
            val segmenter = Segmenter.segment(text, lang)
            val segmenterList = segmenter.filterNotNull()
            val result = mutableListOf<String>()
            val sb = StringBuilder()
            var index = 0
            // The index advances only in the first and third branches. The second flushes the
            // buffer and retries the same piece on an empty line, so each piece is placed once and
            // the buffer is always flushed by the last piece.
            while (index < segmenterList.size) {
                val section = segmenterList[index]
                val currentWidth = calculateRunWidth(section, fontSize, fontName)
                val currentWidthAverage = averageCharWidth
                if (currentWidth > availableWidth) {
                    // 当前行已经够长了，直接换行
                    if (sb.isNotEmpty()) {
                        result.add(sb.toString())
                        sb.clear()
                    }
                    // A piece wider than the line on its own is kept whole on a line by itself and
                    // is not split further.
                    result.add(section)
                    index++
                } else if (sb.isNotEmpty() && calculateRunWidth("$sb$section", fontSize, fontName) + 2 * currentWidthAverage > availableWidth) {
                    // 当前行加入这个section之后就不适合了，让它换行
                    result.add(sb.toString())
                    sb.clear()
                } else {
                    // 当前行中加入这个section
                    sb.append(section)
                    // 是结尾，直接添加
                    if (index == segmenterList.size - 1) {
                        result.add(sb.toString())
                        sb.clear()
                    }
                    index++
                }
            }
            cell.wrapTextList = result
            cell.height = result.size * height
            cell.isTextTruncated = true
        } else {
            cell.isTextTruncated = false
        }
    }
    
    /**
     * 按可用宽度分割文字
     * @param text 文字内容
     * @param availableWidth 可用宽度
     * @param contentWidth 文字内容宽度
     * @return 分割后的各行文字
     */
    fun wrapText(
        text: String,
        availableWidth: Int,
        contentWidth: Int
    ): MutableList<String> {
        val result = mutableListOf<String>()
        // Same line-breaking loop as wrapCellText, but every width is estimated as character count
        // times contentWidth / text.length. Example: 10 characters with contentWidth 200 give 20
        // per character; with availableWidth 100 a lone piece of up to 5 characters fits, while
        // joining onto a non-empty line is allowed only while the joined text stays at 3
        // characters or fewer, since (3 + 2) × 20 = 100 is not over the limit.
        val averageCharWidth = contentWidth.toFloat() / text.length
        val width = contentWidth
        
        // When the text already fits, the result is the whole text as its single line.
        if (width > availableWidth) {
            val lang = getLanguage(text)
            val segmenter = Segmenter.segment(text, lang)
            val segmenterList = segmenter.filterNotNull()
            val sb = StringBuilder()
            var index = 0
            while (index < segmenterList.size) {
                val section = segmenterList[index]
                val currentWidth = section.length * averageCharWidth
                if (currentWidth > availableWidth) {
                    // 当前行已经够长了，直接换行
                    if (sb.isNotEmpty()) {
                        result.add(sb.toString())
                        sb.clear()
                    }
                    result.add(section)
                    index++
                } else if (sb.isNotEmpty() && (sb.toString() + section).length * averageCharWidth + 2 * averageCharWidth > availableWidth) {
                    // 当前行加入这个section之后就不适合了，让它换行
                    result.add(sb.toString())
                    sb.clear()
                } else {
                    // 当前行中加入这个section
                    sb.append(section)
                    // 是结尾，直接添加
                    if (index == segmenterList.size - 1) {
                        result.add(sb.toString())
                        sb.clear()
                    }
                    index++
                }
            }
        } else {
            // 不需要换行
            result.add(text)
        }
        return result
    }
    
    
    /**
     * 多语言支持（暂时不支持英语和中文支持外的语种）
     * @param text 文字内容
     * @return 文字语种
     */
    private fun getLanguage(text: String): Segmenter.Language =
        if (containsChinese(text)) {
            // One CJK ideograph anywhere is enough to segment the whole text as Chinese.
            Segmenter.Language.CHINESE
        } else {
            Segmenter.Language.ENGLISH
        }
    
    /**
     * Returns, in order: an optional list-marker item styled like the first run, then one
     * StyledText per non-empty run text, with form feeds inside a run split out into page-break
     * sentinel items.
     */
    fun getStyledParagraphText(paragraph: XWPFParagraph): List<StyledText> {
        val runs = paragraph.runs
        val list: MutableList<StyledText> = ArrayList()
        
        var customListMarker: String? = null
        var numPr: CTNumPr? = null
        // Numbering properties are read defensively; any exception leaves numPr null, so the
        // paragraph is treated as unnumbered.
        try {
            if (paragraph.ctp == null || paragraph.ctp.pPr == null) {
            } else {
                numPr = paragraph.ctp.pPr.numPr
            }
        } catch (ignored: Exception) {
        }
        
        if (numPr != null) {
            try {
                val text = paragraph.text
                if (text != null && !text.isEmpty()) {
                    // Matches a marker at the very start of the text, such as '1.', '1.2', '(3)',
                    // 'a.' or '(b)' among other forms, together with the whitespace after it; the
                    // matched string, trailing spaces included, becomes the marker.
                    val pattern = Pattern.compile("^(([\u2160\u2161\u2162\u2163\u2164\u2165\u2166\u2167\u2168\u2169\u216a\u216b]|[\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341])[\u3001\uff0e.]?|([0-9]+\\.)+[0-9]+|[0-9]+\\.|\\([\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u53410-9]+\\)|[a-zA-Z]\\.|\\([a-zA-Z]\\))[\\s\u3000]*")
                    val matcher = pattern.matcher(text)
                    customListMarker = if (matcher.find()) {
                        matcher.group()
                    } else {
                        null
                    }
                } else {
                    customListMarker = null
                }
            } catch (e: Exception) {
                // 解析失败时不再生成编号
                numPr = null
                customListMarker = null
            }
        }
        if (numPr != null) {
            try {
                // With no textual marker but a numbering level, a placeholder such as '[3:0]' is
                // built from numId and ilvl. If numId is missing the exception is swallowed and no
                // marker is set.
                if (customListMarker == null && numPr.ilvl != null) {
                    val ilvl = numPr.ilvl.`val`.toInt()
                    val numid = numPr.numId.`val`.toString()
                    customListMarker = "[$numid:$ilvl]"
                }
            } catch (ignored: Exception) {
            }
        }
        
        // 如果有自定义编号，创建第一个StyledText，使用第一个run的格式
        if (customListMarker != null && !runs.isEmpty()) {
            // The marker item copies bold, italic, underline, size and family from the first run;
            // with no runs no marker item is added, even when numbering was found.
            val firstRun = runs[0]
            val listMarkerStyledText = StyledText(customListMarker)
            
            // 设置编号的样式（使用第一个run的格式）
            listMarkerStyledText.isBold = firstRun.isBold
            listMarkerStyledText.isItalic = firstRun.isItalic
            listMarkerStyledText.isUnderline = firstRun.underline != UnderlinePatterns.NONE
            
            if (firstRun.fontSizeAsDouble != null) {
                listMarkerStyledText.fontSize = firstRun.fontSizeAsDouble.toFloat()
            }
            
            if (firstRun.fontFamily != null) {
                listMarkerStyledText.fontName = firstRun.fontFamily
            }
            
            // 标记这是列表编号
            listMarkerStyledText.listMarker = customListMarker
            
            list.add(listMarkerStyledText)
        }
        
        // 处理原有的 runs
        for (run in runs) {
            // The full text of each run is read.
            val text = run.text()
            if (text != null && !text.isEmpty()) {
                // Example: 'a\fb' gives 'a', a marker, 'b'; '\fb' gives a marker then 'b'; a
                // trailing form feed as in 'a\f' adds no marker, because trailing empty parts are
                // dropped before the loop.
                if (text.contains("\u000C")) { // 检测 \f 换页符
                    // 分割文本
                    val parts = text.split("\u000C".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    
                    for (i in parts.indices) { // 普通文本
                        if (!parts[i].isEmpty()) {
                            list.add(buildStyledText(run, parts[i]))
                        } // 添加分页标记（除了最后一个部分）
                        if (i < parts.size - 1) {
                            // The page break is an ordinary StyledText whose text and fontName are
                            // fixed sentinel strings, with no other style set.
                            val pageBreak = StyledText("PAGE_BREAK_MARKER")
                            pageBreak.fontName = "PAGE_BREAK_FONT"
                            list.add(pageBreak)
                        }
                    }
                } else {
                    list.add(buildStyledText(run, text))
                }
            }
        }
        return list
    }
    
    /**
     * Builds one StyledText from a run's formatting; runText is used unless it is null or empty,
     * in which case the run's getText(0) is taken instead.
     */
    fun buildStyledText(run: XWPFRun, runText: String?): StyledText {
        val text = if (runText == null || runText.isEmpty()) {
            run.getText(0)
        } else {
            runText
        }
        val styledText = StyledText(text)
        // 设置样式
        styledText.isBold = run.isBold
        styledText.isItalic = run.isItalic
        styledText.isUnderline = run.underline != UnderlinePatterns.NONE
        styledText.isStrikethrough = run.isStrikeThrough
        // Only positive sizes are copied, so an unset size leaves fontSize as constructed.
        if (run.fontSizeAsDouble != null && run.fontSizeAsDouble > 0) {
            styledText.fontSize = run.fontSizeAsDouble.toFloat()
        }
        if (run.fontFamily != null && run.fontFamily.isNotEmpty()) {
            styledText.fontName = run.fontFamily
        } else {
            // Runs with no font family get the name 'regular'.
            styledText.fontName = "regular"
        }
        
        val colorHex = run.color
        if (colorHex != null) {
            try {
                // A leading '#' is stripped and only six hex digits are parsed, e.g. '1A2B3C'
                // gives 26, 43, 60 as 0–255 floats. Values of any other length leave color
                // untouched, while bad hex digits set black.
                val cleanHex = colorHex.replace("^#".toRegex(), "")
                if (cleanHex.length == 6) {
                    val r = cleanHex.substring(0, 2).toInt(16)
                    val g = cleanHex.substring(2, 4).toInt(16)
                    val b = cleanHex.substring(4, 6).toInt(16)
                    styledText.color = Color(r.toFloat(), g.toFloat(), b.toFloat())
                }
            } catch (e: Exception) {
                styledText.color = Color.BLACK
            }
        }
        return styledText
    }
    
    fun getParagraphLeading(
        paragraph: XWPFParagraph,
        defaultFontSize: Float
    ): Float {
        // 行间距
        val defaultLeading = defaultFontSize * 1.5f
        // Leading in points: 1.5 × defaultFontSize plus any positive spacing before and after,
        // divided by 20 from twips, and never below 1.1 × defaultFontSize. Example: size 10 with
        // 240 before and 120 after gives 15 + 12 + 6 = 33. If reading spacing throws, the bare 1.5
        // × size is kept.
        var effectiveLeading = defaultLeading
        try {
            var leading = defaultLeading
            if (paragraph.spacingBefore > 0) {
                leading += paragraph.spacingBefore / 20f // twips 转 points
            }
            if (paragraph.spacingAfter > 0) {
                leading += paragraph.spacingAfter / 20f // twips 转 points
            }
            effectiveLeading = leading
        } catch (ignored: Exception) {
        }
        return max(effectiveLeading, defaultFontSize * 1.1f)
    }
    
    /**
     * Returns the raw before value in twips, unlike getParagraphLeading, which converts to points.
     * It gives 0 when the paragraph, its properties, the spacing or the before value is absent,
     * when the value is not a Number, or when reading throws.
     */
    fun getParagraphBeforeSpacing(paragraph: XWPFParagraph?): Float {
        if (paragraph == null) return 0f
        
        try {
            // 获取段落属性
            if (paragraph.ctp == null) return 0f
            if (paragraph.ctp.pPr == null) return 0f
            val pPr = paragraph.ctp.pPr
            if (!pPr.isSetSpacing) return 0f
            
            // 获取间距设置
            val spacing = pPr.spacing
            if (spacing == null) return 0f
            if (!spacing.isSetBefore) return 0f
            
            // 获取段前间距 (twips, 1/20 pt)
            val beforeSpacing: Any? = spacing.before
            // 使用更安全的类型转换方式
            if (beforeSpacing is Number) {
                return beforeSpacing.toFloat()
            }
            return 0f
        } catch (_: Exception) {
            // 获取段前间距失败
            return 0f
        }
    }
    
    
    /**
     * 计算段落的实际文字高度（基于段落文字内容）
     * @param paragraph 目标段落
     * @param width 段落宽度
     * @return 段落的文字高度
     */
    fun getParagraphTextHeight(
        paragraph: XWPFParagraph?,
        width: Float,
    ): Float {
        if (paragraph == null) return 0f
        
        val runs = paragraph.runs
        if (runs == null || runs.isEmpty()) return 0f
        
        // 遍历 runs 取最大的字体大小
        var fontSize = 0f
        var cache = 0f
        for (run in runs) {
            if (run == null) continue
            val runFontSize = run.fontSizeAsDouble
            if (runFontSize != null && runFontSize > cache) {
                cache = runFontSize.toFloat()
                fontSize = cache
            }
        }
        if (fontSize == 0f) {
            fontSize = 12f
        }
        // This is the font size scaled to twips. For example, 12 pt gives 240.
        val charWidth = fontSize * 20f // 单倍行高按字体大小计算
        val lineHeightFactor = getParagraphLineHeightFactor(paragraph)
        
        
        val lineHeight = charWidth * lineHeightFactor
        
        // 获取段落的行数
        val lineCount = getParagraphLineCount(paragraph, width)
        
        // The result is in twips: line height × line count. Example: largest size 12, factor 1.5
        // and 3 lines give 240 × 1.5 × 3 = 1080.
        return lineHeight * lineCount
    }
    
    /**
     * 计算段落的行数
     * @param paragraph 段落对象
     * @return 预估的行数
     */
    fun getParagraphLineCount(paragraph: XWPFParagraph?, width: Float): Int {
        // Never returns less than 1, even for a null or empty paragraph.
        if (paragraph == null) return 1
        
        val text = paragraph.text
        if (text == null || text.isEmpty()) return 1
        
        if (width <= 0) {
            // 使用字符数估算
            val charsPerLine = 20
            // Without a usable width, 20 characters per line are assumed: 45 characters give 3
            // lines.
            return max(ceil(text.length.toDouble() / charsPerLine).toInt(), 1)
        }
        
        // 使用宽度来估算行数
        val textWidth = calculateTextWidth(paragraph, text)
        // textWidth is in twips from calculateRunWidth, and 60 is taken off the width. Example:
        // textWidth 5000 with width 2060 gives 5000 / 2000 = 2.5, rounded up to 3.
        val availableWidth = width - 60f
        if (availableWidth <= 0) return 1
        
        return max(ceil(textWidth.toDouble() / availableWidth).toInt(), 1)
    }
    
    /**
     * Mirror of getParagraphBeforeSpacing for the after value, with the same zero fallbacks and
     * the same unconverted twips result.
     */
    fun getParagraphAfterSpacing(paragraph: XWPFParagraph?): Float {
        if (paragraph == null) return 0f
        
        try {
            // 获取段落属性
            if (paragraph.ctp == null) return 0f
            if (paragraph.ctp.pPr == null) return 0f
            val pPr = paragraph.ctp.pPr
            if (!pPr.isSetSpacing) return 0f
            
            // 获取间距设置
            val spacing = pPr.spacing
            if (spacing == null) return 0f
            if (!spacing.isSetAfter) return 0f
            
            // 获取段后间距 (twips, 1/20 pt)
            val afterSpacing: Any? = spacing.after
            // 使用更安全的类型转换方式
            if (afterSpacing is Number) {
                return afterSpacing.toFloat()
            }
            return 0f
        } catch (_: Exception) {
            // 获取段后间距失败
            return 0f
        }
    }
    
    /**
     * 计算段落内容的实际文字宽度
     * @param paragraph 目标段落
     * @param text 文字内容
     * @return 文字宽度
     */
    fun calculateTextWidth(paragraph: XWPFParagraph?, text: String?): Float {
        // Sums calculateRunWidth over each run that has text, using the run's own size (12 when
        // unset or not positive) and family. The text argument is only measured as a fallback, at
        // 12 pt in Roboto, when there are no runs or the runs sum to zero.
        if (paragraph == null || text == null || text.isEmpty()) return 0f
        
        val runs = paragraph.runs // 如果有 runs，基于 runs 计算更准确的文字宽度
        if (runs == null || runs.isEmpty()) {
            // 如果没有 runs，基于文字内容计算
            return calculateRunWidth(text, 12f, "Roboto")
        }
        var totalWidth = 0f
        for (run in runs) {
            if (run == null) continue
            val fontSize = run.fontSizeAsDouble
            val runText = run.text()
            val fontFamily = run.getFontFamily()
            
            if (runText == null || runText.isEmpty()) continue
            
            val fontSizeValue =
                if (fontSize != null && fontSize > 0.0)
                    fontSize
                else
                    12.0 // 默认字体大小

            totalWidth += calculateRunWidth(
                runText,
                fontSizeValue.toFloat(),
                fontFamily
            )
        }
        
        return if (totalWidth == 0f) {
            // 如果计算结果为0，使用默认字体计算
            calculateRunWidth(text, 12f, "Roboto")
        } else totalWidth
    }
    
    /**
     * 使用指定字体计算文本实际宽度
     *
     * @param text 文本内容
     * @param fontPoints 字体大小（磅）
     * @param fontFamily 字体名称
     * @return 文本实际宽度
     */
    fun calculateRunWidth(
        text: String,
        fontPoints: Float,
        fontFamily: String?
    ): Float {
        // Each character adds ratio × fontPoints, and the sum is multiplied by 20. A monospace
        // family gives every character 0.5, ideographs included; otherwise ideographs take 1.0 and
        // other characters take a ratio by class. Example, 12 pt non-monospace 'Ab 1': 0.5 + 0.5 +
        // 0.25 + 0.5 = 1.75, × 12 = 21, × 20 = 420.
        val isMonospace = isMonospaceFont(fontFamily)
        
        var totalWidth = 0f
        
        // 更精确的字符宽度计算
        for (c in text.toCharArray()) {
            var ratio: Float
            
            // 中文字符通常占用完整的字体大小宽度
            if (isMonospace) {
                ratio = 0.5f
            } else if (isChineseChar(c)) {
                ratio = 1.0f  // 中文字符宽度接近字体大小
            } else {
                // Classes are tried in the order digit, letter, whitespace, punctuation, so a
                // character in two classes takes the first match. Latin-1 letters such as 'é' fall
                // in the punctuation range and get 0.375, and characters in no class get 0.5.
                val nowF = when (true) {
                    // 英文、数字和标点
                    isDigit(c) -> 0.5f  // 数字稍窄
                    isLetter(c) -> 0.5f  // 字母宽度
                    isSpace(c) -> 0.25f  // 空格较窄
                    isPunctuation(c) ->
                        when {
                            c == '!' -> 0.333f
                            c == '"' -> 0.25f    // 引号较窄
                            c == '.' || c == ',' || c == '?' -> 0.333f  // 句号逗号
                            c == ':' || c == ';' -> 0.333f    // 冒号分号
                            c == '~' -> 0.25f          // 连接号较窄
                            c == '*' -> 0.375f           // 星号
                            c == '(' || c == ')' -> 0.375f  // 括号
                            c == '\'' -> 0.250f  // 单引号
                            c == '`' -> 0.250f   // 反引号
                            c == '{' || c == '}' -> 0.375f  // 大括号
                            c == '<' || c == '>' -> 0.375f  // 尖括号
                            // These three lie in the general punctuation range tested by
                            // isPunctuation and take 0.667.
                            c == '—' || c == '…' || c == '•' -> 0.667f  // 长连字符
                            else -> 0.375f       // 其他标点符号
                        }

                    // 其他字符保持默认宽度
                    else -> 0.5f
                }
                ratio = nowF
            }
            totalWidth += ratio * fontPoints
        }
        
        return totalWidth * 20
    }
    
    /**
     * 判断是否为等宽字体
     */
    fun isMonospaceFont(fontFamily: String?): Boolean {
        if (fontFamily == null) {
            return false
        }
        // 常见的等宽字体
        val monospaceFonts = arrayOf(
            "Courier", "Courier New", "Consolas", "Monaco",
            "Inconsolata", "DejaVu Sans Mono", "Roboto Mono",
            "Source Code Pro", "Fira Code"
        )
        // Case-insensitive substring match, so 'Courier New Bold' counts as monospace; plain
        // 'Roboto' does not, and that is the fallback family in calculateTextWidth.
        val lowerFontFamily = fontFamily.lowercase(Locale.getDefault())
        for (monoFont in monospaceFonts) {
            if (lowerFontFamily.contains(monoFont.lowercase(Locale.getDefault()))) {
                return true
            }
        }
        return false
    }
    
    /**
     * 检查文本是否包含中文字符
     */
    private fun containsChinese(text: String?): Boolean {
        if (text == null) return false
        for (c in text.toCharArray()) {
            if (isChineseChar(c)) {
                return true
            }
        }
        return false
    }
    
    /**
     * 判断是否为中文字符
     */
    fun isChineseChar(c: Char): Boolean {
        // Tests single UTF-16 chars against three fixed ranges; both calculateRunWidth and
        // containsChinese rely on it.
        return (c in '\u4E00'..'\u9FA5') ||  // CJK统一汉字（基本）
                (c in '\u3400'..'\u4DB5') ||  // CJK统一汉字扩展A
                (c in '\u9FA6'..'\uFAFF')     // CJK统一汉字扩展及兼容汉字
    }
    
    
    /**
     * 判断是否为数字
     */
    fun isDigit(c: Char): Boolean {
        return c in '0'..'9'
    }
    
    /**
     * 判断是否为英文字符
     */
    fun isLetter(c: Char): Boolean {
        return (c in 'a'..'z') || (c in 'A'..'Z')
    }
    
    /**
     * 判断是否为空格
     */
    fun isSpace(c: Char): Boolean {
        // Uses Kotlin's isWhitespace, so tabs and line breaks are measured like spaces at 0.25.
        return c.isWhitespace()
    }
    
    
    /**
     * 判断是否为标点符号
     */
    fun isPunctuation(c: Char): Boolean {
        return (c in '\u2000'..'\u206F') ||   // 常规标点
                (c in '\u3000'..'\u303F') ||   // CJK标点
                (c in '\u00A0'..'\u00FF') ||   // 拉丁字符标点
                c == '.' || c == ',' || c == ';' || c == ':' ||
                c == '!' || c == '?' || c == '(' || c == ')' ||
                c == '[' || c == ']' || c == '{' || c == '}' ||
                c == '<' || c == '>' || c == '|' || c == '\\' ||
                c == '/' || c == '~' || c == '`' || c == '!' ||
                c == '@' || c == '#' || c == '$' || c == '%' ||
                c == '^' || c == '&' || c == '*' || c == '_' ||
                c == '-' || c == '+' || c == '=' || c == '"' ||
                c == '\''  // 单引号
    }
    
    fun getParagraphLineHeightFactor(paragraph: XWPFParagraph?): Float {
        // A null paragraph yields 1.0, but a paragraph with no spacing element, or any read error,
        // yields 1.5.
        if (paragraph == null) return 1.0f
        try {
            val pPr = paragraph.ctp?.pPr
            if (pPr?.isSetSpacing != true) return 1.5f
            
            val spacing = pPr.spacing ?: return 1.5f
            
            return getLineHeight(spacing)
        } catch (e: Exception) {
            return 1.5f
        }
    }
    
    private fun getLineHeight(spacing: CTSpacing): Float {
        // 获取行间距规则
        val lineRule = if (spacing.isSetLineRule) spacing.lineRule else STLineSpacingRule.AUTO

        if (spacing.isSetLine) {
            // 获取行距值 (twips, 1/20 pt)
            val lineValue = spacing.line as BigInteger
            // Each rule returns a multiplier. "exact" and "atLeast" give the height relative to a
            // 12 pt line. "auto" and other rules give line/240 × 1.2, so 360 gives 1.8.
            return when (lineRule.toString()) {
                "auto" -> {
                    // 自动行距按行距值比例计算
                    lineValue.toFloat() / 240.0f * 1.2f
                }

                "exact" -> {
                    // 精确的行高 (twips)
                    val exactPoints: Float = lineValue.toFloat() / 20.0f
                    // Example: an exact 480 twips is 24 pt, giving factor 2.0; atLeast uses the
                    // same formula, so here it is not treated as a minimum.
                    exactPoints / 12.0f // 相对 12 磅行高的系数
                }

                "atLeast" -> {
                    // 至少行高 (twips)
                    val atLeastPoints: Float = lineValue.toFloat() / 20.0f
                    atLeastPoints / 12.0f
                }

                else -> {
                    // 默认自动计算
                    val factor: Float = lineValue.toFloat() / 240.0f
                    factor * 1.2f
                }
            }
        }
        // A spacing element with no line value yields 1.5.
        return 1.5f
    }
    
    /**
     * 判断是 TOC目录
     */
    fun isToc(cell: XWPFTableCell): Boolean {
        // True as soon as any body element's type name equals CONTENTCONTROL, ignoring case; null
        // body elements, or none of that type, give false. Nothing inside the control is examined.
        var hasTocField = false
        val body = cell.bodyElements
        if (body != null) {
            for (b in body) {
                if ("CONTENTCONTROL".equals(b.elementType.name, ignoreCase = true)) {
                    hasTocField = true
                    break
                }
            }
        }
        return hasTocField
    }
}
