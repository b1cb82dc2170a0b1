package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

// Sonde control command.
data class MqttCrawlerCommandSondecontrol(
    var sonde_control: String=MqttTopicEmun.args_off,
)
