/*
 * Pairs a mutable reason string with a Long ts, defaulting to empty and zero.
 */
package com.alratia.Mqtt.data.mqttSystemCommands

data class MqttSystemRefresh(
    var reason: String = "",
    var ts: Long = 0L
)
