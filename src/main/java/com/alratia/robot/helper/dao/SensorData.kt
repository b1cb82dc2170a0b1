/*
 * Holds one timestamped sample of gimbal and crawler angles, heading and travelled distance.
 * comparativeInfo turns the crawler fields into one comma-joined string for comparison.
 */
package com.alratia.robot.helper.dao

data class SensorData(
        var sdId: Long = 0L,
        // 当前数据对应的系统时间（毫秒）
        val currentTime: Long = System.currentTimeMillis(),

        // 视频时间戳
        val videoTime: Long = 0L,

        // 云台俯仰角度
        val ptzPitchAngle: Double = 0.0,
        // 云台摇摆/横滚角度
        val ptzRollAngle: Double = 0.0,

        // 履带的俯仰角度
        val crawlPitchAngle: Double = 0.0,
        // 履带的摇摆/横滚角度
        val crawlRollAngle: Double = 0.0,

        // 数据当前的航向角度
        val courseAngle: Double = 0.0,
        // 对应设备运行走过的距离，原始值
        val distance: Double = 0.0,
        // 对应设备运行走过的距离，绝对值
        val absDistance: Double = 0.0

) {

    /**
     * 提取对比信息以供计算
     */
    fun comparativeInfo(): String {
        // Only crawler pitch, roll, heading and raw distance go in, in that order, e.g.
        // 1.0,0.0,90.0,12.5; absDistance, the times and the gimbal angles are left out.
        return "$crawlPitchAngle,$crawlRollAngle,$courseAngle,$distance"
    }

}
