/*
 * Describes the MQTT software-version JSON message, with "X.X.X" as the default version field.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttSystemInfo(
    var type: String = "json",
    var fields: Fields = Fields(),
    var description: String = "MQTT Software Version (is Version of HMX GUI)"
) {
    data class Fields(
        var mqtt_sw: String = "X.X.X"
    )
}
