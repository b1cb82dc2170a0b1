/*
 * Holds the four image enhancement sub-blocks, each of which may be null.
 */
package com.alratia.robot.helpers.ptzHelper

data class ImageEnhancementConfig(
    val dehaze: EnableLevelModeConfig?,
    val denoise: DenoiseConfig?,
    val heatWave: EnableLevelConfig?,
    val imageStabilization: ImageStabilizationConfig?
)
