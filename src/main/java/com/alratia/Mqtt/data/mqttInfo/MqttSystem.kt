/*
 * Holds the MQTT software version string, empty by default.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttSystem(
    var mqtt_sw: String = ""
)
