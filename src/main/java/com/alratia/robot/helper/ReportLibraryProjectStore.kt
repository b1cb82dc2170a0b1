/*
 * Converts between the app's Project, Section and DefectItem models and the report library reached
 * through LibraryFactory. Reads turn library records into app objects. Converting a section also
 * loads its forms, its video and its defects, so listing sections costs several library calls per
 * section. Writes go the other way: model fields are copied into library Form items, the form is
 * saved, and the returned ids are written back into the model (pid/pfid, videoId/sid,
 * reportDefectId). Sections get their forms through prepareSectionForms before saving, and defects
 * need a section with a positive videoId. The save and recording methods log failures and return
 * false or null instead of throwing.
 */
package com.alratia.robot.helper

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.TimeUtils
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.DefectItem
import com.alratia.robot.utils.secFromSave
import com.alratia.robot.utils.withSectionReportDeletion
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.param.UpdateVideo
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectInfoVO
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import com.licheedev.myutils.LogPlus
import java.io.File
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.LinkedHashSet
import com.garnelio.robot.reportlibrary.model.Project as ReportProject

/**
 * Holds no state except the sectionSaved signal; every read and write goes straight to
 * LibraryFactory with no caching.
 */
object ReportLibraryProjectStore {
    private const val TAG = "ReportProjectStore"

    /**
     * Set with postValue, so saveSection can signal from any thread. Observers get only a Unit,
     * and LiveData may merge posts that arrive close together into one.
     */
    private val _sectionSaved = MutableLiveData<Unit>()
    val sectionSaved: LiveData<Unit> = _sectionSaved


    /**
     * Null entries are dropped, and so are records whose id is not a positive number, because
     * toAppProject logs and rejects those.
     */
    fun getProjects(name: String? = null): List<Project> {
        return LibraryFactory.getProjectList(name)
            .orEmpty()
            .filterNotNull()
            .mapNotNull { toAppProject(it) }
    }

    /**
     * Returns null both when the library has no such project and when its stored id is not a
     * positive number.
     */
    fun getProject(projectId: Long): Project? {
        return LibraryFactory.getProjectById(projectId.toString(), null)?.let { toAppProject(it) }
    }

    fun getSections(project: Project): List<Section> = getSections(project, false)

    /**
     * Non-positive ids and projects without a positive report id return null before any library
     * call is made.
     */
    fun getSection(project: Project, videoId: Long): Section? {
        if (videoId <= 0L) return null
        val reportProjectId = project.reportProjectId() ?: return null
        val title = LibraryFactory.getTitleInfoByVideoId(
            project.standard,
            videoId.toString(),
            project.language
        ) ?: return null
        // Rejects a title from another project, compared as text. For example, a project whose id
        // is 7 asking for a videoId that belongs to project "8" gets null.
        if (title.projectId != reportProjectId) return null
        return toAppSection(project, title)
    }

    /**
     * With newestFirst the titles are sorted by createTime, latest first; otherwise the library's
     * order is kept. Each title is fully converted, including its forms, video and defects, so the
     * cost grows with the number of sections.
     */
    fun getSections(project: Project, newestFirst: Boolean): List<Section> {
        val reportProjectId = project.reportProjectId() ?: return mutableListOf()
        return LibraryFactory.getTitleInfoList(project.standard, reportProjectId, project.language)
            .orEmpty()
            .filterNotNull()
            .let { source -> if (newestFirst) source.sortedByDescending { it.createTime } else source }
            .mapNotNull { toAppSection(project, it) }
    }

    /**
     * Returns null when the project has no bound form, when saving fails, or when the library
     * gives back no usable id. Returns 0 for a duplicate project name, and otherwise the new
     * positive id, which is also stored in pid and pfid.
     */
    fun saveProject(project: Project): Long? {
        val form = project.projectFrom ?: run {
            LogPlus.e("$TAG: 保存项目失败，当前项目未绑定报告库表单 id=${project.reportProjectId()}")
            return null
        }
        return runCatching {
            // The trimmed name is written back to the observable so that the model and the form
            // hold the same text.
            val projectName = project.projectName.get().orEmpty().trim()
            project.projectName.set(projectName)
            if (project.simpleStandard()) {
                syncSimpleProjectFields(project, form)
            }
            // check throws IllegalStateException when the form has no such field; runCatching
            // turns that into a null result.
            check(FormUtil.set(form, "projectName", projectName)) { "项目表单缺少项目名称字段" }
            // Only a project that already has a positive id puts it into the form. A new project
            // leaves the id for the library to assign.
            project.reportProjectId()?.let { check(FormUtil.set(form, "id", it)) { "项目表单缺少项目ID字段" } }
            val saved = LibraryFactory.saveOrUpdateProject(form, project.language)
            // Stores the returned id in the form too, so the form stays matched to the stored
            // record for any later save.
            saved?.id?.let { FormUtil.set(form, "id", it) }
            saved?.id
        }
            .onFailure {
                LogPlus.e("$TAG: 保存项目失败, ${it.message}")
                // A duplicate project name is reported to the caller as 0
                if (it is IllegalArgumentException &&
                    it.message?.startsWith("Project name already exists: ") == true
                ) {
                    // onFailure is inline, so this return leaves saveProject itself and reports
                    // the duplicate name as 0 instead of falling through to null.
                    return 0L
                }
            }
            .getOrNull()
            ?.toLongOrNull()
            ?.takeIf { it > 0L }
            ?.also {
                project.pid = it
                project.pfid = it
            }
            ?: run {
                LogPlus.e("$TAG: 保存项目失败，报告库未返回有效ID")
                null
            }
    }

    /**
     * Copies the flat model fields into matching form items; fields not listed are left as they
     * are. unitSelect 0 maps to METRIC and any other value to IMPERIAL, the reverse of
     * toAppProject.
     */
    private fun syncSimpleProjectFields(project: Project, form: Form) {
        FormUtil.set(form, "unitSystem", if (project.unitSelect == 0) UnitSystem.METRIC else UnitSystem.IMPERIAL)
        for (item in form.itemList) {
            // projectDate uses the item's own format string and falls back to the current time
            // when the project has no createTime.
            when (item.field) {
                "clientPostalCode" -> item.value = project.zipCode
                "language" -> item.value = project.language
                "addressDetail" -> item.value = project.addressExact
                "projectDate" -> item.value = TimeUtils.date2String(
                    Date(project.createTime ?: System.currentTimeMillis()),
                    item.format.orEmpty()
                )
                "projectName" -> item.value = project.projectName.get()
                "clientAddress" -> item.value = project.address
                "companyName" -> item.value = project.company
                "inspector" -> item.value = project.inspector
                "note" -> item.value = project.comment
                "country" -> item.value = project.country
                "clientCity" -> item.value = project.city
                "standard" -> item.value = project.standard
                "clientOrganization" -> item.value = project.customer
            }
        }
    }

    @Synchronized
    fun saveSection(section: Section, language: String): Boolean {
        return runCatching {
            synchronized(section) {
                prepareSectionForms(section, language)
                syncRuntimeFieldsToForms(section)
                val sectionName = section.sectionName.get().orEmpty().trim()
                // A name counts as a duplicate when another title in the same project (a different
                // videoId) has the same trimmed pipeLengthRef. Example: title 5 named "A1" blocks
                // section 9 named " A1 ". A blank name skips this check.
                val duplicatedSection = sectionName.isNotEmpty() && LibraryFactory.getTitleInfoList(
                    section.usedStandard,
                    section.pid.toString(),
                    language
                ).orEmpty().filterNotNull().any { title ->
                    (title.videoId ?: title.id)?.trim()?.toLongOrNull() != section.videoId &&
                        (title.pipeLengthRef.orEmpty().trim() == sectionName)
                }
                if (duplicatedSection) {
                    LogPlus.e("$TAG: 保存管段失败，同一项目内管段名称重复 projectId=${section.pid}, videoId=${section.videoId}, sectionName=$sectionName")
                    false
                } else {
                    // secFromSave does the actual write. Only on success is sid aligned with
                    // videoId and the sectionSaved signal posted.
                    section.secFromSave(language).also {
                        if (it) {
                            section.sid = section.videoId
                            _sectionSaved.postValue(Unit)
                        }
                    }
                }
            }
        }
            .onFailure { LogPlus.e("$TAG: 保存管段失败 videoId=${section.videoId}, ${it.message}") }
            .getOrDefault(false)
    }

    /**
     * Reuses the section's cached forms when there are any, and otherwise loads fresh ones,
     * sending the videoId only when it is positive. The require and error failures here are not
     * caught, so direct callers receive the exception; saveSection catches it.
     */
    fun prepareSectionForms(section: Section, language: String): List<Form> {
        return synchronized(section) {
            val forms = section.sectionFroms?.takeIf { it.isNotEmpty() }?.toMutableList()
                ?: LibraryFactory.getTitleInfoForm(
                    section.usedStandard,
                    LoadFormParams().apply {
                        projectId = section.pid.toString()
                        standard = section.usedStandard
                        lang = language
                        inspectionType = section.inspectionType
                        section.videoId.takeIf { it > 0L }?.let { videoId = it.toString() }
                    }
                ).orEmpty().toMutableList()
            require(forms.isNotEmpty()) { "报告库未返回管段表单" }
            // A new section (videoId 0) receives a snowflake id, which must parse as a positive
            // Long.
            val videoId = section.videoId.takeIf { it > 0L }
                ?: SnowflakeManager.nextIdStr()?.toLongOrNull()?.takeIf { it > 0L }
                ?: error("报告库未生成有效管段ID")
            // The id goes into videoId, into sid and into the forms' videoId item, so all three
            // agree before anything is saved.
            section.videoId = videoId
            section.sid = videoId
            forms.setValue("projectId", section.pid.toString())
            forms.setValue("videoId", videoId.toString())
            // The list is a copy, but it holds the same Form objects, so later setValue calls
            // change the cached forms.
            section.sectionFroms = forms
            syncRuntimeFieldsToForms(section)
            forms
        }
    }


    fun completeRecording(
        project: Project,
        section: Section,
        videoPath: String,
        inspectionLength: Double,
        durationSeconds: Long
    ): Boolean {
        // Projects with the "Simple Project" standard skip recording persistence and count as
        // success.
        if (project.standard == "Simple Project") return true
        if (section.videoId <= 0L || videoPath.isBlank()) return false
        return runCatching {
            val file = File(videoPath)
            LibraryFactory.recordingCompleted(
                UpdateVideo().apply {
                    videoId = section.videoId.toString()
                    videoName = file.name
                    filePath = file.absolutePath
                    fileType = file.extension.takeIf { it.isNotBlank() }
                    // fileSize is null when the path is not an existing regular file. Sizes above
                    // Int.MAX_VALUE are clamped; a 3 GB file, for example, reports 2147483647. The
                    // duration is clamped the same way.
                    fileSize = file.takeIf { it.isFile }?.length()?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt()
                    duration = durationSeconds.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                    // BigDecimal.valueOf goes through the double's shortest string form, so 12.3
                    // stays 12.3 and does not become its long binary expansion.
                    this.inspectionLength = BigDecimal.valueOf(inspectionLength)
                },
                project.language
            )
            true
        }.onFailure { LogPlus.e("$TAG: 完成录像持久化失败 videoId=${section.videoId}, ${it.message}") }
            .getOrDefault(false)
    }

    /**
     * Uses videoId and falls back to sid. If neither is positive it returns without doing
     * anything. Library errors are not caught here.
     */
    fun deleteSection(project: Project, section: Section) {
        val videoId = section.videoId.takeIf { it > 0L }
            ?: section.sid?.takeIf { it > 0L }
            ?: return
        withSectionReportDeletion(setOf(videoId)) {
            LibraryFactory.deleteTitleInfoByVideoId(project.standard, videoId.toString(), project.language)
        }
    }

    /**
     * Does nothing for a project without a positive report id. Library errors propagate to the
     * caller.
     */
    fun deleteProject(project: Project) {
        val reportProjectId = project.reportProjectId() ?: return
        LibraryFactory.deleteProjectById(reportProjectId, project.language)
    }


    /**
     * Reuses the defect's existing form when it has one, so a second save works on the same form.
     * A missing form, or any library error, ends in false.
     */
    fun saveDefect(project: Project, section: Section, defect: DefectItem): Boolean {
        return runCatching {
            require(section.videoId > 0L) { "报告库管段ID无效" }
            val form = defect.defectForm ?: LibraryFactory.getAddDefectForm(
                project.standard,
                section.videoId.toString(),
                defect.mainCode.take(2), // the group: an EN main code starts with its group's two letters
                defect.mainCode,
                defect.characterisationFirst,
                defect.characterisationSecond,
                section.inspectionType,
                project.language
            )
            FormUtil.set(form, "mainCode", defect.mainCode)
            FormUtil.set(form, "characterisationFirst", defect.characterisationFirst)
            FormUtil.set(form, "characterisationSecond", defect.characterisationSecond)
            FormUtil.set(form, "quantificationFirst", defect.quantificationFirst)
            FormUtil.set(form, "quantificationSecond", defect.quantificationSecond)
            // position is filled only when the form's value is blank, so a distance already in the
            // form is kept.
            FormUtil.item(form, "position")?.takeIf { it.value?.toString().isNullOrBlank() }?.let {
                it.value = defect.distanceValue(project.unitSelect)
            }
            // Accepts exactly two clock hours of 01–12. "0309" gives "03" and "09"; "0313" or "39"
            // does not match, and null is then passed for both fields.
            val clock = Regex("""^(0[1-9]|1[0-2])(0[1-9]|1[0-2])$""").matchEntire(defect.position.orEmpty())
            FormUtil.set(form, "circumferentialLocationFirst", clock?.groupValues?.get(1))
            FormUtil.set(form, "circumferentialLocationSecond", clock?.groupValues?.get(2))
            FormUtil.set(form, "positionComment", defect.positionComment)
            FormUtil.set(form, "freeText", defect.freeText)
            FormUtil.set(form, "remark", defect.comment)
            // Milliseconds become whole seconds and the remainder is dropped: 12345 ms is stored
            // as 12, and loadDefects reads it back as 12000 ms.
            FormUtil.set(form, "videoTime", defect.videoTimestamp / 1000L)
            FormUtil.set(form, "imagePath", defect.photoPath)
            LibraryFactory.saveOrUpdateDefectInfo(
                project.standard,
                section.inspectionType,
                listOfNotNull(defect.photoPath?.takeIf { it.isNotBlank() }),
                listOf(form!!),
                project.language
            )
            defect.defectForm = form
            // Read from the form after the library call, preferring defectImageId over id.
            // deleteDefects uses this value.
            defect.reportDefectId = FormUtil.value(form, "defectImageId") ?: FormUtil.value(form, "id")
            true
        }.onFailure { LogPlus.e("$TAG: 保存缺陷失败 videoId=${section.videoId}, ${it.message}") }
            .getOrDefault(false)
    }


    /** Writes the defect's picture path into its saved form once the defect itself is stored. */
    fun saveDefectPicFormModel(section: Section, newDefect: DefectItem, picturePath: String, language: String): Boolean {
        return runCatching {
            // Needs defectForm to be set already, by saveDefect or loadDefects. Without it the !!
            // throws and the method returns false.
            val form = newDefect.defectForm!!
            FormUtil.set(form, "imagePath", picturePath)
            // Uses the section's usedStandard, while saveDefect uses the project's standard.
            LibraryFactory.saveOrUpdateDefectInfo(section.usedStandard, section.inspectionType, listOf(picturePath), listOf(form), language)
            true
        }.onFailure { LogPlus.e("$TAG: 保存缺陷图片失败 videoId=${section.videoId}, ${it.message}") }
            .getOrDefault(false)
    }

    fun deleteDefects(project: Project, defects: Collection<DefectItem>) {
        // Several items loaded from one image share a reportDefectId, so distinct sends only one
        // delete per image.
        defects.mapNotNull { it.reportDefectId }.distinct().forEach {
            LibraryFactory.deleteDefectByImageId(project.standard, it, project.language)
        }
    }

    private fun toAppProject(source: ReportProject): Project? {
        // Records whose id is not a positive number are skipped. A valid id is passed twice, as
        // the first argument and again near the end.
        val id = source.id?.trim()?.toLongOrNull()?.takeIf { it > 0L }
        if (id == null) {
            LogPlus.e("$TAG: 忽略无效项目ID=${source.id}")
            return null
        }
        return Project(
            id,
            ObservableField(source.projectName.orEmpty()),
            source.reference.orEmpty(),
            source.projectManager.orEmpty(),
            source.clientOrganization.orEmpty(),
            source.country.orEmpty(),
            source.companyName.orEmpty(),
            source.language.orEmpty().ifBlank { "en" },
            source.standard.orEmpty().ifBlank { "Simple Project" },
            source.note.orEmpty(),
            source.createTime?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli(),
            source.updateTime?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli(),
            if (UnitSystem.parse(source.unitSystem) == UnitSystem.IMPERIAL) 1 else 0,
            source.inspector.orEmpty(),
            source.clientAddress.orEmpty(),
            source.addressDetail.orEmpty(),
            source.clientPostalCode.orEmpty(),
            source.clientCity.orEmpty(),
            id,
            checked = ObservableBoolean(false)
        )
    }

    private fun toAppSection(project: Project, source: TitleInformation): Section? {
        // The title's videoId is preferred, then its id. A title without a positive numeric id is
        // left out of the section lists.
        val videoId = (source.videoId ?: source.id)?.trim()?.toLongOrNull()?.takeIf { it > 0L } ?: return null
        val forms = loadSectionForms(project, videoId)
        // Keeps the form's videoPath first and the library video's fileUrl second, and keeps a
        // path only once when both are the same. syncRuntimeFieldsToForms later writes back only
        // the last entry.
        val videoPaths = LinkedHashSet<String>()
        forms.value("videoPath")?.takeIf { it.isNotBlank() }?.let { videoPaths.add(it) }
        LibraryFactory.getVideoById(videoId.toString(), project.language)
            ?.fileUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { videoPaths.add(it) }
        // Any of these direction codes means the inspection ran against the flow
        val againstFlow = listOf("AGAINST_FLOW", "againstFlow", "UP", "B")
            .any { it.equals(source.inspectionDirection, ignoreCase = true) }
        // Distances come from the forms, not from the title; a missing or non-numeric distance
        // gives 0.0. Numbers use toPlainString, so 1E+2 becomes "100". A non-numeric year or
        // temperature becomes 0.
        return Section(
            videoId,
            project.pid,
            ObservableField(source.pipeLengthRef.orEmpty()),
            forms.value("startDistance")?.toDoubleOrNull() ?: 0.0,
            forms.value("finishDistance")?.toDoubleOrNull() ?: 0.0,
            source.startNodeRef.orEmpty(),
            source.nodeRefTwo.orEmpty(),
            source.location.orEmpty(),
            source.pipeShape.orEmpty(),
            source.length?.toPlainString().orEmpty(),
            source.height?.toPlainString().orEmpty(),
            source.width?.toPlainString().orEmpty(),
            source.startNodeDepth?.toPlainString().orEmpty(),
            source.finishNodeDepth?.toPlainString().orEmpty(),
            source.startAltitude.orEmpty(),
            source.finishAltitude.orEmpty(),
            source.operationYear?.toIntOrNull() ?: 0,
            source.material.orEmpty(),
            source.liningMaterial.orEmpty(),
            source.pipeType.orEmpty(),
            source.sewerSystemUse.orEmpty(),
            source.inspectionMethod.orEmpty(),
            project.standard,
            ObservableBoolean(againstFlow),
            source.cleaning.orEmpty(),
            source.temperature?.toIntOrNull() ?: 0,
            source.precipitation.orEmpty(),
            comment = source.generalRemark.orEmpty(),
            unitSelect = project.unitSelect,
            videoPath = videoPaths.toMutableList(),
            defectList = loadDefects(project, videoId).toMutableList(),
            checked = ObservableBoolean(false),
            videoId = videoId,
            inspectionType = source.inspectionType.orEmpty().ifBlank { "pipeline" }
        ).apply { sectionFroms = forms }
    }

    /**
     * Any failure gives an empty list. An empty sectionFroms then makes prepareSectionForms fetch
     * the forms again at save time.
     */
    private fun loadSectionForms(project: Project, videoId: Long): List<Form> {
        val reportProjectId = project.reportProjectId() ?: return mutableListOf()
        return runCatching {
            LibraryFactory.getTitleInfoForm(
                project.standard,
                LoadFormParams().apply {
                    projectId = reportProjectId
                    standard = project.standard
                    lang = project.language
                    // Forms are loaded with the title's inspection type, "pipeline" when it has none.
                    inspectionType = LibraryFactory.getTitleInfoByVideoId(
                        project.standard,
                        videoId.toString(),
                        project.language
                    )?.inspectionType.orEmpty().ifBlank { "pipeline" }
                    this.videoId = videoId.toString()
                }
            ).orEmpty().toMutableList()
        }.onFailure { LogPlus.e("$TAG: 加载管段表单失败 videoId=$videoId, ${it.message}") }
            .getOrDefault(mutableListOf())
    }

    /**
     * Makes one item per defect entry of each image. The image's edit form, fetched with
     * inspection type "pipeline", is shared as defectForm by every item made from that image. Each
     * field prefers the form, then the entry, then the image or a default. Library errors are not
     * caught and reach getSections.
     */
    private fun loadDefects(project: Project, videoId: Long): List<DefectItem> {
        return LibraryFactory.getDefectInfoList(project.standard, videoId.toString(), project.language)
            .orEmpty()
            .filterNotNull()
            .flatMap { image ->
                val form = image.id?.let { id ->
                    LibraryFactory.getEditDefectForm(
                        project.standard,
                        EditDefectFormQuery().apply {
                            defectImageId = id
                            inspectionType = "pipeline"
                            lang = project.language
                        }
                    )?.formList?.filterNotNull()?.firstOrNull()
                }
                // An image without defect entries still yields one item built from the form
                val infos: List<DefectInfoVO?> = image.defectList.orEmpty().filterNotNull().ifEmpty { listOf(null) }
                infos.map { info ->
                    val videoSeconds = FormUtil.value(form, "videoTime")?.toLongOrNull()
                        ?: image.videoTime?.toLong()
                        ?: info?.videoTime?.toLong()
                        ?: 0L
                    DefectItem(
                        FormUtil.value(form, "mainCode") ?: info?.mainCode ?: "",
                        clockPosition(
                            FormUtil.value(form, "circumferentialLocationFirst") ?: info?.circumferentialLocationFirst,
                            FormUtil.value(form, "circumferentialLocationSecond") ?: info?.circumferentialLocationSecond,
                            info?.location
                        ),
                        FormUtil.value(form, "positionComment") ?: "",
                        FormUtil.value(form, "remark") ?: info?.remark,
                        FormUtil.value(form, "freeText"),
                        FormUtil.value(form, "imagePath") ?: image.fileUrl ?: "",
                        videoSeconds * 1000L,
                        FormUtil.value(form, "position")?.toDoubleOrNull()
                            ?: info?.position?.toDoubleOrNull()
                            ?: 0.0,
                        FormUtil.value(form, "characterisationFirst") ?: info?.characterisationFirst ?: "",
                        FormUtil.value(form, "characterisationSecond") ?: info?.characterisationSecond ?: "",
                        FormUtil.value(form, "quantificationFirst") ?: info?.quantificationFirst ?: "",
                        FormUtil.value(form, "quantificationSecond") ?: info?.quantificationSecond ?: "",
                        project.unitSelect,
                        reportDefectId = image.id ?: info?.defectImageId ?: info?.id
                    ).apply { defectForm = form }
                }
            }
            .toMutableList()
    }

    // Combines two clock hours into a position such as "0309"; falls back when either is invalid
    private fun clockPosition(first: String?, second: String?, fallback: String?): String {
        // Example: "3" and " 9 " give "0309". If either hour is "13" or not a number, the entry's
        // location (or "") is used instead.
        val firstHour = normalizeClockHour(first)
        val secondHour = normalizeClockHour(second)
        if (firstHour != null && secondHour != null) {
            return firstHour + secondHour
        }
        return fallback ?: ""
    }

    /**
     * Trims the text, parses it and keeps only 1–12, padded to two digits: "7" gives "07", while
     * "0" or "ab" give null.
     */
    private fun normalizeClockHour(value: String?): String? =
        value?.trim()?.toIntOrNull()?.takeIf { it in 1..12 }?.toString()?.padStart(2, '0')

    /**
     * Does nothing when the section has no forms. The video path and distances are always written;
     * the descriptive fields are copied only for the "Simple Project" standard.
     */
    private fun syncRuntimeFieldsToForms(section: Section) {
        val forms = section.sectionFroms ?: return
        forms.setValue("videoPath", section.videoPath.lastOrNull())
        forms.setValue("startDistance", section.startDistance)
        forms.setValue("finishDistance", section.finishDistance)
        if (section.usedStandard == "Simple Project") {
            // createTime is split in the device's zone into an ISO date and a time cut to minutes;
            // 14:05:37 is written as "14:05".
            val createAt = Instant.ofEpochMilli(section.createTime).atZone(ZoneId.systemDefault())
            forms.setValue("pipeLengthRef", section.sectionName.get())
            forms.setValue("startNodeRef", section.startManhole)
            forms.setValue("nodeRefTwo", section.finishManhole)
            forms.setValue("location", section.location)
            forms.setValue("inspectionDate", createAt.toLocalDate().toString())
            forms.setValue("inspectionTime", createAt.toLocalTime().withSecond(0).withNano(0).toString())
            forms.setValue("material", section.material)
            forms.setValue("pipeShape", section.shape)
            forms.setValue("length", section.length)
            forms.setValue("width", section.width)
            forms.setValue("height", section.height)
            forms.setValue("startNodeDepth", section.startNodeDepth)
            forms.setValue("finishNodeDepth", section.finishNodeDepth)
            forms.setValue("operationYear", section.year)
            forms.setValue("liningMaterial", section.liningMaterial)
            forms.setValue("pipeType", section.typeOfSewer)
            forms.setValue("sewerSystemUse", section.useOfSewer)
            forms.setValue("inspectionMethod", section.inspectionProcedure)
            forms.setValue("cleaning", section.cleaned)
            forms.setValue("temperature", section.temperature)
            forms.setValue("precipitation", section.weather)
            forms.setValue("generalRemark", section.comment)
        }
    }

    /**
     * pfid is preferred whenever it is non-null, even at 0. pfid 0 with pid 5 gives null, and so
     * does a null pfid with pid 0.
     */
    private fun Project.reportProjectId(): String? = (pfid ?: pid).takeIf { it > 0L }?.toString()

    /**
     * Looks through the forms in order and returns the first item with that field, trimmed. An
     * empty value gives null, and later items with the same field are ignored.
     */
    private fun List<Form>.value(field: String): String? =
        asSequence().flatMap { it.itemList.asSequence() }.firstOrNull { it.field == field }?.value?.toString()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Sets only the first matching item. A field no form contains is skipped without error, unlike
     * the checked FormUtil.set calls in saveProject.
     */
    private fun List<Form>.setValue(field: String, value: Any?) {
        asSequence().flatMap { it.itemList.asSequence() }.firstOrNull { it.field == field }?.value = value
    }

}
