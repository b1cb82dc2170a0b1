/*
 * Shared string keys for the bound PDF defect form template and its report sections, plus a list
 * of font file names.
 */
package com.garnelio.robot.reportlibrary.constant

object Constant {

    // 绑定的PDF表单模板名称
    const val DEFECT_FORM_NAME = "defectForm"

    // 一般信息
    const val GENERAL = "general"
    // 检查地点
    const val INSPECTION_LOCATION = "inspectionLocation"
    // 检查详情
    const val INSPECTION_DETAILS = "inspectionDetails"
    // 管道详情
    const val PIPELINE_DETAILS = "pipelineDetails"
    // 检查井详情
    const val MANHOLE_DETAILS = "manholeDetails"
    // 其他
    const val OTHER = "other"

    @JvmField
    val FONT_FILES: List<String> = listOf("Roboto-Bold.ttf")
}
