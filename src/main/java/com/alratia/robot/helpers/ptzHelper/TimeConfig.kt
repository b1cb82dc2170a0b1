/*
 * Clock time as hour, minute and second, with no range checks.
 */
package com.alratia.robot.helpers.ptzHelper

data class TimeConfig(
    val hour: Int,
    val min: Int,
    val second: Int,
)
