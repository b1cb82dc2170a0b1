/*
 * Groups UI callbacks into one value; each click method just forwards to its lambda, with
 * onBackClick calling onDismiss.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.helper.dao.Section

/**
 * Bundle of callbacks for the HMX pipeline UI.
 */
data class HmxPipelineActions(
    val onSectionClick: (Section, List<Section>) -> Unit,
    val onSectionChecked: (Section, Boolean) -> Unit,
    val onDismiss: () -> Unit,
    val onOpen: () -> Unit,
    val onAdd: () -> Unit,
    val onDelete: () -> Unit,
    val onSave: () -> Unit = {},
) {
    fun onBackClick() = onDismiss()
    fun onOpenClick() = onOpen()
    fun onAddClick() = onAdd()
    fun onDeleteClick() = onDelete()
    // With onSave left at its empty default, a save click does nothing.
    fun onSaveClick() = onSave()
}
