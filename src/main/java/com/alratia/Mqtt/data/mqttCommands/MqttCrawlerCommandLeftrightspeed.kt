package com.alratia.Mqtt.data.mqttCommands

/**
 * Mqtt Crawler 动作指令 -- 左右速度
 */
data class MqttCrawlerCommandLeftrightspeed(
    var joystick_x: Int=0, //x轴电机控制
    var joystick_y: Int=0, //y轴电机控制
)
