/*
 * Default schema for roll and tilt speed commands: a JSON payload with two integer percentage
 * fields that share the PanMot shape.
 */
package com.alratia.Mqtt.data.mqttInfo

class MqttCameraCommandRolltiltspeedInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Roll and tilt motor speed and direction"
) {

    data class Fields(
        var roll_mot: PanMot = PanMot(),
        var tilt_mot: PanMot = PanMot(),
    )

    data class PanMot(
        var type: String = "int",
        var unit: String = "％",
        var range: IntArray = intArrayOf(-100, 100)
    )
}
