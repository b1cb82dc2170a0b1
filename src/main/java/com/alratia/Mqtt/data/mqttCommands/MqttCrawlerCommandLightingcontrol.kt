package com.alratia.Mqtt.data.mqttCommands

/**
 * Mqtt Crawler 动作指令 -- 尾部灯光
 */
data class MqttCrawlerCommandLightingcontrol(
    var rear_light: Int = 0, //尾部灯光控制
)
