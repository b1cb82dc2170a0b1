/*
 * Finds inspection packages on USB storage or in zip files the user picks, shows them as
 * multiple-choice rows, and imports the checked ones through InspectionPackageImporter. Scanning
 * and importing share one job slot on lifecycleScope, so only one runs at a time, and their file
 * work runs on Dispatchers.IO. busy locks the controls while a job runs, and each job's finally
 * block unlocks them and rewrites the list and status. For duplicate projects, conflict suspends
 * on one or two AlertDialogs to get a choice. Dismissal or destruction runs release once, which
 * cancels the job, cleans up the candidates and posts RESULT to the parent.
 */
package com.alratia.robot.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.DialogInspectionImportBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.InspectionPackageImporter
import com.alratia.robot.utils.InspectionPackageImporter.Candidate
import com.alratia.robot.utils.adjustSize
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class InspectionImportDialog : BaseBindingDialogFragment<DialogInspectionImportBinding>() {

    companion object {
        /**
         * Key of the fragment result posted with an empty Bundle once release has finished
         * cleanup.
         */
        const val RESULT = "inspection_import_finished"
    }

    lateinit var appContext: Context
    /**
     * Row index in the ListView equals the index here, because refreshList maps this list in
     * order; importSelected relies on that.
     */
    internal val candidates = mutableListOf<Candidate>()
    /**
     * Scan buttons disabled while busy; the import button is handled separately by
     * updateImportEnabled.
     */
    private val controls = mutableListOf<View>()
    private lateinit var list: ListView
    lateinit var status: TextView
    lateinit var progress: ProgressBar
    private lateinit var importButton: Button
    private var job: Job? = null
    /**
     * Read by updateImportEnabled so import stays off while any job runs.
     */
    private var working = false
    /**
     * Set once by release; after that the jobs' finally blocks no longer touch the views.
     */
    private var cleaned = false
    /**
     * Keeps the automatic USB scan to the first onViewCreated of this fragment instance.
     */
    private var usbScanStarted = false

    /**
     * An empty result, such as a cancelled picker, starts no scan; zip candidates are appended
     * without the archive duplicate check that scanUsb applies.
     */
    private val pickZip = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        if (uris.isNotEmpty()) scan { messages ->
            InspectionPackageImporter.scanZips(
                appContext,
                uris,
                { candidate -> candidates += candidate }
            ) { messages += it }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = requireContext().applicationContext
        setStyle(STYLE_NO_TITLE, 0)
        // Back and outside touches do not close the dialog, so closing goes through the cancel
        // button and release.
        isCancelable = false
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        list = binding.listCandidates
        status = binding.tvStatus
        progress = binding.progressImport
        importButton = binding.btnImport
        controls.clear(); controls += binding.btnScanUsb; controls += binding.btnZip
        binding.btnScanUsb.setOnClickListener { scanUsb() }
        binding.btnZip.setOnClickListener {
            pickZip.launch(
                arrayOf(
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/octet-stream"
                )
            )
            // The navigation bar is shown for the picker; onResume hides it again when the dialog
            // returns.
            HmxConstant.getHmxCalnetecObj()?.showNavigationBar()
            HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(true)
        }
        list.setOnItemClickListener { _, _, _, _ -> updateImportEnabled() }
        importButton.setOnClickListener { importSelected() }
        binding.btnCancel.setOnClickListener {
            // While a job is active this only cancels it; a press with no active job dismisses.
            job?.takeIf { it.isActive }?.cancel() ?: dismiss()
        }
        // candidates can already hold entries here when the view is recreated, so the count is
        // shown before any scan.
        status.text = getString(R.string.aaaImportFound, candidates.size)
        refreshList()
        if (!usbScanStarted) {
            usbScanStarted = true
            scanUsb()
        }
    }

    override fun onStart() {
        super.onStart()
        adjustSize(widthRatio = 0.85f, heightRatio = 0.85f)
        dialog?.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
    }

    override fun onResume() {
        super.onResume()
        HmxConstant.getHmxCalnetecObj()?.hideNavigationBar()
        HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(false)
    }

    private fun busy(value: Boolean) {
        working = value
        controls.forEach { it.isEnabled = !value }
        list.isEnabled = !value
        progress.visibility = if (value) View.VISIBLE else View.GONE
        progress.isIndeterminate = true
        if (value) status.setText(R.string.progressPreparing)
        updateImportEnabled()
    }

    private fun updateImportEnabled() {
        // For example, two checked rows while idle enable the button at full alpha; during a job
        // it is disabled and drawn at 0.45.
        importButton.isEnabled = !working && list.checkedItemCount > 0
        importButton.alpha = if (importButton.isEnabled) 1f else .45f
    }

    private fun refreshList() {
        // Old checked positions would point at different candidates once rows are rebuilt, so
        // choices are cleared.
        list.clearChoices()
        val context = requireContext()
        // Each row shows name, date or nothing, standard, comma-joined network types and section
        // count on its second line.
        list.adapter = object : ArrayAdapter<String>(
            context,
            android.R.layout.simple_list_item_multiple_choice,
            candidates.map { candidate ->
                with(candidate.summary) {
                    "$name\n${date.orEmpty()}  |  $standard  |  ${networkTypes.joinToString()}  |  $sectionCount"
                }
            }
        ) {}
        updateImportEnabled()
    }

    /**
     * USB candidates are dropped first so a rescan replaces them, while zip candidates stay; a USB
     * archive already in the list is not added twice.
     */
    private fun scanUsb() = scan(true) { messages ->
        candidates.removeAll { it.fromUsb }
        InspectionPackageImporter.scanUsb(
            appContext,
            { candidate ->
                if (candidates.none { it.archive == candidate.archive }) candidates += candidate
            }
        ) { messages += it }
    }

    /**
     * Only the USB scan passes hideEmptyUsbResult as true.
     */
    private fun scan(hideEmptyUsbResult: Boolean = false, action: suspend (MutableList<String>) -> Unit) {
        // A call made while a job is active is ignored.
        if (job?.isActive == true) return
        job = lifecycleScope.launch {
            busy(true)
            val messages = mutableListOf<String>()
            try {
                // The action and its candidate callbacks run on the IO dispatcher, not the main
                // thread.
                withContext(Dispatchers.IO) { action(messages) }
            } catch (e: CancellationException) {
                // Rethrown so the job ends as cancelled; the finally block still restores the
                // views.
                throw e
            } catch (e: Exception) {
                // Any other error becomes a status line instead of ending the dialog.
                messages += e.message.orEmpty()
            } finally {
                // Views are updated only while attached and before release.
                if (isAdded && !cleaned) {
                    busy(false)
                    refreshList()
                    // A USB scan that found nothing on USB leaves the status empty
                    status.text = if (hideEmptyUsbResult && candidates.none { it.fromUsb }) {
                        ""
                    } else {
                        // For example, 3 candidates and 7 messages give the found text for 3, then
                        // the first five messages, one per line.
                        getString(R.string.aaaImportFound, candidates.size) +
                            messages.take(5).joinToString("\n", prefix = if (messages.isEmpty()) "" else "\n")
                    }
                }
            }
        }
    }

    fun checkIdle() {
        // A recordState of 0 or 2 makes each candidate fail with the stop-recording message, which
        // importSelected records as a failure.
        if (VideoPreviewStateLiveData.getInstance().value?.recordState in setOf(0, 2)) {
            throw IllegalStateException(appContext.getString(R.string.aaaImportStopRecording))
        }
    }

    private fun importSelected() {
        if (job?.isActive == true) return
        // Checked row indexes select candidates by position, matching the adapter order.
        val selected = candidates.filterIndexed { index, _ -> list.isItemChecked(index) }
        if (selected.isEmpty()) return
        job = lifecycleScope.launch {
            busy(true)
            var imported = 0
            var skipped = 0
            val failures = mutableListOf<String>()
            try {
                for (candidate in selected) {
                    try {
                        checkIdle()
                        val summary = withContext(Dispatchers.IO) { InspectionPackageImporter.readSummary(candidate) }
                        // Without duplicate ids, SKIP with a null name is the value handed to
                        // importPackage.
                        val decision = if (summary.duplicateProjectIds.isNotEmpty()) conflict(summary.name)
                        else InspectionConflict.SKIP to null
                        // A skip or cancel in the conflict dialogs counts as skipped, and the
                        // candidate stays listed.
                        if (summary.duplicateProjectIds.isNotEmpty() && decision.first == InspectionConflict.SKIP) {
                            skipped++
                            continue
                        }
                        // A false result from importPackage counts as skipped rather than as a
                        // failure.
                        withContext(Dispatchers.IO) {
                            if (InspectionPackageImporter.importPackage(
                                    appContext, candidate, summary, decision.first, decision.second
                                )
                            ) imported++ else skipped++
                        }
                        withContext(Dispatchers.IO) { InspectionPackageImporter.afterImport(appContext, candidate) }
                        // Removed after import and afterImport both return, whichever way
                        // importPackage answered; a thrown error keeps it listed for another try.
                        candidates -= candidate
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // One failing candidate is recorded and the loop moves on to the next.
                        failures += "${candidate.summary.name}: ${e.message}"
                    }
                }
            } finally {
                if (isAdded && !cleaned) {
                    busy(false)
                    refreshList()
                    // For example, imported 2, skipped 1 and one failure give the result text
                    // followed by that failure's name and message.
                    status.text = getString(R.string.aaaImportResult, imported, skipped, failures.size) +
                        failures.take(5).joinToString("\n", prefix = if (failures.isEmpty()) "" else "\n")
                }
            }
        }
    }

    private suspend fun conflict(name: String): Pair<InspectionConflict, String?> {
        // The clicked index is looked up in InspectionConflict.entries, so the three labels must
        // follow that enum's order.
        val choice = suspendCancellableCoroutine<InspectionConflict> { cont ->
            val dialog = AlertDialog.Builder(requireContext(), R.style.InspectionImportDialogTheme)
                .setTitle(getString(R.string.aaaImportDuplicate, name))
                .setItems(
                    arrayOf(
                        getString(R.string.aaaImportSkip),
                        getString(R.string.aaaImportRename),
                        getString(R.string.aaaImportOverwrite)
                    )
                ) { _, index ->
                    if (cont.isActive) cont.resume(InspectionConflict.entries[index])
                }
                .setOnCancelListener { if (cont.isActive) cont.resume(InspectionConflict.SKIP) }
                .show()
            // Cancelling the coroutine, for example through release, closes the open dialog.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
        // Skip needs no second dialog and carries no name.
        if (choice == InspectionConflict.SKIP) return choice to null
        return suspendCancellableCoroutine { cont ->
            val builder = AlertDialog.Builder(requireContext(), R.style.InspectionImportDialogTheme)
            val editText = EditText(builder.context).apply {
                setSingleLine(true)
                // The suggested new name is the original name, an underscore and the current time
                // in milliseconds.
                setText("${name}_${System.currentTimeMillis()}")
                setHint(R.string.aaaenter_project_name)
            }
            // Rename shows an editable name; overwrite only shows the name for confirmation, and
            // its result carries no name.
            builder.setTitle(
                if (choice == InspectionConflict.RENAME) R.string.aaaImportRename else R.string.aaaImportOverwrite
            )
                .setNegativeButton(R.string.aaaCancel) { _, _ ->
                    if (cont.isActive) cont.resume(InspectionConflict.SKIP to null)
                }
                .setPositiveButton(R.string.confirm) { _, _ ->
                    if (cont.isActive) cont.resume(
                        choice to if (choice == InspectionConflict.RENAME) editText.text.toString() else null
                    )
                }
                .setOnCancelListener { if (cont.isActive) cont.resume(InspectionConflict.SKIP to null) }
                .also { dialog ->
                    if (choice == InspectionConflict.RENAME) dialog.setView(editText)
                    else dialog.setMessage(name)
                }
            // Cancel, back or outside touch here all end as SKIP with no name.
            val dialog = builder.show()
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        release()
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    /**
     * The guard lets onDismiss and onDestroy both call this while cleanup runs only once.
     */
    private fun release() {
        if (cleaned) return
        cleaned = true
        // Context and fragment manager are captured now because the coroutine below can outlive
        // the fragment.
        val context = requireContext().applicationContext
        val manager = parentFragmentManager
        val current = job
        // A scope that is not tied to the lifecycle lets cleanup finish after the fragment is
        // gone, and waiting on the job first keeps cleanup from overlapping a running import.
        CoroutineScope(Dispatchers.IO).launch {
            current?.cancelAndJoin()
            InspectionPackageImporter.cleanup(context, candidates)
            withContext(Dispatchers.Main) {
                manager.setFragmentResult(RESULT, Bundle())
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_inspection_import
    }

}
