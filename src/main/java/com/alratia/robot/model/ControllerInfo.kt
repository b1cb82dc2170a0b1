/*
 * Lists controller buttons, holding four default ButtonInfo entries unless given others.
 */
package com.alratia.robot.model

data class ControllerInfo(
    val buttons:List<ButtonInfo> = List(4) { ButtonInfo() }
)
