/*
 * Describes the JSON schema of a crawler pressure message as nested data classes with defaults:
 * two float pressures in bar and an integer unix timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawlerSensorPressureInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Crawler chamber internal air pressure value (0 indicates invalid reading)"
) {
    data class Fields(
        var pressure_1: Pressure = Pressure(),
        var pressure_2: Pressure = Pressure(),
        var ts: TS = TS()
    )

    /**
     * Range holds the lower and upper bound, 0 to 2.5 by default.
     */
    data class Pressure(
        var type: String = "float",
        var unit: String = "bar",
        var range: FloatArray = floatArrayOf(0F, 2.5F)
    )

    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
