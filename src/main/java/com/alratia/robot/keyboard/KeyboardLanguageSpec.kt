/*
 * Links one hmxLanguage code to its locale and its standard layout ids.
 */
package com.alratia.robot.keyboard

data class KeyboardLanguageSpec(
    val hmxLanguage: Int,
    val locale: String,
    val standardLayoutIds: List<String>,
)
