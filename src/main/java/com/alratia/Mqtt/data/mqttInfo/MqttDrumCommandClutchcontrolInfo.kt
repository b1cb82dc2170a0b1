/*
 * Describes the JSON payload of the drum clutch command as nested classes with defaults: one
 * string field, clutch_control, limited to the off and on arguments.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttDrumCommandClutchcontrolInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Commands for controlling the engagement/disengagement of the cable's clutch mechanism"
) {
    data class Fields(
        var clutch_control: ClutchControlFields = ClutchControlFields()
    )

    data class ClutchControlFields(
        var type: String = "string",
        var range: Array<String> = arrayOf(MqttTopicEmun.args_off, MqttTopicEmun.args_on)
    )
}
