/*
 * Draws a Material 3 checkbox followed by a text label in a horizontal row, with the checked state
 * owned by the caller. A tap only reports the requested new value through onCheckedChange, and the
 * box and label change once the caller recomposes with a new checked value. The label colour
 * follows the checked state.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable 函数（包含文字和自定义样式）
@Composable
fun RightTextCheckBox(
    text: String = "",
    checked: Boolean = false,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.ExtraBold
    ),
    checkedColor: Color = Color(0xFFEFBE00),
    uncheckedColor: Color = Color.White,
    checkmarkColor: Color = Color.Yellow,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit = {},
) {

    // 整行点击的回调（当前未绑定到 Row）
    val onRowClick = remember(enabled, onCheckedChange, checked) {
        {
            if (enabled) {
                onCheckedChange(!checked)
            }
        }
    }
    // When disabled the handler is null, which makes the Material 3 Checkbox non-interactive. The
    // remember keyed on onCheckedChange keeps the same lambda across recompositions until the
    // caller passes a different callback.
    val onCheckboxChangeHandler = if (enabled) {
        remember(onCheckedChange) {
            { newChecked: Boolean ->
                onCheckedChange(newChecked)
            }
        }
    } else null
    // The 4 dp padding is chained after the caller's modifier, so it sits inside any size or
    // background the caller set. The label's colour argument takes precedence over textStyle's
    // colour, so with defaults the label is yellow when checked and white when unchecked.
    Row(
        modifier = modifier
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // 复选框
        val checkboxColors = androidx.compose.material3.CheckboxDefaults.colors(
            checkedColor = checkedColor,
            uncheckedColor = uncheckedColor,
            checkmarkColor = checkmarkColor
        )

        // The checked value shown here is only what the caller passed in.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckboxChangeHandler,
            enabled = enabled,
            colors = checkboxColors
        )

        // 间距
        Spacer(modifier = Modifier.width(5.dp))

        // 文字内容
        Text(
            text = text,
            color = if (checked) checkmarkColor else uncheckedColor,
            style = textStyle
        )
    }
}

/**
 * Renders the checked case with the default colours.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRightTextCheckBox() {
    RightTextCheckBox(
        text = "示例文本",
        checked = true,
        onCheckedChange = {}
    )
}
