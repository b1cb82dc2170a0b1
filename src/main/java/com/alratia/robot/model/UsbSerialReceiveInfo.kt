/*
 * Snapshot of received serial state: both controllers, light brightness, cable speed and torque,
 * plus a Boolean flag.
 */
package com.alratia.robot.model

data class UsbSerialReceiveInfo(
    val leftController: ControllerInfo = ControllerInfo(),
    val rightController: ControllerInfo = ControllerInfo(),
    var lightBrightness:Int = 0,
    var cableSpeed:Int = 0,
    var cableTorque:Int = 0,
    var mSbDataInit:Boolean = false
)
