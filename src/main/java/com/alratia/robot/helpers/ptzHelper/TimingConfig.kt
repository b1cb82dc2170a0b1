/*
 * Time window built from two TimeConfig values, either of which may be null.
 */
package com.alratia.robot.helpers.ptzHelper

data class TimingConfig(
    val beginTime: TimeConfig?,
    val endTime: TimeConfig?,
)
