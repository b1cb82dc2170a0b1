/*
 * Answers a prompt to save a new project first. Cancelling may drop the unsaved project from the
 * model's list, and confirming persists it on the IO dispatcher. Both cancelling and a successful
 * save end by navigating to standard selection with a copy of a project.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveBeforeAddingCallback(
    private val removeUnsavedOnCancel: Boolean,
    private val ui: LifecycleProjectUi,
    private val project: Project,
) : OnCancelSureListener {
    override fun cancel() {
        if (removeUnsavedOnCancel) {
            // Removal matches by reference, so an equal but distinct project instance stays in the
            // list.
            ui.model.projectList.value = ui.model.projectList.value.orEmpty()
                .filterNot { it === project }
                .toMutableList()
        }
        ui.navigateStandardSelect(ui.copyForNewProject(ui.model.projectInfo.value))
    }

    override fun sure(value: Any?) {
        ui.model.viewModelScope.launch(Dispatchers.IO) {
            // A positive id means the project was stored; 0 means the name is taken.
            val pid = ui.model.persistNewProject(project)
            when {
                pid > 0L -> {
                    project.pid = pid
                    withContext(Dispatchers.Main) {
                        // The list is replaced with a new copy holding the same entries, and both
                        // this and the navigation run on the main thread.
                        ui.model.projectList.value = ui.model.projectList.value.orEmpty().toMutableList()
                        ui.navigateStandardSelect(ui.copyForNewProject(project))
                    }
                }

                // Zero reports a taken name, and any negative id falls through to the
                // empty-project message.
                pid == 0L -> R.string.aaaProjectNameExists.toast()
                else -> R.string.aaaproject_empty.toast()
            }
        }
    }
}
