/*
 * Shows the report translation language files and lets the user import an xlsx workbook, export a
 * language to USB, or delete a language that is not built in. The Compose layout reads three
 * snapshot-state fields, so it redraws whenever actions change them. The import, export and delete
 * entry points return early while operationInProgress is set. Each runs its
 * ReportTranslationManager call on the IO dispatcher between setBusy(true) and setBusy(false),
 * then reports the outcome in a toast. Import goes from the picker to importTranslation, which
 * looks up the file name and either stores a PendingImport until confirmOverwrite runs or calls
 * performImport directly.
 */
package com.alratia.robot.ui.dialog

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.DialogReportTranslationBinding
import com.alratia.robot.helper.ReportTranslationManager
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.compose.ReportTranslationLayout
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.adjustSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportTranslationDialogFragment : BaseBindingDialogFragment<DialogReportTranslationBinding>() {

    companion object {

        /**
         * Destination folder handed to UsbCopyDialogFragment for every exported translation file.
         */
        private const val REPORT_TRANSLATION_EXPORT_PATH = "Documents/NSP3CT/Translation/"

        /**
         * The only MIME type offered to the document picker, so the picker filters to xlsx
         * workbooks.
         */
        private const val XLSX_MIME_TYPE =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

        fun newInstance(): ReportTranslationDialogFragment {
            return ReportTranslationDialogFragment()
        }
    }

    /**
     * Read inside setHmxContent, so each assignment recomposes the layout. refreshLanguages
     * replaces the whole list, and it becomes empty if loading fails.
     */
    private var languages by mutableStateOf<List<ReportTranslationManager.LanguageFile>>(emptyList())

    /**
     * Busy flag that blocks re-entry into the actions and is passed to the layout. Only setBusy
     * writes it.
     */
    private var operationInProgress by mutableStateOf(false)

    /**
     * Non-null only while an overwrite prompt is showing, because its language becomes the
     * layout's overwriteFile. Dismissing or confirming the prompt clears it.
     */
    private var pendingOverwrite by mutableStateOf<PendingImport?>(null)

    /**
     * Registered as a field so the launcher exists before the fragment starts, as the Activity
     * Result API requires. A cancelled picker returns a null uri, which is ignored.
     */
    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let(::importTranslation)
    }

    override fun getLayoutId(): Int = R.layout.dialog_report_translation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(
            widthRatio = 0.72f,
            heightRatio = 0.8f,
            cancelable = false
        )

        // Ties disposal of the composition to the view tree's lifecycle, so it follows the
        // fragment view rather than window detachment.
        binding.composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        binding.composeView.setHmxContent {
            ReportTranslationLayout(
                languages = languages,
                operationInProgress = operationInProgress,
                overwriteFile = pendingOverwrite?.language,
                onImport = ::openImportPicker,
                onExport = ::exportTranslation,
                onDelete = ::deleteTranslation,
                onConfirmOverwrite = ::confirmOverwrite,
                onDismissOverwrite = { pendingOverwrite = null },
                onClose = { dismiss() }
            )
        }

        // Loads the list once here. Later reloads happen only after a successful import or delete.
        refreshLanguages()
    }

    fun openImportPicker() {
        if (operationInProgress) {
            return
        }
        importLauncher.launch(arrayOf(XLSX_MIME_TYPE))
        // Make the system navigation bar available while the document picker is open
        HmxConstant.getHmxCalnetecObj()?.showNavigationBar()
        HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(true)
    }

    private fun refreshLanguages() {
        // Unlike the other manager calls, this one runs on the calling thread. On failure the list
        // is cleared instead of keeping stale entries.
        languages = runCatching {
            ReportTranslationManager.languageFiles()
        }.getOrElse { error ->
            showToast(
                getString(
                    R.string.report_translation_load_failed,
                    error.message.orEmpty()
                )
            )
            emptyList()
        }
    }

    private fun importTranslation(uri: Uri) {
        if (operationInProgress) {
            return
        }

        // The name is needed both for the existing-language check and for the import, so a missing
        // or blank name stops here with a toast.
        val fileName = queryDisplayName(uri)
            ?.takeIf { it.isNotBlank() }
            ?: run {
                showToast(getString(R.string.report_translation_file_name_unavailable))
                return
            }

        // Errors from this lookup, such as a bad extension or language code, are turned into the
        // same messages as failed imports.
        val existingLanguage = try {
            ReportTranslationManager.existingLanguage(fileName)
        } catch (error: Exception) {
            showToast(importErrorMessage(error))
            return
        }

        // A matching language means nothing is imported yet. Storing the PendingImport makes the
        // layout show the overwrite prompt.
        if (existingLanguage != null) {
            pendingOverwrite = PendingImport(
                uri = uri,
                fileName = fileName,
                language = existingLanguage
            )
            return
        }

        performImport(
            uri = uri,
            fileName = fileName,
            overwriteExisting = false
        )
    }

    fun confirmOverwrite() {
        // The pending import is cleared first so the prompt closes, and the import is then
        // repeated with overwriteExisting set to true.
        val pending = pendingOverwrite ?: return
        pendingOverwrite = null

        performImport(
            uri = pending.uri,
            fileName = pending.fileName,
            overwriteExisting = true
        )
    }

    private fun performImport(
        uri: Uri,
        fileName: String,
        overwriteExisting: Boolean
    ) {
        setBusy(true)
        // The coroutine is scoped to the view lifecycle, so it is cancelled when the dialog's view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // runCatching inside the IO block turns any exception, including one from
                // requireContext, into a Result that is handled back on the main thread.
                runCatching {
                    ReportTranslationManager.importFile(
                        context = requireContext(),
                        uri = uri,
                        fileName = fileName,
                        overwriteExisting = overwriteExisting
                    )
                }
            }

            // Busy is cleared before either branch runs, so a failed import also unlocks the
            // controls.
            setBusy(false)
            result
                .onSuccess { language ->
                    showToast(
                        getString(
                            R.string.report_translation_import_success,
                            language.displayName
                        )
                    )
                    // Reloads the list so the newly imported language appears.
                    refreshLanguages()
                }
                .onFailure { error ->
                    showToast(importErrorMessage(error))
                }
        }
    }

    fun exportTranslation(language: ReportTranslationManager.LanguageFile) {
        if (operationInProgress) {
            return
        }

        setBusy(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // Returns a local file whose absolute path becomes the only entry in the USB
                    // copy dialog's file list.
                    ReportTranslationManager.prepareExportFile(
                        context = requireContext(),
                        language = language
                    )
                }
            }

            setBusy(false)
            result
                .onSuccess { exportFile ->
                    UsbCopyDialogFragment.newInstance(
                        fileList = mutableListOf(exportFile.absolutePath),
                        targetPath = REPORT_TRANSLATION_EXPORT_PATH,
                        title = getString(R.string.report_translation_export_title),
                        onlyAvailableExternal = true
                    ).show(parentFragmentManager, "ReportTranslationUsbCopyDialog")
                }
                .onFailure { error ->
                    showToast(
                        getString(
                            R.string.report_translation_export_failed,
                            error.message.orEmpty()
                        )
                    )
                }
        }
    }

    fun deleteTranslation(language: ReportTranslationManager.LanguageFile) {
        // Built-in languages are ignored here, so a stray click on one never reaches
        // ReportTranslationManager.delete.
        if (operationInProgress || language.isBuiltIn) {
            return
        }

        setBusy(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    ReportTranslationManager.delete(language)
                }
            }

            setBusy(false)
            result
                .onSuccess {
                    showToast(
                        getString(
                            R.string.report_translation_delete_success,
                            language.displayName
                        )
                    )
                    // Reloads the list so the deleted language disappears.
                    refreshLanguages()
                }
                .onFailure { error ->
                    showToast(
                        getString(
                            R.string.report_translation_delete_failed,
                            error.message.orEmpty()
                        )
                    )
                }
        }
    }

    /**
     * Asks the content provider for DISPLAY_NAME. When the cursor has no row or the query throws,
     * it falls back to the text after the last '/' in the last path segment; for example, a
     * segment of "primary:Download/fr.xlsx" gives "fr.xlsx". The finally block closes the cursor
     * on every path.
     */
    private fun queryDisplayName(uri: Uri): String? {
        var cursor: Cursor? = null

        return try {
            cursor = requireContext().contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )

            if (cursor?.moveToFirst() == true) {
                // Throws if the provider omitted the column, which the catch below turns into the
                // path-segment fallback.
                val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                cursor.getString(nameIndex)
            } else {
                // Fall back to the last path segment when the provider gives no display name
                uri.lastPathSegment?.substringAfterLast('/')
            }
        } catch (_: Exception) {
            uri.lastPathSegment?.substringAfterLast('/')
        } finally {
            cursor?.close()
        }
    }

    private fun importErrorMessage(error: Throwable): String {
        // Only ImportException carries an ImportError. Any other throwable yields null and gets
        // the generic message.
        val importError = error
            .let { it as? ReportTranslationManager.ImportException }
            ?.error

        return when (importError) {
            ReportTranslationManager.ImportError.INVALID_EXTENSION ->
                getString(R.string.report_translation_invalid_extension)

            ReportTranslationManager.ImportError.INVALID_FILE_NAME ->
                getString(R.string.report_translation_invalid_file_name)

            ReportTranslationManager.ImportError.INVALID_LANGUAGE_CODE ->
                getString(R.string.report_translation_invalid_language_code)

            ReportTranslationManager.ImportError.UNSUPPORTED_LANGUAGE_CODE ->
                getString(R.string.report_translation_unsupported_language_code)

            ReportTranslationManager.ImportError.LANGUAGE_ALREADY_EXISTS ->
                getString(R.string.report_translation_language_exists)

            ReportTranslationManager.ImportError.FILE_UNREADABLE ->
                getString(R.string.report_translation_file_unreadable)

            ReportTranslationManager.ImportError.INVALID_WORKBOOK ->
                getString(R.string.report_translation_invalid_workbook)

            // Copy failures and unclassified errors show the generic message. The cause's message
            // is preferred over the error's own, and an empty string is used when both are null.
            ReportTranslationManager.ImportError.COPY_FAILED,
            null -> {
                val causeMessage = error.cause?.message
                    ?: error.message
                    ?: ""
                getString(R.string.report_translation_import_failed, causeMessage)
            }
        }
    }

    private fun setBusy(busy: Boolean) {
        // Writing the snapshot state here both re-enables the action guards and updates the
        // layout's busy display.
        operationInProgress = busy
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Holds what confirmOverwrite needs to resume the import: the picked uri, its resolved name,
     * and the existing language shown in the prompt.
     */
    private data class PendingImport(
        val uri: Uri,
        val fileName: String,
        val language: ReportTranslationManager.LanguageFile
    )
}
