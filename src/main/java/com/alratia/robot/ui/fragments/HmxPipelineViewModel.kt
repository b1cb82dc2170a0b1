/*
 * Holds the project list, the section list and the current project for the project and pipeline
 * screens, and runs their loads, saves, deletions and PDF export on viewModelScope. Reads and
 * writes go through ReportLibraryProjectStore on the IO dispatcher. Results come back either
 * through postValue, or by switching to Main before setting LiveData and calling callbacks.
 * projectInfo is the shared state: loadProjects picks the current project, and loadPipelines then
 * fills sectionList for that project and settles its current section. Every load failure except
 * cancellation is logged, written to the diagnostic logs and shown as a toast.
 */
package com.alratia.robot.ui.fragments

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.DefectItem
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.utils.DiagnosticLogs
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.pdfUtil.ReportTaskHelper
import com.alratia.robot.utils.PdfExportOptions
import com.alratia.robot.utils.resolveReportProjectId
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Owns the project and section state.
 */
class HmxPipelineViewModel : ViewModel() {

    val TAG = javaClass.simpleName

    /** 主页项目信息  */
    val projectInfo: ProjectLiveData = ProjectLiveData.get()

    // ========== 管道和视频数据 ==========
    val projectList = MutableLiveData<List<Project>>()
    val sectionList = MutableLiveData<List<Section>>()
    //  缺陷录入和修改的数据
    val defectItem = MutableLiveData<DefectItem>()
    // ========== 搜索信息 ==========
    val seachInfo = MutableLiveData("")

    val dbHelper: ProjectRepository = HmiUipAppConstants.dbHelper
    val mReportHelper by lazy { ReportTaskHelper() }

    /**
     * Keeps the collector job started by initProjectSearch. It runs in viewModelScope, so it ends
     * when the ViewModel is cleared.
     */
    var searchJob: Job? = null

    val cableT1Info: GatorCablelInfoLiveData = GatorCablelInfoLiveData.getInstance()

    val sec = MutableLiveData<Section>()

    val switchPaged: SwitchPageLiveData = SwitchPageLiveData.get()

    /**
     * 加载项目列表
     */

    fun loadProjects() {
        // The current project read here is the one whose selection is restored against the fresh
        // list from the store.
        viewModelScope.launch(Dispatchers.IO) {
            val currentProject = projectInfo.value
            try {
                val selectedSection = currentProject?.currSection
                // The lookup prefers pfid and falls back to pid. For example, a current project
                // with pfid null and pid 7 is matched as 7 against each loaded project's pfid.
                val selectedProjectId = currentProject?.pfid ?: currentProject?.pid
                val projects = ReportLibraryProjectStore.getProjects()
                val selectedProject =
                    projects.find { it.pfid == selectedProjectId } ?: projects.firstOrNull()
                // Reference equality flags exactly one loaded instance, so the list and
                // projectInfo share that object.
                projects.forEach { it.selected.set(it === selectedProject) }
                projectList.postValue(projects)
                val nextProject = selectedProject?.also { project ->
                    project.currSection = selectedSection?.takeIf {
                        it.pid == project.pid && it.sid > 0L && it.selected.get()
                    }
                }
                projectInfo.postValue(nextProject)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                reportLoadFailure("loadProjects", currentProject, error)
            }
        }
    }


    /**
     * 加载管段列表。显式 section 选择不能被重新查询到的旧选中状态覆盖。
     */
    fun loadPipelines(onCompleted: ((Section) -> Unit)? = null): Job = viewModelScope.launch(Dispatchers.IO) {
        // Without a current project nothing is loaded. The project captured here is compared again
        // after the IO read.
        val requestedProject = projectInfo.value ?: return@launch
        try {
            val requestedSection = requestedProject.currSection
            // Made mutable because an explicitly chosen section may be swapped in or inserted
            // below.
            val loadedSections = ReportLibraryProjectStore
                .getSections(requestedProject, true)
                .toMutableList()
            // Selection and LiveData writes run on Main, so they are ordered with UI changes made
            // to projectInfo while the read ran.
            withContext(Dispatchers.Main) {
                val currentProject = projectInfo.value ?: return@withContext
                // If the project, standard or language changed during the load, the result is
                // stale. It is dropped without touching sectionList or calling onCompleted.
                if (currentProject.pid != requestedProject.pid ||
                    currentProject.pfid != requestedProject.pfid ||
                    currentProject.standard != requestedProject.standard ||
                    currentProject.language != requestedProject.language
                ) {
                    return@withContext
                }
                val currentSection = currentProject.currSection
                // 加载期间被重新选择的 section 优先保留
                val useExplicitSection = currentSection !== requestedSection
                val selectedSection = if (useExplicitSection) {
                    currentSection
                } else {
                    // Otherwise the previous section is found again in the fresh list by videoId,
                    // so the new instance replaces the old one. With no match or no previous
                    // section, the first loaded section is chosen. An empty list yields null.
                    currentSection?.let { selected ->
                        loadedSections.firstOrNull { it.videoId == selected.videoId }
                    } ?: loadedSections.firstOrNull()
                }
                if (useExplicitSection && selectedSection != null) {
                    // The explicit section replaces its reloaded copy, matched by identity or by a
                    // positive sid. If it is not found, it goes to the top. For example, explicit
                    // sid 12 with loaded sids [10, 12] gives [10, explicit]. With sid 0 it gives
                    // [explicit, 10, 12].
                    val existingIndex = loadedSections.indexOfFirst { item ->
                        item === selectedSection ||
                            (selectedSection.sid > 0L && item.sid == selectedSection.sid)
                    }
                    if (existingIndex >= 0) {
                        loadedSections[existingIndex] = selectedSection
                    } else {
                        loadedSections.add(0, selectedSection)
                    }
                }
                loadedSections.forEach {
                    it.selected.set(it === selectedSection)
                }
                currentProject.currSection = selectedSection
                // Setting the same project object again notifies observers of the new currSection.
                projectInfo.value = currentProject
                sectionList.value = loadedSections
                // onCompleted runs on Main, and only when a section ended up selected.
                selectedSection?.let { onCompleted?.invoke(it) }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            reportLoadFailure("loadPipelines", requestedProject, error)
        }
    }

    /**
     * Suspends so it can switch to Main for the toast while callers stay on IO. The logged project
     * id prefers pfid over pid and is null when no project is known.
     */
    private suspend fun reportLoadFailure(
        operation: String,
        project: Project?,
        error: Exception
    ) {
        Log.e(TAG, "Report data load failed: $operation", error)
        val projectId = project?.pfid ?: project?.pid
        DiagnosticLogs.write(
            "report_failure",
            "operation=$operation project_id=$projectId\n${error.stackTraceToString()}"
        )
        withContext(Dispatchers.Main) {
            toast(R.string.aaaUnknowError)
        }
    }

    /**
     * 初始化项目LiveData的流信号接收
     */

    fun initProjectSearch() {
        // A keyword is queried only after 1200 ms without a new one, so typing "ab" quickly runs a
        // single search for "ab". An empty keyword is passed to the store as null. A failing query
        // is reported and mapped to null, which onEach skips, so later keywords are still
        // collected. The catch stage reports errors that escape the upstream, and collection then
        // ends.
        searchJob = seachInfo.asFlow()
            .debounce(1200.milliseconds)
            .map { keyword ->
                try {
                    ReportLibraryProjectStore.getProjects(keyword.takeIf { it.isNotEmpty() })
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    reportLoadFailure("searchProjects", projectInfo.value, error)
                    null
                }
            }
            .flowOn(Dispatchers.IO)
            .catch { error ->
                if (error !is Exception || error is CancellationException) throw error
                reportLoadFailure("searchProjects", projectInfo.value, error)
            }
            .onEach { projects -> projects?.let { projectList.postValue(it) } }
            .launchIn(viewModelScope)
    }

    /**
     * 保存管段
     */
    fun saveSection(section: Section, sections: List<Section>) {
        // Uses the current project's language, or "en" when there is none. The other sections are
        // saved first and the given section last. Only the target section's result is checked and
        // logged.
        viewModelScope.launch(Dispatchers.IO) {
            val language = projectInfo.value?.language ?: "en"
            // 先保存其余管段，再保存目标管段
            sections.filterNot { it === section }.forEach {
                ReportLibraryProjectStore.saveSection(it, language)
            }
            val saved = ReportLibraryProjectStore.saveSection(section, language)
            if (!saved) {
                LogPlus.e("保存管段失败: sid=${section.sid}, videoId=${section.videoId}")
            }
        }
    }

    /**
     * 保存管段数据（新增管段前调用）
     */
    fun saveSectionBeforeAdd(
        section: Section,
        onComplete: (Boolean) -> Unit
    ) {
        // The save result is handed to onComplete on Main. The language falls back to "en" as in
        // saveSection.
        viewModelScope.launch(Dispatchers.IO) {
            val language = projectInfo.value?.language ?: "en"
            val success = persistSection(section, language)
            withContext(Dispatchers.Main) {
                onComplete(success)
            }
        }
    }

    /**
     * 保存单个管段
     */
    internal fun persistSection(section: Section, language: String): Boolean =
        ReportLibraryProjectStore.saveSection(section, language)

    /**
     * 切换工程界面选择工程项目
     */
    fun saveProject(
        project: Project,
        list: List<Project>
    ) {
        val currentProjects = projectList.value.orEmpty()
        // An item stays selected only if its pid matches and the given project is itself flagged
        // selected. So a deselected project clears every flag and sets projectInfo to null.
        currentProjects.forEach { item ->
            item.selected.set(item.pid == project.pid && project.selected.get())
        }
        projectInfo.value = project.takeIf { it.selected.get() }
    }

    /**
     * 删除section管段
     */
    fun deleteSections(
        sections: List<Section>,
        visibleRemainingSections: List<Section>,
        onCompleteCallback: (Boolean) -> Unit
    ) {
        // Needs a current project; with none, nothing is deleted and the callback gets false. Each
        // section is removed from the store, then its video files and defect photos are deleted.
        // The first exception stops the loop, is logged and yields false. Sections handled before
        // it stay deleted.
        viewModelScope.launch(Dispatchers.IO) {
            val success = projectInfo.value?.let { project ->
                runCatching {
                    sections.forEach { section ->
                        ReportLibraryProjectStore.deleteSection(project, section)
                        section.videoPath.forEach { File(it).delete() }
                        section.defectList
                            .mapNotNull { it.photoPath?.let(::File) }
                            .forEach(File::delete)
                    }
                    true
                }.onFailure { error ->
                    LogPlus.e("删除管段请求失败: ${error.message}")
                }.getOrDefault(false)
            } ?: false
            if (success) {
                // 当前section已被删除时清空引用
                projectInfo.value?.let { project ->
                    val currentSection = project.currSection
                    // The current section counts as deleted only when it matches a positive
                    // videoId. Deleted sections with videoId 0 never clear it.
                    val deletedCurrent = sections.any { deleted ->
                        deleted.videoId > 0L &&
                        currentSection != null &&
                        deleted.videoId == currentSection.videoId
                    }
                    if (deletedCurrent) {
                        project.currSection = null
                    }
                }
                // 用remaining作为最终列表，保持其排序
                val remaining = visibleRemainingSections
                    .filter { section -> sections.none { it.videoId == section.videoId } }
                    .toMutableList()
                // The caller's visible list, minus items that share a videoId with a deleted
                // section, becomes sectionList in its existing order. For example, visible
                // videoIds [3, 5, 8] with 5 deleted post [3, 8].
                sectionList.postValue(remaining)
            }
            // The callback runs on Main whether or not the deletion succeeded.
            withContext(Dispatchers.Main) {
                onCompleteCallback(success)
            }
        }
    }

    /**
     * 保存当前工程
     */
    fun saveCurrentProject(callBack: ((project: Project) -> Unit)? = null) {
        Log.d(TAG, "-------------saveCurrentProject: ")
        val currentProject = projectInfo.value ?: return
        val inputName = currentProject.projectName.get().orEmpty().trim()
        // A blank or whitespace-only name shows a toast and saves nothing. Otherwise the trimmed
        // name is written back before saving.
        if (inputName.isEmpty()) {
            toast(R.string.aaaenter_project_name)
            return
        }
        currentProject.projectName.set(inputName)

        viewModelScope.launch(Dispatchers.IO) {
            // The returned id decides the outcome. A positive id means saved, and the list is
            // reloaded. 0 shows the name-exists toast. Null or a negative id shows the save-failed
            // toast.
            val newPid = ReportLibraryProjectStore.saveProject(currentProject)
            val projects = if (newPid != null && newPid > 0L) {
                ReportLibraryProjectStore.getProjects()
            } else {
                null
            }
            withContext(Dispatchers.Main) {
                if (newPid != null && newPid > 0L) {
                    // The reloaded entry for the new id is preferred. If it is absent, a copy of
                    // the current project with pid and pfid set to that id is used. The current
                    // section, page count and origin are then copied over from the edited project.
                    val project = projects?.find { it.pid == newPid }
                        ?: currentProject.copy(pid = newPid, pfid = newPid)
                    project.selected.set(true)
                    project.currSection = currentProject.currSection
                    project.pageCount = currentProject.pageCount
                    project.projectFrom = currentProject.projectFrom

                    projects?.forEach { it.selected.set(it.pid == newPid) }

                    projectInfo.value = project
                    projectList.value = projects ?: arrayListOf()

                    // The callback receives the same instance that projectInfo now holds.
                    callBack?.invoke(project)
                } else if (newPid == 0L) {
                    toast(R.string.aaaProjectNameExists)
                } else {
                    toast(R.string.aaasave_failed)
                }
            }
        }
    }

    /**
     * 持久化新项目并返回项目 id；已有项目直接返回其 id，保存失败返回 -3。
     */
    internal fun persistNewProject(project: Project): Long {
        // A pid of 0 or below means not stored yet. In that case pfid is cleared before the first
        // save.
        if (project.pid > 0L) return project.pid
        project.pfid = null
        return ReportLibraryProjectStore.saveProject(project) ?: -3L
    }

    fun saveNewProject(project: Project) {
        // Puts the new project at the top of a copied list as the only selected item and makes it
        // current. Nothing is written to the store here.
        projectList.value.orEmpty().forEach { it.selected.set(false) }
        project.selected.set(true)
        val projects = projectList.value.orEmpty().toMutableList()
        projects.add(0, project)
        projectList.value = projects
        projectInfo.value = project
    }

    /**
     * Drops a project that was never saved (pid 0) from the list, and from the current project.
     */
    fun removeUnsavedProject(project: Project) {
        if (project.pid > 0L) return
        // Removal is by reference, so an equal copy stays in the list.
        projectList.value = projectList.value.orEmpty().filterNot { it === project }
        if (projectInfo.value === project) projectInfo.value = null
    }

    /**
     * Writes the project's PDF report to pdfPath through the report library, with the chosen
     * options; nothing is written when the project has no report library mapping.
     */
    fun createPdf(
        project: Project,
        pdfPath: String,
        context: Context,
        options: PdfExportOptions,
        owner: LifecycleOwner,
        scope: CoroutineScope
    ) {
        val projectId = resolveReportProjectId(project, createIfMissing = true) ?: return
        // The parent folder is created before generation so the report can be written to pdfPath.
        File(pdfPath).parentFile?.mkdirs()
        // Options are applied first, so targetFile, projectId, tid and lang set below take
        // precedence over anything they set.
        val query = GenerateReportQuery().also { options.applyTo(it) }
        query.targetFile = pdfPath
        query.projectId = projectId.toString()
        query.tid = if (project.simpleStandard()) null else 1
        query.lang = project.language
        LibraryFactory.generateReportForProject(project.standard, query)
    }

    /**
     * 退出当前工程
     */
    fun exitProject() {
        // Clears every selection flag and the current project. sectionList is left as it is.
        projectList.value.orEmpty().forEach { project -> project.selected.set(false) }
        projectInfo.value = null
    }

    /**
     * 删除工程及其视频和缺陷图片
     */
    fun deleteProject(
        list: List<Project>,
        onCompleteCallback: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Sections are read before their project is deleted so their video files and defect
            // photos can still be found and removed. The callback is reached only after every
            // project in the list has been handled.
            list.forEach { project ->
                ReportLibraryProjectStore.getSections(project)
                    .forEach { section ->
                        section.videoPath.forEach { File(it).delete() }
                        section.defectList
                            .mapNotNull { it.photoPath?.let(::File) }
                            .forEach(File::delete)
                    }
                ReportLibraryProjectStore.deleteProject(project)
            }
            withContext(Dispatchers.Main) {
                onCompleteCallback()
            }
        }
    }
}

/**
 * Keeps the candidate ids that are not in remainingVideoIds, in candidate order, in a
 * LinkedHashSet. For example, candidates {a, b, c} with remaining {b} give {a, c}.
 */
fun filterReportVideoIdsForDeletion(
        candidateVideoIds: Set<String>,
        remainingVideoIds: Set<String>
): Set<String> {
        return candidateVideoIds
                .filterNotTo(linkedSetOf()) { it in remainingVideoIds }
}
