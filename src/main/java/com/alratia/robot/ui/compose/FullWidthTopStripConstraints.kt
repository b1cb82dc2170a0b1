/*
 * Pins an element to the parent's top edge at the full parent width, with a fixed height from
 * topStripHeight.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class FullWidthTopStripConstraints(
    private val topStripHeight: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            // Both horizontal edges are linked to the parent, so fillToConstraints yields exactly
            // the parent width.
            width = Dimension.fillToConstraints
            height = Dimension.value(topStripHeight)
        }
    }
}
