/*
 * Pairs an enable flag and mode string with nullable manual settings.
 */
package com.alratia.robot.helpers.ptzHelper

data class SmartIRConfig(
    val enable: Boolean,
    val mode: String,
    val manual: SmartIRManualConfig?,
)
