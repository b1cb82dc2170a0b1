package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Camera 动作指令 -- 激光，默认关
 */
data class MqttCameraCommandLaser(
    var operation: String=MqttTopicEmun.args_off,
)
