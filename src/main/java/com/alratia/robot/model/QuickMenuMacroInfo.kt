/*
 * Holds eight mutable on/off flags, one for each quick-menu button, and every flag starts as
 * false.
 */
package com.alratia.robot.model

data class QuickMenuMacroInfo(
    var btnWaterLevel: Boolean = false,
    var btnPipeDiameter: Boolean = false,
    var btnPipeCrack: Boolean = false,
    var btnPipeLossArea: Boolean = false,
    var btnDeformationRate: Boolean = false,
    var btnPtzTurnTop: Boolean = false,
    var btnPtzTurnRight: Boolean = false,
    var btnPtzTurnLeft: Boolean = false
)
