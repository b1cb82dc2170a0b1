/*
 * Wraps a single integer level value as its own config type.
 */
package com.alratia.robot.helpers.ptzHelper

data class LevelConfig(
    val level: Int
)
