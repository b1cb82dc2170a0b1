/*
 * Loads the editable forms for one pipeline section into Compose state so a screen can show and
 * edit them. The no-argument initSection() reads the current section from the shared project value
 * and hands it to the overload. The overload does the work: it resets editingSection and secForms,
 * then takes forms from the section store for the Simple Project standard or from the report
 * library otherwise. It then reconciles the section's videoId with those forms, adds altitude
 * items, and writes the final list back into the section's sectionFroms. The project value must be
 * set before the call, since a missing project leaves the list empty.
 */
package com.alratia.robot.ui.fragments.section

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.TimeUtils
import com.alratia.R
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.resolveReportProjectId
import com.alratia.robot.utils.toResStr
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.licheedev.myutils.LogPlus
import java.text.SimpleDateFormat
import java.util.Locale

class LocalSectionViewModel : ViewModel() {

    /**
     * 编辑表单的项目数据
     */
    val project = ProjectLiveData.get()

    /**
     * 编辑表单的内容
     */
    val secForms = mutableStateListOf<Form>()

    /**
     * 当前编辑的section
     */
    var editingSection by mutableStateOf<Section?>(null, referentialEqualityPolicy())
        private set

    /**
     *初始化section
     */
    fun initSection() {
        val curSection = project.value?.currSection
        initSection(curSection)
    }

    /**
     * 初始化section
     */
    fun initSection(section: Section?) {
        // The reset happens before the null checks, so a null section gives a null editingSection
        // and an empty list, and a missing project keeps the section but leaves the list empty.
        editingSection = section
        secForms.clear()
        val currSection = section ?: return
        val projectInfo = project.value ?: return
        LogPlus.e("id===${projectInfo.pfid},,")
        //如果产品是简单类型
        if (projectInfo.standard == "Simple Project") {
            val sectionEditForms = ReportLibraryProjectStore.prepareSectionForms(
                currSection,
                projectInfo.language
            )

            secForms.clear()
            secForms.addAll(sectionEditForms)
        } else {
            // A failure while resolving the report project id is logged and stops loading, leaving
            // secForms empty.
            val projectId = runCatching { resolveReportProjectId(projectInfo, true) }
                .onFailure { error ->
                    LogPlus.e("管段表单加载已拦截: pid=${projectInfo.pid}, ${error.message}")
                }
                .getOrElse { return }
            if (projectInfo.standard != "Simple Project"
                && projectInfo.standard.isNotEmpty()
                && projectId == null
            ) {
                LogPlus.e("管段表单加载已拦截: 项目缺少报告库映射 pid=${projectInfo.pid}")
                return
            }
            val params = LoadFormParams()
            // The "0" fallback is reached only when the standard is empty, because a non-empty
            // standard with a null id has already returned above.
            params.projectId = projectId?.toString() ?: "0"
            params.standard = projectInfo.standard
            params.lang = projectInfo.language
            params.inspectionType = "pipeline"

            // A zero videoId is not sent, so the library is queried without one.
            if (currSection.videoId != 0L) {
                params.videoId = "${currSection.videoId}"
            }
            LogPlus.e("videoId=${currSection.videoId}")
            val localForms = currSection.sectionFroms
            val hasCompleteVideoId = currSection.videoId > 0
            // Stored forms serve as the title source only when the section already has a positive
            // videoId; otherwise the library is asked even if stored forms exist, so that a
            // videoId can be read from its result.
            val titleForms = if (hasCompleteVideoId && !localForms.isNullOrEmpty()) {
                localForms
            } else {
                LibraryFactory.getTitleInfoForm(projectInfo.standard, params)
            }
            // With no videoId, stored forms are still what gets edited: e.g. videoId 0 with stored
            // forms fetches library titleForms, edits the stored list, and takes only the videoId
            // from titleForms.
            val forms = if (!hasCompleteVideoId && !localForms.isNullOrEmpty()) {
                localForms
            } else {
                titleForms
            }
            // The Room value wins: a different positive videoId in the title forms is only logged,
            // then overwritten in forms.
            if (hasCompleteVideoId) {
                val reportVideoId = titleForms.findVideoId()
                if (reportVideoId > 0 && reportVideoId != currSection.videoId) {
                    LogPlus.e(
                        "管段videoId不一致，保留Room值: " +
                            "sid=${currSection.sid}, room=${currSection.videoId}, report=$reportVideoId"
                    )
                }
                forms?.setVideoId(currSection.videoId)
            } else {
                // findVideoId returns 0 when the title forms hold no positive videoId, and that 0
                // is still stored on the section and written into forms.
                val videoId = titleForms.findVideoId()

                val outMap = forms
                    ?.firstOrNull { it.formCode == "general" }
                    ?.itemList

                // 初始化pipeLengthRef
                val pipeLengthRef = outMap?.firstOrNull { it.field == "pipeLengthRef" }
                // Clearing the value means the name written at save time comes from the section
                // name rather than a value left in the forms.
                pipeLengthRef?.value = null
                // Date and time items are set to now, each formatted with that item's own format
                // pattern.
                val inspectionDate = outMap?.firstOrNull { it.field == "inspectionDate" }
                inspectionDate?.value =
                    TimeUtils.getNowString(SimpleDateFormat(inspectionDate?.format, Locale.getDefault()))

                // 初始化时分
                val inspectionTime = outMap?.firstOrNull { it.field == "inspectionTime" }
                inspectionTime?.value =
                    TimeUtils.getNowString(SimpleDateFormat(inspectionTime?.format, Locale.getDefault()))

                currSection.videoId = videoId
                forms?.setVideoId(videoId)
            }

            // Altitude items are shown in the unit of the depth items; a false result (no details
            // form) only skips them and loading continues.
            val formsReady = ensureAltitudeFormItems(
                forms = forms,
                startLabel = toResStr(R.string.altitude_at_start_node, projectInfo.language),
                finishLabel = toResStr(R.string.altitude_at_finish_node, projectInfo.language),
                startValue = currSection.startAltitude,
                finishValue = currSection.finishAltitude
            )
            if (!formsReady) {
                LogPlus.e("pipeline details form not found, altitude fields skipped")
            }

            LogPlus.e("-------------------------->videoId=${currSection.videoId},,,$forms")

            secForms.clear()
            forms?.let { secForms.addAll(it) }

            // The section object itself is mutated: its sectionFroms, and on the no-videoId path
            // its videoId, now reflect what was loaded.
            currSection.sectionFroms = forms
        }
    }
}
