/*
 * Identifies a keyboard layout by id, with a display name and a locale.
 */
package com.alratia.robot.keyboard

data class KeyboardLayout(val id: String, val displayName: String, val locale: String)
