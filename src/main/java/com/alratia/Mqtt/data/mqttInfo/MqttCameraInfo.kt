/*
 * Describes camera metadata as a JSON schema whose fields carry a model name and a camera link,
 * both defaulting to placeholder text.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCameraInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "type of the camera; external link for camera"
) {
    data class Fields(
        var model: String = "XX",
        var cam_link: String = "XX"
    )
}
