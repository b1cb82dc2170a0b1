/*
 * Draws a pipe section's detail page straight onto the canvas: a vertical baseline with a dot at
 * each end, a wavy marker and direction arrow on the left, a row of column titles, and one text
 * row per defect in the section's defect list. Data comes in through setDataSource, which stores
 * the Section and invalidates, and onDraw reads section on every pass. The column positions worked
 * out while drawing the titles (distanceRight, the observation span, videoX, photoX) are reused to
 * place each defect row, so the titles must be laid out before the rows. The shared Paint and Path
 * objects are changed mid-draw and restored at the top of onDraw.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.alratia.R
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.utils.formatVideoTime
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.Locale
import kotlin.math.floor

/**
 * 管道详情页面绘制管道数据
 */
class PipeLineView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
        defAttr: Int = 0) : View(context, attr, defAttr) {

    /**
     * Pixels per dp, read on first use, which is inside initPaints during init.
     */
    private val dpToPx by lazy { resources.displayMetrics.density }
    private lateinit var linePaint: Paint
    private lateinit var circlePaint: Paint
    private lateinit var textPaint: Paint

    /**
     * onDraw reads this directly, but assigning it here does not redraw; setDataSource also calls
     * invalidate.
     */
    var section:Section?=null

    var direction: Boolean = false
        private set

    /**
     * Scratch objects reused on every draw: textBounds holds a measured glyph height for row
     * baselines, and wavePath is used first for the wave and then for the arrow, so it is reset
     * between the two.
     */
    val textBounds = Rect()
    val wavePath = Path()

    init {
        initPaints()
    }

    private fun initPaints() {
        // 基准线
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.YELLOW
            strokeWidth = 20 * dpToPx
            style = Paint.Style.STROKE
        }

        // 圆点与描述线
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GRAY
            style = Paint.Style.FILL
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 20 * dpToPx
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * 实际可以显示信息的数量，即可显示多少个缺陷
     */
    val obtainInfoSize:Int get() {
        // Rows that fit below a 145dp reserved area at 30dp per row, rounded down. For example,
        // measuredHeight 1000px at density 2 gives floor(710/60) = 11. The result is negative
        // before the view is measured.
        val size = floor(((this.measuredHeight.toFloat() - 145 * dpToPx) / (30 * dpToPx))).toInt()
        Log.e("TAG", "onDraw: size=$size,,,$height,,${this.measuredHeight-145*dpToPx}")
        return size
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 每次绘制前恢复路径与画笔的初始状态
        wavePath.reset()
        // The arrow step switches linePaint to FILL at 1dp and the header shrinks textSize;
        // without this restore the next frame's baseline would be drawn thin and filled.
        linePaint.strokeWidth = 20 * dpToPx
        linePaint.style = Paint.Style.STROKE
        textPaint.textSize = 20 * dpToPx

        val section = this.section
        val width = width.toFloat()
        val height = height.toFloat()

        // The baseline runs at x = 50dp, from 65dp below the top to 30dp above the bottom, and
        // each defect's horizontal leader starts at this same x.
        val x = 50f * dpToPx
        val y1 = 65 * dpToPx
        val y2 = height - 30 * dpToPx
        val radius = 25 * dpToPx

        // 绘制基准线
        canvas.drawLine(x, y1, x, y2, linePaint)
        // 绘制上面圆点
        canvas.drawCircle(x, y1, radius, circlePaint)
        // 绘制下面圆点
        canvas.drawCircle(x, y2, radius, circlePaint)


        val diff = y2-y1
        val size = floor(((diff - radius*4) / 30 * dpToPx)).toInt()
        Log.e("TAG", "onDraw,,${diff-radius}: size=$size,,,${obtainInfoSize},,$height")

        val y0 = height / 2

        // 绘制左侧波浪线
        val waveX = 21 * dpToPx
        val waveTop = y0 - 60 * dpToPx

        var segmentY :Float = 0f
        wavePath.moveTo(waveX, waveTop)
        // Six quadratic segments, with control points alternating 15dp left (even i) and 15dp
        // right (odd i). Each segment ends 20dp below its row start and rows are 30dp apart, so
        // the wave spans waveTop to waveTop + 170dp, and segmentY is left at waveTop + 150dp for
        // the arrow.
        for (i in 0..5) {
            segmentY = waveTop + i * 30 * dpToPx
            val leftX = waveX - 15 * dpToPx
            val rightX = 15 * dpToPx + waveX
            if (i % 2 == 0) {
                wavePath.quadTo(leftX, segmentY + 10 * dpToPx, waveX, segmentY + 20 * dpToPx)
            } else {
                wavePath.quadTo(rightX, segmentY + 10 * dpToPx, waveX, segmentY + 20 * dpToPx)
            }
        }
        linePaint.strokeWidth = 4 * 2 * dpToPx
        canvas.drawPath(wavePath, linePaint)

        // 绘制管段长度
        if(section !=null) {
            // The length label is the section's length string plus its unit, drawn at x = 1dp and
            // 90dp above centre, which is 30dp above the wave top.
            section.length?.let {
                val text = it + section.obtainUnit()
                val x1 = 1 * dpToPx
                val y1 = y0 - 30 * 3 * dpToPx
                canvas.drawText(text,x1,y1,textPaint)
            }

        }

        wavePath.reset()

        // 绘制方向箭头
        var arrowY = if(section?.direction?.get() == true){
            // The arrow base is 30dp wide and sits 2px inside the wave's top end when direction is
            // true, or inside its bottom end (segmentY + 20dp) otherwise; the tip then goes 25dp
            // further out in the same direction.
            waveTop +2
        }else{
            segmentY + 20 * dpToPx - 2
        }
        wavePath.moveTo(waveX-15*dpToPx, arrowY)
        wavePath.lineTo(15*dpToPx+waveX, arrowY)
        arrowY = if(section?.direction?.get() == true){
            arrowY - dpToPx*25
        }else{
            arrowY + dpToPx*25
        }
        wavePath.lineTo(waveX, arrowY)
        wavePath.close()
        // FILL makes the closed triangle solid, and this is why onDraw restores the stroke
        // settings first.
        linePaint.strokeWidth = 1 * dpToPx
        linePaint.style = Paint.Style.FILL
        canvas.drawPath(wavePath, linePaint)


        // 绘制表头文字
        val firstPadding: Float = 10 * dpToPx

        // The header baseline is 30dp from the top with 16dp text; defect rows later switch to
        // 12dp.
        val textY = 30*dpToPx
        textPaint.textSize = 16 * dpToPx

        // 距离
        val locationText = context.getString(R.string.aaalongitudinal_location_m).replace("[m]","["+(section?.obtainUnit()?:"m")+"]")
        // The title's "[m]" is replaced by the section's unit, defaulting to m. distanceRight, the
        // title's right edge plus 10dp, is where the defect distances right-align.
        canvas.drawText(locationText,40*dpToPx+firstPadding,textY,textPaint)
        val distanceRight = 40*dpToPx+firstPadding+textPaint.measureText(locationText)+firstPadding

        // 照片
        val photoText = context.getString(R.string.aaaphoto_ref)
        // The photo column is placed 40dp in from the right edge and the video column 40dp left of
        // it; each row's video time and photo name are centred within these title widths.
        val photoWidth = textPaint.measureText(photoText)
        val photoX = width-photoWidth-4*firstPadding
        canvas.drawText(photoText,photoX,textY,textPaint)

        // 视频
        val videoText = context.getString(R.string.aaavideo_ref)
        val videoWidth = textPaint.measureText(videoText)
        val videoX = photoX-videoWidth-4.0f*firstPadding
        canvas.drawText(videoText,videoX,textY,textPaint)

        // 描述，位于距离列与视频列之间居中
        val observationLeft = distanceRight+firstPadding
        val observationText = context.getString(R.string.aaaobservation)
        // The observation column spans from distanceRight + 10dp to 10dp before the video column,
        // and both the title and each row's text are centred in it. For example, a 300px span with
        // 100px of text starts at observationLeft + 100.
        val observationWidth = videoX-firstPadding-observationLeft
        val left = (observationWidth-textPaint.measureText(observationText))/2+observationLeft
        canvas.drawText(observationText,left,textY,textPaint)

        // Takes the height of the first four characters at 16dp; half of it is added to each row's
        // line y to get the baseline, roughly centring the text on its leader.
        textPaint.getTextBounds("ooooo", 0, 4, textBounds)

        // Rows start one radius below the top dot and sit 30dp apart. iconYY is the same
        // 145dp-reduced height that obtainInfoSize uses, and markers scale the defect's position
        // over it.
        val iconY = y1 + radius
        val iconYY =  this.measuredHeight-145* dpToPx
        val x14 = 80f* dpToPx

        section?.defectList?.apply {
            forEachIndexed { index, defect ->
                val y = defect.distanceValue(section?.unitSelect ?: 0)

                // The fraction of the section length at which the defect lies; a missing or
                // non-numeric length falls back to 1.0. For example, distance 25 on length 100
                // with iconYY 800px gives markY = x14 + 200px.
                val mixX = y / (section?.length?.toDoubleOrNull() ?: 1.0)
                val markY = x14 + mixX.toFloat() * iconYY
                val lineY = iconY + index * 30 * dpToPx
                val textBaseY = lineY + textBounds.height() / 2

                // Two decimals with the US locale so the decimal mark is a dot, right-aligned to
                // distanceRight.
                val mixText = "%.2f".format(Locale.US, y)
                textPaint.textSize = 12 * dpToPx
                val mixTextX = distanceRight - textPaint.measureText(mixText)

                canvas.drawText(mixText,mixTextX,textBaseY,textPaint)

                // 基准线到标记位置的水平线段
                circlePaint.strokeWidth = 1.5f*dpToPx
                // The leader runs horizontally from the baseline to x14 at markY, then slants to
                // 2px left of the row's distance text, linking the pipe position to its row.
                canvas.drawLine(x,markY,x14,markY,circlePaint)

                // 标记位置到对应文字行的连线
                circlePaint.strokeWidth = 1.5f*dpToPx
                canvas.drawLine(x14,markY,mixTextX-2,lineY,circlePaint)


                // The row text prefers freeText, falls back to mainCode, and is followed by a
                // comma and positionComment.
                val text = (if(defect.freeText.isNullOrEmpty()){
                    defect.mainCode
                }else{
                    defect.freeText
                }) + "," + (defect.positionComment)

                canvas.drawText(text,(observationWidth-textPaint.measureText(text))/2+observationLeft,textBaseY,textPaint)

                val mixImagePath = defect.photoPath
                val text2 = defect.videoTimestamp.formatVideoTime()
                canvas.drawText(text2,videoX+(videoWidth-textPaint.measureText(text2))/2,textBaseY,textPaint)
                // Only the file-name part of photoPath is shown.
                val text3 = File(mixImagePath).name
                canvas.drawText(text3,photoX+(photoWidth-textPaint.measureText(text3))/2,textBaseY,textPaint)

            }

        }

    }

    /**
     * Stores the section and requests a redraw, since onDraw takes all of its data from section.
     */
    fun setDataSource(section: Section) {
        this.section = section
        LogPlus.e("数据===>"+section)
        invalidate()
    }

}
