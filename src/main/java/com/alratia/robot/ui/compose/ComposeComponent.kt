/*
 * Provides two Compose helpers: one forces left-to-right layout for a ComposeView's content, and
 * the other fits text into its box at the largest font size that does not overflow. AutoSizeText
 * reads the box constraints, clamps the size range and binary-searches font sizes with a
 * TextMeasurer inside remember. It then draws Text with the chosen size and the same clip, wrap
 * and line settings it measured with.
 */
package com.alratia.robot.ui.compose

import android.view.View
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.isUnspecified

/**
 * 设置 Compose 内容，并固定使用从左到右的布局方向
 * @param content Compose 内容
 */
fun ComposeView.setHmxContent(content: @Composable () -> Unit) {
    // Direction is set on the View and also provided as a composition local, so both View layout
    // and composables inside content see LTR whatever the locale.
    layoutDirection = View.LAYOUT_DIRECTION_LTR
    setContent {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            content()
        }
    }
}

/**
 * 自适应文本
 * @param text 文本内容
 * @param modifier 修饰符
 * @param minTextSize 最小文本大小
 * @param maxTextSize 最大文本大小
 * @param color 文本颜色
 * @param textAlign 文本对齐方式
 * @param maxLines 最大行数
 * @param style 文本样式
 */
@Composable
public fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    minTextSize: TextUnit = 10.sp,
    maxTextSize: TextUnit = 18.sp,
    color: Color = Color.Unspecified,
    textAlign: TextAlign = TextAlign.Center,
    maxLines: Int = 1,
    style: TextStyle = TextStyle.Default
) {
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()

        // An unbounded dimension becomes Int.MAX_VALUE, which Constraints treats as infinite.
        val maxWidthPx = if (maxWidth == Dp.Infinity) Int.MAX_VALUE else with(density) { maxWidth.roundToPx() }
        val maxHeightPx = if (maxHeight == Dp.Infinity) Int.MAX_VALUE else with(density) { maxHeight.roundToPx() }
        // An unspecified or non-positive minimum falls back to 1.sp, and a maximum below the
        // minimum collapses to it; for example, min 10.sp with max 8.sp gives 10.sp for both.
        val safeMinTextSize = if (minTextSize.isUnspecified || minTextSize.value <= 0f) 1.sp else minTextSize
        val safeMaxTextSize = if (maxTextSize.isUnspecified || maxTextSize.value < safeMinTextSize.value) {
            safeMinTextSize
        } else {
            maxTextSize
        }

        val autoSize = remember(
            text,
            maxWidthPx,
            maxHeightPx,
            safeMinTextSize,
            safeMaxTextSize,
            style,
            color,
            maxLines,
            textAlign
        ) {
            // Returns the maximum size without measuring when there is no text, the box has no
            // area, or both sides are unbounded.
            if (text.isEmpty() || maxWidthPx <= 0 || maxHeightPx <= 0 || (maxWidthPx == Int.MAX_VALUE && maxHeightPx == Int.MAX_VALUE)) {
                return@remember safeMaxTextSize
            }

            var low = with(density) { safeMinTextSize.toPx() }
            var high = with(density) { safeMaxTextSize.toPx() }
            // 二分查找适合的字号（迭代次数可根据精度需求调整）
            repeat(14) {
                val mid = (low + high) / 2f
                val midSizeSp = with(density) { mid.toSp() }
                val layoutResult = textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = style.copy(fontSize = midSizeSp),
                    overflow = TextOverflow.Clip,
                    softWrap = maxLines != 1,
                    maxLines = maxLines,
                    constraints = Constraints(maxWidth = maxWidthPx, maxHeight = maxHeightPx)
                )
                // low only moves to sizes that fit, so it ends at the largest fitting size found,
                // or at the minimum if nothing fits.
                if (!layoutResult.hasVisualOverflow) {
                    low = mid
                } else {
                    high = mid
                }
            }
            with(density) { low.toSp() }
        }

        // Clip, softWrap and maxLines match the measurement, so the drawn text lays out like the
        // measured one.
        Text(
            text = text,
            color = color,
            overflow = TextOverflow.Clip,
            softWrap = maxLines != 1,
            maxLines = maxLines,
            textAlign = textAlign,
            style = style.copy(fontSize = autoSize)
        )
    }
}
