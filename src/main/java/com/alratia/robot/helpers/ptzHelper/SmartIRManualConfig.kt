/*
 * Manual settings nested in SmartIRConfig, holding only one distance level.
 */
package com.alratia.robot.helpers.ptzHelper

data class SmartIRManualConfig(
    val distanceLevel: Int
)
