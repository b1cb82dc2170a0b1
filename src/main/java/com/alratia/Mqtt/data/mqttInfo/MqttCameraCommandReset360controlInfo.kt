/*
 * Default schema for a reset/360 command: a JSON payload with one string field, operation, whose
 * allowed values are listed in range.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttCameraCommandReset360controlInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Reset cameraposition to looking forward and start macros"
) {

    data class Fields(
        var operation: ActionFields = ActionFields()
    )

    data class ActionFields(
        var type: String = "string",
        var range: Array<String> = arrayOf(
            MqttTopicEmun.args_Reset,
            MqttTopicEmun.args_Auto360ModeLeft,
            MqttTopicEmun.args_Auto360ModeRight
        )
    )
}
