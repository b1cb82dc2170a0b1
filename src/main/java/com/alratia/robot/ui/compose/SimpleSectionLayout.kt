/*
 * Renders an editable form for one Section. SimpleSectionPage observes the view model's project,
 * clears and refills model.secForms whenever the current section object changes, and passes the
 * flattened form items to SimpleSectionContent. SimpleSectionContent places each known field at
 * absolute offsets scaled from a layout 1087 units wide. Each field's callback writes the edited
 * text back into the Section. DirectionSelector and DirectionOption offer a two-way radio choice,
 * and updateSectionDateTime merges a picked date or time into the section's createTime.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import com.alratia.R
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel
import com.garnelio.robot.reportlibrary.form.FormItem

import java.util.Calendar
import java.util.Locale

private val SimpleSectionBackground = Color(0xFF333333)

@Composable
fun SimpleSectionPage(model: LocalSectionViewModel) {
    val project by model.project.observeAsState()
    // Null until the project is loaded or while it has no current section.
    val section = project?.currSection
    // Keyed on object identity so a different section instance reloads the forms
    LaunchedEffect(System.identityHashCode(section)) {
        // Runs even when section is null, so items from the previous section are not shown after
        // it goes away.
        model.secForms.clear()
        if (section != null) {
            model.initSection()
        }
    }
    // Items from all forms are merged into one list, and findItem takes the first match across
    // them. The list is rebuilt on every recomposition.
    val formItems = model.secForms.flatMap { it.itemList }
    SimpleSectionContent(section, project?.language, formItems)
}

@Composable
fun SimpleSectionContent(
    section: Section?,
    projectLanguage: String?,
    formItems: List<FormItem>,
    onSectionNameChanged: (String) -> Unit = {},
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // BoxWithConstraints supplies maxWidth, from which every scaled position below is derived.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SimpleSectionBackground)
            .pointerInput(Unit) {
                // Tapping anywhere on the background clears focus and hides the keyboard. The
                // pointerInput key is Unit, so the detector is never restarted.
                detectTapGestures(
                    onTap = {
                        focusManager.clearFocus(force = true)
                        keyboardController?.hide()
                    },
                )
            },
    ) {
        // With no section, only the background and its tap handler are drawn; even the
        // mandatory-fields note is skipped.
        val activeSection = section ?: return@BoxWithConstraints
        // Dividing Dp by a Float gives Dp per design unit. For maxWidth 543.5dp: scale is 0.5dp,
        // fieldHeight 42.5dp, row1 46.5dp, row2 119dp, row3 171.5dp and row4 244dp. The fixed 30dp
        // and 10dp gaps do not scale.
        val scale = maxWidth / 1087f
        val fieldHeight = 85 * scale
        val row1 = 93 * scale
        val row2 = row1 + fieldHeight + 30.dp
        val row3 = row2 + fieldHeight + 10.dp
        val row4 = row3 + fieldHeight + 30.dp
        val leftX = 28 * scale

        // The heading text is looked up with the project's language passed in, whereas the note at
        // the bottom uses plain stringResource.
        Text(
            text = localizedStringResource(R.string.aaasection_details, projectLanguage),
            modifier = Modifier.offset(leftX, 20.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        // Any field missing from formItems is simply not drawn. Edits to the item keyed
        // "pipeLengthRef" go into sectionName, and onSectionNameChanged is also notified.
        findItem(formItems, "pipeLengthRef")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(leftX, row1)
                    .widthIn(min = 365 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) {
                activeSection.sectionName.set(it)
                onSectionNameChanged(it)
            }
        }

        // The date and time fields share one callback; the Boolean chooses which part of
        // createTime the raw value replaces.
        findItem(formItems, "inspectionDate")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(486 * scale, row1)
                    .widthIn(min = 160 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { updateSectionDateTime(activeSection, it, true) }
        }

        findItem(formItems, "inspectionTime")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(671 * scale, row1)
                    .widthIn(min = 86 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { updateSectionDateTime(activeSection, it, false) }
        }

        findItem(formItems, "location")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(leftX, row2)
                    .widthIn(min = 365 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.location = it }
        }

        // At its minimum width this field ends at 747 design units, which leaves room for the
        // direction selector at 787 on the same row.
        findItem(formItems, "material")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(486 * scale, row2)
                    .widthIn(min = 261 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.material = it }
        }

        // Row three packs four fields: 28 to 298, 333 to 458, 477 to 602 and 622 to 747 design
        // units at their minimum widths.
        findItem(formItems, "pipeShape")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(leftX, row3)
                    .widthIn(min = 270 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.shape = it }
        }

        findItem(formItems, "length")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(333 * scale, row3)
                    .widthIn(min = 125 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.length = it }
        }

        findItem(formItems, "width")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(477 * scale, row3)
                    .widthIn(min = 125 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.width = it }
        }

        findItem(formItems, "height")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(622 * scale, row3)
                    .widthIn(min = 125 * scale)
                    .height(fieldHeight),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
            ) { activeSection.height = it }
        }

        // The remark spans 28 to 1071 of the 1087 units. It is taller (165 units) than the other
        // fields and shows three lines.
        findItem(formItems, "generalRemark")?.let { item ->
            FromItemView(
                item = item,
                parentModifier = Modifier
                    .offset(leftX, row4)
                    .widthIn(min = 1043 * scale)
                    .height(165 * scale),
                itemValueSize = 18.sp,
                itemHintSize = 12.sp,
                lines = 3,
            ) { activeSection.comment = it }
        }

        // The icon width scales with the layout, but each option row has a fixed height of 58dp.
        findItem(formItems, "inspectionDirection")?.let { item ->
            DirectionSelector(activeSection, item, Modifier.offset(787 * scale, row2), 120 * scale)
        }

        // Anchored to the bottom-right corner with fixed dp padding, independent of scale.
        Text(
            text = stringResource(R.string.aaaFieldsAreMandatory),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 17.dp, bottom = 2.dp),
            color = Color.White,
            fontSize = 8.sp,
        )
    }
}

@Composable
private fun DirectionSelector(
    section: Section,
    item: FormItem,
    modifier: Modifier,
    iconWidth: Dp,
) {
    // Keyed on section and item, so switching either one re-reads the starting choice from
    // item.value. Matching is case-insensitive via Locale.ROOT. Any other value, including null,
    // leaves neither option selected.
    var selected by remember(section, item) {
        mutableStateOf(
            when (item.value?.toString()?.uppercase(Locale.ROOT)) {
                "AGAINST_FLOW" -> true
                "IN_FLOW" -> false
                else -> null
            }
        )
    }
    Column(modifier = modifier) {
        Text(
            text = item.label.orEmpty(),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // Each click sets three things: the local state so the radio redraws at once, the form
        // item's value, and section.direction (true for "AGAINST_FLOW", false for "IN_FLOW").
        DirectionOption(
            selected = selected == true,
            icon = R.drawable.countercurrent,
            iconWidth = iconWidth,
            onClick = {
                selected = true
                item.value = "AGAINST_FLOW"
                section.direction.set(true)
            },
        )
        DirectionOption(
            selected = selected == false,
            icon = R.drawable.flow,
            iconWidth = iconWidth,
            onClick = {
                selected = false
                item.value = "IN_FLOW"
                section.direction.set(false)
            },
        )
    }
}

@Composable
private fun DirectionOption(
    selected: Boolean,
    icon: Int,
    iconWidth: Dp,
    onClick: () -> Unit,
) {
    // Clicking the whole row, not just the radio button, runs the same onClick.
    Row(
        modifier = Modifier
            .height(58.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = Color.White,
                unselectedColor = Color.White,
            ),
        )
        // The icon is decorative and has no content description.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .width(iconWidth)
                .height(50.dp),
        )
    }
}

/**
 * Returns the first item whose field matches, or null, in which case callers skip drawing that
 * field.
 */
private fun findItem(items: List<FormItem>, field: String): FormItem? =
    items.find { it.field == field }

/**
 * Both calendars use the device's default time zone. A date pick replaces year, month and day; a
 * time pick replaces hour and minute. The remaining fields of the original are kept, so a time of
 * 09:15:42 merged with a picked 14:30 becomes 14:30:42 on the same day.
 */
private fun updateSectionDateTime(section: Section, rawValue: String, datePart: Boolean) {
    // rawValue must be epoch milliseconds; empty or non-numeric input leaves createTime unchanged.
    val selected = rawValue.toLongOrNull() ?: return
    val original = Calendar.getInstance().apply { timeInMillis = section.createTime }
    val picked = Calendar.getInstance().apply { timeInMillis = selected }
    if (datePart) {
        original.set(Calendar.YEAR, picked.get(Calendar.YEAR))
        original.set(Calendar.MONTH, picked.get(Calendar.MONTH))
        original.set(Calendar.DAY_OF_MONTH, picked.get(Calendar.DAY_OF_MONTH))
    } else {
        original.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY))
        original.set(Calendar.MINUTE, picked.get(Calendar.MINUTE))
    }
    // Written back only after the merge, so createTime changes in a single assignment.
    section.createTime = original.timeInMillis
}
