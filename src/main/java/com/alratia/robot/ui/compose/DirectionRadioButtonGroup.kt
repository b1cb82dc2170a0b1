/*
 * Renders a labeled picker with two direction options in Compose: a bold label, then two rows,
 * each a drawn radio circle beside a white-tinted icon. The group holds no selection of its own.
 * Each row's selected flag comes from comparing the passed-in type with one DirectionType value. A
 * tap only reports that row's fixed value through onSelect, so the caller must feed the new type
 * back for the circle to change.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alratia.R
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.model.DictData

@Composable
fun DirectionRadioButtonGroup(
    item: FormItem = FormItem().apply {
        label = "这是描述"
        field = "项目名字"
        value = "示例管道检测项目"
        prefix = "前缀"
        suffix = "m"
        this.type = "INPUT"
        dataType = "TEXT"
        dictTypeCode = "1111"
        dictDataList = mutableListOf(
            DictData().apply {
                dictName = "aaa"
            },
            DictData().apply {
                dictName = "bbb"
            },
            DictData().apply {
                dictName = "CCC"
            }
        )

    },
    type: DirectionType? = null,
    onSelect: (DirectionType) -> Unit = {}
) {
    // The two padding calls stack, giving 24dp of inset on every side.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val label = buildAnnotatedString {
            append(item.label)
            // required is nullable, and only an explicit true appends the asterisk; null and false
            // leave the plain label.
            if (item.required == true) {
                withStyle(SpanStyle(color = Color(0xFFFFCC00))) { // 金色星号
                    append("*")
                }
            }
        }
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 16.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        // Keyed on onSelect, the lambda keeps the same identity across recompositions until a
        // different onSelect is passed, which lets Compose skip DirectionItem when its other
        // inputs are unchanged.
        val uphillClick = remember(onSelect) { { onSelect(DirectionType.UPHILL) } }
        // If type is null, neither row matches, so both circles draw as empty rings.
        DirectionItem(
            selected = type == DirectionType.UPHILL,
            iconRes = R.drawable.countercurrent,
            onClick = uphillClick
        )
        Spacer(modifier = Modifier.height(20.dp))
        val downhillClick = remember(onSelect) { { onSelect(DirectionType.DOWNHILL) } }
        DirectionItem(
            selected = type == DirectionType.DOWNHILL,
            iconRes = R.drawable.flow,
            onClick = downhillClick
        )
    }
}
@Composable
fun DirectionItem(
    selected: Boolean,
    iconRes: Int,
    onClick: () -> Unit
) {
    // The source is remembered so it survives recomposition. Because indication is null, a press
    // shows no ripple, while the whole full-width row stays the tap target.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // RadioButton 选中状态
        CustomRadioCircle(selected = selected)
        Spacer(modifier = Modifier.width(24.dp))
        // The icon is fitted into a 100 by 50dp box and always tinted white, so selection is shown
        // only by the circle.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(100.dp,50.dp),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}
enum class DirectionType {
    UPHILL,    // 上坡
    DOWNHILL   // 下坡
}
@Composable
fun CustomRadioCircle(selected: Boolean) {
    val circleSize = 24.dp
    val strokeWidth = 3.dp
    val unselectedColor = Color.White
    val selectedColor = Color.White
    // The draw lambda is rebuilt only when selected changes. Both colors are white, so the two
    // states differ only by fill versus ring. Selected draws a filled disc of radius 12dp.
    // Unselected draws a ring centered on radius 12 minus 1.5 = 10.5dp with a 3dp stroke, so its
    // outer edge lands exactly at 12dp and fits the 24dp box.
    val drawScope: DrawScope.() -> Unit = remember(selected) {
        {
            if (selected) {
                drawCircle(
                    color = selectedColor,
                    radius = circleSize.toPx() / 2
                )
            } else {
                drawCircle(
                    color = unselectedColor,
                    radius = circleSize.toPx() / 2 - strokeWidth.toPx() / 2,
                    style = Stroke(width = strokeWidth.toPx())
                )
            }
        }
    }
    // drawCircle centers on the draw area by default, so the circle sits in the middle of this
    // 24dp box.
    Box(modifier = Modifier.size(circleSize).drawBehind(drawScope))
}
