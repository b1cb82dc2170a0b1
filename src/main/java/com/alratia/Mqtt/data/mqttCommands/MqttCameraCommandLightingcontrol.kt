package com.alratia.Mqtt.data.mqttCommands

/**
 * Mqtt Camera 动作指令 -- 近场/远场亮度
 */

data class MqttCameraCommandLightingcontrol(
    var near_field_light: Int=0,
    var far_field_light: Int=0,
)
