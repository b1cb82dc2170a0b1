package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * A class for applying constraints to project buttons.
 *
 * @param details The reference to the project details.
 * @param projectList The reference to the project list.
 * @param buttonSize The size of the buttons.
 */
internal class ProjectButtonsConstraints(
    private val details: ConstrainedLayoutReference,
    private val projectList: ConstrainedLayoutReference,
    private val buttonSize: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(details.start)
        scope.end.linkTo(details.end)
        // There is no top link, so the row hangs from the list's bottom and its height comes from
        // buttonSize.
        scope.bottom.linkTo(projectList.bottom)

        // The buttons span the full width of the details pane.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.value(buttonSize)
    }
}
