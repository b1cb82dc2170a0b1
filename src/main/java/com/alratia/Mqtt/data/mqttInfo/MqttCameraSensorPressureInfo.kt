/*
 * Default-filled data describing a JSON message schema: two float pressure readings in bar, each
 * bounded by a range, plus an integer Unix-time timestamp.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCameraSensorPressureInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Camera chamber internal air pressure value (0 indicates invalid reading",
) {
    data class Fields(
        var pressure_1: PressureField = PressureField(),
        var pressure_2: PressureField = PressureField(),
        var ts: TS = TS()
    )
    data class PressureField(
        var type: String = "float",
        var unit: String = "bar",
        var range: FloatArray = floatArrayOf(0f, 2.5f)
    )
    data class TS(
        var type: String = "int",
        var unit: String = "unix_time"
    )
}
