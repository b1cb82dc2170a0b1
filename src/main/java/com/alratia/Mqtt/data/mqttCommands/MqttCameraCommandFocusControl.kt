package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Camera 动作指令 -- 镜头对焦，默认停止
 */

data class MqttCameraCommandFocusControl(
    var focus: String=MqttTopicEmun.args_Stop,
)
