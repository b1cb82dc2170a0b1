/*
 * Renders the anchor text field of an exposed dropdown menu box for one form item, plus whichever
 * popup the item calls for: a dropdown list when it has dictionary entries, otherwise a date or
 * time picker dialog. The class is itself the composable content lambda, so an instance can be
 * passed where ExposedDropdownMenuBoxScope content is expected, and Compose calls invoke with that
 * scope. Text, menu expansion, picker visibility and the "other" flag live in MutableState objects
 * owned by the caller. These are shared with the decoration box and the dropdown items, so a
 * change made by any of them shows on the next recomposition. Typed edits pass through filterInput
 * into the shared text state, the item's value and the optional callback, while picker choices
 * write those same three targets directly.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.alratia.robot.utils.filterInput
import com.garnelio.robot.reportlibrary.form.FormItem
import com.licheedev.myutils.LogPlus

/**
 * Holds no state of its own beyond the constructor values, which are all read inside invoke.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class FromItemViewMenuBoxContent(
    private val maxLin: Int,
    private val editable: Boolean,
    private val item: FormItem,
    private val fSize: TextUnit,
    private val focusRequester: FocusRequester,
    private val textFieldMinWidth: Dp,
    private val textFieldValueState: MutableState<TextFieldValue>,
    private val onTextValueChange: ((String) -> Unit)?,
    private val keyboardController: SoftwareKeyboardController,
    private val showTimePickedState: MutableState<Boolean>,
    private val clearValue: () -> Unit,
    private val expandedState: MutableState<Boolean>,
    private val onSelectedValueChange: (String) -> Unit,
    private val otheredState: MutableState<Boolean>,
    private val showDropdownCodes: Boolean
) : @Composable ExposedDropdownMenuBoxScope.() -> Unit {
    @Composable
    override operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        val textFieldValue = textFieldValueState.value
        val singleLine: Boolean = maxLin == 1
        // readOnly is always the negation of enabled, so only an editable INPUT item gets a live
        // text field. Every other type is disabled and read-only, and its text changes only
        // through the menu, the pickers or the shared state.
        val readOnly: Boolean = !editable || item.type != "INPUT"
        val enabled: Boolean = editable && item.type == "INPUT"

        val textStyle = TextStyle(
            color = Color.White,
            fontSize = fSize,
            textAlign = TextAlign.Start
        )
        // 光标颜色
        val cursorBrush: Brush = SolidColor(Color.White)
        // menuAnchor is a member of ExposedDropdownMenuBoxScope, hence with(scope). The anchor
        // type tells the menu box whether the anchor accepts typed text.
        val w = with(scope) {
            Modifier
                .focusRequester(focusRequester)
                .menuAnchor(
                    if (item.type == "INPUT") {
                        MenuAnchorType.PrimaryEditable
                    } else {
                        MenuAnchorType.PrimaryNotEditable
                    }
                )
                .background(Color(0xFF4F4F4F), RoundedCornerShape(3.dp))
                .widthIn(min = textFieldMinWidth)
                .fillMaxSize()
        }
        // The decimal keyboard for NUMBER only changes the keys offered; filterInput in
        // onValueChange still decides what text is kept.
        val keyboardOptions = KeyboardOptions(
            autoCorrect = false,
            keyboardType = if (item.dataType == "NUMBER") {
                KeyboardType.Decimal
            } else {
                KeyboardType.Text
            }
        )
        // The keys cover every value the lambda captures, so a new lambda is built only when one
        // of them changes, not on every recomposition.
        val onValueChange: (TextFieldValue) -> Unit = remember(
            editable,
            maxLin,
            item,
            textFieldValueState,
            onTextValueChange
        ) {
            {
                if (editable) {
                    var newValue = it
                    // The line count is the number of newlines plus one, so "a\nb" counts as 2.
                    // With maxLin 1, that edit fails the check and is dropped whole, leaving the
                    // field at its previous value.
                    val lines = it.text.count { c -> c == '\n' } + 1
                    if (lines <= maxLin) {
                        val filterInput = filterInput(newValue.text, item.dataType)
                        // When filtering changed the text, the old selection could point past the
                        // new end. The cursor is therefore moved to the end: if a four-character
                        // input is filtered down to three characters, the selection becomes 3.
                        if (filterInput != newValue.text) {
                            newValue = newValue.copy(
                                text = filterInput,
                                selection = TextRange(filterInput.length)
                            )
                            textFieldValueState.value = newValue
                        } else {
                            textFieldValueState.value = newValue
                        }
                        //同步value到item的value中
                        if (item.type != "SELECT") {
                            // SELECT items skip this write, so for them typed text reaches only
                            // the shared state and the callback.
                            item.value = newValue.text
                        }
                        // The callback receives the filtered text, not the raw input.
                        onTextValueChange?.invoke(newValue.text)
                    }
                }
            }
        }
        // The decoration box gets the same state objects, so anything it changes, such as clearing
        // the value or toggling the menu or picker, acts on the text shown here.
        BasicTextField(
            modifier = w,
            value = textFieldValue,
            onValueChange = onValueChange,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
            maxLines = maxLin,
            cursorBrush = cursorBrush,
            decorationBox = FromItemViewDecoration(
                editable = editable,
                item = item,
                keyboardController = keyboardController,
                focusRequester = focusRequester,
                showTimePickedState = showTimePickedState,
                maxLin = maxLin,
                clearValue = clearValue,
                textFieldValueState = textFieldValueState,
                expandedState = expandedState,
            ),
        )
        // Menu开始
        if (!item.dictDataList.isNullOrEmpty()) {

            // This branch runs whenever dictDataList is non-empty, ahead of the DATE and TIME
            // checks, so a date or time item with dictionary entries gets a dropdown instead of a
            // picker.
            val expanded = expandedState.value
            // Dismissing only collapses the menu; the text and item.value are left unchanged.
            val dismissMenu = remember {
                {
                    expandedState.value = false
                }
            }
            // 菜单项
            scope.ExposedDropdownMenu(
                modifier = Modifier
                    .padding(vertical = 2.dp)
                    .background(Color(0xFF4F4F4F)),
                shape = RoundedCornerShape(3.dp),
                expanded = expanded,
                onDismissRequest = dismissMenu,
                containerColor = Color.Transparent,
                tonalElevation = 2.dp,
                content = FromItemViewDropdownItems(
                    item = item,
                    editable = editable,
                    onSelectedValueChange = onSelectedValueChange,
                    otheredState = otheredState,
                    showDropdownCodes = showDropdownCodes,
                    textFieldValueState = textFieldValueState,
                    expandedState = expandedState
                )
            )
        } else if (item.type == "DATE") {
            // The dialog is composed only while this flag is true, and both of its callbacks clear
            // the flag, so it disappears on the next recomposition.
            if (showTimePickedState.value) {
                LogPlus.e("显示时间选择器==>" + item.dataType)
                // A null format is passed on as an empty string.
                val format: String = item.format ?: ""

                val onDismiss = remember {
                    {
                        showTimePickedState.value = false
                    }
                }
                val onTimeSelected: (String, Long) -> Unit = remember(
                    textFieldValueState,
                    item,
                    onTextValueChange
                ) {
                    { selectedTimeStr, timestamp ->
                        showTimePickedState.value = false
                        // The field shows the formatted string with the cursor at its end.
                        val tfe = TextFieldValue(
                            selectedTimeStr,
                            TextRange(selectedTimeStr.length)
                        )
                        textFieldValueState.value = tfe
                        //同步value到item的value中
                        item.value = selectedTimeStr
                        // Unlike typed edits, the callback gets the timestamp as a decimal string
                        // rather than the displayed text, so a timestamp of 0 arrives as "0".
                        onTextValueChange?.invoke(timestamp.toString())
                    }
                }
                DatePickerDialogSample(
                    format = format,
                    onDismiss = onDismiss,
                    onTimeSelected = onTimeSelected
                )
            }
        } else if (item.type == "TIME") {
            // Mirrors the DATE branch, except that it does not log and it shows the time picker.
            if (showTimePickedState.value) {
                val format: String = item.format ?: ""
                val onDismiss = remember {
                    {
                        showTimePickedState.value = false
                    }
                }
                val onTimeSelected: (String, Long) -> Unit = remember(
                    textFieldValueState,
                    item,
                    onTextValueChange
                ) {
                    { selectedTimeStr, timestamp ->
                        showTimePickedState.value = false
                        // As in the DATE branch, the text state and item.value get the formatted
                        // string, while the callback gets the timestamp.
                        textFieldValueState.value = TextFieldValue(
                            selectedTimeStr,
                            TextRange(selectedTimeStr.length)
                        )
                        //同步value到item的value中
                        item.value = selectedTimeStr
                        onTextValueChange?.invoke(timestamp.toString())
                    }
                }
                TimePickerDialogSample(
                    format = format,
                    onDismiss = onDismiss,
                    onTimeSelected = onTimeSelected
                )
            }
        }
    }
}
