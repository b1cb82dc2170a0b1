package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Crawler 动作指令 -- 举升，默认停止
 */
data class MqttCrawlerCommandLiftingOperation(
    var operation: String=MqttTopicEmun.args_Stop,
)
