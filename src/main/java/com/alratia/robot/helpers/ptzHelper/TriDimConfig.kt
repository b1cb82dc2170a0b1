/*
 * Holds two integer noise-reduction strengths, one spectral and one temporal.
 */
package com.alratia.robot.helpers.ptzHelper

data class TriDimConfig(
    val spectralLevel : Int,    //值：谱域降噪
    val temporalLevel : Int,    //值：时域降噪强度
)
