/*
 * Fills a lazy list with one SectionItem per section from sectionsState, keyed by id. Every item
 * gets the same actions, focus handles and the whole sections state.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.alratia.robot.helper.dao.Section

internal class SectionItemsLambda(
  private val sectionsState: State<List<Section>>,
  private val actions: HmxPipelineActions,
  private val focusManager: FocusManager,
  private val keyboardController: SoftwareKeyboardController?,
  private val pageFocusRequester: FocusRequester,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    // Reading the state here ties the list content to changes in the section list.
    val sections = sectionsState.value
    // Keys come from section.id, so ids must be unique within the list.
    scope.items(
      items = sections,
      key = { section -> section.id },
    ) { section ->
      SectionItem(
        section = section,
        actions = actions,
        focusManager = focusManager,
        keyboardController = keyboardController,
        sectionsState = sectionsState,
        pageFocusRequester = pageFocusRequester,
      )
    }
  }
}
