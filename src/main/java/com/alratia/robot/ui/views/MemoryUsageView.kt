/*
 * Draws a horizontal stacked bar that splits a total into system, videos, photos and free amounts,
 * with a colored dot, a name and a GB value under each segment. Sizes and the four amounts come
 * from XML attributes or from setMemoryData, and onDraw turns them into ratios of their sum.
 * drawProgressBar fills the segments left to right inside a rounded clip. drawLabels then places
 * one label under the middle of each segment, createLabelInfo pulls each label back inside the
 * view's edges, and resolveOverlaps pushes colliding labels down to lower rows. The paints, Path
 * and Rect are allocated once in init and reused on every draw.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.alratia.R

class MemoryUsageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 颜色配置
    private val videosColor = Color.parseColor("#2196F3") // 蓝色
    private val photosColor = Color.parseColor("#4CAF50") // 绿色
    private val systemColor = Color.parseColor("#FF9800") // 橙色
    private val freeColor = Color.parseColor("#9CA7AF")   // 灰色
    private val labelColor = Color.WHITE
    private val valueColor = Color.parseColor("#BBBBBB")

    /**
     * Bar thickness, text size, dot radius and gap are in pixels; init sets dp-based defaults that
     * XML attributes may override.
     */
    private var barHeight = 0f
    private var textSizeMemory = 0f
    private var dotRadius = 0f
    private var spacing = 0f

    private lateinit var textBounds: Rect
    private lateinit var barPaint: Paint
    private lateinit var labelPaint: Paint
    private lateinit var valuePaint: Paint
    private lateinit var dotPaint: Paint
    private lateinit var freePath: Path
    /**
     * The amounts are drawn only relative to their sum, so their unit does not change the bar; the
     * labels simply print them with a GB suffix.
     */
    private var videosMemory = 0f
    private var photosMemory = 0f
    private var systemMemory = 0f
    private var freeMemory = 0f

    init {
        // This block runs after the color properties above are initialized, so initPaints can
        // already read labelColor and valueColor.
        init(context, attrs)

    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // 初始化尺寸
        barHeight = dp2px(20f)
        textSizeMemory = dp2px(12f)
        dotRadius = dp2px(4f)
        spacing = dp2px(8f)

        // A view built in code has no attributes, so every amount stays 0 and nothing is drawn
        // until setMemoryData supplies data.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MemoryUsageView)
            // Values are read by index from R.styleable.MemoryUsageView, and any attribute left
            // unset keeps the default passed as the second argument.
            freeMemory = typedArray.getFloat(2, 0f)
            videosMemory = typedArray.getFloat(7, 0f)
            photosMemory = typedArray.getFloat(3, 0f)
            systemMemory = typedArray.getFloat(5, 0f)
            barHeight = typedArray.getDimension(0, barHeight)
            textSizeMemory = typedArray.getDimension(6, textSizeMemory)
            dotRadius = typedArray.getDimension(1, dotRadius)
            spacing = typedArray.getDimension(4, spacing)
            // The TypedArray goes back to the pool once all values are copied out, so it must not
            // be read after this.
            typedArray.recycle()
        }

        freePath = Path()
        // The paints are built after the attributes are read, so the text paints pick up an
        // overridden textSizeMemory.
        initPaints()
    }

    private fun initPaints() {
        // 初始化画笔
        barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }

        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }

        labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = labelColor
            textSize = textSizeMemory
            textAlign = Paint.Align.LEFT
        }

        valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = valueColor
            textSize = textSizeMemory
            textAlign = Paint.Align.LEFT
        }

        // One Rect is shared by every text measurement, and each caller reads its width before the
        // next measurement overwrites it.
        textBounds = Rect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // If the sum is zero or negative, nothing is drawn, which also keeps the ratios below from
        // dividing by zero. For example, system 10, videos 20, photos 10 and free 60 give a total
        // of 100 and ratios of 0.1, 0.2, 0.1 and 0.6.
        val total = freeMemory + videosMemory + photosMemory + systemMemory
        if (total <= 0) return

        // 绘制进度条
        val top = spacing
        val bottom = top + barHeight

        // 计算各部分比例
        val systemRatio = (systemMemory / total).toFloat()
        val videosRatio = (videosMemory / total).toFloat()
        val photosRatio = (photosMemory / total).toFloat()
        val freeRatio = (freeMemory / total).toFloat()

        // 绘制进度条
        drawProgressBar(canvas, top, bottom, systemRatio, videosRatio, photosRatio, freeRatio)

        // 绘制文字和标记
        drawLabels(canvas, bottom, systemRatio, videosRatio, photosRatio, freeRatio)
    }

    /**
     * Fills the segments in the fixed order system, videos, photos, free, each starting where the
     * previous one ended. With a width of 1000 px and ratios of 0.1, 0.2 and 0.1, the boundaries
     * fall at 100, 300 and 400 px.
     */
    private fun drawProgressBar(
        canvas: Canvas,
        top: Float, bottom: Float,
        systemRatio: Float,
        videosRatio: Float,
        photosRatio: Float,
        freeRatio: Float
    ) {
        // 绘制圆角背景
        val radius = barHeight / 2
        // The reused path is reset so that earlier rectangles do not build up; clipping to it
        // rounds both ends of the bar with a half-height radius.
        freePath.reset()
        freePath.addRoundRect(0f, top, width.toFloat(), bottom, radius, radius, Path.Direction.CW)
        // The save and restore pair keeps the clip from cutting off the labels drawn afterwards.
        canvas.save()
        canvas.clipPath(freePath)

        // 绘制背景
        barPaint.color = Color.parseColor("#E0E0E0")
        canvas.drawRect(0f, top, width.toFloat(), bottom, barPaint)

        var currentLeft = 0f
        // 绘制System部分
        val systemWidth = width * systemRatio
        barPaint.color = systemColor
        canvas.drawRect(currentLeft, top, currentLeft + systemWidth, bottom, barPaint)
        currentLeft += systemWidth

        // 绘制Videos部分
        val videosWidth = width * videosRatio
        barPaint.color = videosColor
        canvas.drawRect(currentLeft, top, currentLeft + videosWidth, bottom, barPaint)
        currentLeft += videosWidth

        // 绘制Photos部分
        val photosWidth = width * photosRatio
        barPaint.color = photosColor
        canvas.drawRect(currentLeft, top, currentLeft + photosWidth, bottom, barPaint)
        currentLeft += photosWidth

        // 绘制Free部分（填满剩余宽度）
        barPaint.color = freeColor
        // The free part runs to the full width rather than using freeRatio, so rounding in the
        // earlier widths cannot leave a gap at the right end.
        canvas.drawRect(currentLeft, top, width.toFloat(), bottom, barPaint)

        canvas.restore()
    }

    private fun drawLabels(
        canvas: Canvas,
        barBottom: Float,
        systemRatio: Float,
        videosRatio: Float,
        photosRatio: Float,
        freeRatio: Float
    ) {
        // The first label row sits two spacings plus one dot radius below the bar.
        val textY = barBottom + spacing * 2 + dotRadius

        // 计算标记位置（居中对齐）
        val systemCenterX = width * systemRatio / 2
        // Each label's center is the sum of the widths of the segments before it plus half of its
        // own width. With a width of 1000 and ratios of 0.1, 0.2, 0.1 and 0.6, the centers are 50,
        // 200, 350 and 700.
        val videosCenterX = width * systemRatio + width * videosRatio / 2
        val photosCenterX = width * (systemRatio + videosRatio) + width * photosRatio / 2
        val freeCenterX = width * (systemRatio + videosRatio + photosRatio) + width * freeRatio / 2

        // New LabelInfo objects are built on every draw, so baselines lowered by resolveOverlaps
        // never carry over to the next frame.
        val labelInfos = mutableListOf<LabelInfo>()

        // 准备标签信息
        labelInfos.add(
            createLabelInfo(
                "SYSTEM", "${systemMemory}GB", systemColor,
                systemCenterX, textY
            )
        )
        labelInfos.add(
            createLabelInfo(
                "VIDEOS", "${videosMemory}GB", videosColor,
                videosCenterX, textY
            )
        )
        labelInfos.add(
            createLabelInfo(
                "PHOTOS", "${photosMemory}GB", photosColor,
                photosCenterX, textY
            )
        )
        // Labels are added in bar order, but resolveOverlaps sorts them by their clamped centers
        // before they are drawn.
        labelInfos.add(createLabelInfo("FREE", "${freeMemory}GB", freeColor, freeCenterX, textY))

        // 处理标签重叠
        resolveOverlaps(labelInfos)

        // 绘制所有标签
        labelInfos.forEach { info ->
            drawLabelInfo(canvas, info)
        }
    }

    /**
     * Measures the name and the value with their own paints and adds a 4 dp gap between them, then
     * moves the center so that the text block, plus the dot and gap on its left, stays inside the
     * view.
     */
    private fun createLabelInfo(
        label: String, value: String, color: Int,
        centerX: Float, baseline: Float
    ): LabelInfo {
        // 计算标签文字宽度
        labelPaint.getTextBounds(label, 0, label.length, textBounds)
        val labelWidth = textBounds.width().toFloat()

        // 计算数值文字宽度
        valuePaint.getTextBounds(value, 0, value.length, textBounds)
        val valueWidth = textBounds.width().toFloat()

        // 总宽度 = 标签文字 + 数值文字 + 文字间距
        val totalWidth = labelWidth + valueWidth + dp2px(4f)
        var finalCenterX = centerX

        // 检查是否超出边界，如果是则向内调整
        val leftEdge = finalCenterX - totalWidth / 2 - dotRadius * 2 - dp2px(4f)

        // The left edge includes the dot diameter and a 4 dp gap. At density 1, with a text width
        // of 80 and a dot radius of 8, the left edge is c minus 60, so a center of 50 moves to 60.
        if (leftEdge < 0) {
            finalCenterX = dotRadius * 2 + totalWidth / 2 + dp2px(4f)
        }

        val rightEdge = finalCenterX + totalWidth / 2 + dp2px(4f)

        // The right check runs after the left one, so if a block is too wide for both, the right
        // clamp wins.
        if (rightEdge > width) {
            finalCenterX = width - totalWidth / 2 - dp2px(4f)
        }

        return LabelInfo(
            label, value, color, finalCenterX, baseline,
            totalWidth, dotRadius
        )
    }

    /**
     * Sorts the labels by center and then walks each adjacent pair. When one label's right edge
     * passes the left edge of the next, dot included, the next label is lowered by one row. If the
     * current label was itself lowered, the next one is checked against the label before the
     * current one instead.
     */
    private fun resolveOverlaps(labelInfos: MutableList<LabelInfo>) {
        // 按照X坐标排序
        labelInfos.sortBy { it.centerX }

        for (i in 0 until labelInfos.size - 1) {
            val current = labelInfos[i]
            val next = labelInfos[i + 1]

            val currentRight = current.centerX + current.totalWidth / 2 + dp2px(4f)
            // Only the next label counts its dot, because the dot is drawn to the left of its
            // text.
            val nextLeft = next.centerX - next.totalWidth / 2 - next.dotRadius * 2 - dp2px(4f)

            if (currentRight > nextLeft) {
                // 标签重叠，尝试向下移动
                if (!current.needsAdjustment) {
                    // 向下移动下一个标签
                    next.needsAdjustment = true
                    // One row is the text size plus 8 dp, so 12 px text at density 1 drops the
                    // next label by 20 px.
                    next.baseline += textSizeMemory + dp2px(8f)
                } else {
                    // 当前标签已被下移，则检查与前一个标签的位置关系
                    if (i > 0) {
                        val prev = labelInfos[i - 1]
                        val prevRight = prev.centerX + prev.totalWidth / 2 + dp2px(4f)
                        if (prevRight > nextLeft) {
                            // 需要进一步向下调整
                            next.needsAdjustment = true
                            // The next label drops two rows, 40 px in the same example, to clear
                            // both the current label and the one before it.
                            next.baseline += 2 * (textSizeMemory + dp2px(8f))
                        } else {
                            // Without that overlap, the next label stays on its row and is marked
                            // unadjusted, so the following pair is treated as a fresh comparison.
                            next.needsAdjustment = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the name from the block's left edge and the value after the measured name width plus 4
     * dp. The dot is centered one radius plus 4 dp to the left of the text, raised one radius
     * above the baseline.
     */
    private fun drawLabelInfo(canvas: Canvas, info: LabelInfo) {
        val startX = info.centerX - info.totalWidth / 2

        // 计算圆圈位置
        val circleX = startX - info.dotRadius - dp2px(4f)
        val circleY = info.baseline - dotRadius
        canvas.drawText(info.label, startX, info.baseline, labelPaint)

        valuePaint.getTextBounds(info.value, 0, info.value.length, textBounds)

        // 测量标签文字宽度
        val labelWidth = labelPaint.measureText(info.label)

        // 绘制数值
        val valueX = startX + labelWidth + dp2px(4f)
        canvas.drawText(info.value, valueX, info.baseline, valuePaint)

        // 绘制圆圈
        dotPaint.color = info.color
        canvas.drawCircle(circleX, circleY, info.dotRadius, dotPaint)
    }

    /**
     * The width follows the width spec in any mode, while the height ignores its spec. The height
     * holds the bar, four spacings, three text rows and one dot diameter, which at density 1 with
     * the defaults is 20 + 32 + 36 + 8 = 96 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = (barHeight + spacing * 4 + textSizeMemory * 3 + dotRadius * 2).toInt()
        setMeasuredDimension(width, height)
    }

    // 更新内存数据并重绘
    fun setMemoryData(system: Float, videos: Float, photos: Float, free: Float) {
        // The parameters are ordered system, videos, photos, free. Only a redraw is needed because
        // the measured height does not depend on these values.
        this.videosMemory = videos
        this.photosMemory = photos
        this.systemMemory = system
        this.freeMemory = free
        // postInvalidate lets this setter be called from a thread other than the UI thread.
        postInvalidate()
    }

    /**
     * Scales by display density, so 4 dp becomes 12 px at density 3; the fixed gaps are converted
     * again on every draw.
     */
    private fun dp2px(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }


    // 标签信息类
    private class LabelInfo(
        val label: String,
        val value: String,
        val color: Int,
        var centerX: Float,
        var baseline: Float,
        val totalWidth: Float,
        val dotRadius: Float
    ) {
        /**
         * resolveOverlaps sets this when it lowers the label, and it decides how the following
         * pair is compared.
         */
        var needsAdjustment: Boolean = false
    }
}
