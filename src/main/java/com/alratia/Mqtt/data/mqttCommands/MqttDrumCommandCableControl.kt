package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

// Drum cable control parameters command
data class MqttDrumCommandCableControl(
    var cable_control: String=MqttTopicEmun.args_Drum_Hold,
    var speed: Int = 0,
    var force: Int = 0,
)
