/*
 * Describes a JSON refresh message as mutable data with defaults: fields nests a reason entry and
 * a timestamp entry, each of which declares its own type.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttSystemRefreshInfo(
    var type: String = "json",
    var fields: Field = Field(),
    var description: String = "Signals that the set of retained /info topics may have changed. Clients should re-scan +/info after receiving this message"
) {
    data class Field(
        var reason: Reason = Reason(),
        var ts: TS = TS()
    )

    /**
     * Values lists the reason strings this entry may carry, which default to two.
     */
    data class Reason(
        var type: String = "string",
        var values: Array<String> = arrayOf("device_added", "device_removed")
    )

    /**
     * The timestamp is declared as an integer counted in unix time.
     */
    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
