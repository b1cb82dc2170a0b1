/*
 * Parses edited text to a Long for the project's create time; text that is not a number, such as
 * "12a", stores null.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel

class CreateTimeChanged(
    private val model: SimpleProjectViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        model.project.value?.createTime = it.toLongOrNull()
    }

}
