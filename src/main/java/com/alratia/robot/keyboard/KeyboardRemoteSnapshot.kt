/*
 * Immutable value holding available layouts, enabled layout IDs and an optional preferred layout
 * ID.
 */
package com.alratia.robot.keyboard

data class KeyboardRemoteSnapshot(
    val availableLayouts: List<KeyboardLayout>,
    val enabledLayoutIds: List<String>,
    val preferredLayoutId: String?
)
