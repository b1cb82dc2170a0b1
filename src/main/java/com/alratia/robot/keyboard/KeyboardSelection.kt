/*
 * Immutable value pairing enabled locales with per-locale selected layout ID lists and one
 * preferred layout ID each.
 */
package com.alratia.robot.keyboard

data class KeyboardSelection(
    val enabledLocales: Set<String>,
    val selectedLayoutIdsByLocale: Map<String, List<String>>,
    val preferredLayoutIdsByLocale: Map<String, String>
)
