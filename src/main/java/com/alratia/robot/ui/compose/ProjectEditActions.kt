package com.alratia.robot.ui.compose

import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.helper.SearchKeyLiveData

/**
 * onProjectCheckedChange, onProjectHeaderClick and onImportInspections default to no-ops and
 * onAddProject to onAdd, so callers may omit them; every other callback is required.
 */
data class ProjectEditActions(
    val onProjectClick: (Project) -> Unit,
    val onProjectCheckedChange: (Project, Boolean) -> Unit = { _, _ -> },
    val onProjectHeaderClick: () -> Unit = {},
    val onDismiss: () -> Unit,
    val onReport: () -> Unit,
    val onExport: () -> Unit,
    val onOpen: () -> Unit,
    val onAdd: () -> Unit,
    val onDelete: () -> Unit,
    val onImportInspections: () -> Unit = {},
    val onAddProject: () -> Unit = onAdd,
) {
    fun onProjectSelected(project: Project) = onProjectClick(project)
    fun onFoldProject() = onDismiss()
    fun onDeleteProject() = onDelete()
    fun onOpenProject() = onOpen()

    /** The typed search key goes where the search bar's key goes, and the project list filters by it. */
    fun onSearchChanged(text: String) {
        SearchKeyLiveData.get().value = text
    }
}
