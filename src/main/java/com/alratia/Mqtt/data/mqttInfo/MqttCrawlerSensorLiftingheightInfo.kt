/*
 * Describes the lifting-height sensor message as JSON metadata: a height field in millimetres and
 * a unix-time timestamp field.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawlerSensorLiftingheightInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "The distance from the crawler's wheel center to the camera center"
) {
    data class Fields(
        var height: Height = Height(),
        var ts: TS = TS()
    )

    data class Height(
        var type: String = "int",
        var unit: String = "mm",
        var range: IntArray = intArrayOf(0,10000)
    )

    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
