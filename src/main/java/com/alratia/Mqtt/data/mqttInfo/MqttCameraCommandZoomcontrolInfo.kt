/*
 * Describes a camera zoom command as a JSON schema: the outer object gives the payload type and
 * description, and its fields hold a single string-typed zoom argument.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttCameraCommandZoomcontrolInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "Control the camera to perform zooming operation"
) {
    data class Fields(
        var zoom: ZoomFields = ZoomFields()
    )

    /**
     * range lists the accepted zoom values, taken from MqttTopicEmun constants for zoom in, zoom
     * out and stop.
     */
    data class ZoomFields(
        var type: String = "string",
        var range: Array<String> = arrayOf(
            MqttTopicEmun.args_ZoomIn,
            MqttTopicEmun.args_ZoomOut,
            MqttTopicEmun.args_Stop,
        )
    )
}
