/*
 * Builds the forms for simple reports. The assembler lays out the project, section and defect
 * forms, and stored payloads from the repository are written into them through the codec. Several
 * add and edit entry points delegate to one another: title forms serve both add and edit, and
 * loadAddForms reuses the defect add form. Bulk defect edit forms are not provided. A missing
 * language falls back to "en" when building forms.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.biz.BaseBiz
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.simple.SimpleReportFormAssembler
import com.garnelio.robot.reportlibrary.simple.SimpleReportFormCodec
import com.garnelio.robot.reportlibrary.simple.SimpleReportLabelResolver
import com.garnelio.robot.reportlibrary.simple.SimpleReportLabels
import com.garnelio.robot.reportlibrary.simple.SimpleReportRepository
import com.garnelio.robot.reportlibrary.util.FormUtil

/**
 * The repository can be injected; by default a new SimpleReportRepository is created for each
 * strategy.
 */
class SimpleReportFormStrategy(
    private val repository: SimpleReportRepository = SimpleReportRepository()
) : AbstractFormStrategy<Form>() {

    private val assembler = SimpleReportFormAssembler(
        SimpleReportLabelResolver(SimpleReportLabels::resolve)
    )

    override fun loadAddDefectForm(params: LoadFormParams?): MutableList<Form> {
        // videoId is used as the section id here, so null params or a null videoId throws.
        val sectionId = params?.videoId ?: throw IllegalArgumentException("Simple report section id is required")
        return mutableListOf(assembler.defectForm(sectionId, params.lang ?: "en"))
    }

    /**
     * Returns null here; stored defects are edited through getEditDefectForm instead.
     */
    override fun loadEditDefectForm(params: LoadFormParams?): Form? = null

    override fun loadAddTitleForms(params: LoadFormParams?): MutableList<Form> {
        val projectId = params?.projectId ?: throw IllegalArgumentException("Simple report project id is required")
        // Forms are filled only when a section id is given and that stored section has a payload;
        // otherwise they come back blank.
        val forms = assembler.sectionForms(projectId, params.videoId, params.lang ?: "en")
        params.videoId?.let { sectionId ->
            val payload = repository.section(sectionId)?.payload
            if (payload != null) {
                SimpleReportFormCodec.fill(forms, payload)
            }
        }
        // Hand out a copy of the filled forms
        return forms.toMutableList()
    }

    override fun loadEditTitleForms(params: LoadFormParams?): MutableList<Form> =
        loadAddTitleForms(params)

    override fun loadAddForms(params: LoadFormParams?): MutableList<Form> =
        loadAddDefectForm(params)

    override fun loadEditForms(params: LoadFormParams?): MutableList<Form> = mutableListOf()

    override fun getAddProjectForm(lang: String?): Form =
        assembler.projectForm(lang ?: "en")

    override fun getEditProjectForm(id: String?, lang: String?): Form {
        val form = getAddProjectForm(lang)
        // If no project is found, the blank add form is returned unchanged.
        val project = BaseBiz().getProjectById(id, lang)
        if (project != null) {
            FormUtil.fillForm(project, form.itemList)
        }
        return form
    }

    override fun getAddDefectForm(
        videoId: String?,
        groupCode: String?,
        mainCode: String?,
        code1: String?,
        code2: String?,
        inspectionType: String?,
        lang: String?
    ): Form {
        // requireNotNull throws IllegalArgumentException for a null videoId.
        val form = assembler.defectForm(
            requireNotNull(videoId),
            lang ?: "en"
        )
        // Of the code arguments, only mainCode is written into the form. This FormUtil comes from
        // the form package, not the imported util one.
        com.garnelio.robot.reportlibrary.form.FormUtil.set(form, "mainCode", mainCode)
        return form
    }

    override fun getEditDefectForm(query: EditDefectFormQuery?): EditDefectForm? {
        // Returns null when the query or its defectImageId is missing, or when no defect record is
        // stored.
        val defectImageId = query?.defectImageId ?: return null
        val record = repository.defect(defectImageId) ?: return null
        val forms = assembler.defectForm(record.videoId.orEmpty(), query.lang ?: "en")
            .also { SimpleReportFormCodec.fill(listOf(it), record.payload) }
        return EditDefectForm().apply {
            formList = mutableListOf(forms)
            // imagePaths is set only if the decoded payload holds a non-blank imagePath; otherwise
            // it stays null rather than an empty list.
            imagePaths = SimpleReportFormCodec.decode(record.payload).get("imagePath")?.toString()
                ?.takeIf { it.isNotBlank() }?.let { mutableListOf(it) }
        }
    }
}
