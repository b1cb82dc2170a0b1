/*
 * Builds declarative form definitions, each an EN13508Form or Form holding FormItem entries that
 * carry a field key, a localized label, a widget type, a data type, a sort key and an optional
 * dictionary type or linked remark item. Each builder creates a fresh form and usually starts it
 * with hidden context items from buildHideFormItem. It then appends visible items, adds pipeline-
 * or manhole-specific items where the inspection type calls for them, and orders the result by
 * sort key. The defect builders walk the defect code tree through SqlSessionQuery and turn child
 * rows into dropdown options with changeDefectCodeToDic. fillForm later copies a data object's
 * values into a built item list by matching field names.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.en13508.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.DefectCodeMapper
import com.garnelio.robot.reportlibrary.mapper.DictDataMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil

import java.lang.reflect.Field
import java.util.Locale

/**
 * Holds no state besides the logger. Every builder allocates a new form and new items on each
 * call, so a caller can change a returned form without affecting later calls. All builders take
 * the language from their parameters and pass it to I18nUtil for every label, so one call yields a
 * single-language form.
 */
object AssemblyFormFactory {
    /**
     * Only assemblyDynamicDefectForm writes to this logger. It logs the request's projectId under
     * a "vid" prefix together with each generated field, which makes it possible to trace which
     * items a given request produced.
     */
    private val log = LoggerFactory.getLogger(AssemblyFormFactory::class.java)

    /**
     * Other
     */
    fun createOtherForm(params: BuildFormParam): EN13508Form {
        // Assembles the weather, flow-control and general-remark form. Items are added in an
        // arbitrary order and put in display order by the sortedBy at the end, so the sort values
        // decide the layout, not the add order. The visible sort keys are 0, 1, 2, 5 and, for
        // manholes only, 4; the hidden context items use 999 or 9999 and always end up after them.
        val form = EN13508Form()
        val lang = params.lang
        form.formName = I18nUtil.getMessage("other.form.name", lang)
        form.formCode = "other"
        val itemList: MutableList<FormItem> = ArrayList()
        // Hidden context items go in first. With sort keys of 999 or 9999 they still move behind
        // every visible item once the list is sorted, because no visible item in this form has a
        // key above 5.
        buildHideFormItem(itemList, params)
        // A SELECT item here carries only a dictTypeCode, not an option list. Only the defect
        // builders further down fill dictDataList themselves; the forms without a database lookup
        // leave the options to whoever reads the dictionary type code.
        val precipitation = FormItem()
        precipitation.label = I18nUtil.getMessage("other.precipitation", lang)
        precipitation.field = "precipitation"
        precipitation.type = "SELECT"
        precipitation.sort = 0
        precipitation.required = false
        precipitation.dataType = "TEXT"
        precipitation.dictTypeCode = "precipitation"
        itemList.add(precipitation)
        val temperature = FormItem()
        temperature.label = I18nUtil.getMessage("other.temperature", lang)
        temperature.field = "temperature"
        temperature.type = "SELECT"
        temperature.sort = 1
        temperature.required = false
        temperature.dataType = "TEXT"
        temperature.dictTypeCode = "temperature"
        itemList.add(temperature)


        val flow = FormItem()
        flow.label = I18nUtil.getMessage("other.flow.control.measures", lang)
        flow.field = "flowControlMeasures"
        flow.type = "SELECT"
        flow.sort = 2
        flow.required = false
        flow.dataType = "TEXT"
        flow.dictTypeCode = "flow_control_measures"

        // This remark item is never added to itemList. It exists only as flow.associatedFormItem,
        // so its sort of 0 does not compete with the top-level keys. fillForm still finds it
        // because it searches linked items as well as top-level ones, so a
        // flowControlMeasuresOther value on the data object lands here.
        val flowOher = FormItem()
        flowOher.label = I18nUtil.getMessage("defect.remark", lang)
        flowOher.field = "flowControlMeasuresOther"
        flowOher.type = "INPUT"
        flowOher.sort = 0
        flowOher.required = true
        flowOher.dataType = "TEXT"

        flow.associatedFormItem = flowOher
        itemList.add(flow)



        // The general remark is the only required top-level visible item in this form. All the
        // other visible items are optional, and the required flags on the linked remark items
        // apply only within their pairing.
        val general = FormItem()
        general.label = I18nUtil.getMessage("other.general.remark", lang)
        general.field = "generalRemark"
        general.type = "INPUT"
        general.sort = 5
        general.required = true
        general.dataType = "TEXT"
        itemList.add(general)




        // The check ignores case, so "manhole" and "Manhole" both match. A null inspectionType
        // compares as not equal and the atmosphere item is left out. With sort 4 the item lands
        // between flow control (2) and the general remark (5) after sorting.
        if ("MANHOLE".equals(params.inspectionType, ignoreCase = true)) {
            val atmosphere = FormItem()
            atmosphere.label = I18nUtil.getMessage("manhole.other.atmosphere", lang)
            atmosphere.field = "atmosphere"
            atmosphere.type = "SELECT"
            atmosphere.sort = 4
            atmosphere.required = false
            atmosphere.dataType = "TEXT"
            atmosphere.dictTypeCode = "chamber_atmosphere"

            val atmosphereOher = FormItem()
            atmosphereOher.label = I18nUtil.getMessage("defect.remark", lang)
            atmosphereOher.field = "atmosphereOther"
            atmosphereOher.type = "INPUT"
            atmosphereOher.sort = 0
            atmosphereOher.required = true
            atmosphereOher.dataType = "TEXT"

            atmosphere.associatedFormItem = atmosphereOher
            itemList.add(atmosphere)
        }
        // sortedBy is stable and returns a new list, which toMutableList turns back into the
        // mutable list the form needs. Items with equal keys keep their insertion order. The
        // hidden items all at 999 therefore stay in the order buildHideFormItem added them, while
        // the defect image item at 9999 sorts last.
        form.itemList = itemList.sortedBy { it.sort }.toMutableList()
        return form
    }


    /**
     * Details
     */
    fun createDetailsForm(params: BuildFormParam): EN13508Form {
        // Only a case-insensitive "PIPELINE" selects the pipe layout. Every other value, including
        // null or an unrecognised type, falls through to the manhole layout. The dynamic defect
        // form does the reverse and treats anything that is not "MANHOLE" as a pipe.
        val form =
            if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) assemblyPipeDetailsForm(
                params
            ) else assemblyManholeDetailsForm(params)
        // Neither details assembler sorts its own list, so this line fixes the display order. In
        // the pipe layout, for example, the two hidden altitude items are added before pipeType
        // (10) but move behind operationYear (14) here.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form
    }

    private fun assemblyManholeDetailsForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        // Produces the unsorted manhole details list. createDetailsForm sorts it afterwards.
        // Visible items use keys 0 through 15 in add order, and depth is the only required
        // top-level visible item. Seven dropdowns carry a linked remark item: access shape,
        // material, system use, cover shape, cover material, steps type and steps material.
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("manhole.details.form.name", lang)
        form.formCode = "manholeDetails"
        val itemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(itemList, params)
        val depth = FormItem()
        depth.label = I18nUtil.getMessage("manhole.details.depth.of.manhole", lang)
        depth.field = "manholeDepth"
        depth.type = "INPUT"
        depth.sort = 0
        depth.required = true
        depth.dataType = "NUMBER"
        // The suffix is the unit shown next to a NUMBER input. Depth here is in metres, while the
        // access, unit-length and cover dimensions further down use millimetres, so a maintainer
        // changing units must change the matching suffix.
        depth.suffix = "m"
        itemList.add(depth)

        val accessShape = FormItem()
        accessShape.label = I18nUtil.getMessage("manhole.details.shape.of.access", lang)
        accessShape.field = "accessShape"
        accessShape.type = "SELECT"
        accessShape.sort = 1
        accessShape.required = false
        accessShape.dataType = "TEXT"
        accessShape.dictTypeCode = "access_shape"

        val accessShapeOther = FormItem()
        accessShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        accessShapeOther.field = "accessShapeOther"
        accessShapeOther.type = "INPUT"
        accessShapeOther.sort = 0
        accessShapeOther.required = true
        accessShapeOther.dataType = "TEXT"

        accessShape.associatedFormItem = accessShapeOther
        itemList.add(accessShape)

        val accessWidth = FormItem()
        accessWidth.label = I18nUtil.getMessage("manhole.details.width.of.access", lang)
        accessWidth.field = "accessWidth"
        accessWidth.type = "INPUT"
        accessWidth.sort = 2
        accessWidth.required = false
        accessWidth.dataType = "NUMBER"
        accessWidth.suffix = "mm"
        itemList.add(accessWidth)

        val breadthAccessWidth = FormItem()
        breadthAccessWidth.label = I18nUtil.getMessage("manhole.details.breadth.of.access", lang)
        breadthAccessWidth.field = "breadthAccessWidth"
        breadthAccessWidth.type = "INPUT"
        breadthAccessWidth.sort = 3
        breadthAccessWidth.required = false
        breadthAccessWidth.dataType = "NUMBER"
        breadthAccessWidth.suffix = "mm"
        itemList.add(breadthAccessWidth)

        val material = FormItem()
        // The "material" dictionary type also serves the cover material below and the pipe lining
        // material. Changing that dictionary therefore changes the options of all three dropdowns.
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
        itemList.add(material)
        val unitLength = FormItem()
        unitLength.label = I18nUtil.getMessage("manhole.details.chamber.unit.length", lang)
        unitLength.field = "unitLength"
        unitLength.type = "INPUT"
        unitLength.sort = 5
        unitLength.required = false
        unitLength.dataType = "NUMBER"
        unitLength.suffix = "mm"
        itemList.add(unitLength)

        val useSystem = FormItem()
        // The field key sewerSystemUse is the same one the pipe layout uses, but the pipe layout
        // draws its options from sewer_system_use_pipe. The stored key is shared while the offered
        // choices differ by inspection type.
        useSystem.label = I18nUtil.getMessage("manhole.details.use.of.sewer.system", lang)
        useSystem.field = "sewerSystemUse"
        useSystem.type = "SELECT"
        useSystem.sort = 6
        useSystem.required = false
        useSystem.dataType = "TEXT"
        useSystem.dictTypeCode = "sewer_system_use"

        val useSystemOther = FormItem()
        useSystemOther.label = I18nUtil.getMessage("defect.remark", lang)
        useSystemOther.field = "sewerSystemUseOther"
        useSystemOther.type = "INPUT"
        useSystemOther.sort = 0
        useSystemOther.required = true
        useSystemOther.dataType = "TEXT"

        useSystem.associatedFormItem = useSystemOther
        itemList.add(useSystem)

        val strategic = FormItem()
        strategic.label = I18nUtil.getMessage("details.strategic", lang)
        strategic.field = "strategicImportance"
        strategic.type = "INPUT"
        strategic.sort = 7
        strategic.required = false
        strategic.dataType = "TEXT"
        itemList.add(strategic)
        val cleaning = FormItem()
        cleaning.label = I18nUtil.getMessage("details.cleaning", lang)
        cleaning.field = "cleaning"
        cleaning.type = "SELECT"
        cleaning.sort = 8
        cleaning.required = false
        cleaning.dataType = "TEXT"
        cleaning.dictTypeCode = "cleaning"
        itemList.add(cleaning)
        val operationYear = FormItem()
        // In this layout the operation year is a DATE widget with data type ARRAY and format
        // "YYYY". The pipe layout describes the same field as TEXT with format "yyyy-yyyy". The
        // item description for operationYear therefore depends on which details layout built it.
        operationYear.label = I18nUtil.getMessage("details.year.came.into.operation", lang)
        operationYear.field = "operationYear"
        operationYear.type = "DATE"
        operationYear.sort = 9
        operationYear.required = false
        operationYear.dataType = "ARRAY"
        operationYear.format = "YYYY"
        itemList.add(operationYear)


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
        itemList.add(coverShape)

        val materialCover = FormItem()
        materialCover.label = I18nUtil.getMessage("manhole.details.material.of.cover", lang)
        materialCover.field = "coverMaterial"
        materialCover.type = "SELECT"
        materialCover.sort = 11
        materialCover.required = false
        materialCover.dataType = "TEXT"
        materialCover.dictTypeCode = "material"

        val materialCoverOther = FormItem()
        materialCoverOther.label = I18nUtil.getMessage("defect.remark", lang)
        materialCoverOther.field = "coverMaterialOther"
        materialCoverOther.type = "INPUT"
        materialCoverOther.sort = 0
        materialCoverOther.required = true
        materialCoverOther.dataType = "TEXT"

        materialCover.associatedFormItem = materialCoverOther
        itemList.add(materialCover)
        val coverWidth = FormItem()
        coverWidth.label = I18nUtil.getMessage("manhole.details.width.of.cover", lang)
        coverWidth.field = "coverWidth"
        coverWidth.type = "INPUT"
        coverWidth.sort = 12
        coverWidth.required = false
        coverWidth.dataType = "NUMBER"
        coverWidth.suffix = "mm"
        itemList.add(coverWidth)

        val coverBreadthWidth = FormItem()
        coverBreadthWidth.label = I18nUtil.getMessage("manhole.details.breadth.of.cover", lang)
        coverBreadthWidth.field = "coverBreadthWidth"
        coverBreadthWidth.type = "INPUT"
        coverBreadthWidth.sort = 13
        coverBreadthWidth.required = false
        coverBreadthWidth.dataType = "NUMBER"
        coverBreadthWidth.suffix = "mm"
        itemList.add(coverBreadthWidth)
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
        itemList.add(stepsType)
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
        itemList.add(stepsMaterial)
        // The list is stored unsorted. The calling method is what sorts it, so calling this
        // private method directly would return items in add order with the hidden context items
        // first.
        form.itemList = itemList
        return form
    }

    private fun assemblyPipeDetailsForm(params: BuildFormParam): EN13508Form {
        // Produces the unsorted pipe details list. Length (sort 0, metres) is its only required
        // top-level visible item. Shape, material, lining type, lining material and system use
        // each carry a linked remark item for a value that the dictionary does not cover.
        val lang = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("pipeline.details.form.name", lang)
        form.formCode = "pipelineDetails"
        val itemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(itemList, params)
        val length = FormItem()
        length.label = I18nUtil.getMessage("pipeline.details.pipe.length", lang)
        length.field = "length"
        length.type = "INPUT"
        length.sort = 0
        length.required = true
        length.dataType = "NUMBER"
        length.suffix = "m"
        itemList.add(length)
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

        itemList.add(pipeShape)
        val height = FormItem()
        height.label = I18nUtil.getMessage("pipeline.details.height", lang)
        height.field = "height"
        height.type = "INPUT"
        height.sort = 2
        height.required = false
        height.dataType = "NUMBER"
        height.suffix = "mm"
        itemList.add(height)
        val width = FormItem()
        width.label = I18nUtil.getMessage("pipeline.details.width", lang)
        width.field = "width"
        width.type = "INPUT"
        width.sort = 3
        width.required = false
        width.dataType = "NUMBER"
        width.suffix = "mm"
        itemList.add(width)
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

        itemList.add(material)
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

        itemList.add(liningType)

        val liningMaterial = FormItem()
        liningMaterial.label = I18nUtil.getMessage("pipeline.details.lining.material", lang)
        liningMaterial.field = "liningMaterial"
        liningMaterial.type = "SELECT"
        liningMaterial.sort = 6
        liningMaterial.required = false
        liningMaterial.dataType = "TEXT"
        liningMaterial.dictTypeCode = "material"

        val liningMaterialOther = FormItem()
        liningMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        liningMaterialOther.field = "liningMaterialOther"
        liningMaterialOther.type = "INPUT"
        liningMaterialOther.sort = 0
        liningMaterialOther.required = true
        liningMaterialOther.dataType = "TEXT"

        liningMaterial.associatedFormItem = liningMaterialOther

        itemList.add(liningMaterial)

        val pipeUnitLength = FormItem()
        pipeUnitLength.label = I18nUtil.getMessage("pipeline.details.pipe.unit.length", lang)
        // The field key unitLength is the same one the manhole layout uses. Both describe the
        // value in millimetres, so data stored under it has one unit regardless of inspection
        // type.
        pipeUnitLength.field = "unitLength"
        pipeUnitLength.type = "INPUT"
        pipeUnitLength.sort = 7
        pipeUnitLength.required = false
        pipeUnitLength.dataType = "NUMBER"
        pipeUnitLength.suffix = "mm"
        itemList.add(pipeUnitLength)

        val startNodeDepth = FormItem()
        startNodeDepth.label = I18nUtil.getMessage("pipeline.details.depth.at.start.node", lang)
        startNodeDepth.field = "startNodeDepth"
        startNodeDepth.type = "INPUT"
        startNodeDepth.sort = 8
        startNodeDepth.required = false
        startNodeDepth.dataType = "NUMBER"
        startNodeDepth.suffix = "m"
        itemList.add(startNodeDepth)

        val finishNodeDepth = FormItem()
        finishNodeDepth.label = I18nUtil.getMessage("pipeline.details.depth.at.finish.node", lang)
        finishNodeDepth.field = "finishNodeDepth"
        finishNodeDepth.type = "INPUT"
        finishNodeDepth.sort = 9
        finishNodeDepth.required = false
        finishNodeDepth.dataType = "NUMBER"
        finishNodeDepth.suffix = "m"
        itemList.add(finishNodeDepth)

        // 两个字段隐藏
        val list = listOf<String>("startAltitude", "finishAltitude")
        // Adds startAltitude and finishAltitude as unlabeled, hidden, optional NUMBER items in
        // metres. With sort 999 they sit among the hidden context items after sorting. They give
        // fillForm a target item, so those two values can travel with the form even though they
        // are not shown.
        for (item in list) {
            val feild = FormItem()
            feild.field = item
            feild.type = "INPUT"
            feild.dataType = "NUMBER"
            feild.suffix = "m"
            feild.hide = true
            feild.required = false
            feild.sort = 999
            itemList.add(feild)
        }

        val pipeType = FormItem()
        pipeType.label = I18nUtil.getMessage("pipeline.details.type.of.drain.or.sewer", lang)
        // pipeType has no linked remark item, unlike most other dropdowns in this layout, so a
        // value outside the pipe_type dictionary has no free-text companion here.
        pipeType.field = "pipeType"
        pipeType.type = "SELECT"
        pipeType.sort = 10
        pipeType.required = false
        pipeType.dataType = "TEXT"
        pipeType.dictTypeCode = "pipe_type"
        itemList.add(pipeType)
        val useSystem = FormItem()
        useSystem.label = I18nUtil.getMessage("pipeline.details.use.of.drain.or.sewer", lang)
        useSystem.field = "sewerSystemUse"
        useSystem.type = "SELECT"
        useSystem.sort = 11
        useSystem.required = false
        useSystem.dataType = "TEXT"
        useSystem.dictTypeCode = "sewer_system_use_pipe"

        val useSystemOther = FormItem()
        useSystemOther.label = I18nUtil.getMessage("defect.remark", lang)
        useSystemOther.field = "sewerSystemUseOther"
        useSystemOther.type = "INPUT"
        useSystemOther.sort = 0
        useSystemOther.required = true
        useSystemOther.dataType = "TEXT"

        useSystem.associatedFormItem = useSystemOther
        itemList.add(useSystem)
        val strategic = FormItem()
        strategic.label = I18nUtil.getMessage("details.strategic", lang)
        strategic.field = "strategicImportance"
        strategic.type = "INPUT"
        strategic.sort = 12
        strategic.required = false
        strategic.dataType = "TEXT"
        itemList.add(strategic)
        val cleaning = FormItem()
        cleaning.label = I18nUtil.getMessage("details.cleaning", lang)
        cleaning.field = "cleaning"
        cleaning.type = "SELECT"
        cleaning.sort = 13
        cleaning.required = false
        cleaning.dataType = "TEXT"
        cleaning.dictTypeCode = "cleaning"
        itemList.add(cleaning)
        val operationYear = FormItem()
        operationYear.label = I18nUtil.getMessage("details.year.came.into.operation", lang)
        operationYear.field = "operationYear"
        operationYear.type = "DATE"
        operationYear.sort = 14
        operationYear.required = false
        operationYear.dataType = "TEXT"
        // The format here is a year range, "yyyy-yyyy", rather than the single year used by the
        // manhole layout for the same field key.
        operationYear.format = "yyyy-yyyy"
        itemList.add(operationYear)
        form.itemList = itemList
        return form
    }

    fun createInspectionDetailsForm(params: BuildFormParam): EN13508Form {
        // Builds the items shared by both inspection types first, then lets the pipe or manhole
        // helper append its own items to the same form, and sorts last. The shared part uses keys
        // 0, 3 to 8, 10 and 11. Pipe adds 1, 2 and 9, giving a gap-free pipe order from
        // originCodingSystem at 0 to inspectionStage at 11.
        val form = assemblyInspectionDetailsForm(params)
        // Both helpers return nothing and change form.itemList directly, so this if/else is
        // evaluated only for its side effect. The dispatch matches createDetailsForm: only a
        // case-insensitive "PIPELINE" selects the pipe items, and any other value selects the
        // manhole items.
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) assemblyPipeInspectionDetailsForm(
            form,
            params.lang
        ) else assemblyManholeInspectionDetailsForm(form, params.lang)
        // The stable sort matters in the manhole case. There inspectionDate, circumferential
        // reference point and inspection method all have key 3. The shared date item was added
        // first, so the order is originCodingSystem, vertical reference point (2), date,
        // circumferential point, method, then inspection time at 4.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form
    }

    private fun assemblyInspectionDetailsForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = EN13508Form()
        // Holds the shared inspection detail items. It starts with hidden context items and leaves
        // the sort keys 1, 2 and 9 to the type-specific helpers. The list is returned unsorted
        // because the caller still appends items before sorting.
        form.formName = I18nUtil.getMessage("pipe.inspection.details.form.name", lang)
        form.formCode = "inspectionDetails"
        val itemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(itemList, params)
        val originCodingSystem = FormItem()
        originCodingSystem.label = I18nUtil.getMessage("inspection.details.original.coding.system", lang)
        originCodingSystem.field = "originCodingSystem"
        originCodingSystem.type = "INPUT"
        originCodingSystem.sort = 0
        originCodingSystem.required = false
        originCodingSystem.dataType = "TEXT"
        itemList.add(originCodingSystem)

        // Date and time use separate widgets with their own formats, "yyyy-MM-dd" and "HH:mm".
        // Both are required, so any data object fed through fillForm is expected to supply both
        // fields separately.
        val inspectionDate = FormItem()
        inspectionDate.label = I18nUtil.getMessage("inspection.details.date.of.inspection", lang)
        inspectionDate.field = "inspectionDate"
        inspectionDate.type = "DATE"
        inspectionDate.sort = 3
        inspectionDate.required = true
        inspectionDate.dataType = "DATE"
        inspectionDate.format = "yyyy-MM-dd"
        itemList.add(inspectionDate)
        val inspectionTime = FormItem()
        inspectionTime.label = I18nUtil.getMessage("inspection.details.time.of.inspection", lang)
        inspectionTime.field = "inspectionTime"
        inspectionTime.type = "TIME"
        inspectionTime.sort = 4
        inspectionTime.required = true
        inspectionTime.dataType = "TIME"
        inspectionTime.format = "HH:mm"
        itemList.add(inspectionTime)
        val inspector = FormItem()
        inspector.label = I18nUtil.getMessage("inspection.details.name.of.inspector", lang)
        inspector.field = "inspector"
        inspector.type = "INPUT"
        inspector.sort = 5
        inspector.required = false
        inspector.dataType = "TEXT"
        itemList.add(inspector)
        val inspectorJobReference = FormItem()
        inspectorJobReference.label = I18nUtil.getMessage("inspection.details.inspector.job.reference", lang)
        inspectorJobReference.field = "inspectorJobRef"
        inspectorJobReference.type = "INPUT"
        inspectorJobReference.sort = 6
        inspectorJobReference.required = false
        inspectorJobReference.dataType = "TEXT"
        itemList.add(inspectorJobReference)
        val employerJobReference = FormItem()
        employerJobReference.label = I18nUtil.getMessage("inspection.details.employer.job.reference", lang)
        employerJobReference.field = "empJobRef"
        employerJobReference.type = "INPUT"
        employerJobReference.sort = 7
        employerJobReference.required = false
        employerJobReference.dataType = "TEXT"
        itemList.add(employerJobReference)
        val inspectionPurpose = FormItem()
        inspectionPurpose.label = I18nUtil.getMessage("inspection.details.purpose.of.inspection", lang)
        inspectionPurpose.field = "inspectionPurpose"
        inspectionPurpose.type = "SELECT"
        inspectionPurpose.sort = 8
        inspectionPurpose.required = true
        inspectionPurpose.dataType = "TEXT"
        inspectionPurpose.dictTypeCode = "inspection_purpose"
        // Unlike most linked remark items in this class, this one and the inspection stage remark
        // are not required, while the purpose dropdown itself is required.
        val inspectionPurposeOther = FormItem()
        inspectionPurposeOther.label = I18nUtil.getMessage("defect.remark", lang)
        inspectionPurposeOther.field = "inspectionPurposeOther"
        inspectionPurposeOther.type = "INPUT"
        inspectionPurposeOther.sort = 0
        inspectionPurposeOther.required = false
        inspectionPurposeOther.dataType = "TEXT"
        inspectionPurpose.associatedFormItem = inspectionPurposeOther
        itemList.add(inspectionPurpose)
        val inspectionLength = FormItem()
        inspectionLength.label = I18nUtil.getMessage("inspection.details.inspected.length", lang)
        inspectionLength.field = "inspectionLength"
        inspectionLength.type = "INPUT"
        inspectionLength.sort = 10
        inspectionLength.required = true
        inspectionLength.dataType = "NUMBER"
        inspectionLength.suffix = "m"
        itemList.add(inspectionLength)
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
        itemList.add(inspectionStage)
        form.itemList = itemList
        return form
    }

    private fun assemblyManholeInspectionDetailsForm(en13508Form: EN13508Form, lang: String?) {
        // manhole
        val verticalReferencePoint = FormItem()
        // Vertical reference point takes key 2, the slot the pipe layout gives to inspection
        // method, so the shared items between 3 and 11 keep their relative positions in both
        // layouts.
        verticalReferencePoint.label = I18nUtil.getMessage("manhole.inspection.details.vertical.reference.point", lang)
        verticalReferencePoint.field = "verticalReferencePoint"
        verticalReferencePoint.type = "SELECT"
        verticalReferencePoint.sort = 2
        verticalReferencePoint.required = false
        verticalReferencePoint.dataType = "TEXT"
        verticalReferencePoint.dictTypeCode = "vertical_reference_point"
        // 关联remark
        val verticalReferencePointRemark = FormItem()
        verticalReferencePointRemark.label = I18nUtil.getMessage("defect.remark", lang)
        verticalReferencePointRemark.field = "verticalReferencePointOther"
        verticalReferencePointRemark.type = "INPUT"
        verticalReferencePointRemark.sort = 0
        verticalReferencePointRemark.required = true
        verticalReferencePointRemark.dataType = "TEXT"
        verticalReferencePoint.associatedFormItem = verticalReferencePointRemark
        en13508Form.itemList.add(verticalReferencePoint)


        val circumferentialReferencePoint = FormItem()
        circumferentialReferencePoint.label =
            I18nUtil.getMessage("manhole.inspection.details.circumferential.reference.point", lang)
        circumferentialReferencePoint.field = "circumRefPoint"
        circumferentialReferencePoint.type = "SELECT"
        circumferentialReferencePoint.sort = 3
        // Both the circumferential reference point and its linked remark item are required,
        // whereas the vertical reference point above is optional.
        circumferentialReferencePoint.required = true
        circumferentialReferencePoint.dataType = "TEXT"
        circumferentialReferencePoint.dictTypeCode = "circumferential_reference_point"

        val circumferentialReferencePointRemark = FormItem()
        circumferentialReferencePointRemark.label = I18nUtil.getMessage("defect.remark", lang)
        circumferentialReferencePointRemark.field = "circumRefPointOther"
        circumferentialReferencePointRemark.type = "INPUT"
        circumferentialReferencePointRemark.sort = 0
        circumferentialReferencePointRemark.required = true
        circumferentialReferencePointRemark.dataType = "TEXT"
        circumferentialReferencePoint.associatedFormItem = circumferentialReferencePointRemark

        en13508Form.itemList.add(circumferentialReferencePoint)

        val inspectionMethod = FormItem()
        inspectionMethod.label = I18nUtil.getMessage("inspection.details.method.of.inspection", lang)
        inspectionMethod.field = "inspectionMethod"
        inspectionMethod.type = "SELECT"
        inspectionMethod.sort = 3
        inspectionMethod.required = true
        inspectionMethod.dataType = "TEXT"
        // The manhole method dropdown reads from manhole_inspection_method and has a linked remark
        // item. The pipe layout uses inspection_method with no remark, so the same
        // inspectionMethod field offers different choices per inspection type.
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

    private fun assemblyPipeInspectionDetailsForm(en13508Form: EN13508Form, lang: String?) {
        // Adds the three pipe-only inspection items. The longitudinal reference point (1) and
        // inspection method (2) are required dropdowns, and the anticipated length (9) is
        // optional. Each is appended to the form's list, and the caller sorts afterwards.
        val longitudinalPoint = FormItem()
        longitudinalPoint.label =
            I18nUtil.getMessage("pipe.inspection.details.longitudinal.reference.point", lang)
        longitudinalPoint.field = "longRefPoint"
        longitudinalPoint.type = "SELECT"
        longitudinalPoint.sort = 1
        longitudinalPoint.required = true
        longitudinalPoint.dataType = "TEXT"
        longitudinalPoint.dictTypeCode = "longitudinal_reference_point"

        val longitudinalPointOther = FormItem()
        longitudinalPointOther.label = I18nUtil.getMessage("defect.remark", lang)
        longitudinalPointOther.field = "longRefPointOther"
        longitudinalPointOther.type = "INPUT"
        longitudinalPointOther.sort = 0
        longitudinalPointOther.required = true
        longitudinalPointOther.dataType = "TEXT"
        longitudinalPoint.associatedFormItem = longitudinalPointOther

        en13508Form.itemList.add(longitudinalPoint)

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
        // Key 9 places the anticipated length between the shared purpose item (8) and the
        // inspected length (10). Both lengths then appear next to each other in metres.
        anticipatedInspectionLength.sort = 9
        anticipatedInspectionLength.required = false
        anticipatedInspectionLength.dataType = "NUMBER"
        anticipatedInspectionLength.suffix = "m"
        en13508Form.itemList.add(anticipatedInspectionLength)
    }

    fun createInspectionLocationForm(params: BuildFormParam): EN13508Form {
        // Follows the same pattern as the inspection details: shared items, then type-specific
        // items, then a stable sort. The shared keys are 2, 3, 4, 5 and 7. The type-specific keys
        // overlap them on purpose or by accident, so ties are broken by add order, with shared
        // items first.
        val form = assemblyInspectionLocationForm(params)
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) assemblyPipeInspectionLocationForm(
            form,
            params.lang
        ) else assemblyManholeInspectionLocationForm(form, params.lang)
        // For a pipe the sorted order interleaves the two sources: pipeLengthRef (0), startNodeRef
        // (1), location and startNodeCoord (both 2), locationType and nodeRefTwo (both 3),
        // townVillageName and nodeCoordTwo (both 4), district (5), then landOwnership and
        // inspection direction (both 7).
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form
    }

    private fun assemblyInspectionLocationForm(params: BuildFormParam): EN13508Form {
        val lang = params.lang
        val form = EN13508Form()
        // Builds the five shared visible items before creating the list. The hidden context items
        // are still added to the list ahead of them, so in add order the hidden items come first
        // until the caller sorts.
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


        // The linked remark for location type is reached only through
        // locationType.associatedFormItem and is never added to the top-level list.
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
        val itemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(itemList, params)
        itemList.add(location)
        itemList.add(locationType)
        itemList.add(townVillageName)
        itemList.add(district)
        itemList.add(landOwnership)
        form.itemList = itemList
        return form
    }

    private fun assemblyManholeInspectionLocationForm(en13508Form: EN13508Form, lang: String?) {
        // manhole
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


        val system = FormItem()
        system.label = I18nUtil.getMessage("manhole.inspection.location.name.of.sewer.system", lang)
        system.field = "sewerSystemName"
        system.type = "INPUT"
        system.sort = 6
        system.required = false
        system.dataType = "TEXT"
        en13508Form.itemList.add(system)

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
        // Cover level shares key 7 with the shared land ownership item. That item was added
        // earlier, so after the stable sort cover level follows it and node type (8) follows both.
        coverLevel.sort = 7
        coverLevel.required = false
        coverLevel.suffix = "m"
        coverLevel.dataType = "NUMBER"
        coverLevel.dictTypeCode = "inspection_direction"
        en13508Form.itemList.add(coverLevel)
    }

    private fun assemblyPipeInspectionLocationForm(en13508Form: EN13508Form, lang: String?) {
        // Adds the pipe-only location items. The finish node fields use the keys nodeRefTwo and
        // nodeCoordTwo, not a start/finish pair. The finish node coordinate is required while the
        // start node coordinate is not, so a maintainer renaming either side has to keep the
        // asymmetric required flags in mind.
        val itemFirst = FormItem()
        itemFirst.label = I18nUtil.getMessage("pipe.inspection.location.pipeline.length.reference", lang)
        itemFirst.field = "pipeLengthRef"
        itemFirst.type = "INPUT"
        itemFirst.sort = 0
        itemFirst.required = true
        itemFirst.dataType = "TEXT"
        en13508Form.itemList.add(itemFirst)


        val itemSencond = FormItem()
        itemSencond.label = I18nUtil.getMessage("pipe.inspection.location.start.node.reference", lang)
        itemSencond.field = "startNodeRef"
        itemSencond.type = "INPUT"
        itemSencond.sort = 1
        itemSencond.required = true
        itemSencond.dataType = "TEXT"
        en13508Form.itemList.add(itemSencond)

        val itemThirth = FormItem()
        itemThirth.label = I18nUtil.getMessage("pipe.inspection.location.start.node.coordinate", lang)
        itemThirth.field = "startNodeCoord"
        itemThirth.type = "INPUT"
        itemThirth.sort = 2
        itemThirth.required = false
        itemThirth.dataType = "TEXT"
        en13508Form.itemList.add(itemThirth)

        val itemFour = FormItem()
        itemFour.label = I18nUtil.getMessage("pipe.inspection.location.finish.node.reference", lang)
        itemFour.field = "nodeRefTwo"
        itemFour.type = "INPUT"
        itemFour.sort = 3
        itemFour.required = true
        itemFour.dataType = "TEXT"
        en13508Form.itemList.add(itemFour)

        val itemFive = FormItem()
        itemFive.label = I18nUtil.getMessage("pipe.inspection.location.finish.node.coordinate", lang)
        itemFive.field = "nodeCoordTwo"
        itemFive.type = "INPUT"
        itemFive.sort = 4
        itemFive.required = true
        itemFive.dataType = "TEXT"
        en13508Form.itemList.add(itemFive)


        val direction = FormItem()
        direction.label = I18nUtil.getMessage("pipe.inspection.location.direction.of.inspection", lang)
        // Direction of inspection is a required dropdown in the location form here. The device
        // inspection form further down places the same field among inspection details instead.
        direction.field = "inspectionDirection"
        direction.type = "SELECT"
        direction.sort = 7
        direction.required = true
        direction.dataType = "TEXT"
        direction.dictTypeCode = "inspection_direction"
        en13508Form.itemList.add(direction)
    }

    /**
     * Assemble Defect Form
     */
    fun assemblyDefectForm(params: BuildFormParam): EN13508Form {
        // Builds the static defect form. The shared items get their options only from what params
        // already names. The type-specific position items are then appended, and everything is
        // sorted. After sorting, the pipe position (8) follows joint (8), and the manhole location
        // (8) and position (9) follow joint and remark, because shared items were added first.
        val form = assemblyDefectFormCommonItems(params)
        if ("PIPELINE".equals(params.inspectionType, ignoreCase = true)) assemblyPipeDefectForm(
            form,
            params.lang
        ) else assemblyManholeDefectForm(form, params.lang)
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form
    }

    /**
     * 创建缺陷清单
     */
    fun assemblyDynamicDefectForm(params: BuildFormParam): EN13508Form {
        // Builds a defect form that grows with the selections in params. A group code adds the
        // main code dropdown, and a main code adds the characterisation, quantification, location
        // and continuity items. Each level's options are the database children of the previous
        // choice. Every query opens through the same SqlSessionQuery instance created here.
        val sqlSessionQuery = SqlSessionQuery()
        val lang = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("defect.form.name", lang)
        form.formCode = "defectForm"
        val itemList: MutableList<FormItem> = ArrayList()
        // 隐藏字段
        buildHideFormItem(itemList, params)
        // Records which project and inspection type the form is built for, so the per-item log
        // lines at the end can be matched to this request.
        log.info("vid:{}, assemblyDynamicDefectForm type: {}", params.projectId, params.inspectionType)

        val groupCode = FormItem()
        groupCode.field = "groupCode"
        // The item's code is set to the requested group code only when one is given. Otherwise the
        // code stays unset while the value is also left empty.
        if (BStringUtils.isNotBlank(params.groupCode)) {
            groupCode.code = params.groupCode
        }
        groupCode.label = I18nUtil.getMessage("defect.code.group", lang)
        groupCode.type = "SELECT"
        groupCode.dataType = "TEXT"
        groupCode.required = true
        groupCode.sort = 0
        // The not-null assertion throws a NullPointerException when inspectionType is null. The
        // type is lowercased with the default locale before the group lookup, whereas the static
        // defect form passes it through unchanged.
        val groupDefectList = sqlSessionQuery.query { sqlSession ->
            sqlSession.getMapper(DefectCodeMapper::class.java).selectGroupList(
                StandardEnum.EN13508_2.value, params.inspectionType!!.lowercase(
                    Locale.getDefault()
                )
            )
        }
        // When the lookup returns no groups the item is still added, but without options or a
        // dictionary type code, so the form always contains the group selector.
        if (CollectionUtils.isNotEmpty(groupDefectList)) {
            val dicList = changeDefectCodeToDic(groupDefectList!!, "defectCodeGroupList", lang)
            groupCode.dictDataList = dicList
            groupCode.dictTypeCode = "defectCodeGroupList"
        }
        itemList.add(groupCode)
        form.itemList = itemList
        // The main code dropdown appears only once a group is chosen. A request with a main code
        // but a blank group code skips this block, yet the block below still adds characterisation
        // and location items, so such a form has no main code item at all.
        if (BStringUtils.isNotBlank(params.groupCode)) {
            groupCode.value = params.groupCode
            val mainCodeItem = FormItem()
            mainCodeItem.field = "mainCode"
            mainCodeItem.label = I18nUtil.getMessage("defect.main.code", lang)
            mainCodeItem.code = I18nUtil.getMessage("defect.main.code.code", lang)
            mainCodeItem.type = "SELECT"
            mainCodeItem.dataType = "TEXT"
            mainCodeItem.required = true
            mainCodeItem.sort = 1
            if (BStringUtils.isNotBlank(params.groupCode)) {
                groupCode.value = params.groupCode
                // 获取MAIN CODE
                val groupDefectCode = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(params.groupCode)
                }
                // The main code options are the type-0 children of the chosen group row. If the
                // group's unique code is not found, or it has no such children, the dropdown is
                // still added but has no options.
                if (groupDefectCode != null) {
                    val mainCodeList = sqlSessionQuery.query { sqlSession ->
                        sqlSession.getMapper(DefectCodeMapper::class.java)
                            .selectByPidAndType(groupDefectCode.id, 0)
                    }
                    if (CollectionUtils.isNotEmpty(mainCodeList)) {
                        val dicList = changeDefectCodeToDic(mainCodeList!!, "mainCodeList", lang)
                        mainCodeItem.dictDataList = dicList
                        mainCodeItem.dictTypeCode = "mainCodeList"
                    }
                }
            }
            // The dropdown's value is the raw requested main code. The static defect form instead
            // stores the code read from the matched database row.
            if (BStringUtils.isNotBlank(params.mainCode)) {
                mainCodeItem.value = params.mainCode
            }
            itemList.add(mainCodeItem)
        }
        // Everything from here on depends on the main code row being found by its unique code. If
        // it is not found, only the type-specific position items further down are added.
        if (BStringUtils.isNotBlank(params.mainCode)) {
            val mainCodeDefect = sqlSessionQuery.query { sqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.mainCode)
            }
            if (mainCodeDefect != null) {
                // 1.特性1
                val charFirstUniqueCode = buildUniqueCode(params.mainCode, params.charCode1, 1)
                // The unique code built for characterisation 1 is null when either the main code
                // or the requested characterisation is blank. The row looked up here is used only
                // as a fallback source of quantification metadata, not to build the dropdown
                // itself.
                val charFirstDefectCode = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(charFirstUniqueCode)
                }
                // 2.特性2
                val charSecondUniqueCode = buildUniqueCode(params.mainCode, params.charCode2, 2)
                val charSecondDefectCode = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByUniqueCode(charSecondUniqueCode)
                }
                // 获取CHAR 1
                val charFirstList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByPidAndType(mainCodeDefect.id, 1)
                }
                // Characterisation 1 options are the main code's type-1 children. When none exist
                // the item is left out entirely, whereas the static defect form keeps the item and
                // marks it hidden.
                if (CollectionUtils.isNotEmpty(charFirstList)) {
                    val charOne = FormItem()
                    charOne.field = "characterisationFirst"
                    charOne.label = I18nUtil.getMessage("defect.characterisation1", lang)
                    charOne.code = I18nUtil.getMessage("defect.characterisation1.code", lang)
                    charOne.sort = 2
                    val charFirstDicList = changeDefectCodeToDic(charFirstList!!, "characterisationFirst", lang)
                    charOne.type = "SELECT"
                    charOne.dataType = "TEXT"
                    charOne.required = true
                    if (BStringUtils.isNotBlank(params.charCode1)) {
                        charOne.value = params.charCode1
                    }
                    charOne.dictDataList = charFirstDicList
                    charOne.dictTypeCode = "characterisationFirst"
                    itemList.add(charOne)
                }
                // 获取CHAR 2
                val charSecondList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByPidAndType(mainCodeDefect.id, 2)
                }
                // Same rule for characterisation 2, drawn from the type-2 children. It gets key 3,
                // so it sorts right after characterisation 1 and ahead of the quantification
                // items.
                if (CollectionUtils.isNotEmpty(charSecondList)) {
                    val charSecond = FormItem()
                    charSecond.field = "characterisationSecond"
                    charSecond.label = I18nUtil.getMessage("defect.characterisation2", lang)
                    charSecond.code = I18nUtil.getMessage("defect.characterisation2.code", lang)
                    charSecond.sort = 3
                    val charSecondDicList = changeDefectCodeToDic(charSecondList!!, "characterisationSecond", lang)
                    charSecond.type = "SELECT"
                    charSecond.dataType = "TEXT"
                    if (BStringUtils.isNotBlank(params.charCode2)) {
                        charSecond.value = params.charCode2
                    }
                    charSecond.required = true
                    charSecond.dictDataList = charSecondDicList
                    charSecond.dictTypeCode = "characterisationSecond"
                    itemList.add(charSecond)
                }
                // 优先用当前的值
                if (BStringUtils.isNotBlank(mainCodeDefect.params)) {
                    // Quantification metadata is taken from the first source whose params text is
                    // not blank: the main code, then characterisation 1, then characterisation 2.
                    // If the main code's params are present but parse to an empty JSON array, no
                    // quantification items are added, even when a characterisation row has
                    // metadata.
                    val metadata = mainCodeDefect.params
                    val arrayMetadata = JsonUtil.toJSONArray(metadata)
                    // Each array entry describes one quantification input, and
                    // DefectFormMetadata.parameter supplies its data type and suffix. For example,
                    // a two-entry array yields quantificationFirst (sort 4) and
                    // quantificationSecond (sort 5), both required. A one-entry array yields only
                    // the first.
                    if (!arrayMetadata.isEmpty()) {
                        val numOne = FormItem()
                        numOne.field = "quantificationFirst"
                        numOne.label = I18nUtil.getMessage("defect.quantification1", lang)
                        numOne.code = I18nUtil.getMessage("defect.quantification1.code", lang)
                        numOne.type = "INPUT"
                        val numOneMetadata = DefectFormMetadata.parameter(arrayMetadata, 0)
                        numOne.dataType = numOneMetadata.dataType
                        numOne.suffix = numOneMetadata.suffix
                        numOne.required = true
                        numOne.sort = 4
                        itemList.add(numOne)
                        // 数量2
                        if (arrayMetadata.size() > 1) {
                            val numTwo = FormItem()
                            numTwo.field = "quantificationSecond"
                            numTwo.label = I18nUtil.getMessage("defect.quantification2", lang)
                            numTwo.code = I18nUtil.getMessage("defect.quantification2.code", lang)
                            numTwo.type = "INPUT"
                            val numTwoMetadata = DefectFormMetadata.parameter(arrayMetadata, 1)
                            numTwo.dataType = numTwoMetadata.dataType
                            numTwo.suffix = numTwoMetadata.suffix
                            numTwo.required = true
                            numTwo.sort = 5
                            itemList.add(numTwo)
                        }
                    }
                    // 按第一个特性来添加
                } else if (charFirstDefectCode != null && BStringUtils.isNotBlank(
                        charFirstDefectCode.params
                    )
                ) {
                    // Used only when the main code carries no params. Characterisation 1's
                    // metadata then shapes the quantification inputs in the same way, with the
                    // first array entry feeding quantificationFirst and the second entry, if
                    // present, feeding quantificationSecond.
                    val metadata = charFirstDefectCode.params
                    val arrayMetadata = JsonUtil.toJSONArray(metadata)
                    if (!arrayMetadata.isEmpty()) {
                        val numOne = FormItem()
                        numOne.field = "quantificationFirst"
                        numOne.label = I18nUtil.getMessage("defect.quantification1", lang)
                        numOne.code = I18nUtil.getMessage("defect.quantification1.code", lang)
                        numOne.type = "INPUT"
                        val numOneMetadata = DefectFormMetadata.parameter(arrayMetadata, 0)
                        numOne.dataType = numOneMetadata.dataType
                        numOne.suffix = numOneMetadata.suffix
                        numOne.required = true
                        numOne.sort = 4
                        itemList.add(numOne)
                        // 数量2
                        if (arrayMetadata.size() > 1) {
                            val numTwo = FormItem()
                            numTwo.field = "quantificationSecond"
                            numTwo.label = I18nUtil.getMessage("defect.quantification2", lang)
                            numTwo.code = I18nUtil.getMessage("defect.quantification2.code", lang)
                            numTwo.type = "INPUT"
                            val numTwoMetadata = DefectFormMetadata.parameter(arrayMetadata, 1)
                            numTwo.dataType = numTwoMetadata.dataType
                            numTwo.suffix = numTwoMetadata.suffix
                            numTwo.required = true
                            numTwo.sort = 5
                            itemList.add(numTwo)
                        }
                    }
                } else if (charSecondDefectCode != null && BStringUtils.isNotBlank(
                        charSecondDefectCode.params
                    )
                ) {
                    // The last fallback, reached only when neither the main code nor the chosen
                    // characterisation 1 row has params. When this source is also blank, the form
                    // has no quantification items.
                    val metadata = charSecondDefectCode.params
                    val arrayMetadata = JsonUtil.toJSONArray(metadata)
                    if (!arrayMetadata.isEmpty()) {
                        val numOne = FormItem()
                        numOne.field = "quantificationFirst"
                        numOne.label = I18nUtil.getMessage("defect.quantification1", lang)
                        numOne.code = I18nUtil.getMessage("defect.quantification1.code", lang)
                        numOne.type = "INPUT"
                        val numOneMetadata = DefectFormMetadata.parameter(arrayMetadata, 0)
                        numOne.dataType = numOneMetadata.dataType
                        numOne.suffix = numOneMetadata.suffix
                        numOne.required = true
                        numOne.sort = 4
                        itemList.add(numOne)
                        // 数量2
                        if (arrayMetadata.size() > 1) {
                            val numTwo = FormItem()
                            numTwo.field = "quantificationSecond"
                            numTwo.label = I18nUtil.getMessage("defect.quantification2", lang)
                            numTwo.code = I18nUtil.getMessage("defect.quantification2.code", lang)
                            numTwo.type = "INPUT"
                            val numTwoMetadata = DefectFormMetadata.parameter(arrayMetadata, 1)
                            numTwo.dataType = numTwoMetadata.dataType
                            numTwo.suffix = numTwoMetadata.suffix
                            numTwo.required = true
                            numTwo.sort = 5
                            itemList.add(numTwo)
                        }
                    }
                }
                // From here on the items are added whenever the main code row exists, independent
                // of characterisations or metadata. Both circumferential locations are optional
                // NUMBER inputs with keys 6 and 7.
                val clz = FormItem()
                clz.field = "circumferentialLocationFirst"
                clz.label = I18nUtil.getMessage("defect.circumferential.location1", lang)
                clz.code = I18nUtil.getMessage("defect.circumferential.location1.code", lang)
                clz.type = "INPUT"
                clz.dataType = "NUMBER"
                clz.required = false
                clz.sort = 6
                itemList.add(clz)
                // 极坐标
                val clzSecond = FormItem()
                clzSecond.field = "circumferentialLocationSecond"
                clzSecond.label = I18nUtil.getMessage("defect.circumferential.location2", lang)
                clzSecond.code = I18nUtil.getMessage("defect.circumferential.location2.code", lang)
                clzSecond.type = "INPUT"
                clzSecond.dataType = "NUMBER"
                clzSecond.required = false
                clzSecond.sort = 7
                itemList.add(clzSecond)
                val joint = FormItem()
                joint.field = "joint"
                joint.label = I18nUtil.getMessage("defect.joint", lang)
                joint.code = I18nUtil.getMessage("defect.joint.code", lang)
                // Joint is a CHECKBOX whose value is typed as NUMBER, so a data object filled
                // through fillForm would carry the checked state as a number rather than a
                // boolean.
                joint.type = "CHECKBOX"
                joint.dataType = "NUMBER"
                joint.required = false
                joint.sort = 8
                itemList.add(joint)
                val remark = FormItem()
                remark.field = "remark"
                remark.label = I18nUtil.getMessage("defect.remark", lang)
                remark.code = I18nUtil.getMessage("defect.remark.code", lang)
                remark.type = "INPUT"
                remark.dataType = "TEXT"
                remark.required = false
                remark.sort = 9
                itemList.add(remark)

                val image = FormItem()
                image.field = "continuousDefectCode"
                image.label = I18nUtil.getMessage("defect.continuous", lang)
                image.code = I18nUtil.getMessage("defect.continuous.code", lang)
                image.type = "SELECT"
                image.dataType = "TEXT"
                image.required = false
                image.sort = 10
                // The continuity options come from the generic dictionary table, not from the
                // defect code tree. Each entry's name is replaced in place with the text that
                // I18nUtil.getDictDataName returns for this language. An empty or null result is
                // still assigned, leaving the dropdown without options.
                val imageList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DictDataMapper::class.java)
                        .selectByTypeCode("continuousDefectCode")
                }
                if (CollectionUtils.isNotEmpty(imageList)) {
                    for (item in imageList!!) {
                        // 获取当前的多语
                        item.dictName = I18nUtil.getDictDataName(item, lang)
                    }
                }
                image.dictDataList = imageList
                image.dictTypeCode = "continuousDefectCode"
                itemList.add(image)

                // Hidden and unlabeled by I18nUtil. With key 12 it sorts after the hidden video
                // time (11), just behind the visible items and ahead of the context items at 999.
                val imageStartId = FormItem()
                imageStartId.field = "continuousDefectStartId"
                imageStartId.label = "Continuous defect start ID"
                imageStartId.type = "INPUT"
                imageStartId.dataType = "TEXT"
                imageStartId.required = false
                imageStartId.hide = true
                imageStartId.sort = 12
                itemList.add(imageStartId);

                // 视频时间
                val videoTime = FormItem()
                // Required but hidden, so the user cannot enter it through the rendered form. Its
                // value has to be set by code, for example by fillForm from a data object with a
                // videoTime field.
                videoTime.field = "videoTime"
                videoTime.label = I18nUtil.getMessage("defect.video.time", lang)
                videoTime.type = "INPUT"
                videoTime.dataType = "NUMBER"
                videoTime.required = true
                videoTime.hide = true
                videoTime.sort = 11
                itemList.add(videoTime)
            }
            // 组装位置信息
            if ("MANHOLE".equals(params.inspectionType, ignoreCase = true)) {
                // The position items are added whenever a main code is given, even if its row was
                // not found. Only a case-insensitive "MANHOLE" selects the manhole location and
                // vertical position; any other value, including null, gets the pipe's longitudinal
                // position.
                assemblyManholeDefectForm(form, params.lang)
            } else {
                assemblyPipeDefectForm(form, params.lang)
            }
        }
        // Logs one line per item in itemList with its field and label. This is the record of what
        // a given combination of selections produced.
        for (item in itemList) {
            log.info("vid:{}, assemblyDynamicDefectForm item field: {}, label: {}", params.projectId, item.field, item.label)
        }
        // Final order for a fully chosen pipe defect: group (0), main code (1), characterisations
        // (2, 3), quantifications (4, 5), circumferential locations (6, 7), joint then position
        // (8), remark (9), continuity (10), hidden video time (11), hidden start ID (12), context
        // items last.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form
    }

    private fun buildUniqueCode(mainCode: String?, charCode: String?, index: Int): String? {
        // Returns null when either part is blank. That lets the caller look up a characterisation
        // row only when both the main code and the characterisation were actually chosen.
        if (BStringUtils.isBlank(mainCode)) {
            return null
        }
        if (BStringUtils.isBlank(charCode)) {
            return null
        }
        // The key is the main code and the characterisation code joined directly, then a hyphen
        // and the position. For example, main code "M1", characterisation "C" and index 2 give
        // "M1C-2", so the same characterisation letter under the first and second position maps to
        // different rows.
        val stringBuffer = StringBuffer()
        stringBuffer.append(mainCode).append(charCode)
            .append("-").append(index)
        return stringBuffer.toString()
    }

    /**
     * 图片表单
     */
    fun assemblyImageForm(projectId: String?, videoId: String?, lang: String?): EN13508Form {
        // Builds the image form without sorting and without setting sort keys. The item order is
        // therefore the insertion order: projectId, videoId, imagePath, imageName, videoTime. Only
        // imagePath is visible; the others carry identifiers or values that code has to supply.
        val form = EN13508Form()
        val itemList: MutableList<FormItem> = ArrayList()
        val projectIdItem = FormItem()
        projectIdItem.hide = true
        projectIdItem.field = "projectId"
        projectIdItem.value = projectId
        projectIdItem.dataType = "TEXT"
        projectIdItem.type = "INPUT"
        projectIdItem.label = "projectId"
        itemList.add(projectIdItem)

        val videoIdItem = FormItem()
        videoIdItem.hide = true
        videoIdItem.field = "videoId"
        videoIdItem.value = videoId
        videoIdItem.dataType = "TEXT"
        videoIdItem.type = "INPUT"
        videoIdItem.label = "videoId"

        val defectItemId = FormItem()
        defectItemId.hide = true
        defectItemId.field = "imageName"
        defectItemId.dataType = "TEXT"
        defectItemId.type = "INPUT"
        defectItemId.label = I18nUtil.getMessage("defect.image", lang)

        val imagePath = FormItem()
        imagePath.hide = false
        imagePath.field = "imagePath"
        imagePath.dataType = "TEXT"
        imagePath.type = "INPUT"
        imagePath.label = I18nUtil.getMessage("defect.image", lang)


        // 视频时间
        val videoTime = FormItem()
        videoTime.hide = true
        videoTime.field = "videoTime"
        videoTime.dataType = "INT"
        videoTime.type = "INPUT"
        videoTime.suffix = "mm"
        videoTime.label = I18nUtil.getMessage("defect.video.time", lang)

        // projectIdItem was already added above, so these four additions follow it. Reordering
        // these calls changes the displayed order directly, since nothing sorts this list.
        itemList.add(videoIdItem)
        itemList.add(imagePath)
        itemList.add(defectItemId)
        itemList.add(videoTime)
        form.itemList = itemList
        form.formCode = "imageForm"
        form.formName = I18nUtil.getMessage("defect.image", lang);
        return form
    }

    private fun assemblyDefectFormCommonItems(params: BuildFormParam): EN13508Form {
        // Creates all eleven shared defect items up front, then adjusts the characterisation items
        // once the main code is known, and adds them in a fixed order. That order differs from
        // their sort keys, because charSecond (3) is added before numOne (4) is, so the caller's
        // sort is needed.
        val sqlSessionQuery = SqlSessionQuery()
        val lang = params.lang
        val form = EN13508Form()
        form.formName = I18nUtil.getMessage("defect.form.name", lang)
        form.formCode = "defectForm"
        val itemList: MutableList<FormItem> = ArrayList()

        buildHideFormItem(itemList, params)
        // 1.缺陷分组
        val groupCode = FormItem()
        groupCode.field = "groupCode"
        groupCode.label = I18nUtil.getMessage("defect.code.group", lang)
        groupCode.type = "SELECT"
        groupCode.dataType = "TEXT"
        groupCode.required = false
        groupCode.sort = 0
        // Unlike the dynamic form, this passes inspectionType to the group query exactly as given,
        // without lowercasing and without a null check. Matching rows therefore depend on the
        // stored case of the type.
        val groupDefectList = sqlSessionQuery.query { sqlSession ->
            sqlSession.getMapper(DefectCodeMapper::class.java)
                .selectGroupList(StandardEnum.EN13508_2.value, params.inspectionType)
        }
        if (CollectionUtils.isNotEmpty(groupDefectList)) {
            val dicList = changeDefectCodeToDic(groupDefectList!!, "defectCodeGroupList", lang)
            groupCode.dictDataList = dicList
            groupCode.dictTypeCode = "defectCodeGroupList"
        }
        // 2.主分类
        val mainCode = FormItem()
        mainCode.field = "mainCode"
        mainCode.label = I18nUtil.getMessage("defect.main.code", lang)
        mainCode.type = "SELECT"
        mainCode.dataType = "TEXT"
        mainCode.required = true
        mainCode.sort = 1
        // A chosen group fills the main code options from its type-0 children. Without a group the
        // main code dropdown is still added and stays required, but it has no options.
        if (BStringUtils.isNotBlank(params.groupCode)) {
            groupCode.value = params.groupCode
            // 获取MAIN CODE
            val groupDefectCode = sqlSessionQuery.query { sqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.groupCode)
            }
            if (groupDefectCode != null) {
                val mainCodeList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByPidAndType(groupDefectCode.id, 0)
                }
                if (CollectionUtils.isNotEmpty(mainCodeList)) {
                    val dicList = changeDefectCodeToDic(mainCodeList!!, "mainCodeList", lang)
                    mainCode.dictDataList = dicList
                    mainCode.dictTypeCode = "mainCodeList"
                }
            }
        }
        // 3.CHAR 1
        val charOne = FormItem()
        charOne.field = "characterisationFirst"
        charOne.label = I18nUtil.getMessage("defect.characterisation1", lang)
        charOne.type = "INPUT"
        charOne.dataType = "TEXT"
        charOne.required = false
        charOne.sort = 2

        // 4.数量
        val numOne = FormItem()
        numOne.field = "quantificationFirst"
        numOne.label = I18nUtil.getMessage("defect.quantification1", lang)
        numOne.type = "INPUT"
        numOne.dataType = "TEXT"
        numOne.required = false
        numOne.sort = 4
        // 5.CHAR 2
        val charSecond = FormItem()
        charSecond.field = "characterisationSecond"
        charSecond.label = I18nUtil.getMessage("defect.characterisation2", lang)
        charSecond.type = "INPUT"
        charSecond.dataType = "TEXT"
        charSecond.required = false
        charSecond.sort = 3

        // 5.数量
        val numTwo = FormItem()
        numTwo.field = "quantificationSecond"
        numTwo.label = I18nUtil.getMessage("defect.quantification2", lang)
        numTwo.type = "INPUT"
        numTwo.dataType = "TEXT"
        numTwo.required = false
        numTwo.sort = 5

        // 5. 极坐标1
        // 极坐标
        val clz = FormItem()
        clz.field = "circumferentialLocationFirst"
        clz.label = I18nUtil.getMessage("defect.circumferential.location1", lang)
        clz.type = "INPUT"
        clz.dataType = "NUMBER"
        clz.required = false
        clz.sort = 6

        // 极坐标
        val clzSecond = FormItem()
        clzSecond.field = "circumferentialLocationSecond"
        clzSecond.label = I18nUtil.getMessage("defect.circumferential.location2", lang)
        clzSecond.type = "INPUT"
        clzSecond.dataType = "NUMBER"
        clzSecond.required = false
        clzSecond.sort = 7
        // 接头
        val joint = FormItem()
        joint.field = "joint"
        joint.label = I18nUtil.getMessage("defect.joint", lang)
        joint.type = "CHECKBOX"
        joint.dataType = "NUMBER"
        joint.required = false
        joint.sort = 8
        // 备注信息
        val remark = FormItem()
        remark.field = "remark"
        remark.label = I18nUtil.getMessage("defect.remark", lang)
        remark.type = "INPUT"
        remark.dataType = "TEXT"
        remark.required = false
        remark.sort = 9
        // 视频时间
        val videoTime = FormItem()
        videoTime.field = "videoTime"
        videoTime.label = I18nUtil.getMessage("defect.video.time", lang)
        videoTime.type = "INPUT"
        videoTime.dataType = "NUMBER"
        videoTime.required = true
        videoTime.hide = true
        videoTime.sort = 10
        // Once the main code row is found, each characterisation becomes a required SELECT over
        // its children, or is hidden when there are none. If the main code is blank or unknown,
        // both stay optional free-text INPUT items, and the quantification items here remain plain
        // TEXT inputs in every case.
        if (BStringUtils.isNotBlank(params.mainCode)) {
            val defect = sqlSessionQuery.query { sqlSession ->
                sqlSession.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(params.mainCode)
            }
            if (defect != null) {
                mainCode.value = defect.code
                val charOneList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByPidAndType(defect.id, 1)
                }
                if (CollectionUtils.isNotEmpty(charOneList)) {
                    val charOneDicList = changeDefectCodeToDic(charOneList!!, "characterisationFirst", lang)
                    charOne.type = "SELECT"
                    charOne.dataType = "TEXT"
                    charOne.required = true
                    charOne.dictDataList = charOneDicList
                    charOne.dictTypeCode = "characterisationFirst"
                } else {
                    charOne.hide = true
                }
                val charTwoList = sqlSessionQuery.query { sqlSession ->
                    sqlSession.getMapper(DefectCodeMapper::class.java)
                        .selectByPidAndType(defect.id, 2)
                }
                if (CollectionUtils.isNotEmpty(charTwoList)) {
                    val charTwoDicList = changeDefectCodeToDic(charTwoList!!, "characterisationSecond", lang)
                    charSecond.type = "SELECT"
                    charSecond.dataType = "TEXT"
                    charSecond.required = true
                    charSecond.dictDataList = charTwoDicList
                    charSecond.dictTypeCode = "characterisationSecond"
                } else {
                    charSecond.hide = true
                }
            }
        }
        // The fixed add order places characterisation 2 before quantification 1.
        // assemblyDefectForm's sort restores the key order 2, 3, 4, 5.
        itemList.add(groupCode)
        itemList.add(mainCode)
        itemList.add(charOne)
        itemList.add(charSecond)
        itemList.add(numOne)
        itemList.add(numTwo)
        itemList.add(clz)
        itemList.add(clzSecond)
        itemList.add(joint)
        itemList.add(remark)
        itemList.add(videoTime)
        form.itemList = itemList
        return form
    }

    private fun changeDefectCodeToDic(
        groupDefectList: List<DefectCode>,
        type: String,
        language: String?
    ): List<DictData> {
        // Maps each defect code row to one dictionary option in the same order. The option value
        // is the row's code, the per-language names are copied over, and attachOne carries the
        // row's params, which hold the quantification metadata. An empty input gives an empty
        // list.
        val list: MutableList<DictData> = ArrayList()
        for (item in groupDefectList) {
            val dict = DictData()
            dict.dictValue = item.code
            dict.deName = item.deName
            dict.enName = item.enName
            // The translation key is the row's standard, a dot, and its unique code. For example,
            // standard "S" and unique code "U1" look up "S.U1". If a row has a null standard or
            // unique code, string concatenation inserts the text "null" into the key.
            val messageCode = item.standard + "." + item.uniqueCode
            val message = I18nUtil.getMessage(messageCode, language)
            // Writes every key and its translation to standard output once per option, so a large
            // option list produces one console line per entry on every form build.
            println("EN13508-2:" + messageCode + "," + message)
            dict.dictName = message
            dict.zhName = item.zhName
            dict.typeCode = type
            dict.attachOne = item.params
            list.add(dict)
        }
        return list
    }

    private fun assemblyManholeDefectForm(en13508Form: EN13508Form, lang: String?) {
        // The manhole location dropdown sets no data type, unlike the other SELECT items here,
        // which all declare TEXT. Its key of 8 ties with joint, and the vertical position at 9
        // ties with remark; in both cases the shared item stays first.
        val location = FormItem()
        location.field = "location"
        location.label = I18nUtil.getMessage("defect.manhole.location", lang)
        location.type = "SELECT"
        location.required = true
        location.dictTypeCode = "manhole_defect_location"
        location.sort = 8

        val position = FormItem()
        position.field = "position"
        position.label = I18nUtil.getMessage("defect.manhole.vertical.location", lang)
        position.type = "INPUT"
        position.dataType = "NUMBER"
        position.required = true
        position.sort = 9
        position.suffix = "m"
        en13508Form.itemList.add(location)
        en13508Form.itemList.add(position)
    }

    private fun assemblyPipeDefectForm(en13508Form: EN13508Form, lang: String?) {

        val longLocation = FormItem()
        // The pipe's longitudinal location uses the field key "position", the same key as the
        // manhole's vertical location. Stored defects therefore keep one position value whose
        // meaning depends on the inspection type.
        longLocation.field = "position"
        longLocation.label = I18nUtil.getMessage("defect.longitudinal.location", lang)
        longLocation.code = I18nUtil.getMessage("defect.longitudinal.location.code", lang)
        longLocation.type = "INPUT"
        longLocation.required = true
        longLocation.sort = 8
        longLocation.suffix = "m"
        longLocation.dataType = "NUMBER"
        en13508Form.itemList.add(longLocation)
    }

    /**
     * 转移数据至表单上
     *
     * @param t           对象
     * @param formItems   填充的表单信息
     */
    fun <T> fillForm(t: T?, formItems: List<FormItem>?) {
        // Rejects a null object and a null or empty item list with IllegalArgumentException before
        // any reflection happens. A caller that may have no items must check first rather than
        // rely on a silent no-op.
        if (t == null || CollectionUtils.isEmpty(formItems)) {
            throw IllegalArgumentException("源对象和表单集合不能为null")
        }
        val aClass: Class<*> = t.javaClass
        // getDeclaredFields returns only the fields declared by the object's own class, not those
        // inherited from a superclass. Inherited values are therefore never copied.
        val fields: Array<Field> = aClass.getDeclaredFields()
        for (field in fields) {
            try {
                val name: String = field.getName()
                // also match the associated "other" items
                val item: FormItem? = formItems!!.asSequence()
                    .flatMap { item -> sequenceOf(item, item.associatedFormItem).filterNotNull() }
                    .firstOrNull { it.field == name }
                // The search walks the items in list order and checks each parent before its
                // linked remark item, taking the first field match. For example, a field named
                // materialOther fills the remark linked to the material item. If two items share a
                // field key, only the first one is updated.
                if (item != null) {
                    field.setAccessible(true)
                    val value: Any? = field[t]
                    // A null field value is skipped rather than copied. Values preset by the
                    // builders, such as videoId from buildHideFormItem, survive when the data
                    // object lacks them.
                    if (value != null) {
                        item.value = value
                    }
                }
            } catch (e: IllegalAccessException) {
                // An IllegalAccessException is rethrown as IllegalArgumentException naming the
                // field. One unreadable field aborts the whole copy, and items already updated
                // keep their new values.
                throw IllegalArgumentException("copy field fail: " + field.getName())
            }
        }
    }

    private fun buildHideFormItem(formItemList: MutableList<FormItem>, params: BuildFormParam) {
        // Appends the hidden context items every form carries. id, videoId and inspectionType are
        // always added, while defectImageId, projectId and videoPath are added only when the
        // parameter is not blank. Keys of 999, and 9999 for the image ID, push them behind visible
        // items after any sort.
        if (BStringUtils.isNotBlank(params.defectImageId)) {
            val defectImageId = FormItem()
            // id
            defectImageId.field = "defectImageId"
            defectImageId.label = "Defect ImageId ID"
            defectImageId.value = params.defectImageId
            defectImageId.type = "INPUT"
            defectImageId.dataType = "TEXT"
            defectImageId.required = true
            defectImageId.hide = true
            defectImageId.sort = 9999
            formItemList.add(defectImageId)
        }
        // 增加主键,防止生成表单时ID为空
        val id = FormItem()
        // id
        id.field = "id"
        id.type = "INPUT"
        id.sort = 999
        id.required = false
        id.dataType = "TEXT"
        // id becomes required and prefilled only when an existing defect record is identified.
        // Otherwise it stays an optional empty slot, which fillForm can fill later from a data
        // object.
        if (BStringUtils.isNotBlank(params.defectInfoId)) {
            id.required = true
            id.value = params.defectInfoId
        }
        id.hide = true
        formItemList.add(id)
        // 视频ID
        val videoId = FormItem()
        videoId.field = "videoId"
        videoId.type = "INPUT"
        videoId.sort = 999
        videoId.required = true
        videoId.dataType = "TEXT"
        // videoId is always added as required and gets params.videoId even when that is null or
        // blank, unlike projectId and videoPath, which are skipped in that case.
        videoId.value = params.videoId
        videoId.hide = true
        formItemList.add(videoId)
        // 项目ID
        if (BStringUtils.isNotBlank(params.projectId)) {
            val projectId = FormItem()
            projectId.field = "projectId"
            projectId.type = "INPUT"
            projectId.sort = 999
            projectId.required = true
            projectId.dataType = "TEXT"
            projectId.value = params.projectId
            projectId.hide = true
            formItemList.add(projectId)
        }
        if (BStringUtils.isNotBlank(params.videoPath)) {
            val itemPath = FormItem()
            itemPath.field = "videoPath"
            itemPath.type = "INPUT"
            itemPath.sort = 999
            itemPath.required = false
            itemPath.dataType = "TEXT"
            itemPath.value = params.videoPath
            itemPath.hide = true
            formItemList.add(itemPath)
        }
        val inspectionType = FormItem()
        inspectionType.field = "inspectionType"
        inspectionType.type = "INPUT"
        inspectionType.sort = 999
        inspectionType.required = true
        inspectionType.dataType = "TEXT"
        inspectionType.value = params.inspectionType
        inspectionType.hide = true
        formItemList.add(inspectionType)
    }

    fun assemblyDefectImageForm(videoId: String, lang: String?): EN13508Form {
        // Builds the defect image form without sorting, so the insertion order is the display
        // order. Four items share key 3. fileUrl is explicitly visible and attach leaves the hide
        // flag at its default, while id, videoId, videoTime, imageName and createTime are hidden.
        val form = EN13508Form()
        val itemList: MutableList<FormItem> = ArrayList()
        val id = FormItem()
        id.field = "id"
        id.label = "ID"
        id.type = "INPUT"
        id.dataType = "TEXT"
        id.required = false
        id.sort = 0
        id.hide = true
        itemList.add(id)

        val videoIdIitem = FormItem()
        videoIdIitem.label = I18nUtil.getMessage("defect.video.id", lang)
        videoIdIitem.field = "videoId"
        videoIdIitem.value = videoId
        videoIdIitem.type = "INPUT"
        videoIdIitem.sort = 1
        videoIdIitem.required = true
        videoIdIitem.dataType = "TEXT"
        videoIdIitem.hide = true
        itemList.add(videoIdIitem)

        val item = FormItem()
        item.label = I18nUtil.getMessage("defect.video.time", lang)
        item.field = "videoTime"
        item.type = "INPUT"
        item.sort = 2
        item.required = true
        item.dataType = "NUMBER"
        item.hide = true
        itemList.add(item)

        val imagePathItem = FormItem()
        imagePathItem.label = I18nUtil.getMessage("defect.image.path", lang)
        imagePathItem.field = "fileUrl"
        imagePathItem.type = "INPUT"
        imagePathItem.sort = 3
        imagePathItem.required = true
        imagePathItem.dataType = "TEXT"
        imagePathItem.hide = false
        itemList.add(imagePathItem)

        val imageNameItem = FormItem()
        imageNameItem.label = I18nUtil.getMessage("defect.image.name", lang)
        imageNameItem.field = "imageName"
        imageNameItem.type = "INPUT"
        imageNameItem.sort = 3
        imageNameItem.required = false
        imageNameItem.dataType = "TEXT"
        imageNameItem.hide = true
        itemList.add(imageNameItem)

        val attach = FormItem()
        attach.label = I18nUtil.getMessage("defect.image.attach", lang)
        attach.field = "attach"
        attach.type = "INPUT"
        attach.sort = 3
        attach.required = false
        attach.dataType = "TEXT"
        itemList.add(attach)


        val cTime = FormItem()
        cTime.label = I18nUtil.getMessage("create.time", lang)
        cTime.field = "createTime"
        cTime.type = "DATE"
        cTime.sort = 3
        cTime.required = false
        cTime.dataType = "DATE"
        cTime.hide = true
        itemList.add(cTime)
        form.itemList = itemList

        return form
    }

    fun getInspectionLocationFormForDevice(params: BuildFormParam): EN13508Form {
        // Builds a fixed, pipeline-labelled location form for devices. Apart from the hidden
        // inspectionType item, it does not branch on the inspection type. Labels and codes come
        // from "pipeline.*" message keys and their ".code" counterparts, and the form code matches
        // the one used by createInspectionLocationForm.
        val lang = params.lang
        val form = EN13508Form()
        form.formName = (I18nUtil.getMessage("inspection.location.form.name1", lang))
        form.formCode = ("inspectionLocation");
        val itemList: MutableList<FormItem> = ArrayList()
        buildHideFormItem(itemList, params);
        form.itemList = (itemList);

        val startNodeRef = FormItem();
        startNodeRef.label = (I18nUtil.getMessage("pipeline.AAB", lang));
        startNodeRef.code = (I18nUtil.getMessage("pipeline.AAB.code", lang));
        startNodeRef.field = ("startNodeRef");
        startNodeRef.type = ("INPUT");
        startNodeRef.sort = (0);
        startNodeRef.required = (true);
        startNodeRef.dataType = ("TEXT");
        form.itemList.add(startNodeRef);

        val startNodeCoord = FormItem();
        startNodeCoord.label = (I18nUtil.getMessage("pipeline.AAC", lang));
        startNodeCoord.code = (I18nUtil.getMessage("pipeline.AAC.code", lang));
        startNodeCoord.field = ("startNodeCoord");
        startNodeCoord.type = ("INPUT");
        startNodeCoord.sort = (1);
        startNodeCoord.required = (false);
        startNodeCoord.dataType = ("TEXT");
        form.itemList.add(startNodeCoord);

        val nodeRefTwo = FormItem();
        nodeRefTwo.label = (I18nUtil.getMessage("pipeline.AAF", lang));
        nodeRefTwo.code = (I18nUtil.getMessage("pipeline.AAF.code", lang));
        nodeRefTwo.field = ("nodeRefTwo");
        nodeRefTwo.type = ("INPUT");
        nodeRefTwo.sort = (2);
        nodeRefTwo.required = (true);
        nodeRefTwo.dataType = ("TEXT");
        form.itemList.add(nodeRefTwo);

        val nodeCoordTwo = FormItem();
        nodeCoordTwo.label = (I18nUtil.getMessage("pipeline.AAG", lang));
        nodeCoordTwo.code = (I18nUtil.getMessage("pipeline.AAG.code", lang));
        nodeCoordTwo.field = ("nodeCoordTwo");
        nodeCoordTwo.type = ("INPUT");
        nodeCoordTwo.sort = (3);
        nodeCoordTwo.required = (true);
        nodeCoordTwo.dataType = ("TEXT");
        form.itemList.add(nodeCoordTwo);

        val location = FormItem();
        location.label = (I18nUtil.getMessage("pipeline.AAJ", lang));
        location.code = (I18nUtil.getMessage("pipeline.AAJ.code", lang));
        location.field = ("location");
        location.type = ("INPUT");
        location.sort = (4);
        location.required = (true);
        location.dataType = ("TEXT");
        form.itemList.add(location);

        val locationType = FormItem();
        locationType.label = (I18nUtil.getMessage("pipeline.AAL", lang));
        locationType.code = (I18nUtil.getMessage("pipeline.AAL.code", lang));
        locationType.field = ("locationType");
        locationType.type = ("SELECT");
        locationType.sort = (5);
        locationType.required = (true);
        locationType.dataType = ("TEXT");
        locationType.dictTypeCode = ("location_type");

        val locationTypeOther = FormItem();
        locationTypeOther.label = (I18nUtil.getMessage("defect.remark", lang));
        locationTypeOther.code = (I18nUtil.getMessage("defect.remark.code", lang));
        locationTypeOther.field = ("locationTypeOther");
        locationTypeOther.type = ("INPUT");
        locationTypeOther.sort = (0);
        locationTypeOther.required = (true);
        locationTypeOther.dataType = ("TEXT");

        // As in the other location form, the location type remark is reachable only through the
        // dropdown's linked item, not from the top-level list.
        locationType.associatedFormItem = locationTypeOther;
        form.itemList.add(locationType);

        val townVillageName = FormItem();
        townVillageName.label = (I18nUtil.getMessage("pipeline.AAN", lang));
        townVillageName.code = (I18nUtil.getMessage("pipeline.AAN.code", lang));
        townVillageName.field = ("townVillageName");
        townVillageName.type = ("INPUT");
        townVillageName.sort = (6);
        townVillageName.required = (false);
        townVillageName.dataType = ("TEXT");
        form.itemList.add(townVillageName);

        val district = FormItem();
        district.label = (I18nUtil.getMessage("pipeline.AAO", lang));
        district.code = (I18nUtil.getMessage("pipeline.AAO.code", lang));
        district.field = ("district");
        district.type = ("INPUT");
        district.sort = (7);
        district.required = (false);
        district.dataType = ("TEXT");
        form.itemList.add(district);

        val landOwnership = FormItem();
        landOwnership.label = (I18nUtil.getMessage("pipeline.AAQ", lang));
        landOwnership.code = (I18nUtil.getMessage("pipeline.AAQ.code", lang));
        landOwnership.field = ("landOwnership");
        landOwnership.type = ("SELECT");
        landOwnership.sort = (8);
        landOwnership.required = (false);
        landOwnership.dataType = ("TEXT");
        landOwnership.dictTypeCode = ("land_ownership");
        form.itemList.add(landOwnership);

        // After sorting, the visible items run from startNodeRef (0) to landOwnership (8) without
        // ties, followed by the hidden context items.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList();
        return form;
    }

    fun getGeneralFormForDevice(params: BuildFormParam): EN13508Form {
        // Builds the device "general" form, which mixes the pipe length reference and inspection
        // details. Operation year is a NUMBER input here, whereas the details layouts describe it
        // as a DATE widget.
        val form = EN13508Form();
        val lang = params.lang
        form.formName = (I18nUtil.getMessage("general.form.name", lang));
        form.formCode = ("general");
        val hideParams: MutableList<FormItem> = ArrayList()
        buildHideFormItem(hideParams, params)
        form.itemList = (hideParams);


        val inspectionLengthRef = FormItem();
        inspectionLengthRef.label = (I18nUtil.getMessage("pipeline.AAA", lang));
        inspectionLengthRef.code = (I18nUtil.getMessage("pipeline.AAA.code", lang));
        inspectionLengthRef.field = ("pipeLengthRef");
        inspectionLengthRef.type = ("INPUT");
        inspectionLengthRef.sort = (0);
        inspectionLengthRef.required = (true);
        inspectionLengthRef.dataType = ("TEXT");
        form.itemList.add(inspectionLengthRef);

        val inspectionDate = FormItem();
        inspectionDate.label = (I18nUtil.getMessage("pipeline.ABF", lang));
        inspectionDate.code = (I18nUtil.getMessage("pipeline.ABF.code", lang));
        inspectionDate.field = ("inspectionDate");
        inspectionDate.type = ("DATE");
        inspectionDate.sort = (1);
        inspectionDate.required = (true);
        inspectionDate.dataType = ("DATE");
        inspectionDate.format = ("yyyy-MM-dd");
        hideParams.add(inspectionDate);

        val inspectionTime = FormItem();
        inspectionTime.label = (I18nUtil.getMessage("pipeline.ABG", lang));
        inspectionTime.code = (I18nUtil.getMessage("pipeline.ABG.code", lang));
        inspectionTime.field = ("inspectionTime");
        inspectionTime.type = ("TIME");
        inspectionTime.sort = (2);
        inspectionTime.required = (true);
        inspectionTime.dataType = ("TIME");
        inspectionTime.format = ("HH:mm");
        hideParams.add(inspectionTime);

        val inspector = FormItem();
        inspector.label = (I18nUtil.getMessage("pipeline.ABH", lang));
        inspector.code = (I18nUtil.getMessage("pipeline.ABH.code", lang));
        inspector.field = ("inspector");
        inspector.type = ("INPUT");
        inspector.sort = (3);
        inspector.required = (false);
        inspector.dataType = ("TEXT");
        hideParams.add(inspector);

        val inspectorJobRef = FormItem();
        inspectorJobRef.label = (I18nUtil.getMessage("pipeline.ABI", lang));
        inspectorJobRef.code = (I18nUtil.getMessage("pipeline.ABI.code", lang));
        inspectorJobRef.field = ("inspectorJobRef");
        inspectorJobRef.type = ("INPUT");
        inspectorJobRef.sort = (4);
        inspectorJobRef.required = (false);
        inspectorJobRef.dataType = ("TEXT");
        hideParams.add(inspectorJobRef);

        val empJobRef = FormItem();
        empJobRef.label = (I18nUtil.getMessage("pipeline.ABJ", lang));
        empJobRef.code = (I18nUtil.getMessage("pipeline.ABJ.code", lang));
        empJobRef.field = ("empJobRef");
        empJobRef.type = ("INPUT");
        empJobRef.sort = (5);
        empJobRef.required = (false);
        empJobRef.dataType = ("TEXT");
        hideParams.add(empJobRef);

        val originCodingSystem = FormItem();
        originCodingSystem.label = (I18nUtil.getMessage("pipeline.ABB", lang));
        originCodingSystem.code = (I18nUtil.getMessage("pipeline.ABB.code", lang));
        originCodingSystem.field = ("originCodingSystem");
        originCodingSystem.type = ("INPUT");
        originCodingSystem.sort = (6);
        originCodingSystem.required = (false);
        originCodingSystem.dataType = ("TEXT");
        hideParams.add(originCodingSystem);

        val operationYear = FormItem();
        operationYear.label = (I18nUtil.getMessage("pipeline.ACN", lang));
        operationYear.code = (I18nUtil.getMessage("pipeline.ACN.code", lang));
        operationYear.field = ("operationYear");
        operationYear.type = ("INPUT");
        operationYear.sort = (7);
        operationYear.required = (false);
        operationYear.dataType = ("NUMBER");
        hideParams.add(operationYear);

        // The result is hideParams sorted by key: pipeLengthRef (0), date (1), time (2), inspector
        // (3), inspector reference (4), employer reference (5), original coding system (6),
        // operation year (7), then hidden context items.
        form.itemList = hideParams.sortedBy { it.sort }.toMutableList()

        return form;
    }

    fun getInspectionFormForDevice(params: BuildFormParam): EN13508Form {
        // Builds the device inspection form. It holds the inspection direction and the inspected
        // length, which the standard builders split between the location form and the inspection
        // details form. Both lengths are NUMBER inputs in metres.
        val form = EN13508Form();
        val lang = params.lang
        form.formName = (I18nUtil.getMessage("pipe.inspection.details.form.name1", lang));
        form.formCode = ("inspectionDetails");
        val hideItemList : MutableList<FormItem> = ArrayList<FormItem>();
        buildHideFormItem(hideItemList, params);

        form.itemList = (hideItemList);

        val inspectionMethod = FormItem();
        inspectionMethod.label = (I18nUtil.getMessage("pipeline.ABE", lang));
        inspectionMethod.code = (I18nUtil.getMessage("pipeline.ABE.code", lang));
        inspectionMethod.field = ("inspectionMethod");
        inspectionMethod.type = ("SELECT");
        inspectionMethod.sort = (0);
        inspectionMethod.required = (true);
        inspectionMethod.dataType = ("TEXT");
        inspectionMethod.dictTypeCode = ("inspection_method");
        form.itemList.add(inspectionMethod);

        val longitudinal = FormItem();
        longitudinal.label = (I18nUtil.getMessage("pipeline.ABC", lang));
        longitudinal.code = (I18nUtil.getMessage("pipeline.ABC.code", lang));
        longitudinal.field = ("longRefPoint");
        longitudinal.type = ("SELECT");
        longitudinal.sort = (1);
        longitudinal.required = (true);
        longitudinal.dataType = ("TEXT");
        longitudinal.dictTypeCode = ("longitudinal_reference_point");

        val longitudinalOther = FormItem();
        longitudinalOther.label = (I18nUtil.getMessage("defect.remark", lang));
        longitudinalOther.code = (I18nUtil.getMessage("defect.remark.code", lang));
        longitudinalOther.field = ("longRefPointOther");
        longitudinalOther.type = ("INPUT");
        longitudinalOther.sort = (0);
        longitudinalOther.required = (true);
        longitudinalOther.dataType = ("TEXT");

        longitudinal.associatedFormItem = longitudinalOther;
        form.itemList.add(longitudinal);

        val inspectionPurpose = FormItem();
        inspectionPurpose.label = (I18nUtil.getMessage("pipeline.ABP", lang));
        inspectionPurpose.code = (I18nUtil.getMessage("pipeline.ABP.code", lang));
        inspectionPurpose.field = ("inspectionPurpose");
        inspectionPurpose.type = ("SELECT");
        inspectionPurpose.sort = (2);
        inspectionPurpose.required = (true);
        inspectionPurpose.dataType = ("TEXT");
        inspectionPurpose.dictTypeCode = ("inspection_purpose");

        val inspectionPurposeOther = FormItem();
        inspectionPurposeOther.label = (I18nUtil.getMessage("defect.remark", lang));
        inspectionPurposeOther.field = ("inspectionPurposeOther");
        inspectionPurposeOther.type = ("INPUT");
        inspectionPurposeOther.sort = (0);
        inspectionPurposeOther.required = (false);
        inspectionPurposeOther.dataType = ("TEXT");

        inspectionPurpose.associatedFormItem = inspectionPurposeOther;
        form.itemList.add(inspectionPurpose);

        val inspectionStage = FormItem();
        inspectionStage.label = (I18nUtil.getMessage("pipeline.ABT", lang));
        inspectionStage.code = (I18nUtil.getMessage("pipeline.ABT.code", lang));
        inspectionStage.field = ("inspectionStage");
        inspectionStage.type = ("SELECT");
        inspectionStage.sort = (3);
        inspectionStage.required = (false);
        inspectionStage.dataType = ("TEXT");
        inspectionStage.dictTypeCode = ("inspection_stage");

        val inspectionStageOther = FormItem();
        inspectionStageOther.label = (I18nUtil.getMessage("defect.remark", lang));
        inspectionStageOther.field = ("inspectionStageOther");
        inspectionStageOther.type = ("INPUT");
        inspectionStageOther.sort = (0);
        inspectionStageOther.required = (false);
        inspectionStageOther.dataType = ("TEXT");

        inspectionStage.associatedFormItem = inspectionStageOther;
        form.itemList.add(inspectionStage);

        val inspectionDirection = FormItem();
        inspectionDirection.label = (I18nUtil.getMessage("pipeline.AAK", lang));
        inspectionDirection.code = (I18nUtil.getMessage("pipeline.AAK.code", lang));
        inspectionDirection.field = ("inspectionDirection");
        inspectionDirection.type = ("SELECT");
        inspectionDirection.sort = (4);
        inspectionDirection.required = (true);
        inspectionDirection.dataType = ("TEXT");
        inspectionDirection.dictTypeCode = ("inspection_direction");
        form.itemList.add(inspectionDirection);

        val length = FormItem();
        length.label = (I18nUtil.getMessage("inspection.details.inspected.length", lang));
        length.code = (I18nUtil.getMessage("inspection.details.inspected.length.code", lang));
        length.field = ("inspectionLength");
        length.type = ("INPUT");
        length.sort = (5);
        length.required = (true);
        length.dataType = ("NUMBER");
        length.suffix = ("m");
        form.itemList.add(length);

        val anticipatedInspectionLength = FormItem();
        anticipatedInspectionLength.label = (I18nUtil.getMessage("pipeline.ABQ", lang));
        anticipatedInspectionLength.code = (I18nUtil.getMessage("pipeline.ABQ.code", lang));
        anticipatedInspectionLength.field = ("anticipatedInspectionLength");
        anticipatedInspectionLength.type = ("INPUT");
        anticipatedInspectionLength.sort = (6);
        anticipatedInspectionLength.required = (false);
        anticipatedInspectionLength.dataType = ("NUMBER");
        anticipatedInspectionLength.suffix = ("m");
        form.itemList.add(anticipatedInspectionLength);


        // After sorting, the items run from method (0) through longitudinal reference, purpose,
        // stage, direction and inspected length to the anticipated length (6), followed by hidden
        // items.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()

        return form;
    }

    fun getPipeFormForDevice(params: BuildFormParam): EN13508Form {
        // Builds the device pipe details form. It has no pipe length item, and key 6 is unused.
        // Shape, material, lining type and lining material each carry a required linked remark,
        // and the two hidden altitude items are added with key 999 as in the standard pipe layout.
        val form = EN13508Form();
        val lang = params.lang
        form.formName = (I18nUtil.getMessage("pipeline.details.form.name1", lang));
        form.formCode = ("pipelineDetails");
        val hideItemForm = ArrayList<FormItem>()
        buildHideFormItem(hideItemForm, params);
        form.itemList = hideItemForm

        val adminPipeShape = FormItem();
        adminPipeShape.label = I18nUtil.getMessage("pipeline.ACA", lang)
        adminPipeShape.code = I18nUtil.getMessage("pipeline.ACA.code", lang)
        adminPipeShape.field = "pipeShape"
        adminPipeShape.type = "SELECT"
        adminPipeShape.sort = 0
        adminPipeShape.required = false
        adminPipeShape.dataType = "TEXT"
        adminPipeShape.dictTypeCode = "pipe_shape"

        val adminPipeShapeOther = FormItem()
        adminPipeShapeOther.label = I18nUtil.getMessage("defect.remark", lang)
        adminPipeShapeOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        adminPipeShapeOther.field = "pipeShapeOther"
        adminPipeShapeOther.type = "INPUT"
        adminPipeShapeOther.sort = 0
        adminPipeShapeOther.required = true
        adminPipeShapeOther.dataType = "TEXT"
        adminPipeShape.associatedFormItem = adminPipeShapeOther

        form.itemList.add(adminPipeShape);


        val adminMaterial = FormItem()
        adminMaterial.label = I18nUtil.getMessage("pipeline.ACD", lang)
        adminMaterial.code = I18nUtil.getMessage("pipeline.ACD.code", lang)
        adminMaterial.field = "material"
        adminMaterial.type = "SELECT"
        adminMaterial.sort = 1
        adminMaterial.required = false
        adminMaterial.dataType = "TEXT"
        adminMaterial.dictTypeCode = "material"

        val adminMaterialOther = FormItem()
        adminMaterialOther.label = I18nUtil.getMessage("defect.remark", lang)
        adminMaterialOther.code = I18nUtil.getMessage("defect.remark.code", lang)
        adminMaterialOther.field = "materialOther"
        adminMaterialOther.type = "INPUT"
        adminMaterialOther.sort = 0
        adminMaterialOther.required = true
        adminMaterialOther.dataType = "TEXT"
        adminMaterial.associatedFormItem = adminMaterialOther

        form.itemList.add(adminMaterial);


        val adminliningType = FormItem();
        adminliningType.label = (I18nUtil.getMessage("pipeline.ACE", lang));
        adminliningType.code = (I18nUtil.getMessage("pipeline.ACE.code", lang));
        adminliningType.field = ("liningType");
        adminliningType.type = ("SELECT");
        adminliningType.sort = (2);
        adminliningType.required = (false);
        adminliningType.dataType = ("TEXT");
        adminliningType.dictTypeCode = ("lining_type");

        val adminliningTypeOther = FormItem();
        adminliningTypeOther.label = (I18nUtil.getMessage("defect.remark", lang));
        adminliningTypeOther.code = (I18nUtil.getMessage("defect.remark.code", lang));
        adminliningTypeOther.field = ("liningTypeOther");
        adminliningTypeOther.type = ("INPUT");
        adminliningTypeOther.sort = (0);
        adminliningTypeOther.required = (true);
        adminliningTypeOther.dataType = ("TEXT");
        adminliningType.associatedFormItem = adminliningTypeOther;

        form.itemList.add(adminliningType);

        val adminliningMaterial = FormItem();
        adminliningMaterial.label = (I18nUtil.getMessage("pipeline.ACF", lang));
        adminliningMaterial.code = (I18nUtil.getMessage("pipeline.ACF.code", lang));
        adminliningMaterial.field = ("liningMaterial");
        adminliningMaterial.type = ("SELECT");
        adminliningMaterial.sort = (3);
        adminliningMaterial.required = (false);
        adminliningMaterial.dataType = ("TEXT");
        adminliningMaterial.dictTypeCode = ("material");

        val adminliningMaterialOther = FormItem();
        adminliningMaterialOther.label = (I18nUtil.getMessage("defect.remark", lang));
        adminliningMaterialOther.code = (I18nUtil.getMessage("defect.remark.code", lang));
        adminliningMaterialOther.field = ("liningMaterialOther");
        adminliningMaterialOther.type = ("INPUT");
        adminliningMaterialOther.sort = (0);
        adminliningMaterialOther.required = (true);
        adminliningMaterialOther.dataType = ("TEXT");
        adminliningMaterial.associatedFormItem = adminliningMaterialOther;
        form.itemList.add(adminliningMaterial);

        val adminPipeHeight = FormItem();
        adminPipeHeight.label = (I18nUtil.getMessage("pipeline.ACB", lang));
        adminPipeHeight.code = (I18nUtil.getMessage("pipeline.ACB.code", lang));
        adminPipeHeight.field = ("height");
        adminPipeHeight.type = ("INPUT");
        adminPipeHeight.sort = (4);
        adminPipeHeight.required = (false);
        adminPipeHeight.dataType = ("NUMBER");
        adminPipeHeight.suffix = ("mm");
        form.itemList.add(adminPipeHeight);

        val adminPipeWidth = FormItem();
        adminPipeWidth.label = (I18nUtil.getMessage("pipeline.ACC", lang));
        adminPipeWidth.code = (I18nUtil.getMessage("pipeline.ACC.code", lang));
        adminPipeWidth.field = ("width");
        adminPipeWidth.type = ("INPUT");
        adminPipeWidth.sort = (5);
        adminPipeWidth.required = (false);
        adminPipeWidth.dataType = ("NUMBER");
        adminPipeWidth.suffix = ("mm");
        form.itemList.add(adminPipeWidth);

        val adminUnitLength = FormItem();
        adminUnitLength.label = (I18nUtil.getMessage("pipeline.ACG", lang));
        adminUnitLength.code = (I18nUtil.getMessage("pipeline.ACG.code", lang));
        adminUnitLength.field = ("unitLength");
        adminUnitLength.type = ("INPUT");
        adminUnitLength.sort = (7);
        adminUnitLength.required = (false);
        adminUnitLength.dataType = ("NUMBER");
        adminUnitLength.suffix = ("mm");
        form.itemList.add(adminUnitLength);

        val adminStartNodeDepth = FormItem();
        adminStartNodeDepth.label = (I18nUtil.getMessage("pipeline.ACH", lang));
        adminStartNodeDepth.code = (I18nUtil.getMessage("pipeline.ACH.code", lang));
        adminStartNodeDepth.field = ("startNodeDepth");
        adminStartNodeDepth.type = ("INPUT");
        adminStartNodeDepth.sort = (8);
        adminStartNodeDepth.required = (false);
        adminStartNodeDepth.dataType = ("NUMBER");
        adminStartNodeDepth.suffix = ("m");
        form.itemList.add(adminStartNodeDepth);

        val adminNodeDepth = FormItem();
        adminNodeDepth.label = (I18nUtil.getMessage("pipeline.ACI", lang));
        adminNodeDepth.code = (I18nUtil.getMessage("pipeline.ACI.code", lang));
        adminNodeDepth.field = ("finishNodeDepth");
        adminNodeDepth.type = ("INPUT");
        adminNodeDepth.sort = (9);
        adminNodeDepth.required = (false);
        adminNodeDepth.dataType = ("NUMBER");
        adminNodeDepth.suffix = ("m");
        form.itemList.add(adminNodeDepth);

        // Gives fillForm hidden, unlabeled targets for the two altitude values, in metres, so
        // those values stay attached to the form without being shown.
        listOf("startAltitude", "finishAltitude")
            .forEach { field ->
                val inputForm = FormItem()
                inputForm.field = field
                inputForm.type = "INPUT"
                inputForm.dataType = "NUMBER"
                inputForm.suffix = "m"
                inputForm.hide = true
                inputForm.required = false
                inputForm.sort = 999
                form.itemList.add(inputForm)
            }


        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()
        return form;
    }

    fun getOtherFormForDevice(params: BuildFormParam): EN13508Form {
        // Builds the device "other" form. It combines pipe type, system use, cleaning and
        // strategic importance, which the standard builders place in the pipe details form, with
        // the weather and flow items of createOtherForm. As there, the general remark is required.
        val form = EN13508Form();
        val lang = params.lang
        form.formName = (I18nUtil.getMessage("other.form.name", lang));
        form.formCode = ("other");
        val hideFormItem : MutableList<FormItem> = ArrayList<FormItem> ();
        buildHideFormItem(hideFormItem, params);
        form.itemList = (hideFormItem);

        val pipeType = FormItem();
        pipeType.label = (I18nUtil.getMessage("pipeline.ACJ", lang));
        pipeType.code = (I18nUtil.getMessage("pipeline.ACJ.code", lang));
        pipeType.field = ("pipeType");
        pipeType.type = ("SELECT");
        pipeType.sort = (0);
        pipeType.required = (false);
        pipeType.dataType = ("TEXT");
        pipeType.dictTypeCode = ("pipe_type");
        form.itemList.add(pipeType);


        val usePipe = FormItem();
        usePipe.label = (I18nUtil.getMessage("pipeline.ACK", lang));
        usePipe.code = (I18nUtil.getMessage("pipeline.ACK.code", lang));
        usePipe.field = ("sewerSystemUse");
        usePipe.type = ("SELECT");
        usePipe.sort = (1);
        usePipe.required = (false);
        usePipe.dataType = ("TEXT");
        usePipe.dictTypeCode = ("sewer_system_use_pipe");

        val usePipeOth = FormItem();
        usePipeOth.label = (I18nUtil.getMessage("defect.remark", lang));
        usePipeOth.code = (I18nUtil.getMessage("defect.remark.code", lang));
        usePipeOth.field = ("sewerSystemUseOther");
        usePipeOth.type = ("INPUT");
        usePipeOth.sort = (0);
        usePipeOth.required = (true);
        usePipeOth.dataType = ("TEXT");

        usePipe.associatedFormItem = usePipeOth;

        form.itemList.add(usePipe);
        val cleaning = FormItem();
        cleaning.label = (I18nUtil.getMessage("pipeline.ACM", lang));
        cleaning.code = (I18nUtil.getMessage("pipeline.ACM.code", lang));
        cleaning.field = ("cleaning");
        cleaning.type = ("SELECT");
        cleaning.sort = (2);
        cleaning.required = (false);
        cleaning.dataType = ("TEXT");
        cleaning.dictTypeCode = ("cleaning");
        form.itemList.add(cleaning);

        val precipitation = FormItem();
        precipitation.label = (I18nUtil.getMessage("pipeline.ADA", lang));
        precipitation.code = (I18nUtil.getMessage("pipeline.ADA.code", lang));
        precipitation.field = ("precipitation");
        precipitation.type = ("SELECT");
        precipitation.sort = (3);
        precipitation.required = (false);
        precipitation.dataType = ("TEXT");
        precipitation.dictTypeCode = ("precipitation");
        form.itemList.add(precipitation);

        val temperature = FormItem();
        temperature.label = (I18nUtil.getMessage("pipeline.ADB", lang));
        temperature.code = (I18nUtil.getMessage("pipeline.ADB.code", lang));
        temperature.field = ("temperature");
        temperature.type = ("SELECT");
        temperature.sort = (4);
        temperature.required = (false);
        temperature.dataType = ("TEXT");
        temperature.dictTypeCode = ("temperature");
        form.itemList.add(temperature);

        val flowControl = FormItem();
        flowControl.label = (I18nUtil.getMessage("pipeline.ADC", lang));
        flowControl.code = (I18nUtil.getMessage("pipeline.ADC.code", lang));
        flowControl.field = ("flowControlMeasures");
        flowControl.type = ("SELECT");
        flowControl.sort = (5);
        flowControl.required = (false);
        flowControl.dataType = ("TEXT");
        flowControl.dictTypeCode = ("flow_control_measures");
        val flowControlOther = FormItem();
        flowControlOther.label = (I18nUtil.getMessage("defect.remark", lang));
        flowControlOther.code = (I18nUtil.getMessage("defect.remark.code", lang));
        flowControlOther.field = ("flowControlMeasuresOther");
        flowControlOther.type = ("INPUT");
        flowControlOther.sort = (0);
        flowControlOther.required = (true);
        flowControlOther.dataType = ("TEXT");
        flowControl.associatedFormItem = flowControlOther;
        form.itemList.add(flowControl);

        val strategic = FormItem();
        strategic.label = (I18nUtil.getMessage("pipeline.ACL", lang));
        strategic.code = (I18nUtil.getMessage("pipeline.ACL.code", lang));
        strategic.field = ("strategicImportance");
        strategic.type = ("INPUT");
        strategic.sort = (6);
        strategic.required = (false);
        strategic.dataType = ("TEXT");
        form.itemList.add(strategic);

        val adminGeneralRemark = FormItem();
        adminGeneralRemark.label = (I18nUtil.getMessage("pipeline.ADE", lang));
        adminGeneralRemark.code = (I18nUtil.getMessage("pipeline.ADE.code", lang));
        adminGeneralRemark.field = ("generalRemark");
        adminGeneralRemark.type = ("INPUT");
        adminGeneralRemark.sort = (7);
        adminGeneralRemark.required = (true);
        adminGeneralRemark.dataType = ("TEXT");
        form.itemList.add(adminGeneralRemark);


        // After sorting, the visible order is pipe type, system use, cleaning, precipitation,
        // temperature, flow control, strategic importance and general remark, keys 0 to 7,
        // followed by the hidden context items.
        form.itemList = form.itemList.sortedBy { it.sort }.toMutableList()

        return form;
    }

    fun assemblyProject(lang: String?): Form {
        // Builds the project form as a plain Form with no hidden context items and no sorting. The
        // list keeps insertion order, in which the coding system item (sort 1) comes after country
        // (2) and language (3). Only a consumer that sorts by key would show it right after the
        // hidden id.
        val form = Form()
        val itemList: MutableList<FormItem> = ArrayList()
        val id = FormItem()
        id.label = "ID"
        id.field = "id"
        id.type = "INPUT"
        id.sort = 0
        id.required = false
        id.dataType = "TEXT"
        id.hide = true
        itemList.add(id)

        val country = FormItem()
        country.label = I18nUtil.getMessage("project.country", lang)
        country.code = I18nUtil.getMessage("project.country.code", lang)
        country.field = "country"
        country.type = "SELECT"
        country.sort = 2
        country.required = true
        country.dataType = "TEXT"
        country.dictTypeCode = "country"
        country.hide = false
        itemList.add(country)

        val language = FormItem()
        language.label = I18nUtil.getMessage("project.language", lang)
        language.code = I18nUtil.getMessage("project.language.code", lang)
        language.field = "language"
        language.type = "SELECT"
        language.sort = 3
        language.required = true
        language.dataType = "TEXT"
        language.dictTypeCode = "language"
        language.hide = false
        itemList.add(language)

        val standard = FormItem()
        standard.label = I18nUtil.getMessage("project.coding.system", lang)
        standard.code = I18nUtil.getMessage("project.coding.system.code", lang)
        standard.field = "standard"
        standard.type = "SELECT"
        standard.sort = 1
        standard.required = false
        standard.dataType = "TEXT"
        standard.dictTypeCode = "standard"
        standard.hide = false
        itemList.add(standard)

        val projectName = FormItem()
        projectName.label = I18nUtil.getMessage("project.name", lang)
        projectName.code = I18nUtil.getMessage("project.name.code", lang)
        projectName.field = "projectName"
        projectName.type = "INPUT"
        projectName.sort = 4
        projectName.required = true
        projectName.dataType = "TEXT"
        projectName.hide = false
        itemList.add(projectName)
        // 时间
        val projectDate = FormItem()
        projectDate.label = I18nUtil.getMessage("project.date", lang)
        projectDate.field = "projectDate"
        projectDate.type = "DATE"
        projectDate.sort = 5
        projectDate.required = false
        projectDate.format = "yyyy-MM-dd"
        projectDate.dataType = "DATE"
        projectDate.hide = false
        itemList.add(projectDate)

        val customProjectOrganization = FormItem()
        customProjectOrganization.label = I18nUtil.getMessage("project.client.organization", lang)
        customProjectOrganization.code = I18nUtil.getMessage("project.client.organization.code", lang)
        customProjectOrganization.field = "clientOrganization"
        customProjectOrganization.type = "INPUT"
        customProjectOrganization.sort = 6
        customProjectOrganization.required = false
        customProjectOrganization.dataType = "TEXT"
        customProjectOrganization.hide = false
        itemList.add(customProjectOrganization)

        val clientAddress = FormItem()
        clientAddress.label = I18nUtil.getMessage("project.client.address", lang)
        clientAddress.code = I18nUtil.getMessage("project.client.address.code", lang)
        clientAddress.field = "clientAddress"
        clientAddress.type = "INPUT"
        clientAddress.sort = 7
        clientAddress.required = false
        clientAddress.dataType = "TEXT"
        clientAddress.hide = false
        itemList.add(clientAddress)

        // This item's field is addressDetail. Its key of 8 places it between the client address
        // (7) and the postal code (9) when ordered by key.
        val employerJobReference = FormItem()
        employerJobReference.label = ""
        employerJobReference.field = "addressDetail"
        employerJobReference.type = "INPUT"
        employerJobReference.sort = 8
        employerJobReference.required = false
        employerJobReference.dataType = "TEXT"
        employerJobReference.hide = false
        itemList.add(employerJobReference)

        val customProjectZipCode = FormItem()
        customProjectZipCode.label = I18nUtil.getMessage("project.client.zipCode", lang)
        customProjectZipCode.code = I18nUtil.getMessage("project.client.zipCode.code", lang)
        customProjectZipCode.field = "clientPostalCode"
        customProjectZipCode.type = "INPUT"
        customProjectZipCode.sort = 9
        customProjectZipCode.required = false
        customProjectZipCode.dataType = "TEXT"
        customProjectZipCode.hide = false
        itemList.add(customProjectZipCode)

        val customProjectCity = FormItem()
        customProjectCity.label = I18nUtil.getMessage("project.client.city", lang)
        customProjectCity.code = I18nUtil.getMessage("project.client.city.code", lang)
        customProjectCity.field = "clientCity"
        customProjectCity.type = "INPUT"
        customProjectCity.sort = 10
        customProjectCity.required = false
        customProjectCity.dataType = "TEXT"
        customProjectCity.hide = false
        itemList.add(customProjectCity)

        val nameOfSewerSystem = FormItem()
        nameOfSewerSystem.label = I18nUtil.getMessage("project.name.of.sewer.system", lang)
        nameOfSewerSystem.code = I18nUtil.getMessage("project.name.of.sewer.system.code", lang)
        nameOfSewerSystem.field = "nameOfSewerSystem"
        nameOfSewerSystem.type = "INPUT"
        nameOfSewerSystem.sort = 11
        nameOfSewerSystem.required = false
        nameOfSewerSystem.dataType = "TEXT"
        nameOfSewerSystem.hide = false
        itemList.add(nameOfSewerSystem)

        val companyName = FormItem()
        companyName.label = I18nUtil.getMessage("project.inspection.company", lang)
        companyName.code = I18nUtil.getMessage("project.inspection.company.code", lang)
        companyName.field = "companyName"
        companyName.type = "INPUT"
        companyName.sort = 12
        companyName.required = false
        companyName.dataType = "TEXT"
        companyName.hide = false
        itemList.add(companyName)

        // The project remark is stored under the field key "note", not "remark" as in the defect
        // forms, so data objects for projects need a note field for fillForm to match it.
        val remark = FormItem()
        remark.label = I18nUtil.getMessage("project.note", lang)
        remark.field = "note"
        remark.type = "INPUT"
        remark.sort = 13
        remark.required = false
        remark.dataType = "TEXT"
        remark.hide = false
        itemList.add(remark)
        form.itemList = itemList
        form.formCode = "projectForm"
        form.formName = I18nUtil.getMessage("project.form.new", lang)
        return form
    }
}
