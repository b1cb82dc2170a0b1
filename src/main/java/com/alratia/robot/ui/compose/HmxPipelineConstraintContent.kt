/*
 * Builds the pipeline screen's content inside a caller-supplied ConstraintLayoutScope: a top strip
 * with project and section titles, a section-size label, a divider, a section list, a section
 * detail panel and a row of action buttons. The function resets the scope, creates seven
 * references and attaches each child to one, then compares the scope's helper hash before and
 * after composing. The caller owns the scope, the content tracker and the helpers-changed
 * callback, and the function must run inside the layout's content lambda. User actions reach the
 * caller through the HmxPipelineActions callbacks. The file-level suppression lets this code
 * compile against declarations that are not normally visible from here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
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
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel

/**
 * 管道布局的约束内容：顶部标题栏、区段尺寸、区段列表、区段详情面板与底部按钮行。
 */
@Composable
private fun HmxPipelineConstraintContent(
    contentTracker: MutableState<Unit>,
    constraintScope: ConstraintLayoutScope,
    onHelpersChanged: () -> Unit,
    topStripHeight: Float,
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
) {
    // 刷新内容跟踪状态，记下辅助约束的哈希后重置作用域
    contentTracker.value = Unit
    // The hash must be read before reset, because reset clears the scope's recorded helpers and
    // the old value would otherwise be lost for the comparison at the end.
    val previouslyComposedHelpersHashCode = constraintScope.helpersHashCode
    // Resetting clears references and helpers left from the previous composition, so each pass
    // starts from an empty scope.
    constraintScope.reset()
    with(constraintScope) {
        // All seven references exist before any child is composed, so a child can be constrained
        // against one composed later, as the size label is against the section list.
        val (topStrip, topStart, sizeLabel, divider, sectionList, detailPanel, buttonRow) = createRefs()
        // 顶部底带
        Box(
            Modifier
                .constrainAs(topStrip, remember(topStripHeight) { ConstrainTopStrip(topStripHeight) })
                .background(Color(0xE6525252))
        )

        // This box holds the title bar, placed through its own reference, and is separate from the
        // plain coloured strip above.
        Box(
            modifier = Modifier.constrainAs(topStart, remember(topStripHeight) { ConstrainTopStart(topStripHeight) }),
            contentAlignment = Alignment.TopStart
        ) {
            // FillBounds stretches the background drawable to the box's exact size and ignores its
            // aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.bg_top_menu_fm_rectangle),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            // The two titles each take weight 1f, so they split the row width equally on either
            // side of the thin separator.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 23.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                //   项目名称
                PipelineTopTitle(text = projectName, modifier = Modifier.weight(1f))
                // The separator is 1 dp wide and fills the row height less 3 dp at the top and
                // bottom.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                        .padding(vertical = 3.dp)
                        .background(Color(0xFF545454))
                )
                // 区段名称
                PipelineTopTitle(text = sectionName, modifier = Modifier.weight(1f))
            }
        }

        // 区段尺寸
        Text(
            modifier = Modifier
                .constrainAs(
                    sizeLabel,
                    remember(sectionList, topStrip) { ConstrainSize(anchor = sectionList, after = topStrip) },
                )
                .background(
                    Color(0xFF707070),
                    RoundedCornerShape(3.dp)
                )
                .padding(5.dp),
            text = stringResource(R.string.aaasection_size),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )


        // The divider's constraint is remembered with the size label as its key and is rebuilt
        // only when that reference changes.
        Box(
            modifier = Modifier
                .constrainAs(divider, remember(sizeLabel) { ConstrainBottomFrame(sizeLabel) })
                .background(Color(0xFF4F4F4F))
        )
        // The section list sits below the divider and stacks a fixed 38 dp header over a scrolling
        // list that takes the remaining height.
        Column(
            modifier = Modifier
                .constrainAs(sectionList, remember(divider) { ConstrainInputStack(divider) })
                .background(color = PipelinePanelColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.aaaSectionName),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .padding(start = 10.dp, top = 10.dp, end = 20.dp)
            )

            // The content lambda is remembered against the sections state, the actions and the
            // focus and keyboard handles, so a new lambda is built only when one of these changes.
            ScrollableLazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 10.dp),
                content = remember(
                    sectionsDelegate,
                    actions,
                    focusManager,
                    keyboardController
                ) {
                    // The sections are passed as State rather than as a list, so reading the value
                    // happens inside the list content when it is composed.
                    SectionListActions(
                        sections = sectionsDelegate,
                        actions = actions,
                        focusManager = focusManager,
                        keyboardController = keyboardController,
                        pageFocusRequester = pageFocusRequester
                    )
                }
            )
        }

        // 区段详情面板
        Box(modifier = Modifier
            .constrainAs(detailPanel, remember(sectionList, buttonRow) { ConstrainPanelBelow(sectionList, buttonRow) })
            .background(PipelinePanelColor), Alignment.TopStart) {
            // 仅当当前区段正处于编辑状态时显示其详情
            if(currentSectionDelegate.value !=null && detailsModel.editingSection === currentSectionDelegate.value){
                // Reaching this check needs a non-null section that is the same instance as the
                // model's editing section; an equal copy fails the === test and leaves the panel
                // empty.
                if(currentSectionDelegate.value?.usedStandard =="Simple Project")
                        // All item lists of the model's section forms are flattened into one list,
                        // in form order, for the simple layout.
                        SimpleSectionContent(
                            currentSection = currentSectionDelegate.value,
                            project = currentProjectDelegate.value?.language,
                            forms = detailsModel.secForms.flatMap { it.itemList })
                    else{
                            // Every other standard value, including a null one, falls through to
                            // the full local section page built from the model.
                            LocalSectionPage(detailsModel)

                      }

                }

        }

        // The button row's constraint depends on the detail panel, the section list and the button
        // size, and the detail panel's constraint depends on the button row.
        Row(
            modifier = Modifier
                .constrainAs(
                    buttonRow, remember(detailPanel, sectionList, buttonSize) {
                        ConstrainButtons(
                            anchor = detailPanel,
                            topAnchor = sectionList,
                            buttonSize = buttonSize
                        )
                    }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The exit button is pushed to the start, and the weighted spacer after it pushes the
            // other three buttons to the end of the row.
            PipelineActionButton(
                size = buttonSize,
                iconRes = R.drawable.img_exit_icon,
                iconPadding = 15,
                onClick = actions.onDismiss,
            )
            Spacer(modifier = Modifier.weight(1f))

            // The open, add and delete buttons share one size and 15 padding, with 20 dp gaps
            // between them.
            PipelineActionButton(
                size = buttonSize,
                iconRes = R.drawable.btn_file_dir,
                iconPadding = 15,
                onClick = actions.onOpen,
            )
            Spacer(modifier = Modifier.width(20.dp))

            PipelineActionButton(
                size = buttonSize,
                iconRes = R.drawable.img_add_project,
                iconPadding = 15,
                onClick = actions.onAdd,
            )
            Spacer(modifier = Modifier.width(20.dp))

            PipelineActionButton(
                size = buttonSize,
                iconRes = R.drawable.img_trash,
                iconPadding = 15,
                onClick = actions.onDelete,
            )
        }
    }

    // If composing added or changed helpers, the hash differs and SideEffect calls the callback
    // after composition commits; if the hash is unchanged, nothing is scheduled.
    if (constraintScope.helpersHashCode != previouslyComposedHelpersHashCode) {
        // 辅助约束有变化时通知外层重新测量
        SideEffect(onHelpersChanged)
    }

}
