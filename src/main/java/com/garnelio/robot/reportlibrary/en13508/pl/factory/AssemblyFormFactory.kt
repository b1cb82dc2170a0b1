/*
 * Builds the form definitions for sewer inspection records: ordered lists of FormItem descriptors
 * that give each field its label, input type, data type, unit, dictionary code, visibility and
 * sort key. Most public builders start from the hidden identity items added by buildHideFormItem,
 * add their visible items, and return the list sorted by sort, choosing pipeline or manhole
 * variants from the request's inspection type. The defect builders also read defect codes and
 * dictionary entries from the database, which decide the select options and which characterisation
 * and quantification items exist. fillForm later copies an object's field values into a built item
 * list by field name.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.en13508.factory.DefectFormMetadata
import com.garnelio.robot.reportlibrary.en13508.pl.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.DefectCodeMapper
import com.garnelio.robot.reportlibrary.mapper.DictDataMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil
import org.apache.ibatis.session.SqlSession
import java.util.Locale

/**
 * Singleton with no mutable state of its own. Each builder creates new FormItem objects on every
 * call and assembles them into a fresh form, so a returned form can be edited by the caller
 * without changing what the next call produces. Database access is opened per call through a new
 * SqlSessionQuery, and the logger is the only member shared between calls.
 */
object AssemblyFormFactory {

    /**
     * Only assemblyDynamicDefectForm writes to this logger: one line before its lookups and one
     * line per emitted item. It records the project id, the inspection type, and each item's field
     * and label.
     */
    private val log: Logger = LoggerFactory.getLogger(AssemblyFormFactory::class.java)

    /**
     * Builds the "other" form. It holds precipitation, temperature, flow control measures and a
     * required general remark, plus an atmosphere select for manhole inspections. Visible sort
     * keys run 0, 1, 2, 5, with 4 used by the manhole-only item. After sorting, the manhole order
     * is precipitation, temperature, flow control, atmosphere, remark, and the pipeline order
     * skips atmosphere.
     */
    fun createOtherForm(params: BuildFormParam): EN13508Form {
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("other.form.name", lang)
        form.formCode = "other"
        val formItemList: MutableList<FormItem> = ArrayList()
        // The hidden identity items are added first but carry sort 999, or 9999 for defectImageId.
        // The final sort therefore moves them behind every visible item here, since those use keys
        // 0 to 5.
        buildHideFormItem(formItemList, params)

        val precipitation = FormItem()
        precipitation.label = I18nUtil.getMessage("other.precipitation", lang)
        precipitation.field = "precipitation"
        precipitation.type = "SELECT"
        precipitation.sort = 0
        precipitation.required = false
        precipitation.dataType = "TEXT"
        precipitation.dictTypeCode = "precipitation"
        formItemList.add(precipitation)

        val temperature = FormItem()
        temperature.label = I18nUtil.getMessage("other.temperature", lang)
        temperature.field = "temperature"
        temperature.type = "SELECT"
        temperature.sort = 1
        temperature.required = false
        temperature.dataType = "TEXT"
        temperature.dictTypeCode = "temperature"
        formItemList.add(temperature)

        val flowControlMeasures = FormItem()
        // If the message lookup yields null, the Elvis fallback turns this label into an empty
        // string. Most other labels in this object take the lookup result without a fallback.
        flowControlMeasures.label = I18nUtil.getMessage("other.flow.control.measures", lang) ?: ""
        flowControlMeasures.field = "flowControlMeasures"
        flowControlMeasures.type = "SELECT"
        flowControlMeasures.sort = 2
        flowControlMeasures.required = false
        flowControlMeasures.dataType = "TEXT"
        flowControlMeasures.dictTypeCode = "flow_control_measures"
        // This pattern repeats throughout the object. A select carries a free-text companion in
        // associatedFormItem, and the companion is never added to the item list itself. Because it
        // never takes part in the list sort, its sort of 0 does not compete with top-level items.
        // fillForm still reaches it, because it searches associated items as well as top-level
        // ones.
        val flowControlMeasuresOther = FormItem()
        flowControlMeasuresOther.label = I18nUtil.getMessage("defect.remark", lang) ?: ""
        flowControlMeasuresOther.field = "flowControlMeasuresOther"
        flowControlMeasuresOther.type = "INPUT"
        flowControlMeasuresOther.sort = 0
        flowControlMeasuresOther.required = true
        flowControlMeasuresOther.dataType = "TEXT"
        flowControlMeasures.associatedFormItem = flowControlMeasuresOther
        formItemList.add(flowControlMeasures)

        val generalRemark = FormItem()
        generalRemark.label = I18nUtil.getMessage("other.general.remark", lang)
        generalRemark.field = "generalRemark"
        generalRemark.type = "INPUT"
        generalRemark.sort = 5
        generalRemark.required = true
        generalRemark.dataType = "TEXT"
        formItemList.add(generalRemark)
        // The comparison ignores case, and a null inspection type simply compares unequal. So only
        // "MANHOLE", in any letter case, adds the atmosphere item. "PIPELINE", null and any other
        // value get the four base items only.
        if ("MANHOLE".equals(params.inspectionType, ignoreCase = true)) {
            val atmosphere = FormItem()
            atmosphere.label = I18nUtil.getMessage("manhole.other.atmosphere", lang)
            atmosphere.field = "atmosphere"
            atmosphere.type = "SELECT"
            atmosphere.sort = 4
            atmosphere.required = false
            atmosphere.dataType = "TEXT"
            atmosphere.dictTypeCode = "chamber_atmosphere"
            val atmosphereOther = FormItem()
            atmosphereOther.label = I18nUtil.getMessage("defect.remark", lang)
            atmosphereOther.field = "atmosphereOther"
            atmosphereOther.type = "INPUT"
            atmosphereOther.sort = 0
            atmosphereOther.required = true
            atmosphereOther.dataType = "TEXT"
            atmosphere.associatedFormItem = atmosphereOther
            formItemList.add(atmosphere)
        }
        // compareBy on sort, used with Kotlin's stable sortedWith, keeps items with equal keys in
        // the order they were added. For example, several hidden items at 999 stay in their
        // insertion order behind the visible items.
        val sortedBy = formItemList.sortedWith(createOtherFormComparator())
        form.itemList = sortedBy.toMutableList()
        return form
    }

    /**
     * Dispatches on inspection type. Only "PIPELINE", in any case, builds pipe details. Any other
     * value, including null or an unknown type, falls through to the manhole details. Both
     * builders return their items in insertion order, so the ordering is applied once here.
     */
    fun createDetailsForm(params: BuildFormParam): EN13508Form {
        val form: EN13508Form
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) {
            form = assemblyPipeDetailsForm(params)
        } else {
            form = assemblyManholeDetailsForm(params)
        }
        // This sort is what moves the hidden identity items, and in the pipe variant the two
        // hidden altitude items, behind the visible fields. The builders add those hidden items
        // before or between the visible ones.
        val sortedBy = form.itemList.sortedWith(createDetailsFormComparator())
        form.itemList = sortedBy.toMutableList()
        return form
    }

    /**
     * Manhole details. Depth is in metres and required. Access and cover dimensions are in
     * millimetres, followed by materials, use of the sewer system, strategic importance, cleaning,
     * operation year and steps. The sixteen visible items use sort keys 0 to 15 in the same order
     * they are added, so sorting only relocates the hidden identity items.
     */
    private fun assemblyManholeDetailsForm(params: BuildFormParam): EN13508Form {
        val lang: String? = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("manhole.details.form.name", lang)
        form.formCode = "manholeDetails"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)

        val manholeDepth = FormItem()
        manholeDepth.label = I18nUtil.getMessage("manhole.details.depth.of.manhole", lang)
        manholeDepth.field = "manholeDepth"
        manholeDepth.type = "INPUT"
        manholeDepth.sort = 0
        manholeDepth.required = true
        manholeDepth.dataType = "NUMBER"
        // suffix is the unit shown beside a numeric input. Depth uses metres, while the access,
        // unit length and cover dimensions below use "mm". Values entered here are therefore on
        // different scales depending on the item.
        manholeDepth.suffix = "m"
        formItemList.add(manholeDepth)

        val accessShape = FormItem()
        accessShape.label = I18nUtil.getMessage("manhole.details.shape.of.access", lang)
        accessShape.field = "accessShape"
        accessShape.type = "SELECT"
        accessShape.sort = 1
        accessShape.required = false
        accessShape.dataType = "TEXT"
        accessShape.dictTypeCode = "access_shape"
        // Companion text input for the access shape select. It is marked required, unlike the
        // optional select it belongs to, and it lives only in associatedFormItem.
        val accessShapeOther = FormItem()
        accessShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        accessShapeOther.field = "accessShapeOther"
        accessShapeOther.type = "INPUT"
        accessShapeOther.sort = 0
        accessShapeOther.required = true
        accessShapeOther.dataType = "TEXT"
        accessShape.associatedFormItem = accessShapeOther
        formItemList.add(accessShape)

        val accessWidth = FormItem()
        accessWidth.label = I18nUtil.getMessage("manhole.details.width.of.access", lang)
        accessWidth.field = "accessWidth"
        accessWidth.type = "INPUT"
        accessWidth.sort = 2
        accessWidth.required = false
        accessWidth.dataType = "NUMBER"
        accessWidth.suffix = "mm"
        formItemList.add(accessWidth)
        // The breadth item pairs with accessWidth (sort 2) as sort 3, so after sorting the two
        // access dimensions stay adjacent.
        val breadthAccessWidth = FormItem()
        breadthAccessWidth.label = I18nUtil.getMessage("manhole.details.breadth.of.access", lang)
        breadthAccessWidth.field = "breadthAccessWidth"
        breadthAccessWidth.type = "INPUT"
        breadthAccessWidth.sort = 3
        breadthAccessWidth.required = false
        breadthAccessWidth.dataType = "NUMBER"
        breadthAccessWidth.suffix = "mm"
        formItemList.add(breadthAccessWidth)

        val material = FormItem()
        material.label = I18nUtil.getMessage("details.material", lang)
        material.field = "material"
        material.type = "SELECT"
        material.sort = 4
        material.required = false
        material.dataType = "TEXT"
        material.dictTypeCode = "material"
        val materialOther = FormItem()
        materialOther.label = I18nUtil.getMessage("defect.remark", lang)
        materialOther.field = "materialOther"
        materialOther.type = "INPUT"
        materialOther.sort = 0
        materialOther.required = true
        materialOther.dataType = "TEXT"
        material.associatedFormItem = materialOther
        formItemList.add(material)

        val chamberUnitLength = FormItem()
        chamberUnitLength.label = I18nUtil.getMessage("manhole.details.chamber.unit.length", lang)
        // The field name is unitLength, the same name the pipe details form uses under a pipe
        // label. fillForm on either form therefore fills it from the same property of the source
        // object.
        chamberUnitLength.field = "unitLength"
        chamberUnitLength.type = "INPUT"
        chamberUnitLength.sort = 5
        chamberUnitLength.required = false
        chamberUnitLength.dataType = "NUMBER"
        chamberUnitLength.suffix = "mm"
        formItemList.add(chamberUnitLength)

        val sewerSystemUse = FormItem()
        sewerSystemUse.label = I18nUtil.getMessage("manhole.details.use.of.sewer.system", lang)
        sewerSystemUse.field = "sewerSystemUse"
        sewerSystemUse.type = "SELECT"
        sewerSystemUse.sort = 6
        sewerSystemUse.required = false
        sewerSystemUse.dataType = "TEXT"
        sewerSystemUse.dictTypeCode = "sewer_system_use"
        val sewerSystemUseOther = FormItem()
        sewerSystemUseOther.label = I18nUtil.getMessage("defect.remark", lang)
        sewerSystemUseOther.field = "sewerSystemUseOther"
        sewerSystemUseOther.type = "INPUT"
        sewerSystemUseOther.sort = 0
        sewerSystemUseOther.required = true
        sewerSystemUseOther.dataType = "TEXT"
        sewerSystemUse.associatedFormItem = sewerSystemUseOther
        formItemList.add(sewerSystemUse)

        val strategicImportance = FormItem()
        strategicImportance.label = I18nUtil.getMessage("details.strategic", lang)
        strategicImportance.field = "strategicImportance"
        strategicImportance.type = "INPUT"
        strategicImportance.sort = 7
        strategicImportance.required = false
        strategicImportance.dataType = "TEXT"
        formItemList.add(strategicImportance)

        val cleaning = FormItem()
        cleaning.label = I18nUtil.getMessage("details.cleaning", lang)
        cleaning.field = "cleaning"
        cleaning.type = "SELECT"
        cleaning.sort = 8
        cleaning.required = false
        cleaning.dataType = "TEXT"
        cleaning.dictTypeCode = "cleaning"
        formItemList.add(cleaning)

        val operationYear = FormItem()
        operationYear.label = I18nUtil.getMessage("details.year.came.into.operation", lang)
        operationYear.field = "operationYear"
        // This year item uses dataType ARRAY with format "YYYY". The pipe details form types
        // operationYear as TEXT with format "yyyy-yyyy", and the device general form uses a NUMBER
        // input. Code that reads this field must cope with whichever shape the form produced.
        operationYear.type = "DATE"
        operationYear.sort = 9
        operationYear.required = false
        operationYear.dataType = "ARRAY"
        operationYear.format = "YYYY"
        formItemList.add(operationYear)

        val coverShape = FormItem()
        coverShape.label = I18nUtil.getMessage("manhole.details.shape.of.cover", lang)
        coverShape.field = "coverShape"
        coverShape.type = "SELECT"
        coverShape.sort = 10
        coverShape.required = false
        coverShape.dataType = "TEXT"
        coverShape.dictTypeCode = "cover_shape"
        val coverShapeOther = FormItem()
        coverShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        coverShapeOther.field = "coverShapeOther"
        coverShapeOther.type = "INPUT"
        coverShapeOther.sort = 0
        coverShapeOther.required = true
        coverShapeOther.dataType = "TEXT"
        coverShape.associatedFormItem = coverShapeOther
        formItemList.add(coverShape)

        val coverMaterial = FormItem()
        coverMaterial.label = I18nUtil.getMessage("manhole.details.material.of.cover", lang)
        coverMaterial.field = "coverMaterial"
        coverMaterial.type = "SELECT"
        coverMaterial.sort = 11
        coverMaterial.required = false
        coverMaterial.dataType = "TEXT"
        // Cover material reuses the "material" dictionary of the body material select, so both
        // offer the same options. Each has its own companion text field, materialOther and
        // coverMaterialOther.
        coverMaterial.dictTypeCode = "material"
        val coverMaterialOther = FormItem()
        coverMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        coverMaterialOther.field = "coverMaterialOther"
        coverMaterialOther.type = "INPUT"
        coverMaterialOther.sort = 0
        coverMaterialOther.required = true
        coverMaterialOther.dataType = "TEXT"
        coverMaterial.associatedFormItem = coverMaterialOther
        formItemList.add(coverMaterial)

        val coverWidth = FormItem()
        coverWidth.label = I18nUtil.getMessage("manhole.details.width.of.cover", lang)
        coverWidth.field = "coverWidth"
        coverWidth.type = "INPUT"
        coverWidth.sort = 12
        coverWidth.required = false
        coverWidth.dataType = "NUMBER"
        coverWidth.suffix = "mm"
        formItemList.add(coverWidth)
        val coverBreadthWidth = FormItem()
        coverBreadthWidth.label = I18nUtil.getMessage("manhole.details.breadth.of.cover", lang)
        coverBreadthWidth.field = "coverBreadthWidth"
        coverBreadthWidth.type = "INPUT"
        coverBreadthWidth.sort = 13
        coverBreadthWidth.required = false
        coverBreadthWidth.dataType = "NUMBER"
        coverBreadthWidth.suffix = "mm"
        formItemList.add(coverBreadthWidth)

        val stepsType = FormItem()
        stepsType.label = I18nUtil.getMessage("manhole.details.type.of.steps", lang)
        stepsType.field = "stepsType"
        stepsType.type = "SELECT"
        stepsType.sort = 14
        stepsType.required = false
        stepsType.dataType = "TEXT"
        stepsType.dictTypeCode = "steps_type"
        val stepsTypeOther = FormItem()
        stepsTypeOther.label = I18nUtil.getMessage("defect.remark", lang)
        stepsTypeOther.field = "stepsTypeOther"
        stepsTypeOther.type = "INPUT"
        stepsTypeOther.sort = 0
        stepsTypeOther.required = true
        stepsTypeOther.dataType = "TEXT"
        stepsType.associatedFormItem = stepsTypeOther
        formItemList.add(stepsType)

        val stepsMaterial = FormItem()
        stepsMaterial.label = I18nUtil.getMessage("manhole.details.material.of.steps", lang)
        stepsMaterial.field = "stepsMaterial"
        stepsMaterial.type = "SELECT"
        stepsMaterial.sort = 15
        stepsMaterial.required = false
        stepsMaterial.dataType = "TEXT"
        stepsMaterial.dictTypeCode = "steps_material"
        val stepsMaterialOther = FormItem()
        stepsMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        stepsMaterialOther.field = "stepsMaterialOther"
        stepsMaterialOther.type = "INPUT"
        stepsMaterialOther.sort = 0
        stepsMaterialOther.required = true
        stepsMaterialOther.dataType = "TEXT"
        stepsMaterial.associatedFormItem = stepsMaterialOther
        formItemList.add(stepsMaterial)

        // The list is returned unsorted; createDetailsForm applies the ordering afterwards.
        form.itemList = formItemList
        return form
    }

    /**
     * Pipe details. Length is in metres and required, followed by shape, height and width in
     * millimetres, material, lining, unit length, node depths in metres, type, use, strategic
     * importance, cleaning and operation year. Visible sort keys run 0 to 14. Two hidden altitude
     * items at 999 are inserted between the depths and pipeType.
     */
    private fun assemblyPipeDetailsForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("pipeline.details.form.name", lang)
        form.formCode = "pipelineDetails"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        val length = FormItem()
        length.label = I18nUtil.getMessage("pipeline.details.pipe.length", lang)
        length.field = "length"
        length.type = "INPUT"
        length.sort = 0
        // Length is the only required top-level visible item in this form; the required flags on
        // the companions apply only inside their select.
        length.required = true
        length.dataType = "NUMBER"
        length.suffix = "m"
        formItemList.add(length)

        val pipeShape = FormItem()
        pipeShape.label = I18nUtil.getMessage("pipeline.details.shape", lang)
        pipeShape.field = "pipeShape"
        pipeShape.type = "SELECT"
        pipeShape.sort = 1
        pipeShape.required = false
        pipeShape.dataType = "TEXT"
        pipeShape.dictTypeCode = "pipe_shape"
        val pipeShapeOther = FormItem()
        pipeShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        pipeShapeOther.field = "pipeShapeOther"
        pipeShapeOther.type = "INPUT"
        pipeShapeOther.sort = 0
        pipeShapeOther.required = true
        pipeShapeOther.dataType = "TEXT"
        pipeShape.associatedFormItem = pipeShapeOther
        formItemList.add(pipeShape)

        val height = FormItem()
        height.label = I18nUtil.getMessage("pipeline.details.height", lang)
        height.field = "height"
        height.type = "INPUT"
        height.sort = 2
        height.required = false
        height.dataType = "NUMBER"
        height.suffix = "mm"
        formItemList.add(height)
        val width = FormItem()
        width.label = I18nUtil.getMessage("pipeline.details.width", lang)
        width.field = "width"
        width.type = "INPUT"
        width.sort = 3
        width.required = false
        width.dataType = "NUMBER"
        width.suffix = "mm"
        formItemList.add(width)

        val material = FormItem()
        material.label = I18nUtil.getMessage("details.material", lang)
        material.field = "material"
        material.type = "SELECT"
        material.sort = 4
        material.required = false
        material.dataType = "TEXT"
        material.dictTypeCode = "material"
        val materialOther = FormItem()
        materialOther.label = I18nUtil.getMessage("defect.remark", lang)
        materialOther.field = "materialOther"
        materialOther.type = "INPUT"
        materialOther.sort = 0
        materialOther.required = true
        materialOther.dataType = "TEXT"
        material.associatedFormItem = materialOther
        formItemList.add(material)

        val liningType = FormItem()
        liningType.label = I18nUtil.getMessage("pipeline.details.lining.type", lang)
        liningType.field = "liningType"
        liningType.type = "SELECT"
        liningType.sort = 5
        liningType.required = false
        liningType.dataType = "TEXT"
        liningType.dictTypeCode = "lining_type"
        val liningTypeOther = FormItem()
        liningTypeOther.label = I18nUtil.getMessage("defect.remark", lang)
        liningTypeOther.field = "liningTypeOther"
        liningTypeOther.type = "INPUT"
        liningTypeOther.sort = 0
        liningTypeOther.required = true
        liningTypeOther.dataType = "TEXT"
        liningType.associatedFormItem = liningTypeOther
        formItemList.add(liningType)

        val liningMaterial = FormItem()
        liningMaterial.label = I18nUtil.getMessage("pipeline.details.lining.material", lang)
        liningMaterial.field = "liningMaterial"
        liningMaterial.type = "SELECT"
        liningMaterial.sort = 6
        liningMaterial.required = false
        liningMaterial.dataType = "TEXT"
        // Lining material shares the "material" dictionary with the pipe material select above.
        liningMaterial.dictTypeCode = "material"
        val liningMaterialOther = FormItem()
        liningMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        liningMaterialOther.field = "liningMaterialOther"
        liningMaterialOther.type = "INPUT"
        liningMaterialOther.sort = 0
        liningMaterialOther.required = true
        liningMaterialOther.dataType = "TEXT"
        liningMaterial.associatedFormItem = liningMaterialOther
        formItemList.add(liningMaterial)

        val unitLength = FormItem()
        unitLength.label = I18nUtil.getMessage("pipeline.details.pipe.unit.length", lang)
        unitLength.field = "unitLength"
        unitLength.type = "INPUT"
        unitLength.sort = 7
        unitLength.required = false
        unitLength.dataType = "NUMBER"
        unitLength.suffix = "mm"
        formItemList.add(unitLength)

        val startNodeDepth = FormItem()
        startNodeDepth.label = I18nUtil.getMessage("pipeline.details.depth.at.start.node", lang)
        startNodeDepth.field = "startNodeDepth"
        startNodeDepth.type = "INPUT"
        startNodeDepth.sort = 8
        startNodeDepth.required = false
        startNodeDepth.dataType = "NUMBER"
        startNodeDepth.suffix = "m"
        formItemList.add(startNodeDepth)

        val finishNodeDepth = FormItem()
        finishNodeDepth.label = I18nUtil.getMessage("pipeline.details.depth.at.finish.node", lang)
        finishNodeDepth.field = "finishNodeDepth"
        finishNodeDepth.type = "INPUT"
        finishNodeDepth.sort = 9
        finishNodeDepth.required = false
        finishNodeDepth.dataType = "NUMBER"
        finishNodeDepth.suffix = "m"
        formItemList.add(finishNodeDepth)

        // Adds two hidden, unlabelled metre inputs named startAltitude and finishAltitude. They
        // are added between finishNodeDepth (9) and pipeType (10), but sort 999 sends them to the
        // end. Stable sorting places them after the identity items at 999, which were added
        // earlier, and before a 9999 defectImageId item.
        val addField = listOf("startAltitude", "finishAltitude")
        for (s in addField) {
            val startAltitude = FormItem()
            startAltitude.field = s
            startAltitude.type = "INPUT"
            startAltitude.dataType = "NUMBER"
            startAltitude.suffix = "m"
            startAltitude.hide = true
            startAltitude.required = false
            startAltitude.sort = 999
            formItemList.add(startAltitude)
        }

        val pipeType = FormItem()
        pipeType.label = I18nUtil.getMessage("pipeline.details.type.of.drain.or.sewer", lang)
        pipeType.field = "pipeType"
        pipeType.type = "SELECT"
        pipeType.sort = 10
        pipeType.required = false
        pipeType.dataType = "TEXT"
        pipeType.dictTypeCode = "pipe_type"
        formItemList.add(pipeType)

        val sewerSystemUse = FormItem()
        sewerSystemUse.label = I18nUtil.getMessage("pipeline.details.use.of.drain.or.sewer", lang)
        sewerSystemUse.field = "sewerSystemUse"
        sewerSystemUse.type = "SELECT"
        sewerSystemUse.sort = 11
        sewerSystemUse.required = false
        sewerSystemUse.dataType = "TEXT"
        // The pipe variant uses the dictionary "sewer_system_use_pipe", while the manhole details
        // use "sewer_system_use". The same field name sewerSystemUse therefore draws its options
        // from different dictionaries depending on inspection type.
        sewerSystemUse.dictTypeCode = "sewer_system_use_pipe"
        val sewerSystemUseOther = FormItem()
        sewerSystemUseOther.label = I18nUtil.getMessage("defect.remark", lang)
        sewerSystemUseOther.field = "sewerSystemUseOther"
        sewerSystemUseOther.type = "INPUT"
        sewerSystemUseOther.sort = 0
        sewerSystemUseOther.required = true
        sewerSystemUseOther.dataType = "TEXT"
        sewerSystemUse.associatedFormItem = sewerSystemUseOther
        formItemList.add(sewerSystemUse)

        val strategicImportance = FormItem()
        strategicImportance.label = I18nUtil.getMessage("details.strategic", lang)
        strategicImportance.field = "strategicImportance"
        strategicImportance.type = "INPUT"
        strategicImportance.sort = 12
        strategicImportance.required = false
        strategicImportance.dataType = "TEXT"
        formItemList.add(strategicImportance)

        val cleaning = FormItem()
        cleaning.label = I18nUtil.getMessage("details.cleaning", lang)
        cleaning.field = "cleaning"
        cleaning.type = "SELECT"
        cleaning.sort = 13
        cleaning.required = false
        cleaning.dataType = "TEXT"
        cleaning.dictTypeCode = "cleaning"
        formItemList.add(cleaning)

        val operationYear = FormItem()
        operationYear.label = I18nUtil.getMessage("details.year.came.into.operation", lang)
        operationYear.field = "operationYear"
        operationYear.type = "DATE"
        operationYear.sort = 14
        operationYear.required = false
        operationYear.dataType = "TEXT"
        // Unlike the manhole variant's "YYYY" with ARRAY, the year here is TEXT with format
        // "yyyy-yyyy".
        operationYear.format = "yyyy-yyyy"
        formItemList.add(operationYear)

        form.itemList = formItemList
        return form
    }

    /**
     * Builds the shared inspection items, appends the pipe-specific or manhole-specific ones to
     * the same form, then sorts once. The same dispatch rule applies as in createDetailsForm: only
     * "PIPELINE", in any case, takes the pipe branch, and everything else, null included, gets the
     * manhole items.
     */
    fun createInspectionDetailsForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = assemblyInspectionDetailsForm(params)
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) {
            assemblyPipeInspectionDetailsForm(form, lang)
        } else {
            assemblyManholeInspectionDetailsForm(form, lang)
        }
        // The type-specific builders fill gaps in the shared key sequence. The pipe builder adds
        // 1, 2 and 9, giving a visible run from 0 to 11. The manhole builder adds 2, 3 and 3,
        // leaving 1 and 9 unused and creating a tie at 3 that the stable sort resolves by
        // insertion order.
        val sortedBy = form.itemList.sortedWith(createInspectionDetailsFormComparator())
        form.itemList = sortedBy.toMutableList()
        return form
    }

    /**
     * Shared inspection items with sort keys 0, 3, 4, 5, 6, 7, 8, 10 and 11. Date, time, purpose
     * and inspected length are required. The missing keys are taken by items appended later by the
     * pipe or manhole builder.
     */
    private fun assemblyInspectionDetailsForm(params: BuildFormParam): EN13508Form {
        val lang: String? = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("pipe.inspection.details.form.name", lang)
        form.formCode = "inspectionDetails"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)

        val originCodingSystem = FormItem()
        originCodingSystem.label = I18nUtil.getMessage("inspection.details.original.coding.system", lang)
        originCodingSystem.field = "originCodingSystem"
        originCodingSystem.type = "INPUT"
        originCodingSystem.sort = 0
        originCodingSystem.required = false
        originCodingSystem.dataType = "TEXT"
        formItemList.add(originCodingSystem)
        val inspectionDate = FormItem()
        inspectionDate.label = I18nUtil.getMessage("inspection.details.date.of.inspection", lang)
        inspectionDate.field = "inspectionDate"
        inspectionDate.type = "DATE"
        inspectionDate.sort = 3
        inspectionDate.required = true
        inspectionDate.dataType = "DATE"
        // The date format is yyyy-MM-dd and the time format below is HH:mm, so date and time are
        // captured as separate fields.
        inspectionDate.format = "yyyy-MM-dd"
        formItemList.add(inspectionDate)

        val inspectionTime = FormItem()
        inspectionTime.label = I18nUtil.getMessage("inspection.details.time.of.inspection", lang)
        inspectionTime.field = "inspectionTime"
        inspectionTime.type = "TIME"
        inspectionTime.sort = 4
        inspectionTime.required = true
        inspectionTime.dataType = "TIME"
        inspectionTime.format = "HH:mm"
        formItemList.add(inspectionTime)

        val inspector = FormItem()
        inspector.label = I18nUtil.getMessage("inspection.details.name.of.inspector", lang)
        inspector.field = "inspector"
        inspector.type = "INPUT"
        inspector.sort = 5
        inspector.required = false
        inspector.dataType = "TEXT"
        formItemList.add(inspector)

        val inspectorJobRef = FormItem()
        inspectorJobRef.label = I18nUtil.getMessage("inspection.details.inspector.job.reference", lang)
        inspectorJobRef.field = "inspectorJobRef"
        inspectorJobRef.type = "INPUT"
        inspectorJobRef.sort = 6
        inspectorJobRef.required = false
        inspectorJobRef.dataType = "TEXT"
        formItemList.add(inspectorJobRef)

        val empJobRef = FormItem()
        empJobRef.label = I18nUtil.getMessage("inspection.details.employer.job.reference", lang)
        empJobRef.field = "empJobRef"
        empJobRef.type = "INPUT"
        empJobRef.sort = 7
        empJobRef.required = false
        empJobRef.dataType = "TEXT"
        formItemList.add(empJobRef)

        val inspectionPurpose = FormItem()
        inspectionPurpose.label = I18nUtil.getMessage("inspection.details.purpose.of.inspection", lang)
        inspectionPurpose.field = "inspectionPurpose"
        inspectionPurpose.type = "SELECT"
        inspectionPurpose.sort = 8
        inspectionPurpose.required = true
        inspectionPurpose.dataType = "TEXT"
        inspectionPurpose.dictTypeCode = "inspection_purpose"
        val inspectionPurposeOther = FormItem()
        inspectionPurposeOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionPurposeOther.field = "inspectionPurposeOther"
        inspectionPurposeOther.type = "INPUT"
        inspectionPurposeOther.sort = 0
        // Here the purpose companion is optional, while most companions in the details forms are
        // marked required. A purpose can therefore be chosen without any accompanying text.
        inspectionPurposeOther.required = false
        inspectionPurposeOther.dataType = "TEXT"
        inspectionPurpose.associatedFormItem = inspectionPurposeOther
        formItemList.add(inspectionPurpose)

        val inspectionLength = FormItem()
        inspectionLength.label = I18nUtil.getMessage("inspection.details.inspected.length", lang)
        inspectionLength.field = "inspectionLength"
        inspectionLength.type = "INPUT"
        inspectionLength.sort = 10
        inspectionLength.required = true
        inspectionLength.dataType = "NUMBER"
        inspectionLength.suffix = "m"
        formItemList.add(inspectionLength)

        val inspectionStage = FormItem()
        inspectionStage.label = I18nUtil.getMessage("inspection.details.inspection.stage", lang)
        inspectionStage.field = "inspectionStage"
        inspectionStage.type = "SELECT"
        inspectionStage.sort = 11
        inspectionStage.required = false
        inspectionStage.dataType = "TEXT"
        inspectionStage.dictTypeCode = "inspection_stage"
        val inspectionStageOther = FormItem()
        inspectionStageOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionStageOther.field = "inspectionStageOther"
        inspectionStageOther.type = "INPUT"
        inspectionStageOther.sort = 0
        inspectionStageOther.required = false
        inspectionStageOther.dataType = "TEXT"
        inspectionStage.associatedFormItem = inspectionStageOther
        formItemList.add(inspectionStage)

        form.itemList = formItemList
        return form
    }

    /**
     * Adds the manhole-only inspection items. circumRefPoint and inspectionMethod both use sort 3,
     * as does the shared inspectionDate. Because the shared items are added first and the sort is
     * stable, the result reads inspectionDate, circumRefPoint, inspectionMethod, then
     * inspectionTime at 4.
     */
    private fun assemblyManholeInspectionDetailsForm(en13508Form: EN13508Form, lang: String?) {
        val verticalReferencePoint = FormItem()
        verticalReferencePoint.label = I18nUtil.getMessage("manhole.inspection.details.vertical.reference.point", lang)
        verticalReferencePoint.field = "verticalReferencePoint"
        verticalReferencePoint.type = "SELECT"
        verticalReferencePoint.sort = 2
        verticalReferencePoint.required = false
        verticalReferencePoint.dataType = "TEXT"
        verticalReferencePoint.dictTypeCode = "vertical_reference_point"
        val verticalReferencePointOther = FormItem()
        verticalReferencePointOther.label = I18nUtil.getMessage("defect.remark", lang)
        verticalReferencePointOther.field = "verticalReferencePointOther"
        verticalReferencePointOther.type = "INPUT"
        verticalReferencePointOther.sort = 0
        verticalReferencePointOther.required = true
        verticalReferencePointOther.dataType = "TEXT"
        verticalReferencePoint.associatedFormItem = verticalReferencePointOther
        // Appends directly to the form's existing item list. Callers must pass a form whose
        // itemList was already set by assemblyInspectionDetailsForm.
        en13508Form.itemList.add(verticalReferencePoint)

        val circumRefPoint = FormItem()
        circumRefPoint.label = I18nUtil.getMessage("manhole.inspection.details.circumferential.reference.point", lang)
        circumRefPoint.field = "circumRefPoint"
        circumRefPoint.type = "SELECT"
        circumRefPoint.sort = 3
        circumRefPoint.required = true
        circumRefPoint.dataType = "TEXT"
        circumRefPoint.dictTypeCode = "circumferential_reference_point"
        val circumRefPointOther = FormItem()
        circumRefPointOther.label = I18nUtil.getMessage("defect.remark", lang)
        circumRefPointOther.field = "circumRefPointOther"
        circumRefPointOther.type = "INPUT"
        circumRefPointOther.sort = 0
        circumRefPointOther.required = true
        circumRefPointOther.dataType = "TEXT"
        circumRefPoint.associatedFormItem = circumRefPointOther
        en13508Form.itemList.add(circumRefPoint)

        val inspectionMethod = FormItem()
        inspectionMethod.label = I18nUtil.getMessage("inspection.details.method.of.inspection", lang)
        inspectionMethod.field = "inspectionMethod"
        inspectionMethod.type = "SELECT"
        inspectionMethod.sort = 3
        inspectionMethod.required = true
        inspectionMethod.dataType = "TEXT"
        // Manholes draw inspection methods from "manhole_inspection_method"; the pipe branch uses
        // "inspection_method".
        inspectionMethod.dictTypeCode = "manhole_inspection_method"
        val inspectionMethodOther = FormItem()
        inspectionMethodOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionMethodOther.field = "inspectionMethodOther"
        inspectionMethodOther.type = "INPUT"
        inspectionMethodOther.sort = 0
        inspectionMethodOther.required = true
        inspectionMethodOther.dataType = "TEXT"
        inspectionMethod.associatedFormItem = inspectionMethodOther
        en13508Form.itemList.add(inspectionMethod)
    }

    /**
     * Adds the pipe-only inspection items: longRefPoint at 1, inspectionMethod at 2, and
     * anticipated length at 9. The anticipated length sits between purpose (8) and inspected
     * length (10). Unlike the manhole branch, inspectionMethod here has no free-text companion.
     */
    private fun assemblyPipeInspectionDetailsForm(en13508Form: EN13508Form, lang: String?) {
        val longRefPoint = FormItem()
        longRefPoint.label = I18nUtil.getMessage("pipe.inspection.details.longitudinal.reference.point", lang)
        longRefPoint.field = "longRefPoint"
        longRefPoint.type = "SELECT"
        longRefPoint.sort = 1
        longRefPoint.required = true
        longRefPoint.dataType = "TEXT"
        longRefPoint.dictTypeCode = "longitudinal_reference_point"
        val longRefPointOther = FormItem()
        longRefPointOther.label = I18nUtil.getMessage("defect.remark", lang)
        longRefPointOther.field = "longRefPointOther"
        longRefPointOther.type = "INPUT"
        longRefPointOther.sort = 0
        longRefPointOther.required = true
        longRefPointOther.dataType = "TEXT"
        longRefPoint.associatedFormItem = longRefPointOther
        en13508Form.itemList.add(longRefPoint)

        val inspectionMethod = FormItem()
        inspectionMethod.label = I18nUtil.getMessage("inspection.details.method.of.inspection", lang)
        inspectionMethod.field = "inspectionMethod"
        inspectionMethod.type = "SELECT"
        inspectionMethod.sort = 2
        inspectionMethod.required = true
        inspectionMethod.dataType = "TEXT"
        inspectionMethod.dictTypeCode = "inspection_method"
        en13508Form.itemList.add(inspectionMethod)

        val anticipatedInspectionLength = FormItem()
        anticipatedInspectionLength.label =
            I18nUtil.getMessage("pipe.inspection.details.anticipated.length.of.inspection", lang)
        anticipatedInspectionLength.field = "anticipatedInspectionLength"
        anticipatedInspectionLength.type = "INPUT"
        anticipatedInspectionLength.sort = 9
        anticipatedInspectionLength.required = false
        anticipatedInspectionLength.dataType = "NUMBER"
        anticipatedInspectionLength.suffix = "m"
        en13508Form.itemList.add(anticipatedInspectionLength)
    }

    /**
     * Builds the common location items, appends type-specific node items, then sorts. For a
     * pipeline, the tied keys interleave by insertion order: pipeLengthRef, startNodeRef,
     * location, startNodeCoord, locationType, nodeRefTwo, townVillageName, nodeCoordTwo, district,
     * landOwnership, inspectionDirection, followed by the hidden items.
     */
    fun createInspectionLocationForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = assemblyInspectionLocationForm(params)
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) {
            assemblyPipeInspectionLocationForm(form, lang)
        } else {
            assemblyManholeInspectionLocationForm(form, lang)
        }
        form.itemList = form.itemList.sortedWith(createInspectionLocationFormComparator()).toMutableList()
        return form
    }

    /**
     * The common location items use sort keys 2, 3, 4, 5 and 7; location and locationType are
     * required. The items are created before the list exists and added after the hidden items.
     */
    private fun assemblyInspectionLocationForm(params: BuildFormParam): EN13508Form {
        val lang: String? = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("inspection.location.form.name", lang)
        form.formCode = "inspectionLocation"
        val location = FormItem()
        location.label = I18nUtil.getMessage("inspection.location", lang)
        location.field = "location"
        location.type = "INPUT"
        location.sort = 2
        location.required = true
        location.dataType = "TEXT"
        val locationType = FormItem()
        locationType.label = I18nUtil.getMessage("inspection.location.location.type", lang)
        locationType.field = "locationType"
        locationType.type = "SELECT"
        locationType.sort = 3
        locationType.required = true
        locationType.dataType = "TEXT"
        locationType.dictTypeCode = "location_type"
        val locationTypeOther = FormItem()
        locationTypeOther.label = I18nUtil.getMessage("defect.remark", lang)
        locationTypeOther.field = "locationTypeOther"
        locationTypeOther.type = "INPUT"
        locationTypeOther.sort = 0
        locationTypeOther.required = true
        locationTypeOther.dataType = "TEXT"
        locationType.associatedFormItem = locationTypeOther
        val townVillageName = FormItem()
        townVillageName.label = I18nUtil.getMessage("inspection.location.town.or.village", lang)
        townVillageName.field = "townVillageName"
        townVillageName.type = "INPUT"
        townVillageName.sort = 4
        townVillageName.required = false
        townVillageName.dataType = "TEXT"
        val district = FormItem()
        district.label = I18nUtil.getMessage("inspection.location.district", lang)
        district.field = "district"
        district.type = "INPUT"
        district.sort = 5
        district.required = false
        district.dataType = "TEXT"
        val landOwnership = FormItem()
        landOwnership.label = I18nUtil.getMessage("inspection.location.land.ownership", lang)
        landOwnership.field = "landOwnership"
        landOwnership.type = "SELECT"
        landOwnership.sort = 7
        landOwnership.required = false
        landOwnership.dataType = "TEXT"
        landOwnership.dictTypeCode = "land_ownership"
        // Hidden items are added before the visible ones. Insertion order only matters for equal
        // sort keys, and the caller sorts the list.
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        formItemList.add(location)
        formItemList.add(locationType)
        formItemList.add(townVillageName)
        formItemList.add(district)
        formItemList.add(landOwnership)
        form.itemList = formItemList
        return form
    }


    /**
     * Adds the manhole location items: nodeReference 0, nodeCoordinate 1, sewerSystemName 6,
     * coverLevel 7 and nodeType 8. Combined with the common items, the sorted order is
     * nodeReference, nodeCoordinate, location, locationType, town, district, sewerSystemName,
     * landOwnership, coverLevel, nodeType.
     */
    private fun assemblyManholeInspectionLocationForm(en13508Form: EN13508Form, lang: String?) {
        val nodeReference = FormItem()
        nodeReference.label = I18nUtil.getMessage("manhole.inspection.location.node.reference", lang)
        nodeReference.field = "nodeReference"
        nodeReference.type = "INPUT"
        nodeReference.sort = 0
        nodeReference.required = true
        nodeReference.dataType = "TEXT"
        en13508Form.itemList.add(nodeReference)
        val nodeCoordinate = FormItem()
        nodeCoordinate.label = I18nUtil.getMessage("manhole.inspection.location.node.coordinate", lang)
        nodeCoordinate.field = "nodeCoordinate"
        nodeCoordinate.type = "INPUT"
        nodeCoordinate.sort = 1
        nodeCoordinate.required = true
        nodeCoordinate.dataType = "TEXT"
        en13508Form.itemList.add(nodeCoordinate)

        val sewerSystemName = FormItem()
        sewerSystemName.label = I18nUtil.getMessage("manhole.inspection.location.name.of.sewer.system", lang)
        sewerSystemName.field = "sewerSystemName"
        sewerSystemName.type = "INPUT"
        sewerSystemName.sort = 6
        sewerSystemName.required = false
        sewerSystemName.dataType = "TEXT"
        en13508Form.itemList.add(sewerSystemName)
        val nodeType = FormItem()
        nodeType.label = I18nUtil.getMessage("manhole.inspection.location.node.type", lang)
        nodeType.field = "nodeType"
        nodeType.type = "SELECT"
        nodeType.sort = 8
        nodeType.required = false
        nodeType.dataType = "TEXT"
        nodeType.dictTypeCode = "node_type"
        val nodeTypeOther = FormItem()
        nodeTypeOther.label = I18nUtil.getMessage("defect.remark", lang)
        nodeTypeOther.field = "nodeTypeOther"
        nodeTypeOther.type = "INPUT"
        nodeTypeOther.sort = 0
        nodeTypeOther.required = true
        nodeTypeOther.dataType = "TEXT"
        nodeType.associatedFormItem = nodeTypeOther
        en13508Form.itemList.add(nodeType)
        val coverLevel = FormItem()
        coverLevel.label = I18nUtil.getMessage("manhole.inspection.location.cover.level", lang)
        coverLevel.field = "coverLevel"
        coverLevel.type = "INPUT"
        coverLevel.sort = 7
        coverLevel.required = false
        coverLevel.suffix = "m"
        coverLevel.dataType = "NUMBER"
        coverLevel.dictTypeCode = "inspection_direction"
        // coverLevel shares key 7 with the common landOwnership item. landOwnership was added
        // earlier, so it stays first.
        en13508Form.itemList.add(coverLevel)

    }

    /**
     * Adds the pipe location items. Only startNodeCoord among the coordinates is optional, while
     * the finish node coordinate nodeCoordTwo is required. The device location form makes both
     * coordinates optional.
     */
    private fun assemblyPipeInspectionLocationForm(en13508Form: EN13508Form, lang: String?) {
        val pipeLengthRef = FormItem()
        pipeLengthRef.label = I18nUtil.getMessage("pipe.inspection.location.pipeline.length.reference", lang)
        pipeLengthRef.field = "pipeLengthRef"
        pipeLengthRef.type = "INPUT"
        pipeLengthRef.sort = 0
        pipeLengthRef.required = true
        pipeLengthRef.dataType = "TEXT"
        en13508Form.itemList.add(pipeLengthRef)

        val startNodeRef = FormItem()
        startNodeRef.label = I18nUtil.getMessage("pipe.inspection.location.start.node.reference", lang)
        startNodeRef.field = "startNodeRef"
        startNodeRef.type = "INPUT"
        startNodeRef.sort = 1
        startNodeRef.required = true
        startNodeRef.dataType = "TEXT"
        en13508Form.itemList.add(startNodeRef)

        val startNodeCoord = FormItem()
        startNodeCoord.label = I18nUtil.getMessage("pipe.inspection.location.start.node.coordinate", lang)
        startNodeCoord.field = "startNodeCoord"
        startNodeCoord.type = "INPUT"
        startNodeCoord.sort = 2
        startNodeCoord.required = false
        startNodeCoord.dataType = "TEXT"
        en13508Form.itemList.add(startNodeCoord)

        val nodeRefTwo = FormItem()
        nodeRefTwo.label = I18nUtil.getMessage("pipe.inspection.location.finish.node.reference", lang)
        nodeRefTwo.field = "nodeRefTwo"
        nodeRefTwo.type = "INPUT"
        nodeRefTwo.sort = 3
        nodeRefTwo.required = true
        nodeRefTwo.dataType = "TEXT"
        en13508Form.itemList.add(nodeRefTwo)
        val nodeCoordTwo = FormItem()
        nodeCoordTwo.label = I18nUtil.getMessage("pipe.inspection.location.finish.node.coordinate", lang)
        nodeCoordTwo.field = "nodeCoordTwo"
        nodeCoordTwo.type = "INPUT"
        nodeCoordTwo.sort = 4
        nodeCoordTwo.required = true
        nodeCoordTwo.dataType = "TEXT"
        en13508Form.itemList.add(nodeCoordTwo)

        val inspectionDirection = FormItem()
        inspectionDirection.label =
            I18nUtil.getMessage("pipe.inspection.location.direction.of.inspection", lang)
        inspectionDirection.field = "inspectionDirection"
        inspectionDirection.type = "SELECT"
        inspectionDirection.sort = 7
        inspectionDirection.required = true
        inspectionDirection.dataType = "TEXT"
        inspectionDirection.dictTypeCode = "inspection_direction"
        en13508Form.itemList.add(inspectionDirection)
    }


    /**
     * Static defect form. It takes the common items, appends type-specific position items, and
     * sorts. For a manhole, the stable sort yields joint (8), location (8), remark (9), position
     * (9), videoTime (10). For a pipeline, joint (8) precedes position (8), because the common
     * items are added first.
     */
    fun assemblyDefectForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val en13508Form = assemblyDefectFormCommonItems(params)
        // As in the other builders, only "PIPELINE", in any case, gets the pipe branch. Null and
        // unknown types get the manhole location and position items.
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) {
            assemblyPipeDefectForm(en13508Form, lang)
        } else {
            assemblyManholeDefectForm(en13508Form, lang)
        }
        en13508Form.itemList = en13508Form.itemList.sortedWith(assemblyDefectFormComparator()).toMutableList()
        return en13508Form
    }

    /**
     * Builds the defect form step by step from the selections already in params. The group select
     * is always present. The main-code select appears only when groupCode is non-blank.
     * Characterisation, quantification, location, joint, remark, continuous-defect and video-time
     * items appear only when mainCode resolves to a stored defect code, so each choice determines
     * the items offered next.
     */
    fun assemblyDynamicDefectForm(params: BuildFormParam): EN13508Form {
        // Each lookup below runs through its own query call with a mapper obtained from the
        // session. The result is cast to a nullable DefectCode or list, so a missing row leaves
        // the related item without options rather than failing.
        val query = SqlSessionQuery()
        val lang = params.lang
        val en13508Form = EN13508Form()
        en13508Form.formName = I18nUtil.getMessage("defect.form.name", lang)
        en13508Form.formCode = "defectForm"
        val formItemList = ArrayList<FormItem>()
        buildHideFormItem(formItemList, params)
        en13508Form.itemList = formItemList
        log.info("vid:{}, assemblyDynamicDefectForm type: {}", params.projectId, params.inspectionType)


        val groupCodeFormItem = FormItem()
        groupCodeFormItem.field = "groupCode"
        // For this item, code holds the raw group code. The other items set code from a message
        // lookup.
        if (BStringUtils.isNotBlank(params.groupCode)) groupCodeFormItem.code = params.groupCode
        groupCodeFormItem.label = I18nUtil.getMessage("defect.code.group", lang)
        groupCodeFormItem.type = "SELECT"
        groupCodeFormItem.dataType = "TEXT"
        groupCodeFormItem.required = true
        groupCodeFormItem.sort = 0
        val defectCodes = query.query { sqlSession: SqlSession ->
            val defectCodeMapper: DefectCodeMapper = sqlSession.getMapper(DefectCodeMapper::class.java)
            // The inspection type is lowercased with the default locale before the group query,
            // and a null type passes null. The static defect form passes the type unchanged.
            defectCodeMapper.selectGroupList(
                StandardEnum.EN13508_2.value,
                params.inspectionType?.lowercase(Locale.getDefault())
            )
        } as List<DefectCode>?
        if (CollectionUtils.isNotEmpty(defectCodes)) {
            groupCodeFormItem.dictDataList =
                changeDefectCodeToDic(defectCodes!!, "defectCodeGroupList", lang)
            groupCodeFormItem.dictTypeCode = "defectCodeGroupList"
        }
        formItemList.add(groupCodeFormItem)
        // The main-code select exists only when a group has been chosen. A request that carries
        // mainCode without groupCode still receives the detail items further down, but no
        // main-code select.
        if (BStringUtils.isNotBlank(params.groupCode)) {
            groupCodeFormItem.value = params.groupCode

            val mainCodeFormItem = FormItem()
            mainCodeFormItem.field = "mainCode"
            mainCodeFormItem.label = I18nUtil.getMessage("defect.main.code", lang)
            mainCodeFormItem.code = I18nUtil.getMessage("defect.main.code.code", lang)
            mainCodeFormItem.type = "SELECT"
            mainCodeFormItem.dataType = "TEXT"
            mainCodeFormItem.required = true
            mainCodeFormItem.sort = 1
            if (BStringUtils.isNotBlank(params.groupCode)) {
                groupCodeFormItem.value = params.groupCode
                // The group code is resolved as a unique code. Its id becomes the parent id for
                // main codes of type 0, which fill this select.
                val db = query.query { sqlSession: SqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(params.groupCode)
                } as DefectCode?
                if (null != db) {
                    val mainCodes = query.query { sqlSession: SqlSession ->
                        val defectCodeMapper: DefectCodeMapper =
                            sqlSession.getMapper(DefectCodeMapper::class.java)
                        defectCodeMapper.selectByPidAndType(db.id, 0)
                    } as List<DefectCode>?
                    if (CollectionUtils.isNotEmpty(mainCodes)) {
                        mainCodeFormItem.dictDataList =
                            changeDefectCodeToDic(mainCodes!!, "mainCodeList", lang)
                        mainCodeFormItem.dictTypeCode = "mainCodeList"
                    }
                }
            }
            // Prefills the main-code select with the requested main code, whether or not that code
            // appears among the loaded options.
            if (BStringUtils.isNotBlank(params.mainCode)) mainCodeFormItem.value = params.mainCode
            formItemList.add(mainCodeFormItem)
        }
        // This stage depends only on mainCode, not on groupCode. If mainCode does not resolve to a
        // stored code, none of the detail items below are added.
        if (BStringUtils.isNotBlank(params.mainCode)) {
            val db = query.query { sqlSession: SqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.mainCode)
            } as DefectCode?
            if (null != db) {
                // The quantification inputs are required unless the main code's code is "BCD" or
                // "BCE". This flag affects only those inputs; the characterisation selects are
                // always required when present.
                val required = !("BCD" == db.code || "BCE" == db.code)
                // Builds the unique codes of the chosen characterisations. For example, main code
                // "M1" with charCode1 "c" gives "M1c-1". The resulting rows are used only as
                // fallback sources of quantification parameters below.
                val uniqueCode1 = buildUniqueCode(params.mainCode, params.charCode1, 1)
                val db1 = query.query { sqlSession: SqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(uniqueCode1)
                } as DefectCode?
                val uniqueCode2 = buildUniqueCode(params.mainCode, params.charCode2, 2)
                val db2 = query.query { sqlSession: SqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(uniqueCode2)
                } as DefectCode?

                val firstCodes = query.query { sqlSession: SqlSession ->
                    val defectCodeMapper: DefectCodeMapper =
                        sqlSession.getMapper(DefectCodeMapper::class.java)
                    // Type-1 children of the main code are its first-characterisation options.
                    // With none, the first characterisation item is left out entirely. The static
                    // form instead keeps the item and hides it.
                    defectCodeMapper.selectByPidAndType(db.id, 1)
                } as List<DefectCode>?
                if (CollectionUtils.isNotEmpty(firstCodes)) {
                    val characterisationFirstFormItem = FormItem()
                    characterisationFirstFormItem.field = "characterisationFirst"
                    characterisationFirstFormItem.label =
                        I18nUtil.getMessage("defect.characterisation1", lang)
                    characterisationFirstFormItem.code =
                        I18nUtil.getMessage("defect.characterisation1.code", lang)
                    characterisationFirstFormItem.sort = 2
                    val dictDataList = changeDefectCodeToDic(firstCodes!!, "characterisationFirst", lang)
                    characterisationFirstFormItem.type = "SELECT"
                    characterisationFirstFormItem.dataType = "TEXT"
                    characterisationFirstFormItem.required = true
                    if (BStringUtils.isNotBlank(params.charCode1)) characterisationFirstFormItem.value =
                        params.charCode1
                    characterisationFirstFormItem.dictDataList = dictDataList
                    characterisationFirstFormItem.dictTypeCode = "characterisationFirst"
                    formItemList.add(characterisationFirstFormItem)
                }
                val secondCodes = query.query { sqlSession: SqlSession ->
                    val defectCodeMapper: DefectCodeMapper =
                        sqlSession.getMapper(DefectCodeMapper::class.java)
                    // Type-2 children supply the second characterisation options, with the same
                    // include-or-omit rule.
                    defectCodeMapper.selectByPidAndType(db.id, 2)
                } as List<DefectCode>?
                if (CollectionUtils.isNotEmpty(secondCodes)) {
                    val characterisationSecondFormItem = FormItem()
                    characterisationSecondFormItem.field = "characterisationSecond"
                    characterisationSecondFormItem.label =
                        I18nUtil.getMessage("defect.characterisation2", lang)
                    characterisationSecondFormItem.code =
                        I18nUtil.getMessage("defect.characterisation2.code", lang)
                    characterisationSecondFormItem.sort = 3
                    val dictDataList = changeDefectCodeToDic(secondCodes!!, "characterisationSecond", lang)
                    characterisationSecondFormItem.type = "SELECT"
                    characterisationSecondFormItem.dataType = "TEXT"
                    if (BStringUtils.isNotBlank(params.charCode2)) characterisationSecondFormItem.value =
                        params.charCode2
                    characterisationSecondFormItem.required = true
                    characterisationSecondFormItem.dictDataList = dictDataList
                    characterisationSecondFormItem.dictTypeCode = "characterisationSecond"
                    formItemList.add(characterisationSecondFormItem)
                }

                // Quantification parameters come from the main code, else from the first or second characterisation
                if (BStringUtils.isNotBlank(db.params)) {
                    // Parses the main code's params as a JSON array. The precedence is decided by
                    // blankness, not by content. If the main code's params are non-blank but parse
                    // to an empty array, no quantification items are added and the
                    // characterisation fallbacks are not tried.
                    val array = JsonUtil.toJSONArray(db.params)
                    if (!array.isEmpty()) {
                        val quantificationFirstFormItem = FormItem()
                        quantificationFirstFormItem.field = "quantificationFirst"
                        quantificationFirstFormItem.label =
                            I18nUtil.getMessage("defect.quantification1", lang)
                        quantificationFirstFormItem.code =
                            I18nUtil.getMessage("defect.quantification1.code", lang)
                        quantificationFirstFormItem.type = "INPUT"
                        // DefectFormMetadata.parameter supplies the data type and unit of the
                        // array entry at the given index. Entry 0 feeds the first quantification
                        // input and entry 1 the second. For a three-entry array, two inputs are
                        // built and the third entry is ignored.
                        val s1Meta = DefectFormMetadata.parameter(array, 0)
                        quantificationFirstFormItem.dataType = s1Meta.dataType
                        quantificationFirstFormItem.suffix = s1Meta.suffix
                        quantificationFirstFormItem.required = required
                        quantificationFirstFormItem.sort = 4
                        formItemList.add(quantificationFirstFormItem)

                        // The second quantification input is only created when the parameter array
                        // has at least two entries; a one-entry array yields just
                        // quantificationFirst.
                        if (array.size() > 1) {
                            val quantificationSecondFormItem = FormItem()
                            quantificationSecondFormItem.field = "quantificationSecond"
                            quantificationSecondFormItem.label =
                                I18nUtil.getMessage("defect.quantification2", lang)
                            quantificationSecondFormItem.code =
                                I18nUtil.getMessage("defect.quantification2.code", lang)
                            quantificationSecondFormItem.type = "INPUT"
                            val s2Meta = DefectFormMetadata.parameter(array, 1)
                            quantificationSecondFormItem.dataType = s2Meta.dataType
                            quantificationSecondFormItem.suffix = s2Meta.suffix
                            quantificationSecondFormItem.required = required
                            quantificationSecondFormItem.sort = 5
                            formItemList.add(quantificationSecondFormItem)
                        }
                    }
                } else if (null != db1 && BStringUtils.isNotBlank(db1.params)) {
                    // Reached only when the main code's params are blank and the first
                    // characterisation resolved with non-blank params. The same index-0 and
                    // index-1 rules apply.
                    val array = JsonUtil.toJSONArray(db1.params)
                    if (!array.isEmpty()) {
                        val quantificationFirstFormItem = FormItem()
                        quantificationFirstFormItem.field = "quantificationFirst"
                        quantificationFirstFormItem.label =
                            I18nUtil.getMessage("defect.quantification1", lang)
                        quantificationFirstFormItem.code =
                            I18nUtil.getMessage("defect.quantification1.code", lang)
                        quantificationFirstFormItem.type = "INPUT"
                        val s1Meta = DefectFormMetadata.parameter(array, 0)
                        quantificationFirstFormItem.dataType = s1Meta.dataType
                        quantificationFirstFormItem.suffix = s1Meta.suffix
                        quantificationFirstFormItem.required = required
                        quantificationFirstFormItem.sort = 4
                        formItemList.add(quantificationFirstFormItem)

                        if (array.size() > 1) {
                            val quantificationSecondFormItem = FormItem()
                            quantificationSecondFormItem.field = "quantificationSecond"
                            quantificationSecondFormItem.label =
                                I18nUtil.getMessage("defect.quantification2", lang)
                            quantificationSecondFormItem.code =
                                I18nUtil.getMessage("defect.quantification2.code", lang)
                            quantificationSecondFormItem.type = "INPUT"
                            val s2Meta = DefectFormMetadata.parameter(array, 1)
                            quantificationSecondFormItem.dataType = s2Meta.dataType
                            quantificationSecondFormItem.suffix = s2Meta.suffix
                            quantificationSecondFormItem.required = required
                            quantificationSecondFormItem.sort = 5
                            formItemList.add(quantificationSecondFormItem)
                        }
                    }
                } else if (null != db2 && BStringUtils.isNotBlank(db2.params)) {
                    // Last fallback: used only when both the main code's params and the first
                    // characterisation's params are blank or missing.
                    val array = JsonUtil.toJSONArray(db2.params)
                    if (!array.isEmpty()) {
                        val quantificationFirstFormItem = FormItem()
                        quantificationFirstFormItem.field = "quantificationFirst"
                        quantificationFirstFormItem.label =
                            I18nUtil.getMessage("defect.quantification1", lang)
                        quantificationFirstFormItem.code =
                            I18nUtil.getMessage("defect.quantification1.code", lang)
                        quantificationFirstFormItem.type = "INPUT"
                        val s1Meta = DefectFormMetadata.parameter(array, 0)
                        quantificationFirstFormItem.dataType = s1Meta.dataType
                        quantificationFirstFormItem.suffix = s1Meta.suffix
                        quantificationFirstFormItem.required = required
                        quantificationFirstFormItem.sort = 4
                        formItemList.add(quantificationFirstFormItem)

                        if (array.size() > 1) {
                            val quantificationSecondFormItem = FormItem()
                            quantificationSecondFormItem.field = "quantificationSecond"
                            quantificationSecondFormItem.label =
                                I18nUtil.getMessage("defect.quantification2", lang)
                            quantificationSecondFormItem.code =
                                I18nUtil.getMessage("defect.quantification2.code", lang)
                            quantificationSecondFormItem.type = "INPUT"
                            val s2Meta = DefectFormMetadata.parameter(array, 1)
                            quantificationSecondFormItem.dataType = s2Meta.dataType
                            quantificationSecondFormItem.suffix = s2Meta.suffix
                            quantificationSecondFormItem.required = required
                            quantificationSecondFormItem.sort = 5
                            formItemList.add(quantificationSecondFormItem)
                        }
                    }
                }

                // The circumferential locations, joint, remark, continuous defect and video time
                // items are added for every resolved main code, whatever the quantification
                // outcome.
                val circumferentialLocationFirstFormItem = FormItem()
                circumferentialLocationFirstFormItem.field = "circumferentialLocationFirst"
                circumferentialLocationFirstFormItem.label =
                    I18nUtil.getMessage("defect.circumferential.location1", lang)
                circumferentialLocationFirstFormItem.code =
                    I18nUtil.getMessage("defect.circumferential.location1.code", lang)
                circumferentialLocationFirstFormItem.type = "INPUT"
                circumferentialLocationFirstFormItem.dataType = "NUMBER"
                circumferentialLocationFirstFormItem.required = false
                circumferentialLocationFirstFormItem.sort = 6
                formItemList.add(circumferentialLocationFirstFormItem)

                val circumferentialLocationSecondFormItem = FormItem()
                circumferentialLocationSecondFormItem.field = "circumferentialLocationSecond"
                circumferentialLocationSecondFormItem.label =
                    I18nUtil.getMessage("defect.circumferential.location2", lang)
                circumferentialLocationSecondFormItem.code =
                    I18nUtil.getMessage("defect.circumferential.location2.code", lang)
                circumferentialLocationSecondFormItem.type = "INPUT"
                circumferentialLocationSecondFormItem.dataType = "NUMBER"
                circumferentialLocationSecondFormItem.required = false
                circumferentialLocationSecondFormItem.sort = 7
                formItemList.add(circumferentialLocationSecondFormItem)

                val jointFormItem = FormItem()
                jointFormItem.field = "joint"
                jointFormItem.label = I18nUtil.getMessage("defect.joint", lang)
                jointFormItem.code = I18nUtil.getMessage("defect.joint.code", lang)
                // The joint flag is a checkbox whose value is typed NUMBER, not a boolean.
                jointFormItem.type = "CHECKBOX"
                jointFormItem.dataType = "NUMBER"
                jointFormItem.required = false
                jointFormItem.sort = 8
                formItemList.add(jointFormItem)

                val remarkFormItem = FormItem()
                remarkFormItem.field = "remark"
                remarkFormItem.label = I18nUtil.getMessage("defect.remark", lang)
                remarkFormItem.code = I18nUtil.getMessage("defect.remark.code", lang)
                remarkFormItem.type = "INPUT"
                remarkFormItem.dataType = "TEXT"
                remarkFormItem.required = false
                remarkFormItem.sort = 9
                formItemList.add(remarkFormItem)

                val continuousDefectCodeFormItem = FormItem()
                continuousDefectCodeFormItem.field = "continuousDefectCode"
                continuousDefectCodeFormItem.label = I18nUtil.getMessage("defect.continuous", lang)
                continuousDefectCodeFormItem.code = I18nUtil.getMessage("defect.continuous.code", lang)
                continuousDefectCodeFormItem.type = "SELECT"
                continuousDefectCodeFormItem.dataType = "TEXT"
                continuousDefectCodeFormItem.required = false
                continuousDefectCodeFormItem.sort = 10
                // Loads the continuous-defect options and replaces each entry's dictName in place
                // with the name for the request language. A null or empty result is still
                // assigned, so the select may end up with no options.
                val dictTypes = query.query { sqlSession: SqlSession ->
                    val mapper: DictDataMapper = sqlSession.getMapper(DictDataMapper::class.java)
                    mapper.selectByTypeCode("continuousDefectCode")
                } as List<DictData>?
                if (CollectionUtils.isNotEmpty(dictTypes)) {
                    for (dict in dictTypes!!) {
                        dict.dictName = I18nUtil.getDictDataName(dict, lang)
                    }
                }
                continuousDefectCodeFormItem.dictDataList = dictTypes
                continuousDefectCodeFormItem.dictTypeCode = "continuousDefectCode"
                formItemList.add(continuousDefectCodeFormItem)

                // This hidden item has a fixed English label and sort 12. It therefore lands after
                // the hidden videoTime at 11 and before the identity items at 999.
                val continuousDefectStartIdFormItem = FormItem()
                continuousDefectStartIdFormItem.field = "continuousDefectStartId"
                continuousDefectStartIdFormItem.label = "Continuous defect start ID"
                continuousDefectStartIdFormItem.type = "INPUT"
                continuousDefectStartIdFormItem.dataType = "TEXT"
                continuousDefectStartIdFormItem.required = false
                continuousDefectStartIdFormItem.hide = true
                continuousDefectStartIdFormItem.sort = 12
                formItemList.add(continuousDefectStartIdFormItem)

                // videoTime is hidden yet marked required, so its value has to come from the
                // client without the field being shown.
                val videoTimeFormItem: FormItem = FormItem()
                videoTimeFormItem.field = "videoTime"
                videoTimeFormItem.label = I18nUtil.getMessage("defect.video.time", lang)
                videoTimeFormItem.type = "INPUT"
                videoTimeFormItem.dataType = "NUMBER"
                videoTimeFormItem.required = true
                videoTimeFormItem.hide = true
                videoTimeFormItem.sort = 11
                formItemList.add(videoTimeFormItem)

            }

            // Runs whenever mainCode is non-blank, even if the lookup failed. The check is the
            // reverse of assemblyDefectForm: only "MANHOLE", in any case, gets the manhole items,
            // while null and unknown types get the pipe position item. The pipe position at sort 8
            // follows the joint item, which was added earlier with the same key.
            if ("MANHOLE".equals(params.inspectionType, ignoreCase = true)) {
                assemblyManholeDefectForm(en13508Form, params.lang)
            } else {
                assemblyPipeDefectForm(en13508Form, params.lang)
            }
        }
        // Logs every emitted item's field and label at info level, one line each, before sorting.
        for (item in formItemList) {
            log.info(
                "vid:{}, assemblyDynamicDefectForm item field: {}, label: {}",
                params.projectId, item.field, item.label
            )
        }
        // A stable sort on sort. In the manhole case, location (8) follows joint (8) and position
        // (9) follows remark (9), because the type items were appended last.
        val formItems = formItemList.sortedWith(assemblyDynamicDefectFormComparator())
        en13508Form.itemList = formItems.toMutableList()
        return en13508Form
    }

    /**
     * Returns null when either the main code or the characterisation code is blank. Otherwise it
     * concatenates them with a dash and the characterisation index n: "M1", "c", 2 gives "M1c-2".
     */
    private fun buildUniqueCode(mainCode: String?, c: String?, n: Int): String? {
        if (BStringUtils.isBlank(mainCode)) return null
        if (BStringUtils.isBlank(c)) return null
        val buffer = StringBuffer()
        buffer.append(mainCode).append(c).append("-").append(n)
        return buffer.toString()
    }

    /**
     * Image form with five hidden or visible items and no sort keys. It never calls
     * buildHideFormItem and is returned unsorted, so the list order is exactly the add order:
     * projectId, videoId, imagePath, imageName, videoTime. imagePath is the only visible item and
     * shares its label with imageName.
     */
    fun assemblyImageForm(projectId: String?, videoId: String?, lang: String?): EN13508Form {
        val form = EN13508Form()
        val itemList: MutableList<FormItem> = ArrayList()
        val projectIdFormItem = FormItem()
        projectIdFormItem.hide = true
        projectIdFormItem.field = "projectId"
        projectIdFormItem.value = projectId
        projectIdFormItem.dataType = "TEXT"
        projectIdFormItem.type = "INPUT"
        projectIdFormItem.label = "projectId"
        itemList.add(projectIdFormItem)

        val videoIdFormItem = FormItem()
        videoIdFormItem.hide = true
        videoIdFormItem.field = "videoId"
        videoIdFormItem.value = videoId
        videoIdFormItem.dataType = "TEXT"
        videoIdFormItem.type = "INPUT"
        videoIdFormItem.label = "videoId"

        val fileUrlFormItem = FormItem()
        fileUrlFormItem.hide = true
        fileUrlFormItem.field = "imageName"
        fileUrlFormItem.dataType = "TEXT"
        fileUrlFormItem.type = "INPUT"
        fileUrlFormItem.label = I18nUtil.getMessage("defect.image", lang)

        val imageUrlFormItem = FormItem()
        imageUrlFormItem.hide = false
        imageUrlFormItem.field = "imagePath"
        imageUrlFormItem.dataType = "TEXT"
        imageUrlFormItem.type = "INPUT"
        imageUrlFormItem.label = I18nUtil.getMessage("defect.image", lang)

        val videoTimeFormItem = FormItem()
        videoTimeFormItem.hide = true
        videoTimeFormItem.field = "videoTime"
        videoTimeFormItem.dataType = "INT"
        videoTimeFormItem.type = "INPUT"
        videoTimeFormItem.suffix = "mm"
        videoTimeFormItem.label = I18nUtil.getMessage("defect.video.time", lang)

        // videoId, imagePath, imageName and videoTime are added here, after all four are
        // configured. This add order, not the order of construction, is what the caller sees.
        itemList.add(videoIdFormItem)
        itemList.add(imageUrlFormItem)
        itemList.add(fileUrlFormItem)
        itemList.add(videoTimeFormItem)
        form.itemList = itemList
        form.formCode = "imageForm"
        form.formName = I18nUtil.getMessage("defect.image", lang)
        return form
    }

    /**
     * Builds the static defect items. Group and main code are selects, the characterisations start
     * as optional free-text inputs, quantifications and circumferential locations are inputs, and
     * joint and remark follow. A hidden required videoTime comes last at sort 10. When the main
     * code resolves, its children turn the characterisation inputs into required selects.
     */
    private fun assemblyDefectFormCommonItems(params: BuildFormParam): EN13508Form {
        val query = SqlSessionQuery()
        val lang: String? = params.lang
        val en13508Form = EN13508Form()
        en13508Form.formName = I18nUtil.getMessage("defect.form.name", lang)
        en13508Form.formCode = "defectForm"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        en13508Form.itemList = formItemList

        val groupCodeFormItem: FormItem = FormItem()
        groupCodeFormItem.field = "groupCode"
        groupCodeFormItem.label = I18nUtil.getMessage("defect.code.group", lang)
        groupCodeFormItem.type = "SELECT"
        groupCodeFormItem.dataType = "TEXT"
        // The group select is optional here, while the dynamic builder makes it required.
        groupCodeFormItem.required = false
        groupCodeFormItem.sort = 0
        val defectCodes = query.query { sqlSession: SqlSession ->
            val defectCodeMapper: DefectCodeMapper = sqlSession.getMapper(DefectCodeMapper::class.java)
            // The inspection type is passed as given, without the lowercasing used in
            // assemblyDynamicDefectForm.
            defectCodeMapper.selectGroupList(StandardEnum.EN13508_2.value, params.inspectionType)
        } as List<DefectCode>?
        if (CollectionUtils.isNotEmpty(defectCodes)) {
            groupCodeFormItem.dictDataList = changeDefectCodeToDic(defectCodes!!, "defectCodeGroupList", lang)
            groupCodeFormItem.dictTypeCode = "defectCodeGroupList"
        }
        formItemList.add(groupCodeFormItem)

        val mainCodeFormItem: FormItem = FormItem()
        mainCodeFormItem.field = "mainCode"
        mainCodeFormItem.label = I18nUtil.getMessage("defect.main.code", lang)
        mainCodeFormItem.type = "SELECT"
        mainCodeFormItem.dataType = "TEXT"
        mainCodeFormItem.required = true
        mainCodeFormItem.sort = 1
        // The group code prefills the group select and, when it resolves to a stored row, its
        // type-0 children become the main-code options. Without a group code, the main-code select
        // has no options but is still required.
        if (BStringUtils.isNotBlank(params.groupCode)) {
            groupCodeFormItem.value = params.groupCode

            val db = query.query { sqlSession: SqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.groupCode)
            } as DefectCode?
            if (null != db) {

                val mainCodes = query.query { sqlSession: SqlSession ->
                    val defectCodeMapper: DefectCodeMapper = sqlSession.getMapper(DefectCodeMapper::class.java)
                    defectCodeMapper.selectByPidAndType(db.id, 0)
                } as List<DefectCode>?
                if (CollectionUtils.isNotEmpty(mainCodes)) {
                    mainCodeFormItem.dictDataList = changeDefectCodeToDic(mainCodes!!, "mainCodeList", lang)
                    mainCodeFormItem.dictTypeCode = "mainCodeList"
                }
            }
        }
        formItemList.add(mainCodeFormItem)

        val characterisationFirstFormItem: FormItem = FormItem()
        characterisationFirstFormItem.field = "characterisationFirst"
        characterisationFirstFormItem.label = I18nUtil.getMessage("defect.characterisation1", lang)
        characterisationFirstFormItem.type = "INPUT"
        characterisationFirstFormItem.dataType = "TEXT"
        characterisationFirstFormItem.required = false
        characterisationFirstFormItem.sort = 2
        formItemList.add(characterisationFirstFormItem)

        val characterisationSecondFormItem: FormItem = FormItem()
        characterisationSecondFormItem.field = "characterisationSecond"
        characterisationSecondFormItem.label = I18nUtil.getMessage("defect.characterisation2", lang)
        characterisationSecondFormItem.type = "INPUT"
        characterisationSecondFormItem.dataType = "TEXT"
        characterisationSecondFormItem.required = false
        characterisationSecondFormItem.sort = 3
        formItemList.add(characterisationSecondFormItem)


        // The quantification inputs stay TEXT and optional in this form. Only the dynamic form
        // types them from the code's parameter metadata.
        val quantificationFirstFormItem: FormItem = FormItem()
        quantificationFirstFormItem.field = "quantificationFirst"
        quantificationFirstFormItem.label = I18nUtil.getMessage("defect.quantification1", lang)
        quantificationFirstFormItem.type = "INPUT"
        quantificationFirstFormItem.dataType = "TEXT"
        quantificationFirstFormItem.required = false
        quantificationFirstFormItem.sort = 4
        formItemList.add(quantificationFirstFormItem)

        val quantificationSecondFormItem: FormItem = FormItem()
        quantificationSecondFormItem.field = "quantificationSecond"
        quantificationSecondFormItem.label = I18nUtil.getMessage("defect.quantification2", lang)
        quantificationSecondFormItem.type = "INPUT"
        quantificationSecondFormItem.dataType = "TEXT"
        quantificationSecondFormItem.required = false
        quantificationSecondFormItem.sort = 5
        formItemList.add(quantificationSecondFormItem)


        val circumferentialLocationFirstFormItem: FormItem = FormItem()
        circumferentialLocationFirstFormItem.field = "circumferentialLocationFirst"
        circumferentialLocationFirstFormItem.label = I18nUtil.getMessage("defect.circumferential.location1", lang)
        circumferentialLocationFirstFormItem.type = "INPUT"
        circumferentialLocationFirstFormItem.dataType = "NUMBER"
        circumferentialLocationFirstFormItem.required = false
        circumferentialLocationFirstFormItem.sort = 6
        formItemList.add(circumferentialLocationFirstFormItem)

        val circumferentialLocationSecondFormItem: FormItem = FormItem()
        circumferentialLocationSecondFormItem.field = "circumferentialLocationSecond"
        circumferentialLocationSecondFormItem.label = I18nUtil.getMessage("defect.circumferential.location2", lang)
        circumferentialLocationSecondFormItem.type = "INPUT"
        circumferentialLocationSecondFormItem.dataType = "NUMBER"
        circumferentialLocationSecondFormItem.required = false
        circumferentialLocationSecondFormItem.sort = 7
        formItemList.add(circumferentialLocationSecondFormItem)

        val jointFormItem: FormItem = FormItem()
        jointFormItem.field = "joint"
        jointFormItem.label = I18nUtil.getMessage("defect.joint", lang)
        jointFormItem.type = "CHECKBOX"
        jointFormItem.dataType = "NUMBER"
        jointFormItem.required = false
        jointFormItem.sort = 8
        formItemList.add(jointFormItem)

        val remarkFormItem: FormItem = FormItem()
        remarkFormItem.field = "remark"
        remarkFormItem.label = I18nUtil.getMessage("defect.remark", lang)
        remarkFormItem.type = "INPUT"
        remarkFormItem.dataType = "TEXT"
        remarkFormItem.required = false
        remarkFormItem.sort = 9
        formItemList.add(remarkFormItem)

        val videoTimeFormItem: FormItem = FormItem()
        videoTimeFormItem.field = "videoTime"
        videoTimeFormItem.label = I18nUtil.getMessage("defect.video.time", lang)
        videoTimeFormItem.type = "INPUT"
        videoTimeFormItem.dataType = "NUMBER"
        videoTimeFormItem.required = true
        videoTimeFormItem.hide = true
        videoTimeFormItem.sort = 10
        formItemList.add(videoTimeFormItem)

        if (BStringUtils.isNotBlank(params.mainCode)) {
            val defectCode = query.query { sqlSession: SqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.mainCode)
            } as DefectCode?
            if (null != defectCode) {
                // The select is prefilled with the stored row's code, not with the unique code
                // passed in params.
                mainCodeFormItem.value = defectCode.code

                val defectCodes1 = query.query { sqlSession: SqlSession ->
                    val defectCodeMapper: DefectCodeMapper = sqlSession.getMapper(DefectCodeMapper::class.java)
                    defectCodeMapper.selectByPidAndType(defectCode.id, 1)
                } as List<DefectCode>?
                if (CollectionUtils.isNotEmpty(defectCodes1)) {
                    // With first-characterisation children, the input is converted into a required
                    // select filled with those options.
                    val dictDataList = changeDefectCodeToDic(defectCodes1!!, "characterisationFirst", lang)
                    characterisationFirstFormItem.type = "SELECT"
                    characterisationFirstFormItem.dataType = "TEXT"
                    characterisationFirstFormItem.required = true
                    characterisationFirstFormItem.dictDataList = dictDataList
                    characterisationFirstFormItem.dictTypeCode = "characterisationFirst"
                } else {
                    // With no children, the item stays in the list but is hidden, so its field
                    // still exists for fillForm.
                    characterisationFirstFormItem.hide = true
                }
                val defectCodes2 = query.query { sqlSession: SqlSession ->
                    val defectCodeMapper: DefectCodeMapper = sqlSession.getMapper(DefectCodeMapper::class.java)
                    defectCodeMapper.selectByPidAndType(defectCode.id, 2)
                } as List<DefectCode>?
                if (CollectionUtils.isNotEmpty(defectCodes2)) {
                    val dictDataList = changeDefectCodeToDic(defectCodes2!!, "characterisationSecond", lang)
                    characterisationSecondFormItem.type = "SELECT"
                    characterisationSecondFormItem.dataType = "TEXT"
                    characterisationSecondFormItem.required = true
                    characterisationSecondFormItem.dictDataList = dictDataList
                    characterisationSecondFormItem.dictTypeCode = "characterisationSecond"
                } else {
                    // Same rule for the second characterisation: it becomes a required select when
                    // children exist, and is hidden otherwise.
                    characterisationSecondFormItem.hide = true
                }

            }
        }
        en13508Form.itemList = formItemList
        return en13508Form
    }

    /**
     * Maps each defect code to a DictData option, keeping input order, and stamps the given type
     * code on each option. The option value is the code, the localized name is looked up by key,
     * the stored German, English and Chinese names are copied, and attachOne carries the raw
     * params. An empty input gives an empty list.
     */
    private fun changeDefectCodeToDic(defectCodes: List<DefectCode>, typeCode: String?, lang: String?): List<DictData> {
        val dicts: MutableList<DictData> = ArrayList()
        for (item in defectCodes) {
            val td = DictData()
            td.dictValue = item.code
            td.deName = item.deName
            td.enName = item.enName
            // The message key is standard, a dot, and the unique code. For example, standard "S"
            // with unique code "U" looks up "S.U".
            td.dictName = I18nUtil.getMessage(item.standard + "." + item.uniqueCode, lang)
            td.zhName = item.zhName
            td.typeCode = typeCode
            // attachOne carries the code's raw params string, so each option keeps the
            // quantification parameters it was defined with.
            td.attachOne = item.params

            dicts.add(td)
        }
        return dicts
    }

    /**
     * Every comparator factory in this object returns this same ascending order on sort. Combined
     * with stable sorting, equal keys keep their insertion order.
     */
    private fun createOtherFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    private fun createDetailsFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    private fun createInspectionDetailsFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    private fun createInspectionLocationFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    private fun assemblyDefectFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    private fun assemblyDynamicDefectFormComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    /**
     * Adds the manhole location select at 8 and the vertical position in metres at 9. The
     * position's required flag is copied from the location item, so both are required. The
     * location select has no dataType set.
     */
    private fun assemblyManholeDefectForm(en13508Form: EN13508Form, lang: String?) {
        val locationFormItem = FormItem()
        locationFormItem.field = "location"
        locationFormItem.label = I18nUtil.getMessage("defect.manhole.location", lang)
        locationFormItem.type = "SELECT"
        locationFormItem.required = true
        val required = locationFormItem.required
        locationFormItem.dictTypeCode = "manhole_defect_location"
        locationFormItem.sort = 8
        val positionFormItem = FormItem()
        positionFormItem.field = "position"
        positionFormItem.label = I18nUtil.getMessage("defect.manhole.vertical.location", lang)
        positionFormItem.type = "INPUT"
        positionFormItem.dataType = "NUMBER"
        positionFormItem.required = required
        positionFormItem.sort = 9
        positionFormItem.suffix = "m"


        en13508Form.itemList.add(locationFormItem)
        en13508Form.itemList.add(positionFormItem)
    }

    /**
     * Adds the single pipe defect position: a required numeric longitudinal location in metres at
     * sort 8, carrying a code from the message lookup.
     */
    private fun assemblyPipeDefectForm(en13508Form: EN13508Form, lang: String?) {
        val positionFormItem = FormItem()
        positionFormItem.field = "position"
        positionFormItem.label = I18nUtil.getMessage("defect.longitudinal.location", lang)
        positionFormItem.code = I18nUtil.getMessage("defect.longitudinal.location.code", lang)
        positionFormItem.type = "INPUT"
        positionFormItem.required = true
        positionFormItem.sort = 8
        positionFormItem.suffix = "m"
        positionFormItem.dataType = "NUMBER"

        en13508Form.itemList.add(positionFormItem)
    }

    /**
     * Copies values from t into the items whose field matches one of t's property names. The items
     * are changed in place and nothing is returned. It throws IllegalArgumentException when t is
     * null or formItems is empty as CollectionUtils.isEmpty judges it.
     */
    fun <T> fillForm(t: T, formItems: List<FormItem>?) {
        if (t == null || CollectionUtils.isEmpty(formItems)) {
            throw IllegalArgumentException(
                "源对象和表单集合不能为null"
            )
        }
        val clazz: Class<T> = t!!::class.java as Class<T>
        // declaredFields lists only the fields declared by t's runtime class itself. Fields
        // inherited from a superclass are not copied.
        val fields = clazz.declaredFields

        for (field in fields) {
            try {
                val name = field.name

                // Look through the items and their associated items for a matching field name
                val formItem = formItems!!.asSequence().map { sequenceOf(it, it.associatedFormItem) }
                    .flatten().filterNotNull()
                    .firstOrNull {
                        it.field == name
                    }
                // The first match wins, searching each top-level item and then its associated item
                // in list order. A null value leaves the item's existing value, such as an id
                // prefilled by buildHideFormItem, unchanged.
                if (null != formItem) {
                    // Makes private backing fields readable. If reading still fails, the
                    // IllegalAccessException is replaced by an IllegalArgumentException naming the
                    // field.
                    field.isAccessible = true
                    val value = field[t]
                    if (null != value) formItem.value = value
                }
            } catch (e: IllegalAccessException) {
                throw IllegalArgumentException("copy field fail: " + field.name)
            }
        }
    }

    /**
     * Adds the hidden identity items shared by most builders. id, videoId and inspectionType are
     * always added. defectImageId, projectId and videoPath are added only when non-blank. All use
     * sort 999 except defectImageId at 9999, so after sorting they follow every visible item, with
     * defectImageId last.
     */
    private fun buildHideFormItem(formItemList: MutableList<FormItem>, params: BuildFormParam) {
        if (BStringUtils.isNotBlank(params.defectImageId)) {
            val defectInfoIdFormItem = FormItem()
            defectInfoIdFormItem.field = "defectImageId"
            defectInfoIdFormItem.label = "Defect ImageId ID"
            defectInfoIdFormItem.value = params.defectImageId
            defectInfoIdFormItem.type = "INPUT"
            defectInfoIdFormItem.dataType = "TEXT"
            defectInfoIdFormItem.required = true
            defectInfoIdFormItem.hide = true
            defectInfoIdFormItem.sort = 9999
            formItemList.add(defectInfoIdFormItem)
        }


        val idFormItem = FormItem()
        idFormItem.field = "id"
        idFormItem.type = "INPUT"
        idFormItem.sort = 999
        idFormItem.required = false
        idFormItem.dataType = "TEXT"
        // The record id is required only when an existing defect record id is supplied; otherwise
        // the hidden id item is optional and empty.
        if (BStringUtils.isNotBlank(params.defectInfoId)) {
            idFormItem.required = true
            idFormItem.value = params.defectInfoId
        }
        idFormItem.hide = true
        formItemList.add(idFormItem)

        val videoIdFormItem = FormItem()
        videoIdFormItem.field = "videoId"
        videoIdFormItem.type = "INPUT"
        videoIdFormItem.sort = 999
        videoIdFormItem.required = true
        videoIdFormItem.dataType = "TEXT"
        // videoId is always required, even though params.videoId is copied without a blank check
        // and may be null.
        videoIdFormItem.value = params.videoId
        videoIdFormItem.hide = true
        formItemList.add(videoIdFormItem)

        if (BStringUtils.isNotBlank(params.projectId)) {
            val projectIdFormItem = FormItem()
            projectIdFormItem.field = "projectId"
            projectIdFormItem.type = "INPUT"
            projectIdFormItem.sort = 999
            projectIdFormItem.required = true
            projectIdFormItem.dataType = "TEXT"
            projectIdFormItem.value = params.projectId
            projectIdFormItem.hide = true
            formItemList.add(projectIdFormItem)
        }
        if (BStringUtils.isNotBlank(params.videoPath)) {
            val videoPathFormItem = FormItem()
            videoPathFormItem.field = "videoPath"
            videoPathFormItem.type = "INPUT"
            videoPathFormItem.sort = 999
            videoPathFormItem.required = false
            videoPathFormItem.dataType = "TEXT"
            videoPathFormItem.value = params.videoPath
            videoPathFormItem.hide = true
            formItemList.add(videoPathFormItem)
        }
        val inspectionTypeFormItem = FormItem()
        inspectionTypeFormItem.field = "inspectionType"
        inspectionTypeFormItem.type = "INPUT"
        inspectionTypeFormItem.sort = 999
        inspectionTypeFormItem.required = true
        inspectionTypeFormItem.dataType = "TEXT"
        inspectionTypeFormItem.value = params.inspectionType
        inspectionTypeFormItem.hide = true
        formItemList.add(inspectionTypeFormItem)
    }

    /**
     * Defect image form without a form name or code. It is returned unsorted, so the order is id,
     * videoId, videoTime, fileUrl, imageName, attach, createTime. Four of these items share sort
     * 3. Only fileUrl, which is required, and attach are visible.
     */
    fun assemblyDefectImageForm(videoId: String?, lang: String?): EN13508Form {
        val form = EN13508Form()
        val itemList: MutableList<FormItem> = ArrayList()


        val idFormItem = FormItem()
        idFormItem.field = "id"
        idFormItem.label = "ID"
        idFormItem.type = "INPUT"
        idFormItem.dataType = "TEXT"
        idFormItem.required = false
        idFormItem.sort = 0
        idFormItem.hide = true
        itemList.add(idFormItem)

        val videoIdFormItem = FormItem()
        videoIdFormItem.label = I18nUtil.getMessage("defect.video.id", lang)
        videoIdFormItem.field = "videoId"
        videoIdFormItem.value = videoId
        videoIdFormItem.type = "INPUT"
        videoIdFormItem.sort = 1
        videoIdFormItem.required = true
        videoIdFormItem.dataType = "TEXT"
        videoIdFormItem.hide = true
        itemList.add(videoIdFormItem)

        val videoTimeFormItem = FormItem()
        videoTimeFormItem.label = I18nUtil.getMessage("defect.video.time", lang)
        videoTimeFormItem.field = "videoTime"
        videoTimeFormItem.type = "INPUT"
        videoTimeFormItem.sort = 2
        videoTimeFormItem.required = true
        videoTimeFormItem.dataType = "NUMBER"
        videoTimeFormItem.hide = true
        itemList.add(videoTimeFormItem)

        val fileUrlFormItem = FormItem()
        fileUrlFormItem.label = I18nUtil.getMessage("defect.image.path", lang)
        fileUrlFormItem.field = "fileUrl"
        fileUrlFormItem.type = "INPUT"
        fileUrlFormItem.sort = 3
        fileUrlFormItem.required = true
        fileUrlFormItem.dataType = "TEXT"
        fileUrlFormItem.hide = false
        itemList.add(fileUrlFormItem)

        val imageNameFormItem = FormItem()
        imageNameFormItem.label = I18nUtil.getMessage("defect.image.name", lang)
        imageNameFormItem.field = "imageName"
        imageNameFormItem.type = "INPUT"
        imageNameFormItem.sort = 3
        imageNameFormItem.required = false
        imageNameFormItem.dataType = "TEXT"
        imageNameFormItem.hide = true
        itemList.add(imageNameFormItem)

        val attachFormItem = FormItem()
        attachFormItem.label = I18nUtil.getMessage("defect.image.attach", lang)
        attachFormItem.field = "attach"
        attachFormItem.type = "INPUT"
        attachFormItem.sort = 3
        attachFormItem.required = false
        attachFormItem.dataType = "TEXT"
        itemList.add(attachFormItem)

        val createTimeFormItem = FormItem()
        createTimeFormItem.label = I18nUtil.getMessage("create.time", lang)
        createTimeFormItem.field = "createTime"
        createTimeFormItem.type = "DATE"
        createTimeFormItem.sort = 3
        createTimeFormItem.required = false
        createTimeFormItem.dataType = "DATE"
        createTimeFormItem.hide = true
        itemList.add(createTimeFormItem)


        form.itemList = itemList
        return form
    }

    /**
     * Device variant of the inspection location form, built without type dispatch. The start and
     * finish node references, coordinates, location, location type, town, district and land
     * ownership use sort keys 0 to 8. Each label key has a companion ".code" key that fills the
     * item's code.
     */
    fun getInspectionLocationFormForDevice(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("inspection.location.form.name1", lang)
        form.formCode = "inspectionLocation"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        form.itemList = formItemList

        val startNodeRef = FormItem()
        startNodeRef.label = I18nUtil.getMessage("pipeline.AAB", lang)
        startNodeRef.code = I18nUtil.getMessage("pipeline.AAB.code", lang)
        startNodeRef.field = "startNodeRef"
        startNodeRef.type = "INPUT"
        startNodeRef.sort = 0
        startNodeRef.required = true
        startNodeRef.dataType = "TEXT"
        form.itemList.add(startNodeRef)

        val startNodeCoord = FormItem()
        startNodeCoord.label = I18nUtil.getMessage("pipeline.AAC", lang)
        startNodeCoord.code = I18nUtil.getMessage("pipeline.AAC.code", lang)
        startNodeCoord.field = "startNodeCoord"
        startNodeCoord.type = "INPUT"
        startNodeCoord.sort = 1
        startNodeCoord.required = false
        startNodeCoord.dataType = "TEXT"
        form.itemList.add(startNodeCoord)


        val nodeRefTwo = FormItem()
        nodeRefTwo.label = I18nUtil.getMessage("pipeline.AAF", lang)
        nodeRefTwo.code = I18nUtil.getMessage("pipeline.AAF.code", lang)
        nodeRefTwo.field = "nodeRefTwo"
        nodeRefTwo.type = "INPUT"
        nodeRefTwo.sort = 2
        nodeRefTwo.required = true
        nodeRefTwo.dataType = "TEXT"
        form.itemList.add(nodeRefTwo)
        val nodeCoordTwo = FormItem()
        nodeCoordTwo.label = I18nUtil.getMessage("pipeline.AAG", lang)
        nodeCoordTwo.code = I18nUtil.getMessage("pipeline.AAG.code", lang)
        nodeCoordTwo.field = "nodeCoordTwo"
        nodeCoordTwo.type = "INPUT"
        nodeCoordTwo.sort = 3
        nodeCoordTwo.required = false
        nodeCoordTwo.dataType = "TEXT"
        // Here the finish node coordinate is optional, while the pipe location form marks
        // nodeCoordTwo as required.
        form.itemList.add(nodeCoordTwo)


        val locationFormItem = FormItem()
        locationFormItem.label = I18nUtil.getMessage("pipeline.AAJ", lang)
        locationFormItem.code = I18nUtil.getMessage("pipeline.AAJ.code", lang)
        locationFormItem.field = "location"
        locationFormItem.type = "INPUT"
        locationFormItem.sort = 4
        locationFormItem.required = true
        locationFormItem.dataType = "TEXT"
        form.itemList.add(locationFormItem)

        val locationTypeFormItem = FormItem()
        locationTypeFormItem.label = I18nUtil.getMessage("pipeline.AAL", lang)
        locationTypeFormItem.code = I18nUtil.getMessage("pipeline.AAL.code", lang)
        locationTypeFormItem.field = "locationType"
        locationTypeFormItem.type = "SELECT"
        locationTypeFormItem.sort = 5
        locationTypeFormItem.required = false
        locationTypeFormItem.dataType = "TEXT"
        locationTypeFormItem.dictTypeCode = "location_type"
        val locationTypeOtherFormItem = FormItem()
        locationTypeOtherFormItem.label = I18nUtil.getMessage("defect.remark", lang)
        locationTypeOtherFormItem.code = I18nUtil.getMessage("defect.remark.code", lang)
        locationTypeOtherFormItem.field = "locationTypeOther"
        locationTypeOtherFormItem.type = "INPUT"
        locationTypeOtherFormItem.sort = 0
        locationTypeOtherFormItem.required = false
        locationTypeOtherFormItem.dataType = "TEXT"
        locationTypeFormItem.associatedFormItem = locationTypeOtherFormItem
        form.itemList.add(locationTypeFormItem)

        val townVillageNameFormItem = FormItem()
        townVillageNameFormItem.label = I18nUtil.getMessage("pipeline.AAN", lang)
        townVillageNameFormItem.code = I18nUtil.getMessage("pipeline.AAN.code", lang)
        townVillageNameFormItem.field = "townVillageName"
        townVillageNameFormItem.type = "INPUT"
        townVillageNameFormItem.sort = 6
        townVillageNameFormItem.required = false
        townVillageNameFormItem.dataType = "TEXT"
        form.itemList.add(townVillageNameFormItem)

        val districtFormItem = FormItem()
        districtFormItem.label = I18nUtil.getMessage("pipeline.AAO", lang)
        districtFormItem.code = I18nUtil.getMessage("pipeline.AAO.code", lang)
        districtFormItem.field = "district"
        districtFormItem.type = "INPUT"
        districtFormItem.sort = 7
        districtFormItem.required = false
        districtFormItem.dataType = "TEXT"
        form.itemList.add(districtFormItem)


        val landOwnershipFormItem = FormItem()
        landOwnershipFormItem.label = I18nUtil.getMessage("pipeline.AAQ", lang)
        landOwnershipFormItem.code = I18nUtil.getMessage("pipeline.AAQ.code", lang)
        landOwnershipFormItem.field = "landOwnership"
        landOwnershipFormItem.type = "SELECT"
        landOwnershipFormItem.sort = 8
        landOwnershipFormItem.required = false
        landOwnershipFormItem.dataType = "TEXT"
        landOwnershipFormItem.dictTypeCode = "land_ownership"
        form.itemList.add(landOwnershipFormItem)

        form.itemList = form.itemList.sortedWith(getInspectionLocationFormForDeviceComparator()).toMutableList()
        return form
    }

    private fun getInspectionLocationFormForDeviceComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    /**
     * Device general form. Pipe length reference, date, time, inspector, job references, original
     * coding system and operation year use sort keys 0 to 7, and date and time are required. The
     * hidden identity items sort to the end.
     */
    fun getGeneralFormForDevice(params: BuildFormParam): EN13508Form {
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("general.form.name", lang)
        form.formCode = "general"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        form.itemList = formItemList

        val pipeLengthRef = FormItem()
        pipeLengthRef.label = I18nUtil.getMessage("pipeline.AAA", lang)
        pipeLengthRef.code = I18nUtil.getMessage("pipeline.AAA.code", lang)
        pipeLengthRef.field = "pipeLengthRef"
        pipeLengthRef.type = "INPUT"
        pipeLengthRef.sort = 0
        pipeLengthRef.required = true
        pipeLengthRef.dataType = "TEXT"
        form.itemList.add(pipeLengthRef)

        val inspectionDate = FormItem()
        inspectionDate.label = I18nUtil.getMessage("pipeline.ABF", lang)
        inspectionDate.code = I18nUtil.getMessage("pipeline.ABF.code", lang)
        inspectionDate.field = "inspectionDate"
        inspectionDate.type = "DATE"
        inspectionDate.sort = 1
        inspectionDate.required = true
        inspectionDate.dataType = "DATE"
        inspectionDate.format = "yyyy-MM-dd"
        formItemList.add(inspectionDate)

        val inspectionTime = FormItem()
        inspectionTime.label = I18nUtil.getMessage("pipeline.ABG", lang)
        inspectionTime.code = I18nUtil.getMessage("pipeline.ABG.code", lang)
        inspectionTime.field = "inspectionTime"
        inspectionTime.type = "TIME"
        inspectionTime.sort = 2
        inspectionTime.required = true
        inspectionTime.dataType = "TIME"
        inspectionTime.format = "HH:mm"
        formItemList.add(inspectionTime)

        val inspector = FormItem()
        inspector.label = I18nUtil.getMessage("pipeline.ABH", lang)
        inspector.code = I18nUtil.getMessage("pipeline.ABH.code", lang)
        inspector.field = "inspector"
        inspector.type = "INPUT"
        inspector.sort = 3
        inspector.required = false
        inspector.dataType = "TEXT"
        formItemList.add(inspector)

        val inspectorJobRef = FormItem()
        inspectorJobRef.label = I18nUtil.getMessage("pipeline.ABI", lang)
        inspectorJobRef.code = I18nUtil.getMessage("pipeline.ABI.code", lang)
        inspectorJobRef.field = "inspectorJobRef"
        inspectorJobRef.type = "INPUT"
        inspectorJobRef.sort = 4
        inspectorJobRef.required = false
        inspectorJobRef.dataType = "TEXT"
        formItemList.add(inspectorJobRef)

        val empJobRef = FormItem()
        empJobRef.label = I18nUtil.getMessage("pipeline.ABJ", lang)
        empJobRef.code = I18nUtil.getMessage("pipeline.ABJ.code", lang)
        empJobRef.field = "empJobRef"
        empJobRef.type = "INPUT"
        empJobRef.sort = 5
        empJobRef.required = false
        empJobRef.dataType = "TEXT"
        formItemList.add(empJobRef)

        val originCodingSystem = FormItem()
        originCodingSystem.label = I18nUtil.getMessage("pipeline.ABB", lang)
        originCodingSystem.code = I18nUtil.getMessage("pipeline.ABB.code", lang)
        originCodingSystem.field = "originCodingSystem"
        originCodingSystem.type = "INPUT"
        originCodingSystem.sort = 6
        originCodingSystem.required = false
        originCodingSystem.dataType = "TEXT"
        formItemList.add(originCodingSystem)


        val operationYearFormItem = FormItem()
        operationYearFormItem.label = I18nUtil.getMessage("pipeline.ACN", lang)
        operationYearFormItem.code = I18nUtil.getMessage("pipeline.ACN.code", lang)
        operationYearFormItem.field = "operationYear"
        // In this form the operation year is a plain numeric input, not a date picker as in the
        // details forms.
        operationYearFormItem.type = "INPUT"
        operationYearFormItem.sort = 7
        operationYearFormItem.required = false
        operationYearFormItem.dataType = "NUMBER"
        formItemList.add(operationYearFormItem)

        form.itemList = form.itemList.sortedWith(getGeneralFormForDeviceComparator()).toMutableList()
        return form
    }

    private fun getGeneralFormForDeviceComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    /**
     * Device inspection form. Method, longitudinal reference, purpose, stage, direction, inspected
     * length and anticipated length use sort keys 0 to 6. Method, purpose and direction are
     * required.
     */
    fun getInspectionFormForDevice(params: BuildFormParam): EN13508Form {
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("pipe.inspection.details.form.name1", lang)
        form.formCode = "inspectionDetails"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        form.itemList = formItemList

        val inspectionMethod = FormItem()
        inspectionMethod.label = I18nUtil.getMessage("pipeline.ABE", lang)
        inspectionMethod.code = I18nUtil.getMessage("pipeline.ABE.code", lang)
        inspectionMethod.field = "inspectionMethod"
        inspectionMethod.type = "SELECT"
        inspectionMethod.sort = 0
        inspectionMethod.required = true
        inspectionMethod.dataType = "TEXT"
        inspectionMethod.dictTypeCode = "inspection_method"
        form.itemList.add(inspectionMethod)

        val longRefPoint = FormItem()
        longRefPoint.label = I18nUtil.getMessage("pipeline.ABC", lang)
        longRefPoint.code = I18nUtil.getMessage("pipeline.ABC.code", lang)
        longRefPoint.field = "longRefPoint"
        longRefPoint.type = "SELECT"
        longRefPoint.sort = 1
        longRefPoint.required = false
        longRefPoint.dataType = "TEXT"
        longRefPoint.dictTypeCode = "longitudinal_reference_point"
        val longRefPointOther = FormItem()
        longRefPointOther.label = I18nUtil.getMessage("defect.remark", lang)
        longRefPointOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        longRefPointOther.field = "longRefPointOther"
        longRefPointOther.type = "INPUT"
        longRefPointOther.sort = 0
        longRefPointOther.required = false
        longRefPointOther.dataType = "TEXT"
        longRefPoint.associatedFormItem = longRefPointOther
        form.itemList.add(longRefPoint)


        val inspectionPurpose = FormItem()
        inspectionPurpose.label = I18nUtil.getMessage("pipeline.ABP", lang)
        inspectionPurpose.code = I18nUtil.getMessage("pipeline.ABP.code", lang)
        inspectionPurpose.field = "inspectionPurpose"
        inspectionPurpose.type = "SELECT"
        inspectionPurpose.sort = 2
        inspectionPurpose.required = true
        inspectionPurpose.dataType = "TEXT"
        inspectionPurpose.dictTypeCode = "inspection_purpose"
        val inspectionPurposeOther = FormItem()
        inspectionPurposeOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionPurposeOther.field = "inspectionPurposeOther"
        inspectionPurposeOther.type = "INPUT"
        inspectionPurposeOther.sort = 0
        inspectionPurposeOther.required = false
        inspectionPurposeOther.dataType = "TEXT"
        inspectionPurpose.associatedFormItem = inspectionPurposeOther
        form.itemList.add(inspectionPurpose)


        val inspectionStage = FormItem()
        inspectionStage.label = I18nUtil.getMessage("pipeline.ABT", lang)
        inspectionStage.code = I18nUtil.getMessage("pipeline.ABT.code", lang)
        inspectionStage.field = "inspectionStage"
        inspectionStage.type = "SELECT"
        inspectionStage.sort = 3
        inspectionStage.required = false
        inspectionStage.dataType = "TEXT"
        inspectionStage.dictTypeCode = "inspection_stage"
        val inspectionStageOther = FormItem()
        inspectionStageOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionStageOther.field = "inspectionStageOther"
        inspectionStageOther.type = "INPUT"
        inspectionStageOther.sort = 0
        inspectionStageOther.required = false
        inspectionStageOther.dataType = "TEXT"
        inspectionStage.associatedFormItem = inspectionStageOther
        form.itemList.add(inspectionStage)

        val inspectionDirection = FormItem()
        inspectionDirection.label = I18nUtil.getMessage("pipeline.AAK", lang)
        inspectionDirection.code = I18nUtil.getMessage("pipeline.AAK.code", lang)
        inspectionDirection.field = "inspectionDirection"
        inspectionDirection.type = "SELECT"
        inspectionDirection.sort = 4
        inspectionDirection.required = true
        inspectionDirection.dataType = "TEXT"
        inspectionDirection.dictTypeCode = "inspection_direction"
        form.itemList.add(inspectionDirection)

        val inspectionLength = FormItem()
        inspectionLength.label = I18nUtil.getMessage("inspection.details.inspected.length", lang)
        inspectionLength.code = I18nUtil.getMessage("inspection.details.inspected.length.code", lang)
        inspectionLength.field = "inspectionLength"
        inspectionLength.type = "INPUT"
        inspectionLength.sort = 5
        // Inspected length is optional here, while createInspectionDetailsForm marks it as
        // required.
        inspectionLength.required = false
        inspectionLength.dataType = "NUMBER"
        inspectionLength.suffix = "m"
        form.itemList.add(inspectionLength)

        val anticipatedInspectionLength = FormItem()
        anticipatedInspectionLength.label = I18nUtil.getMessage("pipeline.ABQ", lang)
        anticipatedInspectionLength.code = I18nUtil.getMessage("pipeline.ABQ.code", lang)
        anticipatedInspectionLength.field = "anticipatedInspectionLength"
        anticipatedInspectionLength.type = "INPUT"
        anticipatedInspectionLength.sort = 6
        anticipatedInspectionLength.required = false
        anticipatedInspectionLength.dataType = "NUMBER"
        anticipatedInspectionLength.suffix = "m"
        form.itemList.add(anticipatedInspectionLength)

        form.itemList = form.itemList.sortedWith(getInspectionFormForDeviceComparator()).toMutableList()
        return form
    }

    private fun getInspectionFormForDeviceComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    /**
     * Device pipe form. Shape, material, lining type and lining material, height, width, unit
     * length and node depths use keys 0 to 9, with key 6 unused. The hidden altitude items at 999
     * are appended last. Shape, material and height are required here, unlike the pipe details
     * form, where only length is required.
     */
    fun getPipeFormForDevice(params: BuildFormParam): EN13508Form {
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("pipeline.details.form.name1", lang)
        form.formCode = "pipelineDetails"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        form.itemList = formItemList

        val pipeShapeFormItem = FormItem()
        pipeShapeFormItem.label = I18nUtil.getMessage("pipeline.ACA", lang)
        pipeShapeFormItem.code = I18nUtil.getMessage("pipeline.ACA.code", lang)
        pipeShapeFormItem.field = "pipeShape"
        pipeShapeFormItem.type = "SELECT"
        pipeShapeFormItem.sort = 0
        pipeShapeFormItem.required = true
        pipeShapeFormItem.dataType = "TEXT"
        pipeShapeFormItem.dictTypeCode = "pipe_shape"
        val pipeShapeOther = FormItem()
        pipeShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        pipeShapeOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        pipeShapeOther.field = "pipeShapeOther"
        pipeShapeOther.type = "INPUT"
        pipeShapeOther.sort = 0
        pipeShapeOther.required = false
        pipeShapeOther.dataType = "TEXT"
        pipeShapeFormItem.associatedFormItem = pipeShapeOther
        form.itemList.add(pipeShapeFormItem)

        val materialFormItem = FormItem()
        materialFormItem.label = I18nUtil.getMessage("pipeline.ACD", lang)
        materialFormItem.code = I18nUtil.getMessage("pipeline.ACD.code", lang)
        materialFormItem.field = "material"
        materialFormItem.type = "SELECT"
        materialFormItem.sort = 1
        materialFormItem.required = true
        materialFormItem.dataType = "TEXT"
        materialFormItem.dictTypeCode = "material"
        val materialOther = FormItem()
        materialOther.label = I18nUtil.getMessage("defect.remark", lang)
        materialOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        materialOther.field = "materialOther"
        materialOther.type = "INPUT"
        materialOther.sort = 0
        materialOther.required = false
        materialOther.dataType = "TEXT"
        materialFormItem.associatedFormItem = materialOther
        form.itemList.add(materialFormItem)

        val liningTypeFormItem = FormItem()
        liningTypeFormItem.label = I18nUtil.getMessage("pipeline.ACE", lang)
        liningTypeFormItem.code = I18nUtil.getMessage("pipeline.ACE.code", lang)
        liningTypeFormItem.field = "liningType"
        liningTypeFormItem.type = "SELECT"
        liningTypeFormItem.sort = 2
        liningTypeFormItem.required = false
        liningTypeFormItem.dataType = "TEXT"
        liningTypeFormItem.dictTypeCode = "lining_type"
        val liningTypeOther = FormItem()
        liningTypeOther.label = I18nUtil.getMessage("defect.remark", lang)
        liningTypeOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        liningTypeOther.field = "liningTypeOther"
        liningTypeOther.type = "INPUT"
        liningTypeOther.sort = 0
        liningTypeOther.required = false
        liningTypeOther.dataType = "TEXT"
        liningTypeFormItem.associatedFormItem = liningTypeOther
        form.itemList.add(liningTypeFormItem)

        val liningMaterialFormItem = FormItem()
        liningMaterialFormItem.label = I18nUtil.getMessage("pipeline.ACF", lang)
        liningMaterialFormItem.code = I18nUtil.getMessage("pipeline.ACF.code", lang)
        liningMaterialFormItem.field = "liningMaterial"
        liningMaterialFormItem.type = "SELECT"
        liningMaterialFormItem.sort = 3
        liningMaterialFormItem.required = false
        liningMaterialFormItem.dataType = "TEXT"
        liningMaterialFormItem.dictTypeCode = "material"
        val liningMaterialOther = FormItem()
        liningMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        liningMaterialOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        liningMaterialOther.field = "liningMaterialOther"
        liningMaterialOther.type = "INPUT"
        liningMaterialOther.sort = 0
        liningMaterialOther.required = false
        liningMaterialOther.dataType = "TEXT"
        liningMaterialFormItem.associatedFormItem = liningMaterialOther
        form.itemList.add(liningMaterialFormItem)

        val heightFormItem = FormItem()
        heightFormItem.label = I18nUtil.getMessage("pipeline.ACB", lang)
        heightFormItem.code = I18nUtil.getMessage("pipeline.ACB.code", lang)
        heightFormItem.field = "height"
        heightFormItem.type = "INPUT"
        heightFormItem.sort = 4
        heightFormItem.required = true
        heightFormItem.dataType = "NUMBER"
        heightFormItem.suffix = "mm"
        form.itemList.add(heightFormItem)

        val widthFormItem = FormItem()
        widthFormItem.label = I18nUtil.getMessage("pipeline.ACC", lang)
        widthFormItem.code = I18nUtil.getMessage("pipeline.ACC.code", lang)
        widthFormItem.field = "width"
        widthFormItem.type = "INPUT"
        widthFormItem.sort = 5
        widthFormItem.required = false
        widthFormItem.dataType = "NUMBER"
        widthFormItem.suffix = "mm"
        form.itemList.add(widthFormItem)


        val unitLengthFormItem = FormItem()
        unitLengthFormItem.label = I18nUtil.getMessage("pipeline.ACG", lang)
        unitLengthFormItem.code = I18nUtil.getMessage("pipeline.ACG.code", lang)
        unitLengthFormItem.field = "unitLength"
        unitLengthFormItem.type = "INPUT"
        unitLengthFormItem.sort = 7
        unitLengthFormItem.required = false
        unitLengthFormItem.dataType = "NUMBER"
        unitLengthFormItem.suffix = "mm"
        form.itemList.add(unitLengthFormItem)

        val startNodeDepthFormItem = FormItem()
        startNodeDepthFormItem.label = I18nUtil.getMessage("pipeline.ACH", lang)
        startNodeDepthFormItem.code = I18nUtil.getMessage("pipeline.ACH.code", lang)
        startNodeDepthFormItem.field = "startNodeDepth"
        startNodeDepthFormItem.type = "INPUT"
        startNodeDepthFormItem.sort = 8
        startNodeDepthFormItem.required = false
        startNodeDepthFormItem.dataType = "NUMBER"
        startNodeDepthFormItem.suffix = "m"
        form.itemList.add(startNodeDepthFormItem)

        val finishNodeDepthFormItem = FormItem()
        finishNodeDepthFormItem.label = I18nUtil.getMessage("pipeline.ACI", lang)
        finishNodeDepthFormItem.code = I18nUtil.getMessage("pipeline.ACI.code", lang)
        finishNodeDepthFormItem.field = "finishNodeDepth"
        finishNodeDepthFormItem.type = "INPUT"
        finishNodeDepthFormItem.sort = 9
        finishNodeDepthFormItem.required = false
        finishNodeDepthFormItem.dataType = "NUMBER"
        finishNodeDepthFormItem.suffix = "m"
        form.itemList.add(finishNodeDepthFormItem)

        val addField = listOf("startAltitude", "finishAltitude")
        for (s in addField) {
            val startAltitude = FormItem()
            startAltitude.field = s
            startAltitude.type = "INPUT"
            startAltitude.dataType = "NUMBER"
            startAltitude.suffix = "m"
            startAltitude.hide = true
            startAltitude.required = false
            startAltitude.sort = 999
            // The altitude items are added to the list after the hidden identity items, all at
            // 999. The stable sort keeps them after the identity items and before any
            // defectImageId at 9999.
            form.itemList.add(startAltitude)
        }

        form.itemList = form.itemList.sortedWith(getPipeFormForDeviceComparator()).toMutableList()
        return form
    }

    private fun getPipeFormForDeviceComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }

    /**
     * Device "other" form. Pipe type, use, cleaning, precipitation, temperature, flow control,
     * strategic importance and general remark use keys 0 to 7, and none of them is required. The
     * general remark is required in createOtherForm.
     */
    fun getOtherFormForDevice(params: BuildFormParam): EN13508Form {
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("other.form.name", lang)
        form.formCode = "other"
        val formItemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(formItemList, params)
        form.itemList = formItemList

        val pipeTypeFormItem = FormItem()
        pipeTypeFormItem.label = I18nUtil.getMessage("pipeline.ACJ", lang)
        pipeTypeFormItem.code = I18nUtil.getMessage("pipeline.ACJ.code", lang)
        pipeTypeFormItem.field = "pipeType"
        pipeTypeFormItem.type = "SELECT"
        pipeTypeFormItem.sort = 0
        pipeTypeFormItem.required = false
        pipeTypeFormItem.dataType = "TEXT"
        pipeTypeFormItem.dictTypeCode = "pipe_type"
        form.itemList.add(pipeTypeFormItem)

        val sewerSystemUseFormItem = FormItem()
        sewerSystemUseFormItem.label = I18nUtil.getMessage("pipeline.ACK", lang)
        sewerSystemUseFormItem.code = I18nUtil.getMessage("pipeline.ACK.code", lang)
        sewerSystemUseFormItem.field = "sewerSystemUse"
        sewerSystemUseFormItem.type = "SELECT"
        sewerSystemUseFormItem.sort = 1
        sewerSystemUseFormItem.required = false
        sewerSystemUseFormItem.dataType = "TEXT"
        sewerSystemUseFormItem.dictTypeCode = "sewer_system_use_pipe"
        val sewerSystemUseOther = FormItem()
        sewerSystemUseOther.label = I18nUtil.getMessage("defect.remark", lang)
        sewerSystemUseOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        sewerSystemUseOther.field = "sewerSystemUseOther"
        sewerSystemUseOther.type = "INPUT"
        sewerSystemUseOther.sort = 0
        sewerSystemUseOther.required = false
        sewerSystemUseOther.dataType = "TEXT"
        sewerSystemUseFormItem.associatedFormItem = sewerSystemUseOther
        form.itemList.add(sewerSystemUseFormItem)

        val cleaningFormItem = FormItem()
        cleaningFormItem.label = I18nUtil.getMessage("pipeline.ACM", lang)
        cleaningFormItem.code = I18nUtil.getMessage("pipeline.ACM.code", lang)
        cleaningFormItem.field = "cleaning"
        cleaningFormItem.type = "SELECT"
        cleaningFormItem.sort = 2
        cleaningFormItem.required = false
        cleaningFormItem.dataType = "TEXT"
        cleaningFormItem.dictTypeCode = "cleaning"
        form.itemList.add(cleaningFormItem)

        val precipitationFormItem = FormItem()
        precipitationFormItem.label = I18nUtil.getMessage("pipeline.ADA", lang)
        precipitationFormItem.code = I18nUtil.getMessage("pipeline.ADA.code", lang)
        precipitationFormItem.field = "precipitation"
        precipitationFormItem.type = "SELECT"
        precipitationFormItem.sort = 3
        precipitationFormItem.required = false
        precipitationFormItem.dataType = "TEXT"
        precipitationFormItem.dictTypeCode = "precipitation"
        form.itemList.add(precipitationFormItem)

        val temperatureFormItem = FormItem()
        temperatureFormItem.label = I18nUtil.getMessage("pipeline.ADB", lang)
        temperatureFormItem.code = I18nUtil.getMessage("pipeline.ADB.code", lang)
        temperatureFormItem.field = "temperature"
        temperatureFormItem.type = "SELECT"
        temperatureFormItem.sort = 4
        temperatureFormItem.required = false
        temperatureFormItem.dataType = "TEXT"
        temperatureFormItem.dictTypeCode = "temperature"
        form.itemList.add(temperatureFormItem)

        val flowControlMeasuresFormItem = FormItem()
        flowControlMeasuresFormItem.label = I18nUtil.getMessage("pipeline.ADC", lang)
        flowControlMeasuresFormItem.code = I18nUtil.getMessage("pipeline.ADC.code", lang)
        flowControlMeasuresFormItem.field = "flowControlMeasures"
        flowControlMeasuresFormItem.type = "SELECT"
        flowControlMeasuresFormItem.sort = 5
        flowControlMeasuresFormItem.required = false
        flowControlMeasuresFormItem.dataType = "TEXT"
        flowControlMeasuresFormItem.dictTypeCode = "flow_control_measures"
        val flowControlMeasuresOther = FormItem()
        flowControlMeasuresOther.label = I18nUtil.getMessage("defect.remark", lang)
        flowControlMeasuresOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        flowControlMeasuresOther.field = "flowControlMeasuresOther"
        flowControlMeasuresOther.type = "INPUT"
        flowControlMeasuresOther.sort = 0
        flowControlMeasuresOther.required = false
        flowControlMeasuresOther.dataType = "TEXT"
        flowControlMeasuresFormItem.associatedFormItem = flowControlMeasuresOther
        form.itemList.add(flowControlMeasuresFormItem)

        val strategicImportanceFormItem = FormItem()
        strategicImportanceFormItem.label = I18nUtil.getMessage("pipeline.ACL", lang)
        strategicImportanceFormItem.code = I18nUtil.getMessage("pipeline.ACL.code", lang)
        strategicImportanceFormItem.field = "strategicImportance"
        strategicImportanceFormItem.type = "INPUT"
        strategicImportanceFormItem.sort = 6
        strategicImportanceFormItem.required = false
        strategicImportanceFormItem.dataType = "TEXT"
        form.itemList.add(strategicImportanceFormItem)

        val generalRemarkFormItem = FormItem()
        generalRemarkFormItem.label = I18nUtil.getMessage("pipeline.ADE", lang)
        generalRemarkFormItem.code = I18nUtil.getMessage("pipeline.ADE.code", lang)
        generalRemarkFormItem.field = "generalRemark"
        generalRemarkFormItem.type = "INPUT"
        generalRemarkFormItem.sort = 7
        generalRemarkFormItem.required = false
        generalRemarkFormItem.dataType = "TEXT"
        form.itemList.add(generalRemarkFormItem)

        form.itemList = form.itemList.sortedWith(getOtherFormForDeviceComparator()).toMutableList()
        return form
    }

    private fun getOtherFormForDeviceComparator(): Comparator<FormItem> {
        return compareBy<FormItem> { it.sort }
    }


    /**
     * Project form returned as a plain Form. It does not call buildHideFormItem and is never
     * sorted, so the list order is the add order. The standard select (sort 1) still follows
     * country (2) and language (3) in the list. Country, language and project name are required.
     */
    fun assemblyProject(lang: String?): Form {
        val form = Form()
        val itemList: MutableList<FormItem> = ArrayList()


        val idFormItem = FormItem()
        idFormItem.label = "ID"
        idFormItem.field = "id"
        idFormItem.type = "INPUT"
        idFormItem.sort = 0
        idFormItem.required = false
        idFormItem.dataType = "TEXT"
        idFormItem.hide = true
        itemList.add(idFormItem)

        val countryFormItem = FormItem()
        countryFormItem.label = I18nUtil.getMessage("project.country", lang)
        countryFormItem.code = I18nUtil.getMessage("project.country.code", lang)
        countryFormItem.field = "country"
        countryFormItem.type = "SELECT"
        countryFormItem.sort = 2
        countryFormItem.required = true
        countryFormItem.dataType = "TEXT"
        countryFormItem.dictTypeCode = "country"
        countryFormItem.hide = false
        itemList.add(countryFormItem)

        val languageFormItem = FormItem()
        languageFormItem.label = I18nUtil.getMessage("project.language", lang)
        languageFormItem.code = I18nUtil.getMessage("project.language.code", lang)
        languageFormItem.field = "language"
        languageFormItem.type = "SELECT"
        languageFormItem.sort = 3
        languageFormItem.required = true
        languageFormItem.dataType = "TEXT"
        languageFormItem.dictTypeCode = "language"
        languageFormItem.hide = false
        itemList.add(languageFormItem)

        val standardFormItem = FormItem()
        standardFormItem.label = I18nUtil.getMessage("project.coding.system", lang)
        standardFormItem.code = I18nUtil.getMessage("project.coding.system.code", lang)
        standardFormItem.field = "standard"
        standardFormItem.type = "SELECT"
        standardFormItem.sort = 1
        standardFormItem.required = false
        standardFormItem.dataType = "TEXT"
        standardFormItem.dictTypeCode = "standard"
        standardFormItem.hide = false
        itemList.add(standardFormItem)

        val projectNameFormItem = FormItem()
        // Falls back to an empty label if the project name lookup yields null; the date label
        // below does the same.
        projectNameFormItem.label = I18nUtil.getMessage("project.name", lang) ?: ""
        projectNameFormItem.code = I18nUtil.getMessage("project.name.code", lang)
        projectNameFormItem.field = "projectName"
        projectNameFormItem.type = "INPUT"
        projectNameFormItem.sort = 4
        projectNameFormItem.required = true
        projectNameFormItem.dataType = "TEXT"
        projectNameFormItem.hide = false
        itemList.add(projectNameFormItem)


        val projectDateFormItem = FormItem()
        projectDateFormItem.label = I18nUtil.getMessage("project.date", lang) ?: ""
        projectDateFormItem.field = "projectDate"
        projectDateFormItem.type = "DATE"
        projectDateFormItem.sort = 5
        projectDateFormItem.required = false
        projectDateFormItem.format = "yyyy-MM-dd"
        projectDateFormItem.dataType = "DATE"
        projectDateFormItem.hide = false
        itemList.add(projectDateFormItem)


        val clientOrganizationFormItem = FormItem()
        clientOrganizationFormItem.label = I18nUtil.getMessage("project.client.organization", lang)
        clientOrganizationFormItem.code = I18nUtil.getMessage("project.client.organization.code", lang)
        clientOrganizationFormItem.field = "clientOrganization"
        clientOrganizationFormItem.type = "INPUT"
        clientOrganizationFormItem.sort = 6
        clientOrganizationFormItem.required = false
        clientOrganizationFormItem.dataType = "TEXT"
        clientOrganizationFormItem.hide = false
        itemList.add(clientOrganizationFormItem)

        val clientAddressFormItem = FormItem()
        clientAddressFormItem.label = I18nUtil.getMessage("project.client.address", lang)
        clientAddressFormItem.code = I18nUtil.getMessage("project.client.address.code", lang)
        clientAddressFormItem.field = "clientAddress"
        clientAddressFormItem.type = "INPUT"
        clientAddressFormItem.sort = 7
        clientAddressFormItem.required = false
        clientAddressFormItem.dataType = "TEXT"
        clientAddressFormItem.hide = false
        itemList.add(clientAddressFormItem)

        val clientDetailFormItem = FormItem()
        // The address detail input has an empty label and sort 8, directly after the client
        // address (7). It reads as a continuation of that field.
        clientDetailFormItem.label = ""
        clientDetailFormItem.field = "addressDetail"
        clientDetailFormItem.type = "INPUT"
        clientDetailFormItem.sort = 8
        clientDetailFormItem.required = false
        clientDetailFormItem.dataType = "TEXT"
        clientDetailFormItem.hide = false
        itemList.add(clientDetailFormItem)

        val clientPostalCodeFormItem = FormItem()
        clientPostalCodeFormItem.label = I18nUtil.getMessage("project.client.zipCode", lang)
        clientPostalCodeFormItem.code = I18nUtil.getMessage("project.client.zipCode.code", lang)
        clientPostalCodeFormItem.field = "clientPostalCode"
        clientPostalCodeFormItem.type = "INPUT"
        clientPostalCodeFormItem.sort = 9
        clientPostalCodeFormItem.required = false
        clientPostalCodeFormItem.dataType = "TEXT"
        clientPostalCodeFormItem.hide = false
        itemList.add(clientPostalCodeFormItem)

        val clientCityFormItem = FormItem()
        clientCityFormItem.label = I18nUtil.getMessage("project.client.city", lang)
        clientCityFormItem.code = I18nUtil.getMessage("project.client.city.code", lang)
        clientCityFormItem.field = "clientCity"
        clientCityFormItem.type = "INPUT"
        clientCityFormItem.sort = 10
        clientCityFormItem.required = false
        clientCityFormItem.dataType = "TEXT"
        clientCityFormItem.hide = false
        itemList.add(clientCityFormItem)


        val nameOfSewerSystemFormItem = FormItem()
        nameOfSewerSystemFormItem.label = I18nUtil.getMessage("project.name.of.sewer.system", lang)
        nameOfSewerSystemFormItem.code = I18nUtil.getMessage("project.name.of.sewer.system.code", lang)
        nameOfSewerSystemFormItem.field = "nameOfSewerSystem"
        nameOfSewerSystemFormItem.type = "INPUT"
        nameOfSewerSystemFormItem.sort = 11
        nameOfSewerSystemFormItem.required = false
        nameOfSewerSystemFormItem.dataType = "TEXT"
        nameOfSewerSystemFormItem.hide = false
        itemList.add(nameOfSewerSystemFormItem)

        val companyNameFormItem = FormItem()
        companyNameFormItem.label = I18nUtil.getMessage("project.inspection.company", lang)
        companyNameFormItem.code = I18nUtil.getMessage("project.inspection.company.code", lang)
        companyNameFormItem.field = "companyName"
        companyNameFormItem.type = "INPUT"
        companyNameFormItem.sort = 12
        companyNameFormItem.required = false
        companyNameFormItem.dataType = "TEXT"
        companyNameFormItem.hide = false
        itemList.add(companyNameFormItem)

        val noteFormItem = FormItem()
        noteFormItem.label = I18nUtil.getMessage("project.note", lang)
        noteFormItem.field = "note"
        noteFormItem.type = "INPUT"
        noteFormItem.sort = 13
        noteFormItem.required = false
        noteFormItem.dataType = "TEXT"
        noteFormItem.hide = false
        itemList.add(noteFormItem)

        form.itemList = itemList
        form.formCode = "projectForm"
        // The form name comes from a message lookup, while the form code is fixed as
        // "projectForm".
        form.formName = I18nUtil.getMessage("project.form.new", lang)
        return form
    }

}
