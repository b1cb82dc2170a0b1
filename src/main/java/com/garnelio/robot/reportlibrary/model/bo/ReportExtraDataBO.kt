/*
 * Holds the extra inputs for building a report: templates, dictionary and defect-code lists, file
 * paths, language, included pages and unit system. It also forwards progress to an optional
 * listener, and that progress only ever rises. reportProgress clamps each value to 0..100, drops
 * any value not above the last one sent, and swallows exceptions thrown by the listener. Assigning
 * a new listener resets the last-sent value, so a fresh run can begin again from 0.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import kotlin.math.max
import kotlin.math.min

class ReportExtraDataBO {
    @JvmField
    var format: String? = null
    var slopeTemplate: ReportTemplate? = null
    @JvmField
    var reportTemplate: ReportTemplate? = null
    @JvmField
    var dictDataList: List<DictData>? = null
    @JvmField
    var defectCodeList: List<DefectCode>? = null
    @JvmField
    var targetFile: String? = null

    /**
     * 报表中坡度/坡向插图
     */
    @JvmField
    var cutSlopeImageMap: Map<String, String>? = null
    var cutSlopeImage: String? = null
    @JvmField
    var docxFile: String? = null
    /**
     * 报表语言
     */
    @JvmField
    var lang: String? = null
    /**
     * 报表包含的页面
     */
    var includedPages: Set<String>? = null
    /**
     * 单位制，默认米制；字段为空时也按米制返回。
     */
    var unitSystem: UnitSystem = UnitSystem.METRIC
        get() = field ?: UnitSystem.METRIC
    /**
     * 报表生成进度监听器。null 表示不需要进度反馈。
     */
    var progressListener: ReportProgressListener? = null
        set(listener) {
            field = listener
            // Reset to -1 so that the next run's first report, even at 0, passes the increase
            // check in reportProgress.
            lastReportedPercent = -1
        }
    private var lastReportedPercent = -1

    /**
     * 通过字符串设置单位制
     */
    fun setUnitSystem(unitSystem: String?) {
        this.unitSystem = UnitSystem.parse(unitSystem)
    }

    /**
     * 返回与当前单位制对应的长度格式化工具
     */
    fun lengthFormatter(): LengthFormatter = LengthFormatter.of(unitSystem)

    /**
     * 上报进度（内部会对进度做节流，确保递增），监听器抛出的异常将被吞掉。
     */
    fun reportProgress(percent: Int, stage: String) {
        val listener = progressListener ?: return
        // For example, 130 becomes 100 and -5 becomes 0.
        val safe = max(0, min(100, percent))
        // If 40 was the last value sent, a later 40 or 35 is dropped while 41 goes through.
        if (safe <= lastReportedPercent) return
        lastReportedPercent = safe
        try {
            listener.onProgress(safe, stage)
        } catch (ignored: Exception) {
            // 监听器不应影响生成流程
        }
    }

}
