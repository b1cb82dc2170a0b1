/*
 * Holds denoise settings: an enable flag, a mode string, and optional normal and three-dimensional
 * level configs.
 */
package com.alratia.robot.helpers.ptzHelper

data class DenoiseConfig(
    val enable: Boolean,
    val mode: String,
    val normal: LevelConfig?,
    val triDim: TriDimConfig?
)
