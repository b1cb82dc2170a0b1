/*
 * Holds pitch and roll after calibration offsets have been added.
 */
package com.alratia.T100.control.helper

data class CorrectedCrawlerPose(
    val pitch: Float,
    val roll: Float,
)
