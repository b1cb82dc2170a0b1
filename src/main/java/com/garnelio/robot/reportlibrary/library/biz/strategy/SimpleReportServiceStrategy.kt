/*
 * Stores simple-report sections and defects as encoded form payloads and builds the report
 * document from them. Saving a section encodes all of its forms into one payload on a section
 * record. Saving a defect encodes its defect and image forms together into one defect record
 * linked to a section through the "videoId" form value. Reads decode these payloads into key/value
 * maps and copy selected keys into TitleInformation or DefectImageVO objects. Report generation
 * loads the project, filters its sections, decodes each section with its defects, picks a slope
 * image and a template, and passes everything to SimpleReportDocumentGenerator.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.biz.BaseBiz
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.mapper.ReportTemplateMapper
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.DefectInfoVO
import com.garnelio.robot.reportlibrary.simple.SimpleReportDefectRecord
import com.garnelio.robot.reportlibrary.simple.SimpleReportDocumentData
import com.garnelio.robot.reportlibrary.simple.SimpleReportDocumentGenerator
import com.garnelio.robot.reportlibrary.simple.SimpleReportDocumentSection
import com.garnelio.robot.reportlibrary.simple.SimpleReportFormCodec
import com.garnelio.robot.reportlibrary.simple.SimpleReportRepository
import com.garnelio.robot.reportlibrary.simple.SimpleReportSectionRecord
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import java.io.File

/**
 * SIMPLE-REPORT service strategy that stores sections and defects as encoded form payloads.
 */
class SimpleReportServiceStrategy(
    private val repository: SimpleReportRepository = SimpleReportRepository()
) : UnsupportedServiceStrategy<Form>(StandardEnum.SIMPLE_REPORT.value) {

    override fun saveOrUpdateTitleInfo(
        videoId: String?,
        inspectionType: String?,
        list: List<Form>?,
        lang: String?
    ): String {
        val forms = list?.filterNotNull() ?: emptyList()
        // The section id comes from the explicit videoId first, then from a "videoId" value inside
        // the forms, and only then from a new Snowflake id. For example, a null videoId with forms
        // carrying videoId "42" reuses "42", so a form saved earlier keeps its record id. This
        // lookup reads the unfiltered list, while only the filtered forms are encoded.
        val sectionId = videoId ?: FormUtil.value(list, "videoId") ?: SnowflakeManager.nextIdStr()
        // Throws before any form is modified or stored, so a missing project id leaves nothing
        // saved.
        val projectId = FormUtil.value(list, "projectId")
            ?: throw IllegalArgumentException("Simple report project id is required")

        // Writes the chosen id into every form so that the encoded payload carries it and later
        // saves resolve the same id.
        forms.forEach { FormUtil.set(it, "videoId", sectionId) }
        repository.saveSection(
            SimpleReportSectionRecord().also {
                it.id = sectionId
                it.projectId = projectId
                it.payload = SimpleReportFormCodec.encode(forms)
            }
        )
        // The returned id is the key that defects must use as their "videoId" and that the title
        // lookups expect.
        return sectionId
    }

    /**
     * Returns null when the repository has no section for the id.
     */
    override fun getTitleInfoById(id: String?, lang: String?): TitleInformation? =
        repository.section(id)?.toTitleInformation()

    /**
     * A section record's id is also its video id, so both lookups are the same.
     */
    override fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? =
        getTitleInfoById(videoId, lang)

    override fun getTitleInfoListByProjectId(
        projectId: String?,
        lang: String?
    ): List<TitleInformation> = repository.sections(projectId).map { it.toTitleInformation() }

    override fun deleteTitleInfoByProjectId(projectId: String?, lang: String?) {
        repository.deleteSections(projectId)
    }

    override fun deleteTitleInfoByVideoId(videoId: String?, lang: String?) {
        repository.deleteSection(videoId)
    }

    override fun saveDefect(inspectionType: String?, forms: DefectForm?, lang: String?) {
        // Defect and image forms are merged into one list and stored as a single record. A null
        // form yields an empty list, which saveForms rejects.
        val defectForms = forms?.defectForms ?: emptyList<Form>()
        val imageForms = forms?.imageForms ?: emptyList<Form>()
        saveForms((defectForms + imageForms).filterNotNull())
    }

    override fun saveOrUpdateDefectInfo(
        inspectionType: String?,
        editDefectForm: EditDefectForm?,
        lang: String?
    ) {
        saveForms(editDefectForm?.formList?.filterNotNull() ?: emptyList())
    }

    override fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO> =
        repository.defects(videoId).map { record ->
            val values = SimpleReportFormCodec.decode(record.payload)
            // Each defect record becomes one DefectImageVO holding exactly one DefectInfoVO, and
            // both carry the record id.
            DefectImageVO().apply {
                id = record.id
                this.videoId = record.videoId
                /**
                 * Parses through BigDecimal and truncates, so "12.7" becomes 12. Non-numeric or
                 * missing text gives null.
                 */
                videoTime = values["videoTime"]?.toString()?.toBigDecimalOrNull()?.toInt()
                fileUrl = values["imagePath"]?.toString()
                defectList = mutableListOf(
                    DefectInfoVO().apply {
                        id = record.id
                        mainCode = values["mainCode"]?.toString()
                        position = values["position"]?.toString()
                        circumferentialLocationFirst = values["circumferentialLocationFirst"]?.toString()
                        circumferentialLocationSecond = values["circumferentialLocationSecond"]?.toString()
                        remark = values["remark"]?.toString()
                    }
                )
            }
        }

    override fun deleteDefectByImageId(defectImageId: String?, lang: String?) {
        // Image and defect share one record, so deleting by image id and deleting by defect id
        // remove the same record.
        repository.deleteDefect(defectImageId)
    }

    override fun deleteDefectById(id: String?, lang: String?) {
        repository.deleteDefect(id)
    }

    override fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String?
    ): String = generateReportForHMX(
        GenerateReportQuery().also {
            it.targetFile = targetFile
            it.projectId = projectId
            it.tid = tid
            it.lang = lang
        }
    )

    override fun generateReportForHMX(query: GenerateReportQuery?): String {
        requireNotNull(query) { "GenerateReportQuery is required" }
        val projectId = requireNotNull(query.projectId) { "Simple report project id is required" }
        val targetFile = requireNotNull(query.targetFile) { "Simple report target file is required" }
        val project = BaseBiz().getProjectById(projectId, query.lang)
            ?: throw IllegalArgumentException("Simple report project not found: $projectId")

        val includedVideoIds = query.includedVideoIds
        // A null includedVideoIds keeps every section of the project, while an empty collection
        // keeps none.
        val includedSections = repository.sections(projectId)
            .filter { includedVideoIds == null || it.id in includedVideoIds }
        val sections = includedSections
            .map { section ->
                val values = SimpleReportFormCodec.decode(section.payload)
                val videoName = values["pipeLengthRef"]?.toString()
                SimpleReportDocumentSection(
                    id = section.id,
                    values = values,
                    defects = repository.defects(section.id)
                        .map { SimpleReportFormCodec.decode(it.payload) },
                    slopeImagePath = resolveSlopeImagePath(
                        request = query,
                        record = section,
                        values = values,
                        sectionCount = includedSections.size
                    )
                )
            }

        // A non-blank unit system on the project wins. Otherwise the query's unit system is used,
        // and it must be set in that case.
        val unitSystem = project.unitSystem?.takeIf { it.isNotBlank() }
            ?.let { UnitSystem.parse(it) }
            ?: query.unitSystem!!
        return SimpleReportDocumentGenerator(
            templatePath = resolveTemplatePath(query.tid),
            unitSystem = unitSystem
        ).generate(
            data = SimpleReportDocumentData(project, sections),
            targetFile = targetFile,
            lang = query.lang ?: project.language ?: "en",
            progress = query.progressListener,
            logoBitmap = query.reportLogoBitmap,
            slogan = query.reportSlogan,
            includedPages = query.includedPages
        )
    }

    /**
     * Looks up the cut-slope image of a section. Candidate keys (section id, video file
     * name, its base name, pipe length reference) are tried in order and the first mapped
     * path that is an existing file wins; the single cut-slope image is only used as a
     * fallback for a single-section report.
     */
    private fun resolveSlopeImagePath(
        request: GenerateReportQuery,
        record: SimpleReportSectionRecord,
        values: Map<String, Any?>,
        sectionCount: Int
    ): String? {
        val videoFileName = values["videoFileName"]?.toString()?.takeIf { it.isNotBlank() }
        // With videoFileName "videos/p1.mp4" the candidates are the section id, "videos/p1.mp4",
        // "p1.mp4" and the pipe length reference. distinct drops the name when it is already bare.
        val candidates = listOfNotNull(
            record.id,
            videoFileName,
            videoFileName?.let(::File)?.name,
            values["pipeLengthRef"]?.toString()
        ).distinct()

        // The sequence is lazy and stops at the first mapped path that exists, skipping map
        // entries that point at missing files.
        return candidates.asSequence()
            .mapNotNull { request.cutSlopeImageMap?.get(it) }
            .firstOrNull { File(it).isFile }
            ?: run {
                val singleSectionFallback = request.cutSlopeImage
                // The fallback is refused when there are several sections, so one image is never
                // attached to all of them.
                if (singleSectionFallback == null || sectionCount != 1 || !File(singleSectionFallback).isFile) null
                else singleSectionFallback
            }
    }

    private fun resolveTemplatePath(tid: Int?): String {
        // Without a tid, the template with the lowest sort value wins, and ties are broken by the
        // lowest id. Null values count as Int.MAX_VALUE. For example, (sort null, id 1), (2, 5)
        // and (2, 3) select id 3.
        val template = SqlSessionQuery().query { session ->
            val mapper = session.getMapper(ReportTemplateMapper::class.java)
            if (tid != null) mapper.selectById(tid)
            else mapper.selectList(StandardEnum.SIMPLE_REPORT.value).orEmpty()
                .filterNotNull()
                .minWithOrNull(compareBy({ it.sort ?: Int.MAX_VALUE }, { it.id ?: Int.MAX_VALUE }))
        }
        // An explicit tid must resolve to an existing template of the simple-report standard, or
        // an IllegalArgumentException is thrown. Without a tid, a missing template is not an
        // error.
        if (tid != null) {
            val selectedTemplate = requireNotNull(template) { "Simple report template not found: $tid" }
            require(selectedTemplate.standard == StandardEnum.SIMPLE_REPORT.value) {
                "Report template $tid does not belong to ${StandardEnum.SIMPLE_REPORT.value}"
            }
        }
        // A missing template or a blank file path falls back to the bundled template path.
        return template?.filePath?.takeIf { it.isNotBlank() }
            ?: "/template/simple-report-template.docx"
    }

    private fun saveForms(forms: List<Form>) {
        // An empty list is rejected because the record id and the section id are both read from
        // the forms.
        require(forms.isNotEmpty()) { "Simple report defect form is required" }
        // Reusing the "id" found in the forms lets a repeated save keep the same record id. Only
        // forms without an id get a new Snowflake id.
        val id = FormUtil.value(forms, "id") ?: SnowflakeManager.nextIdStr()
        val sectionId = requireNotNull(FormUtil.value(forms, "videoId")) {
            "Simple report section id is required"
        }
        // Stamping both ids into every form keeps the encoded payload consistent with the record
        // fields, so an edit that resubmits these forms finds the same ids again.
        forms.forEach {
            FormUtil.set(it, "id", id)
            FormUtil.set(it, "videoId", sectionId)
        }
        repository.saveDefect(
            SimpleReportDefectRecord().also {
                it.id = id
                it.videoId = sectionId
                it.payload = SimpleReportFormCodec.encode(forms)
            }
        )
    }

    private fun SimpleReportSectionRecord.toTitleInformation(): TitleInformation {
        val values = SimpleReportFormCodec.decode(payload)
        // Blank values become null here, so a field stored as "" is read back as null rather than
        // as an empty string.
        fun text(key: String) = values[key]?.toString()?.takeIf(String::isNotBlank)
        // Non-numeric text such as "abc" gives null instead of throwing.
        fun decimal(key: String) = text(key)?.toBigDecimalOrNull()

        return TitleInformation().apply {
            id = this@toTitleInformation.id
            // id and videoId are both set to the section id, matching how getTitleInfoByVideoId
            // looks sections up.
            videoId = this@toTitleInformation.id
            projectId = this@toTitleInformation.projectId
            standard = StandardEnum.SIMPLE_REPORT.value
            pipeLengthRef = text("pipeLengthRef")
            startNodeRef = text("startNodeRef")
            nodeRefTwo = text("nodeRefTwo")
            location = text("location")
            pipeShape = text("pipeShape")
            length = decimal("length")
            height = decimal("height")
            width = decimal("width")
            startNodeDepth = decimal("startNodeDepth")
            finishNodeDepth = decimal("finishNodeDepth")
            startAltitude = text("startAltitude")
            finishAltitude = text("finishAltitude")
            operationYear = text("operationYear")
            material = text("material")
            liningMaterial = text("liningMaterial")
            pipeType = text("pipeType")
            sewerSystemUse = text("sewerSystemUse")
            inspectionMethod = text("inspectionMethod")
            inspectionDirection = text("inspectionDirection")
            cleaning = text("cleaning")
            temperature = text("temperature")
            precipitation = text("precipitation")
            generalRemark = text("generalRemark")
        }
    }
}
