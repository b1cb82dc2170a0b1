package com.alratia.robot.ui.compose

import com.alratia.robot.helper.dao.Project

/**
 * Only onImport has a default, a no-op, so callers may omit it; every other callback is required.
 */
data class ProjectEditActions(
    val onProjectClick: (Project) -> Unit,
    val onProjectChecked: (Project, Boolean) -> Unit,
    val onProjectHeaderClick: () -> Unit,
    val onDismiss: () -> Unit,
    val onReport: () -> Unit,
    val onExport: () -> Unit,
    val onOpen: () -> Unit,
    val onAdd: () -> Unit,
    val onDelete: () -> Unit,
    val onImport: () -> Unit = {}
)
