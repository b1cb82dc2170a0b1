/*
 * An immutable pair of an enable flag and an integer level for one setting.
 */
package com.alratia.robot.helpers.ptzHelper

data class EnableLevelConfig(
    val enable: Boolean,
    val level: Int
)
