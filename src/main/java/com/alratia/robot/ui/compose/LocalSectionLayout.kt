/*
 * Renders the section-details screen as a scrollable list of form cards and writes user edits into
 * the current section of the project. LocalSectionPage copies the view model's project with
 * currSection set to the editing section and passes that copy to SectionFormItem for every form in
 * secForms. SectionFormItem draws a titled header and then picks a layout by formCode:
 * GeneralLayout, LocationLayout, DetailsLayout, or a generic wrapping row for any other code. Each
 * layout draws a FromItemView per shown item, and its callbacks assign values to fields of
 * project.currSection. If the project is null, every write is skipped through safe calls.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel
import com.alratia.robot.ui.fragments.section.altitudeDisplayToMeters
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.licheedev.myutils.LogPlus

private const val GENERAL_SWAP_SECOND_INDEX = 5
private const val GENERAL_SWAP_FIRST_INDEX = 4
/**
 * These are the dictionary values the inspectionDirection item stores for upstream and downstream.
 * DetailsLayout maps them to DirectionType and to the section's direction flag, with true meaning
 * upstream and false meaning downstream.
 */
private const val INSPECTION_DIRECTION_UPSTREAM = "B"
private const val INSPECTION_DIRECTION_DOWNSTREAM = "A"

@Composable
fun LocalSectionPage(model: LocalSectionViewModel = LocalSectionViewModel()) {
    val project = model.project.value
    // This is null while there is no project, so every section write further down becomes a no-op.
    // Every form on the page receives this same copy.
    val section = project?.copy(currSection = model.editingSection)
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = {
                        focusManager.clearFocus(force = true)
                        keyboardController?.hide()
                    },
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is resolved in the project's language, while the footer below uses
        // stringResource and so follows the device locale.
        Text(
            text = localizedStringResource(R.string.aaasection_details, model.project.value?.language),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // weight(1f) gives the list all height left over after the title and footer, so the footer
        // stays at the bottom and only the forms scroll.
        ScrollableLazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            itemsIndexed(model.secForms) { _, form ->
                SectionFormItem(form, section)
            }
        }
        Text(
            text = stringResource(R.string.aaaFieldsAreMandatory),
            modifier = Modifier
                .align(Alignment.End)
                .padding(end = 5.dp, bottom = 2.dp),
            color = Color.White,
            fontSize = 10.sp,
        )
    }
}

/**
 * Draws one form card as a header row with the form name between two dividers, followed by the
 * form's fields. formCode selects a specialised layout, and any other code gets the generic field
 * row defined here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SectionFormItem(form: Form = Form(), project: Project? = Project()) {

    Column(
        modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both dividers carry weight(1f), so they split the leftover width equally and keep
            // the title centred, with 60dp of space on each side of it.
            Divider(
                modifier = Modifier.padding(end = 60.dp).weight(1f),
                color = Color.White,
                thickness = 2.dp,
            )
            Text(
                text = form.formName ?: "",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
            Divider(
                modifier = Modifier.padding(start = 60.dp).weight(1f),
                color = Color.White,
                thickness = 2.dp,
            )
        }
        // Codes are matched exactly, so any formCode not listed here, including null, falls
        // through to the generic row.
        when (form.formCode) {
            "general" -> GeneralLayout(form, project)

            "inspectionLocation" -> LocationLayout(form, project)

            "inspectionDetails" -> DetailsLayout(form, project)

            else ->
                FlowRow(
                    modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(40.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Besides hidden items, the generic layout never shows the landOwnership and
                    // unitLength fields, even when they are not hidden.
                    form.itemList
                        .filter { !it.hide && it.field != "landOwnership" && it.field != "unitLength" }
                        .forEach { item ->
                            val field = item.field
                            // Widths are minimums, so a FlowRow line wraps once its items plus the
                            // 40dp gaps no longer fit. For example, "cleaning" needs at least
                            // 640dp. "generalRemark" is the only field made 120dp tall, and it is
                            // paired with maxLines 3 below. Fields not listed get at least 300dp.
                            val modifier = when (field) {
                                "sewerSystemUse" -> Modifier.widthIn(min = 400.dp).height(52.dp)
                                "pipeType" -> Modifier.widthIn(min = 400.dp).height(52.dp)
                                "locationType" -> Modifier.widthIn(min = 400.dp).height(52.dp)
                                "projectDate", "inspectionDate" -> Modifier.widthIn(min = 120.dp).height(52.dp)
                                "inspectionTime" -> Modifier.widthIn(min = 120.dp).height(52.dp)
                                "cleaning" -> Modifier.widthIn(min = 640.dp).height(52.dp)
                                "location" -> Modifier.fillMaxWidth().height(52.dp)
                                "startNodeDepth", "finishNodeDepth", "width", "height", "length" -> Modifier.widthIn(min = 80.dp).height(52.dp)
                                "generalRemark" -> Modifier.widthIn(min = 640.dp).height(120.dp)
                                else -> Modifier.widthIn(min = 300.dp).height(52.dp)
                            }
                            LogPlus.e("field==" + item)
                            FromItemView(
                                item = item,
                                modifier = modifier,
                                maxLines = if (item.field == "generalRemark") 3 else 1,
                                onValueChange = { value ->
                                    if (item.field == "inspectionDirection") {
                                        // The direction flag becomes true when the chosen value
                                        // matches any of the four tokens, ignoring case. So "up"
                                        // or "b" gives true, while "A" or any other value gives
                                        // false.
                                        project?.currSection?.direction?.set(
                                            listOf("AGAINST_FLOW", "againstFlow", "UP", INSPECTION_DIRECTION_UPSTREAM)
                                                .any { it.equals(value, ignoreCase = true) },
                                        )
                                    }
                                },
                                onTextChange = { text ->
                                    val curSection = project?.currSection
                                    when (item.field) {
                                        "generalRemark" -> curSection?.comment = text

                                        "pipeLengthRef" -> curSection?.sectionName?.set(text)

                                        "location" -> curSection?.location = text

                                        "startNodeDepth" -> curSection?.startNodeDepth = text

                                        "finishNodeDepth" -> curSection?.finishNodeDepth = text

                                        "width" -> curSection?.width = text

                                        "height" -> curSection?.height = text

                                        "length" -> curSection?.length = text

                                        "startAltitude" ->
                                            curSection?.startAltitude = altitudeDisplayToMeters(text, item.suffix)

                                        "finishAltitude" ->
                                            curSection?.finishAltitude = altitudeDisplayToMeters(text, item.suffix)
                                    }
                                },
                            )
                        }
                }
        }
    }
}

/**
 * Lays out the inspection-details form as two columns. The 400dp left column holds every visible
 * item except direction and anticipated length. The 250dp right column holds the direction radio
 * group at the top and the anticipated-length field at the bottom.
 */
@Composable
fun DetailsLayout(form: Form = Form(), project: Project? = Project()) {
    // IntrinsicSize.Min makes the row as tall as its taller column, which gives the right column's
    // fillMaxHeight a bounded height. SpaceBetween can then push the length field to the bottom
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.width(400.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Items in this column are given an empty onValueChange and no onTextChange, so this
            // layout copies none of their edits into the section.
            form.itemList
                .filter { !it.hide && it.field != "inspectionDirection" && it.field != "anticipatedInspectionLength" }
                .forEach { item ->
                    FromItemView(
                        item = item,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        onValueChange = {},
                    )
                }
        }

        Column(
            modifier = Modifier
                .width(250.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // find ignores the hide flag, so the direction group is drawn whenever the form
            // contains the item at all.
            val directionItem = form.itemList.find { it.field == "inspectionDirection" }
            directionItem?.let { item ->
                val curSection = project?.currSection
                val directionValue = item.value?.toString()
                // Only the two exact codes select a radio button. Null or any other value leaves
                // the group with nothing selected.
                val defaultDirection = when (directionValue) {
                    INSPECTION_DIRECTION_UPSTREAM -> DirectionType.UPHILL

                    INSPECTION_DIRECTION_DOWNSTREAM -> DirectionType.DOWNHILL

                    else -> null
                }
                // The selection is keyed on the section and the stored value, so it resets to
                // defaultDirection whenever either of them changes.
                val selectedDirection = remember(curSection, directionValue) {
                    mutableStateOf(defaultDirection)
                }
                // This runs once for each new key pair and brings the section's direction flag in
                // line with the stored form value, even if the user never taps a button. Values
                // other than the two codes leave the flag unchanged.
                LaunchedEffect(curSection, directionValue) {
                    when (directionValue) {
                        INSPECTION_DIRECTION_UPSTREAM -> curSection?.direction?.set(true)

                        INSPECTION_DIRECTION_DOWNSTREAM -> curSection?.direction?.set(false)
                    }
                }
                DirectionRadioButtonGroup(
                    item = item,
                    type = selectedDirection.value,
                    onSelect = {
                        val fallbackValue = if (it === DirectionType.UPHILL) {
                            INSPECTION_DIRECTION_UPSTREAM
                        } else {
                            INSPECTION_DIRECTION_DOWNSTREAM
                        }
                        item.value = item.dictDataList
                            ?.firstOrNull { dict -> dict.dictValue == fallbackValue }
                            ?.dictValue
                            ?: fallbackValue
                        curSection?.direction?.set(it === DirectionType.UPHILL)
                        selectedDirection.value = it
                    },
                )
            }
            // 显示预期检查长度
            val anticipatedItem = form.itemList.find { it.field == "anticipatedInspectionLength" }
            // The anticipated length is shown with no-op callbacks, so edits to it stay on the
            // form item and are not written to the section.
            anticipatedItem?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier.widthIn(min = 180.dp).height(50.dp),
                    onValueChange = {},
                    onTextChange = {},
                )
            }
        }
    }
}

/**
 * Lays out the general form as a wrapping row of every visible item. Only a pipeLengthRef text
 * edit is written to the section, where it becomes the section name. Dates get at least 120dp,
 * times at least 80dp, and everything else at least 300dp.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GeneralLayout(form: Form = Form(), project: Project? = Project()) {
    FlowRow(
        modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        form.itemList.filter { !it.hide }.forEach { item ->
            val field = item.field
            FromItemView(
                item = item,
                modifier = when (field) {
                    "inspectionDate" -> Modifier.widthIn(min = 120.dp).height(52.dp)
                    "inspectionTime" -> Modifier.widthIn(min = 80.dp).height(52.dp)
                    else -> Modifier.widthIn(min = 300.dp).height(52.dp)
                },
                onValueChange = {},
                onTextChange = { text ->
                    if (item.field == "pipeLengthRef") {
                        project?.currSection?.sectionName?.set(text)
                    }
                },
            )
            // After the item whose code is ABH, a blank cell the size of a default field is
            // inserted, so every later item moves one slot along in the flow.
            if (item.code == "ABH") {
                Spacer(Modifier.widthIn(min = 300.dp).height(52.dp))
            }
        }
    }
}

/**
 * Lays out the inspection-location form as a wrapping row of visible items. The location text, the
 * start and finish node references, and pipeLengthRef are written to the current section, and all
 * other fields only update their form item.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LocationLayout(form: Form = Form(), project: Project? = Project()) {
    FlowRow(
        modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        form.itemList.filter { !it.hide }.forEach { item ->
            FromItemView(
                item = item,
                modifier = when (item.field) {
                    "location" -> Modifier.widthIn(min = 640.dp).height(52.dp)
                    "locationType" -> Modifier.widthIn(min = 420.dp).height(52.dp)
                    else -> Modifier.widthIn(min = 300.dp).height(52.dp)
                },
                onValueChange = {},
                onTextChange = { text ->
                    when (item.field) {
                        "location" -> project?.currSection?.location = text

                        "startNodeRef" -> {
                            val otherNodeRef = form.itemList
                                .firstOrNull { it.field == "nodeRefTwo" }
                                ?.value
                                ?.toString()
                            otherNodeRef?.let { nodeRef -> "$text-$nodeRef" }
                            // The start node text is stored as the section's startManhole, and
                            // nodeRefTwo below is stored as finishManhole in the same way.
                            project?.currSection?.startManhole = text
                        }

                        "nodeRefTwo" -> {
                            val otherNodeRef = form.itemList
                                .firstOrNull { it.field == "startNodeRef" }
                                ?.value
                                ?.toString()
                            otherNodeRef?.let { nodeRef -> "$nodeRef-$text" }
                            project?.currSection?.finishManhole = text
                        }

                        "pipeLengthRef" -> project?.currSection?.sectionName?.set(text)
                    }
                },
            )
        }
    }
}
