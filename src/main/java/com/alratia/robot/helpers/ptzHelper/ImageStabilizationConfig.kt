/*
 * Carries the levelVal and mode integers sent in the imageStabilization block.
 */
package com.alratia.robot.helpers.ptzHelper

data class ImageStabilizationConfig(
    val levelVal: Int,
    val mode: Int
)
