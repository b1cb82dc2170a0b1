/*
 * Draws a single control icon picked by the integer iconType: rotation arcs with a "360" label, a
 * "90" label beside a triangle, a bitmap-style diameter drawable, or fixed vector outlines for
 * water and inclination. The type is read from XML attributes or set at runtime, and each change
 * triggers a redraw. onDraw recolors the shared paints from currentColor, resets their sizes from
 * the view's shorter side, and dispatches to one helper per type. drawableStateChanged keeps
 * currentColor in step with the selected state, and onMeasure forces a square size.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.alratia.R

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast

/**
 * A clickable square View; every drawing helper sizes itself from min(width, height) and centers
 * on the view, so the icon scales with whatever size layout gives it.
 */
class WhiteControlIconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ===== public types/state =====
    companion object {
        // 旋转
        const val TYPE_ROTATE_CCW = 0 // 左转（逆时针）
        /**
         * Values 0–10 are the public icon types; onDraw's when covers each of them, and any other
         * value leaves the view blank.
         */
        const val TYPE_ROTATE_CW = 1 // 右转（顺时针）
        const val TYPE_ROTATE_CCW_UNDERLINE = 2 // 左转（下划线）
        const val TYPE_ROTATE_CW_UNDERLINE = 3 // 右转（下划线）

        const val TYPE_90_UP = 4
        const val TYPE_90_DOWN = 5
        const val TYPE_90_LEFT = 6
        const val TYPE_90_RIGHT = 7

        // 直径测量
        const val TYPE_DIAMETER_MEASURE = 8

        const val TYPE_WATER_MEASURE = 9
        const val TYPE_INCLINATION_MEASURE = 10

        // 三角方向
        private const val TRIANGLE_UP = 0
        /**
         * Private direction codes used only by draw90WithTriangle and drawTriangle; they overlap
         * numerically with the public TYPE values but are never compared against iconType.
         */
        private const val TRIANGLE_DOWN = 1
        private const val TRIANGLE_LEFT = 2
        private const val TRIANGLE_RIGHT = 3
    }

    /**
     * Drawn type; the setter calls invalidate() only when the value actually changes, so assigning
     * the same type again costs no redraw.
     */
    var iconType: Int = 0
        set(value) {
            if (field != value) { field = value; invalidate() }
        }

    /**
     * Assigned in the first init block; lateinit so drawableStateChanged can detect, via
     * isInitialized, a state change that arrives before that assignment.
     */
    private lateinit var iconColorStateList: ColorStateList
    /**
     * Color applied to all three paints at the start of each onDraw; -1 only until init copies in
     * the list's default color.
     */
    private var currentColor: Int = -1

    init {
        // 从 XML 解析图标类型
        context.obtainStyledAttributes(attrs, R.styleable.WhiteControlIconView).apply {
            // Index 0 of the WhiteControlIconView styleable array; a missing attribute gives 0,
            // which is TYPE_ROTATE_CCW.
            iconType = getInt(0, 0)
            recycle()
        }

        // 选中=黄色；未选中=白色
        iconColorStateList = ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        ), intArrayOf(
            Color.YELLOW,
            Color.WHITE
        ))
        // The selected spec is listed before the empty spec because lookup stops at the first
        // match and the empty spec matches every state; with the order swapped, a selected view
        // would stay white.
        currentColor = iconColorStateList.defaultColor
        // Making the view clickable lets it receive touches and press/selection state changes,
        // which feed drawableStateChanged.
        isClickable = true
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // Initial width only; onDraw overwrites it before anything is stroked.
        strokeWidth = dp(2, context).toFloat()
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // FILL_AND_STROKE with a 1dp stroke thickens the bold glyphs slightly beyond the typeface
        // alone.
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = dp(1, context).toFloat()
        typeface = Typeface.DEFAULT_BOLD
    }

    private val arcRect = RectF()
    /**
     * Scratch path shared by every helper; each user calls reset() before building its shape and
     * draws it right away, so no shape carries over between helpers.
     */
    private val tmpPath = Path()

    init {
        // 初始化属性
        context.obtainStyledAttributes(attrs, R.styleable.WhiteControlIconView).apply {
            iconType = getInt(0, 0)
            recycle()
        }
    }

    /**
     * Paint colors and sizes are reassigned on every draw because helpers mutate them:
     * draw90WithTriangle changes textSize and the rotate underline widens the stroke, and without
     * these resets those values would leak into the next frame.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokePaint.color = currentColor
        fillPaint.color = currentColor
        textPaint.color = currentColor

        val w = width.toFloat()
        val h = height.toFloat()
        // A view not yet laid out has zero size; returning early avoids zero scale factors and
        // empty rectangles in the helpers.
        if (w <= 0f || h <= 0f) return

        val s = min(w, h)
        textPaint.textSize = 0.24f * s
        // Stroke is 3% of the side but never thinner than 1dp; for s = 100 px at density 2.75,
        // that is max(3, 3) = 3 px.
        strokePaint.strokeWidth = (s * 0.03f).coerceAtLeast(dp(1, context).toFloat())

        when (iconType) {
            TYPE_ROTATE_CCW -> drawRotate(canvas, w, h, clockwise = false, underline = false)
            TYPE_ROTATE_CCW_UNDERLINE -> drawRotate(canvas, w, h, clockwise = false, underline = true)
            TYPE_ROTATE_CW -> drawRotate(canvas, w, h, clockwise = true, underline = false)
            TYPE_ROTATE_CW_UNDERLINE -> drawRotate(canvas, w, h, clockwise = true, underline = true)

            // Only UP places the triangle above the number (numberFirst = false); LEFT and RIGHT
            // ignore numberFirst because their layout is decided by direction alone.
            TYPE_90_UP    -> draw90WithTriangle(canvas, w, h, TRIANGLE_UP, numberFirst = false)
            TYPE_90_DOWN  -> draw90WithTriangle(canvas, w, h, TRIANGLE_DOWN, numberFirst = true)
            TYPE_90_LEFT  -> draw90WithTriangle(canvas, w, h, TRIANGLE_LEFT, numberFirst = true)
            TYPE_90_RIGHT -> draw90WithTriangle(canvas, w, h, TRIANGLE_RIGHT, numberFirst = true)

            TYPE_DIAMETER_MEASURE -> {
                drawDiameterMeasure(canvas, w, h, TRIANGLE_RIGHT, unusedNumberFirst = true)
            }

            TYPE_WATER_MEASURE -> {
                drawWaterMeasure(canvas, w, h)
            }

            TYPE_INCLINATION_MEASURE -> {
                drawInclinationMeasure(canvas, w, h)
            }
        }
    }

    /**
     * Outline coordinates live in a 120 × 120 design box, which is scaled uniformly into the
     * largest centered square; for w = 200, h = 150: size 150, scale 1.25, shift (25, 0).
     */
    private fun drawInclinationMeasure(canvas: Canvas, w: Float, h: Float) {
        // 基准尺寸
        val base = 120f
        val size = minOf(w, h)
        val s = size / base

        // 居中到目标框，并按比例缩放
        canvas.save()
        canvas.translate((w - size) / 2f, (h - size) / 2f)
        canvas.scale(s, s)

        // 下方斜条
        tmpPath.reset()
        // Every shape here is a closed filled outline rather than a stroke, so line thickness
        // scales with the icon instead of following strokePaint's width.
        tmpPath.moveTo(103.95f, 98.69f)
        tmpPath.lineTo(102.05f, 103.31f)
        tmpPath.lineTo(13.55f,  66.81f)
        tmpPath.lineTo(15.45f,  62.19f)
        tmpPath.lineTo(103.95f, 98.69f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 上方斜条
        tmpPath.reset()
        tmpPath.moveTo(109.16f, 49.64f)
        tmpPath.lineTo(107.25f, 54.26f)
        tmpPath.lineTo(20.04f,  18.14f)
        tmpPath.lineTo(21.96f,  13.52f)
        tmpPath.lineTo(109.16f, 49.64f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 夹角折线
        tmpPath.reset()
        tmpPath.moveTo(75.33f, 44.34f)
        tmpPath.lineTo(36.62f, 63.55f)
        tmpPath.lineTo(77.58f, 80.62f)
        tmpPath.lineTo(76.42f, 83.38f)
        tmpPath.lineTo(29.38f, 63.79f)
        tmpPath.lineTo(74.00f, 41.66f)
        tmpPath.lineTo(75.33f, 44.34f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 双向弧形箭头
        tmpPath.reset()
        tmpPath.moveTo(78.71f, 53.23f)
        tmpPath.lineTo(74.45f, 55.72f)
        tmpPath.cubicTo(75.14f, 57.74f, 75.62f, 59.85f, 75.84f, 62.0f)
        tmpPath.cubicTo(76.07f, 64.16f, 76.05f, 66.33f, 75.79f, 68.47f)
        tmpPath.lineTo(80.48f, 70.01f)
        tmpPath.lineTo(71.88f, 77.71f)
        tmpPath.lineTo(69.51f, 66.41f)
        tmpPath.lineTo(73.85f, 67.83f)
        tmpPath.cubicTo(74.05f, 65.97f, 74.05f, 64.09f, 73.85f, 62.21f)
        tmpPath.cubicTo(73.66f, 60.35f, 73.26f, 58.52f, 72.68f, 56.76f)
        tmpPath.lineTo(68.74f, 59.05f)
        tmpPath.lineTo(68.69f, 47.51f)
        tmpPath.lineTo(78.71f, 53.23f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 角度弧线
        tmpPath.reset()
        tmpPath.moveTo(53.88f, 53.04f)
        tmpPath.cubicTo(57.02f, 59.17f, 57.82f, 66.27f, 56.13f, 72.97f)
        tmpPath.lineTo(53.23f, 72.24f)
        tmpPath.cubicTo(54.74f, 66.24f, 54.02f, 59.89f, 51.21f, 54.41f)
        tmpPath.lineTo(53.88f, 53.04f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        canvas.restore()
    }

    @Suppress("SpellCheckingInspection")
    private fun drawWaterMeasure(canvas: Canvas, w: Float, h: Float) {
        // 基准尺寸
        val base = 120f
        val size = minOf(w, h)
        val s = size / base

        // 居中到目标框，并按比例缩放
        canvas.save()
        canvas.translate((w - size) / 2f, (h - size) / 2f)
        canvas.scale(s, s)

        // 路径 1：圆环
        tmpPath.reset()
        // The inner circle (radius 37.5) and the outer circle (radius 42.5), both centered at
        // (60.5, 59.5), are traced in opposite directions and joined by a short seam at x = 60.5;
        // filling that single path yields a ring 5 units wide.
        tmpPath.moveTo(98f, 59.5f)
        tmpPath.cubicTo(98f, 38.79f, 81.21f, 22f, 60.5f, 22f)
        tmpPath.cubicTo(39.79f, 22f, 23f, 38.79f, 23f, 59.5f)
        tmpPath.cubicTo(23f, 80.21f, 39.79f, 97f, 60.5f, 97f)
        tmpPath.lineTo(60.5f, 102f)
        tmpPath.cubicTo(37.03f, 102f, 18f, 82.97f, 18f, 59.5f)
        tmpPath.cubicTo(18f, 36.03f, 37.03f, 17f, 60.5f, 17f)
        tmpPath.cubicTo(83.97f, 17f, 103f, 36.03f, 103f, 59.5f)
        tmpPath.cubicTo(103f, 82.97f, 83.97f, 102f, 60.5f, 102f)
        tmpPath.lineTo(60.5f, 97f)
        tmpPath.cubicTo(81.21f, 97f, 98f, 80.21f, 98f, 59.5f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 路径 2：波纹
        tmpPath.reset()
        // Wavy band 4 units thick running from x = 29 to x = 91: the upper edge is traced right to
        // left, then the path drops to the lower edge and returns.
        tmpPath.moveTo(91f, 45f)
        tmpPath.cubicTo(90.48f, 45f, 90.11f, 45.18f, 89.68f, 45.63f)
        tmpPath.cubicTo(89.16f, 46.17f, 88.72f, 46.93f, 88.1f, 48f)
        tmpPath.cubicTo(87.05f, 49.82f, 85.31f, 53f, 81.42f, 53f)
        tmpPath.cubicTo(79.63f, 53f, 78.34f, 52.09f, 77.44f, 51.07f)
        tmpPath.cubicTo(76.59f, 50.11f, 75.96f, 48.88f, 75.46f, 47.93f)
        tmpPath.cubicTo(74.9f, 46.86f, 74.49f, 46.08f, 74.03f, 45.53f)
        tmpPath.cubicTo(73.62f, 45.04f, 73.4f, 45f, 73.24f, 45f)
        tmpPath.cubicTo(71.72f, 45f, 71.12f, 45.85f, 69.8f, 48.03f)
        tmpPath.cubicTo(69.22f, 49f, 68.45f, 50.27f, 67.34f, 51.25f)
        tmpPath.cubicTo(66.14f, 52.31f, 64.59f, 53f, 62.56f, 53f)
        tmpPath.cubicTo(60.52f, 53f, 58.98f, 52.31f, 57.79f, 51.25f)
        tmpPath.cubicTo(56.68f, 50.27f, 55.92f, 49f, 55.33f, 48.05f)
        tmpPath.cubicTo(54.68f, 47f, 54.21f, 46.27f, 53.62f, 45.75f)
        tmpPath.cubicTo(53.12f, 45.31f, 52.52f, 45f, 51.5f, 45f)
        tmpPath.cubicTo(50.49f, 45f, 49.92f, 45.3f, 49.45f, 45.73f)
        tmpPath.cubicTo(48.88f, 46.25f, 48.44f, 46.97f, 47.77f, 48.05f)
        tmpPath.cubicTo(47.16f, 49.03f, 46.36f, 50.31f, 45.15f, 51.3f)
        tmpPath.cubicTo(43.86f, 52.35f, 42.22f, 53f, 40.06f, 53f)
        tmpPath.cubicTo(37.9f, 53f, 36.28f, 52.35f, 35.05f, 51.23f)
        tmpPath.cubicTo(33.93f, 50.2f, 33.25f, 48.87f, 32.76f, 47.93f)
        tmpPath.cubicTo(32.2f, 46.87f, 31.83f, 46.2f, 31.31f, 45.73f)
        tmpPath.cubicTo(30.9f, 45.35f, 30.27f, 45f, 29f, 45f)
        tmpPath.lineTo(29f, 41f)
        tmpPath.cubicTo(31.16f, 41f, 32.78f, 41.65f, 34.01f, 42.77f)
        tmpPath.cubicTo(35.13f, 43.8f, 35.81f, 45.13f, 36.3f, 46.07f)
        tmpPath.cubicTo(36.86f, 47.13f, 37.23f, 47.8f, 37.75f, 48.27f)
        tmpPath.cubicTo(38.16f, 48.65f, 38.79f, 49f, 40.06f, 49f)
        tmpPath.cubicTo(41.33f, 49f, 42.07f, 48.65f, 42.62f, 48.2f)
        tmpPath.cubicTo(43.24f, 47.69f, 43.73f, 46.97f, 44.37f, 45.95f)
        tmpPath.cubicTo(44.93f, 45.03f, 45.68f, 43.75f, 46.76f, 42.77f)
        tmpPath.cubicTo(47.94f, 41.7f, 49.46f, 41f, 51.5f, 41f)
        tmpPath.cubicTo(53.53f, 41f, 55.07f, 41.69f, 56.27f, 42.75f)
        tmpPath.cubicTo(57.37f, 43.73f, 58.14f, 45f, 58.73f, 45.95f)
        tmpPath.cubicTo(59.38f, 47f, 59.85f, 47.73f, 60.44f, 48.25f)
        tmpPath.cubicTo(60.94f, 48.69f, 61.54f, 49f, 62.56f, 49f)
        tmpPath.cubicTo(63.58f, 49f, 64.19f, 48.69f, 64.69f, 48.25f)
        tmpPath.cubicTo(65.28f, 47.73f, 65.75f, 47f, 66.37f, 45.97f)
        tmpPath.cubicTo(67.47f, 44.15f, 69.15f, 41f, 73.24f, 41f)
        tmpPath.cubicTo(75.01f, 41f, 76.26f, 41.96f, 77.1f, 42.97f)
        tmpPath.cubicTo(77.9f, 43.92f, 78.51f, 45.14f, 79f, 46.07f)
        tmpPath.cubicTo(79.55f, 47.12f, 79.97f, 47.89f, 80.44f, 48.43f)
        tmpPath.cubicTo(80.86f, 48.91f, 81.14f, 49f, 81.42f, 49f)
        tmpPath.cubicTo(82.69f, 49f, 83.38f, 48.18f, 84.64f, 46f)
        tmpPath.cubicTo(85.18f, 45.07f, 85.87f, 43.83f, 86.79f, 42.87f)
        tmpPath.cubicTo(87.79f, 41.82f, 89.15f, 41f, 91f, 41f)
        tmpPath.lineTo(91f, 45f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        // 路径 3：上下双向箭头
        tmpPath.reset()
        // Double-headed vertical arrow centered on x = 61: tips at y = 54 and y = 96, with a shaft
        // 3 units wide from y = 69 to y = 81.
        tmpPath.moveTo(69.66f, 69f)
        tmpPath.lineTo(62.5f, 69f)
        tmpPath.lineTo(62.5f, 81f)
        tmpPath.lineTo(69.66f, 81f)
        tmpPath.lineTo(61f, 96f)
        tmpPath.lineTo(52.34f, 81f)
        tmpPath.lineTo(59.5f, 81f)
        tmpPath.lineTo(59.5f, 69f)
        tmpPath.lineTo(52.34f, 69f)
        tmpPath.lineTo(61f, 54f)
        tmpPath.lineTo(69.66f, 69f)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)

        canvas.restore()
    }

    /** 直径测量：居中绘制图片资源，两个方向参数未使用 */
    @Suppress("SpellCheckingInspection")
    private fun drawDiameterMeasure(
        canvas: Canvas,
        w: Float,
        h: Float,
        unusedTriangleDirection: Int,
        unusedNumberFirst: Boolean
    ) {
        // Looked up on every draw; if the resource resolves to null, nothing is drawn. The
        // drawable is painted as is and is not recolored with currentColor.
        val drawable = context.getDrawable(R.drawable.btn_diameter) ?: return
        // The side is truncated to whole pixels because Drawable bounds are integers; for w =
        // 101.5, h = 90: size 90, left 5, top 0.
        val size = (minOf(w, h) * 1.0f).toInt()
        val left = ((w - size) / 2f).toInt()
        val top = ((h - size) / 2f).toInt()
        val right = left + size
        val bottom = top + size

        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }


    /** 旋转（左/右 & 下划线） */
    private fun drawRotate(
        canvas: Canvas, w: Float, h: Float,
        clockwise: Boolean, underline: Boolean
    ) {
        val s = min(w, h)
        val cx = w / 2f
        val cy = h / 2f

        // 按方向旋转画布后绘制弧线与箭头
        canvas.rotate(if (clockwise) -90f else 90f, cx, cy)

        val sweep = s
        // The arc's bounding square is inset by 13% on each side; for s = 100 that is a 74-unit
        // square, leaving room for the arrowhead and the stroke.
        val padding = 0.13f * s
        arcRect.set(cx - sweep / 2f + padding,
                    cy - sweep / 2f + padding,
                    cx + sweep / 2f - padding,
                    cy + sweep / 2f - padding)

        val startLeft = 50f
        val startRight = 130f
        val start = if (clockwise) startRight else startLeft
        // Both directions sweep 300°, leaving a 60° gap. Clockwise: 130° + 300° ends at 430°, i.e.
        // 70°. Counterclockwise: 50° − 300° ends at −250°, i.e. 110°. Angles follow drawArc's
        // convention: 0° at three o'clock, increasing clockwise.
        val sweepAngle = if (clockwise) 300f else -300f

        canvas.drawArc(arcRect, start, sweepAngle, false, strokePaint)
        // Drawn while the canvas is still rotated, so the arrowhead uses the same frame as the arc
        // and lands exactly at its end.
        drawArcArrowHead(canvas, arcRect, start + sweepAngle, clockwise)
        // 底层恢复到正常坐标（便于绘制中央文字）
        canvas.rotate(if (clockwise) 90f else -90f, cx, cy)

        val label = "360"
        // Centers the text vertically on cy: ascent is negative, so with ascent −22 and descent 6
        // the baseline is cy + 8.
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(label, cx, baseline, textPaint)

        if (underline) {
            val measured = textPaint.measureText(label)
            val y = baseline + textPaint.descent() + s * 0.02f
            val half = measured / 2f
            // apply mutates the shared strokePaint, so the wider 4.5% stroke stays in effect until
            // the next onDraw resets it.
            canvas.drawLine(cx - half, y, cx + half, y, strokePaint.apply {
                // 稍粗一点更醒目
                strokeWidth = s * 0.045f
            })
        }
    }

    /** 弧线端部箭头 */
    private fun drawArcArrowHead(canvas: Canvas, rect: RectF, endAngleDeg: Float, clockwise: Boolean) {
        // Computes the arc's end point on the (circular) oval and the unit tangent (−sin θ, cos
        // θ), which points toward increasing angle, i.e. clockwise on screen; it is negated for
        // counterclockwise arcs so the arrow always points along the sweep.
        val endTheta = Math.toRadians(endAngleDeg.toDouble())
        val cx = rect.centerX()
        val cy = rect.centerY()
        val rx = rect.width() / 2f
        val ry = rect.height() / 2f

        val tipX = (cx + rx * cos(endTheta)).toFloat()
        val tipY = (cy + ry * sin(endTheta)).toFloat()
        val dirX = (-sin(endTheta)).toFloat()
        val dirY = cos(endTheta).toFloat()
        val dir = if (clockwise) 1f else -1f
        val tx = dirX * dir
        val ty = dirY * dir

        // Uses the view's own width and height rather than the caller's w and h; they match
        // because onDraw passes width and height through.
        val s = min(width, height).toFloat()
        val length = s * 0.15f
        // For s = 100, the tip extends 15 units past the arc's end along the tangent, and the two
        // base corners sit 9 units on either side of the end along the normal (nx, ny).
        val wingHalf = s * 0.18f * 0.5f
        val nx = -ty
        val ny = tx

        // 箭尖沿切线向前伸出，两翼位于弧线端点两侧
        tmpPath.reset()
        tmpPath.moveTo(tipX + tx * length, tipY + ty * length)
        tmpPath.lineTo(tipX + nx * wingHalf, tipY + ny * wingHalf)
        tmpPath.lineTo(tipX - nx * wingHalf, tipY - ny * wingHalf)
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)
    }

    /** 90 文字 + 三角（居中排布） */
    private fun draw90WithTriangle(
        canvas: Canvas, w: Float, h: Float,
        triangleDirection: Int, numberFirst: Boolean
    ) {
        val s = min(w, h)
        val cx = w / 2f
        val cy = h / 2f
        // The triangle scale is 32% of the side; the text is drawn at 27% in the horizontal layout
        // and 26% in the vertical one.
        val triangleSize = 0.32f * s

        textPaint.textSize = 0.27f * s
        textPaint.descent() - textPaint.ascent()

        val gap = 0.03f * s

        when (triangleDirection) {
            TRIANGLE_LEFT, TRIANGLE_RIGHT -> {
                val textWidth = textPaint.measureText("90")
                // Horizontal stack is text + two gaps + triangle, centered on cx. For s = 100 and
                // a text width of 30: stack 68, startX = cx − 34. RIGHT puts the text center at
                // startX + 15 and the triangle center at startX + 52. LEFT mirrors this with the
                // triangle at startX + 16 and the text at startX + 53.
                val stack = textWidth + gap * 2 + triangleSize
                val startX = cx - stack / 2f
                val textX = if (triangleDirection == TRIANGLE_LEFT)
                    startX + triangleSize + gap * 2 + textWidth / 2f
                else
                    startX + textWidth / 2f
                val triX = if (triangleDirection == TRIANGLE_LEFT)
                    startX + triangleSize / 2f
                else
                    startX + textWidth + gap * 2 + triangleSize / 2f

                val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f
                canvas.drawText("90", textX, baseline, textPaint)
                drawTriangle(canvas, triangleDirection, triX, cy, triangleSize)
            }

            TRIANGLE_UP, TRIANGLE_DOWN -> {
                // Height and baseline come from the 27% text size set above; the smaller size is
                // only assigned afterward, just before drawing.
                val textHeight = textPaint.descent() - textPaint.ascent()
                val stack = (textHeight + gap) + (triangleSize + gap)
                val top = cy - stack / 2f

                // numberFirst puts the label at the top of the stack with the triangle below it;
                // otherwise the triangle comes first and the label baseline shifts down by
                // triangleSize + gap.
                val labelBaseline = if (numberFirst) {
                    top + gap / 2f - textPaint.ascent()
                } else {
                    top + triangleSize + gap - textPaint.ascent()
                }

                textPaint.textSize = 0.26f * s
                val markerCenterY = if (numberFirst) {
                    top + textHeight + gap + triangleSize / 2f
                } else {
                    top + triangleSize / 2f
                }

                canvas.drawText("90", cx, labelBaseline, textPaint)
                drawTriangle(canvas, triangleDirection, cx, markerCenterY, triangleSize)
            }
        }
    }

    /** 单个三角标记 */
    private fun drawTriangle(canvas: Canvas, direction: Int, cx: Float, cy: Float, size: Float) {
        val half = size / 2f
        // Each triangle spans `size` along its pointing axis (half on each side of the center) and
        // ±0.577·size across it. For size 32, an UP triangle is 32 tall and about 36.9 wide.
        val ratio = 0.577f * size
        tmpPath.reset()
        // An unrecognized direction leaves the path empty after reset, so drawPath paints nothing.
        when (direction) {
            TRIANGLE_UP -> {
                tmpPath.moveTo(cx, cy - half)
                tmpPath.lineTo(cx - ratio, cy + half)
                tmpPath.lineTo(cx + ratio, cy + half)
            }
            TRIANGLE_DOWN -> {
                tmpPath.moveTo(cx, cy + half)
                tmpPath.lineTo(cx - ratio, cy - half)
                tmpPath.lineTo(cx + ratio, cy - half)
            }
            TRIANGLE_LEFT -> {
                tmpPath.moveTo(cx - half, cy)
                tmpPath.lineTo(cx + half, cy - ratio)
                tmpPath.lineTo(cx + half, cy + ratio)
            }
            TRIANGLE_RIGHT -> {
                tmpPath.moveTo(cx + half, cy)
                tmpPath.lineTo(cx - half, cy - ratio)
                tmpPath.lineTo(cx - half, cy + ratio)
            }
        }
        tmpPath.close()
        canvas.drawPath(tmpPath, fillPaint)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Guards against calls that arrive before the init block assigns the color list; the color
        // is then picked up by the first call made after init.
        if (!::iconColorStateList.isInitialized) return
        val newColor = iconColorStateList.getColorForState(drawableState, iconColorStateList.defaultColor)
        // Redraws only when the resolved color changes, so state changes that don't touch
        // selection (pressed, focused) cost no invalidate.
        if (newColor != currentColor) { currentColor = newColor; invalidate() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 保持正方形
        val size = min(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 2dp at density 2.75 gives 5.5 +
     * 0.5 = 6, and 1dp gives 3.25, which truncates to 3.
     */
    private fun dp(v: Int, context: Context) = (v * context.resources.displayMetrics.density + 0.5f).toInt()
}
