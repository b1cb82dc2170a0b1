/*
 * Default metadata describing a JSON crawler motion command: Fields holds one PanMot per joystick
 * axis, and each PanMot declares an int percentage and its bounds.
 */
package com.alratia.Mqtt.data.mqttInfo

class MqttCrawlerCommandLeftrightspeedInfo(var type: String = "json",
                                           var fields: Fields = MqttCrawlerCommandLeftrightspeedInfo.Fields(),
                                           var description:String = "The crawler's motion is controlled via joystick emulation, with input values derived from the X and Y axis outputs of the joystick"){
    data class Fields(var joystick_x: MqttCrawlerCommandLeftrightspeedInfo.PanMot = MqttCrawlerCommandLeftrightspeedInfo.PanMot(),
                      var joystick_y:MqttCrawlerCommandLeftrightspeedInfo.PanMot = MqttCrawlerCommandLeftrightspeedInfo.PanMot())
    /**
     * range is [min, max], here -100 to 100; because it is an IntArray, data-class equals compares
     * it by reference, not content.
     */
    data class PanMot(var type:String="int",var unit:String = "％",var range:IntArray = intArrayOf(-100,100))
}
