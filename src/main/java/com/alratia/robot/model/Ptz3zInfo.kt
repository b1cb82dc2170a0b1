package com.alratia.robot.model

/**
 * 云台三轴姿态信息
 */
data class Ptz3zInfo (
    var commandStr: String = "",
    /** 机器地理姿态在Z轴（偏航角）上的值 */
    var yawToEarth: Float = 0.0f,
    var rollToEarth: Float = 0.0f,
    var pitchToEarth: Float = 0.0f,
    /** 机器与死床夹角在Z轴上的值 */
    var yawToBed: Float = 0.0f,
    var rollToBed: Float = 0.0f,
    var pitchToBed: Float = 0.0f,
    /** 云台协议版本号*/
    var protocolVersion: String = "",
    /** 后置摄像头指令*/
    var backCamCommand: String = "",
    /** 后置摄像头协议版本号*/
    var backCamProtocolVersion: String = ""
)
