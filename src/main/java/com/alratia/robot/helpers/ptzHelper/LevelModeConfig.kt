/*
 * Pairs an integer level with a string mode in one config value.
 */
package com.alratia.robot.helpers.ptzHelper

data class LevelModeConfig(
    val level: Int,
    val mode: String
)
