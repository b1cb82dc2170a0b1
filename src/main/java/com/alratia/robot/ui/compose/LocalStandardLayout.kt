/*
 * Builds the project details form: a header row with a title and two read-only selectors, a
 * ConstraintLayout grid of project and client fields, and a note about mandatory fields. Every
 * field is a FormItem found in model.proFromItems by its field name and drawn by FromItemView.
 * FromItemView picks a widget from item.type, keeps its own TextFieldValue state, writes each
 * accepted edit into the FormItem's value and then calls the caller's callback. The date and time
 * dialogs close only when their caller hides them, and they return both the formatted string and
 * the millis.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import androidx.constraintlayout.compose.ConstraintLayout

import com.blankj.utilcode.util.TimeUtils
import com.alratia.R
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.model.DictData
import com.licheedev.myutils.LogPlus

import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * Each field is looked up with firstOrNull on its field name, so the first match wins and a
 * missing name draws nothing. Text edits go to the model setter for that field. projectName edits
 * are also passed to onProjectNameChanged, so the caller learns of renames. The default model
 * argument is evaluated again on every call that leaves it out, so each such call gets a new
 * SimpleProjectViewModel.
 */
@Composable
fun FragmentLocalLayout(
    model: SimpleProjectViewModel = SimpleProjectViewModel(), onProjectNameChanged: (String) -> Unit = {}
) {
    // Captured here so the tap handler below can use them; the pointerInput lambda cannot read
    // composition locals itself.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 20.dp)
            .pointerInput(Unit) {
                // A tap that reaches the column clears focus with force = true and hides the soft
                // keyboard, which is how a user closes an edit. The Unit key installs the detector
                // once, so recomposition does not restart it.
                detectTapGestures(onTap = {
                    focusManager.clearFocus(true)
                    keyboardController?.hide()
                })
            },
    ) {
        // Header row: the localized title, then the language and standard selectors spaced 20 dp
        // apart.
        Row(modifier = Modifier.padding(bottom = 20.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // The title takes the loaded project's language, which is null while model.project
            // holds no value.
            Text(
                localizedStringResource(R.string.aaaProjectDetails, model.project.value?.language),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // The language selector is read-only (editable = false), so its menu cannot open. Its
            // onSelect writes straight into the project object and does not go through a model
            // setter. Inside that lambda, it is the selected String and shadows the FormItem of
            // the outer let.
            model.proFromItems.firstOrNull { it.field == "language" }?.let {
                FromItemView(
                    it, Modifier
                        .height(45.dp)
                        .widthIn(80.dp), editable = false, fontSize = 10.sp,
                    onSelect = { model.project.value?.language = it },
                )
            }
            // The standard selector follows the same rules as the language one, with a 240 dp
            // minimum width.
            model.proFromItems.firstOrNull { it.field == "standard" }?.let {
                FromItemView(
                    it, Modifier
                        .height(45.dp)
                        .widthIn(240.dp), editable = false, fontSize = 10.sp,
                    onSelect = { model.project.value?.standard = it },
                )
            }
        }
        // weight(1f) gives the grid all the column height left between the header row and the
        // footer note.
        ConstraintLayout(
            Modifier
                .padding(end = 20.dp)
                .fillMaxWidth()
                .weight(1f)
        ) {
            // All refs exist before any constrainAs runs, so a field can link to any other ref by
            // name. The vertical stack below works out as follows: projectName 0–52,
            // clientOrganization 52–124 (20 dp padding plus 52), clientAddress 52–104,
            // addressDetail 104–145, clientPostalCode and clientCity from 145, and sewer system
            // from 202.
            val (projectNameRef, unusedRef1, projectDateRef, clientOrganizationRef, clientAddressRef, addressDetailRef, clientPostalCodeRef, clientCityRef, sewerSystemRef, unusedRef2) = createRefs()

            // projectName is the top-left anchor. Every other field links to it directly or
            // through a chain.
            model.proFromItems.firstOrNull { it.field == "projectName" }?.let {
                FromItemView(it, modifier = Modifier
                    .widthIn(230.dp)
                    .height(52.dp)
                    .constrainAs(projectNameRef) { start.linkTo(parent.start); top.linkTo(parent.top) }, onInput = {
                    model.setProjectName(it)
                    onProjectNameChanged(it)
                })
            }

            // projectDate sits 50 dp to the right of projectName, with the tops aligned.
            model.proFromItems.firstOrNull { it.field == "projectDate" }?.let {
                FromItemView(it, modifier = Modifier
                    .widthIn(120.dp)
                    .height(52.dp)
                    .constrainAs(projectDateRef) { start.linkTo(projectNameRef.end, 50.dp); top.linkTo(projectNameRef.top) },
                    onInput = { model.setProjectDate(it) })
            }

            // Second row, left column: this field starts at projectName's left edge, just under
            // its bottom.
            model.proFromItems.firstOrNull { it.field == "clientOrganization" }?.let {
                // The top padding is applied before constrainAs, so the 20 dp gap lies inside
                // clientOrganizationRef's own bounds. clientAddressRef aligns to clientOrganizationRef.top, so it includes that gap too.
                FromItemView(it, modifier = Modifier
                    .padding(top = 20.dp)
                    .widthIn(230.dp)
                    .height(52.dp)
                    .constrainAs(clientOrganizationRef) { start.linkTo(projectNameRef.start); top.linkTo(projectNameRef.bottom) },
                    onInput = { model.setClientOrganization(it) })
            }

            // Second row, right column: this field shares clientOrganization's top.
            model.proFromItems.firstOrNull { it.field == "clientAddress" }?.let {
                FromItemView(it, modifier = Modifier
                    .widthIn(230.dp)
                    .height(52.dp)
                    .constrainAs(clientAddressRef) {
                        top.linkTo(clientOrganizationRef.top)
                        // Spans from projectNameRef.end + 50 dp to projectDateRef.end with bias 0. projectDateRef also starts
                        // at projectNameRef.end + 50 dp, so this field lines up under projectDateRef on its left
                        // edge.
                        linkTo(start = projectNameRef.end, end = projectDateRef.end, startMargin = 50.dp, bias = 0f)
                    },
                    onInput = { model.setClientAddress(it) })

            }


            // addressDetail is a shorter 36 dp line under clientAddress. Its 5 dp top padding lies
            // inside its own bounds, so fields below it count the gap as well.
            model.proFromItems.firstOrNull { it.field == "addressDetail" }?.let {
                FromItemView(it, modifier = Modifier
                    .padding(top = 5.dp)
                    .widthIn(230.dp)
                    .height(36.dp)
                    .constrainAs(addressDetailRef) { start.linkTo(clientAddressRef.start); top.linkTo(clientAddressRef.bottom) },
                    onInput = { model.setAddressDetail(it) })
            }

            // The postal code takes addressDetail's left edge, so it stays in the right column.
            model.proFromItems.firstOrNull { it.field == "clientPostalCode" }?.let {
                FromItemView(it,
                    Modifier
                        .padding(top = 5.dp)
                        .widthIn(140.dp)
                        .height(52.dp)
                        .constrainAs(clientPostalCodeRef) { start.linkTo(addressDetailRef.start); top.linkTo(addressDetailRef.bottom) },
                    onInput = { model.setClientPostalCode(it) })
            }

            // The city field follows the postal code directly, with no margin. It shares the
            // postal code's top, which includes that field's 5 dp padding.
            model.proFromItems.firstOrNull { it.field == "clientCity" }?.let {
                FromItemView(it,
                    Modifier
                        .widthIn(230.dp)
                        .height(52.dp)
                        .constrainAs(clientCityRef) { start.linkTo(clientPostalCodeRef.end); top.linkTo(clientPostalCodeRef.top) },
                    onInput = { model.setClientCity(it) })
            }

            // The sewer-system field goes back to the left column and hangs below the postal
            // code's bottom, at y = 202 by the sums above. It does not hang below
            // clientOrganization, which ends at 124.
            model.proFromItems.firstOrNull { it.field == "nameOfSewerSystem" }?.let {
                FromItemView(it,
                    Modifier
                        .widthIn(230.dp)
                        .height(52.dp)
                        .constrainAs(sewerSystemRef) { start.linkTo(clientOrganizationRef.start); top.linkTo(clientPostalCodeRef.bottom) },
                    onInput = { model.setNameOfSewerSystem(it) })
            }

        }
        // Align.End puts the note at the right of the column. The grid's weight pushes the note to
        // the bottom.
        Text(
            stringResource(id = R.string.aaaFieldsAreMandatory),
            Modifier
                .align(Alignment.End)
                .padding(end = 5.dp, bottom = 2.dp), color = Color.White, fontSize = 10.sp
        )

    }
}

/**
 * Renders one FormItem as a bold label, a widget chosen by InputType.getByName(item.type), an
 * optional suffix and, after the option "Z" is chosen, an extra associated text box. A type name
 * that InputType does not recognise draws the label and suffix only. The default item is filled-in
 * sample data, so the composable can be drawn with no arguments. Each layout or size parameter has
 * an alias that defaults to it. The body reads only the alias, so when a caller passes both, the
 * alias value is used.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun FromItemView(
    item: FormItem = FormItem().apply {
        // The sample item uses type INPUT and therefore draws the text-field branch. Its three
        // options only matter if type is changed to SELECT.
        label = "这是描述"
        field = "项目名字"
        value = "示例管道检测项目"

        prefix = "前缀"
        suffix = "m"

        type = "INPUT"
        dataType = "TEXT"
        dictTypeCode = "1111"
        dictDataList = mutableListOf(DictData().apply {
            dictName = "aaa"
        }, DictData().apply {
                dictName = "bbb"
            }, DictData().apply {
                dictName = "CCC"
            }
        )
    },
    modifier: Modifier = Modifier
        .widthIn(230.dp)
        .height(52.dp), lines: Int = 1,
    editable: Boolean = true,
    fontSize: TextUnit = 14.sp,
    labelFontSize: TextUnit = fontSize,
    requiredMark: Boolean = true,
    onSelect: ((String) -> Unit)? = null,
    onInput: ((String) -> Unit)? = null,
    // The names older screens call the same parameters by.
    parentModifier: Modifier = modifier,
    maxLines: Int = lines,
    noteLine: Int = maxLines,
    titleSize: TextUnit = labelFontSize,
    itemHintSize: TextUnit = titleSize,
    textSize: TextUnit = fontSize,
    itemValueSize: TextUnit = textSize,
    isMandatory: Boolean = requiredMark,
    onValueChange: ((String) -> Unit)? = null,
    onInfoChange: ((String) -> Unit)? = null,
    onTextChange: ((String) -> Unit)? = null,
) {
    // The locals shadow the parameters and resolve each alias chain. Example: a call with lines =
    // 3 gives maxLines = 3, noteLine = 3 and a local lines of 3. A call with lines = 3 and
    // noteLine = 1 gives a local lines of 1. The font sizes chain the same way: labelFontSize goes
    // through titleSize and itemHintSize, and fontSize goes through textSize and itemValueSize.
    val modifier = parentModifier
    val lines = noteLine
    val labelFontSize = itemHintSize
    val fontSize = itemValueSize
    val requiredMark = isMandatory
    // For the callbacks the primary name wins first, then its alias. onValueChange comes last in
    // both chains, so one lambda passed as onValueChange serves both selects and text input.
    val onSelect = onSelect ?: onInfoChange ?: onValueChange
    val onInput = onInput ?: onTextChange ?: onValueChange

    // Example: dictName "Beta" with dictValue "B" gives "Beta:B" when useCode is true and "Beta"
    // when it is false. A blank or null code gives just the name, and a null name becomes an empty
    // string.
    fun optionLabel(useCode: Boolean, dict: DictData): String {
        val name = dict.dictName.orEmpty()
        val code = dict.dictValue.orEmpty()
        return if (useCode && code.isNotBlank()) {
            "$name:$code"
        } else {
            name
        }
    }


    // expandedState controls whether the dropdown is open. It has no remember key, so it survives
    // a change of item.
    var expandedState by remember { mutableStateOf(false) }
    // associatedVisible is keyed on item, so a new FormItem instance starts it again: true when
    // the stored value is "Z", otherwise false. After that, menu clicks and clearValue update it.
    var associatedVisible by remember(item) { mutableStateOf(item.value == "Z") }
    // The DATEPICKER and TIMEPICKER branches share this flag. Only one branch is composed for a
    // given item.type.
    var pickerVisible by remember { mutableStateOf(false) }
    // The SELECT field attaches this requester to itself and names it as its focus-entry target.
    val confirmFocusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Only continuousDefectStartId gets the inline clear icon, and it never shows dictionary
    // codes.
    val isContinuousDefectStartIdField = item.field == "continuousDefectStartId"
    // The codes preference is read again on every recomposition. Its value is also a
    // LaunchedEffect key below, so toggling it rewrites the text of select fields.
    val showDictCodesInHorizontal = HmxAbroadSharepreferenceUtil.getDropdownShowCodes() && !isContinuousDefectStartIdField

    // With a dictionary list, the display value is the label of the option whose dictValue equals
    // item.value, or "" if none matches. Example: value "B" with option ("Beta", "B") and codes on
    // gives "Beta:B", and value "X" gives "". Without a list, the raw value's toString() is used,
    // and null becomes "".
    val displayValue = if (item.dictDataList?.isNotEmpty() == true) {
        val selected = item.dictDataList?.firstOrNull { it.dictValue == item.value }
        if (selected == null) "" else optionLabel(showDictCodesInHorizontal, selected)
    } else {
        item.value?.toString() ?: ""
    }
    // This state is keyed on item. The same instance keeps the text typed into it across
    // recompositions, while a new instance starts from displayValue with the cursor at the end.
    var textFieldValueState by remember(item) {
        mutableStateOf(
            TextFieldValue(
                text = displayValue, selection = TextRange(displayValue.length)
            )
        )
    }

    // Measures the current text to size single-line fields.
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Single-line fields are sized to their text plus room for the clear and dropdown icons
    val verticalTextFieldWidth = if (lines == 1) {
        // Empty text is measured as one space, so an empty field still gets that width plus
        // padding.
        val measuredText = textFieldValueState.text.ifEmpty { " " }
        val measuredWidth = textMeasurer.measure(
            text = measuredText,
            style = TextStyle(fontSize = fontSize),
            maxLines = 1,
        ).size.width
        val textWidgetPadding = 12.dp

        // Example: text that measures 100 px at density 2 is 50 dp. Adding 12 dp of padding gives
        // 62 dp, and an editable non-empty field adds 20 dp for the clear icon, making 82 dp. The
        // width is worked out again on every keystroke, so the field grows as the user types.
        with(density) { measuredWidth.toDp() } + textWidgetPadding +
                (if (editable && textFieldValueState.text.isNotEmpty()) 20.dp else 0.dp) +
                (if (item.type == "SELECT" && editable) 24.dp else 0.dp)
    } else {
        // Multi-line fields ignore this value and fill the row.
        0.dp
    }

    // For SELECT items, whenever the label or the codes preference changes, the text is
    // overwritten with the label. Example: clicking ("Beta", "B") first sets the text to "B" and
    // item.value to "B". The recomposition that follows computes displayValue "Beta", the key
    // changes, and this effect replaces "B" with "Beta". Other types are skipped, so typed text is
    // never replaced.
    LaunchedEffect(showDictCodesInHorizontal, displayValue) {
        if (item.type == "SELECT") {
            textFieldValueState = TextFieldValue(
                text = displayValue,
                selection = TextRange(displayValue.length),
            )
        }
    }

    // Turning a field read-only closes any open menu or date/time dialog. The effect also runs on
    // the first composition.
    LaunchedEffect(editable) {
        if (!editable) {
            expandedState = false
            pickerVisible = false
        }
    }

    // Resets every piece of widget state and blanks item.value, then reports "" through onSelect
    // for SELECT items or through onInput for all other types. The INPUT clear icon calls it.
    fun clearValue() {
        expandedState = false
        pickerVisible = false
        associatedVisible = false
        textFieldValueState = TextFieldValue("")
        item.value = ""
        if (item.type == "SELECT") {
            onSelect?.invoke("")
        } else {
            onInput?.invoke("")
        }
    }

    // IntrinsicSize.Max sizes the column to the widest intrinsic width of its children, within the
    // bounds of the caller's modifier.
    Column(
        modifier = modifier.width(IntrinsicSize.Max)
    ) {
        // The label is drawn only when it is non-empty. The yellow star is added only when
        // requiredMark, item.required and editable are all true, so read-only fields never show
        // it.
        if (!item.label.isNullOrEmpty()) {
            Text(buildAnnotatedString {
                append(item.label)
                if (requiredMark && item.required == true && editable) {
                    withStyle(style = SpanStyle(color = Color(0xFFFFCB00))) { append("*") }
                }
            }, fontSize = labelFontSize, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2)
        }
        // As the only weighted child of the column, the row takes all the height left below the
        // label.
        Row(
            Modifier
                .padding(top = 2.dp)
                .fillMaxWidth()
                .weight(2f), verticalAlignment = Alignment.CenterVertically
        ) {
            // Every type is wrapped in the dropdown box, not only SELECT. Expansion requests are
            // ignored while the field is read-only.
            ExposedDropdownMenuBox(
                expandedState,
                onExpandedChange = {
                    if (editable) {
                        expandedState = it
                    }
                },
                modifier = Modifier
                    .weight(2f)
                    .fillMaxHeight()
                    .wrapContentSize(Alignment.Center)
                    .fillMaxWidth()
            ) {
                val contentModifier = Modifier.weight(2f, fill = false)
                // A dataType name that DataType does not recognise gets an ASCII keyboard.
                // Numeric, date and time types get Decimal, and text-like types get Text.
                val contentKeyboardOptions: KeyboardOptions = when (DataType.getByName(item.dataType)) {
                    null -> KeyboardOptions(keyboardType = KeyboardType.Ascii)
                    DataType.TEXT -> KeyboardOptions(keyboardType = KeyboardType.Text)
                    DataType.TEXTAREA -> KeyboardOptions(keyboardType = KeyboardType.Text)
                    DataType.INT -> KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    DataType.FLOAT -> KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    DataType.DATE ->  KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    DataType.TIME ->  KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    DataType.SELECT ->   KeyboardOptions(keyboardType = KeyboardType.Text)
                }
                // Chooses the widget from item.type.
                when (InputType.getByName(item.type)) {
                    null -> {}
                    // An edit is accepted only when the field is editable and the new text has at
                    // most lines lines, counted as newlines + 1. With lines = 1, "ab" is accepted
                    // but "a\nb" (2 lines) is rejected, so the state keeps its old value. An
                    // accepted edit updates the state, then item.value, then onInput.
                    InputType.INPUT -> OutlinedTextField(value = textFieldValueState,
                        enabled = editable,
                        onValueChange = {
                            if (editable && it.text.count { char -> char == '\n' } + 1 <= lines) {
                                textFieldValueState = it
                                item.value = it.text
                                onInput?.invoke(it.text)
                            }
                        },
                        modifier = contentModifier
                            .background(
                                color = Color(0xFF1DC7FF),
                                shape = RoundedCornerShape(3.dp)
                            )
                            .let {
                                // Single-line fields take the measured width from above.
                                // Multi-line fields fill the row.
                                if (lines == 1) it.width(verticalTextFieldWidth) else it.fillMaxWidth()
                            }
                            .height(45.dp),
                        label = {
                            if (item.field == "continuousDefectStartId" && textFieldValueState.text.isNotEmpty() && editable) {
                                // The clear icon sits in the label slot and appears only while
                                // continuousDefectStartId has text and is editable.
                                IconButton(onClick = { clearValue() }, modifier = Modifier.size(15.dp)) {
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_full_screen_close),
                                        contentDescription = "删除",
                                        modifier = Modifier.size(8.dp),
                                        tint = Color(0xFF00C9FF)
                                    )
                                }
                            }
                        },
                        maxLines = lines,
                        keyboardOptions = contentKeyboardOptions,
                        keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                        visualTransformation = if (item.field == "continuousDefectStartId" && textFieldValueState.text.isNotEmpty() && editable) {
                            VisualTransformation { annotatedString ->
                                TransformedText(
                                    annotatedString,
                                    OffsetMapping.Identity
                                )
                            }
                        } else VisualTransformation.None,
                        textStyle = TextStyle(color = Color.White, fontSize = fontSize, textAlign = TextAlign.Start),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            disabledBorderColor = Color.Transparent
                        )
                    )

                    InputType.NUMBERPICKER -> {}
                    InputType.RADIO -> {}
                    InputType.CHECKBOX -> {}
                    // The dialog is composed only while pickerVisible is true. Its callback hides
                    // it again, then stores the "yyyy-MM-dd" string as the text and in item.value,
                    // and reports it through onInput.
                    InputType.DATEPICKER -> {
                        if (pickerVisible) DatePickerDialogSample(
                            format = "yyyy-MM-dd",
                            onDismissListener = { pickerVisible = false },
                            onPickeCallback = { formatted, _ ->
                                pickerVisible = false
                                textFieldValueState = TextFieldValue(
                                    text = formatted,
                                    selection = TextRange(formatted.length),
                                )
                                item.value = formatted
                                onInput?.invoke(formatted)
                            },
                        )
                        // The field is disabled so it cannot be typed into, and the clickable
                        // modifier opens the picker instead. The disabled colours are set to white
                        // so it still looks active.
                        OutlinedTextField(
                            value = textFieldValueState, singleLine = true, maxLines = 1,
                            enabled = false,
                            onValueChange = {
                                textFieldValueState = it
                                item.value = it.text
                            },
                            keyboardOptions = contentKeyboardOptions,
                            colors = OutlinedTextFieldDefaults.colors(
                                disabledTextColor = Color.White,
                                disabledPlaceholderColor = Color.White,
                                disabledLabelColor = Color.White,
                                disabledBorderColor = Color.White,
                                disabledTrailingIconColor = Color.White,
                                disabledSuffixColor = Color.White,
                                disabledContainerColor = Color.Transparent,
                                disabledPrefixColor = Color.Yellow
                            ),
                            trailingIcon = { Icon(painter = painterResource(id = R.drawable.ic_full_screen_date), contentDescription = null) },
                            modifier = contentModifier
                                .clickable(onClick = { if (editable) pickerVisible = true }, indication = null, interactionSource = remember { MutableInteractionSource() })
                                .background(
                                    color = Color(0xFF1DC7FF),
                                    shape = RoundedCornerShape(3.dp)
                                )
                                .height(45.dp)
                        )
                    }

                    InputType.CODING_TIME -> {}
                    // Each menu item shows optionLabel. A click closes the menu, stores the raw
                    // dictValue, reveals the associated box only for "Z", and reports the
                    // dictValue through onSelect.
                    InputType.SELECT -> {
                        ExposedDropdownMenu(expandedState, onDismissRequest = { expandedState = false }) {
                            item.dictDataList?.forEachIndexed { _, option ->
                                androidx.compose.material3.DropdownMenuItem(
                                    leadingIcon = {
                                        if (option.dictValue == item.value) {
                                            // A check mark marks the option whose dictValue equals
                                            // the current item.value.
                                            Icon(
                                                painter = painterResource(id = R.drawable.ic_full_screen_check),
                                                contentDescription = "关闭",
                                                modifier = Modifier.size(16.dp),
                                                tint = Color(0xFF00C9FF)
                                            )
                                        }
                                    },
                                    text = { Text(optionLabel(showDictCodesInHorizontal, option)) },
                                    onClick = {
                                        expandedState = false
                                        textFieldValueState = TextFieldValue(
                                            option.dictValue ?: "",
                                            selection = TextRange(option.dictValue?.length ?: 0)
                                        )
                                        item.value = option.dictValue ?: ""
                                        associatedVisible = option.dictValue == "Z"
                                        onSelect?.invoke(option.dictValue ?: "")
                                    },
                                    modifier = Modifier.padding(2.dp).wrapContentSize().defaultMinSize(52.dp),
                                )
                            }
                        }
                        // The label is shown as a grey hint only in the field named "Associated",
                        // and only while the associated box is visible.
                        val placeholderText =
                            if (item.field == "Associated" && associatedVisible) item.label.orEmpty() else ""
                        // This field is read-only, so it only shows the chosen label. Taps toggle
                        // the menu, and the trailing icon appears while an editable field has a
                        // value.
                        OutlinedTextField(
                            value = textFieldValueState, singleLine = true, maxLines = 1,
                            onValueChange = { textFieldValueState = it },
                            readOnly = true,
                            keyboardOptions = contentKeyboardOptions,
                            colors = OutlinedTextFieldDefaults.colors(
                                disabledTextColor = Color.Black,
                                disabledPlaceholderColor = Color.White,
                                disabledLabelColor = Color.White,
                                disabledBorderColor = Color.White,
                                disabledTrailingIconColor = Color.Black,
                                disabledSuffixColor = Color.White,
                                disabledContainerColor = Color.Transparent,
                                disabledPrefixColor = Color.Yellow,
                                unfocusedPlaceholderColor = Color.White
                            ),
                            trailingIcon = { if (editable && textFieldValueState.text.isNotEmpty()) Icon(painter = painterResource(id = R.drawable.ic_error_outline), contentDescription = null) },
                            modifier = contentModifier.focusProperties {
                                // When focus moves into this field, the menu opens and focus goes
                                // to this field's own requester.
                                enter = {
                                    expandedState = true
                                    confirmFocusRequester
                                }
                            }.focusRequester(confirmFocusRequester).focusable()
                                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                                    // The check on editable here matters because the clickable
                                    // modifier sits outside the box's expansion guard.
                                    if (editable) {
                                        expandedState = !expandedState
                                    }
                                }.fillMaxWidth().height(45.dp),
                            visualTransformation = { annotatedString -> TransformedText(annotatedString, OffsetMapping.Identity) },
                            placeholder = { Text(placeholderText, color = Color.Gray) }
                        )
                    }

                    InputType.CASCADER -> {}
                    // Same line-count gate and update order as INPUT, but this field always fills
                    // the row and keeps a fixed 45 dp height whatever lines is.
                    InputType.TEXTAREA -> OutlinedTextField(value = textFieldValueState,
                        enabled = editable,
                        onValueChange = {
                            if (editable && it.text.count { char -> char == '\n' } + 1 <= lines) {
                                textFieldValueState = it
                                item.value = it.text
                                onInput?.invoke(it.text)
                            }
                        },
                        modifier = contentModifier
                            .background(
                                color = Color(0xFF1DC7FF),
                                shape = RoundedCornerShape(3.dp)
                            )
                            .fillMaxWidth()
                            .height(45.dp),
                        maxLines = lines,
                        keyboardOptions = contentKeyboardOptions,
                        visualTransformation = VisualTransformation.None,
                        textStyle = TextStyle(color = Color.White, fontSize = fontSize, textAlign = TextAlign.Start),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            disabledBorderColor = Color.Transparent
                        )
                    )

                    InputType.LONGTEXT -> {}
                    // Mirrors the DATEPICKER branch, using the time dialog and the "HH:mm"
                    // pattern.
                    InputType.TIMEPICKER -> {
                        if (pickerVisible) TimePickerDialogSample(
                            format = "HH:mm",
                            onDismissListener = { pickerVisible = false },
                            onPickeCallback = { formatted, _ ->
                                pickerVisible = false
                                textFieldValueState = TextFieldValue(
                                    text = formatted,
                                    selection = TextRange(formatted.length),
                                )
                                item.value = formatted
                                onInput?.invoke(formatted)
                            },
                        )
                        // Disabled and opened by tap, exactly like the date field.
                        OutlinedTextField(
                            value = textFieldValueState, singleLine = true, maxLines = 1,
                            enabled = false,
                            onValueChange = {
                                textFieldValueState = it
                                item.value = it.text
                            },
                            keyboardOptions = contentKeyboardOptions,
                            colors = OutlinedTextFieldDefaults.colors(
                                disabledTextColor = Color.White,
                                disabledPlaceholderColor = Color.White,
                                disabledLabelColor = Color.White,
                                disabledBorderColor = Color.White,
                                disabledTrailingIconColor = Color.White,
                                disabledSuffixColor = Color.White,
                                disabledContainerColor = Color.Transparent,
                                disabledPrefixColor = Color.Yellow
                            ),
                            trailingIcon = { Icon(painter = painterResource(id = R.drawable.ic_full_screen_date), contentDescription = null) },
                            modifier = contentModifier
                                .clickable(onClick = { if (editable) pickerVisible = true }, indication = null, interactionSource = remember { MutableInteractionSource() })
                                .background(
                                    color = Color(0xFF1DC7FF),
                                    shape = RoundedCornerShape(3.dp)
                                )
                                .height(45.dp)
                        )
                    }

                    InputType.DEFECT_CONFIRMATION -> {}
                }
            }
            // A suffix, such as a unit, follows the widget only when it is non-empty.
            item.suffix?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 5.dp),
                    color = Color.White,
                    fontSize = 18.sp
                )
            }


            when {
                // The effect is keyed on field and value, so the warning is logged once for each
                // combination, not on every recomposition.
                associatedVisible && item.associatedFormItem == null -> {
                    LaunchedEffect(item.field, item.value) {
                        LogPlus.w("标准表单缺少附加输入项: field=${item.field}, value=${item.value}")
                    }
                }
            }
            // The extra box appears only while associatedVisible is true and the item has an
            // associatedFormItem. Its text state is keyed on both items.
            item.associatedFormItem?.takeIf { associatedVisible }?.let { associatedItem ->
                var associatedText =
                    remember(item, associatedItem) {
                        // Starts from the associated item's stored value, with the cursor at the
                        // end.
                        val initialText = associatedItem.value?.toString().orEmpty()
                        mutableStateOf(
                            TextFieldValue(
                                text = initialText,
                                selection = androidx.compose.ui.text.TextRange(initialText.length)
                            )
                        )
                    }
                // Uses the same newline gate as the main field. Edits go only into
                // associatedItem.value and call no callback, so callers see them through the
                // FormItem alone.
                BasicTextField(
                    value = associatedText.value,
                    onValueChange = {
                        if (editable && it.text.count { char -> char == '\n' } + 1 <= lines) {
                            associatedText.value = it
                            associatedItem.value = it.text
                        }
                    },
                    enabled = editable,
                    readOnly = !editable,
                    textStyle = TextStyle(color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Start),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                    cursorBrush = SolidColor(Color.White),
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .align(Alignment.CenterVertically)
                        .wrapContentSize(Alignment.Center)
                        .background(color = Color(0xFF4F4F4F), shape = RoundedCornerShape(3.dp))
                        .fillMaxHeight()
                        .weight(2f),
                    maxLines = lines,
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) { innerTextField() }
                    }
                )
            }
        }
    }
}

/**
 * Opens on the current day. Confirm stays disabled until a date is selected. Confirm shows a
 * snackbar and passes the formatted string and its millis to onPickeCallback, but it does not
 * close the dialog: the caller must stop composing it. Dismissing the dialog or pressing cancel
 * only calls onDismissListener.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerDialogSample(
    format: String = "yyyy-MM-dd",
    onDismissListener: (() -> Unit)? = null,
    onPickeCallback: ((String, Long) -> Unit)? = null,
) {
    // The snackbar host and its scope belong to this composable. Leaving composition cancels the
    // scope, so hiding the dialog right after a pick can cut the snackbar short.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    SnackbarHost(hostState = snackbarHostState, modifier = Modifier)

    val datePickerState =
        rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
    /**
     * [datePickerState] 只提供UTC时间
     *
     * */

    val confirmEnabled = remember {
        // derivedStateOf makes the button react only when the selection changes between null and
        // non-null.
        derivedStateOf {
            datePickerState.selectedDateMillis != null
        }
    }

    // Example for a zone 8 hours ahead of UTC: the picker's UTC midnight reads as 08:00 locally,
    // and subtracting 8 hours gives 00:00 of the same day. For a zone 5 hours behind, UTC midnight
    // reads as 19:00 the previous day, and subtracting −5 hours gives 00:00 of the chosen day.
    // Setting HOUR_OF_DAY to 0 then pins the hour.
    DatePickerDialog(
        onDismissRequest = { onDismissListener?.invoke() },
        confirmButton = {
            TextButton(
                enabled = confirmEnabled.value,
                onClick = {
                    val calendar = Calendar.getInstance()
                    // The picker gives the day's UTC midnight; less the zone's offset it is that day locally.
                    calendar.timeInMillis = datePickerState.selectedDateMillis!!.let { it - calendar.timeZone.getOffset(it) }
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    scope.launch {
                        showSelectedTimeSnackbar(
                            snackbarHostState,
                            calendar,
                        )
                    }
                    if (onPickeCallback != null) {
                        // The string is the local time of calendar.timeInMillis rendered with
                        // format, so "yyyy-MM-dd" yields just the chosen day.
                        onPickeCallback(
                            TimeUtils.millis2String(calendar.timeInMillis, format),
                            calendar.timeInMillis
                        )
                    }

                }) {
                Text("确认")
            }

        },
        dismissButton = {
            TextButton(onClick = {
                onDismissListener?.invoke()
            }) {
                Text("取消")
            }
        }
    ) {
        DatePicker(

            state = datePickerState,
            modifier = Modifier.visibleVerticalScroll(),
            colors = DatePickerDefaults.colors(
                headlineContentColor = Color(0xFFFFCB00),
                selectedDayContentColor = Color.White,
                selectedDayContainerColor = Color(0xFFFFCB00)
            )

        )
    }
}

/**
 * Opens at the current hour and minute in 24-hour mode. Like the date dialog, confirm shows a
 * snackbar and calls onPickeCallback but does not close itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerDialogSample(
    format: String = "HH:mm",
    onDismissListener: (() -> Unit)? = null,
    onPickeCallback: ((String, Long) -> Unit)? = null,
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    SnackbarHost(hostState = snackbarHostState, modifier = Modifier)

    // Read on every recomposition, but the remembered picker state uses these values only when it
    // is first created.
    val now = Calendar.getInstance()
    val timePickerState =
        rememberTimePickerState(
            initialHour = now.get(Calendar.HOUR_OF_DAY),
            initialMinute = now.get(Calendar.MINUTE),
            is24Hour = true
        )

    // Confirm stamps the picked hour and minute onto today's local date, with seconds and
    // milliseconds set to zero.
    AlertDialog(
        onDismissRequest = {
            onDismissListener?.invoke()
        },
        confirmButton = {
            TextButton(onClick = {
                val calendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, timePickerState.hour)
                    set(Calendar.MINUTE, timePickerState.minute)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

                scope.launch {
                    showSelectedTimeSnackbar(
                        snackbarHostState,
                        calendar,
                    )
                }
                if (onPickeCallback != null) {
                    // Example: hour 9 and minute 5 with "HH:mm" give "09:05", and the millis point
                    // to 09:05:00.000 local time today.
                    onPickeCallback(
                        TimeUtils.millis2String(calendar.timeInMillis, format),
                        calendar.timeInMillis
                    )
                }
            }) {

                Text("确认")
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismissListener?.invoke() }) {
                Text("取消")
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The picker goes in the dialog's text slot, centred in a full-width column.
                TimePicker(
                    state = timePickerState,
                    colors = TimePickerDefaults.colors(
                        clockDialSelectedContentColor = Color.White,
                        selectorColor = Color(0xFFFFCB00),
                        periodSelectorSelectedContainerColor = Color(0xFFFFCB00),
                        periodSelectorSelectedContentColor = Color.White,
                        timeSelectorSelectedContainerColor = Color(0xFFFFCB00),
                        timeSelectorSelectedContentColor = Color.White
                    )
                )
            }
        }
    )
}
