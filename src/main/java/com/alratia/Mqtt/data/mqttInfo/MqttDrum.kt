/*
 * Holds only a drum model string, which is empty until set.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttDrum(
    var model: String = ""
)
