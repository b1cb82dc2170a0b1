/*
 * Shows a Material 3 alert dialog with the given title and content, whose two buttons carry
 * localized yes and no labels and call the matching callback.
 */
package com.alratia.robot.ui.compose

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alratia.R

/**
 * A yes/no question; dismissing it (back or a tap outside) counts as no.
 */
@Composable
fun RemindYesNoDialog(
    title: String,
    content: String,
    onYes: () -> Unit,
    onNo: () -> Unit,
) {
    // The dialog never hides itself, so the caller must stop composing it inside onYes or onNo.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(text = title) },
        text = { Text(text = content) },
        confirmButton = { TextButton(onClick = onYes) { Text(stringResource(R.string.common_yes)) } },
        dismissButton = { TextButton(onClick = onNo) { Text(stringResource(R.string.common_no)) } }
    )
}
