package com.alratia.robot.model

import com.alratia.robot.helper.dao.ReportStandardCodeInfo

//缺陷数据模板
data class DefectDataInfo(
        //缺陷主体代码
    var MainCode1: ReportStandardCodeInfo = ReportStandardCodeInfo(),
    //钟点位置
    var ClockPlace: String = "",
    //特征代码1
    var Characterisation1: ReportStandardCodeInfo = ReportStandardCodeInfo(),
    //特征代码2
    var Characterisation2: ReportStandardCodeInfo = ReportStandardCodeInfo(),
    //特征代码3
    var Characterisation3: ReportStandardCodeInfo = ReportStandardCodeInfo(),
    //备注内容
    var Comment: String = "",

    var PicturesList: Array<String> = emptyArray()
)
