/*
 * A (String) -> Unit callback that writes each name it receives into the shared Compose state.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState

internal class EditingNameSetter(
    private val editingProjectName: MutableState<String>
): (String) -> Unit{
    override fun invoke(name: String) {
        editingProjectName.value = name
    }
}
