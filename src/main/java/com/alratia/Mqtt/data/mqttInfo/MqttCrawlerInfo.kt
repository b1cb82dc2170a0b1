/*
 * Holds default JSON metadata for the crawler: a model name and a rear-camera link, both
 * defaulting to "XX".
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawlerInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "type of the crawler; external link for rear camera",
) {
    data class Fields(
        var model: String = "XX",
        var cam_link: String = "XX"
    )
}
