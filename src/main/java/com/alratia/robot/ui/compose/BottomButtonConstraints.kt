/*
 * Sizes an element to sit under the details reference: it spans exactly details' start-to-end
 * width and shares its bottom edge with sectionList.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class BottomButtonConstraints(
    private val details: ConstrainedLayoutReference,
    private val sectionList: ConstrainedLayoutReference,
    private val buttonSize: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(details.start)
            end.linkTo(details.end)
            bottom.linkTo(sectionList.bottom)
            // fillToConstraints makes the width follow the start and end links, so the element
            // tracks details' width.
            width = Dimension.fillToConstraints
            height = Dimension.value(buttonSize)
        }
    }
}
