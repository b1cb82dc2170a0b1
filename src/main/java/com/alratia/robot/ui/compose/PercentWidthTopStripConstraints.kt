/*
 * Pins a fixed-height strip to the parent's top edge, like the full-width strip, but with a
 * percentage width.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class PercentWidthTopStripConstraints(
    private val topStripHeight: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            // Both horizontal edges are linked to the parent, so the narrower strip is centred at
            // about 35% of the parent width.
            width = Dimension.percent(0.3505208f)
            height = Dimension.value(topStripHeight)
        }
    }
}
