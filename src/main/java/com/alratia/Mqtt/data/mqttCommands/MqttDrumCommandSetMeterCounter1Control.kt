package com.alratia.Mqtt.data.mqttCommands

/**
 * Set-meter-counter command of the cable drum: the new counter value in metres.
 */
data class MqttDrumCommandSetMeterCounter1Control(
    var value: Float = 0f,
)
