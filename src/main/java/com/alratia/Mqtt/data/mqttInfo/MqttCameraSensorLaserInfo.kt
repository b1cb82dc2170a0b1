/*
 * Default-filled data describing a JSON message schema for laser-dot status: a string status
 * limited to the on and off argument values, plus an integer Unix-time timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

data class MqttCameraSensorLaserInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Status of laser dots",
) {
    data class Fields(
        var status: Status = Status(),
        var ts: TS = TS()
    )
    data class Status(
        var type: String = "String",
        var range: Array<String> = arrayOf(MqttTopicEmun.args_on, MqttTopicEmun.args_off)
    )
    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
