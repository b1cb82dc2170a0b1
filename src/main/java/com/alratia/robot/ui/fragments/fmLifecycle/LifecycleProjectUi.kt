/*
 * Drives the project side panel for a lifecycle owner. It loads and saves the open project through
 * HmxPipelineViewModel as lifecycle events arrive, and turns clicks into selecting, creating,
 * deleting and closing projects. Creating a project takes two steps: onAddClick stores a blank
 * copy in pendingNewProject and navigates to standard selection, and onStandardSelected later
 * fills in standard and language and saves it. Report and export work runs in the owner's
 * lifecycleScope on IO behind one loading dialog, tracked by waitDialog and reportJob, which
 * blocks a second launch. Inspection-package export instead hands a suspend preparer to a USB copy
 * dialog, which shows its own progress dialog held in packageDialog and packageJob.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LanguageUtils
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.dialog.ExportSelectDialog
import com.alratia.robot.ui.dialog.PdfExportOptionsDialog
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.utils.DiagnosticLogs
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.FileShowUtil
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.InspectionPackageExporter
import com.alratia.robot.utils.PdfExportOptions
import com.alratia.robot.utils.TimeUtil
import com.alratia.robot.utils.pictureExport
import com.alratia.robot.utils.removeUnwant
import com.alratia.robot.utils.resolveReportProjectId
import com.alratia.robot.utils.toSlopeMap
import com.alratia.robot.utils.toast
import com.alratia.robot.utils.videoExport
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.licheedev.myutils.LogPlus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 项目侧边栏 UI 生命周期辅助类。
 * 导航回调以 lambda 形式注入，保持 UI 层与 ViewModel 解耦。
 */
class LifecycleProjectUi(
    val context: Context,
    val fragmentManager: FragmentManager,
    val model: HmxPipelineViewModel,
    val life: LifecycleOwner,
    private val onHideKeyboardNeed: () -> Unit = {},
    private val onNavigateStandardSelect: () -> Unit,
    private val onNavigatePipeline: () -> Unit,
) : LifecycleObserver {
    // Loading dialog of the running report operation. onReportClick also reads it to refuse a new
    // export while it shows. A job clears it only if it still holds that job's own dialog, so a
    // newer dialog reference is never dropped.
    private var waitDialog: Dialog? = null
    private val TAG = LifecycleProjectUi::class.java.simpleName
    // Job from the latest launchReportOperation; while it is incomplete, new launches are ignored,
    // and onDestroy cancels it.
    private var reportJob: Job? = null
    // Taken from prepareInspectionPackage's own coroutine context, so the progress dialog's Cancel
    // button and onDestroy can cancel packaging; reset to null when packaging ends.
    private var packageJob: Job? = null
    private var packageDialog: Dialog? = null

    // True from ON_PAUSE until the next ON_RESUME; onDestroy reads it to avoid saving a second
    // time after onPause already saved.
    private var savedOnPause = false
    // Blank project built by onAddClick while the user picks a standard; while it is set, onPause
    // skips saving the current project.
    private var pendingNewProject: Project? = null

    // ── 生命周期 ─────────────────────────────────────────────────────────────

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
    }

    // A pause followed by a resume drops the pending project, so a later onStandardSelected bases
    // the new project on the open project instead.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (savedOnPause) pendingNewProject = null
        savedOnPause = false
        // 项目列表尚未加载时才加载
        if (model.projectList.value == null) {
            // Loads only when the list is null; an empty list counts as already loaded, so it is
            // not reloaded.
            model.loadProjects()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Set before the save so onDestroy, which may follow this pause, knows a save was already
        // attempted.
        savedOnPause = true
        if (pendingNewProject == null) {
            model.saveCurrentProject()
        }
    }

    // ── 标准选择回调 ─────────────────────────────────────────────────────────

    fun onStandardSelected(standard: String?, language: String?) {
        // 未指定标准时按 Simple Project 新建；未指定语言的 Simple Project 使用当前应用语言。
        val selectedStandard = standard ?: "Simple Project"
        // Example: with standard and language both null and no pending project, the result copies
        // the open project with standard "Simple Project" and the app's current language code.
        val base = pendingNewProject ?: model.projectInfo.value
        // copyForNewProject runs again even on the pending project, so the result always has pid
        // 0, an empty name and fresh timestamps.
        val newProject = copyForNewProject(base).apply {
            this.standard = selectedStandard
            if (!language.isNullOrEmpty()) this.language = language
            else if (selectedStandard == "Simple Project") {
                this.language = LanguageUtils.getAppContextLanguage().language
            }
        }
        // Cleared before saving so the next pause saves normally again.
        pendingNewProject = null
        model.saveNewProject(newProject)
    }

    /** 报告一键生成 */
    fun onReportClick() {
        val currentProject = model.projectInfo.value ?: run {
            toast(R.string.aaaNoItemSelectedRemind)
            return
        }
        // The tag check and the loading-dialog check stop a double tap from opening two option
        // dialogs or starting a second report while one runs.
        if (fragmentManager.findFragmentByTag("PdfExportOptions") != null) return
        if (waitDialog?.isShowing == true) return

        PdfExportOptionsDialog().apply {
            // The selection may change while the options dialog is open; if the selected pid no
            // longer matches, or the owner is below STARTED, no PDF is generated.
            onCreatePdf = setOnCreatePdf@{ options ->
                if (model.projectInfo.value?.pid != currentProject.pid) return@setOnCreatePdf
                if (!life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@setOnCreatePdf
                createPdf(currentProject, options)
            }
        }.show(fragmentManager, "PdfExportOptions")
    }

    // Simple-standard projects first try the report helper. If that yields no path, or the project
    // is not Simple, model.createPdf writes a new PDF on the main thread, and the file is opened
    // only if it exists.
    private fun createPdf(project: Project, options: PdfExportOptions) {
        launchReportOperation(project, "pdf") { dialog ->
            var reportPaths: MutableList<String>? = null
            if (project.simpleStandard()) {
                reportPaths = generateReportPath(project)?.toMutableList()
            }

            if (!life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launchReportOperation

            val filePath = if (reportPaths.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    // Example target: the save path followed by "PDF_Report/<millis>.pdf", so each
                    // run gets a unique name.
                    val pdfPath = FileUtil.getFileSavePath() + "PDF_Report" + File.separator + System.currentTimeMillis() + ".pdf"
                    model.createPdf(project, pdfPath, context, options, life, this)
                    pdfPath
                }
            } else reportPaths[0]

            // A missing file is skipped with no message, and the viewer is not launched once the
            // owner is below STARTED.
            if (File(filePath).exists() && life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val uri = FileUtil.getAndroidContentUri(filePath)
                FileShowUtil.openDocument(context, uri, filePath)
            }
        }
    }

    // Runs a suspend action on IO behind a loading dialog and passes that dialog in so the action
    // can dismiss it early. Failures are logged and shown as a toast. The dialog is always
    // released in finally.
    private fun launchReportOperation(
        project: Project,
        operation: String,
        action: suspend (Dialog) -> Unit,
    ) {
        // Returns silently while a previous job is unfinished or its dialog shows, so at most one
        // report or export runs through here at a time.
        if (reportJob?.isCompleted == false || waitDialog?.isShowing == true) return
        val dialog = DialogUtils.showLoadingDialog(context).also { waitDialog = it }
        dialog.show()
        val job = life.lifecycleScope.launch(Dispatchers.IO) {
            try {
                action(dialog)
            } catch (error: Exception) {
                // ensureActive rethrows when the job was cancelled, by the dialog or by onDestroy,
                // so a cancellation produces no failure log and no toast.
                ensureActive()
                logReportFailure(project, operation, error)
                if (life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    withContext(Dispatchers.Main) {
                        BaseApplication.toast(context.getString(R.string.aaaFailed_report))
                    }
                }
            } finally {
                // Identity check: clears the field only if it still refers to this run's dialog.
                if (waitDialog === dialog) waitDialog = null
                // Switches to Main for the dismissal because the body runs on IO.
                withContext(Dispatchers.Main) { dialog.dismiss() }
            }
        }.also { reportJob = it }
        // The listener is attached after launch because it needs the job reference; cancelling the
        // loading dialog cancels the work.
        dialog.setOnCancelListener { job.cancel() }
    }

    // Logs to logcat and writes a "report_failure" diagnostic entry with operation, project id,
    // standard, language and the full stack trace.
    private fun logReportFailure(project: Project, operation: String, error: Exception) {
        Log.e(TAG, "Report operation failed: $operation", error)
        DiagnosticLogs.write(
            "report_failure",
            buildString {
                append("operation=").append(operation)
                append(" projectId=").append(project.pid)
                append(" standard=").append(project.standard)
                append(" language=").append(project.language).append('\n')
                append(Log.getStackTraceString(error))
            }
        )
    }

    /** Fragment 销毁时的清理入口 */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancels both jobs and closes their dialogs before the final save, so no callback touches
        // a destroyed owner afterwards.
        reportJob?.cancel()
        waitDialog?.dismiss()
        waitDialog = null
        packageJob?.cancel()
        packageDialog?.dismiss()
        // Saves only when no pause came before destruction; otherwise onPause already handled it.
        if (!savedOnPause) model.saveCurrentProject()
    }

    /** 项目点击：切换选中状态 */
    fun onProjectClicked(project: Project) {
        // The whole toggle runs only after the open project is saved, so switching projects does
        // not lose edits.
        onHideKeyboardNeed()
        saveCurrentProjectThen {
            var tmp = project
            val list = model.projectList.value ?: emptyList()
            // Resolves the clicked item to the instance held in the list by pid, so the list's
            // observable flag is the one toggled.
            tmp = list.find { it.pid == tmp.pid } ?: tmp
            // Toggle: clicking the selected project deselects it, and clicking another selects it
            // after every flag is cleared.
            val newState = !tmp.selected.get()
            list.forEach { item -> item.selected.set(false) }
            tmp.selected.set(newState)
            model.saveProject(tmp, ArrayList())
        }
    }

    /** 记录待新建的项目并导航到标准选择界面 */
    private fun navigateStandardSelect(project: Project) {
        pendingNewProject = project
        onNavigateStandardSelect()
    }

    /** 导航到管线界面 */
    private fun navigateToPipeline() {
        onNavigatePipeline()
    }

    // Opens the pipeline only after saving the selected project. With nothing selected, it tells
    // apart a non-empty list (pick an item) from an empty one (add a project first).
    fun onOpenClick() {
        onHideKeyboardNeed()
        if (model.projectInfo.value != null) {
            model.saveCurrentProject { navigateToPipeline() }
        } else {
            val hasItem = !model.projectList.value.isNullOrEmpty()
            if (hasItem) {
                BaseApplication.toast(context.getString(R.string.aaaNoItemSelectedRemind))
            } else {
                toast(R.string.aaadd_project_inform, 2)
            }
        }
    }

    fun onAddClick() {
        val currentProject = model.projectInfo.value
        // pid 0 marks a project that has never been saved. If it is the open project, the user
        // must confirm saving before a new one is added.
        if (currentProject != null && currentProject.pid == 0L) {
            showSaveBeforeAddingDialog(currentProject, removeUnsavedOnCancel = false)
            return
        }
        // An unsaved item can also be selected in the list without being open. For that case the
        // dialog's cancel removes the item.
        val unsavedSelected = model.projectList.value.orEmpty().firstOrNull {
            it.selected.get() && it.pid == 0L
        }
        if (unsavedSelected != null) {
            showSaveBeforeAddingDialog(unsavedSelected, removeUnsavedOnCancel = true)
            return
        }
        // 先保存当前项目，再导航
        saveCurrentProjectThen {
            val base = model.projectInfo.value
            navigateStandardSelect(copyForNewProject(base))
        }
    }

    // On confirm, it optionally saves the given project, then saves the open project and navigates
    // with a fresh copy. On cancel, it removes the unsaved project and reloads the list only when
    // removeUnsavedOnCancel is true.
    private fun showSaveBeforeAddingDialog(project: Project, removeUnsavedOnCancel: Boolean) {
        RemindYesOrNoDialog.getInstance(
            context.getString(R.string.aaatip),
            context.getString(R.string.aaasave_project_info)
        ).apply {
            setOnCancelSureListener(object : OnCancelSureListener {
                override fun sure(obj: Any?) {
                    if (removeUnsavedOnCancel) model.saveProject(project, ArrayList())
                    saveCurrentProjectThen {
                        navigateStandardSelect(copyForNewProject(model.projectInfo.value))
                    }
                }

                override fun cancel() {
                    if (removeUnsavedOnCancel) {
                        model.removeUnsavedProject(project)
                        model.loadProjects()
                    }
                }
            })
        }.show(fragmentManager, "RemindYesOrNoDialog")
    }

    // With nothing open, the callback runs at once; otherwise it runs from the save's completion
    // callback, so callers always act after persistence.
    private fun saveCurrentProjectThen(afterSave: () -> Unit) {
        if (model.projectInfo.value == null) afterSave()
        else model.saveCurrentProject { afterSave() }
    }

    // Copies every other field of the source, or of a default Project when the source is null, and
    // resets identity. Example: pid 0, empty name, empty standard, no pfid, selected and not
    // checked, and both timestamps set to now.
    private fun copyForNewProject(source: Project?): Project {
        val now = System.currentTimeMillis()
        val base = source ?: Project()
        return base.copy(
            projectName = ObservableField(""),
            standard = "",
            createTime = now,
            updateTime = now,
            unitSelect = HmiSharePreferenceUtils.getSelectsUnit(),
            pfid = null,
            selected = ObservableBoolean(true),
            checked = ObservableBoolean(false),
            pid = 0L
        )
    }

    /** 删除勾选的项目 */
    fun onDeleteClick() {
        // Works on the checked flags, not the selected one; with nothing checked, only a toast is
        // shown.
        val projects = model.projectList.value ?: emptyList()
        val checked = ArrayList(projects.filter { it.checked.get() })
        if (checked.isEmpty()) {
            BaseApplication.toast(context.getString(R.string.aaaNoItemSelectedRemind))
            return
        }
        RemindYesOrNoDialog.getInstance(
            context.getString(R.string.aaadelete_project),
            context.getString(R.string.aaaproject_deleted)
        ).apply {
            setOnCancelSureListenerDsl {
                actionSure {
                    // The list is rebuilt only in the delete callback, so the UI changes after the
                    // model finishes deleting.
                    model.deleteProject(ArrayList(checked)) {
                        // 刷新列表
                        model.projectList.value =
                            ArrayList((model.projectList.value ?: emptyList()).filter { it !in checked })
                        // Clears the open project if it was among those deleted, so the panel no
                        // longer shows a removed project.
                        checked.forEach { p ->
                            if (p.pid == model.projectInfo.value?.pid) {
                                model.projectInfo.value = null
                                // return@forEach ends only the current iteration; later checked
                                // items are still compared.
                                return@forEach
                            }
                        }
                    }
                }
            }
        }.apply { FragmentUtil.showDialogFragment(this@LifecycleProjectUi.fragmentManager, this, "projectDeleteDialog") }
    }

    /** 关闭当前项目 */
    fun onDismissClick() {
        onHideKeyboardNeed()
        // Both steps run only after the save, so the open project is stored before it is closed.
        saveCurrentProjectThen {
            model.switchPaged.value = 1
            model.exitProject()
        }
    }

    /** 导出选项弹窗 */
    fun onExportClick() {
        // The project is captured here, so a later change of selection does not change what
        // onConfirm exports.
        val currentProjectForExport = model.projectInfo.value ?: run {
            toast(R.string.aaaNoItemSelectedRemind)
            return
        }
        // The flag passed is true for projects that are not Simple standard; exportProjectContent
        // also ignores the XML choice for Simple projects.
        ExportSelectDialog.getInstance(!currentProjectForExport.simpleStandard()).apply {
            onPackageExport = {
                model.saveCurrentProject {
                    if (life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        exportInspectionPackage(it)
                    }
                }
            }
            onConfirm = { video, picture, details, xml ->
                exportProjectContent(
                    currentProjectForExport,
                    video,
                    picture,
                    details,
                    xml
                )
            }
        }.show(fragmentManager)
    }

    private fun exportInspectionPackage(project: Project) {
        // Guards against opening a second copy dialog from a repeated tap.
        if (fragmentManager.findFragmentByTag("InspectionPackageCopy") != null) return
        val dialog = UsbCopyDialogFragment.newInstance(
            ArrayList(),
            "Documents/NSP3CT/",
            context.getString(R.string.aaaInspectionPackage),
            includeInternal = true
        )
        // The flag is written into the arguments after newInstance and before show, so the dialog
        // reads it when it is created.
        dialog.requireArguments().putBoolean(
            "temporary_inspection_package",
            true
        )
        // The copy dialog calls this suspend preparer to obtain the archive file it copies.
        dialog.preparePackage = {
            prepareInspectionPackage(project)
        }
        dialog.show(fragmentManager, "InspectionPackageCopy")
    }

    // Checks the library and the recording state, shows a non-cancelable progress dialog, and
    // builds the reports and the optional XML on IO. It then archives them with progress updates
    // and returns the archive, deleting a partial archive on any failure.
    private suspend fun prepareInspectionPackage(project: Project): File {
        // 录像进行中（状态 0 或 2）时不允许打包
        val checkIdle: () -> Unit = {
            val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
            check(recordState != 0 && recordState != 2) {
                context.getString(R.string.aaaPackageStopRecording)
            }
        }
        InspectionPackageExporter.requireLibrary(context)
        checkIdle()
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_inspection_package_progress,
            null
        )
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val progressText = view.findViewById<TextView>(R.id.progressText)
        val color = ColorStateList.valueOf(context.getColor(R.color.colorReminderText))
        progressBar.progressTintList = color
        progressBar.indeterminateTintList = color
        progressBar.progressBackgroundTintList =
            ColorStateList.valueOf(context.getColor(R.color.gray_10))
        progressBar.isIndeterminate = true
        progressText.setText(R.string.progressPreparing)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()
        packageDialog = dialog
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            packageJob?.cancel()
        }
        dialog.show()
        // Width is the screen minus 24dp of margin on each side, capped at 850dp. Example: density
        // 2 and 1200px width gives min(1200 − 96, 1700) = 1104px.
        dialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            val density = context.resources.displayMetrics.density
            setLayout(
                minOf(
                    context.resources.displayMetrics.widthPixels -
                            2 * (24 * density + 0.5f).toInt(),
                    (850 * density + 0.5f).toInt()
                ),
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        // Records this coroutine's own Job so the Cancel button cancels exactly this preparation.
        packageJob = currentCoroutineContext()[Job]
        var archive: File? = null
        var completed = false
        // The inner finally closes the dialog and clears the shared fields on every exit, and the
        // outer catch handles cleanup and rethrows.
        try {
            try {
                withContext(Dispatchers.IO) {
                    val reportPaths = generateReportPath(project).orEmpty()
                    ensureActive()
                    // Every returned path must be non-blank and an existing file; any gap fails
                    // the whole package with the report-failure message.
                    if (reportPaths.isEmpty() || !reportPaths.all { it.isNotBlank() && File(it).isFile }) {
                        error(context.getString(R.string.aaaFailed_report))
                    }
                    // Non-Simple projects also require a non-empty XML file, and a missing one
                    // fails packaging.
                    val xmlFile = if (project.simpleStandard()) null else {
                        generateXmlPath(project)?.let { File(it) }
                            ?.takeIf { it.isFile && it.length() > 0 }
                            ?: error(context.getString(R.string.aaaFailed_report))
                    }
                    ensureActive()
                    val reportFiles = reportPaths.map { File(it) }
                    // The recording check is passed along so the exporter can repeat it while it
                    // works.
                    archive = InspectionPackageExporter.export(
                        context,
                        project,
                        HmiUipAppConstants.getDbHelper(),
                        reportFiles,
                        xmlFile,
                        checkIdle
                    ) { written, total ->
                        withContext(Dispatchers.Main) {
                            progressBar.isIndeterminate = false
                            // Example: written 512 of total 2048 gives 512*100/2048 = 25, shown as
                            // "25%". A zero total shows 0 instead of dividing.
                            progressBar.progress = if (total > 0) (written * 100 / total).toInt() else 0
                            progressText.text = "${progressBar.progress}%"
                        }
                    }
                }
                // Set before returning so the outer catch never deletes a finished archive.
                completed = true
                return requireNotNull(archive)
            } finally {
                dialog.dismiss()
                packageDialog = null
                packageJob = null
            }
        } catch (error: Throwable) {
            // 打包未完成时清理残留的压缩包
            if (!completed) {
                // NonCancellable lets the deletion run even when the failure is itself a
                // cancellation.
                withContext(Dispatchers.IO + NonCancellable) {
                    archive?.delete()
                }
            }
            throw error
        }
    }

    /** 执行导出：视频 / 图片 / 报告 / XML */
    private fun exportProjectContent(
        project: Project,
        isVideo: Boolean,
        isPicture: Boolean,
        isExcel: Boolean,
        isXml: Boolean,
    ) {
        // Builds the chosen outputs inside launchReportOperation: report files and XML are copied
        // into a per-export folder, videos and pictures go through their export helpers, and a
        // success toast follows.
        launchReportOperation(project, "export") { dialog ->
            val sections = if (isVideo || isPicture) ReportLibraryProjectStore.getSections(project) else emptyList()
            val allVideo = sections.flatMap { it.videoPath }
            val allSnapshot = sections.flatMap { section -> section.defectList.mapNotNull { it.photoPath } }
            var reportPaths: MutableList<String>? = null

            if (isExcel) {
                reportPaths = generateReportPath(project)?.toMutableList()
                // Stops before any copying once the owner falls below STARTED, and the finally
                // block still closes the dialog.
                if (!life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launchReportOperation
            }
            val xmlPath = if (isXml && !project.simpleStandard()) {
                generateXmlPath(project).also {
                    if (!life.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launchReportOperation
                }
            } else null

            if (!reportPaths.isNullOrEmpty() || !xmlPath.isNullOrEmpty()) {
                // Folder names replace \ / : * ? " < > | with "_". Example: "A/B" becomes "A_B",
                // and a blank name falls back to "project_" plus the pid, or a time number when
                // pid is 0.
                val folder = safeProjectFolderName(project)
                // Layout example: <save>/Project_A_B/<millis>/Project_A_B_Report/ for reports and
                // …/Project_A_B_XML_Report/ for XML.
                val exportDir = FileUtil.getFileSavePath() + "Project_" + folder +
                        File.separator + System.currentTimeMillis() + File.separator
                if (!reportPaths.isNullOrEmpty()) {
                    val reportDir = File(exportDir + "Project_" + folder + "_Report")
                    if (reportDir.exists()) FileUtil.del(reportDir)
                    for (rp in reportPaths) {
                        val rf = File(rp); if (rf.exists()) {
                        val dest = File(exportDir + "Project_" + folder + "_Report" + File.separator + rf.name)
                        // An existing destination is kept rather than overwritten.
                        if (!dest.exists()) FileUtil.copy(rf, dest)
                        // The generated source file is deleted after copying, so only the exported
                        // copy remains.
                        rf.delete()
                    }
                    }
                    reportPaths.clear()
                }
                if (!xmlPath.isNullOrEmpty()) {
                    val xmlDir = File(exportDir + "Project_" + folder + "_XML_Report")
                    if (xmlDir.exists()) FileUtil.del(xmlDir)
                    FileUtil.copy(File(xmlPath), File(exportDir + "Project_" + folder + "_XML_Report", File(xmlPath).name))
                }
            }
            // Each helper receives the loading dialog so it can work with it during the copy.
            if (isVideo) videoExport(dialog, allVideo)
            if (isPicture) pictureExport(dialog, allSnapshot)
            // Dismisses and clears the loading dialog itself before the toast, so the finally
            // block finds waitDialog already released.
            withContext(Dispatchers.Main) {
                if (waitDialog === dialog) waitDialog = null
                dialog.dismiss()
                toast(R.string.aaaexport_success)
            }
        }
    }

    // ── 内部工具 ─────────────────────────────────────────────────────────────

    private fun safeProjectFolderName(project: Project): String =
        project.projectName.get()
            ?.replace("[\\\\/:*?\"<>|]".toRegex(), "_")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: "project_${project.pid.takeIf { it > 0L } ?: TimeUtil.getTimeNum()}"

    // Blank names after removeUnwant fall back to "Report".
    private fun safeReportFileProjectName(project: Project): String =
        project.projectName.get().orEmpty()
            .removeUnwant()
            .ifBlank { "Report" }

    // Returns the generated report paths, or null after logging any non-cancellation failure.
    // Simple projects use the model's report helper; others go through the report library with a
    // project-id mapping.
    private suspend fun generateReportPath(project: Project): List<String>? {
        return try {
            if (project.simpleStandard()) {
                val outputDir = FileUtil.getFileSavePath() + "Report/"
                // This return leaves the whole function from inside try, skipping the library
                // path.
                return model.mReportHelper.createReport(project.pid, outputDir, context, life)
            }

            // A missing project-id mapping raises an error that the catch below turns into a
            // logged null.
            val reportProjectId = resolveReportProjectId(project, true)
                ?: error("当前项目没有可用的报告库项目映射")
            val projectName = safeReportFileProjectName(project)
            // The sanitised name appears twice. Example: "Line1_Line1_<time number>.pdf" under the
            // save path's "Report/" folder.
            val outputFile = File(FileUtil.getFileSavePath() + "Report/", "${projectName}_${projectName}_${TimeUtil.getTimeNum()}.pdf")
            outputFile.parentFile?.mkdirs()

            val imageMap = toSlopeMap(HmiUipAppConstants.getDbHelper(), project, context, life)
            val sections = ReportLibraryProjectStore.getSections(project)
            // Keeps only positive video ids, as strings, as the set of sections the report
            // includes.
            val sectionIds = sections.mapNotNull { it.videoId.takeIf { id -> id > 0L }?.toString() }.toMutableSet()

            val request = GenerateReportQuery().apply {
                targetFile = outputFile.absolutePath
                projectId = reportProjectId.toString()
                setIncludedVideoIdsCompat(this, sectionIds)
                tid = 1
                lang = project.language
                cutSlopeImageMap = imageMap
            }
            // Last cancellation check before the library call, which this code cannot interrupt.
            currentCoroutineContext().ensureActive()
            val reportPath = LibraryFactory.generateReportForProject(project.standard, request)
            LogPlus.e("导出-创建报告返回路径===>" + reportPath + ",projectId=" + reportProjectId + "," + project.standard)
            // A null or blank path from the library counts as failure and is logged like any other
            // error.
            check(!reportPath.isNullOrBlank()) { "Report library returned no output" }
            mutableListOf(reportPath)
        } catch (error: kotlinx.coroutines.CancellationException) {
            throw error
        } catch (error: Exception) {
            logReportFailure(project, "generateReportPath", error)
            null
        }
    }

    // Finds the one-argument setter by name at runtime. If it is absent, the error raised here
    // makes generateReportPath log and return null.
    private fun setIncludedVideoIdsCompat(request: GenerateReportQuery, sectionIds: Set<String>) {
        // 通过反射调用，兼容不带该方法的报告库版本
        val setter = request.javaClass.methods.firstOrNull {
            it.name == "setIncludedVideoIds" && it.parameterTypes.size == 1
        } ?: error("当前报告库版本不支持管段白名单，请更新 reportlibrary-release.aar")
        setter.invoke(request, sectionIds)
    }

    // Same mapping and file naming as the PDF path but with ".xml". Returns the library's path
    // only when that file exists, and null after any failure other than cancellation.
    private fun generateXmlPath(project: Project): String? {
        return try {
            val reportProjectId = resolveReportProjectId(project, true)
                ?: error("当前项目没有可用的报告库项目映射".toString())
            val projectName = safeReportFileProjectName(project)
            val outputFile = File(
                FileUtil.getFileSavePath() + "Report/",
                "${projectName}_${projectName}_${TimeUtil.getTimeNum()}.xml"
            )
            outputFile.parentFile?.mkdirs()

            val resultPath = LibraryFactory.exportStandardXmlByProjectId(
                project.standard,
                reportProjectId.toString(),
                outputFile.absolutePath,
                project.language
            )
            LogPlus.e("导出-创建XML返回路径===>$resultPath,xml原路径==${outputFile.absolutePath},projectId=$reportProjectId,${project.standard}")
            if (File(resultPath).exists()) resultPath else null
        } catch (error: kotlinx.coroutines.CancellationException) {
            throw error
        } catch (error: Exception) {
            logReportFailure(project, "generateXmlPath", error)
            null
        }
    }
}
