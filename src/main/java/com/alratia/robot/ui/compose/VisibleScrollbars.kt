/*
 * Draws a white rounded scroll thumb on the right edge of a lazy column or of any vertically
 * scrolled element. Both public entry points keep a draw lambda that first draws the content and
 * then passes drawScrollbar two values: a progress fraction from 0 to 1 and the fraction of the
 * content that is visible. drawScrollbar turns these into the thumb's position and length. The
 * 10dp end padding is applied inside the draw modifier, so the thumb sits in a strip beside the
 * content instead of over it.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

@Composable
fun ScrollableLazyColumn(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: LazyListScope.() -> Unit,
) {
    val listState = rememberLazyListState()
    // Keyed on listState so the lambda survives recomposition; it reads the list state fresh at
    // each draw.
    val drawScrollbarOverlay = remember<ContentDrawScope.() -> Unit>(listState) {
        overlay@{
            drawContent()
            if (listState.canScrollBackward || listState.canScrollForward) {
                val layoutInfo = listState.layoutInfo
                val items = layoutInfo.visibleItemsInfo
                // With no visible items there is nothing to average, so only the content is drawn.
                if (items.isEmpty()) return@overlay
                // Estimate the full content height from the average size of the visible items.
                val averageItemSize = (items.last().offset + items.last().size - items.first().offset)
                    .toFloat() / items.size
                // For example, three visible items spanning offsets 0 to 300 average 100px, so 50
                // items with no padding estimate 5000px.
                val estimatedContentSize =
                    averageItemSize * layoutInfo.totalItemsCount +
                        layoutInfo.beforeContentPadding +
                        layoutInfo.afterContentPadding
                val viewportSize =
                    (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset).toFloat()
                // Clamped to 1 so that an estimate no larger than the viewport cannot cause
                // division by zero or a negative value.
                val maxScroll = (estimatedContentSize - viewportSize).coerceAtLeast(1f)
                // The ends are fixed at exactly 0 and 1, so the thumb reaches the top and bottom
                // even when the estimate is off.
                val currentScroll = when {
                    !listState.canScrollBackward -> 0f
                    !listState.canScrollForward -> 1f
                    else -> {
                        (listState.firstVisibleItemIndex * averageItemSize +
                            listState.firstVisibleItemScrollOffset) / maxScroll
                    }
                }
                drawScrollbar(this, currentScroll, viewportSize / estimatedContentSize.coerceAtLeast(1f))
            }
        }
    }
    val decoratedModifier = modifier
        .drawWithContent(drawScrollbarOverlay)
        .padding(end = 10.dp)
    LazyColumn(
        modifier = decoratedModifier,
        state = listState,
        verticalArrangement = verticalArrangement,
        content = content,
    )
}

@Composable
fun Modifier.visibleVerticalScroll(
    state: ScrollState = rememberScrollState(),
): Modifier {
    val drawScrollbarOverlay = remember<ContentDrawScope.() -> Unit>(state) {
        overlay@{
            drawContent()
            if (state.maxValue > 0) {
                val maxValue = state.maxValue
                if (maxValue == Int.MAX_VALUE) return@overlay
                // For example, an 800px viewport with maxValue 1200 gives 2000px, a visible ratio
                // of 0.4 and a progress of value / 1200.
                val estimatedContentSize = size.height + maxValue
                drawScrollbar(this, state.value.toFloat() / maxValue, size.height / estimatedContentSize)
            }
        }
    }
    return this
        .drawWithContent(drawScrollbarOverlay)
        .verticalScroll(state)
        .padding(end = 10.dp)
}

private fun drawScrollbar(
    drawScope: DrawScope,
    progress: Float,
    visibleRatio: Float,
) {
    // A zero-sized area has no room for a thumb.
    if (drawScope.size.width <= 0f || drawScope.size.height <= 0f) return
    val scrollbarWidth = with(drawScope) { 4.dp.toPx() }.coerceAtMost(drawScope.size.width)
    val minThumbLength = with(drawScope) { 24.dp.toPx() }.coerceAtMost(drawScope.size.height)
    // The length is kept at least 24dp and at most the height minus the bar width; a 500px height
    // at ratio 0.4 gives 200px.
    val thumbLength = (drawScope.size.height * visibleRatio.coerceIn(0f, 1f))
        .coerceIn(minThumbLength, (drawScope.size.height - scrollbarWidth).coerceAtLeast(minThumbLength))
    val x = drawScope.size.width - scrollbarWidth
    // The thumb travels only height minus its length, so a progress of 1 puts its bottom at the
    // edge.
    val y = (drawScope.size.height - thumbLength) * progress.coerceIn(0f, 1f)

    drawScope.drawRoundRect(
        color = Color.White,
        topLeft = Offset(x, y),
        size = Size(scrollbarWidth, thumbLength),
        cornerRadius = CornerRadius(scrollbarWidth / 2f),
    )
}
