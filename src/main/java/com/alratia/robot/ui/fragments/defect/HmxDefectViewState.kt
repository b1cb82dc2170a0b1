/*
 * Immutable defect screen state; a selectedId of -1L means nothing is selected, and a null form
 * means no form has been loaded.
 */
package com.alratia.robot.ui.fragments.defect

import com.garnelio.robot.reportlibrary.form.EditDefectForm

data class HmxDefectViewState(
    val selectedId: Long = -1L,

    val editDefectForm: EditDefectForm? = null,

    val isFull: Boolean = false,

    val showed: Boolean = false
)
