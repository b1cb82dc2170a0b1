/*
 * Renders a clock-face diagram: a gray disc, a yellow wedge marking one clock position or the span
 * between two, then white hour ticks, the numerals 1 to 12 and a center dot. createBitmap
 * allocates a square bitmap and hands its canvas to draw, which can also paint into any bounds of
 * an existing canvas. Both values are parsed as clock hours and drawn by drawHighlight before the
 * ticks and labels, so those stay visible on top of the wedge.
 */
package com.garnelio.robot.reportlibrary.simple

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

internal object CircumferentialDiagramDrawer {
    private const val HIGHLIGHT_YELLOW = 0xFFFFD000.toInt()
    private const val CLOCK_GRAY = 0xFFC9C9C9.toInt()
    private const val POINT_SWEEP_DEGREES = 12f

    fun createBitmap(
        sizePx: Int,
        firstValue: String?,
        secondValue: String?,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        draw(
            canvas = Canvas(bitmap),
            bounds = RectF(0f, 0f, sizePx.toFloat(), sizePx.toFloat()),
            firstValue = firstValue,
            secondValue = secondValue,
        )
        return bitmap
    }

    fun draw(
        canvas: Canvas,
        bounds: RectF,
        firstValue: String?,
        secondValue: String?,
    ) {
        // The circle is the largest one centered in bounds, so non-square bounds leave margins on
        // the longer side.
        val size = min(bounds.width(), bounds.height())
        val radius = size / 2f
        val circle = RectF(
            bounds.centerX() - radius,
            bounds.centerY() - radius,
            bounds.centerX() + radius,
            bounds.centerY() + radius,
        )
        val centerX = circle.centerX()
        val centerY = circle.centerY()
        val leftPosition = parseClockPosition(firstValue)
        val rightPosition = parseClockPosition(secondValue)

        canvas.drawOval(
            circle,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = CLOCK_GRAY },
        )

        drawHighlight(
            canvas = canvas,
            circle = circle,
            leftPosition = leftPosition,
            rightPosition = rightPosition,
        )

        val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            strokeWidth = size * 0.025f
            strokeCap = Paint.Cap.SQUARE
        }
        for (position in 1..12) {
            val angle = Math.toRadians(clockAngle(position.toFloat()).toDouble())
            // Ticks run from 87% to 98% of the radius, just inside the rim.
            val outerRadius = radius * 0.98f
            val innerRadius = radius * 0.87f
            canvas.drawLine(
                centerX + cos(angle).toFloat() * innerRadius,
                centerY + sin(angle).toFloat() * innerRadius,
                centerX + cos(angle).toFloat() * outerRadius,
                centerY + sin(angle).toFloat() * outerRadius,
                tickPaint,
            )
        }

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.10f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val labelRadius = radius * 0.7f
        for (position in 1..12) {
            val angle = Math.toRadians(clockAngle(position.toFloat()).toDouble())
            canvas.drawText(
                position.toString(),
                centerX + cos(angle).toFloat() * labelRadius,
                centerY + sin(angle).toFloat() * labelRadius -
                    (textPaint.ascent() + textPaint.descent()) / 2f,
                textPaint,
            )
        }

        canvas.drawCircle(
            centerX,
            centerY,
            radius * 0.085f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE },
        )
    }

    private fun drawHighlight(
        canvas: Canvas,
        circle: RectF,
        leftPosition: Float?,
        rightPosition: Float?,
    ) {
        // Nothing is drawn when neither value parsed; with only one value, the wedge is centered
        // on it.
        val startPosition = leftPosition ?: rightPosition ?: return
        // Span in clock hours between both positions; 0 means a single point
        val rawSweep = if (leftPosition != null && rightPosition != null) {
            (rightPosition - leftPosition + 12f) % 12f
        } else {
            0f
        }
        // Example: left 10 and right 2 give (2 - 10 + 12) % 12 = 4 hours, which is swept as 4 * 30
        // = 120 degrees clockwise from 10 o'clock.
        val sweep = if (rawSweep == 0f) {
            POINT_SWEEP_DEGREES
        } else {
            rawSweep * 30f
        }
        // A single position, or two equal ones, gets a fixed 12-degree wedge centered on that
        // hour; a span starts exactly at the left position.
        val startAngle = if (
            leftPosition == null || rightPosition == null || leftPosition == rightPosition
        ) {
            clockAngle(startPosition) - sweep / 2f
        } else {
            clockAngle(startPosition)
        }

        // useCenter true closes the arc to the center, which gives a filled pie slice.
        canvas.drawArc(
            circle,
            startAngle,
            sweep,
            true,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = HIGHLIGHT_YELLOW },
        )
    }

    /**
     * Accepts a comma as the decimal separator, so "4,5" reads as 4.5; anything unparsable or
     * outside 1..12 yields null.
     */
    private fun parseClockPosition(value: String?): Float? =
        value?.trim()
            ?.replace(',', '.')
            ?.toFloatOrNull()
            ?.takeIf { it in 1f..12f }

    /**
     * Maps clock hours to canvas degrees, where 0 points right and angles grow clockwise: 12 gives
     * -90 (top), 3 gives 0 and 6 gives 90.
     */
    private fun clockAngle(position: Float): Float =
        position % 12f * 30f - 90f
}
