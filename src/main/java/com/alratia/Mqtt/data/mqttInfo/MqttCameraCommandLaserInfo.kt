/*
 * Describes the laser command as schema data: a json type, a description and one operation field
 * that takes MqttTopicEmun.args_on or args_off.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

// Switch Laser dots ON and OFF
data class MqttCameraCommandLaserInfo(
    var type:String = "json",
    var fields:Fields =Fields(),
    var description:String= "Switch Laser dots ON and OFF "

){
    data class Fields(
        var operation : ZoomFields =ZoomFields(),
    )

    /**
     * Each instance gets its own new range array by default.
     */
    data class ZoomFields(
        var type:String = "string",
        var range : Array<String> = arrayOf(
            MqttTopicEmun.args_on,
            MqttTopicEmun.args_off
        ),

        )
}
