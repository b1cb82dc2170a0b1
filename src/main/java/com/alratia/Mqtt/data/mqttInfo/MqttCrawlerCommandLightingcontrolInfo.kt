/*
 * Default metadata describing a JSON lighting command with one rear_light field, declared as an
 * int percentage with bounds.
 */
package com.alratia.Mqtt.data.mqttInfo

class MqttCrawlerCommandLightingcontrolInfo(var type: String = "json",
                                            var fields:Fields = MqttCrawlerCommandLightingcontrolInfo.Fields(),
                                            var description:String = "Control lighting modules on this unit"){
    data class Fields(var rear_light:MqttCrawlerCommandLightingcontrolInfo.LightFields = MqttCrawlerCommandLightingcontrolInfo.LightFields())
    /**
     * Bounds run from 0 to 10, unlike the joystick axes' -100 to 100.
     */
    data class LightFields(var type:String="int",var unit:String = "％",var range:IntArray = intArrayOf(0,10))
}
