package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

/**
 * Mqtt Crawler 动作指令 -- 离合，默认关
 */
data class MqttCrawlerCommandCluthcontrol(
    var clutch_control: String=MqttTopicEmun.args_off,
)
