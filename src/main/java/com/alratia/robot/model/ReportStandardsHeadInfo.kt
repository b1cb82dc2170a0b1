package com.alratia.robot.model

import com.alratia.robot.helper.dao.ReportStandardCodeInfo

/**
 * No field has a default, so all six lists must be given on construction. Equals compares these
 * arrays by reference, not contents.
 */
data class ReportStandardsHeadInfo(
    // 管道形状 列表
    var ShapeArr: Array<ReportStandardCodeInfo>,
    // 管道材质 列表
    var MaterialArr: Array<ReportStandardCodeInfo>,
    // 管道内衬材质 列表
    var LiningMaterialArr: Array<ReportStandardCodeInfo>,
    // 管道类型 列表
    var TypeOfSewerArr: Array<ReportStandardCodeInfo>,
    // 管道功能 列表
    var UseOfSewerArr: Array<ReportStandardCodeInfo>,
    // 天气状况 列表
    var WeatherArr: Array<ReportStandardCodeInfo>
)
