/*
 * Renders a defect-entry page with four parts: a form built from the view model's form
 * description, a clock dial for circumferential position, a preview of the captured image, and
 * exit and confirm buttons. Checkbox and clock edits are written back onto their form items. Field
 * callbacks either copy an edit into the project's current defect or ask the model to rebuild the
 * form for the chosen codes. The code fields form a cascade: each level reads its parent codes
 * from the form items before calling addDefectForm. Tapping the page clears focus and hides the
 * soft keyboard.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.github.panpf.zoomimage.GlideZoomAsyncImage
import com.licheedev.myutils.LogPlus
import com.alratia.robot.ui.dialog.LocalDefectViewModel
import java.util.Locale

/**
 * FlowRow needs the experimental layout opt-in. All page state is read from the model's
 * viewStates, project and meterCounter, and every button and field callback is forwarded to the
 * model.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LocalDefectPage(
    model: LocalDefectViewModel = LocalDefectViewModel(),
) {

    // These are captured during composition because the tap handler runs later, outside
    // composition, and can't read composition locals there.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val view = LocalView.current
    // The requester is remembered so the same instance stays attached to the root across
    // recompositions.
    val rootFocusRequester = remember { FocusRequester() }


    // The root is made focusable so that a tap can park focus here, away from any text field.
    Column(
        modifier = Modifier
            .padding(horizontal = 90.dp)
            .fillMaxSize()
            .background(Color.Black, RoundedCornerShape(10.dp))
            .border(1.dp, Color.White, RoundedCornerShape(10.dp))
            .focusRequester(rootFocusRequester)
            .focusable() // 确保根节点可以获取焦点
                .pointerInput(Unit) {
                // Focus is cleared first and then requested on the root, so no field keeps or
                // regains focus. The keyboard is hidden both through the Compose controller, which
                // may be null, and through InputMethodManager on the view's window token.
                detectTapGestures(
                    onTap = {
                        // 清除焦点并隐藏键盘
                        focusManager.clearFocus(force = true)
                        keyboardController?.hide()
                        rootFocusRequester.requestFocus()
                        // 使用原生方法隐藏键盘
                        val imm =
                            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                )
            }
    ) {
        // The header row and the bottom row share the height by weight 1.4 to 3. For example, the
        // header gets 1.4 / 4.4, about 32% of the height left after padding.
        Row(
            modifier = Modifier
                .background(color = Color(0xFFD9D9D9), RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                .fillMaxWidth()
                .weight(1.4f),
            verticalAlignment = Alignment.Top
        ) {
            // If there is no form yet, the header row shows only its background and the bottom row
            // still renders.
            val from = model.viewStates.from ?: return@Row

            // The row measures the clock first, since it has no weight, so it takes its square
            // size from the row height. This column, as the only weighted child, takes the
            // remaining width, whatever the 1.1 value.
            Column(
                modifier = Modifier
                    .visibleVerticalScroll(rememberScrollState())
                    .fillMaxHeight()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .weight(1.1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Hidden items are dropped, and so are the circumferentialLocation fields,
                    // which the clock view edits. Items whose field is null are kept. The rest are
                    // ordered by sort.
                    from.itemList
                        .filter {
                            !it.hide
                        }
                        .filterNot { item ->
                            item.field?.let { field ->
                                field.startsWith("circumferentialLocation")
                            } ?: false
                        }
                        .sortedBy { it.sort }
                        .forEach { item ->
                            if (item.type == "CHECKBOX") {
                                // The state is keyed by field, so it survives recomposition and
                                // resets only if the field changes. Only an Int equal to 1 reads
                                // as checked: value 1 gives true, while "1" as a String or null
                                // gives false.
                                val checkState =
                                    remember(item.field) { mutableStateOf((item.value as? Int ?: 0) == 1) }
                                // The local state redraws the box, and item.value keeps the form
                                // item in step as 1 or 0.
                                RightTextCheckBox(
                                    text = item.label ?: "",
                                    checked = checkState.value,
                                    modifier = Modifier.size(160.dp, 52.dp),
                                    onCheckedChange = { isChecked ->
                                        checkState.value = isChecked
                                        item.value = if (isChecked) 1 else 0
                                    }
                                )
                            } else {
                                // The free-text and characterisation fields get at least 320dp,
                                // the quantification fields 160dp and every other field 190dp, all
                                // 52dp tall.
                                val itemModifier = Modifier
                                    .widthIn(
                                        min = when (item.field) {
                                            "remark", "characterisationFirst",
                                            "characterisationSecond"
                                                -> 320.dp

                                            "quantificationFirst", "quantificationSecond" -> 160.dp
                                            else -> 190.dp
                                        }
                                    )
                                    .height(52.dp)
                                // On each recomposition, the position field's value is replaced
                                // with the live meter counter, or 0 before the counter emits.
                                // Observing it here also recomposes the form whenever the count
                                // changes.
                                if (item.field == "position") {
                                    item.value = model.meterCounter.observeAsState(0).value
                                }
                                // Selection fields report through onInfoChange and text fields
                                // through onTextChange. Any field not listed in either branch only
                                // changes what FromItemView does with the item itself.
                                FromItemView(
                                    item = item,
                                    modifier = itemModifier,
                                    onInfoChange = { info ->
                                        when (item.field) {
                                            "continuousDefectCode" -> {
                                                // Only the continuous-defect field passes the
                                                // callback's info straight to the model.
                                                model.updateContinuousDefectStart(info)
                                            }

                                            "groupCode" -> {
                                                // The group level is the root of the cascade and
                                                // passes the item's own value as text. A null value
                                                // becomes the string "null".
                                                model.addDefectForm(item.value.toString())
                                            }

                                            "mainCode" -> {
                                                // Each step of the safe-call chain can be null; if
                                                // any is, the assignment is skipped silently.
                                                model.project.value?.currSection?.currDefect?.mainCode =
                                                    info
                                                // A missing group item yields an empty string, not
                                                // null. For example, if group is "B" and main is
                                                // "A", the call becomes addDefectForm("B", "A").
                                                val groupCode = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "groupCode" }?.value?.toString().orEmpty()
                                                model.addDefectForm(groupCode, item.value.toString())
                                            }
                                            "characterisationFirst" -> {
                                                // The first characterisation level repeats the
                                                // lookup for both parent codes, so the call carries
                                                // group, main and this item's value, in that order.
                                                val groupCode = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "groupCode" }?.value?.toString().orEmpty()
                                                val mainCode = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "mainCode" }?.value?.toString().orEmpty()
                                                model.project.value?.currSection?.currDefect?.characterisationFirst =
                                                    info
                                                model.addDefectForm(groupCode,mainCode,item.value.toString())
                                            }
                                            "characterisationSecond" -> {
                                                // The deepest level passes all three parent codes
                                                // plus its own value.
                                                val groupCode = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "groupCode" }?.value?.toString().orEmpty()
                                                val mainCode = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "mainCode" }?.value?.toString().orEmpty()
                                                val characterisationFirst = model.viewStates.from?.itemList
                                                    ?.firstOrNull { it.field == "characterisationFirst" }?.value?.toString().orEmpty()
                                                model.project.value?.currSection?.currDefect?.characterisationSecond =
                                                    info
                                                model.addDefectForm(groupCode,mainCode,characterisationFirst,item.value.toString())
                                            }
                                            "standard" -> {
                                                // The standard is stored on the project itself, not
                                                // on the current defect.
                                                model.project.value?.standard = info
                                            }
                                        }
                                    },
                                    onTextChange = { text ->
                                        when (item.field) {
                                            "projectDate" -> {
                                                // Non-numeric text sets createTime to null rather
                                                // than keeping the old value. For example, "123"
                                                // gives 123L and "12a" gives null.
                                                model.project.value?.createTime = text.toLongOrNull()
                                            }

                                            "quantificationFirst" -> {
                                                model.project.value?.currSection?.currDefect?.quantificationFirst =
                                                    text
                                            }

                                            "quantificationSecond" -> {
                                                // The quantification text is stored as typed,
                                                // without any parsing.
                                                model.project.value?.currSection?.currDefect?.quantificationSecond =
                                                    text
                                            }

                                            "remark" -> {
                                                // The remark field is stored in the defect's comment
                                                // property.
                                                model.project.value?.currSection?.currDefect?.comment =
                                                    text
                                            }
                                        }
                                    },
                                    lines = if (item.field == "note") {
                                        // The note field is not in the width rule above, so it
                                        // gets the 190dp default width with three lines.
                                        3
                                    } else {
                                        1
                                    }
                                )
                            }
                        }

                }
            }

            // These lookups search the unfiltered list, so they find the circumferential items
            // that the form loop skipped.
            val a = from.itemList.firstOrNull { it.field == "circumferentialLocationFirst" }
            val b = from.itemList.firstOrNull { it.field == "circumferentialLocationSecond" }
                        // This logs both stored values on every recomposition of the header.
                        LogPlus.e("方位选择==?>a==>${a?.value},b==>${b?.value}")

            // The clock appears only when both location items exist and neither is hidden.
            if (a != null && !a.hide && b != null && !b.hide) {
                // Stored values are parsed back to Int, so a missing or non-numeric value starts
                // that hand unselected.
                ComposeClockView(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f, true), // 让宽度根据高度自动调整，形成正方形
                    initialFirstSelected =  a.value?.toString()?.toIntOrNull(),
                    initialSecondSelected = b.value?.toString()?.toIntOrNull(),
                    onSelectionChange = { aPosition, bPosition ->
                        a.value = (aPosition ?: bPosition).toString()
                        b.value = (bPosition ?: aPosition).toString()

                        LogPlus.e("方位选择==?>a==>$aPosition,b==>${bPosition}")

                        val positionString =
                            String.format(Locale.US, "%02d%02d", aPosition ?: bPosition, bPosition ?: aPosition)
                        model.project.value?.currSection?.currDefect?.position =
                            positionString
                    },
                )
            }
        }
        // The bottom row vertically centres the image area, while the buttons align themselves to
        // the bottom.
        Row(
            modifier = Modifier.fillMaxWidth().weight(3f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Exit passes 0 to the model; confirm below passes no argument.
            CommButtom(
                onClick = {model.clickExit(0)},//发射退出事件,
                iconRes =com.alratia.R.drawable.vector_cha,
                modifier = Modifier
                    .padding(horizontal = 30.dp,vertical = 40.dp)
                    .size(80.dp)
                    .align(Alignment.Bottom)
            )
            // This is a plain local, not state. It is reset on every recomposition and only
            // records, within this pass, whether an image source was found.
            var bitmap: Any? = null
            // A recycled bitmap is skipped, so the code falls back to the file path.
            model.viewStates.previewBitmap?.takeIf { !it.isRecycled }?.let {
                Box(
                    modifier = Modifier.fillMaxHeight().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    GlideZoomAsyncImage(
                        modifier =Modifier.fillMaxSize(),
                        model = it,
                        contentScale   = ContentScale.Fit,
                        contentDescription = "Captured Pic",
                    )
                }
                bitmap = it
            }
            // The file path is used only when no usable in-memory bitmap was shown.
            if (bitmap == null) {
                model.viewStates.picPath?.let {
                    Box(
                        modifier = Modifier.fillMaxHeight().weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        GlideZoomAsyncImage(
                            modifier =Modifier.fillMaxSize(),
                            model = it,
                            contentScale   = ContentScale.Fit,
                            contentDescription = "Captured Pic",
                        )
                    }
                    bitmap = it
                }
            }
            // With neither source available, a spinner fills the same weighted slot, so both
            // buttons keep their positions.
            if (bitmap == null) {
                Box(
                    modifier = Modifier.fillMaxHeight().weight(1f).background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(80.dp, 80.dp)
                            .align(Alignment.Center),
                        color = Color.Yellow,
                        strokeWidth = 6.dp
                    )
                }
            }
            // The confirm button mirrors the exit button's padding and size, and sits after the
            // image slot so the two buttons frame it.
            CommButtom(
                onClick = {model.clickConfirm()},//发射确定保存事件,
                iconRes =com.alratia.R.drawable.vector_gou,
                modifier = Modifier
                    .padding(horizontal = 30.dp, vertical = 40.dp)
                    .size(80.dp)
                    .align(Alignment.Bottom)

            )
        }

    }
}
