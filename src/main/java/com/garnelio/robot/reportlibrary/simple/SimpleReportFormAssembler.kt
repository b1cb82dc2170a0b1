/*
 * Builds localized form definitions for a simple report: one project form, three section forms and
 * one defect form. Each public method passes a builder block to form, which resolves the title and
 * collects the FormItem objects that item creates. Every label key and option label goes through
 * the injected resolver with the caller's language. Hidden items carry identifiers and fixed
 * values such as the standard, the language and parent ids, so they travel with the form without
 * being shown. Nothing is cached, so each call builds new objects and resolves every label again.
 */
package com.garnelio.robot.reportlibrary.simple

import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.FormItemDataTypeEnum
import com.garnelio.robot.reportlibrary.model.enums.FormItemTypeEnum
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum

/**
 * The resolver is the only dependency, and whatever text it returns is used as is for form titles,
 * item labels and option names.
 */
class SimpleReportFormAssembler(private val labels: SimpleReportLabelResolver) {

    /**
     * The first four items are hidden, and three of them are prefilled: the standard code, the
     * request language and the unit system. Visible header fields follow, and of those the name,
     * date and note are required.
     */
    fun projectForm(lang: String): Form = form("simpleProject", "simple.project.form", lang) {
        add(item("id", "simple.hidden.id", lang, hidden = true))
        add(item("standard", "simple.project.standard", lang, value = StandardEnum.SIMPLE_REPORT.value, hidden = true))
        add(item("language", "simple.project.language", lang, value = lang, hidden = true))
        // unitSystemItem returns a visible item by default, so hide is set afterwards; the item
        // keeps its METRIC value and both options.
        add(unitSystemItem(lang).apply { hide = true })
        add(item("projectName", "simple.project.name", lang, required = true))
        // Date items pair the DATE widget type with the DATE data type and a yyyy-MM-dd pattern;
        // the section time item does the same with TIME and HH:mm.
        add(item("projectDate", "simple.project.date", lang, type = FormItemTypeEnum.DATE, dataType = FormItemDataTypeEnum.DATE, format = "yyyy-MM-dd", required = true))
        add(item("inspector", "simple.project.inspector", lang))
        add(item("clientOrganization", "simple.project.customer", lang))
        add(item("clientAddress", "simple.project.address.one", lang))
        // The resolved label is overwritten right after item sets it, so the text for
        // simple.project.address.two is not what this item carries.
        add(item("addressDetail", "simple.project.address.two", lang).apply { label = "" })
        add(item("clientPostalCode", "simple.project.postal.code", lang))
        add(item("clientCity", "simple.project.city", lang))
        add(item("note", "simple.project.note", lang, required = true))
        add(item("reference", "simple.project.reference", lang, hidden = true))
        add(item("projectManager", "simple.project.manager", lang, hidden = true))
        add(item("companyName", "simple.project.company", lang, hidden = true))
    }

    /**
     * Returns three forms in a fixed order: general, geometry, environment. projectId and
     * sectionId are stored as hidden values so encoded data keeps its parent links; a null
     * sectionId leaves videoId without a value.
     */
    fun sectionForms(projectId: String, sectionId: String?, lang: String): List<Form> = mutableListOf(
        form("simpleSectionGeneral", "simple.section.general", lang) {
            add(item("projectId", "simple.hidden.project.id", lang, value = projectId, hidden = true))
            add(item("videoId", "simple.hidden.section.id", lang, value = sectionId, hidden = true))
            add(item("videoPath", "simple.hidden.video.path", lang, hidden = true))
            add(item("pipeLengthRef", "simple.section.name", lang, required = true))
            add(item("location", "simple.section.location", lang))
            add(item("inspectionDate", "simple.section.date", lang, type = FormItemTypeEnum.DATE, dataType = FormItemDataTypeEnum.DATE, format = "yyyy-MM-dd", required = true))
            add(item("inspectionTime", "simple.section.time", lang, type = FormItemTypeEnum.TIME, dataType = FormItemDataTypeEnum.TIME, format = "HH:mm"))
            add(item("material", "simple.section.material", lang))
            // Distances and depths use the NUMBER data type with a unit suffix; the suffix is only
            // stored on the item, and nothing here converts the value.
            add(item("startDistance", "simple.section.start.distance", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            add(item("finishDistance", "simple.section.finish.distance", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            add(item("startNodeRef", "simple.section.start.manhole", lang, hidden = true))
            add(item("nodeRefTwo", "simple.section.finish.manhole", lang, hidden = true))
        },
        form("simpleSectionGeometry", "simple.section.geometry", lang) {
            add(item("pipeShape", "simple.section.shape", lang))
            add(item("length", "simple.section.length", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m"))
            add(item("width", "simple.section.width", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "mm"))
            add(item("height", "simple.section.height", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "mm"))
            add(item("startNodeDepth", "simple.section.start.depth", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            add(item("finishNodeDepth", "simple.section.finish.depth", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            add(item("startAltitude", "simple.section.start.altitude", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            add(item("finishAltitude", "simple.section.finish.altitude", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m", hidden = true))
            // operationYear uses INT rather than NUMBER, which makes it the only whole-number
            // field among these forms.
            add(item("operationYear", "simple.section.year", lang, dataType = FormItemDataTypeEnum.INT, hidden = true))
            add(item("liningMaterial", "simple.section.lining.material", lang, hidden = true))
            add(item("pipeType", "simple.section.sewer.type", lang, hidden = true))
            add(item("sewerSystemUse", "simple.section.sewer.use", lang, hidden = true))
        },
        form("simpleSectionEnvironment", "simple.section.environment", lang) {
            // The select stores the first element of each pair as its value and shows the resolved
            // second element; it is required and has no default value.
            add(item("inspectionDirection", "simple.section.direction", lang, type = FormItemTypeEnum.SELECT, required = true, options = options(arrayOf("AGAINST_FLOW" to "simple.direction.upstream", "IN_FLOW" to "simple.direction.downstream"), lang)))
            add(item("generalRemark", "simple.section.comment", lang, required = true))
            add(item("inspectionMethod", "simple.section.procedure", lang, hidden = true))
            add(item("cleaning", "simple.section.cleaned", lang, hidden = true))
            add(item("temperature", "simple.section.temperature", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "°C", hidden = true))
            add(item("precipitation", "simple.section.weather", lang, hidden = true))
        },
    )

    /**
     * videoId links the defect to its section, while id is left without a value.
     */
    fun defectForm(sectionId: String, lang: String): Form = form("simpleDefect", "simple.defect.form", lang) {
        add(item("id", "simple.hidden.id", lang, hidden = true))
        add(item("videoId", "simple.hidden.section.id", lang, value = sectionId, hidden = true))
        add(item("mainCode", "simple.defect.code", lang, required = true))
        add(item("freeText", "simple.defect.free.text", lang))
        add(item("positionComment", "simple.defect.position.comment", lang))
        add(item("position", "simple.defect.distance", lang, dataType = FormItemDataTypeEnum.NUMBER, suffix = "m"))
        // Both circumferential positions are hidden numbers that reuse the hidden-id label key.
        add(item("circumferentialLocationFirst", "simple.hidden.id", lang, dataType = FormItemDataTypeEnum.NUMBER, hidden = true))
        add(item("circumferentialLocationSecond", "simple.hidden.id", lang, dataType = FormItemDataTypeEnum.NUMBER, hidden = true))
        add(item("remark", "simple.defect.comment", lang))
        add(item("imagePath", "simple.defect.photo", lang))
        // videoTime is a number with no suffix, unlike position, which carries m.
        add(item("videoTime", "simple.defect.video.time", lang, dataType = FormItemDataTypeEnum.NUMBER))
    }

    /**
     * The builder block runs on a new ArrayList, so items keep the order in which the block adds
     * them.
     */
    private fun form(code: String, name: String, lang: String, items: MutableList<FormItem>.() -> Unit) = Form().apply {
        formCode = code
        formName = labels.resolve(name, lang)
        itemList = ArrayList<FormItem>().apply(items)
    }

    /**
     * Maps named arguments onto a FormItem; the defaults give a visible, optional text input. Enum
     * arguments are stored by name, e.g. FormItemTypeEnum.SELECT becomes the string SELECT.
     */
    private fun item(field: String, label: String, lang: String, value: Any? = null, hidden: Boolean = false, required: Boolean = false, type: FormItemTypeEnum = FormItemTypeEnum.INPUT, dataType: FormItemDataTypeEnum = FormItemDataTypeEnum.TEXT, suffix: String? = null, format: String? = null, options: List<DictData>? = null) = FormItem().also {
        it.field = field
        it.label = labels.resolve(label, lang)
        it.value = value
        it.hide = hidden
        it.required = required
        it.type = type.name
        it.dataType = dataType.name
        it.suffix = suffix
        it.format = format
        it.dictDataList = options
    }

    /**
     * A select with METRIC preselected and two unit options; it is returned visible, so each
     * caller decides whether to hide it.
     */
    private fun unitSystemItem(lang: String) = item("unitSystem", "simple.project.unit.system", lang, value = "METRIC", type = FormItemTypeEnum.SELECT, options = options(arrayOf("METRIC" to "simple.unit.metric", "IMPERIAL" to "simple.unit.imperial"), lang))

    /**
     * Turns (value, label key) pairs into DictData in array order; enName receives the same
     * resolved text as dictName.
     */
    private fun options(values: Array<Pair<String, String>>, lang: String) = values.map { (value, label) ->
        DictData().also {
            it.dictValue = value
            it.dictName = labels.resolve(label, lang)
            it.enName = it.dictName
        }
    }
}
