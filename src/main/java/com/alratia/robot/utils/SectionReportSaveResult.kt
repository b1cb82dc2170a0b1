/*
 * Carries a save's outcome and video id; created defaults to false.
 */
package com.alratia.robot.utils

data class SectionReportSaveResult(
    val success: Boolean,
    val videoId: Long,
    val created: Boolean = false
)
