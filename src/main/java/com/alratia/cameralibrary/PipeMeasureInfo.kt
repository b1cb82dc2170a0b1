package com.alratia.cameralibrary

data class PipeMeasureInfo(
    var time: Long = 0,// 创建时间(毫秒值)
    var distanceInPipeline: Float = 0f,// 缺陷管内距离
    var measureTypeCode: Int = 0,// 测量类型
    var measureTypeName: String = "",// 测量类型
    var results: Float = 0f,// 测量结果
    var Unit: String = "",// 单位
    var pictureName: String = "",// 照片名
    var projectName: String = "",// 项目名称
    var startManHoleID: String = "",// 起始井号
    var endManHoleID: String = ""// 终止井号
)
