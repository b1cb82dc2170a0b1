/*
 * Draws a two-pane screen: a fixed-width left panel listing the project's sections with checkboxes
 * and four action buttons, and a details panel filling the rest of the width. Section list and
 * project info come from LiveData on HmxPipelineViewModel, and the project and section names and
 * each checked flag come from data-binding observables, which two helpers at the end turn into
 * Compose state. Row and button taps first clear keyboard focus, then call HmxPipelineActions,
 * while checkbox taps write straight into the section's observable. Whenever the current section
 * instance changes, detailsModel.initSection is run before the details panel shows it.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.map
import com.alratia.R
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel

/**
 * Background colours for the left panel, an unselected row and the row of the current section.
 */
private val PipelinePanelColor = Color(0xFF333333)
private val PipelineItemColor = Color(0xFF525252)
private val PipelineSelectedColor = Color(0xFFFFCC00)

@Composable
fun HmxPipelineLayout(
    model: HmxPipelineViewModel,
    detailsModel: LocalSectionViewModel,
    actions: HmxPipelineActions,
) {
    // An empty list is the starting value, so the LazyColumn has nothing to render until the first
    // emission arrives.
    val sections by model.sectionList.observeAsState(arrayListOf())
    val currentProject by model.projectInfo.observeAsState()
    // The mapped LiveData is remembered under the projectInfo instance, so recomposition does not
    // build and observe a new mapping each time.
    val currentSectionData = remember(model.projectInfo) { model.projectInfo.map { it?.currSection } }
    // The initial value is read synchronously from projectInfo, so the first frame already shows
    // the current section instead of null.
    val currentSection by currentSectionData.observeAsState(model.projectInfo.value?.currSection)
    // When currentProject changes, a different ObservableField is passed in, which resets the
    // helper's remembered state and re-registers its callback.
    val projectName = rememberObservableString(currentProject?.projectName)
    val sectionName = rememberObservableString(currentSection?.sectionName)
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val rootFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs only once on entering composition: the root box takes focus and
    // the soft keyboard is hidden.
    LaunchedEffect(Unit) {
        rootFocusRequester.requestFocus()
        keyboardController?.hide()
    }

    // Reload the details whenever the current section instance changes
    LaunchedEffect(System.identityHashCode(currentSection)) {
        // Each new instance of currentSection, including null, is handed to initSection once.
        detailsModel.initSection(currentSection)
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF212121))
            .focusRequester(rootFocusRequester)
            .focusable()
    ) {
        // Both sizes scale with the available width; at 960dp wide a button is about 23.5dp square
        // and the panel margin is 60dp.
        val buttonSize = maxWidth * 0.024479168f
        val panelMargin = maxWidth * 0.0625f
        // Drops keyboard focus back to the page before an action runs
        val releaseFocus = {
            focusManager.clearFocus()
            keyboardController?.hide()
            rootFocusRequester.requestFocus()
        }
        // The two panels link to each other's edges, forming a horizontal chain: the operation
        // panel is 30% of the parent width after its start margin, and the details panel stretches
        // over whatever width is left.
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (detailsPanel, operationPanel) = createRefs()
            HmxPipelineDetails(
                modifier = Modifier.constrainAs(detailsPanel) {
                    top.linkTo(parent.top)
                    start.linkTo(operationPanel.end)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
                detailsModel = detailsModel,
                currentProject = currentProject,
                currentSection = currentSection,
                projectName = projectName,
                sectionName = sectionName,
                onBackClick = actions::onBackClick
            )
            Column(
                modifier = Modifier
                    .constrainAs(operationPanel) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start, margin = panelMargin)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(detailsPanel.start)
                        width = Dimension.percent(0.3f)
                        height = Dimension.fillToConstraints
                    }
                    .background(PipelinePanelColor)
            ) {
                PipelineTopTitle(
                    text = projectName,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                )
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    // Selection uses ==, so which row is highlighted depends on how Section
                    // defines equality.
                    items(sections) { section ->
                        PipelineListItem(
                            section = section,
                            selected = section == currentSection,
                            onCheckedChange = { section.checked.set(it) },
                            onClick = {
                                releaseFocus()
                                actions.onSectionClick(section, sections)
                            }
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The four buttons differ only in icon and action; each shares the
                    // width-scaled size and an 8dp icon inset.
                    PipelineActionButton(
                        size = buttonSize,
                        iconRes = R.drawable.img_prj_pipeline_plus,
                        iconPadding = 8,
                        onClick = {
                            releaseFocus()
                            actions.onAddClick()
                        }
                    )
                    PipelineActionButton(
                        size = buttonSize,
                        iconRes = R.drawable.ic_pipeline_open,
                        iconPadding = 8,
                        onClick = {
                            releaseFocus()
                            actions.onOpenClick()
                        }
                    )
                    PipelineActionButton(
                        size = buttonSize,
                        iconRes = R.drawable.ic_pipeline_save,
                        iconPadding = 8,
                        onClick = {
                            releaseFocus()
                            actions.onSaveClick()
                        }
                    )
                    PipelineActionButton(
                        size = buttonSize,
                        iconRes = R.drawable.ic_pipeline_delete,
                        iconPadding = 8,
                        onClick = {
                            releaseFocus()
                            actions.onDeleteClick()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shows the project name on one centred bold line, cut with an ellipsis when too long.
 */
@Composable
private fun PipelineTopTitle(text: String, modifier: Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * One 80dp row: a checkbox image that toggles the section's checked flag and a name of up to two
 * lines, with the whole coloured area calling onClick.
 */
@Composable
private fun PipelineListItem(
    section: Section,
    selected: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onClick: () -> Unit,
) {
    val checked = rememberObservableBoolean(section.checked)
    val name = rememberObservableString(section.sectionName)
    // The padding before background is left unpainted, leaving gaps between rows; clickable after
    // background makes only the coloured area respond, and the inner padding insets the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .padding(start = 10.dp, top = 5.dp, end = 20.dp)
            .background(if (selected) PipelineSelectedColor else PipelineItemColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has its own clickable handler, which flips the current checked value.
        Image(
            painter = painterResource(
                if (checked) R.drawable.img_property_checked else R.drawable.img_property_unchecked
            ),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 5.dp)
                .size(30.dp)
                .clickable { onCheckedChange(!checked) }
        )
        Text(
            text = name,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 5.dp),
            color = Color.White,
            fontSize = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * A square image button with no ripple: pressed feedback comes from swapping the background image
 * while the press lasts.
 */
@Composable
private fun PipelineActionButton(
    size: Dp,
    iconRes: Int,
    iconPadding: Int,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // isPressed is true only while the pointer is down, and it drives which background image is
    // drawn.
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = Modifier
            .size(size)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(
                if (isPressed) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12_unpress
            ),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        // The icon is drawn over the background, inset by iconPadding taken as dp.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(iconPadding.dp)
        )
    }
}

/**
 * Bridges an ObservableBoolean into Compose state so that changes made outside Compose cause
 * recomposition.
 */
@Composable
private fun rememberObservableBoolean(observable: ObservableBoolean): Boolean {
    // The remembered state is keyed on the observable, so a different observable starts again from
    // its own current value.
    var value by remember(observable) { mutableStateOf(observable.get()) }
    DisposableEffect(observable) {
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The callback ignores propertyId and re-reads the whole value on every
                // notification.
                value = observable.get()
            }
        }
        observable.addOnPropertyChangedCallback(callback)
        // The value is read again after registering, to take in any change made between
        // composition and this effect.
        value = observable.get()
        // Removing the callback on dispose, or when the key changes, keeps the observable from
        // still referencing this composition's state.
        onDispose { observable.removeOnPropertyChangedCallback(callback) }
    }
    return value
}

/**
 * Same bridge for a nullable ObservableField<String>, where both a null field and a null content
 * read as an empty string.
 */
@Composable
private fun rememberObservableString(field: ObservableField<String>?): String {
    var value by remember(field) { mutableStateOf(field?.get() ?: "") }
    DisposableEffect(field) {
        if (field == null) {
            // With no field there is nothing to observe, so an empty dispose block is returned and
            // the value stays "".
            return@DisposableEffect onDispose { }
        }
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                value = field.get() ?: ""
            }
        }
        field.addOnPropertyChangedCallback(callback)
        // The callback is removed when the field changes or the caller leaves composition, so a
        // replaced field no longer updates this state.
        onDispose { field.removeOnPropertyChangedCallback(callback) }
    }
    return value
}
