/*
 * Draws a left label, a right label and a row of dots between them, like a leader line. The labels
 * come from XML attributes or the two text setters, each of which triggers a redraw. Sizes are
 * converted from dp once at construction, measuring asks only for the text height, and drawing
 * places the left text at the left padding and the right text flush against the right padding. The
 * gap that remains is filled with as many fixed-pitch dots as fit.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.alratia.R

class DotSeparatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** 左右文字内容 */
    var leftText: String = ""
        set(value) {
            field = value
            invalidate() // 内容变化时重绘
        }

    var rightText: String = ""
        set(value) {
            field = value
            invalidate() // 内容变化时重绘
        }

    // 属性配置
    private val textSize = dp2px(20) // 字体大小
    /**
     * Text and dots share this one colour, and XML does not change it.
     */
    private val textColor = ContextCompat.getColor(context, android.R.color.black) // 字体颜色
    private val dotRadius = dp2px(2) // 点半径
    private val dotSpacing = dp2px(3) // 点间距
    private val dotColor = textColor // 点颜色

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize.toFloat()
        color = dotColor
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dotColor
        style = Paint.Style.FILL
    }

    init {
        // 读取XML属性
        val attrs = context.obtainStyledAttributes(attrs, R.styleable.DotSeparatorView, 0, 0)
        // A missing attribute becomes an empty string, which measures 0 px wide.
        leftText = attrs.getString(R.styleable.DotSeparatorView_leftText) ?: ""
        rightText = attrs.getString(R.styleable.DotSeparatorView_rightText) ?: ""
        attrs.recycle()
    }

    /**
     * 测量视图尺寸
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // bottom - top is the full font box including descent, so descenders are not clipped.
        val textHeight = textPaint.fontMetrics.run { bottom - top }
        val height =
            (paddingTop + paddingBottom + textHeight).toInt() // 高度 = padding + 文字高度
        // The requested width is 0, so an exact width spec gives the real width and an at-most
        // spec resolves to 0; the height follows the text unless the parent forces one.
        setMeasuredDimension(
            resolveSize(
                0, widthMeasureSpec
            ), resolveSize(height, heightMeasureSpec) // 宽度由父控件决定
        )
    }

    /**
     * 绘制视图内容
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 计算基线位置（文字垂直居中）
        val textHeight = textPaint.fontMetrics.run { bottom - top }
        // Centres the font box in the padded height, then subtracts the negative top to reach the
        // baseline: height 100, top -50, bottom 14 give (100 - 64) / 2 + 50 = 68.
        val baseLine =
            paddingTop + (height - paddingTop - paddingBottom - textHeight) / 2 - textPaint.fontMetrics.top

        // 获取文字宽度
        val leftTextWidth = textPaint.measureText(leftText)
        val rightTextWidth = textPaint.measureText(rightText)

        // 计算左右文字的起始坐标
        val leftTextStart = paddingLeft.toFloat()
        // The right text is right-aligned by hand because textPaint keeps the default left
        // alignment.
        val rightTextStart = width - paddingRight - rightTextWidth

        // 绘制左右文字
        canvas.drawText(leftText, leftTextStart, baseLine, textPaint)
        canvas.drawText(rightText, rightTextStart, baseLine, textPaint)

        // 计算点的起点和终点
        val dotsAreaStart = leftTextStart + leftTextWidth + dotSpacing
        // The dot area starts and ends one dotSpacing away from each label.
        val dotsAreaEnd = rightTextStart - dotSpacing

        // 如果可用空间足够，绘制点
        val dotsAreaWidth = dotsAreaEnd - dotsAreaStart
        if (dotsAreaWidth > 0) {
            // 计算根据当前 dotSpacing 可以容纳的点数
            val scaledDotWidth = dotSpacing + dotRadius * 2 // 点宽度 + 间距
            // Truncation drops a partial dot; at density 2.75 the radius is 6 and the spacing 8,
            // so the pitch is 20 px and a 105 px area holds 5 dots.
            val maxDots = (dotsAreaWidth / scaledDotWidth).toInt() // 计算可以容纳的点数

            // 按固定间距绘制点
            for (i in 0 until maxDots) {
                val x = dotsAreaStart + i * scaledDotWidth
                // Dots sit on the text baseline, and the first dot's centre is placed at
                // dotsAreaStart.
                canvas.drawCircle(x, baseLine, dotRadius.toFloat(), dotPaint)
            }
        }
    }

    /**
     * 将 dp 转换为 px
     */
    private fun dp2px(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 2.75 is 55.5,
        // which becomes 55.
        return (dp * scale + 0.5f).toInt()
    }

}
