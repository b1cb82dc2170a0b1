/*
 * Default metadata describing a JSON lifting command whose single operation field is a string
 * limited to a fixed set of values.
 */
package com.alratia.Mqtt.data.mqttInfo

import com.alratia.Mqtt.data.MqttTopicEmun

class MqttCrawlerCommandLiftingcontrolInfo(var type:String = "json",
                                           var fields:Fields = MqttCrawlerCommandLiftingcontrolInfo.Fields(),
                                           var description:String = "Control the crawler's lifting mechanism to move up,down and stop"){
    data class Fields(var operation:Lifter = Lifter())

    /**
     * range lists the accepted operation strings, taken from the MqttTopicEmun lifting constants.
     */
    data class Lifter(var type:String="string"
                     ,var range:Array<String> = arrayOf(MqttTopicEmun.args_crawlerLifting_Up,MqttTopicEmun.args_crawlerLifting_Down,MqttTopicEmun.args_crawlerLifting_Stop))
}
