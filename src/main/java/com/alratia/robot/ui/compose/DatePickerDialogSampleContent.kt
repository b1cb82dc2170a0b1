/*
 * Supplies the confirm button of a date picker dialog as a composable lambda. A click shows a
 * snackbar with the raw selected timestamp, launched in the given coroutine scope. If a callback
 * was given, the click also passes it the date formatted with the pattern, plus the raw
 * milliseconds. The button is enabled only while confirmEnabled is true, and it recomposes when
 * that state changes.
 */
package com.alratia.robot.ui.compose

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.blankj.utilcode.util.TimeUtils
import com.alratia.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class DatePickerDialogSampleContent(
    private val snackScope: CoroutineScope,
    private val datePickerState: DatePickerState,
    private val onPickeCallback: ((String, Long) -> Unit)?,
    private val format: String,
    private val confirmEnabled: State<Boolean>,
    private val snackState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                snackScope.launch {
                    snackState.showSnackbar(
                        "Selected date timestamp: ${datePickerState.selectedDateMillis}"
                    )
                }
                if (onPickeCallback != null) {
                    // With no date selected, both values fall back to 0. The callback then gets
                    // millisecond 0 formatted by the pattern, not null.
                    val milli = datePickerState.selectedDateMillis ?: 0
                    onPickeCallback.invoke(
                        TimeUtils.millis2String(
                            milli,
                            format
                        ),
                        datePickerState.selectedDateMillis ?: 0
                    )
                }
            },
            enabled = confirmEnabled.value
        ) {
            Text(text = stringResource(R.string.action_confirm))
        }
    }
}
