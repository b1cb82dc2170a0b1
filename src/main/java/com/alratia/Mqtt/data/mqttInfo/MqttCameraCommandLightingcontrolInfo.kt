/*
 * Default schema for a lighting command: a JSON payload whose only field, near_field_light, is an
 * integer percentage.
 */
package com.alratia.Mqtt.data.mqttInfo

class MqttCameraCommandLightingcontrolInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Control lighting modules on this unit"
) {

    data class Fields(
        var near_field_light: LightFields = LightFields(),
    )

    data class LightFields(
        var type: String = "int",
        var unit: String = "％",
        var range: IntArray = intArrayOf(0, 10)
    )
}
