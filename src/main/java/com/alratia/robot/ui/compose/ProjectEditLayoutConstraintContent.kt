/*
 * Builds the project editing screen from three panels placed with ConstraintLayout: a project list
 * on the left, a row of action buttons across the top right, and a details panel beneath the
 * buttons. Toolbar buttons become Action values passed to onProjectAction, while list and header
 * clicks go to their own callbacks through one ProjectEditActions bundle. The current project is
 * observed from viewModel.pro, and a local editingProjectName state mirrors its name. The details
 * panel writes typed names into that state, and the list's click handler reads it when a row is
 * clicked. A preview key handler on the outer box maps hardware keys to focus changes.
 */
package com.alratia.robot.ui.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.garnelio.robot.reportlibrary.form.FormItem

// ── Layout ────────────────────────────────────────────────────────────────────

@Composable
fun ProjectEditLayout(
    viewModel: ProjectViewModel,
    detailsModel: SimpleProjectViewModel,
    filteredProjects: List<Project>,
    buttonSize: Dp,
    onProjectHeaderClick: () -> Unit,
    onProjectClick: (Project) -> Unit,
    onProjectAction: (Action) -> Unit,
) {
    val context = LocalContext.current
    // observeAsState starts from the LiveData's current value, which is null until one is set.
    // Every read of currentProject.value below recomposes when a new project is posted.
    val currentProject: State<Project?> = viewModel.pro.observeAsState()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // None of these remember calls has a key, so each wrapper is created once and keeps the
    // onProjectAction from the first composition. That fixed identity is what lets the actions
    // remember below reuse its bundle.
    val onDismiss = remember { { onProjectAction(Action.Dismiss) } }
    val onReport = remember { { onProjectAction(Action.Report) } }
    val onExport = remember { { onProjectAction(Action.Export) } }
    val onImport = remember { { onProjectAction(Action.Import) } }
    val onOpen = remember { { onProjectAction(Action.Open) } }
    val onAdd = remember { { onProjectAction(Action.Add) } }
    val onDelete = remember { { onProjectAction(Action.Delete) } }

    // The bundle is rebuilt only when a key changes identity. The seven Action wrappers never
    // change, so in practice only new onProjectHeaderClick or onProjectClick lambdas rebuild it.
    val actions = remember(
        onProjectHeaderClick,
        onProjectClick,
        onDismiss,
        onReport,
        onExport,
        onImport,
        onOpen,
        onAdd,
        onDelete
    ) {
        ProjectEditActions(
            onProjectHeaderClick = onProjectHeaderClick,
            onProjectClick = onProjectClick,
            onDismiss = onDismiss,
            onReport = onReport,
            onExport = onExport,
            onImportInspections = onImport,
            onOpen = onOpen,
            onAdd = onAdd,
            onDelete = onDelete,
        )
    }

    // The MutableState object itself is kept, not just its value, so ProjectListActions can read
    // the latest text at click time. It starts as the current project's name, or "" when there is
    // none.
    val editingProjectNameState = remember { mutableStateOf(currentProject.value?.name.orEmpty()) }
    var editingProjectName by editingProjectNameState

    val pageFocusRequester = remember { FocusRequester() }

    // Keyed on the observed name, so the effect reruns whenever a different project loads or the
    // current one is renamed, replacing the edit text. For example, switching from project "A" to
    // "B" sets the edit text to "B". The inequality check skips writing a value that is already
    // there.
    LaunchedEffect(currentProject.value?.name) {
        val newName = currentProject.value?.name.orEmpty()
        if (newName != editingProjectName) editingProjectName = newName
    }

    // System back first clears focus, then finishes the hosting activity if findActivity returns
    // one.
    BackHandler { focusManager.clearFocus(); context.findActivity()?.finish() }

    // The box is focusable and uses onPreviewKeyEvent, so it sees key events before any focused
    // child inside it does.
    Box(
        Modifier
            .fillMaxSize()
            .focusRequester(pageFocusRequester)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyUp) {
                    // Only key-up events are handled, and handled keys return true to consume the
                    // event. Key-down events and all other keys return false and continue to the
                    // focused child.
                    when (keyEvent.key) {
                        // Clearing focus drops it from whichever row or text field holds it.
                        Key.Back, Key.Escape -> {
                            focusManager.clearFocus(); true
                        }

                        Key.DirectionUp -> {
                            focusManager.moveFocus(FocusDirection.Up); true
                        }

                        Key.DirectionDown -> {
                            focusManager.moveFocus(FocusDirection.Down); true
                        }

                        else -> false
                    }
                } else false
            }
    ) {
        ConstraintLayout(Modifier.fillMaxSize()) {
            // Three references tie the list, details panel and button row to each other's edges
            // below.
            val (list, detail, header) = createRefs()

            // ── Project List ──────────────────────────────────────────────
            Column(
                Modifier
                    .constrainAs(list) {
                        start.linkTo(parent.start); top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        // The list fills the full height and always takes 20% of the width. The
                        // other two panels fill whatever width is left.
                        height = Dimension.fillToConstraints; width = Dimension.percent(0.2f)
                    }
                    .background(projectPanelColor)
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .padding(start = 10.dp, end = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping the name header calls onProjectHeaderClick, the same callback the
                    // row click logic may call before switching projects.
                    TextHeader(
                        stringResource(com.alratia.R.string.projectName),
                        Modifier
                            .weight(2f)
                            .clickable(onClick = actions.onProjectHeaderClick)
                    )
                    TextHeader(
                        stringResource(com.alratia.R.string.aaaProjectDate), Modifier.weight(1f)
                    )
                }

                // currentProject is the State holder, which keeps the same identity, so changes to
                // the project do not rebuild this lambda. The lambda reads .value only when a row
                // is clicked.
                val projectListActions = remember(
                    filteredProjects,
                    currentProject,
                    actions,
                    focusManager,
                    keyboardController
                ) {
                    ProjectListActions(
                        filteredProjects = filteredProjects,
                        actions = actions,
                        focusManager = focusManager,
                        keyboardController = keyboardController,
                        currentProject = currentProject,
                        editingProjectName = editingProjectNameState,
                        pageFocusRequester = pageFocusRequester
                    )
                }
                // The lambda from ProjectListActions is passed as the list content builder.
                ScrollableLazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = 10.dp),
                    itemContent = projectListActions
                )
            }

            // ── Details Panel ─────────────────────────────────────────────
            Box(
                Modifier
                    .constrainAs(detail) {
                        // The details panel sits right of the list and below the button row,
                        // stretching to the parent's right and bottom edges.
                        start.linkTo(list.end); top.linkTo(header.bottom)
                        end.linkTo(parent.end); bottom.linkTo(parent.bottom)
                        height = Dimension.fillToConstraints;
                        width = Dimension.fillToConstraints
                    }
                    .background(projectPanelColor)
            ) {
                // Branch order matters. The null check comes first, so the !! below only runs when
                // a project exists. The loading check comes next, so the spinner shows even for a
                // simple project. Only a standard exactly equal to the literal "Simple Project"
                // picks the simple view; any other value, including null, falls to
                // FragmentLocalLayout. Both detail views get a setter that writes into
                // editingProjectName.
                when {
                    currentProject.value == null   -> EmptyProjectDetails()
                    detailsModel.isLoading.value   -> ProjectDetailsLoading()
                    currentProject.value?.standard == "Simple Project" ->
                        SimpleProjectDetails(
                            currentProject.value!!,
                            detailsModel.proFromItems as List<FormItem>,
                            { editingProjectName = it }
                        )

                    else                           ->
                        FragmentLocalLayout(detailsModel, { editingProjectName = it })
                }
            }

            // ── Button Row ────────────────────────────────────────────────
            Row(
                Modifier
                    .constrainAs(header) {
                        start.linkTo(list.end); top.linkTo(parent.top)
                        end.linkTo(parent.end)
                        // The button row's height is fixed to buttonSize. Its width spans from the
                        // list's right edge to the parent's right edge.
                        width = Dimension.fillToConstraints; height = Dimension.value(buttonSize)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                ProjectActionButton(buttonSize, R.drawable.img_exit_icon, 15, actions.onDismiss)
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(buttonSize, R.drawable.btn_pdffile, 12, actions.onReport)
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(buttonSize, R.drawable.btn_export, 10, actions.onExport)
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(
                    buttonSize,
                    R.drawable.outline_import,
                    10,
                    actions.onImportInspections,
                    stringResource(com.alratia.R.string.aaaInspectionImport)
                )
                // The weighted spacer takes all leftover width, so the first four buttons group at
                // the left and the last three at the right.
                Spacer(Modifier.weight(1f))
                ProjectActionButton(buttonSize, R.drawable.btn_file_dir, 15, actions.onOpen)
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(buttonSize, R.drawable.img_add_project, 15, actions.onAdd)
                Spacer(Modifier.width(20.dp))
                ProjectActionButton(buttonSize, R.drawable.img_trash, 15, actions.onDelete)
            }

        }
    }
}

/**
 * Draws one list row. Focus and click share a single interaction source, so the focused state
 * collected from it drives the highlight whether focus came from keys or from a tap.
 */
@Composable
private fun ProjectRow(
    project: Project,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
    onClick: () -> Unit,
) {
    val rowInteractionSource = remember { MutableInteractionSource() }
    val rowFocused by rowInteractionSource.collectIsFocusedAsState()

    Column(
        modifier
            .fillMaxWidth()
            .onFocusChanged { if (it.isFocused) onFocus() }
            .focusable(interactionSource = rowInteractionSource)
            .clickable(
                interactionSource = rowInteractionSource,
                indication = null,
                onClick = onClick
            )
            .background(
                when {
                    // Focus wins over selection, so a row that is both focused and selected shows
                    // the focus color.
                    rowFocused -> Color(0x335BD6FF)
                    selected   -> Color(0x22152233)
                    else       -> Color.Transparent
                }
            )
    ) {
        SmallHorizontalDivider(thickness = 0.2.dp, color = borderSeparatorColor)
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            // The name and date columns use weights 2 and 1, the same as the header, so the
            // columns line up with their titles.
            Text(
                project.name,
                style = textHeaderStyle,
                modifier = Modifier
                    .weight(2f)
                    .fillMaxHeight(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Start
            )
            Spacer(Modifier.width(4.dp))
            Text(
                project.modifyTime.aaaFormatResistant(),
                style = textHeaderStyle,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                maxLines = 1,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Shown when no project is current.
 */
@Composable
fun EmptyProjectDetails() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            stringResource(com.alratia.R.string.aaaNoDetailsToDisplay),
            style = textHeaderStyle,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shown while detailsModel.isLoading is true and a project exists.
 */
@Composable
fun ProjectDetailsLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Text(
                stringResource(com.alratia.R.string.aaaLoadingProjectDetails),
                style = textHeaderStyle
            )
        }
    }
}

/**
 * Shows the simple project view. The name field starts empty and reports through
 * onProjectNameChange. The rows below are built from presentationFormModel and formItems, not from
 * the project parameter.
 */
@Composable
fun SimpleProjectDetails(
    project: Project,
    formItems: List<FormItem?>,
    onProjectNameChange: (String) -> Unit
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            stringResource(com.alratia.R.string.aaaSimpleFormProject),
            style = textHeaderFocuseStyle
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(com.alratia.R.string.projectName),
                style = textHeaderStyle,
                modifier = Modifier.padding(end = 8.dp)
            )
            ProjectNameTextField(
                onProjectNameChange = onProjectNameChange
            )
        }
        // The formatted modifyTime fills the format argument of the string resource.
        Text(
            stringResource(com.alratia.R.string.aaaCreationTime, project.modifyTime.aaaFormatResistant()),
            style = textHeaderStyle
        )
        VerticalDivider()

        // weight(1f) gives this column the remaining height, and verticalScroll lets its contents
        // scroll inside that height.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 5.dp)
        ) {
            // For each index whose choice in cs is non-empty, the code finds the position of an
            // element equal to choice in gs at the same index, then reads fs at [index][that
            // position] as state. A null anywhere in this chain skips the index without output.
            // For example, a choice "X" at index 2 found at position 1 of gs[2] shows fs[2][1].
            presentationFormModel?.let { formModel ->
                (formModel as com.garnelio.robot.reportlibrary.presentation.ext.IPresent).let { present ->
                    present.cs?.forEachIndexed { index, choice ->
                        if (!choice.isNullOrEmpty()) present.gs?.get(index)
                            ?.withIndex()?.find { it?.value == choice }?.index?.let { groupIndex ->
                                present.fs?.get(index)?.get(groupIndex)?.let { state ->
                                    if (formItems[index] != null) {
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                            modifier = Modifier.fillMaxWidth()
                                        ) {
                                            Text(
                                                "${stringResource(formItems[index]!!.data.key)}:",
                                                style = textHeaderStyle,
                                                modifier = Modifier.weight(1f)
                                            )
                                            Text(
                                                state ?: "",
                                                style = textHeaderStyle,
                                                modifier = Modifier.weight(1f)
                                            )
                                        }
                                    } else {
                                        Text(
                                            "${choice}:  ${state ?: ""}",
                                            style = textHeaderStyle
                                        )
                                    }
                                }
                            }
                    }
                }
            }
        }
    }
}

/**
 * Returns a builder for the lazy list. Project names are used as item keys, which a LazyColumn
 * requires to be unique.
 */
private fun ProjectListActions(
    filteredProjects: List<Project>,
    actions: ProjectEditActions,
    focusManager: FocusManager,
    keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    currentProject: State<Project?>,
    editingProjectName: MutableState<String>,
    pageFocusRequester: FocusRequester,
): LazyListScope.() -> Unit = {
    items(
        items = filteredProjects,
        key = { it.name }
    ) { project ->
        val rowFocusRequester = remember { FocusRequester() }

        // rowFocusRequester is remembered inside the item, so it belongs to one project row. The
        // click handler uses it to give focus back to that row.
        ProjectRow(
            project = project,
            selected = currentProject.value?.name == project.name,
            modifier = Modifier.focusRequester(rowFocusRequester),
            onFocus = {
                keyboardController?.hide()
            },
            onClick = {
                if (project.name != currentProject.value?.name) {
                    // The header callback runs before switching only if the edit text still equals
                    // the current name, differs from the clicked project's name and is not blank.
                    // Example: current "A", edit text "A", click "B": the header callback fires,
                    // then onProjectClick. If the field had reported "A2", only onProjectClick
                    // fires.
                    if (currentProject.value?.name == editingProjectName.value
                        && editingProjectName.value != project.name
                        && editingProjectName.value.isNotBlank()
                    )
                        actions.onProjectHeaderClick()
                    actions.onProjectClick(project)
                    // Focus is cleared after the switch, so no row or field keeps focus from the
                    // old project.
                    focusManager.clearFocus()
                } else {
                    // Clicking the already selected row calls the header callback, then moves
                    // focus back onto this row.
                    actions.onProjectHeaderClick()
                    rowFocusRequester.requestFocus()
                }
            }
        )
    }
}

/**
 * Holds the typed name locally and reports it on the IME Done action and again when leaving the
 * composition if it was ever edited. The edited flag stays true after Done, so a name confirmed
 * with Done is reported a second time on dispose.
 */
@Composable
private fun ProjectNameTextField(onProjectNameChange: (String) -> Unit) {
    // The text lives only in this composable, so it restarts as "" each time the field enters the
    // composition again.
    var name by remember { mutableStateOf("") }
    var edited by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    TextField(
        value = name,
        onValueChange = {
            name = it
            edited = true
        },
        label = { Text(stringResource(com.alratia.R.string.aaaEnterProjectName)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                onProjectNameChange.invoke(name)
                focusManager.clearFocus()
            }
        ),
        modifier = Modifier.fillMaxWidth()
    )

    // Commits the typed name when the field leaves the composition
    DisposableEffect(Unit) {
        // `name` is read at dispose time, so the latest typed text is reported. An untouched field
        // reports nothing.
        onDispose {
            if (edited) onProjectNameChange.invoke(name)
        }
    }
}
