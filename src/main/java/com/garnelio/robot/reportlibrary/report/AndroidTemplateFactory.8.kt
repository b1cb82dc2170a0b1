package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil
import java.time.format.DateTimeFormatter
import java.util.Objects
import java.util.Optional
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph

/**
 * Holds one map of standard codes shared by every caller. It is volatile so that a map assigned on
 * one thread is seen by readers on other threads.
 */
object AndroidTemplateFactory {

    // Standard code per dictionary type code, used to look up localized option names
    @Volatile
    private var dictTypeStandardCodes: Map<String, String> = LinkedHashMap()

    /**
     * Builds placeholder maps for report headers and defect entries,
     * and replaces placeholders in Word paragraphs.
     */
    private object DocHelper {
        // Every placeholder without a value maps to this, so the token is erased from the document
        // instead of being left visible.
        const val EMPTY_PLACE_HOLDER = ""
        // Only this joint value prints "A" in the defect row. Null and any other value leave the
        // cell empty.
        const val JOINT_DEFECT = 1;

        // Every key is always present with a non-null value. Coded fields go through the
        // dictionary lookup, and for most of them free text from the matching "Other" field wins
        // when the code is "Z".
        fun getHeaderMap(
            dictDataList: List<DictData>?,
            videoDetail: TitleInformation,
            dateFormatter: DateTimeFormatter,
            lang: String?,
            len: LengthFormatter,
        ): HashMap<String, String> {
            val headerMap = HashMap<String, String>()
            headerMap["\${PIPE_SHAPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.pipeShape ?: EMPTY_PLACE_HOLDER, "pipe_shape", lang, videoDetail.pipeShapeOther)
            headerMap["\${HEIGHT}"] = len.dimension(videoDetail.height) ?: EMPTY_PLACE_HOLDER
            // HEIGHT and PIPE_HEIGHT get the same value, so a template may use either name.
            headerMap["\${PIPE_HEIGHT}"] = len.dimension(videoDetail.height) ?: EMPTY_PLACE_HOLDER
                // This key uses the "#{" prefix and prints the raw width without passing it
                // through len.dimension.
                headerMap["#{WIDTH}"] = if (Objects.isNull(videoDetail.width)) EMPTY_PLACE_HOLDER else videoDetail.width.toString()
            headerMap["\${PIPE_WIDTH}"] = len.dimension(videoDetail.width) ?: EMPTY_PLACE_HOLDER
            headerMap["\${PIPE_LEN_REF}"] = Optional.ofNullable(videoDetail.pipeLengthRef).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${START_N_REF}"] = Optional.ofNullable(videoDetail.startNodeRef).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${FINISH_N_REF}"] = Optional.ofNullable(videoDetail.nodeRefTwo).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${INSP_DIRECTION}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.inspectionDirection ?: EMPTY_PLACE_HOLDER, "inspection_direction", lang)
            headerMap["\${PIPE_LEN}"] = len.distance(videoDetail.length) ?: EMPTY_PLACE_HOLDER
            headerMap["\${INSP_LEN}"] = len.distance(videoDetail.inspectionLength) ?: EMPTY_PLACE_HOLDER
            headerMap["\${INSP_DATE}"] =
                if (Objects.isNull(videoDetail.inspectionDate)) EMPTY_PLACE_HOLDER else dateFormatter.format(videoDetail.inspectionDate)
            headerMap["\${LOCATION}"] = Optional.ofNullable(videoDetail.location).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${LONGITUDINAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.longRefPoint ?: EMPTY_PLACE_HOLDER, "longitudinal_reference_point", lang, videoDetail.longRefPointOther)
            headerMap["\${CLEANING}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.cleaning ?: EMPTY_PLACE_HOLDER, "cleaning", lang)
            headerMap["\${INSPECTOR}"] = Optional.ofNullable(videoDetail.inspector).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${INSP_METHOD}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.inspectionMethod ?: EMPTY_PLACE_HOLDER, "inspection_method", lang, videoDetail.inspectionMethodOther)
            headerMap["\${INSP_PURPOSE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.inspectionPurpose ?: EMPTY_PLACE_HOLDER, "inspection_purpose", lang, videoDetail.inspectionPurposeOther)
            headerMap["\${TOWN_VILLAGE}"] = Optional.ofNullable(videoDetail.townVillageName).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${DISTRICT}"] = Optional.ofNullable(videoDetail.district).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${START_N_COO}"] = Optional.ofNullable(videoDetail.startNodeCoord).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${FINISH_N_COO}"] = Optional.ofNullable(videoDetail.nodeCoordTwo).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${LOCATION_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.locationType ?: EMPTY_PLACE_HOLDER, "location_type", lang, videoDetail.locationTypeOther)
            headerMap["\${START_DEPTH}"] = len.distance(videoDetail.startNodeDepth) ?: EMPTY_PLACE_HOLDER
            headerMap["\${FINISH_DEPTH}"] = len.distance(videoDetail.finishNodeDepth) ?: EMPTY_PLACE_HOLDER
            headerMap["\${MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.material ?: EMPTY_PLACE_HOLDER, "material", lang, videoDetail.materialOther)
            // MATERIAL and PIPE_MATERIAL get the same value, so a template may use either name.
            headerMap["\${PIPE_MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.material ?: EMPTY_PLACE_HOLDER, "material", lang, videoDetail.materialOther)
            headerMap["\${PIPE_USE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.sewerSystemUse ?: EMPTY_PLACE_HOLDER, "sewer_system_use_pipe", lang, videoDetail.sewerSystemUseOther)
            headerMap["\${PIPE_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.pipeType ?: EMPTY_PLACE_HOLDER, "pipe_type", lang)
            headerMap["\${LINING_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.liningType ?: EMPTY_PLACE_HOLDER, "lining_type", lang, videoDetail.liningTypeOther)
            // Lining, pipe and cover materials all read from the "material" dictionary type.
            headerMap["\${LINING_MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.liningMaterial ?: EMPTY_PLACE_HOLDER, "material", lang, videoDetail.liningMaterialOther)
            headerMap["\${PIPE_UNIT}"] = len.distance(videoDetail.unitLength) ?: EMPTY_PLACE_HOLDER
            headerMap["\${YEAR_OPT}"] = Optional.ofNullable(videoDetail.operationYear).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${PRECIPITATION}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.precipitation ?: EMPTY_PLACE_HOLDER, "precipitation", lang)
            headerMap["\${TEMPERATURE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.temperature ?: EMPTY_PLACE_HOLDER, "temperature", lang)
            headerMap["\${MEASURES}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.flowControlMeasures ?: EMPTY_PLACE_HOLDER, "flow_control_measures", lang, videoDetail.flowControlMeasuresOther)
            headerMap["\${INSP_REMARK}"] = Optional.ofNullable(videoDetail.generalRemark).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${NODE_REF}"] = Optional.ofNullable(videoDetail.nodeReference).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${NODE_COO}"] = Optional.ofNullable(videoDetail.nodeCoordinate).orElse(EMPTY_PLACE_HOLDER)
            headerMap["\${NODE_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.nodeType ?: EMPTY_PLACE_HOLDER, "node_type", lang, videoDetail.nodeTypeOther)
            headerMap["\${VER_REF_POINT}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.verticalReferencePoint ?: EMPTY_PLACE_HOLDER, "vertical_reference_point", lang, videoDetail.verticalReferencePointOther)
            headerMap["\${CIR_REF_POINT}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.circumRefPoint ?: EMPTY_PLACE_HOLDER, "circumferential_reference_point", lang, videoDetail.circumRefPointOther)
            headerMap["\${SEWER_NAME}"] = Optional.ofNullable(videoDetail.sewerSystemName).orElse(EMPTY_PLACE_HOLDER)
            // Cover level and the breadth values are printed with toString, not through the length
            // formatter.
            headerMap["\${COVER_LEVEL}"] = if (Objects.isNull(videoDetail.coverLevel)) EMPTY_PLACE_HOLDER else videoDetail.coverLevel.toString()
            headerMap["\${MANHOLE_DEPTH}"] = len.distance(videoDetail.manholeDepth) ?: EMPTY_PLACE_HOLDER
            headerMap["\${COVER_SHAPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.coverShape ?: EMPTY_PLACE_HOLDER, "cover_shape", lang, videoDetail.coverShapeOther)
            headerMap["\${ACCESS_SHAPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.accessShape ?: EMPTY_PLACE_HOLDER, "access_shape", lang, videoDetail.accessShapeOther)
            headerMap["\${COVER_WIDTH}"] = len.dimension(videoDetail.coverWidth) ?: EMPTY_PLACE_HOLDER
            headerMap["\${ACCESS_WIDTH}"] = len.dimension(videoDetail.accessWidth) ?: EMPTY_PLACE_HOLDER
            headerMap["\${COVER_BREADTH}"] = if (Objects.isNull(videoDetail.coverBreadthWidth)) EMPTY_PLACE_HOLDER else videoDetail.coverBreadthWidth.toString()
            headerMap["\${ACCESS_BREADTH}"] = if (Objects.isNull(videoDetail.breadthAccessWidth)) EMPTY_PLACE_HOLDER else videoDetail.breadthAccessWidth.toString()
            headerMap["\${COVER_MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.coverMaterial ?: EMPTY_PLACE_HOLDER, "material", lang, videoDetail.coverMaterialOther)
            headerMap["\${STEPS_MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.stepsMaterial ?: EMPTY_PLACE_HOLDER, "steps_material", lang, videoDetail.stepsMaterialOther)
            headerMap["\${STEPS_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.stepsType ?: EMPTY_PLACE_HOLDER, "steps_type", lang, videoDetail.stepsTypeOther)
            headerMap["\${ATMOSPHERE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.atmosphere ?: EMPTY_PLACE_HOLDER, "chamber_atmosphere", lang, videoDetail.atmosphereOther)
            return headerMap
        }

        // Characterisations go through analyseCharacter only when they are not blank. Other fields
        // are copied as they are, with null becoming empty.
        fun getDefectMap(defect: DefectInfoBO): Map<String, String> {
            val defectMap = HashMap<String, String>()
            defectMap["\${code}"] = Optional.ofNullable(defect.mainCode).orElse(EMPTY_PLACE_HOLDER)
            defectMap["\${c1}"] = if (BStringUtils.isNotBlank(defect.characterisationFirst)) analyseCharacter(defect.characterisationFirst ?: EMPTY_PLACE_HOLDER) else EMPTY_PLACE_HOLDER
            defectMap["\${c2}"] = if (BStringUtils.isNotBlank(defect.characterisationSecond)) analyseCharacter(defect.characterisationSecond ?: EMPTY_PLACE_HOLDER) else EMPTY_PLACE_HOLDER
            defectMap["\${q1}"] = Optional.ofNullable(defect.quantificationFirst).orElse(EMPTY_PLACE_HOLDER)
            defectMap["\${q2}"] = Optional.ofNullable(defect.quantificationSecond).orElse(EMPTY_PLACE_HOLDER)
            defectMap["\${pos1}"] = Optional.ofNullable(defect.circumferentialLocationFirst).orElse(EMPTY_PLACE_HOLDER)
            defectMap["\${pos2}"] = Optional.ofNullable(defect.circumferentialLocationSecond).orElse(EMPTY_PLACE_HOLDER)
            defectMap["\${j}"] = if (defect.joint != null && defect.joint == JOINT_DEFECT) "A" else EMPTY_PLACE_HOLDER
            defectMap["\${remark}"] = Optional.ofNullable(defect.remark).orElse(EMPTY_PLACE_HOLDER)
            return defectMap
        }

        // Returns the first entry whose code equals id. Returns null when the list is null or
        // empty, when id is blank, or when nothing matches.
        fun getDefectCodeById(defectCodeList: List<DefectCode>?, id: String): DefectCode? {
            if (CollectionUtils.isNotEmpty(defectCodeList) && BStringUtils.isNotBlank(id)) {
                val defectCodeOptional = defectCodeList!!.stream().filter {id == it.code }.findFirst()
                if (defectCodeOptional.isPresent) {
                    return defectCodeOptional.get()
                }
            }
            return null
        }

        // Label order is: I18nUtil by standard code, then TranslationStore, then the German or
        // Chinese name for that lang, then enName, then dictName, then the raw value.
        fun getDictNameByValueAndTypeCode(
            dictDataList: List<DictData>?,
            dictValue: String?,
            typeCode: String,
            lang: String?
        ): String {
            // A blank value returns "" here, while a matched entry with no name at all returns the
            // raw value.
            if (CollectionUtils.isEmpty(dictDataList) || BStringUtils.isBlank(dictValue) || BStringUtils.isBlank(typeCode)) {
                return ""
            }
            // The first entry matching value and type decides the result
            for (data in dictDataList!!) {
                if (dictValue == data.dictValue && typeCode == data.typeCode) {
                    // When no standard code is registered for typeCode, the I18nUtil step is
                    // skipped.
                    val standardCode = AndroidTemplateFactory.dictTypeStandardCodes[typeCode]
                    var dictLabel: String? = if (BStringUtils.isNotBlank(standardCode)) I18nUtil.getDictOptionName(standardCode, data.dictValue, lang) else EMPTY_PLACE_HOLDER
                    if (BStringUtils.isBlank(dictLabel)) {
                        // A null or blank lang is looked up as "en".
                        dictLabel = TranslationStore.dictName(if (BStringUtils.isNotBlank(lang)) lang!! else "en", typeCode, data.dictValue)
                    }
                    if (BStringUtils.isBlank(dictLabel)) {
                        // Any lang other than "de" or "zh" goes straight on to enName.
                        if ("de" == lang) {
                            dictLabel = data.deName
                        } else if ("zh" == lang) {
                            dictLabel = data.zhName
                        }
                        if (BStringUtils.isBlank(dictLabel)){
                            dictLabel = data.enName
                        }
                        if (BStringUtils.isBlank(dictLabel)){
                            dictLabel = data.dictName
                        }
                        if (BStringUtils.isBlank(dictLabel)){
                            // No name available: fall back to the raw value
                            return dictValue ?: ""
                        }
                    }
                    return dictLabel ?: ""
                }
            }
            // A value with no matching entry returns "", not the raw value.
            return ""
        }

        // Code "Z" with non-blank free text returns that text as written, with no dictionary
        // lookup.
        fun getDictNameByValueAndTypeCode(
            dictDataList: List<DictData>?,
            dictValue: String?,
            typeCode: String,
            lang: String?,
            otherValue: String?
        ): String {
            // "Z" with blank free text falls through to the normal lookup of "Z".
            if (dictValue == "Z") {
                if (!otherValue.isNullOrBlank()) {
                    return otherValue
                }
            }
            return getDictNameByValueAndTypeCode(dictDataList,dictValue,typeCode,lang)
        }

        /**
         * Precise replacement of paragraph-level placeholder strings (replaces text in all Run objects)
         * @param document XWPF document object
         * @param replacements collection of placeholders and corresponding replacement values
         */
        fun preciseReplace(document: XWPFDocument, replacements: Map<String, String>) {
            // Process body paragraphs
            document.paragraphs.forEach { paragraph ->
                preciseReplaceInParagraph(paragraph, replacements)
            }

        }

        /**
         * Precise replacement of paragraph-level placeholder strings (replaces text in all Run objects)
         * @param paragraph paragraph
         * @param replacements collection of placeholders and corresponding replacement values
         */
        fun preciseReplaceInParagraph(paragraph: XWPFParagraph, replacements: Map<String, String>) {
            val runs = paragraph.runs
            // Without runs or replacements there is nothing to substitute.
            if (runs == null || runs.isEmpty() || replacements.isEmpty()) {
                return
            }
            // The first pass keeps each run's own formatting when a token lies wholly inside one
            // run.
            for (run in runs) {
                // Only the text at position 0 of a run is read and written. Runs with no text are
                // skipped.
                val originalText = run.getText(0) ?: continue
                val newText = replaceTokens(originalText, replacements)
                if (newText != originalText) {
                    // Directly replace text preserving original formatting
                    run.setText(newText, 0)
                }
            }
            // The second pass catches tokens split across runs. For example, "${INSP" in one run
            // and "_DATE}" in the next match only once they are joined.
            val runTexts = runs.joinToString(separator = "") { run -> run.getText(0) ?: "" }
            if (runTexts.isEmpty()) {
                return
            }
            val newTexts = replaceTokens(runTexts, replacements)
            // When the joined text changes, the whole paragraph text goes into the first run that
            // has text and the other such runs are emptied. The paragraph then shows that first
            // run's formatting.
            if (newTexts != runTexts) {
                // This becomes true once the merged text has been written.
                var first = false
                for (run in runs) {
                    if (run.getText(0) != null) {
                        if (!first) {
                            run.setText(newTexts, 0)
                            first = true
                        } else {
                            run.setText("", 0)
                        }
                    }
                }
            }
        }

        /**
         * Helper function: replace multiple placeholders in a string
         * @param replacements collection of placeholders and corresponding replacement values
         * @return text after replacement
         */
        private fun replaceTokens(text: String, replacements: Map<String, String>): String {
            var newText = text
            // HashMap iteration order is not fixed. If a value itself contains another token, that
            // token may or may not be replaced as well.
            for ((token, value) in replacements) {
                // An empty token would insert the value between every character; for example,
                // "ab".replace("", "x") gives "xaxbx".
                if (token.isEmpty()) continue
                newText = newText.replace(token, value, ignoreCase = false)
            }
            return newText
        }
    }

}
