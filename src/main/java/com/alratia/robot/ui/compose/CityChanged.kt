/*
 * Copies edited city text into the current project, skipping silently while no project is held.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel

class CityChanged(
    private val model: SimpleProjectViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        model.project.value?.city = it
    }
}
