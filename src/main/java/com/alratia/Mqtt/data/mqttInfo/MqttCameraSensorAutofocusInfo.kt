/*
 * Describes autofocus status as a JSON schema with two fields: a status string limited to on or
 * off, and an integer unix-time timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

data class MqttCameraSensorAutofocusInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Status of autofocus"
) {
    data class Fields(
        var status: Status = Status(),
        var ts: TS = TS()
    )

    /**
     * Because range is an Array, the generated equals and hashCode compare it by reference, not by
     * contents.
     */
    data class Status(
        var type: String = "String",
        var range: Array<String> = arrayOf(
            MqttTopicEmun.args_on,
            MqttTopicEmun.args_off
        )
    )

    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
