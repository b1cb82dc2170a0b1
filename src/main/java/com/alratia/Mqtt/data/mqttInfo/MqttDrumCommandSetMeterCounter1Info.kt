/*
 * Describes the JSON payload for setting the drum's meter counter: a single float value in metres,
 * with its limits stored as the integer pair -10000 to 10000.
 */
package com.alratia.Mqtt.data.mqttInfo

class MqttDrumCommandSetMeterCounter1Info(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Set the Internal metercounter of cable drum"

) {
    data class Fields(
        var value: ClutchControlFields =ClutchControlFields()
    )

    data class ClutchControlFields(
        var type: String = "float",
        var unit : String = "m",
        var range: IntArray = intArrayOf(-10000, 10000)
    )
}
