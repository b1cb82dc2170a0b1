/*
 * Forwards a checkbox change for one fixed section, with the new checked state, to
 * onSectionChecked.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.helper.dao.Section

internal class SectionCheckedHandler(
    private val actions: HmxPipelineActions,
    private val section: Section,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        actions.onSectionChecked(section, checked)
    }
}
