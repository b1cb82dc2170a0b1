/*
 * Describes a JSON report of the drum's type, whose only field is a model string defaulting to
 * "XX".
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttDrumInfo(
    var type: String = "json",
    var fields:Fields =Fields(),
    var description:String ="reports the type of the drum"

) {
    data class Fields(
        var model: String = "XX"
    )
}
