/*
 * Shows a two-panel screen for picking and editing projects. The left panel filters the view
 * model's project list by the search text, lists the matches with a checkbox each and ends with a
 * row of action buttons. The right panel shows the details form for the selected project. The
 * selection arrives as the observed projectInfo, and every change of that instance reloads
 * detailsModel. Edits in the form are written straight into the Project object, and a project-name
 * edit is also pushed back into editingProjectName so the list redraws with the new title.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.garnelio.robot.reportlibrary.form.FormItem

/**
 * Background of both panels; it is not private, so it is visible outside this file.
 */
val ProjectPanelColor = Color(0xFF333333)
private val ProjectItemColor = Color(0xFF525252)
/**
 * Fill of the selected list row; the loading spinner reuses it.
 */
private val ProjectSelectedColor = Color(0xFFFFCB00)

/**
 * Reads the list, selection and search text from model, hands clicks to actions, and uses
 * detailsModel only to load and show the selected project's form.
 */
@Composable
fun ProjectEditLayout(
    model: HmxPipelineViewModel,
    detailsModel: SimpleProjectViewModel,
    actions: ProjectEditActions
) {
    // The empty ArrayList start value keeps projectList non-null before the LiveData first emits.
    // projectInfo has no start value, so it stays null until a selection is emitted.
    val projectList by model.projectList.observeAsState(ArrayList())
    val projectInfo by model.projectInfo.observeAsState()
    val searchInfo by model.seachInfo.observeAsState("")
    // Holds the name shown while editing. Its only job here is to key filteredProjects, so that a
    // name typed in the form recomposes the list.
    var editingProjectName by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val pageFocusRequester = remember { FocusRequester() }

    // A blank search returns projectList itself. Otherwise the match ignores case and treats a
    // null name as empty, so the search "lab" keeps "Lab 2" and drops an unnamed project. Because
    // editingProjectName is a key, a rename also recomputes the list.
    val filteredProjects = remember(projectList, searchInfo, editingProjectName) {
        if (searchInfo.isBlank()) {
            projectList
        } else {
            projectList.filter { project ->
                (project.projectName.get() ?: "").contains(searchInfo, ignoreCase = true)
            }
        }
    }

    // Runs once on first composition. Focusing the page box keeps any text field from holding
    // focus on entry, and the keyboard is hidden with it.
    LaunchedEffect(Unit) {
        pageFocusRequester.requestFocus()
        keyboardController?.hide()
    }
    // Restarts whenever a different Project instance is selected.
    LaunchedEffect(System.identityHashCode(projectInfo)) {
        // A null projectInfo resets the name to empty and skips initData, so detailsModel keeps
        // whatever it loaded before.
        editingProjectName = projectInfo?.projectName?.get().orEmpty()
        projectInfo?.let(detailsModel::initData)
    }

    // BoxWithConstraints provides maxWidth for the button size. focusRequester must come before
    // focusable so that it targets this box.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A tap outside any child that consumes it forces focus off the current field and
                // hides the keyboard.
                detectTapGestures(onTap = {
                    focusManager.clearFocus(force = true)
                    keyboardController?.hide()
                })
            }
            .focusRequester(pageFocusRequester)
            .focusable()
    ) {
    // Action buttons scale with the screen, one twentieth of the width, so that the row's seven fit
    // the left panel; a 1280dp wide layout gives 64dp buttons.
    val actionButtonSize = maxWidth * 0.05f

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (left, divider, right) = createRefs()
        // The chain spreads the space left over by the fixed 2.5dp divider between the two panels
        // by their weights.
        createHorizontalChain(left, divider, right)

        Column(
            modifier = Modifier
                .background(ProjectPanelColor)
                .constrainAs(left) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                    // Against the right panel's 680, the left gets 490/1170 of the free width. At
                    // 1280dp that is about 535dp, leaving about 742dp for the right.
                    horizontalChainWeight = 490f
                }
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(84.dp)
                    .padding(20.dp, 10.dp, 20.dp, 4.dp)
            ) {
                // With fill set to false, the weight caps the field's width but does not force it
                // to fill the row.
                TextInputView(
                    text = searchInfo,
                    hint = stringResource(R.string.aaaSearch),
                    modifier = Modifier
                        .weight(80f, false)
                        .fillMaxHeight(),
                    onTextChanged = actions::onSearchChanged
                )
            }

            // With fill set to false, the list takes at most the height between the search row and
            // the button row. A short list therefore lets the buttons sit right under it, and a
            // long one scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .verticalScroll(rememberScrollState())
            ) {
                // selected compares by identity, which matches the identity-keyed effect that
                // loads the details.
                filteredProjects.forEach { project ->
                    ProjectListItem(
                        project = project,
                        title = project.projectName.get().orEmpty(),
                        selected = projectInfo === project,
                        onCheckedChange = { checked -> project.checked.set(checked) },
                        onClick = { actions.onProjectSelected(project) }
                    )
                }
            }

            // Seven buttons with six 10dp gaps: at 1280dp that is 7 × 64 + 60 = 508dp, which fits
            // the roughly 535dp panel.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(115.dp)
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The third argument is the icon's inset in dp inside the button background.
                // Members of actions are passed as function values, and the report and export
                // buttons get no content description.
                ProjectActionButton(actionButtonSize, R.drawable.ic_project_fold, 20, actions::onFoldProject, stringResource(R.string.aaaCollapse))
                ProjectActionButton(actionButtonSize, R.drawable.btn_pdffile, 12, actions.onReport)
                ProjectActionButton(actionButtonSize, R.drawable.btn_export, 10, actions.onExport)
                ProjectActionButton(actionButtonSize, R.drawable.outline_import, 10, actions.onImportInspections, stringResource(R.string.aaaInspectionImport))
                ProjectActionButton(actionButtonSize, R.drawable.img_property_delete, 20, actions::onDeleteProject, stringResource(R.string.aaaDelete))
                ProjectActionButton(actionButtonSize, R.drawable.img_property_add, 15, actions.onAddProject, stringResource(R.string.xxaProjectHeadline))
                ProjectActionButton(actionButtonSize, R.drawable.img_property_edit, 20, actions::onOpenProject, stringResource(R.string.aaaProjectEdit))
            }
        }

        // The fixed 2.5dp divider is the middle link of the chain, so it takes no share of the
        // weighted space.
        Box(
            modifier = Modifier
                .constrainAs(divider) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
                .width(2.5.dp)
                .fillMaxHeight()
                .background(Color(0xff363636))
        )

        Column(
            modifier = Modifier
                .background(ProjectPanelColor)
                .constrainAs(right) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                    horizontalChainWeight = 680f
                }
        ) {

            TextHeader(stringResource(R.string.aaaProjectFrom))

            // There are three cases. With no loaded project, or with an empty form list, the empty
            // heading shows. If a form list exists, the loading flag picks between the spinner and
            // the form.
            detailsModel.project.value?.let { editProject ->
                if (detailsModel.getFormList().isNotEmpty()) {
                    if (detailsModel.isLoading.value) {
                        ProjectDetailsLoading()
                    } else {
                        SimpleProjectDetails(
                            project = editProject,
                            list = detailsModel.getFormList(),
                            function = { projectName -> editingProjectName = projectName }
                        )
                    }
                } else {
                    EmptyProjectDetails()
                }
            } ?: EmptyProjectDetails()
        }
    }
    }
}

@Composable
private fun TextHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}

/**
 * One row of the project list: checkbox, title, a thin vertical rule and the text from
 * obtainCreateDay.
 */
@Composable
private fun ProjectListItem(
    project: Project,
    title: String,
    selected: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onClick: () -> Unit
) {
    // Seeded from project.checked once for each project instance and only changed by this row's
    // own clicks. A later change to project.checked from elsewhere is not read back unless the
    // project instance changes.
    var checked by remember(project) { mutableStateOf(project.checked.get()) }
    // The order of the modifiers matters. The first padding is a margin outside the colored area
    // and outside the click target, and the last 5dp padding insets the content inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .padding(10.dp, 5.dp, 20.dp, 0.dp)
            .background(if (selected) ProjectSelectedColor else ProjectItemColor, shape = RectangleShape)
            .clickable { onClick() }
            .padding(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = if (checked) R.drawable.img_property_checked else R.drawable.img_property_unchecked),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 10.dp)
                .size(30.dp)
                .clickable {
                    // The local state flips first so the icon redraws, and the new value is then
                    // passed on.
                    checked = !checked
                    onCheckedChange(checked)
                }
        )
        Text(
            text = title,
            modifier = Modifier
                .weight(2f)
                .padding(horizontal = 5.dp),
            color = Color.White,
            fontSize = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(Color.White)
        )
        Text(
            text = project.obtainCreateDay(),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

/**
 * A square image button whose background swaps between a pressed and an unpressed image.
 */
@Composable
private fun ProjectActionButton(
    size: Dp,
    imageRes: Int,
    padding: Int,
    onClick: () -> Unit,
    contentDescription: String? = null
) {
    // The same interaction source feeds clickable and the pressed state. With indication set to
    // null there is no ripple, so the image swap is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = Modifier
            .size(size)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = if (pressed) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12_unpress),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        // The icon is inset inside the background by padding. For example, a 64dp button with
        // padding 20 leaves a 24dp icon.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.dp)
        )
    }
}

@Composable
private fun EmptyProjectDetails() {
    Text(
        text = stringResource(R.string.aaaProjectDetails),
        modifier = Modifier.padding(20.dp, 20.dp, 0.dp, 0.dp),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun ProjectDetailsLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = ProjectSelectedColor)
        Text(
            text = stringResource(R.string.loading),
            modifier = Modifier.padding(top = 12.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }
}

@Composable
private fun SimpleProjectDetails(
    project: Project,
    list: List<FormItem>,
    function: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp, 20.dp)
    ) {

        // The heading text is resolved through localizedStringResource with project.language, not
        // through stringResource.
        Text(
            text = localizedStringResource(R.string.aaaProjectDetails, project.language),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(30.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.Top
        ) {
            // If a key is missing from list, its view is left out and the other weighted children
            // split the row among themselves.
            list.firstOrNull { it.field == "projectName" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(365f)
                        .fillMaxHeight(),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = true,
                    onValueChange = {
                        project.projectName.set(it)
                        function(it)
                    }
                )
            }
            list.firstOrNull { it.field == "inspector" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(336f)
                        .fillMaxHeight(),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = false,
                    onValueChange = { project.inspector = it }
                )
            }
            list.firstOrNull { it.field == "projectDate" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(155f)
                        .fillMaxHeight(),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = false,
                    onValueChange = { project.createTime = it.toLongOrNull() }
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.Top
        ) {
            list.firstOrNull { it.field == "clientOrganization" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(365f)
                        .height(50.dp),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = false,
                    onValueChange = { project.customer = it }
                )
            }
            // Stacks the address and the address detail in the middle column, keeping that
            // column's weight.
            Column(
                modifier = Modifier.weight(336f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                list.firstOrNull { it.field == "clientAddress" }?.let { item ->
                    FromItemView(
                        item = item,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        titleSize = 14.sp,
                        textSize = 12.sp,
                        isMandatory = false,
                        onValueChange = { project.address = it }
                    )
                }
                Spacer(modifier = Modifier.height(5.dp))
                list.firstOrNull { it.field == "addressDetail" }?.let { item ->
                    FromItemView(
                        item = item,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(35.dp),
                        titleSize = 14.sp,
                        textSize = 12.sp,
                        isMandatory = false,
                        onValueChange = { project.addressExact = it }
                    )
                }
            }
            // Holds the third column's width so the first two columns line up with the row above.
            Spacer(modifier = Modifier.weight(155f))
        }

        Spacer(modifier = Modifier.height(3.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Leaves the first column blank. The postal code and the city follow with weights 155
            // and 336, in that order.
            Spacer(modifier = Modifier.weight(365f))
            list.firstOrNull { it.field == "clientPostalCode" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(155f)
                        .fillMaxHeight(),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = false,
                    onValueChange = { project.zipCode = it }
                )
            }
            list.firstOrNull { it.field == "clientCity" }?.let { item ->
                FromItemView(
                    item = item,
                    modifier = Modifier
                        .weight(336f)
                        .fillMaxHeight(),
                    titleSize = 14.sp,
                    textSize = 12.sp,
                    isMandatory = false,
                    onValueChange = { project.city = it }
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))
        list.firstOrNull { it.field == "note" }?.let { item ->
            FromItemView(
                item = item,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                noteLine = 3,
                titleSize = 14.sp,
                textSize = 12.sp,
                isMandatory = false,
                onValueChange = { project.comment = it }
            )
        }

        // Takes the leftover height so the mandatory-fields note sits at the bottom of the panel.
        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = stringResource(R.string.aaaFieldsAreMandatory),
            modifier = Modifier.align(Alignment.End),
            color = Color.White,
            fontSize = 8.sp
        )
    }
}
