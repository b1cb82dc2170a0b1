/*
 * Mutable integer height plus ts, both zero by default, so it can be built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSensors

data class MqttCrawlerSensorLiftingHeight(
    var height: Int = 0,
    var ts: Long = 0,
)
