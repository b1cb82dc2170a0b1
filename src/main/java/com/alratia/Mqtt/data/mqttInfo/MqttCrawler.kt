/*
 * Holds a crawler's model and camera link, both defaulting to empty strings.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttCrawler (
    var model:String = "",
    var cam_link:String = "",
        )
