/*
 * Carries one mutable operation string; the empty default lets it be built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSystemCommands

data class MqttSystemCommandSafety(
    var operation: String = ""
)
