/*
 * Progress report for a firmware upgrade: a percent and a message.
 */
package com.alratia.robot.utils

data class FirmwareUpgradeProgress(
    val percent: Int,
    val message: String
)
