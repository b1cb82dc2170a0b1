package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Class responsible for applying constraints to the pane placed beside the project list.
 *
 * @param projectList The reference to the project list in the UI.
 * @param bottomBar The reference to the bottom bar in the UI.
 */
internal class ProjectListConstraints(
    private val projectList: ConstrainedLayoutReference,
    private val bottomBar: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    /**
     * Places the pane between the project list and the parent's end, above the bottom bar.
     *
     * @param scope The ConstrainScope to apply constraints to.
     */
    override fun invoke(scope: ConstrainScope) {
        // The same 20dp gap is used next to the list and at the parent's end.
        val margin = 20;

        scope.start.linkTo(projectList.end, margin = margin.dp)
        scope.end.linkTo(scope.parent.end, margin = margin.dp)
        // The top is aligned with the list's top, with no margin.
        scope.top.linkTo(projectList.top)
        scope.bottom.linkTo(bottomBar.top, margin = 10.dp)

        // The pane fills the space from list end + 20dp to parent end - 20dp, and from the list
        // top to 10dp above the bottom bar.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
