package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.PipeDiagramBO
import com.garnelio.robot.reportlibrary.model.bo.PipeImageDetailBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.SectionDetailBO
import com.garnelio.robot.reportlibrary.pdf.DocxPdfRenderer
import com.garnelio.robot.reportlibrary.pdf.PageRefFields
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.time.format.DateTimeFormatter
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField

/**
 * Inspection-report template factory using Apache POI.
 */
object AndroidTemplateFactory {
    private val log = LoggerFactory.getLogger(AndroidTemplateFactory::class.java)
    private val dateFormatter: DateTimeFormatter
    private var tocBookmarkIdSeq = 100000

    /**
     * Fills one defect detail block per inspection section and records the
     * TOC entries and bookmarks of its header, pipe diagram, photo and slope parts.
     */
    @Throws(IOException::class)
    private fun editDefectDetailBlock(
        doc: XWPFDocument,
        sectionDetailList: MutableList<SectionDetailBO>,
        extraData: ReportExtraDataBO,
        photoNoMap: MutableMap<String, String>,
        tocMap: MutableMap<String, String>,
        tocBookmarkMap: MutableMap<String, String>
    ) {
        val backImages = drawDefectDetailBlock(doc, sectionDetailList.size)
        // With no template blocks, no section is filled and the TOC maps stay untouched.
        if (CollectionUtils.isNotEmpty(backImages)) {
            val len = sectionDetailList.size
            // Number
            var num = 4
            for (i in 0 until len) {
                // Retrieve a template chapter
                val defectDetailTemplate = backImages[i]!!
                val sectionDetailBO = sectionDetailList[i]
                // Section header table
                val headTraveling = defectDetailTemplate.headerTable
                // Pipe diagram table
                val tubePoint = defectDetailTemplate.codeTable
                val titleInformation = sectionDetailBO.titleInformation
                val defectInfoList = sectionDetailBO.defectInfoBOList
                if (headTraveling != null) {
                    // The inspection section serial number title
                    val pipeLengthRef = titleInformation!!.pipeLengthRef
                    val ref = pipeLengthRef?.trim() ?: ""
                    val headName = sectionDetailTitle(num, ref)
                    val config = DocHelper.getHeaderMap(
                        extraData.dictDataList,
                        titleInformation, dateFormatter,
                        extraData.lang, extraData.lengthFormatter()!!
                    )
                    config["\${HEADER_NAME}"] = headName
                    // Substitute for each cell precisely through cell coordinates
                    DocHelper.preciseReplaceInTable(headTraveling, config)
                    // TOC entry
                    tocMap[num.toString()] = ref
                    // TOC entry bookmark; page numbers are resolved later
                    tocBookmarkMap.put(num.toString(), addTocBookmark(headTraveling, num, 0))
                }
                if (tubePoint != null) {
                    val num1 = "$num.1"
                    // The title of the picture in the pipe map
                    val caption1 = getDocxTitle(5, extraData.lang ?: "en") ?: ""
                    val replacement1 = "$num1. $caption1"
                    // Caption of the pipe chart above the image
                    val replacements = HashMap<String, String>()
                    replacements["\${CODE_INFO}"] = replacement1
                    // Get the cell that displays the image
                    val imgCell = tubePoint.getRow(2).getCell(0)
                    // Scale display cell
                    val calCell = tubePoint.getRow(1).getCell(3)
                    // TOC entry
                    tocMap[num1] = caption1
                    // TOC entry bookmark
                    tocBookmarkMap.put(num1, addTocBookmark(tubePoint, num, 1))
                    if (imgCell != null) {
                        val pipeDiagramBO = PipeDiagramBO(tubePoint.getRow(1))
                        // Set the width and height of the diagram in the cell
                        pipeDiagramBO.totalHeight = tubePoint.getRow(2).height
                        pipeDiagramBO.totalWidth = imgCell.width
                        var scaleText = ""
                        // Draw the pipe diagram image
                        val defectImg = getPipelineDefectImageBytes(
                            titleInformation!!, defectInfoList,
                            photoNoMap, extraData.defectCodeList, pipeDiagramBO, extraData.lengthFormatter()!!, extraData.lang
                        )
                        if (defectImg != null) {
                            DocHelper.insertImageToCell(
                                imgCell, defectImg.imageBits,
                                "pipe_full.png", defectImg.width!!, defectImg.height!!,
                                120
                            )
                            // Scale text: empty by default
                            if (defectImg.scale > 0f) {
                                // For example, a scale of 2.5f gives "2.5 : 1"; a zero or negative
                                // scale leaves the cell blank.
                                scaleText = "${defectImg.scale} : 1"
                            }
                        } else {
                            // Without an image, the empty placeholder paragraph is removed from
                            // the image cell.
                            imgCell.removeParagraph(0)
                        }
                        // Set even when empty, so the placeholder text never stays in the output.
                        replacements["\${CALE}"] = scaleText
                        DocHelper.preciseReplaceInTable(tubePoint, replacements)
                    }
                }
                val photoPageTable = defectDetailTemplate.photoPageTable
                val defectTable = defectDetailTemplate.defectTable
                if (photoPageTable != null) {
                    val num2 = "$num.2"
                    // The photo title
                    val caption2 = getDocxTitle(6, extraData.lang ?: "en") ?: ""
                    val replacement2 = "$num2. $caption2"
                    val replacements = HashMap<String, String>()
                    replacements["\${PHOTOGRAPHS_ILLUSTRATION}"] = replacement2
                    // TOC entry
                    tocMap[num2] = caption2
                    // TOC entry bookmark
                    tocBookmarkMap.put(num2, addTocBookmark(photoPageTable, num, 2))
                    DocHelper.preciseReplaceInTable(photoPageTable, replacements)
                    // Fill and display list pictures
                    val defectImgList = sectionDetailBO.defectImageList
                    if (defectTable != null) {
                        fillDefectTable(doc, defectTable, defectImgList, photoNoMap)
                    }
                }
                // Template section: cut slope picture
                val slopeTable = defectDetailTemplate.slopeTable
                if (slopeTable != null) {
                    // A null title gives a lookup with a null key, which normally finds nothing,
                    // so the slope part is skipped.
                    val cutSlopeImage = extraData.cutSlopeImageMap?.get(titleInformation?.videoId)
                    if (cutSlopeImage != null) {
                        // The cut slope picture section is inserted into the template
                        if (insertCutSlopeImage(slopeTable, cutSlopeImage)) {
                            val num3 = "$num.3"
                            val caption3 = getDocxTitle(7, extraData.lang ?: "en") ?: ""
                            val replacement3 = "$num3. $caption3"
                            tocMap[num3] = caption3
                            tocBookmarkMap.put(num3, addTocBookmark(slopeTable, num, 3))
                            val replacements = HashMap<String, String>()
                            replacements["\${SLOPE_MEASURMENT}"] = replacement3
                            replaceSlopeTablePlaceholder(slopeTable, replacements)
                        }
                    }
                }
                // With page selection and no overview page, the section entry points at its first included page
                if (extraData.getIncludedPages() != null) {
                    if (!extraData.getIncludedPages()!!.contains("overview")) {
                        var sectionCap: XWPFTable? = null
                        // Photos are preferred over the slope table. The photo table is chosen
                        // whenever it exists, whether or not any defect images were filled.
                        if (extraData.getIncludedPages()!!.contains("photos") && photoPageTable != null) {
                            sectionCap = photoPageTable
                        } else if (extraData.getIncludedPages()!!.contains("slope")
                            && tocMap.containsKey("$num.3")
                        ) {
                            sectionCap = slopeTable
                        }
                        // Drop the section entry if none of its pages is included, otherwise move its bookmark
                        if (sectionCap != null) {
                            tocBookmarkMap.put(num.toString(), addTocBookmark(sectionCap, num, 0))
                        } else {
                            tocMap.remove(num.toString())
                        }
                    }
                }
                // Sequence number plus 1
                num++
                extraData.reportProgress(18 + (i + 1) * 57 / sectionDetailList.size, "detail")
            }
        }
    }

    /**
     * Writes page numbers into the PAGEREF fields of the docx.
     * If that fails, the document is only flagged so that fields are updated when opened.
     */
    private fun bakeFieldResults(docxFile: String) {
        try {
            DocxPdfRenderer().bakePageRefsInto(docxFile)
        } catch (t: Throwable) {
            log.warn("\u6392\u7248\u56de\u586b\u76ee\u5f55\u9875\u7801\u5931\u8d25,\u9000\u56de updateFields \u6807\u8bb0:{}", t.message)
            try {
                // If marking also fails, the error is only logged and the report file stays as it
                // was written.
                markFieldsDirty(docxFile)
            } catch (e2: Exception) {
                log.error("\u6807\u8bb0 updateFields \u5931\u8d25,\u76ee\u5f55\u9875\u7801\u53ef\u80fd\u505c\u5728 1:{}", e2.message)
            }
        }
    }

    /** [bakeFieldResults] fallback: only tag updateFields=true. **/
    @Throws(IOException::class)
    private fun markFieldsDirty(docxFile: String) {
        // The input stream is fully read and closed by use before FileOutputStream opens the same
        // path, because opening it for output truncates the file the document was loaded from.
        val doc = FileInputStream(docxFile).use { fis -> XWPFDocument(fis) }
        try {
            doc.enforceUpdateFields()
            FileOutputStream(docxFile).use { fos -> doc.write(fos) }
        } finally {
            // The document is closed even if writing fails.
            doc.close()
        }
    }

    /**
     * Add a TOC jump bookmark.
     *
     * Places the bookmark at the start of the first paragraph of the first cell
     * of [target], so that `PAGEREF` reports the page on which the table begins.
     *
     * @param target the template table; may be null
     * @return       Bookmark name (for field instruction use)
     */
    private fun addTocBookmark(target: XWPFTable?, num: Int, sub: Int): String {
        // For example, num 4 with sub 0 gives "TOC_REF_4", and sub 2 gives "TOC_REF_4_2". The name
        // is returned even when no bookmark can be placed, so the caller still records a TOC
        // reference.
        val name = "TOC_REF_" + num + (if (sub == 0) "" else "_$sub")
        if (target == null) return name
        val row = target.getRow(0) ?: return name
        val numberCell = row.getCell(0) ?: return name
        // A cell with no paragraph gets one, so the bookmark always has an anchor in the table's
        // first cell.
        val p = if (numberCell.paragraphs.isEmpty()) numberCell.addParagraph()
        else numberCell.paragraphs[0]
        val ctp = p.ctp
        // Ids come from an object-wide counter that only grows, so every bookmark written by this
        // object gets a distinct id across sections and calls.
        val id = BigInteger.valueOf((tocBookmarkIdSeq++).toLong())
        ctp.addNewBookmarkStart().apply {
            this.id = id
            this.name = name
        }
        // Start and end share the id and sit next to each other, giving a zero-width bookmark that
        // marks a position rather than a span.
        ctp.addNewBookmarkEnd().id = id
        return name
    }

    /**
     * Appends a PAGEREF field that points at [bookmark] to [p].
     * Nothing is added if either argument is null or the bookmark is empty.
     */
    internal fun appendPageRefField(p: XWPFParagraph?, bookmark: String?) {
        // Skipping an empty bookmark avoids writing a PAGEREF with no target.
        if (p == null || bookmark == null || bookmark.isEmpty()) return
        // The run text "1" is the cached field result until the field is updated.
        val fld: CTSimpleField = p.ctp.addNewFldSimple()
        fld.instr = PageRefFields.instruction(bookmark)
        val r = fld.addNewR()
        val rPr = r.addNewRPr()
        rPr.addNewRFonts().apply { ascii = "Roboto"; hAnsi = "Roboto" }
        // Font sizes in WordprocessingML are in half-points, so 15 * 2 = 30 gives 15 pt for both
        // regular and complex-script text.
        rPr.addNewSz().`val` = BigInteger.valueOf(15L * 2)
        rPr.addNewSzCs().`val` = BigInteger.valueOf(15L * 2)
        r.addNewT().stringValue = "1"
    }

    /**
     * Re-organize the defect data for drawing the pipe diagram.
     *
     * @param defectInfoList Defect information
     * @param photoNoMap photo numbers by defect image id
     * @param defectCodeList defect code definitions
     * @return defect map data
     */
    private fun assemblyDrawDefectInfo(
        defectInfoList: MutableList<DefectInfoBO>, photoNoMap: Map<String, String>,
        defectCodeList: List<DefectCode>
    ): List<PipeImageDetailBO> {
        val defectImageList: MutableList<PipeImageDetailBO> = ArrayList()

        // Traverse each defect, assemble the defect map source data object
        for (defectInfoBO in defectInfoList) {
            // Defect graph object: graph code, defect position, number
            val defectImageBO = PipeImageDetailBO()
            // POSITION: Circumference (Pos: Clock (h:m))
            var position = ""
            // Code: Defect body code
            val mainCode = if (BStringUtils.isNotBlank(defectInfoBO.mainCode)) defectInfoBO.mainCode else ""
            // Main code followed by the characterisation codes
            var combineCode = mainCode
            // Characterisation codes are appended only when a main code exists. With a blank main
            // code, the code stays empty even if characterisations are set.
            if (BStringUtils.isNotBlank(defectInfoBO.mainCode)
                && BStringUtils.isNotBlank(defectInfoBO.characterisationFirst)
            ) {
                combineCode = combineCode + DocHelper.analyseCharacter(
                    defectInfoBO.characterisationFirst ?: ""
                )
            }
            if (BStringUtils.isNotBlank(defectInfoBO.mainCode)
                && BStringUtils.isNotBlank(defectInfoBO.characterisationSecond)
            ) {
                combineCode = combineCode + DocHelper.analyseCharacter(
                    defectInfoBO.characterisationSecond ?: ""
                )
            }
            val videoDesc = defectInfoBO.position
            val videoRef = BStringUtils.formatVideoTime(defectInfoBO.videoTime)
            // Photo number of the defect image, empty if none
            val photoNo = photoNoMap[defectInfoBO.defectImageId] ?: ""
            // Description DESC: built from position, characterisation and quantification
            var characterisation = ""
            var quantification = ""
            var description = ""
            // Assembly: ${POSITION}
            if (BStringUtils.isNotBlank(defectInfoBO.circumferentialLocationFirst)
                && BStringUtils.isNotBlank(defectInfoBO.circumferentialLocationSecond)
            ) {
                position = BStringUtils.format(
                    "Pos:{}-{}",
                    defectInfoBO.circumferentialLocationFirst,
                    defectInfoBO.circumferentialLocationSecond
                )
            } else if (BStringUtils.isNotBlank(defectInfoBO.circumferentialLocationFirst)) {
                position = BStringUtils.format(
                    "Pos:{}",
                    defectInfoBO.circumferentialLocationFirst
                )
            } else if (BStringUtils.isNotBlank(defectInfoBO.circumferentialLocationSecond)) {
                position = BStringUtils.format(
                    "Pos:{}",
                    defectInfoBO.circumferentialLocationSecond
                )
            }
            // Assemble: Characterization ${DESC}
            if (BStringUtils.isNotBlank(defectInfoBO.characterisationFirst)
                && BStringUtils.isNotBlank(defectInfoBO.characterisationSecond)
            ) {
                val characterisationCodeA = findCharacterisationCode(
                    defectCodeList, defectInfoBO.mainCode,
                    defectInfoBO.characterisationFirst, 1
                )
                val characterisationCodeB = findCharacterisationCode(
                    defectCodeList, defectInfoBO.mainCode,
                    defectInfoBO.characterisationSecond, 2
                )
                val nameA = characterisationCodeA?.name ?: ""
                val nameB = characterisationCodeB?.name ?: ""
                // A code not found in defectCodeList contributes an empty name, so one missing
                // lookup leaves a leading or trailing comma.
                characterisation = BStringUtils.format("{},{}", nameA, nameB)
            } else if (BStringUtils.isNotBlank(defectInfoBO.characterisationFirst)) {
                val characterisationCodeA = findCharacterisationCode(
                    defectCodeList, defectInfoBO.mainCode,
                    defectInfoBO.characterisationFirst, 1
                )
                characterisation = characterisationCodeA?.name ?: ""
            } else if (BStringUtils.isNotBlank(defectInfoBO.characterisationSecond)) {
                val characterisationCodeB = findCharacterisationCode(
                    defectCodeList, defectInfoBO.mainCode,
                    defectInfoBO.characterisationSecond, 2
                )
                characterisation = characterisationCodeB?.name ?: ""
            }
            // Assembly: quantification ${DESC}
            if (BStringUtils.isNotBlank(defectInfoBO.quantificationFirst)
                && BStringUtils.isNotBlank(defectInfoBO.quantificationSecond)
            ) {
                quantification = BStringUtils.format("{},{}", defectInfoBO.quantificationFirst, defectInfoBO.quantificationSecond)
            } else if (BStringUtils.isNotBlank(defectInfoBO.quantificationFirst)) {
                // quantification is still empty here, so += acts as plain assignment.
                quantification +=  defectInfoBO.quantificationFirst
            } else if (BStringUtils.isNotBlank(defectInfoBO.quantificationSecond)) {
                quantification +=  defectInfoBO.quantificationSecond
            }
            description = preparePipeDiagramDescriptionForWrapping(
                joinDescription(defectCodeList, defectInfoBO.mainCode, position, characterisation, quantification)
            )
            defectImageBO.apply {
                this.code = combineCode
                // The card's position is the raw position field of the defect; the Pos:… text
                // built above only reaches the description.
                this.position = videoDesc
                this.videoRef = videoRef
                this.photoNo = photoNo
                this.description = description
            }
            defectImageList.add(defectImageBO)
        }
        return defectImageList
    }

    /**
     * Prepares pipe-diagram defect descriptions for Word table-cell wrapping.
     *
     * <p>Inserts a space between every two adjacent CJK unified ideographs so
     * that the Word table cell can break long runs of Chinese/Japanese text.</p>
     *
     * @param description localized pipe-diagram description text
     * @return the prepared text; empty if [description] is null
     */
    fun preparePipeDiagramDescriptionForWrapping(description: String?): String {
        // Null becomes an empty string, and an empty string is returned unchanged.
        if (description.isNullOrEmpty()) {
            return description ?: ""
        }
        // Capacity of twice the length is an upper bound, since at most one space is added per
        // character.
        val wrapped = StringBuilder(description.length * 2)
        for (i in description.indices) {
            val c = description[i]
            // A space goes only between two adjacent ideographs. Three ideographs in a row get two
            // spaces, while an ideograph next to a Latin letter, digit or punctuation mark gets
            // none.
            if (i > 0 && isCjkUnifiedIdeograph(description[i - 1]) && isCjkUnifiedIdeograph(c)) {
                wrapped.append(' ')
            }
            wrapped.append(c)
        }
        return wrapped.toString()
    }

    /** True for characters in the CJK Unified Ideographs block (U+4E00..U+9FFF). */
    private fun isCjkUnifiedIdeograph(value: Char): Boolean {
        // Only single UTF-16 units in the basic block match; Extension A and supplementary-plane
        // ideographs, which are stored as surrogate pairs, are never spaced.
        return value >= '\u4E00' && value <= '\u9FFF'
    }
}
