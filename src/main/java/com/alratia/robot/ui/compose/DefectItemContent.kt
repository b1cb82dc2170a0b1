/*
 * Draws one defect row: a checkbox with the formatted observation, a thin white divider, and the
 * formatted distance of the first defect's position. Each row reads a (checked, image) pair by
 * index. It highlights itself when the image id matches the model's selected id, and sends taps
 * and check changes back to the view model by that index.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alratia.robot.ui.fragments.defect.HmxLocalDefectViewModel
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.licheedev.myutils.LogPlus

private class DefectItemContent(
    private val items: List<Pair<Boolean, DefectImageVO?>>,
    private val model: HmxLocalDefectViewModel
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Throws if index is outside items, so this list must match the item count the lazy list
        // was given.
        val it = items[index]
        LogPlus.e("我来跟新数据==>${it}")
        // Highlight the row of the currently selected defect
        val backgroundColor =
            if (it.second?.id?.toLong() == model.viewStates.selectedId)
                Color(0xFFFFCB00) else Color(0xFF525252)

        Row(modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
            .heightIn(min = 70.dp)
            .height(IntrinsicSize.Min)
            .background(backgroundColor)
            .clickable { model.defectItemClick(index) },
            verticalAlignment = Alignment.CenterVertically) {
            RightTextCheckBox(
                model.formatObservation(it.second),
                it.first, modifier = Modifier.weight(1f).padding(start = 15.dp, top = 8.dp, bottom = 8.dp),
                multiLine = true,
                onCheckedChange = remember(model, index) { DefectItemCheckedChange(model, index) }
            )
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxHeight()
                    .width(1.dp)
                    .padding(vertical = 8.dp)
                    .background(Color.White)
            )
            Text(
                text = model.formatDistance(it.second?.defectList?.getOrNull(0)?.position),
                color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(10.dp)
            )
        }
    }
}
