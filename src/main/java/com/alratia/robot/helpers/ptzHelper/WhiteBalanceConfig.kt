/*
 * Pairs a white-balance mode string with custom settings that may be null.
 */
package com.alratia.robot.helpers.ptzHelper

data class WhiteBalanceConfig(
    val mode        : String,
    val custom      : WhiteBalanceCustomConfig?,
)
