/*
 * One sample of distance, three angles and a time, all zero until assigned.
 */
package com.alratia.robot.model

/**
 * 录像中按距离记录的一次姿态采样。
 */
class DepositionData {
    var distance: Float = 0f
    var rollAngle: Float = 0f
    var courseAngle: Float = 0f
    var angle: Float = 0f
    var time: Long = 0
}
