/*
 * Describes a JSON time message as mutable data with defaults; fields holds one ts entry, an
 * integer counted in unix time.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttSystemTimeInfo (
    var type: String = "json",
    var fields: Field = Field(),
    var description: String = "Current System Time for Synchronization",
) {
    data class Field(
        var ts: TS = TS(),
    )

    data class TS(
        var type: String = "int",
        var unit: String = "unix_time",
    )
}
