/*
 * Click handler for a section row: it drops the current focus, moves focus to the page-level
 * requester, hides the soft keyboard when present, then reports the click.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.alratia.robot.helper.dao.Section

internal class PipelineSectionClick(
    private val focusManager: FocusManager,
    private val pageFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val actions: HmxPipelineActions,
    private val section: Section,
    private val sections: State<List<Section>>,
) : () -> Unit {
    override fun invoke() {
        // force = true clears focus even when the focused element is capturing it.
        focusManager.clearFocus(force = true)
        pageFocusRequester.requestFocus()
        keyboardController?.hide()
        // sections.value is read here, so the callback gets the list as it is at click time.
        actions.onSectionClick(section, sections.value)
    }
}
