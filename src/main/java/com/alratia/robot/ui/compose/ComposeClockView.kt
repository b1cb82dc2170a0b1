/*
 * Draws a twelve-sector clock dial on a Compose Canvas and lets taps pick one hour or a span
 * between two hours. ComposeClockView keeps the two picks as state and turns each tap angle into a
 * sector index. On every draw it asks isSectorSelected and isInSelectedRange, through
 * getIndexForNumber, which sectors to colour. The number 12 is sector index 0 at the top, and
 * every other number is its own index. With showRange on, taps are ignored and a complete pair is
 * drawn as one continuous wedge.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * The initial values seed local state. onSelectionChange fires when a tap fills the second pick
 * and when a tap starts a new pair, but not when a tap fills an empty first pick.
 */
@Composable
fun ComposeClockView(
    modifier: Modifier = Modifier,
    initialFirstSelected: Int? = null,
    initialSecondSelected: Int? = null,
    selectable: Boolean = true,
    showRange: Boolean = false,
    onSelectionChange: (Int?, Int?) -> Unit = { _, _ -> }
) {
    // remember has no keys, so these values are seeded only once, and later parameter changes
    // reach the state through the LaunchedEffect below.
    var firstSelected by remember { mutableStateOf(initialFirstSelected) }
    var secondSelected by remember { mutableStateOf(initialSecondSelected) }

    // Синхронизация с внешними изменениями
    LaunchedEffect(initialFirstSelected, initialSecondSelected) {
        if (initialFirstSelected != firstSelected) firstSelected = initialFirstSelected
        if (initialSecondSelected != secondSelected) secondSelected = initialSecondSelected
    }

    val colorPrimary = Color(0xFF525252)
    val colorAccent = Color(0xFFEFBE00)
    val colorWhite = Color.White

    val numberCount = 12
    val gapDegrees = 3f
    // Twelve sectors of 27 degrees plus twelve gaps of 3 degrees fill 360, so one sector start is
    // 30 degrees after the previous one.
    val sectorDegrees = (360f - numberCount * gapDegrees) / numberCount
    // The offset is 103.5 degrees. Subtracting it from i * 30 puts the middle of sector 0 at -90,
    // which is straight up in Compose's clockwise-from-3-o'clock angles, so 12 sits at the top.
    val angleOffset = sectorDegrees / 2 + 90f

    val textMeasurer = rememberTextMeasurer()

    val gestureModifier = if (selectable && !showRange) {
        // The Unit key keeps this gesture block alive across recompositions. It reads the picks
        // through the state delegates, so it sees their current values.
        Modifier.pointerInput(Unit) {
            detectTapGestures { offset ->
                val cx = size.width / 2f
                val cy = size.height / 2f
                val dx = offset.x - cx
                val dy = offset.y - cy
                // A tap straight above the centre gives atan2 -90, and adding 103.5 gives 13.5,
                // which is index 0, number 12. A tap to the right gives 103.5, which is index 3.
                // Only the angle is used, so a tap outside the dial still picks a sector.
                val angle = (Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat() + angleOffset) % 360f
                // Kotlin % keeps the sign of the dividend, and raw angles down to -76.5 can occur,
                // so negative values are lifted into the range 0 to 360.
                val adjustedAngle = if (angle < 0) angle + 360f else angle
                val sectorAngle = gapDegrees + sectorDegrees
                // Each 30-degree step spans one sector and the gap after it, so a tap in a gap
                // counts for the sector before it.
                val index = (adjustedAngle / sectorAngle).toInt() % numberCount
                val pressedNumber = if (index == 0) 12 else index

                // Taps cycle through three states: fill the first pick, then fill the second and
                // report the pair, then restart with a new first pick and a cleared second.
                if (firstSelected == null) {
                    firstSelected = pressedNumber
                } else if (secondSelected == null) {
                    secondSelected = pressedNumber
                    onSelectionChange(firstSelected, secondSelected)
                } else {
                    firstSelected = pressedNumber
                    secondSelected = null
                    onSelectionChange(firstSelected, null)
                }
            }
        }
    } else Modifier

    Canvas(modifier = modifier.then(gestureModifier)) {
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        val radius = minOf(size.width, size.height) * 0.4f
        val textRadius = radius * 0.8f

        // The wedge needs both picks; if either is missing, the per-sector branch draws instead.
        val isRangeMode = showRange && firstSelected != null && secondSelected != null

        if (isRangeMode) {
            val startIndex = getIndexForNumber(firstSelected!!)
            val endIndex = getIndexForNumber(secondSelected!!)
            val sectorAngle = gapDegrees + sectorDegrees
            // For 8 to 4, start is 240 - 103.5 = 136.5 and end is 120 - 103.5 + 27 = 43.5. The
            // sweep of -93 becomes 267, which is nine steps minus the last gap and runs clockwise
            // from 8 through 12 to 4. Equal picks give a sweep of 27, one sector.
            val startAngle = startIndex * sectorAngle - angleOffset
            val endAngle = endIndex * sectorAngle - angleOffset + sectorDegrees
            val sweep = (endAngle - startAngle) % 360f
            // 4.5 is half the 9-pixel outline stroke, so the wedge edge meets the inner edge of
            // the white rim.
            val lineRadius = radius - 4.5f
            val adjustedSweep = if (sweep < 0) sweep + 360f else sweep
            
            drawArc(
                color = colorAccent,
                startAngle = startAngle,
                sweepAngle = adjustedSweep,
                useCenter = true,
                topLeft = androidx.compose.ui.geometry.Offset(centerX - lineRadius, centerY - lineRadius),
                size = androidx.compose.ui.geometry.Size(lineRadius * 2, lineRadius * 2)
            )
        } else {
            for (i in 0 until numberCount) {
                val startAngle = i * (gapDegrees + sectorDegrees) - angleOffset
                val isSelected = isSectorSelected(firstSelected, secondSelected, i)
                val sectorColor = if (isSelected) colorAccent else colorPrimary
                
                drawArc(
                    color = sectorColor,
                    startAngle = startAngle,
                    sweepAngle = sectorDegrees,
                    useCenter = true,
                    topLeft = androidx.compose.ui.geometry.Offset(centerX - radius, centerY - radius),
                    size = androidx.compose.ui.geometry.Size(radius * 2, radius * 2)
                )
            }
        }

        // White arcs are drawn over the fills. Because useCenter is false, each traces only the
        // rim of its sector, and the gaps stay unoutlined.
        for (i in 0 until numberCount) {
            val startAngle = i * (gapDegrees + sectorDegrees) - angleOffset
            drawArc(
                color = colorWhite,
                startAngle = startAngle,
                sweepAngle = sectorDegrees,
                useCenter = false,
                topLeft = androidx.compose.ui.geometry.Offset(centerX - radius, centerY - radius),
                size = androidx.compose.ui.geometry.Size(radius * 2, radius * 2),
                style = Stroke(width = 9f)
            )
        }

        val textStyle = TextStyle(
            color = colorWhite,
            fontSize = (radius * 0.15f).toSp(),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        for (i in 0 until numberCount) {
            val number = if (i == 0) 12 else i
            val startAngle = i * (gapDegrees + sectorDegrees) - angleOffset
            val midAngle = startAngle + sectorDegrees / 2
            val radians = Math.toRadians(midAngle.toDouble())
            // Each label's centre sits at 80 percent of the radius on its sector's middle angle.
            // Offsetting the top-left by half the measured size centres the text on that point.
            val x = centerX + (textRadius * cos(radians)).toFloat()
            val y = centerY + (textRadius * sin(radians)).toFloat()
            val textLayout = textMeasurer.measure(number.toString(), textStyle)
            drawText(textLayout, topLeft = androidx.compose.ui.geometry.Offset(x - textLayout.size.width / 2, y - textLayout.size.height / 2))
        }

        drawCircle(color = colorWhite, radius = radius * 0.08f, center = androidx.compose.ui.geometry.Offset(centerX, centerY))
    }
}

/**
 * Maps 12 to index 0 and leaves 1 to 11 unchanged, matching the drawing order in which index 0 is
 * at the top.
 */
private fun getIndexForNumber(number: Int): Int = if (number == 12) 0 else number

private fun isInSelectedRange(first: Int?, second: Int?, index: Int): Boolean {
    if (first == null || second == null) return false
    val start = getIndexForNumber(first)
    val end = getIndexForNumber(second)
    // Both ends are inclusive. When start is after end, the range wraps past 12: for 8 and 4,
    // indices 8 to 11 and 0 to 4 are in range.
    return if (start <= end) (index in start..end) else (index >= start || index <= end)
}

private fun isSectorSelected(first: Int?, second: Int?, index: Int): Boolean {
    // If only the second pick is set, nothing is highlighted, because isInSelectedRange returns
    // false when either pick is null.
    if (first == null && second == null) return false
    if (first != null && second == null) return index == getIndexForNumber(first)
    return isInSelectedRange(first, second, index)
}

@Composable
fun PreviewComposeClockView() {
    // showRange keeps its default of false, so picks 8 and 4 are coloured as nine separate accent
    // sectors, and taps stay active.
    Box(modifier = Modifier.size(300.dp)) {
        ComposeClockView(
            modifier = Modifier.fillMaxSize(),
            initialFirstSelected = 8,
            initialSecondSelected = 4
        )
    }
}
