/*
 * Carries custom white-balance values as an integer list of any size.
 */
package com.alratia.robot.helpers.ptzHelper

data class WhiteBalanceCustomConfig(
    val rgb         : List<Int>,
)
