/*
 * Holds a single integer sensitivity value, with no range checked here.
 */
package com.alratia.robot.helpers.ptzHelper

data class SensitivityConfig(
    val sensitivity: Int,

)
