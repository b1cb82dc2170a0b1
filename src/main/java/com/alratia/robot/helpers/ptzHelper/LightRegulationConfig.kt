/*
 * Groups light regulation settings: four nullable sub-configs plus a non-null integer lightLevel.
 */
package com.alratia.robot.helpers.ptzHelper

data class LightRegulationConfig(
    val backlight: BacklightConfig?,
    val hlc: EnableLevelConfig?,
    val industrialStrobe: IndustrialStrobeConfig?,
    val lightLevel: Int,
    val wideDynamic: LevelModeConfig?
)
