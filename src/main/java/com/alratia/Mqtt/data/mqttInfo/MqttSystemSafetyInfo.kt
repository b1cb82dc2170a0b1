/*
 * Describes a JSON safety command message as mutable data with defaults; fields holds one string
 * entry, operation, whose allowed values default to a single command.
 */
package com.alratia.Mqtt.data.mqttInfo

data class MqttSystemSafetyInfo (
    var type: String = "json",
    var fields: Field = Field(),
    var description: String = "Critical system-level safety commands identified by the 'operation' field.",
) {
    data class Field(
        var operation: operation = operation(),
    )

    data class operation(
        var type: String = "string",
        var values: Array<String> = arrayOf("disable_motion"),
    )
}
