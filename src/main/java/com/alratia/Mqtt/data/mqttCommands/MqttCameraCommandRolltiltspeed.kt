package com.alratia.Mqtt.data.mqttCommands

/**
 * Mqtt Camera 动作指令 -- 横滚/倾斜速度
 */
data class MqttCameraCommandRolltiltspeed(
    var roll_mot: Int=0,//横滚电机运动
    var tilt_mot: Int=0,//倾斜电机运动
)
