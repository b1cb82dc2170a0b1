/*
 * Shows a full-size panel that lists report language files and lets the user import, export and
 * delete them, with confirmation dialogs before a delete or an overwriting import.
 * ReportTranslationLayout keeps only one piece of state, the file waiting for delete confirmation.
 * The caller owns the language list, the busy flag and the file to overwrite, and receives every
 * action through callbacks. Each list entry is drawn by ReportTranslationRow, whose buttons come
 * from TranslationActionButton. A row's delete button never calls onDelete directly: it opens the
 * local confirmation dialog first, while the overwrite dialog appears and disappears only as the
 * caller sets overwriteFile.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alratia.R
import com.alratia.robot.helper.ReportTranslationManager.LanguageFile

/**
 * While operationInProgress is true, the row buttons and both bottom buttons are disabled. The two
 * dialogs' buttons take no enabled flag, so they stay clickable.
 */
@Composable
fun ReportTranslationLayout(
    languages: List<LanguageFile>,
    operationInProgress: Boolean,
    overwriteFile: LanguageFile?,
    onImport: () -> Unit,
    onExport: (LanguageFile) -> Unit,
    onDelete: (LanguageFile) -> Unit,
    onConfirmOverwrite: () -> Unit,
    onDismissOverwrite: () -> Unit,
    onClose: () -> Unit
) {
    // This holds the file whose delete awaits a yes or no, and null means no delete dialog is
    // shown. It uses remember, so it survives recomposition but is reset if the composable leaves
    // the composition.
    var pendingDelete by remember { mutableStateOf<LanguageFile?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF383838), RoundedCornerShape(10.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.report_translation_manager),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(R.string.report_translation_file_requirement),
            modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 14.sp
        )
        Divider(color = Color(0xFF4F4F4F), thickness = 1.dp)

        // weight(1f) gives this box all the height left in the Column, so the import and close row
        // stays at the bottom whether the list is empty, short or long. Center alignment applies
        // to the empty-list message; the list itself fills the box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            if (languages.isEmpty()) {
                Text(
                    text = stringResource(R.string.report_translation_empty),
                    color = Color.White,
                    fontSize = 18.sp
                )
            } else {
                ScrollableLazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Keying items by code lets rows keep their identity when the list changes.
                    // Compose lazy lists reject duplicate keys, so codes must be unique within
                    // languages. Delete only records the file in pendingDelete; the real deletion
                    // waits for the dialog below.
                    items(languages, key = { it.code }) { file ->
                        ReportTranslationRow(
                            file = file,
                            enabled = !operationInProgress,
                            onExport = { onExport(file) },
                            onDelete = { pendingDelete = file }
                        )
                        Divider(color = Color(0xFF4F4F4F), thickness = 1.dp)
                    }
                }
            }
        }

        Divider(color = Color(0xFF4F4F4F), thickness = 1.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The minimum width of 180 dp lets a longer translated label widen the button rather
            // than be squeezed.
            Button(
                onClick = onImport,
                modifier = Modifier
                    .widthIn(min = 180.dp)
                    .height(50.dp),
                enabled = !operationInProgress,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFFFFCB00),
                    contentColor = Color.Black
                )
            ) {
                Text(stringResource(R.string.report_translation_import))
            }
            // Close uses a fixed 120 dp width, and SpaceBetween pushes it to the far right edge,
            // opposite import.
            Button(
                onClick = onClose,
                modifier = Modifier
                    .width(120.dp)
                    .height(50.dp),
                enabled = !operationInProgress,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF4F4F4F),
                    contentColor = Color.White
                )
            ) {
                Text(stringResource(R.string.common_close))
            }
        }
    }

    // The dialog stays up while pendingDelete is non-null. Each exit (outside tap, no, yes) sets
    // it back to null. On yes it is cleared before onDelete runs, so the dialog closes on the next
    // recomposition whatever the callback does.
    pendingDelete?.let { file ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete = null
                        onDelete(file)
                    }
                ) { Text(stringResource(R.string.common_yes)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.common_no))
                }
            },
            title = {
                Text(stringResource(R.string.report_translation_delete))
            },
            text = {
                Text(
                    text = stringResource(R.string.report_translation_delete_message, file.displayName)
                )
            },
            backgroundColor = Color(0xFF383838),
            contentColor = Color.White
        )
    }

    // This dialog shows whenever the caller passes a non-null overwriteFile. Unlike the delete
    // dialog, nothing here clears it: it stays until the caller reacts to onConfirmOverwrite or
    // onDismissOverwrite by passing null.
    overwriteFile?.let { file ->
        AlertDialog(
            onDismissRequest = onDismissOverwrite,
            confirmButton = {
                TextButton(onClick = onConfirmOverwrite) {
                    Text(stringResource(R.string.common_yes))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismissOverwrite) {
                    Text(stringResource(R.string.common_no))
                }
            },
            title = {
                Text(stringResource(R.string.report_translation_import))
            },
            text = {
                Text(
                    text = stringResource(R.string.report_translation_overwrite_message, file.displayName)
                )
            },
            backgroundColor = Color(0xFF383838),
            contentColor = Color.White
        )
    }
}

/**
 * Each row is 64 dp tall. The display name takes the width that is left and is cut to one
 * ellipsized line. The code and source columns are fixed at 90 dp, so these columns line up across
 * rows.
 */
@Composable
private fun ReportTranslationRow(
    file: LanguageFile,
    enabled: Boolean,
    onExport: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = file.displayName,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 17.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = file.code,
            modifier = Modifier.width(90.dp),
            color = Color.White,
            fontSize = 15.sp
        )
        // The source label is picked from isBuiltIn: built-in files get the built-in string, and
        // every other file gets the imported string.
        Text(
            text = stringResource(
                if (file.isBuiltIn) {
                    R.string.report_translation_source_built_in
                } else {
                    R.string.report_translation_source_imported
                }
            ),
            modifier = Modifier.width(90.dp),
            color = Color.White,
            fontSize = 14.sp
        )

        TranslationActionButton(
            text = stringResource(R.string.report_translation_export),
            enabled = enabled,
            onClick = onExport
        )
        // Built-in files cannot be deleted; keep the columns aligned instead
        if (file.isBuiltIn) {
            // 98 dp equals the delete button's footprint: 8 dp of start padding plus 90 dp of
            // width from TranslationActionButton. Built-in rows therefore end at the same x
            // position as rows that have a delete button.
            Spacer(modifier = Modifier.width(98.dp))
        } else {
            TranslationActionButton(
                text = stringResource(R.string.report_translation_delete),
                enabled = enabled,
                onClick = onDelete
            )
        }
    }
}

/**
 * The start padding is applied before the width, so it sits outside the 90 dp button and the whole
 * control takes 98 dp. Horizontal content padding is cut to 4 dp to leave more room for the label
 * inside that fixed width. maxLines of 1 keeps a long label from wrapping past the 42 dp height.
 */
@Composable
private fun TranslationActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(start = 8.dp)
            .width(90.dp)
            .height(42.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFF4F4F4F),
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(horizontal = 4.dp)
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            maxLines = 1
        )
    }
}
