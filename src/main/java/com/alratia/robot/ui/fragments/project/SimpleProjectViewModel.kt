/*
 * Loads a report-library form for a project on a background thread and fills it from the project's
 * own fields when the form's id is empty or zero. It then shows the form's visible items to
 * Compose through a state list, alongside a loading flag. Each initData call cancels the previous
 * load and raises a generation counter, so only the newest load may publish items or clear the
 * flag. The setters copy user edits into both the shared project and the form that initData
 * attached to it, so form writes only land once a load has been applied.
 */
package com.alratia.robot.ui.fragments.project

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.TimeUtils
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.resolveReportProjectId
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.licheedev.myutils.LogPlus
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SimpleProjectViewModel : ViewModel() {

    /**
     * Shared instance from ProjectLiveData.get(). The setters and initData's default argument read
     * its value at the moment they run.
     */
    val project: ProjectLiveData = ProjectLiveData.get()

    // Visible project form items, observed by Compose
    val proFromItems = mutableStateListOf<FormItem>()

    /**
     * initData sets this to true right away, and only the load whose generation is still current
     * sets it back to false.
     */
    val isLoading = mutableStateOf(false)

    /**
     * Kept so a new initData can cancel the running load. Cancelling alone does not decide what
     * gets published; the generation check does.
     */
    private var initDataJob: Job? = null
    /**
     * Example: two quick initData calls get generations 1 and 2. When load 1 finishes, it sees
     * loadGeneration == 2, so it adds no items and leaves isLoading true until load 2 finishes.
     */
    private var loadGeneration = 0

    /**
     * Returns the observable list itself, so callers see later clears and additions.
     */
    fun getFormList(): List<FormItem> = proFromItems

    /**
     * Each setter stores the typed value on the current project and in its form; nothing is stored
     * while no project is loaded.
     */
    private fun setFormValue(field: String, value: String) {
        FormUtil.set(project.value?.projectFrom, field, value)
    }

    /**
     * Keeps the project's observable name in step with the form field, which the pre-fill reads
     * from projectName.get().
     */
    fun setProjectName(value: String) {
        project.value?.projectName?.set(value)
        setFormValue("projectName", value)
    }

    /**
     * Unlike most setters, this one and setNameOfSewerSystem change only the form, not a project
     * property.
     */
    fun setProjectDate(value: String) = setFormValue("projectDate", value)

    fun setClientOrganization(value: String) {
        project.value?.customer = value
        setFormValue("clientOrganization", value)
    }

    fun setClientAddress(value: String) {
        project.value?.address = value
        setFormValue("clientAddress", value)
    }

    fun setAddressDetail(value: String) {
        project.value?.addressExact = value
        setFormValue("addressDetail", value)
    }

    fun setClientPostalCode(value: String) {
        project.value?.zipCode = value
        setFormValue("clientPostalCode", value)
    }

    fun setClientCity(value: String) {
        project.value?.city = value
        setFormValue("clientCity", value)
    }

    fun setNameOfSewerSystem(value: String) = setFormValue("nameOfSewerSystem", value)

    /**
     * The default is evaluated at each call, so a call with no argument loads whatever project is
     * current at that time.
     */
    fun initData(selectedProject: Project? = project.value) {
        initDataJob?.cancel()
        val generation = ++loadGeneration
        val loadStartedAt = SystemClock.elapsedRealtime()
        val pid = selectedProject?.pid
        val standard = selectedProject?.standard
        val language = selectedProject?.language

        Log.i(
            "ReportPerf",
            "project form start generation=$generation pid=$pid standard=$standard lang=$language"
        )

        // Cleared before the launch, so the UI shows an empty list with the loading flag up until
        // the new form arrives.
        proFromItems.clear()
        isLoading.value = true

        initDataJob = viewModelScope.launch {
            try {
                val form = withContext(Dispatchers.IO) {
                    val formStartedAt = SystemClock.elapsedRealtime()
                    var loadedForm: com.garnelio.robot.reportlibrary.form.Form? = null
                    if (selectedProject != null) {
                        // A null id is passed on as "0".
                        val projectId = selectedProject.resolveReportProjectId()
                        loadedForm = LibraryFactory.getEditProjectForm(
                            selectedProject.standard,
                            (projectId ?: 0L).toString(),
                            selectedProject.language
                        )
                        if (loadedForm != null) {
                            // unitSelect 0 selects metric; any other value selects imperial.
                            FormUtil.set(
                                loadedForm, "unitSystem",
                                if (selectedProject.unitSelect == 0) UnitSystem.METRIC else UnitSystem.IMPERIAL
                            )

                            // Pre-fill values
                            val idItem = loadedForm.itemList.find { it.field == "id" }
                            // The form counts as new when its id item is missing, null, 0L or "0".
                            // Only then are the project's fields copied in; otherwise the values
                            // loaded by the library are kept.
                            val isNewProject = idItem?.value == null || idItem.value == 0L || idItem.value == "0"

                            if (isNewProject) {
                                loadedForm.itemList.forEach { item ->
                                    when (item.field) {
                                        "projectName" -> item.value = selectedProject.projectName.get()
                                        "projectDate" -> item.value = TimeUtils.date2String(
                                            Date(selectedProject.createTime ?: System.currentTimeMillis()),
                                            item.format ?: ""
                                        )
                                        "note" -> item.value = selectedProject.comment
                                        "standard" -> item.value = selectedProject.standard
                                        "inspector" -> item.value = selectedProject.inspector
                                        "companyName" -> item.value = selectedProject.company
                                        "language" -> item.value = selectedProject.language
                                        "clientCity" -> item.value = selectedProject.city
                                        "clientPostalCode" -> item.value = selectedProject.zipCode
                                        "clientOrganization" -> item.value = selectedProject.customer
                                        "clientAddress" -> item.value = selectedProject.address
                                        "country" -> item.value = selectedProject.country
                                        "addressDetail" -> item.value = selectedProject.addressExact
                                    }
                                }
                            }
                        }
                    }

                    // Used when there is no selected project or the library returned no edit form:
                    // a blank add-project form in the app's applied language.
                    val result = loadedForm ?: LibraryFactory.getAddProjectForm(
                        LanguageUtils.getAppliedLanguage().language
                    )
                    Log.i(
                        "ReportPerf",
                        "library form end generation=$generation pid=$pid elapsedMs=${SystemClock.elapsedRealtime() - formStartedAt}"
                    )
                    result
                }
                Log.i(
                    "ReportPerf",
                    "library form returned generation=$generation pid=$pid elapsedMs=${
                        SystemClock.elapsedRealtime() - loadStartedAt
                    }"
                )

                // A newer initData has started since this one, so this result is dropped and the
                // newer load's list is left untouched.
                if (generation != loadGeneration) return@launch
                // Attaching the form here is what lets later setters write into it through
                // project.value.projectFrom.
                selectedProject?.projectFrom = form
                // Hidden items are left out of the list but stay in the form. A null form gives an
                // empty list.
                proFromItems.addAll(form?.itemList.orEmpty().filter { !it.hide })
                Log.i(
                    "ReportPerf",
                    "project form applied generation=$generation pid=$pid items=${proFromItems.size} elapsedMs=${
                        SystemClock.elapsedRealtime() - loadStartedAt
                    }"
                )
            } catch (e: CancellationException) {
                Log.i(
                    "ReportPerf",
                    "project form cancelled generation=$generation pid=$pid elapsedMs=${
                        SystemClock.elapsedRealtime() - loadStartedAt
                    }"
                )
                // Rethrown so the coroutine still ends as cancelled. The finally block still runs,
                // but a cancel caused by a newer call fails the generation check, so the flag
                // stays up.
                throw e
            } catch (e: Exception) {
                // Other failures are only logged. The list stays empty, and the finally block
                // still clears the flag for the current generation.
                LogPlus.e("加载项目表单失败: ${e.message}")
            } finally {
                // Checked so that a stale load cannot hide the spinner while a newer load is still
                // running.
                if (generation == loadGeneration) {
                    isLoading.value = false
                    Log.i(
                        "ReportPerf",
                        "project loading hidden generation=$generation pid=$pid elapsedMs=${
                            SystemClock.elapsedRealtime() - loadStartedAt
                        }"
                    )
                }
            }
        }
    }
}
