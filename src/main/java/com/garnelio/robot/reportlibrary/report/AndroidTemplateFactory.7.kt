package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.EssentialBO
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.BStringUtils
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Objects
import java.util.Optional
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFTable

// Builds placeholder maps for report sections, defects and documents, and applies label
// translations and unit-aware text to Word templates.
object AndroidTemplateFactory {

    /**
     * The caller owns the returned stream and must close it. requireNonNull throws a
     * NullPointerException if the class has no class loader.
     */
    @Throws(IOException::class)
    private fun getPlaceholderTemplateInput(extraData: ReportExtraDataBO): InputStream {
        val url = Objects.requireNonNull(AndroidTemplateFactory::class.java.classLoader)
            .getResourceAsStream("template/pipe-report-template.docx")
        if (url != null) {
            // Prefer the bundled placeholder template; otherwise use the report's own template.
            return url
        }
        return getReportTemplateInput(extraData.reportTemplate)
    }

    private fun applyLabelTranslations(doc: XWPFDocument, lang: String, len: LengthFormatter) {
        val replacements = LinkedHashMap<String, String>()
        // label keys first, then form keys (later entries override earlier ones)
        replacements.putAll(TranslationStore.labelReplacements(lang))
        replacements.putAll(TranslationStore.formReplacements(lang))
        // With no translations for the language, the document is left untouched and never walked.
        if (replacements.isEmpty()) return

        // Substitute the distance / dimension unit placeholders with the symbols
        // of the formatter's unit system.
        val distSym = len.system().distanceUnit()?.symbol()
        val dimSym  = len.system().dimensionUnit()?.symbol()
        val localised = LinkedHashMap<String, String>(replacements.size)
        for (e in replacements.entries) {
            var v = e.value
            // The single "${DI" check covers both unit placeholders. A null unit symbol removes
            // the placeholder instead of leaving it in place. For example, "Length (${DIST_UNIT})"
            // with distance symbol s becomes "Length (s)".
            if (v.contains("\${DI")) {
                v = v.replace("\${DIST_UNIT}", distSym ?: "")
                     .replace("\${DIM_UNIT}", dimSym ?: "")
            }
            localised[e.key] = v
        }

        // Body paragraphs and tables do not include header or footer content, so headers and
        // footers are walked separately below. Without these loops their labels would stay
        // untranslated.
        for (p in doc.getParagraphs()) DocHelper.preciseReplaceInParagraph(p, localised)
        for (t in doc.getTables()) DocHelper.preciseReplaceInTable(t, localised)

        for (header in doc.getHeaderList()) {
            for (p in header.getParagraphs()) DocHelper.preciseReplaceInParagraph(p, localised)
            for (t in header.getTables()) DocHelper.preciseReplaceInTable(t, localised)
        }
        for (footer in doc.getFooterList()) {
            for (p in footer.getParagraphs()) DocHelper.preciseReplaceInParagraph(p, localised)
            for (t in footer.getTables()) DocHelper.preciseReplaceInTable(t, localised)
        }
    }

    /**
     * Extensions are matched case-insensitively. Any unrecognised extension, or a path without
     * one, is treated as PNG.
     */
    private fun getImageFormat(imagePath: String): Int {
        val lower = imagePath.lowercase(Locale.getDefault())
        if (lower.endsWith(".png")) {
            return XWPFDocument.PICTURE_TYPE_PNG
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return XWPFDocument.PICTURE_TYPE_JPEG
        } else if (lower.endsWith(".gif")) {
            return XWPFDocument.PICTURE_TYPE_GIF
        } else if (lower.endsWith(".bmp")) {
            return XWPFDocument.PICTURE_TYPE_BMP
        }

        return XWPFDocument.PICTURE_TYPE_PNG
    }

    fun dxaToCm(dxa: Float): Double {
        return dxa * 2.54 / 20
    }

    private object DocHelper {

        /**
         * Every placeholder gets an entry, and null fields map to "", so the template never keeps
         * a raw "${...}" token. Standard is resolved to its dictionary name under type code
         * "standard".
         */
        fun projectInfoConvertToMap(project: Project, dictDataList: List<DictData>?, dateFormatter: DateTimeFormatter, lang: String?): Map<String?, String?> {
            val textMap: MutableMap<String?, String?> = HashMap<String?, String?>()
            textMap.put("\${GT_PROJECT_NAME}", Optional.ofNullable<String?>(project.projectName).orElse(""))
            val projectDate = project.projectDate
            Objects.isNull(projectDate)
            textMap.put("\${GT_PROJECT_DATE}", if (projectDate == null) "" else dateFormatter.format(projectDate))
            textMap.put("\${GT_CLIENT_ORGANIZATION}", Optional.ofNullable<String?>(project.clientOrganization).orElse(""))
            textMap.put("\${GT_COMPANY_NAME}", Optional.ofNullable<String?>(project.getCompanyName()).orElse(""))
            textMap.put("\${GT_COUNTRY}", Optional.ofNullable<String?>(project.country).orElse(""))
            val standard = project.standard
            textMap.put("\${GT_STANDARD}", getDictNameByValueAndTypeCode(dictDataList, standard ?: "", "standard", lang))
            textMap.put("\${GT_PROJECT_REMARK}", Optional.ofNullable<String?>(project.getNameOfSewerSystem()).orElse(""))
            return textMap
        }

        /**
         * i is written as-is to ${NO}, so the caller decides the numbering base. The pipe length
         * comes from sectionPipeLength, not directly from a field of the section.
         */
        fun getSectionMap(i: Int, inspectedSection: InspectedSectionBO, dictDataList: List<DictData>?, lang: String?, len: LengthFormatter): HashMap<String?, String?> {
            val map = HashMap<String?, String?>()
            map.put("\${NO}", Integer.toString(i))
            val pipeLenRef = inspectedSection.pipelineLengthRef
            map.put("\${PIPE_LEN_REF}", pipeLenRef ?: "")
            val startNRef = inspectedSection.startNodeRef
            map.put("\${START_N_REF}", startNRef ?: "")
            map.put("\${FINISH_N_REF}", Optional.ofNullable<String?>(inspectedSection.finishNodeRef).orElse(""))
            val direction = inspectedSection.directionOfInspection
            map.put("\${INSP_DIRECTION}", getDictNameByValueAndTypeCode(dictDataList, direction ?: "", "inspection_direction", lang))
            val pipeLen = sectionPipeLength(inspectedSection)
            map.put("\${PIPE_LEN}", len.distance(pipeLen) ?: "")
            val insLen = inspectedSection.inspectedLength
            map.put("\${INSP_LEN}", len.distance(insLen) ?: "")
            map.put("\${MATERIAL}", getDictNameByValueAndTypeCode(dictDataList, inspectedSection.material, "material", lang))
            return map
        }

        /**
         * Missing counts become "" rather than "0", so an absent value and a zero stay
         * distinguishable in the report.
         */
        fun getEssentialMap(essential: EssentialBO, len: LengthFormatter): Map<String?, String?> {
            val map = HashMap<String?, String?>()
            val sectionNum = essential.sectionNum
            Objects.isNull(sectionNum)
            map.put("\${SECTION_NUM}", if (sectionNum != null) sectionNum.toString() else "")
            val totalLen = essential.totalLength
            map.put("\${TOTAL_PIPE_LEN}", len.distance(totalLen) ?: "")
            val totalInspLen = essential.totalInspectedLength
            map.put("\${TOTAL_INSP_LEN}", len.distance(totalInspLen) ?: "")
            val photoNum = essential.photoNum
            Objects.isNull(photoNum)
            map.put("\${PHOTO_NUM}", if (photoNum != null) photoNum.toString() else "")
            val videoNum = essential.videoNum
            Objects.isNull(videoNum)
            map.put("\${VIDEO_NUM}", if (videoNum != null) videoNum.toString() else "")
            return map
        }

        fun getEssentialInspectedSectionMap(inspectedSection: InspectedSectionBO, dictDataList: List<DictData>?, lang: String?, len: LengthFormatter?): Map<String?, String?> {
            val map = HashMap<String?, String?>()
            map.put("\${PIPE_LEN_REF}", Optional.ofNullable<String?>(inspectedSection.pipelineLengthRef).orElse(""))
            map.put("\${START_N_REF}", Optional.ofNullable<String?>(inspectedSection.startNodeRef).orElse(""))
            map.put("\${FINISH_N_REF}", Optional.ofNullable<String?>(inspectedSection.finishNodeRef).orElse(""))
            map.put("\${INSP_DIRECTION}", getDictNameByValueAndTypeCode(dictDataList, inspectedSection.directionOfInspection ?: "", "inspection_direction", lang))
            map.put("\${INSP_DATE}", inspectedSection.dateOfInspection ?: "")
            map.put("\${LOCATION}", Optional.ofNullable<String?>(inspectedSection.location).orElse(""))
            map.put("\${LONGITUDINAL}", getDictNameByValueAndTypeCode(dictDataList, inspectedSection.longitudinalRefPoint ?: "", "longitudinal_reference_point", lang))
            map.put("\${CLEANING}", getDictNameByValueAndTypeCode(dictDataList, inspectedSection.cleaning ?: "", "cleaning", lang))
            return map
        }

        /**
         * Formats a quantification value with its unit, converting metric lengths
         * when the report uses imperial units.
         */
        private fun quantificationText(len: LengthFormatter, value: String?, unit: String?): String {
            // A blank or null value yields "", so the !! uses below never see null.
            if (BStringUtils.isBlank(value)) return ""
            val unitValue = unit ?: ""
            // Only the exact, case-sensitive units "mm" and "m" are converted, and only in the
            // imperial system. "mm" goes through dimension and "m" through distance. Every other
            // unit, and every metric report, falls through to the plain formatter below.
            if (len.system() === UnitSystem.IMPERIAL && (unitValue == "mm" || unitValue == "m")) {
                try {
                    var decimal: String?
                    val trimmed = value!!.trim { it <= ' ' }
                    val bd = BigDecimal(trimmed)
                    // withSymbol() makes the formatter append the imperial symbol itself, so the
                    // original unit is dropped here.
                    decimal = if (unitValue == "mm") len.withSymbol().dimension(bd) else len.withSymbol().distance(bd)
                    return if (decimal == null) "" else decimal
                } catch (e: NumberFormatException) {
                    // Non-numeric value: fall back to the plain formatter.
                    return BStringUtils.formatQuantification(value!!, unitValue)
                }
            }
            return BStringUtils.formatQuantification(value!!, unitValue)
        }

        fun getEssentialDefectMap(defect: DefectInfoBO, defectCodeList: List<DefectCode>?, photoNoMap: Map<String?, String?>, lang: String?, len: LengthFormatter): Map<String?, String?> {
            val defectMap = HashMap<String?, String?>()
            defectMap.put("\${loc}", Optional.ofNullable<String?>(defect.location).orElse(""))
            // The photo number is looked up by the defect's image id. A defect with no entry in
            // photoNoMap gets "".
            val photoNumber: String? = photoNoMap.get(defect.defectImageId)
            defectMap.put("\${photoNo}", Optional.ofNullable<String?>(photoNumber).orElse(""))
            val videoTime = defect.videoTime
            defectMap.put("\${vRef}", BStringUtils.formatVideoTime(videoTime) ?: "")
            val position = defect.position
            defectMap.put("\${m}", len.distance(position) ?: "")
            val mainCode = Optional.ofNullable<String?>(defect.mainCode).orElse("")
            val characterisationFirst = Optional.ofNullable<String?>(defect.characterisationFirst).orElse("")
            val characterisationSecond = Optional.ofNullable<String?>(defect.characterisationSecond).orElse("")
            // The code is built as main code, then "." and the suffix for each set
            // characterisation. With first and second set it reads main.suffix1.suffix2. A blank
            // main code with a characterisation present gives a code that starts with ".".
            var code = if (BStringUtils.isNotBlank(mainCode)) mainCode!! else ""
            if (BStringUtils.isNotBlank(characterisationFirst)) {
                code += "." + characterisationSuffix(mainCode, characterisationFirst!!)
            }
            if (BStringUtils.isNotBlank(characterisationSecond)) {
                code += "." + characterisationSuffix(mainCode, characterisationSecond!!)
            }
            defectMap.put("\${code}", code)

            val posLbl = posLabel(lang)
            var pos: String? = ""
            // Circumferential position reads "label:first-second" when both ends are set and
            // "label:value" when only one is. For example, first "3" and second "9" give
            // "label:3-9". When neither is set it stays empty.
            if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst) && BStringUtils.isNotBlank(defect.circumferentialLocationSecond)) {
                pos = BStringUtils.format("{}:{}-{}", posLbl, defect.circumferentialLocationFirst, defect.circumferentialLocationSecond)
            } else if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst)) {
                pos = BStringUtils.format("{}:{}", posLbl, defect.circumferentialLocationFirst)
            } else if (BStringUtils.isNotBlank(defect.circumferentialLocationSecond)) {
                pos = BStringUtils.format("{}:{}", posLbl, defect.circumferentialLocationSecond)
            }
            var characterisation: String? = ""
            // Characterisation names need a main code. When both characterisations are set and
            // either lookup fails, the whole text is blank rather than a single name. The last
            // argument, 1 or 2, picks which characterisation slot is matched.
            if (BStringUtils.isNotBlank(mainCode) && BStringUtils.isNotBlank(characterisationFirst) && BStringUtils.isNotBlank(characterisationSecond)) {
                val characterisationFirstInfo = findCharacterisationCode(defectCodeList, mainCode, characterisationFirst, 1)
                val characterisationSecondInfo = findCharacterisationCode(defectCodeList, mainCode, characterisationSecond, 2)
                if (Objects.isNull(characterisationFirstInfo)) {
                    characterisation = ""
                } else {
                    if (Objects.isNull(characterisationSecondInfo)) {
                        characterisation = ""
                    } else {
                        characterisation = BStringUtils.format("{},{}", characterisationFirstInfo!!.name, characterisationSecondInfo!!.name)
                    }
                }
            } else if (BStringUtils.isNotBlank(mainCode) && BStringUtils.isNotBlank(characterisationFirst)) {
                val characterisationFirstInfo = findCharacterisationCode(defectCodeList, mainCode, characterisationFirst, 1)
                characterisation = if (Objects.isNull(characterisationFirstInfo)) "" else characterisationFirstInfo!!.name
            } else if (BStringUtils.isNotBlank(mainCode) && BStringUtils.isNotBlank(characterisationSecond)) {
                val characterisationSecondInfo = findCharacterisationCode(defectCodeList, mainCode, characterisationSecond, 2)
                characterisation = if (Objects.isNull(characterisationSecondInfo)) "" else characterisationSecondInfo!!.name
            }
            var quantity: String? = ""
            // Each quantification field carries its own unit and is formatted on its own.
            if (BStringUtils.isNotBlank(defect.quantificationFirst) && BStringUtils.isNotBlank(defect.quantificationSecond)) {
                quantity = BStringUtils.format("{},{}",
                    quantificationText(len, defect.quantificationFirst, defect.quantificationFirstUnit),
                    quantificationText(len, defect.quantificationSecond, defect.quantificationSecondUnit))
            } else if (BStringUtils.isNotBlank(defect.quantificationFirst)) {
                quantity = BStringUtils.format("{}", quantificationText(len, defect.quantificationFirst, defect.quantificationFirstUnit))
            } else if (BStringUtils.isNotBlank(defect.quantificationSecond)) {
                quantity = BStringUtils.format("{}", quantificationText(len, defect.quantificationSecond, defect.quantificationSecondUnit))
            }
            val description = joinDescription(defectCodeList, mainCode, pos, characterisation, quantity)
            defectMap.put("\${res}", description)
            return defectMap
        }

    }

    /**
     * Holds the template tables for one defect detail block. Each table is null until it is
     * assigned.
     */
    class DefectDetailTemplate(var headerTable: XWPFTable? = null, var codeTable: XWPFTable? = null, var photoPageTable: XWPFTable? = null, var defectTable: XWPFTable? = null, var slopeTable: XWPFTable? = null)
}
