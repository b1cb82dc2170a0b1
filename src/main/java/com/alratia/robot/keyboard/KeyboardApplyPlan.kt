/*
 * Bundles the layouts to enable, the preferred layout and the normalized selection.
 */
package com.alratia.robot.keyboard

data class KeyboardApplyPlan(
    val enabledLayoutIds: List<String>,
    val preferredLayoutId: String,
    val normalizedSelection: KeyboardSelection,
)
