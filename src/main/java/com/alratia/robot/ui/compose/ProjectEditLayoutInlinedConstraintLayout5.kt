/*
 * Fills a caller-supplied ConstraintLayoutScope with a project editing screen: a full-height
 * project list on the left, a details panel on the right, and a fixed-height button bar under the
 * details. All inputs come through the constructor, so invoke takes no arguments. Each call writes
 * contentTracker, saves the scope's helpersHashCode, resets the scope, and then builds three
 * references and their constraints. After the content is emitted, it compares the hash with the
 * saved one and, if it differs, calls onHelpersChanged through a SideEffect. Button taps and
 * header clicks go to callbacks in actions, and name edits are written into editingProjectName.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel

/**
 * scope must be the ConstraintLayoutScope this content is composed into, because invoke clears it
 * and adds its own references on every call.
 */
class ProjectEditLayoutInlinedConstraintLayout5(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val buttonSize: Dp,
    private val filteredProjects: List<Project>,
    private val currentProject: State<Project?>,
    private val actions: ProjectEditActions,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val editingProjectName: MutableState<String?>,
    private val pageFocusRequester: FocusRequester,
    private val detailsModel: SimpleProjectViewModel
) {
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit

        // The hash is read before reset so that the check after the content compares the helpers
        // from before this call with those created during it.
        val helpersHashCode = scope.helpersHashCode
        // Clears references from an earlier call so that createRefs starts again from an empty
        // scope.
        scope.reset()

        with(scope) {
            // Each of the three references is used by exactly one child below. The details box and
            // the button row also link to the other references, so their constraints depend on one
            // another.
            val (projectListRef, detailsRef, buttonsRef) = createRefs()
            Column(
                modifier = Modifier.constrainAs(projectListRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    // The list is pinned to the parent's top, bottom and start, so it spans the
                    // full height. Its width comes from its content, and both right-hand regions
                    // start at its end edge.
                    height = Dimension.fillToConstraints
                }.background(projectPanelColor)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .height(38.dp)
                        .padding(start = 10.dp, end = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextHeader(
                        stringResource(R.string.projectName),
                        Modifier.weight(2f)
                            .clickable(onClick = actions.onProjectHeaderClick)
                    )
                    TextHeader(
                        stringResource(R.string.aaaProjectDate),
                        Modifier.weight(1f)
                    )
                }
                ScrollableLazyColumn(
                    modifier = Modifier.fillMaxWidth()
                        .weight(1f)
                        .padding(top = 10.dp),
                    content = projectListContent(
                        filteredProjects,
                        actions,
                        focusManager,
                        keyboardController,
                        currentProject,
                        editingProjectName,
                        pageFocusRequester
                    )
                )
            }
            Box(
                modifier = Modifier.constrainAs(detailsRef) {
                    top.linkTo(parent.top)
                    start.linkTo(projectListRef.end)
                    end.linkTo(parent.end)
                    bottom.linkTo(buttonsRef.top)
                    width = Dimension.fillToConstraints
                    // The details box fills the space between the list's end and the parent's end,
                    // and down to the top of the button row. Both of its dimensions stretch to
                    // fill that space.
                    height = Dimension.fillToConstraints
                }.background(projectPanelColor)
            ) {
                // The branches are checked in order, so a loading model hides any project. For
                // example, a project whose standard is "Simple Project" still shows the loading
                // view while isLoading is true. Any other non-null standard falls through to
                // FragmentLocalLayout.
                if (currentProject.value == null) {
                    EmptyProjectDetails()
                } else if (detailsModel.isLoading.value) {
                    ProjectDetailsLoading()
                } else if (currentProject.value?.standard == "Simple Project") {
                    // The !! relies on the null check in the first branch. Edits made in the
                    // details view are reported by writing the new name into editingProjectName.
                    SimpleProjectDetails(
                        currentProject.value!!,
                        detailsModel.proFromItems,
                        { name -> editingProjectName.value = name }
                    )
                } else {
                    FragmentLocalLayout(detailsModel, { name -> editingProjectName.value = name })
                }
            }
            Row(
                modifier = Modifier.constrainAs(buttonsRef) {
                    top.linkTo(detailsRef.bottom)
                    start.linkTo(projectListRef.end)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                    // The bar's height is always buttonSize, and it sits between the bottom of the
                    // details box and the bottom of the parent.
                    height = Dimension.value(buttonSize)
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                ProjectActionButton(
                    buttonSize,
                    R.drawable.img_exit_icon,
                    15,
                    actions.onDismiss
                )
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.btn_pdffile,
                    12,
                    actions.onReport
                )
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.btn_export,
                    10,
                    actions.onExport
                )
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.outline_import,
                    10,
                    actions.onImportInspections,
                    stringResource(R.string.aaaInspectionImport)
                )
                // The weighted spacer takes up all leftover width. This groups the first four
                // buttons at the start of the bar and pushes the last three to its end.
                Spacer(modifier = Modifier.weight(1f))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.btn_file_dir,
                    15,
                    actions.onOpen
                )
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.img_add_project,
                    15,
                    actions.onAdd
                )
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.img_trash,
                    15,
                    actions.onDelete
                )
            }
        }
        // Notify the layout when the set of helpers changed during this composition.
        if (scope.helpersHashCode != helpersHashCode) {
            // SideEffect runs only after the composition has been applied, so onHelpersChanged
            // never sees a composition that was thrown away.
            SideEffect(onHelpersChanged)
        }
    }
}
