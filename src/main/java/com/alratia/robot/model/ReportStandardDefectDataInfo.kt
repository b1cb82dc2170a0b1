/*
 * Groups one main code with three arrays of characterisation codes; every field has an empty
 * default, so the class can be built without arguments.
 */
package com.alratia.robot.model

import com.alratia.robot.helper.dao.ReportStandardCodeInfo

data class ReportStandardDefectDataInfo(
    var MainCode1: ReportStandardCodeInfo = ReportStandardCodeInfo(),

    //缺陷描述.声明属性Characterisation1Arr,类型为ReportStandardCodeInfo数组..所以 需要定义 数组默认值
    var Characterisation1Arr: Array<ReportStandardCodeInfo> = arrayOf(),
    var Characterisation2Arr: Array<ReportStandardCodeInfo> = arrayOf(),
    var Characterisation3Arr: Array<ReportStandardCodeInfo> = arrayOf()
)
