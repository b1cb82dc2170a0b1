package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Camera 动作指令 -- 变焦，默认停止
 */
data class MqttCameraCommandZoomControl(
    var zoom: String=MqttTopicEmun.args_Stop,
)
