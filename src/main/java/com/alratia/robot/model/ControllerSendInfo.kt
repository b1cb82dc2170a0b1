/*
 * Lists controller buttons to send, defaulting to four ButtonSendInfo entries.
 */
package com.alratia.robot.model

data class ControllerSendInfo(
    val buttons:List<ButtonSendInfo> = List(4) { ButtonSendInfo() }
)
