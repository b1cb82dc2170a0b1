/*
 * Builds the rows of a dropdown menu from a form item's dictionary list, and on a click writes the
 * chosen value back to the form item, to the caller's callback and to three shared state holders.
 * The caller owns those state objects, so the menu's expanded flag, the "other" flag and the text
 * field contents all change through them. Clicks change nothing unless editable is true.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.garnelio.robot.reportlibrary.form.FormItem

/**
 * Content of the exposed dropdown menu: one menu item per dictionary entry of the form item.
 */
internal class FromItemViewDropdownContent(
    private val item: FormItem,
    private val editable: Boolean,
    private val onSelectedValueChange: ((String) -> Unit)?,
    private val othered: MutableState<Boolean>,
    private val showDropdownCodes: Boolean,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val expanded: MutableState<Boolean>
) {
    /**
     * Being an invoke operator, an instance is called like a composable function.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val dictData = item.dictDataList
        // A null list shows an empty menu.
        if (dictData != null) {
            for (data in dictData) {
                DropdownMenuItem(
                    text = { DropdownItemContent(data, showDropdownCodes) },
                    onClick = {
                        if (editable) {
                            expanded.value = false
                            item.value = data.dictValue
                            // The form item may get a null value, while the callback gets an empty
                            // string instead.
                            onSelectedValueChange?.invoke(data.dictValue ?: "")
                            // "Z" marks the "other" option
                            othered.value = data.dictValue == "Z"
                            val selectedLabel = optionLabel(showDropdownCodes, data)
                            // The cursor goes after the label's last character, so a
                            // five-character label gives a collapsed selection at 5.
                            textFieldValue.value = TextFieldValue(
                                text = selectedLabel,
                                selection = TextRange(selectedLabel.length)
                            )
                        }
                    },
                    modifier = Modifier.heightIn(min = 26.dp, max = 120.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                )
            }
        }
    }
}
