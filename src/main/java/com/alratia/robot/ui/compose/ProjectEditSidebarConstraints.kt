package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * A class to apply constraints to a project edit sidebar.
 *
 * This class applies the following constraints:
 * - The start of the sidebar is constrained to the start of its parent, with 35.dp margin.
 * - The top of the sidebar is constrained to the top of its parent, with 10.dp margin.
 * - The bottom of the sidebar is constrained to the bottom of its parent, with 30.dp margin.
 * - The width of the sidebar is set to 34.42% of its parent's width.
 * - The height of the sidebar is set to fill its constraints.
 *
 * This ensures the sidebar is laid out correctly within its parent layout.
 */
internal object ProjectEditSidebarConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
            anchor = scope.parent.start, // Constrain to the start of the parent
            margin = 35.dp // Apply a 35.dp margin
        )
        scope.top.linkTo(
            anchor = scope.parent.top, // Constrain to the top of the parent
            margin = 10.dp // Apply a 10.dp margin
        )
        scope.bottom.linkTo(
            anchor = scope.parent.bottom, // Constrain to the bottom of the parent
            margin = 30.dp // Apply a 30.dp margin
        )
        // The width follows the parent's width, e.g. a 1000dp parent gives a 344.2dp sidebar.
        scope.width = Dimension.percent(0.3442f) // Set the width to 34.42% of the parent's width
        // The height stretches between the top and bottom links, e.g. a 600dp parent gives 600 -
        // 10 - 30 = 560dp.
        scope.height = Dimension.fillToConstraints // Set the height to fill its constraints
    }
}
