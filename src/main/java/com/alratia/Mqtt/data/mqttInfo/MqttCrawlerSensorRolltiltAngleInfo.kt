/*
 * Describes the JSON schema of a crawler roll and tilt message, where both angles share the Roll
 * shape and an integer unix timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawlerSensorRolltiltAngleInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Roll angle of the crawler, crawler is level at 0°"
) {
    data class Fields(
        var roll: Roll = Roll(),
        var tilt: Roll = Roll(),
        var ts: TS = TS()
    )

    /**
     * Range holds the degree bounds, -180 to 180.
     */
    data class Roll(
        var type: String = "float",
        var unit: String = "°",
        var range: IntArray = intArrayOf(-180, 180)
    )

    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )

}
