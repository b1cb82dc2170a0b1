/*
 * Draws a pipe-gradient chart in a custom Android View. Segment lengths and tilt angles are summed
 * into pipe-bottom heights, optionally fitted to the section's start and finish altitudes, and
 * plotted against cumulative distance. Around that line it draws an ideal start-to-end line,
 * tolerance bands, section-height lines and an angle or slope-percent curve on a right-hand axis.
 * setData and the section and tolerance setters run calcPlotPoints and then recalcAxisRange, which
 * stores the full data range in fullAxisRange. applyDisplayScale then cuts the visible xMin..yMax
 * window out of that range, using the zoom and position values that setDisplayScale or a drag
 * changes. onDraw stacks legend, info bar and scale line from the top, each returning its bottom
 * edge, and then draws grid, axes and the clipped data lines, all through coordinate helpers that
 * read the shared axis fields.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alratia.R
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.UnitChangeUtil
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan

/**
 * 管道坡度折线图。
 *
 * 显示：
 * - 理想管底线（首尾两点连线）
 * - 实测管底高程线
 * - 公差线（理想线 ± 公差，2根，红色虚线）
 * - 管段高度线（理想管底线及其上方管段高度处，2根，黑色）
 * - 角度/坡度变化曲线（右侧坐标轴）
 * - 网格线
 */
class PipelineGradientView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ==================== 可配置属性 ====================

    /** 测量点：dist=段长度(m), angleDeg=倾角(°), cumDist=累积距离(m) */
    data class MeasurePoint(val dist: Float, val angleDeg: Float, val cumDist: Float)

    /**
     * Assigning this property directly does not rebuild plotPoints or the axes; only setData does
     * that, and the section and tolerance setters re-run setData with the list stored here.
     */
    var points: List<MeasurePoint> = arrayListOf()

    // 绘图用的点（累积距离、高程、展示角度）
    private var plotPoints: List<PlotPoint> = emptyList()

    /**
     * A new section re-runs setData with the current points, because the fitting altitudes, pipe
     * height, pipe width and unit choice are all read from it.
     */
    var section: Section? = null
        set(value) { field = value; setData(points) }

    /** 公差（mm），画红色公差线 */
    var toleranceMm: Float = 50f
        set(value) { field = value; setData(points) }

    /**
     * Toggles that only change what is drawn just invalidate; showSlopePercent and
     * showSectionHeight also change axis ranges, so they call recalcAxisRange first when data
     * exists.
     */
    var showGrid: Boolean = true
        set(value) { field = value; invalidate() }

    var showTolerance: Boolean = true
        set(value) { field = value; invalidate() }

    var showAngleLine: Boolean = true
        set(value) { field = value; invalidate() }

    var showIdealLine: Boolean = true
        set(value) { field = value; invalidate() }

    /** 是否显示坡度百分比；true 时角度轴显示 tan(angle)*100% */
    var showSlopePercent: Boolean = false
        set(value) { field = value; if (plotPoints.isNotEmpty()) recalcAxisRange(); invalidate() }

    /** 是否显示管段高度线：理想管底及其上方管段高度处 */
    var showSectionHeight: Boolean = true
        set(value) { field = value; if (plotPoints.isNotEmpty()) recalcAxisRange(); invalidate() }

    /**
     * Non-finite arguments fall back to the defaults, and the rest are clamped, e.g. xZoom 20
     * becomes 8 and yZoom NaN becomes 1. This call does not fire onDisplayScaleChanged; only the
     * end of a drag does.
     */
    fun setDisplayScale(xZoom: Float, yZoom: Float, xPosition: Float = 0.5f, yPosition: Float = 0.5f) {
        horizontalZoom = xZoom.takeIf { it.isFinite() }?.coerceIn(0.5f, 8f) ?: 1f
        verticalZoom = yZoom.takeIf { it.isFinite() }?.coerceIn(0.5f, 16f) ?: 1f
        horizontalPosition = xPosition.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0.5f
        verticalPosition = yPosition.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0.5f
        applyDisplayScale()
        invalidate()
    }

    /**
     * The visible x span is the full span divided by this value. At 1 or below the window is
     * centred and horizontalPosition is ignored, so 0.5 shows twice the data width with the data
     * in the middle.
     */
    var horizontalZoom = 1f
        private set

    /**
     * Fraction from 0 to 1 of the hidden x range that lies left of the visible window: 0 shows the
     * start of the data and 1 shows the end.
     */
    var horizontalPosition = 0.5f
        private set

    var verticalZoom = 1f
        private set

    var verticalPosition = 0.5f
        private set

    /**
     * Fired when a drag ends (up or cancel), so an owner can read back the new zoom and position
     * values.
     */
    var onDisplayScaleChanged: (() -> Unit)? = null

    /**
     * Used as two min/max pairs in metres: left/right hold the x extremes and top/bottom hold the
     * smaller and larger height, not screen orientation. The initial value matches the empty-data
     * ranges set in recalcAxisRange.
     */
    private val fullAxisRange = RectF(0f, -0.1f, 10f, 0.1f)

    // ==================== 颜色定义 ====================
    private val colorBg = Color.WHITE
    private val colorGrid = Color.parseColor("#E8E8E8")
    private val colorAxis = Color.parseColor("#444444")
    private val colorIdeal = Color.BLACK
    private val colorMeasured = Color.parseColor("#2266CC")
    private val colorAngle = Color.parseColor("#9E9E9E")
    private val colorTolerance = Color.parseColor("#E53935")
    private val colorZeroLine = Color.parseColor("#CCCCCC")

    // ==================== 画笔 ====================
    private val paintGrid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorGrid; style = Paint.Style.STROKE; strokeWidth = 1.5f }
    private val paintAxis = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAxis; style = Paint.Style.STROKE; strokeWidth = 2f }
    private val paintIdeal = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorIdeal; style = Paint.Style.STROKE; strokeWidth = 4f; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    private val paintMeasured = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorMeasured; style = Paint.Style.STROKE; strokeWidth = 4f; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    /**
     * A wide, low-alpha, blurred stroke in the measured colour, drawn under paintMeasured so the
     * measured line gets a soft halo.
     */
    private val paintMeasuredGlow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = colorMeasured
        style = Paint.Style.STROKE
        strokeWidth = 16f
        alpha = 40
        maskFilter = BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL)
    }
    private val paintAngle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAngle; style = Paint.Style.STROKE; strokeWidth = 2f; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    /**
     * Dashes are 16 px drawn and 8 px skipped.
     */
    private val paintTolerance = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorTolerance; style = Paint.Style.STROKE; strokeWidth = 2.5f; pathEffect = DashPathEffect(floatArrayOf(16f, 8f), 0f) }
    // 黑色管段高度线（比理想线细）
    private val paintPipeLine = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 2.5f; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    private val paintDot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorMeasured; style = Paint.Style.FILL }
    private val paintDotStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }
    /**
     * Sizes are given in sp and converted through scaledDensity. onSizeChanged resets them, and
     * drawInfoBar resets its own paints, because drawInfoBar and drawScaleInfo shrink text to fit.
     */
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAxis; textSize = spToPx(10f) }
    private val paintTextSmall = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#666666"); textSize = spToPx(9f) }
    private val paintLegendText = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAxis; textSize = spToPx(10f) }
    private val paintInfoText = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#888888"); textSize = spToPx(INFO_TEXT_SIZE_SP) }
    private val paintInfoTextBold = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#666666"); textSize = spToPx(INFO_TEXT_SIZE_SP); typeface = Typeface.DEFAULT_BOLD }

    // ==================== 坐标轴范围 ====================
    private var xMin = 0f
    /**
     * xMin..yMax are the currently visible window in metres after zoom. aMin/aMax are the angle
     * axis range in display units (degrees or percent) and do not follow zoom.
     */
    private var xMax = 10f
    private var yMin = 0f
    private var yMax = 1f
    private var aMin = -2f
    private var aMax = 2f
    /**
     * baseChartTop is the default top of the plot area; chartTop may be pushed lower for one frame
     * in onDraw. The four chart edges are raw fractions of the view size, and padding is added
     * wherever they are used.
     */
    private var baseChartTop = 0f
    private var chartLeft = 0f
    private var chartRight = 0f
    private var chartTop = 0f
    private var chartBottom = 0f
    /**
     * Last pointer position, kept so each move event pans by the difference since the previous
     * event.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    // ==================== 事件处理 ====================

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With neither axis zoomed in there is nothing to pan, so the default View handling
        // (including clicks) applies.
        if (horizontalZoom <= 1f && verticalZoom <= 1f) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press outside the padded plot rectangle is refused so the gesture can go to
                // other views. A press inside it stops the parent from intercepting, so a
                // scrolling container cannot steal the drag.
                if (event.x !in (chartLeft + paddingLeft)..(chartRight - paddingRight) ||
                    event.y !in (chartTop + paddingTop)..(chartBottom - paddingBottom)
                ) {
                    return false
                }
                lastTouchX = event.x
                lastTouchY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val chartWidth = getChartWidth()
                val chartHeight = getChartHeight()
                // Before layout the plot size can be zero or negative, and dividing by it would
                // produce non-finite positions.
                if (chartWidth <= 0f || chartHeight <= 0f) return true
                if (horizontalZoom > 1f) {
                    // One pixel of drag equals 1/(chartWidth·(zoom−1)) of position, because the
                    // hidden range is full·(zoom−1)/zoom and the visible range spans chartWidth
                    // pixels. E.g. zoom 2 with an 800 px plot: dragging 80 px right lowers the
                    // position by 0.1, so the content follows the finger.
                    horizontalPosition = (horizontalPosition - (event.x - lastTouchX) / chartWidth / (horizontalZoom - 1f)).coerceIn(0f, 1f)
                }
                if (verticalZoom > 1f) {
                    // The sign is opposite to x because screen y grows downward while heights grow
                    // upward. Dragging down raises the position, which shows higher heights and
                    // moves the content down with the finger.
                    verticalPosition = (verticalPosition + (event.y - lastTouchY) / chartHeight / (verticalZoom - 1f)).coerceIn(0f, 1f)
                }
                lastTouchX = event.x
                lastTouchY = event.y
                applyDisplayScale()
                invalidate()
                return true
            }
            // Releases the parent, notifies the listener once per gesture, and reports a click
            // only on a real up so accessibility click handling still works.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                onDisplayScaleChanged?.invoke()
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        // Other actions such as extra pointers are consumed without panning.
        return true
    }

    /**
     * onTouchEvent calls this on a released drag; super still dispatches the click listener and
     * the accessibility event.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Example: full x 0..100, zoom 4 gives a visible width of 25 and a hidden width of 75. With
     * position 0.2, xMin is 15 and xMax is 40. With zoom 0.5 the visible width is 200, and the
     * factor 0.5 centres it: xMin −50, xMax 150.
     */
    private fun applyDisplayScale() {
        val fullWidth = fullAxisRange.width()
        val fullHeight = fullAxisRange.height()
        val visibleWidth = fullWidth / horizontalZoom
        val visibleHeight = fullHeight / verticalZoom
        xMin = fullAxisRange.left + (fullWidth - visibleWidth) * if (horizontalZoom > 1f) horizontalPosition else 0.5f
        yMin = fullAxisRange.top + (fullHeight - visibleHeight) * if (verticalZoom > 1f) verticalPosition else 0.5f
        xMax = xMin + visibleWidth
        yMax = yMin + visibleHeight
    }

    // ==================== 工具方法 ====================

    private val sectionHeightMm: Float
        get() = section?.height?.toFloatOrNull() ?: 0f

    /** 管径宽度（mm） */
    private val sectionWidthMm: Float
        get() = section?.width?.toFloatOrNull() ?: 0f

    /**
     * Shows the start and finish manhole names joined by an arrow, or an empty string with no
     * section.
     */
    private val sectionName: String
        get() = section?.let { "${it.startManhole}->${it.finishManhole}" } ?: ""

    /**
     * A null value means the section gives no direction; drawInfoBar then derives the direction
     * from the sign of the average angle.
     */
    private val flowReversed: Boolean?
        get() = section?.direction?.get()

    /**
     * Resolved from the section, then the current project, then the stored preference. Value 1
     * switches lengths to feet and millimetre values to inches wherever they are shown.
     */
    val unitSelect: Int
        get() = section?.unitSelect
            ?: HmiUipAppConstants.getCurrentProject()?.unitSelect
            ?: HmiSharePreferenceUtils.getSelectsUnit()

    /**
     * toDisplayLen and toRawLen are inverses. Tick positions are chosen in display units and
     * converted back to metres for placement, so an imperial grid lands on round feet values.
     */
    private fun toDisplayLen(meters: Float): Float {
        return if (unitSelect == 1) UnitChangeUtil.getFeetFromMeters(meters.toDouble()).toFloat() else meters
    }

    private fun toRawLen(displayLen: Float): Float {
        return if (unitSelect == 1) UnitChangeUtil.getMetersFromFeet(displayLen.toDouble()).toFloat() else displayLen
    }

    /**
     * Example: 2° gives tan ≈ 0.0349, shown as 3.49 %.
     */
    private fun toDisplayAngle(deg: Float): Float {
        return if (showSlopePercent) (tan(Math.toRadians(deg.toDouble())) * 100.0).toFloat() else deg
    }

    /**
     * Imperial values always show two decimals in inches. Metric values go through formatValue, so
     * 300 shows as "300" and 12.5 as "12.50".
     */
    private fun toDisplayMm(mm: Float): String {
        return if (unitSelect == 1) String.format("%.2f", UnitChangeUtil.getInchesFromMillimeters(mm.toDouble())) else formatValue(mm)
    }

    /**
     * Returns empty when neither dimension is positive. Equal dimensions, or only one given,
     * produce a diameter string with the larger value (width 0, height 600 → 600); otherwise
     * width*height is shown. The leading " | " is the info-bar separator, so this field also
     * becomes a possible line break in drawInfoBar.
     */
    private fun buildShapeField(): String {
        val width = sectionWidthMm
        val height = sectionHeightMm
        if (width <= 0f && height <= 0f) return ""
        val unit = UnitChangeUtil.getMillimetersUnit(unitSelect)
        val shape = if (width == height || width <= 0f || height <= 0f) {
            context.getString(R.string.slope_diameter, "${toDisplayMm(max(width, height))} $unit")
        } else {
            context.getString(R.string.slope_size, "${toDisplayMm(width)}*${toDisplayMm(height)} $unit")
        }
        return " | $shape"
    }

    /**
     * The plot area size inside the padding; the edges come from onSizeChanged, so both values are
     * zero or negative until the first layout.
     */
    private fun getChartWidth(): Float = chartRight - paddingRight - (chartLeft + paddingLeft)

    private fun getChartHeight(): Float = chartBottom - paddingBottom - (chartTop + paddingTop)

    // ==================== 数据设置 ====================

    fun setData(points: List<MeasurePoint>) {
        // The order matters: the points are stored, heights are rebuilt, and the axis fields are
        // refreshed before invalidate, because every draw helper reads those fields.
        this.points = points
        plotPoints = calcPlotPoints(points)
        recalcAxisRange()
        invalidate()
    }

    /**
     * 高程计算：
     *
     * 高度 = 基准高程 + 累积角度高差。
     *
     * 起点、终点高程都已填写（且不同时为 0）并且总长度有效时做拟合校正：
     * - 累积高差足够大且目标高差不为 0 → 按目标高差与累积高差的比例缩放
     * - 否则 → 按距离线性分配目标高差与累积高差之差
     *
     * 不做拟合时：基准取起点高程，缺失时由终点高程倒推，都没有时为 0。
     * 两端高程都为 0 视为未填写。
     */
    private fun calcPlotPoints(points: List<MeasurePoint>): List<PlotPoint> {
        // With no points the result is empty, and recalcAxisRange then falls back to its fixed
        // default ranges.
        if (points.isEmpty()) return emptyList()

        // 1. 累积高度变化(m)：Δh = dist * sin(θ)
        val heights = FloatArray(points.size)
        // Heights are running sums that already include the first point's own rise, so heights[0]
        // is not zero. Later every height is taken relative to heights.first(). E.g. (2 m, 30°),
        // (3 m, 0°) give heights [1.0, 1.0] and relative heights [0, 0].
        var cumH = 0f
        for (i in points.indices) {
            val seg = points[i]
            // Example: dist 10 m at 1° gives 10·0.01745 ≈ 0.1745 m of rise.
            val dh = seg.dist * sin(Math.toRadians(seg.angleDeg.toDouble())).toFloat()
            cumH += dh
            heights[i] = cumH
        }

        // 2. 起点/终点高程（无法解析或非有限值视为缺失）
        val startAlt = section?.startAltitude?.toFloatOrNull()?.takeIf { it.isFinite() }
        val endAlt = section?.finishAltitude?.toFloatOrNull()?.takeIf { it.isFinite() }

        // 3. 总长度（cumDist 为累积距离）
        val fixedDist = points.last().cumDist - points.first().cumDist
        // The rise from the first to the last point as measured by the angles, before any fitting.
        val measuredTotal = heights.last() - heights.first()

        // Both altitudes at 0 count as not entered, so no fit is made and the base is 0. Otherwise
        // the base is startAlt, or endAlt minus the measured rise when only the end is known. E.g.
        // endAlt 100 with a rise of 0.5 gives a base of 99.5, so the last point lands on 100.
        val bothZero = startAlt == 0f && endAlt == 0f

        // 4. 基准高度
        val startRef = if (bothZero) 0f else startAlt ?: endAlt?.let { it - measuredTotal } ?: 0f

        // 5. 目标总高差（终点高程 - 起点高程）
        val targetTotal = if (startAlt != null && endAlt != null && !bothZero) endAlt - startAlt else null

        val validDist = fixedDist.isFinite() && fixedDist > 0f

        // Fitting needs both altitudes (not both zero), a finite target difference and a positive
        // distance. When any of these is missing, the base-plus-rise branch below is used.
        val shouldFit = targetTotal != null && targetTotal.isFinite() && validDist

        // 6. 拟合校正缩放
        val scale = if (shouldFit && targetTotal != 0f && abs(measuredTotal) > MIN_SCALABLE_CUM) targetTotal!! / measuredTotal else null

        // 7. 生成点
        val result = mutableListOf<PlotPoint>()
        // Each point shows the angle of the following point, and the last point keeps its own, so
        // the angle curve at a point describes the segment after it.
        for (i in points.indices) {
            // 展示角度：优先用下一点的角度
            val displayAngle = if (i + 1 < points.size) points[i + 1].angleDeg else points[i].angleDeg

            // 相对起点的累积高度
            val cumHFromStart = heights[i] - heights.first()

            // Both fit branches place the first point at startAlt and the last at endAlt. Scaling
            // (target 0.5, measured 0.2 → factor 2.5, so a relative 0.08 becomes 0.2) is used when
            // the target is nonzero and |measured| exceeds MIN_SCALABLE_CUM. Otherwise the gap is
            // spread by distance: target 0, measured 0.2, halfway point at 0.1 → 0.1 + 0.5·(0 −
            // 0.2) = 0.
            val h = if (shouldFit) {
                val fitted = if (scale != null) {
                    cumHFromStart * scale
                } else {
                    val fr = (points[i].cumDist - points.first().cumDist) / fixedDist
                    cumHFromStart + fr * (targetTotal!! - measuredTotal)
                }
                // startAlt is non-null here because shouldFit requires targetTotal, which exists
                // only when both altitudes do.
                startAlt!! + fitted
            } else {
                // 最终高程 = 基准高度 + 角度累积值
                startRef + cumHFromStart
            }

            // Angles stay in raw degrees here; conversion to percent happens in recalcAxisRange
            // and when drawing, so toggling showSlopePercent needs no refit.
            result.add(PlotPoint(points[i].cumDist, h, displayAngle))
        }
        return result
    }

    /**
     * The data range is recomputed into fullAxisRange and the current zoom is reapplied, so zoom
     * and position survive data changes.
     */
    private fun recalcAxisRange() {
        if (plotPoints.isEmpty()) {
            xMin = 0f; xMax = 10f; yMin = -0.1f; yMax = 0.1f; aMin = -2f; aMax = 2f
            fullAxisRange.set(xMin, yMin, xMax, yMax)
            applyDisplayScale()
            return
        }

        xMin = plotPoints.minOf { it.cumDist }
        xMax = plotPoints.maxOf { it.cumDist }
        // A single point or identical distances still get a 10 m wide axis instead of a zero-width
        // one.
        if (xMax <= xMin) xMax = xMin + 10f

        val allHeights = plotPoints.map { it.height }
        // Tolerance and pipe height are stored in millimetres, while heights are in metres.
        val tol = toleranceMm / 1000f
        val startIdeal = plotPoints.first().height
        val endIdeal = plotPoints.last().height
        val pipeHeight = if (showSectionHeight && sectionHeightMm > 0f) sectionHeightMm / 1000f else 0f

        // The range covers every measured height plus both ends of the tolerance band and the
        // pipe-top line. Those lines are straight, so their extremes are at the ends.
        val minH = min(allHeights.minOrNull() ?: 0f, min(startIdeal - tol, endIdeal - tol))
        val maxH = maxOf(
            allHeights.maxOrNull() ?: 0f,
            startIdeal + tol, endIdeal + tol,
            startIdeal + pipeHeight, endIdeal + pipeHeight
        )

        // The span is at least 0.1 m, padded by 10 % on each side. E.g. heights 10.00..10.02
        // become 10.00..10.10, so the axis is 9.99..10.11.
        val safeMaxH = max(maxH, minH + 0.1f)
        val hRange = safeMaxH - minH
        val hPadding = hRange * 0.1f
        yMin = minH - hPadding
        yMax = safeMaxH + hPadding

        // The angle axis uses display units. When all angles are equal it is widened by 1 each
        // way, e.g. all 0.5° give −0.5..1.5.
        val angleValues = plotPoints.map { toDisplayAngle(it.angleDeg) }
        aMin = angleValues.minOrNull() ?: -1f
        aMax = angleValues.maxOrNull() ?: 1f
        if (aMax <= aMin) { aMin -= 1f; aMax += 1f }

        fullAxisRange.set(xMin, yMin, xMax, yMax)
        applyDisplayScale()
    }

    // ==================== 坐标转换 ====================


    private data class PlotPoint(val cumDist: Float, val height: Float, val angleDeg: Float)

    /**
     * Maps a distance linearly onto the padded plot width; a zero x span puts everything on the
     * left edge.
     */
    private fun xToScreen(x: Float): Float {
        val cl = chartLeft + paddingLeft
        return if (xMax == xMin) cl else cl + (x - xMin) / (xMax - xMin) * getChartWidth()
    }

    /**
     * Inverted because screen y grows downward: yMin sits on the bottom edge and yMax on the top
     * edge.
     */
    private fun yToScreen(y: Float): Float = chartBottom - paddingBottom - (y - yMin) / (yMax - yMin) * getChartHeight()

    /**
     * Uses the same vertical pixels as heights but its own aMin..aMax, so vertical zoom and pan do
     * not move the angle curve.
     */
    private fun angleToScreen(a: Float): Float = chartBottom - paddingBottom - (a - aMin) / (aMax - aMin) * getChartHeight()

    /**
     * Rounds a raw step to 1, 2, 5 or 10 times a power of ten. E.g. 0.037 → magnitude 0.01,
     * normalised 3.7 → 0.05; and 180 → magnitude 100, normalised 1.8 → 200.
     */
    private fun niceStep(rawStep: Float): Float {
        if (rawStep <= 0f) return 1f
        val mag = 10.0.pow(log10(rawStep).toDouble().let { Math.floor(it) }).toFloat()
        val norm = rawStep / mag
        return when { norm < 1.5f -> 1f * mag; norm < 3.5f -> 2f * mag; norm < 7.5f -> 5f * mag; else -> 10f * mag }
    }

    // ==================== 绘制 ====================

    private fun drawGrid(canvas: Canvas) {
        // Local copies shadow the fields with the padding applied, so the rest of the method works
        // in padded plot coordinates.
        val chartLeft = chartLeft + paddingLeft
        val chartRight = chartRight - paddingRight
        val chartTop = chartTop + paddingTop
        val chartBottom = chartBottom - paddingBottom

        // 水平网格线
        val yStarDisplay = toDisplayLen(yMin)
        // Steps are chosen in display units for about six intervals, so imperial grids fall on
        // round feet.
        val yEndDisplay = toDisplayLen(yMax)
        val yRangeDisplay = yEndDisplay - yStarDisplay
        val yNiceStep = niceStep(yRangeDisplay / 6f)
        // Starting at the floor puts the first candidate at or below the window bottom, and lines
        // outside the plot are skipped. The 1 % step margin keeps float drift from dropping the
        // last line.
        var gy = Math.floor((yStarDisplay / yNiceStep).toDouble()).toFloat() * yNiceStep
        while (gy <= yEndDisplay + yNiceStep * 0.01f) {
            val sy = yToScreen(toRawLen(gy))
            if (sy in chartTop..chartBottom) {
                canvas.drawLine(chartLeft, sy, chartRight, sy, paintGrid)
            }
            gy += yNiceStep
        }

        // 垂直网格线
        val xEndDisplay = toDisplayLen(xMax)
        val xRangeDisplay = xEndDisplay - toDisplayLen(xMin)
        val xNiceStep = niceStep(xRangeDisplay / 6f)
        // Vertical lines start at the first step multiple at or after xMin.
        var gx = Math.ceil((toDisplayLen(xMin) / xNiceStep).toDouble()).toFloat() * xNiceStep
        while (gx <= xEndDisplay + xNiceStep * 0.01f) {
            val sx = xToScreen(toRawLen(gx))
            if (sx in chartLeft..chartRight) {
                canvas.drawLine(sx, chartTop, sx, chartBottom, paintGrid)
            }
            gx += xNiceStep
        }
    }

    /**
     * Ticks are chosen with the same step logic as drawGrid, so labels sit on the grid lines.
     */
    private fun drawAxes(canvas: Canvas) {
        val chartLeft = chartLeft + paddingLeft
        val chartRight = chartRight - paddingRight
        val chartTop = chartTop + paddingTop
        val chartBottom = chartBottom - paddingBottom

        canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, paintAxis)
        canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, paintAxis)
        if (showAngleLine) {
            canvas.drawLine(chartRight, chartTop, chartRight, chartBottom, paintAxis)
        }

        val yStarDisplay = toDisplayLen(yMin)
        val yEndDisplay = toDisplayLen(yMax)
        val xStarDisplay = toDisplayLen(xMin)
        val xEndDisplay = toDisplayLen(xMax)
        val yNiceStep = niceStep((yEndDisplay - yStarDisplay) / 6f)
        val xNiceStep = niceStep((xEndDisplay - xStarDisplay) / 6f)

        // Height labels are right-aligned just left of the axis; the 0.35·textSize offset roughly
        // centres the text vertically on its tick.
        paintText.textAlign = Paint.Align.RIGHT
        var y = Math.floor((yStarDisplay / yNiceStep).toDouble()).toFloat() * yNiceStep
        while (y <= yEndDisplay + yNiceStep * 0.01f) {
            val sy = yToScreen(toRawLen(y))
            if (sy in chartTop..chartBottom) {
                canvas.drawLine(chartLeft - 8f, sy, chartLeft, sy, paintAxis)
                canvas.drawText(formatAxisValue(y, yNiceStep), chartLeft - 12f, sy + paintText.textSize * 0.35f, paintText)
            }
            y += yNiceStep
        }

        paintText.textAlign = Paint.Align.CENTER
        var x = Math.ceil((xStarDisplay / xNiceStep).toDouble()).toFloat() * xNiceStep
        while (x <= xEndDisplay + xNiceStep * 0.01f) {
            val sx = xToScreen(toRawLen(x))
            if (sx in chartLeft..chartRight) {
                canvas.drawLine(sx, chartBottom, sx, chartBottom + 8f, paintAxis)
                canvas.drawText(formatAxisValue(x, xNiceStep), sx, chartBottom + paintText.textSize + 10f, paintText)
            }
            x += xNiceStep
        }

        if (showAngleLine) {
            paintText.textAlign = Paint.Align.LEFT
            // Angle ticks aim for about five intervals and are already in display units, so no
            // length conversion applies.
            val aNiceStep = niceStep((aMax - aMin) / 5)
            var a = Math.floor((aMin / aNiceStep).toDouble()).toFloat() * aNiceStep
            while (a <= aMax + aNiceStep * 0.01f) {
                val sa = angleToScreen(a)
                if (sa in chartTop..chartBottom) {
                    canvas.drawLine(chartRight, sa, chartRight + 8f, sa, paintAxis)
                    val label = if (showSlopePercent) String.format("%.1f%%", a) else String.format("%.1f°", a)
                    canvas.drawText(label, chartRight + 12f, sa + paintText.textSize * 0.35f, paintText)
                }
                a += aNiceStep
            }
        }

        val yLabel = context.getString(if (unitSelect == 1) R.string.height_ft else R.string.height_m)
        val xLabel = context.getString(if (unitSelect == 1) R.string.dist_ft else R.string.dist_m)
        paintText.textAlign = Paint.Align.CENTER
        // The height title sits at 23 % of the left margin and is rotated −90° about its own
        // centre. The save/restore in finally keeps the rotation from affecting later drawing.
        val labelCx = chartLeft * 0.23f
        val labelCy = (chartTop + chartBottom) / 2f
        val heightSave = canvas.save()
        canvas.rotate(-90f, labelCx, labelCy)
        try {
            canvas.drawText(yLabel, labelCx, labelCy, paintText)
        } finally {
            canvas.restoreToCount(heightSave)
        }
        // The distance title goes below the tick labels, centred on the plot.
        canvas.drawText(xLabel, (chartLeft + chartRight) / 2f, chartBottom + paintText.textSize * 2.8f + 10f, paintText)

        if (showAngleLine) {
            val angleSave = canvas.save()
            try {
                // The angle title sits 6 % of the canvas width right of the right axis and is
                // rotated +90° so it reads top to bottom.
                val angleLabelCx = chartRight + canvas.width * 0.06f
                val angleLabelCy = (chartTop + chartBottom) / 2f
                canvas.rotate(90f, angleLabelCx, angleLabelCy)
                canvas.drawText(
                    context.getString(if (showSlopePercent) R.string.angle_qin_percent else R.string.angle_qin),
                    angleLabelCx, angleLabelCy,
                    paintText
                )
            } finally {
                canvas.restoreToCount(angleSave)
            }
        }
    }

    /** 理想管底线：首尾两点连成的直线 */
    private fun drawIdealLine(canvas: Canvas) {
        // A straight line from the first to the last plotted point; after fitting, it runs between
        // the entered altitudes.
        if (plotPoints.size < 2) return
        val s = plotPoints.first(); val e = plotPoints.last()
        canvas.drawLine(xToScreen(s.cumDist), yToScreen(s.height),
            xToScreen(e.cumDist), yToScreen(e.height), paintIdeal)
    }

    /** 管段高度线：理想管底线及其上方管段高度处，两条 */
    private fun drawSectionHeightLines(canvas: Canvas) {
        // The lower line lies on the ideal line, since endY equals the last height, and the upper
        // line is shifted up by the pipe height. E.g. 600 mm becomes 0.6 m.
        if (!showSectionHeight || plotPoints.size < 2 || sectionHeightMm <= 0f) return
        val s = plotPoints.first(); val e = plotPoints.last()
        // A zero-length run has no slope and is skipped.
        val totalDist = e.cumDist - s.cumDist; if (totalDist == 0f) return
        val slope = (e.height - s.height) / totalDist
        val pipeHeight = sectionHeightMm / 1000f
        val startY = s.height
        val endY = s.height + slope * totalDist
        // 下线
        canvas.drawLine(xToScreen(s.cumDist), yToScreen(startY),
            xToScreen(e.cumDist), yToScreen(endY), paintPipeLine)
        // 上线
        canvas.drawLine(xToScreen(s.cumDist), yToScreen(startY + pipeHeight),
            xToScreen(e.cumDist), yToScreen(endY + pipeHeight), paintPipeLine)
    }


    /** 公差线：红色虚线，两条（理想±公差） */
    private fun drawToleranceLines(canvas: Canvas) {
        // Here slope is the total rise, not a rise per metre, and r is the fraction of the
        // distance. E.g. heights 10.0 and 10.5, a halfway point and 50 mm tolerance give a base of
        // 10.25 and band lines at 10.30 and 10.20.
        if (plotPoints.size < 2) return
        val tol = toleranceMm / 1000f
        val s = plotPoints.first(); val e = plotPoints.last()
        val totalDist = e.cumDist - s.cumDist; val slope = e.height - s.height

        val upperPath = Path(); val lowerPath = Path()
        for ((i, p) in plotPoints.withIndex()) {
            val r = if (totalDist != 0f) (p.cumDist - s.cumDist) / totalDist else 0f
            val base = s.height + r * slope
            val sx = xToScreen(p.cumDist)
            if (i == 0) { upperPath.moveTo(sx, yToScreen(base + tol)); lowerPath.moveTo(sx, yToScreen(base - tol)) }
            else { upperPath.lineTo(sx, yToScreen(base + tol)); lowerPath.lineTo(sx, yToScreen(base - tol)) }
        }
        canvas.drawPath(upperPath, paintTolerance); canvas.drawPath(lowerPath, paintTolerance)
    }

    /** 角度曲线 */
    private fun drawAngleLine(canvas: Canvas) {
        // A single point yields only a moveTo, so nothing visible is stroked.
        if (plotPoints.isEmpty()) return
        val path = Path()
        for ((i, p) in plotPoints.withIndex()) {
            val sx = xToScreen(p.cumDist)
            val sa = angleToScreen(toDisplayAngle(p.angleDeg))
            if (i == 0) path.moveTo(sx, sa) else path.lineTo(sx, sa)
        }
        canvas.drawPath(path, paintAngle)
    }

    /** 实测管底线 */
    private fun drawMeasuredLine(canvas: Canvas) {
        // Needs two points to form a curve segment.
        if (plotPoints.size < 2) return
        val path = Path()
        for (i in plotPoints.indices) {
            val sx = xToScreen(plotPoints[i].cumDist)
            val sy = yToScreen(plotPoints[i].height)
            if (i == 0) {
                path.moveTo(sx, sy)
            } else {
                // Catmull-Rom 样条：使用相邻点控制切线，曲线平滑过每个点
                val prevX = xToScreen(plotPoints[i - 1].cumDist)
                val prevY = yToScreen(plotPoints[i - 1].height)
                // At the ends the missing neighbour is replaced by the current or previous point,
                // which shortens the tangent there.
                val prev2X = if (i > 1) xToScreen(plotPoints[i - 2].cumDist) else prevX
                val prev2Y = if (i > 1) yToScreen(plotPoints[i - 2].height) else prevY
                val nextX = if (i + 1 < plotPoints.size) xToScreen(plotPoints[i + 1].cumDist) else sx
                val nextY = if (i + 1 < plotPoints.size) yToScreen(plotPoints[i + 1].height) else sy
                // Each control point steps 15 % of the neighbour-to-neighbour vector away from its
                // endpoint. E.g. prev2 at x 0 and current at x 100 put cp1 15 px right of the
                // previous point.
                val tension = 0.15f
                val cp1x = prevX + (sx - prev2X) * tension
                val cp1y = prevY + (sy - prev2Y) * tension
                val cp2x = sx - (nextX - prevX) * tension
                val cp2y = sy - (nextY - prevY) * tension
                path.cubicTo(cp1x, cp1y, cp2x, cp2y, sx, sy)
            }
        }
        // 外发光层：半透明粗线
        canvas.drawPath(path, paintMeasuredGlow)
        // 实线
        canvas.drawPath(path, paintMeasured)
    }

    /**
     * Each point gets a filled dot with a white outline. Labels alternate above and below by index
     * so neighbouring labels overlap less, and they always show metres with three decimals.
     */
    private fun drawDataPoints(canvas: Canvas) {
        for ((i, p) in plotPoints.withIndex()) {
            val sx = xToScreen(p.cumDist); val sy = yToScreen(p.height)
            canvas.drawCircle(sx, sy, 7f, paintDot)
            canvas.drawCircle(sx, sy, 7f, paintDotStroke)
            paintTextSmall.textAlign = Paint.Align.CENTER
            val labelY = if (i % 2 == 0) sy - 7f - 6f else sy + 7f + paintTextSmall.textSize + 4f
            canvas.drawText(String.format("%.3fm", p.height), sx, labelY, paintTextSmall)
        }
    }

    /**
     * Items are drawn left to right as a colour swatch plus a label. The measured item is always
     * included, and the tolerance item only when it is shown and above 0. The lowest text pixel is
     * returned so the info bar can start below it.
     */
    private fun drawLegend(canvas: Canvas): Float {
        val density = resources.displayMetrics.density
        val items = mutableListOf<Pair<Int, String>>()
        if (showIdealLine) items.add(Pair(colorIdeal, context.getString(R.string.gradient_pipe_diameter)))
        items.add(Pair(colorMeasured, context.getString(R.string.measured_height)))
        if (showAngleLine) {
            items.add(Pair(colorAngle, context.getString(if (showSlopePercent) R.string.inclination_percent else R.string.inclination)))
        }
        if (showTolerance && toleranceMm > 0f) {
            val toleranceLabel = if (unitSelect == 1) {
                context.getString(R.string.tolerance_lines_in, UnitChangeUtil.getInchesFromMillimeters(toleranceMm.toDouble()))
            } else {
                context.getString(R.string.tolerance_lines_mm, toleranceMm.toInt())
            }
            items.add(Pair(colorTolerance, toleranceLabel))
        }

        val legendSize = 10f * density
        val gapBetweenItem = 25f * density
        val gapBetweenIconAndText = 6f * density
        var xPos = chartLeft + paddingLeft
        // The legend's vertical centre is placed at 45 % of the padded plot top, inside the header
        // band.
        val yPos = (chartTop + paddingTop) * 0.45f
        var legendBottom = yPos + legendSize / 2f
        val paintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        for ((color, label) in items) {
            paintFill.color = color
            val rect = RectF(xPos, yPos - legendSize / 2f, xPos + legendSize, yPos + legendSize / 2f)
            canvas.drawRoundRect(rect, 2f * density, 2f * density, paintFill)
            xPos += legendSize + gapBetweenIconAndText
            paintLegendText.textAlign = Paint.Align.LEFT
            // The ascent is negative, so this baseline centres the text vertically on the swatch.
            val textBaseline = yPos - (paintLegendText.fontMetrics.ascent + paintLegendText.fontMetrics.descent) / 2f
            canvas.drawText(label, xPos, textBaseline, paintLegendText)
            legendBottom = max(legendBottom, textBaseline + paintLegendText.fontMetrics.descent)
            // The next item starts after the measured label width plus the item gap.
            xPos += paintLegendText.measureText(label) + gapBetweenItem
        }
        return legendBottom
    }

    /**
     * Whole numbers print without decimals, e.g. 2f → "2"; anything else prints with two decimals.
     */
    private fun formatValue(v: Float): String {
        return if (v == Math.floor(v.toDouble()).toFloat()) v.toInt().toString() else String.format("%.2f", v)
    }

    /**
     * Decimals follow the step: 0.05 → −log10 ≈ 1.30 → 2 decimals, and 200 → −2.3 → ceil −2 →
     * coerced to 0. Values smaller than half of the last shown digit print as zero, so −0.001 with
     * two decimals gives "0.00" rather than "-0.00".
     */
    private fun formatAxisValue(value: Float, step: Float): String {
        val decimals = if (step.isFinite() && step > 0f) {
            ceil(-log10(step)).toInt().coerceIn(0, 6)
        } else {
            2
        }
        val displayValue = if (abs(value) < 10.0.pow((-decimals).toDouble()).toFloat() * 0.5f) 0f else value
        return String.format("%.${decimals}f", displayValue)
    }

    /**
     * scaledDensity includes the user's font scale, so text follows the system text size setting.
     */
    private fun spToPx(sp: Float): Float {
        return sp * resources.displayMetrics.scaledDensity
    }

    /**
     * Builds one summary string for the section (name, distance, shape, height difference, average
     * incline, direction) and draws it under the legend. The first field is bold, and the text
     * shrinks or wraps to fit. Returns the bottom of the drawn text.
     */
    private fun drawInfoBar(canvas: Canvas, legendBottom: Float): Float {
        val totalDist = if (plotPoints.isNotEmpty()) (plotPoints.last().cumDist - plotPoints.first().cumDist) else 0f
        val altDiff = if (plotPoints.isNotEmpty()) (plotPoints.last().height - plotPoints.first().height) else 0f

        // 优先使用起点/终点高程计算坡度，没有高程时用实测角度的平均值
        val startAlt = section?.startAltitude?.toDoubleOrNull()?.takeIf { it.isFinite() }
        val endAlt = section?.finishAltitude?.toDoubleOrNull()?.takeIf { it.isFinite() }
        val validDist = totalDist.isFinite() && totalDist > 0f
        // With usable altitudes the average incline is rise over distance. E.g. 100 → 100.5 over
        // 50 m gives 0.01, which is about 0.573° or 1 %.
        val avgTan = if (startAlt != null && endAlt != null && !(startAlt == 0.0 && endAlt == 0.0) && validDist) (endAlt - startAlt) / totalDist else null
        val avgDeg = when {
            !validDist -> 0.0
            avgTan != null -> Math.toDegrees(atan(avgTan))
            // Without altitudes the degree value is the mean of the point angles, and the percent
            // value below is the mean of the per-point tangents, not the tangent of the mean.
            plotPoints.isNotEmpty() -> plotPoints.map { it.angleDeg }.average()
            else -> 0.0
        }
        val avgPercent = when {
            !validDist -> 0.0
            avgTan != null -> avgTan * 100.0
            plotPoints.isNotEmpty() -> plotPoints.map { kotlin.math.tan(Math.toRadians(it.angleDeg.toDouble())) * 100.0 }.average()
            else -> 0.0
        }

        // An explicit section direction wins; otherwise a non-negative average angle selects the
        // against-flow text.
        val flow = flowReversed ?: (avgDeg >= 0)
        val direction = context.getString(if (flow) R.string.against_flow else R.string.with_flow)
        val shapeField = buildShapeField()
        val angleDisplay = if (showSlopePercent) avgPercent else avgDeg

        // 信息：管段, 距离, 形状规格, 高差, 坡度, 方向
        val infoText = if (unitSelect == 1) {
            // The imperial form converts the distance to feet and the height difference from
            // metres to millimetres to inches. The metric form passes metres and the height
            // difference times 100.
            context.getString(
                if (showSlopePercent) R.string.section_height_inclination_direction_flow_slope_imperial
                else R.string.section_height_inclination_direction_flow_imperial,
                sectionName,
                UnitChangeUtil.getFeetFromMeters(totalDist.toDouble()),
                shapeField,
                UnitChangeUtil.getInchesFromMillimeters(altDiff.toDouble() * 1000),
                angleDisplay,
                direction
            )
        } else {
            context.getString(
                if (showSlopePercent) R.string.section_height_inclination_direction_flow_slope
                else R.string.section_height_inclination_direction_flow,
                sectionName,
                totalDist,
                shapeField,
                altDiff * 100,
                angleDisplay,
                direction
            )
        }

        paintInfoText.textAlign = Paint.Align.LEFT
        paintInfoTextBold.textAlign = Paint.Align.LEFT
        val startX = chartLeft + paddingLeft
        val firstLineY = chartTop + paddingTop
        // Text before the first separator is the bold prefix, and the rest starts with that
        // separator. With no separator, or one at index 0, there is no bold part.
        val field1End = infoText.indexOf(INFO_FIELD_SEPARATOR)
        var prefix = if (field1End > 0) infoText.substring(0, field1End) else ""
        var text = if (field1End > 0) infoText.substring(field1End) else infoText
        var suffix = ""

        // Sizes are reset every frame because a previous frame may have shrunk them.
        paintInfoText.textSize = spToPx(INFO_TEXT_SIZE_SP)
        paintInfoTextBold.textSize = spToPx(INFO_TEXT_SIZE_SP)
        val availableWidth = chartRight - paddingRight - startX
        val fullWidth = paintInfoTextBold.measureText(prefix) + paintInfoText.measureText(text)
        // The size is first shrunk in proportion, e.g. 900 px of text in 600 px at 40 px gives
        // about 26.7 px. Only if that is below the minimum size is the text split into two lines.
        if (fullWidth > availableWidth && availableWidth > 0f) {
            val minShrinkTextSize = spToPx(INFO_TEXT_MIN_SIZE_SP)
            val singleLineShrinkSize = paintInfoText.textSize * availableWidth / fullWidth
            if (singleLineShrinkSize >= minShrinkTextSize) {
                paintInfoText.textSize = singleLineShrinkSize
                paintInfoTextBold.textSize = singleLineShrinkSize
            } else {
                // 单行缩到最小字号仍放不下时，选两行宽度最均衡的分隔处换行
                val suffixMarker = INFO_FIELD_SEPARATOR
                val breakPositions = mutableListOf<Int>()
                // Collects every separator after the first field as a possible line break.
                var searchFrom = field1End + suffixMarker.length
                while (searchFrom > suffixMarker.length) {
                    val breakIndex = infoText.indexOf(suffixMarker, searchFrom)
                    if (breakIndex < 0) break
                    breakPositions.add(breakIndex)
                    searchFrom = breakIndex + suffixMarker.length
                }

                // Picks the break whose wider line is narrowest, with the bold prefix counted on
                // the first line.
                var bestBalanceScore = Float.MAX_VALUE
                var bestBreakIndex = breakPositions.firstOrNull()
                for (breakIndex in breakPositions) {
                    val firstLine = infoText.substring(field1End, breakIndex)
                    val secondLine = infoText.substring(breakIndex + suffixMarker.length)
                    val firstWidth = paintInfoTextBold.measureText(prefix) + paintInfoText.measureText(firstLine)
                    val secondWidth = paintInfoText.measureText(secondLine)
                    val lineBalanceScore = kotlin.math.max(firstWidth, secondWidth)
                    if (bestBreakIndex == null || lineBalanceScore < bestBalanceScore) {
                        bestBalanceScore = lineBalanceScore
                        bestBreakIndex = breakIndex
                    }
                }

                // The chosen separator itself is dropped, and the second line starts at the left
                // edge.
                bestBreakIndex?.let { breakIndex ->
                    text = infoText.substring(field1End, breakIndex)
                    suffix = infoText.substring(breakIndex + suffixMarker.length)
                }

                val twoLineWidth = kotlin.math.max(
                    paintInfoTextBold.measureText(prefix) + paintInfoText.measureText(text),
                    paintInfoText.measureText(suffix)
                )
                // The size is fitted to the two-line width, never grows, and never goes below the
                // minimum, so very long text can still overflow at the minimum size.
                var shrinkTextSize = minShrinkTextSize
                if (twoLineWidth > 0f) {
                    shrinkTextSize = (paintInfoText.textSize * availableWidth / twoLineWidth).coerceIn(minShrinkTextSize, paintInfoText.textSize)
                }
                paintInfoText.textSize = shrinkTextSize
                paintInfoTextBold.textSize = shrinkTextSize
            }
        }

        // With two lines the first baseline moves up half a line, so the block stays roughly
        // centred on 78 % of the plot top.
        val firstLineBaseline = if (suffix.isEmpty()) {
            firstLineY * 0.78f
        } else {
            firstLineY * 0.78f - paintInfoText.fontSpacing / 2f
        }
        // Never closer than 4 sp below the legend, counting the taller ascent of the two paints.
        val drawFirstLineY = max(firstLineBaseline, legendBottom + spToPx(4f) - min(paintInfoText.fontMetrics.ascent, paintInfoTextBold.fontMetrics.ascent))
        val prefixWidth = paintInfoTextBold.measureText(prefix)
        if (prefix.isNotEmpty()) {
            canvas.drawText(prefix, startX, drawFirstLineY, paintInfoTextBold)
        }
        canvas.drawText(text, startX + prefixWidth, drawFirstLineY, paintInfoText)
        if (suffix.isNotEmpty()) {
            canvas.drawText(suffix, startX, drawFirstLineY + paintInfoText.fontSpacing, paintInfoText)
        }
        // Returns the lowest descent of the last drawn line so drawScaleInfo can go below it.
        return (if (suffix.isEmpty()) drawFirstLineY else drawFirstLineY + paintInfoText.fontSpacing) + max(paintInfoText.fontMetrics.descent, paintInfoTextBold.fontMetrics.descent)
    }

    /**
     * Shows both zoom factors and the visible distance range in display units, with decimals taken
     * from a sixth of the visible span, plus a partial-view note when zoomed in. Returns its
     * bottom and whether it had to move down.
     */
    private fun drawScaleInfo(canvas: Canvas, infoBottom: Float): Pair<Float, Boolean> {
        val unitName = if (unitSelect == 1) "ft" else "m"
        val visibleText = context.getString(
            R.string.slope_display_scale,
            formatValue(horizontalZoom),
            formatValue(verticalZoom),
            formatAxisValue(toDisplayLen(xMin), toDisplayLen(xMax - xMin) / 6f),
            formatAxisValue(toDisplayLen(xMax), toDisplayLen(xMax - xMin) / 6f),
            unitName
        )
        val fullText = visibleText + if (horizontalZoom > 1f || verticalZoom > 1f) " | ${context.getString(R.string.slope_partial_view)}" else ""
        paintTextSmall.textAlign = Paint.Align.LEFT
        val defaultScaleInfoTextSize = paintTextSmall.textSize
        val maxTextWidth = getChartWidth().coerceAtLeast(1f)
        // Shrinks the text to fit the plot width; the size is restored before returning, so other
        // uses of paintTextSmall keep their default.
        if (paintTextSmall.measureText(fullText) > maxTextWidth) {
            paintTextSmall.textSize *= maxTextWidth / paintTextSmall.measureText(fullText)
        }
        val scaleInfoBaseLine = baseChartTop - spToPx(8f)
        val baselineForMultiLine = infoBottom + spToPx(4f) - paintTextSmall.fontMetrics.ascent
        // The baseline normally sits 8 sp above the default plot top and is pushed below the info
        // bar only when needed. The returned flag tells onDraw to move the plot down.
        val drawScaleInfoY = max(scaleInfoBaseLine, baselineForMultiLine)
        canvas.drawText(fullText, chartLeft + paddingLeft, drawScaleInfoY, paintTextSmall)
        val scaleInfoBottom = drawScaleInfoY + paintTextSmall.fontMetrics.descent
        paintTextSmall.textSize = defaultScaleInfoTextSize
        return Pair(scaleInfoBottom, drawScaleInfoY > scaleInfoBaseLine)
    }

    /**
     * The plot takes 10 %–90 % of the width and runs from 12 % of the height plus 24 sp down to 90
     * %. Text sizes are reset here because drawing may have shrunk them.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        val density = resources.displayMetrics.density
        chartLeft = w * 0.10f
        chartRight = w * 0.90f
        baseChartTop = h * 0.12f + spToPx(24f)
        chartTop = baseChartTop
        chartBottom = h * 0.90f
        paintText.textSize = spToPx(10f)
        paintTextSmall.textSize = spToPx(9f)
        paintLegendText.textSize = spToPx(10f)
        paintInfoText.textSize = spToPx(INFO_TEXT_SIZE_SP)
        paintInfoTextBold.textSize = spToPx(INFO_TEXT_SIZE_SP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(colorBg)
        // chartTop is reset before the header is laid out, so a push from the previous frame does
        // not build up; the legend and info bar position themselves from it.
        chartTop = baseChartTop

        val legendBottom = drawLegend(canvas)
        val shiftedInfoBottom = drawInfoBar(canvas, legendBottom)
        val (shiftedScaleBottom, didShiftScaleInfo) = drawScaleInfo(canvas, shiftedInfoBottom)
        // The plot moves down to 10 sp below the scale line only when that line was pushed down;
        // otherwise the default top is kept.
        chartTop = if (didShiftScaleInfo) max(baseChartTop, shiftedScaleBottom + spToPx(10f)) else baseChartTop
        if (showGrid) drawGrid(canvas)
        drawAxes(canvas)

        val saveCount = canvas.save()
        try {
            // Clipping to the padded plot keeps lines outside a zoomed window off the axes and
            // labels. The measured line is drawn last so it stays on top.
            canvas.clipRect(chartLeft + paddingLeft, chartTop + paddingTop, chartRight - paddingRight, chartBottom - paddingBottom)

            if (showIdealLine) drawIdealLine(canvas)
            drawSectionHeightLines(canvas)
            if (showTolerance && toleranceMm > 0f) drawToleranceLines(canvas)
            if (showAngleLine) drawAngleLine(canvas)
            drawMeasuredLine(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * INFO_FIELD_SEPARATOR is what drawInfoBar splits on, and the same text starts the shape
     * field. MIN_SCALABLE_CUM is in metres and guards the ratio fit against near-zero measured
     * rises.
     */
    companion object {
        private const val INFO_FIELD_SEPARATOR = " | "
        private const val INFO_TEXT_MIN_SIZE_SP = 8f
        private const val INFO_TEXT_SIZE_SP = 15f
        private const val MIN_SCALABLE_CUM = 0.0001f
    }
}
