/*
 * Mutable float roll and tilt plus ts, all zero by default, so it can be built with no arguments.
 */
package com.alratia.Mqtt.data.mqttSensors

data class MqttCameraSensorRollTiltAngle(
    var roll: Float = 0f,
    var tilt: Float = 0f,
    var ts: Long = 0,
)
