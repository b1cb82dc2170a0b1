/*
 * Copies text input into the project's customer field.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel

// adapter for text input
internal class CustomerTextSetter(private val model: SimpleProjectViewModel) : (String) -> Unit {
    override fun invoke(it: String) {
        // Does nothing while the project value is null.
        model.project.value?.customer = it
    }
}
