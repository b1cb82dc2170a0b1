/*
 * Draws text on an Android Canvas, aligned horizontally to an anchor x or within a startX..endX
 * span. Optional vertical alignment is derived from the Paint's font metrics. Two wrapping
 * routines first split the text at newlines and then break each paragraph by measured width.
 * drawTextWrapped measures character by character through findTextToFitWidth, while
 * drawTextWrappedWithVerticalAlignment binary-searches the break through findBreakIndexAndWidth.
 * Both wrapping routines return a Y value so drawing can continue below them. Two small helpers
 * report font height and the widest of several strings.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

object DrawTextUtils {

    /**
     * Moves x left by the measured width for RIGHT, or by half of it for CENTER, so that xPos
     * marks the right edge or the middle. yPos is used as the baseline unchanged. Empty text or a
     * null canvas draws nothing.
     */
    fun drawText(
        canvas: Canvas?,
        text: String,
        xPos: Float,
        yPos: Float,
        align: TextAlign,
        paint: Paint
    ) {
        if (text.isEmpty()) {
            return
        }
        if (canvas == null) return
        val len = paint.measureText(text)
        var x: Float = xPos
        when (align) {
            TextAlign.LEFT -> {}
            TextAlign.CENTER -> {
                x = xPos.minus(len / 2)
            }

            TextAlign.RIGHT -> {
                x = xPos.minus(len)
            }
        }
        canvas.drawText(text, x, yPos, paint)
    }

    /**
     * Measured from the top to the bottom of the font metrics. fm.top is negative, so the
     * subtraction yields a positive height.
     */
    fun getFontHeight(paint: Paint): Float {
        val fm: Paint.FontMetrics = paint.getFontMetrics()
        return fm.bottom - fm.top
    }


    /**
     * 绘制自动换行的文字
     * @param canvas 画布
     * @param text 要绘制的文字
     * @param startX 起始X坐标
     * @param endX 结束X坐标
     * @param yPos 基线Y坐标
     * @param align 水平对齐方式
     * @param paint 画笔
     * @return 实际绘制的Y坐标位置（方便后续内容继续绘制）
     */
    fun drawTextWrapped(
        canvas: Canvas,
        text: String,
        startX: Float,
        endX: Float,
        yPos: Float,
        align: TextAlign,
        paint: Paint
    ): Float {
        if (text.isEmpty()) {
            return yPos
        }

        val availableWidth = endX - startX
        if (availableWidth <= 0) {
            return yPos
        }

        // The line advance here is descent minus ascent, not the top-to-bottom height that the
        // other wrapping method uses.
        val fontHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
        var currentY = yPos

        // 按换行符分割文本
        val paragraphs = text.split("\n")

        for (paragraph in paragraphs) {
            // Empty paragraphs, including those produced by consecutive newlines, are skipped
            // without moving Y.
            if (paragraph.isEmpty()) {
                continue
            }

            var remainingText = paragraph

            while (remainingText.isNotEmpty()) {
                // 找到适合当前行宽度的文本
                val (lineText, nextText) = findTextToFitWidth(remainingText, paint, availableWidth)
                remainingText = nextText

                // 连一个字符都放不下时停止绘制该段落
                if (lineText.isEmpty()) {
                    // When even the first character is wider than the span, the rest of this
                    // paragraph is not drawn.
                    break
                }

                val textWidth = paint.measureText(lineText)
                val x = when (align) {
                    TextAlign.LEFT -> startX
                    TextAlign.CENTER -> startX + (availableWidth - textWidth) / 2
                    TextAlign.RIGHT -> startX + (availableWidth - textWidth)
                }

                canvas.drawText(lineText, x, currentY, paint)
                currentY += fontHeight
            }
        }

        // This is the baseline one font height below the last drawn line, or yPos if nothing was
        // drawn.
        return currentY
    }

    /**
     * 找到适合指定宽度的文本长度
     * @return Pair<适合宽度的文本, 剩余文本>
     */
    private fun findTextToFitWidth(
        text: String,
        paint: Paint,
        maxWidth: Float
    ): Pair<String, String> {
        if (text.isEmpty()) {
            return Pair("", "")
        }

        var width = 0f
        var charIndex = 0

        for (i in text.indices) {
            val charWidth = paint.measureText(text[i].toString())
            // Widths are summed one character at a time, and the text is split before the first
            // character that would push the sum past maxWidth. For example, with characters 30
            // wide and maxWidth 100, three characters fit because the fourth would make 120. The
            // split is then at index 3.
            if (width + charWidth > maxWidth) {
                // 找到了断点
                val fitText = text.substring(0, charIndex)
                val remainingText = text.substring(charIndex)
                return Pair(fitText, remainingText)
            }
            width += charWidth
            charIndex = i + 1
        }

        // 整个文本都适合当前宽度
        return Pair(text, "")
    }

    /**
     * 绘制自动换行的文字（支持上下对齐）
     * @param canvas 画布
     * @param text 要绘制的文字
     * @param startX 起始X坐标
     * @param endX 结束X坐标
     * @param baseY 基线锚点Y坐标
     * @param align 水平对齐方式
     * @param valign 垂直对齐方式：TOP（顶部对齐）、CENTER（上下居中）、BOTTOM（底部对齐）
     * @param fontSpace 行间距（额外增加的间距）
     * @param paint 画笔
     * @return 实际绘制结束的Y坐标位置（方便后续内容继续绘制）
     */
    fun drawTextWrappedWithVerticalAlignment(
        canvas: Canvas?,
        text: String,
        startX: Float,
        endX: Float,
        baseY: Float,
        align: TextAlign,
        valign: VerticalAlign,
        fontSpace: Float,
        paint: Paint
    ): Float {
        if (canvas == null) {
            return baseY
        }
        if (text.isEmpty()) {
            return baseY
        }

        val availableWidth = endX - startX
        val fm = paint.fontMetrics
        val fontHeight = fm.bottom - fm.top

        // startRenderY is the anchor for the current line and grows by fontHeight + fontSpace per
        // line. endDrawY grows only by fontSpace, so the returned value does not track the height
        // of the drawn text.
        var startRenderY = baseY // 连续绘制位置
        var endDrawY = baseY
        // 按换行符分割文本
        val paragraphs = text.split("\n")
        var anyText = false
        for (paragraph in paragraphs) {
            // An empty paragraph moves the anchor down by fontSpace only, not by a font height,
            // and leaves endDrawY unchanged.
            if (paragraph.isEmpty()) {
                // 空段落也占一行
                startRenderY += fontSpace
                continue
            }
            anyText = true
            var startIndex = 0
            val paragraphLength = paragraph.length
            while (startIndex < paragraphLength) {
                // 使用二分法找到最大可放置的字符数
                val (breakIndex, textWidth) = findBreakIndexAndWidth(
                    paragraph, startIndex, availableWidth, paint
                )

                val lineText: String
                // A negative index means one character is already too wide. That single character
                // is still drawn, with textWidth 0, so CENTER puts its left edge at the middle of
                // the span.
                if (breakIndex >= 0) {
                    lineText = paragraph.substring(startIndex, breakIndex)
                } else {
                    lineText = paragraph.substring(
                        startIndex,
                        minOf(startIndex + 1, paragraphLength)
                    )
                }

                // 计算X坐标（水平对齐）
                val x = when (align) {
                    TextAlign.LEFT -> startX
                    TextAlign.CENTER -> startX + (availableWidth - textWidth) / 2
                    TextAlign.RIGHT -> startX + (availableWidth - textWidth)
                }

                // 计算Y坐标（垂直对齐）
                val y = when (valign) {
                    // Because fm.top is negative, subtracting it pushes the baseline down so that
                    // the glyph top sits on the anchor.
                    VerticalAlign.TOP -> {
                        // 顶部对齐：baseY 是文字顶部
                        startRenderY - fm.top
                    }

                    // Uses the same formula as the CENTER case of the single-line drawText below.
                    VerticalAlign.CENTER -> {
                        // 居中对齐：baseY 是文字垂直中心
                        startRenderY + fontHeight / 2f + (fm.ascent + fm.descent) / 2f
                    }

                    VerticalAlign.BOTTOM -> {
                        // 底部对齐：baseY 是文字底部
                        startRenderY - fm.bottom
                    }
                }

                canvas.drawText(lineText, x, y, paint)
                // 移动到下一行
                startIndex = if (breakIndex >= 0) breakIndex else startIndex + 1
                // 返回位置每行累加行间距
                endDrawY += fontSpace
                // 更新连续绘制位置
                startRenderY += fontHeight + fontSpace
            }
            startRenderY += fontSpace
            endDrawY += fontSpace
        }
        // Drops the last paragraph's trailing spacing when any text was drawn. For example, one
        // paragraph wrapped into two lines with fontSpace 4 gives baseY + 4 + 4 + 4 − 4 = baseY +
        // 8. Text made only of newlines returns baseY.
        return if (anyText) endDrawY - fontSpace else endDrawY
    }

    /**
     * 使用二分法找到适合指定宽度的最大断点
     * @return Pair<断点索引, 文本宽度> 断点索引是最后一个适合的字符之后的位置，-1表示即使第一个字符也放不下
     */
    private fun findBreakIndexAndWidth(
        text: String,
        startIndex: Int,
        maxWidth: Float,
        paint: Paint
    ): Pair<Int, Float> {
        // This is the whole text length, not the remainder. measureText takes absolute start and
        // end indices into text.
        val remainingLength = text.length

        // 先检查整个剩余文本是否能放下
        val fullWidth = paint.measureText(text, startIndex, remainingLength)
        if (fullWidth <= maxWidth) {
            return Pair(remainingLength, fullWidth)
        }

        // 二分法查找断点
        var left = startIndex + 1
        var right = remainingLength
        var bestBreak = -1
        var bestWidth = 0f

        // Keeps the largest end whose width from startIndex is at most maxWidth. For example, with
        // 10 characters each 10 wide from index 0 and maxWidth 45: mid 5 measures 50 and is too
        // wide, mid 3 measures 30 and fits, mid 4 measures 40 and fits, so the result is (4, 40).
        while (left < right) {
            val mid = left + (right - left) / 2
            val width = paint.measureText(text, startIndex, mid)

            if (width <= maxWidth) {
                bestBreak = mid
                bestWidth = width
                left = mid + 1
            } else {
                right = mid
            }
        }

        // Reached when no candidate end was accepted, including when only one character remains
        // and the loop never ran. A result of -1 means even that single character is too wide.
        if (bestBreak == -1) {
            val width = paint.measureText(text, startIndex, startIndex + 1)
            if (width <= maxWidth) {
                return Pair(startIndex + 1, width)
            } else {
                return Pair(-1, 0f)
            }
        }

        return Pair(bestBreak, bestWidth)
    }

    /**
     * 绘制文字（支持水平和垂直对齐）
     * @param canvas 画布
     * @param text 要绘制的文字
     * @param xPos X轴锚点
     * @param yPos Y轴锚点
     * @param align 水平对齐方式
     * @param valign 垂直对齐方式：TOP（顶部对齐）、CENTER（上下居中）、BOTTOM（底部对齐）
     * @param paint 画笔
     */
    fun drawText(
        canvas: Canvas?,
        text: String,
        xPos: Float,
        yPos: Float,
        align: TextAlign,
        valign: VerticalAlign,
        paint: Paint
    ) {
        if (text.isEmpty()) {
            return
        }
        if (canvas == null) {
            return
        }
        val fm = paint.fontMetrics

        // 计算文字宽度
        val len = paint.measureText(text)

        // 计算文字高度（从top到bottom的距离）
        val fontHeight = fm.bottom - fm.top
        // Writes the raw top, bottom and ascent metrics to the debug log on every call.
        Log.d(
            "dsfdsfdsfs",
            "drawText:" + fm.top + ", " + fm.bottom + "," + fm.ascent
        )
        // 计算X坐标（水平对齐）
        val x: Float
        when (align) {
            TextAlign.LEFT -> x = xPos
            TextAlign.CENTER -> x = xPos - len / 2
            TextAlign.RIGHT -> x = xPos - len
        }

        // 计算Y坐标（垂直对齐）
        val y: Float
        when (valign) {
            VerticalAlign.TOP -> {
                // 顶部对齐：yPos是文字顶部
                // 计算基线位置，使文字顶部在yPos
                y = yPos - fm.top
            }

            // For example, with top −40, bottom 10, ascent −35 and descent 9, fontHeight is 50.
            // The baseline is then yPos + 25 − 13 = yPos + 12.
            VerticalAlign.CENTER -> {
                // 居中对齐：yPos是文字垂直中心
                // 计算基线位置，使文字垂直中心在yPos
                y = yPos + fontHeight / 2f + (fm.ascent + fm.descent) / 2f
            }

            VerticalAlign.BOTTOM -> {
                // 底部对齐：yPos是文字底部
                // 计算基线位置，使文字底部在yPos
                y = yPos - fm.bottom
            }
        }

        canvas.drawText(text, x, y, paint)
    }

    /**
     * 计算最大字符宽度
     * @param paint 画笔
     * @param arrayOf 字符
     * @return 最大宽度
     */
    fun getMaxFontWidth(paint: Paint, arrayOf: Array<String>): Float {
        var max = 0f
        for (value in arrayOf) {
            val width = paint.measureText(value)
            if (width > max) {
                max = width
            }
        }
        return max
    }
}
