/*
 * Describes, through default values alone, the schema of a JSON temperature message whose value
 * field is a float and whose ts field is an integer unix time.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawlerSensorTemperatureInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Internal crawler temperature sensor",
) {
    data class Fields(
        var value: Temperature = Temperature(),
        var ts: TS = TS()
    )

    data class Temperature(
        var type: String = "float",
        var unit: String = "℃",
        var range: FloatArray = floatArrayOf(-40.0f, 125.0f),
    )


    data class TS(
        var type: String = "int",
        var unit: String = "unix_time",
    )
}
