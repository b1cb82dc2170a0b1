/*
 * Fills a Word inspection-report template with Apache POI and writes it out as a docx, which is
 * converted to PDF when the requested format is pdf. generatePipeReport drives everything in one
 * pass over a single XWPFDocument. It translates defect codes and template labels, replaces
 * project placeholders, and fills the section information and essential overview tables. It then
 * copies and fills one detail block per inspected section, prunes pages according to the page
 * selection, and writes the table of contents with PAGEREF fields before saving. Page numbers are
 * baked into the saved file afterwards, so every step that touches the document must finish before
 * the write. The top-level functions resolve defect codes and compose defect texts, while the
 * nested DocHelper builds placeholder maps, replaces text at run level and embeds pictures; the
 * object keeps the dict standard-code map, the PDF converter and a bookmark id counter across
 * calls.
 */
package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.util.BStringUtils
import org.apache.poi.xwpf.usermodel.XWPFPicture
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.DrawPipeImageBO
import com.garnelio.robot.reportlibrary.model.bo.PipeDiagramBO
import com.garnelio.robot.reportlibrary.model.bo.PipeImageBO
import com.garnelio.robot.reportlibrary.model.bo.PipeImageDetailBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.ReportTemplateBO
import com.garnelio.robot.reportlibrary.pdf.NativePdfConverter
import com.garnelio.robot.reportlibrary.pdf.PdfConverter
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.JarResourceReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Objects
import java.util.Optional
import java.util.TimeZone
import com.garnelio.robot.reportlibrary.doc.EnhancedBookmarkTableReader
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import java.io.FileOutputStream
import java.math.BigInteger
import java.util.LinkedHashMap
import kotlin.math.max
import org.apache.poi.util.Units
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc
import com.garnelio.robot.reportlibrary.model.bo.SectionDetailBO
import com.garnelio.robot.reportlibrary.pdf.DocxPdfRenderer
import com.garnelio.robot.reportlibrary.pdf.PageRefFields
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField
import com.garnelio.robot.reportlibrary.model.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.model.bo.EssentialBO
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth
import com.garnelio.robot.reportlibrary.doc.AdvancedTableInserter
import com.garnelio.robot.reportlibrary.doc.TableUtils
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.bo.SectionInfoBO
import com.garnelio.robot.reportlibrary.util.I18nUtil
import java.util.Locale
import java.util.stream.Collectors
import org.apache.poi.xwpf.usermodel.BreakType
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule
import com.garnelio.robot.reportlibrary.model.Project
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.math.min
import org.apache.poi.common.usermodel.PictureType
import org.apache.poi.xwpf.usermodel.ParagraphAlignment

/**
 * Literal form of the pipe prefix label placeholder. sectionGroupShapeText checks for it so that a
 * header still carrying the placeholder does not get the prefix added twice.
 */
private const val PIPE_PREFIX_PLACEHOLDER: String = "\${label.pipe_prefix}"

/**
 * Looks up the "defect.image.tree.po" message for lang, reading a null lang as "en". A missing or
 * blank message falls back to "Pos". Callers prefix circumferential positions with it, e.g.
 * "Pos:3-9".
 */
internal fun posLabel(lang: String?): String =
    TranslationStore.message(lang ?: "en", "defect.image.tree.po")?.ifBlank { null }
        ?: "Pos"

/**
 * Builds the TranslationStore key for a defect code. A non-blank uniqueCode wins as is. Otherwise
 * fullCode with all spaces removed is used, with "-1" or "-2" appended only for type 1 or 2.
 * Example: uniqueCode null, fullCode "BA B" and type 2 give "BAB-2", while type 3 gives "BAB". The
 * result is null when both codes are blank.
 */
fun defectTranslationKey(uniqueCode: String?, fullCode: String?, type: Int?): String? {
    uniqueCode?.takeIf { it.isNotBlank() }?.let { return it }
    fullCode?.replace(" ", "")?.takeIf { it.isNotBlank() }?.let { compactCode ->
        return if (type == 1 || type == 2) "$compactCode-$type" else compactCode
    }
    return null
}

/**
 * Returns the first entry whose uniqueCode or code equals mainCode, so either form of the main
 * code finds it. A null or empty list, or a blank code, gives null.
 */
fun findMainCode(defectCodeList: List<DefectCode>?, mainCode: String?): DefectCode? {
    if (defectCodeList.isNullOrEmpty() || mainCode.isNullOrBlank()) return null
    return defectCodeList.firstOrNull { it.uniqueCode == mainCode || it.code == mainCode }
}

/**
 * Joins the non-blank parts with "; ", e.g. "Pos:3-9", "Crack" and "5,10" give "Pos:3-9; Crack;
 * 5,10". Only when every part is blank does it fall back to the name of the main code found by
 * findMainCode, and to "" if that lookup fails.
 */
fun joinDescription(defectCodeList: List<DefectCode>?, mainCode: String?, vararg parts: String?): String {
    val text = parts.filter { BStringUtils.isNotBlank(it) }.joinToString("; ")
    return text.ifBlank { findMainCode(defectCodeList, mainCode)?.name ?: "" }
}

/**
 * Strips the main code from the front of a characterisation code, but only when the
 * characterisation is strictly longer. Main "BAB" with "BABA" gives "A", while "BAB" itself or
 * "XA" come back unchanged. A blank mainCode leaves the value untouched.
 */
fun characterisationSuffix(mainCode: String?, characterisation: String): String {
    val main = mainCode?.takeIf { it.isNotBlank() }
    return if (main != null && characterisation.length > main.length && characterisation.startsWith(main)) {
        characterisation.substring(main.length)
    } else {
        characterisation
    }
}

/**
 * Resolves a characterisation code in two steps. First it looks among the children of the main
 * code (pid equal to the main code's id) for an entry of the given type whose code equals the
 * stripped suffix. If the main code is unknown or no child matches, it falls back to any entry
 * whose uniqueCode or fullCode equals the full characterisation, regardless of type.
 */
fun findCharacterisationCode(
    defectCodeList: List<DefectCode>?,
    mainCode: String?,
    characterisation: String?,
    type: Int,
): DefectCode? {
    if (defectCodeList.isNullOrEmpty() || characterisation.isNullOrBlank()) return null
    val charCode = characterisationSuffix(mainCode, characterisation)
    val mainId = findMainCode(defectCodeList, mainCode)?.id
    if (mainId != null) {
        // Callers pass type 1 for the first characterisation and type 2 for the second, so the
        // same suffix can resolve to different children of one main code.
        defectCodeList.firstOrNull { it.pid == mainId && it.type == type && charCode == it.code }?.let { return it }
    }
    return defectCodeList.firstOrNull { it.uniqueCode == characterisation || it.fullCode == characterisation }
}

/**
 * Writes a fixed marker string into the descr attribute of the picture's non-visual properties.
 * insertRotatedImage calls this on both of its insertion paths, so every slope picture carries the
 * same marker.
 */
fun markSlopeImageForPdf(picture: XWPFPicture) {
    picture.ctPicture.nvPicPr.cNvPr.descr = "garnelio:pdf-preserve-original-image"
}

/**
 * Builds the detail block title from the running chapter number and the trimmed section reference.
 * (4, " MH1-MH2 ") gives "4. MH1-MH2", while a null or blank reference gives just "4.".
 */
fun sectionDetailTitle(blockNo: Int, sectionName: String?): String {
    val number = sectionName?.trim().orEmpty()
    return if (number.isEmpty()) "$blockNo." else "$blockNo. $number"
}

/**
 * Produces the pipe shape text for a section group header. The translated prefix is prepended only
 * when it is non-empty and the header text contains neither the raw prefix placeholder nor the
 * already translated prefix. For example, prefix "Pipe", shape "Circular" and a header without
 * either give "Pipe Circular"; otherwise the result is just "Circular".
 */
fun sectionGroupShapeText(templateText: String, translatedPrefix: String, translatedShape: String): String {
    val prefix = translatedPrefix.trim()
    // applyLabelTranslations runs before the section tables are filled, so the header may already
    // hold the translated prefix rather than the placeholder. Both forms therefore have to be
    // checked.
    val alreadyHasPrefix = templateText.contains(PIPE_PREFIX_PLACEHOLDER) || (prefix.isNotEmpty() && templateText.contains(prefix))
    return when {
        prefix.isEmpty() -> translatedShape
        alreadyHasPrefix -> translatedShape
        else -> "$prefix $translatedShape"
    }
}

/**
 * Holds no per-report state. The converter, the dict standard-code map and the bookmark id counter
 * live for the whole process and are shared by every report generated through the object.
 */
object AndroidTemplateFactory {


    /** 英寸转twip比例系数: 1英寸=1440 twip */
    const val TWIPS_PER_INCH = 1440
    /**
     * Unit factors for converting between inches, points, centimetres and twips. dxaToCm uses
     * CM_PER_INCH and TWIPS_PER_INCH.
     */
    const val POINTS_PER_INCH = 72
    const val CM_PER_INCH = 2.54
    const val DXA_PER_INCH = 20

    private const val DEFAULT_A4_WIDTH_TWIPS = 11906L
    /**
     * Shape rules for ensureVideoColumnWidth. Only rows with exactly six cells are adjusted, and
     * the cell at index 3 gives up width but must keep at least 1500 twips. The cell at index 5 is
     * widened to at least 1100 twips.
     */
    private const val ESSENTIAL_DEFECT_COLUMNS = 6
    private const val ESSENTIAL_OBSERVATION_COLUMN = 3
    private const val OBSERVATION_COLUMN_MIN_TWIPS = 1500
    private const val VIDEO_COLUMN_MIN_TWIPS = 1100

    /** A4 页面宽度（磅，210mm） */
    private const val PAGE_WIDTH = 595.28f

    /** 表格全宽（OOXML pct 单位，5000 即 100%） */
    private const val PCT_FULL = 5000.0

    private val log: Logger = LoggerFactory.getLogger(AndroidTemplateFactory::class.java)

    /**
     * Maps a dict type code to a standard code. getDictNameByValueAndTypeCode reads it to ask
     * I18nUtil for a standard option name before trying other sources. The field is volatile and
     * replaced as a whole, so a reader sees either the old map or the new one.
     */
    @Volatile
    private var dictTypeStandardCodes: Map<String, String> = LinkedHashMap()

    /**
     * Passing null clears the mapping by installing an empty map rather than storing null.
     */
    fun setDictTypeStandardCodes(codes: Map<String, String>?) {
        dictTypeStandardCodes = codes ?: LinkedHashMap()
    }

    /**
     * Converter used when the requested format is pdf; it is a NativePdfConverter unless replaced.
     */
    @Volatile
    private var pdfConverter: PdfConverter = NativePdfConverter()

    /**
     * Passing null restores a fresh NativePdfConverter, so the field is never null.
     */
    fun setPdfConverter(converter: PdfConverter?) {
        pdfConverter = converter ?: NativePdfConverter()
    }

    /**
     * Reciprocal of CM_PER_INCH, that is 1 / 2.54.
     */
    val INCH_PER_CM: Double = 0.39370078740157477

    /**
     * Date-only pattern for project and inspection dates. The zone is taken from the JVM default
     * once, when the object is initialised.
     */
    private val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(TimeZone.getDefault().toZoneId())


    private fun createFile(targetPath: String, projectId: String, videoId: String): String {
        var targetPath = targetPath
        if (!targetPath.endsWith(File.separator)) {
            targetPath += File.separator
        }
        StringBuffer(targetPath)
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    }

    /**
     * 按报告单位制把底层 SI 数值（+ 原单位）格式化为用户看到的量纲字符串。
     * - METRIC：原样返回
     * - IMPERIAL：仅对长度类的 mm / m 做 SI→英寸/英呎换算（"mm" 走 dimension、"m" 走 distance），其余原样返回
     * 底层 SI 数值解析失败时原样返回入库字符串。
     */
    @Throws(IOException::class)
    private fun quantificationValue(len: LengthFormatter, value: String?, unit: String?): String {
        if (BStringUtils.isBlank(value)) {
            return ""
        }
        val u = unit ?: ""
        // Any system other than IMPERIAL, or a unit other than "mm" or "m", leaves the stored text
        // exactly as it is, including its number format.
        if (len.system() != UnitSystem.IMPERIAL || (u != "mm" && u != "m")) {
            return value!!
        }
        return try {
            // Trims ASCII control characters and spaces before parsing. Text such as "approx. 5"
            // throws NumberFormatException and is returned unchanged by the catch below.
            val si = BigDecimal(value!!.trim { it <= ' ' })
            // A fresh formatter of the same unit system is built here instead of using len. Its
            // dimension or distance output is used as is, and null becomes "".
            val formatter = LengthFormatter.of(len.system())
            // "mm" 视作尺寸；"m" 视作测距
            val r = if ("mm" == u) formatter.dimension(si) else formatter.distance(si)
            r ?: ""
        } catch (e: NumberFormatException) {
            value!!
        }
    }

    /**
     * 构建并绘制管道结构图。
     */
    @Throws(IOException::class)
    private fun getPipelineDefectImageBytes(
        videoDetail: TitleInformation,
        defectList: List<DefectInfoBO>?,
        photoNoMap: Map<String, String>,
        defectCodeList: List<DefectCode>?,
        pipeDiagramBO: PipeDiagramBO,
        len: LengthFormatter,
        lang: String?
    ): DrawPipeImageBO? {
        // Maps the section header and its defects into a PipeImageBO and hands it to
        // PipeDiagramDrawer, together with the cell geometry in pipeDiagramBO. A null or empty
        // defect list leaves defectList unset, so the diagram is drawn from the pipe data alone.
        val pipeImageBO = PipeImageBO()
        pipeImageBO.startingMh = videoDetail.startNodeRef ?: ""
        pipeImageBO.endingMh = videoDetail.nodeRefTwo ?: ""
        // 管段长度：依次取规划检测长度、录像检测长度、录像总长，最后取缺陷最大位置。
        pipeImageBO.pipeLength = diagramTotalLength(videoDetail, defectList)
        pipeImageBO.inspectionLength = videoDetail.inspectionLength
        pipeImageBO.inspectionDirection = videoDetail.inspectionDirection
        if (CollectionUtils.isNotEmpty(defectList)) {
            val defectDetailList: MutableList<PipeImageDetailBO> = ArrayList()
            for (defect in defectList!!) {
                val tmp = PipeImageDetailBO()
                // The diagram code is the main code followed by one letter from each
                // characterisation. For example, main "BAB" with "BABA" and "BABB" gives "BABAB".
                // Characterisations are ignored when there is no main code.
                var mainCode =
                    if (BStringUtils.isNotBlank(defect.mainCode)) defect.mainCode else ""
                if (BStringUtils.isNotBlank(defect.mainCode) && BStringUtils.isNotBlank(defect.characterisationFirst)) {
                    mainCode += DocHelper.analyseCharacter(defect.characterisationFirst ?: "")
                }
                if (BStringUtils.isNotBlank(defect.mainCode) && BStringUtils.isNotBlank(defect.characterisationSecond)) {
                    mainCode += DocHelper.analyseCharacter(defect.characterisationSecond ?: "")
                }
                tmp.code = mainCode
                tmp.position = defect.position
                tmp.videoRef = BStringUtils.formatVideoTime(defect.videoTime)
                // Photo numbers are keyed by the defect image id; a defect without an image, or an
                // image without a number, gets "".
                tmp.photoNo = photoNoMap[defect.defectImageId] ?: ""
                val tPos = posLabel(lang)
                var description: String? = ""
                // The position text uses the translated label: "Pos:3-9" with both clock
                // positions, "Pos:3" with only one of them, and "" when both are blank.
                if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst) && BStringUtils.isNotBlank(
                        defect.circumferentialLocationSecond
                    )
                ) {
                    description = BStringUtils.format(
                        "{}:{}-{}", tPos,
                        defect.circumferentialLocationFirst,
                        defect.circumferentialLocationSecond
                    )
                } else if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst)) {
                    description = BStringUtils.format(
                        "{}:{}", tPos,
                        defect.circumferentialLocationFirst
                    )
                } else if (BStringUtils.isNotBlank(defect.circumferentialLocationSecond)) {
                    description = BStringUtils.format(
                        "{}:{}", tPos,
                        defect.circumferentialLocationSecond
                    )
                }
                var defectName: String? = ""
                // With both codes present, the names are joined with a comma even when one lookup
                // fails, e.g. ",Open". With a single code, an unresolved lookup gives "".
                if (BStringUtils.isNotBlank(defect.characterisationFirst) && BStringUtils.isNotBlank(
                        defect.characterisationSecond
                    )
                ) {
                    val one = findCharacterisationCode(
                        defectCodeList,
                        defect.mainCode, defect.characterisationFirst, 1
                    )
                    val two = findCharacterisationCode(
                        defectCodeList,
                        defect.mainCode, defect.characterisationSecond, 2
                    )
                    val oneName = if (one != null) one.name else ""
                    val twoName = if (two != null) two.name else ""
                    defectName = BStringUtils.format("{},{}", oneName, twoName)
                } else if (BStringUtils.isNotBlank(defect.characterisationFirst)) {
                    val one = findCharacterisationCode(
                        defectCodeList,
                        defect.mainCode, defect.characterisationFirst, 1
                    )
                    if (Objects.isNull(one)) {
                        defectName = ""
                    } else {
                        defectName = one!!.name
                    }
                } else if (BStringUtils.isNotBlank(defect.characterisationSecond)) {
                    val two = findCharacterisationCode(
                        defectCodeList,
                        defect.mainCode, defect.characterisationSecond, 2
                    )
                    if (Objects.isNull(two)) {
                        defectName = ""
                    } else {
                        defectName = two!!.name
                    }
                }
                // Quantifications pass through quantificationValue, so imperial reports convert mm
                // and m values without adding unit symbols. When both are present they are joined
                // as "first,second".
                var quantifiedValue: String? = ""
                if (BStringUtils.isNotBlank(defect.quantificationFirst) && BStringUtils.isNotBlank(
                        defect.quantificationSecond
                    )
                ) {
                    val qv1 = quantificationValue(
                        len, defect.quantificationFirst,
                        defect.quantificationFirstUnit
                    )
                    val qv2 = quantificationValue(
                        len, defect.quantificationSecond,
                        defect.quantificationSecondUnit
                    )
                    quantifiedValue = BStringUtils.format("{},{}", qv1, qv2)
                } else if (BStringUtils.isNotBlank(defect.quantificationFirst)) {
                    // quantifiedValue starts as "", so this append simply sets it.
                    quantifiedValue += quantificationValue(
                        len, defect.quantificationFirst,
                        defect.quantificationFirstUnit
                    )
                } else if (BStringUtils.isNotBlank(defect.quantificationSecond)) {
                    quantifiedValue += quantificationValue(
                        len, defect.quantificationSecond,
                        defect.quantificationSecondUnit
                    )
                }
                // The three parts are joined into one description, which falls back to the main
                // code's name when all of them are blank. A space is then inserted between
                // adjacent CJK ideographs so the diagram text can wrap.
                tmp.description = preparePipeDiagramDescriptionForWrapping(
                    joinDescription(defectCodeList, defect.mainCode, description, defectName, quantifiedValue)
                )
                defectDetailList.add(tmp)
            }
            pipeImageBO.defectList = defectDetailList
        }
        // May return null; editDefectDetailBlock then removes the image cell's first paragraph
        // instead of inserting a picture.
        return PipeDiagramDrawer.draw(pipeImageBO, pipeDiagramBO, len)
    }

    /**
     * 「缺陷详情」管段结构示意图的管段总长来源：
     * 优先 anticipatedInspectionLength；
     * 否则为录像实际检测长度 [TitleInformation.inspectionLength]；
     * 再退为视频总长；最后为最大缺陷位置（均无则为 0）。各源均须 > 0。
     */
    private fun diagramTotalLength(videoDetail: TitleInformation, defectList: List<DefectInfoBO>?): BigDecimal {
        // The first source that is non-null and strictly positive wins. Example: planned 0 and
        // inspected 45.2 give 45.2. With planned, inspected and video length all null or zero,
        // defects at 3.1 and 12.7 give 12.7. No positive position gives 0.
        val planned = videoDetail.anticipatedInspectionLength
        if (planned != null && planned.signum() > 0) {
            return planned
        }
        val inspected = videoDetail.inspectionLength
        if (inspected != null && inspected.signum() > 0) {
            return inspected
        }
        val videoLength = videoDetail.length
        if (videoLength != null && videoLength.signum() > 0) {
            return videoLength
        }
        var maxPos = BigDecimal.ZERO
        for (d in defectList ?: emptyList()) {
            val p = d.position
            if (p != null && p.signum() > 0 && (maxPos.compareTo(p) < 0)) {
                maxPos = p
            }
        }
        return if (maxPos.signum() > 0) maxPos else BigDecimal.ZERO
    }

    /**
     * 确保文件的父目录存在
     */
    @Throws(IOException::class)
    private fun mkdirsForFile(file: File) {
        // A file without a parent, such as a bare name, needs no directory.
        val parent = file.parentFile ?: return
        // mkdirs also returns false when the directory was created in the meantime, so isDirectory
        // is checked again before this is treated as a failure.
        if (!parent.isDirectory && !parent.mkdirs() && !parent.isDirectory) {
            throw IOException("创建目录失败: $parent")
        }
    }

    /**
     * 获取报告模板输入流：storeType=2 且文件存在时读外部文件路径，否则从 classpath 读取
     */
    @Throws(IOException::class)
    private fun getReportTemplateInput(reportTemplate: ReportTemplate?): InputStream? {
        // The caller owns the returned stream and must close it.
        if (reportTemplate == null) {
            return null
        }
        // type=2：外部文件路径
        if (reportTemplate.storeType != null) {
            val type = reportTemplate.storeType
            if (type != null) {
                // The file system is used only for storeType 2 with a non-blank path to an
                // existing regular file. A missing file falls through to a classpath lookup of the
                // same filePath.
                if (type == 2) {
                    if (BStringUtils.isNotBlank(reportTemplate.filePath)) {
                        val file = File(reportTemplate.filePath)
                        if (file.isFile()) {
                            return FileInputStream(file)
                        }
                    }
                }
            }
        }
        // 通用：从 classpath 读取
        val resourcePath = reportTemplate.filePath
        // Returns null when filePath is null; for any other value the result depends on
        // JarResourceReader.
        return if (resourcePath != null) JarResourceReader.getResourceAsStream(resourcePath) else null
    }

    /**
     * 根据 ID 从缺陷代码列表中查找
     */
    fun getDefectCodeById(defectCodeList: List<DefectCode>?, id: String): DefectCode? {
        // Matches the argument against DefectCode.code, not against the id field, and the first
        // match wins. A null or empty list, or a blank argument, gives null.
        if (CollectionUtils.isNotEmpty(defectCodeList) && BStringUtils.isNotBlank(id)) {
            val optional: Optional<DefectCode> = defectCodeList!!.stream().filter { defectCode ->
                defectCode.code == id
            }.findFirst()
            if (optional.isPresent()) {
                return optional.get()
            }
        }
        return null
    }


    @Throws(Exception::class)
    fun generatePipeReport(extraData: ReportExtraDataBO, reportData: ReportTemplateBO): String? {
        // Same as the three-argument overload with no section material map, so no ${MATERIAL}
        // override is applied to section rows.
        return generatePipeReport(extraData, reportData, null)
    }

    /**
     * For each defect code that has a translation, overwrites name, enName, deName and zhName in
     * place with the same translated text, so every later name lookup sees the report language.
     * Codes without a key or without a translation keep their original names. A null or blank
     * language leaves the list untouched.
     */
    private fun translateDefectCodes(extraData: ReportExtraDataBO) {
        val lang = extraData.lang
        if (lang.isNullOrBlank()) { return }
        val list = extraData.defectCodeList ?: return
        // 把缺陷名统一改写为计划语言的译文，统计命中数
        var hit = 0
        for (dc in list) {
            if (dc == null) continue
            val key = defectTranslationKey(dc.uniqueCode, dc.fullCode, dc.type) ?: continue
            val n = TranslationStore.defectName(lang, key) ?: continue
            dc.name = n
            dc.enName = n
            dc.deName = n
            dc.zhName = n
            hit++
        }
        // 有缺陷码未命中译文时输出 warn，附首个缺陷码作样例
        if (hit < list.size) {
            val sample = list.firstOrNull()
            log.warn(
                "缺陷名译文未全覆盖: lang={}, 缺陷码={}, 命中译文={} (样例 uniqueCode={}, fullCode={})",
                lang, list.size, hit, sample?.uniqueCode, sample?.fullCode
            )
        }
    }


  /**
   * Returns the path of the delivered file: the converter's result when pdf conversion succeeds,
   * otherwise the docx path. Any exception inside is logged and rethrown. reportProgress is called
   * at 5, 12 and 18, during the detail loop up to 75, then at 78 and 85, during conversion, and
   * finally at 100.
   */
  @Throws(Exception::class)
  fun generatePipeReport(
    extraData: ReportExtraDataBO,
    reportData: ReportTemplateBO,
    sectionMaterialMap: Map<InspectedSectionBO, String>?,
  ): String? {
    // Must run before anything reads DefectCode names, because the overview, the detail rows and
    // the pipe diagrams all take names from these same list objects.
    translateDefectCodes(extraData)
    val selection = ReportPageSelection(extraData.includedPages)
    TimeZone.getDefault().toZoneId()

    // The insertion order of tocMap is the order of the contents lines, and bookmarkMap maps each
    // contents key to the bookmark its PAGEREF field points at. Keys "1" to "3" use bookmark names
    // that already exist in the template. The detail keys get TOC_REF_ bookmarks added by
    // editDefectDetailBlock.
    val tocMap: MutableMap<String, String> = LinkedHashMap()
    val bookmarkMap: MutableMap<String, String> = LinkedHashMap()
    bookmarkMap["1"] = "Project_Information"
    bookmarkMap["2"] = "Section_Information"
    bookmarkMap["3"] = "Essential_Overview"

    // Built before the template is opened; reportData.project must not be null.
    val projectInfoMap = DocHelper.projectInfoConvertToMap(reportData.project!!, extraData.dictDataList, dateFormatter, extraData.lang)
    val resultFile: String?
    try {
      val templateIn = getPlaceholderTemplateInput(extraData)
      templateIn.use { input ->
        var document = XWPFDocument(input)
        // Runs before any data placeholders are replaced, so label texts that themselves contain
        // unit placeholders are resolved first. lengthFormatter() must return a value.
        applyLabelTranslations(document, extraData.lang ?: "en", extraData.lengthFormatter()!!)
        extraData.reportProgress(5, "prepare")

        // The slope table is removed up front when the slope page is not selected or there are no
        // slope images at all. This happens before drawDefectDetailBlock, which looks up the same
        // CUT_SLOPE_IMAGE_TABLE bookmark when it copies the per-section tables.
        val reScfdTable = if (!selection.slope || extraData.cutSlopeImageMap == null || extraData.cutSlopeImageMap!!.isEmpty()) {
          EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CUT_SLOPE_IMAGE_TABLE")
        } else {
          null
        }

        if (reScfdTable != null) {
          removeSlopePage(document, reScfdTable)
        }
        // preciseReplace visits only body paragraphs, so the tables holding project placeholders
        // are handled by the next call.
        DocHelper.preciseReplace(document, projectInfoMap)
        replaceProjectInfoInTables(document, projectInfoMap)
        EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Project_Information")
        // Chapters 1 to 3 are project, section information and overview, and their titles come
        // from getDocxTitle with the same numbers. editDefectDetailBlock numbers the per-section
        // chapters from 4 on, using its own counter.
        var chapterIndex = 1
        val projectTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = projectTitle ?: ""
        chapterIndex++

        val photoNoMap = reportData.photoNoMap
        val sectionInfo = reportData.sectionInfo
        // Without section data the section table keeps its placeholders, but the chapter still
        // gets a contents entry.
        if (sectionInfo != null) {
          editSectionInfoBlock(document, extraData, sectionInfo, sectionMaterialMap)
        }
        val sectionTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = sectionTitle ?: ""
        chapterIndex++

        extraData.reportProgress(12, "overview")
        val essentialBO = reportData.essential
        // photoNoMap must not be null; the overview rows, pipe diagrams and photo captions all
        // read it.
        editEssentialOverview(document, extraData, essentialBO, photoNoMap!!)

        val overviewTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = overviewTitle ?: ""
        chapterIndex++

        extraData.reportProgress(18, "overview")
        val classifiedVoList = reportData.sectionDetailList
        // Fills the detail blocks and adds their contents entries and bookmarks to tocMap and
        // bookmarkMap.
        editDefectDetailBlock(document, classifiedVoList!!, extraData, photoNoMap, tocMap, bookmarkMap)

        // With a page selection, the document returned by reloadForPageSelection replaces the
        // current one. Slope tables whose XML still contains the SLOPE_MEASURMENT placeholder are
        // then removed. That placeholder is replaced only when a slope image was inserted, so only
        // sections without a slope picture lose their slope page.
        if (extraData.includedPages != null) {
          document = reloadForPageSelection(document, File(extraData.docxFile))
          for (table in document.tables.filter { it.ctTbl.xmlText().contains("SLOPE_MEASURMENT") }) {
            removeSlopePage(document, table)
          }
          selectReportPages(document, selection)
        } else {
          removeUnresolvedSlopePages(document)
        }

        // Drops the contents entries of pages the selection leaves out. Key "1" follows project,
        // and "2" and "3" follow overview. For detail keys the part after the dot decides: "4.1"
        // follows overview, "4.2" photos and "4.3" slope. A bare "4" (no dot, so substringAfter
        // yields "") is removed only when overview, photos and slope are all excluded.
        tocMap.keys.removeAll { key ->
          when {
            key == "1" -> !selection.project
            key == "2" || key == "3" -> !selection.overview
            else -> when (key.substringAfter('.', "")) {
              "1" -> !selection.overview
              "2" -> !selection.photos
              "3" -> !selection.slope
              else -> !selection.overview && !selection.photos && !selection.slope
            }
          }
        }

        if (selection.contents) {
          // Contents are built only when selected, and only if the template has a table under
          // CONTENT_LIST.
          val tableOfContent = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CONTENT_LIST")
          if (tableOfContent != null) {
            // Row 1 of the contents table holds the entries. Its first cell is replaced by a new
            // cell that receives one paragraph per tocMap entry.
            val tocRow = tableOfContent.getRow(1)
            tocRow.getCell(0)
            tocRow.removeCell(0)
            val cell = tocRow.createCell()
            var paragraph: XWPFParagraph
            // Each line is "key. title", a tab and a PAGEREF field, e.g. "4.2. Photographs", dot
            // leaders, then the page number. The tab stop is right-aligned at position 9500, which
            // OOXML counts in twips.
            for (entry in tocMap.entries) {
              paragraph = cell.addParagraph()
              val pPr = if (paragraph.ctp.isSetPPr) {
                paragraph.ctp.getPPr()
              } else {
                paragraph.ctp.addNewPPr()
              }
              val tabs = if (pPr.isSetTabs) {
                pPr.getTabs()
              } else {
                pPr.addNewTabs()
              }
              val tab = tabs.addNewTab()
              tab.setVal(STTabJc.RIGHT)
              tab.setLeader(STTabTlc.DOT)
              tab.setPos(BigInteger.valueOf(9500))
              val run = paragraph.createRun()
              run.setBold(false)
              run.setFontSize(15)
              run.setFontFamily("Roboto")
              paragraph.setIndentationLeftChars(40)
              val tocTitle = StringBuilder()
              tocTitle.append(entry.key).append(". ").append(entry.value)
              run.setText(tocTitle.toString(), 0)
              run.addTab()
              // A key without an entry in bookmarkMap gets no page field.
              appendPageRefField(paragraph, bookmarkMap[entry.key])
            }
          }
        }
        extraData.reportProgress(78, "toc")
        // Ask Word to refresh the field values when the saved docx is opened.
        document.enforceUpdateFields()
        // The parent directories of both the final target and the intermediate docx are created,
        // because the docx may become the delivered file when PDF conversion fails.
        val targetFile = File(extraData.targetFile)
        mkdirsForFile(targetFile)

        val saveFile = File(extraData.docxFile)
        mkdirsForFile(saveFile)
        // The document is closed in finally even when writing fails. An IOException is logged and
        // rethrown, which skips baking and conversion.
        try {
          FileOutputStream(saveFile).use { fileOut -> document.write(fileOut) }
        } catch (e: IOException) {
          log.error("save report failed:{}", e.message)
          throw e
        } finally {
          document.close()
        }
        // Works on the saved file rather than the in-memory document. It must therefore follow the
        // write and precede PDF conversion, which reads the same docx; docxFile must not be null.
        bakeFieldResults(extraData.docxFile!!)
        extraData.reportProgress(85, "save")
        // The format comparison ignores case. Converter progress p in 0..100 is mapped to 85..99;
        // for example, p = 50 gives 85 + 700 / 100 = 92.
        if ("pdf".equals(extraData.format, ignoreCase = true)) {
          try {
            extraData.targetFile = pdfConverter.convert(extraData.docxFile, extraData.targetFile) { p ->
              extraData.reportProgress(85 + p * 14 / 100, "pdf")
            }
          } catch (ex: Exception) {
            log.warn("PDF 转换失败,改为交付 docx: {}", ex.message)
            // A failed conversion is not fatal; the docx path becomes the delivered file.
            extraData.targetFile = extraData.docxFile
          }
        }
        extraData.reportProgress(100, "done")
        resultFile = extraData.targetFile
      }
    } catch (e: Exception) {
      log.error("generatePipeReport exception", e)
      throw e
    }
    return resultFile
  }

  /**
   * Inserts the slope picture into row 1, cell 0 of the slope table and reports whether that
   * worked. insertRotatedImage logs errors instead of throwing, so success is judged by counting
   * the embedded pictures in the cell before and after the call. A blank, missing or unreadable
   * path returns false without touching the table.
   */
  private fun insertCutSlopeImage(slopeTable: XWPFTable, slopeImagePath: String): Boolean {
    if (BStringUtils.isBlank(slopeImagePath)) {
      return false
    }
    val imageFile = File(slopeImagePath)
    if (!imageFile.isFile || !imageFile.canRead()) {
      return false
    }
    val imageRow = slopeTable.getRow(1)
    val imageCell = imageRow.getCell(0)
    val beforeParagraphs = imageCell.paragraphs
    var beforePicCount = 0
    for (paragraph in beforeParagraphs) {
      beforePicCount += paragraph.runs.sumOf { run -> run.embeddedPictures.size }
    }
    // The row height is in twips, so dividing by 20 gives points; a 20 pt margin is taken off
    // before converting to EMU. Example: 8000 twips become 400 pt, 380 pt after the margin, and
    // 4,826,000 EMU. The width box is 9986 / 20 − 20 = 479.3 pt.
    val rowHeightTwip = imageRow.height
    val margin = 20.0
    val columnWidthEmu = Units.toEMU((9986 / 20.0) - margin)
    val rowHeightEmu = Units.toEMU((rowHeightTwip / 20.0) - margin)
    DocHelper.insertRotatedImage(imageCell, slopeImagePath, columnWidthEmu, rowHeightEmu)
    val afterParagraphs = imageCell.paragraphs
    var afterPicCount = 0
    for (paragraph in afterParagraphs) {
      afterPicCount += paragraph.runs.sumOf { run -> run.embeddedPictures.size }
    }
    return afterPicCount > beforePicCount
  }

  /**
   * Returns the largest chapter number among the keys, reading the digits before the first dot:
   * "1", "4.2" and "12" give 12. An empty map gives 0, and a null key or a non-numeric prefix
   * throws.
   */
  private fun findMapMaxKey(tocMap: Map<String?, String>): Int {
    var index = 0
    for (entry in tocMap.entries) {
      val key = entry.key
      val dotPos = if (key!!.contains(".")) key.indexOf(".") else key.length
      val parsedKey = key.substring(0, dotPos).toInt()
      index = max(index, parsedKey)
    }
    return index
  }


    /**
     * Inspection-report template factory using Apache POI.
     */
    private var tocBookmarkIdSeq = 100000

    /**
     * Fills one defect detail block per inspection section and records the
     * TOC entries and bookmarks of its header, pipe diagram, photo and slope parts.
     */
    @Throws(IOException::class)
    private fun editDefectDetailBlock(
        doc: XWPFDocument,
        sectionDetailList: List<SectionDetailBO>,
        extraData: ReportExtraDataBO,
        photoNoMap: Map<String, String>,
        tocMap: MutableMap<String, String>,
        tocBookmarkMap: MutableMap<String, String>
    ) {
        // Always returns at least one template set, the original tables, so the list covers every
        // index up to the number of sections.
        val backImages = drawDefectDetailBlock(doc, sectionDetailList.size)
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
                // The header table gets its placeholders from getHeaderMap plus ${HEADER_NAME}.
                // The contents entry stores only the section reference, because the contents line
                // adds "4. " itself. Bookmark TOC_REF_4 is placed in the header table.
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
                // The pipe diagram caption comes from title number 5 and is numbered like "4.1".
                // The diagram is drawn into row 2, cell 0, and sized to that row's height and that
                // cell's width.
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
                        // PipeDiagramBO reads its settings from row 1 of the diagram table.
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
                            // The drawn bytes are inserted at their pixel size with 120 twips of
                            // space above.
                            DocHelper.insertImageToCell(
                                imgCell, defectImg.imageBits,
                                "pipe_full.png", defectImg.width!!, defectImg.height!!,
                                120
                            )
                            // Scale text: empty by default
                            if (defectImg.scale > 0f) {
                                scaleText = "${defectImg.scale} : 1"
                            }
                        } else {
                            imgCell.removeParagraph(0)
                        }
                        replacements["\${CALE}"] = scaleText
                        DocHelper.preciseReplaceInTable(tubePoint, replacements)
                    }
                }
                val photoPageTable = defectDetailTemplate.photoPageTable
                val defectTable = defectDetailTemplate.defectTable
                // The photo page caption uses title number 6 and key "4.2". Photo groups go into
                // the defect table that follows it; without that table only the caption is set.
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
                // The slope image is found by the section's video id. The "4.3" entry, its
                // bookmark and the caption are added only after the picture is actually inserted.
                // Otherwise ${SLOPE_MEASURMENT} stays in the table, which is what the later
                // pruning looks for.
                if (slopeTable != null) {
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
                if (extraData.includedPages != null) {
                    if (!extraData.includedPages!!.contains("overview")) {
                        var sectionCap: XWPFTable? = null
                        if (extraData.includedPages!!.contains("photos") && photoPageTable != null) {
                            sectionCap = photoPageTable
                        } else if (extraData.includedPages!!.contains("slope")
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
                markFieldsDirty(docxFile)
            } catch (e2: Exception) {
                log.error("\u6807\u8bb0 updateFields \u5931\u8d25,\u76ee\u5f55\u9875\u7801\u53ef\u80fd\u505c\u5728 1:{}", e2.message)
            }
        }
    }

    /** [bakeFieldResults] fallback: only tag updateFields=true. **/
    @Throws(IOException::class)
    private fun markFieldsDirty(docxFile: String) {
        // The input stream is closed as soon as the document is parsed, which lets the same path
        // be overwritten below.
        val doc = FileInputStream(docxFile).use { fis -> XWPFDocument(fis) }
        try {
            doc.enforceUpdateFields()
            FileOutputStream(docxFile).use { fos -> doc.write(fos) }
        } finally {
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
        // The bookmark name is "TOC_REF_" plus the chapter, with "_sub" for sub-entries: (4, 0)
        // gives "TOC_REF_4" and (4, 2) gives "TOC_REF_4_2". A null table, or a table without row 0
        // or cell 0, returns the name without adding a bookmark.
        val name = "TOC_REF_" + num + (if (sub == 0) "" else "_$sub")
        if (target == null) return name
        val row = target.getRow(0) ?: return name
        val numberCell = row.getCell(0) ?: return name
        val p = if (numberCell.paragraphs.isEmpty()) numberCell.addParagraph()
        else numberCell.paragraphs[0]
        val ctp = p.ctp
        // Each bookmark takes the next counter value; start and end share it, which pairs them.
        val id = BigInteger.valueOf((tocBookmarkIdSeq++).toLong())
        // The start and end are appended to the paragraph with no run between them, so the
        // bookmark marks a point rather than a range.
        ctp.addNewBookmarkStart().apply {
            this.id = id
            this.name = name
        }
        ctp.addNewBookmarkEnd().id = id
        return name
    }

    /**
     * Appends a PAGEREF field that points at [bookmark] to [p].
     * Nothing is added if either argument is null or the bookmark is empty.
     */
    internal fun appendPageRefField(p: XWPFParagraph?, bookmark: String?) {
        // The field run uses Roboto at 15 pt, like the contents text. sz is counted in
        // half-points, hence 30.
        if (p == null || bookmark == null || bookmark.isEmpty()) return
        // The run text "1" is the cached field result until the field is updated.
        val fld: CTSimpleField = p.ctp.addNewFldSimple()
        fld.instr = PageRefFields.instruction(bookmark)
        val r = fld.addNewR()
        val rPr = r.addNewRPr()
        rPr.addNewRFonts().apply { ascii = "Roboto"; hAnsi = "Roboto" }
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
        // Follows the same description rules as getPipelineDefectImageBytes, with two differences:
        // the position uses the literal "Pos:" label, and quantifications are copied raw with no
        // unit conversion. The result keeps the order of defectInfoList, with one
        // PipeImageDetailBO per defect.
        val defectImageList: MutableList<PipeImageDetailBO> = ArrayList()

        // Traverse each defect, assemble the defect map source data object
        for (defectInfoBO in defectInfoList) {
            // Defect graph object: graph code, defect position, number
            val defectImageBO = PipeImageDetailBO()
            // POSITION: Circumference (Pos: Clock (h:m))
            var position: String? = ""
            // Code: Defect body code
            val mainCode = if (BStringUtils.isNotBlank(defectInfoBO.mainCode)) defectInfoBO.mainCode else ""
            // Main code followed by the characterisation codes
            var combineCode = mainCode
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
            var characterisation: String? = ""
            var quantification: String? = ""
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
                // quantification starts as "", so this append just sets it.
                quantification +=  defectInfoBO.quantificationFirst
            } else if (BStringUtils.isNotBlank(defectInfoBO.quantificationSecond)) {
                quantification +=  defectInfoBO.quantificationSecond
            }
            description = preparePipeDiagramDescriptionForWrapping(
                joinDescription(defectCodeList, defectInfoBO.mainCode, position, characterisation, quantification)
            )
            defectImageBO.apply {
                this.code = combineCode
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
        // Null becomes "", and an empty string is returned as is.
        if (description.isNullOrEmpty()) {
            return description ?: ""
        }
        // The worst case is a string made only of ideographs, which grows from n to 2n − 1
        // characters; e.g. "破裂" becomes "破 裂". Mixed text such as "A破B" is left unchanged because
        // no two ideographs touch.
        val wrapped = StringBuilder(description.length * 2)
        for (i in description.indices) {
            val c = description[i]
            if (i > 0 && isCjkUnifiedIdeograph(description[i - 1]) && isCjkUnifiedIdeograph(c)) {
                wrapped.append(' ')
            }
            wrapped.append(c)
        }
        return wrapped.toString()
    }

    /** True for characters in the CJK Unified Ideographs block (U+4E00..U+9FFF). */
    private fun isCjkUnifiedIdeograph(value: Char): Boolean {
        // Checks only the basic block, so extension ideographs, kana and characters outside the
        // Basic Multilingual Plane get no spaces.
        return value >= '\u4E00' && value <= '\u9FFF'
    }


    /**
     * Fills one copy of the defect table per defect image, in list order. Row 0 holds the photos,
     * row 1 the photo number and caption, and row 3 is the template for the image's defect rows.
     * With no images the single table is blanked instead, so its placeholders do not show.
     */
    private fun fillDefectTable(
        document: XWPFDocument,
        table: XWPFTable,
        defectImageBOList: List<DefectImageBO>?,
        photoNoMap: Map<String, String>
    ) {
        if (CollectionUtils.isNotEmpty(defectImageBOList)) {
            // Each copy is inserted after the previous one, so tables[i] matches
            // defectImageBOList[i] in document order.
            val tables = copyTable(table, defectImageBOList!!.size, document)
            for (i in defectImageBOList.indices) {
                val currentTable = tables[i]
                val currentDefectImage = defectImageBOList[i]

                // Only photos whose files exist are included, the main image first and then its
                // attachments.
                val photos: List<ReportPhotoAsset> = getReportPhotos(currentDefectImage)
                val row0 = currentTable.getRow(0)
                val cell0 = row0.getCell(0)

                // Leaves exactly one empty paragraph, which insertImageToCell removes before
                // adding its own. With no photos the cell simply stays empty.
                clearCellParagraphs(cell0)
                if (photos.isNotEmpty()) {
                    val paths = photos.map { it.path }
                    // The photos share the block width equally and are scaled to fit within 400 pt
                    // of height while keeping their aspect ratio.
                    val inserted = DocHelper.insertImageToCell(
                        cell = cell0,
                        imagePaths = paths.toMutableList(),
                        width = photoBlockWidthPoints(document, currentTable),
                        height = 400,
                        preserveAspectRatio = true
                    )
                    if (inserted) {
                        configurePhotoImageSpacing(cell0)
                    }
                }

                val photoNoReplace: MutableMap<String, String> = HashMap()
                val photoNo = photoNoMap[currentDefectImage.id] ?: ""
                photoNoReplace["\${photoNo}"] = photoNo
                val row1 = currentTable.getRow(1)
                DocHelper.preciseReplaceInRow(row1, photoNoReplace)
                // The caption text is read after ${photoNo} has been replaced, by joining the text
                // of every cell in row 1 with spaces.
                val caption = row1.tableCells.joinToString(" ") { it.text }.trim()
                val expectedPhotoFileNames = photos.map { it.fileName }
                replacePhotoCaptionCell(
                    row1.getCell(0),
                    photoCaptionText(caption, expectedPhotoFileNames)
                )

                val defectList = currentDefectImage.defectList
                val defectTemplateRow = currentTable.getRow(3)
                if (CollectionUtils.isNotEmpty(defectList)) {
                    // One row per defect, in list order, which is also document order.
                    val rows = copyOverviewRowsInDocumentOrder(currentTable, defectTemplateRow, defectList!!.size)
                    for (j in defectList.indices) {
                        val defect = defectList[j]
                        val currentRow = rows[j]
                        val defectMap = DocHelper.getDefectMap(defect)
                        DocHelper.preciseReplaceInRow(currentRow, defectMap)
                    }
                }
                configurePhotoGroup(document, currentTable)
            }
        } else {
            // A missing row 0 or cell 0 is tolerated; the exception is swallowed and blanking
            // continues with the other rows.
            try {
                val firstRow = table.getRow(0)
                val firstCell = firstRow.getCell(0)
                clearCellParagraphs(firstCell)
            } catch (ignored: Exception) {
            }

            val photoNoReplaceMap: MutableMap<String, String> = HashMap()
            photoNoReplaceMap["\${photoNo}"] = ""

            val betweenDividerRow = table.getRow(1)
            DocHelper.preciseReplaceInRow(betweenDividerRow, photoNoReplaceMap)
            // Default spacing of 200 twips (10 pt) after each paragraph of row 1.
            addSpaceAfterRow(betweenDividerRow)

            val defectRow = table.getRow(3)
            // An empty DefectInfoBO makes every defect placeholder in row 3 resolve to "".
            val defectMap = DocHelper.getDefectMap(DefectInfoBO())
            DocHelper.preciseReplaceInRow(defectRow, defectMap)
        }
    }

    /**
     * Sets the space after every paragraph in every cell of the row. spaceTwips is in twips, so
     * the default 20 * 10 gives 10 pt.
     */
    private fun addSpaceAfterRow(row: XWPFTableRow, spaceTwips: Int = 20 * 10) {
        for (cell in row.tableCells) {
            for (paragraph in cell.paragraphs) {
                paragraph.spacingAfter = spaceTwips
            }
        }
    }

    /**
     * Only row 0 is searched, because that is where the slope caption placeholder sits.
     */
    fun replaceSlopeTablePlaceholder(table: XWPFTable, map: Map<String, String>) {
        val row = table.getRow(0)
        DocHelper.preciseReplaceInRow(row, map)
    }

    /**
     * Collects the main image and then each attachment in list order, skipping entries whose path
     * is blank or whose file does not exist.
     */
    private fun getReportPhotos(defectImageBO: DefectImageBO): MutableList<ReportPhotoAsset> {
        val photos: MutableList<ReportPhotoAsset> = ArrayList()

        val fileStorage = defectImageBO.fileStorage
        addExistingReportPhoto(
            photos = photos,
            imagePath = fileStorage?.fileUrl,
            imageName = defectImageBO.imageName,
            storedFileName = fileStorage?.fileName
        )

        for (defectImageAttachBO in (defectImageBO.defectImageAttachBOList ?: emptyList<DefectImageAttachBO>())) {
            val attachFileStorage = defectImageAttachBO.fileStorage
            addExistingReportPhoto(
                photos = photos,
                imagePath = attachFileStorage?.fileUrl,
                imageName = defectImageAttachBO.imageName,
                storedFileName = attachFileStorage?.fileName
            )
        }
        return photos
    }

    private fun addExistingReportPhoto(
        photos: MutableList<ReportPhotoAsset>,
        imagePath: String?,
        imageName: String?,
        storedFileName: String?
    ) {
        // A blank path is skipped before the file system is touched.
        val path = imagePath?.takeIf { it.isNotBlank() } ?: return
        if (File(path).exists()) {
            photos.add(
                ReportPhotoAsset(
                    path = path,
                    fileName = reportPhotoFileName(imageName, storedFileName, path)
                )
            )
        }
    }

    /**
     * A null cell is ignored. The cell always ends with one empty paragraph, since a cell is
     * expected to hold at least one paragraph and insertImageToCell removes one before adding its
     * own.
     */
    private fun clearCellParagraphs(cell: XWPFTableCell?) {
        if (cell == null) return
        while (cell.paragraphs.isNotEmpty()) {
            cell.removeParagraph(0)
        }
        cell.addParagraph()
    }

    private fun editEssentialOverview(
        document: XWPFDocument,
        extraData: ReportExtraDataBO,
        essentialBO: EssentialBO?,
        photoNoMap: Map<String, String>
    ) {
        val abstractTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(
            document, "TABLE_PARTIAL_ABSTRACT"
        )
        // Nothing is filled unless both the TABLE_PARTIAL_ABSTRACT table and the essential data
        // exist; the per-section overview tables depend on the same check.
        if (abstractTable != null && essentialBO != null) {
            val replaceMap = DocHelper.getEssentialMap(essentialBO, extraData.lengthFormatter()!!)
            DocHelper.preciseReplaceInTable(abstractTable, replaceMap)

            val overviewTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(
                document, "Essential_Overview"
            )
            if (overviewTable != null && CollectionUtils.isNotEmpty(essentialBO.inspectedSectionList)) {
                val sections = essentialBO.inspectedSectionList!!
                // One overview table per inspected section, in list order.
                val overviewTables = copyTable(overviewTable, sections.size, document)
                for (i in sections.indices) {
                    val currentTable = overviewTables[i]
                    val inspectedSection = sections[i]
                    val inspectedSectionMap =
                        DocHelper.getEssentialInspectedSectionMap(
                            inspectedSection,
                            extraData.dictDataList,
                            extraData.lang,
                            extraData.lengthFormatter()
                        )
                    DocHelper.preciseReplaceInTable(currentTable, inspectedSectionMap)

                    // Runs after the placeholders are filled, on this section's copy of the table.
                    ensureVideoColumnWidth(currentTable)

                    // Row 5 is the defect template row. It is copied once per defect, or filled
                    // with an empty defect so its placeholders vanish when the section has no
                    // defects.
                    val defectRow = currentTable.getRow(5)
                    if (CollectionUtils.isNotEmpty(inspectedSection.defectList)) {
                        val defectList = orderDefectsForEssentialOverview(inspectedSection.defectList!!)
                        val rows = copyOverviewRowsInDocumentOrder(currentTable, defectRow, defectList.size)
                        for (j in rows.indices) {
                            val currentRow = rows[j]
                            val defect = defectList[j]
                            val defectMap =
                                DocHelper.getEssentialDefectMap(
                                    defect,
                                    extraData.defectCodeList,
                                    photoNoMap,
                                    extraData.lang,
                                    extraData.lengthFormatter()!!
                                )
                            DocHelper.preciseReplaceInRow(currentRow, defectMap)
                            // Applied to the last cell of each filled defect row.
                            DocHelper.preventMidWordBreak(currentRow.tableCells.lastOrNull())
                        }
                    } else {
                        val defectMap =
                            DocHelper.getEssentialDefectMap(
                                DefectInfoBO(),
                                extraData.defectCodeList,
                                photoNoMap,
                                extraData.lang,
                                extraData.lengthFormatter()!!
                            )
                        DocHelper.preciseReplaceInRow(defectRow, defectMap)
                    }
                }
            }
        }
    }

    /**
     * Orders defects for the Essential Overview section by location code, with defects
     * lacking a code placed last.
     */
    internal fun orderDefectsForEssentialOverview(defects: List<DefectInfoBO>): List<DefectInfoBO> {
        // Stable sort by location as text with nulls last, so defects with equal locations keep
        // their order. Text comparison puts "10" before "9".
        return defects.sortedWith(compareBy(nullsLast(naturalOrder<String>())) { it.location })
    }

    /**
     * In six-column rows, widens the column at index 5 to at least 1100 twips by taking width
     * from the column at index 3, provided that column keeps at least 1500 twips.
     */
    @JvmStatic
    internal fun ensureVideoColumnWidth(table: XWPFTable) {
        // Without a known table width in twips, leave the table untouched.
        val tableTwips = tableWidthTwips(table) ?: return

        for (row in table.rows) {
            val cells = row.tableCells
            if (cells.size != ESSENTIAL_DEFECT_COLUMNS) continue // only six-column rows
            val loc = cells[5]
            val action = cells[ESSENTIAL_OBSERVATION_COLUMN]
            val locW = cellWidthTwips(loc, tableTwips) ?: continue
            val actionW = cellWidthTwips(action, tableTwips) ?: continue
            // Example: in a 10000-twip table, the index-5 cell is 1000 twips and the index-3 cell
            // is 4000. need is 100, and the donor would keep 3900 ≥ 1500, so 100 twips move. A
            // 1200-twip index-5 cell gives need ≤ 0 and is skipped.
            val need = VIDEO_COLUMN_MIN_TWIPS - locW // shift enough to reach >= 1100 twips
            if (need <= 0) continue
            // Keep at least 1500 twips on the donor column.
            if (actionW - need < OBSERVATION_COLUMN_MIN_TWIPS) continue
            shiftWidth(loc, action, need, tableTwips)
        }
    }

    /** Move [twips] from [donor] to [target]. Preserves the sum; exact for a %-width table. */
    private fun shiftWidth(target: XWPFTableCell, donor: XWPFTableCell, twips: Int, tableTwips: Int) {
        val targetPct = rawPctWidth(target)
        val donorPct = rawPctWidth(donor)
        // The shift is done in fiftieths of a percent only when both cells have percent widths.
        // Otherwise both cells are rewritten in twips.
        if (targetPct != null && donorPct != null) {
            // %-unit table: convert the twip shift to 50ths-of-a-percent of the table width so the
            // column sum is preserved. Ceil so the target column reaches >= twips.
            val delta = ceil(twips.toDouble() / tableTwips * 5000).toInt()
            setPctWidth(target, targetPct + delta)
            setPctWidth(donor, donorPct - delta)
        } else {
            // Percent and twip cells are both converted to twips here, and setWidth with a plain
            // number writes a twip width. A mixed pair therefore ends up in twips.
            val targetWidth = cellWidthTwips(target, tableTwips)
            val donorWidth = cellWidthTwips(donor, tableTwips)
            if (targetWidth != null && donorWidth != null) {
                target.setWidth((targetWidth + twips).toString())
                donor.setWidth((donorWidth - twips).toString())
            }
        }
    }

    /** Raw 50ths-of-a-percent width for a %-typed cell, or null for a dxa/auto/unset cell. */
    private fun rawPctWidth(cell: XWPFTableCell): Int? {
        // Any failure while reading the XML is treated as having no percent width.
        return try {
            val tcW = cell.ctTc.tcPr?.tcW ?: return null
            if (tcW.type != STTblWidth.PCT) return null
            tcW.w?.toString()?.toIntOrNull()
        } catch (_: Throwable) {
            null
        }
    }

    /** Write a given 50ths-of-a-percent value into a %-typed cell. */
    private fun setPctWidth(cell: XWPFTableCell, pct: Int) {
        // POI's setWidth accepts a percent string, so 550 becomes "11.0%". Values below 1 are
        // raised to 1.
        cell.setWidth("${pct.coerceAtLeast(1) / 50.0}%")
    }

    /**
     * Resolve the full table width in twips. Prefer an explicit dxa tblW; else sum the grid
     * columns. Returns null when unknown (non-dxa and no grid), so callers skip the shift.
     */
    private fun tableWidthTwips(table: XWPFTable): Int? {
        // An explicit twip tblW wins; otherwise the grid columns are summed, e.g. 2000 + 3000 +
        // 5000 = 10000. Non-numeric grid widths count as 0, and a total of 0 or any failure gives
        // null.
        return try {
            val tblPr = table.ctTbl.tblPr
            val fromTblW = tblPr?.tblW
                ?.takeIf { it.type == STTblWidth.DXA }
                ?.w?.toString()?.toIntOrNull()
                ?.takeIf { it > 0 }
            fromTblW ?: table.ctTbl.tblGrid?.gridColList?.sumOf { it.w?.toString()?.toIntOrNull() ?: 0 }
                ?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }



    // ── Internal helpers ──────────────────────────────────────────────

    /**
     * Cell width in twips; percentage widths are converted using the table width.
     */
    private fun cellWidthTwips(cell: XWPFTableCell, tableWidth: Int): Int? {
        // A cell without tcW, or with a non-numeric value, gives null. An unset type is read as
        // twips, while auto and other types give null. Example: percent 500 in a 10000-twip table
        // gives 1000.
        val width = runCatching { cell.ctTc.tcPr?.tcW }.getOrNull() ?: return null
        val value = runCatching { width.w?.toString()?.toIntOrNull() }.getOrNull() ?: return null
        return when (runCatching { width.type }.getOrNull()) {
            STTblWidth.DXA, null -> value
            // Percentage widths are stored in fiftieths of a percent (5000 = 100%)
            STTblWidth.PCT -> (value / PCT_FULL * tableWidth).toInt()
            else -> null
        }
    }

    /**
     * Lowercases only the first character, using the default locale: "Pipe" gives "pipe". Null and
     * "" are returned as they are.
     */
    private fun uncapitalize(str: String?): String? {
        if (!str.isNullOrEmpty()) {
            return str.substring(0, 1).lowercase(Locale.getDefault()) + str.substring(1)
        }
        return str
    }


    /**
     * Builds one section table per group of sections that share a groupKey. Row 0 is the group
     * header, row 2 is the data row template copied per section, and the last row is the group
     * footer. The totals at the top of the chapter come from sectionInfoBO itself, not from the
     * per-group sums.
     */
    private fun editSectionInfoBlock(document: XWPFDocument, extraData: ReportExtraDataBO, sectionInfoBO: SectionInfoBO, sectionMaterialMap: Map<InspectedSectionBO, String>?) {
        val sectionInfoTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Section_Information")
        val sectionInformation = sectionInfoBO.sectionList
        var totalPipeLength = BigDecimal.ZERO
        var totalInspectionLength = BigDecimal.ZERO
        if (sectionInfoTable != null && CollectionUtils.isNotEmpty(sectionInformation)) {
            // Collectors.groupingBy returns a HashMap, so groups appear in that map's order, which
            // need not match the input order. Sections keep their input order within a group, and
            // a null groupKey throws.
            val sectionMap = groupInspectedSectionBO(sectionInformation!!)
            val sectionInfoTables = copyTable(sectionInfoTable, sectionMap.size, document)
            var i = 0
            for ((_, value) in sectionMap) {
                val groupSectionInfoTable = sectionInfoTables[i++]
                val sectionInformationGroup: List<InspectedSectionBO> = value
                if (sectionInformationGroup != null) {
                    val dataTemplateRow = groupSectionInfoTable.getRow(2)!!
                    // Each copy is inserted after the previous one, so list index matches
                    // document order.
                    val sectionRowList = copyOverviewRowsInDocumentOrder(groupSectionInfoTable, dataTemplateRow, sectionInformationGroup.size)
                    var groupTotalPipeLength = BigDecimal.ZERO
                    var groupTotalInspectionLength = BigDecimal.ZERO
                    var groupPipeWidth: BigDecimal? = null
                    var groupPipeShape: String? = null
                    for (j in sectionInformationGroup.indices) {
                        val inspectedSection = sectionInformationGroup[j]
                        // Accumulate group statistics (pipe shape, width, section length, inspection length)
                        if (inspectedSection.width != null) {
                            groupPipeWidth = inspectedSection.width
                        }
                        val groupPipeLength = sectionPipeLength(inspectedSection)
                        if (groupPipeLength != null) {
                            groupTotalPipeLength = groupTotalPipeLength.add(groupPipeLength)
                        }
                        if (inspectedSection.inspectedLength != null) {
                            groupTotalInspectionLength = groupTotalInspectionLength.add(inspectedSection.inspectedLength!!)
                        }
                        groupPipeShape = inspectedSection.shape

                        // The header is filled once, from the first section. Its width is that
                        // section's width at this point, which can differ from the width shown in
                        // the footer.
                        if (j == 0) {
                            // Table header row
                            val sectionHeadRow = groupSectionInfoTable.getRow(0)
                            val headerMap = HashMap<String, String>()
                            val sectionFirstNum = inspectedSection.shape ?: ""
                            val sectionFirst: String = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, sectionFirstNum, "pipe_shape", extraData.lang) // Pipe shape
                            val labelLang = extraData.lang?.ifBlank { null } ?: "en"
                            // The prefix comes from the label replacements of the report language,
                            // with a blank language read as "en".
                            val sectionPrefix = TranslationStore.labelReplacements(labelLang)["\${label.pipe_prefix}"] ?: ""
                            // Text of the header row after label translation, used only to tell
                            // whether the prefix is already present.
                            val sectionShapeZh = sectionHeadRow.tableCells.joinToString(" ") { cell -> cell.text }
                            headerMap["\${label.pipe_prefix}"] = sectionPrefix
                            headerMap["\${PIPE_SHAPE}"] = sectionGroupShapeText(sectionShapeZh, sectionPrefix, sectionFirst)
                            // ${DIM_UNIT} takes the dimension unit symbol of the formatter's unit
                            // system.
                            headerMap["\${PIPE_WIDTH}"] = extraData.lengthFormatter()!!.dimension(groupPipeWidth) ?: "" // Pipe width
                            headerMap["\${DIM_UNIT}"] = extraData.lengthFormatter()!!.system().dimensionUnit().symbol()
                            DocHelper.preciseReplaceInRow(sectionHeadRow, headerMap)
                        }
                        // Table data row
                        val sectionRow = sectionRowList[j]
                        // The row number shown is the row's index minus one. With two header rows,
                        // the first data row at index 2 shows 1, and the third at index 4 shows 3.
                        var sectionInfoNo = groupSectionInfoTable.rows.indexOf(sectionRow) - 1
                        val sectionContentMap = sectionOverviewMap(sectionInfoNo, inspectedSection, extraData.dictDataList, extraData.lang, extraData.lengthFormatter()!!)
                        // Material value
                        val materialNum = sectionMaterialMap?.get(inspectedSection)
                        // A non-blank material value from the caller's map overrides the
                        // ${MATERIAL} value derived from the section itself.
                        if (materialNum != null && BStringUtils.isNotBlank(materialNum)) {
                            sectionContentMap["\${MATERIAL}"] = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, materialNum, "material", extraData.lang)
                        }

                        DocHelper.preciseReplaceInRow(sectionRow, sectionContentMap)
                    }
                    // Last row data statistics (pipe shape, width, count, length, inspection length)
                    val sectionFootRow = groupSectionInfoTable.getRow(groupSectionInfoTable.rows.size - 1)
                    if (sectionFootRow != null) {
                        val footerMap = HashMap<String, String>()
                        footerMap["\${PIPE_SHAPE}"] = DocHelper.getDictNameByValueAndTypeCode(extraData.dictDataList, groupPipeShape ?: "", "pipe_shape", extraData.lang) // Pipe shape
                        footerMap["\${PIPE_WIDTH}"] = extraData.lengthFormatter()!!.dimension(groupPipeWidth) ?: "" // Pipe width
                        footerMap["\${GROUP_TOTAL}"] = sectionInformationGroup.size.toString()
                        // Group lengths are sums over the group's sections, skipping null values.
                        footerMap["\${PIPE_LEN}"] = extraData.lengthFormatter()!!.distance(groupTotalPipeLength) ?: "" // Pipe length
                        footerMap["\${INSP_LEN}"] = extraData.lengthFormatter()!!.distance(groupTotalInspectionLength) ?: "" // Inspected length
                        DocHelper.preciseReplaceInRow(sectionFootRow, footerMap)
                    }
                    totalPipeLength = totalPipeLength.add(groupTotalPipeLength)
                    totalInspectionLength = totalInspectionLength.add(groupTotalInspectionLength)
                }
            }
            // Header statistics
            val headerTotalMap = HashMap<String, String>()
            // Counts all sections, not groups.
            headerTotalMap["\${SECTION_NUM}"] = sectionInformation.size.toString() // Total number of sections
            headerTotalMap["\${TOTAL_LENGTH}"] = extraData.lengthFormatter()!!.distance(sectionInfoBO.totalLength) ?: "" // Total pipe length
            headerTotalMap["\${TOTAL_INSP_LEN}"] = extraData.lengthFormatter()!!.distance(sectionInfoBO.totalInspectedLength) ?: "" // Total inspected length
            DocHelper.preciseReplace(document, headerTotalMap)
        }
    }

    @JvmStatic
    internal fun sectionOverviewMap(
        no: Int,
        section: InspectedSectionBO,
        dictDataList: List<DictData>?,
        lang: String?,
        lengthFormatter: LengthFormatter,
    ): HashMap<String?, String?> = DocHelper.getSectionMap(no, section, dictDataList, lang, lengthFormatter)

    /**
     * Section pipe length used in the section information table.
     */
    internal fun sectionPipeLength(section: InspectedSectionBO): BigDecimal? =
        section.anticipatedInspectionLength ?: section.pipeLength

    /**
     * Replace placeholders in all tables of the document that contain project info placeholders
     */
    private fun replaceProjectInfoInTables(document: XWPFDocument, projectInfoMap: Map<out String?, String?>) {
        // Only tables containing at least one project placeholder are rewritten.
        val tables = document.tables
        for (table in tables) {
            // Check whether the table contains project info placeholders
            if (containsAnyProjectPlaceholder(table, projectInfoMap.keys as MutableSet<String>)) {
                DocHelper.preciseReplaceInTable(table, projectInfoMap)
            }
        }
    }

    private fun containsAnyProjectPlaceholder(table: XWPFTable, placeholders: MutableSet<String>): Boolean {
        // XWPFTable.getText joins the cell text, so a placeholder split across runs is still
        // detected here.
        val tableText = table.text
        if (tableText != null && tableText.isNotEmpty()) {
            for (placeholder in placeholders) {
                if (tableText.contains(placeholder)) {
                    return true
                }
            }
        }
        return false
    }

    // ── copyTable / copyRow ──────────────────────────────────────────

    private fun copyTable(table: XWPFTable?, num: Int, targetDoc: XWPFDocument): List<XWPFTable> {
        // The original table is the first element, and each copy is inserted after the previous
        // copy, so the list is in document order. A num of 0 or 1 returns only the original, and a
        // null table throws.
        val tables = ArrayList<XWPFTable>()
        tables.add(table!!)
        if (num > 1) {
            for (i in 1..<num) {
                val copyTable = TableUtils.copyAndInsertAfter(targetDoc, tables[tables.size - 1])
                tables.add(copyTable)
            }
        }
        return tables
    }

    /**
     * Every copy is inserted directly after the original row, so each new copy lands above the
     * earlier copies. The list [row, c1, c2] is therefore in document order row, c2, c1.
     */
    private fun copyRow(table: XWPFTable, row: XWPFTableRow, num: Int): List<XWPFTableRow> {
        val rows = java.util.ArrayList<XWPFTableRow>()
        rows.add(row)
        if (num > 1) {
            for (i in 1..<num) {
                val copyRow = TableUtils.insertRowAfter(table, row, true)
                rows.add(copyRow)
            }
        }
        return rows
    }

    internal fun copyOverviewRowsInDocumentOrder(
        table: XWPFTable,
        templateRow: XWPFTableRow,
        count: Int,
    ): List<XWPFTableRow> = buildList {
        // Each copy is inserted after the last row added, so list order equals document order:
        // count 3 gives [template, copy1, copy2]. A count of 0 or 1 still returns the template
        // alone.
        add(templateRow)
        repeat(count - 1) {
            add(TableUtils.insertRowAfter(table, last(), true))
        }
    }

    private fun groupInspectedSectionBO(list: List<InspectedSectionBO>): MutableMap<String, List<InspectedSectionBO>> {
        val groupMap: MutableMap<String, List<InspectedSectionBO>> = list.stream()
            .collect(Collectors.groupingBy(
                { it.groupKey!! }
            ))

        return groupMap
    }

    /**
     * Copy the defect detail tables so that there is one set per defect detail
     */
    private fun drawDefectDetailBlock(document: XWPFDocument, num: Int): MutableList<DefectDetailTemplate> {
        // Looks up the five detail tables by bookmark. The originals form the first set, and num −
        // 1 further sets are appended at the end of the document; e.g. num 3 adds two. Each
        // appended set gets a page break before the header, diagram, photo page and slope table,
        // but only a thin spacer line before the defect table, so that table follows the photo
        // page. Missing tables stay null in every set.
        val detailTemplates = ArrayList<DefectDetailTemplate>()

        // Tables copied for defect details
        val headerTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Header_Information")
        val codeTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Coding_Information")
        val photoTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Photographs_Page")
        val defectTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Photographs_Illustration")
        val slopeTable = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CUT_SLOPE_IMAGE_TABLE")

        // The original tables form the first set
        run {
            val defectDetailTemplate = DefectDetailTemplate(
                headerTable,
                codeTable,
                photoTable,
                defectTable,
                slopeTable
            )
            detailTemplates.add(defectDetailTemplate)
        }
        if (num > 1) {
            // Runs num − 1 times; the loop variable is not read, so each pass appends one more set
            // in section order.
            for (i in num downTo 2) {
                addNewPageAtEnd(document) // Add a new page at the end of the document
                val defectDetailTemplate = DefectDetailTemplate()
                if (headerTable != null) {
                    defectDetailTemplate.headerTable = AdvancedTableInserter.createTableAtEndAndCopy(document, headerTable)
                }
                if (codeTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.codeTable = AdvancedTableInserter.createTableAtEndAndCopy(document, codeTable)
                }
                if (photoTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.photoPageTable = AdvancedTableInserter.createTableAtEndAndCopy(document, photoTable)
                }
                if (defectTable != null) {
                    addNewLine(document) // Add a thin spacer line at the end of the document
                    defectDetailTemplate.defectTable = AdvancedTableInserter.createTableAtEndAndCopy(document, defectTable)
                }
                if (slopeTable != null) {
                    addNewPageAtEnd(document) // Add a new page at the end of the document
                    defectDetailTemplate.slopeTable = AdvancedTableInserter.createTableAtEndAndCopy(document, slopeTable)
                }
                detailTemplates.add(defectDetailTemplate)
            }
        }


        return detailTemplates
    }

    /**
     * Add a new line, 50 unit distance
     *
     * @param document Document object
     */
    fun addNewLine(document: XWPFDocument): XWPFParagraph {
        // Exact line spacing counts in twentieths of a point, so 50 gives a 2.5 pt line.
        val newLine = document.createParagraph()

        // Get or set paragraph properties
        val ppr: CTPPr = if (newLine.ctp.isSetPPr) newLine.ctp.pPr else newLine.ctp.addNewPPr()
        // Line spacing
        val spacing: CTSpacing = if (ppr.isSetSpacing) ppr.spacing else ppr.addNewSpacing()
        spacing.lineRule = STLineSpacingRule.EXACT
        spacing.line = BigInteger("50")

        return newLine
    }

    /**
     * Add a new page (place the XWPFParagraph object at the end of the document)
     *
     * @param document Document
     */
    fun addNewPageAtEnd(document: XWPFDocument): XWPFParagraph {
        // An empty paragraph with a single page-break run, appended at the end of the body.
        val newPage = document.createParagraph()
        var breakRun = newPage.createRun()
        breakRun.addBreak(BreakType.PAGE)
        return newPage
    }

    /**
     * Report section title, falling back to the message resources when no translation is stored
     */
    private fun getDocxTitle(no: Int, lang: String): String? {
        // Numbers 1 to 3 are chapter titles, and 5 to 7 are the captions of the diagram, photo and
        // slope parts. Without a stored title, the "docx.section" + number message is used, e.g.
        // "docx.section6".
        val title = TranslationStore.sectionTitle(lang, no)
        if (!title.isNullOrEmpty()) {
            return title
        }
        return I18nUtil.getMessage("docx.section$no", lang)
    }

    // Builds placeholder maps for report sections, defects and documents, and applies label
    // translations and unit-aware text to Word templates.

    @Throws(IOException::class)
    private fun getPlaceholderTemplateInput(extraData: ReportExtraDataBO): InputStream {
        // The bundled template/pipe-report-template.docx on the classpath always takes priority.
        // The report's own template is read only when that resource is absent, and a null result
        // from it throws.
        val url = Objects.requireNonNull(AndroidTemplateFactory::class.java.classLoader)
            .getResourceAsStream("template/pipe-report-template.docx")
        if (url != null) {
            // Prefer the bundled placeholder template; otherwise use the report's own template.
            return url
        }
        return getReportTemplateInput(extraData.reportTemplate)!!
    }

    /**
     * Applies label and form texts to body paragraphs, body tables, and every header and footer,
     * so template labels are translated wherever they sit.
     */
    private fun applyLabelTranslations(doc: XWPFDocument, lang: String, len: LengthFormatter) {
        val replacements = LinkedHashMap<String, String>()
        // label keys first, then form keys (later entries override earlier ones)
        replacements.putAll(TranslationStore.labelReplacements(lang))
        replacements.putAll(TranslationStore.formReplacements(lang))
        // With no translations at all, nothing is replaced, including the unit placeholders.
        if (replacements.isEmpty()) return

        // Substitute the distance / dimension unit placeholders with the symbols
        // of the formatter's unit system.
        val distSym = len.system().distanceUnit()?.symbol()
        val dimSym  = len.system().dimensionUnit()?.symbol()
        val localised = LinkedHashMap<String, String>(replacements.size)
        for (e in replacements.entries) {
            var v = e.value
            // Only values containing "${DI" are scanned. For example, "Length [${DIST_UNIT}]"
            // becomes "Length [" plus the distance unit symbol and "]". A null symbol becomes "".
            if (v.contains("\${DI")) {
                v = v.replace("\${DIST_UNIT}", distSym ?: "")
                     .replace("\${DIM_UNIT}", dimSym ?: "")
            }
            localised[e.key] = v
        }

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
     * Maps the file extension, ignoring case, to a POI picture type constant. Anything else,
     * including no extension, is treated as PNG.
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

    /**
     * Example: 1440 twips give 1440 × 2.54 / 1440 = 2.54 cm.
     */
    fun dxaToCm(dxa: Float): Double {
        return dxa * CM_PER_INCH / TWIPS_PER_INCH
    }


    /**
     * One set of detail tables for a section. Fields stay null when the template has no table
     * under the matching bookmark.
     */
    class DefectDetailTemplate(var headerTable: XWPFTable? = null, var codeTable: XWPFTable? = null, var photoPageTable: XWPFTable? = null, var defectTable: XWPFTable? = null, var slopeTable: XWPFTable? = null)






    // Helper that fills Word tables, rows and cells with text and images,
    // and rotates slope images for the document.
    /**
     * Builds placeholder maps for report headers and defect entries,
     * and replaces placeholders in Word paragraphs.
     */
    private object DocHelper {

        /**
         * The keys are the ${GT_…} placeholders. Null fields become "", the date is formatted with
         * dateFormatter, and the standard goes through the dict lookup for type "standard".
         */
        fun projectInfoConvertToMap(project: Project, dictDataList: List<DictData>?, dateFormatter: DateTimeFormatter, lang: String?): Map<String?, String?> {
            val textMap: MutableMap<String?, String?> = HashMap<String?, String?>()
            textMap.put("\${GT_PROJECT_NAME}", Optional.ofNullable<String?>(project.projectName).orElse(""))
            val projectDate = project.projectDate
            Objects.isNull(projectDate)
            textMap.put("\${GT_PROJECT_DATE}", if (projectDate == null) "" else dateFormatter.format(projectDate))
            textMap.put("\${GT_CLIENT_ORGANIZATION}", Optional.ofNullable<String?>(project.clientOrganization).orElse(""))
            textMap.put("\${GT_COMPANY_NAME}", Optional.ofNullable<String?>(project.companyName).orElse(""))
            textMap.put("\${GT_COUNTRY}", Optional.ofNullable<String?>(project.country).orElse(""))
            val standard = project.standard
            textMap.put("\${GT_STANDARD}", getDictNameByValueAndTypeCode(dictDataList, standard ?: "", "standard", lang))
            textMap.put("\${GT_PROJECT_REMARK}", Optional.ofNullable<String?>(project.nameOfSewerSystem).orElse(""))
            return textMap
        }

        /**
         * ${NO} is the row number passed in. Lengths are formatted as distances, and null results
         * become "".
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
            // Uses the same length rule as the section table totals: the anticipated inspection
            // length if set, otherwise the pipe length.
            val pipeLen = sectionPipeLength(inspectedSection)
            map.put("\${PIPE_LEN}", len.distance(pipeLen) ?: "")
            val insLen = inspectedSection.inspectedLength
            map.put("\${INSP_LEN}", len.distance(insLen) ?: "")
            map.put("\${MATERIAL}", getDictNameByValueAndTypeCode(dictDataList, inspectedSection.material, "material", lang))
            return map
        }

        /**
         * Counts become plain numbers, or "" when null; lengths go through the distance formatter.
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
            // The inspection date is used as stored, without dateFormatter.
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
            // Unlike quantificationValue, converted values carry unit symbols via withSymbol().
            // Every other case, including a non-numeric imperial value, goes through
            // BStringUtils.formatQuantification with the unit.
            if (BStringUtils.isBlank(value)) return ""
            val unitValue = unit ?: ""
            if (len.system() === UnitSystem.IMPERIAL && (unitValue == "mm" || unitValue == "m")) {
                try {
                    var decimal: String?
                    val trimmed = value!!.trim { it <= ' ' }
                    val bd = BigDecimal(trimmed)
                    decimal = if (unitValue == "mm") len.withSymbol().dimension(bd) else len.withSymbol().distance(bd)
                    return if (decimal == null) "" else decimal
                } catch (e: NumberFormatException) {
                    // Non-numeric value: fall back to the plain formatter.
                    return BStringUtils.formatQuantification(value!!, unitValue)
                }
            }
            return BStringUtils.formatQuantification(value!!, unitValue)
        }

        /**
         * Fills the placeholders of one overview defect row. The description joins position,
         * characterisation names and quantities with "; " and falls back to the main code's name.
         */
        fun getEssentialDefectMap(defect: DefectInfoBO, defectCodeList: List<DefectCode>?, photoNoMap: Map<out String?, String?>, lang: String?, len: LengthFormatter): Map<String?, String?> {
            val defectMap = HashMap<String?, String?>()
            defectMap.put("\${loc}", Optional.ofNullable<String?>(defect.location).orElse(""))
            val photoNumber: String? = photoNoMap.get(defect.defectImageId)
            defectMap.put("\${photoNo}", Optional.ofNullable<String?>(photoNumber).orElse(""))
            val videoTime = defect.videoTime
            defectMap.put("\${vRef}", BStringUtils.formatVideoTime(videoTime) ?: "")
            val position = defect.position
            defectMap.put("\${m}", len.distance(position) ?: "")
            val mainCode = Optional.ofNullable<String?>(defect.mainCode).orElse("")
            val characterisationFirst = Optional.ofNullable<String?>(defect.characterisationFirst).orElse("")
            val characterisationSecond = Optional.ofNullable<String?>(defect.characterisationSecond).orElse("")
            // The code text joins the main code and the characterisation suffixes with dots: main
            // "BAB" with "BABA" and "BABB" gives "BAB.A.B". A characterisation that does not start
            // with the main code is appended whole.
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
            if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst) && BStringUtils.isNotBlank(defect.circumferentialLocationSecond)) {
                pos = BStringUtils.format("{}:{}-{}", posLbl, defect.circumferentialLocationFirst, defect.circumferentialLocationSecond)
            } else if (BStringUtils.isNotBlank(defect.circumferentialLocationFirst)) {
                pos = BStringUtils.format("{}:{}", posLbl, defect.circumferentialLocationFirst)
            } else if (BStringUtils.isNotBlank(defect.circumferentialLocationSecond)) {
                pos = BStringUtils.format("{}:{}", posLbl, defect.circumferentialLocationSecond)
            }
            var characterisation: String? = ""
            // Characterisation names need a non-blank main code. With two codes, both must
            // resolve; otherwise the text is "" rather than half a pair.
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

        const val EMPTY_PLACE_HOLDER = ""
        /**
         * A joint value equal to this constant puts "A" in ${j}; any other value, or null, leaves
         * it empty.
         */
        const val JOINT_DEFECT = 1;

        /**
         * Covers the detail header placeholders. Dict-backed fields use the overload with an
         * "other" value, so a "Z" value shows the free text, and lengths and dimensions go through
         * len. ${HEIGHT}/${PIPE_HEIGHT} and ${MATERIAL}/${PIPE_MATERIAL} get the same values, so
         * either spelling in the template is filled.
         */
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
            headerMap["\${PIPE_HEIGHT}"] = len.dimension(videoDetail.height) ?: EMPTY_PLACE_HOLDER
                // The #{WIDTH} key carries the raw width via toString, without unit formatting.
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
            headerMap["\${PIPE_MATERIAL}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.material ?: EMPTY_PLACE_HOLDER, "material", lang, videoDetail.materialOther)
            headerMap["\${PIPE_USE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.sewerSystemUse ?: EMPTY_PLACE_HOLDER, "sewer_system_use_pipe", lang, videoDetail.sewerSystemUseOther)
            headerMap["\${PIPE_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.pipeType ?: EMPTY_PLACE_HOLDER, "pipe_type", lang)
            headerMap["\${LINING_TYPE}"] = getDictNameByValueAndTypeCode(dictDataList, videoDetail.liningType ?: EMPTY_PLACE_HOLDER, "lining_type", lang, videoDetail.liningTypeOther)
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

        /**
         * Fills the photo-page defect row with raw values. c1 and c2 take the fourth character of
         * each characterisation code via analyseCharacter.
         */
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

        /**
         * Matches on DefectCode.code, and the first match wins.
         */
        fun getDefectCodeById(defectCodeList: List<DefectCode>?, id: String): DefectCode? {
            if (CollectionUtils.isNotEmpty(defectCodeList) && BStringUtils.isNotBlank(id)) {
                val defectCodeOptional = defectCodeList!!.stream().filter {id == it.code }.findFirst()
                if (defectCodeOptional.isPresent) {
                    return defectCodeOptional.get()
                }
            }
            return null
        }

        /**
         * Resolves the display name of a dict value; the first entry matching both value and type
         * decides. Its name comes from the standard-code option name, then TranslationStore, then
         * the de or zh name for those languages, then enName, then dictName, and finally the raw
         * value. No match, an empty list or a blank value gives "".
         */
        fun getDictNameByValueAndTypeCode(
            dictDataList: List<DictData>?,
            dictValue: String?,
            typeCode: String,
            lang: String?
        ): String {
            if (CollectionUtils.isEmpty(dictDataList) || BStringUtils.isBlank(dictValue) || BStringUtils.isBlank(typeCode)) {
                return ""
            }
            // The first entry matching value and type decides the result
            for (data in dictDataList!!) {
                if (dictValue == data.dictValue && typeCode == data.typeCode) {
                    val standardCode = AndroidTemplateFactory.dictTypeStandardCodes[typeCode]
                    var dictLabel: String? = if (BStringUtils.isNotBlank(standardCode)) I18nUtil.getDictOptionName(standardCode, data.dictValue, lang) else EMPTY_PLACE_HOLDER
                    if (BStringUtils.isBlank(dictLabel)) {
                        // A blank lang falls back to "en" for TranslationStore, while the de/zh
                        // branch below uses lang as given.
                        dictLabel = TranslationStore.dictName(if (BStringUtils.isNotBlank(lang)) lang!! else "en", typeCode, data.dictValue)
                    }
                    if (BStringUtils.isBlank(dictLabel)) {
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
            return ""
        }

        fun getDictNameByValueAndTypeCode(
            dictDataList: List<DictData>?,
            dictValue: String?,
            typeCode: String,
            lang: String?,
            otherValue: String?
        ): String {
            // "Z" with a non-blank free-text value returns that text directly. Otherwise the
            // normal lookup runs, where "Z" resolves like any other value.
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
        fun preciseReplace(document: XWPFDocument, replacements: Map<out String?, String?>) {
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
        fun preciseReplaceInParagraph(paragraph: XWPFParagraph, replacements: Map<out String?, String?>) {
            // The first pass replaces placeholders that sit whole inside a single run, keeping
            // each run's formatting.
            val runs = paragraph.runs
            if (runs == null || runs.isEmpty() || replacements.isEmpty()) {
                return
            }
            for (run in runs) {
                val originalText = run.getText(0) ?: continue
                val newText = replaceTokens(originalText, replacements)
                if (newText != originalText) {
                    // Directly replace text preserving original formatting
                    run.setText(newText, 0)
                }
            }
            // The second pass catches placeholders split across runs, e.g. "${NA" + "ME}". When
            // the joined text changes, all of it goes into the first run that has text and the
            // other text runs are emptied, so the paragraph takes on the first run's formatting.
            val runTexts = runs.joinToString(separator = "") { run -> run.getText(0) ?: "" }
            if (runTexts.isEmpty()) {
                return
            }
            val newTexts = replaceTokens(runTexts, replacements)
            if (newTexts != runTexts) {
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
        private fun replaceTokens(text: String, replacements: Map<out String?, String?>): String {
            // Replacements are applied in map order and are case-sensitive. A value containing
            // another token can be replaced again by a later entry, and null values become "".
            var newText = text
            for ((token, value) in replacements) {
                if (token.isNullOrEmpty()) continue
                newText = newText.replace(token, value ?: "", ignoreCase = false)
            }
            return newText
        }
        /**
         * Visits every paragraph of every cell; tables nested inside cells are not visited.
         */
        fun preciseReplaceInTable(table: XWPFTable, replacements: Map<out String?, String?>) {
            table.rows.forEach { row ->
                row.tableCells.forEach { cell ->
                    cell.paragraphs.forEach { paragraph ->
                        preciseReplaceInParagraph(paragraph, replacements)
                    }
                }
            }
        }

        /**
         * Turns off the wordWrap paragraph property on every paragraph of the cell; a null cell is
         * ignored.
         */
        fun preventMidWordBreak(cell: XWPFTableCell?) {
            cell?.paragraphs?.forEach { paragraph ->
                paragraph.isWordWrapped = false
            }
        }

        fun preciseReplaceInRow(row: XWPFTableRow, replacements: Map<out String?, String?>) {
            row.tableCells.forEach { cell ->
                cell.paragraphs.forEach { paragraph ->
                    preciseReplaceInParagraph(paragraph, replacements)
                }
            }
        }

        // Returns the fourth character of the code, or the whole code when it is shorter.
        fun analyseCharacter(code: String): String {
            // Example: "BABA" gives "A", while "AB" is returned whole.
            var result: String = code
            if (code.length >= 4) {
                result = code[3].toString()
            }
            return result
        }

        /**
         * Insert multiple images into a table cell, split the width equally
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imagePaths: List<String>?,
            width: Int,
            height: Int,
            preserveAspectRatio: Boolean = false
        ): Boolean {
            // Returns false for a null cell, no paths, or any failure, which is logged. After
            // every existing paragraph is removed, all pictures go into one centred run in a new
            // paragraph. The first removal expects the cell to hold at least one paragraph.
            if (cell == null || CollectionUtils.isEmpty(imagePaths)) {
                return false
            }

            try {
                cell.removeParagraph(0)
                while (cell.paragraphs.isNotEmpty()) {
                    cell.removeParagraph(0)
                }

                // Integer division: 500 pt shared by 3 images gives 166 pt each.
                val lengthPerImage = width / imagePaths!!.size
                val paragraph = cell.addParagraph()
                paragraph.alignment = ParagraphAlignment.CENTER
                val run = paragraph.createRun()

                for (picturePath in imagePaths) {
                    var drawWidth = lengthPerImage.toDouble()
                    var drawHeight = height.toDouble()
                    if (preserveAspectRatio) {
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(picturePath, bounds)
                        // When the bounds cannot be decoded, a 16:9 shape is assumed. Example: a
                        // 250 pt slot, 400 pt height and a 4000×3000 image give ratio min(0.0625,
                        // 0.133) = 0.0625 and a 250×187.5 pt picture.
                        val sourceWidth = if (bounds.outWidth > 0) bounds.outWidth else 16
                        val sourceHeight = if (bounds.outHeight > 0) bounds.outHeight else 9
                        val ratio = min(
                            lengthPerImage.toDouble() / sourceWidth.toDouble(),
                            height.toDouble() / sourceHeight.toDouble()
                        )
                        drawWidth = sourceWidth.toDouble() * ratio
                        drawHeight = sourceHeight.toDouble() * ratio
                    }
                    FileInputStream(picturePath).use { inputStream ->
                        val imageExt = getImageExtension(picturePath)
                        run.addPicture(
                            inputStream,
                            getPictureType(imageExt),
                            picturePath,
                            Units.toEMU(drawWidth),
                            Units.toEMU(drawHeight)
                        )
                    }
                }
                return true
            } catch (e: Exception) {
                log.error("insert image exception:{}", e.message)
                return false
            }
        }

        /**
         * Insert an image into a table cell without top spacing
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imageBits: ByteArray?,
            fileName: String,
            width: Int,
            height: Int
        ) {
            // Delegates with no space above the picture.
            insertImageToCell(cell, imageBits, fileName, width, height, 0)
        }

        /**
         * Insert an image into a table cell
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imageBits: ByteArray?,
            fileName: String,
            width: Int,
            height: Int,
            topSpacingTwips: Int
        ) {
            // Width and height are pixels, converted with pixelToEMU. Null or empty bytes, or a
            // null cell, do nothing, and failures are logged rather than thrown.
            if (cell == null || imageBits == null || imageBits.isEmpty()) {
                return
            }

            try {
                // Remove the cell's existing paragraphs
                cell.removeParagraph(0)
                while (cell.paragraphs.isNotEmpty()) {
                    cell.removeParagraph(0)
                }

                val paragraph = cell.addParagraph()
                configureReportImageParagraph(paragraph, topSpacingTwips)
                val run = paragraph.createRun()
                ByteArrayInputStream(imageBits).use { inputStream ->
                    val imageExt = getImageExtension(fileName)
                    run.addPicture(
                        inputStream, getPictureType(imageExt), fileName,
                        Units.pixelToEMU(width), Units.pixelToEMU(height)
                    )
                }
            } catch (e: Exception) {
                log.error("insert image exception:", e)
            }
        }

        /**
         * Insert an image rotated 90° clockwise into a table cell and mark it for PDF output.
         */
        fun insertRotatedImage(
            cell: XWPFTableCell,
            path: String,
            widthEmu: Int,
            heightEmu: Int
        ) {
            // Adds the picture in a new run of the cell's first paragraph, creating that paragraph
            // if needed. The pre-rotated bytes are tried first. If rotation or insertion fails, it
            // falls back to embedding the original file with a rotation attribute.
            val paragraph = if (cell.paragraphs.isNotEmpty()) {
                cell.paragraphs[0]
            } else {
                cell.addParagraph()
            }
            val run = paragraph.createRun()
            val suffix = getImageExtension(path)

            // Physically rotate the image 90° and embed the rotated bytes directly
            val image = rotateImageCw90(path, suffix)
            if (image != null) {
                try {
                    ByteArrayInputStream(image.bytes).use { inputStream ->
                        val pictureType = if ("png" == suffix) PictureType.PNG else PictureType.JPEG
                        // Fits the rotated image into the box while keeping its shape. Example: a
                        // 6,000,000×3,000,000 EMU box and a 1000×2000 px image give scale
                        // min(6000, 1500) = 1500, i.e. 1,500,000×3,000,000 EMU.
                        val scale = min(
                            widthEmu.toDouble() / image.width.toDouble(),
                            heightEmu.toDouble() / image.height.toDouble()
                        )
                        paragraph.alignment = ParagraphAlignment.CENTER
                        run.addPicture(
                            inputStream, pictureType, path,
                            (image.width * scale).toInt(),
                            (image.height * scale).toInt()
                        )
                        val pictures = run.embeddedPictures
                        markSlopeImageForPdf(pictures.last())
                    }
                    // Returns only after a successful insert, which skips the fallback.
                    return
                } catch (e: Exception) {
                    log.error("insert pre-rotated image exception:", e)
                }
            }

            // Fallback: if the rotated image could not be inserted, set the rot attribute instead
            try {
                // The fallback passes height and width swapped, so the picture's frame fits the
                // box once it is turned by the rot value, which is counted in 60000ths of a
                // degree.
                FileInputStream(path).use { inputStream ->
                    run.addPicture(inputStream, getPictureType(suffix), path, heightEmu, widthEmu)
                    val pictures = run.embeddedPictures
                    val xwpfPicture = pictures[pictures.size - 1]
                    val picture = xwpfPicture.ctPicture
                    picture.spPr.getXfrm().setRot(5400000) // 90°
                    markSlopeImageForPdf(xwpfPicture)
                }
            } catch (e: Exception) {
                log.error("insertRotatedImage exception:", e)
            }
        }

        /**
         * Physically rotate the image 90° clockwise.
         *
         */
        fun rotateImageCw90(path: String, extension: String): RotatedImage? {
            // Decodes the file, rotates it by 90°, and compresses it as PNG when the extension is
            // "png", otherwise as JPEG at quality 90. The returned size is that of the rotated
            // bitmap. An undecodable file or any Throwable gives null.
            var source: Bitmap? = null
            var rotated: Bitmap? = null
            try {
                source = BitmapFactory.decodeFile(path) ?: return null
                val matrix = Matrix().apply { postRotate(90f) }
                rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                val output = ByteArrayOutputStream()
                val format = if ("png" == extension) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                // The quality setting matters only for JPEG, since PNG output is lossless.
                val quality = if ("png" == extension) 100 else 90
                rotated.compress(format, quality, output)
                return RotatedImage(output.toByteArray(), rotated.width, rotated.height)
            } catch (t: Throwable) {
                log.warn("rotate slope image failed, fall back to rot attribute: {}", t.message)
                return null
            } finally {
                // The rotated bitmap is recycled only when it is a separate object from the
                // source, so the same bitmap is never recycled twice.
                if (rotated != null && rotated !== source) {
                    rotated.recycle()
                }
                source?.recycle()
            }
        }

        /**
         * Get image file extension (lowercase)
         */
        fun getImageExtension(filePath: String): String {
            // Returns the text after the last dot, lowercased. No dot, or a dot only at index 0,
            // gives "".
            val dot = filePath.lastIndexOf('.')
            return if (dot > 0) {
                filePath.substring(dot + 1).lowercase(Locale.getDefault())
            } else {
                ""
            }
        }

        /**
         * Automatically obtain image type based on file extension
         */
        fun getPictureType(extension: String): PictureType {
            // Unknown or empty extensions are embedded as JPEG.
            return when (extension.lowercase(Locale.getDefault())) {
                "png" -> PictureType.PNG
                "jpg", "jpeg" -> PictureType.JPEG
                "bmp" -> PictureType.BMP
                "gif" -> PictureType.GIF
                "dib" -> PictureType.DIB
                "emf" -> PictureType.EMF
                "wmf" -> PictureType.WMF
                else -> PictureType.JPEG
            }
        }

        /**
         * Compressed bytes of the rotated image, with its pixel width and height.
         */
        class RotatedImage(val bytes: ByteArray, val width: Int, val height: Int)
    }
}
