/*
 * Holds what one report is filled from: the project, a section summary, the section detail list,
 * an EssentialBO and photoNoMap. All of these stay null until set.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.Project

class ReportTemplateBO {
    /**
     * 项目信息
     */
    @JvmField
    var project: Project? = null

    /**
     * 检测部分
     */
    @JvmField
    var sectionInfo: SectionInfoBO? = null

    /**
     * 缺陷信息列表
     */
    @JvmField
    var sectionDetailList: List<SectionDetailBO>? = null
    @JvmField
    var essential: EssentialBO? = null
    @JvmField
    var photoNoMap: Map<String, String>? = null
}
