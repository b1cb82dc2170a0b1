/*
 * Describes, as default-filled data, the schema of a JSON message carrying camera roll, tilt and a
 * timestamp; each field states its value type, unit and, for angles, an allowed range.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCameraSensorRollTiltAngleInfo(
    var type:String = "json",
    var fields: Fields = Fields(),
    var description: String = "Pan and tilt angle of camera with timestamp" ){

    data class Fields(var roll:Roll = Roll(),
                      var tilt:Tilt = Tilt(),
                      var ts:TS = TS(),
    )

    data class Roll(var type:String = "float",
                    var unit:String = "°",
                    var range:IntArray = intArrayOf(0, 360)
    )

    /**
     * Tilt's range is signed, -135 to 135, unlike roll's 0 to 360.
     */
    data class Tilt(var type: String = "float",
                   var unit: String = "°",
                   var range: IntArray = intArrayOf(-135, 135)
    )

    data class TS(var type: String = "int", var unit: String = "unix_time")

}
