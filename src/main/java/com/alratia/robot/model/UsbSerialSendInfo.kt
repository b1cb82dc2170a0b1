/*
 * Outgoing serial state: per-controller send values, light brightness, cable speed and torque,
 * plus an upgrade-mode flag.
 */
package com.alratia.robot.model

data class UsbSerialSendInfo(
    val leftController: ControllerSendInfo = ControllerSendInfo(),
    val rightController: ControllerSendInfo = ControllerSendInfo(),
    var lightBrightness:Int = 0,
    var cableSpeed:Int = 0,
    var cableTorque:Int = 0,
    var isUpgradeMode:Boolean = false
)
