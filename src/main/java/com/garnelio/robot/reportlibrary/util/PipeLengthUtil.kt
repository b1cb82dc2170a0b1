/*
 * Derives pipe inspection lengths from the positions of BDC and BCE observations. filterPipeLength
 * fills in missing lengths on each section, copies them to length and returns their sum.
 * filterInspectionLength turns DefectInfo entries into code and position pairs for
 * resolveInspectionLength, which picks the length.
 */
package com.garnelio.robot.reportlibrary.util

import com.garnelio.robot.reportlibrary.model.DefectInfo
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.SectionDetailBO
import java.math.BigDecimal

/**
 * 管长工具类
 **/
object PipeLengthUtil {
    /**
     * 过滤管长
     */
    fun filterPipeLength(sectionList: List<SectionDetailBO>): BigDecimal {
        var pipeLength = BigDecimal.ZERO

        // Any exception, such as a section without titleInformation, ends the loop; the stack
        // trace is printed and the sum reached so far is returned.
        try {
            for (sectionDetail in sectionList) {
                val ctx = sectionDetail.titleInformation!!

                // 检查条件：长度为空 且 有缺陷信息
                if (ctx.inspectionLength == null && CollectionUtils.isNotEmpty(sectionDetail.defectInfoBOList)) {

                    val defectList = sectionDetail.defectInfoBOList!!
                    // The first BDC defect wins even when its position is null, in which case the
                    // length stays null and BCE is not tried.
                    val targetDefect: DefectInfoBO? = defectList.firstOrNull { "BDC".equals(it.mainCode, ignoreCase = true) } ?: defectList.find { "BCE".equals(it.mainCode, ignoreCase = true) }
                    targetDefect?.position?.let { pos ->
                        sectionDetail.titleInformation!!.inspectionLength = pos
                    }
                }

                // 累加管长
                if (ctx.inspectionLength != null) {
                    // ctx is the object just updated, so a filled-in length is counted; sections
                    // with 12.5 and with no length but a BDC at 30 sum to 42.5.
                    pipeLength = pipeLength.add(ctx.inspectionLength)

                    ctx.length = ctx.inspectionLength
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pipeLength
    }

    /**
     * 处理管长
     */
    fun filterInspectionLength(defectList: List<DefectInfo>?, titleInformation: TitleInformation) {
        val inspectionLength = titleInformation.inspectionLength
        val observations = (defectList ?: emptyList()).map { it.mainCode to it.position }
        // Unlike filterPipeLength, a found position replaces even an existing length; a null list
        // leaves the stored value in place.
        titleInformation.inspectionLength = resolveInspectionLength(inspectionLength, observations)
    }

    /**
     * 依次按 BDC、BCE 查找非负位置作为管长，均未找到时保留原管长
     */
    fun resolveInspectionLength(
        storedLength: BigDecimal?,
        observations: List<Pair<String?, BigDecimal?>>
    ): BigDecimal? {
        // Negative and null positions are skipped: for [("BCE",40),("BDC",-1)] the BDC pass finds
        // nothing and 40 is returned.
        val resolved = listOf("BDC", "BCE").firstNotNullOfOrNull { code ->
            observations.firstOrNull { (mainCode, position) ->
                code.equals(mainCode, ignoreCase = true) && position != null && position.signum() >= 0
            }?.second
        }
        return resolved ?: storedLength
    }

}
