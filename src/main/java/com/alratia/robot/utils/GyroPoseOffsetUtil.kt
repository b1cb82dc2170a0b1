/*
 * Wraps pitch and roll into a Pose without changing them.
 */
package com.alratia.robot.utils

/** 陀螺仪姿态：原样返回俯仰角与横滚角。 */
object GyroPoseOffsetUtil {

    data class Pose(val pitch: Float, val roll: Float)

    fun apply(pitch: Float, roll: Float, protocolType: Int): Pose {
        return Pose(pitch, roll)
    }
}
