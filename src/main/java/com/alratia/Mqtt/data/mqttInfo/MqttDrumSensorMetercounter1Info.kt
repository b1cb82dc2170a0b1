/*
 * Describes a JSON meter-counter message through nested classes that all have defaults: a float
 * reading in metres plus an integer Unix-time timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttDrumSensorMetercounter1Info(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Internal metercounter of cable drum with timestamp"
) {
    data class Fields(
        var value: Value = Value(),
        var ts: TS = TS()
    )
    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )

    /**
     * The range holds integer bounds of -10000 to 10000, while the value itself is typed as a
     * float.
     */
    data class Value(
        var type: String = "float",
        var unit: String = "m",
        var range: IntArray = intArrayOf(-10000, 10000)
    )

}
