/*
 * Runs the pipeline-section list screen: selecting, checking, adding and deleting sections, and
 * opening the current section either to start recording or to edit its defects. Opening is guarded
 * by a mutex and a single OpenRequest whose phase moves from CONFIRMING to PREPARING to LEAVING.
 * onOpenClick takes the lock and shows a confirmation or loading dialog. startOpenRequest then
 * persists the section and navigates inside a view-model coroutine, and finishOpenRequest releases
 * everything. Shared state lives in model.projectInfo (its currSection) and model.sectionList, and
 * each action writes these back so observers refresh. While the lock is held, section clicks, add
 * and delete are ignored.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import com.alratia.databinding.FragmentPipelineHmxBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListenerPlus
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.adapter.PipelineAdapter
import com.alratia.robot.ui.dialog.LocalDefectDialogFragment
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.fragments.HmxPipelineFragmentDirections
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.ui.fragments.section.deepCopyForms
import com.alratia.robot.ui.helper.MainVideoPageVisibleLiveData
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.dismissSoftKeyboard
import com.alratia.robot.utils.notInputLabels
import com.alratia.robot.utils.resolveReportProjectId
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.licheedev.myutils.LogPlus
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex

/**
 * Observes the host lifecycle so that destruction cancels a pending open and saves the current
 * section; the binding and fragment manager are used for dialogs and navigation.
 */
class LifecyclePipelineUi(
    val context: Context,
    val binding : FragmentPipelineHmxBinding,
    val mFragmentManager: FragmentManager?,
    val model: HmxPipelineViewModel
) : LifecycleObserver {
    private val TAG = "LifecyclePipelineUi"
    val pipelineAdapter by lazy { PipelineAdapter() }

    /**
     * Locked with the OpenRequest as its owner for the whole open flow, so isOpening reflects it
     * and finishOpenRequest can tell whether the request it gets still owns the lock.
     */
    private val openMutex = Mutex()
    /**
     * Loading dialog for the edit path; it is dismissed before navigating or when the request
     * finishes.
     */
    private var openingDialog: Dialog? = null
    /**
     * The one request in flight; every asynchronous step compares identity against this field to
     * detect that its request was finished or replaced.
     */
    private var openRequest: OpenRequest? = null
    private var recordingConfirmDialog: RemindYesOrNoDialog? = null
    /**
     * The same tag is looked up before showing, so a second confirmation dialog is never stacked
     * on the first.
     */
    private val recordingConfirmTag = "pipelineRecordingConfirmDialog"
    /**
     * Elapsed-realtime timestamp of the last accepted add click, used for debouncing.
     */
    private var lastAddClickTime = 0L
    /**
     * Set on destroy and checked by isCurrentPage, so coroutines still running afterwards stop at
     * their next currency check.
     */
    private var destroyed = false

    /**
     * CONFIRMING while the recording dialog waits for an answer, PREPARING once the coroutine
     * starts, and LEAVING after navigation succeeded; LEAVING keeps the finally block from
     * releasing the request, so the lock stays held until onDestroy finishes it.
     */
    private enum class OpenPhase {
        CONFIRMING,
        PREPARING,
        LEAVING
    }

    /**
     * Snapshot of project id and language taken at click time; section is mutable because the
     * prepared and reloaded copies replace it as the flow advances.
     */
    private class OpenRequest(
        val projectId: Long,
        val language: String,
        var section: Section
    ) {
        var phase = OpenPhase.CONFIRMING
        var job: Job? = null
    }

    /**
     * True from a successful tryLock in onOpenClick until finishOpenRequest unlocks.
     */
    fun isOpening(): Boolean = openMutex.isLocked

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE)
    fun onCreate() {
    }

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Set first so any coroutine resumed after cancellation fails isCurrentRequest.
        destroyed = true
        // The job is cancelled before finishing, so the dialogs and the lock are released even if
        // the request had reached LEAVING.
        openRequest?.let { request ->
            request.job?.cancel()
            finishOpenRequest(request)
        }
        saveCurrentPipeline()
    }

    /**
     * Only the checked flag changes; onDeleteClick reads it, and selection and currSection are
     * left alone.
     */
    fun onSectionChecked(section: Section, checked: Boolean) {
        section.checked.set(checked)
    }

    /**
     * Toggles selection. Clicking the selected section deselects it and clears currSection;
     * clicking another section selects it alone. Example: A selected, click B gives only B
     * selected and currSection = B; clicking B again leaves none selected and currSection = null.
     */
    fun onSectionClick(section: Section, sections: List<Section>) {
        if (isOpening()) {
            return
        }
        // Runs before currSection changes, so it is the previously current section that gets
        // saved.
        saveCurrentPipeline()
        val previouslySelected = section.selected.get()
        val shouldSelect = !previouslySelected
        sections.forEach { it.selected.set(false) }
        section.selected.set(shouldSelect)

        // Reassigning the same object still makes LiveData notify observers of the new
        // currSection.
        model.projectInfo.value = model.projectInfo.value?.also {
            it.currSection = if (previouslySelected) null else section
        }
        // A fresh list instance is posted so observers see a change.
        model.sectionList.value = sections.toMutableList()

        // Besides the clicked section, unsaved sections (sid < 1) are passed only when they
        // already have a name; unnamed new rows are left out.
        model.saveSection(
            section,
            sections.filter { it.sid < 1 && !it.sectionName.get().isNullOrEmpty() })
    }

    /**
     * hasConfirmedRecording true is the recording path reached from the dialog, and false is the
     * edit path. The phase becomes PREPARING before launch, so a late dialog cancel, which acts
     * only in CONFIRMING, no longer releases the request.
     */
    private fun startOpenRequest(request: OpenRequest, hasConfirmedRecording: Boolean) {
        request.phase = OpenPhase.PREPARING
        request.job = model.viewModelScope.launch {
            try {
                if (!isCurrentRequest(request)) {
                    return@launch
                }

                // For recording, a copy is bound to the request's project with the current
                // relative distance as start and no defects. sectionFroms is carried over
                // separately because copy() only transfers constructor properties.
                val preparedSection = if (hasConfirmedRecording) {
                    request.section.copy(
                        pid = request.projectId,
                        startDistance = HmxConstant.curRelativeDistance,
                        defectList = mutableListOf()
                    ).also { it.sectionFroms = request.section.sectionFroms }
                } else {
                    request.section
                }

                // Persisting runs on the IO dispatcher; the page or selection may change
                // meanwhile, hence the re-check right after.
                val persisted = withContext(Dispatchers.IO) {
                    model.persistSection(preparedSection, request.language)
                }
                if (!isCurrentRequest(request)) {
                    return@launch
                }
                // Failure toasts an addition error on the recording path and a save error on the
                // edit path; finally then releases the request.
                if (!persisted) {
                    (if (hasConfirmedRecording) {
                        com.alratia.R.string.aaaddition_failed
                    } else {
                        com.alratia.R.string.aaasave_failed
                    }).toast(3)
                    return@launch
                }

                if (hasConfirmedRecording) {
                    // The prepared copy becomes current before reloading, so the later sameSection
                    // checks compare against it.
                    request.section = preparedSection
                    model.projectInfo.value = model.projectInfo.value?.also {
                        it.currSection = preparedSection
                    }
                    var reloadedSection: Section? = null
                    // The pipeline reload is awaited through join; its callback supplies the
                    // section that now stands as current.
                    model.loadPipelines { section ->
                        reloadedSection = section
                    }.join()
                    val section = reloadedSection ?: return@launch
                    // If the reload produced no section or one matching neither identity, videoId
                    // nor sid, the flow stops quietly and finally releases the lock.
                    if (!sameSection(preparedSection, section)) {
                        return@launch
                    }
                    request.section = section

                    if (!isCurrentRequest(request)) {
                        return@launch
                    }
                    binding.root.dismissSoftKeyboard()

                    // Asks for the video page and waits up to 5000 ms for its visibility LiveData
                    // to emit true; a timeout yields null and counts as failure.
                    model.switchPaged.value = 1
                    val arrived = withTimeoutOrNull(5000L) {
                        MainVideoPageVisibleLiveData.get().asFlow().first { it == true }
                    }
                    if (arrived != true) {
                        Log.w(TAG, "open request page switch timeout: section=${section.sid}")
                        com.alratia.R.string.recordStartFailed.toast(3)
                        return@launch
                    }
                    if (!isCurrentRequest(request)) {
                        return@launch
                    }
                    // Pops back to the project fragment while keeping it; false means that
                    // destination is not on the back stack.
                    if (!binding.root.findNavController()
                            .popBackStack(com.alratia.R.id.hmxProjectFragment, false)
                    ) {
                        com.alratia.R.string.recordStartFailed.toast(3)
                        return@launch
                    }
                    // Marked LEAVING before recording is triggered, so the finally block keeps the
                    // request and lock held.
                    request.phase = OpenPhase.LEAVING
                    MainDevOperatorLivedata.setStartRecordOperate(true)
                    Log.d(TAG, "open request completed: section=${section.sid}")
                } else {
                    // The "Simple Project" standard opens the defect screen with only the sid;
                    // every other standard opens the local defect screen with sid and language.
                    val action = when (preparedSection.usedStandard) {
                        "Simple Project" -> {
                            HmxPipelineFragmentDirections
                                .actionHmxPipelineFragmentToHmxDefectFragment(preparedSection.sid)
                        }

                        else -> {
                            HmxPipelineFragmentDirections
                                .actionHmxPipelineFragmentToHmxLocalDefectFragment(
                                    preparedSection.sid,
                                    request.language
                                )
                        }
                    }
                    // The loading dialog is dismissed here because finally skips finishOpenRequest
                    // once the phase becomes LEAVING.
                    openingDialog?.dismiss()
                    openingDialog = null
                    binding.root.findNavController().navigate(action)
                    request.phase = OpenPhase.LEAVING
                }
            } catch (error: CancellationException) {
                // Coroutine cancellation is this exception type on the JVM; rethrowing lets
                // cancellation propagate, and finally still runs.
                throw error
            } catch (error: Exception) {
                Log.e(TAG, "open request failed: section=${request.section.sid}", error)
                com.alratia.R.string.aaasave_failed.toast(3)
            } finally {
                // Every exit except a successful navigation releases the request.
                if (request.phase != OpenPhase.LEAVING) {
                    finishOpenRequest(request)
                }
            }
        }
    }

    /**
     * Matches by identity, or by equal positive videoId, or by equal positive sid. Two unsaved
     * sections with sid 0 and videoId 0 match only if they are the same object.
     */
    private fun sameSection(first: Section, second: Section): Boolean {
        return first === second ||
                (first.videoId > 0 && first.videoId == second.videoId) ||
                (first.sid > 0 && first.sid == second.sid)
    }

    /**
     * A null fragment manager counts as not current, because the elvis yields true and is then
     * negated.
     */
    private fun isCurrentPage(): Boolean {
        return !destroyed &&
                binding.root.isAttachedToWindow &&
                !(mFragmentManager?.isDestroyed ?: true) &&
                !(mFragmentManager?.isStateSaved ?: true) &&
                runCatching {
                    binding.root.findNavController().currentDestination?.id ==
                            com.alratia.R.id.hmxPipelineFragment
                }.getOrDefault(false)
    }

    /**
     * Every condition must hold; a missing projectInfo or currSection fails at once. Project and
     * language must still equal the click-time snapshot.
     */
    private fun isCurrentRequest(request: OpenRequest): Boolean {
        val projectInfo = model.projectInfo.value ?: return false
        val currentSection = projectInfo.currSection ?: return false
        return openRequest === request &&
                isCurrentPage() &&
                projectInfo.pid == request.projectId &&
                projectInfo.language == request.language &&
                sameSection(request.section, currentSection)
    }

    private fun finishOpenRequest(request: OpenRequest) {
        // Idempotent per request: a stale request cannot tear down the dialogs or lock of a newer
        // one.
        if (openRequest !== request) {
            return
        }
        openRequest = null

        recordingConfirmDialog?.dismissAllowingStateLoss()
        recordingConfirmDialog = null
        openingDialog?.dismiss()
        openingDialog = null

        // Mutex.unlock with a non-owning token throws, so the unlock is done only when this
        // request owns the lock.
        if (openMutex.holdsLock(request)) {
            openMutex.unlock(request)
        }
        Log.d(TAG, "open request released: section=${request.section.sid}, phase=${request.phase}")
    }

    /**
     * Proceeds only from CONFIRMING and only for the very section object the dialog was built for;
     * if the page is no longer current, the request is released instead.
     */
    fun sureConfirm(sourceSection: Section) {
        val request = openRequest ?: return
        if (request.phase != OpenPhase.CONFIRMING || request.section !== sourceSection) {
            return
        }
        if (!isCurrentRequest(request)) {
            finishOpenRequest(request)
            return
        }
        startOpenRequest(request, true)
    }

    /**
     * Ignored off-page or while another open is running. A null project id or language returns
     * before locking and shows no toast.
     */
    fun onOpenClick() {
        if (!isCurrentPage() || isOpening()) {
            return
        }
        model.projectInfo.value?.currSection?.also { section ->
            val request = OpenRequest(
                projectId = model.projectInfo.value?.pid ?: return,
                language = model.projectInfo.value?.language ?: return,
                section = section
            )
            // tryLock fails while another request holds the mutex, so double taps cannot start two
            // opens.
            if (!openMutex.tryLock(request)) {
                return
            }
            openRequest = request
            Log.d(TAG, "open request acquired: section=${section.sid}")

            binding.root.dismissSoftKeyboard()
            try {
                // A section with no video paths has not been recorded yet, so it goes through the
                // recording confirmation; otherwise the edit path starts directly.
                if (section.videoPath.isEmpty()) {
                    val fragmentManager = mFragmentManager
                    // The dialog can only be shown on a live, unsaved fragment manager without an
                    // existing confirmation dialog; otherwise the lock is released at once.
                    if (fragmentManager == null ||
                        fragmentManager.isDestroyed ||
                        fragmentManager.isStateSaved ||
                        fragmentManager.findFragmentByTag(recordingConfirmTag) != null
                    ) {
                        finishOpenRequest(request)
                        return
                    }

                    val sectionName = section.sectionName.get()
                    if (sectionName.isNullOrEmpty()) {
                        com.alratia.R.string.aaaenter_section_name.toast()
                        finishOpenRequest(request)
                        return
                    }

                    val reminders = mutableListOf<String>()
                    // direction true is reported as against flow and false as with flow.
                    if (section.altitudeConflictsWithDirection()) {
                        reminders.add(
                            context.getString(
                                com.alratia.R.string.aaaaltitude_direction_conflict,
                                context.getString(
                                    when (section.direction.get()) {
                                        true -> com.alratia.R.string.against_flow
                                        false -> com.alratia.R.string.with_flow
                                    }
                                )
                            )
                        )
                    }
                    // Labels of required form items still empty; absent forms give an empty list.
                    val notInput = section.sectionFroms?.let { forms ->
                        notInputLabels(forms)
                    }.orEmpty()

                    if (notInput.isNotEmpty()) {
                        reminders.add(
                            context.getString(
                                com.alratia.R.string.aaarequired_not_input_remind,
                                notInput.joinToString("、")
                            )
                        )
                    }
                    // Reminders go above the confirmation text with a blank line between. Example:
                    // reminders ["A", "B"] give "A\nB\n\n" followed by the confirmation text; with
                    // no reminders only the confirmation text is shown.
                    val confirmMessage = reminders.joinToString("\n").let { remindText ->
                        val confirmText = context.getString(
                            com.alratia.R.string.aaainspection_recording_confirm_message
                        )
                        if (remindText.isNotEmpty()) {
                            "$remindText\n\n$confirmText"
                        } else {
                            confirmText
                        }
                    }

                    RemindYesOrNoDialog.getInstance(
                        context.getString(com.alratia.R.string.aaainspection_recording_title),
                        confirmMessage
                    ).also {
                        recordingConfirmDialog = it
                        // Cancel releases only while still CONFIRMING, so a late cancel cannot
                        // tear down a request already preparing. Sure proceeds only if this
                        // request is still the current one.
                        it.setOnCancelSureListenerPlus(object : OnCancelSureListenerPlus {
                            override fun cancel() {
                                if (request.phase == OpenPhase.CONFIRMING) {
                                    finishOpenRequest(request)
                                }
                            }

                            override fun cancelWithouPrss() {
                                cancel()
                            }

                            override fun sure(obj: Any?) {
                                if (openRequest === request) {
                                    sureConfirm(section)
                                }
                            }
                        })
                    }.showNow(fragmentManager, recordingConfirmTag)
                    // The lock stays held while the dialog waits for an answer.
                    return
                }

                openingDialog = DialogUtils.showLoadingDialog(
                    context,
                    context.getString(com.alratia.R.string.loading)
                ).also {
                    // Not cancelable, so the user cannot dismiss it while the lock is held.
                    it.setCancelable(false)
                    it.show()
                }
                startOpenRequest(request, false)
                return
            } catch (error: Exception) {
                Log.e(TAG, "show open dialog failed", error)
                finishOpenRequest(request)
                com.alratia.R.string.aaasave_failed.toast(3)
                return
            }
        }
        // Reached only without a current section: an empty list prompts to add a section, and
        // otherwise reports that nothing is selected.
        if (model.sectionList.value.isNullOrEmpty()) {
            com.alratia.R.string.aaadd_section_inform.toast(2)
        } else {
            com.alratia.R.string.aaaNoItemSelectedRemind.toast(2)
        }
    }

    /**
     * 抗抖动
     */
    fun onAddClick() {
        // Debounce: a click less than 1000 ms after the last accepted one is dropped. Example:
        // accepted at 5000, then 5800 is dropped and 6000 is accepted, because 6000 - 5000 is not
        // below 1000.
        if (isOpening()) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now - lastAddClickTime < 1000L) {
            return
        }
        lastAddClickTime = now
        model.projectInfo.value?.let { project ->
            val current = model.projectInfo.value?.currSection
            // With a current section, it is saved first and the new section is cloned from it only
            // after a successful save.
            if (current != null) {
                LogPlus.e("管段信息===$current")
                model.saveSectionBeforeAdd(current) { result ->
                    if (!binding.root.isAttachedToWindow) {
                        return@saveSectionBeforeAdd
                    }
                    if (!result) {
                        com.alratia.R.string.aaaddition_failed.toast(3)
                        return@saveSectionBeforeAdd
                    }
                    val currentMillis = System.currentTimeMillis()
                    val currentTime = Instant.ofEpochMilli(currentMillis)
                        .atZone(ZoneId.systemDefault())
                    val inspectionDate = currentTime.toLocalDate().toString()
                    // Seconds and nanos are zeroed, so LocalTime prints hours and minutes only;
                    // 14:37:52 becomes "14:37".
                    val inspectionTime = currentTime.toLocalTime()
                        .withSecond(0)
                        .withNano(0)
                        .toString()
                    // Forms are deep-copied so edits on the new section do not change the source
                    // section's forms.
                    val sectionForms = copyFormsForNewSection(current, project)

                    // Measurement and distance fields are cleared so the new section does not
                    // inherit its predecessor's values.
                    sectionForms.orEmpty().asSequence()
                        .flatMap { form -> form.itemList.asSequence() }
                        .filter { item ->
                            item.field in setOf(
                                "pipeLengthRef",
                                "inspectionLength",
                                "startAltitude",
                                "finishAltitude",
                                "startNodeDepth",
                                "finishNodeDepth",
                                "startDistance",
                                "finishDistance"
                            )
                        }
                        .forEach { it.value = null }
                    // Only the first item with each field name receives the new date or time.
                    sectionForms.orEmpty().asSequence()
                        .flatMap { form -> form.itemList.asSequence() }
                        .firstOrNull { it.field == "inspectionDate" }
                        ?.value = inspectionDate
                    sectionForms.orEmpty().asSequence()
                        .flatMap { form -> form.itemList.asSequence() }
                        .firstOrNull { it.field == "inspectionTime" }
                        ?.value = inspectionTime

                    // sid 0 marks the copy as unsaved, and ids, name, distances, altitudes,
                    // height, videos and defects are reset. It starts selected, with direction
                    // true and unchecked, and keeps the source's other properties such as the
                    // standard.
                    val c = current.copy(
                        sid = 0L,
                        pid = project.pid,
                        sectionName = ObservableField(""),
                        startDistance = 0.0,
                        finishDistance = 0.0,
                        startAltitude = "", finishAltitude = "",
                        height = "",
                        videoPath = mutableListOf(),
                        createTime = currentMillis,
                        updateTime = currentMillis,
                        defectList = mutableListOf(),
                        direction = ObservableBoolean(true),
                        selected = ObservableBoolean(true),
                        videoId = 0L,
                        checked = ObservableBoolean(false)
                    )
                    // Assigned after copy() for the same reason as in startOpenRequest.
                    c.sectionFroms = sectionForms
                    addSectionToList(c)
                    LogPlus.e("添加管段==>$c" + ",,,,," + (project.projectFrom == null))
                }
                return
            }
            // Without a current section, a blank section takes the project's standard and unit
            // selection.
            val c = Section(
                pid = project.pid,
                sectionName = ObservableField(""),
                usedStandard = project.standard,
                unitSelect = project.unitSelect,
                defectList = mutableListOf()
            )
            addSectionToList(c)
            LogPlus.e("添加管段==>$c" + ",,,,," + (project.projectFrom == null))
        }
    }

    /**
     * The new section goes to the top of a fresh list, selected alone and set as current;
     * reassigning both LiveData values makes observers refresh.
     */
    private fun addSectionToList(section: Section) {
        val currentSections = model.sectionList.value.orEmpty().toMutableList()
        currentSections.forEach { it.selected.set(false) }
        section.selected.set(true)
        currentSections.add(0, section)
        model.projectInfo.value = model.projectInfo.value?.also {
            it.currSection = section
        }
        model.sectionList.value = currentSections
    }

    fun onDeleteClick() {
        if (isOpening()) {
            return
        }
        val sections = model.sectionList.value.orEmpty()
        // Deletion uses the checked flags, not the selection.
        val selectedDeletable = sections.filter { it.checked.get() }
        if (selectedDeletable.isEmpty()) {
            BaseApplication.toast(context.getString(com.alratia.R.string.aaaNoItemSelectedRemind))
            return
        }
        FragmentUtil.showDialogFragment(
            mFragmentManager, RemindYesOrNoDialog.getInstance(
                context.getString(com.alratia.R.string.aaadelete_sections),
                context.getString(com.alratia.R.string.aaare_you_sure)
            ).apply {
                setOnCancelSureListenerDsl {
                    actionSure {
                        // Remaining sections are filtered by identity from the list captured at
                        // click time, not by equality.
                        val remainingSections = sections.filter { section ->
                            selectedDeletable.none { it === section }
                        }
                        // A failed delete only toasts; nothing is rolled back in this class.
                        model.deleteSections(selectedDeletable, remainingSections) { success ->
                            if (!success) {
                                com.alratia.R.string.aaasave_failed.toast(3)
                            }
                        }
                    }
                }
            },
            "pipelineDeleteDialog"
        )
    }

    fun onHelpClick() {
        val dialog = LocalDefectDialogFragment.newInstance()
        // The dialog is created first, and nothing is shown when there is no fragment manager.
        val fragmentManager = mFragmentManager ?: return
        dialog.show(fragmentManager, "LocalDefectDialogFragment")
    }

    /**
     * In-memory forms are preferred; saved forms are loaded only when none are in memory. A null
     * or empty result yields null, and otherwise a deep copy is returned.
     */
    private fun copyFormsForNewSection(source: Section, project: Project): List<Form>? {
        val formsFromMemory = source.sectionFroms
        val forms = formsFromMemory ?: loadSavedSectionForms(source, project)
        return forms?.takeIf { it.isNotEmpty() }?.let(::deepCopyForms)
    }

    private fun loadSavedSectionForms(source: Section, project: Project): List<Form>? {
        val videoId = source.videoId
        // Only a section with a positive videoId has saved forms to load.
        if (videoId <= 0L) {
            return null
        }
        val loadFormParams = LoadFormParams().apply {
            // An unresolved report project id is sent as "0".
            this.projectId = project.resolveReportProjectId()?.toString() ?: "0"
            this.standard = project.standard
            this.lang = project.language
            this.inspectionType = "pipeline"
            this.videoId = videoId.toString()
        }
        // Load failures are logged and turn into null, so adding a section proceeds without copied
        // forms.
        return runCatching {
            LibraryFactory.getTitleInfoForm(
                project.standard,
                loadFormParams
            )
        }.onFailure {
            LogPlus.e("复制管段前读取标准表单失败: videoId=${videoId}, ${it.message}")
        }.getOrNull()
    }

    /**
     * 保存当前管段到库表
     */
    fun saveCurrentPipeline(isCancel: Boolean = false) {
        Log.d(TAG, "saveCurrentPipeline:,${model.projectInfo.value?.currSection.toString()} ")
        model.projectInfo.value?.currSection?.let { section ->
            if (isCancel) {
                section.selected.set(false)
            }
            model.viewModelScope.launch(Dispatchers.IO) {
                val language = model.projectInfo.value?.language ?: "en"
                val success = model.persistSection(section, language)
                if (!success) {
                    LogPlus.e("退出页面保存当前管段失败: sid=${section.sid}, videoId=${section.videoId}")
                }
            }
        }
    }
}
