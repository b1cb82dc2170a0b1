/*
 * Places an element below the divider reference, inset 35dp from the parent's start, and stretches
 * it down to 30dp above the parent's bottom.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class DividerConstraints(
    private val divider: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start, margin = 35.dp)
            top.linkTo(divider.bottom, margin = 10.dp)
            bottom.linkTo(parent.bottom, margin = 30.dp)
            // Only the start edge is linked, so the width is a share of the parent, e.g. 1000px
            // gives about 344px.
            width = Dimension.percent(0.3442f)
            height = Dimension.fillToConstraints
        }
    }
}
