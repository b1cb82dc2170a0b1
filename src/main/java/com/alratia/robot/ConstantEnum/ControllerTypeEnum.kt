/*
 * Holds two controller type codes as reassignable companion variables.
 */
package com.alratia.robot.ConstantEnum

class ControllerTypeEnum {
    companion object {
        //table:0
        var TableController = 0x0
        //HMI:1
        var hmiController = 0x1

    }
}
