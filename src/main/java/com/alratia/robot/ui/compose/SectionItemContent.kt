/*
 * Renders one entry of a lazy list of forms, showing the form at the given index for the project
 * being edited. The entry is keyed on the model's editing section.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel
import com.garnelio.robot.reportlibrary.form.Form

private class SectionItemContent(
    private val items: List<Form>,
    private val model: LocalSectionViewModel,
    private val editingProject: Project
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Throws if the lazy list asks for an index beyond the end of items.
        val it = items[index]
        // Recreate the item whenever the edited section changes
        key(model.editingSection) {
            SectionFormItem(it, editingProject)
        }
    }
}
