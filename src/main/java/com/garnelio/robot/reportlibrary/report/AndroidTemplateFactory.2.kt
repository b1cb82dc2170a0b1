package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.model.DefectCode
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
import com.garnelio.robot.reportlibrary.util.BStringUtils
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

object AndroidTemplateFactory {

    /** 英寸转twip比例系数: 1英寸=1440 twip */
    const val TWIPS_PER_INCH = 1440
    const val POINTS_PER_INCH = 72
    const val CM_PER_INCH = 2.54
    const val DXA_PER_INCH = 20

    /**
     * 210 mm / 25.4 × 1440 ≈ 11905.5, rounded to 11906 twips.
     */
    private const val DEFAULT_A4_WIDTH_TWIPS = 11906L
    private const val ESSENTIAL_DEFECT_COLUMNS = 6
    private const val ESSENTIAL_OBSERVATION_COLUMN = 3
    private const val OBSERVATION_COLUMN_MIN_TWIPS = 1500
    private const val VIDEO_COLUMN_MIN_TWIPS = 1100

    /** A4 页面宽度（磅，210mm） */
    private const val PAGE_WIDTH = 595.28f

    /** 表格全宽（OOXML pct 单位，5000 即 100%） */
    private const val PCT_FULL = 5000.0

    private val log: Logger = LoggerFactory.getLogger(AndroidTemplateFactory::class.java)

    @Volatile
    private var dictTypeStandardCodes: Map<String, String> = LinkedHashMap()

    /**
     * null resets to an empty map. The field is replaced whole and is volatile, so other threads
     * see either the old map or the new one.
     */
    fun setDictTypeStandardCodes(codes: Map<String, String>?) {
        dictTypeStandardCodes = codes ?: LinkedHashMap()
    }

    @Volatile
    private var pdfConverter: PdfConverter = NativePdfConverter()

    /**
     * null restores the built-in converter. This is an object, so the choice applies to every
     * report in the process.
     */
    fun setPdfConverter(converter: PdfConverter?) {
        pdfConverter = converter ?: NativePdfConverter()
    }

    /**
     * Reciprocal of CM_PER_INCH: 1 / 2.54 ≈ 0.3937.
     */
    val INCH_PER_CM: Double = 0.39370078740157477

    private val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(TimeZone.getDefault().toZoneId())

    private var tocBookmarkIdSeq: Int = 5000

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
        // Metric reports, and units other than "mm" and "m", keep the stored text. The value!! is
        // safe because blank input returned above.
        if (len.system() != UnitSystem.IMPERIAL || (u != "mm" && u != "m")) {
            return value!!
        }
        return try {
            // BigDecimal rejects surrounding whitespace, so the value is trimmed first.
            val si = BigDecimal(value!!.trim { it <= ' ' })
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
        defectCodeList: List<DefectCode>,
        pipeDiagramBO: PipeDiagramBO,
        len: LengthFormatter,
        lang: String?
    ): DrawPipeImageBO {
        val pipeImageBO = PipeImageBO()
        // Missing node references become "" rather than null on the diagram.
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
                // Characterisation suffixes are appended only when mainCode is non-blank, so a
                // defect without a main code gets an empty code even if it has characterisations.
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
                // A defect whose image id has no photo number gets "".
                tmp.photoNo = photoNoMap[defect.defectImageId] ?: ""
                val tPos = posLabel(lang)
                var description = ""
                // Both locations give "label:first-second"; only one gives "label:value"; neither
                // leaves the description empty.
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
                var defectName = ""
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
                    // A characterisation not found in defectCodeList contributes "", so one miss
                    // yields "name," or ",name".
                    val one1 = if (one != null) one.name else ""
                    val two1 = if (two != null) two.name else ""
                    defectName = BStringUtils.format("{},{}", one1, two1)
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
                var quantifiedValue = ""
                // Two quantities are joined as "q1,q2", each converted separately by its own unit.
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
                tmp.description = preparePipeDiagramDescriptionForWrapping(
                    joinDescription(defectCodeList, defect.mainCode, description, defectName, quantifiedValue)
                )
                defectDetailList.add(tmp)
            }
            pipeImageBO.defectList = defectDetailList
        }
        return PipeDiagramDrawer.draw(pipeImageBO, pipeDiagramBO, len)
    }

    /**
     * 「缺陷详情」管段结构示意图的管段总长来源：
     * 优先 anticipatedInspectionLength；
     * 否则为录像实际检测长度 [TitleInformation.inspectionLength]；
     * 再退为视频总长；最后为最大缺陷位置（均无则为 0）。各源均须 > 0。
     */
    private fun diagramTotalLength(videoDetail: TitleInformation, defectList: List<DefectInfoBO>?): BigDecimal {
        val planned = videoDetail.anticipatedInspectionLength
        // Zero or negative values fall through to the next source, so a planned length of 0 does
        // not blank the diagram.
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
        // A null or empty defect list, or only non-positive positions, leaves this at 0.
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
        val parent = file.parentFile ?: return
        // mkdirs() also returns false when another thread created the directory first, so
        // isDirectory is checked again and only a directory that is still absent throws.
        if (!parent.isDirectory && !parent.mkdirs() && !parent.isDirectory) {
            throw IOException("创建目录失败: $parent")
        }
    }

    /**
     * 获取报告模板输入流：storeType=2 且文件存在时读外部文件路径，否则从 classpath 读取
     */
    @Throws(IOException::class)
    private fun getReportTemplateInput(reportTemplate: ReportTemplate?): InputStream? {
        if (reportTemplate == null) {
            return null
        }
        // type=2：外部文件路径
        if (reportTemplate.storeType != null) {
            val type = reportTemplate.storeType
            if (type != null) {
                // storeType 2 reads filePath from disk only if it names an existing regular file.
                // Otherwise the same filePath is looked up on the classpath. The caller must close
                // the returned stream.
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
        // A null filePath yields null rather than an exception.
        return if (resourcePath != null) JarResourceReader.getResourceAsStream(resourcePath) else null
    }

    /**
     * 根据 ID 从缺陷代码列表中查找
     */
    fun getDefectCodeById(defectCodeList: List<DefectCode>?, id: String): DefectCode? {
        // An empty list or blank id returns null. With duplicate codes, the first in list order
        // wins.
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
        // Same report, passing null as the third argument.
        return generatePipeReport(extraData, reportData, null)
    }

    private fun translateDefectCodes(extraData: ReportExtraDataBO) {
        val lang = extraData.lang
        // A blank language leaves every defect name untouched.
        if (lang.isNullOrBlank()) { return }
        val list = extraData.defectCodeList ?: return
        // 把缺陷名统一改写为计划语言的译文，统计命中数
        var hit = 0
        for (dc in list) {
            if (dc == null) continue
            val key = defectTranslationKey(dc.uniqueCode, dc.getFullCode(), dc.getType()) ?: continue
            val n = TranslationStore.defectName(lang, key) ?: continue
            // All four language name fields get the same translation, so later code reading any
            // language's field sees the plan language. Entries in extraData's list are changed in
            // place.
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
                lang, list.size, hit, sample?.uniqueCode, sample?.getFullCode()
            )
        }
    }
}
