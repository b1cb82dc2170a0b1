/*
 * Outcome of a finished firmware upgrade: file name and byte count.
 */
package com.alratia.robot.utils

data class FirmwareUpgradeResult(
    val fileName: String,
    val totalBytes: Long
)
