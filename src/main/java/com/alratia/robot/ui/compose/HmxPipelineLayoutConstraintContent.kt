/*
 * Builds a screen in one ConstraintLayout: a full-width top bar with the project and section
 * names, a section list on the left, a details panel to its right, and a row of action buttons
 * under the details panel. The list, details panel and button row are placed relative to each
 * other, so the list's width decides where the other two start. Clicking a section clears text
 * focus, hides the keyboard, moves focus to the page requester, then passes the section to
 * actions.onSelect. The details panel reads the current section and project from the given State
 * objects, and every button calls a lambda from actions.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel

/**
 * topStripHeight sets the height of both stacked top layers, and buttonSize sets both the action
 * row height and the size passed to each button. The three State parameters are read through value
 * during composition, so changes to them recompose this content.
 */
@Composable
internal fun HmxPipelineLayoutConstraintContent(
    topStripHeight: Dp,
    buttonSize: Dp,
    projectName: String,
    sectionName: String,
    sectionsDelegate: State<List<Section>>,
    actions: HmxPipelineActions,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    pageFocusRequester: FocusRequester,
    detailsModel: LocalSectionViewModel,
    currentSectionDelegate: State<Section?>,
    currentProjectDelegate: State<Project?>,
    modifier: Modifier = Modifier,
) {
    ConstraintLayout(modifier = modifier) {
        // detailsPanel and actionRow refer to each other: the panel's bottom links to the row's
        // top, and the row's end links to the panel's end.
        val (topStrip, topChrome, titleCard, dividerLine, listPanel, detailsPanel, actionRow) = createRefs()

        // Pinned to the same edges and height as topChrome, which is declared after it and so is
        // drawn over it.
        Box(
            modifier = Modifier.constrainAs(topStrip) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.value(topStripHeight)
            }.background(Color(0xE6525252))
        )

        Box(
            modifier = Modifier.constrainAs(topChrome) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.value(topStripHeight)
            }
        ) {
            // FillBounds stretches the drawable to the strip's exact size without keeping its
            // aspect ratio.
            Image(
                painter = painterResource(R.drawable.bg_top_menu_fm_rectangle),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // The two titles have equal weight, so they split the width left after the 23dp side
            // padding and the 1dp divider. For example, a 1000dp strip gives each title (1000 - 46
            // - 1) / 2 = 476.5dp.
            Row(
                modifier = Modifier.fillMaxSize()
                    .padding(horizontal = 23.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PipelineTopTitle(projectName, Modifier.weight(1f))
                // The vertical padding comes before background, so the divider line is drawn 3dp
                // short of the top and bottom edges.
                Box(
                    modifier = Modifier.fillMaxHeight()
                        .width(1.dp)
                        .padding(vertical = 3.dp)
                        .background(Color(0xFF545454))
                )
                PipelineTopTitle(sectionName, Modifier.weight(1f))
            }
        }

        // Linking both start and end to listPanel centres this label over the list while its width
        // wraps the text.
        Text(
            text = stringResource(R.string.aaasection_size),
            modifier = Modifier.constrainAs(titleCard) {
                top.linkTo(topStrip.bottom, margin = 10.dp)
                start.linkTo(listPanel.start)
                end.linkTo(listPanel.end)
            }
                .background(Color(0xFF707070), RoundedCornerShape(3.dp))
                .padding(5.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        // Spans the full width, and its bottom is where the list panel starts and, through that,
        // where the details panel starts.
        Box(
            modifier = Modifier.constrainAs(dividerLine) {
                top.linkTo(titleCard.bottom, margin = 10.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.value(1.dp)
            }.background(Color(0xFF4F4F4F))
        )

        // No width is set here, so the list panel takes its content's width, and that width places
        // detailsPanel and actionRow.
        Column(
            modifier = Modifier.constrainAs(listPanel) {
                top.linkTo(dividerLine.bottom)
                start.linkTo(parent.start)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            }.background(PipelinePanelColor),
        ) {
            Text(
                text = stringResource(R.string.aaaSectionName),
                modifier = Modifier.fillMaxWidth()
                    .height(38.dp)
                    .padding(start = 10.dp, top = 10.dp, end = 20.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
            // The weight gives the scrolling list all the column height left under the 38dp
            // header.
            ScrollableLazyColumn(
                Modifier.fillMaxWidth()
                    .weight(1f)
                    .padding(top = 10.dp)
            ) {
                items(sectionsDelegate.value) { section ->
                    PipelineSectionItem(
                        section = section,
                        onClick = {
                            // Drop the text input focus before switching to another section
                            focusManager.clearFocus()
                            keyboardController?.hide()
                            pageFocusRequester.requestFocus()
                            actions.onSelect(section)
                        },
                    )
                }
            }
        }

        // The editingSection check uses ===, so a section that only equals the current one but is
        // a different instance shows an empty panel.
        Box(
            modifier = Modifier.constrainAs(detailsPanel) {
                top.linkTo(listPanel.top)
                start.linkTo(listPanel.end)
                end.linkTo(parent.end)
                bottom.linkTo(actionRow.top)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }.background(PipelinePanelColor)
        ) {
            // Details are only shown for the section that is currently being edited
            if (currentSectionDelegate.value != null && detailsModel.editingSection === currentSectionDelegate.value) {
                // Only an exact "Simple Project" match takes this branch, and any other
                // usedStandard value goes to LocalSectionPage. The simple content gets the items
                // of all secForms joined into one list, in form order.
                if (currentSectionDelegate.value?.usedStandard == "Simple Project") {
                    SimpleSectionContent(
                        currentSectionDelegate.value,
                        currentProjectDelegate.value?.language,
                        detailsModel.secForms.flatMap { it.itemList },
                    )
                } else {
                    LocalSectionPage(detailsModel)
                }
            }
        }

        // Runs from the list's right edge to the details panel's end at the bottom of the parent,
        // and its top is the details panel's bottom.
        Row(
            modifier = Modifier.constrainAs(actionRow) {
                start.linkTo(listPanel.end)
                end.linkTo(detailsPanel.end)
                bottom.linkTo(parent.bottom)
                width = Dimension.fillToConstraints
                height = Dimension.value(buttonSize)
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted spacer pushes the next three buttons to the right edge with 20dp gaps,
            // leaving the exit button alone on the left.
            PipelineActionButton(buttonSize, R.drawable.img_exit_icon, 15, actions.onDismiss)
            Spacer(Modifier.weight(1f))
            PipelineActionButton(buttonSize, R.drawable.btn_file_dir, 15, actions.onOpen)
            Spacer(Modifier.width(20.dp))
            PipelineActionButton(buttonSize, R.drawable.img_add_project, 15, actions.onAdd)
            Spacer(Modifier.width(20.dp))
            PipelineActionButton(buttonSize, R.drawable.img_trash, 15, actions.onDelete)
        }
    }
}
