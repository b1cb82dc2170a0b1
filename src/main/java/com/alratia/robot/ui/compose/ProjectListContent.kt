package com.alratia.robot.ui.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.alratia.robot.helper.dao.Project

/**
 * Class responsible for rendering the list of projects in a LazyColumn.
 *
 * @param filteredProjects The list of projects to display.
 * @param actions The project actions to handle click and check events.
 * @param focusManager The focus manager to clear focus.
 * @param keyboardController The keyboard controller to hide the keyboard.
 * @param currentProject The state holding the currently selected project.
 * @param editingProjectName The state holding the name of the project currently being edited.
 * @param pageFocusRequester The focus requester for the page.
 */
internal class ProjectListContent(
    private val filteredProjects: List<Project>,
    private val actions: ProjectEditActions,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val currentProject: State<Project?>,
    private val editingProjectName: MutableState<String>,
    private val pageFocusRequester: FocusRequester
) : (LazyListScope) -> Unit {
    override fun invoke(
        scope: LazyListScope
    ) {
        // Keys are project pids, so pids must be unique in the list, since LazyColumn rejects
        // duplicate keys.
        scope.items(
            count = filteredProjects.size,
            key = { index -> filteredProjects[index].pid },
            contentType = { null }
        ) { index ->
            val project = filteredProjects[index]
            // A row counts as selected only if it is the current project and its own selected flag
            // is set.
            val isSelected = currentProject.value?.pid == project.pid && project.selected.get()
            // The selected row shows the unsaved edit text, not the stored name, and a null stored
            // name shows as empty.
            val displayName = if(isSelected) editingProjectName.value else project.projectName.get()?: ""
            // Clicking first clears focus and moves it to the page, then hides the keyboard, so
            // any open name edit loses focus before onProjectClick runs.
            ProjectListItem(
                project = project,
                displayName = displayName,
                isSelected = isSelected,
                onSelectChanged = { checked -> actions.onProjectCheckedChange(project, checked) },
                onClick = {
                    focusManager.clearFocus(true)
                    pageFocusRequester.requestFocus()
                    keyboardController?.hide()
                    actions.onProjectClick(project)
                }
            )
        }
    }
}
