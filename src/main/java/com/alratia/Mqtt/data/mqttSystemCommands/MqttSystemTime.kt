/*
 * Wraps one mutable Long ts that defaults to zero, so it builds without arguments.
 */
package com.alratia.Mqtt.data.mqttSystemCommands

data class MqttSystemTime(
    var ts: Long = 0L
)
