/*
 * Mutable data class with a status that starts as MqttTopicEmun.args_off and ts at 0, so it can be
 * built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSensors

import com.alratia.Mqtt.data.MqttTopicEmun

data class MqttCameraSensorLaser(
    var status: String = MqttTopicEmun.args_off,
    var ts: Long = 0,
)
