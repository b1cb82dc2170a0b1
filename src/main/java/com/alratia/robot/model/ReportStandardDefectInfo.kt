/*
 * Wraps an array of defect data entries, empty by default.
 */
package com.alratia.robot.model

data class ReportStandardDefectInfo(
    // 缺陷数据 列表
    var MyDefectDataArr: Array<ReportStandardDefectDataInfo> = arrayOf()
)
