/*
 * Describes the schema of a JSON cable drum command: a string cable_control field limited to three
 * MqttTopicEmun values, plus integer speed and force percentages.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttDrumCommandCablecontrolInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Cable drum deployment/retraction control commands (not on DRC200), Speedand force on DRC300, Speed on DRC100"
) {
    data class Fields(
        var cable_control: WinchControlField = WinchControlField(),
        var speed: SpeedFields = SpeedFields(),
        var force: SpeedFields = SpeedFields()
    )

    data class SpeedFields(
        var type: String = "int",
        var unit: String = "％",
        var range: IntArray = intArrayOf(0, 100),
    )

    data class WinchControlField(
        var type: String = "string",
        var range: Array<String> = arrayOf(MqttTopicEmun.args_Drum_Retract, MqttTopicEmun.args_Drum_Deploy, MqttTopicEmun.args_Drum_Hold)
    )
}
