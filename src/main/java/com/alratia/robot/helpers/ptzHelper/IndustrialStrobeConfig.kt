/*
 * Holds the single string mode value of an industrialStrobe setting.
 */
package com.alratia.robot.helpers.ptzHelper

data class IndustrialStrobeConfig(
    val mode: String
)
