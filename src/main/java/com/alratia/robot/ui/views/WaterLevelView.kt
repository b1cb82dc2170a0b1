/*
 * Lets a user mark three points on a letterboxed image, fits the circle through them and reports
 * how much of that circle lies below the first point's height, as a percentage in 5% steps. The
 * image's on-screen rectangle is recomputed by setBitmap and onSizeChanged, and every touch is
 * mapped into image pixel coordinates and back for drawing. Touch handling walks the State machine
 * from WAITING_P1 to RESULT, and computeCircle then fills circle and waterLevelPercent. In RESULT,
 * dragging a marker recomputes both live. confirm, cancel and reset drive the callbacks, and
 * saveToFile renders the image area to a JPEG.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alratia.R
import java.io.File
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * 积水测量视图。
 *
 * 交互流程：
 *   1. 用户点击图像标注水面点 P1
 *   2. 点击标注 P2
 *   3. 点击标注 P3，由三点求外接圆，自动计算积水百分比
 *   4. 完成后可拖动标注点重新调整（拖动时实时更新积水位置）
 *   5. confirm() 回调结果，cancel() 重置并回调取消
 */
class WaterLevelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ==================== 状态机 ====================
    enum class State {
        WAITING_P1,   // 等待标注第一点（水面）
        WAITING_P2,   // 等待标注第二点
        WAITING_P3,   // 等待标注第三点
        RESULT        // 已完成，可调整、确认或丢弃
    }

    // ==================== 积水结果显示（百分比，5%步进）====================
    var waterLevelPercent: Int = 0
        /**
         * Written only by computeCircle, through computeWaterLevel, and zeroed by reset; stays 0
         * until a valid circle exists.
         */
        private set

    /**
     * Fired both when the third point completes a circle and from confirm(); drags never fire it.
     */
    var onMeasurementConfirmed: ((percent: Int) -> Unit)? = null
    var onMeasurementCancelled: (() -> Unit)? = null

    // ==================== 图像数据 ====================
    private var bitmap: Bitmap? = null
    /**
     * Copied from the bitmap; 0 means no image, and they act as divisors in the coordinate
     * mapping.
     */
    private var imgW = 0
    private var imgH = 0
    /**
     * View-space rectangle the bitmap is drawn into, centered and scaled to keep the image's
     * aspect ratio.
     */
    private val imageRect = RectF()

    // ==================== 圆心数据 ====================
    private data class Circle(val cx: Float, val cy: Float, val r: Float)

    private var state = State.WAITING_P1
    private var circle: Circle? = null
    /**
     * Stored in image pixels, not view pixels, so markers stay on the same image spot when the
     * view resizes.
     */
    private val points = arrayOfNulls<PointF>(3)  // image coords: [0]=P1, [1]=P2, [2]=P3
    /**
     * -1 means no drag in progress; otherwise an index into points.
     */
    private var draggingIndex = -1

    // ==================== 画笔 ====================
    private val density = resources.displayMetrics.density
    /**
     * Touch tolerance in view pixels, 28dp, compared against the distance to a marker's drawn
     * center.
     */
    private val hitRadius = 28f * density

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = 0xFFFF0000.toInt(); strokeWidth = 3f * density
    }
    private val waterLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = 0xFFFF0000.toInt(); strokeWidth = 2f * density
    }
    private val pointFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL; color = 0xFFFF0000.toInt()
    }
    private val pointRimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = 0xFFFFFFFF.toInt(); strokeWidth = 2f * density
    }
    private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = 36f * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    private val labelBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(180, 50, 50, 50); style = Paint.Style.FILL
    }
    private val hintTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF0000.toInt()
        textSize = 16f * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    private val hintBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99646464"); style = Paint.Style.FILL
    }

    /**
     * Split on newlines by drawHint; assigning it does not invalidate, so it shows on the next
     * redraw.
     */
    var hintText: String = context.getString(R.string.water_hint)

    // ==================== 图片设置 ====================

    fun setImagePath(path: String) {
        val opts = BitmapFactory.Options().apply { inScaled = false }
        // A failed decode returns silently, leaving the previous bitmap and marks untouched.
        val bmp = BitmapFactory.decodeFile(path, opts) ?: return
        setBitmap(bmp)
    }

    fun setBitmap(bmp: Bitmap) {
        // Marks are cleared because existing points belong to the old image's coordinate space.
        bitmap = bmp; imgW = bmp.width; imgH = bmp.height
        // Before the first layout width and height are 0, so the rect is empty until onSizeChanged
        // supplies the real size.
        reset(); updateImageRect(width, height)
        requestLayout(); invalidate()
    }

    private fun updateImageRect(w: Int, h: Int) {
        // Without an image or a size, the rect simply covers the whole view.
        if (imgW <= 0 || imgH <= 0 || w <= 0 || h <= 0) {
            imageRect.set(0f, 0f, w.toFloat(), h.toFloat()); return
        }
        val aspect = imgW.toFloat() / imgH
        val vw = w.toFloat(); val vh = h.toFloat()
        val dw: Float; val dh: Float
        // Example: view 1000x500 and image 400x300 (aspect 1.333); 2.0 >= 1.333, so height fills
        // (500), width becomes 666.7 and the left offset is 166.7.
        if (vw / vh >= aspect) { dh = vh; dw = dh * aspect } else { dw = vw; dh = dw / aspect }
        val l = (vw - dw) / 2f; val t = (vh - dh) / 2f
        imageRect.set(l, t, l + dw, t + dh)
    }

    // ==================== 布局 ====================
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bitmap == null || imgW == 0 || imgH == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); return
        }
        val dw = MeasureSpec.getSize(widthMeasureSpec)
        val dh = MeasureSpec.getSize(heightMeasureSpec)
        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        val aspect = imgW.toFloat() / imgH
        // An UNSPECIFIED dimension falls back to the image's native pixel size.
        val fw = if (modeW == MeasureSpec.UNSPECIFIED) imgW else dw
        val fh = if (modeH == MeasureSpec.UNSPECIFIED) imgH else dh
        // Shrinks one side to match the image aspect; e.g. 1080x1920 with a 4000x3000 image gives
        // 1080x810, so imageRect then fills the view.
        val (fw2, fh2) = if (fw.toFloat() / fh >= aspect) {
            Pair(minOf((fh * aspect).toInt(), fw), fh)
        } else {
            Pair(fw, minOf((fw / aspect).toInt(), fh))
        }
        setMeasuredDimension(fw2, fh2)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh); updateImageRect(w, h)
    }

    // ==================== 坐标映射 ====================
    // 始终 clamp 到图像边界，防止标注点飞出图像
    private fun viewToImage(vx: Float, vy: Float): PointF {
        // Clamping pins taps or drags on the image edge to the border pixel, so a point can never
        // sit outside the image.
        val ix = ((vx - imageRect.left) / imageRect.width() * imgW).coerceIn(0f, imgW.toFloat())
        val iy = ((vy - imageRect.top) / imageRect.height() * imgH).coerceIn(0f, imgH.toFloat())
        return PointF(ix, iy)
    }
    private fun imageToView(ix: Float, iy: Float): PointF =
        PointF(imageRect.left + ix / imgW * imageRect.width(),
               imageRect.top + iy / imgH * imageRect.height())

    // ==================== 绘制 ====================
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, null, imageRect, null) }

        if (state == State.RESULT) {
            circle?.let { c ->
                val cv = imageToView(c.cx, c.cy)
                // Width alone gives the scale because imageRect keeps the image aspect, so
                // horizontal and vertical scale match.
                val scale = imageRect.width() / imgW
                canvas.drawCircle(cv.x, cv.y, c.r * scale, circlePaint)
                // The water line is the chord of the circle at P1's height.
                drawWaterLine(canvas, c)
                drawPercentLabel(canvas, cv)
            }
        }

        // 标记点
        val pr = 10f * density
        for (i in 0 until 3) {
            val pt = points[i] ?: continue
            val v = imageToView(pt.x, pt.y)
            canvas.drawCircle(v.x, v.y, pr, pointFillPaint)
            canvas.drawCircle(v.x, v.y, pr, pointRimPaint)
        }

        // The hint is shown only while points are still being placed.
        if (state != State.RESULT) drawHint(canvas)
    }

    private fun drawWaterLine(canvas: Canvas, c: Circle) {
        val p1 = points[0] ?: return
        // From the circle equation, the half-chord at P1's height is sqrt(r² − dy²).
        val dy = p1.y - c.cy
        val dxSq = c.r * c.r - dy * dy
        // Skips the line when P1's height falls outside the circle, e.g. from rounding or from a
        // circle kept after a drag made the points collinear.
        if (dxSq < 0) return
        val dx = sqrt(dxSq.toDouble()).toFloat()
        val left = imageToView(c.cx - dx, p1.y)
        val right = imageToView(c.cx + dx, p1.y)
        canvas.drawLine(left.x, left.y, right.x, right.y, waterLinePaint)
    }

    private fun drawPercentLabel(canvas: Canvas, centerV: PointF) {
        val text = "$waterLevelPercent%"
        val pad = 16f * density
        val fm = labelTextPaint.fontMetrics
        val tw = labelTextPaint.measureText(text)
        val th = fm.descent - fm.ascent
        canvas.drawRoundRect(
            RectF(centerV.x - tw / 2 - pad, centerV.y - th / 2 - pad / 2,
                  centerV.x + tw / 2 + pad, centerV.y + th / 2 + pad / 2),
            8f, 8f, labelBgPaint)
        // Shifting the baseline by half of ascent plus descent centers the text vertically on the
        // circle center.
        canvas.drawText(text, centerV.x, centerV.y - (fm.ascent + fm.descent) / 2, labelTextPaint)
    }

    private fun drawHint(canvas: Canvas) {
        // cx and cy hold the full view size; only cx is used, halved for the horizontal center.
        val cx = width.toFloat(); val cy = height.toFloat()
        val lines = hintText.split("\n")
        val lineH = hintTextPaint.textSize * 1.4f
        val vPad = 12f * density; val hPad = 20f * density
        val maxW = lines.maxOfOrNull { hintTextPaint.measureText(it) } ?: 0f
        val boxH = lineH * lines.size + vPad * 2
        val topMargin = 50f * density
        canvas.drawRect(
            RectF(cx / 2 - maxW / 2 - hPad, topMargin,
                  cx / 2 + maxW / 2 + hPad, boxH + topMargin),
            hintBgPaint)
        // A baseline at (i + 0.8) line heights puts each line's text near the bottom of its
        // 1.4x-tall slot.
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, cx / 2, topMargin + vPad + (i + 0.8f) * lineH, hintTextPaint)
        }
    }

    // ==================== 触摸 ====================
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val vx = event.x; val vy = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // RESULT 状态：优先检测是否点中控制点开始拖动
                if (state == State.RESULT) {
                    // In RESULT, a touch near a marker starts a drag and skips placement; any
                    // other touch reaches the when below, which ignores it.
                    draggingIndex = hitTestPoint(vx, vy)
                    if (draggingIndex != -1) return true
                }
                // 图片区域外不标注
                if (!imageRect.contains(vx, vy)) return true

                val imgPt = viewToImage(vx, vy)
                when (state) {
                    State.WAITING_P1 -> {
                        state = State.WAITING_P2
                        points[0] = imgPt
                        invalidate()
                    }
                    State.WAITING_P2 -> {
                        state = State.WAITING_P3
                        points[1] = imgPt
                        invalidate()
                    }
                    State.WAITING_P3 -> {
                        points[2] = imgPt
                        computeCircle()
                        // Collinear or coincident points have no circle, so the third point is
                        // dropped and the view stays in WAITING_P3.
                        if (circle == null) { points[2] = null; invalidate(); return true }
                        state = State.RESULT
                        onMeasurementConfirmed?.invoke(waterLevelPercent)
                    }
                    else -> {}
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (draggingIndex != -1) {
                    // The dragged point is clamped to the image; if the new triangle is
                    // degenerate, the previous circle and percent are kept.
                    points[draggingIndex]?.set(viewToImage(vx, vy))
                    computeCircle()
                    // 调整时不触发回调
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 拖动结束：停止拖动，不触发回调
                draggingIndex = -1
                return true
            }
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event)
    }

    private fun hitTestPoint(vx: Float, vy: Float): Int {
        // Markers are tested in order P1, P2, P3, so the lowest index wins where they overlap.
        for (i in 0 until 3) {
            val pt = points[i] ?: continue
            val v = imageToView(pt.x, pt.y)
            if (hypot(vx - v.x, vy - v.y) <= hitRadius) return i
        }
        return -1
    }

    // ==================== 几何计算 ====================
    private fun computeCircle() {
        val a = points[0] ?: return
        val b = points[1] ?: return
        val c = points[2] ?: return
        val circle = circumcircle(a, b, c) ?: return
        this.circle = circle
        // P1's y is taken as the water surface height.
        waterLevelPercent = computeWaterLevel(a.y, circle)
        invalidate()
    }

    /**
     * waterPct = (bottomY - topWaterY) / circleDiameter
     *   bottomY = cy + R
     *   circleDiameter = 2 * R
     */
    private fun computeWaterLevel(topWaterY: Float, c: Circle): Int {
        val diameter = 2f * c.r
        if (diameter <= 0f) return 0
        val bottomY = c.cy + c.r
        // Image y grows downward, so bottom − surface is the water depth. Example: cy=100 and r=50
        // give bottom 150; a surface at 120 gives 30/100 = 0.3.
        val fraction = ((bottomY - topWaterY) / diameter).coerceIn(0f, 1f)
        val rawPercent = fraction * 100f
        // Rounds to the nearest whole percent, then to the nearest multiple of 5: 32 gives 34/5 =
        // 6, so 30; 33 gives 35.
        return (((rawPercent + 0.5f).toInt() + 2) / 5) * 5
    }

    private fun circumcircle(a: PointF, b: PointF, c: PointF): Circle? {
        val ax = a.x.toDouble(); val ay = a.y.toDouble()
        val bx = b.x.toDouble(); val by = b.y.toDouble()
        val cx = c.x.toDouble(); val cy = c.y.toDouble()
        // d is twice the signed triangle area scaled by 2; it is near 0 when the points are
        // collinear, with the 1e-6 threshold in squared image pixels.
        val d = 2.0 * (ax*(by-cy) + bx*(cy-ay) + cx*(ay-by))
        if (kotlin.math.abs(d) < 1e-6) return null
        // Circumcenter formula; the radius is then the distance from a to the center.
        val ux = ((ax*ax+ay*ay)*(by-cy) + (bx*bx+by*by)*(cy-ay) + (cx*cx+cy*cy)*(ay-by)) / d
        val uy = ((ax*ax+ay*ay)*(cx-bx) + (bx*bx+by*by)*(ax-cx) + (cx*cx+cy*cy)*(bx-ax)) / d
        return Circle(ux.toFloat(), uy.toFloat(), hypot(ax-ux, ay-uy).toFloat())
    }

    // ==================== 公开 API ====================

    /** 用户点击确认按钮 */
    fun confirm() {
        // Does nothing until a circle has been measured.
        if (state == State.RESULT) {
            onMeasurementConfirmed?.invoke(waterLevelPercent)
        }
    }

    /** 用户点击取消按钮 */
    fun cancel() {
        reset()
        // Reset runs first, so the listener already sees a cleared view.
        onMeasurementCancelled?.invoke()
    }

    /** 重置到初始状态 */
    fun reset() {
        state = State.WAITING_P1
        points.fill(null)
        circle = null
        waterLevelPercent = 0
        draggingIndex = -1
        invalidate()
    }

    val isReadyToConfirm: Boolean get() = state == State.RESULT
    /**
     * Image-pixel coordinates, with null for points not yet placed.
     */
    val imagePoints: List<PointF?> get() = points.toList()

    /** 将当前标注结果保存为 JPEG 文件 */
    fun saveToFile(filePath: String): Boolean {
        // The export has the displayed size of the image area in view pixels, not the bitmap's
        // native resolution.
        val w = imageRect.width().toInt(); val h = imageRect.height().toInt()
        if (w <= 0 || h <= 0) return false
        val exportBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(exportBitmap)
        // Moves imageRect's corner to the origin, so the view's drawing, markers and hint
        // included, is cropped to the image area.
        canvas.translate(-imageRect.left, -imageRect.top)
        draw(canvas)
        var success = false
        try {
            // Missing parent directories are created; any write exception is caught below, and the
            // bitmap is recycled in every case.
            File(filePath).also { it.parentFile?.mkdirs() }.outputStream()
                .use { out -> exportBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
            success = true
        } catch (e: Exception) { e.printStackTrace() }
        finally { exportBitmap.recycle() }
        // True only when no exception was thrown; the boolean returned by compress is not checked.
        return success
    }
}
