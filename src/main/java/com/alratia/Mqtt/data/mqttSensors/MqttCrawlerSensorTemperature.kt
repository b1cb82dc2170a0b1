/*
 * One mutable float value plus ts, both zero by default, so it can be built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSensors

data class MqttCrawlerSensorTemperature(
    var value: Float = 0f,
    var ts: Long = 0,
)
