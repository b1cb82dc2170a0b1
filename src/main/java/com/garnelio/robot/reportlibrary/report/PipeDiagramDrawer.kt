/*
 * Renders sewer-pipe inspection diagrams onto Android bitmaps and returns them as PNG bytes.
 * drawPipeOverview draws only the pipe body. draw first runs compute, which places one guide line
 * and one text row per positioned defect in table columns taken from PipeDiagramBO widths divided
 * by 16. It then sizes the bitmap to fit those rows, paints the pipe body through drawPipeBody and
 * draws each guide line and text block. drawPipeBody assembles the flow arrow, pipe strip, two
 * cover images and manhole names from classpath resources. Any exception is logged and turns into
 * a null result.
 */
package com.garnelio.robot.reportlibrary.report

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log

import com.garnelio.robot.reportlibrary.doc.DocHelper
import com.garnelio.robot.reportlibrary.model.bo.DrawPipeImageBO
import com.garnelio.robot.reportlibrary.model.bo.PipeDiagramBO
import com.garnelio.robot.reportlibrary.model.bo.PipeImageBO
import com.garnelio.robot.reportlibrary.model.bo.PipeImageDetailBO
import com.garnelio.robot.reportlibrary.model.enums.InspectionDirectionEnum
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.util.SimpleCache

import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

object PipeDiagramDrawer {
    private const val DIAGRAM_LEFT_PADDING = 3
    private const val PIPE_WIDTH = 25
    private const val COVER_H = 25
    /**
     * Number of source rows cut from the top and bottom of the pipe image before it is stretched
     * over the pipe height.
     */
    private const val PIPE_IMAGE_TOP_CROP = 27
    private const val PIPE_IMAGE_BOTTOM_CROP = 10
    /**
     * Overlap of the bottom cover onto the pipe, and the inset from the pipe's right edge where
     * each guide line starts.
     */
    private const val PIPE_CONNECTION_INSET = 6

    /**
     * Vertical step between wrapped text lines; compute also uses it to size each row's guide-line
     * drop.
     */
    private const val LINE_HEIGHT = 20
    private const val FONT_SIZE = 13.0f
    /**
     * Baseline step between wrapped lines of a manhole name.
     */
    private const val WELL_NAME_LINE_HEIGHT = 15.0f
    private const val WELL_NAME_AREA_WIDTH = 50
    /**
     * Gap between the right edge of a manhole name and the pipe's left edge.
     */
    private const val WELL_NAME_PIPE_GAP = 3.0f

    private const val LOCATION_TEXT_GAP = 4
    private const val LOCATION_RIGHT_PADDING = 8

    private const val OVERVIEW_FLOW_X = 5
    private const val OVERVIEW_PIPE_X = 60
    private const val OVERVIEW_PIPE_WIDTH = 40
    private const val DPI_96 = 96

    /**
     * Heights of 80 or less give null because the pipe takes height - 80 pixels; for example,
     * height 300 gives a 220 px pipe whose covers start at y = 5.
     */
    @JvmStatic
    fun drawPipeOverview(
        dataBO: PipeImageBO,
        width: Int,
        height: Int,
        centerLabel: String? = null
    ): ByteArray? {
        return try {
            if (width <= 0 || height <= 80) return null
            val typeface = typeface("Roboto-Bold.ttf")
            val textPaint = textPaint(typeface)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val pipeH = height - 80
            drawPipeBody(
                canvas,
                height,
                pipeH,
                OVERVIEW_FLOW_X,
                OVERVIEW_PIPE_X,
                OVERVIEW_PIPE_WIDTH,
                OVERVIEW_FLOW_X,
                dataBO,
                textPaint,
                centerLabel
            )
            ByteArrayOutputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.toByteArray()
            }
        } catch (e: Exception) {
            Log.e("PipeDiagramDrawer", "draw pipe overview failed", e)
            null
        }
    }

    /**
     * Every PipeDiagramBO size is divided by 16 to get pixels. For example, totalWidth 16000 and
     * totalHeight 8000 give a 1000 px wide image, coverH 490, pipeHeight 440 and needH 410.
     */
    @JvmStatic
    @JvmOverloads
    fun draw(
        dataBO: PipeImageBO,
        diagramBO: PipeDiagramBO,
        len: LengthFormatter = LengthFormatter.METRIC
    ): DrawPipeImageBO? {
        try {

            val typeface = typeface("Roboto-Bold.ttf")
            val width = diagramBO.totalWidth / 16
            val coverH = diagramBO.totalHeight / 16 - 10;
            val pipeHeight = diagramBO.totalHeight / 16 - 60
            val pipeLength = dataBO.pipeLength ?: BigDecimal.ZERO
            var needH = diagramBO.totalHeight / 16 - 60 - 30
            if (needH < 0) {
                needH = 0;
            }
            // Scale is pixels per unit of pipe length, to two decimals: needH 410 over length 50
            // gives 8.20. A zero or missing length gives scale 0, so every defect lands at the
            // cover offset.
            val scale = if (pipeLength.signum() > 0) {
                BigDecimal(needH).divide(pipeLength, 2, RoundingMode.HALF_UP)
            } else {
                BigDecimal.ZERO
            }

            val textPaint = textPaint(typeface)
            // pipeX 53 here must match the pipeX passed to drawPipeBody below so that guide lines
            // start at the drawn pipe.
            val diagram = compute(pipeHeight, 30, 53, dataBO, diagramBO, scale, textPaint, len)
            var diagramH = coverH
            // The bitmap grows to 10 px below the lowest row whenever the stacked defect rows run
            // past the cover height.
            if (diagram.height > coverH) {
                // 防止告警基数过多，超过图片范围
                diagramH = diagram.height + 10
            }
            val bitmap = Bitmap.createBitmap(width, diagramH, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            // The pipe's top cover sits at y = 5 and the flow arrow at x = 3. The inspection
            // length, formatted with its unit symbol, becomes the label at the arrow's tail.
            drawPipeBody(
                canvas,
                diagramH,
                pipeHeight,
                5,
                53,
                PIPE_WIDTH,
                3,
                dataBO,
                textPaint,
                len.withSymbol().distance(dataBO.inspectionLength)
            )

            val guideLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            guideLinePaint.style = Paint.Style.STROKE
            guideLinePaint.strokeWidth = 1.0f
            guideLinePaint.color = Color.GRAY
            val labelPaint = textPaint(typeface)
            diagram.draws.forEach { data ->
                drawGuideLine(canvas, data.guideLine, guideLinePaint)
                if (data.drawTextList.isNotEmpty()) {
                    data.drawTextList.forEach { textBlock ->
                        var y = data.textY
                        textBlock.textList.forEach { text ->

                            val x = if (textBlock.rightAlign) {
                                textBlock.x + textBlock.width - labelPaint.measureText(text)
                            } else {
                                if (textBlock.width > 0) {
                                    textBlock.x + (textBlock.width - labelPaint.measureText(text)) / 2f
                                } else {
                                    5f + textBlock.x
                                }
                            }

                            // Each line's baseline sits 10 px below its row y, and successive
                            // lines go 20 px lower.
                            canvas.drawText(text, x, 10 + y.toFloat(), labelPaint)
                            y += LINE_HEIGHT // 多行文本时增加y坐标
                        }
                    }
                }
            }

            // The returned scale lets callers convert pipe positions into image pixels the same
            // way compute did.
            return ByteArrayOutputStream().use { bos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                DrawPipeImageBO().let {
                    it.width = width
                    it.height = diagramH
                    it.imageBits = bos.toByteArray()
                    it.scale = scale.toFloat()
                    it
                }
            }

        } catch (e: Exception) {
            // Any failure, including bitmap allocation, is logged and yields null.
            Log.e("PipeDiagramDrawer", "draw pipe diagram failed", e)
        }
        return null
    }

    /**
     * Rows follow defect order, and defects without a position are skipped. The result height is
     * the lowest guide-line bottom, or 0 when there are no defects.
     */
    private fun compute(
        pipeHeight: Int,
        coverY: Int,
        pipeX: Int,
        dataBO: PipeImageBO,
        diagramBO: PipeDiagramBO,
        scale: BigDecimal,
        textPaint: Paint,
        len: LengthFormatter
    ): Diagram {

        val defects = dataBO.defectList.orEmpty().filterNotNull()
        if (defects.isEmpty()) {
            return Diagram(
                0, emptyList()
            )
        }

        // With pipeX 53, textX is 82, and lineStartX is also 82 because pipeX + 31 is larger. A
        // locationWidth of 2400 gives 150 px, so lineEndX is 142 and textW is 68.
        val locationWidth = diagramBO.locationWidth / 16
        val textX = pipeX + PIPE_WIDTH + LOCATION_TEXT_GAP
        val textW = (locationWidth - textX).coerceAtLeast(1)
        val lineStartX = min(pipeX + PIPE_WIDTH + 6, textX)
        val lineEndX = max(lineStartX, locationWidth - LOCATION_RIGHT_PADDING)
        // Wrap width handed to DocHelper.wrapText for the observation text.
        val obsW = (diagramBO.observationWidth - 10) / 20

        var height = 0
        val draws = ArrayList<Draw>()
        for (p in defects) {
            val posLabel = p.position ?: continue
            // A blank description still yields one empty line, so every row is at least 20 px
            // tall.
            val textList = (p.description ?: "").let { raw ->
                if (raw.isBlank()) {
                    listOf("")
                } else {
                    DocHelper
                        .wrapText(
                            raw,
                            obsW,
                            textPaint.measureText(raw).toInt()
                        )
                        .filterNotNull()
                        .ifEmpty { listOf("") }
                }
            }
            val textH = LINE_HEIGHT * textList.size
            // The defect position times scale plus coverY is truncated to an int and then clamped
            // to [coverY, pipeHeight]. For example, position 10 at scale 8.20 gives 82 + 30 = 112.
            var lineY = (posLabel.multiply(scale).toInt() + coverY).coerceIn(coverY, pipeHeight)
            // The start point keeps the true position on the pipe, while the row below may slide
            // down.
            val startPoint = Point(pipeX + PIPE_WIDTH - PIPE_CONNECTION_INSET, lineY)
            // The previous center y is that row's lineY plus its text height, so each row begins
            // at or below the bottom of the one before it.
            if (draws.isNotEmpty()) {
                // 不高于上一个元素的引线位置, 主要防止文字被覆盖
                lineY = max(lineY, draws.last().guideLine.centerPoint.y)
            }
            // The guide line drops to the bottom of its text block and then runs horizontally
            // beneath the location text.
            val lineEndY = lineY + textH
            val guideLine = GuideLine(
                startPoint,
                Point(lineStartX, lineEndY),
                Point(lineEndX, lineEndY)
            )
            val drawTextList = buildDrawText(textX, textW, p, textList, diagramBO, len)
            draws.add(
                Draw(
                    if (draws.isEmpty()) lineY else lineY + 5,
                    guideLine,
                    drawTextList,
                )
            )
            height = max(height, lineEndY)
        }
        return Diagram(height, draws)
    }

    /**
     * Builds five column blocks whose x offsets are running sums of the PipeDiagramBO widths
     * divided by 16, with contWidth only shifting later columns. They hold the location text
     * beside the pipe, the code, the observation lines, the photo number, and the video reference
     * right-aligned in the space left up to totalWidth.
     */
    private fun buildDrawText(
        textX: Int,
        textW: Int,
        p: PipeImageDetailBO,
        textList: List<String>,
        b: PipeDiagramBO,
        len: LengthFormatter
    ): List<DrawText> = listOf(
        DrawText(textX, textW).also { it.textList.add(len.distance(p.position).orEmpty()) },
        DrawText(b.locationWidth / 16 + b.contWidth / 16, b.codeWidth / 16).also {
            it.textList.add(p.code.orEmpty())
        },
        DrawText(b.locationWidth / 16 + b.contWidth / 16 + b.codeWidth / 16, b.observationWidth / 16).also {
            it.textList.addAll(textList)
        },
        DrawText(
            b.locationWidth / 16 + b.contWidth / 16 + b.codeWidth / 16 + b.observationWidth / 16,
            b.photoNoWidth / 16
        ).also {
            it.textList.add(p.photoNo.orEmpty())
        },
        DrawText(
            b.locationWidth / 16 + b.contWidth / 16 + b.codeWidth / 16 + b.observationWidth / 16 + b.photoNoWidth / 16,
            b.totalWidth / 16 - (b.locationWidth / 16 + b.contWidth / 16 + b.codeWidth / 16 + b.observationWidth / 16 + b.photoNoWidth / 16),
            rightAlign = true
        ).also {
            it.textList.add(p.videoRef.orEmpty())
        }
    )

    /**
     * Images are decoded from resources on every call, and any resource that fails to load just
     * leaves its piece undrawn.
     */
    private fun drawPipeBody(
        canvas: Canvas,
        panelHeight: Int,
        pipeHeight: Int,
        pipeY: Int,
        pipeX: Int,
        pipeWidth: Int,
        flowX: Int,
        dataBO: PipeImageBO,
        textPaint: Paint,
        APIDistance: String? = null
    ) {
        val flowImg = decode("static/images/pipe03.png")
        val pipeImg = decode("static/images/pipe02.jpg")
        val top = decode("static/images/cover1.png")
        val bottom = decode("static/images/cover2.png")
        if (flowImg != null) {
            // The flow image height is scaled by 72/96 and halved, falling back to a quarter of
            // the panel when larger. The arrow is then normalH - 60 tall and centered vertically;
            // for example, a 400 px image gives normalH 150, flowH 90 and flowY 175 in a 500 px
            // panel.
            var normalH = (flowImg.height * 72 / 96) / 2
            if (normalH > panelHeight) {
                // 图片高度超过面板时缩小
                normalH = panelHeight / 4;
            }
            val flowH = (normalH - 60).coerceAtLeast(1)
            val flowY = (panelHeight - normalH) / 2

            // DOWN draws the arrow as loaded and UP rotates it 180° about its own center. Any
            // other direction draws neither the arrow nor its label.
            if (dataBO.inspectionDirection == InspectionDirectionEnum.DOWN.dicVal) {
                // 正流
                drawImg(canvas, flowImg, flowX, flowY, pipeWidth + 10, flowH)
                drawFlowTailLabel(canvas, APIDistance, flowX, pipeWidth + 10, flowY.toFloat(), flowH, dataBO.inspectionDirection, textPaint)
            } else if (dataBO.inspectionDirection == InspectionDirectionEnum.UP.dicVal) {
                canvas.save()
                canvas.rotate(
                    180f,
                    flowX + (pipeWidth + 10) / 2f,
                    flowY + flowH / 2f
                )
                drawImg(canvas, flowImg, flowX, flowY, pipeWidth + 10, flowH)
                canvas.restore()
                drawFlowTailLabel(canvas, APIDistance, flowX, pipeWidth + 10, flowY.toFloat(), flowH, dataBO.inspectionDirection, textPaint)
            }
        }

        // The pipe strip starts pipeWidth - 8 px from the top (17 for width 25), partly under the
        // top cover, and spans pipeHeight.
        pipeImg?.let { drawPipeImg(canvas, it, pipeX, pipeWidth - 8, pipeWidth, pipeHeight) }
        top?.let { drawImg(canvas, it, pipeX, pipeY, pipeWidth, pipeWidth) }
        bottom?.let { drawImg(canvas, it, pipeX, pipeY + pipeHeight - PIPE_CONNECTION_INSET, pipeWidth, pipeWidth) }
        // (pipeWidth - PIPE_WIDTH) / 2 recenters names for wider pipes, because drawWellName
        // assumes a 25 px cover; for the 40 px overview pipe this adds 7.5.
        dataBO.startingMh?.takeIf { it.isNotBlank() }?.let {
            drawWellName(canvas, it, pipeX, pipeY + (pipeWidth - PIPE_WIDTH) / 2f, panelHeight, textPaint)
        }
        dataBO.endingMh?.takeIf { it.isNotBlank() }?.let {
            drawWellName(
                canvas,
                it,
                pipeX,
                pipeY + pipeHeight - PIPE_CONNECTION_INSET + (pipeWidth - PIPE_WIDTH) / 2f,
                panelHeight,
                textPaint
            )
        }
    }

    /**
     * Nothing is drawn for a blank label. The 12 px text shrinks one step at a time, down to 8 px
     * at most, until it fits within twice the distance from the arrow center to the nearer canvas
     * edge. For DOWN the baseline sits 5 px above the arrow; for UP the text top sits 5 px below
     * it, since ascent is negative.
     */
    private fun drawFlowTailLabel(
        canvas: Canvas,
        APIDistance: String?,
        flowX: Int,
        flowWidth: Int,
        flowTop: Float,
        flowHeight: Int,
        inspectionDirection: String?,
        textPaint: Paint
    ) {
        val label = APIDistance?.takeIf { it.isNotBlank() } ?: return
        val flowCenterX = flowX + flowWidth / 2f
        val paint = Paint(textPaint).apply {
            textSize = 12f
        }
        val maxTextWidth = (minOf(
            flowCenterX,
            canvas.width - flowCenterX
        ).coerceAtLeast(1f)) * 2f
        while (paint.measureText(label) > maxTextWidth && paint.textSize > 8f) {
            paint.textSize -= 1f
        }
        val textX = flowCenterX - paint.measureText(label) / 2f
        val textY = if (inspectionDirection == InspectionDirectionEnum.DOWN.dicVal) {
            flowTop - 5f
        } else if (inspectionDirection == InspectionDirectionEnum.UP.dicVal) {
            flowTop + flowHeight + 5f - paint.ascent()
        } else {
            return
        }
        canvas.drawText(label, textX, textY, paint)
    }

    /**
     * Manhole names are wrapped by wrapWellName to the width left of the pipe, 47 px for pipeX 53,
     * and right-aligned at pipeX - 3. The block is centered on the cover's middle and clamped
     * inside the panel; the block height is one full font line plus 15 px per extra line.
     */
    private fun drawWellName(
        canvas: Canvas,
        name: String,
        pipeX: Int,
        coverTop: Float,
        panelHeight: Int,
        textPaint: Paint
    ) {
        val right = pipeX - WELL_NAME_PIPE_GAP
        val maxTextWidth = right - 3
        val lines = wrapWellName(name, maxTextWidth, textPaint::measureText)
        if (lines.isEmpty()) {
            return
        }
        val metrics = textPaint.fontMetrics
        val textHeight = metrics.descent - metrics.ascent +
                WELL_NAME_LINE_HEIGHT * (lines.lastIndex)
        val coverCenter = coverTop + PIPE_WIDTH / 2f
        val blockTop = (coverCenter - textHeight / 2f)
            .coerceIn(0f, (panelHeight - textHeight).coerceAtLeast(0f))
        var baseline = blockTop - metrics.ascent
        for (line in lines) {
            canvas.drawText(line, right - textPaint.measureText(line), baseline, textPaint)
            baseline += WELL_NAME_LINE_HEIGHT
        }
    }

    /**
     * Draws the two segments start→center and center→end, giving the elbowed leader.
     */
    private fun drawGuideLine(canvas: Canvas, g: GuideLine, par: Paint) {
        canvas.drawLine(
            g.startPoint.x.toFloat(),
            g.startPoint.y.toFloat(),
            g.centerPoint.x.toFloat(),
            g.centerPoint.y.toFloat(),
            par
        )
        canvas.drawLine(
            g.centerPoint.x.toFloat(),
            g.centerPoint.y.toFloat(),
            g.endPoint.x.toFloat(),
            g.endPoint.y.toFloat(),
            par
        )
    }

    private fun textPaint(tf: Typeface?) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13f
        color = Color.BLACK
        typeface = tf
    }

    /**
     * Stretches the whole bitmap into the target rectangle with no paint.
     */
    private fun drawImg(canvas: Canvas, bmp: Bitmap, x: Int, y: Int, w: Int, h: Int) {
        canvas.drawBitmap(
            bmp, Rect(0, 0, bmp.width, bmp.height), RectF(
                x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat(),
            ), null
        )
    }

    private fun drawPipeImg(canvas: Canvas, bmp: Bitmap, x: Int, y: Int, w: Int, h: Int) {
        // The source rectangle drops the top and bottom crop rows, and the clamps keep its edges
        // within the bitmap.
        val top = PIPE_IMAGE_TOP_CROP.coerceAtMost(bmp.height - 1)
        val bottom = (bmp.height - PIPE_IMAGE_BOTTOM_CROP).coerceAtLeast(1)
        canvas.drawBitmap(
            bmp, Rect(0, top, bmp.width, bottom), RectF(
                x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat(),
            ), null
        )
    }

    /**
     * Returns null when there is no class loader or the resource is absent, and the stream is
     * closed by use.
     */
    private fun decode(path: String): Bitmap? =
        javaClass.classLoader?.getResourceAsStream(path)
            ?.use { input -> BitmapFactory.decodeStream(input) }


    /**
     * The font file path is read from SimpleCache under the font name. A missing or blank path, an
     * absent file or a load exception all fall back to DEFAULT_BOLD.
     */
    private fun typeface(name: String): Typeface =
        try {
            SimpleCache.getString(name)?.takeIf { it.isNotBlank() }?.let { fontPath ->
                val file = File(fontPath)
                if (file.exists()) Typeface.createFromFile(file) else Typeface.DEFAULT_BOLD
            } ?: Typeface.DEFAULT_BOLD
        } catch (e: Exception) {
            Typeface.DEFAULT_BOLD
        }

    private class Diagram(val height: Int, val draws: List<Draw>)

    /**
     * textY is the y of the row's first text line; each text block in drawTextList starts from it.
     */
    private class Draw(
        val textY: Int,
        val guideLine: GuideLine,
        val drawTextList: List<DrawText>
    )

    private class GuideLine(val startPoint: Point, val centerPoint: Point, val endPoint: Point)

    private class Point(val x: Int, val y: Int)

    /**
     * x and width are pixel column bounds; textList is filled by buildDrawText after construction.
     */
    private class DrawText(val x: Int, val width: Int = 0, val rightAlign: Boolean = false) {
        val textList = arrayListOf<String>()
    }
}
