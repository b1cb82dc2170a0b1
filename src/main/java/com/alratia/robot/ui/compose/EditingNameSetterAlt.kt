/*
 * A callback that replaces the held Compose state value with each name passed in, so readers of
 * that state recompose.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState

internal class EditingNameSetterAlt(
    private val editingProjectName: MutableState<String>
): (String) -> Unit{
    override fun invoke( name: String) {
        editingProjectName.value = name
    }
}
