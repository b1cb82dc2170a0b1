/*
 * Two mutable float pressures plus ts, all zero by default, so it can be built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSensors

data class MqttCrawlerSensorPressure(
    var pressure_1: Float = 0f,
    var pressure_2: Float = 0f,
    var ts: Long = 0,
)
