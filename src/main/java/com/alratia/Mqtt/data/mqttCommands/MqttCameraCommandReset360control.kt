package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Camera 动作指令 -- 360回正，默认停止
 */

data class MqttCameraCommandReset360control(
    var operation: String=MqttTopicEmun.args_Stop,
)
