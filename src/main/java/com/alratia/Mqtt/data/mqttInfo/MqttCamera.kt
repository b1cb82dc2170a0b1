/*
 * Holds a camera's model and cam_link strings, both empty by default.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCamera(
    var model: String = "",
    var cam_link: String = "",
)
