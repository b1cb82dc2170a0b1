/*
 * Describes the sonde on/off command as nested JSON metadata: a format type, a description, and
 * the allowed values of its single sonde_control field.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttCrawlerCommandSondecontrolInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Control the power ON/OFF of the sonde"
) {
    data class Fields(
        var sonde_control: sondeFields = sondeFields()
    )

    data class sondeFields(
        var type: String = "string",
        var range: Array<String> = arrayOf(
            MqttTopicEmun.args_off,
            MqttTopicEmun.args_sonde_512Hz,
            MqttTopicEmun.args_sonde_640Hz,
            MqttTopicEmun.args_sonde_33kHz
        )
    )
}
