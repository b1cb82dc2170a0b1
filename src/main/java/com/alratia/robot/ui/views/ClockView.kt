/*
 * Draws a twelve-hour dial as twelve 27° wedges separated by 3° gaps, with numbers and white rim
 * arcs, and lets taps pick a start hour and an end hour. onSizeChanged fixes the centre, the radii
 * and a hit box around each number. A tap is checked against those boxes first and otherwise
 * mapped to the wedge under its angle; both routes reach handleNumberClick, which updates
 * firstSelected and secondSelected, notifies the callback and redraws. In the default mode every
 * wedge in the range is coloured on its own, while in start-to-end mode one continuous arc is
 * filled and taps are ignored, so the range must come from setSelection or parseSetSelection.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.licheedev.myutils.LogPlus
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 自定义时钟视图
 *
 * 1. 支持选择起止时针，并以扇形显示选中范围
 * 2. 支持起点到终点的连续扇形绘制模式
 */
class ClockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives getSelectedRange() after every tap and after a successful parseSetSelection: (n, n)
     * while only one hour is chosen, (start, end) once both are.
     */
    var onSeondSelectedCallBack: ((Pair<Int,Int>?)->Unit)?= null

    // 常量定义
    private val defaultSectorColor = 0xFF525252L // 默认扇形颜色（灰色）
    /**
     * Colours are held as Long because an opaque ARGB literal such as 0xFFEFBE00 does not fit in a
     * Kotlin Int; toInt() at draw time keeps the same 32 bits.
     */
    private val selectedSectorColor = 0xFFEFBE00L // 选中扇形颜色
    private val numberColor = Color.WHITE // 数字颜色（白色）
    private val centerDotColor = Color.WHITE // 中心点颜色（白色）
    private val curveColor = Color.WHITE // 曲线颜色（白色）
    private val buttonColor = Color.DKGRAY // 按钮背景颜色（深灰色）

    // 圆心坐标
    private var centerX: Float = 0f
    private var centerY: Float = 0f

    // 大圆半径和小圆半径
    private var radius: Float = 0f      // 大圆半径
    /**
     * Distance from the centre to each number and to the centre of its hit box.
     */
    private var numberRadius: Float = 0f // 数字和按钮圆心的半径
    /**
     * Only used to size the hit boxes, whose half-width is 0.3 of this value.
     */
    private var buttonRadius: Float = 0f // 按钮区域的大小

    // 扇形绘制控制
    private val totalSectors = 12   // 总扇形数量
    private val gapAngle = 3f       // 扇形间隙角度（度）
    /**
     * With 12 sectors and 3° gaps each wedge spans (360 - 36) / 12 = 27°, so wedge plus gap is
     * 30°.
     */
    private val sectorAngle = (360f - totalSectors * gapAngle) / totalSectors // 每个扇形的角度
    /**
     * 27 / 2 + 90 = 103.5, so wedge 0 starts at -103.5° and is centred on -90°, which is straight
     * up in Android's clockwise, y-down angles; that is where 12 sits.
     */
    private val offsetAngle = sectorAngle / 2 + 90f // 角度偏移，使第一个扇形居中

    // 按钮位置矩形
    private val buttonRects = mutableMapOf<Int, RectF>() // 保存每个按钮的 RectF 位置

    // 画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG) // 用于绘制扇形
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 用于绘制数字
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 用于绘制中心点
    private val curvePaint = Paint(Paint.ANTI_ALIAS_FLAG) // 用于绘制曲线
    private val buttonPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 用于绘制按钮

    // 交互状态
    private var firstSelected: Int? = null  // 第一次选中的时针
    /**
     * Hours are stored as 1..12, not as sector indices; getIndexForNumber converts 12 to index 0.
     */
    private var secondSelected: Int? = null // 第二次选中的时针

    /**
     * Assigning this property directly does not redraw; setIsStartToEnd also calls invalidate().
     */
    var isStartToEnd = false


    init {
        setupPaints() // 初始化画笔
    }

    /**
     * 初始化画笔
     */
    private fun setupPaints() {
        paint.apply {
            style = Paint.Style.FILL
        }

        textPaint.apply {
            color = numberColor
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            // Placeholder only: onSizeChanged replaces it with 15% of the dial radius.
            textSize = 48f
        }

        centerPaint.apply {
            color = centerDotColor
            style = Paint.Style.FILL
        }

        curvePaint.apply {
            color = curveColor
            style = Paint.Style.STROKE
            strokeWidth = 9f
        }

        buttonPaint.apply {
            style = Paint.Style.FILL
            color = buttonColor
        }
    }

    /**
     * 大小变化时调用
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // The dial uses 40% of the shorter side; a 500×600 view gives radius 200, numberRadius
        // 160, buttonRadius 120, text size 30 and hit boxes 72 px wide.
        radius = min(w, h) * 0.4f
        numberRadius = radius * 0.8f // 数字和按钮圆心半径
        buttonRadius = radius * 0.6f // 按钮区域大小
        textPaint.textSize = radius * 0.15f
        initButtonRects() // 初始化按钮位置
    }

    /**
     * 初始化按钮位置 RectF
     */
    private fun initButtonRects() {
        buttonRects.clear()
        // Half the side of each square hit box, so with radius 200 the box reaches 36 px each way
        // from the number's centre.
        val buttonSize = buttonRadius * 0.3f
        for (i in 0 until totalSectors) {
            val number = if (i == 0) 12 else i
            // Simplifies to i * 30 - 90: index 0 (hour 12) lands at -90° (top) and index 3 at 0°
            // (right).
            val angle = i * (sectorAngle + gapAngle) - offsetAngle + sectorAngle / 2
            val angleRad = Math.toRadians(angle.toDouble())
            val x = centerX + (numberRadius * cos(angleRad)).toFloat()
            val y = centerY + (numberRadius * sin(angleRad)).toFloat()
            // Keys are hours 12, 1..11; handleTouch hands the key straight to handleNumberClick.
            buttonRects[number] = RectF(x - buttonSize, y - buttonSize, x + buttonSize, y + buttonSize)
        }
    }

    /**
     * 绘制视图
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // The rim arcs, numbers and centre dot are drawn afterwards in both modes so they stay on
        // top of the filled wedges.
        if (isStartToEnd){

            drawStartToEnd(canvas)
        }else {
            drawSectors(canvas) // 绘制12个扇形（每个固定角度）
        }

        drawCurves(canvas)  // 绘制浅色曲线
        drawNumbers(canvas) // 绘制数字（1-12）
        drawCenterDot(canvas) // 绘制中心白色小圆点


    }

    /**
     * 绘制12个扇形
     * 选中范围内的扇形使用选中颜色，其余使用默认颜色
     */
    private fun drawSectors(canvas: Canvas) {
        repeat(totalSectors) { i ->
            val startAngle = i * (sectorAngle + gapAngle) - offsetAngle

            // Each wedge is redrawn with its own colour every frame, so changing the selection
            // only needs invalidate().
            paint.color = (if (isSectorSelected(i)) selectedSectorColor else defaultSectorColor).toInt()

            val rect = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
            canvas.drawArc(rect, startAngle, sectorAngle, true, paint)
        }
    }

    private fun drawStartToEnd(canvas: Canvas){

        val start = firstSelected
        val end = secondSelected

        if (start != null && end != null) {
            // The hour number is used directly as the multiplier; for 12 this gives 360 - 103.5 =
            // 256.5°, the same direction as index 0.
            val startAngle = start * (sectorAngle + gapAngle) - offsetAngle

            // 计算扇形的总角度（从起点扇形起始到终点扇形结束）
            var sweepAngle = (end * (sectorAngle + gapAngle) - offsetAngle + sectorAngle - startAngle) % 360f

            // 跨越0度时结果为负，补足一圈
            if (sweepAngle < 0) {
                // Worked case, start 10 and end 2: start angle 196.5, end edge -16.5, difference
                // -213, which becomes 147 here, that is wedges 10, 11, 12, 1 and 2 (4 × 30 + 27).
                // When start equals end the sweep is a single wedge of 27°.
                sweepAngle += 360f
            }

            paint.color = selectedSectorColor.toInt()

            // 调整绘制区域，确保扇形不会遮挡曲线
            val strokeWidth = curvePaint.strokeWidth
            // Shrinking by half the 9 px stroke keeps the fill inside the white rim arcs drawn
            // next.
            val adjustedRadius = radius - strokeWidth / 2

            val rect = RectF(
                centerX - adjustedRadius,
                centerY - adjustedRadius,
                centerX + adjustedRadius,
                centerY + adjustedRadius
            )

            // useCenter = true closes the arc through the centre, so one pie slice covers the
            // wedges and the gaps between them.
            canvas.drawArc(rect, startAngle, sweepAngle, true, paint)


        }
    }

    /**
     * 绘制浅色曲线
     */
    private fun drawCurves(canvas: Canvas) {
        val rect = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        repeat(totalSectors) { i ->
            val startAngle = i * (sectorAngle + gapAngle) - offsetAngle
            // useCenter = false with a stroke paint draws only the outer rim of each wedge,
            // leaving the gaps open.
            canvas.drawArc(rect, startAngle, sectorAngle, false, curvePaint)
        }
    }

    /**
     * 绘制按钮（灰色圆形）
     */
    private fun drawButtons(canvas: Canvas) {
        for ((_, rect) in buttonRects) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, buttonPaint)
        }
    }

    /**
     * 绘制数字
     */
    private fun drawNumbers(canvas: Canvas) {
        repeat(totalSectors) { i ->
            val number = if (i == 0) 12 else i
            val angle = i * (sectorAngle + gapAngle) - offsetAngle + sectorAngle / 2
            val angleRad = Math.toRadians(angle.toDouble())
            val textX = centerX + (numberRadius * cos(angleRad)).toFloat()
            val textY = centerY + (numberRadius * sin(angleRad)).toFloat()
            // Shifting the baseline down by a third of the text size roughly centres the digit on
            // its point instead of sitting it above the point.
            canvas.drawText(number.toString(), textX, textY + textPaint.textSize / 3, textPaint)
        }
    }

    /**
     * 绘制中心白色小圆点
     */
    private fun drawCenterDot(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, radius * 0.08f, centerPaint)
    }

    /**
     * 判断扇形是否应该被选中（只在选中范围内显示颜色）
     */
    private fun isSectorSelected(sectorIndex: Int): Boolean {
        val start = firstSelected
        val end = secondSelected

        // When only secondSelected is set, this falls through to else, and isInSelectedRange then
        // returns false.
        return when {
            // 如果两个时针都未选，没有扇形被选中
            start == null && end == null -> false

            // 如果只有第一个时针被选中，只显示该扇形
            start != null && end == null -> sectorIndex == getIndexForNumber(start)

            // 如果两个时针都被选中，只显示选中范围内的扇形
            else -> isInSelectedRange(sectorIndex)
        }
    }

    /**
     * 判断扇形索引是否在选中范围内
     */
    private fun isInSelectedRange(sectorIndex: Int): Boolean {
        val start = firstSelected ?: return false
        val end = secondSelected ?: return false

        val startIndex = getIndexForNumber(start)
        val endIndex = getIndexForNumber(end)

        // A non-wrapping range such as 3 to 7 is inclusive on both ends.
        return if (startIndex <= endIndex) {
            sectorIndex in startIndex..endIndex
        } else {
            // A wrapping range such as 10 to 2 (indices 10 and 2) selects 10, 11, 0, 1 and 2; hour
            // 12 counts as index 0 on both sides.
            sectorIndex >= startIndex || sectorIndex <= endIndex
        }
    }

    /**
     * 处理触摸事件
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the press is handled, so one tap makes exactly one selection step.
        if (event.action == MotionEvent.ACTION_DOWN) {

            // 起点到终点模式下不响应点击
            if (!isStartToEnd) {
                handleTouch(event.x, event.y)
            }
        }
        // Returning true for every event, even in start-to-end mode, keeps the view as the
        // receiver of the rest of the gesture.
        return true
    }

    /**
     * 处理触摸点，判断是否在按钮或扇形区域
     */
    private fun handleTouch(x: Float, y: Float) {
        // Number boxes take priority; when none contains the point, the tap is resolved by angle,
        // including taps outside the dial.
        buttonRects.entries.find { it.value.contains(x, y) }?.let { handleNumberClick(it.key); return }
        handleSectorTouch(x, y)
    }

    /**
     * 处理扇形区域点击
     */
    private fun handleSectorTouch(x: Float, y: Float) {
        val dx = x - centerX
        val dy = y - centerY
        // Adding 103.5° makes 0 the leading edge of wedge 0; a tap straight up gives -90 + 103.5 =
        // 13.5, and a tap to the right gives 103.5.
        var angle = (Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat() + offsetAngle) % 360f
        if (angle < 0f) angle += 360f
        // Dividing by the 30° pitch picks the wedge, e.g. 103.5 / 30 → 3 (hour 3); a tap in a gap
        // counts toward the wedge before it.
        handleNumberClick(getNumberForIndex((angle / (sectorAngle + gapAngle)).toInt() % totalSectors))
    }

    /**
     * 处理时针选择逻辑
     */
    private fun handleNumberClick(clickedNumber: Int) {
        when {
            // The first tap starts a range of one hour.
            firstSelected == null -> {
                firstSelected=clickedNumber
                onSeondSelectedCallBack?.invoke(getSelectedRange())
            }


             // The second tap completes the range; tapping the same hour again gives a single-hour
             // range.
             secondSelected == null -> {
                 secondSelected = clickedNumber
                 onSeondSelectedCallBack?.invoke(getSelectedRange())
             }
            else -> {
                // A third tap starts a new range at the tapped hour and drops the old end.
                firstSelected = clickedNumber
                secondSelected = null

                onSeondSelectedCallBack?.invoke(getSelectedRange())
            }
        }
        invalidate() // 刷新视图
        println("First selected: $firstSelected, Second selected: $secondSelected")
    }

    /**
     * 获取选中的时间范围
     */
    fun getSelectedRange(): Pair<Int, Int>? {
        val start = firstSelected
        val end = secondSelected
        return when {
            start != null && end != null -> Pair(start, end)
            // A half-finished selection is reported as a one-hour range rather than null.
            start != null -> Pair(start, start)
            else -> null
        }
    }

    /**
     * 清除选中状态
     */
    fun clearSelection() {
        firstSelected = null
        secondSelected = null
        invalidate()
    }

    /**
     * 设置选中范围
     */
    fun setSelection(start: Int, end: Int) {
        firstSelected = start
        secondSelected = end
        invalidate()
    }

    /**
     * Unlike assigning isStartToEnd, this also schedules a redraw.
     */
    fun setIsStartToEnd(isStartToEnd:Boolean){
        this.isStartToEnd = isStartToEnd
        invalidate()
    }

    fun parseSetSelection(input:String?){
        // 正则表达式匹配两个在1~12之间的两位数
        val regex = Regex("""^(0[1-9]|1[0-2])(0[1-9]|1[0-2])$""")
        // The text must be exactly four digits, two hours from 01 to 12, e.g. "1002" → 10 and 2;
        // null is treated as an empty string and fails the match.
        val matchResult = regex.find(input ?: "")

        if (matchResult != null) {
            // Groups 1 and 2 hold the two hours; leading zeros disappear in toInt().
            val (num1, num2) = matchResult.destructured
                .let { m -> m.match.groupValues[1] to m.match.groupValues[2] }

            val value1 = num1.toInt()
            val value2 = num2.toInt()

            this.setSelection(value1,value2)

            LogPlus.e("数值===>${value1},,,${value2}")

            // setSelection does not notify, so the callback is posted to run after this call
            // returns, on a later pass of the view's message queue.
            post {
                onSeondSelectedCallBack?.invoke(getSelectedRange())
            }
        } else {
            println("输入格式不正确: $input")
        }

    }




    /**
     * 将数字映射到索引
     */
    private fun getIndexForNumber(number: Int): Int = if (number == 12) 0 else number

    /**
     * 将索引映射到数字
     */
    private fun getNumberForIndex(index: Int): Int = if (index == 0) 12 else index
}
