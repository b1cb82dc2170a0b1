package com.alratia.robot.helper.dao

/**
 * Description:打开视频文件时绑定一个id，然后所有的传感器数据同时也绑定这个id，以便和视频文件对应上
 *
 */
data class SlopeData(
        var sdId: Long = 0L,
        var pid: Long? = 0L,
        var sid: Long? = 0L,
        var videoPath: String = "",// 视频存放地址
        // 此状态表示切换了数据源，传感器进行了归零操作（此种状态下，以此刻为基准进行累积，之前的数据都算错误数据）
        val zeroed: Boolean = false,
        // 创建时间
        var createTime: Long = System.currentTimeMillis()
)
