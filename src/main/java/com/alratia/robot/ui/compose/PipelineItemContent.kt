/*
 * Renders one row of a lazy section list. It looks up the Section by index and observes its
 * selected flag. It then hands PipelineListItem a checkbox handler and a click handler, both built
 * from the shared actions. Both handlers are remembered against their inputs, so recompositions
 * reuse the same instances until the section or a dependency changes.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.alratia.robot.helper.dao.Section

class PipelineItemContent(
    private val items: List<Section>,
    private val actions: HmxPipelineActions,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val sections: State<List<Section>>,
    private val pageFocusRequester: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val section = items[index]
        val selected = rememberObservableBoolean(section.selected)
        val onChecked = remember(actions, section) { SectionCheckedHandler(actions, section) }
        // sections is passed as State, so the handler reads the list at click time rather than the
        // list at creation.
        val onClick = remember(focusManager, keyboardController, actions, section, sections) {
            PipelineSectionClick(
                focusManager = focusManager,
                pageFocusRequester = pageFocusRequester,
                keyboardController = keyboardController,
                actions = actions,
                section = section,
                sections = sections,
            )
        }
        PipelineListItem(
            section = section,
            selected = selected,
            onCheckedChange = onChecked,
            onClick = onClick,
        )
    }

}
