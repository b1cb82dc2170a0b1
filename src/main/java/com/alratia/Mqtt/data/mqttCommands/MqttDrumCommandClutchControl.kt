/*
 * Carries the clutch control value as a string, defaulting to MqttTopicEmun.args_off.
 */
package com.alratia.Mqtt.data.mqttCommands

import com.alratia.Mqtt.data.MqttTopicEmun

data class MqttDrumCommandClutchControl(
    var clutch_control: String=MqttTopicEmun.args_off,
)
