/*
 * Describes the schema of a JSON clutch-control command: a single string field whose allowed
 * values are the off and on arguments taken from MqttTopicEmun.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttCrawlerCommandCluthcontrolInfo(
    var type:String = "json",
    var fields: Fields = Fields(),
    var description: String = "Commands for controlling the \tcrawler's clutch mechanism"
){
    data class Fields( var clutch_control:ClutchControlFields = ClutchControlFields(),)

    data class ClutchControlFields(
        var type:String = "string",
        var range:Array<String> = arrayOf(MqttTopicEmun.args_off, MqttTopicEmun.args_on)
    )
}
