package com.alratia.T100.datas

//录像时间与云台角度信息
data class RecordAndAngleInfo(
    var recordTime: Long = 0L,// 录像时间
    var curTime: Long = 0L, // 当前时间点
    var ptzRollAngle: Float = 0F//云台角度
)
