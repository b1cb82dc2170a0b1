/*
 * Describes the focus control command as schema data: a json type, its fields and a text
 * description. Fields nests a single focus entry, whose FocusFields gives the value type and
 * allowed values.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

// Describes the focus control command: focusing operation and autofocus, stop also stops autofocus
data class MqttCameraCommandFocuscontrolInfo(
    var type:String = "json",
    var fields:Fields =Fields(),
    var description:String= "Control the camera to perform focusing operation and autofocus, stop will" +
            "also stop autofocus"
){
    data class  Fields(

        var focus : FocusFields =FocusFields(),
    )

    /**
     * The range lists the four accepted focus values, from near and far focusing to stop and
     * autofocus.
     */
    data class  FocusFields(
        var type:String = "string",
        var range : Array<String> = arrayOf(
            MqttTopicEmun.args_FocusNear,
            MqttTopicEmun.args_FocusFar,
            MqttTopicEmun.args_Stop,
            MqttTopicEmun.args_AutoFocus
        ),

        )
}
