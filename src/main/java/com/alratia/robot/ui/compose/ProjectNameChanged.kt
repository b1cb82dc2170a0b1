/*
 * Sets the project's name holder to the edited text, then forwards that text to the callback,
 * which runs even when no project is loaded.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel

class ProjectNameChanged(
    private val model: SimpleProjectViewModel,
    private val onProjectNameChanged: ((String) -> Unit)
) : (String) -> Unit {

    override fun invoke(it: String) {
        model.project.value?.projectName?.set(it)
        onProjectNameChanged.invoke(it)
    }

}
