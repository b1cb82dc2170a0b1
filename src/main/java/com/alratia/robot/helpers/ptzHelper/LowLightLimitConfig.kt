/*
 * Holds a low light limit setting as an integer level and a string mode.
 */
package com.alratia.robot.helpers.ptzHelper

data class LowLightLimitConfig(
    val level: Int,
    val mode: String
)
